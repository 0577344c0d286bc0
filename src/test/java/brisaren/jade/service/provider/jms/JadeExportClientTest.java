/*
 * Starts an embedded ActiveMQ broker on a free loopback port, then a JadeExportServer and a
 * JadeExportClient configured with crossed queue names, so each sends on the queue the other
 * receives from. The test sends the file service's "exists" action through the client with
 * JadeServiceUtil; the server runs it and its answer comes back on the reply queue. Everything is
 * started once before the test and shut down after it, client and server before the broker.
 */
package brisaren.jade.service.provider.jms;

import static org.junit.jupiter.api.Assertions.assertTrue;

import brisaren.jade.common.Jade;
import brisaren.jade.fs.message.JadeFsRemoteFile;
import brisaren.jade.service.JadeMBean;
import brisaren.jade.service.JadeServiceUtil;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.activemq.broker.BrokerService;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Node;

/**
 * The service bus over JMS: a client adapter sends a file-service request through an embedded ActiveMQ broker on
 * 127.0.0.1 to the export server, which runs it and sends the answer back.
 */
class JadeExportClientTest {

    private static BrokerService broker;
    private static JadeExportServer server;
    private static JadeExportClient client;

    /**
     * Builds the adapter element both ends read: the ActiveMQ JNDI factory and broker URL, the
     * connection factory name, and send and receive queues under the dynamicQueues/ prefix, which
     * ActiveMQ's JNDI context resolves to queues created on demand.
     */
    private static Node adapter(String url, String send, String receive) throws Exception {
        String xml = "<adapter name=\"jms\"><jndi.factory>org.apache.activemq.jndi.ActiveMQInitialContextFactory"
                + "</jndi.factory><jndi.urlprovider>" + url + "</jndi.urlprovider>"
                + "<jms.factory>QueueConnectionFactory</jms.factory><jms.send.queue>dynamicQueues/" + send
                + "</jms.send.queue><jms.receive.queue>dynamicQueues/" + receive + "</jms.receive.queue>"
                + "<permanent.connection>true</permanent.connection></adapter>";
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes())).getDocumentElement();
    }

    @BeforeAll
    static void start() throws Exception {
        Jade.getInstance();
        broker = new BrokerService();
        // No persistence and no JMX, so the broker keeps nothing on disk.
        broker.setPersistent(false);
        broker.setUseJmx(false);
        // Port 0 picks a free port; the actual address is read back from the connector below.
        broker.addConnector("tcp://127.0.0.1:0");
        broker.start();
        // ObjectMessage payloads are JadeMBean objects: this client and server trust their packages
        String url = broker.getTransportConnectors().get(0).getPublishableConnectString()
                + "?jms.trustAllPackages=true";
        server = new JadeExportServer();
        // The server receives on jade.request and replies on jade.reply.
        server.initialize(adapter(url, "jade.reply", "jade.request"));
        server.start();
        client = new JadeExportClient();
        // The client mirrors that: it sends on jade.request and listens on jade.reply.
        client.initialize(adapter(url, "jade.request", "jade.reply"));
        client.start();
    }

    @AfterAll
    static void stop() throws Exception {
        // The adapters shut down before the broker they are connected to stops.
        client.shutdown();
        server.shutdown();
        broker.stop();
    }

    @Test
    void runsAFileServiceActionOnTheServerSide(@TempDir Path dir) throws Exception {
        JadeFsRemoteFile file = new JadeFsRemoteFile();
        file.setUri(Files.writeString(dir.resolve("a.txt"), "a").toString());

        // The target class is given by name and runs on the server side of the queues.
        JadeMBean reply = JadeServiceUtil.invokeAction(client, "brisaren.jade.fs.target.JadeFsTarget",
                "jade.fs.action.exists", file);

        assertTrue(((JadeFsRemoteFile) reply.getObject()).getFileExists());
    }
}
