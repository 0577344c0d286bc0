/*
 * Custom JSP body tag that outputs its body only when the current user holds every right named in
 * crud for the securable element. The user session comes from the FWController stored under
 * objController in the HTTP session.
 */
package brisaren.fweb.taglib.misc;

import brisaren.framework.controller.FWController;
import brisaren.globall.db.BSession;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

public final class IfHasRight extends BodyTagSupport {

    private String crud = "";
    private String element = "";

    public IfHasRight() {
        // Calls the inherited release; crud and element keep their field defaults until the
        // setters run.
        release();
    }

    /**
     * Each letter of crud adds a required right: c ADD, r READ, u UPDATE, d REMOVE. For example,
     * "ru" needs both READ and UPDATE on element. Other letters are ignored, and an empty crud
     * yields true.
     */
    private boolean checkRight(BSession userSession) {

        boolean result = true;

        for (int i = 0; i < crud.length(); i++) {

            switch (crud.charAt(i)) {
                case 'c':
                    result &= userSession.hasRight(element, "ADD");
                    break;
                case 'r':
                    result &= userSession.hasRight(element, "READ");
                    break;
                case 'u':
                    result &= userSession.hasRight(element, "UPDATE");
                    break;
                case 'd':
                    result &= userSession.hasRight(element, "REMOVE");
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    @Override
    public int doAfterBody() throws JspException {

        FWController controller = (FWController) pageContext.getSession().getAttribute("objController");
        BSession userSession = (BSession) controller.getSession();

        try {
            // The body is printed to the enclosing writer only when the rights check succeeds;
            // otherwise it is dropped.
            if (checkRight(userSession)) {
                BodyContent bodycontent = getBodyContent();
                String body = bodycontent.getString();
                JspWriter out = bodycontent.getEnclosingWriter();
                if (body != null) {
                    out.print(body);
                }
            }
            // SKIP_BODY stops any further evaluation of the body after this first pass.
            return SKIP_BODY;
        } catch (IOException ioe) {
            throw new JspException("Error:" + ioe.getMessage());
        }
    }

    public void setCrud(String newCrud) {
        crud = newCrud;
    }

    public void setElement(String newElement) {
        element = newElement;
    }
}
