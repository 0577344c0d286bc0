/*
 * Groups the timing records of one collect type, such as layer or method, in a map sorted by
 * record id. JadePerformanceMonitorConfiguration's start adds a record when its id is absent, and
 * its stop removes the record to send the measured times, so the map holds only measurements still
 * running. Equality, hash code and text form all come from the collect type alone.
 */
package brisaren.jade.pm.server;

import brisaren.jade.dump.JadeDumpable;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Regroupe les records d'un type particulier de collect
 */
public class JadePerformanceMonitorCollect implements Serializable, JadeDumpable {
    private static final long serialVersionUID = 1L;

    private String collectType = null;
    /**
     * Keyed by record id; the TreeMap makes dumpData list records in id order.
     */
    private Map records = new TreeMap(); // Map de
                                         // JadePerformanceMonitorRecord

    /**
     * Constructor for JadePerformanceMonitorCollect.
     */
    public JadePerformanceMonitorCollect(final String setCollectType) {
        super();
        // The collect type must be non-null, since equals and hashCode call methods on it.
        collectType = setCollectType;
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

        // Numbered key prefixes keep the dump's entries in this order inside the sorted map.
        mainInfos.put("01.ClassName", getClass().getName());
        mainInfos.put("02.CollectType", getCollectType());

        TreeMap subInfos = new TreeMap();

        // subInfos is inserted before it is filled; the map holds the same object, so the puts in
        // the loop below still show in the dump.
        mainInfos.put("03.Sessions", subInfos);

        Iterator iter = getRecords().entrySet().iterator();
        Map.Entry entry = null;
        JadePerformanceMonitorRecord record = null;
        while (iter.hasNext()) {
            entry = (Map.Entry) iter.next();

            record = (JadePerformanceMonitorRecord) entry.getValue();

            subInfos.put(entry.getKey(), record.dumpData());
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

        if (String.class.isAssignableFrom(anObject.getClass())) {
            // A plain String matches when it equals the collect type, so a collect of type
            // "layer:" equals "layer:".
            return getCollectType().equals((String) anObject);
        } else if (JadePerformanceMonitorCollect.class.isAssignableFrom(anObject.getClass())) {
            return getCollectType().equals(((JadePerformanceMonitorCollect) anObject).getCollectType());
        } else {
            return false;
        }
    }

    /**
     * Returns the collectType.
     * @return String
     * @see brisaren.jade.pm.server.JadePerformanceMonitorCollect#collectType
     */
    public final String getCollectType() {
        return collectType;
    }

    /**
     * @param recordID
     * @return JadePerformanceMonitorRecord
     */
    public final JadePerformanceMonitorRecord getRecord(final String recordID) {
        return (JadePerformanceMonitorRecord) getRecords().get(recordID);
    }

    /**
     * Returns the records.
     * @return Map
     * @see brisaren.jade.pm.server.JadePerformanceMonitorCollect#records
     */
    public final Map getRecords() {
        // Returns the live map itself; the configuration's start and stop change it directly.
        return records;
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        return getCollectType().hashCode();
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public final String toString() {
        return getCollectType();
    }

}
