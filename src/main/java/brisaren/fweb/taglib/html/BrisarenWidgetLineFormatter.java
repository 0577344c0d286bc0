/*
 * Child tag of a widget service or manager tag that passes a fixed line format to its parent:
 * doStartTag rejects an empty format or a parent that is not a BrisarenAbstractWidgetTag, and
 * doEndTag registers the format with that parent.
 */
package brisaren.fweb.taglib.html;

import brisaren.jade.client.util.JadeStringUtil;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Définition d'une mise en forme fixe pour un auto-complete widget
 * 
 */
public final class BrisarenWidgetLineFormatter extends TagSupport {

    private String format = null;

    /**
     * Constructeur du tag brisaren
     */
    public BrisarenWidgetLineFormatter() {
        super();
    }

    @Override
    public int doEndTag() throws JspException {
        // ajout du format de ligne au widget
        ((BrisarenAbstractWidgetTag) getParent()).registerLineFormat(getFormat());

        // Resets format to null, so a reused instance needs the attribute set again or the next
        // doStartTag throws.
        release();
        return super.doEndTag();
    }

    @Override
    public int doStartTag() throws JspException {
        // validation du tag
        if (JadeStringUtil.isEmpty(format)) {
            throw new JspException("Unable to add line format to widget service tag, the format is not defined!");
        }

        // Only the direct parent is checked; a formatter nested in another tag inside the widget
        // is rejected.
        if ((getParent() != null) && (getParent() instanceof BrisarenAbstractWidgetTag)) {
            return super.doStartTag();
        } else {
            throw new JspException(
                    "Unable to add line formatter to Brisaren Widget, the parent tag must be a Brisaren Widget Service or Manager Tag!");
        }
    }

    public String getFormat() {
        return format;
    }

    /**
     * @see javax.servlet.jsp.tagext.TagSupport#release()
     */
    @Override
    public void release() {
        super.release();
        format = null;
    }

    /**
     * Setter
     */
    public void setFormat(String format) {
        this.format = format;
    }

}
