package brisaren.framework.secure;

import brisaren.framework.secure.history.FWSecureHistory;
import brisaren.globall.db.BApplication;
import brisaren.globall.db.BStatement;
import brisaren.globall.db.BTransaction;
import brisaren.jade.common.JadeCodingUtil;

/**
 * Entity to manage roleusers
 * <p>
 * <b>Primary key : </b> role,user
 * </p>
 * <p>
 * Configurable table & fields names (see <code>_init</code> for more details):
 * <ul>
 * <li>table.secure.roleuser
 * <li>table.secure.roleuser.spy
 * <li>table.secure.roleuser.user
 * <li>table.secure.roleuser.role
 * </ul>
 * </p>
 * 
 * @see FWSecureRoleUserController
 * @see FWSecureRoleUserViewBean
 * @see FWSecureRoleUsersViewBean
 */
public class FWSecureRoleUser extends FWSecureHistory {

    private static final long serialVersionUID = 1L;

    /**
     * Role and user are both mandatory in _validate and together form the primary key, so a blank
     * value fails validation instead of writing a partial key.
     */
    private String role = "";

    /* Object attributes */
    private String table = "FWSRUP";

    /**
     * Column names start at these defaults and may be replaced by _init from the application
     * properties; every read, key and field write goes through these fields.
     */
    private String tableRole = "KROLE";

    private String tableSpy = "PSPY";

    private String tableUser = "KUSER";

    private String user = "";

    /**
     * Sets the histories of the same role and user before adding
     * 
     * @param transaction
     *            transaction to use
     * @exception Exception
     *                if an error occurs
     */
    @Override
    protected final void _beforeAdd(BTransaction transaction) throws Exception {
        // The manager is filtered on this entity's own role and user, so setHistories gets only
        // the rows that share this primary key. An empty filter value adds no condition in
        // FWSecureRoleUsers._getWhere.
        FWSecureRoleUsers manager = new FWSecureRoleUsers();
        manager.setForRole(role);
        manager.setForUser(user);
        setHistories(manager);
        // The histories are set before the inherited hook runs, not after.
        super._beforeAdd(transaction);
    }

    /**
     * Sets the histories of the same role and user before updating
     * 
     * @param transaction
     *            transaction to use
     * @exception Exception
     *                if an error occurs
     */
    @Override
    protected final void _beforeUpdate(BTransaction transaction) throws Exception {
        // The current role and user values are used, so changed key fields select the histories of
        // the new pair.
        FWSecureRoleUsers manager = new FWSecureRoleUsers();
        manager.setForRole(role);
        manager.setForUser(user);
        setHistories(manager);
        super._beforeUpdate(transaction);
    }

    /**
     * Return the table name to use
     */
    @Override
    protected final String _getTableName() {
        return table;
    }

    /**
     * This method initializes database table and classes names to use by the entity. Values are extracted from
     * properties file; you need to set following key to override the default value
     * <ul>
     * <li><code>table.secure.roleuser</code> (default value <code>FWSRUP</code>)
     * <li><code>table.secure.roleuser.spy</code> (default value <code>PSPY</code>)
     * <li><code>table.secure.roleuser.user</code> (default value <code>KUSER</code>)
     * <li><code>table.secure.roleuser.role</code> (default value <code>KROLE</code>)
     * </ul>
     */
    @Override
    protected final void _init() {
        // The inherited init runs first, then the properties override the defaults. With no
        // application the defaults stay. If an exception occurs, it goes to catchException, and
        // any override already assigned is kept.
        super._init();
        try {
            BApplication application = getSession().getApplication();
            if (application != null) {
                table = application.getProperty("table.secure.roleuser", table);
                tableSpy = application.getProperty("table.secure.roleuser.spy", tableSpy);
                tableRole = application.getProperty("table.secure.roleuser.role", tableRole);
                tableUser = application.getProperty("table.secure.roleuser.user", tableUser);
            }
        } catch (Exception e) {
            JadeCodingUtil.catchException(this, "_init", e);
        }
    }

    /* read properties for 'role_user' */
    @Override
    protected final void _readProperties(BStatement statement) throws Exception {
        super._readProperties(statement);
        // Columns are read by their configured names, so the same properties must apply when
        // reading as when the row was written.
        role = statement.dbReadString(tableRole);
        user = statement.dbReadString(tableUser);
    }

    /**
     * Check values required
     * 
     * @param statement
     *            statement to use
     */
    @Override
    protected final void _validate(BStatement statement) {
        super._validate(statement);
        _propertyMandatory(statement.getTransaction(), getRole(), "ERROR Invalid role identifier");
        _propertyMandatory(statement.getTransaction(), getUser(), "ERROR Invalid user identifier");
    }

    /* write key properties for 'role_user' */
    @Override
    protected final void _writePrimaryKey(BStatement statement) throws Exception {
        super._writePrimaryKey(statement);
        // Role then user make up the key clause that identifies the row for retrieve, update and
        // delete.
        statement.writeKey(tableRole, _dbWriteString(statement.getTransaction(), getRole(), "Role identifier"));
        statement.writeKey(tableUser, _dbWriteString(statement.getTransaction(), getUser(), "User identifier"));
    }

    /* write non key properties for 'role_user' */
    @Override
    protected final void _writeProperties(BStatement statement) throws Exception {
        super._writeProperties(statement);
        // Role and user are written again as ordinary fields, in addition to the key clause.
        statement.writeField(tableRole, _dbWriteString(statement.getTransaction(), getRole(), "Role identifier"));
        statement.writeField(tableUser, _dbWriteString(statement.getTransaction(), getUser(), "User identifier"));
    }

    /**
     * Getter
     */
    public final String getRole() {
        return role;
    }

    /**
     * Getter
     */
    public final String getUser() {
        return user;
    }

    /**
     * Setter
     */
    public final void setRole(String newRole) {
        // The value is stored as given; unlike the manager's exact-match setters, null is not
        // turned into an empty string.
        role = newRole;
    }

    /**
     * Setter
     */
    public final void setUser(String newUser) {
        user = newUser;
    }

}
