/*
 * Builds the search criteria for listing application users. Callers set filter properties through
 * the setters, and the framework then asks _getWhere for the SQL condition, _getOrder for the sort
 * column and _newEntity for an empty FWSecureUser per row. The column names live in static fields
 * that _init may replace from application properties, so every instance shares them. Setters
 * normalise their input so that _getWhere can test lengths directly. An exact-user filter takes
 * precedence over the from-user range, and all other active filters are joined with AND.
 */
package brisaren.framework.secure.user;

import brisaren.globall.db.BApplication;
import brisaren.globall.db.BEntity;
import brisaren.globall.db.BManager;
import brisaren.globall.db.BStatement;
import brisaren.jade.common.JadeCodingUtil;

/**
 * Gestionnaire de recherche des utilisateurs de l'application.
 */
public class FWSecureUsers extends BManager {

    private static final long serialVersionUID = 1L;

    /**
     * Column names written into the generated SQL. They are static and not final because _init
     * overwrites tableUser and tableEnabled for all instances when an application property is
     * found; tableVisa is never reconfigured.
     */
    protected static String tableEnabled = "FENABLED";

    protected static String tableUser = "KUSER";

    protected static String tableVisa = "FVISA";

    /**
     * Holds only "", "*", "Y" or "N", as enforced by setForEnabled; both "" and "*" mean no filter
     * on the enabled column.
     */
    private String forEnabled = "";

    /**
     * The prefix filters here and below accept null from their setters, which is why _getWhere
     * checks them for null before testing their length.
     */
    private String forFirstnameLike = "";

    private String forLastnameLike = "";
    private String forUser = "";
    private String forUserLike = "";
    private String forVisaLike = "";

    /**
     * Lower bound for the user column, ignored by _getWhere whenever forUser is set; never null
     * because setFromUser maps null to "".
     */
    private String fromUser = "";

    public FWSecureUsers() {
        super();
    }

    /**
     * @see brisaren.globall.db.BManager#_getOrder(brisaren.globall.db.BStatement)
     */
    @Override
    protected final String _getOrder(BStatement statement) {
        // Sorts by the user column under its current, possibly reconfigured, name.
        return tableUser;
    }

    /**
     * @see brisaren.globall.db.BManager#_getWhere(brisaren.globall.db.BStatement)
     */
    @Override
    protected final String _getWhere(BStatement statement) {
        // Starts empty, so when no filter is set the method returns an empty condition.
        String sqlWhere = "";
        String forEn = getForEnabled();
        String forUsr = getForUser();
        String fromUsr = getFromUser();
        String userLike = getForUserLike();
        String lastnameLike = getForLastnameLike();
        // An exact user match excludes the range. With forUser "" and fromUser "M" the condition
        // is the user column >= the written value of "M", but once forUser is non-empty fromUser
        // is ignored.
        if (forUsr.length() != 0) {
            if (sqlWhere.length() != 0) {
                sqlWhere += " AND ";
            }
            sqlWhere += (FWSecureUsers.tableUser + "=" + _dbWriteString(statement.getTransaction(), forUsr));
        } else if (fromUsr.length() != 0) {
            if (sqlWhere.length() != 0) {
                sqlWhere += " AND ";
            }
            sqlWhere += (FWSecureUsers.tableUser + ">=" + _dbWriteString(statement.getTransaction(), fromUsr));
        }
        // Each prefix filter appends "%" to its value, so "du" matches every value starting with
        // "du"; any % or _ already in the input also act as LIKE wildcards.
        if ((userLike != null) && (userLike.length() != 0)) {
            if (sqlWhere.length() != 0) {
                sqlWhere += " AND ";
            }
            sqlWhere += (FWSecureUsers.tableUser + " like " + _dbWriteString(statement.getTransaction(),
                    userLike + "%"));
        }
        if ((forVisaLike != null) && (forVisaLike.length() != 0)) {
            if (sqlWhere.length() != 0) {
                sqlWhere += " AND ";
            }
            sqlWhere += (FWSecureUsers.tableVisa + " like " + _dbWriteString(statement.getTransaction(),
                    forVisaLike + "%"));
        }
        if ((lastnameLike != null) && (lastnameLike.length() != 0)) {
            if (sqlWhere.length() != 0) {
                sqlWhere += " AND ";
            }
            // The last and first name columns are taken from FWSecureUser, so _init does not
            // change them.
            sqlWhere += (FWSecureUser.tableLastname + " like " + _dbWriteString(statement.getTransaction(), lastnameLike
                    + "%"));
        }
        if ((forFirstnameLike != null) && (forFirstnameLike.length() != 0)) {
            if (sqlWhere.length() != 0) {
                sqlWhere += " AND ";
            }
            sqlWhere += (FWSecureUser.tableFirstname + " like " + _dbWriteString(statement.getTransaction(),
                    forFirstnameLike + "%"));
        }
        // Only "Y" or "N" get past this test. For example, forUser "ABC" with forEnabled "Y"
        // yields the user condition, then AND, then the enabled column equal to the written "Y".
        if ((forEn.length() != 0) && !forEn.equals("*")) {
            if (sqlWhere.length() != 0) {
                sqlWhere += " AND ";
            }
            sqlWhere += (FWSecureUsers.tableEnabled + "=" + _dbWriteString(statement.getTransaction(), forEnabled));
        }
        return sqlWhere;

    }

    /**
     * @see brisaren.globall.db.BManager#_init()
     */
    @Override
    protected final void _init() {
        // Runs the parent initialisation first, then reads overrides for the user and enabled
        // columns. The current static value is the default, so an override, once applied, stays in
        // effect for later instances.
        super._init();
        try {
            BApplication application = this.getSession().getApplication();
            if (application != null) {
                FWSecureUsers.tableUser = application.getProperty("table.secure.user.user", FWSecureUsers.tableUser);
                FWSecureUsers.tableEnabled = application.getProperty("table.secure.user.enabled",
                        FWSecureUsers.tableEnabled);
            }
        } catch (Exception e) {
            // A failure while reading the session or the properties is reported but not rethrown,
            // and the previous column names stay in use.
            JadeCodingUtil.catchException(this, "_init", e);
        }
    }

    @Override
    protected final BEntity _newEntity() throws Exception {
        // Every row of the result is built as an FWSecureUser, which the casts in
        // FWSecureUsersViewBean depend on.
        return new FWSecureUser();
    }

    // *****************************************************
    // Properties methods
    // *****************************************************

    /**
     * Access the forEnabled property.
     * 
     * @return the current value of the forEnabled property
     */
    public final String getForEnabled() {
        return forEnabled;
    }

    public final String getForFirstnameLike() {
        return forFirstnameLike;
    }

    public final String getForLastnameLike() {
        return forLastnameLike;
    }

    /**
     * Access the forUser property.
     * 
     * @return the current value of the forUser property
     */
    public final String getForUser() {
        return forUser;
    }

    public final String getForUserLike() {
        return forUserLike;
    }

    public final String getForVisaLike() {
        return forVisaLike;
    }

    /**
     * Access the fromUser property.
     * 
     * @return the current value of the fromUser property
     */
    public final String getFromUser() {
        return fromUser;
    }

    // *****************************************************
    // Setter methods
    // *****************************************************

    /**
     * Sets the forEnabled property.
     */
    public final void setForEnabled(String newForEnabled) {
        // Matching is case-insensitive, and anything other than "*" or "Y" becomes "N": "yes" is
        // stored as "N", while null or "" clears the filter.
        if ((newForEnabled != null) && !newForEnabled.equals("")) {
            if (newForEnabled.equalsIgnoreCase("*")) {
                forEnabled = "*";
            } else if (newForEnabled.equalsIgnoreCase("Y")) {
                forEnabled = "Y";
            } else {
                forEnabled = "N";
            }
        } else {
            forEnabled = "";
        }
    }

    public final void setForFirstnameLike(String firstnameLike) {
        forFirstnameLike = firstnameLike;
    }

    public final void setForLastnameLike(String lastnameLike) {
        forLastnameLike = lastnameLike;
    }

    /**
     * Sets the forUser property.
     */
    public final void setForUser(String newForUser) {
        // Null becomes "" so that _getWhere can call length() without a null check; setFromUser
        // follows the same rule.
        if (newForUser == null) {
            forUser = "";
        } else {
            forUser = newForUser;
        }
    }

    public final void setForUserLike(String userLike) {
        forUserLike = userLike;
    }

    public final void setForVisaLike(String visaLike) {
        forVisaLike = visaLike;
    }

    /**
     * Sets the fromUser property.
     */
    public final void setFromUser(String newFromUser) {
        if (newFromUser == null) {
            fromUser = "";
        } else {
            fromUser = newFromUser;
        }
    }

}
