/*
 * Holds one dropdown choice: a value kept by GenericInput and a libelle. It is built either from
 * an OptionTag or from a value and libelle pair, and renders itself as an HTML OPTION element
 * whose value, label and text all pass through escapeHtml. Select adds options through
 * registerOption and, when writing HTML, calls the two-argument writeHtmlTag with the current
 * value so that the matching option gets SELECTED. The script hooks return null or an empty
 * string; option creation in script comes from the createOption function that Select generates.
 */
package brisaren.fweb.taglib.dyntable.util;

import brisaren.framework.bean.FWViewBeanInterface;
import brisaren.fweb.taglib.dyntable.OptionTag;

public final class Option extends GenericInput {

    /**
     * Written twice per option, once as the label attribute and once as the element text.
     */
    private String libelle;

    public Option(OptionTag tag) {
        super(tag);
        libelle = tag.getLibelle();
    }

    public Option(String theValue, String theLibelle) {
        super(theValue);
        libelle = theLibelle;
    }

    /**
     * Options contribute no initialisation script of their own, so the caller must accept null
     * here and from both writeCreateJsMethod variants.
     */
    @Override
    public String getJavaScriptInitMethod() {
        return null;
    }

    public String getJavaScriptInitMethod(String tabIndex) {
        return "";
    }

    public String getLibelle() {
        return libelle;
    }

    public String writeCreateJsMethod() {
        return null;
    }

    @Override
    public String writeCreateJsMethod(String tabIndex) {
        return null;
    }

    /**
     * Ignores all four arguments and never adds SELECTED; only the two-argument form below
     * compares the option with a current value.
     */
    @Override
    public String writeHtmlTag(FWViewBeanInterface viewBean, int position, String tabIndex, boolean readOnly) {
        StringBuffer htmlOut = new StringBuffer("<OPTION value=\"");

        htmlOut.append(escapeHtml(getValue())).append("\"");
        htmlOut.append(" label=\"").append(escapeHtml(libelle)).append("\"");
        htmlOut.append(">");
        htmlOut.append(escapeHtml(libelle));
        htmlOut.append("</OPTION>");

        return htmlOut.toString();
    }

    public String writeHtmlTag(FWViewBeanInterface viewBean, String theValue) {
        StringBuffer htmlOut = new StringBuffer("<OPTION value=\"");

        htmlOut.append(escapeHtml(getValue())).append("\"");
        // The match is a plain equals on the two values: option value 2 against theValue 2 adds
        // SELECTED, while theValue null or 3 does not.
        if (theValue != null && theValue.equals(getValue())) {
            htmlOut.append(" SELECTED ");
        }
        htmlOut.append(" label=\"").append(escapeHtml(libelle)).append("\"");
        htmlOut.append(">");
        htmlOut.append(escapeHtml(libelle));
        htmlOut.append("</OPTION>");

        return htmlOut.toString();
    }

    /**
     * Replaces & < > " ' with entities so text can sit in double-quoted attributes and element
     * content, e.g. a"b becomes a&quot;b. Null in gives null out, which StringBuffer.append writes
     * as "null".
     */
    private static String escapeHtml(Object value) {
        if (value == null) {
            return null;
        }
        String s = value.toString();
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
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
}
