/*
 * Abstract base for tree tags. It holds the data tree node and the defaut, doClientValidation and
 * name strings, all set through final accessors, and at the end tag it hands output to the
 * subclass's drawTag.
 */
package brisaren.fweb.taglib;

import brisaren.globall.util.JATreeNode;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

public abstract class FWTree extends TagSupport {

    /**
     * Starts as a new JATreeNode rather than null, so drawTag gets a node even when no data
     * attribute is given.
     */
    private JATreeNode data = new JATreeNode();

    private String defaut = "";

    private String doClientValidation = "";

    private String name = "";

    @Override
    public int doEndTag() throws JspTagException {
        try {
            // Any exception from drawTag, not only IOException, becomes a JspTagException holding
            // its text. Otherwise the rest of the page is evaluated.
            drawTag();
        } catch (Exception e) {
            throw new JspTagException("Error: " + e.toString());
        }

        return EVAL_PAGE;
    }

    abstract public void drawTag() throws IOException;

    public final JATreeNode getData() {
        return data;
    }

    public final String getDefaut() {
        return defaut;
    }

    public final String getDoClientValidation() {
        return doClientValidation;
    }

    public final String getName() {
        return name;
    }

    public final void setData(JATreeNode data) {
        this.data = data;
    }

    public final void setDefaut(String newDefaut) {
        defaut = newDefaut;
    }

    public final void setDoClientValidation(String newDoClientValidation) {
        doClientValidation = newDoClientValidation;
    }

    public final void setName(String newName) {
        name = newName;
    }

}
