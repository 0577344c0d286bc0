/*
 * Forwards to the notes list page after copying the two source parameters into request attributes.
 */
package brisaren.framework.servlets;

import brisaren.framework.controller.FWController;
import brisaren.framework.controller.IFWActionHandler;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Ouvre la page des notes (<tt>framework.noteit.list&forSourceId=..&forTableSource=..</tt>, FWNotePTag); la page lit
 * et écrit les notes par DWR (FWNotePAjaxHandler).
 */
final class FWActionNoteIt implements IFWActionHandler {
    static final String PAGE = "/frameworkRoot/noteit/noteit_rcListe.jsp";
    private final FWServlet servlet;

    FWActionNoteIt(FWServlet servlet) {
        this.servlet = servlet;
    }

    @Override
    public void doAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController controller) throws ServletException, IOException {
        // Attributes travel with the forward to the page; an absent parameter leaves no attribute,
        // because setting null removes it.
        request.setAttribute("forSourceId", request.getParameter("forSourceId"));
        request.setAttribute("forTableSource", request.getParameter("forTableSource"));
        // The path comes from the static PAGE, so other code in the package can name the same
        // page.
        servlet.forward(FWActionNoteIt.PAGE, request, response);
    }
}
