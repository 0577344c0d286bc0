package brisaren.framework.secure;

import brisaren.framework.secure.history.FWSecureHistories;
import brisaren.globall.db.BApplication;
import brisaren.globall.db.BEntity;
import brisaren.globall.db.BStatement;
import brisaren.jade.common.JadeCodingUtil;

/**
 * Manager of role groups
 * <p>
 * Configurable table & fields names (see <code>_init</code> for more details):
 * <ul>
 * <li>table.secure.rolegroup.role
 * <li>table.secure.rolegroup.group
 * </ul>
 * </p>
 * 
 * @see FWSecureRoleGroupController
 * @see FWSecureRoleGroupViewBean
 * @see FWSecureRoleGroupsViewBean
 */
public class FWSecureRoleGroups extends FWSecureHistories {
    private static final long serialVersionUID = 1L;

    /**
     * An empty filter means no condition. The exact-match setters turn null into an empty string,
     * while the like filters are stored as given.
     */
    private String forGroup = "";

    private String forGroupLike = "";

    private String forRole = "";

    private String forRoleLike = "";

    /**
     * When false, rows are ordered by role then group; when true, by group then role.
     */
    private boolean orderByGroup = false;

    private String tableGroup = "KGROUP";

    private String tableRole = "KROLE";

    /**
     * Return the sql order: role then group (group then role when ordered by group), followed by the inherited order
     * if any.
     */
    @Override
    protected final String _getOrder(BStatement statement) {
        // The inherited order is appended after the role and group columns. With the defaults and
        // orderByGroup set, an empty inherited order gives "KGROUP,KROLE".
        String order = super._getOrder(statement);
        String subOrder = tableRole + "," + tableGroup;
        if (orderByGroup) {
            subOrder = tableGroup + "," + tableRole;
        }
        if ((order != null) && !order.equals("")) {
            return subOrder + "," + order;
        }
        return subOrder;
    }

    /**
     * Return the sql where query. All fields are used by default
     */
    @Override
    protected final String _getWhere(BStatement statement) {
        // Each condition is prefixed with " AND " only when something is already in the clause, so
        // the inherited where clause may be empty. For example, forRole ADM with forGroupLike G
        // yields "KROLE=" + ADM written by _dbWriteString, then " AND KGROUP like " with the value
        // "G%".
        String sqlWhere = super._getWhere(statement);

        // forGroup
        String group = getForGroup();
        if (group.length() != 0) {
            if (sqlWhere.length() != 0) {
                sqlWhere += " AND ";
            }
            sqlWhere += tableGroup + "=" + _dbWriteString(statement.getTransaction(), group);
        }

        // forRole
        String role = getForRole();
        if (role.length() != 0) {
            if (sqlWhere.length() != 0) {
                sqlWhere += " AND ";
            }
            sqlWhere += tableRole + "=" + _dbWriteString(statement.getTransaction(), role);
        }

        // forRoleLike
        if ((forRoleLike != null) && (forRoleLike.length() != 0)) {
            if (sqlWhere.length() != 0) {
                sqlWhere += " AND ";
            }
            sqlWhere += tableRole + " like " + _dbWriteString(statement.getTransaction(), forRoleLike + "%");
        }

        // forGroupLike
        if (forGroupLike.length() != 0) {
            if (sqlWhere.length() != 0) {
                sqlWhere += " AND ";
            }
            sqlWhere += tableGroup + " like " + _dbWriteString(statement.getTransaction(), forGroupLike + "%");
        }
        return sqlWhere;
    }

    /**
     * This method initializes database table and classes names to use by the entity. Values are extracted from
     * properties file; you need to set following key to override the default values
     * <ul>
     * <li><code>table.secure.rolegroup.group</code> (default value <code>KGROUP</code>)
     * <li><code>table.secure.rolegroup.role</code> (default value <code>KROLE</code>)
     * </ul>
     */
    @Override
    protected final void _init() {
        // The same property keys as the entity are used, so filter and order columns match the
        // columns the entity reads and writes.
        super._init();
        try {
            BApplication application = getSession().getApplication();
            if (application != null) {
                tableRole = application.getProperty("table.secure.rolegroup.role", tableRole);
                tableGroup = application.getProperty("table.secure.rolegroup.group", tableGroup);
            }
        } catch (Exception e) {
            JadeCodingUtil.catchException(this, "_init", e);
        }
    }

    /**
     * Return the object type to instantiate by the manager
     */
    @Override
    protected final BEntity _newEntity() throws Exception {
        // find fills the list with FWSecureRoleGroup instances, which the view bean's indexed
        // getters cast back to.
        return new FWSecureRoleGroup();
    }

    public final String getForGroup() {
        return forGroup;
    }

    public final String getForGroupLike() {
        return forGroupLike;
    }

    public final String getForRole() {
        return forRole;
    }

    public final String getForRoleLike() {
        return forRoleLike;
    }

    /**
     * @return Returns the orderByGroup.
     */
    public final boolean isOrderByGroup() {
        return orderByGroup;
    }

    /**
     * Sets the for GROUP
     */
    public final void setForGroup(String newForGroup) {
        // Null is mapped to an empty string so the length check in _getWhere treats it as no
        // filter.
        if (newForGroup == null) {
            forGroup = "";
        } else {
            forGroup = newForGroup;
        }
    }

    /**
     * Sets the for GROUP like
     */
    public final void setForGroupLike(String newForGroupLike) {
        forGroupLike = newForGroupLike;
    }

    /**
     * Sets the for ROLE
     */
    public final void setForRole(String newForRole) {
        if (newForRole == null) {
            forRole = "";
        } else {
            forRole = newForRole;
        }
    }

    /**
     * Sets the for ROLE like
     */
    public final void setForRoleLike(String newForRoleLike) {
        forRoleLike = newForRoleLike;
    }

    /**
     * @param orderByGroup
     *            the orderByGroup to set
     */
    public final void setOrderByGroup(boolean orderByGroup) {
        this.orderByGroup = orderByGroup;
    }
}
