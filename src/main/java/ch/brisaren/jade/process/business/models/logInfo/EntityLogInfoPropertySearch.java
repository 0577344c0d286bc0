/*
 * Search criteria for EntityLogInfoProperty records, filtered by execution process id and level.
 * Both criteria are plain strings that start null.
 */
package ch.brisaren.jade.process.business.models.logInfo;

import brisaren.jade.persistence.model.JadeSearchComplexModel;

public class EntityLogInfoPropertySearch extends JadeSearchComplexModel {

    private String forIdExecutionProcess = null;
    private String forLevel = null;

    public String getForIdExecutionProcess() {
        return forIdExecutionProcess;
    }

    public String getForLevel() {
        return forLevel;
    }

    public void setForIdExecutionProcess(final String forIdExecutionProcess) {
        this.forIdExecutionProcess = forIdExecutionProcess;
    }

    public void setForLevel(final String forLevel) {
        this.forLevel = forLevel;
    }

    /**
     * Ties this criteria class to EntityLogInfoProperty as the model type it searches for.
     */
    @Override
    public Class<EntityLogInfoProperty> whichModelClass() {
        return EntityLogInfoProperty.class;
    }

}
