/*
 * Broadcasts everything printed to it over TCP to every client connected to a JadeNetSocketServer
 * on the configured port, instead of to the wrapped System.out. initialize reads the verbose,
 * debug and port attributes. start registers the stream with JadeVerboseComponentsService and
 * launches a server thread for that port. The overridden write and flush methods loop over a
 * snapshot of the server's clients and drop any client whose stream fails. shutdown, also reached
 * through reset, unregisters the stream, aborts the server and forgets it, after which writes are
 * ignored until the next start.
 */
package brisaren.jade.net;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.client.xml.JadeXmlReaderException;
import brisaren.jade.client.xml.JadeXmlUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.common.JadeVerbose;
import brisaren.jade.common.JadeVerboseComponentsService;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.patterns.JadeService;

import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A <code>JadeNetSocketPrintStream</code> is a PrintStream backed by a socket server. All the writes are sent to the
 * clients connected to the specified port.
 * <p>
 * From the super class documentation: A <code>PrintStream</code> adds functionality to another output stream, namely
 * the ability to print representations of various data values conveniently. Two other features are provided as well.
 * Unlike other output streams, a <code>PrintStream</code> never throws an [@link IOException}; instead, exceptional
 * situations merely set an internal flag that can be tested via the <code>checkError</code> method. Optionally, a
 * <code>PrintStream</code> can be created so as to flush automatically; this means that the <code>flush</code> method
 * is automatically invoked after a byte array is written, one of the <code>println</code> methods is invoked, or a
 * newline character or byte (<code>'\n'</code>) is written.
 * <p>
 * 
 * @see java.io.PrintStream
 * @see JadeNetSocketServer
 */
public class JadeNetSocketPrintStream extends PrintStream implements JadeService, JadeVerbose {
    /**
     * Shared by all instances and only ever incremented, so the first stream gets suffix -1, the
     * second -2, and so on.
     */
    private static int instanceCount = 0;

    /**
     * Attribute names read from the configuration element in initialize.
     */
    private static final String DEBUG = "debug";
    private static final String PORT = "port";
    private static final String VERBOSE = "verbose";

    // Name of this instance
    private String componentName = null;
    // True if debug
    private boolean debug = false;
    // Port to listen to
    private int port = 0;
    // True if service has already been started
    private boolean serviceStarted = false;
    // The socket server for the print stream
    private JadeNetSocketServer socketServer = null;
    // True if verbose
    private boolean verbose = false;

    /**
     * Constructor for JadeNetSocketPrintStream. Initialize the <code>PrintStream</code> with the "standard" system
     * output stream.
     * 
     * @see java.io.PrintStream#PrintStream(OutputStream)
     */
    public JadeNetSocketPrintStream() {
        // System.out is only the nominal target of the PrintStream base; the overridden write,
        // flush and close methods do not touch it, so bytes go to socket clients instead.
        super(System.out);
        instanceCount++;
        // getClass gives the runtime class, so a subclass instance is named after the subclass;
        // for example, the third stream created is that class name followed by -3.
        componentName = getClass().getName() + '-' + instanceCount;
    }

    /**
     * Get the socket server by which all communications are processed.
     * 
     * @return The socket server
     */
    protected final JadeNetSocketServer getSocketServer() {
        return socketServer;
    }

    /* (non-Javadoc)
     * @see brisaren.jade.shutdown.JadeShutdownService#cancelShutdown()
     */
    @Override
    public void cancelShutdown() {
    }

    /**
     * Asks the socket server to stop, which closes all the client sockets.
     * 
     * @see java.io.PrintStream#close()
     */
    @Override
    public final synchronized void close() {
        // Only the server is stopped; the wrapped System.out stays open. isStarted is true only
        // once the server thread has bound its socket.
        if ((getSocketServer() != null) && (getSocketServer().isStarted())) {
            getSocketServer().abort();
        }
    }

    /**
     * @see java.io.PrintStream#flush()
     */
    @Override
    public final synchronized void flush() {
        Socket socket = null;
        // no client before start()
        if (getSocketServer() == null) {
            // Before start, or after shutdown, there is no server, so flushing does nothing.
            return;
        }

        // clientsIterator hands back a copy of the client set, so removing a failed client inside
        // the loop does not disturb the iteration.
        for (Iterator iter = getSocketServer().clientsIterator(); iter.hasNext();) {
            socket = (Socket) iter.next();
            try {
                socket.getOutputStream().flush();
            } catch (IOException e) {
                // A client whose stream fails is dropped rather than failing the flush for the
                // others; a NullPointerException is handled the same way.
                getSocketServer().removeClient(socket);
            } catch (java.lang.NullPointerException e) {
                getSocketServer().removeClient(socket);
            }
        }
    }

    /**
     * @see brisaren.jade.shutdown.JadeShutdownService#getComponentName()
     */
    @Override
    public final String getComponentName() {
        return componentName;
    }

    /**
     * Return the port the stream is listening to.
     * 
     * @return The port number
     */
    public final int getPort() {
        return port;
    }

    /* (non-Javadoc)
     * @see brisaren.jade.patterns.JadeService#initialize(org.w3c.dom.Node)
     */
    @Override
    public final synchronized void initialize(final Node node) throws JadeInitializationException {
        // A null node leaves every setting unchanged, the port included.
        if (node != null) {
            if (node.getNodeType() == Element.ELEMENT_NODE) {
                // false is the fallback given to parseBoolean for both flags.
                setVerbose(JadeStringUtil.parseBoolean(((Element) node)
                        .getAttribute(JadeNetSocketPrintStream.VERBOSE), false));
                setDebug(JadeStringUtil
                        .parseBoolean(((Element) node).getAttribute(JadeNetSocketPrintStream.DEBUG), false));
            }
            try {
                // Runs before the port is read; a reader failure aborts initialization with a
                // JadeInitializationException.
                JadeXmlUtil.importFile(node);
            } catch (JadeXmlReaderException e) {
                throw new JadeInitializationException(this.toString() + " error", e);
            }
            // Read through the attribute map, which gives null for a missing port, so that case is
            // logged below.
            Node nodeAtt = node.getAttributes().getNamedItem(JadeNetSocketPrintStream.PORT);
            if (nodeAtt != null) {
                try {
                    // A non-numeric value such as abc is only logged, and the port keeps its
                    // previous value, 0 if it was never set.
                    setPort(Integer.parseInt(nodeAtt.getNodeValue()));
                    if (!Jade.isSilent()) {
                        JadeLogger.info(this, "     - port=" + getPort());
                    } // end of if not silent
                } catch (Exception e) {
                    JadeLogger.warn(this, "     -> wrong value for attribute " + JadeNetSocketPrintStream.PORT + ": " + nodeAtt.getNodeValue() + "(" + e.toString() + ")");
                }
            } else {
                JadeLogger.warn(this, "     -> attribute " + JadeNetSocketPrintStream.PORT + " missing");
            }
        }
    }

    /**
     * @see brisaren.jade.common.JadeVerbose#isDebug()
     */
    @Override
    public final boolean isDebug() {
        return debug;
    }

    /* (non-Javadoc)
     * @see brisaren.jade.patterns.JadeService#isServiceStarted()
     */
    @Override
    public final boolean isServiceStarted() {
        return serviceStarted;
    }

    /**
     * @see brisaren.jade.common.JadeVerbose#isVerbose()
     */
    @Override
    public final boolean isVerbose() {
        return verbose;
    }

    /* (non-Javadoc)
     * @see brisaren.jade.patterns.JadeService#prepareForShutdown()
     */
    @Override
    public String prepareForShutdown() {
        return null;
    }

    /* (non-Javadoc)
     * @see brisaren.jade.patterns.JadeService#reset()
     */
    @Override
    public final synchronized void reset() {
        // reset is a full shutdown; the stream stays stopped until start is called again.
        shutdown();
    }

    /**
     * @see brisaren.jade.common.JadeVerbose#setDebug(boolean)
     */
    @Override
    public final void setDebug(final boolean flag) {
        debug = flag;
    }

    /**
     * Set the port on which to listen.
     * 
     * @param newPort
     *            The port to listen to
     */
    public final void setPort(final int newPort) {
        this.port = newPort;
    }

    /**
     * @see brisaren.jade.common.JadeVerbose#setVerbose(boolean)
     */
    @Override
    public final void setVerbose(final boolean flag) {
        verbose = flag;
    }

    /* (non-Javadoc)
     * @see brisaren.jade.shutdown.JadeShutdownService#shutdown()
     */
    @Override
    public void shutdown() {
        // After this, socketServer is null, so every later write and flush returns at once and
        // output is discarded.
        JadeVerboseComponentsService.getInstance().unregisterComponent(this);
        close();
        socketServer = null;
        serviceStarted = false;
    }

    /* (non-Javadoc)
     * @see brisaren.jade.patterns.JadeService#start()
     */
    @Override
    public void start() throws JadeInitializationException {
        // Registration happens on every call, even when the early return below keeps the running
        // server.
        JadeVerboseComponentsService.getInstance().registerComponent(this);
        if (getSocketServer() != null) {
            // Restarting with an unchanged port keeps the existing server and its clients. A
            // changed port aborts the old server, disconnecting its clients, and builds a new one.
            if (getSocketServer().getServerPort() == getPort()) {
                return;
            } else {
                getSocketServer().abort();
                socketServer = null;
            }
        }
        try {
            // The server socket is bound later, inside the server thread's run, so a port that
            // cannot be bound is logged there rather than thrown from here. Only a failure to
            // construct or start the thread becomes a JadeInitializationException.
            socketServer = new JadeNetSocketServer(port);
            socketServer.start();
        } catch (Exception e) {
            throw new JadeInitializationException(e);
        }

        // Set once the thread is launched, which alone does not show that the port was bound.
        serviceStarted = true;
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public final String toString() {
        // Includes the server's own description, or null before start.
        return this.getClass().getName() + " [" + getSocketServer() + "]";
    }

    /**
     * Writes the content of a byte array to every client socket streams. If an error occurs for a stream, then its
     * client is removed from the socket server.
     * 
     * @see java.io.PrintStream#write(byte[], int, int)
     * @param buf
     *            A byte array
     * @param off
     *            Offset from which to start taking bytes
     * @param len
     *            Number of bytes to write
     */
    @Override
    public final synchronized void write(final byte[] buf, final int off, final int len) {

        Socket socket = null;
        // No server means the output is dropped silently.
        if (getSocketServer() == null) {
            return;
        }

        // Every client receives the same bytes in turn while this stream's lock is held, so a
        // client that blocks on write holds up the rest and other writers.
        for (Iterator iter = getSocketServer().clientsIterator(); iter.hasNext();) {
            socket = (Socket) iter.next();
            try {
                socket.getOutputStream().write(buf, off, len);
            } catch (IOException e) {
                // A failing client is removed, and the loop continues with the others.
                getSocketServer().removeClient(socket);
            } catch (java.lang.NullPointerException e) {
                getSocketServer().removeClient(socket);
            }
        }
    }

    /**
     * Writes an single byte to every client socket streams. If an error occurs for a stream, then its client is
     * removed from the socket server.
     * 
     * @see java.io.PrintStream#write(int)
     * @param b
     *            The byte to write
     */
    @Override
    public final synchronized void write(final int b) {

        Socket socket = null;
        if (getSocketServer() == null) {
            return;
        }

        // Same broadcast as the array form, one byte at a time, again over a snapshot of the
        // clients.
        for (Iterator iter = getSocketServer().clientsIterator(); iter.hasNext();) {
            socket = (Socket) iter.next();
            try {
                socket.getOutputStream().write(b);
            } catch (IOException e) {
                getSocketServer().removeClient(socket);
            } catch (java.lang.NullPointerException e) {
                getSocketServer().removeClient(socket);
            }
        }
    }

}
