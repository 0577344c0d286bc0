/*
 * Wraps an HttpServletRequest so that code outside JadeProtectedMode gets a restricted view of it.
 * Most read methods forward to the wrapped request. Attribute listing and writes, parameter access
 * by name, map or names, the raw request and the dispatcher work only while protected mode is
 * active and otherwise throw JadeErrorMethodNotAllowed. Every forward goes through getHttpRequest,
 * which briefly enters protected mode to pass the gate on getRequest. The session is wrapped once
 * at construction in JadeHttpSession and handed out for every getSession call.
 */
package brisaren.jade.servlet.http;

import brisaren.jade.JadeProtectedMode;
import brisaren.jade.common.JadeErrorMethodNotAllowed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpSession;

/**
 * <code>JadeHttpRequest</code> est un objet <code>JadeHttpRequest</code>.
 */
public final class JadeHttpRequest extends HttpServletRequestWrapper {
    /**
     * Created once in the constructor and returned by both getSession overloads, so every caller
     * shares one JadeHttpSession wrapper for this request.
     */
    private HttpSession session = null;

    /**
     * Constructeur JadeHttpRequest.
     * 
     * @param request
     *            HttpServletRequest.
     */
    public JadeHttpRequest(HttpServletRequest request) {
        // super must run first so the wrapped request is stored before getHttpRequest reads it;
        // getSession() on the underlying request creates a session when there is none, so every
        // wrapper holds a live session from the start.
        super(request);
        session = new JadeHttpSession(getHttpRequest().getSession());
    }

    /**
     * Obtient Attribute.
     * 
     * @param name
     *            String.
     * 
     * @return Object.
     */
    public Object getAttribute(String name) {
        // Lookups of a single attribute by name pass through in any mode, while listing all names
        // through getAttributeNames is gated.
        return getHttpRequest().getAttribute(name);
    }

    /**
     * Obtient Attribute Names.
     * 
     * @deprecated
     * @return Enumeration.
     */
    @SuppressWarnings("rawtypes")
    @Deprecated
    public Enumeration getAttributeNames() {
        // Outside protected mode the call is refused with JadeErrorMethodNotAllowed instead of
        // returning the names.
        if (JadeProtectedMode.isInProtectedMode()) {
            return getHttpRequest().getAttributeNames();
        }
        throw new JadeErrorMethodNotAllowed(JadeHttpSession.class, "getAttributeNames()");
    }

    /**
     * Obtient Auth Type.
     * 
     * @return String.
     */
    public String getAuthType() {
        return getHttpRequest().getAuthType();
    }

    /**
     * Obtient Character Encoding.
     * 
     * @return String.
     */
    public String getCharacterEncoding() {
        // Per the servlet API this is null until an encoding is set here or sent by the client.
        return getHttpRequest().getCharacterEncoding();
    }

    /**
     * Obtient Content Length.
     * 
     * @return int.
     */
    public int getContentLength() {
        // Per the servlet API this is -1 when the length is unknown.
        return getHttpRequest().getContentLength();
    }

    /**
     * Obtient Content Type.
     * 
     * @return String.
     */
    public String getContentType() {
        return getHttpRequest().getContentType();
    }

    /**
     * Obtient Context Path.
     * 
     * @return String.
     */
    public String getContextPath() {
        return getHttpRequest().getContextPath();
    }

    /**
     * Obtient Cookies.
     * 
     * @return Cookie [].
     */
    public Cookie[] getCookies() {
        return getHttpRequest().getCookies();
    }

    /**
     * Obtient Date Header.
     * 
     * @param name
     *            String.
     * 
     * @return long.
     */
    public long getDateHeader(String name) {
        // Per the servlet API this is -1 when the header is absent and throws
        // IllegalArgumentException when the value cannot be parsed as a date.
        return getHttpRequest().getDateHeader(name);
    }

    /**
     * Obtient Header.
     * 
     * @param name
     *            String.
     * 
     * @return String.
     */
    @Override
    public String getHeader(String name) {
        return getHttpRequest().getHeader(name);
    }

    /**
     * Obtient Header Names.
     * 
     * @return Enumeration.
     */
    @SuppressWarnings("rawtypes")
    public Enumeration getHeaderNames() {
        return getHttpRequest().getHeaderNames();
    }

    /**
     * Obtient Headers.
     * 
     * @param name
     *            String.
     * 
     * @return Enumeration.
     */
    @SuppressWarnings("rawtypes")
    public Enumeration getHeaders(String name) {
        return getHttpRequest().getHeaders(name);
    }

    /**
     * Retourne la request HTTP originale.
     * <p>
     * Note : cette méthode ne doit pas être exposée ni autorisée, car elle permet de contourner tous les mécanismes de
     * la servlet Jade.
     * </p>
     * 
     * @return HttpServletRequest.
     */
    protected HttpServletRequest getHttpRequest() {
        // Records whether protected mode was already on so that only the call which began it also
        // ends it. Outside protected mode the sequence is begin, getRequest passes its gate, then
        // end in finally. Inside protected mode neither begin nor end runs, so an enclosing
        // protected section stays active.
        boolean wasInProtectedMode = JadeProtectedMode.isInProtectedMode();
        if (!wasInProtectedMode) {
            JadeProtectedMode.begin();
        }
        try {
            // getRequest is the gated override below, so it succeeds only because protected mode
            // is active here; the finally block restores the prior state even if the cast fails.
            return (HttpServletRequest) getRequest();
        } finally {
            if (!wasInProtectedMode) {
                JadeProtectedMode.end();
            }
        }
    }

    /**
     * Obtient Input Stream.
     * 
     * @throws java.io.IOException
     *             Exception.
     * 
     * @return ServletInputStream.
     */
    public ServletInputStream getInputStream() throws IOException {
        // Per the servlet API only one of getInputStream and getReader may be used on a request;
        // calling the other afterwards throws IllegalStateException.
        return getHttpRequest().getInputStream();
    }

    /**
     * Obtient Int Header.
     * 
     * @param name
     *            String.
     * 
     * @return int.
     */
    public int getIntHeader(String name) {
        // Per the servlet API this is -1 when the header is absent and throws
        // NumberFormatException when its value is not an int.
        return getHttpRequest().getIntHeader(name);
    }

    /**
     * Obtient Locale.
     * 
     * @return Locale.
     */
    public Locale getLocale() {
        return getHttpRequest().getLocale();
    }

    /**
     * Obtient Locales.
     * 
     * @return Enumeration.
     */
    @SuppressWarnings("rawtypes")
    public Enumeration getLocales() {
        return getHttpRequest().getLocales();
    }

    /**
     * Obtient Method.
     * 
     * @return String.
     */
    public String getMethod() {
        return getHttpRequest().getMethod();
    }

    /**
     * Obtient Parameter.
     * 
     * @param name
     *            String.
     * 
     * @return String.
     */
    @Override
    public String getParameter(String name) {
        // Parameters are readable by name only in protected mode; getParameterValues forwards
        // without this check.
        if (JadeProtectedMode.isInProtectedMode()) {
            return getHttpRequest().getParameter(name);
        }
        throw new JadeErrorMethodNotAllowed(JadeHttpSession.class, "getParameter(String)");
    }

    /**
     * Obtient Parameter Map.
     * 
     * @deprecated
     * @return Map.
     */
    @SuppressWarnings("rawtypes")
    @Deprecated
    public Map getParameterMap() {
        // Same gate as getParameter, returning the container's parameter map when allowed.
        if (JadeProtectedMode.isInProtectedMode()) {
            return getHttpRequest().getParameterMap();
        }
        throw new JadeErrorMethodNotAllowed(JadeHttpSession.class, "getParameterMap()");
    }

    /**
     * Obtient Parameter Names.
     * 
     * @deprecated
     * @return Enumeration.
     */
    @SuppressWarnings("rawtypes")
    @Deprecated
    public Enumeration getParameterNames() {
        if (JadeProtectedMode.isInProtectedMode()) {
            return getHttpRequest().getParameterNames();
        }
        throw new JadeErrorMethodNotAllowed(JadeHttpSession.class, "getParameterNames()");
    }

    /**
     * Obtient Parameter Values.
     * 
     * @param name
     *            String.
     * 
     * @return String [].
     */
    @Override
    public String[] getParameterValues(String name) {
        return getHttpRequest().getParameterValues(name);
    }

    /**
     * Obtient Path Info.
     * 
     * @return String.
     */
    public String getPathInfo() {
        return getHttpRequest().getPathInfo();
    }

    /**
     * Obtient Path Translated.
     * 
     * @return String.
     */
    public String getPathTranslated() {
        return getHttpRequest().getPathTranslated();
    }

    /**
     * Obtient Protocol.
     * 
     * @return String.
     */
    public String getProtocol() {
        return getHttpRequest().getProtocol();
    }

    /**
     * Obtient Query String.
     * 
     * @return String.
     */
    public String getQueryString() {
        return getHttpRequest().getQueryString();
    }

    /**
     * Obtient Reader.
     * 
     * @throws java.io.IOException
     *             Exception.
     * 
     * @return BufferedReader.
     */
    public BufferedReader getReader() throws IOException {
        // Not gated, so the body can be read through the reader in every mode.
        return getHttpRequest().getReader();
    }

    /**
     * Obtient Real Path.
     * 
     * @deprecated Not allowed
     * @param path
     *            String.
     * 
     * @return String.
     */
    @Deprecated
    public String getRealPath(String path) {
        // Refused in every mode; there is no protected-mode path to the container's real path.
        throw new JadeErrorMethodNotAllowed(JadeHttpSession.class, "getRealPath()");
    }

    /**
     * Obtient Remote Addr.
     * 
     * @return String.
     */
    public String getRemoteAddr() {
        return getHttpRequest().getRemoteAddr();
    }

    /**
     * Obtient Remote Host.
     * 
     * @return String.
     */
    public String getRemoteHost() {
        return getHttpRequest().getRemoteHost();
    }

    /**
     * Obtient Remote User.
     * 
     * @return String.
     */
    public String getRemoteUser() {
        return getHttpRequest().getRemoteUser();
    }

    /**
     * Obtient Request.
     * 
     * @return ServletRequest.
     */
    @Override
    public ServletRequest getRequest() {
        // This override is the gate that getHttpRequest opens by entering protected mode; outside
        // it, callers cannot reach the unwrapped request.
        if (JadeProtectedMode.isInProtectedMode()) {
            return super.getRequest();
        }
        throw new JadeErrorMethodNotAllowed(JadeHttpSession.class, "getRequest()");
    }

    /**
     * Obtient Request Dispatcher.
     * 
     * @deprecated La méthode getRequestDispatcher() n'est pas autorisée.
     * @param path
     *            String.
     * 
     * @return RequestDispatcher.
     */
    @Deprecated
    public RequestDispatcher getRequestDispatcher(String path) {
        // Forwarding or including through a dispatcher is possible only inside protected mode.
        if (JadeProtectedMode.isInProtectedMode()) {
            return getHttpRequest().getRequestDispatcher(path);
        }
        throw new JadeErrorMethodNotAllowed(JadeHttpSession.class, "getRequestDispatcher(String)");
    }

    /**
     * Obtient Requested Session Id.
     * 
     * @return String.
     */
    public String getRequestedSessionId() {
        return getHttpRequest().getRequestedSessionId();
    }

    /**
     * Obtient Request URI.
     * 
     * @return String.
     */
    public String getRequestURI() {
        return getHttpRequest().getRequestURI();
    }

    /**
     * Obtient Request URL.
     * 
     * @return StringBuffer.
     */
    public StringBuffer getRequestURL() {
        return getHttpRequest().getRequestURL();
    }

    /**
     * Obtient Scheme.
     * 
     * @return String.
     */
    public String getScheme() {
        return getHttpRequest().getScheme();
    }

    /**
     * Obtient Server Name.
     * 
     * @return String.
     */
    public String getServerName() {
        return getHttpRequest().getServerName();
    }

    /**
     * Obtient Server Port.
     * 
     * @return int.
     */
    public int getServerPort() {
        return getHttpRequest().getServerPort();
    }

    /**
     * Obtient Servlet Path.
     * 
     * @return String.
     */
    public String getServletPath() {
        return getHttpRequest().getServletPath();
    }

    /**
     * Obtient Session.
     * 
     * @return HttpSession.
     */
    public HttpSession getSession() {
        // Returns the wrapper made at construction, never the container's own session object.
        return session;
    }

    /**
     * Obtient Session.
     * 
     * @param create
     *            boolean.
     * 
     * @return HttpSession.
     */
    public HttpSession getSession(boolean create) {
        // create is ignored: the session already exists from construction, so the wrapper is
        // returned even for false, where the servlet API would allow null.
        return session;
    }

    /**
     * Obtient User Principal.
     * 
     * @return Principal.
     */
    public Principal getUserPrincipal() {
        return getHttpRequest().getUserPrincipal();
    }

    /**
     * Tests Is Requested Session Id From Cookie.
     * 
     * @return boolean.
     */
    public boolean isRequestedSessionIdFromCookie() {
        return getHttpRequest().isRequestedSessionIdFromCookie();
    }

    /**
     * Tests Is Requested Session Id From Url.
     * 
     * @deprecated Not allowed
     * @return boolean.
     */
    @Deprecated
    public boolean isRequestedSessionIdFromUrl() {
        // The lower-case Url variant is refused in every mode, while isRequestedSessionIdFromURL
        // below forwards.
        throw new JadeErrorMethodNotAllowed(JadeHttpSession.class, "isRequestedSessionIdFromUrl()");
    }

    /**
     * Tests Is Requested Session Id From URL.
     * 
     * @return boolean.
     */
    public boolean isRequestedSessionIdFromURL() {
        return getHttpRequest().isRequestedSessionIdFromURL();
    }

    /**
     * Tests Is Requested Session Id Valid.
     * 
     * @return boolean.
     */
    public boolean isRequestedSessionIdValid() {
        return getHttpRequest().isRequestedSessionIdValid();
    }

    /**
     * Tests Is Secure.
     * 
     * @return boolean.
     */
    public boolean isSecure() {
        return getHttpRequest().isSecure();
    }

    /**
     * Tests Is User In Role.
     * 
     * @param role
     *            String.
     * 
     * @return boolean.
     */
    public boolean isUserInRole(String role) {
        return getHttpRequest().isUserInRole(role);
    }

    /**
     * Supprime Attribute.
     * 
     * @deprecated La méthode removeAttribute() n'est pas autorisée.
     * @param name
     *            String.
     */
    @Deprecated
    public void removeAttribute(String name) {
        // Attribute writes follow the same gate as attribute listing, while reads by name stay
        // open.
        if (JadeProtectedMode.isInProtectedMode()) {
            getHttpRequest().removeAttribute(name);
        } else {
            throw new JadeErrorMethodNotAllowed(JadeHttpSession.class, "removeAttribute(String)");
        }
    }

    /**
     * Definit Attribute.
     * 
     * @deprecated La méthode setAttribute() n'est pas autorisée.
     * @param name
     *            String.
     * @param value
     *            Object.
     */
    @Deprecated
    public void setAttribute(String name, Object value) {
        if (JadeProtectedMode.isInProtectedMode()) {
            getHttpRequest().setAttribute(name, value);
        } else {
            throw new JadeErrorMethodNotAllowed(JadeHttpSession.class, "setAttribute(String, Object)");
        }
    }

    /**
     * Definit Character Encoding.
     * 
     * @param env
     *            String.
     * 
     * @exception java.io.UnsupportedEncodingException
     *                Exception.
     */
    public void setCharacterEncoding(String env) throws UnsupportedEncodingException {
        // Per the servlet API this has effect only before parameters or the body are read.
        getHttpRequest().setCharacterEncoding(env);
    }
}
