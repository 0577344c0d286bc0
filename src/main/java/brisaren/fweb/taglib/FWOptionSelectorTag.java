/*
 * Renders one HTML button whose click handler stores the selectedId attribute in a page script
 * variable and opens a popup list named after the name attribute. The setters run before doEndTag,
 * which builds the whole input tag in one buffer, chooses whether the id is written bare or
 * quoted, and writes it to the page output.
 */
package brisaren.fweb.taglib;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * La tag <code>&lt;ct:FWOptionSelectorTag&gt;</code> g&eacute;n&egrave;re un bouton qui au click déroule un menu pour
 * choisir une option.
 * 
 */
public final class FWOptionSelectorTag extends TagSupport {

    private static final long serialVersionUID = 1L;
    private String name = "";
    private String selectedId = "";

    /**
     * Fin du tag FWOptionSelectorTag.
     * 
     * @return L'état du prochain body à afficher EVAL_PAGE
     * @throws JspTagException
     *             En cas d'érreur d'écriture sur le writer
     */
    @Override
    public int doEndTag() throws JspTagException {
        try {

            StringBuffer inputTag = new StringBuffer();
            // Decides how selectedId appears in the click script. "42" parses, so it is written
            // bare as selectedid=42. "abc" fails to parse and becomes 'abc'. "'abc'" already
            // starts with a quote, so it is written as is.
            boolean isNumeric = true;
            try {
                Integer.parseInt(selectedId);
                isNumeric = true;
            } catch (NumberFormatException e) {
                // A null selectedId also reaches this branch, because parseInt rejects null with
                // NumberFormatException. startsWith then throws, isNumeric stays true, and the
                // script gets the bare word null.
                try {
                    // une valeur déjà entre apostrophes est reprise telle quelle
                    if (!selectedId.startsWith("'")) {
                        isNumeric = false;
                    }
                } catch (Exception ex1) {
                    // selectedId null : la valeur est reprise telle quelle
                }
            }

            String inputName = name;
            inputTag.append("<input ");
            inputTag.append("class='FWOptionSelectorButton'  ");
            inputTag.append("type='button' ");
            // The same name fills NAME and ID, and is reused below both quoted, as the popup
            // argument, and unquoted, as a script identifier.
            inputTag.append("NAME='" + inputName + "' ");
            inputTag.append("ID='" + inputName + "' ");
            inputTag.append("value='0' ");
            if (isNumeric) {
                inputTag.append("onClick=\"FWOptionSelectorButton_selectedid=" + selectedId + ";");
            } else {
                inputTag.append("onClick=\"FWOptionSelectorButton_selectedid='" + selectedId + "';");
            }
            inputTag.append("FWOptionSelectorButton_win.showPopup('" + inputName + "');");
            // Assigns the bare name rather than a string, so the handler refers to whatever script
            // object goes by that name.
            inputTag.append("FWOptionSelectorButton_oldFocus=" + inputName + ";");
            inputTag.append("FWOptionSelectorButton_theListe.focus();");
            inputTag.append("FWOptionSelectorButton_theListe.selectedIndex=0\">");
            inputTag.append("");
            // The tag has no body, so all output happens here and the page then continues with
            // EVAL_PAGE.
            pageContext.getOut().write(inputTag.toString());
            return EVAL_PAGE;
        } catch (IOException e) {
            throw new JspTagException("IO Error: " + e.toString());
        }
    }

    /**
     * Donne l'attribut name de la liste.
     * 
     * @param newName
     *            Une valeur pour l'attribut name
     */
    public void setName(String newName) {
        name = newName;
    }

    /**
     * Donne l'identifiant de l'option sélectionnée.
     * 
     * @param newSelectedId
     *            Une valeur pour l'attribut selectedId
     */
    public void setSelectedId(String newSelectedId) {

        selectedId = newSelectedId;
    }
}
