/*
 * Handles two admin actions: each is dispatched with the framework controller, database versions
 * are attached for one of them, and the request is forwarded to the admin page or the error page.
 * Any other action ends on the under-construction page.
 */
package brisaren.framework.servlets;

import brisaren.framework.bean.FWViewBean;
import brisaren.framework.bean.FWViewBeanInterface;
import brisaren.framework.controller.FWAction;
import brisaren.framework.controller.FWController;
import brisaren.framework.controller.FWDefaultServletAction;
import brisaren.framework.controller.FWDispatcher;
import brisaren.framework.controller.FWViewResolver;
import brisaren.framework.controller.IFWActionHandler;
import brisaren.framework.dbversion.DBVersionService;
import brisaren.globall.db.BSession;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Actions d'administration du framework: <tt>framework.admin.cache.reset</tt> (vide les caches, helper FWCacheHelper)
 * et <tt>framework.admin.dbversion.show</tt> (versions de la base, paramètre optionnel <tt>appLabel</tt>). Les droits
 * sont contrôlés par FWDispatcher; la page est <tt>/frameworkRoot/admin/&lt;classe&gt;_de.jsp</tt>.
 */
final class FWActionAdmin implements IFWActionHandler {
    private final FWServlet servlet;

    FWActionAdmin(FWServlet servlet) {
        this.servlet = servlet;
    }

    @Override
    public void doAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController controller) throws ServletException, IOException {
        FWAction action = FWAction.newInstance(request.getParameter(FWServlet.USER_ACTION));
        // Default target, kept when the action is malformed or is neither of the two handled ones.
        String destination = FWDefaultServletAction.UNDER_CONSTRUCTION_PAGE;
        if (action.isWellFormed() && (FWServlet.FRAMEWORK_SHOW_DB_VERSION.equals(action.toString())
                || "framework.admin.cache.reset".equals(action.toString()))) {
            // The dispatcher runs the action on a fresh empty bean, and the bean's message type
            // decides the outcome.
            FWViewBeanInterface viewBean = new FWDispatcher(controller.getSession(), "framework", "FW").dispatch(
                    new FWViewBean(), action);
            // Versions are loaded only for the show action and only if dispatching reported no
            // error; a null appLabel is passed on as it is.
            if (!"ERROR".equals(viewBean.getMsgType()) && FWServlet.FRAMEWORK_SHOW_DB_VERSION.equals(action.toString())) {
                try {
                    request.setAttribute("dbVersions", new DBVersionService((BSession) controller.getSession())
                            .getDBVersionsForAppLabel(request.getParameter("appLabel")));
                } catch (Exception e) {
                    // A loading failure is folded into the bean as an error, so the user lands on
                    // the error page with the exception text.
                    viewBean.setMessage(e.toString());
                    viewBean.setMsgType("ERROR");
                }
            }
            // The bean is stored before the page is chosen, so both the admin page and the error
            // page can read its message.
            session.setAttribute(FWServlet.VIEWBEAN, viewBean);
            if ("ERROR".equals(viewBean.getMsgType())) {
                destination = FWDefaultServletAction.ERROR_PAGE;
            } else {
                destination = new FWViewResolver().getBaseName(request, session, action) + "_de.jsp";
            }
        }
        servlet.forward(destination, request, response);
    }
}
