/*
 * Renders one option element inside a BrisarenSelectTag. At start, init works out the selected
 * state from the parent select and adds the option's own attribute names. doEndTag then writes the
 * attributes, a selected marker and the label as the element's content.
 */
package brisaren.fweb.taglib.html;

import brisaren.jade.client.util.JadeStringUtil;

import javax.servlet.jsp.JspException;

public final class BrisarenOptionTag extends BrisarenBaseHtmlTag {
    private static final long serialVersionUID = 1L;

    private String defaultSelected = null;
    private String index = null;
    private boolean isSelected = false;
    private String label = null;
    private String text = null;
    private String value = null;

    public String getDefaultSelected() {
        return defaultSelected;
    }

    public String getIndex() {
        return index;
    }

    public String getLabel() {
        return label;
    }

    public String getText() {
        return text;
    }

    public String getValue() {
        return value;
    }

    @Override
    protected void init() throws JspException {
        super.init();

        // The direct parent must be a BrisarenSelectTag. The option is compared to the select's
        // value, or to its default value when that value is empty. For example, with value empty,
        // default 2 and option 2, it is selected. A null option value is never selected.
        isSelected = (getValue() != null)
                && (!JadeStringUtil.isEmpty(((BrisarenSelectTag) getParent()).getValue()) ? getValue().equals(
                        ((BrisarenSelectTag) getParent()).getValue()) : getValue().equals(
                        ((BrisarenSelectTag) getParent()).getDefaultValue()));

        // These names make renderAllAttributesHTML write defaultSelected, index, label, text and
        // value as attributes whenever they are not blank.
        htmlFields.add("defaultSelected");
        htmlFields.add("index");
        htmlFields.add("label");
        htmlFields.add("text");
        htmlFields.add("value");

    }

    /**
     * Reflects the state computed in init at tag start, unless setSelected is called after that.
     */
    public boolean isSelected() {
        return isSelected;
    }

    /**
     * isSelected is reset too, so a reused instance does not keep a previous selection.
     */
    @Override
    public void release() {
        super.release();

        defaultSelected = null;
        index = null;
        label = null;
        text = null;
        value = null;
        isSelected = false;

    }

    @Override
    protected String renderHtml() throws JspException {
        final StringBuffer html = new StringBuffer("<option");
        html.append(renderAllAttributesHTML());
        html.append(isSelected ? " selected=\"selected\"" : "");
        html.append(">");
        // The label is written as the element's content as given, without the escaping applied to
        // attribute values.
        html.append(label);
        html.append("</option>");

        return html.toString();
    }

    public void setDefaultSelected(final String defaultSelected) {
        this.defaultSelected = defaultSelected;
    }

    public void setIndex(final String index) {
        this.index = index;
    }

    public void setLabel(final String label) {
        this.label = label;
    }

    /**
     * A call made before tag start is overwritten by init; only a call after start affects
     * rendering.
     */
    public void setSelected(final boolean selected) {
        isSelected = selected;
    }

    public void setText(final String text) {
        this.text = text;
    }

    public void setValue(final String value) {
        this.value = value;
    }
}
