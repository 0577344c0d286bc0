package brisaren.fweb.taglib.html;

import brisaren.jade.client.util.JadeStringUtil;

import java.io.IOException;

import javax.servlet.jsp.JspException;

/**
 * Définition du widget: on étend la classe de la TAG Input pour récupérer le traitement standard des attributs (JSP)
 * 
 */
public final class BrisarenWidgetTag extends BrisarenInputTextTag {

    /**
     * Le contenu en notation de l'auto-complétion
     */
    private String notationContent = null;

    /**
     * Constructeur du tag brisaren
     */
    public BrisarenWidgetTag() {
        super();
    }

    @Override
    public int doStartTag() throws JspException {
        // le style TAG par défaut est celui du jadeAutocomplete
        setStyleClass("jadeAutocompleteAjax " + getStyleClass());

        return super.doStartTag();
    }

    /**
     * Getter
     */
    public String getNotationContent() {
        return notationContent;
    }

    /**
     * @see brisaren.fweb.taglib.html.BrisarenBaseHtmlTag#release()
     */
    @Override
    public void release() {
        super.release();
        notationContent = null;
    }

    /**
     * @see brisaren.fweb.taglib.html.BrisarenInputTextTag#renderHtml()
     */
    @Override
    protected String renderHtml() throws JspException {
        // The nested Service or Manager tag sets notationContent in its own doEndTag, which runs
        // before this tag ends. A blank content adds no attribute. Otherwise the attribute goes
        // before any existing notation.
        if (!JadeStringUtil.isBlank(notationContent)) {
            setNotation("data-g-autocomplete=\"" + notationContent + "\" " + getNotation());
        }

        // chargement du body du tag dans la JSP, le cas échéant...
        if (getBodyContent() != null) {
            try {
                // The body output is written before the input element is rendered.
                getBodyContent().writeOut(getBodyContent().getEnclosingWriter());
            } catch (IOException e) {
                throw new JspException("Brisaren Widget Tag, I/O problem rendering JSP body content!", e);
            }
        }
        return super.renderHtml();
    }

    /**
     * Setter
     */
    public void setNotationContent(String notationContent) {
        this.notationContent = notationContent;
    }

}
