package brisaren.jade.pm.service.message;

import brisaren.jade.client.util.JadeDateUtil;

import java.util.Date;
import java.util.TreeMap;

/**
 * The Class JadePerformanceMonitorServiceMessageOpenSession.
 */
public class JadePerformanceMonitorServiceMessageOpenSession extends JadePerformanceMonitorServiceMessage {

    /** Constant <code>serialVersionUID=1L</code> */
    private static final long serialVersionUID = 1L;

    /** Begin Date */
    private String beginDate;

    /** Begin Time */
    private String beginTime;

    /** Details */
    private boolean details;

    /**
     * Instantiates a new jade performance monitor service message open session.
     * 
     * @param sessionID
     *            the session id
     * @param details
     *            the details
     */
    public JadePerformanceMonitorServiceMessageOpenSession(String sessionID, boolean details) {
        super(sessionID);
        this.details = details;
        // One Date feeds both fields, so the begin date and time come from the same instant. It is
        // read from the client's clock at construction.
        Date date = new Date();
        this.beginDate = JadeDateUtil.getBrisarenFormattedDate(date);
        this.beginTime = JadeDateUtil.getBrisarenFormattedTime(date);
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
     * Checks for details.
     * 
     * @return true, if successful
     */
    public final boolean hasDetails() {
        return this.details;
    }

    /*
     * (non-Javadoc)
     * @see brisaren.jade.pm.service.message.JadePerformanceMonitorServiceMessage#dumpData()
     */
    @SuppressWarnings("unchecked")
    @Override
    public final TreeMap dumpData() {
        TreeMap data = super.dumpData();
        // The flag is dumped as the text "TRUE" or "FALSE", so every dump value stays a string.
        data.put("04.Details", this.hasDetails() ? "TRUE" : "FALSE");
        data.put("05.BeginDate", this.getBeginDate());
        data.put("06.BeginTime", this.getBeginTime());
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
            // Equality and hashing use the session ID only. The details flag and the begin
            // timestamps are ignored.
            return this.toString().equals(o);
        }
        // Check the class by type
        else if (JadePerformanceMonitorServiceMessageOpenSession.class.isAssignableFrom(o.getClass())) {
            return this.toString().equals(((JadePerformanceMonitorServiceMessageOpenSession) o).toString());
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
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
