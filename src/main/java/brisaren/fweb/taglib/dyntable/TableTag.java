/*
 * Outer tag of the dynamic table. Its start builds a Table from the framework session, this tag,
 * and the view bean stored as "viewBean" in the HTTP session. Nested ColumnTags register through
 * registerColumnTag, and their input tags register through the columns. At the end the Table
 * writes its markup to the page writer and the tag resets, so every nested registration must
 * happen between this tag's start and end.
 */
package brisaren.fweb.taglib.dyntable;

import brisaren.framework.bean.FWViewBeanInterface;
import brisaren.fweb.taglib.dyntable.util.Column;
import brisaren.fweb.taglib.dyntable.util.Table;
import brisaren.jade.log.JadeLogger;

import java.io.IOException;

import javax.servlet.jsp.JspException;

public final class TableTag extends GenericTag {
    private static final long serialVersionUID = 1L;
    private String border = "0";
    private String cellpadding = "0";
    private String cellspacing = "0";
    private String height = "110px";
    private String htmlClass = "";
    /**
     * getId and setId override the TagSupport versions and use this private field instead of the
     * inherited one.
     */
    private String id = "";
    /**
     * The button flags and readOnly are strings rather than booleans and are passed on exactly as
     * given.
     */
    private String m_showAddBtn = "true";
    private String m_showDelBtn = "true";
    /**
     * Null outside the start-to-end window; registerColumnTag and finalizeTag both dereference it.
     */
    private Table myTable = null;
    private String readOnly = "false";
    private String style = "";
    private String tabIndex = "";
    private String title = "";

    @Override
    public int doEndTag() throws JspException {
        finalizeTag();
        return super.doEndTag();
    }

    @Override
    public int doStartTag() throws JspException {
        try {
            // Passing this lets the Table read the attributes through the getters. If the
            // "viewBean" attribute is missing, null is passed.
            myTable = new Table(getSession(pageContext.getSession()), this,
                    (FWViewBeanInterface) pageContext.getSession().getAttribute("viewBean"));
        } catch (Exception e) {
            // Any failure, including a missing controller, becomes a JspException here, so no
            // column ever tries to register with a null table.
            JadeLogger.error(this, e);
            throw new JspException("_doStartTag : Unpossible to get framework session!");
        }
        return super.doStartTag();
    }

    private void finalizeTag() throws JspException {
        try {
            // Runs after every nested tag has ended, so all columns and inputs are registered by
            // this point.
            myTable.writeContent(pageContext.getOut());
        } catch (IOException e) {
            JadeLogger.error(this, e);
            throw new JspException("_finalizeTag : IO problem, unalbe to write content on the writer of the context!");
        } finally {
            // In a finally block so the tag is reset even when writing fails; only IOException is
            // converted, and other exceptions propagate after the reset.
            release();
        }
    }

    public String getBorder() {
        return border;
    }

    public String getCellpadding() {
        return cellpadding;
    }

    public String getCellspacing() {
        return cellspacing;
    }

    public String getHeight() {
        return height;
    }

    public String getHtmlClass() {
        return htmlClass;
    }

    public String getId() {
        return id;
    }

    public String getReadOnly() {
        return readOnly;
    }

    public String getShowAddBtn() {
        return m_showAddBtn;
    }

    public String getShowDelBtn() {
        return m_showDelBtn;
    }

    public String getStyle() {
        return style;
    }

    public String getTabIndex() {
        return tabIndex;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Called from ColumnTag.doStartTag; throws NullPointerException if called outside this tag's
     * start-to-end window.
     */
    public Column registerColumnTag(ColumnTag columnTag) {
        return myTable.registerColumnTag(columnTag);
    }

    @Override
    public void release() {
        super.release();

        border = "0";
        cellpadding = "0";
        cellspacing = "0";
        htmlClass = "";
        id = "";
        style = "";
        title = "";
        myTable = null;
        readOnly = "false";
        m_showAddBtn = "true";
        m_showDelBtn = "true";
    }

    public void setBorder(String border) {
        this.border = border;
    }

    public void setCellpadding(String cellpadding) {
        this.cellpadding = cellpadding;
    }

    public void setCellspacing(String cellspacing) {
        this.cellspacing = cellspacing;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setHtmlClass(String htmlClass) {
        this.htmlClass = htmlClass;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setReadOnly(String readOnly) {
        this.readOnly = readOnly;
    }

    public void setShowAddBtn(String showAddBtn) {
        m_showAddBtn = showAddBtn;
    }

    public void setShowDelBtn(String showDelBtn) {
        m_showDelBtn = showDelBtn;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public void setTabIndex(String tabIndex) {
        this.tabIndex = tabIndex;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
