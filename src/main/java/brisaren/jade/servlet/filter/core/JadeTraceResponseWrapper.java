/*
 * Writes error and redirect calls made on a response to the trace file before passing them to the
 * wrapped response; the request is kept only to name that file. An IOException from the wrapped
 * call is written to the trace with the error method and then swallowed. Callers therefore never
 * receive it, even though the signatures declare it. Other response methods pass through the base
 * wrapper without tracing.
 */
package brisaren.jade.servlet.filter.core;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public final class JadeTraceResponseWrapper extends HttpServletResponseWrapper {
    private HttpServletRequest httpRequest = null;
    private HttpServletResponse httpResponse = null;

    /**
     * Simple constructeur du wrapper.
     */
    public JadeTraceResponseWrapper(HttpServletRequest request, HttpServletResponse response) {
        super(response);
        httpRequest = request;
        httpResponse = response;
    }

    /*
     * (non-Javadoc)
     * @see javax.servlet.http.HttpServletResponse#sendError(int)
     */
    @Override
    public void sendError(int sc) throws IOException {
        // The call is traced before delegating, so the line is written even when the delegated
        // call then fails.
        JadeTraceFilterUtil.trace(httpRequest, "sendError(" + sc + ")");
        try {
            httpResponse.sendError(sc);
        } catch (IOException e) {
            // The exception is logged but not rethrown, so the caller carries on as if the error
            // had been sent.
            JadeTraceFilterUtil.error(httpRequest, e);
        }
    }

    /*
     * (non-Javadoc)
     * @see javax.servlet.http.HttpServletResponse#sendError(int, java.lang.String)
     */
    @Override
    public void sendError(int sc, String msg) throws IOException {
        JadeTraceFilterUtil.trace(httpRequest, "sendError(" + sc + ", " + msg + ")");
        try {
            httpResponse.sendError(sc, msg);
        } catch (IOException e) {
            JadeTraceFilterUtil.error(httpRequest, e);
        }
    }

    /*
     * (non-Javadoc)
     * @see javax.servlet.http.HttpServletResponse#sendRedirect(java.lang.String)
     */
    @Override
    public void sendRedirect(String location) throws IOException {
        JadeTraceFilterUtil.trace(httpRequest, "sendRedirect(" + location + ")");
        try {
            httpResponse.sendRedirect(location);
        } catch (IOException e) {
            JadeTraceFilterUtil.error(httpRequest, e);
        }
    }
}
