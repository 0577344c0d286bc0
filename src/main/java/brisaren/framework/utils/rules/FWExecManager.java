/*
 * Holds a rule's actions in insertion order and runs them one after another. An action that has
 * been deactivated is skipped by its own execute, so the list keeps it but it has no effect. The
 * activate and deactivate methods return the previous status.
 */
package brisaren.framework.utils.rules;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * gestionnaire des actions
 * 
 * @see FWRule
 */
public final class FWExecManager implements Serializable {
    private static final long serialVersionUID = 1L;

    private List m_execs = null;

    public FWExecManager() {
        super();
        m_execs = new ArrayList();
    }

    public void activateAll() {
        int size = size();

        for (int i = 0; i < size; i++) {
            activateExec(i);
        }
    }

    /**
     * An index outside the list throws IndexOutOfBoundsException; the same holds for
     * deactivateExec, getExecAt and removeExecAt.
     */
    public boolean activateExec(int index) {
        return getExecAt(index).activate();
    }

    public void addExec(FWExecutable newExec) {
        m_execs.add(newExec);
    }

    public void deactivateAll() {
        int size = size();

        for (int i = 0; i < size; i++) {
            deactivateExec(i);
        }
    }

    public boolean deactivateExec(int index) {
        return getExecAt(index).deactivate();
    }

    /** Methode d'execution de cet objet */
    public void execute() {
        int size = size();

        // Runs in insertion order; an empty list does nothing, and an exception thrown by one
        // action stops the ones after it.
        for (int i = 0; i < size; i++) {
            FWExecutable exec = getExecAt(i);

            exec.execute();
        }
    }

    public FWExecutable getExecAt(int index) {
        return (FWExecutable) m_execs.get(index);
    }

    public FWExecutable removeExecAt(int index) {
        return (FWExecutable) m_execs.remove(index);
    }

    /** @return le nombre d'objets excutables de cet objet */
    public int size() {
        return m_execs.size();
    }
}
