/*
 * Lists FWDDocument rows, optionally only those of one configuration id. FWDConfiguration calls
 * getCount on it to refuse deleting a configuration that still has documents.
 */
package brisaren.framework.db.paramdoc;

import brisaren.globall.db.BEntity;
import brisaren.globall.db.BManager;
import brisaren.globall.db.BStatement;
import brisaren.jade.client.util.JadeStringUtil;

public final class FWDDocumentManager extends BManager {
    private String forIdConfig = "";

    @Override
    protected String _getWhere(brisaren.globall.db.BStatement statement) {
        String sqlWhere = "";

        // With forIdConfig empty, no condition is built and every document matches.
        if (!JadeStringUtil.isEmpty(getForIdConfig())) {
            if (sqlWhere.length() != 0) {
                sqlWhere += " AND ";
            }

            // The id goes through _dbWriteNumeric, the same conversion FWDDocument uses when
            // writing IDCONF.
            sqlWhere += "IDCONF=" + _dbWriteNumeric(statement.getTransaction(), getForIdConfig());
        }

        return sqlWhere;
    }

    /**
     * @see brisaren.globall.db.BManager#_newEntity()
     */
    @Override
    protected BEntity _newEntity() throws Exception {
        // Rows found by this manager are built as FWDDocument instances.
        return new FWDDocument();
    }

    /**
     * Returns the forIdConfig.
     * 
     * @return String
     */
    public String getForIdConfig() {
        return forIdConfig;
    }

    /**
     * Sets the forIdConfig.
     * 
     * @param forIdConfig
     *            The forIdConfig to set
     */
    public void setForIdConfig(String forIdConfig) {
        this.forIdConfig = forIdConfig;
    }

}
