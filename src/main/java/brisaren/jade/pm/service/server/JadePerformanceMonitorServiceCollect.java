package brisaren.jade.pm.service.server;

import brisaren.jade.dump.JadeDumpable;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Brisaren JADE Performance Monitor Service Collect.
 */
public class JadePerformanceMonitorServiceCollect implements Serializable, JadeDumpable {

    /** Constant <code>serialVersionUID=1L</code> */
    private static final long serialVersionUID = 1L;

    /** Collect Type */
    private String collectType = null;

    /** Data */
    private Map data = new TreeMap();

    /**
     * Instantiates a new jade performance monitor service collect.
     * 
     * @param collectType
     *            the collect type
     */
    public JadePerformanceMonitorServiceCollect(String collectType) {
        super();
        // The collect type is the key in the session's collect map and the sole identity for
        // equals and hashCode.
        this.collectType = collectType;
    }

    /**
     * Adds a record to the collection.
     * 
     * @param token
     *            the token
     * @param duration
     *            the duration
     * @param cpuDuration
     *            the cpu duration
     * @param details
     *            the details
     */
    public final void addRecord(String token, long duration, long cpuDuration, boolean details) {
        if (token == null) {
            // A null token is ignored, because a TreeMap ordered by natural order throws on a null
            // key.
            return;
        }
        // Check the data info
        JadePerformanceMonitorServiceData dataInfo = (JadePerformanceMonitorServiceData) getData().get(token);
        if (dataInfo == null) {
            dataInfo = new JadePerformanceMonitorServiceData(token);
            getData().put(token, dataInfo);
        }
        // Add a record to the data info
        dataInfo.addRecord(duration, cpuDuration, details);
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
     * Gets the data.
     * 
     * @return the data
     */
    public final Map getData() {
        return this.data;
    }

    /*
     * (non-Javadoc)
     * @see brisaren.jade.dump.JadeDumpable#dumpData()
     */
    @SuppressWarnings("unchecked")
    public final TreeMap dumpData() {
        TreeMap data = new TreeMap();
        data.put("01.ClassName", this.getClass().getName());
        data.put("02.CollectType", this.getCollectType());
        // Records
        List records = new LinkedList();
        data.put("03.Records", records);
        // Values come out in token order because the map is a TreeMap.
        Iterator iter = this.getData().values().iterator();
        while (iter.hasNext()) {
            JadePerformanceMonitorServiceData dataInfo = (JadePerformanceMonitorServiceData) iter.next();
            records.add(dataInfo.dumpData());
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
            // Equal to another collect, or to a String, with the same collect type. The recorded
            // contents are not compared.
            return this.getCollectType().equals(o);
        }
        // Check the class by type
        else if (JadePerformanceMonitorServiceCollect.class.isAssignableFrom(o.getClass())) {
            return this.getCollectType().equals(((JadePerformanceMonitorServiceCollect) o).getCollectType());
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Throws if the collect type is null. The session only creates collects for non-null
        // types.
        return getCollectType().hashCode();
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public final String toString() {
        return this.getCollectType();
    }

}
