/*
 * Queries group-user link records. It builds the SQL ORDER BY and WHERE fragments from filter
 * fields set on the instance and creates one FWSecureGroupUser per row. Filters combine with AND:
 * exact group and user, prefix matches on user and on group, and an OR list of groups; each is
 * added only when set and non-empty. The order puts the group column first unless a group list is
 * set, in which case the user column leads. Column names are static fields that _init may replace
 * from application properties, so all instances share them.
 */
package brisaren.framework.secure.user;

import brisaren.framework.secure.history.FWSecureHistories;
import brisaren.globall.db.BApplication;
import brisaren.globall.db.BEntity;
import brisaren.globall.db.BStatement;
import brisaren.jade.client.util.JadeConversionUtil;
import brisaren.jade.common.JadeCodingUtil;

public class FWSecureGroupUsers extends FWSecureHistories {
    private static final long serialVersionUID = 1L;
    /**
     * These are static and reassigned by _init, so a property read by one instance changes the
     * column name for every instance of this class.
     */
    protected static String tableGroup = "KGROUP";
    protected static String tableUser = "KUSER";

    /**
     * The setters turn null into an empty string, and an empty value means the filter is not
     * applied.
     */
    private String forGroup = "";
    private String forGroupLike = "";
    /**
     * null means no group list. A non-null list also swaps the sort order in _getOrder.
     */
    private String[] forGroups = null;
    private String forUser = "";
    private String forUserLike = "";

    /**
     * @return java.lang.String
     * @param statement
     *                  brisaren.globall.db.BStatement
     */
    @Override
    protected final String _getOrder(BStatement statement) {
        // The inherited order, when non-empty, is appended after the two key columns, so it only
        // breaks ties between equal group and user values.
        String order = super._getOrder(statement);

        // Example with default names: without a group list the order is
        // <collection><table>.KGROUP,<collection><table>.KUSER. With a group list the same two
        // columns come in reverse order. Here the collection comes from _getCollection() and the
        // table from FWSecureGroupUser.table.
        if (forGroups == null) {
            if (order != null && !order.equals("")) {
                return _getCollection() + FWSecureGroupUser.table + "." + tableGroup + "," + _getCollection()
                        + FWSecureGroupUser.table + "." + tableUser + "," + order;
            } else {
                return _getCollection() + FWSecureGroupUser.table + "." + tableGroup + "," + _getCollection()
                        + FWSecureGroupUser.table + "." + tableUser;
            }
        } else {
            if (order != null && !order.equals("")) {
                return _getCollection() + FWSecureGroupUser.table + "." + tableUser + "," + _getCollection()
                        + FWSecureGroupUser.table + "." + tableGroup + "," + order;
            } else {
                return _getCollection() + FWSecureGroupUser.table + "." + tableUser + "," + _getCollection()
                        + FWSecureGroupUser.table + "." + tableGroup;
            }
        }
    }

    /**
     * @return java.lang.String
     * @param statement
     *                  brisaren.globall.db.BStatement
     */
    @Override
    protected final String _getWhere(BStatement statement) {
        // Starts from the inherited clause and appends each active filter. " AND " is added only
        // when something is already present, so the clause never starts with AND.
        String sqlWhere = super._getWhere(statement);
        // Si groupe défini, alors ajouter la clause
        String group = this.getForGroup();
        if (group.length() != 0) {
            if (sqlWhere.length() != 0)
                sqlWhere += " AND ";
            // The value is written through _dbWriteString with the statement's transaction rather
            // than concatenated raw.
            sqlWhere += _getCollection() + FWSecureGroupUser.table + "." + tableGroup + "="
                    + this._dbWriteString(statement.getTransaction(), group);
        }
        // Si Utilisateur défini, alors ajouter la clause
        String user = this.getForUser();
        if (user.length() != 0) {
            if (sqlWhere.length() != 0)
                sqlWhere += " AND ";
            sqlWhere += _getCollection() + FWSecureGroupUser.table + "." + tableUser + "="
                    + this._dbWriteString(statement.getTransaction(), user);
        }

        // The setter keeps null, so a null forUserLike adds no clause.
        if ((forUserLike != null) && (forUserLike.length() != 0)) {
            if (sqlWhere.length() != 0)
                sqlWhere += " AND ";
            // The appended % makes this a prefix match: forUserLike "ab" matches every user
            // identifier starting with ab.
            sqlWhere += _getCollection() + FWSecureGroupUser.table + "." + tableUser + " like "
                    + this._dbWriteString(statement.getTransaction(), forUserLike + "%");
        }

        // The setter keeps null, so a null forGroupLike throws here.
        if (forGroupLike.length() != 0) {
            if (sqlWhere.length() != 0)
                sqlWhere += " AND ";
            sqlWhere += _getCollection() + FWSecureGroupUser.table + "." + tableGroup + " like "
                    + this._dbWriteString(statement.getTransaction(), forGroupLike + "%");
        }

        // Each group becomes an equality test, joined by OR and wrapped in parentheses so the list
        // acts as one term in the AND chain. For {"A","B"} after an existing clause W the result
        // is W AND  (<col>.KGROUP=A OR <col>.KGROUP=B) , with values as _dbWriteString writes
        // them. An empty array adds nothing.
        String[] groups = getForGroups();
        if (groups != null && groups.length > 0) {
            if (sqlWhere.length() != 0) {
                sqlWhere += " AND ";
            }
            sqlWhere += " (";
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < groups.length; i++) {
                if (i > 0) {
                    buf.append(" OR ");
                }
                buf.append(_getCollection());
                buf.append(FWSecureGroupUser.table);
                buf.append('.');
                buf.append(FWSecureGroupUsers.tableGroup);
                buf.append('=');
                buf.append(_dbWriteString(statement.getTransaction(), groups[i]));
            }
            sqlWhere += buf.toString();
            sqlWhere += ") ";
        }

        // retour de la clause where préparé
        return sqlWhere;
    }

    @Override
    protected final void _init() {
        super._init();

        // Préparer les tables utilisées
        try {
            // Each lookup passes the current name as its default, so a missing property leaves the
            // column name as it was.
            BApplication application = getSession().getApplication();
            if (application != null) {
                tableGroup = application.getProperty("table.secure.groupuser.group", tableGroup);
                tableUser = application.getProperty("table.secure.groupuser.user", tableUser);
            }
        } catch (Exception e) {
            // A failure here is handed to JadeCodingUtil and does not stop initialisation; the
            // column names keep their previous values.
            JadeCodingUtil.catchException(this, "_init", e);
        }
    }

    /**
     * Stratégie abstraite pour la création d'une entité.
     * 
     * @return brisaren.globall.db.BEntity
     */
    @Override
    protected final BEntity _newEntity() throws Exception {
        // Rows found by the manager are built as FWSecureGroupUser, the type the view bean's
        // indexed getters cast back to.
        return new FWSecureGroupUser();
    }

    /**
     * getter pour la propriété forGroup.
     * 
     * @return java.lang.String
     */
    public final java.lang.String getForGroup() {
        return forGroup;
    }

    public final String getForGroupLike() {
        return forGroupLike;
    }

    public final String[] getForGroups() {
        return JadeConversionUtil.copy(forGroups);
    }

    /**
     * getter pour la propriété forUser.
     * 
     * @return java.lang.String
     */
    public final String getForUser() {
        return forUser;
    }

    public final String getForUserLike() {
        return forUserLike;
    }

    /**
     * setter pour la propriété forGroup.
     * 
     * @param newForGroup
     *                    java.lang.String
     */
    public final void setForGroup(java.lang.String newForGroup) {
        if (newForGroup == null)
            forGroup = "";
        else
            forGroup = newForGroup;
    }

    public final void setForGroupLike(String string) {
        forGroupLike = string;
    }

    public final void setForGroups(String[] newForGroups) {
        forGroups = JadeConversionUtil.copy(newForGroups);
    }

    /**
     * setter pour la propriété forUser.
     * 
     * @param newForUser
     *                   java.lang.String
     */
    public final void setForUser(java.lang.String newForUser) {
        if (newForUser == null)
            forUser = "";
        else
            forUser = newForUser;
    }

    public final void setForUserLike(String string) {
        forUserLike = string;
    }
}
