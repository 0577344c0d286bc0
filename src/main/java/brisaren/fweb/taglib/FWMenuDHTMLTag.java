/*
 * Writes a script block when the tag closes, defining page functions that drive two script objects
 * named by dhtmlIdMenu and dhtmlIdOption. callOptionMenu copies a menu option onto the menu object
 * and rebinds the option object's data, and setId pushes one section id into both. When
 * showCustomToolTips is on, it also emits a hover tooltip chain. starthover records the text and
 * position, starttip shows the tip after one second, and endtip clears it five seconds later.
 */
package brisaren.fweb.taglib;

import brisaren.jade.client.util.JadeStringUtil;

import javax.servlet.jsp.tagext.BodyTagSupport;

public final class FWMenuDHTMLTag extends BodyTagSupport {

    private static final long serialVersionUID = 1L;

    /**
     * Defaults to oTreeMenu, the object name also hard-coded in FWMenuContainer's collapse and
     * expand buttons.
     */
    private String dhtmlIdMenu = "oTreeMenu";

    private String dhtmlIdOption = "oTreeOption";
    private boolean showCustomToolTips = false;

    /**
     * Name of the page element that starttip and endtip write the tooltip into, used as a bare
     * global identifier in the generated script.
     */
    private String toolTipsId = "result1";

    /**
     * When null, the tooltip shows the hovered node's text attribute; otherwise every node shows
     * this fixed text.
     */
    private String toolTipsText = null;

    @Override
    public int doEndTag() throws javax.servlet.jsp.JspTagException {

        StringBuffer sb = new StringBuffer();
        try {

            sb.append("<script language=\"JavaScript1.2\">\n");
            sb.append("function callOptionMenu(menuOption) {\n");
            sb.append("	" + dhtmlIdMenu + ".menuOption = menuOption;\n");
            sb.append("	" + dhtmlIdOption + ".dataBind();\n");
            sb.append("}\n");
            sb.append("function setId(id) {\n");
            sb.append("	" + dhtmlIdMenu + ".setSectionId = id;\n");
            sb.append("	" + dhtmlIdOption + ".setSectionId = id;\n");
            sb.append("}\n");

            if (showCustomToolTips) {
                sb.append("var myTimer;\n");
                sb.append("var nodeText;\n");
                sb.append("var tipX;\n");
                sb.append("var tipY;\n");
                sb.append("\n");
                sb.append("function starthover(tree)\n");
                sb.append("{\n");
                sb.append("	var myVal = window.event.treeNodeIndex;\n");
                sb.append(" var myNode = document.all[tree].getTreeNode(myVal);\n");
                sb.append("\n");
                // Decided at render time: a non-null toolTipsText is baked into the script as a
                // double-quoted literal.
                if (null != toolTipsText) {
                    sb.append("	nodeText = \"" + toolTipsText + "\";\n");
                } else {
                    sb.append("	nodeText = myNode.getAttribute(\"text\");\n");
                }
                // Offsets the tip 15 pixels right of and below the pointer, so a pointer at (100,
                // 40) places it at (115, 55).
                sb.append(" tipX = window.event.clientX + 15;\n");
                sb.append("	tipY = window.event.clientY + 15;\n");
                sb.append("\n");
                // Both timers are kept in the same myTimer variable, which endtip clears.
                sb.append("	myTimer = window.setTimeout(starttip, 1000);\n");
                sb.append("}\n");
                sb.append("\n");
                sb.append("function starttip()\n");
                sb.append("{\n");
                sb.append("	" + toolTipsId + ".style.backgroundColor = \"infobackground\";\n");
                sb.append("	" + toolTipsId + ".style.position = \"absolute\";\n");
                sb.append("	" + toolTipsId + ".style.left = tipX;\n");
                sb.append("	" + toolTipsId + ".style.top = tipY;\n");
                sb.append("	" + toolTipsId + ".style.border = \"1px solid black\";\n");
                sb.append("	" + toolTipsId + ".innerText = nodeText;\n");
                sb.append("\n");
                sb.append("	myTimer = window.setTimeout(endtip, 5000);\n");
                sb.append("}\n");
                sb.append("\n");
                sb.append("function endtip()\n");
                sb.append("{\n");
                sb.append("" + toolTipsId + ".style.backgroundColor = \"\";\n");
                sb.append("" + toolTipsId + ".innerText = \"\";\n");
                sb.append("" + toolTipsId + ".style.border = \"\";\n");
                sb.append("window.clearTimeout(myTimer);\n");
                sb.append("}\n");
                sb.append("\n");
            }
            sb.append("</script>\n");
            pageContext.getOut().write(sb.toString());
            return (EVAL_PAGE);
        } catch (java.io.IOException e) {
            throw new javax.servlet.jsp.JspTagException("IO Error: " + e.toString());
        }
    }

    public String getDhtmlIdMenu() {
        return dhtmlIdMenu;
    }

    public String getDhtmlIdOption() {
        return dhtmlIdOption;
    }

    /**
     * Returns the flag as the string true or false, words the setter reads back consistently.
     */
    public String getShowCustomToolTips() {
        return "" + showCustomToolTips;
    }

    public String getToolTipsId() {
        return toolTipsId;
    }

    public String getToolTipsText() {
        return toolTipsText;
    }

    public void setDhtmlIdMenu(String value) {
        dhtmlIdMenu = value;
    }

    public void setDhtmlIdOption(String value) {
        dhtmlIdOption = value;
    }

    public void setShowCustomToolTips(String value) {
        // Only blank input or the exact lower-case string false turns the flag off; any other
        // value, such as FALSE or no, turns it on.
        if (JadeStringUtil.isBlank(value) || "false".equals(value)) {
            showCustomToolTips = false;
        } else {
            showCustomToolTips = true;
        }
    }

    public void setToolTipsId(String value) {
        toolTipsId = value;
    }

    public void setToolTipsText(String value) {
        toolTipsText = value;
    }
}
