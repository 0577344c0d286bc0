/*
 * Holds the filter values for a search whose result model is SimpleEntity, as declared by
 * whichModelClass. Entity state can be given three ways: an exact value, a value to exclude, or a
 * list of values. There are also criteria for current step, token, execution, manual flag, id list
 * and search text. The class only stores these and never checks them against one another, for
 * example a forCsEtat that equals forNotCsEtat.
 */
package ch.brisaren.jade.process.business.models.entity;

import ch.brisaren.jade.process.business.enumProcess.JadeProcessEntityStateEnum;

import brisaren.jade.persistence.model.JadeSearchSimpleModel;

import java.util.List;

public class SimpleEntitySearch extends JadeSearchSimpleModel {

    /**
     * These are compile-time String constants, so their values are copied into every class that
     * uses them. Changing one means recompiling those classes.
     */
    public static final String WITH_CS_ETAT_NOT_EQUAL = "withCSEtatNotEqual";
    public static final String WITH_NOT_IS_MANUAL = "withNotIsManual";

    private JadeProcessEntityStateEnum forCsEtat = null;
    private String forIdCurrentStep = null;
    private String forIdExecuteProcess = null;
    /**
     * A Boolean wrapper, so the criterion can be null, true or false. It starts null, which keeps
     * it distinct from an explicit false.
     */
    private Boolean forIsManual = null;
    /**
     * Both list criteria are stored by reference and not copied, so changing a list after passing
     * it to its setter also changes the search.
     */
    private List<String> forListeIdEntite = null;
    /**
     * Typed with the same enum as forCsEtat and inCsEtat, so a state value read from a
     * SimpleEntity can be passed straight in.
     */
    private JadeProcessEntityStateEnum forNotCsEtat = null;
    private String forRecherche = null;
    private String forTockenCurrentStep = null;
    private List<JadeProcessEntityStateEnum> inCsEtat = null;

    public JadeProcessEntityStateEnum getForCsEtat() {
        return forCsEtat;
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

    public JadeProcessEntityStateEnum getForNotCsEtat() {
        return forNotCsEtat;
    }

    public String getForRecherche() {
        return forRecherche;
    }

    public String getForTockenCurrentStep() {
        return forTockenCurrentStep;
    }

    public List<JadeProcessEntityStateEnum> getInCsEtat() {
        return inCsEtat;
    }

    public void setForCsEtat(JadeProcessEntityStateEnum forCsEtat) {
        this.forCsEtat = forCsEtat;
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

    public void setForNotCsEtat(JadeProcessEntityStateEnum forNotCsEtat) {
        this.forNotCsEtat = forNotCsEtat;
    }

    public void setForRecherche(String forRecherche) {
        this.forRecherche = forRecherche;
    }

    public void setForTockenCurrentStep(String forTockenCurrentStep) {
        this.forTockenCurrentStep = forTockenCurrentStep;
    }

    public void setInCsEtat(List<JadeProcessEntityStateEnum> inCsEtat) {
        this.inCsEtat = inCsEtat;
    }

    /**
     * The Class returned here matches the SimpleEntity fields these criteria describe. It must
     * change together with that model.
     */
    @Override
    public Class<SimpleEntity> whichModelClass() {
        return SimpleEntity.class;
    }
}
