/*
 * Holds the filter values for a search whose result model is EntiteStep, as declared by
 * whichModelClass. The class only stores criteria; nothing here applies or checks them. Each
 * criterion is set through its setter before the search is run.
 */
package ch.brisaren.jade.process.business.models.entity;

import brisaren.jade.persistence.model.JadeSearchComplexModel;

import java.util.List;

public class EntiteStepSearch extends JadeSearchComplexModel {

    /**
     * Here the state criterion is a plain String, while SimpleEntitySearch filters on the same
     * kind of state using JadeProcessEntityStateEnum. Values are therefore not interchangeable
     * between the two searches without conversion.
     */
    private String forCsEtat = null;
    private String forId = null;
    private String forIdCurrentStep = null;
    private String forIdExecuteProcess = null;
    /**
     * A Boolean wrapper, so the criterion has three values: null, true and false. Starting at null
     * keeps it distinct from an explicit false.
     */
    private Boolean forIsManual = null;
    /**
     * The list is kept by reference, not copied, so changing it after setForListeIdEntite also
     * changes this criterion.
     */
    private List<String> forListeIdEntite = null;
    private String forRecherche = null;
    /**
     * The step order criterion is text, so it compares by string rules rather than numerically.
     */
    private String forStepOrdre = null;
    private String forTockenCurrentStep = null;
    private String forValue1Recherche = null;

    public String getForCsEtat() {
        return forCsEtat;
    }

    public String getForId() {
        return forId;
    }

    public String getForIdCurrentStep() {
        return forIdCurrentStep;
    }

    public String getForIdExecuteProcess() {
        return forIdExecuteProcess;
    }

    public Boolean getForIsManual() {
        return forIsManual;
    }

    public List<String> getForListeIdEntite() {
        return forListeIdEntite;
    }

    public String getForRecherche() {
        return forRecherche;
    }

    public String getForStepOrdre() {
        return forStepOrdre;
    }

    public String getForTockenCurrentStep() {
        return forTockenCurrentStep;
    }

    public String getForValue1Recherche() {
        return forValue1Recherche;
    }

    public void setForCsEtat(String forCsEtat) {
        this.forCsEtat = forCsEtat;
    }

    public void setForId(String forId) {
        this.forId = forId;
    }

    public void setForIdCurrentStep(String forIdCurrentStep) {
        this.forIdCurrentStep = forIdCurrentStep;
    }

    public void setForIdExecuteProcess(String forIdExecuteProcess) {
        this.forIdExecuteProcess = forIdExecuteProcess;
    }

    public void setForIsManual(Boolean forIsManual) {
        this.forIsManual = forIsManual;
    }

    public void setForListeIdEntite(List<String> forListeIdEntite) {
        this.forListeIdEntite = forListeIdEntite;
    }

    public void setForRecherche(String forRecherche) {
        this.forRecherche = forRecherche;
    }

    public void setForStepOrdre(String forStepOrdre) {
        this.forStepOrdre = forStepOrdre;
    }

    public void setForTockenCurrentStep(String forTockenCurrentStep) {
        this.forTockenCurrentStep = forTockenCurrentStep;
    }

    public void setForValue1Recherche(String forValue1Recherche) {
        this.forValue1Recherche = forValue1Recherche;
    }

    /**
     * The Class returned here ties this search to EntiteStep. It must change together with the
     * model class it names.
     */
    @Override
    public Class<EntiteStep> whichModelClass() {
        return EntiteStep.class;
    }
}
