/*
 * Lists the per-user values saved by FWParametersUserValue from FWVUTP, using exact-match filters
 * on user id, JSP name, class name and order number. Any criterion left empty is skipped. Rows are
 * sorted by the same four columns the entity writes as its primary key, so each user's rows come
 * grouped by page, then class, then order number.
 */
package brisaren.globall.parameters;

import brisaren.globall.db.BEntity;
import brisaren.globall.db.BManager;
import brisaren.globall.db.BStatement;

public final class FWParametersUserValueManager extends BManager {

    private static final long serialVersionUID = 1L;

    private String forIdUtilisateur = "";

    private String forNomClasse = "";

    private String forNomDocumentJSP = "";

    private String forNumeroOrdre = "";

    public FWParametersUserValueManager() {
        super();
    }

    /*
     * (non-Javadoc)
     * 
     * @see brisaren.globall.db.BManager#_getFrom(brisaren.globall.db.BStatement)
     */
    @Override
    protected String _getFrom(BStatement statement) {
        // Same table as the entity's _getTableName, prefixed by the collection.
        return _getCollection() + "FWVUTP";
    }

    /*
     * (non-Javadoc)
     * 
     * @see brisaren.globall.db.BManager#_getOrder(brisaren.globall.db.BStatement)
     */
    @Override
    protected String _getOrder(BStatement statement) {
        return "PVUUTI, PVUJSP, PVUCLA, PVUORD";
    }

    /*
     * (non-Javadoc)
     * 
     * @see brisaren.globall.db.BManager#_getWhere(brisaren.globall.db.BStatement)
     */
    @Override
    protected String _getWhere(BStatement statement) {
        String sqlWhere = "";

        // Unlike the user-code manager, every test here is an equality, not a prefix match;
        // setting all four narrows the query to the entity's full key.
        if (getForIdUtilisateur().length() != 0) {
            if (sqlWhere.length() != 0) {
                sqlWhere += " AND ";
            }
            sqlWhere += "PVUUTI=" + _dbWriteString(statement.getTransaction(), getForIdUtilisateur());
        }

        if (getForNomDocumentJSP().length() != 0) {
            if (sqlWhere.length() != 0) {
                sqlWhere += " AND ";
            }
            sqlWhere += "PVUJSP=" + _dbWriteString(statement.getTransaction(), getForNomDocumentJSP());
        }

        if (getForNomClasse().length() != 0) {
            if (sqlWhere.length() != 0) {
                sqlWhere += " AND ";
            }
            sqlWhere += "PVUCLA=" + _dbWriteString(statement.getTransaction(), getForNomClasse());
        }

        if (getForNumeroOrdre().length() != 0) {
            if (sqlWhere.length() != 0) {
                sqlWhere += " AND ";
            }
            // Written as numeric, as the entity writes PVUORD; addValeur and retrieveValeur always
            // use "0", so "0" selects the row they read and write.
            sqlWhere += "PVUORD=" + _dbWriteNumeric(statement.getTransaction(), getForNumeroOrdre());
        }

        return sqlWhere;
    }

    /*
     * (non-Javadoc)
     * 
     * @see brisaren.globall.db.BManager#_newEntity()
     */
    @Override
    protected BEntity _newEntity() throws Exception {
        return new FWParametersUserValue();
    }

    public String getForIdUtilisateur() {
        return forIdUtilisateur;
    }

    public String getForNomClasse() {
        return forNomClasse;
    }

    public String getForNomDocumentJSP() {
        return forNomDocumentJSP;
    }

    public String getForNumeroOrdre() {
        return forNumeroOrdre;
    }

    /**
     * Setters store the value as given; a null reaches length() in _getWhere and fails there, so
     * pass "" to drop a criterion.
     */
    public void setForIdUtilisateur(String newForIdUtilisateur) {
        forIdUtilisateur = newForIdUtilisateur;
    }

    public void setForNomClasse(String newForNomClasse) {
        forNomClasse = newForNomClasse;
    }

    public void setForNomDocumentJSP(String newForNomDocumentJSP) {
        forNomDocumentJSP = newForNomDocumentJSP;
    }

    public void setForNumeroOrdre(String newForNumeroOrdre) {
        forNumeroOrdre = newForNumeroOrdre;
    }

}
