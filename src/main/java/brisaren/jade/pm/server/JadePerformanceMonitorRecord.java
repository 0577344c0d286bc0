package brisaren.jade.pm.server;

import brisaren.jade.client.util.JadeDateUtil;
import brisaren.jade.dump.JadeDumpable;

import java.io.Serializable;
import java.util.TreeMap;

/**
 * Mesure de temps d'un traitement identifié par son id.
 */
public class JadePerformanceMonitorRecord implements Serializable, JadeDumpable {
    private static final long serialVersionUID = 1L;

    private long beginTime = 0;
    private long cpuBeginTime = 0;
    private long cpuEndTime = 0;
    private long endTime = 0;
    private String id = null;

    /**
     * Constructor for JadePerformanceMonitorRecord.
     */
    public JadePerformanceMonitorRecord(final String setID) {
        super();
        id = setID;
        // The begin time is taken at construction, so the record measures from the start call that
        // created it.
        beginTime = JadeDateUtil.now();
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
        // The prefixes make the TreeMap list the ID before the wall times and the CPU times.
        mainInfos.put("02.ID", getID());
        mainInfos.put("03.BeginTime", Long.toString(getBeginTime()));
        mainInfos.put("04.EndTime", Long.toString(getEndTime()));
        mainInfos.put("05.CpuBeginTime", Long.toString(getCpuBeginTime()));
        mainInfos.put("06.CpuEndTime", Long.toString(getCpuEndTime()));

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

        // A String holding the same ID also counts as equal. A null ID throws here and in
        // hashCode.
        if (String.class.isAssignableFrom(anObject.getClass())) {
            return getID().equals((String) anObject);
        } else if (JadePerformanceMonitorRecord.class.isAssignableFrom(anObject.getClass())) {
            return getID().equals(((JadePerformanceMonitorRecord) anObject).getID());
        } else {
            return false;
        }
    }

    /**
     * Returns the beginTime.
     * @return long
     * @see brisaren.jade.pm.server.JadePerformanceMonitorRecord#beginTime
     */
    public final long getBeginTime() {
        return beginTime;
    }

    /**
     * Returns the cpuBeginTime.
     * @return long
     * @see brisaren.jade.pm.server.JadePerformanceMonitorRecord#cpuBeginTime
     */
    public final long getCpuBeginTime() {
        return cpuBeginTime;
    }

    /**
     * @return long 0 si temps pas défini sinon la valeur
     */
    public final long getCpuDuration() {
        // Returns 0 while the CPU end time is not set (value 0), instead of a negative difference.
        if (getCpuEndTime() > 0) {
            return getCpuEndTime() - getCpuBeginTime();
        } else {
            return 0;
        }
    }

    /**
     * Returns the cpuEndTime.
     * @return long
     * @see brisaren.jade.pm.server.JadePerformanceMonitorRecord#cpuEndTime
     */
    public final long getCpuEndTime() {
        return cpuEndTime;
    }

    /**
     * @return long 0 si temps pas défini sinon la valeur
     */
    public final long getDuration() {
        // Before stop() the end time is 0, so the result is 0, not negative. Example: a begin of
        // 1000 and an end of 1250 give 250, in the units of JadeDateUtil.now().
        if (getEndTime() > 0) {
            return getEndTime() - getBeginTime();
        } else {
            return 0;
        }
    }

    /**
     * Returns the endTime.
     * @return long
     * @see brisaren.jade.pm.server.JadePerformanceMonitorRecord#endTime
     */
    public final long getEndTime() {
        return endTime;
    }

    /**
     * Returns the id.
     * @return String
     * @see brisaren.jade.pm.server.JadePerformanceMonitorRecord#id
     */
    public final String getID() {
        return id;
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        return getID().hashCode();
    }

    /**
     * Set endTime
     */
    public final void stop() {
        // A second call moves the end time later. The configuration removes a record before
        // stopping it, so there it is stopped only once.
        endTime = JadeDateUtil.now();
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public final String toString() {
        return getID();
    }

}
