/*
 * Writes, once per page, the browser script and stylesheet the panel tags rely on, with the three
 * configured colours spliced into both. FWPanelFindHeaders scans a container's panel divs, builds
 * one clickable header span per panel and records each panel value in FWPanelContainerTabs. A
 * header click or a FWPanelChangeTab call goes through FWPanelDisplayPanel, which shows the chosen
 * panel, hides its siblings and recolours the headers, while FWPanelInitHeader seeds the hover
 * colours. Because containers call these functions from inline scripts, this tag must be output
 * before the first container.
 */
package brisaren.fweb.taglib;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * La tag <code>&lt;ct:FWPanelDHTMLTag bgColor="#Bed0ea" hoverBgColor="#C3E4FB" tabBgColor="#90A0B0"&gt;</code> générer le code 
 * javascript nécessaire au tag <code>&lt;ct:FWPanelContainerTag style=""&gt;</code>.
 * 
 */
public final class FWPanelDHTMLTag extends TagSupport {

    private static final long serialVersionUID = 1L;
    /**
     * Background of the panels and of the active header. It is also the active header's bottom
     * border colour, so that tab appears joined to its panel.
     */
    private String bgColor = "#Bed0ea";
    /**
     * Hover background for inactive headers only; the active header hovers with bgColor.
     */
    private String hoverBgColor = "#C3E4FB";
    /**
     * Background of inactive headers.
     */
    private String tabBgColor = "#90A0B0";

    /**
     * Fin du tag FWPanelDHTMLTag.
     * 
     * @return L'état du prochain body à afficher EVAL_PAGE
     * @throws JspTagException
     *             En cas d'érreur d'écriture sur le writer
     */
    @Override
    public int doEndTag() throws JspTagException {
        // Every write goes to the current page writer in sequence, so the script and style are
        // emitted as one block. An IOException at any point becomes a JspTagException, with the
        // part already written left in the output.
        try {
            pageContext.getOut().write("<script>\n");
            // Maps a panel value to the id of the container holding it. Values need to be unique
            // across the page, since a later FindHeaders call overwrites an earlier entry with the
            // same value.
            pageContext.getOut().write("  var FWPanelContainerTabs = new Array();\n");
            pageContext.getOut().write(
                    "  function FWPanelChangeTab (tabName) {\n");
            pageContext.getOut().write("\n");
            pageContext.getOut().write(
                    "     var tab = document.getElementById(\"FWPanelIDTab\"+tabName);\n");
            pageContext.getOut().write(
                    "     var mainElemId = FWPanelContainerTabs[tabName];\n");
            pageContext.getOut().write(
                    "     var elem = document.getElementById(\"FWPanelIDPanel\"+tabName);\n");
            pageContext.getOut().write("\n");
            // All three lookups are checked, so an unknown value alerts and returns instead of
            // passing null ids on.
            pageContext.getOut().write("    if ((tab==null)||(mainElemId==null)||(elem==null)){\n");
            pageContext
                    .getOut()
                    .write(
                            "       alert (\"Error : FWPanelTag can't change to tab element : \"+tabName);\n");
            pageContext.getOut().write("       return;\n");
            pageContext.getOut().write("     };\n");
            pageContext.getOut().write(
                    "     FWPanelDisplayPanel (mainElemId,elem.id,tab.id);\n");
            pageContext.getOut().write("  }\n");
            pageContext
                    .getOut()
                    .write(
                            "  function FWPanelDisplayPanel (mainelemId,elemId,tabId) {\n");
            pageContext.getOut().write("   \n");
            pageContext.getOut().write(
                    "    mainelem = document.getElementById(mainelemId);\n");
            pageContext.getOut().write(
                    "    if (mainelem == null) { alert('element for '+mainelemId+'not found');return;}\n");
            pageContext.getOut().write("    allDiv = mainelem.childNodes;\n");
            pageContext.getOut().write(
                    "    for (var i=0;i<allDiv.length;i++) {\n");
            pageContext.getOut().write("      if ((allDiv[i]!=null)\n");
            pageContext
                    .getOut()
                    .write(
                            "          && (  (allDiv[i].className == 'FWPanelTagPanelStyle')||(allDiv[i].className == 'FWPanelTagFirstPanelStyle'))\n");
            pageContext.getOut().write("              ){\n");
            pageContext.getOut().write("          \n");
            pageContext.getOut().write(
                    "          if (elemId != allDiv[i].id) {\n");
            pageContext.getOut().write("            \n");
            pageContext.getOut().write(
                    "            allDiv[i].style.display ='none';\n");
            pageContext.getOut().write("          }else {\n");
            pageContext.getOut().write("            \n");
            pageContext.getOut().write(
                    "            allDiv[i].style.display='block';\n");
            pageContext.getOut().write("            \n");
            pageContext.getOut().write("          }\n");
            pageContext.getOut().write("      }\n");
            pageContext.getOut().write("    }\n");
            pageContext.getOut().write("    \n");
            // A null tabId switches the panels without touching the header styles.
            pageContext.getOut().write("    if (tabId != null) {\n");
            pageContext
                    .getOut()
                    .write(
                            "      allSpan = mainelem.getElementsByTagName(\"span\")[0].childNodes;\n");
            pageContext.getOut().write("      \n");
            pageContext.getOut().write("      \n");
            pageContext.getOut().write(
                    "      for (var i=0;i<allSpan.length;i++) {\n");
            pageContext.getOut().write("        if ((allSpan[i]!=null)\n");
            pageContext.getOut().write(
                    "            && ((allSpan[i].className == 'FWPanelTagHeaderStyle')||\n");
            pageContext.getOut().write(
                    "                (allSpan[i].className == 'FWPanelTagFirstHeaderStyle'))) {\n");
            pageContext.getOut().write("            \n");
            pageContext.getOut().write(
                    "            if (tabId != allSpan[i].id) {\n");
            // Inactive header: black bottom border, tab colour and no top padding.
            pageContext.getOut().write(
                    "              allSpan[i].style.borderBottomColor ='black'\n");
            pageContext.getOut().write(
                    "              allSpan[i].style.background ='" + tabBgColor
                            + "'\n");
            pageContext.getOut().write(
                    "              allSpan[i].style.paddingTop ='0';\n");
            // bg and bgh are plain properties read by the onMouseOver and onMouseOut handlers, so
            // updating them here keeps the hover colours in step with the new active tab.
            pageContext.getOut().write(
                    "             allSpan[i].bg ='" + tabBgColor + "';\n");
            pageContext.getOut().write(
                    "             allSpan[i].bgh ='" + hoverBgColor + "';\n");
            pageContext.getOut().write("            }else {\n");
            // Active header: bottom border and background match the panel, and bgh equals bg, so
            // hovering it changes nothing.
            pageContext.getOut().write(
                    "              allSpan[i].style.borderBottomColor ='"
                            + bgColor + "';\n");
            pageContext.getOut().write(
                    "              allSpan[i].style.background ='" + bgColor
                            + "';\n");
            pageContext.getOut().write(
                    "              allSpan[i].style.paddingTop ='2';\n");
            pageContext.getOut().write(
                    "             allSpan[i].bg='" + bgColor + "';\n");
            pageContext.getOut().write(
                    "             allSpan[i].bgh ='" + bgColor + "';\n");
            pageContext.getOut().write("            }\n");
            pageContext.getOut().write("        }\n");
            pageContext.getOut().write("      }\n");
            pageContext.getOut().write("    }\n");
            pageContext.getOut().write("  }\n");
            // Returns the header HTML for one container; the container writes the result into its
            // header span.
            pageContext.getOut().write("  function FWPanelFindHeaders(elemId) {\n");
            pageContext.getOut().write("  \n");
            pageContext.getOut().write("  \n");
            pageContext.getOut().write(
                    "   elem = document.getElementById(elemId);\n");
            pageContext.getOut().write("   if (elem == null) {\n");
            pageContext
                    .getOut()
                    .write("      alert(elem+ \"not found\");\n");
            pageContext.getOut().write("      return;\n");
            pageContext.getOut().write("   }\n");
            pageContext.getOut().write("   var str =\"\";\n");
            pageContext.getOut().write("\n");
            pageContext.getOut().write(
                    "   for(var i=0;i<elem.childNodes.length;i++) {\n");
            pageContext.getOut().write("      \n");
            // Only DIV children with one of the two panel classes count, so other markup inside
            // the container produces no header.
            pageContext.getOut().write(
                    "      if (elem.childNodes[i].tagName==\"DIV\") {\n");
            pageContext.getOut().write("\n");
            pageContext
                    .getOut()
                    .write(
                            "        if ((elem.childNodes[i].className!=null)&&\n");
            pageContext
                    .getOut()
                    .write(
                            "            ((elem.childNodes[i].className==\"FWPanelTagPanelStyle\")||\n");
            pageContext
                    .getOut()
                    .write(
                            "             (elem.childNodes[i].className==\"FWPanelTagFirstPanelStyle\"))){\n");
            pageContext.getOut().write("\n");
            // value and text come from the attributes written by FWPanelTag; value supplies the
            // tab and panel ids, and text supplies the label.
            pageContext
                    .getOut()
                    .write(
                            "              var value = elem.childNodes[i].getAttribute('value');\n");
            pageContext
                    .getOut()
                    .write(
                            "              var text = elem.childNodes[i].getAttribute('text');\n");
            pageContext.getOut().write("             \n");
            pageContext
                    .getOut()
                    .write(
                            "              var headerClass = \"FWPanelTagHeaderStyle\";\n");
            pageContext
                    .getOut()
                    .write(
                            "              var highlight= \"onMouseOver='this.style.background=this.bgh' onMouseOut='this.style.background=this.bg'\";\n");
            pageContext.getOut().write("\n");
            // A panel whose defaultTab attribute equals YES in any case gets the first-header
            // class, matching the visible first panel.
            pageContext
                    .getOut()
                    .write(
                            "              if ((elem.childNodes[i].getAttribute('defaultTab')!=null) &&(elem.childNodes[i].getAttribute('defaultTab').toUpperCase()==\"YES\")){\n");
            pageContext
                    .getOut()
                    .write(
                            "                headerClass = \"FWPanelTagFirstHeaderStyle\";\n");
            pageContext.getOut().write("              }\n");
            pageContext
                    .getOut()
                    .write(
                            "            str += \"<span id='FWPanelIDTab\"+value+\"' class='\"+headerClass+\"' \"+highlight+\" onClick=\\\"document.getElementById('\"+elemId+\"CurrentTab').value='\"+value+\"';FWPanelDisplayPanel('\"+elemId+\"','FWPanelIDPanel\"+value+\"','FWPanelIDTab\"+value+\"')\\\"> <a style='text-decoration:none; color:black;' href='javascript:;'><b>\"+text+\"</b></a></span>\"\n");
            pageContext
                    .getOut()
                    .write(
                            "       FWPanelContainerTabs[value] = elemId;\n");
            pageContext.getOut().write("        }\n");
            pageContext.getOut().write("      }\n");
            pageContext.getOut().write("   }\n");
            pageContext.getOut().write("\n");
            pageContext.getOut().write("   return str;\n");
            pageContext.getOut().write("\n");
            pageContext.getOut().write("  }\n");
            pageContext.getOut()
                    .write(
                            " function FWPanelInitHeader() {\n");
            // Scans every span in the document rather than one container, so calling it once per
            // container just reassigns the same colours. It covers headers whose class came from
            // the generated markup, before any FWPanelDisplayPanel call.
            pageContext.getOut()
                    .write(
                            "    elems = document.getElementsByTagName('span');\n");
            pageContext.getOut().write("\n");
            pageContext.getOut().write("    for (var i = 0;i<elems.length;i++) {\n");
            pageContext
                    .getOut()
                    .write(
                            "        if ((elems[i].className!=null)&&(elems[i].className==\"FWPanelTagFirstHeaderStyle\")){\n");
            pageContext.getOut().write(
                    "            elems[i].bg=\""
                            + bgColor + "\";\n");
            pageContext.getOut().write(
                    "            elems[i].bgh=\"" + bgColor + "\";\n");
            pageContext.getOut().write("\n");
            pageContext.getOut().write("        }\n");
            pageContext
                    .getOut()
                    .write(
                            "        if ((elems[i].className!=null)&&(elems[i].className==\"FWPanelTagHeaderStyle\")){\n");
            pageContext.getOut().write(
                    "              elems[i].bg=\"" + tabBgColor
                            + "\";\n");
            pageContext.getOut().write(
                    "              elems[i].bgh=\"" + hoverBgColor
                            + "\";\n");
            pageContext.getOut().write("\n");
            pageContext.getOut().write("        }\n");
            pageContext.getOut().write("\n");
            pageContext.getOut().write("    }\n");
            pageContext.getOut().write("\n");
            pageContext.getOut().write("  }\n");
            pageContext.getOut().write("</script>\n");
            pageContext.getOut().write("\n");
            pageContext.getOut().write("<style>\n");
            pageContext.getOut().write("\n");
            // Only first panels start visible and all others start hidden until a header click. A
            // container with no defaultTab panel therefore shows no panel at first.
            pageContext.getOut().write("  .FWPanelTagFirstPanelStyle {\n");
            pageContext.getOut().write("       display :  block;\n");
            pageContext.getOut().write("       z-index : 0 ;\n");
            pageContext.getOut().write("       padding :  2px 2px 2px 2px;\n");
            pageContext.getOut().write("       background : " + bgColor + ";\n");
            pageContext.getOut().write("    height : 100%;\n");
            pageContext.getOut().write("  }\n");
            pageContext.getOut().write("\n");
            pageContext.getOut().write(" .FWPanelTagPanelStyle {\n");
            pageContext.getOut().write("    display :  none;\n");
            pageContext.getOut().write("    z-index : 0 ;\n");
            pageContext.getOut().write("    padding :  2px 2px 2px 2px;\n");
            pageContext.getOut().write("    background : " + bgColor + ";\n");
            pageContext.getOut().write("    position : relative;\n");
            pageContext.getOut().write("    height : 100%;\n");
            pageContext.getOut().write("\n");
            pageContext.getOut().write("\n");
            pageContext.getOut().write("  }\n");
            pageContext.getOut().write("\n");
            // Its bottom border takes bgColor, the panel colour, where ordinary headers have a
            // black one.
            pageContext.getOut().write("  .FWPanelTagFirstHeaderStyle {\n");
            pageContext.getOut().write("    position : relative;\n");
            pageContext.getOut().write("    z-index : 1 ;\n");
            pageContext.getOut().write(
                    "    border-right : solid 2px black;\n");
            pageContext.getOut().write("    border-top : solid 1px black;\n");
            pageContext.getOut().write("    border-left : solid 1px black;\n");
            pageContext.getOut().write(
                    "    border-bottom : solid 1px " + bgColor + ";\n");
            pageContext.getOut().write("    padding-top : 2px;\n");
            pageContext.getOut().write("    padding-left : 10px;\n");
            pageContext.getOut().write("    padding-right : 10px;\n");
            pageContext.getOut().write("    margin-right :0px;\n");
            pageContext.getOut().write("    margin-left :0px;\n");
            pageContext.getOut().write("    cursor : hand;\n");
            pageContext.getOut().write("    text-decoration: none;\n");
            pageContext.getOut().write(
                    "    background : " + bgColor + ";\n");
            pageContext.getOut().write("  }\n");
            pageContext.getOut().write("\n");
            pageContext.getOut().write("    .FWPanelTagHeaderStyle {\n");
            pageContext.getOut().write("      position : relative;\n");
            pageContext.getOut().write("      z-index : 1 ;\n");
            pageContext.getOut().write(
                    "      border-right : solid 2px black;\n");
            pageContext.getOut().write("      border-top : solid 1px black;\n");
            pageContext.getOut().write("      border-left : solid 1px black;\n");
            pageContext.getOut().write(
                    "      border-bottom : solid 1px black;\n");
            pageContext.getOut().write("      padding-top : 0px;\n");
            pageContext.getOut().write("      padding-left : 10px;\n");
            pageContext.getOut().write("      padding-right : 10px;\n");
            pageContext.getOut().write("      margin-right :0px;\n");
            pageContext.getOut().write("      margin-left :0px;\n");
            pageContext.getOut().write("     \n");
            pageContext.getOut().write("      \n");
            pageContext.getOut().write("      cursor : hand;\n");
            pageContext.getOut().write("      text-decoration: none;\n");
            pageContext.getOut().write(
                    "      background : " + tabBgColor + ";\n");
            pageContext.getOut().write("  }\n");
            pageContext.getOut().write("</style>\n");

            // No body, so the page simply continues after the tag.
            return EVAL_PAGE;
        } catch (IOException e) {
            throw new JspTagException("IO Error: " + e.toString());
        }
    }

    /**
     * @return the bgColor
     */
    public String getBgColor() {
        return bgColor;
    }

    /**
     * @return the hoverBgColor
     */
    public String getHoverBgColor() {
        return hoverBgColor;
    }

    /**
     * @return the tabBgColor
     */
    public String getTabBgColor() {
        return tabBgColor;
    }

    /**
     * @param newBgColor
     *            the bgColor to set
     */
    public void setBgColor(String newBgColor) {
        // The colour is spliced unescaped into quoted script strings and CSS declarations, so it
        // is expected to be a plain CSS colour value.
        bgColor = newBgColor;
    }

    /**
     * @param newHoverBgColor
     *            the hoverBgColor to set
     */
    public void setHoverBgColor(String newHoverBgColor) {
        hoverBgColor = newHoverBgColor;
    }

    /**
     * @param newTabBgColor
     *            the tabBgColor to set
     */
    public void setTabBgColor(String newTabBgColor) {
        tabBgColor = newTabBgColor;
    }
}
