package brisaren.jade.pm.service.server;

import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.patterns.JadeAbstractService;

import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Node;

/**
 * Brisaren JADE Performance Monitor Service.
 */
public final class JadePerformanceMonitorService extends JadeAbstractService {

    /** Static singleton */
    private static JadePerformanceMonitorService singleton = null;
    static {
        // Built once in the static initializer, so getInstance never returns null.
        singleton = new JadePerformanceMonitorService();
    }

    /**
     * Gets the single instance of JadePerformanceMonitorService.
     * 
     * @return single instance of JadePerformanceMonitorService
     */
    public static JadePerformanceMonitorService getInstance() {
        return singleton;
    }

    /** Session Pool */
    private Map sessions = new TreeMap();

    /**
     * Instantiates a new jade performance monitor service.
     */
    private JadePerformanceMonitorService() {
        super();
    }

    /**
     * Adds a performance session record.
     * 
     * @param sessionID
     *            Session Identifier
     * @param collectType
     *            Specific collect type
     * @param token
     *            Specific collect token
     * @param duration
     *            Elapsed time
     * @param cpuDuration
     *            Elapsed CPU time
     */
    public synchronized void addRecord(String sessionID, String collectType, String token, long duration, long cpuDuration) {
        // Check parms
        if ((sessionID == null) || (collectType == null) || (token == null)) {
            // Incomplete records are dropped silently rather than raising, so bad input never
            // throws here.
            return;
        }
        // Check the session
        if (!getSessions().containsKey(sessionID)) {
            // Records for a session that was never opened, or that shutdown has cleared, are
            // discarded.
            return;
        }
        // Add a record to the session
        JadePerformanceMonitorServiceSession session = (JadePerformanceMonitorServiceSession) getSessions().get(
                sessionID);
        session.addRecord(collectType, token, duration, cpuDuration);
    }

    /**
     * Close performance session.
     * 
     * @param sessionID
     *            the session id
     * 
     * @return the jade performance monitor service session
     */
    public synchronized JadePerformanceMonitorServiceSession closeSession(String sessionID, String endDate, String endTime) {
        // Closing only stamps the end time. The session stays in the map until shutdown, so it can
        // still be read and its ID cannot be reopened. Returns null for an unknown ID.
        JadePerformanceMonitorServiceSession session = (JadePerformanceMonitorServiceSession) getSessions().get(
                sessionID);
        if (session != null) {
            session.closeSession(endDate, endTime);
        }
        return session;
    }

    public String getName() {
        return "Brisaren JADE Performance Monitor Service";
    }

    /**
     * Gets the performance session.
     * 
     * @param sessionID
     *            the session id
     * 
     * @return the session
     */
    public synchronized JadePerformanceMonitorServiceSession getSession(String sessionID) {
        return (JadePerformanceMonitorServiceSession) getSessions().get(sessionID);
    }

    /**
     * Gets the sessions.
     * 
     * @return the sessions
     */
    public Map getSessions() {
        return this.sessions;
    }

    /*
     * (non-Javadoc)
     * @see brisaren.jade.patterns.JadeAbstractService#initialize(org.w3c.dom.Node)
     */
    @Override
    public synchronized void initialize(Node xmlConfiguration) throws JadeInitializationException {
        // Check
        if (xmlConfiguration == null) {
            // With no configuration, the base class initialisation is skipped entirely.
            return;
        }
        // Initialize
        super.initialize(xmlConfiguration);
    }

    /**
     * Open performance session.
     * 
     * @param sessionID
     *            the session id
     * @param details
     *            the details
     * @param beginDate
     *            the session begin date
     * @param beginTime
     *            the session begin time
     * 
     * @return the jade performance monitor service session
     */
    public synchronized JadePerformanceMonitorServiceSession openSession(String sessionID, boolean details, String beginDate,
            String beginTime) {
        // Check the arguments
        if (sessionID == null) {
            return null;
        }
        // Check whether there is an existing object
        if (getSessions().containsKey(sessionID)) {
            // An existing ID, whether open or closed, is never replaced. The caller gets null and
            // the earlier session keeps its records.
            return null;
        }
        // Create the session
        JadePerformanceMonitorServiceSession session = new JadePerformanceMonitorServiceSession(sessionID, details,
                beginDate, beginTime);
        // Add the session
        getSessions().put(sessionID, session);
        return session;
    }

    /*
     * (non-Javadoc)
     * @see brisaren.jade.patterns.JadeAbstractService#shutdown()
     */
    @Override
    public synchronized void shutdown() {
        // Clear the sessions
        getSessions().clear();
        // Chain to super
        super.shutdown();
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return this.getName();
    }

}
