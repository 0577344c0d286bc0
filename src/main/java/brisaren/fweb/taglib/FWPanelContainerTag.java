/*
 * Wraps a group of panels in a numbered div, builds its tab header row in the browser, and keeps a
 * per-request counter so every container on a page gets distinct ids. doStartTag opens the div, a
 * hidden CurrentTab field and an empty header span. doAfterBody copies the buffered panels out and
 * adds a script that fills that span from FWPanelFindHeaders, and doEndTag closes the div and
 * calls FWPanelInitHeader. Both functions are written by FWPanelDHTMLTag, which must appear
 * earlier in the page so they exist when these inline scripts run.
 */
package brisaren.fweb.taglib;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * <code>&lt;ct:FWPanelContainerTag&gt;</code> générer uun container qui comprend
 * des panneaux javascript
 * 
 */
public final class FWPanelContainerTag extends BodyTagSupport {

    private static final long serialVersionUID = 1L;
    /**
     * Number of the container being rendered, used as the suffix of all its element ids.
     */
    private int cptContainer = 0;
    /**
     * Running count of containers opened in this request, read from the request attribute and
     * stored back to it.
     */
    private int cptTotalContainer = 0;
    private String style = "";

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

            // Runs right after the panels are emitted, so FWPanelFindHeaders can read their value
            // and text attributes, and the header span is filled before the div is closed.
            out.println("<script> document.getElementById('FWPanelTagHeaderDiv" + cptContainer
                    + "').innerHTML= FWPanelFindHeaders('FWPanelTagMainDiv" + cptContainer
                    + "')</script>");

            // vide le bodyContent (on la toujours fait pour eviter tout
            // problemes)
            body.clearBody();

            // The buffered body is handled once, and SKIP_BODY stops any repeat.
            return SKIP_BODY;
        } catch (Exception ioe) {
            throw new JspTagException("Error in FWPanelTag : doAfterBody " + ioe);
        }
    }

    /**
     * Fin du tag <code>FWPanelContainerTag</code>.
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
            // Assigns the hover colour properties on every header span in the document, including
            // the ones just built.
            out.println("<script>FWPanelInitHeader();</script>");
        } catch (Exception ex) {
            throw new JspTagException("Error in FWPanelTag : doEndTag" + ex);
        }
        cptContainer++;
        return EVAL_PAGE;
    }

    /**
     * Début du tag <code>FWPanelContainerTag</code>.
     * 
     * @return L'état du body <code>EVAL_BODY_BUFFERED</code>
     * @throws JspTagException
     *             En cas d'érreur d'écriture sur le writer
     */
    @Override
    public int doStartTag() throws JspTagException {
        try {
            // The request attribute counts containers across the whole request. The first tag
            // finds none and takes 1, the second finds 1 and takes 2, so ids such as
            // FWPanelTagMainDiv2 never clash.
            Integer total = (Integer) pageContext.getAttribute("FWPanelContainerTagTotal", PageContext.REQUEST_SCOPE);
            cptTotalContainer = (total == null ? 0 : total.intValue()) + 1;
            pageContext.setAttribute("FWPanelContainerTagTotal", Integer.valueOf(cptTotalContainer), PageContext.REQUEST_SCOPE);
            cptContainer = cptTotalContainer;
            JspWriter out = pageContext.getOut();
            out.println("<div id ='FWPanelTagMainDiv" + cptContainer + "' style='" + style + "'>");
            // Holds the value of the header last clicked, set by the header's onclick, so an
            // enclosing form can submit it.
            out.println("<input type='hidden' id='FWPanelTagMainDiv" + cptContainer + "CurrentTab' name='FWPanelTagMainDiv" + cptContainer + "CurrentTab' value='' >");
            // Must stay the first span inside the main div, because FWPanelDisplayPanel takes
            // getElementsByTagName('span')[0] as the header row.
            out.println("<span id ='FWPanelTagHeaderDiv" + cptContainer + "'></span>");
            return EVAL_BODY_BUFFERED;
        } catch (Exception ex) {
            throw new JspTagException("Error in FWPanelTag : doStartTag" + ex);
        }
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String newStyle) {
        style = newStyle;
    }
}
