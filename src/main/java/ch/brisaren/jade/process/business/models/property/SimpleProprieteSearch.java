/*
 * Holds the filter values for searching property records: single-value criteria for type, entity,
 * execution process and step, plus two list criteria for matching against several ids.
 * whichModelClass binds the search to SimplePropriete.
 */
package ch.brisaren.jade.process.business.models.property;

import ch.brisaren.jade.process.business.enumProcess.JadeProcessPropertieTypeEnum;

import brisaren.jade.persistence.model.JadeSearchSimpleModel;

import java.util.List;

public class SimpleProprieteSearch extends JadeSearchSimpleModel {

    /**
     * The constant's text equals its own name, so the identifier and the string stay in step.
     */
    public static final String ID_ENTITE_IS_NULL = "ID_ENTITE_IS_NULL";

    private JadeProcessPropertieTypeEnum forCsType = null;
    /**
     * The single entity id and the list of entity ids are held in separate fields, so setting one
     * leaves the other unchanged.
     */
    private String forIdEntite = null;
    private String forIdExecutionProcess = null;
    private String forIdStep = null;
    /**
     * Both list criteria are stored by reference as passed to their setters, so later changes to
     * the caller's list are seen through the getter.
     */
    private List<String> forInIdExutionProcess = null;
    private List<String> forListeIdEntite = null;

    public JadeProcessPropertieTypeEnum getForCsType() {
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

    public List<String> getForInIdExutionProcess() {
        return forInIdExutionProcess;
    }

    public List<String> getForListeIdEntite() {
        return forListeIdEntite;
    }

    public void setForCsType(final JadeProcessPropertieTypeEnum forCsType) {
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

    public void setForInIdExutionProcess(final List<String> forInIdExutionProcess) {
        this.forInIdExutionProcess = forInIdExutionProcess;
    }

    public void setForListeIdEntite(final List<String> forListeIdEntite) {
        this.forListeIdEntite = forListeIdEntite;
    }

    @Override
    public Class<SimplePropriete> whichModelClass() {
        return SimplePropriete.class;
    }

}
