/*
 * Emits one panel of a tab container: an opening div carrying the id, value, caption and default
 * flag that the browser script reads, then the buffered body, then the closing div. doStartTag
 * writes the div head, doAfterBody copies the body out unchanged, and doEndTag closes the div.
 * FWPanelFindHeaders later turns each such div into a header, and FWPanelDisplayPanel shows or
 * hides it by id, so the tag must be a direct child of a FWPanelContainerTag's div.
 */
package brisaren.fweb.taglib;

import brisaren.jade.client.util.JadeStringUtil;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * <code>&lt;ct:FWPanelTag&gt;</code> générer le code html manquant pour panel
 * (soit le div)
 * 
 * 
 */
public final class FWPanelTag extends BodyTagSupport {

    private static final long serialVersionUID = 1L;
    /**
     * null means the attribute was not given; any non-null value adds defaultTab='yes' to the div.
     */
    private String defaultTab = null;
    private String name = "";
    /**
     * Header label; when null or blank, the value is shown instead.
     */
    private String text = null;

    /**
     * Becomes the suffix of the div id FWPanelIDPanel and of the header id FWPanelIDTab, so it
     * needs to be unique on the page.
     */
    private String value = "";

    /**
     * Cette méthode assure le bon fonctionnement du rendu du tag
     * 
     * @return EVAL_BODY_AGAIN l'évaluation du corps du tag sera refaite
     *         EVAL_BODY_INCLUDE le corps du tag est inclu SKIP_BODY le corps
     *         du tag est ignoré EVAL_BODY_BUFFERED le corps du tag prend un
     *         buffer contenant le body
     */
    @Override
    public int doAfterBody() throws JspTagException {
        // Récupere le bodyContent contenu entre les tags
        BodyContent body = getBodyContent();

        try {
            // Récupere le Writer d'encagement du tag
            JspWriter out = body.getEnclosingWriter();
            // Écrit le contenu du BodyContent
            out.println(body.getString());

            // vide le bodyContent (on la toujours fait pour eviter tout
            // problemes)
            body.clearBody();

            // The body is copied once to the enclosing writer and then cleared, so it is not
            // written twice.
            return SKIP_BODY;
        } catch (IOException ioe) {
            throw new JspTagException("Error in FWPanelTag : doAfterBody " + ioe);
        }
    }

    /**
     * Fin du tag <code>FWPanelTag</code>.
     * 
     * @return L'état du prochain body à afficher EVAL_PAGE
     * @throws JspTagException
     *             En cas d'érreur d'écriture sur le writer
     */
    @Override
    public int doEndTag() throws JspTagException {
        try {
            JspWriter out = pageContext.getOut();
            out.println("</div>");
        } catch (Exception ex) {
            throw new JspTagException("Error in FWPanelTag : doEndTag" + ex);
        }

        return EVAL_PAGE;
    }

    @Override
    public int doStartTag() throws JspTagException {
        try {
            JspWriter out = pageContext.getOut();

            String caption = text;
            // For example, value addr with no text gives text='addr'.
            if (JadeStringUtil.isBlank(caption)) {
                caption = value;
            }

            out.print("<div class='");
            // Only yes, in any case, picks the visible first-panel class; any other value gets the
            // hidden panel class.
            if ((defaultTab != null) && defaultTab.equalsIgnoreCase("yes")) {
                out.print("FWPanelTagFirstPanelStyle");
            } else {
                out.print("FWPanelTagPanelStyle");
            }
            out.print("' style='border :solid 1px black;border-right : solid 2px black;border-bottom : solid 2px black;' id ='FWPanelIDPanel"
                    + value + "' value='" + value + "' text='" + caption + "'");

            // Any non-null defaultTab is written as defaultTab='yes', which FWPanelFindHeaders
            // reads to give this panel's header the first-header class.
            if (defaultTab != null) {
                out.print(" defaultTab='yes'");
            }
            out.print("  >");

            // Buffering lets doAfterBody write the body inside the open div before doEndTag closes
            // it.
            return EVAL_BODY_BUFFERED;
        } catch (Exception ex) {
            throw new JspTagException("Error in FWPanelTag : doStartTag" + ex);
        }

    }

    /**
     * @return the defaultTab
     */
    public String getDefaultTab() {
        return defaultTab;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the text
     */
    public String getText() {
        return text;
    }

    /**
     * @return the value
     */
    public String getValue() {
        return value;
    }

    /**
     * @param newDefaultTab
     *            the defaultTab to set
     */
    public void setDefaultTab(String newDefaultTab) {
        defaultTab = newDefaultTab;
    }

    /**
     * @param newName
     *            the name to set
     */
    public void setName(String newName) {
        name = newName;
    }

    /**
     * @param newText
     *            the text to set
     */
    public void setText(String newText) {
        text = newText;
    }

    /**
     * @param newValue
     *            the value to set
     */
    public void setValue(String newValue) {
        value = newValue;
    }

}
