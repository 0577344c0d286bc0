/*
 * Runs a single publish server that owns named job queues, each driven by its own thread and kept
 * in one map keyed by queue name. That map and the alive flag are the shared state that all
 * lifecycle and lookup methods read. The intended order is initialize, which loads configured
 * queues and reads timeout and datastore settings, then start. start registers three default
 * queues named "publish", "archive" and "store", then adds every configured queue, marks the
 * server alive and restores persisted job files. addPublishJob picks a queue, chooses the process
 * class from the queue type, gives the job a fresh UID and places the document file in the
 * persistence folder. For PDFs it may rebuild the file with blank pages for duplex printing, then
 * appends the job to the queue. restartJobPublish copies an existing job into another queue under
 * a new UID, and shutdown stops every queue and clears the map so a later start can register the
 * defaults again.
 */
package brisaren.jade.publish.server;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfDestination;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfOutline;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.SimpleBookmark;

import brisaren.jade.client.util.JadeFilenameUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.client.util.JadeUUIDGenerator;
import brisaren.jade.client.xml.JadeXmlUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeClassCastException;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.common.JadeRunnableThread;
import brisaren.jade.fs.JadeFsFacade;
import brisaren.jade.fs.message.JadeFsFileInfo;
import brisaren.jade.job.exception.JadeJobDatastoreException;
import brisaren.jade.job.exception.JadeJobDefinitionMissingException;
import brisaren.jade.job.message.JadeJobInfo;
import brisaren.jade.job.server.JadeJobDatastore;
import brisaren.jade.job.server.JadeJobDatastoreMemory;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.patterns.JadeServiceContainer;
import brisaren.jade.pdf.JadePdfUtil;
import brisaren.jade.publish.client.JadePublishServerFacade;
import brisaren.jade.publish.document.JadePublishDocumentInfo;
import brisaren.jade.publish.exception.JadePublishJobNotInQueueException;
import brisaren.jade.publish.exception.JadePublishJobRunningException;
import brisaren.jade.publish.exception.JadePublishQueueAlreadyExistsException;
import brisaren.jade.publish.exception.JadePublishQueueNotFoundException;
import brisaren.jade.publish.message.JadePublishDocumentMessage;
import brisaren.jade.publish.message.JadePublishJobDefinition;
import brisaren.jade.publish.message.JadePublishServerInfo;
import brisaren.jade.publish.process.JadePublishProcessArchiving;
import brisaren.jade.publish.process.JadePublishProcessPublishing;
import brisaren.jade.publish.process.JadePublishProcessStoring;
import brisaren.jade.service.exception.JadeServiceActivatorException;
import brisaren.jade.service.exception.JadeServiceLocatorException;
import brisaren.jade.url.JadeUrlUtil;
import brisaren.jade.xml.JadeMarshaller;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Publish server: manages the publish, archive and store queues, each running in its own thread.
 */

public final class JadePublishServer extends JadeServiceContainer {

    /**
     * Property name of the datastore class
     */
    private static final String DATASTORE = "datastore";

    /**
     * default timeout
     */
    private static final long DEFAULT_TIMEOUT = 10;

    /**
     * Property name for the retention period; initialize only reads it when a datastore class is
     * configured, so otherwise keepDays stays 0.
     */
    private static final String KEEP_DAYS = "keep.days";

    /**
     * Suffix that loadJobs uses to pick persisted job files out of the persistence folder; only
     * names ending with it are unmarshalled.
     */
    public static final String PERSISTENCE_PUBLISH_EXTENSION = "_gp";
    public static final String PERSISTENCE_PUBLISH_PREFIX = "publish-";
    /**
     * Default counter for publish queue thread
     */
    private static int publishQueueThreadCounter = 1;

    /**
     * Represents this single instance of the class
     */
    private static JadePublishServer singleton = null;

    /**
     * Property name for the timeout; initialize parses it as a long and falls back to
     * DEFAULT_TIMEOUT (10) when it is absent or unparsable.
     */
    private static final String TIMEOUT = "timeout";

    static {
        // The instance is created eagerly when the class loads and is never reassigned in this
        // class, so getInstance returns the same object on every call.
        singleton = new JadePublishServer();
    }

    /**
     * Provides access to global static instance of this server.
     * </p>
     * 
     * @return JadePublishServer, the singleton
     */
    public static JadePublishServer getInstance() {
        return JadePublishServer.singleton;
    }

    /**
     * Becomes true only at the end of start and false in shutdown; start, shutdown,
     * prepareForShutdown and cancelShutdown all check it first.
     */
    private boolean alive = false;

    /**
     * Represents the datastore used to persist the jobs on the server...
     */
    private JadeJobDatastore datastore = new JadeJobDatastoreMemory();

    /**
     * Zero until initialize reads keep.days alongside a configured datastore class.
     */
    private int keepDays = 0;

    /**
     * Each publish queue gets its own thread, stored here by queue name.
     */
    private Map publishQueueThreads = new HashMap();

    /**
     * The timeout for the publish server
     */
    private long timeout = JadePublishServer.DEFAULT_TIMEOUT;

    /**
     * Private constructor, see singleton pattern
     */
    private JadePublishServer() {
        // The super class reads components from XML using the element names set just below, so
        // configured queues come from a "queues" element with "queue" children.
        super();
        // configure the super class to use queues...
        nodeComponents = "queues";
        nodeComponent = "queue";
        componentName = "QUEUE";
    }

    /**
     * Add a document to publish to the queue named in its job definition.
     * 
     * @throws JadeClassCastException
     * @throws JadeJobDefinitionMissingException
     * @throws JadeServiceActivatorException
     * @throws JadeServiceLocatorException
     * @throws NullPointerException
     * @throws ClassCastException
     * @throws JadePublishQueueNotFoundException
     */
    public JadeJobInfo addPublishJob(JadePublishDocumentMessage documentMessage) throws IOException, DocumentException,
            JadeServiceLocatorException, JadeServiceActivatorException, NullPointerException, ClassCastException,
            JadeClassCastException, JadeJobDefinitionMissingException, JadeJobDatastoreException,
            JadePublishQueueNotFoundException {
        // A missing job definition gives a null queue name here, and the two-argument overload
        // then returns null before that name is used.
        String queueName = (documentMessage.getJobDefinition() != null ? documentMessage.getJobDefinition()
                .getQueueName() : null);
        return addPublishJob(documentMessage, queueName);
    }

    /**
     * Add a document to publish to the given queue.
     * 
     * @throws JadeClassCastException
     * @throws JadeJobDefinitionMissingException
     * @throws JadeServiceActivatorException
     * @throws JadeServiceLocatorException
     * @throws NullPointerException
     * @throws ClassCastException
     * @throws JadePublishQueueNotFoundException
     */
    public JadeJobInfo addPublishJob(JadePublishDocumentMessage documentMessage, String queueName)
            throws IOException, DocumentException, JadeServiceLocatorException, JadeServiceActivatorException,
            NullPointerException, ClassCastException, JadeClassCastException, JadeJobDefinitionMissingException,
            JadeJobDatastoreException, JadePublishQueueNotFoundException {

        // A message without a job definition is ignored and null is returned instead of raising an
        // error.
        if ((documentMessage == null) || (documentMessage.getJobDefinition() == null)) {
            return null;
        }

        JadePublishQueue queue = null;

        // A blank name falls back to the default "publish" queue; any other name goes through
        // getPublishQueue, which tries the exact name and then its lowercase form.
        if (JadeStringUtil.isBlank(queueName)) {
            queue = getDefaultPublishQueue();
        } else {
            queue = getPublishQueue(queueName);
        }

        // With no queue found, the method logs when verbose and then throws
        // JadePublishQueueNotFoundException.
        if (queue != null) {
            if (isVerbose()) {
                JadeLogger.info(this, "Adding a document to the queue " + queue.getName() + ": "
                        + documentMessage.getOriginalFilename());
            }

            // From here on, the document info of the job definition must be non-null, because each
            // of these calls dereferences it.
            if (isVerbose()) {
                JadeLogger.info(this, "Document properties:");
                JadeLogger.info(this, "- applicationDomain="
                        + documentMessage.getJobDefinition().getDocumentInfo().getApplicationDomain());
                JadeLogger.info(this, "- processSource="
                        + documentMessage.getJobDefinition().getDocumentInfo().getProcessSource());
                JadeLogger.info(this,
                        "- ownerEmail=" + documentMessage.getJobDefinition().getDocumentInfo().getOwnerEmail());
                JadeLogger.info(this,
                        "- documentType=" + documentMessage.getJobDefinition().getDocumentInfo().getDocumentType());
                JadeLogger.info(this,
                        "- documentTypeNumber="
                                + documentMessage.getJobDefinition().getDocumentInfo().getDocumentTypeNumber());
                JadeLogger.info(this,
                        "- documentTitle=" + documentMessage.getJobDefinition().getDocumentInfo().getDocumentTitle());
                JadeLogger.info(this,
                        "- numberOfPages=" + documentMessage.getJobDefinition().getDocumentInfo().getNumberOfPages());
                JadeLogger.info(this, "- copies=" + documentMessage.getJobDefinition().getDocumentInfo().getCopies());
                JadeLogger.info(this, "- duplex=" + documentMessage.getJobDefinition().getDocumentInfo().getDuplex());
                JadeLogger.info(this,
                        "- duplexRule=" + documentMessage.getJobDefinition().getDocumentInfo().getDuplexRule());
                JadeLogger.info(this,
                        "- fastening=" + documentMessage.getJobDefinition().getDocumentInfo().getFastening());
                JadeLogger.info(this,
                        "- drilling=" + documentMessage.getJobDefinition().getDocumentInfo().getDrilling());
                JadeLogger.info(this,
                        "- publishDocument="
                                + documentMessage.getJobDefinition().getDocumentInfo().getPublishDocument());
                JadeLogger.info(this,
                        "- archiveDocument="
                                + documentMessage.getJobDefinition().getDocumentInfo().getArchiveDocument());
                JadeLogger.info(this,
                        "- finalDocument=" + documentMessage.getJobDefinition().getDocumentInfo().getFinalDocument());
                JadeLogger.info(this,
                        "- separateDocument="
                                + documentMessage.getJobDefinition().getDocumentInfo().getSeparateDocument());
                JadeLogger.info(this,
                        "- preventFromPublish="
                                + documentMessage.getJobDefinition().getDocumentInfo().getPreventFromPublish());
            }

            // Check if the document has to be published...
            if (!documentMessage.getJobDefinition().getDocumentInfo().getPreventFromPublish()) {

                // The queue type decides the process class: "PUBLISH" gets publishing and
                // "ARCHIVE" gets archiving, while every other type, including "STORE", gets
                // storing. The type must be non-null or equals throws.
                if (queue.getType().equals("PUBLISH")) {
                    documentMessage.getJobDefinition().setRunnableClassName(
                            JadePublishProcessPublishing.class.getName());
                } else if (queue.getType().equals("ARCHIVE")) {
                    documentMessage.getJobDefinition().setRunnableClassName(
                            JadePublishProcessArchiving.class.getName());
                } else {
                    documentMessage.getJobDefinition().setRunnableClassName(JadePublishProcessStoring.class.getName());
                }

                // Generating a job UID for the document
                documentMessage.getJobDefinition().getDocumentInfo()
                        .setJobUID(JadeUUIDGenerator.createStringUUID());

                // Set the original filename...
                if (documentMessage.getDocumentContent() != null) {
                    // The stored original file name is replaced by the content's file name only
                    // when content is attached; a local document without content keeps the name
                    // already in its document info.
                    documentMessage.getJobDefinition().getDocumentInfo()
                            .setOriginalFileName(documentMessage.getDocumentContent().getFileName());
                }

                if (isVerbose()) {
                    JadeLogger.info(this, "Job UID is "
                            + documentMessage.getJobDefinition().getDocumentInfo().getJobUID() + " for document: "
                            + JadeUrlUtil.hidePassword(documentMessage.getJobDefinition().getDocumentInfo()
                                    .getOriginalFileName()));
                }

                // Documents are placed in the persistence directory; when that normalizes to null,
                // the process working directory is used instead.
                String currentDir = JadeFilenameUtil.normalizePathRoot(Jade.getInstance().getPersistenceDir());

                if (currentDir == null) {
                    // The absolute path of "." ends in the dot itself, for example "/srv/app/.",
                    // and the substring on the next line drops that last character to give
                    // "/srv/app/", which keeps the trailing separator the concatenation below
                    // relies on.
                    currentDir = new File(".").getAbsolutePath();
                    currentDir = currentDir.substring(0, currentDir.length() - 1);
                }

                // The stored name is built in this order: the job UID is added as a suffix
                // (replacing any existing one), spaces become underscores, then special characters
                // are converted. Each job therefore gets its own file name even when two documents
                // share an original name.
                String currentFileName = JadeStringUtil.convertSpecialChars(JadeStringUtil.change(JadeFilenameUtil
                        .addOrReplaceFilenameSuffixUID(documentMessage.getJobDefinition().getDocumentInfo()
                                .getOriginalFileName(), documentMessage.getJobDefinition().getDocumentInfo()
                                .getJobUID()), ' ', '_'));
                // The directory and the derived file name are joined as plain strings before
                // normalization, so currentDir must already end with a separator.
                String filename = JadeFilenameUtil.normalizePathComponents(currentDir + currentFileName);

                // A local document is copied, otherwise its content is written into a "real" file
                if (documentMessage.getLocal()) {
                    // A local document is copied by path from where the client left it; its
                    // content bytes are not used in this branch.
                    JadeFsFacade.copyFile(documentMessage.getOriginalFilename(), filename);

                    // Delete the original document if required...
                    if (Jade.getInstance().isImmediatelyDeleteTempFiles()) {
                        try {
                            // A failed deletion only logs a warning, because the copy already
                            // exists and the job can go on with it.
                            if (!JadeFsFacade.delete(documentMessage.getOriginalFilename())) {
                                JadeLogger.warn(
                                        JadePublishServerFacade.class,
                                        "Could not delete a file: "
                                                + JadeUrlUtil.hidePassword(documentMessage.getOriginalFilename()));
                            } else {
                                if (JadePublishServerFacade.isVerbose()) {
                                    JadeLogger.info(
                                            JadePublishServerFacade.class,
                                            "File deleted: "
                                                    + JadeUrlUtil.hidePassword(documentMessage.getOriginalFilename()));
                                }
                            }
                        } catch (Exception e) {
                            JadeLogger.warn(
                                    JadePublishServerFacade.class,
                                    "Could not delete a file (" + e.toString() + "): "
                                            + JadeUrlUtil.hidePassword(documentMessage.getOriginalFilename()));
                        }
                    }
                } else {
                    if (isVerbose()) {
                        JadeLogger
                                .info(this, "Writing document for job "
                                        + documentMessage.getJobDefinition().getDocumentInfo().getJobUID() + " to: "
                                        + JadeUrlUtil.hidePassword(filename));
                    }

                    // The elapsed time is measured only to report it in the verbose log below.
                    long writeBeginTime = System.currentTimeMillis();
                    JadeFsFacade.writeFile(documentMessage.getDocumentContent().getFileContent(), filename);
                    long writeDuration = System.currentTimeMillis() - writeBeginTime;

                    if (isVerbose()) {
                        JadeLogger.info(this, "Document for job "
                                + documentMessage.getJobDefinition().getDocumentInfo().getJobUID() + " written in ("
                                + writeDuration + " ms) to: " + JadeUrlUtil.hidePassword(filename));
                    }
                }

                // Convert the PDF document if requested...
                if ("pdf".equalsIgnoreCase(JadeFilenameUtil.extractFilenameExtension(filename))) {

                    // Convert children if there is at least one...
                    filename = convertChildren2Duplex(filename, documentMessage.getJobDefinition().getDocumentInfo());

                    // By this point filename may already name the child-converted copy, so
                    // whole-document duplex is applied on top of it. A blank duplex rule defaults
                    // to "duplex.on.last".
                    if (documentMessage.getJobDefinition().getDocumentInfo().getDuplex()) {
                        String duplexRule = "duplex.on.last";
                        if (!JadeStringUtil.isBlank(documentMessage.getJobDefinition().getDocumentInfo()
                                .getDuplexRule())) {
                            duplexRule = documentMessage.getJobDefinition().getDocumentInfo().getDuplexRule();
                        }

                        if (isVerbose()) {
                            JadeLogger.info(this, "Converting document for job "
                                    + documentMessage.getJobDefinition().getDocumentInfo().getJobUID()
                                    + " to duplex using following rule: " + duplexRule);
                        }

                        // Convert the document...
                        filename = JadePdfUtil.convert2Duplex(filename, new String[] { duplexRule });

                        // Update the number of pages...
                        documentMessage.getJobDefinition().getDocumentInfo()
                                .setNumberOfPages(JadePdfUtil.getNumberOfPages(filename));

                        // Log
                        if (isVerbose()) {
                            JadeLogger.info(this, "Document for job "
                                    + documentMessage.getJobDefinition().getDocumentInfo().getJobUID()
                                    + " converted to duplex, new filename is: "
                                    + JadeUrlUtil.hidePassword(filename));
                        }
                    }
                }

                // The current path is set after both conversions, so it overrides the value
                // convertChildren2Duplex set and points the queued job at the last file produced.
                documentMessage.getJobDefinition().getDocumentInfo().setCurrentPathName(filename);

                if (isVerbose()) {
                    JadeLogger.info(this, "Adding job "
                            + documentMessage.getJobDefinition().getDocumentInfo().getJobUID() + " to the queue: "
                            + queue.getName());
                }

                // Add the job to the end of the queue...
                JadeJobInfo job = queue.addJob(documentMessage.getJobDefinition(), documentMessage.getJobDefinition()
                        .getDocumentInfo().getJobUID());

                // The returned job info comes from the queue's addJob; the job UID is passed both
                // inside the definition and as the job key.
                if (isVerbose()) {
                    JadeLogger.info(this, "Job "
                            + documentMessage.getJobDefinition().getDocumentInfo().getJobUID() + " added to the queue: "
                            + queue.getName());
                }

                return job;

            } else {

                // A document marked preventFromPublish gets no UID and no file, and it is not
                // queued.
                if (isVerbose()) {
                    JadeLogger.info(this,
                            "Document is not allowed to be published: "
                                    + documentMessage.getJobDefinition().getDocumentInfo().getDocumentType() + " - "
                                    + JadeUrlUtil.hidePassword(documentMessage.getJobDefinition().getDocumentInfo()
                                            .getOriginalFileName()));
                }

                // Callers get null here, the same result as for a message without a definition, so
                // a null return does not tell which case happened.
                return null;
            }
        } else {
            if (isVerbose()) {
                JadeLogger.warn(this, "Queue not found for publication: " + queueName);
            }

            // The exception carries the requested name, which is null or blank when it is the
            // default queue that is missing.
            throw new JadePublishQueueNotFoundException(queueName);
        }
    }

    /**
     * Add a publish queue to this server.
     * 
     * @throws JadePublishQueueAlreadyExistsException
     */
    public void addPublishQueue(JadePublishQueue publishQueue) throws JadePublishQueueAlreadyExistsException {
        // A null queue is refused at once with a NullPointerException instead of a queue
        // exception.
        if (publishQueue == null) {
            throw new NullPointerException("Cannot add a NULL publish queue"); //$NON-NLS-1$
        }

        // Names are compared exactly, so "Publish" and "publish" can both be registered, while
        // getPublishQueue tries the exact spelling first.
        if (!getPublishQueueThreads().containsKey(publishQueue.getName())) {
            // The static counter gives each thread a unique suffix; with the defaults added first,
            // the threads are named "publish-1", "archive-2" and "store-3". The thread starts
            // before it is put in the map.
            JadeRunnableThread jobQueueExecutionThread = new JadeRunnableThread(publishQueue, publishQueue.getName()
                    + "-" + (publishQueueThreadCounter++));
            jobQueueExecutionThread.start();

            getPublishQueueThreads().put(publishQueue.getName(), jobQueueExecutionThread);
        } else {
            // A second queue with the same name is rejected and no thread is started for it.
            throw new JadePublishQueueAlreadyExistsException(publishQueue);
        }
    }

    /**
     * Cancel the progressive shutdown and continue normal execution.
     */
    @Override
    public void cancelShutdown() {

        // Server not alive => do nothing
        if (!isAlive()) {
            // A server that was never started, or has been shut down, has no queues to notify.
            return;
        }

        Iterator publishQueuesNamesIterator = publishQueuesNamesIterator();
        while (publishQueuesNamesIterator.hasNext()) {
            String publishQueueName = (String) publishQueuesNamesIterator.next();

            JadePublishQueue publishQueue = getPublishQueue(publishQueueName);
            if (publishQueue != null) {
                // Each registered queue is told to resume; the loop does not stop early, so every
                // queue is notified.
                publishQueue.cancelShutdown();
            }
        }
    }

    /**
     * Writes a new PDF in which each child document's pages are copied in order, with blank pages
     * inserted according to that child's duplex rule. Children must describe consecutive page
     * ranges of the source, starting at page 1, with numberOfPages holding each child's source
     * page count. Afterwards each child holds its new page count, and the parent holds their sum
     * and the new path, which is also returned.
     */
    @SuppressWarnings("unchecked")
    private String convertChildren2Duplex(String filename, JadePublishDocumentInfo documentInfo) throws IOException,
            DocumentException {
        // With no children, the original file is returned untouched and no new file is written.
        if ((documentInfo == null) || (documentInfo.getChildren() == null)
                || (documentInfo.getChildren().size() == 0)) {
            return filename;
        }

        // The output goes to a sibling name with a fresh UID suffix, so the source file stays
        // readable while pages are imported from it.
        String outFilename = JadeFilenameUtil.addOrReplaceFilenameSuffixUID(filename);

        Document document = null;
        PdfWriter writer = null;

        // Create the reader from the document filename
        PdfReader reader = new PdfReader(filename);

        // Replace named destinations with explicit ones
        reader.consolidateNamedDestinations();

        // Create the output stream
        FileOutputStream output = new FileOutputStream(outFilename);

        // Running total of output pages across all children, stored on the parent document info at
        // the end.
        int newNumberOfDocumentPages = 0;

        try {
            // Create a new document
            document = new Document(reader.getPageSizeWithRotation(1));

            // Create a writer for the outputstream
            writer = PdfWriter.getInstance(document, output);

            // Open the document
            document.open();

            // Imported pages are stamped as templates onto the direct content of each new page.
            PdfContentByte cb = writer.getDirectContent();

            // Load some informations
            List bookmarks = SimpleBookmark.getBookmark(reader);

            // Counts the source pages consumed by earlier children. With children of 3 and 2
            // pages, the second child reads source pages 1+3=4 and 2+3=5.
            int childPageOffset = 0;
            int childNumber = 0;

            for (JadePublishDocumentInfo child : documentInfo.getChildren()) {

                // The rule is a single string compared against distinct literals, so at most one
                // of these flags is true for a child.
                boolean duplexAll = JadeStringUtil.equals(child.getDuplexRule(), "duplex.all", true);
                boolean duplexAllNotFirst = JadeStringUtil.equals(child.getDuplexRule(), "duplex.all.not.first",
                        true);
                boolean duplexAllNotLast = JadeStringUtil.equals(child.getDuplexRule(), "duplex.all.not.last", true);

                boolean duplexOnFirst = JadeStringUtil.equals(child.getDuplexRule(), "duplex.on.first", true);
                boolean duplexOnLast = JadeStringUtil.equals(child.getDuplexRule(), "duplex.on.last", true);

                // True when the child's source page count is odd; for example, 5 pages gives 5 % 2
                // = 1 and so true.
                boolean impairPages = ((child.getNumberOfPages() % 2) != 0);

                int newNumberOfChildPages = 0;

                // Copy all pages
                for (int j = 1; j <= child.getNumberOfPages(); j++) {

                    // Source page numbers are 1-based and absolute, so the child's offset is added
                    // to the local index j.
                    PdfImportedPage page = writer.getImportedPage(reader, childPageOffset + j);
                    // The page size is set before newPage so that the new output page takes the
                    // size and rotation of the source page being copied.
                    document.setPageSize(reader.getPageSizeWithRotation(childPageOffset + j));
                    document.newPage();

                    // Only top-level bookmarks are searched; nested entries are not visited.
                    if (bookmarks != null) {
                        String title = null;
                        for (Object item : bookmarks) {
                            Map bookmark = (Map) item;

                            // A bookmark's Page value starts with the page number, either alone or
                            // followed by a space and more data. Matching "4 " or exactly "4"
                            // keeps page 4 from matching "40 ...", and the first match wins.
                            String bookmarkPage = (String) bookmark.get("Page");
                            if ((bookmarkPage != null)
                                    && (bookmarkPage.startsWith("" + (childPageOffset + j) + " ") || bookmarkPage
                                            .equals("" + (childPageOffset + j)))) {
                                title = (String) bookmark.get("Title");
                                break;
                            }
                        }

                        if (!JadeStringUtil.isBlank(title)) {
                            // Each copied page with a matching non-blank bookmark title adds one
                            // entry under the root outline of the new document.
                            new PdfOutline(writer.getRootOutline(), new PdfDestination(2), title);
                        }
                    }

                    // Counted before any blank page, so each copied page adds exactly one.
                    newNumberOfChildPages++;

                    // Pages rotated by 90 or 270 are stamped with the matrix (0, -1, 1, 0, 0,
                    // height), which turns the page a quarter turn and lifts it by the rotated
                    // height so it lands inside the page. Other rotations, including 180, are
                    // stamped unchanged.
                    int rotation = reader.getPageRotation(childPageOffset + j);
                    if ((rotation == 90) || (rotation == 270)) {
                        cb.addTemplate(page, 0, -1f, +1f, 0, 0, reader.getPageSizeWithRotation(childPageOffset + j)
                                .height());
                    } else {
                        cb.addTemplate(page, 1f, 0, 0, 1f, 0, 0);
                    }

                    // Blank pages are inserted only for children flagged duplex; otherwise the
                    // child keeps its source page count.
                    if (child.getDuplex()) {
                        // Add a blank page for duplex...
                        if (duplexAll) {
                            // duplex.all puts a blank after every page, so 3 source pages become
                            // 6.
                            document.newPage();
                            newNumberOfChildPages++;
                            // The single-space paragraph gives the new page content, because iText
                            // does not emit a page that stays empty when the next newPage is
                            // called.
                            document.add(new Paragraph(" "));
                        } else if (duplexAllNotFirst) {
                            // duplex.all.not.first acts only on children with more than 2 pages
                            // and adds blanks after page 3 onward; with 4 pages, blanks follow
                            // pages 3 and 4, giving 6.
                            if ((child.getNumberOfPages() > 2) && (j > 2)) {
                                document.newPage();
                                newNumberOfChildPages++;
                                document.add(new Paragraph(" "));
                            }
                        } else if (duplexAllNotLast) {
                            // duplex.all.not.last acts only on children with more than 2 pages and
                            // adds blanks while j is below n-1; with n=4, blanks follow pages 1
                            // and 2, giving 6.
                            if ((child.getNumberOfPages() > 2) && (j < (child.getNumberOfPages() - 1))) {
                                document.newPage();
                                newNumberOfChildPages++;
                                document.add(new Paragraph(" "));
                            }
                        } else if (duplexOnFirst) {
                            // duplex.on.first adds one blank after page 1, and only when the count
                            // is odd, so 3 pages become 4 and 4 pages stay 4.
                            if (impairPages && (j == 1)) {
                                document.newPage();
                                newNumberOfChildPages++;
                                document.add(new Paragraph(" "));
                            }
                        } else if (duplexOnLast) {
                            // duplex.on.last adds one blank after the last page when the count is
                            // odd, so 5 pages become 6.
                            if (impairPages && (j == child.getNumberOfPages())) {
                                document.newPage();
                                newNumberOfChildPages++;
                                document.add(new Paragraph(" "));
                            }
                        } else {
                            // Any other rule, including a blank or unknown one, behaves like
                            // duplex.on.last.
                            if (impairPages && (j == child.getNumberOfPages())) {
                                document.newPage();
                                newNumberOfChildPages++;
                                document.add(new Paragraph(" "));
                            }
                        }
                    }
                }

                // Increase the offset...
                childPageOffset += child.getNumberOfPages();

                // Update the page numbers of the children
                child.setNumberOfPages(newNumberOfChildPages);

                // The parent total is the sum of the children's new counts, so source pages beyond
                // the last child are not counted or copied.
                newNumberOfDocumentPages += newNumberOfChildPages;

                childNumber++;
            }

            // Update the number of pages
            documentInfo.setNumberOfPages(newNumberOfDocumentPages);

            // Set the new filename
            documentInfo.setCurrentPathName(outFilename);
        } finally {
            // Closing the document finishes and flushes the output PDF; this runs even when
            // copying fails, so a partly written output file can remain.
            if (document != null) {
                document.close();
            }

            if (writer != null) {
                writer.close();
            }
        }

        // The caller replaces its working file name with this one, so later duplex conversion
        // reads the child-converted copy.
        return outFilename;
    }

    /**
     * Lists the jobs of a queue in the given state from the datastore.
     * 
     * @param queueName the name of the queue
     * @param state the state of the jobs
     * @return the jobs found
     * @throws JadeJobDatastoreException the datastore throws an exception
     */
    public JadeJobInfo[] findJobs(String queueName, String state) throws JadeJobDatastoreException {
        // The single state is wrapped in a one-element array for the datastore's multi-state
        // query.
        return getDatastore().listJobs(queueName, new String[] { state });
    }

    /**
     * Get the datastore used by the publish server to persist the jobs infos.
     */
    public JadeJobDatastore getDatastore() {
        return datastore;
    }

    /**
     * Provides access to default archive queue.
     * </p>
     * 
     * @return the archive job queue
     */
    public JadePublishQueue getDefaultArchiveQueue() {
        // The three default names are fixed lowercase strings matching the queues created in
        // start.
        return getPublishQueue("archive");
    }

    /**
     * Provides access to default publish queue.
     * </p>
     * 
     * @return the publish job queue
     */
    public JadePublishQueue getDefaultPublishQueue() {
        return getPublishQueue("publish");
    }

    public JadePublishQueue getDefaultStoreQueue() {
        return getPublishQueue("store");
    }

    public int getKeepDays() {
        return keepDays;
    }

    /**
     * Get the name of this container.
     * 
     * @return the container name
     */
    public String getName() {
        // Always yields the constant text of toString, because getInstance returns this same
        // singleton.
        return getInstance().toString();
    }

    public JadePublishQueue getPublishQueue(String publishQueueName) {
        if (publishQueueName == null) {
            return null;
        }

        // addPublishQueue stores names as given, so the name is looked up as given first and
        // then in lowercase.
        JadeRunnableThread jobQueueExecutionThread = (JadeRunnableThread) getPublishQueueThreads().get(
                publishQueueName);
        if (jobQueueExecutionThread == null) {
            jobQueueExecutionThread = (JadeRunnableThread) getPublishQueueThreads().get(
                    publishQueueName.toLowerCase());
        }
        if (jobQueueExecutionThread != null) {
            // The queue object is the Runnable the thread was built with, so lookups go through
            // the thread map rather than the super class's component map.
            return (JadePublishQueue) jobQueueExecutionThread.getRunnable();
        } else {
            return null;
        }
    }

    private Map getPublishQueueThreads() {
        return publishQueueThreads;
    }

    /**
     * Get the server information in a JadePublishServerInfo message
     * 
     * @return JadePublishServerInfo the server informations
     */
    public JadePublishServerInfo getServerInfo() {
        // The info is a snapshot built on each call; later queue changes do not update it.
        JadePublishServerInfo serverInfo = new JadePublishServerInfo();

        serverInfo.setNumberOfQueues(numberOfQueues());
        serverInfo.setQueueNames(publishQueuesNames());
        serverInfo.setServerName(getName());
        serverInfo.setAlive(isAlive());

        return serverInfo;
    }

    /**
     * Returns the configured timeout.
     * 
     * @return long the timeout
     */
    public long getTimeout() {
        return timeout;
    }

    /**
     * Initializes publish server with specified properties
     * </p>
     * 
     * @param node the publish server configuration node
     */
    @Override
    public synchronized void initialize(Node node) throws JadeInitializationException {
        // A null node leaves everything at its defaults, and configured queues are not loaded.
        if (node == null) {
            return;
        }

        // Load the components
        super.initialize(node);

        Properties properties = null;

        // Properties are read only from an element node's children; any other node type keeps the
        // current timeout and datastore.
        switch (node.getNodeType()) {
            case Node.ELEMENT_NODE:
                Element element = (Element) node;
                properties = JadeXmlUtil.readPropertyNodes(element.getChildNodes());
                break;
            default:
                break;
        }

        if (properties != null) {

            // Timeout
            timeout = JadeStringUtil.parseLong(properties.getProperty(JadePublishServer.TIMEOUT),
                    JadePublishServer.DEFAULT_TIMEOUT);
            // Settings are echoed to the log unless Jade runs silently.
            if (!Jade.isSilent()) {
                JadeLogger.info(this, "    - timeout=" + getTimeout());
            }

            // Manage persistence
            String datastoreClassname = properties.getProperty(JadePublishServer.DATASTORE);
            // The in-memory datastore is replaced only when a class name is given. That class must
            // have a public no-argument constructor and implement JadeJobDatastore, or the failure
            // is wrapped in JadeInitializationException.
            if (!JadeStringUtil.isBlank(datastoreClassname)) {
                try {
                    datastore = (JadeJobDatastore) Class.forName(datastoreClassname).newInstance();
                    if (!Jade.isSilent()) {
                        JadeLogger.info(this, "    - datastore=" + datastore.getClass().getName());
                    }

                    // An absent or unparsable keep.days gives 0.
                    keepDays = JadeStringUtil.parseInt(properties.getProperty(JadePublishServer.KEEP_DAYS), 0);
                    if (!Jade.isSilent()) {
                        JadeLogger.info(this, "    - keep.days=" + getKeepDays());
                    }
                } catch (Exception e) {
                    throw new JadeInitializationException(e);
                }
            }

        }
    }

    /**
     * Tells whether the server is alive.
     * 
     * @return boolean true if the server is listening, false otherwise
     */
    public boolean isAlive() {
        return alive;
    }

    /**
     * Loads all jobs located in the persistence folder.
     */
    private void loadJobs() {
        // Restores jobs saved as marshalled job definitions in the persistence folder, sending
        // each to its named queue or to the default one. A failure on one file is logged and that
        // file is deleted, and other files are still tried. Failures outside the per-file handling
        // are caught and logged, so start never fails because of restored jobs.
        try {
            int numberOfRestoredJobs = 0;

            List files = JadeFsFacade.getFolderChildrenInfo(Jade.getInstance().getPersistenceDir());
            if (files != null) {
                Iterator iter = files.iterator();
                while (iter.hasNext()) {
                    JadeFsFileInfo file = (JadeFsFileInfo) iter.next();
                    // A file is picked only by its name suffix; its content is trusted to
                    // unmarshal into a JadePublishJobDefinition, and the cast fails otherwise.
                    if ((file.getUri() != null) && file.getUri().endsWith(JadePublishServer.PERSISTENCE_PUBLISH_EXTENSION)) {
                        FileInputStream in = null;
                        try {
                            in = new FileInputStream(file.getUri());
                            JadePublishJobDefinition publishDefinition = (JadePublishJobDefinition) JadeMarshaller
                                    .getInstance().unmarshall(in);

                            JadePublishQueue queue = null;

                            // Queue choice follows the same rule as addPublishJob: a blank name
                            // means the default "publish" queue.
                            if (JadeStringUtil.isBlank(publishDefinition.getQueueName())) {
                                queue = getDefaultPublishQueue();
                            } else {
                                queue = getPublishQueue(publishDefinition.getQueueName());
                            }

                            // When the named queue does not exist, the file is left in place, so a
                            // later start with that queue configured can restore it.
                            if (queue != null) {
                                // Delete the file right now so we won't try to load it again the next time...
                                JadeFsFacade.delete(file.getUri());

                                if (isVerbose()) {
                                    JadeLogger.info(this, "Adding a document to the queue:" + queue.getName());
                                }

                                if (isVerbose()) {
                                    JadeLogger.info(this, "Document properties:");
                                    JadeLogger.info(this,
                                            "- pathname=" + publishDefinition.getDocumentInfo().getCurrentPathName());
                                    JadeLogger.info(this,
                                            "- ownerId=" + publishDefinition.getDocumentInfo().getOwnerId());
                                    JadeLogger.info(this,
                                            "- ownerEmail=" + publishDefinition.getDocumentInfo().getOwnerEmail());
                                    JadeLogger.info(this,
                                            "- processSource=" + publishDefinition.getDocumentInfo().getProcessSource());
                                    JadeLogger.info(
                                            this,
                                            "- applicationDomain="
                                                    + publishDefinition.getDocumentInfo().getApplicationDomain());
                                    JadeLogger.info(this,
                                            "- documentType=" + publishDefinition.getDocumentInfo().getDocumentType());
                                    JadeLogger.info(
                                            this,
                                            "- documentTypeNumber="
                                                    + publishDefinition.getDocumentInfo().getDocumentTypeNumber());
                                    JadeLogger.info(
                                            this,
                                            "- documentTitle="
                                                    + publishDefinition.getDocumentInfo().getDocumentTitle());
                                    JadeLogger.info(this,
                                            "- numberOfPages="
                                                    + publishDefinition.getDocumentInfo().getNumberOfPages());
                                    JadeLogger.info(this,
                                            "- copies=" + publishDefinition.getDocumentInfo().getCopies());
                                    JadeLogger.info(this,
                                            "- duplex=" + publishDefinition.getDocumentInfo().getDuplex());
                                    JadeLogger.info(this,
                                            "- fastening=" + publishDefinition.getDocumentInfo().getFastening());
                                    JadeLogger.info(this,
                                            "- drilling=" + publishDefinition.getDocumentInfo().getDrilling());
                                    JadeLogger.info(
                                            this,
                                            "- publishDocument="
                                                    + publishDefinition.getDocumentInfo().getPublishDocument());
                                    JadeLogger.info(
                                            this,
                                            "- archiveDocument="
                                                    + publishDefinition.getDocumentInfo().getArchiveDocument());
                                    JadeLogger.info(this,
                                            "- finalDocument="
                                                    + publishDefinition.getDocumentInfo().getFinalDocument());
                                    JadeLogger.info(
                                            this,
                                            "- separateDocument="
                                                    + publishDefinition.getDocumentInfo().getSeparateDocument());
                                    JadeLogger.info(
                                            this,
                                            "- preventFromPublish="
                                                    + publishDefinition.getDocumentInfo().getPreventFromPublish());
                                }

                                if (isVerbose()) {
                                    JadeLogger.info(this, "Adding job "
                                            + publishDefinition.getDocumentInfo().getJobUID() + " to the queue: "
                                            + queue.getName());
                                }

                                // Unlike addPublishJob, a job marked preventFromPublish is still
                                // queued, only without its process class being reset from the
                                // queue type.
                                if (!publishDefinition.getDocumentInfo().getPreventFromPublish()) {

                                    if (queue.getType().equals("PUBLISH")) {
                                        publishDefinition.setRunnableClassName(JadePublishProcessPublishing.class
                                                .getName());
                                    } else if (queue.getType().equals("ARCHIVE")) {
                                        publishDefinition.setRunnableClassName(JadePublishProcessArchiving.class
                                                .getName());
                                    } else {
                                        publishDefinition.setRunnableClassName(JadePublishProcessStoring.class
                                                .getName());
                                    }
                                }
                                // The persisted UID is reused, so the restored job keeps the
                                // identity it had before.
                                queue.addJob(publishDefinition, publishDefinition.getDocumentInfo().getJobUID());

                                if (isVerbose()) {
                                    JadeLogger.info(this, "Job "
                                            + publishDefinition.getDocumentInfo().getJobUID() + " added to the queue: "
                                            + queue.getName());
                                }

                                // Counts only jobs actually handed to a queue, not files kept or
                                // deleted after errors.
                                numberOfRestoredJobs++;
                            } else {
                                // The warning names the file that was kept and the queue that was
                                // missing.
                                JadeLogger.warn(this, "Queue not found, job kept in " + file.getUri() + " : "
                                        + publishDefinition.getQueueName());
                            }
                        } catch (Exception e) {
                            // Any failure for this file, whether unmarshalling, the cast or
                            // addJob, ends with the file being deleted.
                            JadeLogger.warn(this, "Could not load job from " + file.getUri() + " : " + e.toString());

                            // Delete the file so we won't try to load it again the next time...
                            JadeFsFacade.delete(file.getUri());
                        } finally {
                            if (in != null) {
                                try {
                                    in.close();
                                } catch (Exception e) {
                                    // Errors while closing are handed to the shared exception
                                    // helper instead of ending the restore loop.
                                    JadeCodingUtil.catchException(this, "_loadJobs", e);
                                }
                            }
                        }
                    }
                }
            }

            // The summary is logged only when at least one job was restored and logging is not
            // silent.
            if (numberOfRestoredJobs > 0) {
                if (!Jade.isSilent()) {
                    JadeLogger.info(this, "  -> " + numberOfRestoredJobs + " jobs restored");
                }
            }
        } catch (Exception e) {
            // This catches failures such as listing the folder, so start still completes.
            JadeLogger.warn(this, e);
        }
    }

    /**
     * Provides access to the number of registered queues.
     * </p>
     * 
     * @return int, the number of registered queues
     */
    public int numberOfQueues() {
        // Counts registered queue threads; it is 3 or more after a successful start and 0 after
        // shutdown.
        return getPublishQueueThreads().size();
    }

    /**
     * This method is used to do some additionnal stuff before a shutdown... If this returns a value, the shutdown is
     * not done.
     * 
     * @return the message of the first queue not ready for shutdown, otherwise the container's result
     */
    @Override
    public String prepareForShutdown() {

        // Server not alive => do nothing
        if (!isAlive()) {
            // Null means no objection, so a server that is not running never blocks a shutdown.
            return null;
        }

        Iterator publishQueuesNamesIterator = publishQueuesNamesIterator();
        while (publishQueuesNamesIterator.hasNext()) {
            String publishQueueName = (String) publishQueuesNamesIterator.next();

            JadePublishQueue publishQueue = getPublishQueue(publishQueueName);
            if (publishQueue != null) {
                // The first queue that returns a message stops the loop and blocks the shutdown;
                // later queues are not asked.
                String message = publishQueue.prepareForShutdown();
                if (message != null) {
                    return message;
                }
            }
        }

        // The container's own check runs only when every queue returned null.
        return super.prepareForShutdown();
    }

    /**
     * Returns a list of publish queue names.
     * </p>
     * 
     * @return List, the publish queue names
     */
    public List publishQueuesNames() {
        // Names are copied into a new list, so callers can change it without touching the map; the
        // order follows HashMap iteration and is not specified.
        Set names = getPublishQueueThreads().keySet();
        List queueNames = new LinkedList();

        Iterator iter = names.iterator();
        while (iter.hasNext()) {
            String name = (String) iter.next();
            queueNames.add(name);
        }

        return queueNames;
    }

    /**
     * Returns an iterator over the publish queue names.
     * </p>
     * 
     * @return Iterator, iterator over publish queue names
     */
    public Iterator publishQueuesNamesIterator() {
        // The iterator walks the live key set, so adding or removing a queue during iteration
        // would throw ConcurrentModificationException.
        return getPublishQueueThreads().keySet().iterator();
    }

    /**
     * Restart the publishing of this job on the same server, in the given queue (or the default publish queue).
     * 
     * @param jobUID the UID of the job to restart
     * @param queueName the name of the target queue
     * @throws JadeJobDatastoreException
     * @throws JadePublishQueueNotFoundException
     * @throws JadeServiceLocatorException
     * @throws JadeServiceActivatorException
     * @throws NullPointerException
     * @throws ClassCastException
     * @throws JadeClassCastException
     * @throws JadeJobDefinitionMissingException
     * @throws JadePublishJobRunningException
     * @throws JadePublishJobNotInQueueException
     */
    @SuppressWarnings("unchecked")
    public JadeJobInfo restartJobPublish(String jobUID, String queueName) throws JadeJobDatastoreException,
            JadePublishQueueNotFoundException, JadeServiceLocatorException, JadeServiceActivatorException,
            NullPointerException, ClassCastException, JadeClassCastException, JadeJobDefinitionMissingException,
            JadePublishJobRunningException, JadePublishJobNotInQueueException {

        // The job is read from the datastore by UID through the singleton, which is this same
        // instance.
        JadeJobInfo movedJob = JadePublishServer.getInstance().getDatastore().getJob(jobUID);

        // The queue recorded in the job's definition must still be registered, because the job is
        // removed from it at the end.
        JadePublishQueue initialQueue = JadePublishServer.getInstance().getPublishQueue(
                movedJob.getJobDefinition().getQueueName());
        if (initialQueue == null) {
            throw new JadePublishQueueNotFoundException("Queue " + movedJob.getJobDefinition().getQueueName()
                    + " not found on the " + JadePublishServer.getInstance().getName());
        }

        JadePublishQueue newQueue = null;

        if (JadeStringUtil.isBlank(queueName)) {
            newQueue = getDefaultPublishQueue();
        } else {
            newQueue = getPublishQueue(queueName);
        }

        // The target must exist and must not be a "STORE" queue. A null name is reported as
        // "Default Queue", while a blank non-null name is reported as given.
        if ((newQueue == null) || newQueue.getType().equals("STORE")) {
            throw new JadePublishQueueNotFoundException(queueName != null ? queueName : "Default Queue");
        }

        // Move the job from one queue to another
        JadePublishJobDefinition newDefinition = ((JadePublishJobDefinition) movedJob.getJobDefinition()).createCopy();
        // The copy always runs the publishing process, even when the target is an archive queue.
        newDefinition.setRunnableClassName(JadePublishProcessPublishing.class.getName());
        newDefinition.setDescription("Restart publishing");
        // A new UID keeps the restarted job distinct from the original, which is removed later
        // under its old UID.
        newDefinition.getDocumentInfo().setJobUID(JadeUUIDGenerator.createStringUUID());

        // Rename the file with the new job UID
        String oldFileName = newDefinition.getDocumentInfo().getCurrentPathName();
        // The new name is the bare file name of the old path with its UID suffix replaced by the
        // new UID, so the file follows the job's identity.
        String newFileName = JadeFilenameUtil.addOrReplaceFilenameSuffixUID(
                JadeFilenameUtil.extractFilename(oldFileName), newDefinition.getDocumentInfo().getJobUID());

        JadeFsFacade.rename(oldFileName, newFileName);
        // The full path is rebuilt as the old directory, the platform separator and the new bare
        // name.
        newDefinition.getDocumentInfo().setCurrentPathName(
                JadeFilenameUtil.extractPath(oldFileName) + JadeFilenameUtil.getSystemPathSeparator() + newFileName);

        // The job is added to the new queue before it is removed from the old one, so if addJob
        // throws, the original job stays queued.
        movedJob = newQueue.addJob(newDefinition, newDefinition.getDocumentInfo().getJobUID());
        initialQueue.removeJob(jobUID);

        return movedJob;
    }

    private void setAlive(boolean alive) {
        this.alive = alive;
    }

    /**
     * Stops every queue, then clears the thread map and the alive flag before handing over to the
     * container's own shutdown.
     */
    @Override
    public void shutdown() {

        // Server not alive => do nothing
        if (!isAlive()) {
            return;
        }

        Iterator publishQueuesNamesIter = publishQueuesNamesIterator();
        while (publishQueuesNamesIter.hasNext()) {
            String jobQueueName = (String) publishQueuesNamesIter.next();

            JadePublishQueue jobQueue = getPublishQueue(jobQueueName);
            if (jobQueue != null) {
                jobQueue.stop();
            }
        }

        // Clearing the map lets a later start register the default queue names again instead of
        // failing with "already exists".
        getPublishQueueThreads().clear();

        setAlive(false);

        super.shutdown();
    }

    /**
     * Start the server if the server is not currently listening
     * 
     * @throws JadeInitializationException
     */
    @Override
    public void start() throws JadeInitializationException {

        // The container's start runs before the alive check, so it runs even when the server is
        // already alive.
        super.start();

        // Server already started => do nothing
        if (isAlive()) {
            return;
        }

        // The three defaults share one try block, so a failure on one skips the defaults after it,
        // and the error is only logged.
        try {

            // Create the default queues for the server...
            JadePublishQueue defaultPublishQueue = new JadePublishQueue();
            // The publish queue gets no explicit type, so it keeps whatever type JadePublishQueue
            // starts with.
            defaultPublishQueue.setName("publish");
            addPublishQueue(defaultPublishQueue);

            JadePublishQueue defaultArchiveQueue = new JadePublishQueue();
            defaultArchiveQueue.setName("archive");
            // These type strings are the ones addPublishJob and loadJobs compare when choosing a
            // process class.
            defaultArchiveQueue.setType("ARCHIVE");
            addPublishQueue(defaultArchiveQueue);

            JadePublishQueue defaultStoreQueue = new JadePublishQueue();
            defaultStoreQueue.setName("store");
            defaultStoreQueue.setType("STORE");
            addPublishQueue(defaultStoreQueue);

        } catch (Exception e) {
            JadeLogger.warn(this, e);
        }

        // Add the queues to the server threads...
        Iterator iter = getComponents().values().iterator();
        // Every configured component is cast to JadePublishQueue; one whose name is already
        // registered, such as a queue named "publish", is skipped in favour of the default.
        while (iter.hasNext()) {
            JadePublishQueue publishQueue = (JadePublishQueue) iter.next();
            if (!getPublishQueueThreads().containsKey(publishQueue.getName())) {
                try {
                    addPublishQueue(publishQueue);
                } catch (Exception e) {
                    JadeLogger.warn(this, e);
                }
            }
        }

        // The server is marked alive before persisted jobs are restored, and only after every
        // default and configured queue is registered, so restored jobs can find the queues they
        // name.
        setAlive(true);

        loadJobs();
    }

    /**
     * Returns a human readable representation of this server.
     * </p>
     * 
     * @return String the human readable representation
     */
    @Override
    public String toString() {
        // This fixed text also serves as the server name returned by getName and reported in
        // getServerInfo.
        return "Brisaren JADE Publish Server";
    }
}
