package brisaren.jade.pm.service.message;

import java.util.TreeMap;

/**
 * The Class JadePerformanceMonitorServiceMessageAddRecord.
 */
public class JadePerformanceMonitorServiceMessageAddRecord extends JadePerformanceMonitorServiceMessage {

    /** Constant <code>serialVersionUID=1L</code> */
    private static final long serialVersionUID = 1L;

    /** Collect Type */
    private String collectType = null;

    /** CPU Duration */
    private long cpuDuration;

    /** Duration */
    private long duration;

    /** Token */
    private String token = null;

    /**
     * Instantiates a new jade performance monitor service message add record.
     * 
     * @param sessionID
     *            the session id
     * @param collectType
     *            the collect type
     * @param token
     *            the token
     * @param duration
     *            the duration
     * @param cpuDuration
     *            the cpu duration
     */
    public JadePerformanceMonitorServiceMessageAddRecord(String sessionID, String collectType, String token,
            long duration, long cpuDuration) {
        // Collect type and token may be null here. The server side drops such records without
        // raising.
        super(sessionID);
        this.collectType = collectType;
        this.token = token;
        this.duration = duration;
        this.cpuDuration = cpuDuration;
    }

    /**
     * Gets the collect type.
     * 
     * @return the collect type
     */
    public final String getCollectType() {
        return this.collectType;
    }

    /**
     * Gets the cpu duration.
     * 
     * @return the cpu duration
     */
    public final long getCpuDuration() {
        return this.cpuDuration;
    }

    /**
     * Gets the duration.
     * 
     * @return the duration
     */
    public final long getDuration() {
        return this.duration;
    }

    /**
     * Gets the token.
     * 
     * @return the token
     */
    public final String getToken() {
        return this.token;
    }

    /*
     * (non-Javadoc)
     * @see brisaren.jade.pm.service.message.JadePerformanceMonitorServiceMessage#dumpData()
     */
    @SuppressWarnings("unchecked")
    @Override
    public final TreeMap dumpData() {
        TreeMap data = super.dumpData();
        data.put("04.CollectType", this.getCollectType());
        data.put("05.Token", this.getToken());
        // Durations are dumped as decimal strings, so every value in this dump is text.
        data.put("06.Duration", Long.toString(this.getDuration()));
        data.put("07.CpuDuration", Long.toString(this.getCpuDuration()));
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
            // toString is final and returns the session ID. Two add-record messages with different
            // tokens or durations therefore still compare equal when they share a session ID.
            return this.toString().equals(o);
        }
        // Check the class by type
        else if (JadePerformanceMonitorServiceMessageAddRecord.class.isAssignableFrom(o.getClass())) {
            return this.toString().equals(((JadePerformanceMonitorServiceMessageAddRecord) o).toString());
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // This hashes the session ID only, to stay consistent with equals. A hash-based collection
        // keeps at most one add-record message per session.
        return this.toString().hashCode();
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public final String toString() {
        return super.toString();
    }

}
