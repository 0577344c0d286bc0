/*
 * Adds one code to the exclusion set of the nearest enclosing BrisarenOptionsCodesSystemsTag when
 * the tag starts. The code comes from the page attribute named by id, or otherwise from code.
 * Without such an ancestor, nothing happens.
 */
package brisaren.fweb.taglib.html;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

public final class BrisarenExcludeCodeTag extends BodyTagSupport {
    private static final long serialVersionUID = 1L;

    private String code;

    private String id;

    @Override
    public int doStartTag() throws JspException {
        Tag parent = TagSupport.findAncestorWithClass(this, BrisarenOptionsCodesSystemsTag.class);

        String cs;
        if (id != null) {
            cs = (String) pageContext.getAttribute(id);
        } else {
            cs = code;
        }

        if (parent != null) {
            ((BrisarenOptionsCodesSystemsTag) parent).addToExcluded(cs);
        }

        // Clearing both fields lets a reused instance choose id or code afresh; otherwise a
        // previous id would take priority over a new code.
        code = null;
        id = null;

        return super.doStartTag();
    }

    public String getCode() {
        return code;
    }

    public String getId() {
        return id;
    }

    protected String renderHtml() throws JspException {
        return "";
    }

    public void setCode(final String code) {
        this.code = code;
    }

    public void setId(final String id) {
        this.id = id;
    }
}
