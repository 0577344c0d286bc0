/*
 * Receives SOAP requests as JMS text messages from a request queue, runs each one through an Axis
 * server engine built from a configuration file, and sends the serialized response envelope to the
 * message's reply-to queue, correlated by the request's message id. Settings are first read from
 * the child elements of a DOM node by initialize(Node) into a property map, which start() needs
 * filled before it opens the JNDI context, queue connection, session and receiver and launches a
 * thread running run(). In J2EE-compliant mode, the default, run() polls the receiver and calls
 * onMessage itself; otherwise the receiver pushes messages to onMessage as a registered listener
 * while run() only sleeps. shutdown() interrupts that thread, closes the connection and clears the
 * properties, while the Axis engine is created on the first request and reused afterwards.
 */
package brisaren.jade.jms;

import brisaren.jade.client.jms.JadeJmsUtil;
import brisaren.jade.client.jndi.JadeJndiUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.patterns.JadeAbstractService;
import brisaren.jade.stat.JadeStatistics;
import brisaren.jade.stat.JadeStatisticsCollect;

import java.util.HashMap;
import java.util.Map;

import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.TextMessage;
import javax.naming.InitialContext;

import org.apache.axis.AxisEngine;
import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;
import org.apache.axis.configuration.FileProvider;
import org.apache.axis.message.SOAPEnvelope;
import org.apache.axis.server.AxisServer;
import org.apache.axis.utils.XMLUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Listens on a JMS request queue for SOAP messages, processes them with an Axis engine
 * and sends the SOAP response to the reply queue of each message.
 * <p>
 * Configuration elements: axis.config.filename, jndi.factory, jndi.urlprovider, jms.factory,
 * jms.request.queue and mq.tcp.hostname.
 */
public final class JadeJMSSOAPListener extends JadeAbstractService implements MessageListener, Runnable {

    /**
     * Each of these keys serves both as the element name matched, ignoring case, in
     * initialize(Node) and as the key under which its text is stored in the property map.
     */
    private static final String AXIS_CONFIG_FILENAME = "axis.config.filename";
    /**
     * Static, so it is shared by every instance and the message numbers in the log count across
     * all listeners; it only feeds log lines.
     */
    private static int counter = 0;
    private static final String JMS_FACTORY = "jms.factory";
    private static final String JMS_REQUEST_QUEUE = "jms.request.queue";
    private static final String JNDI_FACTORY = "jndi.factory";
    private static final String JNDI_URLPROVIDER = "jndi.urlprovider";
    private static final String MQ_TCP_HOSTNAME = "mq.tcp.hostname";

    /**
     * Calls run() directly on the calling thread, without start(), so initialize() is not run
     * first and no connection or receiver is opened here.
     */
    public static void main(String[] args) {
        try {
            // Initialize the Jade framework.
            Jade.getInstance();
            // Create a test listener
            JadeJMSSOAPListener jmsListener = new JadeJMSSOAPListener();
            jmsListener.run();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }
    // Single instance of the axis engine.
    private AxisEngine axisEngine = null;
    // Should sync with J2EE application server (J2EE compliant) or open a Sync.
    private boolean j2EECompliant = true;
    // All attributes
    private Map<String, String> properties = new HashMap<String, String>();

    /**
     * Closing this connection also closes the session and receiver created from it, which is why
     * closeConnection() only closes this field.
     */
    private QueueConnection queueConnection = null;

    /**
     * Non-transacted with automatic acknowledgement, shared by the receiver and by the sender
     * created for each reply.
     */
    private QueueSession queueSession = null;
	/**
	 * Only run() sets this, when its sleep is interrupted; it is never reset, so once set any
	 * later call to run() returns at once.
	 */
	private boolean quit = false; // force the quit, set to true if interrupting.
    private QueueReceiver receiver = null;

    /**
     * Created by start() to execute run(), and interrupted by shutdown().
     */
    private Thread thread=null;
	
    /**
     * Get the axisEngine attribute.
     */
    public AxisEngine getAxisEngine() throws Exception {
        // Do it just once.
        if (axisEngine != null) {
            // Returning the cached engine means the configuration file is read only on the first
            // request; later changes to axis.config.filename have no effect on this instance.
            return axisEngine;
        }
        // Create a file provider from the configuration file.
        if (isVerbose()) {
            JadeLogger.info(this, "    creating Axis File Provider (" + getProperty(AXIS_CONFIG_FILENAME) + ")...");
        }
        // The deployment configuration comes from the file named by axis.config.filename, so that
        // element must be configured before the first message arrives.
        FileProvider provider = new FileProvider(getProperty(AXIS_CONFIG_FILENAME));
        if (isVerbose()) {
            JadeLogger.info(this, "    Axis File Provider created (" + provider + ")");
            JadeLogger.info(this, "    creating Axis Engine...");
        }
        // Initialize the single instance
        axisEngine = new AxisServer(provider);
        if (isVerbose()) {
            JadeLogger.info(this, "    Axis Engine created (" + axisEngine + ")");
        }
        // Ok done.
        return axisEngine;
    }

    /**
     * Get the properties attribute.
     */
    protected Map<String, String> getProperties() {
        // Returns the live map, not a copy: initialize(Node) fills it, getProperty reads it, and
        // shutdown() clears it.
        return properties;
    }

    /**
     * Get any property from the properties.
     */
    public String getProperty(String propertyName) {
        // Yields null for a key whose element never appeared, and an empty string for an element
        // that was present but had no content.
        return getProperties().get(propertyName);
    }

    /**
     * Open connection and receiver from the request queue.
     */
    protected void initialize() throws Exception {
        // Create the initial context
        if (isVerbose()) {
            JadeLogger.info(this, "    looking for Initial Context...");
        }
        // Both values come from the property map, so initialize(Node) must have run; any exception
        // here propagates to start(), which closes whatever connection was opened.
        InitialContext initialContext = JadeJndiUtil.getInitialContext(getProperty(JNDI_FACTORY),
                getProperty(JNDI_URLPROVIDER));
        if (isVerbose()) {
            JadeLogger.info(this, "    Initial Context found (" + initialContext + ")");
            JadeLogger.info(this, "    creating Queue Connection...");
        }
        // Create a connection in context with the initial.
        queueConnection = JadeJmsUtil.createQueueConnection(initialContext, getProperty(JMS_FACTORY),
                getProperty(MQ_TCP_HOSTNAME));
        if (isVerbose()) {
            JadeLogger.info(this, "    Queue Connection created (" + queueConnection + ")");
            JadeLogger.info(this, "    starting Queue Connection...");
        }
        // Start the connection
        queueConnection.start();
        if (isVerbose()) {
            JadeLogger.info(this, "    Queue Connection started");
            JadeLogger.info(this, "    creating Queue Session...");
        }


        // Create a session for this connection
	    queueSession=queueConnection.createQueueSession(false,QueueSession.AUTO_ACKNOWLEDGE);
        if (isVerbose()) {
            JadeLogger.info(this, "    Queue Session created (" + queueSession + ")");
            JadeLogger.info(this, "    creating Request Queue Receiver...");
        }
        // Create a receiver for the connection
        receiver = JadeJmsUtil.createQueueReceiver(initialContext, queueSession, getProperty(JMS_REQUEST_QUEUE));
        if (isVerbose()) {
            JadeLogger.info(this, "    Request Queue Receiver created (" + receiver + ")");
        }
        // Link this object (MessageListener) to the Receiver as call back, so that onMessage is called on
        // reception. In J2EE compliant mode the messages are pulled by run() instead.
        if (!isJ2EECompliant()) {
            // Only if the application server is not used.
            receiver.setMessageListener(this);
        }
        if (isVerbose()) {
            JadeLogger.info(this, "    " + this.toString() + " ready to receive messages ...");
        }
    }

    /**
     * Read the properties from the configuration file.
     */
    public synchronized void initialize(Node node) throws JadeInitializationException {
        // A null node returns before super.initialize, leaving the parent and the property map
        // untouched.
        if (node == null) {
            return;
        }

        // Initialize the parent.
        super.initialize(node);
        // Only element children are handled; text, comments and unrecognized element names are
        // skipped, and a repeated element overwrites the value stored by an earlier one.
        NodeList childs = node.getChildNodes();
        for (int i = 0; i < childs.getLength(); i++) {
            Node currentNode = childs.item(i);
            if (currentNode != null) {
                switch (currentNode.getNodeType()) {
                    case Node.ELEMENT_NODE:
                        Element element = (Element) currentNode;
                        if (element.getNodeName().equalsIgnoreCase(AXIS_CONFIG_FILENAME)) {
                            // Only the first child's node value is stored, so with text split by a
                            // comment, as in a<!--x-->b, only "a" is kept; an element with no
                            // children stores an empty string.
                            if (element.getFirstChild() != null) {
                                getProperties().put(AXIS_CONFIG_FILENAME, element.getFirstChild().getNodeValue());
                                if (!Jade.isSilent()) {
                                    JadeLogger.info(this, "  - axis.config.filename="
                                            + element.getFirstChild().getNodeValue());
                                }
                            } else {
                                getProperties().put(AXIS_CONFIG_FILENAME, "");
                                if (!Jade.isSilent()) {
                                    JadeLogger.info(this, "  - axis.config.filename=");
                                }
                            }
                            // end-if axis.config.filename
                        } else if (element.getNodeName().equalsIgnoreCase(JNDI_FACTORY)) {
                            if (element.getFirstChild() != null) {
                                getProperties().put(JNDI_FACTORY, element.getFirstChild().getNodeValue());
                                if (!Jade.isSilent()) {
                                    JadeLogger.info(this, "  - jndi.factory="
                                            + element.getFirstChild().getNodeValue());
                                }
                            } else {
                                getProperties().put(JNDI_FACTORY, "");
                                if (!Jade.isSilent()) {
                                    JadeLogger.info(this, "  - jndi.factory=");
                                }
                            }
                            // end-if jndi.factory
                        } else if (element.getNodeName().equalsIgnoreCase(JNDI_URLPROVIDER)) {
                            if (element.getFirstChild() != null) {
                                getProperties().put(JNDI_URLPROVIDER, element.getFirstChild().getNodeValue());
                                if (!Jade.isSilent()) {
                                    JadeLogger.info(this, "  - jndi.urlprovider="
                                            + element.getFirstChild().getNodeValue());
                                }
                            } else {
                                getProperties().put(JNDI_URLPROVIDER, "");
                                if (!Jade.isSilent()) {
                                    JadeLogger.info(this, "  - jndi.urlprovider=");
                                }
                            }
                            // end-if jndi.urlprovider
                        } else if (element.getNodeName().equalsIgnoreCase(JMS_FACTORY)) {
                            if (element.getFirstChild() != null) {
                                getProperties().put(JMS_FACTORY, element.getFirstChild().getNodeValue());
                                if (!Jade.isSilent()) {
                                    JadeLogger.info(this, "  - jms.factory="
                                            + element.getFirstChild().getNodeValue());
                                }
                            } else {
                                getProperties().put(JMS_FACTORY, "");
                                if (!Jade.isSilent()) {
                                    JadeLogger.info(this, "  - jms.factory=");
                                }
                            }
                            // end-if jms.factory
                        } else if (element.getNodeName().equalsIgnoreCase(JMS_REQUEST_QUEUE)) {
                            if (element.getFirstChild() != null) {
                                getProperties().put(JMS_REQUEST_QUEUE, element.getFirstChild().getNodeValue());
                                if (!Jade.isSilent()) {
                                    JadeLogger.info(this, "  - jms.request.queue="
                                            + element.getFirstChild().getNodeValue());
                                }
                            } else {
                                getProperties().put(JMS_REQUEST_QUEUE, "");
                                if (!Jade.isSilent()) {
                                    JadeLogger.info(this, "  - jms.request.queue=");
                                }
                            }
                            // end-if jms.request.queue
                        } else if (element.getNodeName().equalsIgnoreCase(MQ_TCP_HOSTNAME)) {
                            if (element.getFirstChild() != null) {
                                getProperties().put(MQ_TCP_HOSTNAME, element.getFirstChild().getNodeValue());
                                if (!Jade.isSilent()) {
                                    JadeLogger.info(this, "  - mq.tcp.hostname="
                                            + element.getFirstChild().getNodeValue());
                                }
                            } else {
                                getProperties().put(MQ_TCP_HOSTNAME, "");
                                if (!Jade.isSilent()) {
                                    JadeLogger.info(this, "  - mq.tcp.hostname=");
                                }
                            }
                        }
                        // end-if mq.tcp.hostname
                        break;
                }
            }
        }
    }

    /**
     * Is J2EECompliant attribute.
     */
    public boolean isJ2EECompliant() {
        return j2EECompliant;
    }

    /**
     * This method is called by the JMS subsystem to notify the arrival of a
     * message. In other words, the receiver will fire this method automatically
     * when a message has been received. An instance of the MessageListener has
     * to be registered by the receiver, calling the method setMessageListener
     * on this receiver.
     */
    public void onMessage(Message msg) {
        // Statistics are collected only if they were started before the message arrived, and the
        // collect is ended after all processing, including the error paths.
        JadeStatisticsCollect collect = null;
        // stats on
        if (JadeStatistics.isStarted()) {
            collect = new JadeStatisticsCollect("JMSRCV");
        }
        // count the processed messages
        counter++;
        if (isVerbose()) {
            JadeLogger.info(this, "-> Start processing message #" + counter);
        }
        try {
            MessageContext msgContext = null;
            org.apache.axis.Message responseMsg = null;
            QueueSender sender = null;
            try {
                // A message that is not a TextMessage fails this cast before any sender or context
                // exists, so the catch below throws, the finally block finds no sender, and no
                // reply is sent; the outer catch only logs it.
                TextMessage jmsMsg = (TextMessage) msg;
                if (isVerbose()) {
                    JadeLogger.info(this, "-> Received Message:");
                    JadeLogger.info(this, jmsMsg.getText());
                    JadeLogger.info(this, "-> Get Reply Queue...");
                }
                // Reply address, need to know where to put the answer.
                Queue replyQueue = (Queue) msg.getJMSReplyTo();
                if (isVerbose()) {
                    JadeLogger.info(this, "-> Reply Queue obtained (" + replyQueue + ")");
                    JadeLogger.info(this, "-> Create Sender...");
                }
                // A new sender is created for each reply queue and is closed in the finally block
                // after the reply is sent.
                sender = queueSession.createSender(replyQueue);
                if (isVerbose()) {
                    JadeLogger.info(this, "-> Sender created (" + sender + ")");
                    JadeLogger.info(this, "-> Create new Message Context...");
                }
                // A new message context for each request, on the shared engine.
                msgContext = new MessageContext(getAxisEngine());
                if (isVerbose()) {
                    JadeLogger.info(this, "-> Message Context created (" + msgContext + ")");
                }
                // Asks Axis to keep session state for this message context.
                msgContext.setMaintainSession(true);
                if (isVerbose()) {
                    JadeLogger.info(this, "-> Create new SOAP Message...");
                }
                // The request envelope is parsed from the raw text of the JMS message.
                org.apache.axis.Message soapMessage = new org.apache.axis.Message(jmsMsg.getText());
                if (isVerbose()) {
                    JadeLogger.info(this, "-> SOAP Message created (" + soapMessage + ")");
                    JadeLogger.info(this, "-> Request:");
                    JadeLogger.info(this, jmsMsg.getText());
                }
                // Set the request message to the message context.
                msgContext.setRequestMessage(soapMessage);
                if (isVerbose()) {
                    JadeLogger.info(this, "-> Invoke Axis Engine...");
                }
                // Process the request with the Axis engine.
                getAxisEngine().invoke(msgContext);
                if (isVerbose()) {
                    JadeLogger.info(this, "-> Axis Engine invoked successfully");
                    JadeLogger.info(this, "-> Get Response Message...");
                }
                // retrieve the result
                responseMsg = msgContext.getResponseMessage();
                if (isVerbose()) {
                    JadeLogger.info(this, "-> Response Message obtained (" + responseMsg + ")");
                }
                // test response content.
                try {
                    // The length is computed only so that an error while serializing the response
                    // shows up in the log; the value is discarded.
                    responseMsg.getContentLength();
                } catch (Exception e) {
                    JadeLogger.warn(this, "-> getContentLength error (" + e.toString() + ")");
                }
            } catch (Exception exc) {
                JadeLogger.warn(this, exc);
                // Wrapping any other exception in an AxisFault lets it be turned into a SOAP fault
                // message below.
                if (!AxisFault.class.isAssignableFrom(exc.getClass())) {
                    exc = AxisFault.makeFault(exc);
                }
                // Create an error response for the Axis server.
                if (responseMsg == null) {
                    if (isVerbose()) {
                        JadeLogger.info(this, "-> Response Message is NULL, creating Error Message...");
                    }
                    // When no response exists yet, the fault itself becomes the response, so the
                    // requester receives a fault envelope instead of nothing.
                    responseMsg = new org.apache.axis.Message(exc);
                    if (isVerbose()) {
                        JadeLogger.info(this, "-> Error Message created (" + responseMsg + ")");
                    }
                    if (msgContext != null) {
                        msgContext.setResponseMessage(responseMsg);
                    } else {
                        // The exception still passes through the finally block, which sends the
                        // fault if a sender was created, and is then logged by the outer catch.
                        throw new Exception("No message context to send the error message");
                    }
                } else {
                    // A response that already existed when the exception arrived has its body
                    // cleared, so the reply carries the envelope with an empty body.
                    try {
                        if (isVerbose()) {
                            JadeLogger.info(this, "-> Get SOAP Envelope...");
                        }
                        SOAPEnvelope env = responseMsg.getSOAPEnvelope();
                        if (isVerbose()) {
                            JadeLogger.info(this, "-> SOAP Envelope obtained (" + env + ")");
                        }
                        if (env != null) {
                            env.clearBody();
                        }
                    } catch (AxisFault af) {
                        JadeLogger.warn(this, af);
                    }
                }
            } finally { // Always get here
                // Stays empty if the response is missing or cannot be turned into a string, and in
                // that case an empty text message is sent as the reply.
                String strSOAPBody = "";
                SOAPEnvelope envelope = null;
                Element envElement = null;
                if (responseMsg != null) {
                    try {
                        if (isVerbose()) {
                            JadeLogger.info(this, "-> Get SOAP Envelope...");
                        }
                        envelope = responseMsg.getSOAPEnvelope();
                        if (isVerbose()) {
                            JadeLogger.info(this, "-> SOAP Envelope obtained (" + envelope + ")");
                        }
                    } catch (Exception exc) {
                        JadeLogger.warn(this, exc);
                    }
                    if (envelope != null) {
                        try {
                            if (isVerbose()) {
                                JadeLogger.info(this, "-> Get Envelope as DOM...");
                            }
                            // The envelope is converted to a DOM element and then to a string,
                            // because the JMS reply carries plain text.
                            envElement = envelope.getAsDOM();
                            if (isVerbose()) {
                                JadeLogger.info(this, "-> DOM Envelope obtained (" + envElement + ")");
                                JadeLogger.info(this, "-> Convert DOM to String...");
                            }
                            strSOAPBody = XMLUtils.ElementToString(envElement);
                            if (isVerbose()) {
                                JadeLogger.info(this, "-> DOM converted to String (" + strSOAPBody + ")");
                            }
                        } catch (Exception exc) {
                            JadeLogger.warn(this, exc);
                        }
                    }
                }
                // The sender is null only if the failure happened before it was created, and then
                // there is no reply queue to answer.
                if (sender != null) {
                    try {
                        if (isVerbose()) {
                            JadeLogger.info(this, "-> Create Text Message...");
                        }
                        TextMessage jmsResponseMsg = queueSession.createTextMessage();
                        if (isVerbose()) {
                            JadeLogger.info(this, "-> Text Message Created (" + jmsResponseMsg + ")");
                        }
                        jmsResponseMsg.setText(strSOAPBody);
                        // The sender waits for the reply that carries the id of its request.
                        jmsResponseMsg.setJMSCorrelationID(msg.getJMSMessageID());
                        if (isVerbose()) {
                            JadeLogger.info(this, "-> Send SOAP Response to the Response Queue...");
                        }
                        sender.send(jmsResponseMsg);
                        if (isVerbose()) {
                            JadeLogger.info(this, "-> SOAP Response sent to the Response Queue");
                            JadeLogger.info(this, "-> Finished processing message #" + counter);
                            JadeLogger.info(this, "-> Waiting for next requests");
                        }
                    } catch (Exception e) {
                        JadeLogger.warn(this, e);
                    } finally {
                        try {
                            // Closed even when sending fails, so one sender is never reused across
                            // messages.
                            sender.close();
                        } catch (Exception e) {
                            JadeLogger.warn(this, e);
                        }
                    }
                }
                if (isVerbose()) {
                    JadeLogger.info(this, "-> Finished processing message #" + counter);
                    JadeLogger.info(this, "-> Waiting for next requests");
                }
            }
        } catch (Exception f) {
            JadeLogger.warn(this, f);
        }
        if (JadeStatistics.isStarted() && (collect != null)) {
            collect.end();
        }
    }

    public void run() {
        try {
            // The monitor is held for the whole loop, so the synchronized initialize(Node) on the
            // same object waits until the loop ends.
            synchronized(this) {
                Message message;
                while (!quit) {  // waiting for a quit signal.
					if (isJ2EECompliant()) {
						// pull the next message, if any.
                        message = receiver.receiveNoWait();
                        if (message != null) {
                            onMessage(message);
                        }
					}
					// give hand to another process waiting for a short time. 100mS
                    try {
                        // The thread sleeps even after handling a message, so in polling mode it
                        // processes at most about ten messages a second, one per 100 ms pause.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
						// force quit
						quit=true;
                    }
				}
            }
        } catch (Exception e) {
            // An exception from the receiver, for example once the connection is closed, ends the
            // loop and the thread.
            JadeLogger.error(this, e);
        }
    }

    /**
     * Set the j2EECompliant attribute.
     */
    public void setJ2EECompliant(boolean newJ2EECompliant) {
        // Changing this after start() changes polling in run() but does not register or remove the
        // message listener.
        j2EECompliant = newJ2EECompliant;
        if (isVerbose()) {
            JadeLogger.info(this, "  - J2EE compliant set to " + j2EECompliant);
        }
    }

    /**
     * @see brisaren.jade.patterns.JadeAbstractService#shutdown()
     */
    public void shutdown() {
        // forcing shutdown with interruption.
        if ((thread!=null) && thread.isAlive()) {
            thread.interrupt();
            if (!Jade.isSilent()) {
                JadeLogger.info(this, "  ->JMS LISTENER THREAD STOPPED");
            }
        }
        closeConnection();
        // Clean the properties
        getProperties().clear();
        super.shutdown();
    }

    /**
     * Close the queue connection, with its session and receiver, if open.
     */
    private void closeConnection() {
        // Setting the field to null afterwards makes a second call do nothing; closing the
        // connection also closes the session and receiver.
        if (queueConnection != null) {
            try {
                queueConnection.close();
            } catch (Exception e) {
                JadeLogger.warn(this, e);
            }
            queueConnection = null;
        }
    }

    /**
     * Initialize the object.
     */
    public void start() throws JadeInitializationException {
        // The parent starts first, then the connection must be ready before the thread that reads
        // from it is created.
        super.start();
        // Really ready for listening?
        try {
            initialize();
        } catch (Exception e) {
            // A partly opened connection is closed before the failure is reported as a
            // JadeInitializationException.
            closeConnection();
            throw new JadeInitializationException("Error during initialization", e);
        }
        // Create a thread and start it running...
        if (isVerbose()) {
            JadeLogger.info(this, "    START LISTENER THREAD...");
        }
        // The thread runs this object's run(), which polls the receiver in J2EE-compliant mode and
        // otherwise only waits for an interrupt.
        thread = new Thread(this);
        thread.setName("JadeJMSSOAPListener");
		thread.start();
        if (!Jade.isSilent()) {
            JadeLogger.info(this, "  ->JMS LISTENER THREAD STARTED");
        }
    }

    public String toString() {
        // This text identifies the listener in the log lines written through JadeLogger with this
        // object.
        return "Brisaren JADE JMS SOAP Listener";
    }

}
