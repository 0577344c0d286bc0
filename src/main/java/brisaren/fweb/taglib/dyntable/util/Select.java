/*
 * Builds a dropdown from a SelectTag, which supplies wantBlank and defaultValue, while options are
 * added afterwards through registerOption. It renders either as static HTML in writeHtmlTag or as
 * JavaScript in writeCreateJsMethod, whose generated function is named by getJavaScriptInitMethod.
 * Both paths read the same options list at render time, so every registration must come before
 * rendering. In HTML the view bean value, falling back to defaultValue, picks the selected option.
 * In script only defaultValue does.
 */
package brisaren.fweb.taglib.dyntable.util;

import brisaren.framework.bean.FWViewBeanInterface;
import brisaren.fweb.taglib.dyntable.OptionTag;
import brisaren.fweb.taglib.dyntable.SelectTag;
import brisaren.fweb.util.JavascriptEncoder;
import brisaren.jade.client.util.JadeStringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public final class Select extends GenericInput {

    /**
     * Fallback choice used when the bean has no value, and the only source of preselection in the
     * generated script.
     */
    private String defaultValue = null;
    /**
     * Raw collection of Option objects kept in registration order; both render paths cast each
     * element back to Option.
     */
    private Collection options = null;
    /**
     * Compared to "true" exactly, so null or any other spelling means no leading blank option; the
     * constructor always replaces this initial value with the tag's.
     */
    private String wantBlank = "true";

    public Select(SelectTag tag) {
        super(tag);
        wantBlank = tag.getWantBlank();
        defaultValue = tag.getDefaultValue();
        options = new ArrayList();
    }

    @Override
    public String getJavaScriptInitMethod() {
        // Must match the function name written at the start of createSelect in
        // writeCreateJsMethod; a JavaScript name Foo gives createSelectFoo().
        StringBuffer javaScriptInitMethod = new StringBuffer("createSelect").append(getJavaScriptName()).append("()");

        return javaScriptInitMethod.toString();
    }

    public void registerOption(OptionTag tag) {
        options.add(new Option(tag));
    }

    public void registerOption(String theValue, String theLibelle) {
        options.add(new Option(theValue, theLibelle));
    }

    @Override
    public String writeCreateJsMethod(String tabIndex) {

        // The emitted createOption helper takes the selected flag as text and marks the option
        // only when it equals 'true'.
        StringBuffer javaScriptCreateOut = new StringBuffer(
                "function createOption(optionValue, optionLibelle, selected){").
                append("\n");
        // generate optionformatted text
        javaScriptCreateOut.append("var oOption = document.createElement('OPTION');").append("\n");
        javaScriptCreateOut.append("oOption.innerText=optionLibelle;").append("\n");
        javaScriptCreateOut.append("oOption.value=optionValue;").append("\n");
        javaScriptCreateOut.append("if(selected=='true'){").append("\n");
        javaScriptCreateOut.append("oOption.selected='true';").append("\n");
        javaScriptCreateOut.append("}").append("\n");
        javaScriptCreateOut.append("return oOption;").append("\n");
        javaScriptCreateOut.append("}").append("\n");

        javaScriptCreateOut.append("function createSelect").append(getJavaScriptName()).append("(){").
                append("\n");
        // generate select

        javaScriptCreateOut.append("var oSelect").append(getJavaScriptName()).append(" = document.createElement('SELECT');").append("\n");

        // width
        javaScriptCreateOut.append("oSelect").append(getJavaScriptName()).append(".style.width='100%';").append("\n");

        // style
        javaScriptCreateOut.append(getStyleAsJavaScript(getStyle(), "oSelect" + getJavaScriptName()));

        // name
        javaScriptCreateOut.append("oSelect").append(getJavaScriptName()).append(".name=\'").append(getName()).append("';").append("\n");

        // tabIndex
        if (tabIndex != null) {
            javaScriptCreateOut.append("oSelect").append(getJavaScriptName()).append(".tabIndex=\'").append(tabIndex).append("';").append("\n");
        }

        // The onchange text is wrapped in an anonymous function body. The blank option that
        // follows, when wanted, calls createOption with two arguments, so selected is undefined
        // and that option is never preselected.
        javaScriptCreateOut.append("oSelect").append(getJavaScriptName()).append(".onchange = function() { ").append(getOnchange()).append(" };");

        // want blank

        if ("true".equals(wantBlank)) {
            // space option
            javaScriptCreateOut.append("oSelect").append(getJavaScriptName()).append(".appendChild(createOption(\'\', \'\'));").append("\n");
        }

        // options
        Iterator it = options.iterator();
        while (it.hasNext()) {
            Option tag = (Option) it.next();
            javaScriptCreateOut.append("oSelect").append(getJavaScriptName()).append(".appendChild(createOption('");
            // Value and libelle are placed inside single-quoted JavaScript strings, so both go
            // through JavascriptEncoder. String.valueOf turns a null value into the text null.
            javaScriptCreateOut.append(JavascriptEncoder.getInstance().encode(String.valueOf(tag.getValue())));
            javaScriptCreateOut.append("', '");
            javaScriptCreateOut.append(JavascriptEncoder.getInstance().encode(tag.getLibelle()));
            // The Java boolean is written as the text true or false: option value 3 with
            // defaultValue 3 gives createOption('3', 'label', 'true').
            javaScriptCreateOut.append("', '").append(tag.getValue().equals(defaultValue));
            javaScriptCreateOut.append("'));").append("\n");
        }

        // return
        javaScriptCreateOut.append("return oSelect").append(getJavaScriptName()).append(";").append("\n");

        // end Of method
        javaScriptCreateOut.append("}").append("\n");
        return javaScriptCreateOut.toString();
    }

    @Override
    public String writeHtmlTag(FWViewBeanInterface viewBean, int position, String tabIndex, boolean readOnly) {
        StringBuffer htmlOut = new StringBuffer("<SELECT name=\"");

        // init basic
        htmlOut.append(getName()).append("\" ");

        // class
        if (!JadeStringUtil.isEmpty(getHtmlClass())) {
            htmlOut.append(" class=\"").append(getHtmlClass()).append("\"");
        }

        // tabindex
        if (tabIndex != null) {
            htmlOut.append(" tabindex=\"").append(tabIndex).append("\" ");
        }

        // style
        htmlOut.append(" style=\"width: 100%; ");
        // In read-only mode the element gets a tinted background and, below, the disabled
        // attribute; browsers do not submit disabled controls with the form.
        if (readOnly) {
            htmlOut.append("background-color : #b3c4db;");
        }
        if (!JadeStringUtil.isEmpty(getStyle())) {
            htmlOut.append(getStyle());
        }
        htmlOut.append("\"");

        // onchange attribute
        if (!JadeStringUtil.isEmpty(getOnchange())) {
            htmlOut.append(" onchange=\"").append(getOnchange()).append("\"");
        }

        // readonly attribute
        if (readOnly) {
            htmlOut.append(" disabled=\"disabled\"");
        }

        htmlOut.append(">");

        // Want blank
        if ("true".equals(wantBlank)) {
            // The blank option has an empty value and comes before all registered options.
            htmlOut.append("<OPTION value=\"\"></OPTION>");
        }

        // options tag formatting
        Iterator it = options.iterator();

        // Picks the value to mark as selected. Bean value null uses defaultValue. Bean value ""
        // with defaultValue "1" uses "1". Bean value "" with defaultValue "" keeps "". Any other
        // bean value, such as "5", is kept as is.
        String theValue = getValue(viewBean, position);
        if (theValue == null || (theValue.equals("") && !defaultValue.equals(""))) {
            theValue = defaultValue;
        }

        while (it.hasNext()) {
            // Each option compares itself to theValue, so several options sharing that value would
            // all be marked SELECTED.
            htmlOut.append(((Option) it.next()).writeHtmlTag(viewBean, theValue));
        }

        htmlOut.append("</SELECT>");
        return htmlOut.toString();
    }
}
