/*
 * Renders an input of type text, and sets the type before the base start logic runs.
 */
package brisaren.fweb.taglib.html;

import javax.servlet.jsp.JspException;

public class BrisarenInputTextTag extends BrisarenBaseInputTag {
    private static final long serialVersionUID = 1L;
    private static final String TAG_TYPE = "text";

    @Override
    public int doStartTag() throws JspException {
        setType(BrisarenInputTextTag.TAG_TYPE);
        return super.doStartTag();
    }
}
