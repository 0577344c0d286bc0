/*
 * JSP tag that finds an object in the request and writes its serialized form into the page. A
 * dotted objectName is resolved by taking the first segment as a request attribute and each later
 * segment as a bean property. The serialized string is then written raw, wrapped in a viewBean
 * element, or assigned to a window variable in a script block, depending on destination. The
 * object is resolved both when objectName is set and again in doStartTag.
 */
package brisaren.fweb.taglib.misc;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.serialization.JavaObjectSerializer;
import brisaren.jsp.util.BrisarenJSPBeanUtil;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

public final class SerializeObjectTag extends TagSupport {

    private String destination = null;
    private String objectName = null;
    private Object objectToSerialize = null;
    private String variableName = null;

    @Override
    public int doEndTag() throws JspTagException {

        // If resolution failed or gave null, nothing is written.
        if (objectToSerialize != null) {
            try {
                // Matching is case-insensitive; any other destination, including null, writes the
                // bare serialized string.
                if ("javascript".equalsIgnoreCase(destination)) {
                    pageContext.getOut().write(generateJavascript());
                } else if ("xml".equalsIgnoreCase(destination)) {
                    pageContext.getOut().write(generateXml());
                } else {
                    pageContext.getOut().write(getSerializedObject());
                }
            } catch (IOException e) {
                throw new JspTagException("Error: " + e.toString());
            }
        }

        // This is the inherited release, called after every end tag.
        release();

        return EVAL_PAGE;
    }

    @Override
    public int doStartTag() throws JspException {
        retrieveObject();
        return super.doStartTag();
    }

    private String generateJavascript() throws IOException {

        if (JadeStringUtil.isEmpty(variableName)) {
            // This exception is turned into a JspTagException by doEndTag.
            throw new IOException("the javascript variable name is not specified!");
        }

        StringBuffer sbOut = new StringBuffer();
        sbOut.append("<script language=\"JavaScript\">");
        // The serialized text is placed between single quotes as a JavaScript string literal
        // assigned to window.<variableName>.
        sbOut.append("window.").append(variableName).append("='").append(getSerializedObject()).append("';");
        sbOut.append("</script>");
        return sbOut.toString();
    }

    private String generateXml() throws IOException {
        StringBuffer sbOut = new StringBuffer();
        sbOut.append("<viewBean>");
        sbOut.append(getSerializedObject());
        sbOut.append("</viewBean>");
        return sbOut.toString();
    }

    public String getDestination() {
        return destination;
    }

    public String getObjectName() {
        return objectName;
    }

    private String getSerializedObject() throws IOException {
        return JavaObjectSerializer.convertObjectToHexa(objectToSerialize);
    }

    public String getVariableName() {
        return variableName;
    }

    private void retrieveObject() {

        // Cleared first so that a failed lookup leaves nothing to write.
        objectToSerialize = null;

        try {
            if (JadeStringUtil.isEmpty(objectName)) {
                // An empty name falls back to the viewBean request attribute.
                objectName = "viewBean";
            }

            // For example, viewBean.address.city reads the viewBean attribute, then its address
            // property, then that value's city property.
            String[] fields = objectName.split("\\.");

            // Get the root object from the request attributes
            Object currentObj = pageContext.getRequest().getAttribute(fields[0]);

            // Iterate other fields
            for (int i = 1; i < fields.length; i++) {
                currentObj = BrisarenJSPBeanUtil.getProperty(fields[i], currentObj);
            }

            objectToSerialize = currentObj;
        } catch (IllegalAccessException e) {
            JadeLogger.warn(this, e);
        } catch (InvocationTargetException e) {
            JadeLogger.warn(this, e);
        } catch (NoSuchMethodException e) {
            JadeLogger.warn(this, e);
        }
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
        // Resolves at once, against the request of the current pageContext.
        retrieveObject();
    }

    public void setVariableName(String variableName) {
        this.variableName = variableName;
    }
}
