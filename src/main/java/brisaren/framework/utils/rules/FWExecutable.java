package brisaren.framework.utils.rules;

import java.io.Serializable;

/**
 * Definition d'un objet executable. Cet objet doit implementer la methode d'execution exec.
 */
@SuppressWarnings("serial")
public abstract class FWExecutable implements Serializable {
    /**
     * New executables start active.
     */
    private boolean m_active = true;

    /**
     * Active cet objet executable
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
     * Desactive cet objet executable
     * 
     * @return Ancien status de ce composant
     */
    public final boolean deactivate() {
        boolean oldStatus = isActive();

        m_active = false;

        return oldStatus;
    }

    /**
     * Methode d'execution de cet objet executable
     */
    abstract protected void exec();

    /**
     * Si cette execution est active, alors il y a un appel de la sous-methode d'execution exec Si le status
     * d'activation est false, alors aucune execution n'est performee
     * 
     * @see #exec()
     */
    public final void execute() {
        // An inactive executable does nothing and raises no error.
        if (isActive()) {
            exec();
        }
    }

    /**
     * Accesseur du status d'activation de cet objet executable
     * 
     * @return Status d'activation de cet objet executable
     */
    protected final boolean isActive() {
        return m_active;
    }
}
