/*
 * Collects every request parameter except the user action into name=value lines, stores that text
 * in the session and echoes it back as plain text.
 */
package brisaren.framework.servlets;

import brisaren.framework.controller.FWController;
import brisaren.framework.controller.IFWActionHandler;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Retour de la GED (archivage de documents): le résultat transmis est gardé dans la session (attribut
 * <tt>gedResult</tt>) et renvoyé en texte.
 */
final class FWActionGedResult implements IFWActionHandler {

    FWActionGedResult() {
    }

    @Override
    public void doAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController controller) throws ServletException, IOException {
        StringBuffer result = new StringBuffer();
        Enumeration names = request.getParameterNames();
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            if (!FWServlet.USER_ACTION.equals(name)) {
                // getParameter returns only the first value of a repeated name, and the order
                // follows the container's enumeration; id=12 and status=ok each give one line.
                result.append(name).append('=').append(request.getParameter(name)).append('\n');
            }
        }
        // Each call replaces the previous result in the session.
        session.setAttribute("gedResult", result.toString());
        response.setContentType("text/plain");
        PrintWriter out = response.getWriter();
        out.print(result);
        out.flush();
    }
}
