/*
 * Plain text input tag for a column. It registers itself with the enclosing ColumnTag on start,
 * adds a type attribute to the shared input attributes, and resets everything when the tag ends.
 */
package brisaren.fweb.taglib.dyntable;

import javax.servlet.jsp.JspException;

public final class InputTextTag extends GenericInputTag {
    private static final long serialVersionUID = 1L;
    private String type = "";

    @Override
    public int doEndTag() throws JspException {
        release();
        return super.doEndTag();
    }

    @Override
    public int doStartTag() throws JspException {
        registerInputTag();
        return super.doStartTag();
    }

    public String getType() {
        return type;
    }

    @Override
    public void release() {
        super.release();

        type = "";
    }

    public void setType(String type) {
        this.type = type;
    }
}
