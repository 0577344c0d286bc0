/*
 * Keeps one user's menu state: currentMenus maps a display component id to a menu id, and
 * transformations holds one FWMenuTransformation per menu id. Each transformation is created on
 * first use and given this black box, whose package-level getters expose the language, action
 * context, labels and security provider. getMenu resolves a component through its binding, so
 * setCurrentMenu must bind that component first. ensureNodeDoesntExist works on the shared
 * FWMenuCache handler instead of on this user's state.
 */
package brisaren.framework.menu;

import brisaren.framework.menu.ext.FWLabelsProvider;
import brisaren.framework.menu.ext.FWSecurityProvider;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Menus d'un utilisateur (attribut de session <tt>objUserMenu</tt>): quel menu est affiché dans quel composant
 * (<tt>menu</tt>, <tt>options</tt>, <tt>popup</tt>...), et une transformation par menu, filtrée par les droits de
 * l'utilisateur et traduite dans sa langue.
 */
public final class FWMenuBlackBox implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Retire un noeud d'un menu pour tous les utilisateurs (menu en cache).
     */
    public static void ensureNodeDoesntExist(String nodeId, String menuId) throws Exception {
        // An unknown menu id is an error here, while a node id missing from a known menu is simply
        // ignored by removeNode.
        FWMenuHandler handler = FWMenuCache.getInstance().getMenuHandler(menuId);
        if (handler == null) {
            throw new Exception("Menu \"" + menuId + "\" doesn't exist.");
        }
        handler.removeNode(nodeId);
    }

    private String actionContext;
    /**
     * Maps displayId to menuId; binding a display again with setCurrentMenu replaces its previous
     * menu, while that menu's transformation stays cached in transformations.
     */
    private Map currentMenus = new HashMap();
    private FWLabelsProvider labelsProvider;
    private String language;
    private FWSecurityProvider securityProvider;
    private Map transformations = new HashMap();

    /**
     * @param labelsProvider
     *            fournit les libellés (refId)
     * @param securityProvider
     *            filtre les noeuds selon les droits
     * @param language
     *            code ISO de la langue
     * @param actionContext
     *            préfixe des liens du menu (ex. le chemin de contexte suivi de "/")
     */
    public FWMenuBlackBox(FWLabelsProvider labelsProvider, FWSecurityProvider securityProvider, String language,
            String actionContext) {
        this.labelsProvider = labelsProvider;
        this.securityProvider = securityProvider;
        this.language = language;
        this.actionContext = actionContext;
    }

    String getActionContext() {
        return actionContext;
    }

    String getLabel(String refId) {
        // Without a labels provider, every refId resolves to null.
        return (labelsProvider == null) ? null : labelsProvider.getLabel(refId);
    }

    String getLanguage() {
        return language;
    }

    /**
     * Retourne la transformation du menu courant du composant <tt>displayId</tt>.
     * 
     * @exception IllegalArgumentException
     *                si aucun menu n'est lié à ce composant
     */
    public synchronized FWMenuTransformation getMenu(String displayId) throws Exception {
        String menuId = (String) currentMenus.get(displayId);
        if (menuId == null) {
            throw new IllegalArgumentException("No menu bound to [" + displayId + "]");
        }
        return getTransformation(menuId);
    }

    FWSecurityProvider getSecurityProvider() {
        return securityProvider;
    }

    private synchronized FWMenuTransformation getTransformation(String menuId) throws Exception {
        FWMenuTransformation transformation = (FWMenuTransformation) transformations.get(menuId);
        // Creation runs under this object's lock, so one menu id never gets two transformations;
        // the first request builds it, and every later request from any public method reuses it.
        if (transformation == null) {
            transformation = new FWMenuTransformation(menuId, this);
            transformations.put(menuId, transformation);
        }
        return transformation;
    }

    public void setAllParameters(String key, String value, String menuId) throws Exception {
        // Goes through getTransformation, so a menu not yet displayed gets its transformation
        // created here.
        getTransformation(menuId).setAllParameters(key, value);
    }

    public synchronized void setCurrentMenu(String menuId, String displayId) {
        currentMenus.put(displayId, menuId);
    }

    public void setNodeActive(boolean active, String nodeId, String menuId) throws Exception {
        getTransformation(menuId).setNodeActive(active, nodeId);
    }
}
