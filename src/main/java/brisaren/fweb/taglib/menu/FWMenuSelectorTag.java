/*
 * Renders a JSP popup menu. The first tag on a page writes an empty container span. Each tag then
 * writes a script that defines a numbered createMenuPopup_N function, which builds an HTML table
 * holding a select list in the JS string FWOptionSelectorButton_str and passes it to
 * FWOptionSelectorButton_win.populate, followed by a button that calls that function. Options come
 * from an optional detail entry plus the nodes of a session menu object, copied into a fresh DOM
 * document with its generated context and read back for labels and actions. Page-scope attributes
 * share the container flag and the popup counter between tags on one page, and every per-tag field
 * is reset at the end of doEndTag.
 */
package brisaren.fweb.taglib.menu;

import brisaren.framework.menu.FWMenuBlackBox;
import brisaren.framework.menu.FWMenuTransformation;
import brisaren.globall.db.BSession;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.client.xml.JadeXmlUtil;
import brisaren.jade.log.JadeLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class FWMenuSelectorTag extends BodyTagSupport {

    /**
     * Header text used when neither labelId nor label holds non-blank text.
     */
    private static final String DEFAULT_OPTIONS_LABEL = "Options";
    /**
     * Shared builder created once in the static initializer below and used to make a new document
     * on each render.
     */
    private static DocumentBuilder m_docBuilder = null;

    /**
     * Returns null both when the node has no attribute map and when the named attribute is absent,
     * so callers treat null as "not given".
     */
    static String getAttribute(Element node, String attributeName) {
        NamedNodeMap attrs = node.getAttributes();
        if (attrs == null) {
            return null;
        }

        Node attrib = attrs.getNamedItem(attributeName);
        if (attrib == null) {
            return null;
        }

        return attrib.getNodeValue();
    }

    /**
     * Looks only at direct children, not deeper descendants, and keeps matching elements in
     * document order; returns an empty list when none match.
     */
    static ArrayList getChildElements(Node anElement, String tagName) {
        ArrayList result = new ArrayList();
        NodeList subnodes = anElement.getChildNodes();
        for (int i = 0; i < subnodes.getLength(); i++) {
            Node tmpNode = subnodes.item(i);
            if (tmpNode.getNodeType() == Node.ELEMENT_NODE) {
                Element tmpEl = (Element) tmpNode;
                if (tagName.equalsIgnoreCase(tmpEl.getTagName())) {
                    result.add(tmpNode);
                }
            }
        }

        return result;
    }

    /**
     * Same case-insensitive match as getChildElements but stops at the first direct child element,
     * returning null when there is none.
     */
    private static Element getFirstNamedTagFrom(Element node, String tagName) {
        NodeList childs = node.getChildNodes();
        Node currNode = null;
        for (int i = 0; i < childs.getLength(); i++) {
            currNode = childs.item(i);
            if (currNode.getNodeType() == Node.ELEMENT_NODE) {
                if (tagName.equalsIgnoreCase(currNode.getNodeName())) {
                    return (Element) currNode;
                }
            }
        }

        return null;
    }

    /**
     * Only TEXT_NODE children match, so comment and CDATA children are skipped; returns null for
     * an element without direct text.
     */
    public static Node getFirstTextNode(Node node) {
        NodeList childs = node.getChildNodes();
        Node currNode = null;
        for (int i = 0; i < childs.getLength(); i++) {
            currNode = childs.item(i);
            if (currNode.getNodeType() == Node.TEXT_NODE) {
                return currNode;
            }
        }

        return null;
    }

    static {
        m_docBuilder = null;
        // A ParserConfigurationException is caught here and leaves m_docBuilder null.
        DocumentBuilderFactory docFact = DocumentBuilderFactory.newInstance();
        try {
            m_docBuilder = docFact.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
        }
    }

    private static final long serialVersionUID = 1L;

    /**
     * Page-scope key of a Boolean set once the container span has been written on the current
     * page.
     */
    private static final String OBJ_FIRST_WRITING_IN_PAGE = "firstWritingInPage";

    /**
     * Page-scope key of an Integer counting popups already rendered on the page; its value before
     * incrementing becomes the popup id.
     */
    private static final String OBJ_POPUP_COUNTER = "menuPopupCounter";

    /**
     * CSS height for the popup table; null or empty omits the style attribute.
     */
    private String height = null;

    private String m_detailLabel = null;
    private String m_detailLabelId = null;
    private String m_detailLink = null;
    /**
     * Ids of top-level menu nodes to drop, matched against each node's id attribute and cleared
     * after every render.
     */
    private final List m_excludedNodes = new ArrayList();

    private String m_label = null;
    private String m_labelId = null;

    /**
     * Name of the menu passed to setCurrentMenu; doEndTag throws if it is blank.
     */
    private String m_menu = "";

    /**
     * Parameter values keyed by name that replace the XML values in generated actions; the same
     * map is handed to createContext.
     */
    private final Map m_parameters = new HashMap();

    /**
     * JavaScript expression of the frame whose location the chosen option sets; this default is
     * restored after each render.
     */
    private String m_target = "top.fr_main";

    /**
     * Read from the session attribute objSession at the start of each render to resolve label ids,
     * and set back to null at the end.
     */
    private BSession m_userSession = null;

    public FWMenuSelectorTag() {
        super();
    }

    public void addUnwantedNodeId(String nodeId) {
        m_excludedNodes.add(nodeId);
    }

    /**
     * The value ends up inside an HTML attribute that sits inside a JavaScript string.
     * HTML-special characters become entities. Backslash, CR, LF, U+2028 and U+2029 become JS
     * escapes, because any of them raw would break or end the literal. Example: a"b\c gives
     * a&quot;b\\c.
     */
    private static String escapeForScriptedAttribute(String value) {
        StringBuffer buf = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&':
                    buf.append("&amp;");
                    break;
                case '<':
                    buf.append("&lt;");
                    break;
                case '>':
                    buf.append("&gt;");
                    break;
                case '"':
                    buf.append("&quot;");
                    break;
                case '\'':
                    buf.append("&#39;");
                    break;
                case '\\':
                    buf.append("\\\\");
                    break;
                case '\n':
                    buf.append("\\n");
                    break;
                case '\r':
                    buf.append("\\r");
                    break;
                case 0x2028:
                    buf.append("\\u2028");
                    break;
                case 0x2029:
                    buf.append("\\u2029");
                    break;
                default:
                    buf.append(c);
            }
        }
        return buf.toString();
    }

    /**
     * Concatenates the actionContext value, the command and the parameters. Example: context
     * "/app/", command "list.do", parameters a=1 and b=2 give "/app/list.do?a=1&b=2". Without an
     * action element the result is only the context prefix, or an empty string.
     */
    private String determineActionFrom(Element tmpEl, Element contextNode) {
        Element actionContext = getFirstNamedTagFrom(contextNode, "actionContext");
        String context = null;
        if (actionContext != null) {
            context = getAttribute(actionContext, "value");
        }
        Element actionEl = getFirstNamedTagFrom(tmpEl, "action");
        String command = null;
        List parameters = null;
        if (actionEl != null) {
            command = getAttribute(actionEl, "command");
            parameters = getChildElements(actionEl, "parameter");
        }
        StringBuffer finalCommand = new StringBuffer();
        if (context != null) {
            finalCommand.append(context);
        }
        if (command != null) {
            finalCommand.append(command);
            // parameters is non-null here, because command is only set in the branch that also
            // fills parameters.
            if (parameters.size() > 0) {
                finalCommand.append('?');
            }
            for (int i = 0; i < parameters.size(); i++) {
                Element tmpParam = (Element) parameters.get(i);
                finalCommand.append(stringifyParam(tmpParam));
                // The separator goes only between parameters, so none trails the last one.
                if (i < parameters.size() - 1) {
                    finalCommand.append('&');
                }
            }
        }
        return finalCommand.toString();
    }

    /**
     * Resolution order: a refId resolved through the user session, then the language child whose
     * iso matches the context language, then the label's defaultValue. Example: a label with
     * defaultValue "Edit" and no matching language child yields "Edit".
     */
    private String determineLabelFrom(Element tmpEl, Element contextNode) {
        Element labelEl = getFirstNamedTagFrom(tmpEl, "label");
        String refId = getAttribute(labelEl, "refId");
        if (refId != null) {
            return m_userSession.getLabel(refId);
        } else {
            Element languageElement = getFirstNamedTagFrom(contextNode, "language");
            String isoLanguage = getAttribute(languageElement, "value");
            String isoedLabel = getIsoedLabelForLanguage(tmpEl, isoLanguage);
            if (isoedLabel != null) {
                return isoedLabel;
            } else {
                return getAttribute(labelEl, "defaultValue");
            }
        }
    }

    @Override
    public int doEndTag() throws JspTagException {
        JspWriter out = pageContext.getOut();

        // Fetched on every render because the handler instance can serve several requests, and
        // this field is nulled at the end.
        m_userSession = (BSession) pageContext.getSession().getAttribute("objSession");
        try {
            // Checked before this tag writes anything, so a blank menu name produces no output
            // from it.
            if (JadeStringUtil.isBlank(m_menu)) {
                throw new JspTagException("Exception creating menu popup: no menu specified.");
            }

            // Writes the container span only for the first popup on the page.
            writeMenuContainer(pageContext);

            // The first popup on a page gets id 0, the next one 1, and so on.
            int popupCountId = incPopupCount(pageContext);

            // The order is fixed: the header opens the function and the select, the detail and the
            // options append option lines, and the end closes the select and the script and then
            // writes the button.
            StringBuffer menuHeader = new StringBuffer();
            writeHeader(popupCountId, menuHeader);
            out.write(menuHeader.toString());

            writeDetail(out);

            writeOptions(out);

            StringBuffer menuEnd = new StringBuffer();
            writeEnd(popupCountId, menuEnd);
            out.write(menuEnd.toString());
        } catch (IOException e) {
            throw new JspTagException("IO Error: " + e.toString());
        }

        // Restores every field to its initial value so the next use of this handler starts without
        // attributes from the previous tag.
        m_parameters.clear();
        m_excludedNodes.clear();
        m_menu = "";
        m_label = null;
        m_target = "top.fr_main";
        m_detailLabel = null;
        m_detailLink = null;
        m_detailLabelId = null;
        m_labelId = null;
        m_userSession = null;
        height = null;

        return Tag.EVAL_PAGE;
    }

    /**
     * Returns the detail label text: a non-blank detailLabelId resolved through the session wins
     * over the literal detailLabel. A null result suppresses the detail option in writeDetail.
     */
    private String getDetailLabelId() {
        if ((m_detailLabelId != null) && (m_detailLabelId.trim().length() > 0)) {
            if (m_userSession != null) {
                return m_userSession.getLabel(m_detailLabelId);
            } else {
                return "[no user session to resolve " + m_detailLabelId + "]";
            }

        } else if ((m_detailLabel != null) && (m_detailLabel.trim().length() > 0)) {
            return m_detailLabel;
        } else {
            return null;
        }
    }

    /**
     * Scans the language children of the node's label and returns the text of the first one whose
     * iso attribute matches case-insensitively, or null when none matches.
     */
    private String getIsoedLabelForLanguage(Element nodeElement, String isoLanguage) {
        Element labelElement = getFirstNamedTagFrom(nodeElement, "label");
        List candidates = getChildElements(labelElement, "language");
        for (int i = 0; i < candidates.size(); i++) {
            Element tmpEl = (Element) candidates.get(i);
            String tmpIso = getAttribute(tmpEl, "iso");
            if (isoLanguage.equalsIgnoreCase(tmpIso)) {
                return getFirstTextNode(tmpEl).getNodeValue();
            }
        }
        return null;
    }

    /**
     * Same priority as the detail label (id through the session, then literal text), falling back
     * to DEFAULT_OPTIONS_LABEL.
     */
    private String getOptionsLabel() {
        if ((m_labelId != null) && (m_labelId.trim().length() > 0)) {
            if (m_userSession != null) {
                return m_userSession.getLabel(m_labelId);
            } else {
                return "[no user session to resolve " + m_labelId + "]";
            }
        } else if ((m_label != null) && (m_label.trim().length() > 0)) {
            return m_label;
        } else {
            return FWMenuSelectorTag.DEFAULT_OPTIONS_LABEL;
        }
    }

    /**
     * Returns the current count and stores count plus one, so each popup on a page gets a distinct
     * id; the count restarts on each new page context.
     */
    private int incPopupCount(PageContext pageContext) {
        Integer pageCounter = (Integer) pageContext.getAttribute(FWMenuSelectorTag.OBJ_POPUP_COUNTER);
        if (pageCounter == null) {
            pageCounter = new Integer(0);
        }
        int counter = pageCounter.intValue();
        pageContext.setAttribute(FWMenuSelectorTag.OBJ_POPUP_COUNTER, new Integer(counter + 1));
        return counter;
    }

    /**
     * Removes through the iterator so the list can shrink while it is being walked. Nodes without
     * an id attribute, or with an empty one, are always kept.
     */
    private void removeExcludedNodes(List allNodes) {
        Iterator iter = allNodes.iterator();
        while (iter.hasNext()) {
            Element el = (Element) iter.next();
            String nodeId = JadeXmlUtil.getAttribute(el, "id");
            if ((nodeId != null) && (nodeId.length() != 0)) {
                if (m_excludedNodes.contains(nodeId)) {
                    iter.remove();
                }
            }
        }
    }

    public void setDetailLabel(String detailLabel) {
        this.m_detailLabel = detailLabel;
    }

    public void setDetailLabelId(String detailLabelId) {
        this.m_detailLabelId = detailLabelId;
    }

    public void setDetailLink(String detailLink) {
        this.m_detailLink = detailLink;
    }

    public void setHeight(String aNewHeight) {
        height = aNewHeight;
    }

    public void setLabel(String newLabel) {
        m_label = newLabel;
    }

    public void setLabelId(String labelId) {
        this.m_labelId = labelId;
    }

    public void setMenu(String newMenu) {
        m_menu = newMenu;
    }

    /**
     * A value set here replaces the XML value of the parameter with the same name in every
     * generated action.
     */
    void setParameter(String key, String value) {
        m_parameters.put(key, value);
    }

    public void setTarget(String newTarget) {
        m_target = newTarget;
    }

    /**
     * Builds "name=value", where an entry in m_parameters wins over the XML value attribute.
     * Example: XML name="id" value="1" plus setParameter("id", "42") gives "id=42". A missing
     * value with no override is written as the text null.
     */
    private Object stringifyParam(Element tmpParam) {
        String name = getAttribute(tmpParam, "name");
        String value = getAttribute(tmpParam, "value");
        if (m_parameters.containsKey(name)) {
            value = (String) m_parameters.get(name);
        }
        return name + '=' + value;

    }

    /**
     * Writes a leading option only when a label resolves and the detail link is non-empty.
     */
    private void writeDetail(JspWriter out) throws IOException {
        String detailLabel = getDetailLabelId();
        if ((detailLabel == null) || (m_detailLink == null)) {
            return;
        } else {
            if(m_detailLink.length()<1){
                return;
            }
            StringBuffer buff = new StringBuffer();
            buff.append("FWOptionSelectorButton_str +=\t'<option value=\"");
            buff.append(escapeForScriptedAttribute(m_detailLink));
            buff.append("\">");
            // Apostrophes in the label become &#39; because the emitted JavaScript string is
            // delimited by single quotes.
            buff.append(detailLabel.replace("'", "&#39;"));
            buff.append("</option>';");

            out.write(buff.toString());
        }
    }

    /**
     * Closes the select, table, function and script, then writes a button named and identified as
     * item<N>. Its onClick first builds popup N and then calls doPopupAction with that button.
     */
    private void writeEnd(int popupCountId, StringBuffer menuEnd) {

        menuEnd.append("\t\t\t\tFWOptionSelectorButton_str +=\t\"</select></td></tr>\";\n");

        menuEnd.append("FWOptionSelectorButton_str +=\"</table>\"\n");
        menuEnd.append("FWOptionSelectorButton_win.populate(FWOptionSelectorButton_str);}/*]]>*/</script>\n");

        menuEnd.append("<input class='FWOptionSelectorButton' type='button' name='item");
        menuEnd.append(popupCountId);
        menuEnd.append("' id='item");
        menuEnd.append(popupCountId);
        menuEnd.append("' value='");
        menuEnd.append(0);
        menuEnd.append("' title='-' ");
        menuEnd.append("onClick=\"createMenuPopup_");
        menuEnd.append(popupCountId);
        menuEnd.append("(); doPopupAction('item");
        menuEnd.append(popupCountId);
        menuEnd.append("', item");
        menuEnd.append(popupCountId);
        menuEnd.append(")\" />");
        // Shortcut digits are shown only for the first nine popups: ids 0 to 8 display 1 to 9.
        if (popupCountId < 9) {
            menuEnd.append("<span class=\"menuPopupShortcut\">");
            menuEnd.append(popupCountId + 1);
            menuEnd.append("</span>");
        }
    }

    /**
     * Expects the structure document/menu/nodes and returns without output when there is no nodes
     * element. The context element is read from the same root.
     */
    private void writeHardcodedMenu(Document doc, JspWriter out) throws IOException {
        Element rootNode = doc.getDocumentElement();
        Element menuNode = getFirstNamedTagFrom(rootNode, "menu");
        Element firstLevelNodes = getFirstNamedTagFrom(menuNode, "nodes");
        if (firstLevelNodes == null) {
            return;
        }
        Element contextNode = getFirstNamedTagFrom(rootNode, "context");
        List allNodes = getChildElements(firstLevelNodes, "node");


        removeExcludedNodes(allNodes);

        ListIterator lIt = allNodes.listIterator();
        while (lIt.hasNext()) {
            Element tmpEl = (Element) lIt.next();
            String label = determineLabelFrom(tmpEl, contextNode);
            String action = determineActionFrom(tmpEl, contextNode);
            // Each remaining top-level node becomes one option. The action is escaped because it
            // sits inside a single-quoted HTML attribute within a double-quoted JavaScript string.
            out.print("FWOptionSelectorButton_str +=\"<option value='" + escapeForScriptedAttribute(action) + "'>" + label + "</option>\";");
        }
    }

    /**
     * Opens createMenuPopup_N and starts the table. The header row holds a close link and the
     * options label. In the select that follows, a click or Enter sends m_target to the selected
     * option's value, and Escape hides the popup and restores the old focus.
     */
    private void writeHeader(int popupCountId, StringBuffer menuHeader) {
        String computedTableStyle = "";
        // Example: height "200px" gives " style='height:200px'" on the table tag.
        if (!JadeStringUtil.isEmpty(height)) {
            computedTableStyle = " style='height:" + height + "'";
        }
        menuHeader.append("<script type='text/javascript'>/*<![CDATA[*/function createMenuPopup_");
        menuHeader.append(popupCountId);
        menuHeader.append("() {\n");
        menuHeader.append("\tFWOptionSelectorButton_str = \"\";\n");
        menuHeader.append("FWOptionSelectorButton_str +=\"<table" + computedTableStyle
                + " class='menuPopupMainStyle' colspan='0' cellspacing='0'>\";\n");
        menuHeader.append("\tFWOptionSelectorButton_str +=\t\"<tr bgcolor='#e0e0e0'>\";\n");
        menuHeader.append("\tFWOptionSelectorButton_str +=\t\t\"<td valign='top'>\"\n");
        menuHeader
                .append("\tFWOptionSelectorButton_str +=\t\t\t\"<a class='FWOptionSelectorButton' href='javascript:FWOptionSelectorButton_win.hidePopup();if(FWOptionSelectorButton_oldFocus!=null)FWOptionSelectorButton_oldFocus.focus();'>x</a>\";\n");
        menuHeader.append("\tFWOptionSelectorButton_str +=\t\t\t\"");
        menuHeader.append(getOptionsLabel());
        menuHeader.append("\";\n");
        menuHeader.append("\tFWOptionSelectorButton_str +=\t\t\"</td>\"\n");
        menuHeader.append("\tFWOptionSelectorButton_str +=\t\"</tr>\";\n");
        menuHeader.append("\tFWOptionSelectorButton_str +=\t\"<tr height='100%'>\";\n");
        menuHeader.append("FWOptionSelectorButton_str +=\t\t\"<td valign='top'>\";\n");
        menuHeader
                .append("FWOptionSelectorButton_str +=\t\t\t\"<select class='FWOptionSelectorSelect' id='FWOptionSelectorButton_theListe' onClick='");
        menuHeader.append(m_target);
        menuHeader.append(".location.href=this.value' onKeyDown='if(event.keyCode==13){");
        menuHeader.append(m_target);
        menuHeader
                .append(".location.href=this.value}if(event.keyCode==27){FWOptionSelectorButton_win.hidePopup();if(FWOptionSelectorButton_oldFocus!=null)FWOptionSelectorButton_oldFocus.focus();}' size='5'>\";\n");
    }

    /**
     * The Boolean page attribute ensures the span is written at most once per page.
     */
    private void writeMenuContainer(PageContext pageContext) throws IOException {
        Boolean alreadyWritten = (Boolean) pageContext.getAttribute(FWMenuSelectorTag.OBJ_FIRST_WRITING_IN_PAGE);
        if ((alreadyWritten != null) && (alreadyWritten.booleanValue())) {
            return;
        }
        JspWriter out = pageContext.getOut();
        out.write("<span id=\"FWOptionSelectorButton_myDiv\"></span>");
        pageContext.setAttribute(FWMenuSelectorTag.OBJ_FIRST_WRITING_IN_PAGE, new Boolean(true));
    }

    /**
     * A missing session menu object, or a missing popup menu, only logs a warning, so the popup
     * still renders with its header and optional detail but no node options.
     */
    private void writeOptions(JspWriter out) throws IOException {
        FWMenuBlackBox menuBB = (FWMenuBlackBox) pageContext.getSession().getAttribute("objUserMenu");
        if (menuBB != null) {
            // Selects m_menu as the current menu for the "popup" display before fetching that
            // display's transformation.
            menuBB.setCurrentMenu(m_menu, "popup");
            FWMenuTransformation theMenu = null;
            try {
                theMenu = menuBB.getMenu("popup");
            } catch (Exception e) {
                JadeLogger.warn(this, e);
            }

            // A new document per render; importNode below deep-copies the source, so the shared
            // tree itself is only read.
            Document doc = m_docBuilder.newDocument();
            Element rootElement = doc.createElement("document");
            doc.appendChild(rootElement);

            if (theMenu != null) {
                try {
                    theMenu.createContext(doc, rootElement, m_parameters);
                    Element origDoc = theMenu.getXMLSource();
                    // The lock on the shared source element is held while it is copied and while
                    // the options are written from the copy.
                    synchronized (origDoc) {
                        Node newNodeToCopy = doc.importNode(origDoc, true);
                        rootElement.appendChild(newNodeToCopy);

                        writeHardcodedMenu(doc, out);

                    }
                } catch (Exception e) {
                    // Besides logging, the error text is written into the page output.
                    JadeLogger.warn(this, e);
                    out.println("<BR>Error (" + e.toString() + ") occurred while accessing menu [" + m_menu
                            + "]. Maybe a ser/deser problem...<BR>");
                }

            } else {
                JadeLogger.warn(this, "Could not find the menu: " + "popup");
            }
        } else {
            JadeLogger.warn(this, "Could not find the menu attribute: " + "objUserMenu");
        }

    }
}
