/*
 * Adds one fixed option to the enclosing select. On start it passes itself to the parent input's
 * Select, which can read value and libelle through the getters. The parent must be an input tag
 * whose GenericInput is a Select, or the cast fails.
 */
package brisaren.fweb.taglib.dyntable;

import brisaren.fweb.taglib.dyntable.util.Select;

import javax.servlet.jsp.JspException;

public final class OptionTag extends GenericInputTag {
    private static final long serialVersionUID = 1L;
    private String libelle = "";

    @Override
    public int doEndTag() throws JspException {
        release();
        return super.doEndTag();
    }

    @Override
    public int doStartTag() throws JspException {
        ((Select) ((GenericInputTag) getParent()).getGenericInput()).registerOption(this);
        return super.doStartTag();
    }

    public String getLibelle() {
        return libelle;
    }

    @Override
    public void release() {
        super.release();

        libelle = "";
    }

    public void setLibelle(String libelle) {
        this.libelle = libelle;
    }
}
