package brisaren.jade.jms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import brisaren.jade.client.jms.JadeJMSMQSeriesTransport;
import brisaren.jade.common.Jade;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.jms.Connection;
import javax.jms.Session;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * SOAP over JMS: an Axis call through the JadeJMSMQSeriesTransport of client-config.wsdd (sender configured by
 * brisarenClient.xml) reaches the listener, a container component, through an ActiveMQ broker on 127.0.0.1:61616.
 */
class JadeJMSSOAPListenerTest {

    @TempDir
    static Path dir;
    private static BrokerService broker;
    private static JadeJMSSOAPListener listener;

    @BeforeAll
    static void start() throws Exception {
        Jade.getInstance();
        broker = new BrokerService();
        broker.setPersistent(false);
        broker.setUseJmx(false);
        broker.addConnector("tcp://127.0.0.1:61616");
        broker.start();
        Path wsdd = Files.writeString(dir.resolve("server-config.wsdd"),
                "<deployment xmlns=\"http://xml.apache.org/axis/wsdd/\" "
                        + "xmlns:java=\"http://xml.apache.org/axis/wsdd/providers/java\">"
                        + "<service name=\"Version\" provider=\"java:RPC\">"
                        + "<parameter name=\"className\" value=\"org.apache.axis.Version\"/>"
                        + "<parameter name=\"allowedMethods\" value=\"getVersion\"/></service>"
                        + "<service name=\"Thread\" provider=\"java:RPC\">"
                        + "<parameter name=\"className\" value=\"java.lang.Thread\"/>"
                        + "<parameter name=\"allowedMethods\" value=\"sleep\"/></service></deployment>");
        String node = "<listener><axis.config.filename>" + wsdd + "</axis.config.filename>"
                + "<jndi.factory>org.apache.activemq.jndi.ActiveMQInitialContextFactory</jndi.factory>"
                + "<jndi.urlprovider>tcp://127.0.0.1:61616</jndi.urlprovider>"
                + "<jms.factory>QueueConnectionFactory</jms.factory>"
                + "<jms.request.queue>dynamicQueues/jade.soap.request</jms.request.queue></listener>";
        listener = new JadeJMSSOAPListener();
        listener.initialize(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(node.getBytes())).getDocumentElement());
        listener.start();
    }

    @AfterAll
    static void stop() throws Exception {
        listener.shutdown();
        broker.stop();
    }

    @Test
    void answersAnAxisCallSentOverJms() throws Exception {
        Call call = (Call) new Service().createCall();
        call.setTransport(new JadeJMSMQSeriesTransport());
        call.setOperationName(new QName("Version", "getVersion"));

        assertEquals(org.apache.axis.Version.getVersion(), call.invoke(new Object[0]));
    }

    @Test
    @Timeout(30)
    void takesOnlyTheReplyToItsOwnRequest() throws Exception {
        // a reply to another request is already waiting in the response queue
        Connection connection = new ActiveMQConnectionFactory("tcp://127.0.0.1:61616").createConnection();
        try {
            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            session.createProducer(session.createQueue("jade.soap.response")).send(session.createTextMessage(
                    "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
                            + "<getVersionResponse><getVersionReturn>other</getVersionReturn></getVersionResponse>"
                            + "</soapenv:Body></soapenv:Envelope>"));
        } finally {
            connection.close();
        }
        answersAnAxisCallSentOverJms();
    }

    @Test
    @Timeout(30)
    void failsWhenNoReplyComesInTheCallTimeout() throws Exception {
        Call call = (Call) new Service().createCall();
        call.setTransport(new JadeJMSMQSeriesTransport());
        call.setOperationName(new QName("Thread", "sleep"));
        call.setTimeout(500);

        assertThrows(AxisFault.class, () -> call.invoke(new Object[] { 3000L }));
    }
}
