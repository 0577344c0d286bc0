/*
 * Writes a script that calls reloadMenuFrame(top.fr_menu, tab) when the tab is "options" or
 * "menu", and a yellow warning span for any other value. IOExceptions from writing are ignored,
 * and release restores the default tab.
 */
package brisaren.fweb.taglib.menu;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

public final class FWReloadMenuTag extends TagSupport {

    private static final long serialVersionUID = 1L;

    /**
     * Defaults to "options"; only the values accepted by validateTab reach the script.
     */
    private String m_tab = "options";
    private transient JspWriter out = null;

    public FWReloadMenuTag() {
        super();
    }

    @Override
    public int doEndTag() throws JspException {
        out = pageContext.getOut();
        if (!validateTab()) {
            try {
                out.write("<span color='yellow'>WARNING: invalid menu tab [" + m_tab + "].</span>");
            } catch (IOException e) {
            }
        } else {
            try {
                out.write("<script type=\"text/javascript\">" + "reloadMenuFrame(top.fr_menu, '" + m_tab + "');"
                        + "</script>");
            } catch (IOException e) {
            }
        }

        return Tag.EVAL_PAGE;
    }

    @Override
    public void release() {
        super.release();
        m_tab = "options";
    }

    public void setTab(String newTab) {
        m_tab = newTab;
    }

    /**
     * Matches exactly and case-sensitively; a null tab fails.
     */
    private boolean validateTab() {
        return ("options".equals(m_tab) || "menu".equals(m_tab));
    }
}
