/*
 * Base for timing trackers. Subclasses call record() with an id and a start time, and the tracker
 * measures the elapsed milliseconds. When the tracker is started and the duration reaches the
 * minimum, a JadeTrackerRecord is either kept in a synchronized in-memory list or written at once
 * as one semicolon-separated line to the inherited text file. The list is used when the inherited
 * delay in minutes is positive. The XML node sets whether tracking is started and the minimum
 * duration. Averages and counts run over the in-memory list by case-insensitive id, and the file
 * writer is opened lazily in append mode and closed by shutdown.
 */
package brisaren.jade.common;

import brisaren.jade.client.util.JadeDateUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.log.JadeLogger;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class JadeTracker extends JadeAbstractSavable {

    private static final String MIN_DURATION = "minDuration";

    private static final String STARTED = "started";

    public static final long now() {
        return System.currentTimeMillis();
    }

    private int minDuration = 0;

    /**
     * Wrapped so that single adds and clears are thread-safe. Iteration still needs an explicit
     * lock on this list, which the scans below take.
     */
    private List records = Collections.synchronizedList(new LinkedList());

    /**
     * Off until configuration or startTracker turns it on, so record() stores nothing by default.
     */
    private boolean started = false;

    /**
     * Opened on the first save and kept open across saves until shutdown.
     */
    private PrintWriter writer = null;

    /**
     * Null records are ignored, so the scans below never meet one.
     */
    protected final void addRecord(Comparable record) {
        if (record != null) {
            getRecordsAsList().add(record);
        }
    }

    /**
     * Returns the integer mean of the matching durations, truncated: durations 10 and 15 for the
     * same id give 12. A null id or no match gives 0, and ids match without regard to case.
     */
    public final long getAverage(String id) {
        if (id == null) {
            return 0;
        } else {
            long sum = 0;
            long number = 0;
            // Holds the list lock for the whole scan so that concurrent adds cannot break the
            // iterator.
            synchronized (getRecordsAsList()) {
                for (Iterator iter = getRecordsAsList().iterator(); iter.hasNext();) {
                    JadeTrackerRecord record = (JadeTrackerRecord) iter.next();
                    if (record.getId().equalsIgnoreCase(id)) {
                        sum = sum + record.getDuration();
                        number = number + 1;
                    }
                }
            }
            long average = 0;
            if (number > 0) {
                average = sum / number;
            }
            return average;
        }
    }

    public final int getMinDuration() {
        return minDuration;
    }

    /**
     * Counts records whose id equals the given one, ignoring case; a null id gives 0.
     */
    public final long getNumberOfRecords(String id) {
        if (id == null) {
            return 0;
        }
        long number = 0;
        synchronized (getRecordsAsList()) {
            for (Iterator iter = getRecordsAsList().iterator(); iter.hasNext();) {
                JadeTrackerRecord record = (JadeTrackerRecord) iter.next();
                if (record.getId().equalsIgnoreCase(id)) {
                    number = number + 1;
                }
            }
        }
        return number;
    }

    public final String getRecordColumns() {
        return "Id;Duration;CreationDate;RecordNumber";
    }

    /**
     * Returns the live list, so callers that iterate it must lock it as these scans do.
     */
    public final Collection getRecords() {
        return getRecordsAsList();
    }

    protected final List getRecordsAsList() {
        return records;
    }

    /**
     * Must be given a JadeTrackerRecord. Fields come out in the order of getRecordColumns.
     */
    public final String getRecordValues(Comparable record) {
        if (record == null) {
            return null;
        } else {
            JadeTrackerRecord trackerRecord = (JadeTrackerRecord) record;
            return trackerRecord.getId() + ";" + trackerRecord.getDuration() + ";"
                    + JadeDateUtil.getBrisarenFormattedDateTime(trackerRecord.getCreationDate()) + ";"
                    + trackerRecord.getRecordNumber();
        }
    }

    private final PrintWriter getWriter() throws FileNotFoundException {
        if (writer == null) {
            // The true flag opens the file for appending, so lines from earlier runs stay in the
            // file.
            writer = new PrintWriter(new FileOutputStream(getTextFilename(), true));
        }
        return writer;
    }

    /**
     * A null node leaves the settings as they are. Only element children named started or
     * minDuration are read, compared without regard to case.
     */
    public final synchronized void initialize(Node node) throws JadeInitializationException {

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
                        if (element.getNodeName().equalsIgnoreCase(JadeTracker.STARTED)) {
                            // An empty element has no text child, and that case goes to the
                            // warning branch below.
                            String value = element.getFirstChild() != null ? element.getFirstChild().getNodeValue() : null;
                            // A missing value, or anything other than true or false in any case,
                            // stops the tracker and logs a warning, so a bad setting never leaves
                            // tracking on.
                            if (value == null) {
                                stopTracker();
                                JadeLogger.warn(this, "  - wrong value for tag <" + JadeTracker.STARTED + "> (NULL)");
                            } else if (value.equalsIgnoreCase("true")) {
                                startTracker();
                                if (!Jade.isSilent()) {
                                    JadeLogger.info(this, "  - " + JadeTracker.STARTED + "=true");
                                }
                            } else if (value.equalsIgnoreCase("false")) {
                                stopTracker();
                                if (!Jade.isSilent()) {
                                    JadeLogger.info(this, "  - " + JadeTracker.STARTED + "=false");
                                }
                            } else {
                                stopTracker();
                                JadeLogger.warn(this, "  - wrong value for tag <" + JadeTracker.STARTED + "> ("
                                        + element.getFirstChild().getNodeValue() + ")");
                            }
                        } else if (element.getNodeName().equalsIgnoreCase(JadeTracker.MIN_DURATION)) {
                            try {
                                // A missing or non-numeric value keeps the previous minimum and
                                // only logs a warning.
                                setMinDuration(Integer.parseInt(element.getFirstChild().getNodeValue()));
                            } catch (Exception e) {
                                JadeLogger.warn(this, "  - wrong value for tag <" + JadeTracker.MIN_DURATION + "> ("
                                        + element.getFirstChild().getNodeValue() + ")");
                            }
                        }
                        break;
                }
            }
        }

    }

    public final boolean isStarted() {
        return started;
    }

    public final int numberOfRecords() {
        return getRecordsAsList().size();
    }

    /**
     * Always returns the elapsed milliseconds, whether or not anything is stored. With begin 1000
     * and now 1250 the result is 250. With a minimum of 300 nothing is kept; with a minimum of 200
     * a record of 250 is buffered or written, depending on the inherited delay.
     */
    protected long record(String id, long beginTime) {
        long duration = now() - beginTime;
        if (isStarted()) {
            if (duration >= getMinDuration()) {
                if (getDelayMinutes() > 0) {
                    addRecord(new JadeTrackerRecord(id, duration));
                } else {
                    try {
                        saveRecord(new JadeTrackerRecord(id, duration));
                    } catch (IOException e) {
                        // A write failure is reported but does not stop the duration from being
                        // returned.
                        JadeCodingUtil.catchException(this, "record", e);
                    }
                }
            }
        }
        return duration;
    }

    /**
     * Synchronized so that concurrent callers write whole lines to the shared writer. Nothing is
     * written when the text filename is blank.
     */
    protected final synchronized void saveRecord(JadeTrackerRecord record) throws IOException {
        if (!JadeStringUtil.isBlank(getTextFilename())) {
            getWriter().println(getRecordValues(record));
            // Flushing after each line puts every record in the file right away instead of at
            // shutdown.
            getWriter().flush();
        }
    }

    public final void setMinDuration(int milliseconds) {
        minDuration = milliseconds;
    }

    protected final void setStarted(boolean started) {
        this.started = started;
    }

    /**
     * Drops the buffered records and closes the writer; a later save reopens the file through
     * getWriter.
     */
    public final void shutdown() {
        getRecordsAsList().clear();
        if (writer != null) {
            writer.close();
            writer = null;
        }
        super.shutdown();
    }

    public final void startTracker() {
        setStarted(true);
    }

    public final void stopTracker() {
        setStarted(false);
    }

    public abstract String toString();

}
