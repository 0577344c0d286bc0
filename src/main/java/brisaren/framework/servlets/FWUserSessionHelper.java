/*
 * Keeps user sessions in step with the HTTP session for FWServlet. Each HTTP session holds a
 * BISession, an FWController built on it and an optional user menu, and every method reads or
 * replaces these attributes. A request first has its application checked or its session created,
 * then gets connected from request parameters. The user menu is built once per session binding,
 * and quitting tears everything down.
 */
package brisaren.framework.servlets;

import brisaren.framework.controller.FWController;
import brisaren.framework.menu.FWMenuBlackBox;
import brisaren.framework.menu.ext.implementation.FWSessionAdapter;
import brisaren.framework.screens.menu.FWBaseAppMenu;
import brisaren.framework.security.FWSecurityLoginException;
import brisaren.globall.api.BIApplication;
import brisaren.globall.api.BISession;
import brisaren.globall.api.BrisarenSystem;
import brisaren.globall.db.BSession;
import brisaren.jade.client.util.JadeStringUtil;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Gère la session d'un utilisateur pour FWServlet: création, connexion, changement de mot de passe, changement
 * d'application, menu de l'utilisateur et fin de session.
 */
final class FWUserSessionHelper implements Serializable {
    private static final String MSG_PASSWORDS_DIFFER = "ERROR New passwords are different.";
    private static final long serialVersionUID = 1L;

    /**
     * Message du code de retour de FWController.connect.
     */
    static String messageFor(int code) {
        // Maps the negative connect codes to messages: -6 gives the invalid-password message,
        // while -1, -2 or any other value, success codes included, give null.
        switch (code) {
            case -3:
                return FWSecurityLoginException.MSG_ACCOUNT_DISABLED;
            case -4:
                return FWSecurityLoginException.MSG_CHANGE_PASSWORD;
            case -5:
                return FWSecurityLoginException.MSG_INVALID_IDENTIFIER;
            case -6:
                return FWSecurityLoginException.MSG_INVALID_PASSWORD;
            default:
                return null;
        }
    }

    private final FWServlet servlet;

    FWUserSessionHelper(FWServlet servlet) {
        this.servlet = servlet;
    }

    /**
     * Remplace la session et le contrôleur de la session HTTP par ceux de la session donnée.
     */
    private void _bindSession(HttpServletRequest request, String applicationId, BISession session) throws Exception {
        HttpSession httpSession = request.getSession(true);
        servlet.setLanguageTreeForApplication(applicationId, servlet.hasLanguageInPagesPath());
        httpSession.setAttribute(FWServlet.OBJ_SESSION, session);
        // The controller is always rebuilt from the new session, so no controller keeps a session
        // of another application.
        httpSession.setAttribute(FWServlet.OBJ_CONTROLLER, servlet.createController(session));
        // Dropping the user menu makes createUserMenu rebuild it for the new session, since that
        // method returns early while a menu exists.
        httpSession.removeAttribute(FWServlet.OBJ_USER_MENU);
        // The menu language is the session's ISO language in upper case; the application menu is
        // stored on the BISession, not on the HTTP session, and only when one was created.
        FWBaseAppMenu menu = servlet.createMenu(applicationId, request.getContextPath(), session.getIdLangueISO()
                .toUpperCase());
        if (menu != null) {
            session.setAttribute(FWServlet.APPLICATION_MENU_KEY, menu);
        }
    }

    void _changePassword(HttpServletRequest request, HttpServletResponse response) throws Exception {
        HttpSession httpSession = request.getSession(true);
        FWController controller = (FWController) httpSession.getAttribute(FWServlet.OBJ_CONTROLLER);
        String user = request.getParameter(FWServlet.USER);
        String newPassword = request.getParameter(FWServlet.NEW_PASSWORD);
        String expired = request.getParameter(FWServlet.PASSWORD_EXPIRED);

        String message = null;
        // A missing new password, or one that differs from its confirmation, stops before any
        // connection attempt.
        if ((newPassword == null) || !newPassword.equals(request.getParameter(FWServlet.NEW_PASSWORD2))) {
            message = FWUserSessionHelper.MSG_PASSWORDS_DIFFER;
        } else {
            int code = controller.connect(user, request.getParameter(FWServlet.PASSWORD), newPassword);
            // A non-negative code means success, which builds the user menu and opens the home
            // page.
            if (code >= 0) {
                createUserMenu(request);
                servlet._showHomePage(request, response);
                return;
            }
            // Failure codes without a message, such as -1, leave the message null.
            message = FWUserSessionHelper.messageFor(code);
        }
        // The change page is shown again with the user, the expired flag (FALSE when it was not
        // sent) and the message.
        request.setAttribute(FWServlet.USER, user);
        request.setAttribute(FWServlet.PASSWORD_EXPIRED, (expired == null) ? FWServlet.FALSE : expired);
        request.setAttribute(FWServlet.MESSAGE, message);
        servlet._openChangePasswordPage(request, response);
    }

    /**
     * Si la requête vise une autre application que celle de la session, une session de cette application est ouverte
     * pour le même utilisateur.
     * 
     * @return false si la session a été remplacée ou n'a pu l'être
     */
    boolean _checkCurrentApplication(HttpServletRequest request, HttpServletResponse response) throws Exception {
        HttpSession httpSession = request.getSession(true);
        FWController controller = (FWController) httpSession.getAttribute(FWServlet.OBJ_CONTROLLER);
        String applicationId = servlet._extractApplicationId(request);
        // With no controller yet, a session is created and false is returned.
        if (controller == null) {
            _initializeSession(request, response);
            return false;
        }
        BISession session = controller.getSession();
        // A request that names no application, or names the session's own in any letter case (ABC
        // matches abc), keeps the current session.
        if ((applicationId == null) || applicationId.equalsIgnoreCase(session.getApplicationId())) {
            return true;
        }
        BIApplication application = BrisarenSystem.getApplication(applicationId);
        // A connected user gets a session of the other application through newSession(session); an
        // unconnected one gets a fresh session.
        if (session.isConnected()) {
            _bindSession(request, applicationId, application.newSession(session));
        } else {
            _initializeSession(request, response);
        }
        return false;
    }

    /**
     * Connecte la session avec les paramètres <tt>user</tt> et <tt>password</tt> si elle ne l'est pas.
     * 
     * @return false si la réponse a été envoyée (page de connexion ou de changement de mot de passe)
     */
    boolean _checkConnected(HttpServletRequest request, HttpServletResponse response, FWExtendedConnectionInfo info)
            throws Exception {
        HttpSession httpSession = request.getSession(true);
        FWController controller = (FWController) httpSession.getAttribute(FWServlet.OBJ_CONTROLLER);
        // Expects a controller to be stored already, as _initializeSession and _bindSession leave
        // one.
        BISession session = controller.getSession();
        if (session.isConnected()) {
            return true;
        }
        String user = request.getParameter(FWServlet.USER);
        String language = request.getParameter(FWServlet.LANGUAGE);
        // The language parameter changes the session language before any login attempt, whether or
        // not a user is given.
        if (!JadeStringUtil.isBlank(language)) {
            ((BSession) session).setIdLangueISO(language);
        }
        // A blank user name shows the login page with no message and no user attribute.
        if (JadeStringUtil.isBlank(user)) {
            servlet.forward(FWServlet.SLASH_JSP_LOGIN, request, response);
            return false;
        }
        int code = controller.connect(user, request.getParameter(FWServlet.PASSWORD));
        String message = FWUserSessionHelper.messageFor(code);
        if (code >= 0) {
            return true;
        }
        request.setAttribute(FWServlet.USER, user);
        request.setAttribute(FWServlet.MESSAGE, message);
        // Code -4 asks for a password change, so the change page opens with the expired flag set;
        // every other failure returns to the login page with its message.
        if (code == -4) {
            request.setAttribute(FWServlet.PASSWORD_EXPIRED, FWServlet.TRUE);
            servlet._openChangePasswordPage(request, response);
        } else {
            servlet.forward(FWServlet.SLASH_JSP_LOGIN, request, response);
        }
        return false;
    }

    /**
     * Crée la session de l'application de la requête (non connectée) et son contrôleur.
     */
    void _initializeSession(HttpServletRequest request, HttpServletResponse response) throws Exception {
        HttpSession httpSession = request.getSession(true);
        String applicationId = servlet._extractApplicationId(request);
        BIApplication application = BrisarenSystem.getApplication(applicationId);
        // An unknown application id stops here with an exception that names it.
        if (application == null) {
            throw new Exception("Application '" + applicationId + "' not found");
        }
        // The session starts unconnected; the language parameter, if present, is set before
        // binding.
        BISession session = application.newSession();
        String language = request.getParameter(FWServlet.LANGUAGE);
        if (!JadeStringUtil.isBlank(language)) {
            ((BSession) session).setIdLangueISO(language);
        }
        _bindSession(request, applicationId, session);
        // Customization runs after binding, on the URL stack of this HTTP session.
        servlet.customize(servlet.getUrlStack(httpSession));
    }

    /**
     * Termine la session: la session HTTP est invalidée, puis retour à l'url de rappel de la session ou à la page de
     * connexion.
     */
    void _quitSession(HttpServletRequest request, HttpServletResponse response) throws Exception {
        HttpSession httpSession = request.getSession(true);
        FWController controller = (FWController) httpSession.getAttribute(FWServlet.OBJ_CONTROLLER);
        String callbackUrl = null;
        if (controller != null) {
            BISession session = controller.getSession();
            // The callback URL and the transactions are handled before invalidate, after which the
            // HTTP session's attributes can no longer be read.
            callbackUrl = (String) session.getAttribute(FWServlet.BRISAREN_CALLBACK_URL);
            // Only a BSession has transactions to release; other session types are left as they
            // are.
            if (session instanceof BSession) {
                ((BSession) session).releaseAllTransactions();
            }
        }
        httpSession.invalidate();
        // Without a controller or a callback URL, the user ends on the login page.
        if (callbackUrl != null) {
            response.sendRedirect(callbackUrl);
        } else {
            servlet.forward(FWServlet.SLASH_JSP_LOGIN, request, response);
        }
    }

    /**
     * Crée le menu de l'utilisateur connecté (attribut <tt>objUserMenu</tt>), filtré par ses droits.
     */
    void createUserMenu(HttpServletRequest request) throws Exception {
        HttpSession httpSession = request.getSession(true);
        // An existing menu is kept, so repeated calls are cheap; _bindSession clears it when the
        // session changes.
        if (httpSession.getAttribute(FWServlet.OBJ_USER_MENU) != null) {
            return;
        }
        FWController controller = (FWController) httpSession.getAttribute(FWServlet.OBJ_CONTROLLER);
        // Needs a controller whose session is a BSession; the same adapter fills both adapter
        // arguments of FWMenuBlackBox, and the menu base path is the context path plus a slash.
        BSession session = (BSession) controller.getSession();
        FWSessionAdapter adapter = new FWSessionAdapter(session);
        httpSession.setAttribute(FWServlet.OBJ_USER_MENU, new FWMenuBlackBox(adapter, adapter, session
                .getIdLangueISO(), request.getContextPath() + FWServlet.SLASH));
    }
}
