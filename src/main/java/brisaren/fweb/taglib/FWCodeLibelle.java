/*
 * Writes the label of one system code when the tag ends, looked up through the session of the
 * controller stored under "objController"; a null or empty code writes nothing.
 */
package brisaren.fweb.taglib;

import brisaren.framework.controller.FWController;
import brisaren.globall.db.BSession;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

public final class FWCodeLibelle extends TagSupport {

	private static final long serialVersionUID = 1L;

	private String csCode = "";

	public int doEndTag() throws JspException {
		// Si le code est renseigné on affiche son libellé
		if ((csCode != null) && (csCode.length() > 0)) {
			FWController controller = (FWController) pageContext.getSession()
					.getAttribute("objController");
			BSession objSession = (BSession) controller.getSession();
			try {
				// An IOException from the page writer is rethrown as a JspTagException carrying
				// its text; otherwise EVAL_PAGE lets the rest of the page run.
				pageContext.getOut().write(objSession.getCodeLibelle(csCode));
			} catch (IOException e) {
				throw new JspTagException("Error: " + e.toString());
			}
		}
		return EVAL_PAGE;
	}

	public String getCsCode() {
		return csCode;
	}

	public void setCsCode(String csCode) {
		this.csCode = csCode;
	}

}
