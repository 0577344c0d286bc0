package brisaren.globall.parameters;

import brisaren.globall.db.BEntity;
import brisaren.globall.db.BStatement;

/**
 * Gestionnaire des types de codes système.
 */
public class FWParametersTypeCodeManager extends FWParametersCodeManager {

    private static final long serialVersionUID = 1L;
    private String forIdSelection = "";

    /**
     * Retourne la source pour la requête SQL.
     * 
     * @return La source pour la requête SQL
     */
    @Override
    protected String _getFrom(BStatement statement) {
        String table1 = "FWCOSP";
        String table2 = "FWCOUP";

        return _getCollection() + table1 + " INNER JOIN " + _getCollection() + table2 + " ON (" + _getCollection()
                + table1 + ".PCOSID=" + _getCollection() + table2 + ".PCOSID AND " + _getCollection() + table1
                + ".PCOITC=0)";
    }

    /**
     * Retourne la clause ORDER BY pour la requête SQL.
     * 
     * @return La clause ORDER BY pour la requête SQL
     */
    @Override
    protected String _getOrder(BStatement statement) {
        // PLAIDE is last, and _getWhere keeps a single language, so it never changes the order.
        return "PPTYGR, PCOSLI, PLAIDE";
    }

    /**
     * Retourne la clause WHERE pour la requête SQL.
     * 
     * @return La clause WHERE pour la requête SQL
     */
    @Override
    protected String _getWhere(BStatement statement) {
        String sqlWhere = "";

        // The language criterion always comes first. Every later criterion is therefore joined
        // with AND, and only types in the session language are listed.
        sqlWhere = "PLAIDE=" + _dbWriteString(statement.getTransaction(), getSession().getIdLangue());

        // Critère sur le libellé
        if (getFromLibelle().length() != 0) {
            if (sqlWhere.length() != 0) {
                sqlWhere += " AND ";
            }
            // length() is used here, so a blank but non-empty fromLibelle still adds a bound.
            // FWParametersSystemCodeManager skips blank values.
            sqlWhere += "PCOSLI>=" + _dbWriteString(statement.getTransaction(), getFromLibelle());
        }

        if (getForLibelleLike().length() != 0) {
            if (sqlWhere.length() != 0) {
                sqlWhere += " AND ";
            }
            // Prefix match. For example, "Ab" becomes 'Ab%'.
            sqlWhere += "PCOSLI like " + _dbWriteString(statement.getTransaction(), getForLibelleLike() + "%");
        }

        if (getForGroupLike().length() != 0) {
            if (sqlWhere.length() != 0) {
                sqlWhere += " AND ";
            }

            sqlWhere += "PPTYGR like " + _dbWriteString(statement.getTransaction(), getForGroupLike() + "%");
        }

        if (getForIdSelection().length() != 0) {
            if (sqlWhere.length() != 0) {
                sqlWhere += " AND ";
            }
            sqlWhere += "PCOISE=" + _dbWriteNumeric(statement.getTransaction(), getForIdSelection());
        }

        if (getForVisibleOnly()) {
            if (sqlWhere.length() != 0) {
                sqlWhere += " AND ";
            }
            // This is only reached when the flag is true, so it always compares PPTYCN with true.
            // The same applies to PCOSDM below.
            sqlWhere += "PPTYCN=" + _dbWriteBoolean(statement.getTransaction(), getForVisibleOnly());
        }

        if (getForDroitMutationOnly()) {
            if (sqlWhere.length() != 0) {
                sqlWhere += " AND ";
            }
            sqlWhere += "PCOSDM=" + _dbWriteBoolean(statement.getTransaction(), getForDroitMutationOnly());
        }

        return sqlWhere;
    }

    /**
     * Retourne une nouvelle entité.
     * 
     * @return Une nouvelle entité
     * @exception Exception
     *                si la nouvelle entité ne peut être créée
     */
    @Override
    protected BEntity _newEntity() throws Exception {
        return new FWParametersTypeCode();
    }

    /**
     * Returns the forIdSelection.
     * 
     * @return String
     */
    public String getForIdSelection() {
        return forIdSelection;
    }

    /**
     * Sets the forIdSelection.
     * 
     * @param forIdSelection
     *            The forIdSelection to set
     */
    public void setForIdSelection(String forIdSelection) {
        // null becomes "", so the length() check in _getWhere never sees null.
        if (forIdSelection == null) {
            this.forIdSelection = "";
        } else {
            this.forIdSelection = forIdSelection;
        }
    }
}
