package brisaren.jade.pm.service.message;

import brisaren.jade.dump.JadeDumpable;

import java.io.Serializable;
import java.util.TreeMap;

/**
 * The Class JadePerformanceMonitorServiceMessage.
 */
public class JadePerformanceMonitorServiceMessage implements Serializable, JadeDumpable {

    /** Constant <code>serialVersionUID=1L</code> */
    private static final long serialVersionUID = 1L;

    /** SessionID */
    private String sessionID;

    /**
     * Instantiates a new jade performance monitor service message.
     * 
     * @param sessionID
     *            the session id
     */
    public JadePerformanceMonitorServiceMessage(String sessionID) {
        super();
        this.sessionID = sessionID;
    }

    /**
     * Gets the session id.
     * 
     * @return the session id
     */
    public final String getSessionID() {
        return this.sessionID;
    }

    /*
     * (non-Javadoc)
     * @see brisaren.jade.dump.JadeDumpable#dumpData()
     */
    @SuppressWarnings("unchecked")
    public TreeMap dumpData() {
        // Keys carry a numeric prefix so the TreeMap returns them in that order. Subclasses add
        // keys from "04." upward, so theirs sort after these.
        TreeMap data = new TreeMap();
        data.put("01.ClassName", this.getClass().getName());
        data.put("02.SessionID", this.getSessionID());
        return data;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        // Eliminate null objects
        if (o == null) {
            return false;
        }
        // Check the reference
        if (o == this) {
            return true;
        }
        // Check the class by type
        if (String.class.isAssignableFrom(o.getClass())) {
            // Equality rests on the session ID alone. A plain String holding that ID also counts
            // as equal.
            return this.getSessionID().equals(o);
        }
        // Check the class by type
        else if (JadePerformanceMonitorServiceMessage.class.isAssignableFrom(o.getClass())) {
            return this.getSessionID().equals(((JadePerformanceMonitorServiceMessage) o).getSessionID());
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Throws when the session ID is null. The facade never builds a message with one.
        return getSessionID().hashCode();
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return this.getSessionID();
    }

}
