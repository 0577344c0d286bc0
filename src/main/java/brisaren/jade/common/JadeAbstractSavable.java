/*
 * Base for services that keep a collection of Comparable records and persist them on a timer.
 * initialize() reads the delay, and start() builds a text file name and a serialized file name
 * under the log directory, then launches a JadeAutoSaveThread that calls save() every delay
 * minutes. save() appends a readable dump to the text file, writes the records to the serialized
 * file, then clears memory and reloads the records from that file, which is deleted after reading.
 * Subclasses supply the collection, addRecord, and the column and value lines. save, load and the
 * file methods are synchronized on the instance, so a timed save cannot interleave with a load.
 */
package brisaren.jade.common;

import brisaren.jade.client.util.JadeClassUtil;
import brisaren.jade.client.util.JadeDateUtil;
import brisaren.jade.client.util.JadeFilenameUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.patterns.JadeAbstractService;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class JadeAbstractSavable extends JadeAbstractService implements JadeSavable {
    /**
     * This property tells JADE to load and save the records into/from files every x minutes (0 for disabled).
     */
    private static final String AUTO_SAVE_DELAY_MINUTES = "autoSaveDelayMinutes";
    /**
     * The extension of the saved serialized records file.
     */
    private static final String SERIALIZED_FILE_EXTENSION = "ser";
    /**
     * The extension of the saved text records file.
     */
    private static final String TEXT_FILE_EXTENSION = "txt";
    /**
     * Auto-save period in minutes; a value of 0 or less starts no thread.
     */
    private int delayMinutes = 0;
    /**
     * The file where serialized object will be saved to and loaded from.
     */
    private String serializedFilename = null;
    /**
     * The file where text rows will be stored.
     */
    private String textFilename = null;
    /**
     * The running auto-save thread, or null. It is replaced by start() and startThread() and
     * cleared by interruptThread().
     */
    private Thread thread = null;

    /**
     * Called once for each record read back from the serialized file; it must put the record into
     * the collection returned by getRecords().
     */
    protected abstract void addRecord(Comparable record);

    /**
     * A missing file is not an error, but an existing file that cannot be removed raises
     * IOException. The serialized file name must be set, because new File(null) throws.
     */
    protected final synchronized void deleteSerializedFile() throws java.io.IOException {
        File file = new File(getSerializedFilename());
        if ((file != null) && file.exists()) {
            if (!file.delete()) {
                throw new java.io.IOException("Unable to delete file " + getSerializedFilename());
            }
        }
    }

    /**
     * Finalize the instance.
     */
    @Override
    protected void finalize() throws Throwable {
        // When the instance is garbage-collected, shutdown() runs and saves the records one last
        // time.
        shutdown();
        super.finalize();
    }

    public final int getDelayMinutes() {
        return delayMinutes;
    }

    public abstract String getRecordColumns();

    /**
     * save() calls clear() on the returned collection and then refills it through addRecord, so
     * the result must be the live, mutable record store.
     */
    public abstract Collection getRecords();

    public final Comparable[] getRecordsArray() {
        Collection records = getRecords();
        // toArray with a typed array returns Comparable[]. An element that is not Comparable
        // raises ArrayStoreException.
        return (Comparable[]) records.toArray(new Comparable[records.size()]);
    }

    public abstract String getRecordValues(Comparable record);

    public final String getSerializedFilename() {
        return serializedFilename;
    }

    public final String getTextFilename() {
        return textFilename;
    }

    /**
     * @see brisaren.jade.patterns.JadeAbstractService#initialize(org.w3c.dom.Node)
     */
    @Override
    public synchronized void initialize(Node node) throws JadeInitializationException {
        // Parameters
        if (node == null) {
            // Without a node, neither the superclass nor the delay is initialized.
            return;
        }

        // Super node
        super.initialize(node);

        // Childs nodes
        NodeList childs = node.getChildNodes();
        // Only direct children are scanned, and the element name is matched case-insensitively. If
        // the element appears more than once, the last one wins.
        for (int i = 0; i < childs.getLength(); i++) {
            Node currentNode = childs.item(i);
            if (currentNode != null) {
                switch (currentNode.getNodeType()) {
                    case Node.ELEMENT_NODE:
                        Element element = (Element) currentNode;
                        if (element.getNodeName().equalsIgnoreCase(AUTO_SAVE_DELAY_MINUTES)) {
                            int minutes = 0;
                            try {
                                // Example: <autoSaveDelayMinutes>15</autoSaveDelayMinutes> gives
                                // 15. Text such as "abc", or an empty element with no first child,
                                // falls back to 0, which disables auto-save.
                                minutes = Integer.parseInt(element.getFirstChild().getNodeValue());
                            } catch (Exception e) {
                                minutes = 0;
                            }
                            setDelayMinutes(minutes);
                            if (!Jade.isSilent()) {
                                JadeLogger.info(this, "  - " + AUTO_SAVE_DELAY_MINUTES + "=" + getDelayMinutes());
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Interrupts the thread and waits at most 100 ms. The reference is dropped even if the thread
     * is still running, for example while it finishes a save in progress.
     */
    protected final void interruptThread() {
        if (thread != null) {
            try {
                thread.interrupt();
                thread.join(100/* ms. */);
            } catch (Exception e) {
                JadeCodingUtil.catchException(this, "_interruptThread()", e);
            }
            thread = null;
        }
    }

    public final synchronized void load() throws java.io.IOException {
        // Loading consumes the file, because loadFromSerializedFile deletes it afterwards.
        loadFromSerializedFile();
    }

    protected final synchronized void loadFromSerializedFile() throws java.io.IOException {
        // Does nothing while no serialized file name is set, which stays the case until start()
        // runs with a positive delay.
        if (JadeStringUtil.isBlank(getSerializedFilename())) {
            return;
        }

        File file = new File(getSerializedFilename());
        if ((file != null) && file.exists()) {
            ObjectInputStream in = null;
            try {
                in = new ObjectInputStream(new FileInputStream(file));
                if (in == null) {
                    throw new FileNotFoundException(getSerializedFilename());
                }
                Comparable record = null;
                boolean endLoop = false;
                try {
                    // Records are written one after another with no terminator, so the loop
                    // normally ends with EOFException; a null record also ends it. A record whose
                    // class cannot be found is logged and skipped.
                    while (!endLoop) {
                        try {
                            record = (Comparable) in.readObject();
                            if (record != null) {
                                addRecord(record);
                            } else {
                                endLoop = true;
                            }
                        } catch (ClassNotFoundException e) {
                            JadeLogger.warn(this, e);
                        }
                    }
                } catch (EOFException e) {
                    // end of the reading
                    JadeCodingUtil.catchException(this, "_loadFromSaveFile()", e);
                }
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        JadeCodingUtil.catchException(this, "_loadFromSaveFile()", e);
                    }
                }
                // The file is deleted in finally whether or not reading succeeded, so each file is
                // loaded at most once.
                deleteSerializedFile();
            }
        }
    }

    /**
     * @see brisaren.jade.patterns.JadeAbstractService#prepareForShutdown()
     */
    @Override
    public String prepareForShutdown() {
        // This only stops the timer thread; the final save happens in shutdown().
        interruptThread();
        return null;
    }

    @Override
    public final synchronized void save() {
        // text dump
        try {
            // The text dump comes first. Its failure is only logged, and the serialized save still
            // runs.
            saveText();
        } catch (Exception e) {
            JadeLogger.warn(this,
                    "Could not dump the contents to " + getTextFilename() + " (" + e.toString() + ")");
        }
        // serialized save
        try {
            saveSerialized();
        } catch (Exception e) {
            JadeLogger.warn(this, "Could not save the contents to " + getSerializedFilename() + " (" + e.toString()
                    + ")");
            // If the serialized write fails, the records are kept in memory and are not reloaded.
            return;
        }
        // With no serialized file, the records stay in memory untouched.
        if (JadeStringUtil.isBlank(getSerializedFilename())) {
            return;
        }
        // records memory clear
        getRecords().clear();
        // serialized file reload
        try {
            // Memory is rebuilt from the file just written, through addRecord, and the file is
            // then deleted. For example, 3 records are written, cleared, read back as 3
            // deserialized copies, and the .ser file is removed.
            loadFromSerializedFile();
        } catch (Exception e) {
            JadeLogger.warn(this,
                    "Could not load the records from " + getSerializedFilename() + " (" + e.toString() + ")");
        }
    }

    /**
     * Overwrites the serialized file with one writeObject per record, in getRecords() order.
     * Records must be Serializable, otherwise writeObject throws NotSerializableException.
     */
    protected final synchronized void saveSerialized() throws java.io.IOException {
        if (JadeStringUtil.isBlank(getSerializedFilename())) {
            return;
        }

        ObjectOutputStream output = null;
        try {
            // open
            output = new ObjectOutputStream(new FileOutputStream(getSerializedFilename()));
            // dump
            Comparable[] records = getRecordsArray();
            for (int i = 0; i < records.length; i++) {
                output.writeObject(records[i]);
            }
            // flush
            output.flush();
        }

        finally {
            if (output != null) {
                try {
                    output.close();
                } catch (Exception e) {
                    JadeCodingUtil.catchException(this, "_saveTextFile()", e);
                }
            }
        }
    }

    /**
     * Appends instead of overwriting. Each call adds a header with toString() and the current
     * time, then the getRecordColumns() line, then one getRecordValues() line per record.
     */
    protected final synchronized void saveText() throws java.io.IOException {
        if (JadeStringUtil.isBlank(getTextFilename())) {
            return;
        }

        PrintWriter writer = null;
        try {
            // open
            writer = new PrintWriter(new FileOutputStream(getTextFilename(), true));
            // dump header
            writer.println("----------------------------------------");
            writer.println(toString() + " DUMP DATA at " + JadeDateUtil.getBrisarenFormattedDateTime(new Date()));
            writer.println("----------------------------------------");
            writer.println(getRecordColumns());
            // dump records
            Comparable[] records = getRecordsArray();
            for (int i = 0; i < records.length; i++) {
                writer.println(getRecordValues(records[i]));
            }
            // flush
            writer.flush();
        }

        finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                    JadeCodingUtil.catchException(this, "_saveTextFile()", e);
                }
            }
        }
    }

    /**
     * Only threads started afterwards use the new value, because a running JadeAutoSaveThread
     * keeps its own copy.
     */
    protected final void setDelayMinutes(int minutes) {
        delayMinutes = minutes;
    }

    @Override
    public void shutdown() {
        // Save the records
        try {
            // Errors from the final save are only reported, so super.shutdown() always runs.
            save();
        } catch (Exception e) {
            JadeCodingUtil.catchException(this, "shutdown()", e);
        }
        // Super stop
        super.shutdown();
    }

    /**
     * @see brisaren.jade.patterns.JadeAbstractService#start()
     */
    @Override
    public void start() throws JadeInitializationException {
        // stop any running save thread
        interruptThread();
        super.start();
        // File names are built only on this path, so with a delay of 0 they keep their previous
        // value, which is null at first.
        if (getDelayMinutes() > 0) {
            // generate file names
            String filenameBase = Jade.getInstance().getLogDir() + JadeFilenameUtil.addFilenameSuffixDate(JadeClassUtil.getBaseClassName(getClass()));
            // Both names share one base, made from the log directory and the dated base class
            // name. They differ only in the "txt" or "ser" extension.
            textFilename = JadeFilenameUtil.replaceExtension(filenameBase, TEXT_FILE_EXTENSION);
            serializedFilename = JadeFilenameUtil.replaceExtension(filenameBase, SERIALIZED_FILE_EXTENSION);
            if (JadeStringUtil.isBlank(getTextFilename()) || JadeStringUtil.isBlank(getSerializedFilename())) {
                if (!Jade.isSilent()) {
                    JadeLogger.info(this, "    no thread started: data is not automatically dumped");
                }
            } else {
                thread = new JadeAutoSaveThread(this, getDelayMinutes());
                thread.start();
                if (!Jade.isSilent()) {
                    JadeLogger.info(this, "    data dumped each " + getDelayMinutes() + " minutes into " + getTextFilename());
                }
            }
        } else {
            if (!Jade.isSilent()) {
                JadeLogger.info(this, "    no thread started: data is not automatically dumped");
            }
        }
    }

    /**
     * Restarts the timer with the current delay without rebuilding the file names, so it relies on
     * start() having set them.
     */
    protected final void startThread() {
        interruptThread();
        if (getDelayMinutes() > 0) {
            thread = new JadeAutoSaveThread(this, getDelayMinutes());
            thread.start();
            if (!Jade.isSilent()) {
                JadeLogger.info(this, "    data saved each " + getDelayMinutes() + " minutes into "
                        + getTextFilename());
            }
        } else {
            if (!Jade.isSilent()) {
                JadeLogger.info(this, "    data not automatically saved");
            }
        }
    }

    /**
     * @return java.lang.String
     */
    @Override
    public abstract String toString();
}
