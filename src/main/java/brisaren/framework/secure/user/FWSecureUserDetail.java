/*
 * Maps rows of the user-detail table, one per user and label pair, each holding a free-text data
 * value. Table and column names are static and are replaced from application properties in _init,
 * so all instances share them. Every add, update and delete calls FWCacheHelper.resetCache, so
 * each change to a detail row also resets that cache.
 */
package brisaren.framework.secure.user;

import brisaren.framework.helpers.admin.FWCacheHelper;
import brisaren.globall.db.BApplication;
import brisaren.globall.db.BEntity;
import brisaren.globall.db.BStatement;
import brisaren.globall.db.BTransaction;
import brisaren.jade.common.JadeCodingUtil;

public class FWSecureUserDetail extends BEntity {
    private static final long serialVersionUID = 1L;
    /**
     * Static and not final: _init overwrites these defaults, and the change is seen by every
     * instance.
     */
    protected static String table = "FWSUDP";
    protected static String tableData = "FDATA";
    protected static String tableLabel = "KLABEL";
    protected static String tableSpy = "PSPY";
    protected static String tableUser = "KUSER";
    private String data = "";

    private String label = "";
    private String user = "";

    /**
     * Runs after each successful add; update and delete below do the same cache reset.
     */
    @Override
    protected final void _afterAdd(BTransaction transaction) throws Exception {
        FWCacheHelper.resetCache();
    }

    @Override
    protected final void _afterDelete(BTransaction transaction) throws Exception {
        FWCacheHelper.resetCache();
    }

    @Override
    protected final void _afterUpdate(BTransaction transaction) throws Exception {
        FWCacheHelper.resetCache();
    }

    @Override
    protected final String _getTableName() {
        return FWSecureUserDetail.table;
    }

    @Override
    protected final void _init() {

        super._init();

        try {
            BApplication application = getSession().getApplication();
            if (application != null) {
                // Each lookup defaults to the current static value, so a missing property keeps
                // the name already in use.
                table = application.getProperty("table.secure.userdetail", FWSecureUserDetail.table);

                tableSpy = application.getProperty("table.secure.userdetail.spy", FWSecureUserDetail.tableSpy);
                tableUser = application.getProperty("table.secure.userdetail.user", FWSecureUserDetail.tableUser);
                tableLabel = application.getProperty("table.secure.userdetail.label", FWSecureUserDetail.tableLabel);
                tableData = application.getProperty("table.secure.userdetail.data", FWSecureUserDetail.tableData);
            }
        } catch (Exception e) {
            JadeCodingUtil.catchException(this, "_init", e);
        }
    }

    @Override
    protected final void _readProperties(BStatement statement) throws Exception {

        user = statement.dbReadString(FWSecureUserDetail.tableUser);
        label = statement.dbReadString(FWSecureUserDetail.tableLabel);
        data = statement.dbReadString(FWSecureUserDetail.tableData);
    }

    @Override
    protected final void _validate(BStatement statement) {
        // User and label must be non-empty; the setters turn null into "", which these checks
        // reject. Data may be empty.
        _propertyMandatory(statement.getTransaction(), getUser(), "ERROR Invalid user identifier");
        _propertyMandatory(statement.getTransaction(), getLabel(), "ERROR Invalid label");
    }

    @Override
    protected final void _writePrimaryKey(BStatement statement) throws Exception {
        // The key is composite, so one user can hold many rows as long as each label is different.
        statement.writeKey(FWSecureUserDetail.tableUser,
                _dbWriteString(statement.getTransaction(), getUser(), "User identifier"));
        statement.writeKey(FWSecureUserDetail.tableLabel,
                _dbWriteString(statement.getTransaction(), getLabel(), "Label"));
    }

    @Override
    protected final void _writeProperties(BStatement statement) throws Exception {
        statement.writeField(FWSecureUserDetail.tableUser,
                _dbWriteString(statement.getTransaction(), getUser(), "User identifier"));
        statement.writeField(FWSecureUserDetail.tableLabel,
                _dbWriteString(statement.getTransaction(), getLabel(), "Label"));
        statement.writeField(FWSecureUserDetail.tableData,
                _dbWriteString(statement.getTransaction(), getData(), "Data"));
    }

    public final String getData() {
        return data;
    }

    public final String getLabel() {
        return label;
    }

    public final String getUser() {
        return user;
    }

    /**
     * Null becomes "" so the write step never receives null for the data column.
     */
    public final void setData(String newData) {

        if (newData == null) {
            data = "";
        } else {
            data = newData;
        }
    }

    public final void setLabel(String newLabel) {

        if (newLabel == null) {
            label = "";
        } else {
            label = newLabel;
        }
    }

    public final void setUser(String newUser) {

        if (newUser == null) {
            user = "";
        } else {
            user = newUser;
        }
    }
}
