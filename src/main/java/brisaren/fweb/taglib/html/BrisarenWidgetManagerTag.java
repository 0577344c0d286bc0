package brisaren.fweb.taglib.html;

import brisaren.jade.client.util.JadeStringUtil;

import javax.servlet.jsp.JspException;

/**
 * Gestion du widget de type Manager.
 * 
 */
public final class BrisarenWidgetManagerTag extends BrisarenAbstractWidgetTag {

    /**
     * Le nom de la classe du manager du widget
     */
    private String managerClassName = null;

    /**
     * Constructeur d'un tag widget sous forme de Manager
     */
    public BrisarenWidgetManagerTag() {
        super();
    }

    @Override
    public int doEndTag() throws JspException {
        StringBuilder notationContent = new StringBuilder();
        // Values are delimited by the broken bar U+00A6 instead of quotes, e.g.
        // "manager:¦pkg.MyManager¦,". This lets the notation sit inside the double-quoted
        // data-g-autocomplete attribute. The common parameters follow.
        notationContent.append("manager:\u00a6").append(getManagerClassName()).append("\u00a6,");
        notationContent.append(getCommonNotationParams());
        getParent().setNotationContent(notationContent.toString());

        return super.doEndTag();
    }

    @Override
    public int doStartTag() throws JspException {
        // validation du tag

        // validation du nom de la classe du manager
        if (JadeStringUtil.isEmpty(managerClassName)) {
            throw new JspException("Brisaren widget service definition, no manager classname defined!");
        }

        // validation de l'existance de la classe
        try {
            // The manager class itself serves as the search model, so criteria setters are looked
            // up on the manager.
            setSearchModelClass(Class.forName(managerClassName));
            if (getSearchModelClass() == null) {
                throw new JspException(
                        "Brisaren widget manager definition, unable to find search model class for the manager ("
                                + managerClassName + ")!");
            }
        } catch (ClassNotFoundException e) {
            // The ClassNotFoundException is not chained; only the class name is reported.
            throw new JspException("Brisaren widget service definition, manager classname (" + managerClassName
                    + ") defined is not in ClassPath!");
        }

        return super.doStartTag();
    }

    /**
     * Getter
     */
    public String getManagerClassName() {
        return managerClassName;
    }

    /**
     * Setter
     */
    public void setManagerClassName(String managerClassName) {
        this.managerClassName = managerClassName;
    }

}
