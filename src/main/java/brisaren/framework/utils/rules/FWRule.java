package brisaren.framework.utils.rules;

import java.io.Serializable;

/**
 * Classe de regle. Une regle possede des verificateurs et des executeurs. De ce fait elle sera capable de determiner si
 * une somme de verifications declenche une somme de traitements.
 * 
 * @see FWEvalManager
 * 
 * @see FWExecManager
 */
public class FWRule implements Serializable {
    /** Les traitements sont executes une seule fois si le verificateur est vrai */
    public static final int MODE_RUN_ONCE = 0;

    /** Les traitements sont executes tant que le verificateur est vrai */
    public static final int MODE_RUN_WHILE_TRUE = 1;
    private static final long serialVersionUID = 1L;

    /**
     * eval() and exec() never read this flag. Callers must check isActive() themselves.
     */
    private boolean m_active = true;
    private FWEvalManager m_evalMan = null;
    private FWExecManager m_execMan = null;
    /**
     * By default the actions run at most once per exec() call.
     */
    private int m_runMode = MODE_RUN_ONCE;

    /**
     * Constructeur
     */
    public FWRule() {
        super();
        m_evalMan = new FWEvalManager();
        m_execMan = new FWExecManager();
    }

    /**
     * Active cet objet
     * 
     * @return Ancien status de ce composant
     */
    public final boolean activate() {
        boolean oldActive = isActive();

        m_active = true;

        return oldActive;
    }

    /**
     * Active tous les objets d'evaluation
     */
    public final void activateAllEvals() {
        m_evalMan.activateAll();
    }

    /**
     * Active tous les objets d'execution
     */
    public final void activateAllExecs() {
        m_execMan.activateAll();
    }

    /**
     * Active l'objet d'evaluation identifie par l'index specifie
     * 
     * @param index
     *            l'index de l'objet d'evaluation
     * 
     * @return Ancien status de ce composant
     */
    public final boolean activateEval(int index) {
        return m_evalMan.activateEval(index);
    }

    /**
     * Active l'objet d'execution identifie par l'index specifie
     * 
     * @param index
     *            l'index de l'objet d'execution
     * 
     * @return Ancien status de ce composant
     */
    public final boolean activateExec(int index) {
        return m_execMan.activateExec(index);
    }

    /**
     * Ajout d'un element d'evaluation
     * 
     * @param newEval
     *            Une evaluation
     */
    public final void addEval(FWEvaluable newEval) {
        m_evalMan.addEval(newEval);
    }

    /**
     * Ajout d'un element d'execution
     * 
     * @param newExec
     *            l'execution
     */
    public final void addExec(FWExecutable newExec) {
        m_execMan.addExec(newExec);
    }

    /**
     * Accesseur du nombre d'elements d'evaluation de cet objet
     * 
     * @return le nombre d'elements d'evaluation de cet objet
     */
    public int countEvals() {
        return m_evalMan.size();
    }

    /**
     * Accesseur du nombre d'elements d'execution de cet objet
     * 
     * @return le nombre d'elements d'execution de cet objet
     */
    public final int countExecs() {
        return m_execMan.size();
    }

    /**
     * Desactive cet objet
     * 
     * @return Ancien status de ce composant
     */
    public final boolean deactivate() {
        boolean oldActive = isActive();

        m_active = false;

        return oldActive;
    }

    /**
     * Desactive tous les objets d'evaluation
     */
    public final void deactivateAllEvals() {
        m_evalMan.deactivateAll();
    }

    /**
     * Desactive tous les objets d'execution
     */
    public final void deactivateAllExecs() {
        m_execMan.deactivateAll();
    }

    /**
     * Desactive l'objet d'evaluation identifie par l'index specifie
     * 
     * @param index
     * 
     * @return Ancien status de ce composant
     */
    public final boolean deactivateEval(int index) {
        return m_evalMan.deactivateEval(index);
    }

    /**
     * Desactive l'objet d'execution identifie par l'index specifie
     * 
     * @param index
     * 
     * @return Ancien status de ce composant
     */
    public final boolean deactivateExec(int index) {
        return m_execMan.deactivateExec(index);
    }

    /**
     * Lance l'evaluation des objets d'evaluation
     * 
     * @return la valeur de l'evaluation
     */
    public boolean eval() {
        // With no evaluations this returns false, so exec() runs nothing.
        return m_evalMan.evaluate();
    }

    /**
     * Execution des actions
     * 
     * @return true si les actions ont ete executees au moins une fois
     */
    public boolean exec() {
        // Actions run only if the evaluation is true first. In MODE_RUN_WHILE_TRUE the rule
        // re-evaluates after each pass, so the actions must eventually make it false or the loop
        // never ends.
        boolean shouldExec = eval();
        boolean executedOnce = false;

        while (shouldExec) {
            m_execMan.execute();

            executedOnce = true;
            // Any run mode other than MODE_RUN_WHILE_TRUE behaves as run-once.
            shouldExec = (getRunMode() == MODE_RUN_WHILE_TRUE) && eval();
        }

        return executedOnce;
    }

    /**
     * Accesseur de l'objet d'evaluation a l'index specifie
     * 
     * @param index
     *            index de l'objet a recuperer
     * 
     * @return l'objet d'evaluation
     * 
     * @see FWEvaluable
     */
    public FWEvaluable getEvalAt(int index) {
        return m_evalMan.getEvalAt(index);
    }

    /**
     * Accesseur de l'objet d'execution a l'index specifie
     * 
     * @param index
     *            index de l'objet a recuperer
     * 
     * @return l'objet d'execution
     * 
     * @see FWExecutable
     */
    public final FWExecutable getExecAt(int index) {
        return m_execMan.getExecAt(index);
    }

    /**
     * Accesseur du mode d'execution de l'objet
     * 
     * @return le mode d'execution de l'objet
     */
    public final int getRunMode() {
        return m_runMode;
    }

    /**
     * Retourne le status d'activation de l'objet
     * 
     * @return true si l'objet est actif
     */
    public final boolean isActive() {
        return m_active;
    }

    /**
     * Enleve l'objet d'evaluation identifie par l'index specifie
     * 
     * @param index
     *            index de l'objet d'evaluation
     * 
     * @return l'objet d'evaluation retire
     * 
     * @see FWEvaluable
     */
    public final FWEvaluable removeEvalAt(int index) {
        return m_evalMan.removeEvalAt(index);
    }

    public final FWExecutable removeExecAt(int index) {
        return m_execMan.removeExecAt(index);
    }

    /**
     * Specifie le mode d'evaluation des objets d'evaluation
     * 
     * @param mode
     * 
     * @return le mode d'evaluation precedent
     * 
     * @see FWEvalManager
     */
    public final int setEvalMode(int mode) {
        return m_evalMan.setEvalMode(mode);
    }

    /**
     * Specifie le mode d'execution de cet objet
     * 
     * @param mode
     *            le mode d'execution
     * 
     * @return l'ancien mode d'execution de cet objet
     */
    public final int setRunMode(int mode) {
        int oldMode = getRunMode();

        // The mode is not checked. Unknown values act as MODE_RUN_ONCE.
        m_runMode = mode;

        return oldMode;
    }
}
