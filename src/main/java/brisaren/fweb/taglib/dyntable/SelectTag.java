/*
 * Select input for a column. It registers itself with the enclosing ColumnTag on start, so nested
 * option tags can add entries to the input it obtains.
 */
package brisaren.fweb.taglib.dyntable;

import javax.servlet.jsp.JspException;

public final class SelectTag extends GenericInputTag {
    private static final long serialVersionUID = 1L;
    private String defaultValue = "";
    /**
     * wantBlank defaults to "true" and is set back to that value on release.
     */
    private String wantBlank = "true";

    @Override
    public int doEndTag() throws JspException {
        release();
        return super.doEndTag();
    }

    @Override
    public int doStartTag() throws JspException {
        // Registration has to come before the body, since nested option tags read getGenericInput
        // from this tag.
        registerInputTag();
        return super.doStartTag();
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getWantBlank() {
        return wantBlank;
    }

    @Override
    public void release() {
        super.release();
        wantBlank = "true";
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setWantBlank(String wantBlank) {
        this.wantBlank = wantBlank;
    }
}
