/*
 * Child tag of a widget service or manager tag whose body holds JavaScript for dynamic search
 * criteria; doStartTag only accepts a BrisarenAbstractWidgetTag parent, and doEndTag flattens the
 * buffered body and registers it on that parent.
 */
package brisaren.fweb.taglib.html;

import brisaren.jade.client.util.JadeStringUtil;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * Définition d'un critère dynamique pour un auto-complete widget
 * 
 */
public final class BrisarenWidgetCriteriaDynamic extends BodyTagSupport {

    public BrisarenWidgetCriteriaDynamic() {
        super();
    }

    @Override
    public int doEndTag() throws JspException {
        // récupère le contenu du body
        String dynamicCriterias = formatJsFunction(getBodyContent().getString());

        // ajout du critère dynamique au widget
        ((BrisarenAbstractWidgetTag) getParent()).registerSearchDynamicCriterias(dynamicCriterias);

        return super.doEndTag();
    }

    @Override
    public int doStartTag() throws JspException {
        // validation du tag
        if ((getParent() != null) && (getParent() instanceof BrisarenAbstractWidgetTag)) {
            return super.doStartTag();
        } else {
            throw new JspException(
                    "Unable to add dynamic criterias function to Brisaren Widget, the parent tag must be a Brisaren Widget Service or Manager Tag!");
        }
    }

    /**
     * Removes tabs, line feeds and carriage returns. Then, if the result starts with "<script" and
     * ends with "</script>", it keeps only the text between the opening tag's first '>' and the
     * closing tag, so "<script type=\"text/javascript\">f()</script>" becomes "f()". Spaces are
     * not removed, so a body that begins with spaces keeps its script tags.
     */
    private String formatJsFunction(String dynamicCriterias) {
        if (!JadeStringUtil.isEmpty(dynamicCriterias)) {
            // enléve le format
            dynamicCriterias = JadeStringUtil.change(dynamicCriterias, "\t", "");
            dynamicCriterias = JadeStringUtil.change(dynamicCriterias, "\n", "");
            dynamicCriterias = JadeStringUtil.change(dynamicCriterias, "\r", "");

            // enléve la tag du document html
            if ((dynamicCriterias.startsWith("<script")) && (dynamicCriterias.endsWith("</script>"))) {
                dynamicCriterias = dynamicCriterias.substring(0,
                        dynamicCriterias.length() - "</script>".length());
                dynamicCriterias = dynamicCriterias.substring(dynamicCriterias.indexOf('>') + 1, dynamicCriterias
                        .length());
            }
        }

        return dynamicCriterias;
    }

}
