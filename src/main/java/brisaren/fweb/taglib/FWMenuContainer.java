/*
 * Renders a framed tree menu when its tag closes. doEndTag writes an outer black-bordered table
 * whose title row shows nomDuMenu and two clickable spans that call oTreeMenu.collapseAll and
 * oTreeMenu.expandAll, then a mytree:TREEVIEW element, then a column of grey filler rows. The JSP
 * container fills the String fields through the setters before doEndTag runs. The TREEVIEW id
 * comes from idMenu, and its other attributes come from walking menuProperties in order:
 * setAttribute turns each name into a getter call by reflection and keeps only non-blank results.
 * All markup is built in one StringBuffer and written to the page output in a single call.
 */
package brisaren.fweb.taglib;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.JadeCodingUtil;

import java.lang.reflect.Method;

import javax.servlet.jsp.tagext.BodyTagSupport;

public final class FWMenuContainer extends BodyTagSupport {

    private static final long serialVersionUID = 1L;

    private String autoSelect = null;
    private String cfgXMLSrc = null;
    private String expandLevel = null;
    private String idMenu = null;
    private String indent = null;
    private String menuOption = null;

    /**
     * Attribute names copied onto the TREEVIEW element, in this order. Each must match a public
     * getter named get plus the name with its first letter upper-cased, since setAttribute finds
     * the value only that way. idMenu and nomDuMenu are absent because doEndTag writes them
     * itself.
     */
    private String[] menuProperties = { "autoSelect", "cfgXMLSrc", "expandLevel", "indent", "menuOption", "selectedId",
            "selectedNodeIndex", "selectExpands", "showLines", "showLinesSimple", "showPlus", "showToolTip", "target",
            "treeNodeSrc", "treeNodeTypeSrc", "treeNodeXsltSrc", "typeMenu", "onexpand", "oncollapse",
            "onselectedindexchange", "oncheck", "onnodebound", "onnodetypesbound", "onhover", "onunhover" };

    /**
     * Starts as the empty string rather than null, so the title cell is empty when the attribute
     * is never set.
     */
    private String nomDuMenu = "";
    private String oncheck = null;
    private String oncollapse = null;
    private String onexpand = null;
    private String onhover = null;
    private String onnodebound = null;
    private String onnodetypesbound = null;
    private String onselectedindexchange = null;

    private String onunhover = null;
    private String selectedId = null;
    private String selectedNodeIndex = null;
    private String selectExpands = null;
    private String showLines = null;
    private String showLinesSimple = null;
    private String showPlus = null;
    private String showToolTip = null;
    private String target = null;
    private String treeNodeSrc = null;
    private String treeNodeTypeSrc = null;
    private String treeNodeXsltSrc = null;
    private String typeMenu = null;

    @Override
    public int doEndTag() throws javax.servlet.jsp.JspTagException {
        // All output is accumulated here and written once at the end, so an IOException can only
        // come from that final write.
        StringBuffer bf = new StringBuffer();

        try {
            bf.append("<table border=\"0\" width=\"100%\" height=\"100%\" CELLSPACING=\"1\" CELLPADDING=\"0\" bgcolor=\"black\" id=\"Main_menu\">\n");
            bf.append("	<tr>\n");
            bf.append("		<td>\n");
            bf.append("		<table CELLSPACING=\"0\" CELLPADDING=\"0\" width=\"100%\" height=\"100%\">\n");
            bf.append("			<tr class=\"title\">\n");
            bf.append("				<td><b>" + getNomDuMenu() + "</b></td>\n");
            bf.append("				<td align=\"right\"><font face=\"webdings\"> <SPAN \n");
            bf.append("				onMouseOver=\"changeOver(this)\" onMouseOut=\"changeOut(this)\"\n");
            // The two spans act on the script object oTreeMenu whatever idMenu is; that name is
            // also the default dhtmlIdMenu of FWMenuDHTMLTag.
            bf.append("					onclick=\"oTreeMenu.collapseAll(-2);\" style=\"cursor: pointer\">4</span><span \n");
            bf.append("					onMouseOver=\"changeOver(this)\" onMouseOut=\"changeOut(this)\" \n");
            bf.append("					onclick=\"oTreeMenu.expandAll(2);\" style=\"cursor: pointer\">6</span></font> \n");
            bf.append("				</td>\n");
            bf.append("			</tr>\n");
            bf.append("		</table>\n");
            bf.append("		</td>\n");
            bf.append("	</tr>\n");
            bf.append("	<tr height=\"100%\">\n");
            bf.append("		<td>\n");
            bf.append("		<table height=\"100%\" border=\"0\" CELLSPACING=\"0\" CELLPADDING=\"4\" \n");
            bf.append("			width=\"100%\" bgcolor=\"#B3C4DB\">\n");
            bf.append("			<tr valign=\"top\">\n");
            bf.append("				<td>\n");

            // The id is written unconditionally from idMenu, outside the menuProperties loop, so
            // an unset idMenu is rendered as the text null by string concatenation.
            bf.append("<mytree:TREEVIEW id=\"" + getIdMenu() + "\"");

            // Each name adds at most one attribute, in array order; for example a showLines value
            // of true yields showLines="true" after the id.
            int length = menuProperties.length;
            for (int i = 0; i < length; i++) {
                setAttribute(menuProperties[i], bf);
            }
            // Self-closing the element here means this tag never gives the TREEVIEW any body
            // content.
            bf.append("/>\n");

            bf.append("</td>\n");
            bf.append("			</tr>\n");
            bf.append("			<tr>\n");
            bf.append("				<td bgcolor=\"#444444\"></td>\n");
            bf.append("			</tr>\n");
            bf.append("			<tr>\n");
            bf.append("				<td bgcolor=\"#888888\"></td>\n");
            bf.append("			</tr>\n");
            bf.append("			<tr>\n");
            bf.append("				<td bgcolor=\"#aaaaaa\"></td>\n");
            bf.append("			</tr>\n");
            bf.append("			<tr>\n");
            bf.append("				<td bgcolor=\"#cccccc\"></td>\n");
            bf.append("			</tr>\n");
            bf.append("			<tr>\n");
            bf.append("				<td bgcolor=\"#dddddd\"></td>\n");
            bf.append("			</tr>\n");
            bf.append("			<tr>\n");
            bf.append("				<td bgcolor=\"#eeeeee\"></td>\n");
            bf.append("			</tr>\n");
            bf.append("			<tr bgcolor=\"#eeeeee\" height=\"100%\" width=\"100%\">\n");
            bf.append("				<td></td>\n");
            bf.append("			</tr>\n");
            bf.append("		</table>\n");
            bf.append("		</td>\n");
            bf.append("	</tr>\n");
            bf.append("</table>\n");
            pageContext.getOut().write(bf.toString());
            // EVAL_PAGE tells the container to keep processing the rest of the JSP after this tag.
            return (EVAL_PAGE);
        } catch (java.io.IOException e) {
            // Write failures are rethrown as JspTagException carrying the original exception's
            // text, since doEndTag declares only that exception.
            throw new javax.servlet.jsp.JspTagException("IO Error: " + e.toString());
        }
    }

    /**
     * Getters whose names match menuProperties are called reflectively by setAttribute, so
     * renaming or removing one drops that attribute from the TREEVIEW output.
     */
    public String getAutoSelect() {
        return autoSelect;
    }

    public String getCfgXMLSrc() {
        return cfgXMLSrc;
    }

    public String getExpandLevel() {
        return expandLevel;
    }

    public String getIdMenu() {
        return idMenu;
    }

    public String getIndent() {
        return indent;
    }

    public String getMenuOption() {
        return menuOption;
    }

    public String getNomDuMenu() {
        return nomDuMenu;
    }

    public String getOncheck() {
        return oncheck;
    }

    public String getOncollapse() {
        return oncollapse;
    }

    public String getOnexpand() {
        return onexpand;
    }

    public String getOnhover() {
        return onhover;
    }

    public String getOnnodebound() {
        return onnodebound;
    }

    public String getOnnodetypesbound() {
        return onnodetypesbound;
    }

    public String getOnselectedindexchange() {
        return onselectedindexchange;
    }

    public String getOnunhover() {
        return onunhover;
    }

    public String getSelectedId() {
        return selectedId;
    }

    public String getSelectedNodeIndex() {
        return selectedNodeIndex;
    }

    public String getSelectExpands() {
        return selectExpands;
    }

    public String getShowLines() {
        return showLines;
    }

    public String getShowLinesSimple() {
        return showLinesSimple;
    }

    public String getShowPlus() {
        return showPlus;
    }

    public String getShowToolTip() {
        return showToolTip;
    }

    public String getTarget() {
        return target;
    }

    public String getTreeNodeSrc() {
        return treeNodeSrc;
    }

    public String getTreeNodeTypeSrc() {
        return treeNodeTypeSrc;
    }

    public String getTreeNodeXsltSrc() {
        return treeNodeXsltSrc;
    }

    public String getTypeMenu() {
        return typeMenu;
    }

    // Reads the property through its getter and appends it as an attribute when not blank
    private void setAttribute(String property, StringBuffer buf) {
        String fieldName = property;

        // Upper-cases only the first character to build the getter name: showToolTip becomes
        // ShowToolTip, then getShowToolTip. A zero-length property would make substring(0, 1)
        // throw outside any try, but every listed name is non-empty.
        fieldName = fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);

        // getClass returns FWMenuContainer itself since the class is final, and getMethod only
        // finds public methods, which every getter here is.
        Class thisClass = this.getClass();
        String methodName = "get" + fieldName;
        Method method = null;

        try {
            // A failed lookup is reported through JadeCodingUtil.catchException; if that returns,
            // method stays null and the property is skipped below.
            method = thisClass.getMethod(methodName);
        } catch (NoSuchMethodException e) {
            JadeCodingUtil.catchException(this, "setAttribute()", e);

        }

        String value = null;
        if (method != null) {
            try {
                // The cast assumes a String-returning getter; a failed cast or invocation is
                // caught by the general handler and nothing is appended for that property.
                value = (String) method.invoke(this);

                if (!JadeStringUtil.isBlank(value)) {
                    // The leading space keeps each attribute separated from the id and from the
                    // previous attribute.
                    buf.append(" " + property + "=\"" + value + "\"");
                }
            } catch (Exception e) {
                JadeCodingUtil.catchException(this, "setAttribute()", e);

            }
        }
    }

    /**
     * The setters store the tag attribute values unchanged, except setNomDuMenu, which normalizes
     * empty values.
     */
    public void setAutoSelect(String value) {
        autoSelect = value;
    }

    public void setCfgXMLSrc(String value) {
        cfgXMLSrc = value;

        System.out.println(value);
    }

    public void setExpandLevel(String value) {
        expandLevel = value;
    }

    public void setIdMenu(String value) {
        idMenu = value;
    }

    public void setIndent(String value) {
        indent = value;
    }

    public void setMenuOption(String value) {
        menuOption = value;
    }

    public void setNomDuMenu(String value) {
        // A value JadeStringUtil.isEmpty reports as empty is stored as the empty string, matching
        // the field's initial value.
        if (JadeStringUtil.isEmpty(value)) {
            value = "";
        }
        nomDuMenu = value;
    }

    public void setOncheck(String value) {
        oncheck = value;
    }

    public void setOncollapse(String value) {
        oncollapse = value;
    }

    public void setOnexpand(String value) {
        onexpand = value;
    }

    public void setOnhover(String value) {
        onhover = value;
    }

    public void setOnnodebound(String value) {
        onnodebound = value;
    }

    public void setOnnodetypesbound(String value) {
        onnodetypesbound = value;
    }

    public void setOnselectedindexchange(String value) {
        onselectedindexchange = value;
    }

    public void setOnunhover(String value) {
        onunhover = value;
    }

    public void setSelectedId(String value) {
        selectedId = value;
    }

    public void setSelectedNodeIndex(String value) {
        selectedNodeIndex = value;
    }

    public void setSelectExpands(String value) {
        selectExpands = value;
    }

    public void setShowLines(String value) {
        showLines = value;
    }

    public void setShowLinesSimple(String value) {
        showLinesSimple = value;
    }

    public void setShowPlus(String value) {
        showPlus = value;
    }

    public void setShowToolTip(String value) {
        showToolTip = value;
    }

    public void setTarget(String value) {
        target = value;
    }

    public void setTreeNodeSrc(String value) {
        treeNodeSrc = value;
    }

    public void setTreeNodeTypeSrc(String value) {
        treeNodeTypeSrc = value;
    }

    public void setTreeNodeXsltSrc(String value) {
        treeNodeXsltSrc = value;
    }

    public void setTypeMenu(String value) {
        typeMenu = value;
    }
}
