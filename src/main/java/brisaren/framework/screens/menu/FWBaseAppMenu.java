/*
 * Keeps the root of the application menu tree and offers a static lookup that fetches the menu
 * stored in a session and searches it by node id.
 */
package brisaren.framework.screens.menu;

import brisaren.globall.api.BISession;

import java.io.Serializable;
import java.rmi.RemoteException;

/**
 * Menu d'application créé par <tt>FWServlet.createMenu</tt> et gardé dans la session sous l'attribut
 * <tt>appMenu</tt>.
 */
public class FWBaseAppMenu implements Serializable {
    private static final String APPLICATION_MENU_KEY = "appMenu";
    private static final long serialVersionUID = 1L;

    /**
     * Retourne le noeud <tt>optionId</tt> du menu d'application de la session, null s'il n'existe pas.
     */
    public static FWMenuNode getOption(BISession session, String optionId) {
        FWBaseAppMenu menu = null;
        try {
            menu = (FWBaseAppMenu) session.getAttribute(FWBaseAppMenu.APPLICATION_MENU_KEY);
        } catch (RemoteException e) {
            return null;
        }
        // Checking optionId here keeps findNode from receiving null, since findNode calls
        // nodeId.equals.
        if ((menu == null) || (optionId == null)) {
            return null;
        }
        return menu.root.findNode(optionId);
    }

    private FWMenuNode root;

    public FWBaseAppMenu(FWMenuNode root) {
        this.root = root;
    }
}
