/*
 * Base of the menu tree; isLeaf lets a walker tell leaves from nodes without instanceof.
 */
package brisaren.framework.screens.menu;

import java.io.Serializable;

/**
 * Elément (noeud ou feuille) du menu d'application.
 */
public abstract class FWMenuElement implements Serializable {
    private static final long serialVersionUID = 1L;

    public abstract boolean isLeaf();
}
