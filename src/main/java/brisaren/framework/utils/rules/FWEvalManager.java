package brisaren.framework.utils.rules;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Gestionnaire des evaluations d'une regle
 * 
 * @see FWRule
 */
public final class FWEvalManager implements Serializable {
    /** evaluation selon un && logique */
    public static final int MODE_AND = 0;

    /** evaluation selon un || logique */
    public static final int MODE_OR = 1;

    private static final long serialVersionUID = 1L;

    private List m_evals = null;

    /**
     * New managers evaluate in AND mode.
     */
    private int m_mode = MODE_AND;

    /**
     * Constructeur de la classe
     */
    public FWEvalManager() {
        super();
        m_evals = new ArrayList();
    }

    /**
     * Active toutes les evaluations
     */
    public void activateAll() {
        int size = size();

        for (int i = 0; i < size; i++) {
            activateEval(i);
        }
    }

    /**
     * Active l'evaluation
     * 
     * @param index
     *            evaluation a activer
     * 
     * @return ancien statut d'activation de l'evaluation
     */
    public boolean activateEval(int index) {
        // An index out of range throws IndexOutOfBoundsException.
        return getEvalAt(index).activate();
    }

    /**
     * Ajoute une evaluation a ce gestionnaire
     * 
     * @param newEval
     *            une evaluation
     */
    public void addEval(FWEvaluable newEval) {
        m_evals.add(newEval);
    }

    /**
     * Desactive toutes les evaluations
     */
    public void deactivateAll() {
        int size = size();

        for (int i = 0; i < size; i++) {
            deactivateEval(i);
        }
    }

    /**
     * Desactive l'evaluation
     * 
     * @param index
     *            evaluation a desactiver
     * 
     * @return ancien statut d'activation de l'evaluation
     */
    public boolean deactivateEval(int index) {
        return getEvalAt(index).deactivate();
    }

    /**
     * Methode permettant de lancer l'evaluation de toutes les expressions logiques du gestionnaire.
     * 
     * @return le resultat des evaluations logiques du gestionnaire
     */
    public boolean evaluate() {
        // Short-circuits: AND stops at the first false and OR at the first true, so later
        // evaluations do not run. An inactive evaluation counts as false. An empty manager fails
        // in either mode.
        int size = size();

        // Il n'y a pas d'evaluations, echec
        if (size == 0) {
            return false;
        }

        for (int i = 0; i < size; i++) {
            FWEvaluable tempEval = getEvalAt(i);

            switch (getEvalMode()) {
                case MODE_AND:

                    if (!tempEval.evaluate()) {
                        return false;
                    }

                    break;

                case MODE_OR:

                    if (tempEval.evaluate()) {
                        return true;
                    }

                    break;

                default:
                    break;
            }
        }

        // Reached only when nothing short-circuited: in AND mode all were true, in OR mode all
        // were false. Any other mode value evaluates nothing and returns false.
        return getEvalMode() == MODE_AND;
    }

    /**
     * Accesseur de l'objet d'evaluation a la position specifiee
     * 
     * @param index
     *            position de l'objet evaluable a recuperer
     * 
     * @return un objet d'evaluation
     * 
     * @see FWEvaluable
     */
    public FWEvaluable getEvalAt(int index) {
        return (FWEvaluable) m_evals.get(index);
    }

    /**
     * Accesseur du mode d'evaluation des evaluations
     * 
     * @return le mode d'evaluation des evaluations
     */
    private int getEvalMode() {
        return m_mode;
    }

    /**
     * Retrait de l'evaluation a la position specifiee
     * 
     * @param index
     *            l'index de la position de l'evaluation a retirer
     * 
     * @return L'evaluation retiree
     * 
     * @see FWEvaluable
     */
    public FWEvaluable removeEvalAt(int index) {
        return (FWEvaluable) m_evals.remove(index);
    }

    /**
     * Mutateur du mode d'evaluation des evaluations
     * 
     * @param mode
     * 
     * @return l'ancien mode d'evaluation des evaluations
     */
    public int setEvalMode(int mode) {
        // The mode is not checked. A value other than MODE_AND or MODE_OR makes evaluate() return
        // false.
        int oldMode = getEvalMode();

        m_mode = mode;

        return oldMode;
    }

    /**
     * Accesseur du nombre d'elements d'evaluation de ce gestionnaire
     * 
     * @return un nombre d'elements d'evaluation
     */
    public int size() {
        return m_evals.size();
    }
}
