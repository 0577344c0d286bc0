/*
 * Base servlet that runs a fixed request cycle around a subclass's doAction. It unwraps the
 * request and response, copies the current URL as the destination, reads the jaction parameter and
 * wraps both again in the Jade merged types. It then calls the subclass and finally redirects (for
 * POST) or forwards (for any other method reaching it) to the destination the subclass may have
 * changed. A view bean crosses the POST redirect through the session: the POST path stores it
 * under brisaren.jade.viewbean and doGet moves it into the next request. Jade protected mode stays
 * on around the framework steps, is off while subclass code runs, and is restored to its prior
 * state afterwards.
 */
package brisaren.jade.servlet.http;

import brisaren.jade.JadeProtectedMode;
import brisaren.jade.client.util.JadeClassUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.context.JadeThread;
import brisaren.jade.error.ImpatientUserError;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.service.exception.JadeServiceActivatorException;
import brisaren.jade.web.JadeHttpUrl;
import brisaren.jade.web.JadeWebUtil;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class JadeHttpAbstractServlet extends HttpServlet {

    /**
     * Set from the init parameter "verbose"; it gates the info logging below, which also requires
     * Jade not to be silent.
     */
    private boolean verbose = false;

    /**
     * Traite la requête..
     */
    private void doAction(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Remembers the caller's state so that finally can restore it; protected mode begins here
        // only when it is not already active.
        boolean isInProtectedMode = JadeProtectedMode.isInProtectedMode();
        if (!isInProtectedMode) {
            JadeProtectedMode.begin();
        }
        HttpServletRequest httpRequest = request;
        HttpServletResponse httpResponse = response;
        try {
            if (request == null) {
                JadeLogger.warn(this, "HTTP request is missing");
                response.setStatus(HttpServletResponse.SC_NOT_FOUND);
                return;
            } else {
                JadeHttpUtil.declareServletInstance(this, request.getServletPath());
            }

            if (response == null) {
                JadeLogger.warn(this, "HTTP response is missing");
                return;
            }

            if (!Jade.isSilent() && isVerbose()) {
                JadeLogger.info(this, "Request is of type: " + request.getClass().getName());
            }

            // An incoming merged wrapper is unwrapped, so the URL is copied from the underlying
            // request and a fresh merged wrapper is built around it below.
            if (JadeHttpRequest.class.isAssignableFrom(request.getClass())) {
                // La requête est déjà du type mergé.
                httpRequest = ((JadeHttpRequest) request).getHttpRequest();
            } else {
                httpRequest = request;
            }

            if (JadeHttpResponse.class.isAssignableFrom(response.getClass())) {
                // La réponse est déjà du type mergé.
                httpResponse = ((JadeHttpResponse) response).getHttpResponse();
            } else {
                httpResponse = response;
            }

            // Crée une URL destination par recopie de l'URL actuelle. (pour
            // pouvoir "forwarder".
            JadeHttpUrl destinationUrl = new JadeHttpUrl();
            destinationUrl.copyUrlFromRequest(httpRequest);

            // Read before rewrapping; it is null when the parameter is absent and is passed to the
            // subclass as is.
            String action = httpRequest.getParameter("jaction");

            // Création d'une request et response mergé pour les viewbean.
            if (!Jade.isSilent() && isVerbose()) {
                JadeLogger.info(this, "Request is of type: " + httpRequest.getClass().getName());
            }

            // After these two checks, the subclass always receives a JadeHttpRequest and a
            // JadeHttpResponse.
            if (!JadeHttpRequest.class.isAssignableFrom(httpRequest.getClass())) {
                httpRequest = new JadeHttpRequest(httpRequest);
            }

            if (!JadeHttpResponse.class.isAssignableFrom(httpResponse.getClass())) {
                httpResponse = new JadeHttpResponse(httpResponse);
            }

            // A blank name removes the attribute, so a value set by an earlier servlet in a
            // forward chain does not leak into this one.
            String servletName = extractServletName(httpRequest);
            if (!JadeStringUtil.isBlank(servletName)) {
                httpRequest.setAttribute("brisaren.jade.servlet", servletName);
            } else {
                httpRequest.removeAttribute("brisaren.jade.servlet");
            }

            // Protected mode is off only for the subclass call. If that call throws, the begin
            // below is skipped and finally restores the original state.
            JadeProtectedMode.end();

            doAction(httpRequest, httpResponse, action, destinationUrl);

            JadeProtectedMode.begin();

            // POST ends in a redirect, following post/redirect/get. The view bean is placed in the
            // session for the following GET, whose doGet moves it back into the request.
            if (httpRequest.getMethod().equalsIgnoreCase("POST")) {
                Object viewBean = JadeWebUtil.getViewBean(httpRequest);
                if (viewBean != null) {
                    httpRequest.getSession().setAttribute("brisaren.jade.viewbean", viewBean);
                    if (!Jade.isSilent() && isVerbose()) {
                        JadeLogger.info(this, "view bean stored in HTTP session:" + viewBean);
                    }
                }

                // A context is filled in only when it is blank, so one set by the subclass or
                // copied from the request is kept.
                if (JadeStringUtil.isBlank(destinationUrl.getContext())) {
                    if (!JadeStringUtil.isBlank(httpRequest.getContextPath())) {
                        destinationUrl.setContext(httpRequest.getContextPath());
                    }
                }
                if (!Jade.isSilent() && isVerbose()) {
                    JadeLogger.info(this, "redirecting to " + destinationUrl.getUrlString());
                }
                httpResponse.sendRedirect(destinationUrl.getUrlString());
            } else {
                // Clearing the scheme, host, port and context leaves a path relative to the web
                // application, which is what getRequestDispatcher expects for a forward inside it.
                destinationUrl.setScheme(null);
                destinationUrl.setHost(null);
                destinationUrl.setPort(0);
                destinationUrl.setContext(null);
                if (!Jade.isSilent() && isVerbose()) {
                    JadeLogger.info(this, "forwarding to " + destinationUrl.getUrlString());
                }
                RequestDispatcher dispatcher = httpRequest.getRequestDispatcher(destinationUrl.getUrlString());
                if (dispatcher != null) {
                    dispatcher.forward(httpRequest, httpResponse);
                } else {
                    JadeLogger.warn(this, "dispatcher not found for: " + destinationUrl.getUrlString());
                    // With no dispatcher, 404 is set on the wrapped response and no body is
                    // written here.
                    httpResponse.setStatus(HttpServletResponse.SC_NOT_FOUND);
                }
            }
        } catch (Exception e) {
            Exception anError = e;
            // This warning needs only verbose, unlike the info logs, so it appears even when Jade
            // is silent.
            if (isVerbose()) {
                JadeLogger.warn(this, "processing error: " + anError.toString());
            }
            // A service activator error whose message starts with the lost-session text is
            // replaced by an ImpatientUserError. That error carries the current user name and
            // wraps the original.
            if (JadeServiceActivatorException.class.isAssignableFrom(anError.getClass())) {
                if (anError.getMessage().startsWith("Tentative d'utilisation d'un objet attach\u00e9 \u00e0 aucune session utilisateur")) {
                    // Erreur concernant la session perdue.
                    anError = new ImpatientUserError(JadeThread.currentUserName(), anError);
                }
            }
            // httpRequest and httpResponse are whatever the processing had reached when the error
            // occurred: the originals, the unwrapped objects, or the new merged wrappers.
            JadeHttpUtil.processError(httpRequest, httpResponse, anError);
        } finally {
            // Restores the state recorded on entry, whichever path led here: begin again if the
            // caller was in protected mode, otherwise end it.
            if (isInProtectedMode) {
                JadeProtectedMode.begin();
            } else {
                JadeProtectedMode.end();
            }
        }
    }

    /**
     * Traite la requête..
     */
    protected abstract void doAction(HttpServletRequest request, HttpServletResponse response, String actionName, JadeHttpUrl destinationUrl) throws Exception;

    /*
     * (non-Javadoc)
     * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest,
     * javax.servlet.http.HttpServletResponse)
     */
    public final void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Moves the view bean stored by a previous POST into this request and deletes it from the
        // session, so only one GET uses it. getSession() creates a session if none exists, and a
        // missing attribute is passed on as null.
        JadeWebUtil.setViewBean(request, request.getSession().getAttribute("brisaren.jade.viewbean"));
        request.getSession().removeAttribute("brisaren.jade.viewbean");
        if (!Jade.isSilent() && isVerbose()) {
            Object viewBean = JadeWebUtil.getViewBean(request);
            if (viewBean != null) {
                JadeLogger.info(this, "view bean transfered from HTTP session to HTTP request:" + viewBean);
            }
        }

        doAction(request, response);
    }

    /**
     * Traite les spécificités à l'initialisation de la servlet.
     * <p>
     * Peut être redéfinie dans les classes filles.
     * </p>
     * 
     * @param config
     *            Configuration de la servlet.
     * @throws ServletException
     *             Issue d'une erreur sur la servlet.
     */
    protected void doInit(ServletConfig config) throws ServletException {
    }

    /*
     * (non-Javadoc)
     * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest,
     * javax.servlet.http.HttpServletResponse)
     */
    public final void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Clears any view bean on the request before processing, so a POST never starts with a
        // bean carried over from elsewhere.
        JadeHttpUtil.removeViewBean(request);
        doAction(request, response);
    }

    /**
     * Retourne le nom de la servlet où la requête HTTP est redirigée. Le nom de la servlet est dans le chemin qui suit
     * le mapping de la servlet courante, sans signe période et sans slash (pour empêcher de naviguer d'un niveau à
     * l'autre).
     * 
     * @param request
     *            Requête HTTP dont je veux extraire la servlet.
     * @return Nom de la servlet trouvé dans la requête HTTP.
     */
    private String extractServletName(HttpServletRequest request) {
        String servletName = request.getServletPath();
        if (servletName == null) {
            servletName = "";
        } else {
            if (servletName.length() > 1) {
                servletName = servletName.substring(1);
                // Examples: "/orders" gives "orders", while "/a/b", "/x.do", "/" and "" all give
                // "". A nested path or a dot therefore never yields a name.
                if ((servletName.indexOf('/') != -1) || (servletName.indexOf('.') != -1)) {
                    servletName = "";
                }
            } else {
                servletName = "";
            }
        }
        return servletName;
    }

    /*
     * (non-Javadoc)
     * @see javax.servlet.GenericServlet#init(javax.servlet.ServletConfig)
     */
    @Override
    public final void init(ServletConfig config) throws ServletException {
        if (!Jade.isSilent()) {
            JadeLogger.info(this, "Initialize " + this.getClass().getName() + "...");
        }
        // super.init stores the config, so getServletConfig and getInitParameter work inside
        // doInit and later.
        super.init(config);
        if (config != null) {
            String verboseParam = config.getInitParameter("verbose");
            // Verbose can only be switched on here, never off, so a value set earlier through
            // setVerbose survives a false parameter.
            if (JadeStringUtil.toBoolean(verboseParam)) {
                setVerbose(true);
                if (!Jade.isSilent()) {
                    JadeLogger.info(this, "  -> " + JadeClassUtil.getBaseClassName(this.getClass()) + " verbose mode activated");
                }
            }
        }
        // The subclass hook runs last, after verbose is settled, because init itself is final and
        // cannot be overridden.
        doInit(config);
        if (!Jade.isSilent()) {
            JadeLogger.info(this, this.getClass().getName() + " initialized");
        }
    }

    /**
     * Returns the verbose.
     * 
     * @return boolean
     */
    public final boolean isVerbose() {
        return verbose;
    }

    /**
     * Sets the verbose.
     * 
     * @param verbose
     *            The verbose to set
     */
    public final void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }
}
