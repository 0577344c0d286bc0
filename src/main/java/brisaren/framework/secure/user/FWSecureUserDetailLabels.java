/*
 * Builds the filtered, ordered query over user-detail labels for the BManager base. _getWhere
 * turns the exact "for" filters and the lower-bound "from" filters into an SQL condition.
 * _getOrder sorts by application then label, and _newEntity supplies an empty
 * FWSecureUserDetailLabel for each row. The two column names are static and may be replaced in
 * _init from the same properties FWSecureUserDetailLabel reads. The filters are plain fields read
 * by _getWhere, so they must be set before the query is built.
 */
package brisaren.framework.secure.user;

import brisaren.globall.db.BApplication;
import brisaren.globall.db.BEntity;
import brisaren.globall.db.BManager;
import brisaren.globall.db.BStatement;
import brisaren.jade.common.JadeCodingUtil;

/**
 * Manager for user detail labels.
 */
public class FWSecureUserDetailLabels extends BManager {
    private static final long serialVersionUID = 1L;

    /**
     * Package-private, unlike tableLabel. Every instance shares both, and they are overwritten
     * whenever _init finds an application.
     */
    static String tableApp = "KAPP";
    protected static String tableLabel = "KLABEL";

    private String forApp = "";
    private String forLabel = "";
    private String fromApp = "";
    private String fromLabel = "";

    /**
     * Sorting by application first keeps all labels of one application together, in label order.
     */
    protected final String _getOrder(BStatement statement) {
        return FWSecureUserDetailLabels.tableApp + "," + FWSecureUserDetailLabels.tableLabel;
    }

    /**
     * For each column, an exact "for" value wins and the "from" value is then ignored; a "from"
     * value gives a greater-or-equal bound. For example, empty forApp, fromApp A and forLabel X
     * produce KAPP>= with the rendered A, then AND, then KLABEL= with the rendered X. With all
     * four filters empty, the result is an empty string.
     */
    protected final String _getWhere(BStatement statement) {
        String sqlWhere = "";

        String forAppl = getForApp();
        String fromAppl = getFromApp();
        String forLbl = getForLabel();
        String fromLbl = getFromLabel();
        if (forAppl.length() != 0) {
            // sqlWhere is always empty at this point; the check keeps this block in the same shape
            // as the label block below.
            if (sqlWhere.length() != 0) {
                sqlWhere += " AND ";
            }
            // Each value passes through _dbWriteString with the statement's transaction rather
            // than being appended as it is.
            sqlWhere += FWSecureUserDetailLabels.tableApp + "="
                    + _dbWriteString(statement.getTransaction(), forAppl);
        } else if (fromAppl.length() != 0) {
            if (sqlWhere.length() != 0) {
                sqlWhere += " AND ";
            }
            sqlWhere += FWSecureUserDetailLabels.tableApp + ">="
                    + _dbWriteString(statement.getTransaction(), fromAppl);
        }

        if (forLbl.length() != 0) {
            // An application condition may already be present here, so " AND " joins the two.
            if (sqlWhere.length() != 0) {
                sqlWhere += " AND ";
            }
            sqlWhere += FWSecureUserDetailLabels.tableLabel + "="
                    + _dbWriteString(statement.getTransaction(), forLbl);
        } else if (fromLbl.length() != 0) {
            if (sqlWhere.length() != 0) {
                sqlWhere += " AND ";
            }
            sqlWhere += FWSecureUserDetailLabels.tableLabel + ">="
                    + _dbWriteString(statement.getTransaction(), fromLbl);
        }

        return sqlWhere;
    }

    /**
     * Reads column overrides only when the session has an application. Exceptions go to
     * JadeCodingUtil.catchException, leaving the names set before the failure.
     */
    protected final void _init() {
        super._init();
        try {
            // Read labels table
            BApplication application = getSession().getApplication();
            if (application != null) {
                FWSecureUserDetailLabels.tableLabel = application.getProperty("table.secure.userdetaillabel.label",
                        FWSecureUserDetailLabels.tableLabel);
                FWSecureUserDetailLabels.tableApp = application.getProperty("table.secure.userdetaillabel.app",
                        FWSecureUserDetailLabels.tableApp);
            }
        } catch (Exception e) {
            JadeCodingUtil.catchException(this, "_init", e);
        }
    }

    /**
     * Each row found becomes a FWSecureUserDetailLabel, which reads its own columns in
     * _readProperties.
     */
    protected final BEntity _newEntity() throws Exception {
        return new FWSecureUserDetailLabel();
    }

    /**
     * Returns the forApp.
     * 
     * @return String
     */
    public final String getForApp() {
        return forApp;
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
     * Returns the fromApp.
     * 
     * @return String
     */
    public final String getFromApp() {
        return fromApp;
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
     * Sets the forApp.
     * 
     * @param newForApp
     *            The forApp to set
     */
    public final void setForApp(String newForApp) {
        // Null becomes empty, and an empty filter adds no condition in _getWhere.
        if (newForApp == null) {
            forApp = "";
        } else {
            forApp = newForApp;
        }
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
     * Sets the fromApp.
     * 
     * @param newFromApp
     *            The fromApp to set
     */
    public final void setFromApp(String newFromApp) {
        // Null becomes empty; a non-empty forApp makes this bound irrelevant.
        if (newFromApp == null) {
            fromApp = "";
        } else {
            fromApp = newFromApp;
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

}
