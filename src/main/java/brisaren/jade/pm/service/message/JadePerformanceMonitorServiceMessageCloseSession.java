package brisaren.jade.pm.service.message;

import brisaren.jade.client.util.JadeDateUtil;

import java.util.Date;
import java.util.TreeMap;

/**
 * The Class JadePerformanceMonitorServiceMessageCloseSession.
 */
public class JadePerformanceMonitorServiceMessageCloseSession extends JadePerformanceMonitorServiceMessage {

    /** Constant <code>serialVersionUID=1L</code> */
    private static final long serialVersionUID = 1L;

    /** End Date */
    private String endDate = null;

    /** End Time */
    private String endTime = null;

    /**
     * Instantiates a new jade performance monitor service message close session.
     * 
     * @param sessionID
     *            the session id
     */
    public JadePerformanceMonitorServiceMessageCloseSession(String sessionID) {
        super(sessionID);
        // One Date feeds both fields, so the end date and time come from the same instant. That
        // instant is when the message is built, not when the server handles it.
        Date date = new Date();
        this.endDate = JadeDateUtil.getBrisarenFormattedDate(date);
        this.endTime = JadeDateUtil.getBrisarenFormattedTime(date);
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

    /*
     * (non-Javadoc)
     * @see brisaren.jade.pm.service.message.JadePerformanceMonitorServiceMessage#dumpData()
     */
    @SuppressWarnings("unchecked")
    @Override
    public final TreeMap dumpData() {
        TreeMap data = super.dumpData();
        // These keys sort after the base keys "01." and "02.", so the dump lists them after the
        // class name and session ID.
        data.put("04.EndDate", this.getEndDate());
        data.put("05.EndTime", this.getEndTime());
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
            // toString returns the session ID, so the end date and time play no part in equality
            // or hashing.
            return this.toString().equals(o);
        }
        // Check the class by type
        else if (JadePerformanceMonitorServiceMessageCloseSession.class.isAssignableFrom(o.getClass())) {
            return this.toString().equals(((JadePerformanceMonitorServiceMessageCloseSession) o).toString());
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
