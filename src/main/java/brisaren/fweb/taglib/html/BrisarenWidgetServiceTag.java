/*
 * Widget tag that ties the autocomplete to one method of a service class. doStartTag loads the
 * class by name and takes the search model class from the named method before the base tag
 * continues. doEndTag encodes the service class, the method name and the common parameters from
 * the base tag into notation text. It hands that text to its parent through setNotationContent.
 */
package brisaren.fweb.taglib.html;

import brisaren.jade.client.util.JadeStringUtil;

import javax.servlet.jsp.JspException;

/**
 * Gestion du widget de type Service.
 * 
 */
public final class BrisarenWidgetServiceTag extends BrisarenAbstractWidgetTag {

    /**
     * Le nom de la classe du service à invoquer
     */
    private String className = null;

    /**
     * Le nom de la methode du service à invoquer
     */
    private String methodName = null;

    /**
     * Constructeur du tag brisaren
     */
    public BrisarenWidgetServiceTag() {
        super();
    }

    @Override
    public int doEndTag() throws JspException {
        StringBuilder notationContent = new StringBuilder();
        // Each value is framed by the broken-bar character U+00A6 and followed by a comma, e.g.
        // className "a.B" gives "service:¦a.B¦,".
        notationContent.append("service:\u00a6").append(getClassName()).append("\u00a6,");
        notationContent.append("method:\u00a6").append(getMethodName()).append("\u00a6,");
        notationContent.append(getCommonNotationParams());

        getParent().setNotationContent(notationContent.toString());

        return super.doEndTag();
    }

    @Override
    public int doStartTag() throws JspException {
        // validation du tag

        // validation du nom de la classe du service
        if (JadeStringUtil.isEmpty(className)) {
            throw new JspException("Brisaren widget service definition, no service classname defined!");
        }
        // validation de la méthode defini
        if (JadeStringUtil.isEmpty(methodName)) {
            throw new JspException("Brisaren widget service definition, no service method defined!");
        }

        // validation de l'existance de la classe
        try {
            Class<?> serviceClass = Class.forName(className);
            // Class.getMethods lists public methods, inherited ones included; the loop stops at
            // the first whose name matches because that sets the search model class, and with
            // overloaded names Java does not fix which one comes first.
            for (int i = 0; (i < serviceClass.getMethods().length) && (getSearchModelClass() == null); i++) {
                if (methodName.equals(serviceClass.getMethods()[i].getName())) {
                    // The method's return type becomes the search model class on which criteria
                    // tags later look for setters.
                    setSearchModelClass(serviceClass.getMethods()[i].getReturnType());

                    if (serviceClass.getMethods()[i].getParameterTypes().length != 1) {
                        throw new JspException("Brisaren widget service definition, the method (" + methodName
                                + ") of the service (" + className + ") doesn't have a unique parameter!");
                    }

                    // isAssignableFrom on the return type requires the single parameter to be that
                    // type or a subtype, so a method returning M must take an M; a void method
                    // fails here.
                    if (!getSearchModelClass().isAssignableFrom(serviceClass.getMethods()[i].getParameterTypes()[0])) {
                        throw new JspException("Brisaren widget service definition, the method (" + methodName
                                + ") of the service (" + className
                                + ") doesn't have a parameter that match the return type defined as ("
                                + getSearchModelClass() + ")!");
                    }
                }
            }
            // Reached with null when no public method of that name exists.
            if (getSearchModelClass() == null) {
                throw new JspException(
                        "Brisaren widget service definition, unable to find search model class for the service ("
                                + className + ") and for method (" + methodName + ")!");
            }

        } catch (ClassNotFoundException e) {
            throw new JspException("Brisaren widget service definition, the class defined for the service (" + className
                    + ") is not in the ClassPath!");
        }

        return super.doStartTag();
    }

    /**
     * Getter
     */
    public String getClassName() {
        return className;
    }

    /**
     * Getter
     */
    public String getMethodName() {
        return methodName;
    }

    @Override
    public void release() {
        super.release();
        methodName = null;
        className = null;
    }

    /**
     * Setter
     */
    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * Setter
     */
    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

}
