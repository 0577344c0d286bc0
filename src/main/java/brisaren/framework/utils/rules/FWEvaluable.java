package brisaren.framework.utils.rules;

import java.io.Serializable;

/**
 * Definition d'un objet evaluable. Cet objet doit implementer la methode d'evaluation eval.
 */
@SuppressWarnings("serial")
public abstract class FWEvaluable implements Serializable {
    /**
     * New evaluations start active.
     */
    private boolean m_active = true;

    /**
     * Active cet objet evaluable
     * 
     * @return Ancien status de ce composant
     */
    public final boolean activate() {
        // Returns the previous status so the caller can restore it afterwards.
        boolean oldStatus = isActive();

        m_active = true;

        return oldStatus;
    }

    /**
     * Desactive cet objet evaluable
     * 
     * @return Ancien status de ce composant
     */
    public final boolean deactivate() {
        boolean oldStatus = isActive();

        m_active = false;

        return oldStatus;
    }

    /**
     * Methode d'evaluation de cet objet evaluable
     * 
     * @return le resultat logique de l'evaluation de cet ojet
     */
    abstract protected boolean eval();

    /**
     * Si cette evaluation est active, alors il y a un appel de la sous-methode d'evaluation eval Si l'evaluation est
     * inactive, alors l'objet retourne systematiquement false
     * 
     * @return le resultat logique de l'evaluation
     * 
     * @see #eval()
     */
    public final boolean evaluate() {
        // Inactive yields false, which fails the whole rule in AND mode but is simply skipped over
        // in OR mode.
        if (isActive()) {
            return eval();
        }

        return false;
    }

    /**
     * Accesseur du status d'activation de cet objet evaluable
     * 
     * @return Status d'activation de cet objet evaluable
     */
    protected final boolean isActive() {
        return m_active;
    }
}
