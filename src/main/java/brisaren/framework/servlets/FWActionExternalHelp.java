/*
 * Builds the external help address from an application property and an optional page parameter,
 * then redirects the browser there. Without a configured address it shows the under-construction
 * page instead.
 */
package brisaren.framework.servlets;

import brisaren.framework.controller.FWController;
import brisaren.framework.controller.FWDefaultServletAction;
import brisaren.framework.controller.IFWActionHandler;
import brisaren.globall.db.BSession;
import brisaren.jade.client.util.JadeStringUtil;

import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Redirige vers l'aide externe: l'url est la propriété <tt>external.help.url</tt> de l'application, suivie du
 * paramètre <tt>page</tt> de la requête (s'il est donné).
 */
final class FWActionExternalHelp implements IFWActionHandler {
    private final FWServlet servlet;

    FWActionExternalHelp(FWServlet servlet) {
        this.servlet = servlet;
    }

    @Override
    public void doAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController controller) throws ServletException, IOException {
        String url = null;
        try {
            // Reading the property needs a BSession; any failure, a failed cast included, becomes
            // a ServletException.
            url = ((BSession) controller.getSession()).getApplication().getProperty("external.help.url");
        } catch (Exception e) {
            throw new ServletException(e);
        }
        if (JadeStringUtil.isBlank(url)) {
            servlet.forward(FWDefaultServletAction.UNDER_CONSTRUCTION_PAGE, request, response);
            return;
        }
        String page = request.getParameter("page");
        if (!JadeStringUtil.isBlank(page)) {
            // The encoded page is appended with no separator, so the property must end with one: a
            // base ending in ?topic= and the page a/b c give ?topic=a%2Fb+c.
            url += URLEncoder.encode(page, "UTF-8");
        }
        response.sendRedirect(url);
    }
}
