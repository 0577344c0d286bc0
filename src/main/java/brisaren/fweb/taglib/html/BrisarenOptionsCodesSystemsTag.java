/*
 * Renders one option element per system code of the family csFamille, for use inside a
 * BrisarenSelectTag. doStartTag clears the exclusion set, then loads each code's id and its label
 * for the current user into two parallel lists. Nested BrisarenExcludeCodeTag bodies then add ids
 * to skip, and doEndTag renders the remaining codes. The option matching the select's value, or
 * its default when the value is empty, is marked selected.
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

public final class BrisarenOptionsCodesSystemsTag extends BrisarenBaseHtmlTag {
    private static final long serialVersionUID = 1L;

    private String csFamille = null;

    /**
     * Filled by nested exclude tags between doStartTag and doEndTag, and cleared at each start.
     */
    private HashSet exclusions = new HashSet();

    /**
     * m_propKeys and m_propValues are parallel: index i holds a code id and its label. Both are
     * refilled at each start.
     */
    private List m_propKeys = new ArrayList();
    private List m_propValues = new ArrayList();

    public void addToExcluded(final String code) {
        exclusions.add(code);
    }

    @Override
    public int doStartTag() throws JspException {

        exclusions.clear();
        m_propKeys.clear();
        m_propValues.clear();

        try {
            FWParametersCodeManager codeManager = FWTranslation.getSystemCodeList(csFamille, getSession());

            for (int i = 0; i < codeManager.size(); i++) {
                m_propKeys.add(((FWParametersCode) codeManager.get(i)).getIdCode());
                m_propValues.add(((FWParametersCode) codeManager.get(i)).getCurrentCodeUtilisateur().getLibelle());
            }
        } catch (final Exception e) {
            // Any exception raised while loading codes is rethrown as a JspException that carries
            // its text.
            throw new JspException("Error : " + e.toString());
        }
        return super.doStartTag();
    }

    public String getCsFamille() {
        return csFamille;
    }

    /**
     * Uses the nearest BrisarenSelectTag ancestor, not only the direct parent; when there is none,
     * no option is selected. For example, a select value that is empty with default 101 marks only
     * idCode 101.
     */
    private boolean isSelected(final String idCode) {

        final BrisarenSelectTag parent = (BrisarenSelectTag) TagSupport.findAncestorWithClass(this,
                BrisarenSelectTag.class);

        if (parent != null) {
            return idCode.equals(JadeStringUtil.isEmpty(parent.getValue()) ? parent.getDefaultValue() : parent
                    .getValue());
        } else {
            return false;
        }
    }

    @Override
    public void release() {
        super.release();

        csFamille = null;
    }

    /**
     * Writes only value, label and selected. The base-class attributes from htmlFields are not
     * rendered here, and ids and labels are written as loaded, without escaping.
     */
    @Override
    protected String renderHtml() throws JspException {
        final StringBuffer html = new StringBuffer();

        final int size = m_propKeys.size();

        for (int i = 0; i < size; i++) {
            final String idCode = (String) m_propKeys.get(i);
            if (!exclusions.contains(idCode)) {
                final String currentValue = (String) m_propValues.get(i);

                html.append("<option value=\"").append(idCode).append("\"");
                html.append(" label=\"").append(currentValue).append("\"");
                html.append(isSelected(idCode) ? " selected=\"selected\">" : ">");
                html.append(currentValue).append("</option>");
            }
        }

        return html.toString();
    }

    public void setCsFamille(final String csFamille) {
        this.csFamille = csFamille;
    }
}
