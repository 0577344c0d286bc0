/*
 * Lists FWDJoinDocConf rows without any filter, ordered by configuration label and then by
 * document NUMREF.
 */
package brisaren.framework.db.paramdoc;

import brisaren.globall.db.BEntity;
import brisaren.globall.db.BManager;
import brisaren.globall.db.BStatement;

public final class FWDJoinDocConfManager extends BManager {
    @Override
    protected java.lang.String _getOrder(brisaren.globall.db.BStatement statement) {
        StringBuffer orderBy = new StringBuffer();
        // Columns are qualified with collection and table name, as in FWDJoinDocConf._getFields,
        // so that the column names in the join stay unambiguous.
        orderBy.append(_getCollection() + FWDConfiguration.TABLE_NAME);
        orderBy.append(".LABEL, ");
        orderBy.append(_getCollection() + FWDDocument.TABLE_NAME);
        orderBy.append(".NUMREF");
        return orderBy.toString();
    }

    /**
     * @see brisaren.globall.db.BManager#_newEntity()
     */
    @Override
    protected BEntity _newEntity() throws Exception {
        return new FWDJoinDocConf();
    }

}
