/*
 * Emits a script block defining a JavaScript function, setFieldFromRequest, which refills a page's
 * search form from the current request's parameters. doEndTag collects each parameter whose name
 * and value pass the checks below into a JavaScript object literal keyed by parameter name. The
 * script then copies matching entries into text inputs and select elements with the same name.
 * Both name and value are escaped before they are written into the script.
 */
package brisaren.fweb.taglib.misc;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.log.JadeLogger;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTagSupport;

public final class GenerateSearchCriteriasJS extends BodyTagSupport {

    private static final long serialVersionUID = 1L;

    /**
     * Returns null for null input so callers can pass request data straight through; uses the
     * platform-default URLDecoder.decode overload.
     */
    private String decode(String aValue) {
        if (aValue == null) {
            return null;
        }
        return URLDecoder.decode(aValue);
    }

    /**
     * Escapes a text so that it can be placed inside a double-quoted javascript string within a script block.
     */
    private String escapeForJsString(String aValue) {
        String escaped = JadeStringUtil.change(aValue, "\\", "\\\\");
        escaped = JadeStringUtil.change(escaped, "\"", "\\\"");
        return JadeStringUtil.change(escaped, "<", "\\u003c");
    }

    @Override
    public int doEndTag() throws JspException {
        JspWriter out = pageContext.getOut();
        try {
            HttpServletRequest req = (HttpServletRequest) pageContext.getRequest();

            StringBuffer result = new StringBuffer();
            result.append("<script type=\"text/javascript\">");
            result.append("function setFieldFromRequest() { \n var myHash = new Array();");

            result.append("\nmyHash = {\n");
            // Commas go before every entry but the first, so the literal stays valid when
            // parameters are skipped or none are kept, which gives {}.
            boolean addCommaBeforeNextParam = false;

            Enumeration fwParamEnum = req.getParameterNames();
            while (fwParamEnum.hasMoreElements()) {
                String param = (String) fwParamEnum.nextElement();
                if (inputNameSeemsValid(param)) {
                    String value = req.getParameter(param);
                    // An empty value is still accepted here and is written as "".
                    if (valueSeemsValid(value)) {
                        if (addCommaBeforeNextParam) {
                            result.append(",");
                        }
                        addCommaBeforeNextParam = true;

                        value = escapeForJsString(value);
                        // The name is escaped too, since it becomes a quoted key of the object
                        // literal.
                        result.append("\"" + escapeForJsString(param) + "\"" + ":" + "\"" + value + "\"");
                    }
                }
            }

            result.append("}\n");
            result.append(" var elem;\n var tags;\n var fieldset = false;\n // input tag\n");
            result.append("tags = document.getElementsByTagName(\"input\");\n for (var i=0;i<tags.length;i++) {\n");
            result.append("elem = tags[i];\n if ((elem.type == 'text')) {\n");
            // Entries equal to the string 'null' are skipped as well as missing ones, so a literal
            // "null" value never lands in a field.
            result.append("if ((myHash[tags[i].name] != null)&&(myHash[tags[i].name] != 'null')) {\n");
            result.append("tags[i].value=myHash[tags[i].name];\n fieldset = true;\n }\n }\n }\n ");
            result.append("// select tag\n tags = document.getElementsByTagName(\"select\");\n for (var i=0;i<tags.length;i++) {\n elem = tags[i];");
            result.append("if ((myHash[elem.name] != null)&&(myHash[elem.name] != 'null')) {\n elem.value=myHash[elem.name];\n fieldset = true;\n }\n }");
            // bFind is set as a page-level variable only when at least one input or select was
            // filled.
            result.append("if (fieldset) {\n bFind = true;\n }\n }\n");

            result.append("</script>");

            // The script only defines setFieldFromRequest; the page has to call it.
            out.print(result.toString());
            out.flush();
        } catch (IOException e) {
            // A write failure is only logged, and the tag still finishes normally.
            JadeLogger.warn(this, e);
        }

        return super.doEndTag();
    }

    private boolean inputNameSeemsValid(String aValue) {
        if (aValue == null) {
            return false;
        }

        if (aValue.length() < 1) {
            return false;
        }

        // A name must pass the checks both as received and after URL decoding. For example, a%2Eb
        // has no dot, but it decodes to a.b and is rejected.
        if (realInputNameChecker(aValue)) {
            // maybe a incorrect name was passed trough and properly encoded! so
            // we try with the decoded name
            return realInputNameChecker(decode(aValue));
        }

        return false;
    }

    private boolean realInputNameChecker(String aValue) {
        // Line feeds are not allowed
        if (aValue.indexOf(10) > -1) {
            return false;
        }

        // Spaces are not allowed
        if (aValue.indexOf(' ') > -1) {
            return false;
        }

        // Dots are not allowed
        if (aValue.indexOf('.') > -1) {
            return false;
        }

        return true;
    }

    /**
     * Rejects null values and values holding a line feed; every other value, including the empty
     * string, passes.
     */
    private boolean valueSeemsValid(String aValue) {
        if (aValue == null) {
            return false;
        }

        // Line feeds are not allowed
        if (aValue.indexOf(10) > -1) {
            return false;
        }

        return true;
    }
}
