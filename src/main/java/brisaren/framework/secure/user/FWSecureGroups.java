/*
 * Queries group records sorted by the group column. They are filtered by an exact group, or
 * failing that a lower bound on the group, plus an optional prefix match. The WHERE pieces are
 * joined with AND, each taken from a field set on the instance. Found rows become FWSecureGroup
 * entities. The group column name is a static field that _init may replace from the application
 * property table.secure.group.group.
 */
package brisaren.framework.secure.user;

import brisaren.globall.db.BApplication;
import brisaren.globall.db.BEntity;
import brisaren.globall.db.BManager;
import brisaren.globall.db.BStatement;
import brisaren.jade.common.JadeCodingUtil;

public class FWSecureGroups extends BManager {
    private static final long serialVersionUID = 1L;

    /**
     * This is static, so an _init on any instance renames the column for all of them.
     */
    protected static String tableGroup = "KGROUP";

    private String forGroup = "";
    private String forGroupLike = "";
    private String fromGroup = "";

    /**
     * @return java.lang.String
     * @param statement
     *                  brisaren.globall.db.BStatement
     */
    @Override
    protected final String _getOrder(BStatement statement) {
        // Only the group column is used, so results come back sorted by group identifier.
        return tableGroup;
    }

    /**
     * @return java.lang.String
     * @param statement
     *                  brisaren.globall.db.BStatement
     */
    @Override
    protected final String _getWhere(BStatement statement) {
        String sqlWhere = "";
        // Si groupe défini, alors ajouter la clause
        String forGrp = this.getForGroup();
        String fromGrp = this.getFromGroup();
        // forGroup takes precedence over fromGroup. With forGroup "ADM" and fromGroup "B", only
        // the equality test is written. With forGroup empty and fromGroup "B", the clause is a
        // lower bound group>=B with no upper limit.
        if (forGrp.length() != 0) {
            if (sqlWhere.length() != 0)
                sqlWhere += " AND ";
            sqlWhere += tableGroup + "=" + this._dbWriteString(statement.getTransaction(), forGrp);
        } else if (fromGrp.length() != 0) {
            if (sqlWhere.length() != 0)
                sqlWhere += " AND ";
            sqlWhere += tableGroup + ">=" + this._dbWriteString(statement.getTransaction(), fromGrp);
        }
        // forGroupLike must not be null here, since its setter stores null unchanged. With "AD"
        // this matches groups starting with AD, ANDed with any clause above.
        if (forGroupLike.length() != 0) {
            if (sqlWhere.length() != 0)
                sqlWhere += " AND ";
            sqlWhere += tableGroup + " like " + this._dbWriteString(statement.getTransaction(), forGroupLike + "%");
        }
        return sqlWhere;
    }

    @Override
    protected final void _init() {
        super._init();

        // Préparer les tables utilisées
        try {
            BApplication application = getSession().getApplication();
            if (application != null) {
                tableGroup = application.getProperty("table.secure.group.group", tableGroup);
            }
        } catch (Exception e) {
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
        // Rows are built as FWSecureGroup, the type FWSecureGroupsViewBean casts them back to.
        return new FWSecureGroup();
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

    /**
     * @return String
     */
    public final String getFromGroup() {
        return fromGroup;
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

    /**
     * @param newFromGroup
     */
    public void setFromGroup(String newFromGroup) {
        if (newFromGroup == null) {
            fromGroup = "";
        } else {
            fromGroup = newFromGroup;
        }
    }
}
