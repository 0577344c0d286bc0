/*
 * Renders an input of type hidden. The type is set before super.doStartTag, so init and rendering
 * see it.
 */
package brisaren.fweb.taglib.html;

import javax.servlet.jsp.JspException;

public final class BrisarenInputHiddenTag extends BrisarenBaseInputTag {
    private static final long serialVersionUID = 1L;
    private static final String TAG_TYPE = "hidden";

    @Override
    public int doStartTag() throws JspException {
        setType(BrisarenInputHiddenTag.TAG_TYPE);
        return super.doStartTag();
    }
}
