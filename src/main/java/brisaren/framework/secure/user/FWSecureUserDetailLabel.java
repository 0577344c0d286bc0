/*
 * Maps one row of a per-application user-detail label table to an entity. _readProperties fills
 * the three string fields from the columns, _validate requires the label and application
 * identifiers, _writePrimaryKey keys the row on those two columns, and _writeProperties writes all
 * three. Table and column names live in static fields that _init may replace from application
 * properties, so every instance shares them and the last _init to run decides them. Setters turn
 * null into an empty string.
 */
package brisaren.framework.secure.user;

import brisaren.globall.db.BApplication;
import brisaren.globall.db.BEntity;
import brisaren.globall.db.BStatement;
import brisaren.jade.common.JadeCodingUtil;

/**
 * Label of a user detail, defined per application.
 */
public class FWSecureUserDetailLabel extends BEntity {
    private static final long serialVersionUID = 1L;

    /**
     * Defaults used until _init finds an application. The label and app property keys are the same
     * ones FWSecureUserDetailLabels reads, so both classes address the same columns.
     */
    protected static String table = "FWSUDLP";
    protected static String tableApp = "KAPP";
    protected static String tableAppLabel = "FLABEL";
    protected static String tableLabel = "KLABEL";
    protected static String tableSpy = "PSPY";

    private String app = "";
    private String appLabel = "";
    private String label = "";

    protected final String _getTableName() {
        return FWSecureUserDetailLabel.table;
    }

    /**
     * Runs the base initialisation first, then reads overrides only when the session has an
     * application; without one, the current static names stay.
     */
    protected final void _init() {
        super._init();

        try {
            // Read labels table
            BApplication application = getSession().getApplication();
            if (application != null) {
                FWSecureUserDetailLabel.table = application.getProperty("table.secure.userdetaillabel",
                        FWSecureUserDetailLabel.table);
                FWSecureUserDetailLabel.tableSpy = application.getProperty("table.secure.userdetaillabel.spy",
                        FWSecureUserDetailLabel.tableSpy);
                FWSecureUserDetailLabel.tableLabel = application.getProperty("table.secure.userdetaillabel.label",
                        FWSecureUserDetailLabel.tableLabel);
                FWSecureUserDetailLabel.tableApp = application.getProperty("table.secure.userdetaillabel.app",
                        FWSecureUserDetailLabel.tableApp);
                FWSecureUserDetailLabel.tableAppLabel = application.getProperty(
                        "table.secure.userdetaillabel.applabel", FWSecureUserDetailLabel.tableAppLabel);
            }
        } catch (Exception e) {
            // A failure while reading properties is handed to JadeCodingUtil.catchException
            // instead of leaving _init, so the names set before the failure stay in place.
            JadeCodingUtil.catchException(this, "_init", e);
        }
    }

    protected final void _readProperties(BStatement statement) throws Exception {
        // Columns are read under the static names, so values come from whichever columns the last
        // _init chose.
        label = statement.dbReadString(tableLabel);
        app = statement.dbReadString(tableApp);
        appLabel = statement.dbReadString(tableAppLabel);
    }

    /**
     * Only the label and the application are mandatory; the application's label may be empty. Each
     * check reports its message through the statement's transaction.
     */
    protected final void _validate(BStatement statement) {
        _propertyMandatory(statement.getTransaction(), getLabel(), "ERROR Invalid label identifier");
        _propertyMandatory(statement.getTransaction(), getApp(), "ERROR Invalid application identifier");
    }

    /**
     * The key is the label and application pair, so a label identifies one row per application.
     */
    protected final void _writePrimaryKey(BStatement statement) throws Exception {
        statement.writeKey(tableLabel, _dbWriteString(statement.getTransaction(), getLabel(), "Label identifier"));
        statement.writeKey(tableApp, _dbWriteString(statement.getTransaction(), getApp(), "Application identifier"));
    }

    /**
     * Unlike the key, the written fields also include the application's label.
     */
    protected final void _writeProperties(BStatement statement) throws Exception {
        statement.writeField(tableLabel, _dbWriteString(statement.getTransaction(), getLabel(), "Label identifier"));
        statement.writeField(tableApp, _dbWriteString(statement.getTransaction(), getApp(), "Application identifier"));
        statement.writeField(tableAppLabel,
                _dbWriteString(statement.getTransaction(), getAppLabel(), "Application's label"));
    }

    /**
     * Returns the app.
     * 
     * @return String
     */
    public final String getApp() {
        return app;
    }

    /**
     * Returns the appLabel.
     * 
     * @return String
     */
    public final String getAppLabel() {
        return appLabel;
    }

    /**
     * Returns the label.
     * 
     * @return String
     */
    public final String getLabel() {
        return label;
    }

    /**
     * Sets the app.
     * 
     * @param newApp
     *            The app to set
     */
    public final void setApp(String newApp) {
        // Null becomes empty, so getApp never returns null after a set and later checks work on an
        // empty string.
        if (newApp == null) {
            app = "";
        } else {
            app = newApp;
        }
    }

    /**
     * Sets the appLabel.
     * 
     * @param newAppLabel
     *            The appLabel to set
     */
    public final void setAppLabel(String newAppLabel) {
        // Same null-to-empty rule as setApp; an empty application label still passes _validate.
        if (newAppLabel == null) {
            appLabel = "";
        } else {
            appLabel = newAppLabel;
        }
    }

    /**
     * Sets the label.
     * 
     * @param newLabel
     *            The label to set
     */
    public final void setLabel(String newLabel) {
        // Null becomes empty, which _validate then reports as an invalid label identifier.
        if (newLabel == null) {
            label = "";
        } else {
            label = newLabel;
        }
    }

}
