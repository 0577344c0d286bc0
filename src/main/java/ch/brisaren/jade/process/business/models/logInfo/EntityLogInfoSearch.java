/*
 * Search criteria for EntityLogInfo records. It filters by execution process id and level as
 * strings, and by entity state as a JadeProcessEntityStateEnum constant rather than a raw code.
 * Every criterion starts null.
 */
package ch.brisaren.jade.process.business.models.logInfo;

import ch.brisaren.jade.process.business.enumProcess.JadeProcessEntityStateEnum;

import brisaren.jade.persistence.model.JadeSearchComplexModel;

public class EntityLogInfoSearch extends JadeSearchComplexModel {

    /**
     * Typed as the state enum, so only its defined constants, or null, can be set.
     */
    private JadeProcessEntityStateEnum forCsState = null;
    private String forIdExecutionProcess = null;
    private String forLevel = null;

    public JadeProcessEntityStateEnum getForCsState() {
        return forCsState;
    }

    public String getForIdExecutionProcess() {
        return forIdExecutionProcess;
    }

    public String getForLevel() {
        return forLevel;
    }

    public void setForCsState(final JadeProcessEntityStateEnum forCsState) {
        this.forCsState = forCsState;
    }

    public void setForIdExecutionProcess(final String forIdExecutionProcess) {
        this.forIdExecutionProcess = forIdExecutionProcess;
    }

    public void setForLevel(final String forLevel) {
        this.forLevel = forLevel;
    }

    /**
     * Ties these criteria to EntityLogInfo as the model type they search for.
     */
    @Override
    public Class<EntityLogInfo> whichModelClass() {
        return EntityLogInfo.class;
    }

}
