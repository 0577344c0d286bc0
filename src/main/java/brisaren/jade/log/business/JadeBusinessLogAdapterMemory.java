/*
 * Keeps business log sessions in memory, in a synchronized map keyed by each session's UUID.
 * Sessions are registered by addLogSession or by createLogSession, which builds a
 * JadeBusinessLogSessionMemory with a generated UUID. They are looked up and removed by UUID; the
 * overload that takes a session only reads its UUID. shutdown empties the map before the inherited
 * shutdown runs.
 */
package brisaren.jade.log.business;

import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.patterns.JadeAbstractService;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * L'adapter de gestion de la persistance des sessions de log en mémoire
 * 
 */
public final class JadeBusinessLogAdapterMemory extends JadeAbstractService implements JadeBusinessLogAdapter {

    /**
     * logSessions
     */
    private Map<String, JadeBusinessLogSession> logSessions = null;

    /**
     * Modificateur
     */
    public JadeBusinessLogAdapterMemory() {
        // Synchronized HashMap, so adding, creating and removing sessions lock on the map
        // itself.
        logSessions = Collections.synchronizedMap(new HashMap<String, JadeBusinessLogSession>());
    }

    /**
     * @see brisaren.jade.log.business.JadeBusinessLogAdapter#addLogSession(brisaren.jade.log.business.JadeBusinessLogSession)
     */
    @Override
    public JadeBusinessLogSession addLogSession(JadeBusinessLogSession logSession) {

        // A null session is neither stored nor rejected; the caller simply gets null back.
        if (logSession == null) {
            return null;
        }

        // A session whose UUID is already present replaces the stored one, so the map never holds
        // two sessions for one UUID and the newest instance wins.
        if (getLogSessions().containsKey(logSession.getUUID())) {
            removeLogSession(logSession.getUUID());
        }

        getLogSessions().put(logSession.getUUID(), logSession);
        return logSession;
    }

    /**
     * @see brisaren.jade.log.business.JadeBusinessLogAdapter#createLogSession()
     */
    @Override
    public JadeBusinessLogSession createLogSession() {
        // The new session gets its UUID from its own constructor, so the key it is stored under
        // always matches getUUID().
        JadeBusinessLogSession newLogSession = new JadeBusinessLogSessionMemory();
        getLogSessions().put(newLogSession.getUUID(), newLogSession);
        return newLogSession;
    }

    /**
     * @see brisaren.jade.log.business.JadeBusinessLogAdapter#getLogSession(java.lang.String)
     */
    @Override
    public JadeBusinessLogSession getLogSession(String uuid) {
        // Returns null when no session is stored under that UUID, just as it does after removal.
        return getLogSessions().get(uuid);
    }

    /**
     * Getter pour les sessions de log
     * 
     * @return les sessions de log
     */
    protected Map<String, JadeBusinessLogSession> getLogSessions() {
        return logSessions;
    }

    /**
     * @see brisaren.jade.patterns.JadeAbstractService#initialize(org.w3c.dom.Node)
     */
    @Override
    public synchronized void initialize(Node node) throws JadeInitializationException {

        // A null configuration node leaves the service uninitialized; the inherited initialize is
        // not called.
        if (node == null) {
            return;
        }

        super.initialize(node);
    }

    /**
     * @see brisaren.jade.log.business.JadeBusinessLogAdapter#removeLogSession(brisaren.jade.log.business.JadeBusinessLogSession)
     */
    @Override
    public JadeBusinessLogSession removeLogSession(JadeBusinessLogSession logSession) {
        if (logSession == null) {
            return null;
        }
        // Delegates to the UUID overload, so removal matches on key only. Any stored session with
        // the same UUID is removed, even if it is a different instance.
        return removeLogSession(logSession.getUUID());
    }

    /**
     * @see brisaren.jade.log.business.JadeBusinessLogAdapter#removeLogSession(java.lang.String)
     */
    @Override
    public JadeBusinessLogSession removeLogSession(String uuid) {
        // Returns the session that was removed, or null if nothing was stored under that UUID.
        return getLogSessions().remove(uuid);
    }

    /**
     * @see brisaren.jade.patterns.JadeAbstractService#shutdown()
     */
    @Override
    public void shutdown() {
        // All sessions are dropped before the inherited shutdown, so lookups after shutdown return
        // null.
        getLogSessions().clear();
        super.shutdown();
    }

    /**
     * @see brisaren.jade.patterns.JadeAbstractService#toString()
     */
    @Override
    public String toString() {
        return "Brisaren JADE Business Memory Log Adapter";
    }
}
