/*
 * Collects per-action timing statistics in one process-wide profiler held in a static field. begin
 * stores a start time under a key built from the calling thread, the instance's class and hash
 * code, and the action. end removes that key, computes the elapsed time and adds it to a record
 * keyed only by class and action, so calls from every thread and object of one class are merged.
 * initialize reads a "started" element to switch profiling on or off. stopProfiler drops pending
 * actions, and shutdown also drops the records, which can be listed by average time or by call
 * count, or exported as semicolon-separated values.
 */
package brisaren.jade.prof;

import brisaren.jade.client.util.JadeConversionUtil;
import brisaren.jade.client.util.JadeDateUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.client.util.JadeUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeAbstractSavable;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.stat.JadeStatistics;
import brisaren.jade.stat.JadeStatisticsCollect;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class JadeProfiler extends JadeAbstractSavable {

    /**
     * <code>FALSE</code>: False value.
     */
    private static final String FALSE = "false";

    /**
     * <code>singleton</code>: The singleton profiler.
     */
    private static JadeProfiler singleton = null;

    /**
     * <code>STARTED</code>: Started attribute.
     */
    private static final String STARTED = "started";

    /**
     * <code>TRUE</code>: True value.
     */
    private static final String TRUE = "true";

    /**
     * Begins an action profiling.
     */
    public static void begin(Object instance, String action) {
        // When statistics are on, the profiler's own overhead is measured under "PROF" and closed
        // by jstat.end below; the null check there covers statistics being started between the two
        // checks.
        JadeStatisticsCollect jstat = null;
        if (JadeStatistics.isStarted()) {
            jstat = new JadeStatisticsCollect("PROF");
        }
        
        if( isStarted() ) {
            String currentId = getCurrentActionId(instance, action);
            if (currentId != null) {
                // A second begin for the same thread, instance and action without an end restarts
                // the timing: the earlier start time is replaced.
                if (getInstance().getRunningActions().containsKey(currentId)) {
                    getInstance().getRunningActions().remove(currentId);
                }

                getInstance().getRunningActions().put(currentId, JadeDateUtil.getCurrentTime());
            }
        }

        if (JadeStatistics.isStarted() && jstat != null ) {
            jstat.end();
        }
                
    }

    /**
     * Ends an action profiling.
     */
    public static void end(Object instance, String action) {
        JadeStatisticsCollect jstat = null;
        if (JadeStatistics.isStarted()) {
            jstat = new JadeStatisticsCollect("PROF");
        }

        if (isStarted()) {
            // The end time is taken before the key is built, so building the id is not counted in
            // the measured time.
            long ending = JadeDateUtil.now();

            String currentId = getCurrentActionId(instance, action);
            if (currentId != null) {
                // Removing returns null when there was no matching begin, or when skip or
                // stopProfiler dropped it; such an end records nothing.
                Long beginning = getInstance().getRunningActions().remove(currentId);
                if (beginning != null) {

                    long time = ending - beginning.longValue();
                    // A negative elapsed value, for example if the clock moved backwards, is
                    // clamped to 0 so full and min times stay non-negative.
                    if (time < 0l) {
                        time = 0l;
                    }

                    getInstance().addStatictics(instance, action, time);
                }
            }
        }

        if (JadeStatistics.isStarted() && jstat != null) {
            jstat.end();
        }        
    }

    /**
     * Gets the id of an action.
     */
    protected static String getClassActionId(Object instance, String action) {
        // Builds the aggregation key without thread or hash code: an instance of java.lang.String
        // with action "load" gives "java.lang.String.load", and a null instance gives just "load".
        StringBuffer buffer = new StringBuffer();

        if (instance != null) {
            buffer.append(instance.getClass().getName());
            buffer.append('.');
        }

        buffer.append(action);

        return buffer.toString();
    }

    /**
     * Gets the id of an action for the current thread.
     */
    protected static String getCurrentActionId(Object instance, String action) {
        // Without a current thread no key can be built; begin, end and skip then do nothing.
        Thread thread = JadeUtil.getCurrentThread();
        if (thread == null) {
            return null;
        }

        // Key shape is thread.toString() + "." + class + "[" + hashCode + "]." + action; two
        // objects of one class with equal hash codes running the same action in the same thread
        // share one pending entry.
        StringBuffer buffer = new StringBuffer();
        buffer.append(thread.toString());
        buffer.append('.');

        if (instance != null) {
            buffer.append(instance.getClass().getName());
            buffer.append('[');
            buffer.append(instance.hashCode());
            buffer.append("].");
        }

        buffer.append(action);

        return buffer.toString();
    }

    /**
     * Gets the generic id of an action.
     */
    protected static String getGenericActionId(Object instance, String action) {
        // Same shape as the per-thread key but without the thread prefix.
        StringBuffer buffer = new StringBuffer();

        if (instance != null) {
            buffer.append(instance.getClass().getName());
            buffer.append('[');
            buffer.append(instance.hashCode());
            buffer.append("].");
        }

        buffer.append(action);

        return buffer.toString();
    }

    /**
     * Gets the singleton instance.
     */
    public static JadeProfiler getInstance() {
        // The static initializer sets this before any static method can run, so the static helpers
        // may call it without a null check.
        return singleton;
    }

    /**
     * Returns the name.
     */
    public static String getName() {
        return getInstance().toString();
    }

    /**
     * Gets the started state of this profiler.
     * 
     * @return true if started, false otherwise
     */
    public static boolean isStarted() {
        return getInstance()._isStarted();
    }

    /**
     * Skips an action profiling.
     */
    public static void skip(Object instance, String action) {
        // Discards a pending begin, so the matching end finds nothing and records no time.
        if( isStarted() ) {
            String currentId = getCurrentActionId(instance, action);
            if (currentId != null) {
                if (getInstance().getRunningActions().containsKey(currentId)) {
                    getInstance().getRunningActions().remove(currentId);
                }
            }
        }
    }

    /**
     * Starts the profiler.
     */
    public static void startProfiler() {
        getInstance().setStarted(true);
    }

    /**
     * Stops the profiler.
     */
    public static void stopProfiler() {
        getInstance().setStarted(false);
        // Actions begun before a stop and ended after a restart are dropped rather than timed
        // across the pause.
        getInstance().getRunningActions().clear();
    }

    /**
     * <code>records</code>: The records container.
     */
    private Map<String, JadeProfilerRecord> records = new HashMap<String, JadeProfilerRecord>();

    /**
     * <code>runningActions</code>: The actions container.
     */
    private Map<String, Long> runningActions = Collections.synchronizedMap(new HashMap<String, Long>());

    /**
     * <code>started</code>: The start state of this profiler.
     */
    private boolean started = false;

    static {
        // This block runs after the field's null initializer because it comes later in the source;
        // placed above the field, it would be overwritten with null.
        JadeProfiler.singleton = new JadeProfiler();
    }

    /**
     * Creates a new <tt>JadeProfiler</tt> instance.
     */
    private JadeProfiler() {
        super();
    }

    /**
     * Getter method.
     * 
     * @return the started
     */
    protected boolean _isStarted() {
        return started;
    }

    /*
     * (non-Javadoc)
     * 
     * @see brisaren.jade.common.JadeRecorder#addRecord(java.lang.Comparable)
     */
    protected synchronized void addRecord(Comparable record) {
        // Compute everything for this class
        JadeProfilerRecord profilerRecord = (JadeProfilerRecord) record;
        // Merges a record into the one stored under the same id, or stores it when the id is new;
        // mergeWith ignores records whose id differs.
        JadeProfilerRecord classRecord = getRecordsMap().get(profilerRecord.getId());
        if (classRecord != null) {
            classRecord.mergeWith(profilerRecord);
        } else {
            getRecordsMap().put(profilerRecord.getId(), profilerRecord);
        }
    }

    /**
     * Adds a new statistics.
     */
    protected synchronized void addStatictics(Object instance, String action, long time) {
        // Each call either updates the record for this class and action or creates it on first
        // use, so a record always has a count of at least 1.
        String classActionId = getClassActionId(instance, action);
        JadeProfilerRecord classRecord = getRecordsMap().get(classActionId);
        if (classRecord != null) {
            classRecord.addCall(time);
        } else {
            classRecord = new JadeProfilerRecord(classActionId);
            classRecord.addCall(time);

            getRecordsMap().put(classActionId, classRecord);
        }

    }

    /**
     * Gets an iterator on class statistics records.
     * 
     * @return the iterator
     */
    public Iterator<JadeProfilerRecord> classStatisticsIterator() {
        // Build a treeset to sort elements by average time, then id
        return (new TreeSet<JadeProfilerRecord>(getRecordsMap().values())).iterator();
    }
    
	/**
	 * Gets an iterator on class statistics records, sorted by call count
	 * 
	 * @return the iterator
	 */
	public Iterator classStatisticsIteratorByCount() {
		// The array is a snapshot, so sorting does not touch the map.
		Object[] aClassStat = getRecordsMap().values().toArray();

		// Sorts by descending call count; ties fall back to compareTo, which orders by descending
		// zero-padded average time, then by descending id.
		Arrays.sort(aClassStat, new JadeProfilerRecordComparatorCount());

		return JadeConversionUtil.toList(aClassStat).iterator();
	}


    /*
     * (non-Javadoc)
     * 
     * @see brisaren.jade.common.JadeRecorder#getRecordColumns()
     */
    public String getRecordColumns() {
        // Column order must match the values written by getRecordValues.
        return "Id;FullTime;Count;AverageTime;MinTime;MaxTime";
    }

    /* (non-Javadoc)
     * @see brisaren.jade.common.JadeRecorder#getRecords()
     */
    public Collection<JadeProfilerRecord> getRecords() {
        // Returns the map's live values view, so later calls and shutdown change what a caller
        // sees.
        return getRecordsMap().values();
    }
    
    /**
     * Gets the records
     * 
     * @return the records
     */
    protected Map<String, JadeProfilerRecord> getRecordsMap() {
        return this.records;
    }

    /*
     * (non-Javadoc)
     * 
     * @see brisaren.jade.common.JadeRecorder#getRecordValues(java.lang.Comparable)
     */
    public String getRecordValues(Comparable record) {
        // A null record gives null instead of an empty line.
        if (record == null) {
            return null;
        }

        JadeProfilerRecord profilerRecord = (JadeProfilerRecord) record;

        StringBuffer buffer = new StringBuffer();
        // For id "a.b.run" with three calls of 5, 10 and 15 ms this gives "a.b.run;30;3;10;5;15";
        // a record with no calls shows -1 for average, min and max.
        buffer.append(profilerRecord.getId());
        buffer.append(';');
        buffer.append(profilerRecord.getFullTime());
        buffer.append(';');
        buffer.append(profilerRecord.getCount());
        buffer.append(';');
        buffer.append(profilerRecord.getAverageTime());
        buffer.append(';');
        buffer.append(profilerRecord.getMinTime());
        buffer.append(';');
        buffer.append(profilerRecord.getMaxTime());

        return buffer.toString();
    }

    /**
     * Gets the actions
     * 
     * @return the actions
     */
    protected Map<String, Long> getRunningActions() {
        return this.runningActions;
    }

    /*
     * (non-Javadoc)
     * 
     * @see brisaren.jade.common.JadeAbstractSavable#initialize(org.w3c.dom.Node)
     */
    public synchronized void initialize(Node node) throws JadeInitializationException {
        // A null node leaves the started state and records as they were.
        if (node == null) {
            return;
        }
        // Call super
        super.initialize(node);

        // Parse all child elements
        NodeList childs = node.getChildNodes();
        for (int i = 0; i < childs.getLength(); i++) {
            Node currentNode = childs.item(i);
            if (currentNode != null) {
                switch (currentNode.getNodeType()) {

                // 1 Element
                case Node.ELEMENT_NODE:
                    Element element = (Element) currentNode;
                    // Le noeud doit contenir 'started'
                    if (element.getNodeName().equalsIgnoreCase(JadeProfiler.STARTED)) {
                        // Check value
                        String value = element.getFirstChild() != null ? element.getFirstChild().getNodeValue() : "";
                        // A blank value or "false" in any case stops the profiler, "true" starts
                        // it, and any other text such as "yes" stops it and logs a warning.
                        if (!JadeStringUtil.isBlank(value) && !value.equalsIgnoreCase(JadeProfiler.FALSE)) {
                            // TRUE case
                            if (value.equalsIgnoreCase(JadeProfiler.TRUE)) {

                                // Start profiling
                                startProfiler();

                                if (!Jade.isSilent()) {
                                    JadeLogger.info(this, "  - " + JadeProfiler.STARTED + "=true");
                                }
                            }
                            // Error case : set false by default
                            else {

                                // Stop profiling and warn
                                stopProfiler();

                                JadeLogger.warn(this, "  - wrong value for tag '" + JadeProfiler.STARTED + "' ("
                                        + value + ")");
                            }
                        }
                        // False case
                        else {
                            stopProfiler();

                            if (!Jade.isSilent()) {
                                JadeLogger.info(this, "  - " + JadeProfiler.STARTED + "=false");
                            }
                        }
                    }
                    // Elements other than "started" are ignored.
                    break;
                }
            }
        }
    }

    /**
     * Setter method.
     * 
     * @param started
     *            the started to set
     */
    protected void setStarted(boolean started) {
        // Only one instance can exist because the constructor is private, so the static isStarted
        // reads this same field.
        this.started = started;

        // Stop thread
        if (!isStarted()) {
            // Turning profiling off calls interruptThread from the savable base class.
            interruptThread();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see brisaren.jade.common.JadeAbstractSavable#shutdown()
     */
    public void shutdown() {
        // Stop profiling
        setStarted(false);

        // Clear all
        getRunningActions().clear();
        // Unlike stopProfiler, shutdown also drops every collected record.
        getRecordsMap().clear();

        // Call super
        super.shutdown();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // Also returned by the static getName.
        return "Brisaren JADE Profiler";
    }

}
