/*
 * Checks that an "exists" action on a temporary file, sent through each kind of client adapter,
 * reaches JadeFsTarget and comes back with the file's state. The adapters tested are the ones the
 * client locator finds by name, a socket export server paired with its client, and an HTTP client
 * calling the export servlet inside an embedded Jetty server. All tests share one static temporary
 * directory and the runtime singleton built once before them. The exists helper wraps the file
 * path in a JadeFsRemoteFile, sends it with invokeAction and reads the flag from the reply.
 */
package brisaren.jade.service;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brisaren.jade.common.Jade;
import brisaren.jade.fs.message.JadeFsRemoteFile;
import brisaren.jade.fs.target.JadeFsTarget;
import brisaren.jade.service.exception.JadeServiceActivatorException;
import brisaren.jade.service.exception.JadeServiceLocatorException;
import brisaren.jade.service.provider.JadeClientServiceLocator;
import brisaren.jade.service.provider.http.JadeExportServer;

import java.io.ByteArrayInputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.w3c.dom.Element;

/**
 * An action sent through a client adapter of brisaren.xml reaches JadeFsTarget and its reply comes back.
 */
class JadeServiceUtilTest {

    /**
     * The field is static, so JUnit creates one directory for the whole class; each test writes a
     * file with its own name (adapter name, zip flag or "http") so they never overwrite each
     * other.
     */
    @TempDir
    static Path dir;

    @BeforeAll
    static void startRuntime() {
        // Called only for its side effect, so the runtime singleton exists before any adapter is
        // looked up or started.
        Jade.getInstance();
    }

    private static boolean exists(JadeTarget target, Path file) throws Exception {
        JadeFsRemoteFile message = new JadeFsRemoteFile();
        message.setUri(file.toString());
        // The target class is named by string and the action by its key; the reply's object is
        // cast back to the message type, whose exists flag is the result.
        JadeMBean reply = JadeServiceUtil.invokeAction(target, JadeFsTarget.class.getName(), "jade.fs.action.exists",
                message);
        return ((JadeFsRemoteFile) reply.getObject()).getFileExists();
    }

    /**
     * Turns an inline XML snippet into its root element, the form that the adapters' initialize
     * methods take as configuration.
     */
    private static Element adapter(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes()))
                .getDocumentElement();
    }

    @ParameterizedTest
    @ValueSource(strings = { "default", "serial", "castor", "fs", "proxy", "socket" })
    void inProcessAndSocketProviders(String adapter) throws Exception {
        // The file is written before the call, so every adapter must report true; its content is
        // just the adapter name.
        Path file = Files.writeString(dir.resolve(adapter + ".txt"), adapter);
        JadeTarget target = JadeClientServiceLocator.getInstance().getTarget(adapter);
        assertTrue(exists(target, file));
    }

    private static brisaren.jade.service.provider.socket.JadeExportServer socketServer(String name) throws Exception {
        int port;
        // Port 0 lets the operating system choose a free port; the socket is closed at once so the
        // export server can bind that number itself.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        brisaren.jade.service.provider.socket.JadeExportServer server = new brisaren.jade.service.provider.socket.JadeExportServer();
        // initialize reads host and port from the adapter element and must come before start.
        server.initialize(adapter("<adapter host=\"127.0.0.1\" port=\"" + port + "\"/>"));
        // The name ends up in the server thread's name, "JadeExportServer.socket:" followed by
        // this value, which the shutdown test searches for.
        server.setName(name);
        server.start();
        return server;
    }

    /** The socket server reads the runtime's messages, zipped or not, and no object of another class. */
    @ParameterizedTest
    @ValueSource(booleans = { false, true })
    void socketServerReadsOnlyTheRuntimeAndJdkClasses(boolean zip) throws Exception {
        // A different name per zip value keeps the two parameterized runs apart.
        brisaren.jade.service.provider.socket.JadeExportServer server = socketServer("zip-" + zip);
        try {
            brisaren.jade.service.provider.socket.JadeExportClient client = new brisaren.jade.service.provider.socket.JadeExportClient();
            // The client's zip attribute is set to the same flag, so the exists call is checked
            // with both the zipped and the plain encoding.
            client.initialize(adapter("<adapter host=\"127.0.0.1\" port=\"" + server.getPort() + "\" zip=\"" + zip
                    + "\"/>"));
            Path file = Files.writeString(dir.resolve("zip-" + zip + ".txt"), "zip");
            assertTrue(exists(client, file));
            // A message with a java.io.File as its object and no action name must end in
            // JadeServiceActivatorException on the client side rather than in a reply.
            JadeMBean message = new JadeMBean();
            message.setTargetClassName(JadeFsTarget.class.getName());
            message.storeObject(file.toFile());
            assertThrows(JadeServiceActivatorException.class, () -> client.invoke(message));
        } finally {
            // Shut down in finally so the listening port and its thread are released even when an
            // assertion fails.
            server.shutdown();
        }
    }

    @Test
    void socketServerThreadEndsAtShutdown() throws Exception {
        brisaren.jade.service.provider.socket.JadeExportServer server = socketServer("stopped");
        // get() throws if no thread of that name exists, which fails the test when start did not
        // create the server thread.
        Thread thread = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().equals("JadeExportServer.socket:stopped")).findFirst().get();
        // Gives the server thread 200 ms to run before shutdown, so the test checks that a running
        // thread ends.
        Thread.sleep(200);
        server.shutdown();
        // The join is bounded to 5 seconds: a thread that never ends fails the assertion below
        // instead of hanging the build.
        thread.join(5000);
        assertFalse(thread.isAlive());
    }

    @Test
    void httpProviderToTheExportServlet() throws Exception {
        // Port 0 lets Jetty pick a free port; the host is set to the loopback address before
        // start, so the server listens only locally.
        Server server = new Server(0);
        ((ServerConnector) server.getConnectors()[0]).setHost("127.0.0.1");
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(JadeExportServer.class, "/export");
        server.setHandler(context);
        server.start();
        try {
            // The real port is known only after start.
            int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
            String xml = "<adapter service.url=\"http://127.0.0.1:" + port + "/export\"/>";
            brisaren.jade.service.provider.http.JadeExportClient client = new brisaren.jade.service.provider.http.JadeExportClient();
            client.initialize(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes())).getDocumentElement());
            Path file = Files.writeString(dir.resolve("http.txt"), "http");
            assertTrue(exists(client, file));
        } finally {
            server.stop();
        }
    }

    @Test
    void errors() throws Exception {
        // The "nop" adapter answers with a reply whose object is null; no message is passed, which
        // the varargs signature of invokeAction allows.
        assertNull(JadeServiceUtil.invokeAction(JadeClientServiceLocator.getInstance().getTarget("nop"),
                JadeFsTarget.class.getName(), "jade.fs.action.exists").getObject());
        // unknown names fall back to the "default" adapter
        JadeTarget target = JadeClientServiceLocator.getInstance().getTarget("JadeNoSuchFacade");
        // A target class that does not exist must raise the activator exception, not return a
        // reply.
        assertThrows(JadeServiceActivatorException.class,
                () -> JadeServiceUtil.invokeAction(target, "brisaren.jade.NoSuchTarget", "any"));
        // A known target with an unknown action key raises the same exception.
        assertThrows(JadeServiceActivatorException.class,
                () -> JadeServiceUtil.invokeAction(target, JadeFsTarget.class.getName(), "jade.fs.action.unknown",
                        new JadeFsRemoteFile()));
        // An anonymous locator that overrides nothing cannot provide a target and throws
        // JadeServiceLocatorException, even for "default".
        assertThrows(JadeServiceLocatorException.class, () -> new JadeServiceLocator() {
        }.getTarget("default"));
    }
}
