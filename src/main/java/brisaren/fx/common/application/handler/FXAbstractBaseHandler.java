/*
 * Base for FX action handlers. doAction parses the request into an FWAction, calls the method that
 * matches its action part and forwards to the view name that method returns. Subclasses must
 * supply add, delete, find, read and update, while search, choose, select and custom have
 * defaults. Every handler shares the static view resolver, and each instance needs its servlet set
 * before doAction can forward. Any exception thrown by an action method is caught, logged and
 * turned into the error view.
 */
package brisaren.fx.common.application.handler;

import brisaren.framework.bean.FWViewBean;
import brisaren.framework.bean.FWViewBeanInterface;
import brisaren.framework.controller.FWAction;
import brisaren.framework.controller.FWController;
import brisaren.framework.controller.FWDefaultServletAction;
import brisaren.framework.controller.FWDispatcher;
import brisaren.framework.controller.FWLanguagePathViewResolver;
import brisaren.framework.controller.FWRequestActionAdapter;
import brisaren.framework.controller.IFWActionHandler;
import brisaren.framework.controller.IFWViewResolver;
import brisaren.framework.servlets.FWServlet;
import brisaren.globall.db.BSession;
import brisaren.jade.admin.JadeAdminServiceLocator;
import brisaren.jade.admin.JadeAdminServiceLocatorProvider;
import brisaren.jade.log.JadeLogger;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Base des handlers FX: aiguille la partie action de <tt>userAction</tt> (afficher, ajouter, modifier, supprimer,
 * lister, chercher, choisir, selectionner, sinon actionCustom) vers la méthode qui rend le nom de la vue, puis fait le
 * forward vers cette vue (null: la réponse a déjà été envoyée). Une exception mène à la page d'erreur.
 */
public abstract class FXAbstractBaseHandler implements IFWActionHandler {

    /**
     * This name is appended to the base name without the package part to give the page shown when
     * an action throws.
     */
    private static final String ERROR_PAGE = "errorPage.jsp";
    /**
     * The resolver is static, so one instance builds view base names for every handler subclass.
     */
    protected static IFWViewResolver resolver = new FWLanguagePathViewResolver();

    /**
     * Retourne la session de l'utilisateur (celle du contrôleur de la session HTTP).
     */
    public static BSession getSession(HttpSession session) {
        // Assumes the HTTP session holds an FWController under FWServlet.OBJ_CONTROLLER whose
        // session is a BSession; if it does not, this line throws.
        return (BSession) ((FWController) session.getAttribute(FWServlet.OBJ_CONTROLLER)).getSession();
    }

    /**
     * doAction dereferences this field whenever an action returns a view name, so it must be
     * assigned before the first request is handled.
     */
    protected FWServlet servlet = null;

    protected String actionChoisir(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWDispatcher mainDispatcher) throws ServletException, IOException {
        // Default for the choose action: it returns the framework's under-construction page until
        // a subclass overrides it.
        return FWDefaultServletAction.UNDER_CONSTRUCTION_PAGE;
    }

    protected String actionCustom(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController, FWAction action) throws Exception {
        // Receives every action part that doAction does not match. Returning null means doAction
        // forwards nowhere, so an override that writes the response itself should also return
        // null.
        return null;
    }

    protected String actionSelectionner(HttpSession session, HttpServletRequest request,
            HttpServletResponse response, FWDispatcher mainDispatcher) throws ServletException, IOException {
        return FWDefaultServletAction.UNDER_CONSTRUCTION_PAGE;
    }

    protected abstract String addAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception;

    protected String chercherAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception {
        return resolver.getBaseName(request, session, new FWRequestActionAdapter().adapt(request)) + "_rc.jsp";
    }

    protected abstract String deleteAction(HttpSession session, HttpServletRequest request,
            HttpServletResponse response, FWController mainController) throws Exception;

    @Override
    public void doAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws ServletException, IOException {
        // The action is parsed once here and reused on the error path, both for the log line and
        // for the error page name.
        FWAction action = new FWRequestActionAdapter().adapt(request);
        String part = action.getActionPart();
        String viewName = null;
        try {
            if (FWAction.ACTION_AFFICHER.equals(part)) {
                viewName = readAction(session, request, response, mainController);
            } else if (FWAction.ACTION_AJOUTER.equals(part)) {
                viewName = addAction(session, request, response, mainController);
            } else if (FWAction.ACTION_MODIFIER.equals(part)) {
                viewName = updateAction(session, request, response, mainController);
            } else if (FWAction.ACTION_SUPPRIMER.equals(part)) {
                viewName = deleteAction(session, request, response, mainController);
            } else if (FWAction.ACTION_LISTER.equals(part)) {
                viewName = findAction(session, request, response, mainController);
            } else if (FWAction.ACTION_CHERCHER.equals(part)) {
                viewName = chercherAction(session, request, response, mainController);
            } else if (FWAction.ACTION_CHOISIR.equals(part)) {
                // The cast assumes the controller is an FWDispatcher. It sits inside the try, so a
                // ClassCastException leads to the error page like any other failure.
                viewName = actionChoisir(session, request, response, (FWDispatcher) mainController);
            } else if (FWAction.ACTION_SELECTIONNER.equals(part)) {
                viewName = actionSelectionner(session, request, response, (FWDispatcher) mainController);
            } else {
                viewName = actionCustom(session, request, response, mainController, action);
            }
        } catch (Exception e) {
            JadeLogger.warn(this, "Action " + action + " failed: " + e.toString());
            // A fresh FWViewBean carries the error. HttpSession.setAttribute replaces any bean the
            // session already held under FWServlet.VIEWBEAN, so the error page reads this one.
            FWViewBean viewBean = new FWViewBean();
            populateException(viewBean, e);
            session.setAttribute(FWServlet.VIEWBEAN, viewBean);
            viewName = resolver.getBaseNameWithoutPackagePart(request, session, action) + FXAbstractBaseHandler.ERROR_PAGE;
        }
        // With null nothing is forwarded and the response stays as the action wrote it; forwarding
        // after a committed response would throw IllegalStateException.
        if (viewName != null) {
            // ServletContext.getRequestDispatcher needs a path that begins with "/", so a relative
            // name such as "a/b.jsp" becomes "/a/b.jsp".
            if (!viewName.startsWith("/")) {
                viewName = "/" + viewName;
            }
            servlet.getServletContext().getRequestDispatcher(viewName).forward(request, response);
        }
    }

    protected abstract String findAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception;

    /**
     * Retourne l'identifiant de l'utilisateur connecté.
     */
    protected String getIdUserActing(HttpSession session) {
        // Reads the user id through getSession, so it has the same precondition on the controller
        // stored in the HTTP session.
        return FXAbstractBaseHandler.getSession(session).getUserId();
    }

    protected JadeAdminServiceLocator getServiceLocator() {
        return JadeAdminServiceLocatorProvider.getInstance().getServiceLocator();
    }

    /**
     * Reporte l'erreur sur le bean et rend la page de détail en erreur:
     * <tt>&lt;base&gt;_de.jsp?_valid=error&_method=add</tt> pour un ajout, <tt>upd</tt> sinon.
     */
    protected String handleDetailException(FWViewBeanInterface viewBean, Exception e, HttpSession session,
            HttpServletRequest request, HttpServletResponse response) {
        populateException(viewBean, e);
        FWAction action = new FWRequestActionAdapter().adapt(request);
        // The action is parsed again from the request, so the _method value matches the request
        // being handled: ajouter gives add, and every other part, modifier included, gives upd.
        String method = FWAction.ACTION_AJOUTER.equals(action.getActionPart()) ? "add" : "upd";
        return resolver.getBaseName(request, session, action) + "_de.jsp?_valid=error&_method=" + method;
    }

    /**
     * Met le bean en erreur avec le message de l'exception.
     */
    protected void populateException(FWViewBeanInterface viewBean, Exception e) {
        viewBean.setMsgType("ERROR");
        // getMessage can be null, for example for an exception created without text. toString then
        // gives at least the exception class name, so the bean never receives a null message.
        viewBean.setMessage((e.getMessage() != null) ? e.getMessage() : e.toString());
    }

    protected abstract String readAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception;

    protected abstract String updateAction(HttpSession session, HttpServletRequest request,
            HttpServletResponse response, FWController mainController) throws Exception;
}
