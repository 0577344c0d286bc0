/*
 * Iterates a Collection or Iterator inside a JSP page, exposing each element as a page attribute
 * named by var while the body is rendered once per element. doStartTag builds the iterator.
 * prepareNext advances it and sets or removes the attribute. doAfterBody flushes each buffered
 * pass of the body before advancing again.
 */
package brisaren.fweb.taglib;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

public final class BrisarenForEachTag extends BodyTagSupport {
    private static final long serialVersionUID = 1L;
    private Object items;
    private String var;

    private transient Iterator itemsIterator;

    public int doAfterBody() throws JspException {

        BodyContent body = getBodyContent();
        try {
            JspWriter out = body.getEnclosingWriter();
            out.println(body.getString());
            // Clearing the buffer stops the next pass from repeating this pass's output.
            body.clearBody();
        } catch (IOException e) {
            throw new JspException("Unable to write body content: " + e.toString());
        }
        return prepareNext();
    }

    @Override
    public int doStartTag() throws JspException {

        // A null items value, or any other type, falls through to the exception. A passed Iterator
        // is consumed directly and is not restarted.
        if (items instanceof Collection) {
            itemsIterator = ((Collection) items).iterator();
        } else if (items instanceof Iterator) {
            itemsIterator = (Iterator) items;
        } else {
            throw new JspException("Not a valid collection or iterator: " + items);
        }
        // EVAL_BODY_AGAIN has the same value as EVAL_BODY_BUFFERED, so a non-empty source gets the
        // buffered body content that doAfterBody reads. An empty source returns SKIP_BODY at once,
        // and doAfterBody never runs.
        return prepareNext();

    }

    public Object getItems() {
        return items;
    }

    public String getVar() {
        return var;
    }

    public int prepareNext() {
        if (itemsIterator.hasNext()) {
            pageContext.setAttribute(var, itemsIterator.next());
            return EVAL_BODY_AGAIN;
        } else {
            pageContext.removeAttribute(var);
            return SKIP_BODY;
        }
    }

    @Override
    public void release() {
        items = null;
        var = null;
        itemsIterator = null;
    }

    public void setItems(Object items) {
        this.items = items;
    }

    public void setVar(String var) {
        this.var = var;
    }

}
