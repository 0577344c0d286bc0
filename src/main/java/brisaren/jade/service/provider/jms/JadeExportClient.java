/*
 * Sends a serializable object over JMS and, when an input queue is configured, waits for the reply
 * and returns its payload. Connection handling follows permanent.connection: when false, the
 * default, each invoke opens and starts a connection and closes it in finally; when true, invoke
 * neither opens nor closes one and relies on the connection managed by the parent. Every failure
 * is rethrown as a JadeServiceActivatorException wrapping the cause.
 */
package brisaren.jade.service.provider.jms;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.service.JadeMBean;
import brisaren.jade.service.exception.JadeServiceActivatorException;
import brisaren.jade.service.exception.JadeServiceLocatorException;
import brisaren.jade.stat.JadeStatistics;
import brisaren.jade.stat.JadeStatisticsCollect;

import java.io.Serializable;
import java.util.Properties;

import javax.jms.Message;
import javax.jms.ObjectMessage;

/**
 * Client d'un échange par communication JMS.
 */
public final class JadeExportClient extends JadeJMS {
    private static final String PERMANENT_CONNECTION = "permanent.connection";

    /**
     * False until initialize reads the property, so by default each call uses its own connection.
     */
    private boolean permanentConnection = false;

    /**
     * @see brisaren.jade.service.provider.jms.JadeJMS#initialize(java.util.Properties)
     */
    @Override
    protected void initialize(Properties properties) throws JadeInitializationException {
        super.initialize(properties);

        // Read after the parent's initialization; false is passed as the fallback when the
        // property is absent.
        permanentConnection = JadeStringUtil.parseBoolean(properties.getProperty(PERMANENT_CONNECTION), false);
    }

    /**
     * @see brisaren.jade.service.provider.JadeServiceFactory#invoke(java.io.Serializable)
     */
    @Override
    public Serializable invoke(Serializable stream) throws JadeServiceActivatorException {
        JadeStatisticsCollect collect = null;

        if (JadeStatistics.isStarted()) {
            collect = new JadeStatisticsCollect("jms.client");
        }

        try {
            if (!permanentConnection()) {
                openConnection();
                startConnection();
            }

            if (isVerbose()) {
                JadeLogger.info(this, toString() + " - sending object...");
            }

            sendMessage(stream);

            if (isVerbose()) {
                JadeLogger.info(this, toString() + " - object sent");
            }

            // With no input queue the call is one-way and an empty JadeMBean is returned in place
            // of a reply.
            if (getInputQueue() != null) {
                if (isVerbose()) {
                    JadeLogger.info(this, toString() + " - waiting for response...");
                }

                // receive without a timeout blocks until a message arrives, so a server that never
                // answers leaves this call waiting.
                Message m = getInputQueue().receive();

                if (isVerbose()) {
                    JadeLogger.info(this, toString() + " - response received");
                }

                // A reply that is not an ObjectMessage raises ClassCastException, which reaches
                // the caller as an activator exception.
                ObjectMessage msg = (ObjectMessage) m;

                return msg.getObject();
            } else {
                return new JadeMBean();
            }
        } catch (Exception e) {
            if (isVerbose()) {
                JadeLogger.warn(this, toString() + " - error received: " + e.toString());
            }

            throw new JadeServiceActivatorException(e);
        } finally {
            // Runs on success and failure alike, so a per-call connection is closed whether the
            // send and receive worked or not.
            if (!permanentConnection()) {
                closeConnection();
            }

            if (JadeStatistics.isStarted() && (collect != null)) {
                collect.end();
            }
        }
    }

    /**
     * @see brisaren.jade.service.provider.jms.JadeJMS#isLocal()
     */
    @Override
    public boolean isLocal() throws JadeServiceLocatorException {
        return false;
    }

    /**
     * @see JadeJMS#permanentConnection
     */
    @Override
    public boolean permanentConnection() {
        return permanentConnection;
    }
}
