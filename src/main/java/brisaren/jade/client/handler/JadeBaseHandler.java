package brisaren.jade.client.handler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Named holder of listeners. Adding, clearing and removing lock the list itself, so subclasses
 * that touch the list must lock the same object.
 */
public class JadeBaseHandler {

    private List listeners = new ArrayList();
    private String name = "";

    /**
     * Default constructor.
     */
    public JadeBaseHandler() {
		// nothing to do
    }

    /**
     * Construit un handler avec un nom.
     * 
     * @param name
     *            un nom pour le handler.
     */
    public JadeBaseHandler(String name) {
        setName(name);
    }

    /**
     * Retourne la liste interne des listeners de ce handler.
     * 
     * @return la liste interne qui contient 0, 1 ou plusieurs objets de type JadeListener.
     */
    protected List _getListeners() {
        return listeners;
    }

    /**
     * Cette méthode permet d'ajouter un objet qui implémente l'interface JadeListener à un handler.
     * 
     * @param listener
     *            l'objet qui va recevoir les évènements du handler.
     */
    public final void addListener(JadeListener listener) {
        // A listener already present, by equals, is not added twice.
        synchronized (_getListeners()) {
            if (!_getListeners().contains(listener)) {
                _getListeners().add(listener);
            }
        }
    }

    /**
     * Vide la liste des listener du handler.
     */
    public final void clearListenersList() {
        synchronized (_getListeners()) {
            _getListeners().clear();
        }
    }

    /**
     * Retourne le nom du handler.
     * 
     * @return le nom du handler, chaîne vide si pas de nom défini.
     */
    public final String getName() {
        return name;
    }

    /**
     * Retourne un Iterator pour parcourir la liste des listeners du handler.
     * 
     * @return un Iterator pour parcourir la liste des listeners.
     */
    public final Iterator listenersIterator() {
        // The iterator walks the live list without taking its lock. Callers iterating while others
        // add or remove must hold the list's monitor, or the ArrayList iterator fails with
        // ConcurrentModificationException.
        return _getListeners().iterator();
    }

    /**
     * Supprime un listener de la liste.
     * 
     * @param listener
     *            le listener à supprimer.
     */
    public final void removeListener(Object listener) {
        synchronized (_getListeners()) {
            if (_getListeners().contains(listener)) {
                _getListeners().remove(listener);
            }
        }
    }

    /**
     * Défini un nom pour le handler.
     * 
     * @param newName
     *            le nouveau nom du handler.
     */
    public final void setName(String newName) {
        // A null name is stored as empty, so getName and toString never return null.
        if (newName != null) {
            name = newName;
        } else {
            name = "";
        }
    }

    /**
     * Returns the handler's name (getName()).
     * 
     * @return le nom du handler. chaîne vide si pas de nom défini.
     */
    @Override
    public String toString() {
        return getName();
    }
}
