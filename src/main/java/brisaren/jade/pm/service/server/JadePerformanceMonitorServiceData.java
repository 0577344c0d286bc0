package brisaren.jade.pm.service.server;

import brisaren.jade.dump.JadeDumpable;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

/**
 * Brisaren JADE Performance Monitor Service Data.
 */
public class JadePerformanceMonitorServiceData implements Serializable, JadeDumpable {

    /** Constant <code>serialVersionUID=1L</code> */
    private static final long serialVersionUID = 1L;

    /** Count */
    private int count = 0;

    /** CPU Maximum Duration */
    private long cpuMaxDuration = 0L;

    /** CPU Minimum Duration */
    private long cpuMinDuration = Long.MAX_VALUE;

    /** CPU Records (optionnal, only if specified) */
    private List cpuRecords = new LinkedList();

    /** CPU Duration */
    private long cpuTotalDuration = 0L;

    /** Maximum Duration */
    private long maxDuration = 0L;

    /** Minimum Duration */
    private long minDuration = Long.MAX_VALUE;

    /** Records (optionnal, only if specified) */
    private List records = new LinkedList();

    /** Token */
    private String token = null;

    /** Duration */
    private long totalDuration = 0L;

    /**
     * Instantiates a new jade performance monitor service data.
     * 
     * @param token
     *            the token
     */
    public JadePerformanceMonitorServiceData(String token) {
        super();
        // Each instance aggregates every duration reported for one token within one collect.
        this.token = token;
    }

    /**
     * Adds a record to the data.
     * 
     * @param duration
     *            the duration
     * @param cpuDuration
     *            the cpu duration
     * @param details
     *            the details
     */
    public final void addRecord(long duration, long cpuDuration, boolean details) {
        // Duration
        this.totalDuration += duration;
        // The minimum starts at Long.MAX_VALUE and the maximum at 0. The first record therefore
        // always sets the minimum, while the maximum stays 0 when every duration is negative.
        // Totals are plain long sums.
        if (duration > this.maxDuration) {
            this.maxDuration = duration;
        }
        if (duration < this.minDuration) {
            this.minDuration = duration;
        }
        // CPU Duration
        this.cpuTotalDuration += cpuDuration;
        if (cpuDuration > this.cpuMaxDuration) {
            this.cpuMaxDuration = cpuDuration;
        }
        if (cpuDuration < this.cpuMinDuration) {
            this.cpuMinDuration = cpuDuration;
        }
        // Update count
        this.count++;
        // Add details if required
        if (details) {
            // Individual values are kept only when the session asked for details. The two lists
            // then grow by one entry per call, in arrival order, and stay in step index by index.
            this.records.add(Long.valueOf(duration));
            this.cpuRecords.add(Long.valueOf(cpuDuration));
        }
    }

    /**
     * Gets the the average elapsed time for the service call.
     * 
     * @return the the average elapsed time for the service call
     */
    public final long getAverageDuration() {
        // With no records, the getters report -1 instead of dividing by zero or exposing the
        // Long.MAX_VALUE start value.
        if (this.getCount() == 0) {
            return -1L;
        }
        // Integer division truncates. Durations 10, 20 and 25 give a total of 55, a count of 3 and
        // an average of 18.
        return this.getTotalDuration() / this.getCount();
    }

    /**
     * Gets the count.
     * 
     * @return the count
     */
    public final int getCount() {
        return this.count;
    }

    /**
     * Gets the cpu average duration.
     * 
     * @return the cpu average duration
     */
    public final long getCpuAverageDuration() {
        if (this.getCount() == 0) {
            return -1L;
        }
        return this.getCpuTotalDuration() / this.getCount();
    }

    /**
     * Gets the cpu max duration.
     * 
     * @return the cpu max duration
     */
    public final long getCpuMaxDuration() {
        if (this.getCount() == 0) {
            return -1L;
        }
        return this.cpuMaxDuration;
    }

    /**
     * Gets the cpu min duration.
     * 
     * @return the cpu min duration
     */
    public final long getCpuMinDuration() {
        if (this.getCount() == 0) {
            return -1L;
        }
        return this.cpuMinDuration;
    }

    /**
     * Gets the cpu records.
     * 
     * @return the cpu records
     */
    public final List getCpuRecords() {
        return this.cpuRecords;
    }

    /**
     * Gets the cpu total duration.
     * 
     * @return the cpu total duration
     */
    public final long getCpuTotalDuration() {
        // Not guarded by count, so with no records this returns 0, not -1.
        return this.cpuTotalDuration;
    }

    /**
     * Gets the the maximum elapsed time for the service call.
     * 
     * @return the the maximum elapsed time for the service call
     */
    public final long getMaxDuration() {
        if (this.getCount() == 0) {
            return -1L;
        }
        return this.maxDuration;
    }

    /**
     * Gets the the minimum elapsed time for the service call.
     * 
     * @return the the minimum elapsed time for the service call
     */
    public final long getMinDuration() {
        if (this.getCount() == 0) {
            return -1L;
        }
        return this.minDuration;
    }

    /**
     * Gets the records.
     * 
     * @return the records
     */
    public final List getRecords() {
        return this.records;
    }

    /**
     * Gets the token.
     * 
     * @return the token
     */
    public final String getToken() {
        return this.token;
    }

    /**
     * Gets the total elapsed time for the service call.
     * 
     * @return the total elapsed time for the service call
     */
    public final long getTotalDuration() {
        // Not guarded by count, so with no records this returns 0, not -1.
        return this.totalDuration;
    }

    /*
     * (non-Javadoc)
     * @see brisaren.jade.dump.JadeDumpable#dumpData()
     */
    @SuppressWarnings("unchecked")
    public final TreeMap dumpData() {
        TreeMap data = new TreeMap();
        data.put("01.ClassName", this.getClass().getName());
        data.put("02.Token", this.getToken());
        data.put("03.Count", Integer.toString(this.getCount()));
        data.put("04.TotalDuration", Long.toString(this.getTotalDuration()));
        // Min and max appear as -1 until a record has been added.
        data.put("05.MinDuration", Long.toString(this.getMinDuration()));
        data.put("06.MaxDuration", Long.toString(this.getMaxDuration()));
        data.put("07.CpuTotalDuration", Long.toString(this.getCpuTotalDuration()));
        data.put("08.CpuMinDuration", Long.toString(this.getCpuMinDuration()));
        data.put("09.CpuMaxDuration", Long.toString(this.getCpuMaxDuration()));
        // Records
        List records = new LinkedList();
        data.put("10.Records", records);
        // Both lists are empty unless the session had details enabled.
        Iterator iterRecords = this.getRecords().iterator();
        while (iterRecords.hasNext()) {
            Long record = (Long) iterRecords.next();
            records.add(record.toString());
        }
        // CPU
        List cpuRecords = new LinkedList();
        data.put("11.CpuRecords", cpuRecords);
        Iterator cpuRecordsIter = this.getCpuRecords().iterator();
        while (cpuRecordsIter.hasNext()) {
            Long record = (Long) cpuRecordsIter.next();
            cpuRecords.add(record.toString());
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
            // Identity is the token alone, matching the key used in the collect's map.
            return this.getToken().equals(o);
        }
        // Check the class by type
        else if (JadePerformanceMonitorServiceData.class.isAssignableFrom(o.getClass())) {
            return this.getToken().equals(((JadePerformanceMonitorServiceData) o).getToken());
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        return this.getToken().hashCode();
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public final String toString() {
        return this.getToken();
    }

}
