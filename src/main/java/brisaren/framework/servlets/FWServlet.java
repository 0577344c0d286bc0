/*
 * Abstract HTTP servlet base that sends every GET and POST through one private dispatcher. The
 * dispatcher times and traces the request and answers diagnostic query parameters. It resumes a
 * session whose id arrives as a parameter and handles built-in user actions such as quit, back,
 * password change, the process list and the framework.* handlers. Every other action is pushed
 * onto a per-session URL history and handed to the subclass's doAction. State is shared through
 * HttpSession attributes: the controller under objController, the user session under objSession,
 * and the lazily built URL stack under urlStack. Subclasses supply the controller, the stack
 * customization, the application action handling, and whether JSP paths carry a language folder.
 */
package brisaren.framework.servlets;

import brisaren.framework.controller.FWController;
import brisaren.framework.controller.FWDefaultServletAction;
import brisaren.framework.controller.IFWActionHandler;
import brisaren.framework.screens.menu.FWBaseAppMenu;
import brisaren.framework.utils.urls.FWUrl;
import brisaren.framework.utils.urls.FWUrlsStack;
import brisaren.framework.utils.urls.rules.FWClearColonneSelectionInHistory;
import brisaren.framework.utils.urls.rules.FWLimitStackSize;
import brisaren.framework.utils.urls.rules.FWPropagateSearchCriterias;
import brisaren.globall.api.BIApplication;
import brisaren.globall.api.BISession;
import brisaren.globall.api.BrisarenSystem;
import brisaren.globall.db.BApplication;
import brisaren.globall.db.BSession;
import brisaren.globall.db.BSystem;
import brisaren.globall.db.BrisarenServer;
import brisaren.globall.db.BrisarenServerDebug;
import brisaren.jade.client.jms.JadeJMSSOAPSender;
import brisaren.jade.client.util.JadeDateUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.client.util.JadeUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.common.JadeSnapshot;
import brisaren.jade.http.JadeHttpStatistics;
import brisaren.jade.http.JadeHttpTraceTool;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.log.JadeLoggerUtil;
import brisaren.jade.prof.JadeProfiler;
import brisaren.jade.stat.JadeStatistics;
import brisaren.jade.stat.JadeStatisticsCollect;
import brisaren.jade.stat.JadeStatisticsRecord;

import java.io.IOException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Subclasses must implement createController, customize, doAction and hasLanguageInPagesPath.
 * doGet and doPost are final, so every request goes through the same private doAction pipeline
 * before any subclass code runs.
 */
public abstract class FWServlet extends HttpServlet {

    static final String ALLREADY_ACTIVE_SESSIONS = "ALLREADY_ACTIVE_SESSIONS";
    public static final String AND = "&";
    public static final String APPLICATION_MENU_KEY = "appMenu";

    /**
     * Static, so it is shared by all servlet instances of this class loader. It is keyed by the
     * upper-cased application id and holds a Boolean telling whether that application's pages sit
     * under a language folder. It is written by setLanguageTreeForApplication and read by
     * getLanguageTreeForApplication.
     */
    private static final Map APPLICATIONS_LANGUAGE_TREE = new HashMap();
    public static final String ARC = "ARC";
    public static final String BACK = "back";
    public static final String CHOOSE_APP = "chooseApp";
    public static final String COBERTURA = "cobertura";
    /**
     * Servlet cookie max-age semantics: 0 makes the browser delete the cookie, while -1 keeps it
     * only until the browser is closed. checkBack and goBack pick between these to switch the
     * target-top cookie off or on.
     */
    private static final int COOKIE_DELETE = 0;
    private static final int COOKIE_NOT_PERSISTENT = -1;
    public static final String CREATE_USER = "createUser";
    public static final String EMAIL = "email";
    public static final String EQUALS = "=";
    public static final String ERROR = "error";
    public static final String EXPIRED = "_expired";
    public static final String FALSE = "false";
    public static final String FRAMEWORK_ADMIN = "framework.admin";
    public static final String FRAMEWORK_ADMIN_ASKTOCHANGEPASSWORD = "framework.admin.askToChangePassword";
    public static final String FRAMEWORK_ADMIN_CHANGEPASSWORD = "framework.admin.changePassword";
    public static final String FRAMEWORK_DUMP_COOKIES = "framework.dump.cookies";
    public static final String FRAMEWORK_EXTERNAL_HELP = "framework.external.help";
    public static final String FRAMEWORK_JSP_POPUP_OFF = "framework.special.jsppopup.off";
    public static final String FRAMEWORK_JSP_POPUP_ON = "framework.special.jsppopup.on";
    public static final String FRAMEWORK_NOTEIT = "framework.noteit";

    public static final String FRAMEWORK_POSTIT = "framework.postit";
    public static final String FRAMEWORK_SHOW_DB_VERSION = "framework.admin.dbversion.show";
    public static final String BRISAREN_ALERT = "brisarenAlert";
    public static final String BRISAREN_ATTRIBUTE = "_brisarenAttribute";
    public static final String BRISAREN_CALLBACK_URL = "brisarenCallbackUrl";
    public static final String BRISAREN_DUMP = "_brisarenDump";
    public static final String BRISAREN_JMS = "_brisarenJMS";
    public static final String BRISAREN_SERIAL = "_brisarenSerial";
    public static final String BRISAREN_SESSION_ID = "_brisarenSessionId";
    public static final String BRISAREN_STAT = "_brisarenStat";
    public static final String BRISAREN_TARGET_TOP = "brisarenTargetTop";
    public static final String BRISAREN_TEST = "_brisarenTest";
    public static final String HOMEPAGE = "homePage";
    public static final String HTTP = "http://";
    public static final String ID_TIERS = "idTiers";
    public static final String INFO = "info";
    private static final String JADE_STAT_SERVLET = "SERVLET";
    public static final String JSP_CHANGE_PASSWORD = "changePassword_de.jsp";
    public static final String JSP_CHOOSE_APP = "chooseApp.jsp";
    public static final String JSP_CREATE_USER = "createUser.jsp";
    public static final String JSP_ERROR = "errorPage.jsp";
    public static final String JSP_LOGIN = "login.jsp";
    public static final String JSP_PROCESS_SERVICES = "processServices_rc.jsp";
    public static final String JSP_PROCESS_SERVICES_LIST = "processServices_rcListe.jsp";
    public static final String LANGUAGE = "language";
    public static final String MESSAGE = "message";
    public static final String METHOD = "_method";
    public static final String NEW_PASSWORD = "newPassword";
    public static final String NEW_PASSWORD2 = "newPassword2";
    public static final String NO_FRAME = "noFrame";
    public static final String OBJ_CONTROLLER = "objController";
    /**
     * Key of a session attribute whose presence alone marks JSP popups as turned off. The
     * framework.special.jsppopup actions add or remove it, and its stored value is never read
     * here.
     */
    public static final String OBJ_NO_JSP_POPUP = "jsp_popup_turned_off_63278";
    public static final String OBJ_SESSION = "objSession";
    public static final String OBJ_USER_MENU = "objUserMenu";
    public static final String PASSWORD = "password";
    public static final String PASSWORD_EXPIRED = "passwordExpired";
    public static final String PRINT = "print";
    public static final String PYXIS = "PYXIS";
    public static final String QUESTION = "?";
    public static final String QUIT = "quit";
    public static final String RECOVER_PWD = "recoverpwd";
    public static final String RESET = "reset";

    private static final long serialVersionUID = 1L;
    public static final String SERVLET = "servlet";
    public static final String SHOW_PROCESS = "showProcess";
    public static final String SLASH = "/";
    /**
     * Context-relative paths for RequestDispatcher, which needs a leading slash; for example
     * SLASH_JSP_LOGIN is "/login.jsp".
     */
    public static final String SLASH_JSP_CHANGE_PASSWORD = SLASH + JSP_CHANGE_PASSWORD;
    public static final String SLASH_JSP_CREATE_USER = SLASH + JSP_CREATE_USER;
    public static final String SLASH_JSP_ERROR = SLASH + JSP_ERROR;
    public static final String SLASH_JSP_LOGIN = SLASH + JSP_LOGIN;
    public static final String START = "start";
    public static final String STOP = "stop";
    public static final String TIERS_DETAIL = "TIERS_DETAIL";
    public static final String TIERS_LISTE = "TIERS_LISTE";
    public static final String TRUE = "true";
    public static final String UPD = "upd";
    public static final String URL_STACK = "urlStack";
    public static final String USER = "user";
    public static final String USER_ACTION = "userAction";
    public static final String VALID = "_valid";

    public static final String VIEWBEAN = "viewBean";

    /**
     * Looks up the upper-cased id, so "pyxis" and "PYXIS" share one entry. A false entry gives an
     * empty string and a true entry gives a slash followed by the ISO language id from
     * FWDefaultServletAction. The id must have been registered first through
     * setLanguageTreeForApplication: an unknown id returns a null entry, and unboxing it with
     * booleanValue fails.
     */
    public static final String getLanguageTreeForApplication(String applicationId, HttpSession aSession) {
        Boolean mapEntry = (Boolean) FWServlet.APPLICATIONS_LANGUAGE_TREE.get(applicationId.toUpperCase());
        if (!mapEntry.booleanValue()) {
            return "";
        } else {
            return FWServlet.SLASH + FWDefaultServletAction.getIdLangueIso(aSession);
        }
    }

    /**
     * One Cookie object held by the servlet instance and reused for every response. Each use first
     * sets its max age (delete or browser-session) and then adds it to the response.
     */
    private Cookie cookieBrisarenTargetTop = new Cookie(FWServlet.BRISAREN_TARGET_TOP, "");
    /**
     * Helper that receives this servlet and carries out session initialization, quit, password
     * change, the application check, the connection check and menu creation for the dispatcher.
     */
    private FWUserSessionHelper sessionHelper = null;

    public FWServlet() {
        super();
        // Built in the constructor because the helper needs a reference to this servlet.
        sessionHelper = new FWUserSessionHelper(this);
        cookieBrisarenTargetTop
                .setComment("if this cookie exists, it indicates that the back function should replace all the screen, otherwise only the 'fr_main' frame is replaced");
    }

    /**
     * Forwards to the application choice page.
     * 
     * @param request
     * @param response
     * 
     * @throws ServletException
     * @throws IOException
     */
    protected void _chooseApp(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {
        // Requires a controller with a user session in the HTTP session, since the language folder
        // is read from it. Example: with hasLanguageInPagesPath true and language "fr", the target
        // is "/FR/chooseApp.jsp"; otherwise it is "/chooseApp.jsp".
        HttpSession httpSession = request.getSession(true);

        FWController mainController = (FWController) httpSession.getAttribute(FWServlet.OBJ_CONTROLLER);

        String url = null;

        // build the url of the jsp to forward to
        url = FWServlet.SLASH + getLanguageTree(mainController.getSession()) + FWServlet.JSP_CHOOSE_APP;

        getServletContext().getRequestDispatcher(url).forward(request, response);
    }

    /**
     * Takes the first segment of the servlet path and upper-cases it. Trace: "/pyxis/list" becomes
     * "pyxis/list", the slash is found at index 5, and the result is "PYXIS". "/pyxis" gives
     * "PYXIS". A null path, or one only one character long such as "/", returns null.
     */
    protected final String _extractApplicationId(HttpServletRequest request) {
        String applicationId = null;
        String servletPath = request.getServletPath();
        if ((servletPath != null) && (servletPath.length() > 1)) {
            servletPath = servletPath.substring(1);
            int idx = servletPath.indexOf(FWServlet.SLASH);
            if (idx != -1) {
                applicationId = servletPath.substring(0, idx).toUpperCase();
            } else {
                applicationId = servletPath.toUpperCase();
            }
        }
        return applicationId;
    }

    /**
     * 
     * @return The FRAMEWORK application
     */
    final BApplication _getApplicationFramework() {
        // Any failure, including a failing cast, is turned into a java.lang.Error carrying only
        // the exception's toString. Callers therefore face no checked exception, but the original
        // exception object is not attached.
        try {
            return (BApplication) (BrisarenServer.getCurrentSystem().getApplication("FRAMEWORK"));
        } catch (Exception e) {
            throw new java.lang.Error(e.toString());
        }
    }

    /**
     * <p>
     * Returns the full URL of the current page, including URL parameters<br>
     * e.g. http://localhost:8876/chat/listeMessages.jsp?userAction=chat.chat.utilisateur.lire
     * </p>
     */
    @Deprecated
    protected final String _getURL(HttpServletRequest request) {
        // Rebuilds the full URL with its parameters from the request through FWUrl. doGet and
        // doPost build their snapshot key the same way.
        return new FWUrl(request).toString();
    }

    /**
     * called when the user has requested to change his password but has not acceded to the change password screen
     * WARNING: the user session is NOT YET ACTIVATED (not logged!)
     * 
     * @param request
     * @param response
     * 
     * @throws ServletException
     * @throws IOException
     */
    final void _openChangePasswordPage(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // The values come from request attributes, not parameters, so the caller must set USER,
        // PASSWORD_EXPIRED and optionally MESSAGE beforehand. doAction sets PASSWORD_EXPIRED to
        // "false". String concatenation prints a missing attribute as "null". Example:
        // "/FR/changePassword_de.jsp?userAction=framework.admin.askToChangePassword&user=u1&servlet=/app&_method=upd&_valid=error&passwordExpired=false".
        // Values are appended without URL encoding.
        HttpSession httpSession = request.getSession(true);

        FWController mainController = (FWController) httpSession.getAttribute(FWServlet.OBJ_CONTROLLER);

        String url = FWServlet.SLASH + getLanguageTree(mainController.getSession()) + FWServlet.JSP_CHANGE_PASSWORD
                + FWServlet.QUESTION + FWServlet.USER_ACTION + FWServlet.EQUALS
                + FWServlet.FRAMEWORK_ADMIN_ASKTOCHANGEPASSWORD + FWServlet.AND + FWServlet.USER
                + FWServlet.EQUALS + request.getAttribute(FWServlet.USER) + FWServlet.AND + FWServlet.SERVLET
                + FWServlet.EQUALS + request.getServletPath() + FWServlet.AND + FWServlet.METHOD
                + FWServlet.EQUALS + FWServlet.UPD + FWServlet.AND + FWServlet.VALID + FWServlet.EQUALS
                + FWServlet.ERROR + FWServlet.AND + FWServlet.PASSWORD_EXPIRED + FWServlet.EQUALS
                + request.getAttribute(FWServlet.PASSWORD_EXPIRED);

        String message = (String) request.getAttribute(FWServlet.MESSAGE);

        // The message parameter is added only when the attribute is not blank, so a null or
        // whitespace-only message leaves the URL unchanged.
        if (!JadeStringUtil.isBlank(message)) {
            url += "&message=" + message;
        }
        getServletContext().getRequestDispatcher(url).forward(request, response);
    }

    /**
     * Show the home page
     * 
     * @param request
     * @param response
     * 
     * @throws ServletException
     * @throws IOException
     */
    protected void _showHomePage(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {
        // goHomePage is declared to throw any Exception. Wrapping it here lets overriding
        // subclasses throw anything while callers only see ServletException.
        HttpSession httpSession = request.getSession(true);
        try {
            goHomePage(httpSession, request, response);
        } catch (Exception e) {
            throw new ServletException(e);
        }

    }

    /**
     * special URL stack set
     * 
     * @param stack
     */
    private void addPresetRulesTo(FWUrlsStack stack) {
        // The three rules are added in this fixed order. This runs for every newly created stack
        // in getUrlStack, and externalCall calls it again on the session's existing stack when a
        // session is resumed.
        stack.addRule(new FWLimitStackSize());
        stack.addRule(new FWClearColonneSelectionInHistory());
        stack.addRule(new FWPropagateSearchCriterias());
    }

    private void checkBack(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {
        // Decides whether the brisarenTargetTop cookie is set or deleted. It is set only when the
        // history holds fewer than three URLs and the user session has a callback URL; every other
        // path deletes it.
        HttpSession httpSession = request.getSession(true);

        FWUrlsStack urlStack = getUrlStack(httpSession);

        if (urlStack != null) {
            if (urlStack.size() < 3) {
                // With a single entry, that entry is the page just pushed by doAction. Its
                // _brisarenSessionId parameter is removed by popping, editing and pushing it back,
                // so replaying it from the history does not go through externalCall again.
                if (urlStack.size() == 1) {
                    FWUrl previousUrl = urlStack.peek();
                    if (previousUrl.existsParam(FWServlet.BRISAREN_SESSION_ID)) {
                        urlStack.pop();
                        previousUrl.removeParam(FWServlet.BRISAREN_SESSION_ID);
                        urlStack.push(previousUrl);
                    }
                }
                // The objSession attribute must be present here: it is dereferenced without a
                // check whenever the stack is small.
                BISession objSession = (BISession) httpSession.getAttribute(FWServlet.OBJ_SESSION);
                String callbackUrl = (String) objSession.getAttribute(FWServlet.BRISAREN_CALLBACK_URL);
                if (callbackUrl != null) {
                    cookieBrisarenTargetTop.setMaxAge(FWServlet.COOKIE_NOT_PERSISTENT);
                    response.addCookie(cookieBrisarenTargetTop);
                    return;
                }
            }
        }
        // Reached when there is no stack, when the stack holds three or more URLs, or when no
        // callback URL is stored.
        cookieBrisarenTargetTop.setMaxAge(FWServlet.COOKIE_DELETE);
        response.addCookie(cookieBrisarenTargetTop);
    }

    /**
     * Method implemented by the subclass in order to create its own controller for the given session.<br>
     * 
     * @param aSession
     *            the user session
     * @return the controller
     */
    public abstract FWController createController(BISession aSession) throws Exception;

    /**
     * <p>
     * Method implemented by the subclass in order to create its own application menu.<br>
     * The application menu will be set in the BISession object the object of the type <tt>FWBaseAppMenu</tt>.<br>
     * This object can be retrieve in the BISession object this way:<br>
     * <code>theSession.getAttribute(<b>"appMenu"</b>);</code>
     * </p>
     * 
     * <p>
     * If this method does return <code>null</code>, then no menu will be created.
     * </p>
     * 
     * @param servletPath
     *            the application id
     * 
     * @param pContextPath
     *            the context path
     * 
     * @param pLanguage
     *            the selected language
     * 
     * @return an instance of the application menu
     */
    @Deprecated
    public FWBaseAppMenu createMenu(String servletPath, String pContextPath, String pLanguage) {
        return null;
    }

    /**
     * Called when the url stack is set up for an external call. This is a good place to set some application
     * specific rules in the stack.
     * 
     * @param urlStack
     */
    protected abstract void customize(FWUrlsStack urlStack);

    /**
     * Step order: the URL stack is fetched or created, diagnostic parameters may end the request,
     * externalCall may swap the session and controller, the controller is read, and the session is
     * initialized if needed. Next come the built-in exact-match actions, the application
     * authorization and connection checks, and the menu build, followed by dispatch by action
     * name. Any failure is logged and rethrown as ServletException or IOException.
     */
    private void doAction(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {
        try {
            boolean externalCall = false;
            HttpSession httpSession = request.getSession(true);

            FWUrlsStack urlStack = getUrlStack(httpSession);

            // some methods can be called "undocumented", most of them being used in diagnosis process
            if (undocumented(request, response)) {
                return;
            }

            // Must run before the controller is read, because a resumed session replaces the
            // OBJ_CONTROLLER attribute. On success the request counts as external and is not
            // pushed on the history below.
            externalCall = externalCall(request, response);

            // Read after externalCall so that a controller created for a resumed session is the
            // one used.
            FWController mainController = (FWController) httpSession.getAttribute(FWServlet.OBJ_CONTROLLER);

            if (mainController == null) {
                // When there was no controller, the helper initializes the session. The local
                // mainController is not refreshed here; it is re-read below only when the
                // application check fails.
                sessionHelper._initializeSession(request, response);
            }

            String action = request.getParameter(FWServlet.USER_ACTION);

            if (action != null) {
                // Collection starts only when a userAction parameter exists. The finally block
                // calls endCollect on every request, whether or not collection was started.
                if (JadeHttpStatistics.isStarted()) {
                    JadeHttpStatistics.getInstance().startCollect(action);
                }

                // check if it is a 'quit' action
                if (action.equals(FWServlet.QUIT)) {
                    sessionHelper._quitSession(request, response);
                    return;
                }

                if (action.equals(FWServlet.COBERTURA)) {
                    try {

                        // The class is loaded by name, so the servlet has no compile-time
                        // dependency on it. When it is absent or the call fails, the Throwable is
                        // printed and the redirect still happens.
                        String className = "net.sourceforge.cobertura.coveragedata.ProjectData";
                        String methodName = "saveGlobalProjectData";

                        Class saveClass = Class.forName(className);
                        Method saveMethod = saveClass.getDeclaredMethod(methodName);
                        saveMethod.invoke(null);

                    } catch (Throwable t) {
                        t.printStackTrace();
                    }

                    // The leading slash is stripped so the redirect is relative to the current
                    // URL. For example "/pyxis" becomes "pyxis", and the redirected request has no
                    // userAction, so it ends on the home page.
                    String currentServlet = request.getServletPath();
                    String url = currentServlet;
                    if (url.startsWith("/")) {
                        url = url.substring(1);
                    }
                    response.sendRedirect(url);
                    return;
                }

                // check if it is the special action to get back
                if (action.equals(FWServlet.BACK)) {
                    goBack(request, response);
                    return;
                }

                // check if it is the create user action
                if (action.equals(FWServlet.CREATE_USER)) {
                    FWUserAdminHelper userAdminHelper = new FWUserAdminHelper();
                    userAdminHelper.createUser(request, response, this);
                    return;
                }

                // check if it is the 'recover password' action to get the recover password screen
                if (action.equals(FWServlet.RECOVER_PWD)) {
                    FWUserAdminHelper userAdminHelper = new FWUserAdminHelper();
                    userAdminHelper.recoverUserPassword(request, response, this);
                    return;
                }

                // check if it is the 'show process' action to get the process servives screen
                if (action.equals(FWServlet.SHOW_PROCESS)) {
                    goProcessPage(request, response);
                    return;
                }

                // The current URL is pushed so back can return here. PASSWORD_EXPIRED is set to
                // "false" because _openChangePasswordPage copies that attribute into the target
                // URL.
                if (action.equals(FWServlet.FRAMEWORK_ADMIN_ASKTOCHANGEPASSWORD)) {
                    urlStack.push(new FWUrl(request));
                    request.setAttribute(FWServlet.PASSWORD_EXPIRED, FWServlet.FALSE);
                    _openChangePasswordPage(request, response);
                    return;
                }

                if (action.equals(FWServlet.FRAMEWORK_ADMIN_CHANGEPASSWORD)) {
                    sessionHelper._changePassword(request, response);
                    return;
                }

            }

            // check to see if the current application is authorized for the current user.
            boolean allowedToUserForApplication = sessionHelper._checkCurrentApplication(request, response);
            if (!allowedToUserForApplication) {
                // if the current application is not valid for the user, we have to reset the current controller
                mainController = (FWController) httpSession.getAttribute(FWServlet.OBJ_CONTROLLER);
            }

            FWExtendedConnectionInfo extraInfo = new FWExtendedConnectionInfo();
            // without a connected session, a remotely authenticated user goes to the application choice
            if ((mainController == null) || (mainController.getSession() == null) || !mainController.getSession().isConnected()) {
                String remote_user = request.getRemoteUser();
                if (remote_user != null) {
                    action = FWServlet.CHOOSE_APP;
                }
            }
            // A false result means the helper has already written or forwarded the response, for
            // example to the login page, so processing stops.
            if (!sessionHelper._checkConnected(request, response, extraInfo)) {
                return;
            }

            // The user menu is rebuilt on every request that passes the connection check.
            sessionHelper.createUserMenu(request);

            // chooseApp is an exact match. A null, empty or homePage action shows the home page.
            // The framework branches are prefix matches, so "framework.admin.dbversion.show"
            // reaches FWActionAdmin. The two exact admin password actions never get here because
            // they returned earlier.
            if ((action != null) && action.equals(FWServlet.CHOOSE_APP)) {
                _chooseApp(request, response);

            } else if ((action == null) || action.equals("") || action.equals(FWServlet.HOMEPAGE)) {

                _showHomePage(request, response);

            } else if (action.startsWith(FWServlet.FRAMEWORK_POSTIT)) {

                IFWActionHandler act = new FWActionPostIt(this);
                act.doAction(httpSession, request, response, mainController);

            } else if (action.startsWith(FWServlet.FRAMEWORK_EXTERNAL_HELP)) {

                IFWActionHandler act = new FWActionExternalHelp(this);
                act.doAction(httpSession, request, response, mainController);

            } else if (action.startsWith(FWServlet.FRAMEWORK_DUMP_COOKIES)) {

                IFWActionHandler act = new FWActionDumpCookies(this);
                act.doAction(httpSession, request, response, mainController);

            } else if (action.startsWith(FWServlet.FRAMEWORK_ADMIN)) {

                IFWActionHandler act = new FWActionAdmin(this);
                act.doAction(httpSession, request, response, mainController);

            } else if (action.startsWith("framework.ged")) {

                IFWActionHandler act = new FWActionGedResult();
                act.doAction(httpSession, request, response, mainController);

            } else if (action.startsWith(FWServlet.FRAMEWORK_NOTEIT)) {

                IFWActionHandler act = new FWActionNoteIt(this);
                act.doAction(httpSession, request, response, mainController);

            } else if (action.startsWith(FWServlet.FRAMEWORK_JSP_POPUP_ON)) {
                // The popup switches only add or remove the session flag. These branches write no
                // response content themselves.
                request.getSession().removeAttribute(FWServlet.OBJ_NO_JSP_POPUP);
            } else if (action.startsWith(FWServlet.FRAMEWORK_JSP_POPUP_OFF)) {
                request.getSession().setAttribute(FWServlet.OBJ_NO_JSP_POPUP, "");
            } else {

                // push the current call on the url stack, unless it is an external call
                if (!externalCall) {
                    // Every ordinary application request becomes a history entry. A request
                    // resumed through externalCall is left out.
                    urlStack.push(new FWUrl(request));
                }

                // Runs after the push, so the stack size it checks already counts the current
                // page.
                checkBack(request, response);

                try {
                    this.doAction(httpSession, request, response, mainController);
                    BSession objSession = null;
                    // The user session whose transactions are released is taken from the
                    // controller when there is one, and otherwise from the objSession attribute.
                    if (mainController == null) {
                        objSession = (BSession) httpSession.getAttribute(FWServlet.OBJ_SESSION);
                    } else {
                        objSession = (BSession) mainController.getSession();
                    }
                    objSession.getErrors().toString();
                    // Runs only when the subclass action returns normally. An exception thrown by
                    // the subclass action goes straight to the catch below.
                    objSession.releaseCurrentTransactions();

                } catch (Exception e) {
                    // Example message: "class x.MyServlet error in
                    // doAction(pyxis.tiers.tiers.afficher) [java.lang.NullPointerException]", with
                    // the cause attached.
                    String errorMessage = getClass().toString() + " error in doAction(" + action + ") ["
                            + e.toString() + "]";
                    throw new ServletException(errorMessage, e);
                }

            }
        } catch (ServletException e) {
            // ServletException and IOException are logged as one line and rethrown unchanged. The
            // full stack trace is logged only while HTTP tracing is active.
            JadeLogger.warn(this, "Servlet reporting ServletException: " + e.toString());
            if (Jade.getInstance().isHttpTraceActive()) {
                JadeLogger.warn(this, e);
            }
            throw e;
        } catch (IOException e) {
            JadeLogger.warn(this, "Servlet reporting IOException: " + e.toString());
            if (Jade.getInstance().isHttpTraceActive()) {
                JadeLogger.warn(this, e);
            }
            throw e;
        } catch (Throwable t) {
            // Any other Throwable, including Errors, is wrapped into a ServletException named
            // after the class, so the container only sees the declared exception types.
            String errorMessage = getClass().toString() + " error in doAction() [" + t.toString() + "]";
            ServletException e = new ServletException(errorMessage, t);
            JadeLogger.warn(this, "Servlet reporting Exception: " + e.toString());
            if (Jade.getInstance().isHttpTraceActive()) {
                JadeLogger.warn(this, e);
            }
            throw e;
        } finally {
            // Runs on every exit path, including the early returns for built-in actions and
            // diagnostic calls.
            JadeHttpStatistics.getInstance().endCollect();

        }
    }

    /**
     * <p>
     * Implemented by the subclass to process the application action of the request.<br>
     * 
     * The method display the correct jsp page corresponding to the request
     * </p>
     * 
     */
    public abstract void doAction(HttpSession httpSession, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws ServletException, IOException;

    /**
     * Called for each get request processed by this servlet
     * <p>
     * Calls doAction
     * </p>
     */
    public final void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {
        // duration first holds the start time and is later reused for the elapsed time.
        long duration = System.currentTimeMillis();

        String url = new FWUrl(request).toString();

        JadeStatisticsCollect collect = null;

        try {

            // for snapshot
            JadeSnapshot.getInstance().addRecord(url);

            // for http trace
            JadeHttpTraceTool.trace(request);

            JadeProfiler.begin(this, "doGet()");
            if (JadeStatistics.isStarted()) {
                // A collect is created only while statistics are running. The finally block ends
                // it only if statistics are still running and a collect exists, so starting
                // statistics mid-request does not end a collect that was never created.
                collect = new JadeStatisticsCollect(FWServlet.JADE_STAT_SERVLET);
            }

            doAction(request, response);

        } finally {

            if (JadeStatistics.isStarted() && (collect != null)) {
                collect.end();
            }

            JadeProfiler.end(this, "doGet()");

            // for snapshot
            JadeSnapshot.removeRecord(url);

            duration = System.currentTimeMillis() - duration;

            // store the duration in the session
            try {
                // getSession may create a session, and setAttribute fails on a session invalidated
                // during the request, for example by quit. Such failures are only reported, so
                // timing never masks the request's own outcome.
                request.getSession().setAttribute("servlet.duration.millis", new Long(duration));
            } catch (Exception e) {
                JadeCodingUtil.catchException(this, "doGet", e);
            }

            // for http trace
            try {
                // Integer division truncates: 1999 ms gives "1" in the seconds header and "1999"
                // in the millis header.
                response.setHeader("servlet.duration.seconds", Long.toString(duration / 1000));
                response.setHeader("servlet.duration.millis", Long.toString(duration));
            } catch (Exception e) {
                JadeCodingUtil.catchException(this, "doGet", e);
            }
        }
    }

    /**
     * <p>
     * Called for each post request processed by this servlet
     * </p>
     * 
     * <p>
     * Calls doAction
     * </p>
     * <p>
     * This method is <i>FINAL</i> in order to guaranty that all the processes are done in the doAction routine
     * </p>
     * 
     */
    public final void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {
        // Same bracket as doGet (snapshot, trace, profiler, statistics, timing) around the shared
        // private doAction, with the profiler labeled "doPost()".
        long duration = System.currentTimeMillis();

        String url = new FWUrl(request).toString();

        JadeStatisticsCollect collect = null;

        try {

            // for snapshot
            JadeSnapshot.getInstance().addRecord(url);

            // for http trace
            JadeHttpTraceTool.trace(request);

            JadeProfiler.begin(this, "doPost()");
            if (JadeStatistics.isStarted()) {
                collect = new JadeStatisticsCollect(FWServlet.JADE_STAT_SERVLET);
            }

            doAction(request, response);

        } finally {

            if (JadeStatistics.isStarted() && (collect != null)) {
                collect.end();
            }

            JadeProfiler.end(this, "doPost()");

            // for snapshot
            JadeSnapshot.removeRecord(url);

            duration = System.currentTimeMillis() - duration;

            // store the duration in the session
            try {
                // Stores the elapsed time in the session; any failure is only reported.
                request.getSession().setAttribute("servlet.duration.millis", new Long(duration));
            } catch (Exception e) {
                JadeCodingUtil.catchException(this, "doGet", e);
            }

            // for http trace
            try {
                // The seconds header uses integer division of the milliseconds by 1000.
                response.setHeader("servlet.duration.seconds", Long.toString(duration / 1000));
                response.setHeader("servlet.duration.millis", Long.toString(duration));
            } catch (Exception e) {
                JadeCodingUtil.catchException(this, "doGet", e);
            }
        }
    }

    /**
     * return TRUE if the call was an "external" call for this session (identified by a global session id), FALSE
     * otherwise.
     */
    private boolean externalCall(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException, Exception {

        // Returns true in three cases: the id already matches the current controller's session,
        // the id could not be resumed, or a session was resumed. It returns false only when the
        // parameter is missing or blank.
        HttpSession httpSession = request.getSession(true);
        String brisarenSessionId = request.getParameter(FWServlet.BRISAREN_SESSION_ID);

        if ((brisarenSessionId != null) && (brisarenSessionId.trim().length() > 0)) {

            FWController mainController = (FWController) httpSession.getAttribute(FWServlet.OBJ_CONTROLLER);
            // An existing controller must hold a user session, since its id is compared without a
            // null check.
            if ((mainController != null) && brisarenSessionId.equals(mainController.getSession().getId())) {
                return true;
            }

            // A null result means no session with that id is known to the current system. The user
            // is then forwarded to the login page.
            BSession resumedSession = BrisarenServer.getCurrentSystem().resumeSession(brisarenSessionId);
            if (resumedSession == null) {
                JadeLogger.warn(this, "_externalCall(): could not find session '" + brisarenSessionId + "'");
                forward(FWServlet.SLASH_JSP_LOGIN, request, response);
                return true;
            }

            httpSession.removeAttribute(FWServlet.OBJ_SESSION);
            // The resumed session replaces the user session stored in the HTTP session; a new
            // controller is built for it below.
            httpSession.setAttribute(FWServlet.OBJ_SESSION, resumedSession);

            // add specific rules
            addPresetRulesTo(getUrlStack(httpSession));

            // let application specialize the url stack
            customize(getUrlStack(httpSession));

            // rebuild application menu
            FWBaseAppMenu theMenu = this.createMenu(resumedSession.getApplicationId(), request.getContextPath(),
                    resumedSession.getIdLangueISO().toUpperCase());
            if (theMenu != null) {
                resumedSession.setAttribute(FWServlet.APPLICATION_MENU_KEY, theMenu);
            }

            FWController newMainController = null;
            newMainController = createController(resumedSession);
            httpSession.removeAttribute(FWServlet.OBJ_CONTROLLER);
            httpSession.setAttribute(FWServlet.OBJ_CONTROLLER, newMainController);
            // Marks the HTTP session as entered from outside; this method is the only place here
            // that sets it.
            httpSession.setAttribute(FWServlet.NO_FRAME, Boolean.TRUE);

            return true;
        }
        return false;
    }

    /**
     * forward to a page (view).
     */
    protected final void forward(String page, HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // The page must be a context-relative path starting with a slash, such as SLASH_JSP_LOGIN.
        getServletContext().getRequestDispatcher(page).forward(request, response);
    }

    /**
     * 
     * @return the user session of the controller
     * @param session
     */
    public final BISession getBISession(HttpSession session) {
        // Requires a controller in the HTTP session; without one the cast result is null and the
        // call fails.
        return (((FWController) session.getAttribute(FWServlet.OBJ_CONTROLLER))).getSession();
    }

    /**
     * build the language sub-directory tree in relation with the language of the user.
     * 
     * @return the language sub-directory tree
     */
    public final String getLanguageTree(BISession aSession) throws ServletException {
        // Returns "" when the subclass keeps pages without language folders. Otherwise the
        // upper-cased ISO language plus a slash, e.g. "fr" gives "FR/". Callers add the leading
        // slash themselves.
        String result = "";

        if (!hasLanguageInPagesPath()) {
            return result;
        }

        try {
            result = aSession.getIdLangueISO().toUpperCase();
            result = result.concat(FWServlet.SLASH);
        } catch (RemoteException e) {
            throw new ServletException(getClass().toString() + " error while retrieving language ()", e);
        }

        return result;
    }

    /**
     * build the language sub-directory tree in relation with the language of the user.
     * 
     * @return the language sub-directory tree
     */
    public final String getLanguageTree(HttpSession aSession) throws ServletException {
        // Same result as the BISession overload, with the user session taken from the controller
        // stored in the HTTP session, which must be present.
        String result = "";

        if (!hasLanguageInPagesPath()) {
            return result;
        }

        try {
            FWController controller = (FWController) aSession.getAttribute(FWServlet.OBJ_CONTROLLER);
            BISession theUserSession = controller.getSession();
            result = theUserSession.getIdLangueISO().toUpperCase();
            result = result.concat(FWServlet.SLASH);
        } catch (RemoteException e) {
            throw new ServletException(getClass().toString() + " error while retrieving language ()", e);
        }

        return result;
    }

    /**
     * returns the FWServlet information.
     */
    public final String getServletInfo() {
        // Returns the Class toString of the concrete subclass, e.g. "class brisaren.x.MyServlet".
        return getClass().toString();
    }

    /**
     * Returns the URL stack of the session. (the urlStack will be created if it does not exists)
     * 
     * @return the stack
     */
    public final FWUrlsStack getUrlStack(HttpSession httpSession) {
        // Created lazily, once per HTTP session, with autoexec off and the preset rules. goBack
        // switches autoexec on only for its first pop.
        FWUrlsStack urlStack = (FWUrlsStack) httpSession.getAttribute(FWServlet.URL_STACK);
        if (urlStack == null) {
            // if there is no old stack, create a new one
            urlStack = new FWUrlsStack();
            urlStack.setAutoexec(false);
            // add specific rules
            addPresetRulesTo(urlStack);
            // add new url stack to session object
            httpSession.setAttribute(FWServlet.URL_STACK, urlStack);
        }
        return urlStack;
    }

    /**
     * Will pop two times the urlStack in order to get to the previous page
     * 
     * @param request
     * @param response
     * @throws ServletException
     * @throws IOException
     */
    private void goBack(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Pops twice. The first pop removes the current page, with autoexec enabled for that pop
        // and then restored. The second pop yields the page to return to. Example: history [A, B,
        // C] pops C, then B, and forwards to "/" + B's page name + "?" + B's parameters.
        HttpSession httpSession = request.getSession(true);
        FWUrlsStack urlStack = getUrlStack(httpSession);
        boolean oldAutoexec = urlStack.setAutoexec(true);
        urlStack.pop();
        urlStack.setAutoexec(oldAutoexec); // restore old state!
        FWUrl backUrl = urlStack.pop();
        // without a previous url, go to the callback url or to the home page
        if (backUrl != null) {
            getServletContext().getRequestDispatcher(
                    FWServlet.SLASH + backUrl.getPageName() + FWServlet.QUESTION + backUrl.getParamsList()).forward(
                    request, response);
        } else {
            BISession objSession = (BISession) httpSession.getAttribute(FWServlet.OBJ_SESSION);
            String callbackUrl = (String) objSession.getAttribute(FWServlet.BRISAREN_CALLBACK_URL);
            if (callbackUrl != null) {
                // The cookie is set before redirecting to the callback URL, mirroring checkBack
                // when the history is short.
                cookieBrisarenTargetTop.setMaxAge(FWServlet.COOKIE_NOT_PERSISTENT);
                response.addCookie(cookieBrisarenTargetTop);
                response.sendRedirect(callbackUrl);
            } else {
                _showHomePage(request, response);
            }
        }
    }

    /**
     * go to home page.
     */
    protected void goHomePage(HttpSession httpSession, HttpServletRequest request, HttpServletResponse response)
            throws Exception {

        // Default home page is the login JSP; subclasses override this to show their own start
        // page.
        String url = FWServlet.SLASH_JSP_LOGIN;
        getServletContext().getRequestDispatcher(url).forward(request, response);

    }

    /**
     * go to process page.
     * 
     * @param request
     * @param response
     * @throws ServletException
     * @throws IOException
     */
    protected void goProcessPage(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {
        // Like _chooseApp, it needs a controller with a user session. Example target:
        // "/FR/processServices_rc.jsp", or "/processServices_rc.jsp" without language folders.
        HttpSession httpSession = request.getSession(true);
        FWController mainController = (FWController) httpSession.getAttribute(FWServlet.OBJ_CONTROLLER);

        String url = null;

        // build the url of the jsp to forward to
        url = FWServlet.SLASH + getLanguageTree(mainController.getSession()) + FWServlet.JSP_PROCESS_SERVICES;

        getServletContext().getRequestDispatcher(url).forward(request, response);
    }

    /**
     * go to user created successfully page
     */
    protected void goUserCreatedSuccessfully(HttpServletRequest request, HttpServletResponse response, String language)
            throws Exception {

        // Example: with language "fr" the target is "/login.jsp?language=fr"; the language value
        // is appended as given.
        String url = FWServlet.SLASH_JSP_LOGIN + "?language=" + language;
        getServletContext().getRequestDispatcher(url).forward(request, response);

    }

    /**
     * has language in directory name.
     * 
     * @return true if there is a language in directory name.
     */
    public abstract boolean hasLanguageInPagesPath();

    /**
     * Initialize the servlet. Checks that the FRAMEWORK application is available and can create a session.
     */
    public void init() {
        // Only checks the setup: it fetches the FRAMEWORK application and opens one session that
        // is then dropped. Failures are logged with a dump, not thrown, so the servlet still comes
        // into service.
        try {
            BSystem system = BrisarenServer.getCurrentSystem();
            BIApplication applicationFramework = system.getApplication("FRAMEWORK");

            if (applicationFramework == null) {
                throw new Exception("ERROR System not initialized properly (FRAMEWORK application not initialized)");
            }
            BISession session = applicationFramework.newSession();
            if (session == null) {
                throw new Exception("ERROR System not initialized properly (FRAMEWORK session could not be created)");
            }
        } catch (Exception e) {
            JadeLogger.error(this, "init(): error while initializing servlet (" + e.toString() + ")");
            JadeLogger.error(this, e);
            JadeLoggerUtil.dumpJava(this);
        }
    }

    /**
     * Exposes the service method.
     * 
     */
    @Override
    public void service(ServletRequest req, ServletResponse res) throws ServletException, IOException {
        // HttpServlet.service casts to the HTTP types and dispatches by method, so GET and POST
        // reach the final doGet and doPost.
        super.service(req, res);
    }

    /**
     * Registers whether the pages of an application have a language in their path.<br>
     * 
     * 
     * @param applicationId
     * @param hasLanguageInPath
     */
    final void setLanguageTreeForApplication(String applicationId, boolean hasLanguageInPath) {
        // Stores the flag under the upper-cased id; registering the same id again replaces the
        // earlier value.
        FWServlet.APPLICATIONS_LANGUAGE_TREE.put(applicationId.toUpperCase(), Boolean.valueOf(hasLanguageInPath));
    }

    /**
     * Builds a plain-text report on the serialization of every HTTP session attribute. Each
     * attribute gets an OK line with its byte size or a FAILED line with the exception. Example:
     * two attributes of 100 and 250 bytes plus one failure give "2 attributes serialized (350
     * bytes)" and "1 attributes not serialized".
     */
    private String testSerializable(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {
        StringBuffer resultBuffer = new StringBuffer();
        HttpSession httpSession = request.getSession(true);

        long totalSize = 0;
        int nbOK = 0;
        int nbErrors = 0;

        Enumeration attributeNamesEnumeration = httpSession.getAttributeNames();
        while (attributeNamesEnumeration.hasMoreElements()) {
            String attributeName = (String) attributeNamesEnumeration.nextElement();
            Object obj = httpSession.getAttribute(attributeName);

            try {
                // JadeUtil.testSerializable returns the serialized size. An exception marks the
                // attribute as not serializable, and the loop goes on with the next one.
                long attributeSize = JadeUtil.testSerializable(obj);
                resultBuffer.append("ATTRIBUTE <" + attributeName + "> SERIALIZABLE (" + attributeSize + " bytes): "
                        + obj + (obj != null ? (" [" + obj.getClass().getName() + "]") : "") + "\n");
                nbOK++;
                totalSize += attributeSize;
            } catch (Exception e) {
                resultBuffer.append("ATTRIBUTE <" + attributeName + "> SERIALIZATION FAILED: " + obj
                        + (obj != null ? (" [" + obj.getClass().getName() + "]") : "") + " (" + e.toString() + ")\n");
                nbErrors++;
            }
        }

        resultBuffer.append("----------------------------------------\n");
        resultBuffer.append(nbOK + " attributes serialized (" + totalSize + " bytes)\n");
        // The not-serialized line is written only when at least one attribute failed.
        if (nbErrors > 0) {
            resultBuffer.append(nbErrors);
            resultBuffer.append(" attributes not serialized\n");
        }

        resultBuffer.append("----------------------------------------\n");
        return resultBuffer.toString();
    }

    /**
     * return TRUE if the request was a "undocumented" call, FALSE otherwise. In that case, the response is committed and
     * no process is done in the doAction method
     */
    private boolean undocumented(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {

        // undocumented calls are only available to a connected user session
        FWController currentController = (FWController) request.getSession(true).getAttribute(FWServlet.OBJ_CONTROLLER);
        // Diagnostics are offered only to a connected user session. Otherwise false is returned
        // and the request is processed normally. The parameters are checked in a fixed order, and
        // the first non-blank one decides the response.
        if ((currentController == null) || (currentController.getSession() == null)
                || !currentController.getSession().isConnected()) {
            return false;
        }

        // check Brisaren dump request function
        String brisarenDumpFunction = request.getParameter(FWServlet.BRISAREN_DUMP);
        if ((brisarenDumpFunction != null) && (brisarenDumpFunction.trim().length() > 0)) {
            // Writes the server debug output for the given function name straight to the response
            // stream.
            BrisarenServerDebug.printInfo(brisarenDumpFunction, response.getOutputStream());
            return true;
        }

        String brisarenAttribute = request.getParameter(FWServlet.BRISAREN_ATTRIBUTE);
        if ((brisarenAttribute != null) && (brisarenAttribute.trim().length() > 0)) {
            HttpSession httpSession = request.getSession(true);
            // The parameter names any session attribute. An unknown name gives null, and the
            // toString call then fails; doAction wraps that failure into a ServletException.
            Object attribute = httpSession.getAttribute(brisarenAttribute);

            response.setContentType("text/plain");
            response.getOutputStream().println("ATTRIBUTE '" + brisarenAttribute + "' value is:");
            response.getOutputStream().println(attribute.toString());
            response.getOutputStream().flush();

            // objSession is matched ignoring case, while objController must match exactly. Either
            // one adds a line on whether the session is connected.
            if (brisarenAttribute.equalsIgnoreCase(FWServlet.OBJ_SESSION)) {
                response.getOutputStream().println("----------------------------------------");
                response.getOutputStream().println(
                        "Session is "
                                + (((BISession) attribute).isConnected() ? "connected (userId="
                                        + ((BISession) attribute).getUserId() + ")" : "not connected"));
                response.getOutputStream().flush();
            } else if (brisarenAttribute.equals(FWServlet.OBJ_CONTROLLER)) {
                response.getOutputStream().println("----------------------------------------");
                response.getOutputStream().println(
                        "Session is "
                                + ((((FWController) attribute).getSession()).isConnected() ? "connected (userId="
                                        + ((FWController) attribute).getSession().getUserId() + ")" : "not connected"));
                response.getOutputStream().flush();
            }

            return true;
        }

        String brisarenTestJMS = request.getParameter(FWServlet.BRISAREN_JMS);
        if ((brisarenTestJMS != null) && (brisarenTestJMS.trim().length() > 0)) {
            try {
                response.getOutputStream().println("------------------------------");
                response.getOutputStream().println("Brisaren Client configuration:");
                response.getOutputStream().println("------------------------------");
                // Prints the connection properties read by a fresh sender. Any failure is only
                // logged, and the call still counts as handled.
                JadeJMSSOAPSender jmsSOAPSender = new JadeJMSSOAPSender();
                response.getOutputStream().println("jndi.factory=" + jmsSOAPSender.getProperty("jndi.factory"));
                response.getOutputStream().println("jndi.urlprovider=" + jmsSOAPSender.getProperty("jndi.urlprovider"));
                response.getOutputStream().println("jms.factory=" + jmsSOAPSender.getProperty("jms.factory"));
                response.getOutputStream().println("jms.request.queue=" + jmsSOAPSender.getProperty("jms.request.queue"));
                response.getOutputStream()
                        .println("jms.response.queue=" + jmsSOAPSender.getProperty("jms.response.queue"));
                response.getOutputStream().println("mq.tcp.hostname=" + jmsSOAPSender.getProperty("mq.tcp.hostname"));
                response.getOutputStream().println("------------------------------");
                response.getOutputStream().flush();
            } catch (Throwable t) {
                JadeLogger.warn(this, t);
            }

            return true;
        }

        String brisarenStat = request.getParameter(FWServlet.BRISAREN_STAT);
        if ((brisarenStat != null) && (brisarenStat.trim().length() > 0)) {
            try {
                // check if called function
                brisarenStat = brisarenStat.trim().toLowerCase();
                String info = request.getParameter(FWServlet.INFO);
                if (brisarenStat.equals(FWServlet.START)) {
                    JadeStatistics.startTracker();
                    response.getOutputStream().println(
                            "JadeStatistics (" + info + ") started at "
                                    + JadeDateUtil.getFormattedDateTime(new Date()));
                } else if (brisarenStat.equals(FWServlet.STOP)) {
                    JadeStatistics.stopTracker();
                    response.getOutputStream().println(
                            "JadeStatistics (" + info + ") stopped at "
                                    + JadeDateUtil.getFormattedDateTime(new Date()));
                } else if (brisarenStat.equals(FWServlet.RESET)) {
                    JadeStatistics.resetTracker();
                    response.getOutputStream().println(
                            "JadeStatistics (" + info + ") data cleared at "
                                    + JadeDateUtil.getFormattedDateTime(new Date()));
                } else if (brisarenStat.equals(FWServlet.PRINT)) {
                    response.getOutputStream().println("----------------------------------------");
                    response.getOutputStream().println(JadeStatistics.getName() + " (" + info + ")");
                    response.getOutputStream().println("----------------------------------------");

                    // The records come back as a Comparable array and are cast to
                    // JadeStatisticsRecord. Each one prints as token, tab, total time.
                    Comparable[] records = JadeStatistics.getInstance().getRecordsArray();
                    for (int i = 0; i < records.length; i++) {
                        JadeStatisticsRecord record = (JadeStatisticsRecord) records[i];
                        response.getOutputStream().println(record.getToken() + "\t" + record.getTotalTime());
                    }
                }
            } catch (Throwable t) {
                JadeLogger.warn(this, t);
            }

            return true;
        }

        // custom way to test serialisation
        String brisarenSerializable = request.getParameter(FWServlet.BRISAREN_SERIAL);
        if ((brisarenSerializable != null) && (brisarenSerializable.trim().length() > 0)) {
            // Writes the report built by testSerializable between header lines.
            String testResult = testSerializable(request, response);
            response.getOutputStream().println("----------------------------------------");
            response.getOutputStream().println("BRISAREN Serialization Report:");
            response.getOutputStream().println("----------------------------------------");
            response.getOutputStream().println(testResult);
            return true;
        }

        // check test request function
        String brisarenTestFunction = request.getParameter(FWServlet.BRISAREN_TEST);
        // Only the three test names, ignoring case, are handled. Any other value falls through to
        // false and normal processing.
        if ((brisarenTestFunction != null) && (brisarenTestFunction.trim().length() > 0)
                && (brisarenTestFunction.equalsIgnoreCase(FWServlet.TIERS_LISTE)
                        || brisarenTestFunction.equalsIgnoreCase(FWServlet.TIERS_DETAIL) || brisarenTestFunction
                            .equalsIgnoreCase(FWServlet.ARC))) {

            BIApplication application = null;
            try {
                application = BrisarenSystem.getApplication(FWServlet.PYXIS);
            } catch (Exception e) {
                throw new ServletException(getClass().toString() + " failed to get application 'PYXIS'", e);
            }
            if (application != null) {

                BISession externalSession = null;
                try {
                    // Opens a new user session on the application named by the PYXIS constant. Any
                    // failure becomes a ServletException.
                    externalSession = application.newSession("userfr", "<password>");
                } catch (Exception e) {
                    throw new ServletException(getClass().toString()
                            + " failed to connect user session for 'userfr'", e);
                }

                String url = null;
                if (brisarenTestFunction.equalsIgnoreCase(FWServlet.TIERS_LISTE)) {
                    try {
                        url = BrisarenSystem.prepareUrl("pyxis?userAction=pyxis.tiers.tiers.chercher", externalSession);
                    } catch (Exception e) {
                        throw new ServletException(getClass().toString()
                                + " failed to connect user session for 'userfr'", e);
                    }

                } else if (brisarenTestFunction.equalsIgnoreCase(FWServlet.TIERS_DETAIL)) {
                    // TIERS_DETAIL passes the idTiers parameter as selectedId. When the parameter
                    // is absent the value is null.
                    String idTiers = request.getParameter(FWServlet.ID_TIERS);
                    Map parameters = new HashMap();
                    parameters.put("selectedId", idTiers);
                    try {
                        url = BrisarenSystem.prepareUrl("pyxis", "pyxis.tiers.tiers.afficher",
                                parameters, externalSession);
                    } catch (Exception e) {
                        throw new ServletException(getClass().toString() + " failed to prepare URL", e);
                    }

                } else if (brisarenTestFunction.equalsIgnoreCase(FWServlet.ARC)) {

                    try {
                        url = BrisarenSystem.prepareUrl("hermes?userAction=hermes.gestion.inputAnnonce.chercher",
                                externalSession);
                    } catch (Exception e) {
                        throw new ServletException(getClass().toString() + " failed to prepare URL", e);
                    }
                }

                if (url != null) {
                    if (!url.startsWith(FWServlet.HTTP)) {
                        url = FWServlet.HTTP + url;
                    }
                    response.sendRedirect(url);
                    return true;
                } else {
                    throw new ServletException("Prepared URL is NULL");
                }
            } else {
                // Reached when the PYXIS application lookup returns null rather than throwing.
                throw new ServletException("Application not found");
            }
        }
        // No diagnostic parameter matched, so doAction continues with normal request processing.
        return false;
    }
}
