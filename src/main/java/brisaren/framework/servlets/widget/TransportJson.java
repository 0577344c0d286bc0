/*
 * Data carrier for a widget response: an error text, an error bean, a list of translated messages,
 * and the view bean either as an object or already serialized to a string. Each getter returns the
 * very reference its setter stored, with no copying or checks. Every field starts null, and
 * nothing enforces which combination is filled.
 */
package brisaren.framework.servlets.widget;

import brisaren.framework.bean.FWViewBeanInterface;
import brisaren.framework.bean.JadeErrorBean;
import brisaren.jade.log.business.renderer.JadeTranslatedMessage;

import java.util.List;

public final class TransportJson {
    private String error = null;
    private JadeErrorBean errorBean = null;
    private List<JadeTranslatedMessage> messages = null;
    private FWViewBeanInterface viewBean = null;
    private String viewBeanSerialized = null;

    public String getError() {
        return error;
    }

    public JadeErrorBean getErrorBean() {
        return errorBean;
    }

    public List<JadeTranslatedMessage> getMessages() {
        return messages;
    }

    public FWViewBeanInterface getViewBean() {
        return viewBean;
    }

    public String getViewBeanSerialized() {
        return viewBeanSerialized;
    }

    public void setError(final String error) {
        this.error = error;
    }

    public void setErrorBean(final JadeErrorBean errorBean) {
        this.errorBean = errorBean;
    }

    public void setMessages(final List<JadeTranslatedMessage> messages) {
        this.messages = messages;
    }

    public void setViewBean(final FWViewBeanInterface viewBean) {
        this.viewBean = viewBean;
    }

    public void setViewBeanSerialized(final String viewBeanSerialized) {
        this.viewBeanSerialized = viewBeanSerialized;
    }
}
