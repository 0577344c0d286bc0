/*
 * Writes the text for a label key when the tag ends, resolved through the session of the
 * controller stored under "objController"; a null or empty key writes nothing.
 */
package brisaren.fweb.taglib;

import brisaren.framework.controller.FWController;
import brisaren.globall.db.BSession;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

public final class FWLabel extends TagSupport {

	private static final long serialVersionUID = 1L;

	private String key = "";

	/**
	 * An IOException from the page writer becomes a JspTagException carrying its text.
	 */
	public int doEndTag() throws JspException
	{
		if (key != null && key.length()>0) {
			FWController controller = (FWController)pageContext.getSession().getAttribute("objController");
			BSession objSession = (BSession)controller.getSession();
			try {
				pageContext.getOut().write(objSession.getLabel(key));
			} catch(IOException e) {
				throw new JspTagException("Error: "+e.toString());
			}
		}
		return EVAL_PAGE;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key  = key;
	}

}
