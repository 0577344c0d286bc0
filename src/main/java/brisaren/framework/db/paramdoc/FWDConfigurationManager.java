/*
 * Queries FWDConfiguration rows, optionally limited to one exact label; FWDConfiguration uses its
 * count to detect a label already in use.
 */
package brisaren.framework.db.paramdoc;

import brisaren.globall.db.BEntity;
import brisaren.globall.db.BManager;
import brisaren.globall.db.BStatement;
import brisaren.jade.client.util.JadeStringUtil;

public final class FWDConfigurationManager extends BManager {
    private String forLabel = "";

    @Override
    protected String _getWhere(brisaren.globall.db.BStatement statement) {
        String sqlWhere = "";

        // An empty forLabel gives an empty WHERE string, so every configuration matches.
        if (!JadeStringUtil.isEmpty(getForLabel())) {
            // sqlWhere is still empty at this point; the guard keeps the same shape as managers
            // with several filters.
            if (sqlWhere.length() != 0) {
                sqlWhere += " AND ";
            }

            sqlWhere += "LABEL=" + _dbWriteString(statement.getTransaction(), getForLabel());
        }

        return sqlWhere;
    }

    /**
     * @see brisaren.globall.db.BManager#_newEntity()
     */
    @Override
    protected BEntity _newEntity() throws Exception {
        return new FWDConfiguration();
    }

    /**
     * Returns the forLabel.
     * @return String
     */
    public String getForLabel() {
        return forLabel;
    }

    /**
     * Sets the forLabel.
     * @param forLabel The forLabel to set
     */
    public void setForLabel(String forLabel) {
        this.forLabel = forLabel;
    }

}
