/*
 * Contract shared by every view bean passed between framework actions and pages: the Brisaren
 * session plus the message and message type of the last operation. It extends Serializable, so
 * every implementation must be serializable too.
 */
package brisaren.framework.bean;

import brisaren.globall.api.BISession;

import java.io.Serializable;

/**
 * Bean échangé entre les actions du framework et les pages: il porte la session et le résultat de la dernière
 * opération (type "OK", "WARNING" ou "ERROR" et message).
 */
public interface FWViewBeanInterface extends Serializable {

    public BISession getISession();

    public String getMessage();

    public String getMsgType();

    public void setISession(BISession session);

    public void setMessage(String message);

    public void setMsgType(String msgType);
}
