/*
 * Declares one column inside a table tag. On start it registers itself with the enclosing TableTag
 * and keeps the Column that comes back, and nested input tags then register through
 * registerInputTag on that Column. Title, property title and width are handed over with this tag
 * object and read back through the getters.
 */
package brisaren.fweb.taglib.dyntable;

import brisaren.fweb.taglib.dyntable.util.Column;
import brisaren.fweb.taglib.dyntable.util.GenericInput;

import javax.servlet.jsp.JspException;

public final class ColumnTag extends GenericTag {
    private static final long serialVersionUID = 1L;
    /**
     * Set only by doStartTag, and registerInputTag dereferences it, so input tags must sit inside
     * a column that has already started.
     */
    private Column column = null;
    private String propertyTitle = null;
    private String title = null;
    private String width = "100px";

    @Override
    public int doEndTag() throws JspException {
        release();
        return super.doEndTag();
    }

    @Override
    public int doStartTag() throws JspException {
        // Throws ClassCastException unless the direct parent is a TableTag, and that TableTag's
        // doStartTag must already have built its table.
        column = ((TableTag) getParent()).registerColumnTag(this);
        return super.doStartTag();
    }

    public String getPropertyTitle() {
        return propertyTitle;
    }

    public String getTitle() {
        return title;
    }

    public String getWidth() {
        return width;
    }

    public GenericInput registerInputTag(GenericInputTag inputTag) {
        return column.registerInputTag(inputTag);
    }

    @Override
    public void release() {
        super.release();

        propertyTitle = null;
        title = null;
        width = "100px";
        column = null;
    }

    public void setPropertyTitle(String propertyTitle) {
        this.propertyTitle = propertyTitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWidth(String width) {
        this.width = width;
    }
}
