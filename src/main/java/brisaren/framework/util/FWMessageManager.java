package brisaren.framework.util;

import brisaren.globall.db.BEntity;
import brisaren.globall.db.BManager;
import brisaren.globall.db.BStatement;

/**
 * Classe permettant d'effectuer une recherche de messages sur un id de log Cette classe est utilisée pour les objets
 * métiers hérités de FWLog
 */
public final class FWMessageManager extends BManager {
    private static final long serialVersionUID = 1L;

    /** Critère de filtre sur l'identifiant du log */
    private String forIdLog = "";

    protected String _getFrom() {
        // Same table as FWMessage, prefixed with the collection.
        return _getCollection() + "FWMESGP";
    }

    protected String _getOrder() {
        return "IDMESSAGE";
    }

    @Override
    protected String _getWhere(BStatement statement) {
        // An empty forIdLog adds no filter and returns all messages. A null forIdLog is not
        // accepted.
        String sqlWhere = "";

        // Filtrer suivant l'identifiant du log, si besoin est
        if (getForIdLog().length() != 0) {
            if (sqlWhere.length() != 0) {
                sqlWhere += " AND ";
            }
            // BCID is the column FWMessage writes its idLog to.
            sqlWhere += "BCID=" + _dbWriteNumeric(statement.getTransaction(), getForIdLog());
        }

        return sqlWhere;
    }

    @Override
    protected BEntity _newEntity() throws Exception {
        return new FWMessage();
    }

    /**
     * Renvoie le critère forIdLog
     */
    public String getForIdLog() {
        return forIdLog;
    }

    /**
     * Met à jour le critère forIdLog
     */
    public void setForIdLog(String newForIdLog) {
        forIdLog = newForIdLog;
    }

}
