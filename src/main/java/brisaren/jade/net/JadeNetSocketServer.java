/*
 * Runs, as its own thread, a TCP listener on one port that accepts connections until aborted. It
 * keeps the connected sockets in a set for writers such as JadeNetSocketPrintStream to broadcast
 * to. The set and the abort flag are guarded by this object's monitor, and callers iterate over
 * snapshot copies. run binds the server socket and accepts in a loop; on abort it closes every
 * client and the server socket and clears the flag. abort, called from another thread, closes the
 * server socket so that the blocked accept ends.
 */
package brisaren.jade.net;

import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.prof.JadeProfiler;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * When the <code>JadeNetSocketServer</code> is started, it listen to the given port. When a socket creates a
 * connection, then this socket is put in a protected memory.
 */
public class JadeNetSocketServer extends Thread {
    // True when the server has been asked to stop
    private boolean abort = false;
    // A set of client sockets
    private Set clients = new HashSet();
    // The port to listen to
    private int serverPort;
    // Server socket for the socket stream
    private ServerSocket serverSocket = null;

    /**
     * Constructor for JadeNetSocketServer. Will create a server for the specified port.
     * 
     * @param port
     *            The port number
     */
    public JadeNetSocketServer(final int port) {
        // The thread name carries the port, for example JadeNetSocketServer:5000 for port 5000.
        super("JadeNetSocketServer:" + port);
        this.serverPort = port;
    }

    /**
     * Force this server to stop.
     */
    public final synchronized void abort() {
        // Closing the server socket makes a blocked accept in run throw, which is how the loop
        // wakes to see the flag. Before initialize has bound the socket, only the flag is set.
        abort = true;
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                JadeCodingUtil.catchException(this, "abort()", e);
            }
        }
    }

    /**
     * Add an client socket to the set of client sockets (Socket.accept()).
     * 
     * @param client
     *            The client socket
     */
    public final synchronized void addClient(final Socket client) {
        // HashSet is not thread-safe, so the set is changed only here and in removeClient, both
        // holding the monitor.
        getClients().add(client);
        JadeLogger.info(this, "client connected: " + client);
    }

    /**
     * Get an Iterator on the set of client sockets to loop on it and access to the socket streams.
     * 
     * @return An iterator on the client sockets set.
     */
    public final Iterator clientsIterator() {
        synchronized (this) {
            // Copying under the lock lets callers iterate without holding it, and call
            // removeClient meanwhile, without a ConcurrentModificationException.
            return new ArrayList(clients).iterator();
        }
    }

    /**
     * Get the set of client sockets.
     * 
     * @return The set of client sockets
     */
    protected final Set getClients() {
        // Returns the live set without guarding it; use it only while holding this object's
        // monitor.
        return clients;
    }

    /**
     * Get the port on which this server listens.
     * 
     * @return The port number
     */
    public final int getServerPort() {
        return serverPort;
    }

    /**
     * Get the server socket.
     * 
     * @return The server socket
     */
    protected final ServerSocket getServerSocket() {
        return serverSocket;
    }

    /**
     * Creates a new server socket for the given port.
     * 
     * @throws JadeInitializationException
     *             if the server socket could not be created
     */
    protected final synchronized void initialize() throws JadeInitializationException {
        JadeProfiler.begin(this, "_initialize()");

        try {
            // Port 0 lets the system pick a free port, yet getServerPort still reports 0
            // afterwards.
            this.serverSocket = new ServerSocket(getServerPort());
        } catch (IOException e) {
            // skip closes the profiling section on the failure path and end closes it on success,
            // so every begin is matched.
            JadeProfiler.skip(this, "_initialize()");
            throw new JadeInitializationException("_initialize() could not create server socket on port "
                    + getServerPort(), e);
        }
        JadeProfiler.end(this, "_initialize()");
    }

    /**
     * Check if this server as been aborted.
     * 
     * @return true if aborted
     */
    public final synchronized boolean isAborted() {
        return abort;
    }

    /**
     * Verify if this server is started and has a server socket.
     * 
     * @return True if this server is started
     */
    public final synchronized boolean isStarted() {
        // True only between a successful bind in run and the end of its cleanup, not for the whole
        // life of the thread.
        return (getServerSocket() != null);
    }

    /**
     * Remove a client socket from the set of client sockets.
     * 
     * @param client
     *            The client socket
     */
    public final synchronized void removeClient(final Socket client) {
        getClients().remove(client);
        JadeLogger.info(this, "client disconnected: " + client);
    }

    /**
     * Start the socket server with the corresponding clients sockets. This Thread will accept new connections until
     * it is aborted, then closes the client sockets and the server socket.
     * 
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        try {
            // If binding fails, the thread logs and ends here, leaving isStarted false and no
            // clients.
            initialize();
        } catch (JadeInitializationException e) {
            JadeLogger.warn(this, e);
            return;
        }
        while (!isAborted()) {
            try {
                // accept runs outside the monitor, which lets abort, addClient and removeClient
                // take the lock while it blocks; holding the lock here would keep abort waiting
                // for as long as accept waits.
                addClient(getServerSocket().accept());
            } catch (IOException e) {
                JadeLogger.warn(JadeNetSocketServer.this, e);
                // Any accept failure, including the one caused by abort closing the socket, ends
                // the loop.
                abort();
            }
        }
        Iterator iter = clientsIterator();
        Socket socket = null;

        // Works on a snapshot, so removeClient can shrink the live set during the loop.
        while (iter.hasNext()) {
            socket = (Socket) iter.next();
            try {
                socket.close();
            } catch (IOException e) {
                JadeLogger.error(JadeNetSocketServer.this, e);
            } catch (java.lang.NullPointerException e) {
                JadeLogger.error(JadeNetSocketServer.this, e);
            } finally {
                // Done in finally so the set is emptied even when closing a socket fails.
                removeClient(socket);
            }
        }
        // The socket is normally already closed by abort, and closing it again does nothing.
        if (getServerSocket() != null) {
            try {
                getServerSocket().close();
            } catch (java.io.IOException e) {
                JadeCodingUtil.catchException(this, "run()", e);
            }
            // Cleared so that isStarted reports false once the server has stopped.
            serverSocket = null;
        }
        synchronized (this) {
            // Reset so that isAborted is false again once the thread has finished.
            abort = false;
        }
        return;
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public final String toString() {
        // The Thread description, which includes the thread name, followed by the port.
        return super.toString() + " [port=" + getServerPort() + "]";
    }
}
