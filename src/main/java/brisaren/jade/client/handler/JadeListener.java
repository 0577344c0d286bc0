package brisaren.jade.client.handler;

/**
 * Interface que tous les objets qui souhaite écouter les évènements d'un handler doivent implémenter.
 * <p>
 * Prenez garde, cette interface doit est implémenté dans tous les autres interfaces de listeners
 * </p>
 */
public interface JadeListener {
}
