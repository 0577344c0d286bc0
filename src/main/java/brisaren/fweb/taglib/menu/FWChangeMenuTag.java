package brisaren.fweb.taglib.menu;

import brisaren.framework.menu.FWMenuBlackBox;

/**
 * Cette tag permet de spécifier quel menu doit être actif/affiché lors du
 * prochain rechargement du menu. Si l'attribut showTab désigne un onglet
 * valide, le cadre du menu est rechargé sur cet onglet; sinon le rechargement
 * du menu doit être fait par une autre action.
 * 
 * Les valeurs possibles pour showTab sont: options ou menu
 * 
 * @param menuId
 *            l'identifiant du menu à activer
 * @param displayId
 *            (key) l'identifiant du composant du menu HTML à rafraichir
 * @param showTab
 *            permet de choisir un onglet à afficher (facultatif)
 */

public final class FWChangeMenuTag extends javax.servlet.jsp.tagext.BodyTagSupport {
    private static final long serialVersionUID = 1L;
    private String m_checkAdd = "yes";
    private String m_displayId = null;

    private String m_menuId = null;
    private String m_showTab = null;
    private transient javax.servlet.jsp.JspWriter out = null;

    /**
     * Blocks the change only when the tab to show is "options" and the request's "_method" is
     * "add". Every other tab, including none, passes.
     */
    private boolean checkAddMethod() {
        if ("options".equals(m_showTab)) {
            String _method = pageContext.getRequest().getParameter("_method");
            if ("add".equals(_method)) {
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    @Override
    public int doEndTag() throws javax.servlet.jsp.JspException {
        out = pageContext.getOut();
        // Both ids are required. If one is missing, a message is written into the page and neither
        // the menu nor the tab is touched.
        if (m_menuId == null) {
            try {
                out.write("Cannot change menu: id is null.");
            } catch (java.io.IOException e) {
            }
            return EVAL_PAGE;
        }
        if (m_displayId == null) {
            try {
                out.write("Cannot change menu: displayId is null.");
            } catch (java.io.IOException e) {
            }
            return EVAL_PAGE;
        }
        if (isMenuChangeOk()) {
            javax.servlet.http.HttpSession theHttpSession = pageContext.getSession();
            FWMenuBlackBox menuBB = (FWMenuBlackBox) theHttpSession.getAttribute("objUserMenu");
            // The current menu is stored in the session's FWMenuBlackBox before the tab is
            // validated, so an invalid tab still changes the menu.
            menuBB.setCurrentMenu(m_menuId, m_displayId);
            if (!validateTab()) {
                // An absent tab is silent. Only a tab other than "options" or "menu" writes the
                // warning.
                if (m_showTab != null) {
                    try {
                        out
                                .write("<span color='yellow'>WARNING: invalid menu tab [" + m_showTab + "].</span>");
                    } catch (java.io.IOException e) {
                    }
                }
            } else {
                // on active l'onglet désigné...
                try {
                    // The emitted script needs the page to provide reloadMenuFrame and a frame
                    // reachable as top.fr_menu.
                    out.write("<script>reloadMenuFrame(top.fr_menu, '" + m_showTab + "');</script>");
                } catch (java.io.IOException e) {
                }
            }
        }

        return EVAL_PAGE;
    }

    public String getDisplayId() {
        return m_displayId;
    }

    /**
     * Read by nested FWChangeAllMenuParamsTag and FWMenuActivateNodeTag when they have no menuId
     * of their own.
     */
    public String getMenuId() {
        return m_menuId;
    }

    /**
     * Si checkAdd vaut "yes", on ne fait pas le changement de menu si on
     * essaye de le basculer sur options dans une page qui fait un "add"
     * (paramètre "_method" de la requête HTTP valant "add").
     */
    private boolean isMenuChangeOk() {
        if ("yes".equals(m_checkAdd)) {
            return checkAddMethod();
        } else {
            return true;
        }
    }

    @Override
    public void release() {
        super.release();
        m_displayId = null;
        m_menuId = null;
        m_showTab = null;
        m_checkAdd = "yes";
    }

    /**
     * @param checkAdd
     *            the checkAdd to set
     */
    public void setCheckAdd(String checkAdd) {
        m_checkAdd = checkAdd;
    }

    /**
     * Updates the displayId property.
     * 
     * @param newDisplayId
     *            String
     */
    public void setDisplayId(String newDisplayId) {
        m_displayId = newDisplayId;
    }

    public void setMenuId(String menuId) {
        m_menuId = menuId;
    }

    public void setShowTab(String newTab) {
        m_showTab = newTab;
    }

    /**
     * @return true si l'onglet spécifié est valide
     */
    private boolean validateTab() {
        return ("options".equals(m_showTab) || "menu".equals(m_showTab));
    }
}
