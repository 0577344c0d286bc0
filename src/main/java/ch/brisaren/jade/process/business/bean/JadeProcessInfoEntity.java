/*
 * Mutable holder for the status of one process run: its state enum with a translated label, the
 * counts of entities selected and created, a progress figure and an array of log entries. Every
 * field is a boxed type that stays null until set, except createEntity, so readers must allow for
 * null counts, null progress and a null log array.
 */
package ch.brisaren.jade.process.business.bean;

import ch.brisaren.jade.process.business.enumProcess.JadeProcessStateEnum;
import ch.brisaren.jade.process.business.models.logInfo.SimpleLogInfos;

public class JadeProcessInfoEntity {
    /**
     * Starts as true rather than null, so a fresh instance reports true until setCreateEntity is
     * called.
     */
    private Boolean createEntity = true;
    private JadeProcessStateEnum csEtatProcess = null;
    private String csEtatTranslate = null;
    /**
     * setLogs stores the array reference it is given and getLogs returns that same reference, so
     * changes to the array are seen through this object.
     */
    private SimpleLogInfos[] logs = null;
    private Integer nbEntiteSelected = null;
    private Integer nbEntityCreated = null;

    private Float progress = null;

    public Boolean getCreateEntity() {
        return createEntity;
    }

    public JadeProcessStateEnum getCsEtatProcess() {
        return csEtatProcess;
    }

    public String getCsEtatTranslate() {
        return csEtatTranslate;
    }

    public SimpleLogInfos[] getLogs() {
        return logs;
    }

    public Integer getNbEntiteSelected() {
        return nbEntiteSelected;
    }

    public Integer getNbEntityCreated() {
        return nbEntityCreated;
    }

    public Float getProgress() {
        return progress;
    }

    public void setCreateEntity(Boolean createEntity) {
        this.createEntity = createEntity;
    }

    public void setCsEtatProcess(JadeProcessStateEnum csEtatProcess) {
        this.csEtatProcess = csEtatProcess;
    }

    public void setCsEtatTranslate(String csEtatTranslate) {
        this.csEtatTranslate = csEtatTranslate;
    }

    public void setLogs(SimpleLogInfos[] logs) {
        this.logs = logs;
    }

    public void setNbEntiteSelected(Integer nbEntiteSelected) {
        this.nbEntiteSelected = nbEntiteSelected;
    }

    public void setNbEntityCreated(Integer nbEntityCreated) {
        this.nbEntityCreated = nbEntityCreated;
    }

    public void setProgress(Float progress) {
        this.progress = progress;
    }
}
