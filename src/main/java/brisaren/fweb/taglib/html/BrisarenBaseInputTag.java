/*
 * Renders a self-closing input element whose type comes from the subclass and whose value comes
 * from the session viewBean, with defaultValue as the fallback.
 */
package brisaren.fweb.taglib.html;

import brisaren.jade.client.util.JadeStringUtil;

import javax.servlet.jsp.JspException;

public abstract class BrisarenBaseInputTag extends BrisarenBaseHtmlTag {
    private String defaultValue = null;
    private String type = null;
    private String value = null;

    public final String getDefaultValue() {
        return defaultValue;
    }

    public final String getType() {
        return type;
    }

    public final String getValue() {
        return value;
    }

    @Override
    protected void init() throws JspException {
        super.init();

        // type and value join the base names, so renderAllAttributesHTML writes them through
        // getType and getValue.
        htmlFields.add("type");
        htmlFields.add("value");

        // Any value given through setValue is replaced here, because init runs at tag start. The
        // bean property wins; when it is blank or there is no viewBean, defaultValue is used. For
        // example, if the bean gives an empty string and defaultValue is 0, value becomes 0.
        value = getBeanValue();
        if (JadeStringUtil.isBlank(value)) {
            value = getDefaultValue();
        }

    }

    @Override
    public void release() {
        super.release();
        defaultValue = null;
        type = null;
        value = null;
    }

    @Override
    protected String renderHtml() throws JspException {
        final StringBuffer html = new StringBuffer("<input");
        html.append(renderAllAttributesHTML());
        html.append("/>");
        return html.toString();
    }

    public final void setDefaultValue(final String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public final void setType(final String type) {
        this.type = type;
    }

    public final void setValue(final String value) {
        this.value = value;
    }

}
