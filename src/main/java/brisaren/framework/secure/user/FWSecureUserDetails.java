/*
 * Queries user-detail rows for the BManager base. _getWhere restricts by user and label, with an
 * exact "for" value taking precedence over a "from" lower bound for each column. _getOrder sorts
 * by user then label, and _newEntity supplies an FWSecureUserDetail per row. Column names are
 * static, shared by every instance, and may be replaced in _init from the table.secure.userdetail
 * properties. FWSecureUserInfo sets only forUser, so it asks for a single user's details.
 */
package brisaren.framework.secure.user;

import brisaren.globall.db.BApplication;
import brisaren.globall.db.BEntity;
import brisaren.globall.db.BManager;
import brisaren.globall.db.BStatement;
import brisaren.jade.common.JadeCodingUtil;

/**
 * Manager for user details.
 */
public class FWSecureUserDetails extends BManager {
    private static final long serialVersionUID = 1L;

    /**
     * Package-private, unlike tableUser; both keep these defaults until _init finds overrides.
     */
    static String tableLabel = "KLABEL";
    protected static String tableUser = "KUSER";

    private String forLabel = "";
    private String forUser = "";
    private String fromLabel = "";
    private String fromUser = "";

    /**
     * User comes first, so all details of one user come out together, sorted by label.
     */
    protected final String _getOrder(BStatement statement) {
        return FWSecureUserDetails.tableUser + "," + FWSecureUserDetails.tableLabel;
    }

    /**
     * Example: forUser U and fromLabel L, with the rest empty, give KUSER= with the rendered U,
     * then AND, then KLABEL>= with the rendered L. With forUser set, fromUser is ignored; with
     * every filter empty, the result is an empty string.
     */
    protected final String _getWhere(BStatement statement) {
        String sqlWhere = "";

        String forUsr = getForUser();
        String fromUsr = getFromUser();
        String forLbl = getForLabel();
        String fromLbl = getFromLabel();
        // sqlWhere is still empty here, so this block never adds " AND ".
        if (forUsr.length() != 0) {
            if (sqlWhere.length() != 0) {
                sqlWhere += " AND ";
            }
            sqlWhere += FWSecureUserDetails.tableUser + "=" + _dbWriteString(statement.getTransaction(), forUsr);
        } else if (fromUsr.length() != 0) {
            if (sqlWhere.length() != 0) {
                sqlWhere += " AND ";
            }
            sqlWhere += FWSecureUserDetails.tableUser + ">=" + _dbWriteString(statement.getTransaction(), fromUsr);
        }

        if (forLbl.length() != 0) {
            // A user condition may precede this one, in which case " AND " joins them.
            if (sqlWhere.length() != 0) {
                sqlWhere += " AND ";
            }
            sqlWhere += FWSecureUserDetails.tableLabel + "=" + _dbWriteString(statement.getTransaction(), forLbl);
        } else if (fromLbl.length() != 0) {
            if (sqlWhere.length() != 0) {
                sqlWhere += " AND ";
            }
            sqlWhere += FWSecureUserDetails.tableLabel + ">=" + _dbWriteString(statement.getTransaction(), fromLbl);
        }

        return sqlWhere;
    }

    protected final void _init() {
        super._init();
        // Exceptions while reading overrides go to JadeCodingUtil.catchException, so the names set
        // before the failure remain.
        try {
            // Read user details table columns
            BApplication application = getSession().getApplication();
            if (application != null) {
                FWSecureUserDetails.tableUser = application.getProperty("table.secure.userdetail.user",
                        FWSecureUserDetails.tableUser);
                FWSecureUserDetails.tableLabel = application.getProperty("table.secure.userdetail.label",
                        FWSecureUserDetails.tableLabel);
            }
        } catch (Exception e) {
            JadeCodingUtil.catchException(this, "_init", e);
        }
    }

    protected final BEntity _newEntity() throws Exception {
        // Rows become FWSecureUserDetail entities; FWSecureUserInfo copies their label and data
        // into its details.
        return new FWSecureUserDetail();
    }

    /**
     * Returns the forLabel.
     * 
     * @return String
     */
    public final String getForLabel() {
        return forLabel;
    }

    /**
     * Returns the forUser.
     * 
     * @return String
     */
    public final String getForUser() {
        return forUser;
    }

    /**
     * Returns the fromLabel.
     * 
     * @return String
     */
    public final String getFromLabel() {
        return fromLabel;
    }

    /**
     * Returns the fromUser.
     * 
     * @return String
     */
    public final String getFromUser() {
        return fromUser;
    }

    /**
     * Sets the forLabel.
     * 
     * @param newForLabel
     *            The forLabel to set
     */
    public final void setForLabel(String newForLabel) {
        if (newForLabel == null) {
            forLabel = "";
        } else {
            forLabel = newForLabel;
        }
    }

    /**
     * Sets the forUser.
     * 
     * @param newForUser
     *            The forUser to set
     */
    public final void setForUser(String newForUser) {
        // Null becomes empty. An empty forUser adds no user condition, while a non-empty one makes
        // fromUser irrelevant.
        if (newForUser == null) {
            forUser = "";
        } else {
            forUser = newForUser;
        }
    }

    /**
     * Sets the fromLabel.
     * 
     * @param newFromLabel
     *            The fromLabel to set
     */
    public final void setFromLabel(String newFromLabel) {
        if (newFromLabel == null) {
            fromLabel = "";
        } else {
            fromLabel = newFromLabel;
        }
    }

    /**
     * Sets the fromUser.
     * 
     * @param newFromUser
     *            The fromUser to set
     */
    public final void setFromUser(String newFromUser) {
        // Null becomes empty; this bound applies only while forUser is empty.
        if (newFromUser == null) {
            fromUser = "";
        } else {
            fromUser = newFromUser;
        }
    }

}
