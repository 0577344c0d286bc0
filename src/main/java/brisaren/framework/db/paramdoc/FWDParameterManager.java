/*
 * Lists FWDParameter rows ordered by configuration id and then by parameter name, optionally
 * limited to one configuration id and one exact parameter name. FWDConfiguration sets only the id,
 * to find the parameters it deletes after its own deletion.
 */
package brisaren.framework.db.paramdoc;

import brisaren.globall.db.BEntity;
import brisaren.globall.db.BManager;
import brisaren.globall.db.BStatement;
import brisaren.jade.client.util.JadeStringUtil;

public final class FWDParameterManager extends BManager {
    private String forIdConfig = "";
    private String forParameter = "";

    @Override
    protected String _getOrder(brisaren.globall.db.BStatement statement) {
        // Uses plain column names, unlike the qualified ones in FWDJoinDocConfManager, since
        // FWDParameter names the single table FWDPAR.
        return "IDCONF,PARAM";
    }

    @Override
    protected String _getWhere(brisaren.globall.db.BStatement statement) {
        String sqlWhere = "";

        // Each filter applies only when it is non-empty; with both empty, every parameter matches.
        if (!JadeStringUtil.isEmpty(getForIdConfig())) {
            if (sqlWhere.length() != 0) {
                sqlWhere += " AND ";
            }

            sqlWhere += "IDCONF=" + _dbWriteNumeric(statement.getTransaction(), getForIdConfig());
        }

        if (!JadeStringUtil.isEmpty(getForParameter())) {
            // The AND is added only when the id filter already wrote something. With forIdConfig
            // "3" and forParameter "X", the result is "IDCONF=" plus the converted 3, then " AND
            // PARAM=" plus the converted X.
            if (sqlWhere.length() != 0) {
                sqlWhere += " AND ";
            }

            // The name is matched by equality after _dbWriteString conversion, so only an exact
            // parameter name selects rows.
            sqlWhere += "PARAM=" + _dbWriteString(statement.getTransaction(), getForParameter());
        }

        return sqlWhere;
    }

    /**
     * @see brisaren.globall.db.BManager#_newEntity()
     */
    @Override
    protected BEntity _newEntity() throws Exception {
        return new FWDParameter();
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
     * Returns the forParameter.
     * 
     * @return String
     */
    public String getForParameter() {
        return forParameter;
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

    /**
     * Sets the forParameter.
     * 
     * @param forParameter
     *            The forParameter to set
     */
    public void setForParameter(String forParameter) {
        this.forParameter = forParameter;
    }
}
