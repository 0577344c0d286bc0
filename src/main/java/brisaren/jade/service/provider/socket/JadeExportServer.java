/*
 * Runs a TCP daemon that accepts connections on a server socket and gives each one its own worker
 * thread. Each worker reads one serialized message, passes it to the service activator, writes
 * back one reply and then closes the connection. start() binds the socket through connect() and
 * createSocket(), then launches a thread running run(), which waits until Jade reports it has
 * started and then loops on accept(). Incoming objects are checked by MESSAGE_FILTER, may arrive
 * wrapped in a JadeZippedObject and must be JadeMBean instances, and replies are zipped when
 * isZip() is set. Service failures become a JadeMBean carrying the error, while other failures are
 * logged and leave the client without a reply; stop() interrupts the accept thread and closes the
 * socket, and shutdown() calls it before the parent's shutdown.
 */
package brisaren.jade.service.provider.socket;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.client.zip.JadeZipUtil;
import brisaren.jade.client.zip.JadeZippedObject;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeBusinessError;
import brisaren.jade.common.JadeClassCastException;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.job.message.JadeJobDefinition;
import brisaren.jade.job.message.JadeJobInfo;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.service.JadeMBean;
import brisaren.jade.service.exception.JadeDisposeServiceException;
import brisaren.jade.service.exception.JadeServiceActivatorException;
import brisaren.jade.service.exception.JadeServiceLocatorException;
import brisaren.jade.service.provider.JadeServerDaemon;
import brisaren.jade.service.provider.JadeServiceActivator;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.NotSerializableException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

/**
 * Expose un service via une socket AS daemon.
 * 
 */
public final class JadeExportServer extends JadeSocket implements JadeServerDaemon, Runnable {

    /**
     * Traite une connexion acceptee dans son propre thread.
     */
    protected class JadeTcpWorker extends Thread {

        /**
         * Set to true by dispose() once the worker starts releasing its connection.
         */
        protected boolean closed = false;

        /**
         * Created in run() from the accepted socket, filtered by MESSAGE_FILTER, and used to read
         * the single request of this connection.
         */
        protected ObjectInputStream input;

        /**
         * Created in run() after the input stream; carries the one reply, zipped or not, back to
         * the client.
         */
        protected ObjectOutputStream output;

        /**
         * The accepted connection this worker owns; dispose() closes it and sets it to null, so a
         * second dispose() does nothing.
         */
        protected Socket socket = null;

        /**
         * Creates a new TcpWork object.
         * 
         * @param aSocket
         *            the socket
         */
        public JadeTcpWorker(Socket aSocket) {
            super();

            socket = aSocket;

            // Names the thread from the shared counter and the server's local port; for example,
            // the first worker on port 4000 becomes JadeTcpWorker-1:4000.
            setName("JadeTcpWorker-" + getAndIncWorkerThreadCount() + ":" + aSocket.getLocalPort());
            // The worker starts itself here, so createWork() returns a thread that is already
            // running run(); starting it again would throw IllegalThreadStateException.
            super.start();
        }

        /**
         * Method dispose.
         */
        public void dispose() {
            closed = true;

            try {
                if (socket != null) {
                    if (isVerbose()) {
                        JadeLogger.info(this, toString() + "- closing listener: " + socket.getInetAddress());
                    }
                    socket.close();
                    if (isVerbose()) {
                        JadeLogger.info(this, toString() + "- listener closed");
                    }
                    socket = null;
                }
            } catch (IOException e) {
                // If close() throws, the failure is logged and socket keeps its reference.
                JadeLogger.warn(this, "Socket close failed with: " + e);
            }
        }

        /**
         * @see java.lang.Runnable#run()
         */
        @Override
        public void run() {
            try {
                // The ObjectInputStream constructor blocks until the client's stream header
                // arrives, so the client must send its header before waiting for the server's; the
                // output stream is opened only afterwards.
                input = new ObjectInputStream(socket.getInputStream());
                // The filter must be set before the first readObject(), since the stream refuses a
                // new filter once reading has begun; with it, a class such as java.io.File is
                // rejected because its package is not listed, while java.util.concurrent classes
                // pass through the java.util.** pattern.
                input.setObjectInputFilter(JadeExportServer.MESSAGE_FILTER);
                output = new ObjectOutputStream(socket.getOutputStream());
                if (isVerbose()) {
                    JadeLogger.info(this, toString() + "- waiting for object...");
                }
                // Each connection carries exactly one request: after this object is handled and
                // answered, the finally block closes the socket.
                Object msgObject = input.readObject();

                if (isVerbose()) {
                    JadeLogger.info(this, toString() + "- object received (" + msgObject + ")");
                }

                // il ne doit pas etre null ?

                if (msgObject == null) {
                    // A null message ends processing through the outer catch, which only logs a
                    // warning; the client gets no reply.
                    throw(new Exception("object received is null"));
                }

                // A zipped message is unwrapped once: JadeZipUtil turns its bytes back into a
                // serialized stream that is read again, so a zipped object nested inside is not
                // unwrapped further.
                if (JadeZippedObject.class.isAssignableFrom(msgObject.getClass())) {
                    JadeZippedObject zipped = (JadeZippedObject) msgObject;
                    ObjectInputStream unzipped = new ObjectInputStream(new ByteArrayInputStream(
                            JadeZipUtil.deflateGZIP(zipped.getBytes())));
                    // The inner stream gets the same filter, so zipping a message does not let it
                    // carry classes the outer stream would refuse.
                    unzipped.setObjectInputFilter(JadeExportServer.MESSAGE_FILTER);
                    msgObject = unzipped.readObject();
                }

                // le traitement derriere n'accepte que les JadeMBean
                JadeMBean mbean = null;
                Object object = null;
                // il doit etre du type JadeMBean
                if (!JadeMBean.class.isAssignableFrom(msgObject.getClass())) {
                    // Like any failure before invoke(), this is only logged by the outer catch,
                    // and no reply is sent.
                    throw(new JadeClassCastException("The message is not an instance of JadeMBean ("
                            + msgObject.getClass().getName() + ")"));
                }

                // on invoque le service
                JadeMBean msg = (JadeMBean) msgObject;

                try {
                    // Failures of the service are turned into a reply instead of being thrown, so
                    // the client learns about them.
                    mbean = (JadeMBean) invoke(msg);
                } catch (Exception e) {
                    // dans le cas d'une erreur
                    mbean = new JadeMBean();
                    // For an activator exception, the client sees the wrapped cause's text only
                    // when that cause is a JadeBusinessError; otherwise it sees the activator
                    // exception's own text. Any other exception is passed to setError as the
                    // object itself.
                    if (JadeServiceActivatorException.class.isAssignableFrom(e.getClass())) {
                        JadeServiceActivatorException sae = (JadeServiceActivatorException) e;
                        if (sae.getThrowable() != null) {
                            if (JadeBusinessError.class.isAssignableFrom(sae.getThrowable().getClass())) {
                                mbean.setError(sae.getThrowable().toString());
                            } else {
                                mbean.setError(e.toString());
                            }
                        } else {
                            mbean.setError(e.toString());
                        }
                    } else {
                        mbean.setError(e);
                    }
                }

                // on ecrit le resultat
                if (mbean != null) {
                    // A null result from invoke() skips writing, but the stream is still flushed
                    // and the connection closed, so the client receives no object.
                    if (isVerbose()) {
                        JadeLogger.info(this, toString() + "- writing response...");
                    }

                    Object outputObject = null;
                    try {
                        outputObject = mbean;

                        // When zipping is on, the reply is passed through JadeZipUtil.zipObject
                        // and wrapped in a JadeZippedObject, the same wrapper that is unwrapped on
                        // input.
                        if (JadeExportServer.this.isZip()) {

                            outputObject = new JadeZippedObject(JadeZipUtil.zipObject(mbean));
                        }

                        output.writeObject(outputObject);
                    } catch (NotSerializableException e) {
                        // If the reply cannot be serialized, the runnable class names of the jobs
                        // it carries are gathered so the message points at the likely culprits.
                        NotSerializableException transfertEx = e;
                        Object obj = mbean.getObject();
                        if (obj != null) {
                            String stNames = null;
                            // The cases are not exclusive: a JadeJobInfo takes the name from its
                            // definition, a JadeJobDefinition from itself, and a List collects the
                            // names from each element of either kind.
                            if (JadeJobInfo.class.isAssignableFrom(obj.getClass())) {
                                JadeJobDefinition definition = ((JadeJobInfo) obj).getJobDefinition();
                                if (definition != null
                                        && !JadeStringUtil.isBlank(definition.getRunnableClassName())) {
                                    stNames = definition.getRunnableClassName();
                                }
                            }
                            if (JadeJobDefinition.class.isAssignableFrom(obj.getClass())) {
                                JadeJobDefinition definition = (JadeJobDefinition) obj;
                                if (!JadeStringUtil.isBlank(definition.getRunnableClassName())) {
                                    stNames = definition.getRunnableClassName();
                                }
                            }
                            if (List.class.isAssignableFrom(obj.getClass())) {
                                List<?> list = (List<?>) obj;
                                for (Object ob : list) {
                                    JadeJobDefinition definition = null;
                                    if (JadeJobInfo.class.isAssignableFrom(ob.getClass())) {
                                        JadeJobInfo info = (JadeJobInfo) ob;
                                        definition = info.getJobDefinition();
                                    } else if (JadeJobDefinition.class.isAssignableFrom(ob.getClass())) {
                                        definition = (JadeJobDefinition) ob;
                                    }
                                    if (definition != null
                                            && !JadeStringUtil.isBlank(definition.getRunnableClassName())) {
                                        if (stNames == null) {
                                            stNames = definition.getRunnableClassName();
                                        } else {
                                            // Names are joined with commas and skipped when
                                            // already contained in the text; for a list whose
                                            // definitions name a.B, a.B and a.C, the result is
                                            // a.B,a.C.
                                            if (stNames.indexOf(definition.getRunnableClassName()) == -1) {
                                                stNames = stNames + "," + definition.getRunnableClassName();
                                            }
                                        }
                                    }
                                }
                            }
                            // When no name is found, the original exception is rethrown unchanged.
                            if (stNames != null) {
                                transfertEx = new NotSerializableException(
                                        "One of the following classes is not serializable: " + stNames + " ("
                                                + e.toString() + ")");
                            }
                        }
                        // The exception reaches the outer catch and is logged there; the client
                        // receives no reply.
                        throw (transfertEx);
                    }
                    if (isVerbose()) {
                        JadeLogger.info(this, toString() + "- response written");
                    }
                } else {
                    if (isVerbose()) {
                        JadeLogger.info(this, toString() + "- no response to write");
                    }
                }
                // we try to fush
                output.flush();
            } catch (Exception e) {
                // Every failure in this worker ends here as a logged warning; nothing is sent back
                // to the client.
                JadeLogger.warn(this, "Message not processed: " + e.toString());
            } finally {
                // we clean were possible

                try {
                    // The two resets sit in separate try blocks, so a failure of one still lets
                    // the other and dispose() run; errors go to JadeCodingUtil.catchException.
                    output.reset();
                } catch (Exception ex) {
                    JadeCodingUtil.catchException(this, "invoke()", ex);
                    // safe
                }

                try {
                    input.reset();
                } catch (Exception ex) {
                    JadeCodingUtil.catchException(this, "invoke()", ex);
                    // safe
                }

                // The socket is closed whatever happened above, ending the connection after its
                // single request.
                dispose();
            }
        }
    }

    /**
     * Classes a message may hold, zipped or not: the runtime's and the applications' own, and the JDK's values and
     * collections. Any other class is refused before an instance is built.
     */
    private static final ObjectInputFilter MESSAGE_FILTER = ObjectInputFilter.Config.createFilter(
            "brisaren.**;ch.brisaren.**;java.lang.*;java.util.**;java.math.*;java.sql.*;java.text.*;!*");

    /**
     * Delay in milliseconds between checks of Jade.isStarted() while run() waits before accepting
     * connections.
     */
    private static final int START_TIMEOUT_MS = 1000;

    /**
     * Shared by every server in the JVM, starting at 1, and used only to number worker thread
     * names.
     */
    private static int workerThreadCounter = 1;

    /**
     * Bound by connect(), used by the accept loop, and closed and set to null by stop().
     */
    private ServerSocket serverSocket = null;

    /**
     * The thread running the accept loop in run(); replaced by start() and cleared by stop().
     */
    private Thread thread = null;

    public JadeExportServer() {
        super();
    }

    /**
     * Connect the daemon
     * 
     * @throws JadeInitializationException
     */
    protected void connect() throws JadeInitializationException {

        // The configured count is the number of retries, so one is added for the first attempt:
        // with a retry count of 2, the bind is tried 3 times, with two pauses of freq milliseconds
        // between them.
        int retryCount = getRetryCount();
        long freq = 500;
        retryCount++;
        for (int i = 0; i < retryCount; i++) {
            try {
                if (isVerbose()) {
                    JadeLogger.info(this, toString() + " - create socket on : " + getHostname() + ":" + getPort()
                            + "...");
                }
                serverSocket = createSocket();
                if (isVerbose()) {
                    JadeLogger.info(this, toString() + " - socket created");
                }
                break;
            } catch (Exception e) {
                if (isVerbose()) {
                    JadeLogger.info(this, toString() + " - failed to create socket on: " + getHostname() + ":"
                            + getPort() + "(" + e.toString() + ")");
                }
                // Every attempt but the last sleeps and retries; an interrupted sleep is logged,
                // and the next attempt still follows.
                if (i < (retryCount - 1)) {
                    try {
                        Thread.sleep(freq);
                    } catch (InterruptedException ex) {
                        JadeCodingUtil.catchException(this, "connect", e);
                        // ignored
                    }
                    continue;
                }
                // The last failure is wrapped with the host and port, keeping the cause from
                // createSocket().
                throw new JadeInitializationException("Failed to bind to uri: " + getHostname() + ":" + getPort(), e);
            }
        }
    }

    /**
     * Method createSocket.
     * 
     * @return ServerSocket
     * @throws IOException
     */
    protected ServerSocket createSocket() throws IOException {

        InetAddress bindAddr = null;

        // A blank host name is replaced by localhost and stored, so later log lines and
        // getHostname() show it.
        if (JadeStringUtil.isBlank(getHostname())) {
            setHostname("localhost");
        }
        // The host name must resolve here; an unknown host raises an exception that connect()
        // counts as a failed attempt.
        bindAddr = InetAddress.getByName(getHostname());
        // bind adress a privilegier que si c'est pas localhost
        if (!bindAddr.equals(InetAddress.getLocalHost()) && !getHostname().trim().equals("localhost")) {
            // Binds to one address only when the name resolves to something other than this
            // machine's own address and is not spelled localhost, for example the address of
            // another network interface.
            return new ServerSocket(getPort(), getBackLog(), bindAddr);
        }
        // Otherwise the socket listens on all local addresses, so localhost and the machine's own
        // name accept connections from every interface.
        return new ServerSocket(getPort(), getBackLog());
    }

    /**
     * Method createWork.
     * 
     * @param socket
     *            Socket
     * @return JadeTcpWorker
     */
    protected JadeTcpWorker createWork(Socket socket) {
        // The worker starts in its constructor, and run() does not keep the returned instance.
        return new JadeTcpWorker(socket);
    }

    /**
     * @return Returns the workerThreadCount.
     */
    int getAndIncWorkerThreadCount() {
        // Returns the current value and then increments it, so the first worker gets 1.
        return workerThreadCounter++;
    }

    /**
     * @return Returns the serverSocket.
     */
    public ServerSocket getServerSocket() {
        return serverSocket;
    }

    @Override
    public Serializable invoke(Serializable object) throws JadeServiceActivatorException {

        try {
            if (isVerbose()) {
                JadeLogger.info(this, toString() + " - invoking service...");
            }
            // Delegates to the JadeServiceActivator singleton; the result replaces the request and
            // is returned to the worker.
            object = JadeServiceActivator.getInstance().invoke(object);
            if (isVerbose()) {
                JadeLogger.info(this, toString() + " - service invoked successfully");
            }
        } catch (JadeServiceActivatorException jsae2) {
            if (isVerbose()) {
                JadeLogger.warn(this, toString() + " - failed to invoke service (" + jsae2.toString() + ")");
            }
            // The same exception is rethrown after logging, so the worker can inspect its wrapped
            // cause.
            throw(jsae2);
        }
        return object;
    }

    /**
     * @see brisaren.jade.service.provider.JadeServerDaemon#isAlive()
     */
    @Override
    public boolean isAlive() {
        // Always true, so the accept loop in run() ends only through thread interruption.
        return true;

    }

    @Override
    public boolean isLocal() throws JadeServiceLocatorException {
        return false;
    }

    /**
     * @see brisaren.jade.service.provider.JadeServerDaemon#isSuspended()
     */
    @Override
    public boolean isSuspended() {
        // suspend() and resume() do nothing, so this stays false.
        return false;

    }

    /**
     * @see brisaren.jade.service.provider.JadeServerDaemon#resume()
     */
    @Override
    @Deprecated
    public void resume() throws JadeServiceActivatorException {
        // not supported
    }

    /**
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {

        /**
         * attend que la configuration soit chargee avant d'accepter des messages
         */
        try {
            // Polls once per START_TIMEOUT_MS until Jade has started; an interrupt during the wait
            // ends the thread before any connection is accepted.
            while (!Jade.isStarted()) {
                Thread.sleep(JadeExportServer.START_TIMEOUT_MS);
            }
        } catch (InterruptedException e) {
            // ok on sort du thread, attention thread du shutdown ?
            return;
        }

        // accept until stop() interrupts the thread and closes the socket
        while (isAlive() && !Thread.currentThread().isInterrupted()) {

            // create socket elt and put it in a thread
            Socket socket = null;
            try {
                // Blocks until a client connects; when stop() closes the socket this throws, and
                // the interrupt flag set by stop() then ends the loop.
                socket = serverSocket.accept();
                if (isVerbose()) {
                    JadeLogger.info(this, toString() + " - server socket accepted on: " + serverSocket.getLocalPort());
                }
            } catch (InterruptedIOException iie) {
                // A timed-out or interrupted accept leaves socket null, and the loop simply tries
                // again.
                if (isVerbose()) {
                    JadeLogger.info(this,
                            toString() + " - interrupted IO during socket accept (" + iie.toString() + ")");
                }
            } catch (Exception e) {
                // Since isAlive() is always true, this warning is also logged for the exception
                // caused by stop() closing the socket.
                if (isAlive()) {
                    JadeLogger.warn(this, "Accept failed on socket: " + e.toString());
                }
            }

            // on traite la demande avec un work
            if (socket != null) {
                if (isVerbose()) {
                    JadeLogger.info(this, toString() + " - create TCP work...");
                }
                // Each connection gets its own thread, so a slow client does not hold up the
                // accept loop.
                createWork(socket);
                if (isVerbose()) {
                    JadeLogger.info(this, toString() + " - TCP work created");
                }
            }
        }
    }

    /**
     * @see brisaren.jade.service.provider.JadeServerDaemon#shutdown()
     */
    @Override
    public void shutdown() {
        // on arrete le serveur proprement
        try {
            // A failed stop is logged and shutdown continues, so the parent's shutdown still runs.
            stop();
        } catch (JadeDisposeServiceException e) {
            JadeLogger.warn(this, "error during shutdown (" + e.toString() + ")");
            // ok, on shutdown de toute facon
        }
        super.shutdown();
    }

    /**
     * @see brisaren.jade.service.provider.JadeServerDaemon#start()
     */
    @Override
    public void start() throws JadeInitializationException {
        // The parent's start runs before the socket is bound.
        super.start();
        try {
            // clean if necessary
            if ((thread != null) && thread.isAlive()) {
                // An accept thread left from an earlier start() is interrupted and forgotten
                // before a new socket is bound.
                thread.interrupt();
                thread = null;
            }

            if (!Jade.isSilent()) {
                JadeLogger.info(this, "      creating server socket in port (" + getPort() + ")...");
            }
            // Binds the server socket with retries; if binding fails, no accept thread is started.
            connect();
            if (!Jade.isSilent()) {
                JadeLogger.info(this, "      server socket created");
                JadeLogger.info(this, "      server daemon starting (" + getServerSocket() + ")...");
            }

            // thread is running
            thread = new Thread(this);
            thread.setName("JadeExportServer.socket:" + getName());
            // The accept thread starts only after the socket exists, since run() calls accept() on
            // serverSocket directly.
            thread.start();
            if (!Jade.isSilent()) {
                JadeLogger.info(this, "      server daemon started");
            }

        } catch (Exception e) {
            // Any failure, including the JadeInitializationException from connect(), is wrapped in
            // a new JadeInitializationException.
            throw new JadeInitializationException(e);
        }
    }

    /**
     * @see brisaren.jade.service.provider.JadeServerDaemon#stop()
     */
    @Override
    public void stop() throws JadeDisposeServiceException {

        // clean thread if necessary
        try {
            // clean if necessary
            if ((thread != null) && thread.isAlive()) {
                // Interrupting alone does not wake a thread blocked in accept(); the socket close
                // below does, and the loop then sees the interrupt flag.
                thread.interrupt();
                thread = null;
            }
        } catch (Exception ex) {
            JadeCodingUtil.catchException(this, "stop()", ex);
            // safe
        }

        // clean socket
        try {
            if (serverSocket != null) {
                // Closing the socket unblocks accept() in run().
                serverSocket.close();
            }
        } catch (Exception e) {
            JadeLogger.warn(this, new JadeDisposeServiceException(e));
        } finally {
            // Cleared even when close() fails, so a later start() binds a fresh socket.
            serverSocket = null;
        }
    }

    /**
     * @see brisaren.jade.service.provider.JadeServerDaemon#suspend()
     */
    @Override
    @Deprecated
    public void suspend() throws JadeServiceActivatorException {
        // not supported
    }

}
