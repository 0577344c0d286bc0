/*
 * Renders one HTML option element per system code of the family named by csFamille, for use inside
 * a BrisarenSelectTag. doStartTag loads the family through FWTranslation with the current session
 * and caches each code in liste. renderHtml then walks that cache and skips codes held in
 * exclusions. It adds a title attribute only when activateTooltip is the string "true", and marks
 * an option selected when it matches the enclosing select's value or default.
 */
package brisaren.fweb.taglib.html;

import brisaren.framework.translation.FWTranslation;
import brisaren.globall.parameters.FWParametersCode;
import brisaren.globall.parameters.FWParametersCodeManager;
import brisaren.jade.client.util.JadeStringUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Classe BrisarenOptionsCodesSystemsTooltipTag. Tag utilisé pour afficher une liste de code.
 * 
 */
public final class BrisarenOptionsCodesSystemsTooltipTag extends BrisarenBaseHtmlTag {

    private static final long serialVersionUID = 1L;
    /**
     * Compared case-sensitively with "true" in renderHtml, so any other value, including "TRUE",
     * leaves the title attribute out.
     */
    private String activateTooltip = "false";

    private String csFamille = null;

    /**
     * Holds idCode strings; renderHtml drops any option whose code is in this set.
     */
    private HashSet exclusions = null;

    private List<CodeEtLibelle> liste;

    /**
     * Constructeur BrisarenOptionsCodesSystemsTooltipTag.
     * 
     */
    public BrisarenOptionsCodesSystemsTooltipTag() {
        super();
        exclusions = new HashSet();
        liste = new ArrayList<CodeEtLibelle>();
    }

    public void addToExcluded(String code) {
        exclusions.add(code);
    }

    /**
     * @see javax.servlet.jsp.tagext.Tag#doStartTag()
     */
    @Override
    public int doStartTag() throws JspException {
        // Both collections are emptied here so that a reused tag instance starts each use without
        // codes or exclusions from an earlier page.
        exclusions.clear();
        liste.clear();
        try {
            // Any failure while loading or reading the codes, including a null result here, ends
            // up in the catch below as a JspException that carries only the message text.
            FWParametersCodeManager codeManager = FWTranslation.getSystemCodeList(csFamille, getSession());

            for (int i = 0; i < codeManager.size(); i++) {
                // Each entry keeps the code id, the label of the current user code and the
                // session's code for that id; renderHtml reads them back through getCodeCs,
                // getLibelle and getCodeMetier.
                CodeEtLibelle codeEtLibelle = new CodeEtLibelle(((FWParametersCode) codeManager.get(i)).getIdCode(),
                        ((FWParametersCode) codeManager.get(i)).getCurrentCodeUtilisateur().getLibelle(), getSession()
                                .getCode(((FWParametersCode) codeManager.get(i)).getIdCode()));
                liste.add(codeEtLibelle);
            }
        } catch (Exception e) {
            throw new JspException("Error : " + e.toString());
        }

        return super.doStartTag();
    }

    public String getActivateTooltip() {
        return activateTooltip;
    }

    /**
     * Getter
     */
    public String getCsFamille() {
        return csFamille;
    }

    /**
     * Compares with the enclosing select's value, or with its default value when the value is
     * empty. Outside a BrisarenSelectTag no option is ever selected.
     */
    private boolean isSelected(String idCode) {
        // findAncestorWithClass walks up through all enclosing tags, so the option list may sit
        // deeper than a direct child of the select.
        BrisarenSelectTag parent = (BrisarenSelectTag) TagSupport.findAncestorWithClass(this, BrisarenSelectTag.class);

        if (parent != null) {
            // on ajoute dans ce contexte, le code sélectionné, si besoin
            return idCode.equals(JadeStringUtil.isEmpty(parent.getValue()) ? parent.getDefaultValue() : parent
                    .getValue());
        }

        return false;
    }

    /**
     * @see brisaren.fweb.taglib.html.BrisarenBaseHtmlTag#release()
     */
    @Override
    public void release() {
        super.release();
        csFamille = null;
        activateTooltip = "false";
    }

    /**
     * @see brisaren.fweb.taglib.html.BrisarenBaseHtmlTag#renderHtml()
     */
    @Override
    protected String renderHtml() throws JspException {
        StringBuffer html = new StringBuffer();
        for (CodeEtLibelle codeEtLibelle : liste) {
            String idCode = codeEtLibelle.getCodeCs();

            if (!exclusions.contains(idCode)) {
                // The code from getCodeMetier serves both as label attribute and as visible text,
                // while the value submitted is the code id.
                html.append("<option value=\"").append(idCode).append("\"");
                html.append(" label=\"").append(codeEtLibelle.getCodeMetier()).append("\"");
                if ("true".equals(activateTooltip)) {
                    html.append(" title=\"").append(codeEtLibelle.getLibelle()).append("\"");
                }
                // Every emitted option carries the same number here: the size of the exclusion
                // set, not a per-option flag.
                html.append(" exclude=\"").append(exclusions.size()).append("\"");
                html.append(isSelected(idCode) ? " selected=\"selected\">" : ">");
                html.append(codeEtLibelle.getCodeMetier()).append("</option>");
            }
        }

        return html.toString();
    }

    public void setActivateTooltip(String activateTooltip) {
        this.activateTooltip = activateTooltip;
    }

    /**
     * Setter
     */
    public void setCsFamille(String csFamille) {
        this.csFamille = csFamille;
    }

}
