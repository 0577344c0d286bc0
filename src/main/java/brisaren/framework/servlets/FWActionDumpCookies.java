/*
 * Writes a plain-text list of the request's cookies: a count line, then one name=value line per
 * cookie with its path and max age.
 */
package brisaren.framework.servlets;

import brisaren.framework.controller.FWController;
import brisaren.framework.controller.IFWActionHandler;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Diagnostic: écrit les cookies reçus avec la requête.
 */
final class FWActionDumpCookies implements IFWActionHandler {

    /**
     * The servlet argument is neither stored nor used.
     */
    FWActionDumpCookies(FWServlet servlet) {
    }

    @Override
    public void doAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController controller) throws ServletException, IOException {
        response.setContentType("text/plain");
        PrintWriter out = response.getWriter();
        Cookie[] cookies = request.getCookies();
        // A request without cookies yields null, which is handled as a count of zero, so the
        // output is just 0 cookie(s).
        int count = (cookies == null) ? 0 : cookies.length;
        out.println(count + " cookie(s)");
        for (int i = 0; i < count; i++) {
            // Cookies read from a request carry only a name and a value, so a typical line reads
            // sid=abc (path=null, maxAge=-1).
            out.println(cookies[i].getName() + "=" + cookies[i].getValue() + " (path=" + cookies[i].getPath()
                    + ", maxAge=" + cookies[i].getMaxAge() + ")");
        }
        out.flush();
    }
}
