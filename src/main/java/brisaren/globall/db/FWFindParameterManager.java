/*
 * Builds the query that finds parameter rows in table FWPARP for one code system and key whose
 * value range covers a given value, optionally limited to rows whose validity starts on or before
 * a given date. The caller sets the filter properties, the base manager asks for the FROM, WHERE
 * and ORDER clauses, and each row it reads becomes an FWFindParameter. Only idCodeSysteme,
 * idCleDiffere, plageValDeParametre and dateDebutValidite feed the filter.
 */
package brisaren.globall.db;

import brisaren.globall.util.JAUtil;

public class FWFindParameterManager extends BManager {

    private static final long serialVersionUID = 1L;

    private String dateDebutValidite = "";
    private String designationParametre = "";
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

    private String value = "";

    public FWFindParameterManager() {
    }

    @Override
    protected String _getFrom(BStatement statement) {
        String table1 = "FWPARP";
        // The collection prefix from the base manager goes directly before the table name, so the
        // table is qualified by that prefix.
        return _getCollection() + table1;
    }

    @Override
    protected String _getOrder(BStatement statement) {
        // Ascending range start, then descending validity date: among rows with the same PPARPD,
        // the one with the latest PPADDE comes first.
        return "PPARPD, PPADDE DESC";
    }

    @Override
    protected String _getWhere(BStatement statement) {
        // Both range bounds are tested against plageValDeParametre, so a row matches when PPARPD
        // <= value <= PPARPF; for example, value 15 matches a row with range 10 to 20 but not one
        // with 16 to 30. plageValFinParametre takes no part.
        String sqlWhere = "PCOSID" + "="
                + _dbWriteNumeric(statement.getTransaction(), getIdCodeSysteme()) + " AND "
                + "PPACDI" + "="
                + _dbWriteString(statement.getTransaction(), getIdCleDiffere()) + " AND "
                + "PPARPD" + "<="
                + _dbWriteNumeric(statement.getTransaction(), getPlageValDeParametre()) + " AND "
                + _dbWriteNumeric(statement.getTransaction(), getPlageValDeParametre()) + "<="
                + "PPARPF";
        // A date that JAUtil reports as empty adds no date condition, so rows with any validity
        // start match; otherwise only rows starting on or before that date match.
        if (!JAUtil.isDateEmpty(getDateDebutValidite())) {
            sqlWhere += " AND " + "PPADDE" + "<="
                    + _dbWriteDateAMJ(statement.getTransaction(), getDateDebutValidite());
        }
        return sqlWhere;
    }

    @Override
    protected BEntity _newEntity() throws Exception {
        // Each row the manager reads is loaded into a fresh FWFindParameter.
        return new FWFindParameter();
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

    public String getValue() {
        return value;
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

    public void setValue(String newValue) {
        value = newValue;
    }

}
