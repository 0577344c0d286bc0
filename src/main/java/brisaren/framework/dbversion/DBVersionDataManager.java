package brisaren.framework.dbversion;

import brisaren.globall.db.BEntity;
import brisaren.globall.db.BManager;
import brisaren.globall.db.BStatement;
import brisaren.jade.client.util.JadeStringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * DB accessor for DBVersion issues. Provides read-only access to the Data for a given application-label.
 */
public final class DBVersionDataManager extends BManager {

    private static final long serialVersionUID = 1L;

    private String forAppLabel = null;

    @Override
    protected String _getOrder(final BStatement statement) {
        // Newest issue first. getLatestVersionForApp depends on this order to take the first row
        // as the latest version.
        return "EXWHEN DESC";
    }

    /**
     * @see brisaren.globall.db.BManager#_getWhere(brisaren.globall.db.BStatement)
     */
    @Override
    protected String _getWhere(final BStatement statement) {
        String result = "";
        // A null or blank label adds no condition, so the query returns the rows of every
        // application.
        if (!JadeStringUtil.isBlank(forAppLabel)) {
            // single quotes are doubled so the label stays a literal
            result = result + "APPLAB='" + forAppLabel.replace("'", "''") + "'";
        }
        return result;
    }

    /**
     * @see brisaren.globall.db.BManager#_newEntity()
     */
    @Override
    protected BEntity _newEntity() throws Exception {
        return new DBVersionDataMapping();
    }

    /**
     * Specialized method that converts this list of data to a list of {@link DBVersion}.
     * 
     * @return list of {@link DBVersion}.
     */
    List asDBVersionList() {
        // One DBVersion for each loaded row, in the order of the query.
        final List result = new ArrayList();
        for (int i = 0; i < getSize(); i++) {
            final DBVersionDataMapping tmpData = (DBVersionDataMapping) getEntity(i);
            result.add(tmpData.asDBVersion());
        }
        return result;
    }

    String getForAppLabel() {
        return forAppLabel;
    }

    void setForAppLabel(final String newForAppLabel) {
        forAppLabel = newForAppLabel;
    }

}
