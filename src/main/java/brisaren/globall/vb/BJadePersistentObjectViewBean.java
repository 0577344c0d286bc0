package brisaren.globall.vb;

import brisaren.framework.bean.FWViewBeanInterface;
import brisaren.globall.api.BISession;
import brisaren.globall.db.BIPersistentObject;
import brisaren.globall.db.BSessionUtil;
import brisaren.globall.db.BSpy;

/**
 * Classe de base pour tous les viewBean JADE.<br>
 * 
 * Tous les viewBean JADE utilisent cette classe comme viewbean de base.<br>
 * 
 */
public abstract class BJadePersistentObjectViewBean implements BIPersistentObject, FWViewBeanInterface {

    /** Messages d'erreurs */
    private String message = null;

    /** Message message (error, warn, info) */
    private String msgType = null;

    /** Session pour l'enregistrement propre des messages d'erreur */
    private BISession session = null;

    /**
     * Gets the session, or the session of the current thread context if none was set.<br>
     * 
     * @return BISession
     * @see brisaren.framework.bean.FWViewBeanInterface#getISession()
     */
    @Override
    public final BISession getISession() {
        // Falls back to the thread-context session on every call, so a session set later on that
        // thread is picked up.
        return session != null ? session : BSessionUtil.getSessionFromThreadContext();
    }

    /**
     * Messages d'erreurs.<br>
     * 
     * @return String
     */
    @Override
    public final String getMessage() {
        // message and msgType are plain holders. Nothing here checks that msgType is one of error,
        // warn or info.
        return message;
    }

    /**
     * Messages types (error, warn, info).<br>
     * 
     * @return String
     */
    @Override
    public final String getMsgType() {
        return msgType;
    }

    /**
     * Un objet espion.<br>
     * 
     * @return BSpy
     */
    abstract public BSpy getSpy();

    /**
     * Sets the session.<br>
     * 
     * @param newSession
     *            The session to set
     * @see brisaren.framework.bean.FWViewBeanInterface#setISession(BISession)
     */
    @Override
    public final void setISession(BISession newSession) {
        // Passing null does not leave the bean without a session, because getISession then returns
        // the thread-context session again.
        session = newSession;
    }

    /**
     * Messages d'erreurs.<br>
     * 
     * @param message
     *            Le nouveau message d'erreur
     */
    @Override
    public final void setMessage(String message) {
        this.message = message;
    }

    /**
     * Messages types (error, warn... etc)<br>
     * 
     */
    @Override
    public final void setMsgType(String msgType) {
        this.msgType = msgType;
    }
}
