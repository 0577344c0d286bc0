/*
 * Fills the enclosing select with options read from a system code family. On start it gets the
 * framework session, loads the codes for csFamille, and registers each code id as an option on the
 * parent input's Select. Each option is labelled either with the user code or with the label,
 * depending on wantCode.
 */
package brisaren.fweb.taglib.dyntable;

import brisaren.framework.translation.FWTranslation;
import brisaren.fweb.taglib.dyntable.util.Select;
import brisaren.globall.parameters.FWParametersSystemCode;
import brisaren.globall.parameters.FWParametersSystemCodeManager;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.log.JadeLogger;

import javax.servlet.jsp.JspException;

public final class OptionCollectionCSTag extends GenericInputTag {
    private static final long serialVersionUID = 1L;

    private String csFamille = null;

    private String wantCode = null;

    @Override
    public int doEndTag() throws JspException {
        release();
        return super.doEndTag();
    }

    @Override
    public int doStartTag() throws JspException {
        FWParametersSystemCodeManager codeSystemManager;
        FWParametersSystemCode codeSystem;
        try {
            codeSystemManager = FWTranslation.getSystemCodeList(csFamille, getSession(pageContext.getSession()));
            // Options are registered in the order the manager returns its entities, starting at
            // index 0.
            for (int i = 0; i < codeSystemManager.size(); i++) {
                codeSystem = (FWParametersSystemCode) codeSystemManager.getEntity(i);
                // Only the exact string "true" picks the user code; "TRUE", null or "" fall
                // through to the label.
                if (!JadeStringUtil.isEmpty(wantCode) && "true".equals(wantCode)) {
                    ((Select) ((GenericInputTag) getParent()).getGenericInput()).registerOption(codeSystem.getIdCode(),
                            codeSystem.getCurrentCodeUtilisateur().getCodeUtilisateur());

                } else {
                    ((Select) ((GenericInputTag) getParent()).getGenericInput()).registerOption(codeSystem.getIdCode(),
                            codeSystem.getCurrentCodeUtilisateur().getLibelle());

                }
            }
        } catch (Exception e) {
            // Every failure ends here, from a missing controller in the session to a parent whose
            // input is not a Select. The cause is logged and a JspException with a fixed message
            // is thrown in its place.
            JadeLogger.error(OptionCollectionCSTag.class.getName(), e);
            throw new JspException("_doStartTag : cannot access code system!");
        }
        return super.doStartTag();
    }

    public String getCsFamille() {
        return csFamille;
    }

    public String getWantCode() {
        return wantCode;
    }

    @Override
    public void release() {
        csFamille = null;
        super.release();
    }

    public void setCsFamille(String csFamille) {
        this.csFamille = csFamille;
    }

    public void setWantCode(String wantCode) {
        this.wantCode = wantCode;
    }

}
