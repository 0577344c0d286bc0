package brisaren.fweb.taglib.html;

import brisaren.jade.client.util.JadeStringUtil;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * Définition de la fonction javascript qui permettra d'affecter les données sur les champs de la JSP qui utilisent le
 * widget.
 * <p>
 * La fonction sera serialisée et utilisée dans le cadre du widget JSON.
 * </p>
 * 
 */
public final class BrisarenWidgetReturnFunction extends BodyTagSupport {

    /**
     * Constructeur du tag brisaren
     */
    public BrisarenWidgetReturnFunction() {
        super();
    }

    /**
     * Recherche les variables utilisées dans la fonction de retour JS
     * 
     * @param modelVariables
     *            la liste à compléter
     * @param varName
     *            nom de la variable de l'event
     * @param returnFunction
     *            la fonction
     */
    private void determineModelVariables(List<String> modelVariables, String varName, String returnFunction) {
        // Scans every occurrence of "$(varName)", e.g. "$(data)" for varName "data". Each one
        // yields a model variable, and the scan continues after it.
        String jsElement = "$(" + varName + ")";

        while (returnFunction.indexOf(jsElement) > -1) {
            String value = returnFunction.substring(returnFunction.indexOf(jsElement) + jsElement.length());

            // recherche du champ de part l'attribut utilisé par JQuery
            if (value.startsWith(".attr")
                    && (((value.indexOf('\'') > -1) && (value.indexOf('\'', value.indexOf('\'') + 1) > -1)) || ((value
                            .indexOf('"') > -1) && (value.indexOf('"', value.indexOf('"') + 1) > -1)))) {

                // Takes the character right after ".attr(" as the quote used. For `.attr('nom')`
                // that is the single quote, so no space is allowed between the parenthesis and the
                // quote.
                String definedQuote = value.trim().substring(".attr".length() + 1, ".attr".length() + 2);

                // valeur du champ
                value = value.substring(value.indexOf(definedQuote) + 1, value.indexOf(definedQuote, value
                        .indexOf(definedQuote) + 1));

                // test éventuel de l'existance de quote dans l'id de l'attribut
                if ((value.trim().startsWith("'")) && (value.trim().endsWith("'"))) {
                    value = value.trim().substring(1, value.length() - 1);
                }
            }

            // ajout de la variable dans la liste
            if (!JadeStringUtil.isEmpty(value)) {
                // Each variable is kept once, in order of first appearance.
                if (!modelVariables.contains(value)) {
                    modelVariables.add(value);
                }
            }

            // continue la recherche aprés le jsElement
            returnFunction = returnFunction.substring(returnFunction.indexOf(jsElement) + jsElement.length());
        }
    }

    @Override
    public int doEndTag() throws JspException {
        // récupère le contenu du body
        String returnFunction = getBodyContent().getString();
        List<String> modelVariables = new ArrayList<String>();

        // An empty body is registered as is, with an empty variable list.
        if (!JadeStringUtil.isEmpty(returnFunction)) {
            // enléve le format
            returnFunction = JadeStringUtil.change(returnFunction, "\t", "");
            returnFunction = JadeStringUtil.change(returnFunction, "\n", "");
            returnFunction = JadeStringUtil.change(returnFunction, "\r", "");

            // enléve la tag du document html
            if ((returnFunction.startsWith("<script")) && (returnFunction.endsWith("</script>"))) {
                returnFunction = returnFunction.substring(0, returnFunction.length() - "</script>".length());
                returnFunction = returnFunction.substring(returnFunction.indexOf('>') + 1, returnFunction.length());
            }

            // récupére le nom de la variable attendue de la function de retour
            String varName = getVarName(returnFunction);

            // si on a pas le nom de la variable de l'évent, on ne peut que générer une exception
            if (JadeStringUtil.isEmpty(varName)) {
                throw new JspException(
                        "Unable to add return function to Brisaren Widget, variable name of the Javascript Function is not defined, unable to determine which values are to set in XML return value");
            }

            // recherche des CS du modéle
            while ((returnFunction.indexOf("cs(") > -1)
                    && (returnFunction.indexOf(')', returnFunction.indexOf("cs(")) > -1)) {
                returnFunction = returnFunction.substring(0, returnFunction.indexOf("cs("))
                        + returnFunction.substring(returnFunction.indexOf("cs(") + "cs(".length(), returnFunction
                                .indexOf(')', returnFunction.indexOf("cs(")))
                        + returnFunction.substring(returnFunction.indexOf(')', returnFunction.indexOf("cs(")) + 1);
            }

            // Variables are collected after the cs( markers are stripped, so a marked attribute
            // name reads as a plain one.
            determineModelVariables(modelVariables, varName, returnFunction);
        }

        // ajout de la fonction au widget
        getParent().registerReturnJSFunction(returnFunction);
        getParent().registerReturnModelVariables(modelVariables);

        return super.doEndTag();
    }

    @Override
    public int doStartTag() throws JspException {
        // validation du tag
        if ((getParent() != null) && (getParent() instanceof BrisarenAbstractWidgetTag)) {
            return super.doStartTag();
        } else {
            throw new JspException(
                    "Unable to add return function to Brisaren Widget, the parent tag must be a Brisaren Widget Service or Manager Tag!");
        }
    }

    @Override
    public BrisarenAbstractWidgetTag getParent() {
        // Valid only after doStartTag has checked the parent type.
        return (BrisarenAbstractWidgetTag) super.getParent();
    }

    /**
     * Recherche le nom de la variable utilisée dans l'évent
     * 
     * @param returnFunction
     *            la fonction
     * 
     * @return le nom de la variable ou null
     */
    private String getVarName(String returnFunction) {
        String varName = null;

        if (returnFunction.indexOf("function(") > -1) {
            varName = returnFunction.substring(returnFunction.indexOf("function(") + "function(".length());

            if (varName.indexOf(')') > -1) {
                varName = varName.substring(0, varName.indexOf(')'));
            } else {
                varName = null;
            }
        }

        return varName;
    }

}
