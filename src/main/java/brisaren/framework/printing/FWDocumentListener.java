/*
 * Provides empty callbacks that a subclass overrides to react to the end of registration or to an
 * aborted print; without an override nothing happens.
 */
package brisaren.framework.printing;

/**
 * Ecouteur de l'enregistrement des documents d'une impression (FWIDocumentManager). Les méthodes ne font rien par
 * défaut : une sous-classe, posée par setDocumentListener, y réagit.
 */
public class FWDocumentListener {

    public FWDocumentListener() {
        super();
    }

    /**
     * Appelée quand l'impression s'est terminée en erreur.
     */
    public void abort() {
    }

    /**
     * Appelée à la fin de l'impression, qu'elle ait réussi ou non.
     */
    public void endRegistering() {
    }
}
