/*
 * Basic view bean that holds the Brisaren session and the outcome of the last operation as a
 * message and a message type, with no persistence. Both strings start empty, so a bean that was
 * never touched reads as having no message.
 */
package brisaren.framework.bean;

import brisaren.globall.api.BISession;

import java.io.Serializable;

/**
 * Bean de vue de base, sans persistance. Il est gardé dans la session HTTP: la session Brisaren n'est pas
 * sérialisée avec lui.
 */
public class FWViewBean implements FWViewBeanInterface, Serializable {
    private static final long serialVersionUID = 1L;

    private String message = "";
    private String msgType = "";
    /**
     * Transient, so after the bean is deserialized from the HTTP session this is null until
     * setISession is called again.
     */
    private transient BISession session = null;

    public FWViewBean() {
        super();
    }

    @Override
    public BISession getISession() {
        return session;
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
        this.session = session;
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
