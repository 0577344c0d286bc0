/*
 * Turns queued JMS object messages into service calls and sends the answers back. start picks the
 * delivery path: either this object is registered as the input queue's listener, or a
 * JadeJ2EEMessageReader thread polls the queue and calls onMessage. onMessage unwraps the payload,
 * passes it to the subclass's invoke, turns any failure into a JadeMBean carrying the error, and
 * sends the answer when an output queue exists. initialize must run before start, since start
 * reads the j2ee.compliant flag it sets. shutdown stops the polling thread before the parent shuts
 * down.
 */
package brisaren.jade.service.provider.jms;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.service.JadeMBean;
import brisaren.jade.service.exception.JadeServiceActivatorException;
import brisaren.jade.service.provider.JadeServerDaemon;
import brisaren.jade.stat.JadeStatistics;
import brisaren.jade.stat.JadeStatisticsCollect;

import java.io.Serializable;
import java.util.Properties;

import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

public abstract class JadeAbstractExportServer extends JadeJMS implements MessageListener, JadeServerDaemon {
    private static final String J2EE_COMPLIANT = "j2ee.compliant";

    /**
     * Starts as true, so unless configured otherwise start uses the polling thread rather than a
     * registered listener.
     */
    private boolean j2EECompliant = true;

    /**
     * Set only by start in J2EE-compliant mode and cleared by shutdown; null otherwise.
     */
    private JadeJ2EEMessageReader j2eeReceiverThread = null;

    public JadeAbstractExportServer() {
        super();
    }

    /**
     * Returns the j2eeReceiverThread.
     * 
     * @return JadeJ2EEMessageReader
     */
    public final JadeJ2EEMessageReader getJ2eeReceiverThread() {
        return j2eeReceiverThread;
    }

    /**
     * @see brisaren.jade.service.provider.jms.JadeJMS#initialize(java.util.Properties)
     */
    @Override
    protected final void initialize(Properties properties) throws JadeInitializationException {
        super.initialize(properties);

        // Read before initializeChild so subclasses already see the flag; true is passed as the
        // fallback, matching the field's initial value.
        setJ2EECompliant(JadeStringUtil.parseBoolean(properties.getProperty(J2EE_COMPLIANT), true));

        // Subclasses receive getProperties() rather than the properties argument.
        initializeChild(getProperties());
    }

    /**
     * Initialisation propre à la classe dérivée.
     */
    protected abstract void initializeChild(Properties properties) throws JadeInitializationException;

    @Override
    public abstract Serializable invoke(Serializable object) throws JadeServiceActivatorException;

    /**
     * Returns the j2EECompliant.
     * 
     * @return boolean
     */
    public final boolean isJ2EECompliant() {
        return j2EECompliant;
    }

    /**
     * Gère les messages reçus.
     */
    public void onMessage(Message msg) {
        // Created only when statistics were running on entry, and ended at the very end only if
        // they still are.
        JadeStatisticsCollect collect = null;

        if (JadeStatistics.isStarted()) {
            collect = new JadeStatisticsCollect("jms.server");
        }

        try {
            // permanentConnection returns true here, so by default no connection is opened or
            // closed per message; a subclass returning false gets one opened here and closed in
            // the finally below.
            if (!permanentConnection()) {
                openConnection();
                startConnection();
            }

            // In this class counter only numbers the verbose log lines.
            counter++;

            if (isVerbose()) {
                JadeLogger.info(this, toString() + "- start processing message #" + counter);
            }

            Serializable answer = null;

            try {
                // A message that is not an ObjectMessage throws ClassCastException here, which the
                // catch below turns into an error answer instead of dropping the message.
                ObjectMessage jmsMsg = (ObjectMessage) msg;

                if (isVerbose()) {
                    JadeLogger.info(this, toString() + "- received message: " + jmsMsg.toString());
                }

                if (isVerbose()) {
                    JadeLogger.info(this, toString() + "- invoke ...");
                }

                answer = invoke(jmsMsg.getObject());

                if (isVerbose()) {
                    JadeLogger.info(this, toString() + "- answer received (" + answer + ")");
                }
            } catch (Exception e) {
                JadeLogger.warn(this, e);

                JadeMBean mbean = new JadeMBean();

                // Activator errors, including subclasses of JadeServiceActivatorException, are
                // recorded by their toString text; any other exception is handed to setError as
                // the object itself.
                if (JadeServiceActivatorException.class.isAssignableFrom(e.getClass())) {
                    mbean.setError(e.toString());
                } else {
                    mbean.setError(e);
                }

                // A failure still produces a reply, so a JadeExportClient blocked in receive gets
                // an answer instead of waiting forever.
                answer = mbean;
            } finally {
                // Without an output queue the answer, success or error, is discarded.
                if (getOutputQueue() != null) {
                    if (isVerbose()) {
                        JadeLogger.info(this, toString() + "- sending response...");
                    }

                    JadeStatisticsCollect jmsCollect = null;

                    if (JadeStatistics.isStarted()) {
                        jmsCollect = new JadeStatisticsCollect("jms.send");
                    }

                    // Runs in finally, so the answer or error mbean is sent even when invoke
                    // threw.
                    sendMessage(answer);

                    if (JadeStatistics.isStarted() && (jmsCollect != null)) {
                        jmsCollect.end();
                    }

                    if (isVerbose()) {
                        JadeLogger.info(this, toString() + "- response sent to " + getOutputQueue().toString());
                    }
                }

                if (isVerbose()) {
                    JadeLogger.info(this, toString() + "- finished processing message #" + counter);
                    JadeLogger.info(this, toString() + "- waiting for next requests");
                }

                if (!permanentConnection()) {
                    closeConnection();
                }
            }
        } catch (Exception e) {
            // Connection and send failures end here: they are logged and not rethrown, so the
            // listener or polling thread keeps running.
            JadeLogger.warn(this, e);
        }

        if (JadeStatistics.isStarted() && (collect != null)) {
            collect.end();
        }
    }

    /**
     * Servers keep one connection across messages by default; the method is not final, so a
     * subclass can switch to per-message connections.
     */
    @Override
    public boolean permanentConnection() {
        return true;
    }

    /**
     * Sets the j2EECompliant.
     * 
     * @param newJ2EECompliant
     *            The j2EECompliant to set
     */
    public final void setJ2EECompliant(boolean newJ2EECompliant) {
        j2EECompliant = newJ2EECompliant;
    }

    /**
     * @see brisaren.jade.service.provider.jms.JadeJMS#shutdown()
     */
    @Override
    public void shutdown() {
        // stop only raises the reader's flag; its thread ends after its current poll and pause,
        // and clearing the field makes a second shutdown skip this step.
        if (getJ2eeReceiverThread() != null) {
            getJ2eeReceiverThread().stop();
            j2eeReceiverThread = null;
        }

        super.shutdown();
    }

    /**
     * @see brisaren.jade.service.provider.jms.JadeJMS#start()
     */
    @Override
    public void start() throws JadeInitializationException {
        super.start();

        try {
            if (!isJ2EECompliant()) {
                // JMS then delivers each message by calling onMessage itself, with no reader
                // thread.
                getInputQueue().setMessageListener(this);

                JadeLogger.info(this, "      recorded as J2EE non-compliant message listener");
            } else {
                // Lecture des messages par un thread dédié
                j2eeReceiverThread = new JadeJ2EEMessageReader(getInputQueue(), this);

                // The thread name includes getName() so each server's reader can be told apart.
                Thread thread = new Thread(j2eeReceiverThread);
                thread.setName("JadeExportServer.jms:" + getName());
                thread.start();

                JadeLogger.info(this, "      J2EE compliant message reader started");
            }
        } catch (Exception e) {
            // Any failure while wiring delivery, including from getInputQueue, is rethrown as an
            // initialization error.
            throw new JadeInitializationException(e);
        }
    }
}
