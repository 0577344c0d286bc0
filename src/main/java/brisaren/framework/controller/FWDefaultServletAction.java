/*
 * Handles one servlet request per call: doAction reads the userAction parameter, picks a handler
 * by its suffix, and the handler either forwards to a JSP or redirects the browser. Each handler
 * gets a view bean, which is built by a factory, taken from the session, or deserialized from a
 * hex request parameter. It copies request parameters onto the bean, runs an overridable
 * before-hook, dispatches the bean, and picks a destination from the bean's message type. The
 * parsed action and the chosen destination live in instance fields that doAction and every handler
 * read and write, so doAction must run first. Selector flows snapshot the session under
 * brisarenContext and later copy it back.
 */
package brisaren.framework.controller;

import ch.brisaren.utils.VueGlobaleTiersUtils;

import brisaren.framework.bean.FWAJAXFindInterface;
import brisaren.framework.bean.FWAJAXViewBeanInterface;
import brisaren.framework.bean.FWViewBean;
import brisaren.framework.bean.FWViewBeanInterface;
import brisaren.framework.servlets.FWServlet;
import brisaren.globall.api.BISession;
import brisaren.globall.db.BExportData;
import brisaren.globall.db.BIPersistentObjectList;
import brisaren.globall.db.BManager;
import brisaren.globall.db.BProcess;
import brisaren.globall.http.JSPUtils;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.log.JadeLogger;
import brisaren.jsp.util.BrisarenJSPBeanUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

/**
 * Classe par defaut pour executer les actions de la servlet
 * 
 */
public class FWDefaultServletAction implements IFWActionHandler {
    /**
     * Key in the saved context whose value actionChoisir uses as the query string sent back to the
     * customer page.
     */
    public static final String ATTRIBUT_SELECTOR_CUSTOMERURL = "attribut_selector_customerurl";
    /**
     * Key for an Object[] of String pairs {customer property, provider property}.
     * actionSelectionner copies it into the session from selectorName + "Methods" before the
     * snapshot is taken, and actionChoisir reads it back from that snapshot.
     */
    public static final String ATTRIBUT_SELECTOR_METHODS = "attribut_selector_methods";
    /**
     * Forward target for AJAX handlers and actionSelectionner when an exception is caught.
     * excetpionAjax also puts the exception in the request as "exception".
     */
    public static final String ERROR_AJAX_PAGE = "/errorAjaxPage.jsp";

    /**
     * Target for non-AJAX handlers when an exception is caught, and for actionAfficher when the
     * dispatched bean reports ERROR.
     */
    public static final String ERROR_PAGE = "/errorPage.jsp";
    public static final String HOME_PAGE = "/homePage.jsp";
    public static final String MAIN_PAGE = "/appMain.jsp";
    /**
     * Page forwarded to by actionCustom, which handles any non-AJAX userAction whose suffix
     * matches no branch of doAction.
     */
    public static final String UNDER_CONSTRUCTION_PAGE = "/toBuild.jsp";

    /**
     * Copies each entry of the Hashtable saved by saveContext back into the current session, and
     * does nothing if no snapshot exists. Saved entries overwrite current ones. Attributes added
     * after the snapshot are left in place because nothing is removed.
     */
    public static final void _restoreContext(HttpServletRequest request) throws ServletException, IOException {

        Hashtable context = (Hashtable) request.getSession().getAttribute("brisarenContext");

        if (context != null) {
            restoreSessionAttributes(request, context);
        }
    }

    /**
     * Method createFullURL.
     * 
     * @param request
     * @param servletWithParams
     * 
     * @return String
     */
    public static final String createFullURL(HttpServletRequest request, String servletWithParams) {

        // Joins the scheme, "://", the server name, ":", the port, the context path and the given
        // path with no separators of its own. The port is written even when it is the scheme's
        // default, so servletWithParams should begin with a slash.
        StringBuffer result = new StringBuffer();

        result.append(request.getScheme());
        result.append("://");
        result.append(request.getServerName());
        result.append(":");
        result.append(request.getServerPort());
        result.append(request.getContextPath());
        result.append(servletWithParams);

        return result.toString();
    }

    /**
     * Upper-cases the session's ISO language code. Any exception, including a null session or a
     * null code, yields "FR".
     */
    public static final String getIdLangueIso(BISession session) {
        String ret = "";
        try {
            ret = session.getIdLangueISO().toUpperCase();
        } catch (Exception e) {
            ret = "FR";
        }
        return ret;
    }

    /**
     * Reads the FWController stored as "objController" and asks its session for the language. With
     * no controller stored the result is "FR".
     */
    public static final String getIdLangueIso(HttpSession httpSession) {
        String ret = "";
        FWController controller = (FWController) httpSession.getAttribute("objController");
        if (controller != null) {
            ret = getIdLangueIso(controller.getSession());
        } else {
            ret = "FR";
        }
        return ret;
    }

    /**
     * Sets one session attribute per key of the table. Keys must be Strings, or the cast throws
     * ClassCastException partway through and leaves a partial restore.
     */
    private static void restoreSessionAttributes(HttpServletRequest request, Hashtable table) throws ServletException,
            IOException {

        Enumeration enumeration = table.keys();
        String name;
        Object value;

        while (enumeration.hasMoreElements()) {
            name = (String) enumeration.nextElement();
            value = table.get(name);

            request.getSession().setAttribute(name, value);
        }
    }

    /**
     * Receives actions that no suffix branch matches but that FWAction marks as AJAX. It is built
     * only by the public constructor, with the same view resolver, so it remains null after the
     * protected constructor.
     */
    private FWAjaxActionHandler ajaxActionHandler = null;

    /**
     * Path chosen by the most recent handler step. Handlers, excetpionAjax,
     * executeFindForAajaxList and redirectAJAXModificationDestination all overwrite it, and the
     * final forward or redirect of each handler reads whatever value was written last.
     */
    private String destination = "";

    /**
     * Action parsed from userAction at the start of doAction. The resolver and destination helpers
     * read this field instead of taking a parameter, so their results match the current request
     * only after doAction has set it.
     */
    private FWAction privateAction = null;

    /**
     * Servlet whose context supplies the request dispatchers for every forward and the resource
     * lookup in getAJAXAfficherSuccessDestination.
     */
    protected HttpServlet servlet = null;

    /**
     * Turns the current action into a JSP base path. Callers append suffixes such as _de.jsp,
     * _rc.jsp or _rcListe.jsp.
     */
    private IFWViewResolver viewResolver = null;

    /**
     * Leaves every field null. servlet is protected and can be assigned by a subclass, while
     * viewResolver and ajaxActionHandler stay null.
     */
    protected FWDefaultServletAction() {

    }

    /**
     * Constructor FWDefaultServletAction.
     */
    public FWDefaultServletAction(FWServlet aServlet) {
        super();

        servlet = aServlet;

        // The resolver is fixed at construction, and the same instance is handed to the AJAX
        // handler so that both resolve page paths identically.
        if (aServlet.hasLanguageInPagesPath()) {
            viewResolver = new FWLanguagePathViewResolver();
        } else {
            viewResolver = new FWViewResolver();
        }

        ajaxActionHandler = new FWAjaxActionHandler(viewResolver);
    }

    /**
     * Hook runs on the outer bean, and only its inner list bean is dispatched with the current
     * action. The outer bean then goes to the request and to the AJAX list destination. Exceptions
     * are not caught here and reach the caller.
     */
    protected final void _actionListerAJAX(HttpSession session, HttpServletRequest request,
            HttpServletResponse response, FWDispatcher mainDispatcher, FWAJAXViewBeanInterface viewBean)
            throws Exception {
        viewBean = (FWAJAXViewBeanInterface) beforeLister(session, request, response, viewBean);
        viewBean.setListViewBean(mainDispatcher.dispatch(viewBean.getListViewBean(), privateAction));
        request.setAttribute("viewBean", viewBean);
        destination = getAJAXListerSuccessDestination(session, request, viewBean);
        servlet.getServletContext().getRequestDispatcher(destination).forward(request, response);
    }

    /**
     * Add failures share the common failure target, the current action's reAfficher URL.
     */
    protected String _getDestAjouterEchec(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWViewBeanInterface viewBean) {
        return _getDestEchec(session, request, response, viewBean);
    }

    /**
     * Asks FWScenarios for a destination keyed by the session's SCENARIO_ATTRIBUT and the adapted
     * request action. A blank answer falls back to the action's search URL. Example: parts app,
     * pkg and cls give "/app?userAction=app.pkg.cls.chercher". With a malformed action only
     * ".chercher" remains.
     */
    protected String _getDestAjouterSucces(HttpSession session, HttpServletRequest request,
            HttpServletResponse response, FWViewBeanInterface viewBean) {
        destination = FWScenarios.getInstance().getDestination((String) session.getAttribute("SCENARIO_ATTRIBUT"),
                new FWRequestActionAdapter().adapt(request), viewBean);
        if (JadeStringUtil.isBlank(destination)) {
            destination = getActionFullURL() + ".chercher";
        }
        return destination;
    }

    /**
     * All failure targets end here. The redirect reaches actionReAfficher, which adds _valid=fail
     * unless a process=launched parameter is carried along by addParametersFrom.
     */
    protected String _getDestEchec(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWViewBeanInterface viewBean) {
        return getActionFullURL() + ".reAfficher";
    }

    protected String _getDestExecuterEchec(HttpSession session, HttpServletRequest request,
            HttpServletResponse response, FWViewBeanInterface viewBean) {
        return _getDestEchec(session, request, response, viewBean);
    }

    /**
     * Execution success also returns to reAfficher, but process=launched makes actionReAfficher
     * omit the _valid=fail flag.
     */
    protected String _getDestExecuterSucces(HttpSession session, HttpServletRequest request,
            HttpServletResponse response, FWViewBeanInterface viewBean) {
        return getActionFullURL() + ".reAfficher&process=launched";
    }

    protected String _getDestModifierEchec(HttpSession session, HttpServletRequest request,
            HttpServletResponse response, FWViewBeanInterface viewBean) {
        return _getDestEchec(session, request, response, viewBean);
    }

    /**
     * A successful update returns to the search page of the same action.
     */
    protected String _getDestModifierSucces(HttpSession session, HttpServletRequest request,
            HttpServletResponse response, FWViewBeanInterface viewBean) {
        return getActionFullURL() + ".chercher";
    }

    protected String _getDestSupprimerEchec(HttpSession session, HttpServletRequest request,
            HttpServletResponse response, FWViewBeanInterface viewBean) {
        return _getDestEchec(session, request, response, viewBean);
    }

    /**
     * A successful delete returns to the search page of the same action.
     */
    protected String _getDestSupprimerSucces(HttpSession session, HttpServletRequest request,
            HttpServletResponse response, FWViewBeanInterface viewBean) {
        return getActionFullURL() + ".chercher";
    }

    /**
     * Builds a fresh detail bean for the current action, sets its id, runs the hooks and
     * dispatches it. The result is kept in both session and request, so later modify, add, delete
     * and execute requests can read it back from the session. Any exception leads to the error
     * page.
     */
    protected void actionAfficher(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWDispatcher mainDispatcher) throws ServletException, IOException {

        try {

            String method = request.getParameter("_method");
            // A _method parameter equal to ADD in any case switches the action part to nouveau
            // before the factory call. That in turn triggers beforeNouveau and reaches the
            // dispatcher.
            if ((method != null) && method.equalsIgnoreCase("ADD")) {
                privateAction.changeActionPart("nouveau");
            }

            // selectedId might be provided by another incoming
            // "id" is kept for compatibility and can be removed later
            String selectedId = request.getParameter("selectedId");

            // The id parameter is used when selectedId is null or empty. If both are absent, setId
            // receives null.
            if (JadeStringUtil.isEmpty(selectedId)) {
                selectedId = request.getParameter("id");
            }

            FWViewBeanInterface viewBean;

            // The factory sees privateAction after any switch to nouveau above.
            viewBean = FWViewBeanActionFactory.newInstance(privateAction, mainDispatcher.getPrefix());

            // Hack pour ne pas fair un instanceof d'un viewBean

            Class persistentObjectClass = Class.forName("brisaren.globall.db.BIPersistentObject");

            // setId is resolved on BIPersistentObject and invoked on the bean. A bean that is not
            // such an object makes invoke throw IllegalArgumentException, which the catch turns
            // into ERROR_PAGE.
            Method setIdMethod = persistentObjectClass.getDeclaredMethod("setId", new Class[] { String.class });
            setIdMethod.invoke(viewBean, new Object[] { selectedId });

            // New-record requests get the extra beforeNouveau hook, and it runs before
            // beforeAfficher.
            if (privateAction.getActionPart().equals("nouveau")) {
                viewBean = beforeNouveau(session, request, response, viewBean);
            }

            viewBean = beforeAfficher(session, request, response, viewBean);

            viewBean = mainDispatcher.dispatch(viewBean, privateAction);

            // Ajoute le viewBean à la session
            session.removeAttribute("viewBean");
            // The detail bean stays in the session because actionModifier, actionAjouter,
            // actionSupprimer and actionExecuter read it back from there rather than rebuilding
            // it.
            session.setAttribute("viewBean", viewBean);

            request.setAttribute("viewBean", viewBean);

            // A bean whose message type is exactly "ERROR" after dispatch shows the generic error
            // page. Otherwise the target is the resolver's base name plus _de.jsp.
            if (viewBean.getMsgType().equals("ERROR")) {
                destination = ERROR_PAGE;
            } else {
                destination = getRelativeURL(request, session) + "_de.jsp";
            }

        } catch (Exception e) {
            destination = ERROR_PAGE;
        }

        servlet.getServletContext().getRequestDispatcher(destination).forward(request, response);
    }

    protected void actionAfficherAJAX(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWDispatcher mainDispatcher) throws ServletException, IOException {

        try {

            URL fileURL = null;
            String selectedId = request.getParameter("idEntity");
            // The success page is computed first, so an exception later in the try can replace
            // destination with ERROR_AJAX_PAGE through excetpionAjax.
            destination = getAJAXAfficherSuccessDestination(session, request);

            // idEntity takes precedence, and id is used only when it is null or empty.
            if (JadeStringUtil.isEmpty(selectedId)) {
                selectedId = request.getParameter("id");
            }

            FWAJAXViewBeanInterface viewBean = getAJAXViewBean(mainDispatcher, selectedId);

            viewBean = (FWAJAXViewBeanInterface) beforeAfficher(session, request, response, viewBean);

            // The AJAX bean is placed only in the request and never in the session. Later AJAX
            // calls send it back serialized instead.
            viewBean = (FWAJAXViewBeanInterface) mainDispatcher.dispatch(viewBean, privateAction);

            request.setAttribute("viewBean", viewBean);
        } catch (Exception e) {
            excetpionAjax(e, request);
        }

        servlet.getServletContext().getRequestDispatcher(destination).forward(request, response);
    }

    protected void actionAjouter(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWDispatcher mainDispatcher) throws ServletException, IOException {

        try {

            // Inclus l'action en question pour l'ajout ...
            String action = request.getParameter("userAction");
            // A fresh FWAction parsed from the same userAction value. Changes made to
            // privateAction, such as the nouveau switch, are not seen by this dispatch.
            FWAction newAction = FWAction.newInstance(action);

            // Null when no detail was shown earlier in this session. At the latest the getMsgType
            // call then throws, and the catch picks ERROR_PAGE.
            FWViewBeanInterface viewBean = (FWViewBeanInterface) session.getAttribute("viewBean");

            // Va chercher les propri t s de la JSP via la requ te et les met
            // dans le viewbean
            JSPUtils.setBeanProperties(request, viewBean);

            // Hook
            viewBean = beforeAjouter(session, request, response, viewBean);

            // The hook's returned bean, which may be a different object, is the one dispatched and
            // stored.
            viewBean = mainDispatcher.dispatch(viewBean, newAction);

            session.setAttribute("viewBean", viewBean);

            request.setAttribute("viewBean", viewBean);

            // Only a message type exactly equal to "ERROR" counts as failure.
            boolean goesToSuccessDest = !viewBean.getMsgType().equals("ERROR");

            if (goesToSuccessDest) {
                destination = _getDestAjouterSucces(session, request, response, viewBean);
            } else {
                destination = _getDestAjouterEchec(session, request, response, viewBean);
            }

        } catch (Exception e) {
            destination = ERROR_PAGE;
        }

        // Every outcome, ERROR_PAGE included, goes through a browser redirect. The current
        // parameters except userAction are appended, and the target is loaded by a new request.
        goSendRedirect(destination, request, response);
    }

    protected void actionAjouterAJAX(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWDispatcher mainDispatcher) throws ServletException, IOException {
        FWAJAXViewBeanInterface viewBean = null;
        try {

            // Inclus l'action en question pour l'ajout ...
            String action = request.getParameter("userAction");
            FWAction newAction = FWAction.newInstance(action);

            // Unlike actionAjouter, the bean comes fresh from the factory rather than from the
            // session.
            viewBean = (FWAJAXViewBeanInterface) FWViewBeanActionFactory.newInstance(privateAction, mainDispatcher
                    .getPrefix());
            // Search-capable beans have initList run before request properties are copied in.
            if (FWAJAXFindInterface.class.isAssignableFrom(viewBean.getClass())) {
                ((FWAJAXFindInterface) viewBean).initList();
            }
            // Va chercher les propri t s de la JSP via la requ te et les met
            // dans le viewbean
            JSPUtils.setBeanProperties(request, viewBean);

            // Asks the bean to keep a list, so redirectAJAXModificationDestination and the finally
            // block treat it as a list result.
            viewBean.setGetListe(true);

            // Hook
            viewBean = (FWAJAXViewBeanInterface) beforeAjouter(session, request, response, viewBean);

            viewBean = (FWAJAXViewBeanInterface) mainDispatcher.dispatch(viewBean, newAction);

            request.setAttribute("viewBean", viewBean);
            redirectAJAXModificationDestination(session, request, response, mainDispatcher, viewBean);

        } catch (Exception e) {
            excetpionAjax(e, request);
        } finally {
            // Runs after the catch as well. A failing find therefore replaces even a successful
            // destination with ERROR_AJAX_PAGE, and a bean that was never created skips the find.
            executeFindForAajaxList(request, viewBean);
        }

        servlet.getServletContext().getRequestDispatcher(destination).forward(request, response);
    }

    protected void actionChercher(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWDispatcher mainDispatcher) throws ServletException, IOException {
        // No bean is built or dispatched. A scenario destination wins, otherwise the page is the
        // resolver's base name plus _rc.jsp.
        destination = FWScenarios.getInstance().getDestination((String) session.getAttribute("SCENARIO_ATTRIBUT"),
                new FWRequestActionAdapter().adapt(request), null);
        if (JadeStringUtil.isBlank(destination)) {
            destination = getRelativeURL(request, session) + "_rc.jsp";
        }
        servlet.getServletContext().getRequestDispatcher(destination).forward(request, response);
    }

    protected void actionChoisir(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWDispatcher mainDispatcher) throws ServletException, IOException {

        FWViewBeanInterface customerViewBean = null;
        Object providerObject = null;
        String destinationParams = "";
        String customerMethod = "";
        String providerMethod = "";
        try {
            // selectedIndex is required. A missing or non-numeric value throws
            // NumberFormatException and leads to the error branch.
            int selectedIndex = Integer.parseInt(request.getParameter("selectedIndex"));
            Object listObject = session.getAttribute("listViewBean");

            // The snapshot saved by actionSelectionner supplies the method pairs, the customer
            // bean and the return URLs.
            Hashtable parentSession = (Hashtable) session.getAttribute("brisarenContext");
            Object[] methods = (Object[]) parentSession.get(ATTRIBUT_SELECTOR_METHODS);
            customerViewBean = (FWViewBeanInterface) parentSession.get("viewBean");

            // One pass per {customer property, provider property} pair, each copying one value
            // from provider to customer.
            for (int i = 0; i < methods.length; i++) {

                // "?" is what the customer property receives when the provider value is null.
                String value = "?";
                String[] mapMethods = (String[]) methods[i];
                customerMethod = mapMethods[0];
                providerMethod = mapMethods[1];

                // With a persistent-object list in the session, the selected row supplies the
                // value. Otherwise the property is read from the list bean itself and
                // selectedIndex plays no part.
                if (listObject instanceof BIPersistentObjectList) {
                    providerObject = ((BIPersistentObjectList) listObject).get(selectedIndex);
                    Object objValue = BrisarenJSPBeanUtil.getProperty(providerMethod, providerObject);
                    if (objValue instanceof String) {
                        value = (String) objValue;
                    } else if (objValue != null) {
                        value = objValue.toString();
                    }
                } else {
                    // Call on super bean
                    Object objValue = BrisarenJSPBeanUtil.getProperty(providerMethod, listObject);
                    if (objValue instanceof String) {
                        value = (String) objValue;
                    } else if (objValue != null) {
                        value = objValue.toString();
                    }
                }
                // The value is always passed as a String, converted with toString when the
                // provider returns another type.
                BrisarenJSPBeanUtil.setProperty(customerMethod, value, customerViewBean);
            }
            // Both values are read from the snapshot before _restoreContext copies it back into
            // the session.
            destinationParams = (String) parentSession.get(ATTRIBUT_SELECTOR_CUSTOMERURL);
            destination = (String) parentSession.get("redirectUrl");

            // The restore brings back every attribute from before the selector opened, including
            // the customer's objController. viewBean is then set again to the updated customer
            // bean.
            _restoreContext(request);
            session.setAttribute("viewBean", customerViewBean);

        } catch (Exception e) {
            destination = ERROR_PAGE;
            // The message always names the customer class and the last pair tried. It names the
            // provider class only once a row was fetched.
            if (customerViewBean == null) {
                customerViewBean = new FWViewBean();
            }
            customerViewBean.setMsgType("ERROR");

            String errMsg = "";
            errMsg += e.toString() + " ";
            String providerClassName = "";
            String customerClassName = "";
            if (providerObject != null) {
                providerClassName = providerObject.getClass().getName();
                errMsg += "[providerClass:" + providerClassName + " providerMethod:" + providerMethod + "] ";
            }
            customerClassName = customerViewBean.getClass().getName();
            errMsg += "[customerClass:" + customerClassName + " customerMethod:" + customerMethod + "]";

            customerViewBean.setMessage(errMsg);
            session.setAttribute("viewBean", customerViewBean);
        }

        // Forces the customer page into update mode unless its query already asks for add or
        // update. Example: "x=1&_method=del&y=2" gives pos 12, prev "x=1&_method=", next "&y=2",
        // and the result "x=1&_method=upd&y=2".
        if ((destinationParams.toUpperCase().indexOf("_METHOD=ADD") == -1)
                && (destinationParams.toUpperCase().indexOf("_METHOD=UPD") == -1)) {

            if (destinationParams.toUpperCase().indexOf("_METHOD=") == -1) {
                // With no _method at all, "&_method=upd" is appended.
                destinationParams += "&_method=upd";
            } else {

                int pos = destinationParams.toUpperCase().indexOf("_METHOD=");
                pos += "_METHOD=".length();
                String prev = destinationParams.substring(0, pos);
                int end = destinationParams.indexOf('&', pos);
                String next = end == -1 ? "" : destinationParams.substring(end);
                destinationParams = prev + "upd" + next;
            }
        }

        if (JadeStringUtil.isBlank(destination)) {
            destination = getRelativeURL(request, session) + "_de.jsp";
        }
        // Example after a failure: destinationParams is empty and becomes "&_method=upd", so the
        // forward goes to "/errorPage.jsp?_valid=fail&_back=sl&&_method=upd".
        destination = destination + "?_valid=fail&_back=sl&" + destinationParams;

        servlet.getServletContext().getRequestDispatcher(destination).forward(request, response);
    }

    protected void actionCustom(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWDispatcher dispatcher) throws ServletException, IOException {

        // Protected so a subclass can handle action names of its own. The default shows the
        // under-construction page.
        servlet.getServletContext().getRequestDispatcher(UNDER_CONSTRUCTION_PAGE).forward(request, response);
    }

    protected void actionExecuter(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWDispatcher mainDispatcher) throws ServletException, IOException {

        try {

            // Inclus l'action en question pour l'ajout ...
            String action = request.getParameter("userAction");
            FWAction newAction = FWAction.newInstance(action);

            // Like actionAjouter, this reuses the bean left in the session by the detail display.
            FWViewBeanInterface viewBean = (FWViewBeanInterface) session.getAttribute("viewBean");

            JSPUtils.setBeanProperties(request, viewBean);

            // Beans that are processes are switched to transaction control and completion mail
            // before dispatch. Other beans are dispatched unchanged.
            if (BProcess.class.isAssignableFrom(viewBean.getClass())) {
                BProcess process = (BProcess) viewBean;

                // effectuer tous les traietements transactionnels
                process.setControleTransaction(true);
                process.setSendCompletionMail(true);
            }

            // Appelle manager process
            viewBean = mainDispatcher.dispatch(viewBean, newAction);

            request.setAttribute("viewBean", viewBean);

            // Success redirects to reAfficher with process=launched, and failure goes to the
            // shared reAfficher target without it.
            boolean goesToSuccessDest = !viewBean.getMsgType().equals("ERROR");

            if (goesToSuccessDest) {
                destination = _getDestExecuterSucces(session, request, response, viewBean);
            } else {
                destination = _getDestExecuterEchec(session, request, response, viewBean);
            }

        } catch (Exception e) {
            destination = ERROR_PAGE;
        }

        goSendRedirect(destination, request, response);
    }

    protected void actionExecuterAJAX(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWDispatcher mainDispatcher) throws ServletException, IOException {
        try {
            // Inclus l'action en question pour l'ajout ...
            String action = request.getParameter("userAction");
            FWAction newAction = FWAction.newInstance(action);

            // A fresh bean is built from privateAction while dispatch uses the userAction action.
            // Here the process flags are set before request properties are copied, the reverse
            // order from actionExecuter.
            FWAJAXViewBeanInterface viewBean = (FWAJAXViewBeanInterface) FWViewBeanActionFactory.newInstance(
                    privateAction, mainDispatcher.getPrefix());

            if (BProcess.class.isAssignableFrom(viewBean.getClass())) {
                BProcess process = (BProcess) viewBean;

                // effectuer tous les traietements transactionnels
                process.setControleTransaction(true);
                process.setSendCompletionMail(true);
            }
            JSPUtils.setBeanProperties(request, viewBean);

            // Appelle manager process
            viewBean = (FWAJAXViewBeanInterface) mainDispatcher.dispatch(viewBean, newAction);

            request.setAttribute("viewBean", viewBean);

            // Success always forwards to the generic AJAX display template, never to an
            // action-specific page.
            destination = "/jade/ajax/templateAjax_afficherAJAX.jsp";

        } catch (Exception e) {
            excetpionAjax(e, request);
        }

        servlet.getServletContext().getRequestDispatcher(destination).forward(request, response);
    }

    protected void actionExporter(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWDispatcher mainDispatcher) throws ServletException, IOException {

        // Looks for a bean in three places: the session viewBean, then the dispatcher's viewBean
        // attribute, then a new list bean from the factory with the dispatcher's session.
        FWViewBeanInterface viewBean = (FWViewBeanInterface) session.getAttribute("viewBean");

        if (viewBean == null) {
            viewBean = (FWViewBeanInterface) mainDispatcher.getAttribute("viewBean");
        }

        if (viewBean == null) {
            String action = request.getParameter("userAction");
            FWAction newAction = FWAction.newInstance(action);

            viewBean = FWListViewBeanActionFactory.newInstance(newAction, mainDispatcher.getPrefix());

            viewBean.setISession(mainDispatcher.getSession());
        }

        // Only BManager beans are exported, as HTML written straight to the response. Other beans
        // produce no output and no forward.
        if (viewBean instanceof BManager) {

            BManager manager = (BManager) viewBean;

            try {
                JSPUtils.setBeanProperties(request, viewBean);
                BExportData.getInstance().exportManager(manager, response, BExportData.EXPORTER_HTML);

            } catch (Exception e) {
                // Export failures surface as ServletException, unlike other handlers that forward
                // to an error page.
                throw new ServletException(e);
            }
        }
    }

    protected void actionFindNext(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWDispatcher mainDispatcher) throws ServletException, IOException {

        try {

            // Pages through the list bean that actionLister stored in the session.
            FWViewBeanInterface viewBean = (FWViewBeanInterface) session.getAttribute("listViewBean");

            // The request's action is adapted with READ, and the dispatcher runs it on the stored
            // list bean.
            FWAction newAction = new FWRequestActionAdapter().adapt(request, "READ");

            viewBean = mainDispatcher.dispatch(viewBean, newAction);

            request.setAttribute("viewBean", viewBean);

            destination = getRelativeURL(request, session) + "_rcListe.jsp";

        } catch (Exception e) {
            destination = ERROR_PAGE;
        }

        servlet.getServletContext().getRequestDispatcher(destination).forward(request, response);
    }

    protected void actionFindPrevious(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWDispatcher mainDispatcher) throws ServletException, IOException {

        // Apart from this log line, the steps are the same as in actionFindNext.
        JadeLogger.info(this, "actionFindPrevious");

        try {

            FWViewBeanInterface viewBean = (FWViewBeanInterface) session.getAttribute("listViewBean");

            FWAction newAction = new FWRequestActionAdapter().adapt(request, "READ");

            viewBean = mainDispatcher.dispatch(viewBean, newAction);

            request.setAttribute("viewBean", viewBean);

            destination = getRelativeURL(request, session) + "_rcListe.jsp";

        } catch (Exception e) {
            destination = ERROR_PAGE;
        }

        servlet.getServletContext().getRequestDispatcher(destination).forward(request, response);
    }

    protected void actionLister(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWDispatcher mainDispatcher) throws ServletException, IOException {

        try {

            FWViewBeanInterface viewBean;

            // The list factory is used, not the detail factory that actionAfficher uses.
            viewBean = FWListViewBeanActionFactory.newInstance(privateAction, mainDispatcher.getPrefix());

            // Va chercher les propri t s de la JSP via la requ te et les met
            // dans le viewbean
            JSPUtils.setBeanProperties(request, viewBean);

            // Hook
            viewBean = beforeLister(session, request, response, viewBean);

            viewBean = mainDispatcher.dispatch(viewBean, privateAction);

            request.setAttribute("viewBean", viewBean);

            session.removeAttribute("listViewBean");
            // Stored as listViewBean, where actionFindNext, actionFindPrevious and actionChoisir
            // read it.
            session.setAttribute("listViewBean", viewBean);

            destination = getRelativeURL(request, session) + "_rcListe.jsp";
        } catch (Exception e) {
            destination = ERROR_PAGE;
        }

        servlet.getServletContext().getRequestDispatcher(destination).forward(request, response);
    }

    protected void actionListerAJAX(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWDispatcher mainDispatcher) throws ServletException, IOException {

        try {
            String action = request.getParameter("userAction");
            FWAction newAction = FWAction.newInstance(action);

            FWViewBeanInterface viewBean = FWViewBeanActionFactory.newInstance(newAction, mainDispatcher.getPrefix());

            // Va chercher les propri t s de la JSP via la requt et les met dans
            // le viewbean
            JSPUtils.setBeanProperties(request, viewBean);
            // AJAX beans are asked to keep their list, as in the add, modify and delete AJAX
            // handlers.
            if (FWAJAXViewBeanInterface.class.isAssignableFrom(viewBean.getClass())) {
                ((FWAJAXViewBeanInterface) viewBean).setGetListe(true);
            }
            if (FWAJAXFindInterface.class.isAssignableFrom(viewBean.getClass())) {

                String orderKey = request.getParameter("orderKey");
                // orderKey is applied only when it is non-empty and not the literal text "null" in
                // any case.
                if (!JadeStringUtil.isEmpty(orderKey) && !"null".equalsIgnoreCase(orderKey)) {
                    ((FWAJAXFindInterface) viewBean).getSearchModel().setOrderKey(request.getParameter("orderKey"));
                }
            }
            // Hook
            viewBean = beforeLister(session, request, response, viewBean);

            viewBean = mainDispatcher.dispatch(viewBean, newAction);
            request.setAttribute("viewBean", viewBean);

            // Search-capable beans are sent to the generic list template with paging attributes.
            // Others go to their own listerAJAX page.
            destination = getAJAXListerSuccessDestination(session, request, viewBean);

        } catch (Exception e) {
            excetpionAjax(e, request);
        }

        servlet.getServletContext().getRequestDispatcher(destination).forward(request, response);
    }

    protected void actionModifier(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWDispatcher mainDispatcher) throws ServletException, IOException {
        try {
            // Inclus l'action en question pour l'ajout ...
            String action = request.getParameter("userAction");
            FWAction newAction = FWAction.newInstance(action);

            // Reuses the session bean, so a prior detail display in the same session is required.
            FWViewBeanInterface viewBean = (FWViewBeanInterface) session.getAttribute("viewBean");

            // Va chercher les propri t s de la JSP via la requ te et les met
            // dans le viewbean
            JSPUtils.setBeanProperties(request, viewBean);

            // Hook
            viewBean = beforeModifier(session, request, response, viewBean);

            // Appelle la method du main dispatcher
            viewBean = mainDispatcher.dispatch(viewBean, newAction);

            // The dispatched bean goes back into the session but not into the request, since the
            // redirect below starts a new request.
            session.setAttribute("viewBean", viewBean);

            boolean goesToSuccessDest = !viewBean.getMsgType().equals("ERROR");

            if (goesToSuccessDest) {
                destination = _getDestModifierSucces(session, request, response, viewBean);
            } else {
                destination = _getDestModifierEchec(session, request, response, viewBean);
            }

        } catch (Exception e) {
            destination = ERROR_PAGE;
        }

        goSendRedirect(destination, request, response);
    }

    protected void actionModifierAJAX(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWDispatcher mainDispatcher) throws ServletException, IOException {
        FWAJAXViewBeanInterface viewBean = null;
        try {
            // Inclus l'action en question pour l'ajout ...
            String action = request.getParameter("userAction");
            FWAction newAction = FWAction.newInstance(action);

            // The bean state travels with the client as a hex string. A missing parameter throws,
            // ends in ERROR_AJAX_PAGE, and leaves viewBean null, so the finally block skips the
            // find.
            String hexaSerializedViewBean = request.getParameter("viewBean");
            viewBean = deserializeViewBean(hexaSerializedViewBean);
            if (FWAJAXFindInterface.class.isAssignableFrom(viewBean.getClass())) {
                ((FWAJAXFindInterface) viewBean).initList();
            }
            // Va chercher les propri t s de la JSP via la requ te et les met
            // dans le viewbean
            JSPUtils.setBeanProperties(request, viewBean);

            viewBean.setGetListe(true);

            // Hook
            viewBean = (FWAJAXViewBeanInterface) beforeModifier(session, request, response, viewBean);

            viewBean = (FWAJAXViewBeanInterface) mainDispatcher.dispatch(viewBean, newAction);
            request.setAttribute("viewBean", viewBean);

            // Only sets destination to the list or display page. The forward happens after the
            // finally block.
            redirectAJAXModificationDestination(session, request, response, mainDispatcher, viewBean);
        } catch (Exception e) {
            excetpionAjax(e, request);
        } finally {
            executeFindForAajaxList(request, viewBean);
        }

        servlet.getServletContext().getRequestDispatcher(destination).forward(request, response);
    }

    protected void actionReAfficher(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWDispatcher mainDispatcher) throws ServletException, IOException {
        String processLaunchedStr = request.getParameter("process");
        boolean processSeemsOk = "launched".equals(processLaunchedStr);
        // Example: process=launched forwards to base_de.jsp, and any other value or none forwards
        // to base_de.jsp?_valid=fail.
        String validFail = (processSeemsOk) ? "" : "?_valid=fail";
        servlet.getServletContext().getRequestDispatcher(getRelativeURL(request, session) + "_de.jsp" + validFail)
                .forward(request, response);
    }

    /**
     * Opens a selector. It records the form values in the session bean, reads the provider
     * settings stored under selectorName-prefixed session keys, and snapshots the session. It then
     * replaces objController with a dispatcher for the provider application and forwards there
     * with colonneSelection=yes.
     */
    protected void actionSelectionner(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWDispatcher mainDispatcher) throws ServletException, IOException {

        FWViewBeanInterface viewBean = (FWViewBeanInterface) session.getAttribute("viewBean");

        try {

            JSPUtils.setBeanProperties(request, viewBean);

            session.setAttribute("viewBean", viewBean);

            String selectorName = request.getParameter("selectorName");

            Object[] ProviderActionParams = (Object[]) session.getAttribute(selectorName + "ProviderActionParams");
            String providerApplication = (String) session.getAttribute(selectorName + "ProviderApplication");
            String providerPrefix = (String) session.getAttribute(selectorName + "ProviderPrefix");
            String redirectUrl = (String) session.getAttribute(selectorName + "RedirectUrl");

            // The literal key equals ATTRIBUT_SELECTOR_METHODS, and it is set before the snapshot
            // so that actionChoisir finds it in the saved context.
            session.setAttribute("attribut_selector_methods", session.getAttribute(selectorName + "Methods"));

            session.setAttribute("redirectUrl", redirectUrl);

            // Example: selectorName "s" with sProviderApplication "app" and sProviderAction
            // "app.pkg.cls.lister" gives
            // "/app?userAction=app.pkg.cls.lister&colonneSelection=yes".
            destination = "/" + session.getAttribute(selectorName + "ProviderApplication") + "?userAction="
                    + session.getAttribute(selectorName + "ProviderAction") + "&colonneSelection=yes";

            if (ProviderActionParams != null) {

                for (int nbParams = 0; nbParams < ProviderActionParams.length; nbParams++) {

                    // Each pair is {form field, provider parameter}. The field's request value is
                    // appended as is, and a missing field appears as the word null through string
                    // concatenation.
                    String fieldName = ((String[]) ProviderActionParams[nbParams])[0];
                    String paramName = ((String[]) ProviderActionParams[nbParams])[1];

                    String paramValue = request.getParameter(fieldName);

                    destination += "&" + paramName + "=" + paramValue;
                }
            }

            FWController controller = (FWController) session.getAttribute("objController");

            // The snapshot must be taken before objController is replaced, so that actionChoisir's
            // restore brings back the customer's controller. It also captures redirectUrl and the
            // method pairs set above.
            saveContext(request);

            // The new dispatcher keeps the user's BISession but targets providerApplication and
            // providerPrefix.
            controller = new FWDispatcher(controller.getSession(), providerApplication, providerPrefix);

            session.setAttribute("objController", controller);

        }

        catch (Exception e) {
            // Errors forward to the AJAX error page, and the session bean carries the exception
            // text as an ERROR message.
            destination = ERROR_AJAX_PAGE;
            viewBean.setMsgType("ERROR");
            viewBean.setMessage(e.toString());
        }

        servlet.getServletContext().getRequestDispatcher(destination).forward(request, response);

    }

    protected void actionSupprimer(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWDispatcher mainDispatcher) throws ServletException, IOException {

        String action = request.getParameter("userAction");
        FWAction newAction = FWAction.newInstance(action);

        // Request properties are not copied onto the bean before deletion. Exceptions thrown in
        // this method reach doAction's caller.
        FWViewBeanInterface viewBean = (FWViewBeanInterface) session.getAttribute("viewBean");

        // Hook
        viewBean = beforeSupprimer(session, request, response, viewBean);

        // Appelle la method du main dispatcher
        viewBean = mainDispatcher.dispatch(viewBean, newAction);

        // Failure goes to reAfficher and success to the action's search page, both by redirect.
        boolean goesToSuccessDest = !viewBean.getMsgType().equals("ERROR");

        if (goesToSuccessDest) {
            destination = _getDestSupprimerSucces(session, request, response, viewBean);
        } else {
            destination = _getDestSupprimerEchec(session, request, response, viewBean);
        }

        goSendRedirect(destination, request, response);
    }

    protected void actionSupprimerAJAX(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWDispatcher mainDispatcher) throws ServletException, IOException {

        String action = request.getParameter("userAction");
        FWAction newAction = FWAction.newInstance(action);
        FWAJAXViewBeanInterface viewBean = null;

        try {

            String hexaSerializedViewBean = request.getParameter("viewBean");

            // Same hex-serialized source as actionModifierAJAX.
            viewBean = deserializeViewBean(hexaSerializedViewBean);
            if (FWAJAXFindInterface.class.isAssignableFrom(viewBean.getClass())) {
                ((FWAJAXFindInterface) viewBean).initList();
            }
            // Va chercher les propri t s de la JSP via la requ te et les met
            // dans le viewbean
            JSPUtils.setBeanProperties(request, viewBean);

            // Hook
            viewBean = (FWAJAXViewBeanInterface) beforeSupprimer(session, request, response, viewBean);

            // Here beforeSupprimer runs before setGetListe(true), whereas the add and modify
            // variants set the flag before their hook.
            viewBean.setGetListe(true);

            viewBean = (FWAJAXViewBeanInterface) mainDispatcher.dispatch(viewBean, newAction);

            request.setAttribute("viewBean", viewBean);

            redirectAJAXModificationDestination(session, request, response, mainDispatcher, viewBean);
        } catch (Exception e) {
            excetpionAjax(e, request);
        } finally {
            executeFindForAajaxList(request, viewBean);
        }

        servlet.getServletContext().getRequestDispatcher(destination).forward(request, response);
    }

    /* ********************************************* METHODES GENERALES ****************************************** */

    protected String addParametersFrom(HttpServletRequest request, String url) throws UnsupportedEncodingException {

        // Appends every request parameter except userAction, ISO-8859-1 encoded, starting with ?
        // when url has none and & afterwards. Only the first value of a repeated parameter is
        // kept. Example: "/app?userAction=a.b.c.chercher" with id=5 gives
        // "/app?userAction=a.b.c.chercher&id=5".
        StringBuffer result = new StringBuffer();

        result.append(url);

        Enumeration enumeration = request.getParameterNames();

        char separator = (url.indexOf('?') == -1) ? '?' : '&';

        while (enumeration.hasMoreElements()) {
            String paramName = (String) enumeration.nextElement();

            // userAction is skipped so the target URL's own userAction is neither duplicated nor
            // overridden by the action just performed.
            boolean add = !"userAction".equals(paramName);

            if (add) {
                result.append(separator);

                result.append(paramName);
                result.append('=');
                result.append(URLEncoder.encode(request.getParameter(paramName), "ISO-8859-1"));

                separator = '&';
            }
        }

        return result.toString();
    }

    protected FWViewBeanInterface beforeAfficher(HttpSession session, HttpServletRequest request,
            HttpServletResponse response, FWViewBeanInterface viewBean) {
        // Default display hook returns the bean unchanged. Whatever an override returns, possibly
        // another object, is the bean that gets dispatched.
        return viewBean;
    }

    protected FWViewBeanInterface beforeAjouter(HttpSession session, HttpServletRequest request,
            HttpServletResponse response, FWViewBeanInterface viewBean) {
        // Default add hook, called after request properties are copied and before dispatch.
        return viewBean;
    }

    protected FWViewBeanInterface beforeLister(HttpSession session, HttpServletRequest request,
            HttpServletResponse response, FWViewBeanInterface viewBean) {
        // Default listing hook, shared by the plain and AJAX listing handlers.
        return viewBean;
    }

    protected FWViewBeanInterface beforeModifier(HttpSession session, HttpServletRequest request,
            HttpServletResponse response, FWViewBeanInterface viewBean) {
        // Default update hook, called after request properties are copied and before dispatch.
        return viewBean;
    }

    protected FWViewBeanInterface beforeNouveau(HttpSession session, HttpServletRequest request,
            HttpServletResponse response, FWViewBeanInterface viewBean) {
        // Called only when the action part is nouveau, and before beforeAfficher.
        return viewBean;
    }

    protected FWViewBeanInterface beforeSupprimer(HttpSession session, HttpServletRequest request,
            HttpServletResponse response, FWViewBeanInterface viewBean) {
        // Default delete hook. Its returned bean is the one dispatched.
        return viewBean;
    }

    private FWAJAXViewBeanInterface deserializeViewBean(String hexaSerializedViewBean) throws ClassNotFoundException {
        try {
            // Decodes the hex text to bytes and reads one serialized object. A null argument
            // throws NullPointerException here, which is not converted.
            byte[] serializedViewBean = Hex.decodeHex((hexaSerializedViewBean.toCharArray()));
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(serializedViewBean)) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    // resolveClass runs for every class descriptor read from the stream, including
                    // superclass descriptors and those of nested objects. Any name refused by
                    // isAllowedViewBeanClass aborts reading with InvalidClassException.
                    if (!isAllowedViewBeanClass(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "Class not allowed in serialized viewBean");
                    }
                    return super.resolveClass(desc);
                }
            };
            // The cast throws ClassCastException when the object read is not an AJAX view bean.
            FWAJAXViewBeanInterface viewBean = (FWAJAXViewBeanInterface) in.readObject();
            in.close();
            return viewBean;
        } catch (DecoderException e) {
            // Hex and stream errors, including a refused class, are rethrown as
            // ClassNotFoundException carrying the original message.
            throw new ClassNotFoundException("Could not retrieve serialized viewBean : " + e.getMessage());
        } catch (IOException e) {
            throw new ClassNotFoundException("Could not retrieve serialized viewBean : " + e.getMessage());
        }
    }

    private static boolean isAllowedViewBeanClass(String className) {
        String name = className;
        // Array names are reduced to their element type first. "[[I" becomes "I", and any
        // one-letter primitive code is accepted. "[Ljava.lang.String;" becomes "java.lang.String"
        // and is checked like a plain name.
        if (name.startsWith("[")) {
            while (name.startsWith("[")) {
                name = name.substring(1);
            }
            if (name.length() == 1) {
                return true;
            }
            if (name.startsWith("L") && name.endsWith(";")) {
                name = name.substring(1, name.length() - 1);
            }
        }
        // Accepts names under the framework's own prefixes or the listed java package prefixes,
        // each including its trailing dot, plus three exact java.rmi.server class names.
        // Everything else is refused.
        return name.startsWith("brisaren.") || name.startsWith("ch.brisaren.") || name.startsWith("java.lang.")
                || name.startsWith("java.util.") || name.startsWith("java.math.") || name.startsWith("java.sql.")
                || name.startsWith("java.text.") || name.equals("java.rmi.server.UnicastRemoteObject")
                || name.equals("java.rmi.server.RemoteServer") || name.equals("java.rmi.server.RemoteObject");
    }

    /**
     * Execute une action definie , voir les methodes action...
     * 
     * @exception ServletException
     * @exception IOException
     */
    @Override
    public void doAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws ServletException, IOException {

        // userAction must be present, since every suffix test below calls endsWith on it.
        String action = request.getParameter("userAction");
        // Stored in the field before any handler runs because the resolver and destination helpers
        // read privateAction instead of taking it as an argument.
        privateAction = FWAction.newInstance(action);

        FWAction localAction = privateAction;

        FWDispatcher mainDispatcher = (FWDispatcher) mainController;
        String idTiersVueGlobale = request.getParameter("idTiersVueGlobale");
        // A non-blank, non-zero idTiersVueGlobale on any request is stored in the session through
        // VueGlobaleTiersUtils before the action runs.
        if (!JadeStringUtil.isBlankOrZero(idTiersVueGlobale)) {
            VueGlobaleTiersUtils.stockerIdTiersPourVueGlobale(session, idTiersVueGlobale);
        }

        // Matching is case-sensitive and the first hit wins. "app.pkg.cls.reAfficher" does not end
        // with "afficher" because of the capital A, so it reaches its own branch. The AJAX names
        // end in "AJAX" and never match the plain suffixes.
        if (action.endsWith("afficher") || action.endsWith("nouveau") || action.endsWith("display")
                || action.endsWith("new")) {
            actionAfficher(session, request, response, mainDispatcher);

        } else if (action.endsWith("modifier") || action.endsWith("modify")) {
            actionModifier(session, request, response, mainDispatcher);

        } else if (action.endsWith("ajouter") || action.endsWith("add")) {
            actionAjouter(session, request, response, mainDispatcher);

        } else if (action.endsWith("supprimer") || action.endsWith("remove")) {
            actionSupprimer(session, request, response, mainDispatcher);

        } else if (action.endsWith("chercher") || action.endsWith("search")) {
            actionChercher(session, request, response, mainDispatcher);

        } else if (action.endsWith("lister") || action.endsWith("list")) {
            actionLister(session, request, response, mainDispatcher);

        } else if (action.endsWith("selectionner") || action.endsWith("select")) {
            actionSelectionner(session, request, response, mainDispatcher);

        } else if (action.endsWith("choisir") || action.endsWith("choose")) {
            actionChoisir(session, request, response, mainDispatcher);

        } else if (action.endsWith("executer") || action.endsWith("execute")) {
            actionExecuter(session, request, response, mainDispatcher);

        } else if (action.endsWith("exporter") || action.endsWith("export")) {
            actionExporter(session, request, response, mainDispatcher);

        } else if (action.endsWith("suivant") || action.endsWith("next")) {
            actionFindNext(session, request, response, mainDispatcher);

        } else if (action.endsWith("precedant") || action.endsWith("previous")) {
            actionFindPrevious(session, request, response, mainDispatcher);

        } else if (action.endsWith("reAfficher")) {
            actionReAfficher(session, request, response, mainDispatcher);

        } else if (action.endsWith("afficherAJAX")) {
            actionAfficherAJAX(session, request, response, mainDispatcher);
        } else if (action.endsWith("modifierAJAX")) {
            actionModifierAJAX(session, request, response, mainDispatcher);

        } else if (action.endsWith("supprimerAJAX")) {
            actionSupprimerAJAX(session, request, response, mainDispatcher);
        } else if (action.endsWith("ajouterAJAX")) {
            actionAjouterAJAX(session, request, response, mainDispatcher);
        } else if (action.endsWith("listerAJAX")) {
            actionListerAJAX(session, request, response, mainDispatcher);
        } else if (action.endsWith("executerAJAX")) {
            actionExecuterAJAX(session, request, response, mainDispatcher);
        } else {

            // Unmatched actions go to the AJAX handler when FWAction marks them as AJAX, and to
            // actionCustom otherwise.
            if (localAction.isAjax()) {

                getAjaxActionHandler().doAction(session, request, response, mainDispatcher);
            }

            else {
                actionCustom(session, request, response, mainDispatcher);
            }
        }
    }

    private void excetpionAjax(Exception e, HttpServletRequest request) {
        // Callers forward to destination after this, so the exception is shown by the AJAX error
        // page through the request attribute.
        destination = ERROR_AJAX_PAGE;
        request.setAttribute("exception", e);
    }

    protected void executeFindForAajaxList(HttpServletRequest request, FWAJAXViewBeanInterface viewBean) {
        // si une action est configurer dans le form et irait sur le template ajax liste , dans ce cas il y a execution
        // du
        // find sur la liste après le forward sur la méthode listerAJAX et on rend le controle à
        // l'utilisateur via AJAX
        // le if ci dessous doit donc executer le find pour passer le reste...
        if (viewBean != null) {
            // Only search-capable beans that report a list run find. Its failure sends the request
            // to the AJAX error page even after a successful action.
            if (FWAJAXFindInterface.class.isAssignableFrom(viewBean.getClass())) {
                if (viewBean.hasList()) {
                    try {
                        ((FWAJAXFindInterface) viewBean).find();
                    } catch (Exception e) {
                        excetpionAjax(e, request);
                    }

                }
            }
        }
    }

    protected final FWAction getAction() {
        return privateAction;
    }

    protected final String getActionBack() {
        // Example: application part "app" gives "/app?userAction=back". A null or malformed action
        // gives an empty string.
        if ((privateAction != null) && privateAction.isWellFormed()) {
            return "/" + privateAction.getApplicationPart() + "?userAction=back";
        } else {
            return "";
        }
    }

    /**
     * Retourne l'URL de l'action courante (sans la partie action), ou une chaine vide si l'action n'est pas bien
     * formee.
     * 
     * @return
     */
    protected String getActionFullURL() {
        if ((privateAction != null) && privateAction.isWellFormed()) {
            // Example: parts app, pkg and cls give "/app?userAction=app.pkg.cls", to which callers
            // append .chercher or .reAfficher. The application part is both the path and the first
            // segment.
            return "/" + privateAction.getApplicationPart() + "?userAction=" + privateAction.getApplicationPart() + "."
                    + privateAction.getPackagePart() + "." + privateAction.getClassPart();
        } else {
            return "";
        }
    }

    protected final FWAjaxActionHandler getAjaxActionHandler() {
        return ajaxActionHandler;
    }

    protected String getAJAXAfficherSuccessDestination(HttpSession session, HttpServletRequest request)
            throws MalformedURLException {

        URL fileURL = null;
        String destination = null;
        String tmp = "/" + privateAction.getApplicationPart() + "Root/";

        // Example: app, pkg and cls look for "/appRoot/ajax/pkg/cls_afficherAJAX.jsp" in the
        // servlet context.
        destination = tmp + "ajax/" + privateAction.getPackagePart() + "/" + privateAction.getClassPart() + "_"
                + "afficherAJAX" + ".jsp";

        if (!JadeStringUtil.isEmpty(destination)) {
            fileURL = servlet.getServletContext().getResource(destination);
        }
        // No such resource in the servlet context means the generic display template is used.
        if (fileURL == null) {
            destination = "/jade/ajax/templateAjax_afficherAJAX.jsp";
        }
        return destination;
    }

    protected String getAJAXListerSuccessDestination(HttpSession session, HttpServletRequest request,
            FWViewBeanInterface viewBean) {
        String tmp;
        String destination;
        tmp = "/" + privateAction.getApplicationPart() + "Root/";
        // The action-specific list page is returned without checking that it exists.
        destination = tmp + "ajax/" + privateAction.getPackagePart() + "/" + privateAction.getClassPart() + "_"
                + "listerAJAX" + ".jsp";
        // Search-capable beans go to the generic list template instead. The specific page path,
        // the more-elements flag, the match count and the current entity id are passed to it as
        // request attributes.
        if (FWAJAXFindInterface.class.isAssignableFrom(viewBean.getClass())) {
            request.setAttribute("destination_ajax", destination);
            request.setAttribute("hasMoreElement_ajax",
                    ((FWAJAXFindInterface) viewBean).getSearchModel().isHasMoreElements());
            request.setAttribute("querySize_ajax", ((FWAJAXFindInterface) viewBean).getSearchModel()
                    .getNbOfResultMatchingQuery());
            request.setAttribute("currentIdEntity_ajax", ((FWAJAXFindInterface) viewBean).getCurrentEntity().getId());
            destination = "/jade/ajax/templateAjax_listerAJAX.jsp";
        }
        return destination;
    }

    protected FWAJAXViewBeanInterface getAJAXViewBean(FWDispatcher mainDispatcher, String selectedId)
            throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        FWAJAXViewBeanInterface viewBean = (FWAJAXViewBeanInterface) FWViewBeanActionFactory.newInstance(privateAction,
                mainDispatcher.getPrefix());

        // Hack pour ne pas fair un instanceof d'un viewBean ???

        Class persistentObjectClass = Class.forName("brisaren.globall.db.BIPersistentObject");

        // Same reflective id assignment as actionAfficher. The id may be null when neither request
        // parameter was given.
        Method setIdMethod = persistentObjectClass.getDeclaredMethod("setId", new Class[] { String.class });
        setIdMethod.invoke(viewBean, new Object[] { selectedId });
        return viewBean;
    }

    protected String getRelativeURL(HttpServletRequest request, HttpSession session) {
        // Delegates to the resolver chosen in the constructor, for the action held in
        // privateAction.
        return viewResolver.getBaseName(request, session, privateAction);
    }

    protected String getRelativeURLwithoutClassPart(HttpServletRequest request, HttpSession session) {
        // Same delegation as getRelativeURL, asking the resolver for the base name without the
        // class part.
        return viewResolver.getBaseNameWithoutClassPart(request, session, privateAction);
    }

    private Hashtable getSessionAttributesTable(HttpServletRequest request) {

        // Stores references to the current attribute objects, so the snapshot shares its beans
        // with the live session.
        Hashtable table = new Hashtable();
        HttpSession httpSession = request.getSession();
        Enumeration enumeration = httpSession.getAttributeNames();
        String name;

        while (enumeration.hasMoreElements()) {
            name = (String) enumeration.nextElement();
            table.put(name, httpSession.getAttribute(name));
        }

        return table;
    }

    protected FWAJAXViewBeanInterface getViewBeanForAjax(HttpSession session, HttpServletRequest request,
            HttpServletResponse response, FWDispatcher mainDispatcher) throws ServletException, IOException,
            ClassNotFoundException {
        // Same hex-serialized source and class filter as the modify and delete AJAX handlers.
        String hexaSerializedViewBean = request.getParameter("viewBean");
        return deserializeViewBean(hexaSerializedViewBean);
    }

    protected void goSendRedirect(String url, HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // Request parameters are appended first. Dropping one leading slash then makes the
        // redirect resolve against the current request path instead of the server root, e.g.
        // "/app?x=1" is sent as "app?x=1".
        url = addParametersFrom(request, url);
        if (url.startsWith("/")) {
            url = url.substring(1);
        }
        // Long URLs are still sent, and only a warning with the length is logged.
        if (url.length() > 2000) {
            JadeLogger.warn(this, "sendRedirect: URL seems pretty long [" + url.length() + "" + " caracters]: " + url);
        }

        response.sendRedirect(url);
    }

    protected void goSendRedirectWithoutParameters(String url, HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {
        // Unlike goSendRedirect, no request parameters are added, and only the leading slash is
        // removed.
        if (url.startsWith("/")) {
            url = url.substring(1);
        }
        if (url.length() > 2000) {
            JadeLogger.warn(this, "sendRedirect: URL seems pretty long [" + url.length() + "" + " caracters]: " + url);
        }

        response.sendRedirect(url);
    }

    /**
     * participe à la construction de l'url de redirection après une requête AJAX
     * 
     * @param session
     * @param request
     * @param response
     * @param mainDispatcher
     * @param viewBean
     *            le viewbeen dans l'état résultant de l'execution de la demande d'ajout,modification ou suppression
     * @throws Exception
     */
    protected void redirectAJAXModificationDestination(HttpSession session, HttpServletRequest request,
            HttpServletResponse response, FWDispatcher mainDispatcher, FWAJAXViewBeanInterface viewBean)
            throws Exception {
        // A bean that reports a list goes to the list destination, otherwise to the display
        // destination. This only sets the field, and the caller performs the forward.
        if (viewBean.hasList()) {
            destination = getAJAXListerSuccessDestination(session, request, viewBean);

        } else {
            destination = getAJAXAfficherSuccessDestination(session, request);
        }
    }

    private void saveContext(HttpServletRequest request) throws ServletException, IOException {

        Hashtable context = getSessionAttributesTable(request);
        // Any brisarenContext already in the session is itself part of the new snapshot.
        request.getSession().setAttribute("brisarenContext", context);
    }

    protected final void setSessionAttribute(HttpSession session, String key, FWViewBeanInterface viewBean) {
        // Same remove-then-set sequence that actionAfficher and actionLister use inline, for any
        // key.
        session.removeAttribute(key);
        session.setAttribute(key, viewBean);
    }
}
