/*
 * Stores a named configuration in table FWDCON, keyed by the numeric IDCONF and carrying a LABEL,
 * and enforces its life-cycle rules through BEntity hooks. Adding takes the id from _incCounter,
 * and validation refuses a label that another row already holds. Deletion is refused for the
 * MASTER label or while FWDDocumentManager counts documents on this id. Once a configuration is
 * deleted, every FWDParameter it owns is deleted, and each of those deletes its own FWDRange rows
 * in turn.
 */
package brisaren.framework.db.paramdoc;

import brisaren.globall.db.BEntity;
import brisaren.globall.db.BStatement;
import brisaren.globall.db.BTransaction;

import java.util.Iterator;

public final class FWDConfiguration extends BEntity {
    public final static String MASTER_CONFIG_ID = "1";
    /**
     * Compared with equalsIgnoreCase in _beforeDelete, so a label such as "Master" is protected
     * too.
     */
    public final static String MASTER_CONFIG_NAME = "MASTER";
    /**
     * Also used by FWDJoinDocConf and FWDJoinDocConfManager to qualify the LABEL and IDCONF
     * columns of the join.
     */
    public final static String TABLE_NAME = "FWDCON";
    private String idConfiguration = "";
    private String label = "";

    /**
     * Supprime les paramètres liés à cette configuration.
     */
    @Override
    protected void _afterDelete(BTransaction transaction) throws java.lang.Exception {
        FWDParameterManager mgr = new FWDParameterManager();
        mgr.setSession(getSession());
        // The filter needs the id to still be present after deletion; an empty id would leave the
        // parameter query without a WHERE condition.
        mgr.setForIdConfig(getIdConfiguration());
        mgr.find();
        Iterator it = mgr.iterator();
        while (it.hasNext()) {
            FWDParameter param = (FWDParameter) it.next();
            param.delete();
        }
    }

    @Override
    protected void _beforeAdd(BTransaction transaction) throws java.lang.Exception {
        // The counter value replaces any id a caller set beforehand.
        setIdConfiguration(_incCounter(transaction, "0"));
    }

    /**
     * Refuse la suppression du groupe MASTER et des groupes auxquels des documents sont liés.
     */
    @Override
    protected void _beforeDelete(BTransaction transaction) throws java.lang.Exception {
        if (MASTER_CONFIG_NAME.equalsIgnoreCase(getLabel())) {
            _addError(transaction, "La supression du groupe MASTER n'est pas authorisée.");
        } else {
            FWDDocumentManager mgr = new FWDDocumentManager();
            mgr.setSession(getSession());
            mgr.setForIdConfig(getIdConfiguration());
            // Counts the documents whose IDCONF equals this configuration's id.
            int nbDoc = mgr.getCount();

            if (nbDoc > 0) {
                _addError(transaction, "La suppression n'est pas authorisée, car " + nbDoc
                        + " document(s) sont lié(s) au groupe " + label);
            }
        }
    }

    @Override
    protected java.lang.String _getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected void _readProperties(BStatement statement) throws java.lang.Exception {
        idConfiguration = statement.dbReadNumeric("IDCONF");
        label = statement.dbReadString("LABEL");
    }

    @Override
    protected void _validate(brisaren.globall.db.BStatement statement) throws java.lang.Exception {
        FWDConfigurationManager mgr = new FWDConfigurationManager();
        mgr.setSession(getSession());
        mgr.setForLabel(getLabel());
        // Any row with the same label counts. An empty label adds no filter, so the count then
        // covers every configuration.
        boolean labelAllReadyUsed = (mgr.getCount() > 0);

        if (labelAllReadyUsed) {
            _addError(statement.getTransaction(), "Ce label est déjà utilisé.");
        }
    }

    @Override
    protected void _writePrimaryKey(BStatement statement) throws java.lang.Exception {
        // IDCONF is both the key used to locate the row and, in _writeProperties, a written field.
        statement.writeKey("IDCONF", _dbWriteNumeric(statement.getTransaction(), idConfiguration, "idConfiguration"));
    }

    @Override
    protected void _writeProperties(BStatement statement) throws java.lang.Exception {
        statement.writeField("IDCONF", _dbWriteNumeric(statement.getTransaction(), idConfiguration, "idConfiguration"));
        statement.writeField("LABEL", _dbWriteString(statement.getTransaction(), label, "label"));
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
     * Returns the label.
     * 
     * @return String
     */
    public String getLabel() {
        return label;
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
     * Sets the label.
     * 
     * @param label
     *            The label to set
     */
    public void setLabel(String label) {
        this.label = label;
    }

}
