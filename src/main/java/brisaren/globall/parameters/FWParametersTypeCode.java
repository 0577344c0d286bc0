package brisaren.globall.parameters;

import brisaren.globall.db.BStatement;
import brisaren.globall.db.BTransaction;
import brisaren.jade.client.util.JadeStringUtil;

/**
 * Type de code système.
 */
public class FWParametersTypeCode extends FWParametersCode {

    private static final long serialVersionUID = 1L;
    private FWParametersSystemCodeManager codesSysteme = null;
    private String idSelection = "";
    private String longueur = "";
    private Boolean numerique = false;
    private FWParametersTypeCode selection = null;

    /**
     * Attribue un nouvel identifiant avant l'ajout.
     */
    @Override
    protected void _beforeAdd(BTransaction transaction) throws Exception {
        // The id comes from _incCounter on the counter named by _getIncrementName, inside the
        // insert's transaction. The result replaces whatever id was set before the add.
        setIdCode(_incCounter(transaction, getIdCode(), _getIncrementName()));
    }

    /**
     * Retourne la source pour la requête SQL.
     * 
     * @return La source pour la requête SQL
     */
    @Override
    protected String _getFrom(BStatement statement) {
        String table1 = "FWCOSP";
        String table2 = "FWCOUP";

        // Only rows with PCOITC=0 are types. FWParametersSystemCodeManager reads the rows whose
        // PCOITC is nonzero.
        return _getCollection() + table1 + " INNER JOIN " + _getCollection() + table2 + " ON (" + _getCollection()
                + table1 + ".PCOSID=" + _getCollection() + table2 + ".PCOSID AND " + _getCollection() + table1
                + ".PCOITC=0)";
    }

    @Override
    protected String _getIncrementName() {
        return "FWCOSP1";
    }

    @Override
    protected String _getTableName() {
        return "FWCOSP";
    }

    /**
     * Lit les propriétés. Note: les champs ont préalablement été ouverts, on peut donc les lire.
     * 
     * @param statement
     *            Le statement qui fournit les champs de cette entité
     * @exception Exception
     *                si une erreur survient
     */
    @Override
    protected void _readProperties(BStatement statement) throws Exception {
        super._readProperties(statement);

        longueur = statement.dbReadString("PPTYCL");
        numerique = statement.dbReadBoolean("PPTYSA");
        idSelection = statement.dbReadNumeric("PCOISE");

        // Système
        selection = null;
        // Both cached objects belong to the previously read row. Clearing them makes getSelection
        // and getCodesSysteme load again for the row just read.
        codesSysteme = null;
    }

    /**
     * Ecrit les propriétés.
     * 
     * @param statement
     *            Le statement dans lequel on écrit
     * @exception Exception
     *                si une erreur survient
     */
    @Override
    protected void _writeProperties(BStatement statement) throws Exception {
        super._writeProperties(statement);

        statement.writeField("PPTYCL",
                _dbWriteNumeric(statement.getTransaction(), getLongueur(), "Longueur"));
        statement.writeField("PPTYSA",
                _dbWriteBoolean(statement.getTransaction(), getNumerique(), "Numérique"));
        statement.writeField("PCOISE", _dbWriteNumeric(statement.getTransaction(), getIdSelection(),
                "Id sélection"));
    }

    /**
     * Retourne la liste des codes système associés à ce type.
     * 
     * @return FWParametersSystemCodeManager
     */
    public FWParametersSystemCodeManager getCodesSysteme() {
        // Loaded once and cached. If find fails, an error is added to this entity and the manager
        // is still returned and kept, so later calls do not retry until the next read.
        if (codesSysteme == null) {
            codesSysteme = new FWParametersSystemCodeManager();
            codesSysteme.setSession(getSession());
            // The type's own id becomes the PCOITC filter, selecting the codes that belong to this
            // type.
            codesSysteme.setForIdTypeCode(getIdCode());

            try {
                codesSysteme.find();
            } catch (Exception e) {
                _addError(null, "Impossible de charger la liste des codes systèmes");
            }
        }

        return codesSysteme;
    }

    /**
     * Returns the idSelection.
     * 
     * @return String
     */
    public String getIdSelection() {
        return idSelection;
    }

    /**
     * Returns the longueur.
     * 
     * @return String
     */
    public String getLongueur() {
        return longueur;
    }

    /**
     * Returns the numérique.
     * 
     * @return Boolean
     */
    public Boolean getNumerique() {
        return numerique;
    }

    /**
     * Returns the selection.
     * 
     * @return brisaren.globall.parameters.FWParametersTypeCode
     */
    public FWParametersTypeCode getSelection() {
        if (selection == null) {
            selection = new FWParametersTypeCode();
            selection.setSession(getSession());

            // When idSelection is integer-empty, an unsaved, unretrieved type is cached and
            // returned instead of null.
            if (JadeStringUtil.isIntegerEmpty(getIdSelection()) == false) {
                selection.setIdCode(getIdSelection());

                try {
                    selection.retrieve();

                    // When retrieve finds no row, the entity stays new. This is reported as an
                    // error, but the object is still returned and cached.
                    if (selection.isNew()) {
                        _addError(null, "Impossible de charger le type de sélection");
                    }
                } catch (Exception e) {
                    _addError(null, "Impossible de charger le type de sélection");
                }
            }
        }

        return selection;
    }

    /**
     * Sets the idSelection.
     * 
     * @param idSelection
     *            The idSelection to set
     */
    public void setIdSelection(String idSelection) {
        // Clearing selection right after this makes the next getSelection load the new id.
        this.idSelection = idSelection;

        // Réinitialise
        selection = null;
    }

    /**
     * Sets the longueur.
     * 
     * @param longueur
     *            The longueur to set
     */
    public void setLongueur(String longueur) {
        this.longueur = longueur;
    }

    /**
     * Sets the numérique.
     * 
     * @param numerique
     *            The numérique to set
     */
    public void setNumerique(Boolean numerique) {
        this.numerique = numerique;
    }
}
