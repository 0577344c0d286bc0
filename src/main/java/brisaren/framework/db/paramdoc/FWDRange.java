package brisaren.framework.db.paramdoc;

import brisaren.globall.db.BEntity;
import brisaren.globall.db.BStatement;
import brisaren.globall.db.BTransaction;

/**
 * A range row of FWDRAN, belonging to one parameter through IDPARAM. FWDParameter deletes its
 * ranges once the parameter itself has been deleted.
 */
public final class FWDRange extends BEntity {
    public final static String TABLE_NAME = "FWDRAN";
    private String idParameter = "";
    private String idRange = "";

    private String rangeFrom = "";
    private String rangeTo = "";
    private String rangeValue = "";

    @Override
    protected void _beforeAdd(BTransaction transaction) throws java.lang.Exception {
        // The id always comes from the counter, so an idRange set by the caller is replaced on
        // add.
        setIdRange(_incCounter(transaction, "0"));
    }

    @Override
    protected java.lang.String _getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected void _readProperties(BStatement statement) throws java.lang.Exception {
        idRange = statement.dbReadNumeric("IDRANGE");
        idParameter = statement.dbReadNumeric("IDPARAM");
        // RFROM and RTO are text columns, unlike the numeric IDRANGE and IDPARAM.
        rangeFrom = statement.dbReadString("RFROM");
        rangeTo = statement.dbReadString("RTO");
        // RVAL uses the NoTrim variant here and in _writeProperties. Both sides must stay paired.
        rangeValue = statement.dbReadStringNoTrim("RVAL");
    }

    @Override
    protected void _validate(brisaren.globall.db.BStatement statement) throws java.lang.Exception {
    }

    @Override
    protected void _writePrimaryKey(BStatement statement) throws java.lang.Exception {
        statement.writeKey("IDRANGE", _dbWriteNumeric(statement.getTransaction(), idRange, "idRange"));
    }

    @Override
    protected void _writeProperties(BStatement statement) throws java.lang.Exception {
        statement.writeField("IDRANGE", _dbWriteNumeric(statement.getTransaction(), idRange, "idRange"));
        statement.writeField("IDPARAM", _dbWriteNumeric(statement.getTransaction(), idParameter, "idParameter"));
        statement.writeField("RFROM", _dbWriteString(statement.getTransaction(), rangeFrom, "rangeFrom"));
        statement.writeField("RTO", _dbWriteString(statement.getTransaction(), rangeTo, "rangeTo"));
        statement.writeField("RVAL", _dbWriteStringNoTrim(statement.getTransaction(), rangeValue, "rangeValue"));
    }

    /**
     * Returns the idParameter.
     * 
     * @return String
     */
    public String getIdParameter() {
        return idParameter;
    }

    /**
     * Returns the idRange.
     * 
     * @return String
     */
    public String getIdRange() {
        return idRange;
    }

    /**
     * Returns the rangeFrom.
     * 
     * @return String
     */
    public String getRangeFrom() {
        return rangeFrom;
    }

    /**
     * Returns the rangeTo.
     * 
     * @return String
     */
    public String getRangeTo() {
        return rangeTo;
    }

    /**
     * Returns the rangeValue.
     * 
     * @return String
     */
    public String getRangeValue() {
        return rangeValue;
    }

    /**
     * Sets the idParameter.
     * 
     * @param idParameter
     *            The idParameter to set
     */
    public void setIdParameter(String idParameter) {
        this.idParameter = idParameter;
    }

    /**
     * Sets the idRange.
     * 
     * @param idRange
     *            The idRange to set
     */
    public void setIdRange(String idRange) {
        this.idRange = idRange;
    }

    /**
     * Sets the rangeFrom.
     * 
     * @param rangeFrom
     *            The rangeFrom to set
     */
    public void setRangeFrom(String rangeFrom) {
        this.rangeFrom = rangeFrom;
    }

    /**
     * Sets the rangeTo.
     * 
     * @param rangeTo
     *            The rangeTo to set
     */
    public void setRangeTo(String rangeTo) {
        this.rangeTo = rangeTo;
    }

    /**
     * Sets the rangeValue.
     * 
     * @param rangeValue
     *            The rangeValue to set
     */
    public void setRangeValue(String rangeValue) {
        this.rangeValue = rangeValue;
    }

}
