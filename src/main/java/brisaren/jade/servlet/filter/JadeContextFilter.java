/*
 * Servlet filter that puts every HTTP request through a session-context gate. Static css and js
 * files pass straight through, and a service-wide availability switch can divert requests to a
 * maintenance page. Requests without a stored context are sent to a login page until a
 * jaction=jade.login POST opens a JDBC session. doFilter drives an ordered chain of checks and
 * delegates to doLogin, _goto, the goTo and redirectTo helpers and transmitToNextFilter. The steps
 * share state through the thread's current context (JadeThread) and the attributes handled by
 * JadeHttpUtil, and doFilter's finally block always restores protected mode, the parent's
 * application id and the context activation, whichever branch returned.
 */
package brisaren.jade.servlet.filter;

import brisaren.jade.JadeProtectedMode;
import brisaren.jade.api.client.JadeApiClientFacade;
import brisaren.jade.client.util.JadeFilenameUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.context.JadeContext;
import brisaren.jade.context.JadeThread;
import brisaren.jade.context.JadeThreadActivator;
import brisaren.jade.context.JadeThreadContext;
import brisaren.jade.crypto.JadeDefaultEncrypters;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.servlet.http.JadeHttpRequest;
import brisaren.jade.servlet.http.JadeHttpResponse;
import brisaren.jade.servlet.http.JadeHttpUtil;
import brisaren.jade.web.JadeHttpUrl;
import brisaren.jade.web.JadeWebUtil;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Enumeration;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class JadeContextFilter extends JadeAbstractFilter {

    /**
     * Extensions, as returned by JadeFilenameUtil.extractFilenameExtension on the page name, that
     * bypass every availability, login and context check; a request for css/site.css is handed to
     * transmitToNextFilter at once.
     */
    private static final String[] TYPES_TO_OMIT = new String[] { "css", "js" };

    /**
     * Service-wide availability switch held on the filter instance, so one change by jade.hold or
     * jade.release affects every later request this instance handles; it starts true.
     */
    private boolean available = true;
    /**
     * Home page path relative to the context root, taken from the home.page init parameter; when
     * blank, every home navigation answers with a 404 status instead of moving.
     */
    private String homePage = null;
    /**
     * Login page path from login.page; it is compared with the servlet path as "/" + loginPage,
     * ignoring case, and also used bare as the path of the login redirect URL.
     */
    private String loginPage = null;

    /**
     * Sends the client to destination in a way chosen by the HTTP method: a GET is forwarded
     * server-side through a RequestDispatcher, a POST gets a redirect so the browser reissues it
     * as a GET, and any other method gets no response here at all. A blank destination is routed
     * to goToHome, which calls back here with the home page or sets 404.
     */
    void _goto(HttpServletRequest httpRequest, HttpServletResponse httpResponse, String destination)
            throws IOException, ServletException {

        if (isVerbose()) {
            JadeLogger.info(this, "goto(" + destination + ")");
        }

        // cas particulier: si la destination est vide, on va à la home page
        if (JadeStringUtil.isBlank(destination)) {
            goToHome(httpRequest, httpResponse);
            return;
        }

        // cas requête HTTP GET
        if (httpRequest.getMethod().equalsIgnoreCase("GET")) {

            // A relative destination such as jade/jadeServiceAvailable.jsp is resolved by the
            // container against the current request path, an absolute one against the context
            // root.
            RequestDispatcher dispatcher = httpRequest.getRequestDispatcher(destination);

            if (dispatcher != null) {

                if (isVerbose()) {
                    JadeLogger.info(this, "forward to: " + destination);
                }

                // An active thread context must be saved and released before forwarding;
                // afterwards doFilter's finally block finds no current context and skips its own
                // copy, logging that the local context was already released.
                JadeThreadContext context = JadeThread.currentContext();

                if (context != null) {

                    if (isVerbose()) {
                        JadeLogger.info(this, "copy context to HTTP session");
                    }

                    // Storing the context in attributes is what lets the next request find it
                    // again through getContextFromAttributes; the current log messages are copied
                    // alongside it.
                    JadeHttpUtil.copyContextToAttribute(httpRequest, context.getContext());

                    if (isVerbose()) {
                        JadeLogger.info(this, "copy current messages to HTTP session");
                    }

                    JadeHttpUtil.copyCurrentLogMessagesToAttributes(httpRequest);

                    if (isVerbose()) {
                        JadeLogger.info(this, "stop using context");
                    }

                    // Stopping comes after the copy so nothing is lost; once stopped,
                    // JadeThread.currentContext() is expected to be null, which the verbose check
                    // below reports either way.
                    JadeThreadActivator.stopUsingContext(this);

                    if (isVerbose()) {

                        if (JadeThread.currentContext() != null) {
                            JadeLogger.warn(this, "context has not been removed: " + JadeThread.currentContext());
                        } else {
                            JadeLogger.info(this, "context has been removed successfully");
                        }
                    }
                }

                // The forward hands the whole response to the destination; nothing in this filter
                // writes to the response after it.
                dispatcher.forward(httpRequest, httpResponse);

            } else {

                JadeLogger.warn(this, "Page not found: " + destination);

                // A null dispatcher only sets the 404 status; no body is written here.
                pageNotFound(httpRequest, httpResponse);
            }

        }
        // cas requête HTTP POST
        else if (httpRequest.getMethod().equalsIgnoreCase("POST")) {
            if (isVerbose()) {
                JadeLogger.info(this, "redirect to: " + destination);
            }
            // The destination is sent as given, so a relative value is resolved by the browser
            // against the current request URL; unlike the GET branch, the thread context is not
            // released here and is left to doFilter's finally block.
            httpResponse.sendRedirect(destination);
        }
    }

    /**
     * Dumps every request parameter, the request metadata and, for HTTP requests, every session
     * attribute through JadeLogger. It checks isDebug() itself, so callers need not. Calling
     * getSession() without arguments creates a session when the request had none.
     */
    void debugWriteRequestInfo(ServletRequest request) throws IOException {
        if (isDebug()) {

            Enumeration parameterNames = request.getParameterNames();
            String parameterName = null;

            while (parameterNames.hasMoreElements()) {
                parameterName = (String) parameterNames.nextElement();
                JadeLogger.info(this, "DEBUG: request.getParameter(" + parameterName + ")="
                        + request.getParameter(parameterName));
            }

            // isAssignableFrom on the runtime class acts as an instanceof test; a request that is
            // not HTTP only gets the generic ServletRequest fields logged.
            if (HttpServletRequest.class.isAssignableFrom(request.getClass())) {

                HttpServletRequest httpRequest = (HttpServletRequest) request;
                JadeLogger.info(this, "DEBUG: httpRequest.getAuthType()=" + httpRequest.getAuthType());
                JadeLogger.info(this, "DEBUG: httpRequest.getCharacterEncoding()="
                        + httpRequest.getCharacterEncoding());
                JadeLogger.info(this, "DEBUG: httpRequest.getContentLength()=" + httpRequest.getContentLength());
                JadeLogger.info(this, "DEBUG: httpRequest.getContentType()=" + httpRequest.getContentType());
                JadeLogger.info(this, "DEBUG: httpRequest.getContextPath()=" + httpRequest.getContextPath());
                JadeLogger.info(this, "DEBUG: httpRequest.getMethod()=" + httpRequest.getMethod());
                JadeLogger.info(this, "DEBUG: httpRequest.getPathInfo()=" + httpRequest.getPathInfo());
                JadeLogger.info(this, "DEBUG: httpRequest.getPathTranslated()=" + httpRequest.getPathTranslated());
                JadeLogger.info(this, "DEBUG: httpRequest.getProtocol()=" + httpRequest.getProtocol());
                JadeLogger.info(this, "DEBUG: httpRequest.getQueryString()=" + httpRequest.getQueryString());
                JadeLogger.info(this, "DEBUG: httpRequest.getRemoteAddr()=" + httpRequest.getRemoteAddr());
                JadeLogger.info(this, "DEBUG: httpRequest.getRemoteHost()=" + httpRequest.getRemoteHost());
                JadeLogger.info(this, "DEBUG: httpRequest.getRemoteUser()=" + httpRequest.getRemoteUser());
                JadeLogger.info(this, "DEBUG: httpRequest.getRequestedSessionId()="
                        + httpRequest.getRequestedSessionId());
                JadeLogger.info(this, "DEBUG: httpRequest.getRequestURI()=" + httpRequest.getRequestURI());
                JadeLogger.info(this, "DEBUG: httpRequest.getRequestURL()="
                        + httpRequest.getRequestURL().toString());
                JadeLogger.info(this, "DEBUG: httpRequest.getScheme()=" + httpRequest.getScheme());
                JadeLogger.info(this, "DEBUG: httpRequest.getServerName()=" + httpRequest.getServerName());
                JadeLogger.info(this, "DEBUG: httpRequest.getServerPort()=" + httpRequest.getServerPort());
                JadeLogger.info(this, "DEBUG: httpRequest.getServletPath()=" + httpRequest.getServletPath());

                Enumeration attributeNames = httpRequest.getSession().getAttributeNames();
                String attributeName = null;

                while (attributeNames.hasMoreElements()) {
                    attributeName = (String) attributeNames.nextElement();
                    JadeLogger.info(this, "DEBUG: httpRequest.getSession().getAttribute(" + attributeName + ")="
                            + httpRequest.getSession().getAttribute(attributeName));
                }

            } else {

                JadeLogger.info(this, "DEBUG: request.getCharacterEncoding()=" + request.getCharacterEncoding());
                JadeLogger.info(this, "DEBUG: request.getContentLength()=" + request.getContentLength());
                JadeLogger.info(this, "DEBUG: request.getContentType()=" + request.getContentType());
                JadeLogger.info(this, "DEBUG: request.getProtocol()=" + request.getProtocol());
                JadeLogger.info(this, "DEBUG: request.getRemoteAddr()=" + request.getRemoteAddr());
                JadeLogger.info(this, "DEBUG: request.getRemoteHost()=" + request.getRemoteHost());
                JadeLogger.info(this, "DEBUG: request.getScheme()=" + request.getScheme());
                JadeLogger.info(this, "DEBUG: request.getServerName()=" + request.getServerName());
                JadeLogger.info(this, "DEBUG: request.getServerPort()=" + request.getServerPort());
            }
        }
    }

    /**
     * Runs each request through ordered checks, each ending in a return once the response is
     * handled: non-HTTP input, css/js pass-through, the availability gate, an existing thread
     * context, a bare application root, disconnect, login, the re-login guard, the control actions
     * and finally the chain. The order matters: availability is tested before any login state is
     * read, so a held service stays closed even to connected users except through jade.release. A
     * null request or response makes the method do nothing.
     */
    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException,
            ServletException {

        if (request != null && response != null) {

            // Passes this filter's verbosity to the thread activator before any context is started
            // or stopped in this request.
            JadeThreadActivator.setVerbose(isVerbose());

            if (isVerbose()) {
                JadeLogger.info(this, ">>>>> ENTER FILTER FOR: " + request);
            }

            // Protected-mode state on entry, kept so the finally block can put it back exactly.
            boolean wasInProtectedMode = false;

            JadeHttpRequest jadeRequest = null;
            JadeHttpResponse jadeResponse = null;
            String servletName = null;
            String action = null;
            String destination = null;
            JadeThreadContext parentContext = null;
            JadeContext localContext = null;
            String oldApplicationId = null;

            if (isDebug()) {
                debugWriteRequestInfo(request);
            }

            try {

                // adapt request to JadeHttpRequest object
                if (HttpServletRequest.class.isAssignableFrom(request.getClass())) {

                    // An outer layer may already have wrapped the request as a JadeHttpRequest, in
                    // which case it is reused rather than wrapped a second time; later code casts
                    // jadeRequest back to HttpServletRequest for every servlet call.
                    if (JadeHttpRequest.class.isAssignableFrom(request.getClass())) {
                        jadeRequest = (JadeHttpRequest) request;
                    } else {
                        jadeRequest = new JadeHttpRequest((HttpServletRequest) request);
                    }

                    if (isVerbose()) {
                        JadeLogger.info(this, "request="
                                + JadeHttpUtil.extractUrl((HttpServletRequest) jadeRequest));
                    }

                    // get servlet name
                    servletName = extractServletName((HttpServletRequest) jadeRequest);

                    if (isVerbose()) {
                        JadeLogger.info(this, "servletName=" + servletName);
                    }

                } else {

                    if (isVerbose()) {
                        JadeLogger.info(this, "not an HTTP request");
                    }

                    if (isVerbose()) {
                        JadeLogger.info(this, "return");
                    }

                    // This return still runs the finally block; with wasInProtectedMode still
                    // false there, it calls JadeProtectedMode.end().
                    return;
                }

                // adapt response to JadeHttpResponse object
                if (HttpServletResponse.class.isAssignableFrom(response.getClass())) {

                    // Same reuse-or-wrap rule as for the request, applied to the response.
                    if (JadeHttpResponse.class.isAssignableFrom(response.getClass())) {
                        jadeResponse = (JadeHttpResponse) response;
                    } else {
                        jadeResponse = new JadeHttpResponse((HttpServletResponse) response);
                    }

                } else {

                    if (isVerbose()) {
                        JadeLogger.info(this, "not an HTTP response");
                    }

                    if (isVerbose()) {
                        JadeLogger.info(this, "return");
                    }

                    return;
                }

                // dans le cas où on a été appelé par un autre filtre (!= jade), ce phénomène permet de redéfinir le
                // mode inverse: on sort du mode protégé si c'est cette entrée du filtre qui l'a fait
                wasInProtectedMode = JadeProtectedMode.isInProtectedMode();

                if (isVerbose()) {
                    JadeLogger.info(this, "wasInProtectedMode=" + wasInProtectedMode);
                }

                // Protected mode is begun only when not already active, so an outer caller's mode
                // is not started twice; the finally block then begins it again for that caller
                // rather than ending it.
                if (!wasInProtectedMode) {
                    if (isVerbose()) {
                        JadeLogger.info(this, "enter protected mode");
                    }
                    JadeProtectedMode.begin();
                }

                // get adapted page name
                String pageName = extractPageName((HttpServletRequest) jadeRequest);

                if (isVerbose()) {
                    JadeLogger.info(this, "pageName=" + pageName);
                }

                // get page name extension
                String pageNameExtension = JadeFilenameUtil.extractFilenameExtension(pageName);

                if (isVerbose()) {
                    JadeLogger.info(this, "pageNameExtension=" + pageNameExtension);
                }

                // if page extension is in the omitted list, just transmit page to next filter
                if (JadeStringUtil.contains(TYPES_TO_OMIT, pageNameExtension)) {

                    // Static resources skip the availability and login checks;
                    // transmitToNextFilter may still divert them to the home page when the servlet
                    // path is "/".
                    if (isVerbose()) {
                        JadeLogger.info(this,
                                "extension to omit: page directly transmitted to next filter: "
                                        + JadeHttpUtil.extractUrl((HttpServletRequest) jadeRequest));
                    }

                    transmitToNextFilter((HttpServletRequest) jadeRequest, (HttpServletResponse) jadeResponse, chain);

                    if (isVerbose()) {
                        JadeLogger.info(this, "return");
                    }

                    return;
                }

                // get 'jaction' request parameter
                action = request.getParameter("jaction");

                // action drives most branches below; it is compared ignoring case against values
                // such as jade.login, jade.disconnect, jade.hold and jade.release.
                if (isVerbose()) {
                    JadeLogger.info(this, "action=" + action);
                }

                // Si AVAILABLE est false
                // - et que l'on demande une page différente de la page-maintenance
                // - ou si l'action est autre que "release"
                // alors AVAILABLE restera false
                // Si AVAILABLE est true
                // - et que l'on demande une page différente de la page-erreur
                // - ou si l'action est autre que "error"
                // alors AVAILABLE restera true

                if (!isAvailable()) {

                    // While unavailable, only jade.release or a request for the maintenance page
                    // itself gets past; every other request, connected or not, is sent to the
                    // maintenance page.
                    if (isVerbose()) {
                        JadeLogger.info(this, "service is currently unavailable");
                    }

                    // si l'action est "release"
                    if ((!JadeStringUtil.isBlank(action)) && (action.equalsIgnoreCase("jade.release"))) {

                        // Release requires a successful doLogin with the juser and jpassword
                        // parameters; a failed login keeps the switch off and shows the
                        // maintenance page again.
                        if (isVerbose()) {
                            JadeLogger.info(this, "asked to make service available");
                        }

                        if (isVerbose()) {
                            JadeLogger.info(this, "login...");
                        }

                        // localContext set here is the one the finally block later saves back;
                        // markAvailable then flips the shared flag for all requests.
                        localContext = doLogin((HttpServletRequest) jadeRequest, servletName);

                        if (localContext != null) {

                            if (isVerbose()) {
                                JadeLogger.info(this, "login OK: mark service as available");
                            }

                            markAvailable();

                            // goToAvailable ends in _goto, which for a GET saves and releases the
                            // thread context first, so the finally block normally finds nothing to
                            // release.
                            goToAvailable((HttpServletRequest) jadeRequest, (HttpServletResponse) jadeResponse);
                        } else {

                            if (isVerbose()) {
                                JadeLogger.info(this, "login KO: keep service unavailable");
                            }

                            goToUnavailable((HttpServletRequest) jadeRequest, (HttpServletResponse) jadeResponse);
                        }

                        if (isVerbose()) {
                            JadeLogger.info(this, "return");
                        }

                        return;

                    }
                    // si la page d'indisponibilité est demandée
                    else if (((HttpServletRequest) jadeRequest).getServletPath() != null
                            && ((HttpServletRequest) jadeRequest).getServletPath().equalsIgnoreCase(
                                    "/jade/jadeServiceUnavailable.jsp")) {

                        // Letting the maintenance page itself through is what allows it to be
                        // served while every other request is diverted to it.
                        if (isVerbose()) {
                            JadeLogger.info(this, "asked to go to unavailable page");
                        }

                        transmitToNextFilter((HttpServletRequest) jadeRequest, (HttpServletResponse) jadeResponse, chain);

                        if (isVerbose()) {
                            JadeLogger.info(this, "return");
                        }

                        return;
                    } else {

                        if (isVerbose()) {
                            JadeLogger.info(this, "service is currently unavailable: go to unavailable page");
                        }

                        // Any other request while unavailable, including static requests already
                        // handled above, ends here.
                        goToUnavailable((HttpServletRequest) jadeRequest, (HttpServletResponse) jadeResponse);

                        if (isVerbose()) {
                            JadeLogger.info(this, "return");
                        }

                        return;
                    }
                } else {

                    if (isVerbose()) {
                        JadeLogger.info(this, "service is available");
                    }

                    // si la page d'erreur est demandée
                    if (((HttpServletRequest) jadeRequest).getServletPath() != null
                            && ((HttpServletRequest) jadeRequest).getServletPath().equalsIgnoreCase(
                                    "/jade/jadeError.jsp")) {

                        // The error page gets the view bean parked in the session under
                        // brisaren.jade.viewbean; it is moved onto the request and removed from
                        // the session, so a later error page request no longer sees it.
                        if (isVerbose()) {
                            JadeLogger.info(this, "asked to go to error page");
                        }

                        JadeWebUtil.setViewBean((HttpServletRequest) jadeRequest,
                                ((HttpServletRequest) jadeRequest).getSession().getAttribute(
                                        "brisaren.jade.viewbean"));

                        ((HttpServletRequest) jadeRequest).getSession().removeAttribute("brisaren.jade.viewbean");

                        if (isVerbose()) {
                            JadeLogger.info(this, "transmit to error page");
                        }

                        transmitToNextFilter((HttpServletRequest) jadeRequest, (HttpServletResponse) jadeResponse, chain);

                        if (isVerbose()) {
                            JadeLogger.info(this, "return");
                        }

                        return;

                    } else if ((!JadeStringUtil.isBlank(action)) && (action.equalsIgnoreCase("jade.error"))) {

                        // jade.error redirects to jadeError.jsp under the context path; the
                        // browser's follow-up request then takes the error-page branch above.
                        if (isVerbose()) {
                            JadeLogger.info(this, "asked to show the error page: redirect to error page");
                        }

                        redirectToError((HttpServletRequest) jadeRequest, (HttpServletResponse) jadeResponse);

                        if (isVerbose()) {
                            JadeLogger.info(this, "return");
                        }

                        return;

                    }
                }

                // get 'jdest' request parameter
                destination = request.getParameter("jdest");

                // jdest is the page to reach after login; it is only read here and used by the
                // login and disconnect branches below.
                if (isVerbose()) {
                    JadeLogger.info(this, "destination=" + destination);
                }

                // get current context
                parentContext = JadeThread.currentContext();

                // A non-null context means one is already active on this thread for this request,
                // so none is looked up in the attributes.
                if (isVerbose()) {
                    JadeLogger.info(this, "parentContext=" + parentContext);
                }

                // With a context already active, the request goes down the chain under it with its
                // application id temporarily switched to servletName; the finally block puts
                // oldApplicationId back.
                if (parentContext != null) {

                    if (isVerbose()) {
                        JadeLogger.info(this, "context already exists");
                    }

                    // save current applicationId
                    oldApplicationId = parentContext.getApplicationId();

                    if (isVerbose()) {
                        JadeLogger.info(this, "oldApplicationId=" + oldApplicationId);
                    }

                    // A blank servletName, for example from a path like /page.jsp or /admin/list,
                    // leaves the parent's application id unchanged.
                    if (!JadeStringUtil.isBlank(servletName)) {
                        parentContext.setApplicationId(servletName);
                    }

                    if (isVerbose()) {
                        JadeLogger.info(this, "transmit to next filter: "
                                + JadeHttpUtil.extractUrl((HttpServletRequest) jadeRequest));
                    }

                    transmitToNextFilter((HttpServletRequest) jadeRequest, (HttpServletResponse) jadeResponse, chain);

                    if (isVerbose()) {
                        JadeLogger.info(this, "return");
                    }

                    return;
                }
                // si jadeRequest.getServletPath().equals("") et jadeRequest.getPathInfo().equals(""):
                // cela implique que seule l'application a été fournie, sans page ni action
                else if (JadeStringUtil.isBlank(((HttpServletRequest) jadeRequest).getServletPath())
                        && JadeStringUtil.isBlank(((HttpServletRequest) jadeRequest).getPathInfo())) {

                    // Empty servlet path and path info mean only the context root itself was
                    // requested, with no page and no action.
                    if (isVerbose()) {
                        JadeLogger.info(this, "only root application is given: redirect to home page");
                    }

                    redirectToHome((HttpServletRequest) jadeRequest, (HttpServletResponse) jadeResponse);

                    if (isVerbose()) {
                        JadeLogger.info(this, "return");
                    }

                    return;
                }
                // jadeRequest.getServletPath().equals("/"):
                // cela implique qu'une application est mentionnée mais pas de page
                else if (((HttpServletRequest) jadeRequest).getServletPath() != null
                        && ((HttpServletRequest) jadeRequest).getServletPath().equalsIgnoreCase("/")
                        && (JadeStringUtil.isBlank(action) || (!(action.equalsIgnoreCase("jade.login")) && !(action
                                .equalsIgnoreCase("jade.disconnect"))))) {

                    // Servlet path "/" goes home unless the action is jade.login or
                    // jade.disconnect; those two continue to the handling below even at the root.
                    if (isVerbose()) {
                        JadeLogger.info(this, "no servlet name: redirect to home page");
                    }

                    redirectToHome((HttpServletRequest) jadeRequest, (HttpServletResponse) jadeResponse);

                    if (isVerbose()) {
                        JadeLogger.info(this, "return");
                    }

                    return;
                }

                // get context from session attributes
                Object context = JadeHttpUtil.getContextFromAttributes(request);

                // The context stored by an earlier request is read back here; it decides whether
                // the user counts as connected.
                if (isVerbose()) {
                    if (context != null) {
                        JadeLogger.info(this, "context found in HTTP session: " + context);
                    } else {
                        JadeLogger.info(this, "context not found in HTTP session");
                    }
                }

                // disconnect requested
                if ((!JadeStringUtil.isBlank(action)) && (action.equalsIgnoreCase("jade.disconnect"))) {

                    // Disconnect drops the stored context, stores a closing message and the user's
                    // language, then redirects to login with jdest pointing back at the current
                    // URL so the next login returns to the same page.
                    if (isVerbose()) {
                        JadeLogger.info(this, "asked to disconnect");
                    }

                    // remove the context
                    JadeHttpUtil.removeContextFromAttributes(request);

                    if (isVerbose()) {
                        JadeLogger.info(this, "context removed from HTTP session");
                    }

                    // store session closed message in the session
                    JadeHttpUtil.copyInfosToAttributes(jadeRequest, new String[] { "The session has been closed" });

                    // try to keep the user's language
                    if ((context != null) && (JadeContext.class.isAssignableFrom(context.getClass()))) {
                        // The language is kept only when the dropped value really was a
                        // JadeContext; otherwise the login page gets no language from it.
                        JadeHttpUtil.copyLanguageToAttribute(jadeRequest, ((JadeContext) context).getLanguage());
                    }

                    // create destination URL
                    JadeHttpUrl url = new JadeHttpUrl((HttpServletRequest) jadeRequest);

                    // copy parameters (except 'jaction')
                    url.copyParametersFromRequest(jadeRequest);

                    // Without this removal jdest would carry jaction=jade.disconnect, and the page
                    // reached after the next login would disconnect the user again.
                    url.removeParameter("jaction");

                    if (isVerbose()) {
                        JadeLogger.info(this, "redirect to login page");
                    }

                    redirectToLogin((HttpServletRequest) jadeRequest, (HttpServletResponse) jadeResponse, url);

                    if (isVerbose()) {
                        JadeLogger.info(this, "return");
                    }

                    return;
                }

                // Anything in the attributes that is not a JadeContext is treated as not
                // connected, the same as no value at all.
                if ((context == null) || (!JadeContext.class.isAssignableFrom(context.getClass()))) {

                    if (isVerbose()) {
                        JadeLogger.info(this, "not connected");
                    }

                    // A login attempt must be jaction=jade.login sent by POST; the method check
                    // here is case-sensitive, unlike the one in _goto.
                    if ((!JadeStringUtil.isBlank(action)) && (action.equalsIgnoreCase("jade.login"))
                            && (((HttpServletRequest) jadeRequest).getMethod() != null)
                            && (((HttpServletRequest) jadeRequest).getMethod().equals("POST"))) {

                        if (isVerbose()) {
                            JadeLogger.info(this, "processing login request");
                        }

                        if (isVerbose()) {
                            JadeLogger.info(this, "login...");
                        }

                        // This branch is reached only with no thread context active, so doLogin's
                        // check of JadeThread.currentContext() reflects this login attempt alone.
                        localContext = doLogin((HttpServletRequest) jadeRequest, servletName);

                        if (localContext != null) {

                            if (isVerbose()) {
                                JadeLogger.info(this, "login OK: go to " + destination);
                            }

                            // Only a blank destination, a relative one without authority, or an
                            // http or https URL whose host equals this request's server name is
                            // followed; anything else becomes null and _goto then goes to the home
                            // page. Since login is a POST, _goto answers with a redirect.
                            String target = isLocalDestination((HttpServletRequest) jadeRequest, destination) ? destination
                                    : null;

                            _goto((HttpServletRequest) jadeRequest, (HttpServletResponse) jadeResponse, target);

                            if (isVerbose()) {
                                JadeLogger.info(this, "return");
                            }

                            return;
                        } else {

                            if (isVerbose()) {
                                JadeLogger.info(this, "login KO: redirect to login page");
                            }

                            // On failure the original jdest is carried forward so the next attempt
                            // still targets it; doLogin has already stored the error text in the
                            // request attributes.
                            redirectToLogin((HttpServletRequest) jadeRequest, (HttpServletResponse) jadeResponse,
                                    new JadeHttpUrl(destination));

                            if (isVerbose()) {
                                JadeLogger.info(this, "return");
                            }

                            return;
                        }
                    } else if (((HttpServletRequest) jadeRequest).getServletPath() != null
                            && ((HttpServletRequest) jadeRequest).getServletPath().equalsIgnoreCase(
                                    "/" + getLoginPage())) {

                        // The login page itself must pass through while not connected, or every
                        // request for it would redirect to it again in a loop.
                        if (isVerbose()) {
                            JadeLogger.info(this, "asked to go to login page: redirect to login page");
                        }

                        transmitToNextFilter((HttpServletRequest) jadeRequest, (HttpServletResponse) jadeResponse, chain);

                        if (isVerbose()) {
                            JadeLogger.info(this, "return");
                        }

                        return;
                    }

                    if (isVerbose()) {
                        JadeLogger.info(this, "redirect to login page");
                    }

                    // Any other request without a context goes to login; when jdest is blank,
                    // redirectToLogin builds the destination from the current request URL and its
                    // parameters.
                    redirectToLogin((HttpServletRequest) jadeRequest, (HttpServletResponse) jadeResponse,
                            new JadeHttpUrl(destination));

                    if (isVerbose()) {
                        JadeLogger.info(this, "return");
                    }

                    return;
                }

                if (isVerbose()) {
                    JadeLogger.info(this, "connected");
                }

                // servlet path égal à la page de login:
                // cela implique qu'un utilisateur a été authentifié mais veut se relogger, on ne le laisse pas faire
                // et il reste connecté sous son identité actuelle
                if (((HttpServletRequest) jadeRequest).getServletPath() != null
                        && ((HttpServletRequest) jadeRequest).getServletPath().equalsIgnoreCase(
                                "/" + getLoginPage())) {

                    // A connected user asking for the login page is sent home and stays connected
                    // under the current identity.
                    if (isVerbose()) {
                        JadeLogger.info(this, "asked to go to login page: redirect to home page");
                    }

                    redirectToHome((HttpServletRequest) jadeRequest, (HttpServletResponse) jadeResponse);

                    if (isVerbose()) {
                        JadeLogger.info(this, "return");
                    }

                    return;
                }

                // The cast holds because the branch above returned for every value that is not a
                // JadeContext.
                localContext = (JadeContext) context;

                // servletName, when present, becomes the application id of the stored context,
                // e.g. a servlet path of /admin sets ADMIN; it is written back to the attributes
                // in the finally block.
                if (!JadeStringUtil.isBlank(servletName)) {
                    localContext.setApplicationId(servletName);
                }

                if (isVerbose()) {
                    JadeLogger.info(this, "start using JDBC context");
                }

                // From here the context is active on this thread; every return below passes
                // through the finally block, which saves it and stops using it unless _goto
                // already did.
                JadeThreadActivator.startUsingJdbcContext(this, localContext);

                // action 'jade.goto.home'
                if ((!JadeStringUtil.isBlank(action)) && (action.equalsIgnoreCase("jade.goto.home"))) {

                    // jade.goto.home goes home with the context still active; for a GET, _goto
                    // saves and releases it before forwarding.
                    if (isVerbose()) {
                        JadeLogger.info(this, "asked to go to home page: go to home page");
                    }

                    goToHome((HttpServletRequest) jadeRequest, (HttpServletResponse) jadeResponse);

                    if (isVerbose()) {
                        JadeLogger.info(this, "return");
                    }

                    return;
                }

                // action 'jade.hold': rend le service indisponible
                if ((!JadeStringUtil.isBlank(action)) && (action.equalsIgnoreCase("jade.hold"))) {

                    // jade.hold is honoured only for connected users, since it comes after the
                    // login checks; it flips the shared flag so every later request sees the
                    // maintenance page until jade.release.
                    if (isVerbose()) {
                        JadeLogger.info(this, "asked to make service unavailable: mark service as unavailable");
                    }

                    markUnavailable();

                    if (isVerbose()) {
                        JadeLogger.info(this, "go to unavailable page");
                    }

                    goToUnavailable((HttpServletRequest) jadeRequest, (HttpServletResponse) jadeResponse);

                    if (isVerbose()) {
                        JadeLogger.info(this, "return");
                    }

                    return;
                }

                // action 'jade.release' alors que le service est déjà disponible
                if ((!JadeStringUtil.isBlank(action)) && (action.equalsIgnoreCase("jade.release"))) {

                    // Release while already available only shows the available page; the flag
                    // stays true.
                    if (isVerbose()) {
                        JadeLogger.info(this,
                                "asked to make service available: go to available page (service is already available)");
                    }

                    goToAvailable((HttpServletRequest) jadeRequest, (HttpServletResponse) jadeResponse);

                    if (isVerbose()) {
                        JadeLogger.info(this, "return");
                    }

                    return;
                }

                // pas de page demandée, pas d'action, pas d'application?
                if (JadeStringUtil.isBlank(pageName) && JadeStringUtil.isBlank(action)
                        && JadeStringUtil.isBlank(servletName)) {

                    // Nothing identifies what was asked, so the home page is shown rather than
                    // passing an empty request down the chain.
                    if (isVerbose()) {
                        JadeLogger.info(this, "no page name, no servlet name & no action: go to home page");
                    }

                    goToHome((HttpServletRequest) jadeRequest, (HttpServletResponse) jadeResponse);

                    if (isVerbose()) {
                        JadeLogger.info(this, "return");
                    }

                    return;
                }

                if (isVerbose()) {
                    JadeLogger.info(this, "transmit to next filter: "
                            + JadeHttpUtil.extractUrl((HttpServletRequest) jadeRequest));
                }

                // Ordinary connected request: it goes down the chain with the context active, and
                // the finally block saves it afterwards.
                transmitToNextFilter((HttpServletRequest) jadeRequest, (HttpServletResponse) jadeResponse, chain);

                if (isVerbose()) {
                    JadeLogger.info(this, "return");
                }

            } catch (Exception e) {

                // Exceptions from any branch, including those thrown by the rest of the chain, are
                // handed to JadeHttpUtil.processError; the finally block still runs afterwards.
                if (isVerbose()) {
                    JadeLogger.warn(this, "uncaught exception:" + e.toString());
                }

                JadeHttpUtil.processError((HttpServletRequest) jadeRequest, (HttpServletResponse) jadeResponse, e);

                return;

            } finally {

                // on remet l'ancien applicationId si le contexte existait
                if (parentContext != null) {

                    // Only set when an existing thread context was found; restoring its id undoes
                    // the switch made for servletName.
                    if (isVerbose()) {
                        JadeLogger.info(this, "restoring oldApplicationId: " + oldApplicationId);
                    }

                    parentContext.setApplicationId(oldApplicationId);
                }

                // enregistrer le context créé
                if (localContext != null) {

                    // localContext is set only by doLogin or by a context read from the
                    // attributes, so this block runs for logged-in requests only.
                    if (isVerbose()) {
                        JadeLogger.info(this, "local context exists");
                    }

                    // A null current context here means _goto already saved and released it before
                    // forwarding, so copying and stopping are skipped.
                    JadeThreadContext context = JadeThread.currentContext();

                    if (context != null) {

                        if (isVerbose()) {
                            JadeLogger.info(this, "copy context to HTTP session");
                        }

                        // Writes the context back, including one just created by doLogin or one
                        // whose application id changed, so the next request finds it through
                        // getContextFromAttributes.
                        JadeHttpUtil.copyContextToAttribute(request, localContext);

                        if (isVerbose()) {
                            JadeLogger.info(this, "copy current messages to HTTP session");
                        }

                        JadeHttpUtil.copyCurrentLogMessagesToAttributes(request);

                        if (isVerbose()) {
                            JadeLogger.info(this, "stop using context");
                        }

                        // Stopping here leaves the thread without a context once the request ends.
                        JadeThreadActivator.stopUsingContext(this);

                        if (isVerbose()) {

                            if (JadeThread.currentContext() != null) {
                                JadeLogger.warn(this, "context has not been removed: " + JadeThread.currentContext());
                            } else {
                                JadeLogger.info(this, "context has been removed successfully");
                            }
                        }
                    } else {

                        if (isVerbose()) {
                            JadeLogger.info(this, "local context already released");
                        }
                    }
                }

                // Puts protected mode back to its state on entry: begun again if an outer caller
                // had it, ended if this call started it.
                if (wasInProtectedMode) {
                    if (isVerbose()) {
                        JadeLogger.info(this, "enter protected mode");
                    }
                    JadeProtectedMode.begin();
                } else {
                    if (isVerbose()) {
                        JadeLogger.info(this, "quit protected mode");
                    }
                    JadeProtectedMode.end();
                }

                if (isVerbose()) {
                    JadeLogger.info(this, "<<<<< QUIT FILTER FOR: " + request);
                }
            }
        }
    }

    /**
     * Reads juser and jpassword, decrypts each with the default Jade encrypter, and asks
     * JadeApiClientFacade to open a JDBC session for servletName. Success is judged only by
     * whether a thread context exists afterwards, and the returned JadeContext is that context.
     * When decryption throws, the exception goes to JadeCodingUtil.catchException and the raw
     * parameter value is used as it is.
     */
    JadeContext doLogin(HttpServletRequest httpRequest, String servletName) {

        String user = httpRequest.getParameter("juser");

        try {
            user = JadeDefaultEncrypters.getJadeDefaultEncrypter().decrypt(user);
        } catch (Exception e) {
            JadeCodingUtil.catchException(this, "_doLogin", e);
        }

        String password = httpRequest.getParameter("jpassword");

        try {
            password = JadeDefaultEncrypters.getJadeDefaultEncrypter().decrypt(password);
        } catch (Exception e) {
            JadeCodingUtil.catchException(this, "_doLogin", e);
        }

        // The password is replaced by asterisks in this log line, while the user and servlet name
        // are written as they are.
        if (isVerbose()) {
            JadeLogger.info(this, new StringBuilder().append("openJdbcSession(").append(user).append(", ")
                    .append("********").append(", ").append(servletName).append(")").toString());
        }

        // A failed open is not rethrown: its text is stored as an error attribute, and with no
        // thread context present the method returns null, which callers treat as a failed login.
        try {
            JadeApiClientFacade.openJdbcSession(this, user, password, servletName);
        } catch (Exception e) {
            JadeHttpUtil.copyErrorsToAttributes(httpRequest, new String[] { e.toString() });
        }

        JadeThreadContext currentContext = JadeThread.currentContext();

        if (currentContext == null) {
            return null;
        }

        return currentContext.getContext();
    }

    /**
     * Returns the request path without its leading slash, preferring path info over servlet path,
     * and empties it when the rest is a bare name. Examples: /ADMIN gives "" (no slash or dot),
     * /jade/jadeError.jsp gives jade/jadeError.jsp, /css/site.css gives css/site.css, and "/" or
     * "" give "". It returns null only when both sources are null.
     */
    String extractPageName(HttpServletRequest request) {

        String pageName = request.getPathInfo();

        if (pageName == null) {
            pageName = request.getServletPath();
        }

        if (pageName == null) {
            pageName = null;
        } else if (pageName.length() > 1) {
            // first, strip first character
            pageName = pageName.substring(1);
            // then, clear page name if it contains neither a '/' character nor a '.' character
            if ((pageName.indexOf('/') == -1) && (pageName.indexOf('.') == -1)) {
                pageName = "";
            }
        } else {
            pageName = "";
        }

        return pageName;
    }

    /**
     * Derives the application id from the servlet path: a single segment without a dot,
     * upper-cased. /admin gives ADMIN; /admin/list, /index.jsp and "/" give "". The configured
     * login and home pages also give "", ignoring case, so they are never taken as an application
     * id even when configured without a dot.
     */
    String extractServletName(HttpServletRequest request) {

        String servletName = request.getServletPath();

        if (servletName == null) {
            servletName = "";
        } else if (servletName.equalsIgnoreCase("/" + getLoginPage())
                || servletName.equalsIgnoreCase("/" + getHomePage())) {
            servletName = "";
        } else if (servletName.length() > 1) {
            // first, strip first character
            servletName = servletName.substring(1);
            // then, clear servlet name if it contains a '/' or a '.' character
            if ((servletName.indexOf('/') != -1) || (servletName.indexOf('.') != -1)) {
                servletName = "";
            } else {
                servletName = servletName.toUpperCase();
            }
        } else {
            servletName = "";
        }

        return servletName;
    }

    /**
     * Decides whether a jdest value may be followed after login. Blank is accepted and leads home.
     * Without a scheme, a value passes only when it has no authority, so page.jsp and
     * /app/page.jsp pass but //other.host/x does not. With a scheme, only http or https whose host
     * equals request.getServerName() passes, ignoring case and port; text that cannot be parsed is
     * rejected.
     */
    private static boolean isLocalDestination(HttpServletRequest request, String destination) {
        if (JadeStringUtil.isBlank(destination)) {
            return true;
        }
        try {
            URI uri = new URI(destination);
            String scheme = uri.getScheme();
            if (scheme == null) {
                return uri.getRawAuthority() == null;
            }
            return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) && uri.getHost() != null
                    && uri.getHost().equalsIgnoreCase(request.getServerName());
        } catch (URISyntaxException e) {
            return false;
        }
    }

    public String getHomePage() {
        return homePage;
    }

    public String getLoginPage() {
        return loginPage;
    }

    /**
     * The path has no leading slash, so a GET forward resolves it against the current request
     * path.
     */
    void goToAvailable(HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws IOException,
            ServletException {
        _goto(httpRequest, httpResponse, "jade/jadeServiceAvailable.jsp");
    }

    /**
     * A blank home page gives a 404 status; otherwise _goto forwards to it for a GET or redirects
     * for a POST.
     */
    void goToHome(HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws IOException, ServletException {

        if (isVerbose()) {
            JadeLogger.info(this, "getHomePage()=" + getHomePage());
        }

        if (JadeStringUtil.isBlank(getHomePage())) {
            pageNotFound(httpRequest, httpResponse);
        } else {
            _goto(httpRequest, httpResponse, getHomePage());
        }
    }

    /**
     * Shows the maintenance page through _goto; the same relative-path rule as goToAvailable
     * applies.
     */
    void goToUnavailable(HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws IOException,
            ServletException {
        _goto(httpRequest, httpResponse, "jade/jadeServiceUnavailable.jsp");
    }

    /**
     * Reads login.page and home.page after the superclass init; a null config leaves both null,
     * which makes home navigation answer with 404.
     */
    @Override
    public void init(FilterConfig config) throws ServletException {

        JadeLogger.info(this, "Initialize " + this.getClass().getName() + "...");

        super.init(config);

        if (config != null) {
            setLoginPage(config.getInitParameter("login.page"));
            JadeLogger.info(this, "  -> login.page=" + getLoginPage());
            setHomePage(config.getInitParameter("home.page"));
            JadeLogger.info(this, "  -> home.page=" + getHomePage());
        }

        JadeLogger.info(this, this.getClass().getName() + " initialized");
    }

    public boolean isAvailable() {
        return available;
    }

    /**
     * Called by doFilter after a successful jade.release login; the change applies to every later
     * request on this instance.
     */
    public void markAvailable() {
        available = true;

        if (isVerbose()) {
            JadeLogger.info(this, "service marked as available");
        }
    }

    /**
     * Called by doFilter for jade.hold; afterwards only jade.release or the maintenance page gets
     * past the availability gate.
     */
    public void markUnavailable() {
        available = false;

        if (isVerbose()) {
            JadeLogger.info(this, "service marked as unavailable");
        }
    }

    /**
     * Sets only the 404 status; the request is not used and no body is written.
     */
    void pageNotFound(ServletRequest request, HttpServletResponse httpResponse) throws IOException {

        if (isVerbose()) {
            JadeLogger.info(this, "response status set to 404 (Page not found)");
        }

        httpResponse.setStatus(HttpServletResponse.SC_NOT_FOUND);
    }

    /**
     * The URL is built from the context path, so the redirect reaches the same page whatever the
     * current request path is.
     */
    void redirectToError(HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws IOException,
            ServletException {

        String url = httpRequest.getContextPath() + "/" + "jade/jadeError.jsp";

        if (isVerbose()) {
            JadeLogger.info(this, "redirect to: " + url);
        }

        httpResponse.sendRedirect(url);

    }

    /**
     * Redirects to the home page under the context path, keeping the query string: a request for
     * /app?jlanguage=fr with home.page index.jsp goes to /app/index.jsp?jlanguage=fr. A blank home
     * page gives 404 instead.
     */
    void redirectToHome(HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws IOException,
            ServletException {

        if (isVerbose()) {
            JadeLogger.info(this, "getHomePage()=" + getHomePage());
        }

        if (JadeStringUtil.isBlank(getHomePage())) {
            pageNotFound(httpRequest, httpResponse);
        } else {

            String url = httpRequest.getContextPath() + "/" + getHomePage();

            if (!JadeStringUtil.isBlank(httpRequest.getQueryString())) {
                url += "?" + httpRequest.getQueryString();
            }

            if (isVerbose()) {
                JadeLogger.info(this, "redirect to: " + url);
            }

            httpResponse.sendRedirect(url);
        }

    }

    /**
     * Builds the login URL with a jlanguage parameter when JadeHttpUtil finds a language, and a
     * jdest parameter holding where to go after login. When destination is null or its URL string
     * is blank, the current request URL and its parameters are used instead, so the user comes
     * back to the page first asked for.
     */
    void redirectToLogin(HttpServletRequest httpRequest, HttpServletResponse httpResponse, JadeHttpUrl destination)
            throws IOException, ServletException {

        JadeHttpUrl url = new JadeHttpUrl();
        // The path is set exactly as given in login.page, without the context path.
        url.setPath(getLoginPage());

        // keep language if possible
        String language = JadeHttpUtil.findLanguage(httpRequest);

        if (!JadeStringUtil.isBlank(language)) {
            url.setParameter("jlanguage", language);
        }

        // build destination string
        if ((destination == null) || (JadeStringUtil.isBlank(destination.getUrlString()))) {

            destination = new JadeHttpUrl(httpRequest);
            destination.copyParametersFromRequest(httpRequest);
        }

        // getUrlString of url encodes the parameter values
        url.setParameter("jdest", destination.getUrlString());

        if (isVerbose()) {
            JadeLogger.info(this, "redirect to: " + url.getUrlString());
        }

        httpResponse.sendRedirect(url.getUrlString());

    }

    public void setHomePage(String page) {
        homePage = page;
    }

    public void setLoginPage(String page) {
        loginPage = page;
    }

    /**
     * Passes the request down the chain, except that servlet path "/" with a configured home page
     * goes to the home page through _goto; getServletPath is expected to be non-null here.
     */
    void transmitToNextFilter(HttpServletRequest httpRequest, HttpServletResponse httpResponse, FilterChain chain)
            throws IOException, ServletException {

        // if servlet path is /, go to home page
        if (httpRequest.getServletPath().equals("/") && !JadeStringUtil.isBlank(getHomePage())) {
            _goto(httpRequest, httpResponse, getHomePage());
        } else {
            chain.doFilter(httpRequest, httpResponse);
        }

    }
}
