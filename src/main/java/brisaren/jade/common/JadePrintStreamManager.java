package brisaren.jade.common;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.client.xml.JadeXmlReaderException;
import brisaren.jade.client.xml.JadeXmlUtil;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.patterns.JadeService;
import brisaren.jade.stat.JadeStatistics;
import brisaren.jade.stat.JadeStatisticsCollect;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The <code>JadePrintStreamManager</code> is a
 * <code>java.io.PrintStream</code> that multiplexes printed messages to
 * multiple <code>java.io.PrintStream</code> streams. This is what normally
 * happens when you install your own PrintStream with the
 * <code>System.setOut(<PrintStream>)</code> method to capture text sent via
 * the <code>System.out.println(...)</code> calls.
 */
public final class JadePrintStreamManager extends PrintStream implements JadeService {

    /**
     * The XML attribute name for the 'class' attribute
     */
    private static final String CLASS = "class";
    /**
     * The XML attribute name for the 'debug' attribute
     */
    private static final String DEBUG = "debug";
    /**
     * The number of instances of this class created
     */
    private static int instanceCount = 0;
    /**
     * The XML attribute name for the 'name' attribute
     */
    private static final String NAME = "name";
    /**
     * The singleton for this class
     */
    private static JadePrintStreamManager singleton = new JadePrintStreamManager();
    /**
     * The XML element for a stream
     */
    private static final String STREAM = "stream";
    /**
     * The XML element for the streams
     */
    private static final String STREAMS = "streams";
    /**
     * The XML attribute name for the 'verbose' attribute
     */
    private static final String VERBOSE = "verbose";

    /**
     * Return the singleton for this class.
     * 
     * @return
     */
    public static JadePrintStreamManager getInstance() {
        return JadePrintStreamManager.singleton;
    }

    /**
     * Return a <code>String</code> containing the name of this class.
     * 
     * @return A <code>String</code> containing the name of this class
     */
    public static String getName() {
        return JadePrintStreamManager.getInstance().toString();
    }

    /**
     * The name of this component
     */
    private String componentName = null;
    /**
     * If <code>true</code> means we are working in debug mode
     */
    private boolean debug = false;
    /**
     * Is the service started?
     */
    private boolean serviceStarted = false;

    /**
     * The streams managed by this class
     */
    private Map streams = new HashMap();

    /**
     * If <code>true</code> means we are working in verbose mode
     */
    private boolean verbose = false;

    /**
     * Create a JadePrintStreamManager
     */
    private JadePrintStreamManager() {
        // PrintStream needs an underlying stream. Text from print and println ends up in the
        // overridden write methods, which pass the bytes to the managed streams, so this one-byte
        // buffer is not where output goes.
        super(new ByteArrayOutputStream(1));

        // instanceCount is declared above singleton on purpose. Static initializers run in textual
        // order, so moving it below would reset the count to 0 after this constructor has run.
        JadePrintStreamManager.instanceCount += 1;

        // With the single instance built by the static field, this yields
        // "brisaren.jade.common.JadePrintStreamManager-1".
        componentName = getClass().getName() + "-" + JadePrintStreamManager.instanceCount;

    }

    /**
     * Method _getStreams.
     * 
     * @return
     */
    protected Map _getStreams() {
        // Returns the live map, not a copy. Changes made through it change which streams receive
        // output.
        return streams;
    }

    /**
     * Parse and initialize print streams from streams element
     */
    protected synchronized void _parseStreams(NodeList nodeList) throws JadeInitializationException {
        // A null list adds no stream.
        if (nodeList == null) {
            return;
        }

        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            // make sure we have a node
            if (node == null) {
                continue;
            }

            switch (node.getNodeType()) {
                case Node.ELEMENT_NODE:
                    Element element = (Element) node;
                    // Only <stream> elements are used, and the name match ignores case. Every
                    // other element and node type is skipped.
                    if (element.getNodeName().equalsIgnoreCase(JadePrintStreamManager.STREAM)) {
                        String name = element.getAttribute(JadePrintStreamManager.NAME);
                        String className = element.getAttribute(JadePrintStreamManager.CLASS);
                        // make sure we have the attributes
                        if ((name == null) || (className == null)) {
                            JadeLogger.warn(this, "    PRINT STREAM NOT ADDED: name=" + name + ",class=" + className
                                    + "(missing attribute)");
                            // This exits the switch only; the loop goes on with the next node.
                            break;
                        }

                        // Any failure while building, initializing or adding this stream is logged
                        // as a warning. Only this stream is skipped and the remaining elements are
                        // still parsed.
                        try {
                            // Let's get the class for the name
                            Class streamClass = Class.forName(className);

                            // need a print stream
                            PrintStream stream = null;

                            // allow for special
                            // JadePrintStreamFile(String) constructor
                            if (streamClass.equals(JadePrintStreamFile.class)) {
                                // get the constructor with the String
                                // argument
                                Constructor streamConstructor = streamClass.getConstructor(new Class[] { String.class });
                                // in case we could not find it, bail
                                if (streamConstructor == null) {
                                    throw new JadeException("Missing constructor: "
                                            + JadePrintStreamFile.class.getName() + "(String)");
                                }

                                // The name attribute becomes the single String constructor
                                // argument. The same applies to the timestamp variant below.
                                stream = (PrintStream) streamConstructor
                                        .newInstance(new Object[] { new String(name) });
                            }
                            // allow for special
                            // JadePrintStreamFileTimestamp(String)
                            // constructor
                            else if (streamClass.equals(JadePrintStreamFileTimestamp.class)) {
                                // get the constructor with the String
                                // argument
                                Constructor streamConstructor = streamClass.getConstructor(new Class[] { String.class });
                                // in case we could not find it, bail
                                if (streamConstructor == null) {
                                    throw new JadeException("Missing constructor: "
                                            + JadePrintStreamFileTimestamp.class.getName() + "(String)");
                                }

                                stream = (PrintStream) streamConstructor
                                        .newInstance(new Object[] { new String(name) });
                            } else {
                                // Every other class needs an accessible no-argument constructor
                                // and must be a PrintStream. Otherwise the call or the cast throws
                                // and this stream is skipped.
                                stream = (PrintStream) streamClass.newInstance();
                            }

                            JadeService serviceStream = null;

                            // hook it if we are a potential Jade Service

                            try {
                                // A stream that is not a JadeService makes this cast throw. The
                                // exception is reported, serviceStream stays null, and the stream
                                // is still added, without initialization.
                                serviceStream = (JadeService) stream;
                            } catch (Exception e) {
                                JadeCodingUtil.catchException(this, "initialize()", e);
                            }

                            // A service stream is initialized with its own <stream> element before
                            // it is added.
                            if (serviceStream != null) {
                                // some info
                                if (!Jade.isSilent()) {
                                    JadeLogger.info(this, "  ->INITIALIZING PRINT STREAM: name=" + name + ", class="
                                            + className);
                                }

                                // initialize the service
                                serviceStream.initialize(node);
                            } else {
                                if (!Jade.isSilent()) {
                                    JadeLogger.info(this, "  ->ADDING PRINT STREAM: name=" + name + ", class="
                                            + className);
                                }

                            }
                            // add the print stream
                            addPrintStream(stream);

                            if (serviceStream != null) {
                                // some info
                                if (!Jade.isSilent()) {
                                    JadeLogger.info(this, "    PRINT STREAM INITIALIZED: " + stream.toString());
                                }
                            } else {
                                if (!Jade.isSilent()) {
                                    JadeLogger.info(this, "    PRINT STREAM ADDED: " + stream.toString());
                                }
                            }

                        } catch (Exception e) {
                            JadeLogger.warn(this, "      PRINT STREAM NOT ADDED: name=" + name + ", class="
                                    + className + "(" + e.toString() + ")");
                        }

                    } // if name

                    break;

                case Node.DOCUMENT_NODE:
                case Node.ATTRIBUTE_NODE:
                case Node.ENTITY_REFERENCE_NODE:
                case Node.TEXT_NODE:
                    // skip these
                    break;

                default:
                    break;

            }
        }
    }

    /**
     * Add a new <code>java.io.PrintStream</code> to the list of managed
     * <code>java.io.PrintStream</code> objects. Upon shutdown, all added
     * PrintStreams will be closed.
     * 
     * @param p
     *            The <code>java.io.PrintStream</code> to be managed
     */
    public synchronized void addPrintStream(PrintStream p) throws Exception {

        // sorry, no null streams
        if (p == null) {
            // Null is ignored without error.
            return;
        }

        // make sure we can manage this one
        if (!_getStreams().containsKey(p)) {
            // The stream is both key and value. Adding the same stream object twice keeps one
            // entry, so it receives each write once.
            _getStreams().put(p, p);
        }
    }

    /**
     * This method has no effect when the shutdown is a regular shutdown
     * requested from the JADE Framework. A <code>JadePrintStreamManager</code>
     * cannot refuse shutdown!
     */
    public void cancelShutdown() {
        // cannot refuse shutdown! do nothing
    }

    /**
     * Close all managed <code>java.io.PrintStream</code> objects and remove
     * them from the list of managed objects.
     */
    public synchronized void close() {
        // get all our streams
        Iterator iter = streamsIterator();
        // Iterates over a copy, so removing streams inside the loop is allowed.
        while (iter.hasNext()) {
            // get next stream
            PrintStream p = (PrintStream) iter.next();
            try {
                // A stream whose close fails is still removed.
                p.close();
            } catch (Exception e) {
                JadeCodingUtil.catchException(this, "close()", e);
            }
            removeStream(p);
        }
    }

    /**
     * Flush all managed <code>java.io.PrintStream</code> objects. Streams
     * that fail to flush are removed from the list of managed objects.
     */
    public synchronized void flush() {
        // get all our streams
        Iterator iter = streamsIterator();
        while (iter.hasNext()) {
            // get next stream
            PrintStream p = (PrintStream) iter.next();
            try {
                // A stream whose flush fails is dropped and gets no further output unless it is
                // added again.
                p.flush();
            } catch (Exception e) {
                removeStream(p);
            }
        }
    }

    /**
     * Return the JADE Service's Component Name
     */
    public String getComponentName() {
        return componentName;
    }

    /**
     * Initialize the service
     */
    public synchronized void initialize(Node node) throws JadeInitializationException {
        // what to do if no configuration?
        if (node == null) {

            // make a default stream
            JadePrintStreamSystemOut defaultPrintStream = new JadePrintStreamSystemOut();

            // Without configuration, output goes to a stream wrapping System.out as it was when
            // that stream was built.
            try {
                if (!Jade.isSilent()) {
                    JadeLogger.info(this, "   -> ADDING DEFAULT PRINT STREAM: " + defaultPrintStream.toString());
                }
                // create default streams system out
                addPrintStream(defaultPrintStream);
                if (!Jade.isSilent()) {
                    JadeLogger.info(this, "      DEFAULT PRINT STREAM ADDED: " + defaultPrintStream.toString());
                }
            } catch (Exception e) {
                JadeLogger.warn(this, "      DEFAULT PRINT STREAM NOT ADDED: " + defaultPrintStream.toString() + "("
                        + e.toString() + ")");
            }

            return;
        }

        // get element
        if (node.getNodeType() == Node.ELEMENT_NODE) {
            // initialize verbose
            setVerbose(JadeStringUtil.parseBoolean(((Element) node).getAttribute(JadePrintStreamManager.VERBOSE),
                    false));

            // initialize debug
            setDebug(JadeStringUtil.parseBoolean(((Element) node).getAttribute(JadePrintStreamManager.DEBUG), false));
        }
        // import all files
        try {
            // Runs before any child is read. A reader failure aborts initialization before any
            // stream is parsed; verbose and debug are already set by then.
            JadeXmlUtil.importFile(node);
        }
        // we cannot be initialize
        catch (JadeXmlReaderException e) {
            throw new JadeInitializationException(toString() + " error", e);
        }

        NodeList childs = node.getChildNodes();

        for (int i = 0; i < childs.getLength(); i++) {
            Node currentNode = childs.item(i);
            // make sure we have a node
            if (currentNode == null) {
                continue;
            }

            switch (currentNode.getNodeType()) {
                case Node.ELEMENT_NODE:
                    Element element = (Element) currentNode;
                    // Every <streams> element found is parsed, so several of them add up. The name
                    // match ignores case.
                    if (element.getNodeName().equalsIgnoreCase(JadePrintStreamManager.STREAMS)) {
                        // initialize properties
                        _parseStreams(element.getChildNodes());
                    } // if streams
                    break;

                case Node.DOCUMENT_NODE:
                case Node.ATTRIBUTE_NODE:
                case Node.ENTITY_REFERENCE_NODE:
                case Node.TEXT_NODE:
                    // skip these
                    break;

                default:
                    break;

            }
        }

    }

    /**
     * Allow other to know we are in debug mode
     */
    public boolean isDebug() {
        return debug;
    }

    /**
     * Return <code>true</code> if the service is started. This service is
     * started as soon as the <code>start()</code> method return correctly.
     */
    public boolean isServiceStarted() {
        // Set to true at the end of start and back to false by shutdown.
        return serviceStarted;
    }

    /**
     * Allow otehr to know we are in verbose mode
     */
    public boolean isVerbose() {
        return verbose;
    }

    /**
     * There is no such thing as <code>java.io.PrintStream</code> busy
     * shutting down...
     */
    public String prepareForShutdown() {
        return null;
    }

    /**
     * Remove a <code>java.io.PrintStream</code> from the list of managed
     * <code>java.io.PrintStream</code> objects. The thrown out stream will
     * be gone
     * 
     * @param p
     *            The <code>java.io.PrintStream</code> to remove.
     */
    public synchronized void removeStream(PrintStream p) {
        // make sure we have this stream
        if (p == null) {
            return;
        }

        try {
            // remove it
            if (_getStreams().containsKey(p)) {
                _getStreams().remove(p);
            }
        } catch (Exception e) {
            JadeCodingUtil.catchException(this, "removeStream()", e);
        }
    }

    /**
     * Reset <code>java.io.PrintStream</code> service
     */
    public synchronized void reset() {
        // Reset only shuts down: all streams are closed and dropped. Nothing is added again until
        // initialize runs.
        shutdown();
    }

    /**
     * Allow other to set the debug property of this service
     * 
     * @param _debug
     *            If <code>true</code> means we are working in debug mode
     */
    public void setDebug(boolean _debug) {
        debug = _debug;
    }

    /**
     * Allow other to set the verbose property of this service
     * 
     * @param _verbose
     *            If <code>true</code> means we are working in verbose mode
     */
    public void setVerbose(boolean _verbose) {
        this.verbose = _verbose;
    }

    /**
     * Shutdown a <code>java.io.PrintStream</code> service
     */
    public void shutdown() {
        // close the service
        close();
        // remove all streams
        _getStreams().clear();
        // set flag
        serviceStarted = false;
    }

    /**
     * Start a <code>java.io.PrintStream</code> service. This method starts all
     * the managed streams that are JADE services.
     */
    public void start() throws JadeInitializationException {
        // get all our streams
        Iterator iter;
        synchronized (this) {
            iter = streamsIterator();
        }
        // This loop walks a copy of the streams taken under the lock. Each stream is cast to JadeService; for one
        // that is not, such as a plain PrintStream, the cast throws. The outer catch reports it
        // and the loop goes on. serviceStarted becomes true even when some streams failed to
        // start.
        while (iter.hasNext()) {
            try {
                // make sure stream is a service that can be started
                JadeService serviceStream = (JadeService) iter.next();

                try {
                    // initialize?
                    if (!Jade.isSilent()) {
                        JadeLogger.info(this, "   -> STARTING PRINT STREAM: " + serviceStream.toString());
                    }

                    // we should now be able to start it
                    serviceStream.start();
                    // initialized ok
                    if (!Jade.isSilent()) {
                        JadeLogger.info(this, "      PRINT STREAM STARTED: " + serviceStream.toString());
                    }
                } catch (JadeInitializationException e) {
                    // log a Global non fatal exception
                    JadeLogger.warn(this, "      PRINT STREAM NOT STARTED: " + serviceStream.toString() + "("
                            + e.toString() + ")");

                }

            } catch (Exception e) {
                JadeCodingUtil.catchException(this, "start()", e);
            }
        }

        // set flag
        serviceStarted = true;
    }

    /**
     * Get an iterator for all streams currently managed by this class
     * 
     * @return An iterator over a copy of the managed streams.
     */
    public Iterator streamsIterator() {
        // create an arr-list of streams
        List streams = new ArrayList(_getStreams().values());

        // return iterator
        return streams.iterator();
    }

    /**
     * Return a <code>String</code> containing the name of this category
     * 
     * @return a <code>String</code> containing the name of this category
     */
    public String toString() {
        return "Brisaren JADE Print Stream Manager";
    }

    /**
     * Writes <code>len<code> bytes from the specified byte array starting at offset
     * <code>off<code> to all <code>java.io.PrintStream</code> objects managed by this
     * class. All streams that throw exceptions will be removed as soon as an
     * exception occurs.
     *
     * @see   brisaren.jade.common.JadePrintStreamManager#streamsIterator()
     */
    public synchronized void write(byte[] buf, int off, int len) {
        // The collector, labelled OUT, brackets the writes to all streams. None is created while
        // statistics are off.
        JadeStatisticsCollect statsCollector = null;
        if (JadeStatistics.isStarted()) {
            statsCollector = new JadeStatisticsCollect("OUT");
        }
        // get all our streams
        Iterator iter = streamsIterator();
        // Iterates over a copy, so a failing stream can be removed mid-loop while the remaining
        // streams still get the bytes.
        while (iter.hasNext()) {
            // get next stream
            PrintStream p = (PrintStream) iter.next();
            try {
                p.write(buf, off, len);
            } catch (Exception e) {
                // A stream that throws is dropped at once and receives no further writes.
                removeStream(p);
            }
        }
        if (JadeStatistics.isStarted() && statsCollector != null) {
            statsCollector.end();
        }
    }

    /**
     * Writes the specified byte to all <code>java.io.PrintStream</code> objects
     * managed by this class. All streams that throw exceptions will be removed as
     * soon as an exception occurs.
     *
     * @see   brisaren.jade.common.JadePrintStreamManager#streamsIterator()
     */
    public synchronized void write(int b) {
        // Same fan-out as the array form, one byte at a time.
        JadeStatisticsCollect statsCollector = null;
        if (JadeStatistics.isStarted()) {
            statsCollector = new JadeStatisticsCollect("OUT");
        }
        // get all our streams
        Iterator iter = streamsIterator();
        while (iter.hasNext()) {
            // get next stream
            PrintStream p = (PrintStream) iter.next();
            try {
                p.write(b);
            } catch (Exception e) {
                removeStream(p);
            }
        }
        if (JadeStatistics.isStarted() && statsCollector != null) {
            statsCollector.end();
        }
    }

}
