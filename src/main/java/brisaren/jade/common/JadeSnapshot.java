package brisaren.jade.common;

import brisaren.jade.client.util.JadeDateUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.log.JadeLogger;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The <code>JadeSnapshot</code> defines the metrics JADE uses to capture system snapshots. A
 * snapshot is a photo taked at one point in time that shows how the current state of the JADE 
 * framework.
 * <p>
 * Snapshots should never be taken when the framework is running with more than one thread and 
 * more than one user.
 * <p>
 * <b>It is likely that this class is affected by threads synchronization and by concurrency
 * problems</b>. 
 * 
 */
public final class JadeSnapshot extends JadeAbstractSavable {
    // false
    private static final String FALSE = "false";

    // The singleton
    private static JadeSnapshot singleton = new JadeSnapshot();
    // started
    private static final String STARTED = "started";
    // true
    private static final String TRUE = "true";

    /**
     * Return the singleton for this class.
     * @return The snapshot singleton.
     */
    public static JadeSnapshot getInstance() {
        return JadeSnapshot.singleton;
    }
    /**
     * Get the key for a snapshot record.
     * The key is a unique valure contructed from with the current thread and the given
     * record id
     * @param id The unique record id
     * @return A record unique key used for internal operations.
     */
    public static String getKeyFor(String id) {
        // a key is always formed of the thread and the id given
        return Thread.currentThread().toString() + "," + id;
    }
    /**
     * Return a <code>String</code> containing the name of this class.
     * @return A <code>String</code> containing the name of this class
     */
    public static String getName() {
        return JadeSnapshot.getInstance().toString();
    }
    /**
     * Is the snapshot manager started?
     * @return <code>true</code> if the snapshot system is started, <code>false</code> otherwise.
     */
    public static boolean isStarted() {
        return JadeSnapshot.getInstance()._isStarted();
    }
    /**
     * Return the current time for a snapshot
     * @return The current time for a snapshot.
     */
    public static long now() {
        // tick, tock, tick, tock....
        return System.currentTimeMillis();
    }
    /**
     * Remove the given snapshot record from the current.
     * @param id The record id to be removed as a snapshot that did occur.
     */
    public static void removeRecord(String id) {
        // Uses the calling thread's key, so only a record added by this same thread can be
        // removed.
        JadeSnapshot.getInstance()._removeRecord(id);
    }
    /**
     * Start a JADE snapshot by enabling the snapshot manager.
     */
    public static void startSnapshot() {
        JadeSnapshot.getInstance().setStarted(true);
    }
    /**
     * Stop a JADE snapshot but disabling the snapshot manager.
     */
    public static void stopSnapshot() {
        JadeSnapshot.getInstance().setStarted(false);
    }

    // All the snapshot records
    private Map records = new HashMap();
    // If false, no records are added
    private boolean started = false;
    /**
     * JadeSnapshot constructor comment.
     */
    private JadeSnapshot() {
        // private class
    }
    /**
     * Is the snapshot manager started?
     * @return <code>true</code> if the snapshot system is started.
     */
    protected boolean _isStarted() {
        return this.started;
    }
    /**
     * Remove the given snapshot record from the current.
     * @param id The record id to be removed as a snapshot that did occur.
     */
    protected void _removeRecord(String id) {
        // get key
        String key = JadeSnapshot.getKeyFor(id);
        // is this record in our database?
        // not present return
        if (!this.getRecordsAsMap().containsKey(key)) {
            // An unknown key is ignored without error.
            return;
        }

        // remove record
        this.getRecordsAsMap().remove(key);

        return;
    }
    /**
     * Method addRecord.
     * @param record
     * @see JadeAbstractSavable#addRecord(Comparable)
     */
    protected void addRecord(Comparable record) {
        // get record
        JadeSnapshotRecord snp = (JadeSnapshotRecord) record;

        // in case we are trying to add a snapshot for a thread
        // already in the snapshot, we replace the last one
        if (this.getRecordsAsMap().containsKey(JadeSnapshot.getKeyFor(snp.getId()))) {
            // Keys join the current thread's text and the id with a comma: thread text T and id
            // job1 give "T,job1". The same id from two threads thus gives two records, while a
            // repeated id in one thread keeps only the newest.
            this.getRecordsAsMap().remove(JadeSnapshot.getKeyFor(snp.getId()));
        }

        // add it
        this.getRecordsAsMap().put(
            JadeSnapshot.getKeyFor(snp.getId()),
            snp);

        return;
    }
    /**
     * Add a record for a given user id.
     * If the snapshoot manager is in a 'not started' state, the record is ignored!
     * @param id The unique identifier for this snapshot.
     */
    public void addRecord(String id) {
        // in case this snapshot is not started, skip
        if (!JadeSnapshot.isStarted()) {
            // While stopped, records are discarded, not kept for later.
            return;
        }

        // create record
        JadeSnapshotRecord snp = new JadeSnapshotRecord(id);
        // add record
        this.addRecord(snp);
    }
    /**
     * Method finalize.
     * @throws Throwable
     * @see Object#finalize()
     */
    protected void finalize() throws Throwable {
        // just in case...
        this.shutdown();
        // call super
        super.finalize();
    }

    /**
     * Method getRecordColumns.
     * @return String
     * @see JadeAbstractSavable#getRecordColumns()
     */
    public String getRecordColumns() {
        // Column order must match getRecordValues, which joins the same four fields with
        // semicolons.
        return "Id;ThreadId;CreationTime;RecordNumber";
    }
    /**
     * Method getRecords.
     * @return Collection
     * @see brisaren.jade.common.JadeAbstractSavable#getRecords()
     */
    public Collection getRecords() {
        // Live view of the map values; it reflects later adds and removals.
        return this.getRecordsAsMap().values();
    }
    /**
     * Method getRecordsAsMap.
     * @return Map
     */
    protected Map getRecordsAsMap() {
        return this.records;
    }
    /**
     * Method getRecordValues.
     * @return String
     * @see JadeAbstractSavable#getRecordValues(Comparable)
     */
    public String getRecordValues(Comparable record) {
        // make sure record values are ok
        if (record == null) {
            // A null record yields null, not an empty row. Otherwise, id job1 and record number 7
            // give "job1;<thread>;<formatted time>;7".
            return null;
        }

        // convert to snapshot record
        JadeSnapshotRecord snp = (JadeSnapshotRecord) record;

        // all these elements MUST match the list returned by getRecordColumns()
        return snp.getId()
            + ";"
            + snp.getThreadId()
            + ";"
            + JadeDateUtil.getBrisarenFormattedDateTime(new Date(snp.getCreationTime()))
            + ";"
            + snp.getRecordNumber();
    }

    /**
     * Initialize the service
     */
    public synchronized void initialize(Node node) throws JadeInitializationException {
        // what to do if no configuration?
        if (node == null) {
            // do nothing
            return;
        }

        // import all files
        super.initialize(node);

        // Only <started> children are read, matched ignoring case. Without one, the started flag
        // keeps its current value.
        NodeList childs = node.getChildNodes();

        for (int i = 0; i < childs.getLength(); i++) {
            Node currentNode = childs.item(i);
            // make sure we have a node
            if (currentNode == null) {
                continue;
            }

            switch (currentNode.getNodeType()) {
                case Node.ELEMENT_NODE :
                    Element element = (Element) currentNode;
                    // capture <started>
                    if (element.getNodeName().equalsIgnoreCase(JadeSnapshot.STARTED)) {
                        // The first child holds the text. Blank or false stops snapshots, true
                        // starts them, and any other value stops them and logs a warning; all
                        // comparisons ignore case.
                        String value = element.getFirstChild() != null ? element.getFirstChild().getNodeValue() : "";
                        // should we start snapshots?
                        if (JadeStringUtil.isBlank(value) || value.equalsIgnoreCase(JadeSnapshot.FALSE)) {
                            // stop snapshots
                            JadeSnapshot.stopSnapshot();

                            if (!Jade.isSilent()) {
                                JadeLogger.info(this, "  - started=false");
                            }

                        }

                        else if (value.equalsIgnoreCase(JadeSnapshot.TRUE)) {
                            // start snapshots
                            JadeSnapshot.startSnapshot();

                            if (!Jade.isSilent()) {
                                JadeLogger.info(this, "  - started=true");
                            }

                        } else {
                            // unknown value: stop snapshots
                            JadeSnapshot.stopSnapshot();

                            // warn
                            JadeLogger.warn(this,
                                "  - wrong value for tag <started> (" + element.getFirstChild().getNodeValue() + ")");

                        }

                    } // if started

                    break;

                case Node.DOCUMENT_NODE :
                case Node.ATTRIBUTE_NODE :
                case Node.ENTITY_REFERENCE_NODE :
                case Node.TEXT_NODE :
                    // skip these
                    break;

                default :
                    break;

            }

        }

    }
    /**
     * Number of records in this snapshot manager
     * @return The number of records
     */
    public int numberOfRecords() {
        return this.getRecordsAsMap().size();
    }
    /**
     * Method setStarted.
     * @param b
     */
    protected void setStarted(boolean b) {
        this.started = b;
    }
    /**
     * Shutdown <code>JadeSnapshot</code>
     * This method will clear all records associated with this class before
     * shutting down the parent.
     */
    public void shutdown() {
        // clear all records
        this.getRecordsAsMap().clear();

        // getRecords is already empty when the parent shutdown runs.
        super.shutdown();
    }
    /**
     * Return a <code>String</code> identifying this class
     * @return A <code>String</code> describing this class.
     */
    public String toString() {
        return "Brisaren JADE Snapshot";
    }
}
