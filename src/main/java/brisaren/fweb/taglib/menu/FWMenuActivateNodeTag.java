package brisaren.fweb.taglib.menu;

import brisaren.framework.menu.FWMenuBlackBox;

import java.io.IOException;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Cette tag permet d'activer/désactiver un composant du menu HTML. Le menu visé
 * par l'action est spécifié par l'attribut menuId, sinon par la balise parente
 * FWChangeMenu.
 * 
 * 
 * @param menuId
 *            (key) identifiant du menu cible
 * @param active
 *            (key) mais par défaut oui si non spécifié
 * @param nodeId
 *            (key) identifiant du noeud à activer/désactiver
 * 
 */

public final class FWMenuActivateNodeTag extends TagSupport {
    private static final long serialVersionUID = 1L;

    /**
     * Defaults to "yes". Only the exact string "no" deactivates the node.
     */
    private String m_active = "yes";

    private String m_menuId = null;
    private boolean m_menuIdFromParent = false;
    private String m_nodeId = null;

    private transient JspWriter out = null;

    @Override
    public int doEndTag() throws JspException {
        out = pageContext.getOut();
        // The menu id comes from this tag or from an enclosing FWChangeMenuTag. Without one, a
        // message is written and nothing changes.
        if (!(ensureMenuId())) {
            try {
                out.write("Cannot change menu parameter: specified menu is [null].");
            } catch (IOException e) {
            }
            return EVAL_PAGE;
        }
        if (m_nodeId == null) {
            try {
                out.write("Cannot hide node: specified node is [null].");
            } catch (IOException e) {
            }
            return EVAL_PAGE;
        }
        // For example, active="false" still activates the node, since only "no" is treated as off.
        boolean active = !("no".equals(m_active));

        HttpSession theHttpSession = pageContext.getSession();
        // Node state is set on the FWMenuBlackBox kept in the session under "objUserMenu", for the
        // menu named by m_menuId.
        FWMenuBlackBox menuBB = (FWMenuBlackBox) theHttpSession.getAttribute("objUserMenu");

        try {
            menuBB.setNodeActive(active, this.m_nodeId, this.m_menuId);
        } catch (IllegalArgumentException e2) {
        } catch (Exception e) {
        }
        return EVAL_PAGE;
    }

    /**
     * S'assure qu'un menuId est définit.
     * 
     * Le menuId est pris de l'attribut menuId, sinon de la balise parente
     * FWChangeMenuTag.
     * 
     * @return true si un menuId est défini
     */
    private boolean ensureMenuId() {
        // An explicit menuId wins. Otherwise a parent that is not an FWChangeMenuTag, or no parent
        // at all, leaves the id null.
        if (m_menuId == null || m_menuIdFromParent) {
            m_menuId = null;
            Tag parentTag = getParent();
            try {
                FWChangeMenuTag menuTag = (FWChangeMenuTag) parentTag;
                m_menuId = menuTag.getMenuId();
                m_menuIdFromParent = true;
            } catch (RuntimeException e) {
                // m_menuId is null, no more processing
            }
        }
        return m_menuId != null;
    }

    @Override
    public void release() {
        super.release();
        m_menuId = null;
        m_menuIdFromParent = false;
        m_active = "yes";
    }

    public void setActive(String active) {
        m_active = active;
    }

    public void setMenuId(String menuId) {
        m_menuId = menuId;
        m_menuIdFromParent = false;
    }

    public void setNodeId(String nodeId) {
        m_nodeId = nodeId;
    }

}
