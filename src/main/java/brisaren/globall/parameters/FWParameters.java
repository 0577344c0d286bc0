/*
 * Maps one row of table FWPARP onto string fields: a parameter identified by application, actor,
 * deferred key, system code, value-range start and validity start date. The persistence base class
 * calls _readProperties to fill the fields from a statement, and calls _validate, _writePrimaryKey
 * and _writeProperties on writes. _validate fills in the application id and forces the actor to
 * "0", and those values then go into the key. The unit is a system code held in idUnite. getUnite
 * loads its description on the first call and getUnites loads the list of unit codes; both are
 * cached on this instance.
 */
package brisaren.globall.parameters;

import brisaren.globall.db.BEntity;
import brisaren.globall.db.BStatement;
import brisaren.globall.db.BTransaction;
import brisaren.jade.client.util.JadeStringUtil;

public final class FWParameters extends BEntity {
    private static final long serialVersionUID = 1L;
    private String dateDebutValidite = "";
    private String designation = "";
    private String idActeur = "";
    private String idAppl = "";
    private String idCleDiffere = "";
    private String idCodeSysteme = "";
    private String idTypeCode = "";
    private String idUnite = "";
    private String plageValeurDebut = "";
    private String plageValeurFin = "";
    /**
     * Cache for getUnite. It stays null until the first call and is not cleared when idUnite
     * changes, so set it to null through setUnite to force a reload.
     */
    private FWParametersSystemCode unite = null;
    /**
     * Cache for getUnites, the unit list loaded once per instance.
     */
    private FWParametersSystemCodeManager unites = null;
    private String valeurAlpha = "";
    private String valeurNumerique = "";

    @Override
    protected void _beforeAdd(BTransaction transaction) throws Exception {
    }

    @Override
    protected String _getTableName() {
        return "FWPARP";
    }

    @Override
    protected void _readProperties(BStatement statement) throws Exception {
        // Every field is overwritten from the row, so all state, numeric and date columns
        // included, is held as strings. PPARPD and PPARPF are read with an extra argument of 2 and
        // PPRAVN with 4.
        idAppl = statement.dbReadString("PPARAP");
        idCleDiffere = statement.dbReadString("PPACDI");
        idActeur = statement.dbReadNumeric("PPARIA");
        dateDebutValidite = statement.dbReadDateAMJ("PPADDE");
        plageValeurDebut = statement.dbReadNumeric("PPARPD", 2);
        idTypeCode = statement.dbReadNumeric("PCOITC");
        idCodeSysteme = statement.dbReadNumeric("PCOSID");
        plageValeurFin = statement.dbReadNumeric("PPARPF", 2);
        valeurAlpha = statement.dbReadString("PPARVA");
        valeurNumerique = statement.dbReadNumeric("PPRAVN", 4);
        designation = statement.dbReadString("PPRADE");
        idUnite = statement.dbReadNumeric("CSTYUN");
    }

    @Override
    protected void _validate(BStatement statement) {
        // Any exception thrown inside this block, such as a NumberFormatException from parsing
        // idCodeSysteme, becomes a validation error carrying e.toString() instead of propagating.
        try {
            // ID de l'application
            if (JadeStringUtil.isEmpty(getIdAppl())) {
                // An empty application id defaults to the id of the session's application, so
                // callers may leave it unset.
                setIdAppl(getSession().getApplication().getId());
            }
            // ID de l'acteur
            setIdActeur("0");
            // ID de l'application
            _propertyMandatory(statement.getTransaction(), getIdAppl(), "L'ID de l'application est obligatoire");
            // ID de la clé différée
            _propertyMandatory(statement.getTransaction(), getIdCleDiffere(), "L'ID de la clé différée est obligatoire");
            // ID du code système
            _propertyMandatory(statement.getTransaction(), getIdCodeSysteme(), "L'ID code système est obligatoire");
            // Date de début de validité
            _checkDate(statement.getTransaction(), getDateDebutValidite(), "La date de début de validité est incorrecte");
            // ID du type de code
            if ((Integer.parseInt(getIdCodeSysteme()) < 10000000) && JadeStringUtil.isBlank(getIdTypeCode())) {
                // The type code is required only for system codes below 10000000. For example,
                // idCodeSysteme 9999999 with a blank idTypeCode records this error, while 10000000
                // skips the check. An empty idCodeSysteme already fails the mandatory check above
                // and then makes parseInt throw, which adds a second error through the catch
                // below.
                _addError(statement.getTransaction(), "L'ID type de code est obligatoire");
            }
        } catch (Exception e) {
            _addError(statement.getTransaction(), e.toString());
        }
    }

    @Override
    protected void _writePrimaryKey(BStatement statement) throws Exception {
        // The key has six columns. PPARIA takes idActeur, which _validate resets to "0". The
        // value-range start and the validity date are also part of the key, so changing either one
        // addresses a different row.
        statement.writeKey("PPARAP", _dbWriteString(statement.getTransaction(), getIdAppl(), "ID application"));
        statement.writeKey("PPARIA", _dbWriteNumeric(statement.getTransaction(), getIdActeur(), "ID acteur"));
        statement.writeKey("PPACDI", _dbWriteString(statement.getTransaction(), getIdCleDiffere(), "ID clé différée"));
        statement.writeKey("PCOSID", _dbWriteNumeric(statement.getTransaction(), getIdCodeSysteme(), "ID code systeme"));
        statement.writeKey(
                "PPARPD",
                _dbWriteNumeric(statement.getTransaction(), getPlageValeurDebut(), "Plage de valeur début"));
        statement.writeKey(
                "PPADDE",
                _dbWriteDateAMJ(statement.getTransaction(), getDateDebutValidite(), "Date de début de validité"));
    }

    @Override
    protected void _writeProperties(BStatement statement) throws Exception {
        // Writes every column, key columns included. PPADDE is written with _dbWriteDateAMJ, which
        // matches dbReadDateAMJ in _readProperties.
        statement.writeField("PPARAP", _dbWriteString(statement.getTransaction(), getIdAppl(), "ID application"));
        statement.writeField("PPACDI", _dbWriteString(statement.getTransaction(), getIdCleDiffere(), "ID clé différée"));
        statement.writeField("PPARIA", _dbWriteNumeric(statement.getTransaction(), getIdActeur(), "ID acteur"));
        statement.writeField(
                "PPADDE",
                _dbWriteDateAMJ(statement.getTransaction(), getDateDebutValidite(), "Plage de début de validité"));
        statement.writeField(
                "PPARPD",
                _dbWriteNumeric(statement.getTransaction(), getPlageValeurDebut(), "Plage de valeur début"));
        statement.writeField("PCOITC", _dbWriteNumeric(statement.getTransaction(), getIdTypeCode(), "ID type de code"));
        statement.writeField("PCOSID", _dbWriteNumeric(statement.getTransaction(), getIdCodeSysteme(), "ID code système"));
        statement.writeField("PPARPF", _dbWriteNumeric(statement.getTransaction(), getPlageValeurFin(), "Plage de valeur fin"));
        statement.writeField("PPARVA", _dbWriteString(statement.getTransaction(), getValeurAlpha(), "Valeur alphanumérique"));
        statement.writeField("PPRAVN", _dbWriteNumeric(statement.getTransaction(), getValeurNumerique(), "Valeur numérique"));
        statement.writeField("PPRADE", _dbWriteString(statement.getTransaction(), getDesignation(), "Désignation paramètre"));
        statement.writeField("CSTYUN", _dbWriteNumeric(statement.getTransaction(), getIdUnite(), "Unité"));
    }

    public String getDateDebutValidite() {
        return dateDebutValidite;
    }

    public String getDesignation() {
        return designation;
    }

    public String getIdActeur() {
        return idActeur;
    }

    public String getIdAppl() {
        return idAppl;
    }

    public String getIdCleDiffere() {
        return idCleDiffere;
    }

    public String getIdCodeSysteme() {
        return idCodeSysteme;
    }

    public String getIdTypeCode() {
        return idTypeCode;
    }

    public String getIdUnite() {
        return idUnite;
    }

    public String getPlageValeurDebut() {
        return plageValeurDebut;
    }

    public String getPlageValeurFin() {
        return plageValeurFin;
    }

    /**
     * Loads the unit system code for idUnite with this entity's session on the first call only.
     * Later calls return the cached object even if idUnite has changed since.
     */
    public FWParametersSystemCode getUnite() {
        // Chargement du code
        if (unite == null) {
            unite = new FWParametersSystemCode();
            unite.setSession(getSession());
            unite.getCode(getIdUnite());
        }
        return unite;
    }

    /**
     * On the first call, loads the codes of group PARUNITE in the session's language; afterwards
     * it returns the cached manager.
     */
    public FWParametersSystemCodeManager getUnites() {
        if (unites == null) {
            unites = new FWParametersSystemCodeManager();
            unites.setSession(getSession());
            unites.getListeCodes("PARUNITE", getSession().getIdLangue());
        }
        return unites;
    }

    public String getValeurAlpha() {
        return valeurAlpha;
    }

    public String getValeurNumerique() {
        return valeurNumerique;
    }

    public void setDateDebutValidite(String newDateDebutValidite) {
        dateDebutValidite = newDateDebutValidite;
    }

    public void setDesignation(String newDesignation) {
        designation = newDesignation;
    }

    /**
     * _validate overwrites any value set here with "0".
     */
    public void setIdActeur(String newIdActeur) {
        idActeur = newIdActeur;
    }

    public void setIdAppl(String newIdAppl) {
        idAppl = newIdAppl;
    }

    public void setIdCleDiffere(String newIdCleDiffere) {
        idCleDiffere = newIdCleDiffere;
    }

    public void setIdCodeSysteme(String newIdCodeSysteme) {
        idCodeSysteme = newIdCodeSysteme;
    }

    public void setIdTypeCode(String newIdTypeCode) {
        idTypeCode = newIdTypeCode;
    }

    public void setIdUnite(String newIdUnite) {
        idUnite = newIdUnite;
    }

    public void setPlageValeurDebut(String newPlageValeurDebut) {
        plageValeurDebut = newPlageValeurDebut;
    }

    public void setPlageValeurFin(String newPlageValeurFin) {
        plageValeurFin = newPlageValeurFin;
    }

    /**
     * Replaces the cached unit; passing null makes the next getUnite reload it from idUnite.
     */
    public void setUnite(FWParametersSystemCode newUnite) {
        unite = newUnite;
    }

    /**
     * Replaces the cached unit list; passing null makes the next getUnites reload it.
     */
    public void setUnites(FWParametersSystemCodeManager newUnites) {
        unites = newUnites;
    }

    public void setValeurAlpha(String newValeurAlpha) {
        valeurAlpha = newValeurAlpha;
    }

    public void setValeurNumerique(String newValeurNumerique) {
        valeurNumerique = newValeurNumerique;
    }
};
