/*
 * Renders a plain INPUT whose HTML type comes from the tag. writeHtmlTag outputs the server-side
 * markup for one row, with the bean value escaped. writeCreateJsMethod emits a JavaScript
 * createInput function that builds an empty INPUT for rows added in the browser, and
 * getJavaScriptInitMethod returns the call to that function. Column.writeJScriptContent checks
 * getType for 'hidden' to decide whether the whole column is shown.
 */
package brisaren.fweb.taglib.dyntable.util;

import brisaren.framework.bean.FWViewBeanInterface;
import brisaren.fweb.taglib.dyntable.InputTextTag;
import brisaren.jade.client.util.JadeStringUtil;

public final class InputText extends GenericInput {
    private String type = "";

    /**
     * Constructor for the InputText object
     * 
     * @param theTag
     */
    public InputText(InputTextTag theTag) {
        super(theTag);
        // A type of 'hidden' causes Column to treat this input as invisible, unless another input
        // in the same column is visible.
        type = theTag.getType();
    }

    /**
     * Method getJavaScriptInitMethod.
     * 
     * @return String
     */
    @Override
    public String getJavaScriptInitMethod() {
        // Must produce the same name as the function header in writeCreateJsMethod, since Column
        // appends this call inside oCell.appendChild.
        StringBuffer javaScriptInitMethod = new StringBuffer("createInput").append(getJavaScriptName()).append("()");

        return javaScriptInitMethod.toString();
    }

    /**
     * Returns the type
     * 
     * @return String
     */
    public String getType() {
        return type;
    }

    /**
     * Replaces &, <, >, double and single quotes with entities, so a bean value cannot close the
     * value attribute. Null is returned unchanged.
     */
    private static String encodeAttribute(String text) {
        if (text == null) {
            return null;
        }
        StringBuffer out = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    out.append("&amp;");
                    break;
                case '<':
                    out.append("&lt;");
                    break;
                case '>':
                    out.append("&gt;");
                    break;
                case '"':
                    out.append("&quot;");
                    break;
                case '\'':
                    out.append("&#39;");
                    break;
                default:
                    out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Method writeCreateJsMethod.
     * 
     * @return String
     */
    @Override
    public String writeCreateJsMethod(String tabIndex) {
        StringBuffer javaScriptCreateOut = new StringBuffer("function createInput").append(getJavaScriptName()).append(
                "(){").append("\n");

        javaScriptCreateOut.append("var ").append(getJavaScriptName()).append(" = document.createElement('INPUT')")
                .append("\n");

        // Style statements come before the fixed width, so a width given in the tag style is
        // replaced by the 100% set next.
        javaScriptCreateOut.append(getStyleAsJavaScript(getStyle(), getJavaScriptName()));

        javaScriptCreateOut.append(getJavaScriptName()).append(".type = '").append(getType()).append("';").append("\n");
        javaScriptCreateOut.append(getJavaScriptName()).append(".style.width='100%';").append("\n");
        javaScriptCreateOut.append(getJavaScriptName()).append(".value='';").append("\n");
        javaScriptCreateOut.append(getJavaScriptName()).append(".name='").append(getName()).append("';").append("\n");

        if (tabIndex != null) {
            javaScriptCreateOut.append(getJavaScriptName()).append(".tabIndex='").append(tabIndex).append("';").append(
                    "\n");
        }

        // The onchange text is used verbatim as the function body. A null onchange is appended as
        // the text 'null'.
        javaScriptCreateOut.append(getJavaScriptName()).append(".onchange= function () {").append(getOnchange()).append(
                "};");

        javaScriptCreateOut.append("return ").append(getJavaScriptName()).append(";").append("\n");
        javaScriptCreateOut.append("}").append("\n");

        return javaScriptCreateOut.toString();
    }

    /**
     * @see brisaren.fweb.taglib.dyntable.util.GenericInput#writeHtmlTag(FWViewBeanInterface, int, String, boolean)
     */
    @Override
    public String writeHtmlTag(FWViewBeanInterface viewBean, int position, String tabIndex, boolean readOnly) {
        StringBuffer htmlOut = new StringBuffer();
        htmlOut.append("<INPUT").append(" type=\"").append(getType()).append("\"").append(" name=\"");
        // The name is used unchanged for every row, so all rows of this column submit under the
        // same parameter name.
        htmlOut.append(getName()).append("\"").append(" value=\"");
        htmlOut.append(encodeAttribute(getValue(viewBean, position))).append("\"");
        if (!JadeStringUtil.isEmpty(getHtmlClass())) {
            htmlOut.append(" class=\"").append(getHtmlClass()).append("\"");
        }
        if (tabIndex != null) {
            htmlOut.append(" tabindex=\"").append(tabIndex).append("\" ");
        }
        // The tag style follows the fixed width and the read-only background, so its declarations
        // take effect over them.
        htmlOut.append(" style=\"width: 100%; ");
        if (readOnly) {
            htmlOut.append("background-color : #b3c4db;");
        }
        if (!JadeStringUtil.isEmpty(getStyle())) {
            htmlOut.append(getStyle());
        }
        htmlOut.append("\"");
        // && binds tighter than ||, so the attribute is written when the tag's readonly is exactly
        // 'true' or when the caller passes readOnly.
        if (!JadeStringUtil.isEmpty(getReadonly()) && "true".equals(getReadonly()) || readOnly) {
            htmlOut.append(" readOnly=\"readOnly\"");
        }

        // Unlike the factory function, which always wraps onchange, the attribute here is written
        // raw and only when it is non-empty.
        if (!JadeStringUtil.isEmpty(getOnchange())) {
            htmlOut.append(" onchange=\"").append(getOnchange()).append("\"");
        }

        htmlOut.append("/>");

        return htmlOut.toString();
    }
}
