/*
 * Maps one row of the FWPARP parameter table and offers a static lookup that returns a parameter
 * value as text. findParameter configures a FWFindParameterManager with the session's application
 * id, the caller's code and key, an optional start date, actor "0" and the search value as range
 * start. It runs the search on the given transaction and reads the first row found. The
 * persistence hooks read and write twelve columns, use six of them as the key, and check that the
 * application, key, code system and start date are present.
 */
package brisaren.globall.db;

import brisaren.globall.util.JAUtil;
import brisaren.jade.client.util.JadeStringUtil;

import java.math.BigDecimal;

public class FWFindParameter extends BEntity {
    private static final long serialVersionUID = 1L;

    /**
     * Throws when no row matches. From the first row, a non-blank alphanumeric value wins and is
     * returned trimmed, so "  ABC " gives "ABC"; otherwise a non-blank numeric value is formatted
     * with nbChiffresApresVirgule decimals; a row with neither yields an empty string.
     */
    public static String findParameter(BTransaction transaction, String idCodeSysteme, String cleDiffere,
            String dateDebutValidite, String valeurRecherche, int nbChiffresApresVirgule) throws Exception {

        // A search value that JadeStringUtil reports as decimal-empty is searched as "0".
        if (JadeStringUtil.isDecimalEmpty(valeurRecherche)) {
            valeurRecherche = "0";
        }

        FWFindParameterManager mgr = new FWFindParameterManager();
        mgr.setSession(transaction.getSession());
        // The application id always comes from the transaction's session, not from the caller.
        mgr.setIdApplParametre(transaction.getSession().getApplicationId());
        mgr.setIdCodeSysteme(idCodeSysteme);
        mgr.setIdCleDiffere(cleDiffere);

        // Without a start date, the manager's date filter is left unset.
        if (!JAUtil.isDateEmpty(dateDebutValidite)) {
            mgr.setDateDebutValidite(dateDebutValidite);
        }

        mgr.setIdActeurParametre("0");
        mgr.setPlageValDeParametre(valeurRecherche);

        mgr.find(transaction);

        if (mgr.size() == 0) {
            throw new Exception("Parameter not found:" + idCodeSysteme + ", " + cleDiffere + ", " + dateDebutValidite);
        }

        // Only the first result is used; when several rows match, the manager's result order
        // decides which one.
        FWFindParameter param = (FWFindParameter) mgr.getEntity(0);

        if (param.getValeurAlphaParametre().trim().length() != 0) {
            return param.getValeurAlphaParametre().trim();
        }

        if (param.getValeurNumParametre().trim().length() != 0) {
            // BigDecimal throws NumberFormatException on text it cannot parse, and that exception
            // propagates to the caller.
            return JAUtil.formatDecimal(new BigDecimal(param.getValeurNumParametre()), nbChiffresApresVirgule);
        }

        return "";
    }

    private String dateDebutValidite = "";
    private String designationParametre = "";
    /**
     * Defaults to "0", the same actor id that findParameter filters on.
     */
    private String idActeurParametre = "0";
    private String idApplParametre = "";

    private String idCleDiffere = "";

    private String idCodeSysteme = "";
    private String idTypeCode = "";
    private String plageValDeParametre = "";
    private String plageValFinParametre = "";
    private String uniteParametre = "";
    private String valeurAlphaParametre = "";
    private String valeurNumParametre = "";

    @Override
    protected String _getTableName() {
        return "FWPARP";
    }

    @Override
    protected void _readProperties(BStatement statement) throws Exception {
        idApplParametre = statement.dbReadString("PPARAP");
        idCleDiffere = statement.dbReadString("PPACDI");
        idActeurParametre = statement.dbReadNumeric("PPARIA");
        dateDebutValidite = statement.dbReadNumeric("PPADDE");
        plageValDeParametre = statement.dbReadNumeric("PPARPD");
        idCodeSysteme = statement.dbReadNumeric("PCOSID");
        plageValFinParametre = statement.dbReadNumeric("PPARPF");
        valeurAlphaParametre = statement.dbReadString("PPARVA");
        valeurNumParametre = statement.dbReadNumeric("PPRAVN");
        designationParametre = statement.dbReadString("PPRADE");
        uniteParametre = statement.dbReadNumeric("CSTYUN");
        idTypeCode = statement.dbReadNumeric("PCOITC");
    }

    @Override
    protected void _validate(BStatement statement) throws Exception {
        try {
            setIdApplParametre(getSession().getApplication().getId());
            _propertyMandatory(statement.getTransaction(), getIdApplParameter(), "L'ID de l'application est "
                    + "obligatoire");
            _propertyMandatory(statement.getTransaction(), getIdCleDiffere(), "La cle differe est obligatoire");
            _propertyMandatory(statement.getTransaction(), getIdCodeSysteme(), "L'ID Code Systeme est obligatoire");
            _propertyMandatory(statement.getTransaction(), getDateDebutValidite(), "La date de debut de validit\u00e9 "
                    + "est obligatoire");
        } catch (Exception e) {
            _addError(statement.getTransaction(), e.toString());
        }
    }

    @Override
    protected void _writePrimaryKey(BStatement statement) throws Exception {
        statement.writeKey("PPARAP", _dbWriteString(statement.getTransaction(), getIdApplParametre(),
                "ID Application Parametre"));
        statement.writeKey("PPACDI", _dbWriteString(statement.getTransaction(), getIdCleDiffere(), "ID Cle Differe"));
        statement.writeKey("PCOSID",
                _dbWriteNumeric(statement.getTransaction(), getIdCodeSysteme(), "ID Code Systeme"));
        statement.writeKey("PPARIA", _dbWriteNumeric(statement.getTransaction(), getIdActeurParametre(),
                "ID Acteur Parametre"));
        statement.writeKey("PPADDE", _dbWriteNumeric(statement.getTransaction(), getDateDebutValidite(),
                "Date Debut Validite"));
        statement.writeKey("PPARPD", _dbWriteNumeric(statement.getTransaction(), getPlageValDeParametre(),
                "Plage Val de Parametre"));
    }

    @Override
    protected void _writeProperties(BStatement statement) throws Exception {
        statement.writeField("PPARAP", _dbWriteString(statement.getTransaction(), getIdApplParametre(),
                "ID Application Parametre"));
        statement.writeField("PPACDI", _dbWriteString(statement.getTransaction(), getIdCleDiffere(), "ID Cle Differe"));
        statement.writeField("PPARIA", _dbWriteNumeric(statement.getTransaction(), getIdActeurParametre(),
                "ID Acteur Parametre"));
        statement.writeField("PPADDE", _dbWriteNumeric(statement.getTransaction(), getDateDebutValidite(),
                "Date Debut Validite"));
        statement.writeField("PPARPD", _dbWriteNumeric(statement.getTransaction(), getPlageValDeParametre(),
                "Plage Val de Parametre"));
        statement.writeField("PCOSID",
                _dbWriteNumeric(statement.getTransaction(), getIdCodeSysteme(), "ID Code Systeme"));
        statement.writeField("PPARPF", _dbWriteNumeric(statement.getTransaction(), getPlageValFinParametre(),
                "Valeur fin de plage"));
        statement.writeField("PPARVA", _dbWriteString(statement.getTransaction(), getValeurAlphaParametre(),
                "Valeur alphanum\u00e9rique"));
        statement.writeField("PPRAVN", _dbWriteNumeric(statement.getTransaction(), getValeurNumParametre(),
                "Valeur num\u00e9rique"));
        statement.writeField("PPRADE", _dbWriteString(statement.getTransaction(), getDesignationParametre(),
                "Designation"));
        statement.writeField("CSTYUN", _dbWriteNumeric(statement.getTransaction(), getUniteParametre(), "Unite"));
        statement.writeField("PCOITC", _dbWriteNumeric(statement.getTransaction(), getIdTypeCode(), "ID Type Code"));

    }

    public String getDateDebutValidite() {
        return dateDebutValidite;
    }

    public String getDesignationParametre() {
        return designationParametre;
    }

    public String getIdActeurParametre() {
        return idActeurParametre;
    }

    /**
     * Alias of getIdApplParametre over the same field; _validate checks the application id through
     * this name.
     */
    public String getIdApplParameter() {
        return idApplParametre;
    }

    public String getIdApplParametre() {
        return idApplParametre;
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

    public String getPlageValDeParametre() {
        return plageValDeParametre;
    }

    public String getPlageValFinParametre() {
        return plageValFinParametre;
    }

    public String getUniteParametre() {
        return uniteParametre;
    }

    public String getValeurAlphaParametre() {
        return valeurAlphaParametre;
    }

    public String getValeurNumParametre() {
        return valeurNumParametre;
    }

    public void setDateDebutValidite(String newDateDebutValidite) {
        dateDebutValidite = newDateDebutValidite;
    }

    public void setDesignationParametre(String newDesignationParametre) {
        designationParametre = newDesignationParametre;
    }

    public void setIdActeurParametre(String newIdActeurParametre) {
        idActeurParametre = newIdActeurParametre;
    }

    /**
     * Alias of setIdApplParametre; both write the same field.
     */
    public void setIdApplParameter(String newIdApplParameter) {
        idApplParametre = newIdApplParameter;
    }

    public void setIdApplParametre(String newIdApplParametre) {
        idApplParametre = newIdApplParametre;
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

    public void setPlageValDeParametre(String newPlageValDeParametre) {
        plageValDeParametre = newPlageValDeParametre;
    }

    public void setPlageValFinParametre(String newPlageValFinParametre) {
        plageValFinParametre = newPlageValFinParametre;
    }

    public void setUniteParametre(String newUniteParametre) {
        uniteParametre = newUniteParametre;
    }

    public void setValeurAlphaParametre(String newValeurAlphaParametre) {
        valeurAlphaParametre = newValeurAlphaParametre;
    }

    public void setValeurNumParametre(String newValeurNumParametre) {
        valeurNumParametre = newValeurNumParametre;
    }

}
