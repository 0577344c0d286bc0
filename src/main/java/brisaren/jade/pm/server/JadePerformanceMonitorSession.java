/*
 * Holds one measuring session: a map from collect type to the JadePerformanceMonitorCollect
 * grouping its records, plus the session id that names it. JadePerformanceMonitorConfiguration's
 * openSession creates it for a thread, start and stop fill and empty the collects, and
 * closeSession clears them. dumpData nests each collect's own dump, which nests each record's,
 * into one sorted tree.
 */
package brisaren.jade.pm.server;

import brisaren.jade.dump.JadeDumpable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Session contenant la liste des enregistrement pour montrer les valeurs des performances.
 */
public class JadePerformanceMonitorSession implements Serializable, JadeDumpable {

    private static final long serialVersionUID = 1L;

    /**
     * Keyed by collect type string, such as the configuration's layer or method prefixes; start
     * adds an entry the first time a type is recorded in this session.
     */
    private Map collects = new HashMap();
    private String sessionID = null;

    /**
     * Constructor for JadePerformanceMonitorSession.
     */
    public JadePerformanceMonitorSession(final String setSessionID) {
        super();
        // The id is also what equals and hashCode use, so it must not be null.
        sessionID = setSessionID;
    }

    /**
     * JadeDumpable methods
     */

    /**
     * @see brisaren.jade.dump.JadeDumpable#dumpData()
     */
    @Override
    public final TreeMap dumpData() {
        TreeMap mainInfos = new TreeMap();

        mainInfos.put("01.ClassName", getClass().getName());
        mainInfos.put("02.SessionID", getSessionID());

        // Collects go into a TreeMap so the dump lists collect types sorted even though the source
        // map is a HashMap.
        TreeMap subInfos = new TreeMap();
        mainInfos.put("03.Records", subInfos);

        Iterator iter = getCollects().entrySet().iterator();
        Map.Entry entry = null;
        JadePerformanceMonitorCollect collect = null;
        while (iter.hasNext()) {
            entry = (Map.Entry) iter.next();

            collect = (JadePerformanceMonitorCollect) entry.getValue();
            subInfos.put(entry.getKey(), collect.dumpData());
        }

        return mainInfos;
    }

    /**
     * @see java.lang.Object#equals(Object)
     */
    @Override
    public final boolean equals(final Object anObject) {
        if (anObject == null) {
            return false;
        }
        if (anObject == this) {
            return true;
        }

        // A String matches when it equals the session id, so a session can be compared directly
        // with its id text.
        if (String.class.isAssignableFrom(anObject.getClass())) {
            return getSessionID().equals((String) anObject);
        } else if (JadePerformanceMonitorSession.class.isAssignableFrom(anObject.getClass())) {
            return getSessionID().equals(((JadePerformanceMonitorSession) anObject).getSessionID());
        } else {
            return false;
        }
    }

    /**
     * Returns the collects.
     * @return Map
     * @see brisaren.jade.pm.server.JadePerformanceMonitorSession#collects
     */
    public final Map getCollects() {
        // Returns the live map; callers add and clear collects through it.
        return collects;
    }

    /**
     * Returns the sessionID.
     * @return String
     * @see brisaren.jade.pm.server.JadePerformanceMonitorSession#sessionID
     */
    public final String getSessionID() {
        return sessionID;
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        return getSessionID().hashCode();
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public final String toString() {
        return getSessionID();
    }

}
