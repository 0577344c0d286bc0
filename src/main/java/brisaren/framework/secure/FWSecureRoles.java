/*
 * Queries role records, turning each row into an FWSecureRole and sorting by the role column.
 * Results can be filtered to one exact role or to roles that start with a prefix. The column name
 * is KROLE by default, and _init can replace it with the application property
 * table.secure.role.role. Setters turn null into an empty string, and an empty string means that
 * filter is not applied.
 */
package brisaren.framework.secure;

import brisaren.globall.db.BManager;
import brisaren.jade.common.JadeCodingUtil;

public class FWSecureRoles extends BManager {
    private static final long serialVersionUID = 1L;

    private String forRole = "";
    private String forRoleLike = "";

    private String fromRole = "";

    private String tableRole = "KROLE";

    public FWSecureRoles() {
        super();
    }

    @Override
    protected final String _getOrder(brisaren.globall.db.BStatement statement) {
        // Sorts by the configured column name, so renaming the column through the property also
        // changes the sort.
        return this.tableRole;
    }

    @Override
    protected final String _getWhere(brisaren.globall.db.BStatement statement) {

        String sqlWhere = "";

        final String forRl = getForRole();

        // An exact role wins over the prefix; the prefix filter is used only when forRole is
        // empty. For example, forRole "" and forRoleLike "AD" give the clause role column like the
        // value 'AD%', written through _dbWriteString.
        if (forRl.length() != 0) {
            if (sqlWhere.length() != 0) {
                sqlWhere += " AND ";
            }

            sqlWhere += tableRole + "=" + this._dbWriteString(statement.getTransaction(), forRl);
        } else if (this.forRoleLike.length() != 0) {
            if (sqlWhere.length() != 0) {
                sqlWhere += " AND ";
            }

            sqlWhere += tableRole + " like "
                    + this._dbWriteString(statement.getTransaction(), this.forRoleLike + "%");

        }

        return sqlWhere;
    }

    @Override
    protected final void _init() {
        super._init();
        // If reading the property throws, the exception goes to JadeCodingUtil.catchException and
        // the default column name stays in use.
        try {
            brisaren.globall.db.BApplication application = getSession().getApplication();
            if (application != null) {
                tableRole = application.getProperty("table.secure.role.role", tableRole);
            }
        } catch (Exception e) {
            JadeCodingUtil.catchException(this, "_init", e);
        }
    }

    @Override
    protected final brisaren.globall.db.BEntity _newEntity() throws Exception {
        return new FWSecureRole();
    }

    public final java.lang.String getForRole() {
        return forRole;
    }

    public final java.lang.String getForRoleLike() {
        return forRoleLike;
    }

    public final java.lang.String getFromRole() {
        return fromRole;
    }

    public final void setForRole(java.lang.String newForRole) {
        if (newForRole == null) {
            this.forRole = "";
        } else {
            this.forRole = newForRole;
        }
    }

    public final void setForRoleLike(java.lang.String newForRoleLike) {
        // A null input is stored as "", which _getWhere reads as no prefix filter.
        this.forRoleLike = (newForRoleLike == null) ? "" : newForRoleLike;
    }

    public final void setFromRole(java.lang.String newFromRole) {
        if (newFromRole == null) {
            this.fromRole = "";
        } else {
            this.fromRole = newFromRole;
        }
    }
}
