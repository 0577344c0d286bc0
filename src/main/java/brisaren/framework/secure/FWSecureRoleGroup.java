package brisaren.framework.secure;

import brisaren.framework.secure.history.FWSecureHistory;
import brisaren.globall.db.BApplication;
import brisaren.globall.db.BStatement;
import brisaren.globall.db.BTransaction;
import brisaren.jade.common.JadeCodingUtil;

/**
 * Entity to manage rolegroup
 * <p>
 * <b>Primary key : </b> role,group
 * </p>
 * <p>
 * Configurable table & fields names (see <code>_init</code> for more details):
 * <ul>
 * <li>table.secure.rolegroup
 * <li>table.secure.rolegroup.spy
 * <li>table.secure.rolegroup.role
 * <li>table.secure.rolegroup.group
 * </ul>
 * </p>
 * 
 * @see FWSecureRoleGroupController
 * @see FWSecureRoleGroupViewBean
 * @see FWSecureRoleGroupsViewBean
 */
public class FWSecureRoleGroup extends FWSecureHistory {

    private static final long serialVersionUID = 1L;

    /**
     * Role and group are both mandatory in _validate and together form the primary key, so a blank
     * value fails validation instead of writing a partial key.
     */
    private String group = "";

    private String role = "";

    /* Object attributes */
    private String table = "FWSRGP";

    /**
     * Column names start at these defaults and may be replaced by _init from the application
     * properties. Every read, key and field write goes through these fields, so a renamed column
     * is picked up everywhere at once.
     */
    private String tableGroup = "KGROUP";

    private String tableRole = "KROLE";

    private String tableSpy = "PSPY";

    /**
     * Sets the histories of the same role and group before adding
     * 
     * @param transaction
     *            transaction to use
     * @exception Exception
     *                if an error occurs
     */
    @Override
    protected final void _beforeAdd(BTransaction transaction) throws Exception {
        // The manager is filtered on this entity's own role and group, so setHistories gets only
        // the rows that share this primary key. An empty filter value adds no condition in
        // FWSecureRoleGroups._getWhere and would widen the selection.
        FWSecureRoleGroups manager = new FWSecureRoleGroups();
        manager.setForRole(role);
        manager.setForGroup(group);
        setHistories(manager);
        // The histories are set before the inherited hook runs, not after.
        super._beforeAdd(transaction);
    }

    /**
     * Sets the histories of the same role and group before updating
     * 
     * @param transaction
     *            transaction to use
     * @exception Exception
     *                if an error occurs
     */
    @Override
    protected final void _beforeUpdate(BTransaction transaction) throws Exception {
        // The current role and group values are used here, so if the key fields were changed
        // before the update, the histories of the new pair are selected.
        FWSecureRoleGroups manager = new FWSecureRoleGroups();
        manager.setForRole(role);
        manager.setForGroup(group);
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
     * <li><code>table.secure.rolegroup</code> (default value <code>FWSRGP</code>)
     * <li><code>table.secure.rolegroup.spy</code> (default value <code>PSPY</code>)
     * <li><code>table.secure.rolegroup.group</code> (default value <code>KGROUP</code>)
     * <li><code>table.secure.rolegroup.role</code> (default value <code>KROLE</code>)
     * </ul>
     */
    @Override
    protected final void _init() {
        // The inherited init runs first, then the properties override the defaults. With no
        // application the defaults stay. If an exception occurs, it goes to catchException, and
        // any override already assigned above it is kept.
        super._init();
        try {
            BApplication application = getSession().getApplication();
            if (application != null) {
                table = application.getProperty("table.secure.rolegroup", table);
                tableSpy = application.getProperty("table.secure.rolegroup.spy", tableSpy);
                tableRole = application.getProperty("table.secure.rolegroup.role", tableRole);
                tableGroup = application.getProperty("table.secure.rolegroup.group", tableGroup);
            }
        } catch (Exception e) {
            JadeCodingUtil.catchException(this, "_init", e);
        }
    }

    /* read properties for 'role_group' */
    @Override
    protected final void _readProperties(BStatement statement) throws Exception {
        super._readProperties(statement);
        // Columns are read by their configured names, so the same properties must apply when
        // reading as when the row was written.
        role = statement.dbReadString(tableRole);
        group = statement.dbReadString(tableGroup);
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
        _propertyMandatory(statement.getTransaction(), getGroup(), "ERROR Invalid group identifier");
    }

    /* write key properties for 'role_group' */
    @Override
    protected final void _writePrimaryKey(BStatement statement) throws Exception {
        super._writePrimaryKey(statement);
        // Role then group make up the key clause that identifies the row for retrieve, update and
        // delete.
        statement.writeKey(tableRole, _dbWriteString(statement.getTransaction(), getRole(),
                "Role identifier"));
        statement.writeKey(tableGroup, _dbWriteString(statement.getTransaction(), getGroup(),
                "Group identifier"));
    }

    /* write non key properties for 'role_group' */
    @Override
    protected final void _writeProperties(BStatement statement) throws Exception {
        super._writeProperties(statement);
        // Role and group are written again as ordinary fields, in addition to the key clause.
        statement.writeField(tableRole, _dbWriteString(statement.getTransaction(), getRole(), "Role identifier"));
        statement.writeField(tableGroup, _dbWriteString(statement.getTransaction(), getGroup(), "Group identifier"));
    }

    /**
     * Getter
     */
    public final String getGroup() {
        return group;
    }

    /**
     * Getter
     */
    public final String getRole() {
        return role;
    }

    /**
     * Setter
     */
    public final void setGroup(String newGroup) {
        // The value is stored as given; unlike the manager's exact-match setters, null is not
        // turned into an empty string.
        group = newGroup;
    }

    /**
     * Setter
     */
    public final void setRole(String newRole) {
        role = newRole;
    }

}
