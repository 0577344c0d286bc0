/*
 * Search criteria for SimpleLogInfos records. Single-value filters cover type, entity, execution
 * process, step and level. List filters cover types and entity ids. The single type filter is an
 * enum constant, while the list form holds strings. Every criterion starts null.
 */
package ch.brisaren.jade.process.business.models.logInfo;

import ch.brisaren.jade.process.business.enumProcess.JadeProcessLogInfoTypeEnum;

import brisaren.jade.persistence.model.JadeSearchSimpleModel;

import java.util.List;

public class SimpleLogInfosSearch extends JadeSearchSimpleModel {

    private JadeProcessLogInfoTypeEnum forCsType = null;
    private String forIdEntite = null;
    private String forIdExecutionProcess = null;
    private String forIdStep = null;
    /**
     * Holds type values as strings, unlike forCsType, which holds an enum constant.
     */
    private List<String> forInCsType = null;
    private List<String> forInIdEntite = null;
    private String forLevele = null;

    public JadeProcessLogInfoTypeEnum getForCsType() {
        return forCsType;
    }

    public String getForIdEntite() {
        return forIdEntite;
    }

    public String getForIdExecutionProcess() {
        return forIdExecutionProcess;
    }

    public String getForIdStep() {
        return forIdStep;
    }

    public List<String> getForInCsType() {
        return forInCsType;
    }

    public List<String> getForInIdEntite() {
        return forInIdEntite;
    }

    public String getForLevele() {
        return forLevele;
    }

    public void setForCsType(final JadeProcessLogInfoTypeEnum forCsType) {
        this.forCsType = forCsType;
    }

    public void setForIdEntite(final String forIdEntite) {
        this.forIdEntite = forIdEntite;
    }

    public void setForIdExecutionProcess(final String forIdExecutionProcess) {
        this.forIdExecutionProcess = forIdExecutionProcess;
    }

    public void setForIdStep(final String forIdStep) {
        this.forIdStep = forIdStep;
    }

    /**
     * Stores the caller's list reference, so later changes to that list are visible through
     * getForInCsType.
     */
    public void setForInCsType(final List<String> forInCsType) {
        this.forInCsType = forInCsType;
    }

    /**
     * Stores the caller's list reference, so later changes to that list are visible through
     * getForInIdEntite.
     */
    public void setForInIdEntite(final List<String> forInIdEntite) {
        this.forInIdEntite = forInIdEntite;
    }

    public void setForLevele(final String forLevele) {
        this.forLevele = forLevele;
    }

    /**
     * Ties these criteria to SimpleLogInfos as the model type they search for.
     */
    @Override
    public Class<SimpleLogInfos> whichModelClass() {
        return SimpleLogInfos.class;
    }

}
