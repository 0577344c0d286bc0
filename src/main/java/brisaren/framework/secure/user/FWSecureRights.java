package brisaren.framework.secure.user;

import brisaren.globall.db.BApplication;
import brisaren.globall.db.BEntity;
import brisaren.globall.db.BManager;
import brisaren.globall.db.BStatement;
import brisaren.jade.common.JadeCodingUtil;

/**
 * Manager de tous les Types métier: Droit.
 * 
 * <br>
 * Base de données utilisée (par défaut): FWSRGTP.
 */
public class FWSecureRights extends BManager {
    private static final long serialVersionUID = 1L;

    /**
     * Static, and set from the same property key as FWSecureRight.tableRight, so both classes
     * resolve the same column name.
     */
    protected static String tableRight = "KRIGHT";

    private String forRight = "";

    /**
     * @return java.lang.String
     * @param statement
     *                  brisaren.globall.db.BStatement
     */
    @Override
    protected final String _getOrder(BStatement statement) {
        // Always ordered by the right column alone.
        return tableRight;
    }

    /**
     * @return java.lang.String
     * @param statement
     *                  brisaren.globall.db.BStatement
     */
    @Override
    protected final String _getWhere(BStatement statement) {
        // The only filter is an exact match on the right. An empty filter lists every right.
        String sqlWhere = "";
        // Si droit défini, alors ajouter la clause
        String right = this.getForRight();
        if (right.length() != 0) {
            if (sqlWhere.length() != 0) {
                sqlWhere += " AND ";
            }
            sqlWhere += tableRight + "=" + _dbWriteString(statement.getTransaction(), right);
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
                tableRight = application.getProperty("table.secure.right.right", tableRight);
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
        return new FWSecureRight();
    }

    /**
     * getter pour la propriété forRight.
     * 
     * @return java.lang.String
     */
    public final String getForRight() {
        return forRight;
    }

    /**
     * setter pour la propriété forRight.
     * 
     * @param newForRight
     *                    java.lang.String
     */
    public final void setForRight(String newForRight) {
        // null becomes "" so that _getWhere can call length() safely.
        if (newForRight == null) {
            forRight = "";
        } else {
            forRight = newForRight;
        }
    }
}
