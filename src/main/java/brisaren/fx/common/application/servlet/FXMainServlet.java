/*
 * Routes each request of this application. doAction first prunes menu nodes that the current
 * configuration does not support, then checks the user's right for the requested action. On
 * refusal it forwards to an error page; otherwise it handles the technical parameters, the
 * properties redirect and the admin reset, and finally delegates to a handler from the shared
 * factory. init must run first: it sets the static development flag from the "dev.mode" init
 * parameter and registers the menu file. The thread context opened for non-FX handlers is released
 * in the finally block.
 */
package brisaren.fx.common.application.servlet;

import brisaren.framework.bean.FWViewBean;
import brisaren.framework.controller.FWAction;
import brisaren.framework.controller.FWController;
import brisaren.framework.controller.FWDefaultServletAction;
import brisaren.framework.controller.FWDispatcher;
import brisaren.framework.controller.FWRequestActionAdapter;
import brisaren.framework.controller.IFWActionHandler;
import brisaren.framework.menu.FWMenuBlackBox;
import brisaren.framework.menu.FWMenuCache;
import brisaren.framework.servlets.FWServlet;
import brisaren.framework.util.FWMessageFormat;
import brisaren.framework.utils.urls.FWUrlsStack;
import brisaren.fx.common.application.handler.FXAbstractBaseHandler;
import brisaren.globall.api.BISession;
import brisaren.globall.db.BSession;
import brisaren.globall.db.BSessionUtil;
import brisaren.jade.admin.JadeAdminServiceLocatorProvider;
import brisaren.jade.client.util.JadeDateUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.common.JadeError;
import brisaren.jade.ged.adapter.rsd.JadeGedAdapter;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.service.JadeTarget;
import brisaren.jade.service.provider.JadeClientServiceLocator;
import brisaren.jade.service.provider.JadeServiceProxy;
import brisaren.jade.stat.JadeStatistics;
import brisaren.jade.stat.JadeStatisticsRecord;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet responsable de la gestion des url du framework et du dispatching
 */
public final class FXMainServlet extends FWServlet {
    /**
     * Static, so one factory serves every request and every instance; it builds a handler from the
     * request and this servlet on each accepted action.
     */
    private static FXActionHandlerFactory actionHandlerFactory = new FXActionHandlerFactory();
    /**
     * Static and false until init reads "dev.mode"; any call to setDevMode or init changes it for
     * all instances at once.
     */
    private static boolean devMode = false;

    /**
     * Only the file name; the refusal branch of doAction prefixes it with the fixed "/fxRoot/FR/"
     * folder.
     */
    public static final String ERROR_PAGE = "errorPage.jsp";
    private static final long serialVersionUID = 1L;

    /**
     * Retourne true si l'application est en mode de développement, false sinon.
     * 
     * @return boolean
     */
    public static boolean isDevMode() {
        return devMode;
    }

    /**
     * Active ou désactive le mode de développement.
     * 
     * @param newDevMode
     *            boolean
     */
    public static void setDevMode(boolean newDevMode) {
        FXMainServlet.devMode = newDevMode;
    }

    /**
     * Retourne FWDispatcher
     */
    @Override
    public FWController createController(BISession session) throws Exception {
        // Each call builds a new FWDispatcher for the given session, passing the two fixed
        // identifiers "fx" and "FX".
        return new FWDispatcher(session, "fx", "FX");
    }

    /**
     * Personnalisation de l'instance de FWUrlsStack par défaut.
     */
    @Override
    protected void customize(FWUrlsStack aStack) {
        // Autoexec is switched on before the rule is added; NaviRules receives the stack it is
        // attached to.
        aStack.setAutoexec(true);
        NaviRules rule = new NaviRules(aStack);
        aStack.addRule(rule);
    }

    /**
     * Execute l'action detectée.
     */
    @Override
    public void doAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws ServletException, IOException {

        // Stored on the request so the forwarded pages can read the servlet path under
        // "mainServletPath".
        request.setAttribute("mainServletPath", request.getServletPath());

        // injection du menu dans la page
        FWMenuBlackBox menuBB = (FWMenuBlackBox) session.getAttribute("objUserMenu");
        // The user menu is expected in the session under "objUserMenu"; both the menu and the
        // options trees of this application are selected before any node is pruned.
        menuBB.setCurrentMenu("menuFX", "menu");
        menuBB.setCurrentMenu("optionsFX", "options");

        // The "jade-properties" node is removed only when application properties are not kept in
        // the database; a failure is logged and the request continues.
        if (!Jade.getInstance().isApplicationPropertiesInDb()) {
            try {
                FWMenuBlackBox.ensureNodeDoesntExist("jade-properties", "menuFX");
            } catch (Exception e) {
                JadeCodingUtil.catchException(this, "doAction", e);
            }
        }

        // The "test-jade-job" node is removed unless Jade runs in test mode; a failure is only
        // logged.
        if (!Jade.isTest()) {
            try {
                FWMenuBlackBox.ensureNodeDoesntExist("test-jade-job", "menuFX");
            } catch (Exception e) {
                JadeCodingUtil.catchException(this, "doAction", e);
            }
        }

        // RSD mappings a supprimer ?
        boolean removeRsdMappings = true;
        try {
            // A proxy is resolved to the adapter it names, so the check below tests the real
            // target rather than the proxy class.
            JadeTarget gedTarget = JadeClientServiceLocator.getInstance().getTarget("JadeGedFacade");
            if ((gedTarget != null) && (JadeServiceProxy.class.isAssignableFrom(gedTarget.getClass()))) {
                gedTarget = JadeClientServiceLocator.getInstance().getTarget(
                        ((JadeServiceProxy) gedTarget).getTargetAdapterName());
            }
            // The RSD mappings menu is kept only when the resolved target is a JadeGedAdapter; a
            // null target, any other type or an exception during lookup leaves removeRsdMappings
            // true.
            if ((gedTarget != null) && (JadeGedAdapter.class.isAssignableFrom(gedTarget.getClass()))) {
                removeRsdMappings = false;
            }

        } catch (Exception e) {
            // NOP : si problème : on considère qu'il faut supprimer le menu RSD
            // mappings
        }
        if (removeRsdMappings) {
            try {
                FWMenuBlackBox.ensureNodeDoesntExist("rsd-mappings", "menuFX");
            } catch (Exception e) {
                JadeCodingUtil.catchException(this, "doAction", e);
            }
        }

        // Starts false, and any exception from the visa lookup or the right check keeps it false,
        // so the user gets the error page.
        boolean hasRight = false;
        FWAction action = new FWRequestActionAdapter().adapt(request);
        String userId = mainController.getSession().getUserId();
        String user = null;
        try {
            user = JadeAdminServiceLocatorProvider.getInstance().getServiceLocator().getUserService()
                    .findVisaForIdUser(userId);
            String right = action.getRight();
            // An action without an explicit right is checked against "UPDATE", e.g. a plain
            // display action needs the UPDATE right on its element.
            if (right == null) {
                right = "UPDATE";
            }
            hasRight = mainController.getSession().hasRight(action.getElement(), right);
        } catch (Exception e) {
            // here we catch any exception and consider the user has no rights :
            hasRight = false;
        }
        if (!hasRight) {
            // user stays null when the visa lookup threw before hasRight was evaluated, and the
            // message then shows that null.
            String msg = FWMessageFormat.format("ERROR User [{0}] has no right [{1}] for the action [{2}]", user,
                    action.getRight(), action);

            FWViewBean viewBean = new FWViewBean();
            viewBean.setMessage(msg);
            viewBean.setMsgType("ERROR");

            // The folder is fixed to FR here, unlike goHomePage, which takes the language from the
            // session.
            String viewName = "/fxRoot/FR/" + ERROR_PAGE;

            // The previous view bean is removed first so the error page reads only the bean
            // holding this message.
            session.removeAttribute("viewBean");
            session.setAttribute("viewBean", viewBean);

            request.getRequestDispatcher(viewName).forward(request, response);
        } else {
            // When a technical parameter was handled the response is already written, so no
            // redirect, reset or handler runs, and no thread context is opened.
            if (undocumented(request, response)) {
                return;
            }
            // callback properties : on a le droit, on peut donc mettre à
            // jour...
            if ("fx.admin.properties.modify".equals(action.toString())) {
                // Keeps the servlet's parent folder and appends the properties page: "/fx" becomes
                // "" then "jade/properties/properties.html", while "/app/fx" becomes
                // "app/jade/properties/properties.html"; the redirect is relative.
                String url = request.getServletPath();
                if (url.startsWith("/")) {
                    url = url.substring(1);
                }
                int servletSeparator = url.lastIndexOf('/');
                if (servletSeparator > -1) {
                    url = url.substring(0, servletSeparator + 1);
                } else {
                    url = "";
                }
                url = url + "jade/properties/properties.html";
                response.sendRedirect(url);
                return;
            }
            // HACK !!!!!!! : sauvegarde dans admin ==> reset JADE du système
            if (action.getActionPart().equals("ajouter") || action.getActionPart().equals("modifier")
                    || action.getActionPart().equals("supprimer")) {
                // The reset is called only for the four admin classes listed and only after the
                // right check passed; it happens before the handler performs the change.
                String classPart = action.getClassPart();
                if (classPart.equals("userGroup") || classPart.equals("roleUser") || classPart.equals("roleGroup")
                        || classPart.equals("attribution")) {
                    try {
                        JadeAdminServiceLocatorProvider.getInstance().getServiceLocator().reset();
                    } catch (Exception e) {
                        JadeCodingUtil.catchException(this, "doAction()", e);
                    }
                }
            }

            try {
                // The factory picks the handler from the request; exceptions from it or from the
                // handler land in the catch below.
                IFWActionHandler actionHandler = actionHandlerFactory.newInstance(request, this);
                // FX's own handlers read the errors of their sessions: the thread context is for the others
                if (!(actionHandler instanceof FXAbstractBaseHandler)) {
                    // The cast requires the controller's session to be a BSession.
                    BSessionUtil.initContext((BSession) mainController.getSession(), request);
                }
                actionHandler.doAction(session, request, response, mainController);
            } catch (Exception e) {
                // Failures are logged as a warning with the action name and not rethrown, so the
                // response stays in whatever state the handler left it.
                JadeLogger.warn(this, "Action failed  : action " + new FWRequestActionAdapter().adapt(request).toString() + " - "
                        + e.toString());
            } finally {
                // Called in every case, including for FX handlers whose context was never
                // initialised and after a failed action.
                BSessionUtil.stopUsingContext(request);
            }
        }
    }

    /**
     * Construit le chemin vers la page d'accueil de l'application et fait le forward.
     */
    @Override
    protected void goHomePage(HttpSession session, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // The folder is the session's ISO language code; with "FR" the forward goes to
        // "/fxRoot/FR/homePage.jsp".
        String path = "/fxRoot/" + FWDefaultServletAction.getIdLangueIso(session) + "/";
        getServletContext().getRequestDispatcher(path + "homePage.jsp").forward(request, response);
    }

    /**
     * Cette servlet gère les différentes version linguistiques
     */
    @Override
    public boolean hasLanguageInPagesPath() {
        // True matches the paths built in this servlet, which place pages under a language folder
        // such as "/fxRoot/FR/".
        return true;
    }

    /**
     * Initialisation du menu
     */
    @Override
    public void init() {
        try {
            // Any exception from reading the flag or registering "menuFX.xml" is wrapped in
            // JadeError, so the servlet fails to initialise instead of running without its menu.
            FXMainServlet.setDevMode(JadeStringUtil.parseBoolean(getInitParameter("dev.mode"), false));
            FWMenuCache.getInstance().addFile("menuFX.xml");
        } catch (Exception e) {
            throw new JadeError(e);
        }
    }

    /**
     * Traite les paramètres techniques _brisarenStat et _brisarenAction.
     * 
     * @return true si la requête a été traitée ici
     */
    private boolean undocumented(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {
        // "_brisarenStat" is checked first, so when both parameters are present only the
        // statistics branch runs; either non-blank value makes the method return true.
        String brisarenStat = request.getParameter("_brisarenStat");
        String brisarenAction = request.getParameter("_brisarenAction");

        if (brisarenStat != null && brisarenStat.trim().length() > 0) {
            try {
                // Trimmed and lower-cased, so " START " selects the start branch; an unknown value
                // writes nothing but still returns true.
                brisarenStat = brisarenStat.trim().toLowerCase();
                String info = request.getParameter("info");
                if (brisarenStat.equals("start")) {
                    // The collected records are cleared before the tracker restarts, so a later
                    // print covers only the new run.
                    JadeStatistics.getInstance().reset();
                    JadeStatistics.startTracker();
                    response.getOutputStream().println(
                            JadeStatistics.getName() + " (" + info + ") started at "
                                    + JadeDateUtil.getFormattedDateTime(new Date()));
                } else if (brisarenStat.equals("stop")) {
                    JadeStatistics.stopTracker();
                    response.getOutputStream().println(
                            JadeStatistics.getName() + " (" + info + ") stopped at "
                                    + JadeDateUtil.getFormattedDateTime(new Date()));
                } else if (brisarenStat.equals("print")) {
                    String item = request.getParameter("item");
                    // Totals are divided by the number of rounds so repeated runs give a per-round
                    // figure: 900 ms over rounds=3 prints 300 ms; a missing or non-numeric value
                    // keeps 1.
                    int numberOfRounds = 1;
                    try {
                        numberOfRounds = Integer.parseInt(request.getParameter("rounds"));
                    } catch (Exception e) {
                        JadeCodingUtil
                                .catchException(this, "_undocumented(HttpServletRequest, HttpServletResponse)", e);
                    }
                    // Without "item" the whole table is printed between separator lines; with it
                    // only the total of each token matching case-insensitively is printed, as a
                    // bare number.
                    if (item == null || item.trim().length() == 0) {
                        response.getOutputStream().println("----------------------------------------");
                        response.getOutputStream().println(JadeStatistics.getName() + " (" + info + ")");
                        response.getOutputStream().println("----------------------------------------");
                        Comparable[] records = JadeStatistics.getInstance().getRecordsArray();
                        for (int i = 0; i < records.length; i++) {
                            JadeStatisticsRecord record = ((JadeStatisticsRecord) records[i]);
                            response.getOutputStream().println(
                                    record.getToken() + "=" + (record.getTotalTime() / numberOfRounds) + " ms");
                        }
                        response.getOutputStream().println("----------------------------------------");
                    } else {
                        Comparable[] records = JadeStatistics.getInstance().getRecordsArray();
                        for (int i = 0; i < records.length; i++) {
                            JadeStatisticsRecord record = ((JadeStatisticsRecord) records[i]);

                            if (record.getToken().equalsIgnoreCase(item)) {
                                response.getOutputStream().println(record.getTotalTime() / numberOfRounds);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure while writing statistics is only logged, and the request still
                // counts as handled.
                JadeLogger.warn(this, e);
            }
            return true;
        } else if (brisarenAction != null && brisarenAction.trim().length() > 0) {
            brisarenAction = brisarenAction.trim().toLowerCase();
            try {
                if (brisarenAction.equals("garbage")) {
                    // Asks the JVM for a collection and reports it; nothing checks whether memory
                    // was actually freed.
                    System.gc();
                    response.getOutputStream().println("GC run successfully");
                } else if (brisarenAction.equals("connect")) {
                    String number = request.getParameter("number");
                    // A missing or non-numeric "number" gives 0, which leads to the "no connection
                    // allocated" answer.
                    int nb = 0;
                    try {
                        nb = Integer.parseInt(number);
                    } catch (Exception e) {
                        nb = 0;
                    }
                    if (nb > 0) {
                        List connections = new LinkedList();
                        // All nb connections to the default JDBC URL are opened before any is
                        // closed, so number=5 holds five at once, then reports "5 connections
                        // allocated".
                        for (int i = 0; i < nb; i++) {
                            connections.add(DriverManager.getConnection(Jade.getInstance().getDefaultJdbcUrl()));
                        }
                        Iterator iter = connections.iterator();
                        while (iter.hasNext()) {
                            Connection connection = (Connection) iter.next();
                            try {
                                // Each close failure is logged separately so the remaining
                                // connections are still closed.
                                connection.close();
                            } catch (Exception e) {
                                JadeCodingUtil.catchException(this, "undocumented", e);
                            }
                        }
                        connections.clear();
                        response.getOutputStream().println(nb + " connections allocated");
                    } else {
                        response.getOutputStream().println("no connection allocated");
                    }
                }
            } catch (Exception e) {
                // Errors while opening connections or writing the answer are logged, and the
                // method still returns true.
                JadeLogger.warn(this, e);
            }
            return true;
        }
        // False only when neither parameter is present or both are blank, letting doAction
        // continue with normal processing.
        return false;
    }
}
