/*
 * Wraps an HttpServletResponse so that, outside JadeProtectedMode, nearly every call that shapes
 * the response is refused with JadeErrorMethodNotAllowed. That covers headers, cookies, status,
 * errors, redirects, buffering, content type and length, locale and the output stream. Inside
 * protected mode each such call forwards to the wrapped response. Only getCharacterEncoding and
 * getWriter forward in every mode, while encodeUrl, encodeRedirectUrl and setStatus(int, String)
 * are refused in every mode. getHttpResponse reaches the wrapped response by briefly entering
 * protected mode to pass the gate on getResponse.
 */
package brisaren.jade.servlet.http;

import brisaren.jade.JadeProtectedMode;
import brisaren.jade.common.JadeErrorMethodNotAllowed;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.ServletOutputStream;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * <code>JadeHttpResponse</code> est un objet <code>JadeHttpResponse</code>.
 */
public final class JadeHttpResponse extends HttpServletResponseWrapper {
    /**
     * Constructeur JadeHttpResponse.
     * 
     * @param response
     *            HttpServletResponse.
     */
    public JadeHttpResponse(HttpServletResponse response) {
        // The wrapper keeps no state of its own; every call reads the wrapped response through
        // getHttpResponse, so it adds only the mode checks.
        super(response);
    }

    /**
     * Ajoute Cookie.
     * 
     * @deprecated La méthode addCookie() n'est pas autorisée.
     * @param cookie
     *            Cookie.
     */
    @Deprecated
    public void addCookie(Cookie cookie) {
        // Per the servlet API, cookies must be added before the response is committed; outside
        // protected mode the call throws instead.
        if (JadeProtectedMode.isInProtectedMode()) {
            getHttpResponse().addCookie(cookie);
        } else {
            throw new JadeErrorMethodNotAllowed(JadeHttpSession.class, "addCookie(Cookie)");
        }
    }

    /**
     * Ajoute Date Header.
     * 
     * @deprecated La méthode addDateHeader() n'est pas autorisée.
     * @param name
     *            String.
     * @param date
     *            long.
     */
    @Deprecated
    public void addDateHeader(String name, long date) {
        // date is in milliseconds since the epoch and is formatted by the container as an HTTP
        // date.
        if (JadeProtectedMode.isInProtectedMode()) {
            getHttpResponse().addDateHeader(name, date);
        } else {
            throw new JadeErrorMethodNotAllowed(JadeHttpSession.class, "addDateHeader(String, long)");
        }
    }

    /**
     * Ajoute Header.
     * 
     * @deprecated La méthode addHeader() n'est pas autorisée.
     * 
     * @param name
     *            String.
     * @param value
     *            String.
     */
    @Override
    @Deprecated
    public void addHeader(String name, String value) {
        // Adding keeps earlier values with the same name, whereas setHeader replaces them.
        if (JadeProtectedMode.isInProtectedMode()) {
            getHttpResponse().addHeader(name, value);
        } else {
            throw new JadeErrorMethodNotAllowed(JadeHttpSession.class, "addHeader(String, String)");
        }
    }

    /**
     * Ajoute Int Header.
     * 
     * @deprecated La méthode addIntHeader() n'est pas autorisée.
     * @param name
     *            String.
     * @param value
     *            int.
     */
    @Deprecated
    public void addIntHeader(String name, int value) {
        if (JadeProtectedMode.isInProtectedMode()) {
            getHttpResponse().addIntHeader(name, value);
        } else {
            throw new JadeErrorMethodNotAllowed(JadeHttpSession.class, "addIntHeader(String, int)");
        }
    }

    /**
     * Tests Contains Header.
     * 
     * @deprecated La méthode containsHeader() n'est pas autorisée.
     * @param name
     *            String.
     * 
     * @return boolean.
     */
    @Deprecated
    public boolean containsHeader(String name) {
        // Even this read-only header check is gated.
        if (JadeProtectedMode.isInProtectedMode()) {
            return getHttpResponse().containsHeader(name);
        }
        throw new JadeErrorMethodNotAllowed(JadeHttpSession.class, "containsHeader(String)");
    }

    /**
     * Encode Redirect Url.
     * 
     * @deprecated La méthode encodeRedirectUrl() n'est pas autorisée.
     * @param url
     *            String.
     * 
     * @return String.
     */
    @Deprecated
    public String encodeRedirectUrl(String url) {
        // Refused in every mode; the upper-case encodeRedirectURL forwards when protected mode is
        // active.
        throw new JadeErrorMethodNotAllowed(JadeHttpSession.class, "encodeRedirectUrl(String)");
    }

    /**
     * Encode Redirect URL.
     * 
     * @deprecated La méthode encodeRedirectURL() n'est pas autorisée.
     * @param url
     *            String.
     * 
     * @return String.
     */
    @Deprecated
    public String encodeRedirectURL(String url) {
        // Per the servlet API the container may append the session id to the URL when the session
        // is not tracked by a cookie.
        if (JadeProtectedMode.isInProtectedMode()) {
            return getHttpResponse().encodeRedirectURL(url);
        }
        throw new JadeErrorMethodNotAllowed(JadeHttpSession.class, "encodeRedirectURL(String)");
    }

    /**
     * Encode Url.
     * 
     * @deprecated La méthode encodeUrl() n'est pas autorisée.
     * @param url
     *            String.
     * 
     * @return String.
     */
    @Deprecated
    public String encodeUrl(String url) {
        // Refused in every mode; encodeURL below is the usable form.
        throw new JadeErrorMethodNotAllowed(JadeHttpSession.class, "encodeUrl(String)");
    }

    /**
     * Encode URL.
     * 
     * @deprecated La méthode encodeURL() n'est pas autorisée.
     * @param url
     *            String.
     * 
     * @return String.
     */
    @Deprecated
    public String encodeURL(String url) {
        // Returns the URL unchanged or with a session id, as the container decides.
        if (JadeProtectedMode.isInProtectedMode()) {
            return getHttpResponse().encodeURL(url);
        }
        throw new JadeErrorMethodNotAllowed(JadeHttpSession.class, "encodeURL(String)");
    }

    /**
     * Flush Buffer.
     * 
     * @deprecated La méthode flushBuffer() n'est pas autorisée.
     * @exception java.io.IOException
     *                Exception.
     */
    @Deprecated
    public void flushBuffer() throws IOException {
        // Flushing commits the response, after which status and header changes are ignored and
        // reset throws IllegalStateException.
        if (JadeProtectedMode.isInProtectedMode()) {
            getHttpResponse().flushBuffer();
        }
        else {
            throw new JadeErrorMethodNotAllowed(JadeHttpSession.class, "flushBuffer()");
        }
    }

    /**
     * Obtient Buffer Size.
     * 
     * @deprecated La méthode getBufferSize() n'est pas autorisée.
     * @return int.
     */
    @Override
    @Deprecated
    public int getBufferSize() {
        // Gated like the other buffer controls, even though it only reads a value.
        if (JadeProtectedMode.isInProtectedMode()) {
            return getHttpResponse().getBufferSize();
        }
        throw new JadeErrorMethodNotAllowed(JadeHttpSession.class, "getBufferSize()");
    }

    /**
     * Obtient Character Encoding.
     * 
     * @return String.
     */
    @Override
    public String getCharacterEncoding() {
        // Forwards in every mode, so the charset is always readable; per the servlet API it is
        // ISO-8859-1 unless set otherwise.
        return getHttpResponse().getCharacterEncoding();
    }

    /**
     * Retourne la réponse HTTP originale.
     * <p>
     * Note : cette méthode ne doit pas être exposée ni autorisée, car elle permet de contourner tous les mécanismes de
     * la servlet Jade.
     * </p>
     * 
     * @return HttpServletResponse.
     */
    protected HttpServletResponse getHttpResponse() {
        // Uses the same begin and end pairing as the request wrapper: the mode is ended only by
        // the call that began it, so use inside protected code leaves the outer mode on.
        boolean wasInProtectedMode = JadeProtectedMode.isInProtectedMode();
        if (!wasInProtectedMode) {
            JadeProtectedMode.begin();
        }
        try {
            // Calls the gated getResponse override, which passes only because protected mode is
            // active here; finally restores the prior state even if the cast fails.
            return (HttpServletResponse) getResponse();
        } finally {
            if (!wasInProtectedMode) {
                JadeProtectedMode.end();
            }
        }
    }

    /**
     * Obtient Locale.
     * 
     * @deprecated La méthode getLocale() n'est pas autorisée.
     * @return Locale.
     */
    @Deprecated
    public Locale getLocale() {
        // The response locale is gated, while the request's getLocale forwards in any mode.
        if (JadeProtectedMode.isInProtectedMode()) {
            return getHttpResponse().getLocale();
        }
        throw new JadeErrorMethodNotAllowed(JadeHttpSession.class, "getLocale()");
    }

    /**
     * Obtient Output Stream.
     * 
     * @deprecated La méthode getOutputStream() n'est pas autorisée.
     * @exception java.io.IOException
     *                Exception.
     * 
     * @return ServletOutputStream.
     */
    @Deprecated
    public ServletOutputStream getOutputStream() throws IOException {
        // Per the servlet API getOutputStream and getWriter exclude each other; once one is used
        // the other throws IllegalStateException.
        if (JadeProtectedMode.isInProtectedMode()) {
            return getHttpResponse().getOutputStream();
        }
        throw new JadeErrorMethodNotAllowed(JadeHttpSession.class, "getOutputStream()");
    }

    /**
     * Obtient Response.
     * 
     * @return ServletResponse.
     */
    @Override
    public ServletResponse getResponse() {
        // This is the gate getHttpResponse opens; outside protected mode the raw response is never
        // handed out.
        if (JadeProtectedMode.isInProtectedMode()) {
            return super.getResponse();
        }
        throw new JadeErrorMethodNotAllowed(JadeHttpSession.class, "getResponse()");
    }

    /**
     * Obtient Writer.
     * 
     * @deprecated
     * @exception java.io.IOException
     *                Exception.
     * 
     * @return PrintWriter.
     */
    @Deprecated
    public PrintWriter getWriter() throws IOException {
        // Open in every mode, so text output is always possible; the charset is fixed when the
        // writer is first obtained.
        return getHttpResponse().getWriter();
    }

    /**
     * Tests Is Committed.
     * 
     * @deprecated La méthode isCommitted() n'est pas autorisée.
     * @return boolean.
     */
    @Override
    @Deprecated
    public boolean isCommitted() {
        // Gated, so code outside protected mode cannot check whether the response is committed.
        if (JadeProtectedMode.isInProtectedMode()) {
            return getHttpResponse().isCommitted();
        }
        throw new JadeErrorMethodNotAllowed(JadeHttpSession.class, "isCommitted()");
    }

    /**
     * Réinitialise.
     * 
     * @deprecated La méthode reset() n'est pas autorisée.
     */
    @Deprecated
    public void reset() {
        // Per the servlet API this clears buffered content, status and headers, and throws
        // IllegalStateException once the response is committed.
        if (JadeProtectedMode.isInProtectedMode()) {
            getHttpResponse().reset();
        } else {
            throw new JadeErrorMethodNotAllowed(JadeHttpSession.class, "reset()");
        }
    }

    /**
     * Réinitialise le buffer.
     * 
     * @deprecated La méthode resetBuffer() n'est pas autorisée.
     */
    @Deprecated
    public void resetBuffer() {
        // Clears only the buffered body, keeping status and headers.
        if (JadeProtectedMode.isInProtectedMode()) {
            getHttpResponse().resetBuffer();
        } else {
            throw new JadeErrorMethodNotAllowed(JadeHttpSession.class, "resetBuffer()");
        }
    }

    /**
     * Envoi une erreur.
     * 
     * @deprecated La méthode sendError() n'est pas autorisée.
     * @param sc
     *            int.
     * @exception java.io.IOException
     *                Exception.
     */
    @Deprecated
    public void sendError(int sc) throws IOException {
        // Per the servlet API sendError commits the response, and later writes are ignored.
        if (JadeProtectedMode.isInProtectedMode()) {
            getHttpResponse().sendError(sc);
        } else {
            throw new JadeErrorMethodNotAllowed(JadeHttpSession.class, "sendError(int)");
        }
    }

    /**
     * Envoi une erreur.
     * 
     * @deprecated La méthode sendError() n'est pas autorisée.
     * @param sc
     *            int.
     * @param message
     *            String.
     * @exception java.io.IOException
     *                Exception.
     */
    @Deprecated
    public void sendError(int sc, String message) throws IOException {
        // The message may appear in the container's error page.
        if (JadeProtectedMode.isInProtectedMode()) {
            getHttpResponse().sendError(sc, message);
        } else {
            throw new JadeErrorMethodNotAllowed(JadeHttpSession.class, "sendError(int, String)");
        }
    }

    /**
     * Redirection.
     * 
     * @deprecated La méthode sendRedirect() n'est pas autorisée.
     * @param location
     *            String.
     * @exception java.io.IOException
     *                Exception.
     */
    @Deprecated
    public void sendRedirect(String location) throws IOException {
        // Commits the response as a redirect; the container resolves a relative location against
        // the request.
        if (JadeProtectedMode.isInProtectedMode()) {
            getHttpResponse().sendRedirect(location);
        } else {
            throw new JadeErrorMethodNotAllowed(JadeHttpSession.class, "sendRedirect(String)");
        }
    }

    /**
     * Définit la taille du buffer.
     * 
     * @deprecated La méthode setBufferSize() n'est pas autorisée.
     * @param size
     *            int.
     */
    @Deprecated
    public void setBufferSize(int size) {
        // Per the servlet API this must precede any body output.
        if (JadeProtectedMode.isInProtectedMode()) {
            getHttpResponse().setBufferSize(size);
        } else {
            throw new JadeErrorMethodNotAllowed(JadeHttpSession.class, "setBufferSize(int)");
        }
    }

    /**
     * Définit la taille du contenu.
     * 
     * @deprecated La méthode setContentLength() n'est pas autorisée.
     * @param len
     *            int.
     */
    @Deprecated
    public void setContentLength(int len) {
        // Gated like the other header setters.
        if (JadeProtectedMode.isInProtectedMode()) {
            getHttpResponse().setContentLength(len);
        } else {
            throw new JadeErrorMethodNotAllowed(JadeHttpSession.class, "setContentLength(int)");
        }
    }

    /**
     * Définit le type du contenu.
     * 
     * @deprecated La méthode setContentType() n'est pas autorisée.
     * @param type
     *            String.
     */
    @Deprecated
    public void setContentType(String type) {
        // Per the servlet API a charset in type is ignored once getWriter has been called.
        if (JadeProtectedMode.isInProtectedMode()) {
            getHttpResponse().setContentType(type);
        } else {
            throw new JadeErrorMethodNotAllowed(JadeHttpSession.class, "setContentType(String)");
        }
    }

    /**
     * Définit Date Header.
     * 
     * @deprecated La méthode setDateHeader() n'est pas autorisée.
     * @param name
     *            String.
     * @param date
     *            long.
     */
    @Deprecated
    public void setDateHeader(String name, long date) {
        // Replaces any earlier value of the header, unlike addDateHeader.
        if (JadeProtectedMode.isInProtectedMode()) {
            getHttpResponse().setDateHeader(name, date);
        } else {
            throw new JadeErrorMethodNotAllowed(JadeHttpSession.class, "setDateHeader(String, long)");
        }
    }

    /**
     * Définit Header.
     * 
     * @deprecated La méthode setHeader() n'est pas autorisée.
     * @param name
     *            String.
     * @param value
     *            String.
     */
    @Override
    @Deprecated
    public void setHeader(String name, String value) {
        // Replaces all existing values of name.
        if (JadeProtectedMode.isInProtectedMode()) {
            getHttpResponse().setHeader(name, value);
        }
        else {
            throw new JadeErrorMethodNotAllowed(JadeHttpSession.class, "setHeader(String, String)");
        }
    }

    /**
     * Définit Int Header.
     * 
     * @deprecated La méthode setIntHeader() n'est pas autorisée.
     * @param name
     *            String.
     * @param value
     *            int.
     */
    @Deprecated
    public void setIntHeader(String name, int value) {
        // Replaces earlier values, unlike addIntHeader.
        if (JadeProtectedMode.isInProtectedMode()) {
            getHttpResponse().setIntHeader(name, value);
        } else {
            throw new JadeErrorMethodNotAllowed(JadeHttpSession.class, "setIntHeader(String, int)");
        }
    }

    /**
     * Définit Locale.
     * 
     * @deprecated La méthode setLocale() n'est pas autorisée.
     * @param locale
     *            Locale.
     */
    @Deprecated
    public void setLocale(Locale locale) {
        // Per the servlet API this may also set the charset from the container's locale mapping
        // unless one was already set.
        if (JadeProtectedMode.isInProtectedMode()) {
            getHttpResponse().setLocale(locale);
        } else {
            throw new JadeErrorMethodNotAllowed(JadeHttpSession.class, "setLocale(Locale)");
        }
    }

    /**
     * Définit Status.
     * 
     * @deprecated La méthode setStatus() n'est pas autorisée.
     * @param sc
     *            int.
     */
    @Deprecated
    public void setStatus(int sc) {
        // Unlike sendError, this sets the status without triggering the container's error page.
        if (JadeProtectedMode.isInProtectedMode()) {
            getHttpResponse().setStatus(sc);
        } else {
            throw new JadeErrorMethodNotAllowed(JadeHttpSession.class, "setStatus(int)");
        }
    }

    /**
     * Définit Status.
     * 
     * @deprecated La méthode setStatus() n'est pas autorisée car elle est dépréciée dans l'API.
     * @param sc
     *            int.
     * @param msg
     *            String.
     */
    @Deprecated
    public void setStatus(int sc, String msg) {
        // Refused in every mode, with no protected-mode path.
        throw new JadeErrorMethodNotAllowed(JadeHttpSession.class, "setStatus(int, String)");
    }
}
