package brisaren.fweb.taglib.html;

import brisaren.jade.client.util.JadeStringUtil;

import java.io.IOException;

import javax.servlet.jsp.JspException;

/**
 * Tag HTML select.
 */
public final class BrisarenSelectTag extends BrisarenBaseHtmlTag {

    private static final String BLANK = "";

    private static final long serialVersionUID = 1L;

    private String defaultValue = null;

    private String value = null;

    private String wantBlank = null;

    /**
     * Constructeur select.
     */
    public BrisarenSelectTag() {
        super();
    }

    /**
     * @see javax.servlet.jsp.tagext.Tag#doEndTag()
     */
    @Override
    public int doEndTag() throws JspException {

        StringBuffer html = new StringBuffer("<select");

        // chargement des attributs...
        html.append(renderAllAttributesHTML()).append(">");

        // A blank first option is added only for the exact string "true", since
        // Boolean.TRUE.toString() is lower case.
        if ((wantBlank != null) && Boolean.TRUE.toString().equals(wantBlank)) {
            html.append("<option value=\"" + BrisarenSelectTag.BLANK + "\" label=\"" + BrisarenSelectTag.BLANK + "\"/>");
        }

        try {

            // Order matters: the opening tag and optional blank go out first, then the body with
            // the nested options. The closing tag comes from renderHtml, which returns only
            // "</select>".
            pageContext.getOut().write(html.toString());

            // chargement du body du tag dans la JSP, le cas échéant...
            if (getBodyContent() != null) {
                getBodyContent().writeOut(getBodyContent().getEnclosingWriter());
            }

        } catch (IOException e) {
            throw new JspException("Error :" + e.toString());
        }

        return super.doEndTag();
    }

    /**
     * Getter.
     * 
     * @return le code prédéfini
     */
    public String getDefaultValue() {
        return defaultValue;
    }

    /**
     * Getter.
     * 
     * @return la valeur du code
     */
    public String getValue() {
        return value;
    }

    /**
     * Getter
     * 
     */
    public String getWantBlank() {
        return wantBlank;
    }

    /**
     * @see brisaren.fweb.taglib.html.BrisarenBaseHtmlTag#init()
     */
    @Override
    protected void init() throws JspException {
        super.init();

        String beanValue = getBeanValue();
        // A non-empty bean value replaces any value or defaultValue given as an attribute. An
        // empty bean value leaves them unchanged.
        if (!JadeStringUtil.isEmpty(beanValue)) {
            value = beanValue;
        }
    }

    /**
     * @see brisaren.fweb.taglib.html.BrisarenBaseHtmlTag#release()
     */
    @Override
    public void release() {
        super.release();
        defaultValue = null;
        value = null;
    }

    /**
     * @see brisaren.fweb.taglib.html.BrisarenBaseHtmlTag#renderHtml()
     */
    @Override
    protected String renderHtml() throws JspException {
        return "</select>";
    }

    /**
     * Setter. Elément sélectionné par défaut.
     * 
     * @param defaultValue
     *            La valeur à donner à attribut defaultValue.
     */
    public void setDefaultValue(String defaultValue) {
        // defaultValue also becomes the current value. A later setValue or bean value overrides
        // it, while defaultValue stays as the fallback used when options check their selection.
        this.defaultValue = defaultValue;
        setValue(this.defaultValue);
    }

    /**
     * Setter
     * 
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Setter
     * 
     * @param wantBlank
     *            true si on veut placer un blanc en premier élément
     */
    public void setWantBlank(String wantBlank) {
        this.wantBlank = wantBlank;
    }
}
