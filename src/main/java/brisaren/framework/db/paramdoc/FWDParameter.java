package brisaren.framework.db.paramdoc;

import brisaren.globall.db.BEntity;
import brisaren.globall.db.BStatement;
import brisaren.globall.db.BTransaction;

import java.util.Iterator;

/**
 * A parameter of a configuration, stored in FWDPAR. Deleting it also deletes its ranges in FWDRAN.
 */
public final class FWDParameter extends BEntity {
    public final static String TABLE_NAME = "FWDPAR";
    private String defaultValue = "";
    private String idConfiguration = "";
    private String idParameter = "";
    private String parameter = "";
    private String property = "";
    private String substrFrom = "";
    private String substrTo = "";

    /**
     * Supprime les plages liées à ce paramètre.
     */
    @Override
    protected void _afterDelete(BTransaction transaction) throws java.lang.Exception {
        // This runs after the parameter row is deleted. Each range is deleted through its entity,
        // and FWDRange defines no further cascade.
        FWDRangeManager mgr = new FWDRangeManager();
        mgr.setSession(getSession());
        mgr.setForIdParameter(getIdParameter());
        mgr.find();
        Iterator it = mgr.iterator();
        while (it.hasNext()) {
            FWDRange range = (FWDRange) it.next();
            range.delete();
        }
    }

    @Override
    protected void _beforeAdd(BTransaction transaction) throws java.lang.Exception {
        // Unlike the other entities here, the current idParameter is passed to _incCounter instead
        // of "0". The result then replaces idParameter.
        setIdParameter(_incCounter(transaction, getIdParameter()));
    }

    @Override
    protected java.lang.String _getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected void _readProperties(BStatement statement) throws java.lang.Exception {
        idParameter = statement.dbReadNumeric("IDPARAM");
        idConfiguration = statement.dbReadNumeric("IDCONF");
        parameter = statement.dbReadString("PARAM");
        // DEFVAL uses the NoTrim variant for both read and write, unlike the other text columns.
        // Keep both sides paired.
        defaultValue = statement.dbReadStringNoTrim("DEFVAL");
        property = statement.dbReadString("PROP");
        // SSFROM and SSTO are numeric columns held as Strings. A new parameter carries "" until
        // they are set.
        substrFrom = statement.dbReadNumeric("SSFROM");
        substrTo = statement.dbReadNumeric("SSTO");
    }

    @Override
    protected void _validate(brisaren.globall.db.BStatement statement) throws java.lang.Exception {
    }

    @Override
    protected void _writePrimaryKey(BStatement statement) throws java.lang.Exception {
        statement.writeKey("IDPARAM", _dbWriteNumeric(statement.getTransaction(), idParameter, "idParameter"));
    }

    @Override
    protected void _writeProperties(BStatement statement) throws java.lang.Exception {
        statement.writeField("IDPARAM", _dbWriteNumeric(statement.getTransaction(), idParameter, "idParameter"));
        statement.writeField("IDCONF", _dbWriteNumeric(statement.getTransaction(), idConfiguration, "idConfiguration"));
        statement.writeField("PARAM", _dbWriteString(statement.getTransaction(), parameter, "parameter"));
        statement.writeField("DEFVAL",
                _dbWriteStringNoTrim(statement.getTransaction(), defaultValue, "defaultValue"));
        statement.writeField("PROP", _dbWriteString(statement.getTransaction(), property, "property"));
        statement.writeField("SSFROM", _dbWriteNumeric(statement.getTransaction(), substrFrom, "substrFrom"));
        statement.writeField("SSTO", _dbWriteNumeric(statement.getTransaction(), substrTo, "substrTo"));
    }

    /**
     * Returns the defaultValue.
     * 
     * @return String
     */
    public String getDefaultValue() {
        return defaultValue;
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
     * Returns the idParameter.
     * 
     * @return String
     */
    public String getIdParameter() {
        return idParameter;
    }

    /**
     * Returns the parameter.
     * 
     * @return String
     */
    public String getParameter() {
        return parameter;
    }

    /**
     * Returns the property.
     * 
     * @return String
     */
    public String getProperty() {
        return property;
    }

    /**
     * Returns the substrFrom.
     * 
     * @return String
     */
    public String getSubstrFrom() {
        return substrFrom;
    }

    /**
     * Returns the substrTo.
     * 
     * @return String
     */
    public String getSubstrTo() {
        return substrTo;
    }

    /**
     * Sets the defaultValue.
     * 
     * @param defaultValue
     *            The defaultValue to set
     */
    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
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
     * Sets the idParameter.
     * 
     * @param idParameter
     *            The idParameter to set
     */
    public void setIdParameter(String idParameter) {
        this.idParameter = idParameter;
    }

    /**
     * Sets the parameter.
     * 
     * @param parameter
     *            The parameter to set
     */
    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    /**
     * Sets the property.
     * 
     * @param property
     *            The property to set
     */
    public void setProperty(String property) {
        this.property = property;
    }

    /**
     * Sets the substrFrom.
     * 
     * @param substrFrom
     *            The substrFrom to set
     */
    public void setSubstrFrom(String substrFrom) {
        this.substrFrom = substrFrom;
    }

    /**
     * Sets the substrTo.
     * 
     * @param substrTo
     *            The substrTo to set
     */
    public void setSubstrTo(String substrTo) {
        this.substrTo = substrTo;
    }

}
