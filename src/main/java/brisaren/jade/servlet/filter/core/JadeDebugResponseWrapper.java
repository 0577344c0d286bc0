/*
 * Records what a servlet does to its response, so a debugging filter can read it back later, while
 * each call is still made on the wrapped response. The values it keeps are the headers, cookies,
 * status, error, redirect target, content type and content length. Each overriding method forwards
 * its arguments to the response given to the constructor and copies them into a field, and the
 * getters return those fields. Values that are never set keep their starting markers: -1 for the
 * numeric fields and an empty string for the text fields. The recorded state belongs to one
 * instance, so each response needs its own wrapper.
 */
package brisaren.jade.servlet.filter.core;

import brisaren.jade.client.util.JadeDateUtil;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public final class JadeDebugResponseWrapper extends HttpServletResponseWrapper {
    /**
     * Stays -1 until setContentLength runs, which tells "never set" apart from a real length of 0.
     */
    private long contentLength = -1L;
    private String contentType = "";
    /**
     * Cookies in the order addCookie received them, duplicates included; getCookies hands out this
     * same list object.
     */
    private List cookies = new LinkedList();
    /**
     * Stays -1 until a sendError overload runs; statusCode is tracked separately, so sending an
     * error leaves statusCode unchanged.
     */
    private int errorCode = -1;
    private String errorMessage = "";
    /**
     * Maps a header name to the last value recorded for it, since both add and set call put. For
     * example, addHeader("X","1") then addHeader("X","2") sends both values but keeps only "2"
     * here. Keys are case-sensitive, so "Content-Type" and "content-type" become separate entries.
     * Date headers are stored as formatted text and int headers as decimal strings.
     */
    private Map headers = new HashMap();
    /**
     * This is the same object passed to super, and every override below calls it directly.
     */
    private HttpServletResponse httpResponse = null;
    private String redirectedTo = "";
    private int statusCode = -1;
    private String statusMessage = "";

    /**
     * Instancie une JadeDebugResponseWrapper.
     */
    public JadeDebugResponseWrapper(HttpServletResponse response) {
        super(response);
        httpResponse = response;
    }

    /*
     * (non-Javadoc)
     * @see javax.servlet.http.HttpServletResponse#addCookie(javax.servlet.http.Cookie)
     */
    public void addCookie(Cookie cookie) {
        httpResponse.addCookie(cookie);
        cookies.add(cookie);
    }

    /*
     * (non-Javadoc)
     * @see javax.servlet.http.HttpServletResponse#addDateHeader(java.lang.String, long)
     */
    public void addDateHeader(String header, long value) {
        httpResponse.addDateHeader(header, value);
        // The map gets a display string from JadeDateUtil instead of the millisecond value, so the
        // raw long cannot be read back from headers.
        headers.put(header, JadeDateUtil.getFormattedDateTimeMillis(new Date(value)));
    }

    /*
     * (non-Javadoc)
     * @see javax.servlet.http.HttpServletResponse#addHeader(java.lang.String, java.lang.String)
     */
    @Override
    public void addHeader(String header, String value) {
        httpResponse.addHeader(header, value);
        headers.put(header, value);
    }

    /*
     * (non-Javadoc)
     * @see javax.servlet.http.HttpServletResponse#addIntHeader(java.lang.String, int)
     */
    public void addIntHeader(String header, int value) {
        httpResponse.addIntHeader(header, value);
        headers.put(header, Integer.toString(value));
    }

    /**
     * Returns the contentLength.
     * 
     * @return long
     */
    public long getContentLength() {
        return contentLength;
    }

    /**
     * Returns the contentType.
     * 
     * @return String
     */
    public String getContentType() {
        return contentType;
    }

    /**
     * Returns the cookies.
     * 
     * @return List
     */
    public List getCookies() {
        return cookies;
    }

    /**
     * Returns the errorCode.
     * 
     * @return int
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Returns the errorMessage.
     * 
     * @return String
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Returns the headers.
     * 
     * @return Map
     */
    public Map getHeaders() {
        return headers;
    }

    /**
     * Returns the redirectedTo.
     * 
     * @return String
     */
    public String getRedirectedTo() {
        return redirectedTo;
    }

    /**
     * Returns the statusCode.
     * 
     * @return int
     */
    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Returns the statusMessage.
     * 
     * @return String
     */
    public String getStatusMessage() {
        return statusMessage;
    }

    /*
     * (non-Javadoc)
     * @see javax.servlet.http.HttpServletResponse#sendError(int)
     */
    public void sendError(int code) throws IOException {
        // The code is recorded before delegating, so it is kept even if the wrapped sendError
        // throws, for example an IllegalStateException on an already committed response.
        errorCode = code;
        httpResponse.sendError(code);
    }

    /*
     * (non-Javadoc)
     * @see javax.servlet.http.HttpServletResponse#sendError(int, java.lang.String)
     */
    public void sendError(int code, String message) throws IOException {
        // Only this overload sets errorMessage; the one-argument form leaves whatever message was
        // recorded before, initially "".
        errorCode = code;
        errorMessage = message;
        httpResponse.sendError(code, message);
    }

    /*
     * (non-Javadoc)
     * @see javax.servlet.http.HttpServletResponse#sendRedirect(java.lang.String)
     */
    public void sendRedirect(String url) throws IOException {
        // The redirect target is stored before delegating, so it stays recorded even when the
        // wrapped call throws.
        redirectedTo = url;
        httpResponse.sendRedirect(url);
    }

    /*
     * (non-Javadoc)
     * @see javax.servlet.ServletResponse#setContentLength(int)
     */
    public void setContentLength(int length) {
        // The int is widened into the long field, so any length the servlet passes fits without
        // change.
        contentLength = length;
        httpResponse.setContentLength(length);
    }

    /*
     * (non-Javadoc)
     * @see javax.servlet.ServletResponse#setContentType(java.lang.String)
     */
    public void setContentType(String type) {
        contentType = type;
        httpResponse.setContentType(type);
    }

    /*
     * (non-Javadoc)
     * @see javax.servlet.http.HttpServletResponse#setDateHeader(java.lang.String, long)
     */
    public void setDateHeader(String header, long value) {
        httpResponse.setDateHeader(header, value);
        headers.put(header, JadeDateUtil.getFormattedDateTimeMillis(new Date(value)));
    }

    /*
     * (non-Javadoc)
     * @see javax.servlet.http.HttpServletResponse#setHeader(java.lang.String, java.lang.String)
     */
    @Override
    public void setHeader(String header, String value) {
        httpResponse.setHeader(header, value);
        headers.put(header, value);
    }

    /*
     * (non-Javadoc)
     * @see javax.servlet.http.HttpServletResponse#setIntHeader(java.lang.String, int)
     */
    public void setIntHeader(String header, int value) {
        httpResponse.setIntHeader(header, value);
        headers.put(header, Integer.toString(value));
    }

    /*
     * (non-Javadoc)
     * @see javax.servlet.http.HttpServletResponse#setStatus(int)
     */
    public void setStatus(int code) {
        statusCode = code;
        httpResponse.setStatus(code);
    }

    /*
     * (non-Javadoc)
     * @see javax.servlet.http.HttpServletResponse#setStatus(int, java.lang.String)
     */
    @Deprecated
    public void setStatus(int code, String message) {
        // This deprecated overload is recorded just like setStatus(int), and it also keeps the
        // message for getStatusMessage.
        statusCode = code;
        statusMessage = message;
        httpResponse.setStatus(code, message);
    }
}
