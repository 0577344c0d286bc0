/*
 * Lists parameter ranges through BManager: the optional parameter id is the only SQL filter, rows
 * come back ordered by IDRANGE, and each row becomes an FWDRange.
 */
package brisaren.framework.db.paramdoc;

import brisaren.globall.db.BEntity;
import brisaren.globall.db.BManager;
import brisaren.jade.client.util.JadeStringUtil;

/**
 * Manager of the ranges (FWDRAN) of one parameter.
 */
public final class FWDRangeManager extends BManager {
    private String forIdParameter = "";

    @Override
    protected String _getOrder(brisaren.globall.db.BStatement statement) {
        return "IDRANGE";
    }

    @Override
    protected String _getWhere(brisaren.globall.db.BStatement statement) {
        // An empty parameter id adds no condition, so every range of every parameter is read; for
        // example, id 12 gives IDPARAM= followed by 12 as formatted by _dbWriteNumeric.
        if (JadeStringUtil.isEmpty(getForIdParameter())) {
            return "";
        }
        return "IDPARAM=" + _dbWriteNumeric(statement.getTransaction(), getForIdParameter());
    }

    @Override
    protected BEntity _newEntity() throws Exception {
        return new FWDRange();
    }

    public String getForIdParameter() {
        return forIdParameter;
    }

    public void setForIdParameter(String forIdParameter) {
        this.forIdParameter = forIdParameter;
    }
}
