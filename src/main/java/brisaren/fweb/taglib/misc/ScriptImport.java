/*
 * JSP tag that writes a script element whose src joins a context path, a base directory and a file
 * name. If no context path is set, the request's context path is used, and the base directory
 * defaults to /scripts/.
 */
package brisaren.fweb.taglib.misc;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.log.JadeLogger;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTagSupport;

public final class ScriptImport extends BodyTagSupport {

    private static final long serialVersionUID = 1L;
    /**
     * Reset to /scripts/ by release, which the constructor also calls.
     */
    private String m_basedir = null;

    /**
     * Null means the request's context path is used; release does not reset it.
     */
    private String m_contextpath = null;

    private String m_filename = null;

    /**
     * Constructor for ScriptImport
     */
    public ScriptImport() {
        super();
        release();
    }

    @Override
    public int doEndTag() throws JspException {

        JspWriter out = pageContext.getOut();

        try {
            // A blank file name writes a plain message into the page instead of a script element.
            if (JadeStringUtil.isBlank(m_filename)) {
                out.println("scriptimport: no filename specified.");
                return super.doEndTag();
            }

            HttpServletRequest req = (HttpServletRequest) pageContext.getRequest();

            String path = "";

            if (m_contextpath == null) {
                path = req.getContextPath();
            } else {
                path = m_contextpath;
            }

            // Plain concatenation with no separators added: "/app" + "/scripts/" + "util.js" gives
            // /app/scripts/util.js, so basedir has to carry its own slashes.
            String fullPath = path + m_basedir + m_filename;

            out.print("<script src=\"" + fullPath + "\" type=\"text/javascript\"></script>");
        } catch (IOException e) {
            JadeLogger.warn(this, e);
        }

        return super.doEndTag();
    }

    @Override
    public void release() {
        // Clears the file name and restores the default base directory.
        m_filename = null;
        m_basedir = "/scripts/";
    }

    /**
     * Sets the basedir
     *
     * @param basedir
     *            The basedir to set
     */
    public void setBasedir(String basedir) {
        m_basedir = basedir;
    }

    /**
     * Sets the context path
     *
     * @param path
     */
    public void setContextpath(String path) {
        m_contextpath = path;
    }

    /**
     * Sets the filename
     *
     * @param filename
     *            The filename to set
     */
    public void setFilename(String filename) {
        m_filename = filename;
    }

}
