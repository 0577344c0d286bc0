/*
 * Tracks the latest HTTP status of a response for monitoring, while forwarding each
 * status-changing call to the wrapped response. The status starts at 200, so a response that never
 * sets a status, never sends an error and never redirects is reported as 200. Each later call
 * overwrites the value, so getStatus returns the most recent code.
 */
package brisaren.jade.servlet.filter.core;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public final class JadeMonitorResponseWrapper extends HttpServletResponseWrapper {
    private HttpServletResponse httpResponse = null;
    /**
     * Starts at 200 so that a normal response, where nothing sets a status explicitly, is still
     * reported with a value.
     */
    private int status = 200;

    /**
     * Instancie une JadeMonitorResponseWrapper.
     */
    public JadeMonitorResponseWrapper(HttpServletResponse response) {
        super(response);
        httpResponse = response;
    }

    /**
     * Returns the status.
     * 
     * @return int
     */
    public int getStatus() {
        return status;
    }

    /*
     * (non-Javadoc)
     * @see javax.servlet.http.HttpServletResponse#sendError(int)
     */
    public void sendError(int sc) throws IOException {
        status = sc;
        httpResponse.sendError(sc);
    }

    /*
     * (non-Javadoc)
     * @see javax.servlet.http.HttpServletResponse#sendError(int, java.lang.String)
     */
    public void sendError(int sc, String msg) throws IOException {
        status = sc;
        httpResponse.sendError(sc, msg);
    }

    /*
     * (non-Javadoc)
     * @see javax.servlet.http.HttpServletResponse#sendRedirect(java.lang.String)
     */
    public void sendRedirect(String location) throws IOException {
        // sendRedirect takes no code, so 302 is recorded to match the temporary redirect the
        // servlet API sends.
        status = HttpServletResponse.SC_MOVED_TEMPORARILY;
        httpResponse.sendRedirect(location);
    }

    /*
     * (non-Javadoc)
     * @see javax.servlet.http.HttpServletResponse#setStatus(int)
     */
    public void setStatus(int sc) {
        status = sc;
        httpResponse.setStatus(sc);
    }

    /*
     * (non-Javadoc)
     * @see javax.servlet.http.HttpServletResponse#setStatus(int, java.lang.String)
     */
    public void setStatus(int sc, String sm) {
        status = sc;
        httpResponse.setStatus(sc, sm);
    }
}
