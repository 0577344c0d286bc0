/*
 * Keeps a process-wide collection of periodic runtime snapshots, each holding heap usage and JDBC
 * pool counts at one moment. Configuration reads a delay in milliseconds from an XML node. start()
 * then launches a JadeSystemSnapshotThread that sleeps for that delay and calls addRecord() in a
 * loop. The single instance is created in the static block and shared with that thread, which
 * reads getDelayMs() on each cycle. Records live in a TreeSet ordered by creation time, and
 * getRecordColumns() and getRecordValues() give a semicolon-separated header and one row per
 * record. A delay of zero or less turns recording off.
 */
package brisaren.jade.common;

import brisaren.jade.log.JadeLogger;

import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class JadeSystemSnapshot extends JadeAbstractSavable {

    private static final String DELAY = "delay";

    private static JadeSystemSnapshot singleton = null;


    static {
        singleton = new JadeSystemSnapshot();
    }

    public static JadeSystemSnapshot getInstance() {
        return singleton;
    }


    public static String getName() {
        if (JadeSystemSnapshot.getInstance() == null) {
            return "";
        } else {
            return JadeSystemSnapshot.getInstance().toString();
        }
    }


    public static long now() {
        return System.currentTimeMillis();
    }

    private long delayMs = 60000;

    private Thread recordingThread = null;

    /**
     * Sorted by each record's compareTo, which compares creation times. A second record taken in
     * the same millisecond compares equal and is not added.
     */
    private Set records = new TreeSet();

    private JadeSystemSnapshot() {
        super();
    }

    /**
     * Captures the current memory and connection figures as a new record, but only while the delay
     * is positive, so a disabled snapshot never grows.
     */
    public void addRecord() {
        if (getDelayMs() > 0) {
            JadeSystemSnapshotRecord record = new JadeSystemSnapshotRecord();
            addRecord(record);
        }
    }

    protected void addRecord(Comparable record) {
        getRecordsAsSet().add(record);
    }

    /**
     * Stops the recording thread and empties the records if the instance is reclaimed without an
     * explicit shutdown.
     */
    protected void finalize() throws java.lang.Throwable {
        shutdown();
        super.finalize();
    }


    public long getDelayMs() {
        return delayMs;
    }

    /**
     * Column order matches the fields joined by getRecordValues, so the header and the rows line
     * up.
     */
    public String getRecordColumns() {
        return "CreationTime;Time;" + "TotalMemory;FreeMemory;%FreeMemory;UsedMemory;%UsedMemory;"
                + "JdbcTotalConnections;JdbcFreeConnections;JdbcUsedConnections";
    }

    /**
     * Returns the live set, so callers see later additions and the clearing done by shutdown.
     */
    public Collection getRecords() {
        return getRecordsAsSet();
    }

    protected Set getRecordsAsSet() {
        return records;
    }

    /**
     * The record must be a JadeSystemSnapshotRecord; any other type fails the cast with
     * ClassCastException. When no datasource was found, the JDBC columns read -2 for total and -1
     * for free and used.
     */
    public String getRecordValues(Comparable record) {
        if (record == null) {
            return null;
        } else {
            JadeSystemSnapshotRecord systemSnapshotRecord = (JadeSystemSnapshotRecord) record;
            return systemSnapshotRecord.getCreationTime()
                    + ";"
                    + systemSnapshotRecord.getTime()
                    + ";"
                    +
                    systemSnapshotRecord.getTotalMemory()
                    + ";"
                    + systemSnapshotRecord.getFreeMemory()
                    + ";"
                    + systemSnapshotRecord.getPctFreeMemory()
                    + ";"
                    + systemSnapshotRecord.getUsedMemory()
                    + ";"
                    + systemSnapshotRecord.getPctUsedMemory()
                    + ";"
                    +
                    systemSnapshotRecord.getJdbcTotalConnections()
                    + ";"
                    + systemSnapshotRecord.getJdbcFreeConnections() + ";" + systemSnapshotRecord.getJdbcUsedConnections();
        }
    }

    /**
     * A null node leaves the current delay unchanged. Only element children named delay are read,
     * compared without regard to case; other node types and names are skipped.
     */
    public synchronized void initialize(Node node) throws JadeInitializationException {

        if (node == null) {
            return;
        }

        super.initialize(node);

        NodeList childs = node.getChildNodes();
        for (int i = 0; i < childs.getLength(); i++) {
            Node currentNode = childs.item(i);

            if (currentNode != null) {
                switch (currentNode.getNodeType()) {
                    case Node.ELEMENT_NODE:
                        Element element = (Element) currentNode;
                        if (element.getNodeName().equalsIgnoreCase(JadeSystemSnapshot.DELAY)) {
                            long ms = 0;
                            try {
                                // A missing text child or a non-numeric value throws here, and the
                                // catch turns it into 0, which disables recording.
                                ms = Long.parseLong(element.getFirstChild().getNodeValue());
                            } catch (Exception e) {
                                ms = 0;
                            }
                            setDelayMs(ms);
                            if (!Jade.isSilent()) {
                                JadeLogger.info(this, "  - delay=" + ms);
                            }
                        }
                        break;
                }
            }
        }

    }

    /**
     * Clears the reference after interrupting, so startRecordingThread can tell that no thread is
     * held. The thread itself exits when its loop next sees the interrupt.
     */
    protected void interruptRecordingThread() {
        if (recordingThread != null) {
            try {
                recordingThread.interrupt();
            } catch (Exception e) {
                JadeCodingUtil.catchException(this, "_interruptRecordingThread()", e);
            }
            recordingThread = null;
        }
    }

    public int numberOfRecords() {
        return getRecordsAsSet().size();
    }


    public void setDelayMs(long delay) {
        delayMs = delay;
    }

    public void shutdown() {
        interruptRecordingThread();
        getRecordsAsSet().clear();
        super.shutdown();
    }

    public void start() throws JadeInitializationException {
        super.start();
        startRecordingThread();
    }

    /**
     * Interrupts any earlier thread first, so calling start again leaves only one recorder
     * running. A thread is created only for a positive delay; otherwise only a message is logged.
     */
    protected void startRecordingThread() {
        interruptRecordingThread();
        if (getDelayMs() > 0) {
            recordingThread = new JadeSystemSnapshotThread();
            recordingThread.start();
            if (!Jade.isSilent()) {
                JadeLogger.info(this, "    recording information each " + getDelayMs() + " milliseconds");
            }
        } else if (!Jade.isSilent()) {
            JadeLogger.info(this, "    not recording information");
        }
    }


    public String toString() {
        return "Brisaren JADE System Snapshot";
    }


}
