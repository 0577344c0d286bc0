package brisaren.jade.pm.service.server;

import brisaren.jade.client.util.JadeDateUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.dump.JadeDumpable;

import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Brisaren JADE Performance Monitor Service Session.
 */
public class JadePerformanceMonitorServiceSession implements Serializable, JadeDumpable {

    /** Constant <code>serialVersionUID=1L</code> */
    private static final long serialVersionUID = 1L;

    /** Begin Date */
    private String beginDate = null;

    /** Begin Time */
    private String beginTime = null;

    /** Collections */
    private Map collects = new TreeMap();

    /** Details */
    private boolean details = false;

    /** End Date */
    private String endDate = null;

    /** End Time */
    private String endTime = null;

    /** Session ID */
    private String sessionId = null;

    /**
     * Instantiates a new jade performance monitor service session.
     * 
     * @param sessionId
     *            the session id
     * @param details
     *            the details
     * @param beginDate
     *            the begin date
     * @param beginTime
     *            the begin time
     */
    public JadePerformanceMonitorServiceSession(String sessionId, boolean details, String beginDate, String beginTime) {
        super();
        this.sessionId = sessionId;
        this.details = details;
        // Check begin date and time
        if (JadeStringUtil.isBlank(beginDate)) {
            // A blank begin date or time is replaced by the server's current time. Date and time
            // are read from separate Date objects.
            beginDate = JadeDateUtil.getBrisarenFormattedDate(new Date());
        }
        this.beginDate = beginDate;
        if (JadeStringUtil.isBlank(beginTime)) {
            beginTime = JadeDateUtil.getBrisarenFormattedTime(new Date());
        }
        this.beginTime = beginTime;
    }

    /**
     * Adds a record to the session.
     * 
     * @param collectType
     *            the collect type
     * @param token
     *            the token
     * @param duration
     *            the duration
     * @param cpuDuration
     *            the cpu duration
     */
    public final void addRecord(String collectType, String token, long duration, long cpuDuration) {
        // Check the arguments
        if ((collectType == null) || (token == null)) {
            // A null type or token is dropped, because both later become TreeMap keys.
            return;
        }
        // Session closed
        if (this.isClosed()) {
            // Once the session is closed, further records are discarded without error.
            return;
        }
        // Check the collect info
        JadePerformanceMonitorServiceCollect collectInfo = (JadePerformanceMonitorServiceCollect) getCollects()
                .get(collectType);
        if (collectInfo == null) {
            // The first record of a type creates its collect, and later ones reuse it. The
            // session's details flag decides whether individual durations are kept.
            collectInfo = new JadePerformanceMonitorServiceCollect(collectType);
            getCollects().put(collectType, collectInfo);
        }
        // Add a record to the collect info
        collectInfo.addRecord(token, duration, cpuDuration, this.hasDetails());
    }

    /**
     * Close the session.
     * 
     * @param endDate
     *            the session end date
     * @param endTime
     *            the session end time
     */
    public final void closeSession(String endDate, String endTime) {
        // Check end date and time
        if (JadeStringUtil.isBlank(endDate)) {
            // Blank end values fall back to the current time, so endDate is never null afterwards
            // and isClosed becomes true. Closing again overwrites both end values.
            endDate = JadeDateUtil.getBrisarenFormattedDate(new Date());
        }
        this.endDate = endDate;
        if (JadeStringUtil.isBlank(endTime)) {
            endTime = JadeDateUtil.getBrisarenFormattedTime(new Date());
        }
        this.endTime = endTime;
    }

    /**
     * Gets the begin date.
     * 
     * @return the begin date
     */
    public final String getBeginDate() {
        return this.beginDate;
    }

    /**
     * Gets the begin time.
     * 
     * @return the begin time
     */
    public final String getBeginTime() {
        return this.beginTime;
    }

    /**
     * Gets the collects.
     * 
     * @return the collects
     */
    public final Map getCollects() {
        return this.collects;
    }

    /**
     * Gets the end date.
     * 
     * @return the end date
     */
    public final String getEndDate() {
        return this.endDate;
    }

    /**
     * Gets the end time.
     * 
     * @return the end time
     */
    public final String getEndTime() {
        return this.endTime;
    }

    /**
     * Gets the session id.
     * 
     * @return the session id
     */
    public final String getSessionId() {
        return this.sessionId;
    }

    /**
     * Checks for details.
     * 
     * @return true, if successful
     */
    public final boolean hasDetails() {
        return this.details;
    }

    /*
     * (non-Javadoc)
     * @see brisaren.jade.dump.JadeDumpable#dumpData()
     */
    @SuppressWarnings("unchecked")
    public final TreeMap dumpData() {
        TreeMap data = new TreeMap();
        data.put("01.ClassName", this.getClass().getName());
        data.put("02.SessionID", this.getSessionId());
        data.put("03.BeginDate", this.getBeginDate());
        data.put("04.BeginTime", this.getBeginTime());
        // End date and time are null while the session is open.
        data.put("05.EndDate", this.getEndDate());
        data.put("06.EndTime", this.getEndTime());
        // Collects
        List collects = new LinkedList();
        data.put("07.Collects", collects);
        Iterator iter = this.getCollects().values().iterator();
        while (iter.hasNext()) {
            JadePerformanceMonitorServiceCollect collectInfo = (JadePerformanceMonitorServiceCollect) iter.next();
            // Collects come out ordered by collect type.
            collects.add(collectInfo.dumpData());
        }
        return data;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public final boolean equals(Object o) {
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
            // Identity is the session ID alone, and a String holding that ID is also equal.
            return this.getSessionId().equals(o);
        }
        // Check the class by type
        else if (JadePerformanceMonitorServiceSession.class.isAssignableFrom(o.getClass())) {
            return this.getSessionId().equals(((JadePerformanceMonitorServiceSession) o).getSessionId());
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        return getSessionId().hashCode();
    }

    /**
     * Checks if is session closed.
     * 
     * @return true, if is session closed
     */
    public final boolean isClosed() {
        // A session counts as closed as soon as closeSession has run, because that always sets a
        // non-blank end date.
        return this.getEndDate() != null;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public final String toString() {
        return this.getSessionId();
    }

}
