/*
 * Polls a queue receiver on its own thread and passes each message to the owning export server's
 * onMessage, so messages are processed one at a time on this thread. Polling starts only once Jade
 * reports itself started, and runs until stop is called or the thread is interrupted.
 */
package brisaren.jade.service.provider.jms;

import brisaren.jade.common.Jade;
import brisaren.jade.log.JadeLogger;

import javax.jms.Message;
import javax.jms.QueueReceiver;

/**
 * Lecture de la réception des messages.
 */
public class JadeJ2EEMessageReader implements Runnable {
    private static final int START_TIMEOUT_MS = 1000;

    private JadeAbstractExportServer owner = null;

    private QueueReceiver receiver = null;

    /**
     * volatile so a stop called from another thread, such as by the owner's shutdown, is seen by
     * the polling loop.
     */
    private volatile boolean stopped = false;

    /**
     * Constructor for JadeJ2EEMessageReader.
     */
    public JadeJ2EEMessageReader(QueueReceiver receiver, JadeAbstractExportServer owner) {
        super();

        this.receiver = receiver;
        this.owner = owner;
    }

    /**
     * Returns the stopped.
     * 
     * @return boolean
     */
    public final boolean isStopped() {
        return stopped;
    }

    /**
     * Collecte des messages.
     * 
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        // Attends le démarage complet du service
        // avant de commencer l'attente de messages.

        try {
            // Checks once per second; an interrupt while waiting ends the thread before any
            // message is read.
            while (!Jade.isStarted()) {
                Thread.sleep(START_TIMEOUT_MS);
            }
        } catch (InterruptedException e) {
            return;
        }

        // Tant que l'arrêt n'a pas été signalé, va tenter
        // de collecter les messages reçu de manière synchrone
        // dans une boucle.

        while (!isStopped()) {
            try {
                // receiveNoWait returns null at once when the queue is empty, so the loop never
                // blocks and keeps checking the stop flag.
                Message message = receiver.receiveNoWait();

                if (message != null) {
                    owner.onMessage(message);
                }
            } catch (Exception e) {
                JadeLogger.warn(this, e);
            }

            try {
                // The pause follows every pass, even one that handled a message, so at most about
                // ten messages a second are taken, plus processing time; an interrupt here sets
                // the stop flag.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                stop();
            }
        }
    }

    /**
     * Signale l'arrêt.
     */
    public final void stop() {
        stopped = true;
    }
}
