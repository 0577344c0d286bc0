/*
 * Shared base of the input tags nested in a column. It holds the common HTML attributes as
 * strings, plus the GenericInput returned when a subclass calls registerInputTag from its start
 * tag. Option tags reach the enclosing input's object through getGenericInput, so it must be set
 * before their bodies run.
 */
package brisaren.fweb.taglib.dyntable;

import brisaren.fweb.taglib.dyntable.util.GenericInput;

public abstract class GenericInputTag extends GenericTag {
    /**
     * Stays null until registerInputTag runs; subclasses that never call it, such as the option
     * tags, keep null here.
     */
    private GenericInput genericInput = null;
    private String htmlClass = "";
    private String name = "";
    private String onchange = "";
    private String readonly = "false";
    private String style = "";
    private String value = "";

    public final GenericInput getGenericInput() {
        return genericInput;
    }

    public final String getHtmlClass() {
        return htmlClass;
    }

    public final String getName() {
        return name;
    }

    public final String getOnchange() {
        return onchange;
    }

    public final String getReadonly() {
        return readonly;
    }

    public final String getStyle() {
        return style;
    }

    public final String getValue() {
        return value;
    }

    /**
     * The direct parent must be a started ColumnTag. Otherwise the cast fails, or a
     * NullPointerException is thrown when that column has no Column yet.
     */
    protected final void registerInputTag() {
        genericInput = ((ColumnTag) getParent()).registerInputTag(this);
    }

    @Override
    public void release() {
        // Restores the field defaults, so a reused handler starts with empty attributes and
        // readonly set to "false"; the superclass reset also clears the parent.
        super.release();

        htmlClass = "";
        name = "";
        onchange = "";
        readonly = "false";
        style = "";
        value = "";
        genericInput = null;
    }

    public void setHtmlClass(String htmlClass) {
        this.htmlClass = htmlClass;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOnchange(String onchange) {
        this.onchange = onchange;
    }

    public void setReadonly(String readonly) {
        this.readonly = readonly;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
