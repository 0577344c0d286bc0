/*
 * Maps one document definition to table FWDDOC: a numeric id, the IDCONF of its configuration, a
 * reference number NUMREF, descriptions in French, German and Italian, a type and two output
 * flags. Adding assigns the id from _incCounter, and alternate key DOC_TYPE_NUMBER lets the row be
 * located by NUMREF instead of IDDOC. FWDDocumentManager counts these rows per configuration,
 * which FWDConfiguration uses to refuse deletion. FWDJoinDocConf reads the same columns together
 * with the configuration label.
 */
package brisaren.framework.db.paramdoc;

import brisaren.globall.db.BEntity;
import brisaren.globall.db.BStatement;
import brisaren.globall.db.BTransaction;

public final class FWDDocument extends BEntity {

    /**
     * Selector for the NUMREF alternate key in _writeAlternateKey; any other key number makes that
     * method throw.
     */
    public static final int DOC_TYPE_NUMBER = 1;
    public static final String TABLE_NAME = "FWDDOC";
    private String descriptionDe = "";
    private String descriptionFr = "";

    private String descriptionIt = "";

    /**
     * Held and read as a string (NUMREF), not through the numeric helpers used for the ids.
     */
    private String docTypeNumber = "";
    /**
     * Refers to FWDCON.IDCONF; both the join in FWDJoinDocConf and the filter in
     * FWDDocumentManager go through this column.
     */
    private String idConfiguration = "";
    private String idDocument = "";
    /**
     * The two output flags start as null, unlike the string fields that start empty, until they
     * are set or read from OUTPDF and OUTXML.
     */
    private Boolean isFormatedOutput;
    private Boolean isXmlOutput;

    private String type = "";

    @Override
    protected void _beforeAdd(BTransaction transaction) throws java.lang.Exception {
        // The new IDDOC always comes from the counter, replacing any id the caller set.
        setIdDocument(_incCounter(transaction, "0"));
    }

    @Override
    protected java.lang.String _getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected void _readProperties(BStatement statement) throws java.lang.Exception {
        // Column names here must match those written in _writeProperties, or a saved field would
        // not be read back.
        idDocument = statement.dbReadNumeric("IDDOC");
        idConfiguration = statement.dbReadNumeric("IDCONF");
        docTypeNumber = statement.dbReadString("NUMREF");
        descriptionFr = statement.dbReadString("DESCFR");
        descriptionDe = statement.dbReadString("DESCDE");
        descriptionIt = statement.dbReadString("DESCIT");
        type = statement.dbReadNumeric("DOCTYP");
        setIsXmlOutput(statement.dbReadBoolean("OUTXML"));
        setIsFormatedOutput(statement.dbReadBoolean("OUTPDF"));
    }

    /**
     * No checks are made, so a document is accepted with any field values, including a NUMREF
     * already used by another row.
     */
    @Override
    protected void _validate(brisaren.globall.db.BStatement statement) throws java.lang.Exception {
    }

    @Override
    protected void _writeAlternateKey(brisaren.globall.db.BStatement statement, int alternateKey)
            throws java.lang.Exception {
        switch (alternateKey) {
            case DOC_TYPE_NUMBER:
                // Builds the key from docTypeNumber alone, so docTypeNumber must be set before a
                // lookup by this key.
                statement.writeKey("NUMREF", _dbWriteString(statement.getTransaction(), docTypeNumber, ""));
                break;
            default:
                // Unknown selectors fail at once: key 2, for example, throws "Alternate key 2 not
                // implemented".
                throw new Exception("Alternate key " + alternateKey + " not implemented");
        }
    }

    @Override
    protected void _writePrimaryKey(BStatement statement) throws java.lang.Exception {
        // IDDOC is the key for the primary-key lookup; it is also written as an ordinary field
        // below.
        statement.writeKey("IDDOC", _dbWriteNumeric(statement.getTransaction(), idDocument, "idDocument"));
    }

    @Override
    protected void _writeProperties(BStatement statement) throws java.lang.Exception {
        statement.writeField("IDDOC", _dbWriteNumeric(statement.getTransaction(), idDocument, "idDocument"));
        statement.writeField("IDCONF", _dbWriteNumeric(statement.getTransaction(), idConfiguration, "idConfiguration"));
        statement.writeField("NUMREF", _dbWriteString(statement.getTransaction(), docTypeNumber, "docTypeNumber"));
        statement.writeField("DESCFR", _dbWriteString(statement.getTransaction(), descriptionFr, "descriptionFr"));
        statement.writeField("DESCDE", _dbWriteString(statement.getTransaction(), descriptionDe, "descriptionDe"));
        statement.writeField("DESCIT", _dbWriteString(statement.getTransaction(), descriptionIt, "descriptionIt"));
        statement.writeField("DOCTYP", _dbWriteString(statement.getTransaction(), type, "type"));
        // The flags are passed as Boolean objects from the getters, so a flag that was never set
        // reaches _dbWriteBoolean as null.
        statement.writeField("OUTXML", _dbWriteBoolean(statement.getTransaction(), getIsXmlOutput(), 0, "xml"));
        statement.writeField("OUTPDF", _dbWriteBoolean(statement.getTransaction(), getIsFormatedOutput(), 0, "pdf"));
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
     * Returns the idConfiguration.
     * 
     * @return String
     */
    public String getIdConfiguration() {
        return idConfiguration;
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

    /**
     * Returns the type.
     * 
     * @return String
     */
    public String getType() {
        return type;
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
     * Sets the idConfiguration.
     * 
     * @param idConfiguration
     *            The idConfiguration to set
     */
    public void setIdConfiguration(String idConfiguration) {
        this.idConfiguration = idConfiguration;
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

    /**
     * Sets the type.
     * 
     * @param type
     *            The type to set
     */
    public void setType(String type) {
        this.type = type;
    }

}
