package brisaren.framework.servlets.widget;

import brisaren.framework.bean.FWViewBeanInterface;
import brisaren.globall.api.BISession;

import java.io.Serializable;

/**
 * View bean of the widgets (autocomplete over a service or a manager). On error its message is the JSON rendering of
 * the exception instead of HTML.
 */
public class FWJadeWidget extends JadeApplicationServiceReflection implements FWViewBeanInterface, Serializable {
    private static final long serialVersionUID = 1L;

    private String message = "";
    private String msgType = "";

    @Override
    public BISession getISession() {
        return getSession();
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public String getMsgType() {
        return msgType;
    }

    @Override
    public void setISession(BISession session) {
        setSession(session);
    }

    @Override
    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }
}
