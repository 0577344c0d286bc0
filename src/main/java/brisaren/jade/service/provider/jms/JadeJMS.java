/*
 * Base for service targets that exchange serialized objects over point-to-point JMS queues, with
 * subclasses deciding through permanentConnection() whether start() opens the link at once.
 * initialize() resolves a JNDI InitialContext from the jndi.* properties. openConnection() then
 * uses it to build a queue connection, one non-transacted auto-acknowledge session, and an
 * optional sender and receiver named by the jms.* properties. The suspended flag tracks whether
 * the connection is delivering: startConnection() and stopConnection() flip it and back resume()
 * and suspend(), while closeConnection() stops and then releases everything in reverse order of
 * creation. Each JMS step is timed through JadeStatisticsCollect when statistics are started.
 */
package brisaren.jade.service.provider.jms;

import brisaren.jade.client.jms.JadeJmsUtil;
import brisaren.jade.client.jndi.JadeJndiUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.service.exception.JadeServiceActivatorException;
import brisaren.jade.stat.JadeStatisticsCollect;

import java.io.Serializable;
import java.util.Properties;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.QueueConnection;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public abstract class JadeJMS extends brisaren.jade.service.JadeAbstractTargetAdapter {

    /**
     * Keys looked up in getProperties(): the two jndi.* keys locate the InitialContext,
     * jms.factory and mq.tcp.hostname select the connection factory, and a blank or absent queue
     * key skips creation of its sender or receiver.
     */
    protected static final String JMS_FACTORY = "jms.factory";
    protected static final String JMS_RECEIVE_QUEUE = "jms.receive.queue";
    protected static final String JMS_SEND_QUEUE = "jms.send.queue";
    protected static final String JNDI_FACTORY = "jndi.factory";
    protected static final String JNDI_URLPROVIDER = "jndi.urlprovider";
    protected static final String MQ_TCP_HOSTNAME = "mq.tcp.hostname";
    private QueueConnection connection = null;
    /**
     * Number of messages sent by sendMessage(); it is incremented only after send() returns and is
     * shown in the log, so the third successful send logs message #3. Nothing in this class resets
     * it, closeConnection() included.
     */
    protected int counter = 0;
    private InitialContext initialContext = null;

    private QueueReceiver inputQueue = null;
    private QueueSender outputQueue = null;
    private QueueSession session = null;
    /**
     * True while an opened connection is not delivering: openConnection() sets it,
     * startConnection() clears it and stopConnection() sets it again, and both of those check it
     * first so repeated calls do nothing.
     */
    private boolean suspended = false;

    protected final void closeConnection() {
	// stop incoming messages before closing
	try {
	    // A failure to stop is only reported, so the close steps below still run.
	    stopConnection();
	} catch (JMSException e) {
	    JadeCodingUtil.catchException(this, "_closeConnection", e);
	}

	JadeStatisticsCollect stats = null;

	// Timing covers only the close steps; the stop above records its own jms.stop entry.
	if (brisaren.jade.stat.JadeStatistics.isStarted()) {
	    stats = new JadeStatisticsCollect("jms.close");
	}
	// Receiver, sender, session, then connection: the reverse of how openConnection() builds them.
	// Each close failure is logged as a warning and the reference is cleared anyway, so a second
	// closeConnection() does nothing and a later openConnection() starts from nulls.
	if (getInputQueue() != null) {
	    if (isVerbose()) {
		brisaren.jade.log.JadeLogger.info(this, "      closing Input Queue Receiver (" + getInputQueue() + ")...");
	    }
	    try {
		getInputQueue().close();
	    } catch (Exception e) {
		JadeLogger.warn(this, e);
	    }
	    setInputQueue(null);
	    if (isVerbose()) {
		brisaren.jade.log.JadeLogger.info(this, "      Input Queue Receiver closed");
	    }
	}
	if (getOutputQueue() != null) {
	    if (isVerbose()) {
		brisaren.jade.log.JadeLogger.info(this, "      closing Output Queue Sender (" + getOutputQueue() + ")...");
	    }
	    try {
		getOutputQueue().close();
	    } catch (Exception e) {
		JadeLogger.warn(this, e);
	    }
	    setOutputQueue(null);
	    if (isVerbose()) {
		brisaren.jade.log.JadeLogger.info(this, "      Output Queue Sender closed");
	    }
	}
	if (getSession() != null) {
	    if (isVerbose()) {
		brisaren.jade.log.JadeLogger.info(this, "      closing JMS Session (" + getSession() + ")...");
	    }
	    try {
		getSession().close();
	    } catch (Exception e) {
		JadeLogger.warn(this, e);
	    }
	    setSession(null);
	    if (isVerbose()) {
		brisaren.jade.log.JadeLogger.info(this, "      JMS Session closed");
	    }
	}
	if (getConnection() != null) {
	    if (isVerbose()) {
		brisaren.jade.log.JadeLogger.info(this, "      closing JMS Connection (" + getConnection() + ")...");
	    }
	    try {
		getConnection().close();
	    } catch (Exception e) {
		JadeLogger.warn(this, e);
	    }
	    setConnection(null);
	    if (isVerbose()) {
		brisaren.jade.log.JadeLogger.info(this, "      JMS Connection closed");
	    }
	}
	if (brisaren.jade.stat.JadeStatistics.isStarted() && (stats != null)) {
	    stats.end();
	}
    }

    public final QueueConnection getConnection() {
	return connection;
    }

    public final InitialContext getInitialContext() {
	return initialContext;
    }

    public final QueueReceiver getInputQueue() {
	return inputQueue;
    }

    public final QueueSender getOutputQueue() {
	return outputQueue;
    }

    public final QueueSession getSession() {
	return session;
    }

    @Override
    protected void initialize(Properties properties) throws JadeInitializationException {
	// The JNDI keys come from getProperties(), not from the properties argument; a NamingException
	// becomes a JadeInitializationException and leaves initialContext as it was.
	try {
	    if (isVerbose()) {
		brisaren.jade.log.JadeLogger.info(this, "      looking for Initial Context ("
			+ getProperties().getProperty(JadeJMS.JNDI_FACTORY) + ", "
			+ getProperties().getProperty(JadeJMS.JNDI_URLPROVIDER) + ")...");
	    }
	    setInitialContext(JadeJndiUtil.getInitialContext(getProperties().getProperty(JadeJMS.JNDI_FACTORY),
		    getProperties().getProperty(JadeJMS.JNDI_URLPROVIDER)));
	    if (isVerbose()) {
		brisaren.jade.log.JadeLogger.info(this, "      Initial Context found (" + getInitialContext() + ")");
	    }
	} catch (NamingException e) {
	    throw new JadeInitializationException(e);
	}
    }

    /**
     * Alive means not suspended, so a stopped or closed-after-stop connection reports false.
     */
    public final boolean isAlive() {
	return !isSuspended();
    }

    public final boolean isSuspended() {
	return suspended;
    }

    /**
     * Crée une connexion, une session, une Queue et associe un QueueReceiver pour un traitement asynchrone
     */
    protected final void openConnection() throws Exception {
	JadeStatisticsCollect stats = null;

	if (brisaren.jade.stat.JadeStatistics.isStarted()) {
	    stats = new JadeStatisticsCollect("jms.open");
	}
	if (isVerbose()) {
	    brisaren.jade.log.JadeLogger.info(this, "      looking for JMS Connection Factory ("
		    + getProperties().getProperty("jms.factory") + ")...");
	}
	// Any exception here or in the steps below propagates to the caller; parts already created
	// stay in their fields, where closeConnection() can still release them.
	setConnection(JadeJmsUtil.createQueueConnection(getInitialContext(), getProperties().getProperty(
		JadeJMS.JMS_FACTORY), getProperties().getProperty(JadeJMS.MQ_TCP_HOSTNAME)));
	// a new JMS connection delivers nothing until started: startConnection() starts it
	suspended = true;
	if (isVerbose()) {
	    brisaren.jade.log.JadeLogger.info(this, "      JMS Connection created (" + getConnection() + ")");
	}
	if (isVerbose()) {
	    brisaren.jade.log.JadeLogger.info(this, "      creating JMS Session...");
	}
	// No transaction and automatic acknowledgement, so sends and receipts take effect without any
	// commit call.
	setSession(getConnection().createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE));
	if (isVerbose()) {
	    brisaren.jade.log.JadeLogger.info(this, "      JMS Session created (" + getSession() + ")");
	}
	// A blank send queue leaves outputQueue null and the target can only receive; a blank receive
	// queue below likewise makes it send-only.
	if (!JadeStringUtil.isBlank(getProperties().getProperty(JadeJMS.JMS_SEND_QUEUE))) {
	    if (isVerbose()) {
		brisaren.jade.log.JadeLogger.info(this, "      creating Output Queue Sender to "
			+ getProperties().getProperty(JadeJMS.JMS_SEND_QUEUE) + "...");
	    }
	    setOutputQueue(JadeJmsUtil.createQueueSender(getInitialContext(), getSession(), getProperties().getProperty(
		    JadeJMS.JMS_SEND_QUEUE)));
	    if (isVerbose()) {
		brisaren.jade.log.JadeLogger.info(this, "      Output Queue Sender created (" + getOutputQueue() + ")");
	    }
	}
	if (!JadeStringUtil.isBlank(getProperties().getProperty(JadeJMS.JMS_RECEIVE_QUEUE))) {
	    if (isVerbose()) {
		brisaren.jade.log.JadeLogger.info(this, "      creating Input Queue Receiver from "
			+ getProperties().getProperty(JadeJMS.JMS_RECEIVE_QUEUE) + "...");
	    }
	    setInputQueue(JadeJmsUtil.createQueueReceiver(getInitialContext(), getSession(), getProperties()
		    .getProperty(JadeJMS.JMS_RECEIVE_QUEUE)));
	    if (isVerbose()) {
		brisaren.jade.log.JadeLogger.info(this, "      Input Queue Receiver created (" + getInputQueue() + ")");
	    }
	}
	if (brisaren.jade.stat.JadeStatistics.isStarted() && (stats != null)) {
	    stats.end();
	}
    }

    /**
     * When this returns true, start() opens and starts the connection itself; otherwise the
     * connection stays closed until a subclass calls openConnection().
     */
    public abstract boolean permanentConnection();

    /**
     * Restarts delivery after suspend(); does nothing when there is no connection or it is already
     * running.
     */
    public void resume() throws JadeServiceActivatorException {
	try {
	    startConnection();
	} catch (JMSException e) {
	    throw new JadeServiceActivatorException(e);
	}
    }

    protected final void sendMessage(Serializable msg) throws JadeServiceActivatorException {
	try {
	    // A null payload is raised as a JMSException so it leaves through the same wrapping as
	    // send failures. The session and sender must already exist, which needs openConnection()
	    // with a non-blank jms.send.queue.
	    if (msg == null) {
		throw new JMSException(toString() + " ERROR: no object to send");
	    }
	    if (isVerbose()) {
		brisaren.jade.log.JadeLogger.info(this, toString() + " - creating message containing serializable object: "
			+ msg.toString());
	    }
	    ObjectMessage message = getSession().createObjectMessage();

	    // The JMS type carries the payload's class name, for example java.lang.String for a String
	    // payload.
	    message.setJMSType(msg.getClass().getName());
	    message.setObject(msg);
	    if (isVerbose()) {
		brisaren.jade.log.JadeLogger.info(this, toString() + " - message containing serializable object created");
	    }
	    message.setJMSType(msg.getClass().getName());
	    if (isVerbose()) {
		brisaren.jade.log.JadeLogger.info(this, toString() + " - sending message to Queue: "
			+ getOutputQueue().toString());
	    }
	    JadeStatisticsCollect stats = null;

	    if (brisaren.jade.stat.JadeStatistics.isStarted()) {
		stats = new JadeStatisticsCollect("jms.send");
	    }
	    getOutputQueue().send(message);
	    if (brisaren.jade.stat.JadeStatistics.isStarted() && (stats != null)) {
		stats.end();
	    }
	    counter++;
	    if (isVerbose()) {
		brisaren.jade.log.JadeLogger.info(this, toString() + " - message #" + counter + " sent to Queue: "
			+ getOutputQueue().toString());
	    }
	} catch (JMSException e) {
	    throw new JadeServiceActivatorException(e);
	}
    }

    protected final void setConnection(QueueConnection newConnection) {
	connection = newConnection;
    }

    protected final void setInitialContext(InitialContext newContext) {
	initialContext = newContext;
    }

    protected final void setInputQueue(QueueReceiver newReceiver) {
	inputQueue = newReceiver;
    }

    protected final void setOutputQueue(QueueSender newSender) {
	outputQueue = newSender;
    }

    protected final void setSession(QueueSession newSession) {
	session = newSession;
    }

    @Override
    public void shutdown() {
	// JMS resources are released before the base adapter shuts down.
	closeConnection();
	super.shutdown();
    }

    @Override
    public void start() throws JadeInitializationException {
	// The base start runs first; a failure in either JMS step is wrapped, and whatever was opened
	// before it stays in the fields until shutdown().
	super.start();
	if (permanentConnection()) {
	    try {
		openConnection();
		startConnection();
	    } catch (Exception e) {
		throw new JadeInitializationException(e);
	    }
	}
    }

    protected final void startConnection() throws JMSException {
	// The guard makes this a no-op before openConnection(), after closeConnection() and when
	// already running. suspended is cleared only after start() returns, so a failed start leaves
	// it true.
	if ((getConnection() != null) && isSuspended()) {
	    JadeStatisticsCollect stats = null;

	    if (brisaren.jade.stat.JadeStatistics.isStarted()) {
		stats = new JadeStatisticsCollect("jms.start");
	    }
	    if (isVerbose()) {
		brisaren.jade.log.JadeLogger.info(this, "      starting JMS Connection...");
	    }
	    getConnection().start();
	    if (isVerbose()) {
		brisaren.jade.log.JadeLogger.info(this, "      JMS Connection started");
	    }
	    suspended = false;
	    if (brisaren.jade.stat.JadeStatistics.isStarted() && (stats != null)) {
		stats.end();
	    }
	}
    }

    public final void stop() {
	// Stopping fully closes the JMS resources through shutdown(); suspend() is the reversible
	// pause.
	shutdown();
    }

    protected final void stopConnection() throws JMSException {
	// Mirror of startConnection(): if stop() throws, suspended stays false and the connection
	// counts as running.
	if ((getConnection() != null) && !isSuspended()) {
	    JadeStatisticsCollect stats = null;

	    if (brisaren.jade.stat.JadeStatistics.isStarted()) {
		stats = new JadeStatisticsCollect("jms.stop");
	    }
	    if (isVerbose()) {
		brisaren.jade.log.JadeLogger.info(this, "      stopping JMS Connection...");
	    }
	    getConnection().stop();
	    if (isVerbose()) {
		brisaren.jade.log.JadeLogger.info(this, "      JMS Connection stopped");
	    }
	    suspended = true;
	    if (brisaren.jade.stat.JadeStatistics.isStarted() && (stats != null)) {
		stats.end();
	    }
	}
    }

    public final void suspend() throws JadeServiceActivatorException {
	try {
	    stopConnection();
	} catch (JMSException e) {
	    throw new JadeServiceActivatorException(e);
	}
    }
}
