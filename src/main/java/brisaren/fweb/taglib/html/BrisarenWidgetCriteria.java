/*
 * Child tag of a widget service or manager tag that declares one search criterion for the
 * autocomplete. doStartTag checks that criteria and label are set and that the direct parent is a
 * BrisarenAbstractWidgetTag. doEndTag confirms that the parent's search model class has a matching
 * String setter. It then registers either a constant criterion or a user-driven one with its hint
 * label, and finally resets its own attributes.
 */
package brisaren.fweb.taglib.html;

import brisaren.framework.controller.FWController;
import brisaren.globall.db.BSession;
import brisaren.jade.client.util.JadeStringUtil;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Définition d'un critère pour un auto-complete widget
 * 
 */
public final class BrisarenWidgetCriteria extends TagSupport {

    private String criteria = null;

    private String fixedValue = null;

    private String label = null;

    /**
     * Constructeur du tag brisaren
     */
    public BrisarenWidgetCriteria() {
        super();
    }

    @Override
    public int doEndTag() throws JspException {
        // doStartTag has already rejected any parent that is not a BrisarenAbstractWidgetTag.
        BrisarenAbstractWidgetTag parentTag = (BrisarenAbstractWidgetTag) getParent();

        // test si le critère d'autocomplete existe dans le searchModel
        try {
            // The setter name is built by capitalising the first letter: criteria "nom" looks up a
            // public setNom(String), inherited ones included; only the presence of the method
            // matters, and the returned Method is not kept.
            parentTag.getSearchModelClass().getMethod(
                    "set" + criteria.substring(0, 1).toUpperCase() + criteria.substring(1), String.class);
        } catch (SecurityException e) {
            throw new JspException("Unable to add criteria to Brisaren Widget, method set of the criteria (" + criteria
                    + ") in the search model (" + parentTag.getSearchModelClass().getName()
                    + "), security problem!", e);
        } catch (NoSuchMethodException e) {
            throw new JspException("Unable to add criteria to Brisaren Widget, the method set of the criteria ("
                    + criteria + ") in the search model (" + parentTag.getSearchModelClass().getName()
                    + ") doesn't exists!", e);
        }

        // ajout du critère au widget
        if (!JadeStringUtil.isEmpty(fixedValue)) {
            // With a fixed value the criterion is sent as a constant pair, e.g. criteria "actif"
            // and fixedValue "1" give "actif=1", and no hint label is added.
            parentTag.addCstSearchCriterias(criteria + "=" + fixedValue);
        } else {
            parentTag.addSearchCriteria(criteria);
            // The label attribute is a translation key resolved through the session, so doStartTag
            // requires it even though only this branch uses it.
            parentTag.addHintLabel(getSession().getLabel(label));
        }

        // Clearing the attributes here means a reused instance must get criteria and label set
        // again before its next doStartTag, or validation fails.
        release();
        return super.doEndTag();
    }

    @Override
    public int doStartTag() throws JspException {
        // validation du tag
        if (JadeStringUtil.isEmpty(criteria)) {
            throw new JspException(
                    "Unable to add criteria to Brisaren Widget, the criteria to use in search model is not defined!");
        }

        if (JadeStringUtil.isEmpty(label)) {
            throw new JspException(
                    "Unable to add criteria to Brisaren Widget, the label to use in the alt of the widget is not defined!");
        }

        if ((getParent() != null) && (getParent() instanceof BrisarenAbstractWidgetTag)) {
            return super.doStartTag();
        } else {
            throw new JspException(
                    "Unable to add criteria to Brisaren Widget, the parent tag must be a Brisaren Widget Service or Manager Tag!");
        }
    }

    public String getCriteria() {
        return criteria;
    }

    public String getFixedValue() {
        return fixedValue;
    }

    public String getLabel() {
        return label;
    }

    protected BSession getSession() {
        // Requires an FWController stored in the HTTP session under "objController"; its session
        // is cast to BSession.
        return (BSession) ((FWController) pageContext.getSession().getAttribute("objController")).getSession();
    }

    @Override
    public void release() {
        super.release();
        criteria = null;
        fixedValue = null;
        label = null;
    }

    /**
     * Setter
     */
    public void setCriteria(String criteria) {
        this.criteria = criteria;
    }

    /**
     * Setter
     */
    public void setFixedValue(String fixedValue) {
        this.fixedValue = fixedValue;
    }

    /**
     * Setter
     */
    public void setLabel(String label) {
        this.label = label;
    }

}
