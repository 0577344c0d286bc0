package brisaren.fweb.taglib.menu;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Exclut un noeud du menu de la balise parente FWMenuSelectorTag.
 * 
 * @param nodeId
 *            identifiant du noeud à exclure
 */

public final class FWMenuExcludeNodeTag extends TagSupport {
    private static final long serialVersionUID = 1L;

    private String m_nodeId = null;

    @Override
    public int doEndTag() throws JspException {
        // This tag must sit directly inside an FWMenuSelectorTag, or the cast fails.
        FWMenuSelectorTag menuPopupTag = (FWMenuSelectorTag) getParent();
        String nodeId = getNodeId();
        if (nodeId != null) {
            menuPopupTag.addUnwantedNodeId(nodeId);
            // Cleared after use so that a reused instance does not exclude the same node again.
            m_nodeId = null;
        }
        return EVAL_PAGE;
    }

    /**
     * @return Returns the nodeId.
     */
    public String getNodeId() {
        return m_nodeId;
    }

    /**
     * @param nodeId
     *            The nodeId to set.
     */
    public void setNodeId(String nodeId) {
        m_nodeId = nodeId;
    }

}
