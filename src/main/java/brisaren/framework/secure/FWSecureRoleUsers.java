package brisaren.framework.secure;

import brisaren.framework.secure.history.FWSecureHistories;
import brisaren.globall.db.BApplication;
import brisaren.globall.db.BEntity;
import brisaren.globall.db.BStatement;
import brisaren.jade.common.JadeCodingUtil;

/**
 * Manager of role users
 * <p>
 * Configurable table & fields names (see <code>_init</code> for more details):
 * <ul>
 * <li>table.secure.roleuser.role
 * <li>table.secure.roleuser.user
 * </ul>
 * </p>
 * 
 * @see FWSecureRoleUserController
 * @see FWSecureRoleUserViewBean
 * @see FWSecureRoleUsersViewBean
 */
public class FWSecureRoleUsers extends FWSecureHistories {
    private static final long serialVersionUID = 1L;

    /**
     * An empty filter means no condition. The exact-match setters turn null into an empty string,
     * while the like filters are stored as given.
     */
    private String forRole = "";

    private String forRoleLike = "";

    private String forUser = "";

    private String forUserLike = "";

    private String tableRole = "KROLE";

    private String tableUser = "KUSER";

    /**
     * Return the sql order: role then user, followed by the inherited order if any.
     */
    @Override
    protected final String _getOrder(BStatement statement) {
        // The order is always role then user, with any inherited order appended after. With the
        // defaults and an empty inherited order this gives "KROLE,KUSER".
        String order = super._getOrder(statement);
        String subOrder = tableRole + "," + tableUser;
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
        // Each condition is prefixed with " AND " only when something is already in the clause.
        // For example, forUser U1 with forRoleLike A yields "KUSER=" + U1 written by
        // _dbWriteString, then " AND KROLE like " with the value "A%".
        String sqlWhere = super._getWhere(statement);

        // forUser
        String user = getForUser();
        if (user.length() != 0) {
            if (sqlWhere.length() != 0) {
                sqlWhere += " AND ";
            }
            sqlWhere += tableUser + "=" + _dbWriteString(statement.getTransaction(), user);
        }

        // forRole
        String role = getForRole();
        if (role.length() != 0) {
            if (sqlWhere.length() != 0) {
                sqlWhere += " AND ";
            }
            sqlWhere += tableRole + "=" + _dbWriteString(statement.getTransaction(), role);
        }

        // forUserLike
        if ((forUserLike != null) && (forUserLike.length() != 0)) {
            if (sqlWhere.length() != 0) {
                sqlWhere += " AND ";
            }
            sqlWhere += tableUser + " like " + _dbWriteString(statement.getTransaction(), forUserLike + "%");
        }

        // forRoleLike
        if ((forRoleLike != null) && (forRoleLike.length() != 0)) {
            if (sqlWhere.length() != 0) {
                sqlWhere += " AND ";
            }
            sqlWhere += tableRole + " like " + _dbWriteString(statement.getTransaction(), forRoleLike + "%");
        }
        return sqlWhere;
    }

    /**
     * This method initializes database table and classes names to use by the entity. Values are extracted from
     * properties file; you need to set following key to override the default values
     * <ul>
     * <li><code>table.secure.roleuser.user</code> (default value <code>KUSER</code>)
     * <li><code>table.secure.roleuser.role</code> (default value <code>KROLE</code>)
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
                tableRole = application.getProperty("table.secure.roleuser.role", tableRole);
                tableUser = application.getProperty("table.secure.roleuser.user", tableUser);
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
        // find fills the list with FWSecureRoleUser instances.
        return new FWSecureRoleUser();
    }

    public final String getForRole() {
        return forRole;
    }

    public final String getForRoleLike() {
        return forRoleLike;
    }

    public final String getForUser() {
        return forUser;
    }

    public final String getForUserLike() {
        return forUserLike;
    }

    /**
     * Sets the for ROLE
     */
    public final void setForRole(String newForRole) {
        // Null is mapped to an empty string so the length check in _getWhere treats it as no
        // filter.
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
     * Sets the for USER
     */
    public final void setForUser(String newForUser) {
        if (newForUser == null) {
            forUser = "";
        } else {
            forUser = newForUser;
        }
    }

    /**
     * Sets the for USER like
     */
    public final void setForUserLike(String newForUserLike) {
        forUserLike = newForUserLike;
    }
}
