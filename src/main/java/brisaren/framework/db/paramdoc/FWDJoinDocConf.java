/*
 * Reads document rows together with the label of their configuration, through an inner join of
 * FWDDOC and FWDCON on IDCONF. Instead of a table name, it supplies its own column list and FROM
 * clause. These select seven document columns plus the configuration LABEL under the alias CLABEL,
 * and _readProperties reads exactly those names back. FWDJoinDocConfManager lists these rows
 * sorted by label and then by NUMREF.
 */
package brisaren.framework.db.paramdoc;

import brisaren.globall.db.BEntity;
import brisaren.globall.db.BStatement;

/**
 * Jointure entre les documents (FWDDOC) et leur configuration (FWDCON).
 */
public final class FWDJoinDocConf extends BEntity {
    /**
     * Filled from the CLABEL alias, not from a column named LABEL.
     */
    private String configLabel = ""; // FWDCON.LABEL
    private String descriptionDe = ""; // FWDDOC.DESCDE
    private String descriptionFr = ""; // FWDDOC.DESCFR
    private String descriptionIt = ""; // FWDDOC.DESCIT
    private String docTypeNumber = ""; // FWDDOC.NUMREF
    private String idDocument = ""; // FWDDOC.IDDOC
    /**
     * The flags start as null, while the string fields start empty.
     */
    private Boolean isFormatedOutput;
    private Boolean isXmlOutput;

    @Override
    protected java.lang.String _getFields(brisaren.globall.db.BStatement statement) {
        StringBuffer fields = new StringBuffer();
        // Each column is prefixed with _getCollection() and its table name, because both tables
        // share column names such as IDCONF. For example, the first entry becomes the collection
        // text followed by FWDDOC.IDDOC.
        fields.append(_getCollection() + FWDDocument.TABLE_NAME);
        fields.append(".IDDOC, ");
        fields.append(_getCollection() + FWDDocument.TABLE_NAME);
        fields.append(".NUMREF, ");
        fields.append(_getCollection() + FWDDocument.TABLE_NAME);
        fields.append(".DESCFR, ");
        fields.append(_getCollection() + FWDDocument.TABLE_NAME);
        fields.append(".DESCDE, ");
        fields.append(_getCollection() + FWDDocument.TABLE_NAME);
        fields.append(".DESCIT, ");
        fields.append(_getCollection() + FWDDocument.TABLE_NAME);
        fields.append(".OUTPDF, ");
        fields.append(_getCollection() + FWDDocument.TABLE_NAME);
        // Every entry ends with a comma except the last one, LABEL, so a new column must be
        // inserted before it or the separator moved.
        fields.append(".OUTXML, ");
        fields.append(_getCollection() + FWDConfiguration.TABLE_NAME);
        // LABEL is renamed CLABEL, and _readProperties reads it under that name.
        fields.append(".LABEL CLABEL ");
        return fields.toString();
    }

    @Override
    protected java.lang.String _getFrom(brisaren.globall.db.BStatement statement) {
        String t1 = _getCollection() + FWDDocument.TABLE_NAME;
        String t2 = _getCollection() + FWDConfiguration.TABLE_NAME;
        // Produces "t1 inner join t2 on (t1.IDCONF = t2.IDCONF )" with both names carrying the
        // collection prefix. Being an inner join, it drops documents whose IDCONF matches no
        // configuration, and configurations that have no documents.
        return t1 + " inner join " + t2 + " on (" + t1 + ".IDCONF = " + t2 + ".IDCONF )";
    }

    @Override
    protected java.lang.String _getTableName() {
        // No single table backs this entity; the columns and the FROM clause come from _getFields
        // and _getFrom.
        return "";
    }

    @Override
    protected void _readProperties(BStatement statement) throws java.lang.Exception {
        // Only columns listed in _getFields can be read here, so reading a new one means adding it
        // there too.
        idDocument = statement.dbReadNumeric("IDDOC");
        docTypeNumber = statement.dbReadString("NUMREF");
        descriptionFr = statement.dbReadString("DESCFR");
        descriptionDe = statement.dbReadString("DESCDE");
        descriptionIt = statement.dbReadString("DESCIT");
        setIsXmlOutput(statement.dbReadBoolean("OUTXML"));
        setIsFormatedOutput(statement.dbReadBoolean("OUTPDF"));
        configLabel = statement.dbReadString("CLABEL");
    }

    /**
     * No validation is done for joined rows.
     */
    @Override
    protected void _validate(brisaren.globall.db.BStatement statement) throws java.lang.Exception {
    }

    @Override
    protected void _writePrimaryKey(BStatement statement) throws java.lang.Exception {
        // Keyed by the document id IDDOC; the configuration side adds only its label.
        statement.writeKey("IDDOC", _dbWriteNumeric(statement.getTransaction(), idDocument, "idDocument"));
    }

    @Override
    protected void _writeProperties(BStatement statement) throws java.lang.Exception {
        statement.writeField("IDDOC", _dbWriteNumeric(statement.getTransaction(), idDocument, "idDocument"));
        statement.writeField("NUMREF", _dbWriteString(statement.getTransaction(), docTypeNumber, "docTypeNumber"));
        statement.writeField("DESCFR", _dbWriteString(statement.getTransaction(), descriptionFr, "descriptionFr"));
        statement.writeField("DESCDE", _dbWriteString(statement.getTransaction(), descriptionDe, "descriptionDe"));
        statement.writeField("DESCIT", _dbWriteString(statement.getTransaction(), descriptionIt, "descriptionIt"));
        statement.writeField("CLABEL", _dbWriteString(statement.getTransaction(), configLabel, "label"));
        // Unlike FWDDocument, the flags go through the _dbWriteBoolean overload without the extra
        // 0 argument.
        statement.writeField("OUTXML", _dbWriteBoolean(statement.getTransaction(), getIsXmlOutput(), "xml"));
        statement.writeField("OUTPDF", _dbWriteBoolean(statement.getTransaction(), getIsFormatedOutput(), "pdf"));
    }

    /**
     * Returns the configuration label read from CLABEL.
     */
    public String getConfigLabel() {
        return configLabel;
    }

    /**
     * Returns the descriptionDe.
     * 
     * @return String
     */
    public String getDescriptionDe() {
        return descriptionDe;
    }

    /**
     * Returns the descriptionFr.
     * 
     * @return String
     */
    public String getDescriptionFr() {
        return descriptionFr;
    }

    /**
     * Returns the descriptionIt.
     * 
     * @return String
     */
    public String getDescriptionIt() {
        return descriptionIt;
    }

    /**
     * Returns the docTypeNumber.
     * 
     * @return String
     */
    public String getDocTypeNumber() {
        return docTypeNumber;
    }

    /**
     * Returns the idDocument.
     * 
     * @return String
     */
    public String getIdDocument() {
        return idDocument;
    }

    /**
     * @return the isFormatedOutput
     */
    public Boolean getIsFormatedOutput() {
        return isFormatedOutput;
    }

    /**
     * @return the isXmlOutput
     */
    public Boolean getIsXmlOutput() {
        return isXmlOutput;
    }

    public void setConfigLabel(String configLabel) {
        this.configLabel = configLabel;
    }

    /**
     * Sets the descriptionDe.
     * 
     * @param descriptionDe
     *            The descriptionDe to set
     */
    public void setDescriptionDe(String descriptionDe) {
        this.descriptionDe = descriptionDe;
    }

    /**
     * Sets the descriptionFr.
     * 
     * @param descriptionFr
     *            The descriptionFr to set
     */
    public void setDescriptionFr(String descriptionFr) {
        this.descriptionFr = descriptionFr;
    }

    /**
     * Sets the descriptionIt.
     * 
     * @param descriptionIt
     *            The descriptionIt to set
     */
    public void setDescriptionIt(String descriptionIt) {
        this.descriptionIt = descriptionIt;
    }

    /**
     * Sets the docTypeNumber.
     * 
     * @param docTypeNumber
     *            The docTypeNumber to set
     */
    public void setDocTypeNumber(String docTypeNumber) {
        this.docTypeNumber = docTypeNumber;
    }

    /**
     * Sets the idDocument.
     * 
     * @param idDocument
     *            The idDocument to set
     */
    public void setIdDocument(String idDocument) {
        this.idDocument = idDocument;
    }

    /**
     * @param isFormatedOutput
     *            the isFormatedOutput to set
     */
    public void setIsFormatedOutput(Boolean isFormatedOutput) {
        this.isFormatedOutput = isFormatedOutput;
    }

    /**
     * @param isXmlOutput
     *            the isXmlOutput to set
     */
    public void setIsXmlOutput(Boolean isXmlOutput) {
        this.isXmlOutput = isXmlOutput;
    }

}
