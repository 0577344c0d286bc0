/*
 * Writes, when the tag closes, an IMPORT processing instruction binding the mytree prefix, used by
 * FWMenuContainer's mytree:TREEVIEW element, to jstreeview.htc under contextPath.
 */
package brisaren.fweb.taglib;

import javax.servlet.jsp.tagext.BodyTagSupport;

public final class FWMenuHTMLTag extends BodyTagSupport {

    private static final long serialVersionUID = 1L;
    private String contextPath = null;

    @Override
    public int doEndTag() throws javax.servlet.jsp.JspTagException {

        try {
            pageContext.getOut().write(
                    "<?IMPORT NAMESPACE=\"mytree\" IMPLEMENTATION=\"" + contextPath + "/htc/jstreeview.htc\"/>\n");
            return (EVAL_PAGE);
        } catch (java.io.IOException e) {
            throw new javax.servlet.jsp.JspTagException("IO Error: " + e.toString());
        }
    }

    public String getContextPath() {
        return contextPath;
    }

    public void setContextPath(String value) {
        contextPath = value;
    }
}
