/*
 * Logs request, session and response details for HTTP sessions that have been switched into debug
 * mode, one log line per value, each prefixed with the session id in brackets. A request parameter
 * switches a session on or off, and the ids of switched-on sessions are kept in a set owned by the
 * filter instance. doFilter logs the session and the request, then passes the request down the
 * chain with the response wrapped so its status, headers and cookies can be read back. Once the
 * chain returns, it logs the response and then the session again. The whole pass runs inside
 * JadeProtectedMode, entered and left here only when the caller has not already entered it.
 */
package brisaren.jade.servlet.filter;

import brisaren.jade.JadeProtectedMode;
import brisaren.jade.client.util.JadeDateUtil;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.servlet.filter.core.JadeDebugResponseWrapper;
import brisaren.jade.servlet.http.JadeHttpUtil;

import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Filtre de débug : loggue ce qui se passe dans la session (requête, réponse, session).
 * <p>
 * Le débug est activé ou désactivé par session via le paramètre de requête "jdebug" ("start" / "stop"), activé
 * seulement depuis les adresses de {@link JadeIPControlService}.
 */
public class JadeDebugFilter extends JadeAbstractFilter {

    /**
     * Ids of sessions in debug mode, shared by every request this filter instance handles. Writes
     * go through the synchronized startDebug and stopDebug, and reads go through isDebugSession.
     * Within this class an id leaves the set only through stopDebug.
     */
    private Set debugSessionIds = new HashSet();

    /**
     * Runs in three phases. First it reads the jdebug toggle and, for a debug session, logs the
     * session and the request. Then it forwards to the chain with a wrapped response. Finally, if
     * the session is still in debug, it logs the response and the session as downstream code left
     * them. A non-HTTP request or response skips its matching phase and is forwarded unchanged.
     */
    @Override
    public void doFilter(final ServletRequest request, final ServletResponse response, final FilterChain chain)
            throws IOException, ServletException {

        // Remembered so that only the call that entered protected mode leaves it; a caller already
        // in protected mode keeps it after this filter returns.
        boolean wasInProtectedMode = JadeProtectedMode.isInProtectedMode();

        if (!wasInProtectedMode) {
            JadeProtectedMode.begin();
        }
        // The finally block at the end runs even when the chain throws, so protected mode entered
        // by this call is always ended.
        try {
            HttpServletRequest httpRequest = null;
            HttpSession httpSession = null;
            // Stays null when the response is not an HttpServletResponse; the chain then gets the
            // original response and no response logging happens.
            JadeDebugResponseWrapper debugResponse = null;

            // Traite la requête
            if ((request != null) && HttpServletRequest.class.isAssignableFrom(request.getClass())) {
                // isAssignableFrom on the runtime class accepts any implementation of
                // HttpServletRequest, so requests wrapped by earlier filters also qualify.
                httpRequest = (HttpServletRequest) request;
                // getSession() with no argument creates a session when none exists, so every HTTP
                // request seen here gets a session id, which is the key into debugSessionIds.
                httpSession = httpRequest.getSession();

                // Paramètres spéciaux pour le débug
                String debugParameter = httpRequest.getParameter("jdebug");
                if (debugParameter != null) {
                    // The value is compared ignoring case, so "start", "Start" or "START" all
                    // switch debugging on, and any other value is ignored. Example: a session
                    // sends ?jdebug=start and is added, and this same request is already logged
                    // because the debug check below comes after the toggle. A later ?jdebug=stop
                    // removes the session, and that stop request is no longer logged.
                    if (debugParameter.equalsIgnoreCase("start")) {
                        // seules les adresses de JadeIPControlService démarrent le débug
                        try {
                            // checkAddress refuses a remote address by throwing
                            // IllegalAccessException, which skips startDebug. The catch below
                            // swallows it, so the request proceeds normally without debugging.
                            JadeIPControlService.getInstance().checkAddress(httpRequest.getRemoteAddr());
                            startDebug(httpSession.getId());
                        } catch (IllegalAccessException e) {
                            // adresse refusée: la requête suit sans débug
                        }
                    } else if (debugParameter.equalsIgnoreCase("stop")) {
                        // Removing an id that is not in the set changes nothing, so stop on a
                        // session that was never started has no effect.
                        stopDebug(httpSession.getId());
                    }
                }

                // On ne traite que si on est en débug
                if (isDebugSession(httpSession.getId())) {
                    // Session block covering identity, timing and every attribute as they stand
                    // before the rest of the chain runs. The same block is logged again after the
                    // chain so the two can be compared.
                    JadeLogger.info(this, "[" + httpSession.getId() + "] "
                            + "----------------------------------------");
                    JadeLogger.info(this, "[" + httpSession.getId() + "] " + "SESSION INFORMATION:");
                    JadeLogger.info(this, "[" + httpSession.getId() + "] "
                            + "----------------------------------------");
                    JadeLogger.info(this, "[" + httpSession.getId() + "] " + "id=" + httpSession.getId());
                    // Only creationTime goes through JadeDateUtil; lastAccessedTime below is
                    // logged as the raw millisecond count returned by the servlet API.
                    JadeLogger.info(this, "[" + httpSession.getId()
                            + "] "
                            + "creationTime="
                            + JadeDateUtil.getFormattedDateTimeMillis(new Date(httpSession.getCreationTime())));
                    JadeLogger.info(this, "[" + httpSession.getId() + "] " + "lastAccessedTime="
                            + httpSession.getLastAccessedTime());
                    JadeLogger.info(this, "[" + httpSession.getId() + "] " + "maxInactiveInterval="
                            + httpSession.getMaxInactiveInterval());
                    JadeLogger.info(this, "[" + httpSession.getId() + "] " + "attributes:");
                    // Each attribute value becomes text through string concatenation, so its
                    // toString() is logged and a null value prints as "null".
                    for (Enumeration enumerator = httpSession.getAttributeNames(); enumerator.hasMoreElements();) {
                        String name = (String) enumerator.nextElement();
                        JadeLogger.info(this, "[" + httpSession.getId() + "] " + " - " + name + "="
                                + httpSession.getAttribute(name));
                    }
                    JadeLogger.info(this, "[" + httpSession.getId() + "] "
                            + "----------------------------------------");
                    // The heading carries the URL rebuilt by JadeHttpUtil.extractUrl, so the
                    // request and response blocks for the same call can be matched in the log.
                    JadeLogger.info(this, "[" + httpSession.getId() + "] " + "REQUEST:"
                            + JadeHttpUtil.extractUrl(httpRequest));
                    JadeLogger.info(this, "[" + httpSession.getId() + "] "
                            + "----------------------------------------");
                    JadeLogger.info(this, "[" + httpSession.getId() + "] " + "authType=" + httpRequest.getAuthType());
                    JadeLogger.info(this, "[" + httpSession.getId() + "] " + "characterEncoding="
                            + httpRequest.getCharacterEncoding());
                    JadeLogger.info(this, "[" + httpSession.getId() + "] " + "contentLength="
                            + httpRequest.getContentLength());
                    JadeLogger
                            .info(this, "[" + httpSession.getId() + "] " + "contentType=" + httpRequest.getContentType());
                    JadeLogger.info(this, "[" + httpSession.getId() + "] " + "contextPath="
                            + httpRequest.getContextPath());
                    JadeLogger.info(this, "[" + httpSession.getId() + "] " + "method=" + httpRequest.getMethod());
                    JadeLogger.info(this, "[" + httpSession.getId() + "] " + "pathInfo=" + httpRequest.getPathInfo());
                    JadeLogger.info(this, "[" + httpSession.getId() + "] " + "pathTranslated="
                            + httpRequest.getPathTranslated());
                    JadeLogger.info(this, "[" + httpSession.getId() + "] " + "protocol=" + httpRequest.getProtocol());
                    JadeLogger.info(this, "[" + httpSession.getId() + "] " + "queryString="
                            + httpRequest.getQueryString());
                    JadeLogger.info(this, "[" + httpSession.getId() + "] " + "remoteAddr="
                            + httpRequest.getRemoteAddr());
                    JadeLogger.info(this, "[" + httpSession.getId() + "] " + "remoteHost=" + httpRequest.getRemoteHost());
                    JadeLogger.info(this, "[" + httpSession.getId() + "] " + "remoteUser=" + httpRequest.getRemoteUser());
                    JadeLogger.info(this, "[" + httpSession.getId() + "] " + "requestedSessionId="
                            + httpRequest.getRequestedSessionId());
                    JadeLogger.info(this, "[" + httpSession.getId() + "] " + "requestURI=" + httpRequest.getRequestURI());
                    JadeLogger.info(this, "[" + httpSession.getId() + "] " + "scheme=" + httpRequest.getScheme());
                    JadeLogger.info(this, "[" + httpSession.getId() + "] " + "serverName=" + httpRequest.getServerName());
                    JadeLogger.info(this, "[" + httpSession.getId() + "] " + "serverPort=" + httpRequest.getServerPort());
                    JadeLogger.info(this, "[" + httpSession.getId() + "] " + "servletPath="
                            + httpRequest.getServletPath());
                    JadeLogger.info(this, "[" + httpSession.getId() + "] " + "attributes:");
                    for (Enumeration enumerator = httpRequest.getAttributeNames(); enumerator.hasMoreElements();) {
                        String name = (String) enumerator.nextElement();
                        JadeLogger.info(this, "[" + httpSession.getId() + "] " + " - " + name + "="
                                + httpRequest.getAttribute(name));
                    }
                    JadeLogger.info(this, "[" + httpSession.getId() + "] " + "parameters:");
                    // getParameter returns only the first value, so a parameter sent several times
                    // shows just one value here.
                    for (Enumeration enumerator = httpRequest.getParameterNames(); enumerator.hasMoreElements();) {
                        String name = (String) enumerator.nextElement();
                        JadeLogger.info(this, "[" + httpSession.getId() + "] " + " - " + name + "="
                                + httpRequest.getParameter(name));
                    }
                    JadeLogger.info(this, "[" + httpSession.getId() + "] " + "headers:");
                    // getHeader likewise returns only the first value of a repeated header.
                    for (Enumeration enumerator = httpRequest.getHeaderNames(); enumerator.hasMoreElements();) {
                        String name = (String) enumerator.nextElement();
                        JadeLogger.info(this, "[" + httpSession.getId() + "] " + " - " + name + "="
                                + httpRequest.getHeader(name));
                    }
                    JadeLogger.info(this, "[" + httpSession.getId() + "] " + "cookies:");
                    // getCookies() returns null when the request carries no cookies. The null
                    // check in the condition makes the loop run zero times in that case instead of
                    // failing.
                    for (int i = 0; (httpRequest.getCookies() != null) && (i < httpRequest.getCookies().length); i++) {
                        Cookie cookie = httpRequest.getCookies()[i];
                        JadeLogger.info(this, "[" + httpSession.getId() + "] " + " - " + cookie.getName() + ":");
                        JadeLogger.info(this, "[" + httpSession.getId() + "] " + "   - comment=" + cookie.getComment());
                        JadeLogger.info(this, "[" + httpSession.getId() + "] " + "   - domain=" + cookie.getDomain());
                        JadeLogger.info(this, "[" + httpSession.getId() + "] " + "   - maxAge=" + cookie.getMaxAge());
                        JadeLogger.info(this, "[" + httpSession.getId() + "] " + "   - path=" + cookie.getPath());
                        JadeLogger.info(this, "[" + httpSession.getId() + "] " + "   - value=" + cookie.getValue());
                        JadeLogger.info(this, "[" + httpSession.getId() + "] " + "   - version=" + cookie.getVersion());
                        JadeLogger.info(this, "[" + httpSession.getId() + "] " + "   - secure=" + cookie.getSecure());
                    }

                }
            }

            // Traite la réponse
            if ((response != null) && HttpServletResponse.class.isAssignableFrom(response.getClass())) {
                // The wrapper is created for every HTTP response, debug or not, because the debug
                // status is checked again only after the chain has run.
                HttpServletResponse httpResponse = (HttpServletResponse) response;
                debugResponse = new JadeDebugResponseWrapper(httpResponse);
            }

            // Passe au filtre suivant avec la réponse enveloppée
            chain.doFilter(request, (debugResponse != null) ? debugResponse : response);

            // Traitement de la réponse différé
            if (debugResponse != null) {
                // httpSession is null when the request was not HTTP, so a non-HTTP request with an
                // HTTP response gets wrapped but never logged. The debug check is repeated rather
                // than reusing the earlier result, so the response is logged only if the session
                // is still in debug after the chain returns.
                if ((httpSession != null) && isDebugSession(httpSession.getId())) {
                    JadeLogger.info(this, "[" + httpSession.getId() + "] "
                            + "----------------------------------------");
                    // Every value in this block comes from the wrapper and is read after
                    // downstream filters and the target have written through it.
                    JadeLogger.info(this, "[" + httpSession.getId() + "] " + "RESPONSE for:"
                            + JadeHttpUtil.extractUrl(httpRequest));
                    JadeLogger.info(this, "[" + httpSession.getId() + "] "
                            + "----------------------------------------");
                    JadeLogger.info(this, "[" + httpSession.getId() + "] " + "bufferSize="
                            + debugResponse.getBufferSize());
                    JadeLogger.info(this, "[" + httpSession.getId() + "] " + "characterEncoding="
                            + debugResponse.getCharacterEncoding());
                    JadeLogger.info(this, "[" + httpSession.getId() + "] " + "contentLength="
                            + debugResponse.getContentLength());
                    JadeLogger.info(this, "[" + httpSession.getId() + "] " + "contentType="
                            + debugResponse.getContentType());
                    JadeLogger.info(this, "[" + httpSession.getId() + "] " + "errorCode=" + debugResponse.getErrorCode());
                    JadeLogger.info(this, "[" + httpSession.getId() + "] " + "errorMessage="
                            + debugResponse.getErrorMessage());
                    JadeLogger.info(this, "[" + httpSession.getId() + "] " + "redirectedTo="
                            + debugResponse.getRedirectedTo());
                    JadeLogger.info(this, "[" + httpSession.getId() + "] " + "statusCode="
                            + debugResponse.getStatusCode());
                    JadeLogger.info(this, "[" + httpSession.getId() + "] " + "statusMessage="
                            + debugResponse.getStatusMessage());
                    JadeLogger.info(this, "[" + httpSession.getId() + "] " + "committed=" + debugResponse.isCommitted());
                    JadeLogger.info(this, "[" + httpSession.getId() + "] " + "headers:");
                    // Response headers come from the wrapper's header map, one line per entry,
                    // each showing whatever value the map stores for that name.
                    for (Iterator headerIter = debugResponse.getHeaders().entrySet().iterator(); headerIter.hasNext();) {
                        Map.Entry entry = (Map.Entry) headerIter.next();
                        JadeLogger.info(this, "[" + httpSession.getId() + "] " + " - " + entry.getKey() + "="
                                + entry.getValue());
                    }
                    JadeLogger.info(this, "[" + httpSession.getId() + "] " + "cookies:");
                    // Cookies added downstream are listed from the wrapper's collection, with the
                    // same fields as the request cookies above.
                    for (Iterator cookieIter = debugResponse.getCookies().iterator(); cookieIter.hasNext();) {
                        Cookie cookie = (Cookie) cookieIter.next();
                        JadeLogger.info(this, "[" + httpSession.getId() + "] " + " - " + cookie.getName() + ":");
                        JadeLogger.info(this, "[" + httpSession.getId() + "] " + "   - comment=" + cookie.getComment());
                        JadeLogger.info(this, "[" + httpSession.getId() + "] " + "   - domain=" + cookie.getDomain());
                        JadeLogger.info(this, "[" + httpSession.getId() + "] " + "   - maxAge=" + cookie.getMaxAge());
                        JadeLogger.info(this, "[" + httpSession.getId() + "] " + "   - path=" + cookie.getPath());
                        JadeLogger.info(this, "[" + httpSession.getId() + "] " + "   - value=" + cookie.getValue());
                        JadeLogger.info(this, "[" + httpSession.getId() + "] " + "   - version=" + cookie.getVersion());
                        JadeLogger.info(this, "[" + httpSession.getId() + "] " + "   - secure=" + cookie.getSecure());
                    }
                    // The session is dumped again so that attributes added, changed or removed
                    // while the request was handled can be compared with the earlier dump.
                    JadeLogger.info(this, "[" + httpSession.getId() + "] "
                            + "----------------------------------------");
                    JadeLogger.info(this, "[" + httpSession.getId() + "] " + "SESSION INFORMATION:");
                    JadeLogger.info(this, "[" + httpSession.getId() + "] "
                            + "----------------------------------------");
                    JadeLogger.info(this, "[" + httpSession.getId() + "] " + "id=" + httpSession.getId());
                    JadeLogger.info(this, "[" + httpSession.getId()
                            + "] "
                            + "creationTime="
                            + JadeDateUtil.getFormattedDateTimeMillis(new Date(httpSession.getCreationTime())));
                    JadeLogger.info(this, "[" + httpSession.getId() + "] " + "lastAccessedTime="
                            + httpSession.getLastAccessedTime());
                    JadeLogger.info(this, "[" + httpSession.getId() + "] " + "maxInactiveInterval="
                            + httpSession.getMaxInactiveInterval());
                    JadeLogger.info(this, "[" + httpSession.getId() + "] " + "attributes:");
                    for (Enumeration enumerator = httpSession.getAttributeNames(); enumerator.hasMoreElements();) {
                        String name = (String) enumerator.nextElement();
                        JadeLogger.info(this, "[" + httpSession.getId() + "] " + " - " + name + "="
                                + httpSession.getAttribute(name));
                    }
                }
            }
        } finally {
            // Reset du mode protégé si nécessaire
            if (!wasInProtectedMode) {
                // Ends only the protected mode begun at the top of this call.
                JadeProtectedMode.end();
            }
        }
    }

    /**
     * Returns the live set held in the field, not a copy, so subclasses and the helper methods
     * below all work on the same set.
     */
    protected final Set getDebugSessionIds() {
        return debugSessionIds;
    }

    /**
     * Existe-t-il un contexte de débug pour cette session ?
     */
    protected final boolean isDebugSession(final String sessionId) {
        // Matches the exact session id string, so a session that receives a new id is not in debug
        // until it is started again.
        return getDebugSessionIds().contains(sessionId);
    }

    /**
     * Initialisation d'un contexte de débug pour cette session.
     */
    protected final synchronized void startDebug(final String sessionId) {
        // Synchronized on the filter instance, so concurrent start and stop calls change the set
        // one at a time. Starting an id that is already present leaves the set as it is.
        if (!getDebugSessionIds().contains(sessionId)) {
            getDebugSessionIds().add(sessionId);
        }
    }

    /**
     * Fin d'un contexte de débug pour cette session.
     */
    protected final synchronized void stopDebug(final String sessionId) {
        // Removing the id makes later requests of this session skip all logging. The response
        // block of this same request is skipped too, because that check runs after the chain.
        if (getDebugSessionIds().contains(sessionId)) {
            getDebugSessionIds().remove(sessionId);
        }
    }

}
