/*
 * Emits, when the tag closes, a script that fills a hidden popup span with a small chooser: a
 * close link, the label and a five-row select list whose option values are URLs. The first option
 * is always detailLink with detailLabel. When menu is not blank, one more option is added for each
 * leaf of the menu node FWBaseAppMenu returns for the controller's session. Picking an option by
 * click or Enter navigates to its value after replacing every -id- with
 * FWOptionSelectorButton_selectedid. Escape or the close link hides the popup and refocuses
 * FWOptionSelectorButton_oldFocus. A style block and the span itself follow the script.
 */
package brisaren.fweb.taglib;

import brisaren.jade.client.util.JadeStringUtil;

import javax.servlet.jsp.tagext.TagSupport;

public final class FWOptionSelectorDHTMLTag extends TagSupport {

    private static final long serialVersionUID = 1L;

    private String detailLabel = "";
    private String detailLink = "";

    private String label = "";
    private String menu = "";
    /**
     * Optional frame or window name; when null, navigation changes the current window's location.
     */
    private String target = null;

    @Override
    public int doEndTag() throws javax.servlet.jsp.JspTagException {
        try {
            pageContext.getOut().write("<script>\n");
            // Both globals start as null and nothing in this tag assigns them; navigation
            // substitutes whatever selectedid holds at click time.
            pageContext.getOut().write("  var FWOptionSelectorButton_selectedid = null;\n");
            pageContext.getOut().write("  var FWOptionSelectorButton_oldFocus = null;\n");
            pageContext.getOut().write(
                    "  var FWOptionSelectorButton_win = new PopupWindow(\"FWOptionSelectorButton_myDiv\");\n");
            pageContext.getOut().write("  FWOptionSelectorButton_win.autoHide();\n");
            pageContext.getOut().write("  FWOptionSelectorButton_win.offsetX=30;\n");
            pageContext.getOut().write("  var FWOptionSelectorButton_str =\"\";\n");
            pageContext
                    .getOut()
                    .write("  FWOptionSelectorButton_str +=\"<table bgcolor=#e0e0e0 colspan=0 cellspacing=0 style='border: solid  2 black  ;width:280;height:100%'><tr bgcolor=#e0e0e0><td valign='top'><a class='FWOptionSelectorButton' href='javascript:FWOptionSelectorButton_win.hidePopup();if(FWOptionSelectorButton_oldFocus!=null)FWOptionSelectorButton_oldFocus.focus();'>x</a>\"\n");
            // With target set to parent, the click handler becomes
            // parent.location.href=this.value.replace(/-id-/g,FWOptionSelectorButton_selectedid);
            // an option value x?id=-id- with selectedid 42 then loads x?id=42.
            pageContext
                    .getOut()
                    .write("  FWOptionSelectorButton_str +=\""
                            + label
                            + "</td></tr><tr height='100%'><td valign='top'><select class='FWOptionSelectorSelect' id='FWOptionSelectorButton_theListe' onClick='"
                            + (target != null ? target + "." : "")
                            + "location.href=this.value.replace(/-id-/g,FWOptionSelectorButton_selectedid)' onKeyDown='if(event.keyCode==13){"
                            + (target != null ? target + "." : "")
                            + "location.href=this.value.replace(/-id-/g,FWOptionSelectorButton_selectedid)}if(event.keyCode==27){FWOptionSelectorButton_win.hidePopup();if(FWOptionSelectorButton_oldFocus!=null)FWOptionSelectorButton_oldFocus.focus();}' size='5' style='width:280;height:100%' >\"\n");
            pageContext.getOut().write(
                    "  FWOptionSelectorButton_str +=\"<option value='" + detailLink + "'>" + detailLabel
                            + "</option>\"\n");

            // Without a menu name the list holds only the detail option.
            if (!JadeStringUtil.isBlank(menu)) {
                // The menu node is looked up with the session of the controller kept under
                // objController in the HTTP session.
                brisaren.framework.screens.menu.FWMenuNode menuNode = brisaren.framework.screens.menu.FWBaseAppMenu
                        .getOption(((brisaren.framework.controller.FWController) pageContext.getSession().getAttribute(
                                "objController")).getSession(), menu);
                // A null node adds no options rather than failing; only leaf elements become
                // options, and other elements are skipped without descending into them.
                if (menuNode != null) {
                    for (int i = 0; i < menuNode.countElements(); i++) {
                        brisaren.framework.screens.menu.FWMenuElement elem = menuNode.getElementAt(i);
                        if (elem.isLeaf()) {
                            String currentLabel = ((brisaren.framework.screens.menu.FWMenuLeaf) elem).getLabel();
                            String link = ((brisaren.framework.screens.menu.FWMenuLeaf) elem).getLink();
                            pageContext.getOut().write(
                                    "  FWOptionSelectorButton_str +=\"<option value='" + link + "'>" + currentLabel
                                            + "</option>\"\n");
                        }
                    }
                }
            }
            pageContext.getOut().write("  FWOptionSelectorButton_str +=\"</select></td></tr></table>\"\n");
            // populate receives the markup only after every option has been appended, so all
            // option writes must come before this line.
            pageContext.getOut().write("  FWOptionSelectorButton_win.populate(FWOptionSelectorButton_str);\n");
            pageContext.getOut().write("</script>\n");
            pageContext.getOut().write("<style>\n");
            pageContext.getOut().write("  .FWOptionSelectorButton {\n");
            pageContext.getOut().write("  border : solid 1px silver;\n");
            pageContext.getOut().write("  background-color = #e0e0e0;\n");
            pageContext.getOut().write("  font-family = Wingdings;\n");
            pageContext.getOut().write("  font-size : 14;\n");
            pageContext.getOut().write("\n");
            pageContext.getOut().write("  }\n");
            pageContext.getOut().write("   .FWOptionSelectorSelect {\n");
            pageContext.getOut().write("      border : solid 1px silver;\n");
            pageContext.getOut().write("      background-color = #f0f0f0;\n");
            pageContext.getOut().write("\n");
            pageContext.getOut().write("\n");
            pageContext.getOut().write("\n");
            pageContext.getOut().write("  }\n");
            pageContext.getOut().write("</style>\n");
            // The span height is 52 when menu is blank and 164 otherwise, matching the detail-only
            // list and the list with menu options.
            pageContext.getOut().write(
                    "<span  id=\"FWOptionSelectorButton_myDiv\" style=\"position:absolute;width:280;height:"
                            + (JadeStringUtil.isBlank(menu) ? "52" : "164") + ";visibility:hidden;\"></span>\n");

            return (EVAL_PAGE);
        } catch (java.io.IOException e) {
            throw new javax.servlet.jsp.JspTagException("IO Error: " + e.toString());
        }
    }

    public java.lang.String getLabel() {
        return label;
    }

    public java.lang.String getTarget() {
        return target;
    }

    public void setDetailLabel(java.lang.String newDetailLabel) {
        detailLabel = newDetailLabel;
    }

    public void setDetailLink(java.lang.String newDetailLink) {
        detailLink = newDetailLink;
    }

    public void setLabel(java.lang.String newLabel) {
        label = newLabel;
    }

    public void setMenu(java.lang.String newMenu) {
        menu = newMenu;
    }

    public void setTarget(java.lang.String newTarget) {
        this.target = newTarget;
    }
}
