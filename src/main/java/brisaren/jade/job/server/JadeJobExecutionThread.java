/*
 * Runs one Runnable at a time on a daemon thread. A caller hands a target to execute, which polls
 * until the previous target has finished and then stores the new one; run picks it up, runs it and
 * reports to the registered listeners. Two flags shared by the caller and this thread coordinate
 * the handoff: runningTarget marks a stored target that has not yet ended, and runTarget marks one
 * that has already run. For targets that produce documents, run also sends them to the publish
 * server and may send a completion mail. The job server hands each queue to its own thread through
 * execute before calling start, and reads the queue back as this thread's runnable.
 */
package brisaren.jade.job.server;

import brisaren.jade.client.util.JadeClassUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.client.util.JadeUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeRunnableThread;
import brisaren.jade.i18n.JadeI18n;
import brisaren.jade.job.common.JadeJobAbortable;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.publish.client.JadePublishDocument;
import brisaren.jade.publish.client.JadePublishDocumentProducer;
import brisaren.jade.publish.client.JadePublishServerFacade;
import brisaren.jade.publish.document.JadePublishDocumentContent;
import brisaren.jade.publish.message.JadePublishDocumentMessage;
import brisaren.jade.smtp.JadeSmtpClient;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Daemon thread executing runnables one after the other and notifying its listeners.
 * 
 * @see JadeRunnableThread
 */
public final class JadeJobExecutionThread extends JadeRunnableThread {

    /** Delay in milliseconds between two checks that Jade is started. */
    private static final int START_TIMEOUT_MS = 1000;

    /**
     * Every add, remove and contains check holds this list's monitor, while listenersIterator
     * hands out an iterator over this same live list.
     */
    private List listeners = new LinkedList();
    /**
     * True from the moment execute stores a target until run finishes it, successfully or not;
     * volatile because execute polls it from the calling thread.
     */
    private volatile boolean runningTarget = false;

    /**
     * Set once the stored target has run; run keeps waiting while it is true, and execute clears
     * it when storing the next target, so one target is not run twice.
     */
    private boolean runTarget = false;

    /**
     * JadeJobExecutionThread constructor.
     * 
     * @param threadName
     *            suffix of the thread name
     * @see Thread
     */
    public JadeJobExecutionThread(String threadName) {
        // For a name "system-1" the thread is named "JadeJobExecutionThread:system-1".
        super("JadeJobExecutionThread:" + threadName);
        // As a daemon thread it does not keep the JVM alive once the non-daemon threads end.
        setDaemon(true);
    }

    /**
     * Aborts the current runnable if it is abortable.
     * 
     * @throws InterruptedException
     *             if this thread is interrupted
     */
    public void abortJob() throws InterruptedException {
        // Checks the interrupt flag of this thread object, not the caller's.
        if (isInterrupted()) {
            throw new InterruptedException();
        }

        if (getRunnable() != null) {
            // Only runnables implementing JadeJobAbortable are asked to abort; any other target
            // keeps running and the call returns without effect.
            if (JadeJobAbortable.class.isAssignableFrom(getRunnable().getClass())) {
                ((JadeJobAbortable) getRunnable()).abort();
            }
        }
    }

    /**
     * Adds a new listener to this thread. If it was already present, this call do nothing.
     * 
     * @param listener
     *            the listener to add
     */
    public void addListener(JadeJobThreadListener listener) {
        synchronized (getListeners()) {
            // The contains check keeps each listener at most once, so it receives each
            // notification once.
            if (!getListeners().contains(listener)) {
                getListeners().add(listener);
            }
        }
    }

    /**
     * Sets the runnable to execute by this thread.
     * 
     * @param target
     *            the runnable to execute
     * @throws InterruptedException
     *             if this thread is interrupted
     */
    public void execute(Runnable target) throws InterruptedException {
        if (isInterrupted()) {
            throw new InterruptedException();
        }

        // Blocks the caller while the previous target is still running, polling at the server
        // timeout, which is 100 ms unless configured.
        while (isRunningTarget() && !isInterrupted()) {
            try {
                Thread.sleep(JadeJobServer.getInstance().getTimeout());
            } catch (InterruptedException e) {
                // interrompu => on passe tout a interrompu
                // et la cible n'est pas positionnee
                interrupt();
            }
        }

        // If the wait was interrupted, the target is dropped without an exception; the caller can
        // only see this through this thread's interrupt flag.
        if (!isInterrupted()) {
            // Clearing runTarget and raising runningTarget together with storing the runnable
            // marks the new target as pending; the end-of-run reset in run holds the same monitor.
            synchronized (this) {
                runTarget = false;
                runningTarget = true;
                setRunnable(target);
            }
        }
    }

    /**
     * Returns the listeners.
     * 
     * @return List
     */
    private List getListeners() {
        return listeners;
    }

    /**
     * Returns the runTarget.
     * 
     * @return boolean
     */
    public boolean hasRunTarget() {
        return runTarget;
    }

    /**
     * Returns the runningTarget.
     * 
     * @return boolean
     */
    public boolean isRunningTarget() {
        return runningTarget;
    }

    /**
     * Returns an iterator over the listeners.
     * 
     * @return the listeners iterator
     */
    public Iterator listenersIterator() {
        // The iterator is over the live list, not a copy, and is taken without holding the list's
        // monitor.
        return getListeners().iterator();
    }

    /**
     * Removes the specified listener. If it wasn't a listener of this thread, the call will do nothing.
     * 
     * @param listener
     *            the listener to remove
     */
    public void removeListener(JadeJobThreadListener listener) {
        synchronized (getListeners()) {
            // A listener that was never added leaves the list unchanged.
            if (getListeners().contains(listener)) {
                getListeners().remove(listener);
            }
        }
    }

    /**
     * Waits for runnables and executes them, publishing produced documents and notifying the listeners.
     * 
     * @see Runnable
     */
    public void run() {
        try {
            // wait until Jade is started
            while (!Jade.isStarted()) {
                // An interrupt during this wait reaches the outer catch, which logs it and ends
                // the thread before any target runs.
                Thread.sleep(START_TIMEOUT_MS);
            }

            if (JadeJobServer.getInstance().isVerbose()) {
                JadeLogger.info(this, "Thread " + JadeUtil.getCurrentThread() + " is running");
            }

            // Thread.interrupted clears the flag as it tests it, so once a step below re-raises
            // the interrupt, this loop ends after the current pass.
            while (!Thread.interrupted()) {
                if (!isInterrupted()) {
                    while ((!isInterrupted()) && ((getRunnable() == null) || (hasRunTarget()))) {
                        // arrete le thread si demande
                        try {
                            Thread.sleep(JadeJobServer.getInstance().getTimeout());
                        } catch (InterruptedException e) {
                            // Re-raising the flag makes the inner while and the following if skip,
                            // and the outer loop then exits.
                            interrupt();
                        }
                    }
                }

                if (!isInterrupted() && (getRunnable() != null) && (!hasRunTarget())) {
                    try {
                        Iterator i = listenersIterator();

                        while (i.hasNext()) {
                            JadeJobThreadListener next = (JadeJobThreadListener) i.next();
                            // Each listener learns of the start before the target runs; an
                            // exception from one skips the target and goes to the error path
                            // below.
                            next.onStartRunnable(this);
                        }

                        if (JadeJobServer.getInstance().isVerbose()) {
                            JadeLogger.info(this, "starting job " + getRunnable());
                        }

                        // Runs the target on this thread, so nothing else is picked up until it
                        // returns.
                        getRunnable().run();

                        // A target that returns with the interrupt flag set is treated as failed:
                        // the InterruptedException goes to the error path and the flag is
                        // re-raised so the outer loop can stop.
                        if (Thread.currentThread().isInterrupted()) {
                            interrupt();

                            throw new InterruptedException();
                        }

                        if (JadeJobServer.getInstance().isVerbose()) {
                            JadeLogger.info(this, "job " + getRunnable() + " executed");
                        }

                        // Only targets implementing JadePublishDocumentProducer get the publishing
                        // and mail steps; any other target goes straight to the end notification.
                        if (JadePublishDocumentProducer.class.isAssignableFrom(getRunnable().getClass())) {
                            JadePublishDocumentProducer docProducer = (JadePublishDocumentProducer) getRunnable();

                            List publishDocuments = docProducer.getAttachedDocuments();

                            // A null or empty list publishes nothing and falls through to the mail
                            // decision.
                            if ((publishDocuments != null) && (publishDocuments.size() > 0)) {
                                if (JadeJobServer.getInstance().isVerbose()) {
                                    JadeLogger.info(this, "job " + getRunnable() + " has " + publishDocuments.size()
                                            + " documents to publish");
                                }

                                for (int j = 0; j < publishDocuments.size(); j++) {
                                    JadePublishDocument publishDocument = (JadePublishDocument) publishDocuments.get(j);

                                    if (JadeJobServer.getInstance().isVerbose()) {
                                        JadeLogger.info(
                                                this,
                                                "sending document "
                                                        + publishDocument.getDocumentLocation()
                                                        + " to JadePublishServer (jobUID="
                                                        + publishDocument.getPublishJobDefinition().getDocumentInfo()
                                                                .getJobUID() + ")...");
                                    }

                                    JadePublishDocumentMessage message = new JadePublishDocumentMessage(publishDocument);

                                    // When the publish server is not local, the file named by the
                                    // message's original filename is loaded into the message so
                                    // its contents travel with it; a local server gets the message
                                    // without contents.
                                    if (!JadePublishServerFacade.isLocal()) {
                                        JadePublishDocumentContent contents = new JadePublishDocumentContent(new File(
                                                message.getOriginalFilename()));
                                        message.setDocumentContent(contents);
                                    }

                                    // A failure on one document stops the remaining ones and sends
                                    // the whole job to the error path.
                                    JadePublishServerFacade.publishDocument(message);

                                    if (JadeJobServer.getInstance().isVerbose()) {
                                        JadeLogger
                                                .info(this,
                                                        "document "
                                                                + publishDocument.getDocumentLocation()
                                                                + " sent to JadePublishServer (jobUID="
                                                                + publishDocument.getPublishJobDefinition()
                                                                        .getDocumentInfo().getJobUID() + ")");
                                    }
                                }
                            }

                            // Mail is sent when forced, or when nothing was published and
                            // completion mail is requested; for example, two published documents
                            // with send true and force false send no mail, while zero documents
                            // with send true do.
                            if (docProducer.getForceCompletionMail()
                                    || ((((publishDocuments == null) || (publishDocuments.size() == 0)) && (docProducer
                                            .getSendCompletionMail())))) {
                                if (JadeJobServer.getInstance().isVerbose()) {
                                    JadeLogger.info(this, "sending email to " + docProducer.getEMailAddress());
                                }

                                String subject = docProducer.getSubject();

                                if (JadeStringUtil.isBlank(subject)) {
                                    // A blank subject falls back to the FINISHED message in
                                    // French, filled with the producer's base class name.
                                    subject = JadeI18n
                                            .getInstance()
                                            .getMessage(
                                                    "fr",
                                                    JadeJobMessages.FINISHED,
                                                    new String[] { JadeClassUtil.getBaseClassName(docProducer
                                                            .getClass()) });
                                }

                                // A mail failure is handled like a job failure, even though any
                                // documents have already been published.
                                JadeSmtpClient.getInstance().sendMail(docProducer.getEMailAddress(), subject,
                                        docProducer.getSubjectDetail(), null);

                                if (JadeJobServer.getInstance().isVerbose()) {
                                    JadeLogger.info(this, "email sent to " + docProducer.getEMailAddress());
                                }
                            }
                        }
                        // Listeners are told of the end before the flags change, so during
                        // onEndRunnable runningTarget is still true and the runnable is still set.
                        synchronized (this) {
                            i = listenersIterator();

                            while (i.hasNext()) {
                                JadeJobThreadListener next = (JadeJobThreadListener) i.next();
                                next.onEndRunnable(this);
                            }

                            // runTarget stops this target from running again, runningTarget false
                            // releases a caller waiting in execute, and notifyAll wakes any thread
                            // waiting on this monitor.
                            runTarget = true;
                            runningTarget = false;
                            notifyAll();
                            // Clearing the runnable last leaves the thread idle in the wait loop
                            // until the next execute.
                            setRunnable(null);
                        }
                    } catch (Throwable t) {
                        // The error is logged only in verbose mode; otherwise only the listeners
                        // hear about it.
                        if (JadeJobServer.getInstance().isVerbose()) {
                            JadeLogger.error(this, "error in job " + getRunnable() + ": " + t.toString());
                            JadeLogger.error(this, t);
                        }

                        synchronized (this) {
                            Iterator i = listenersIterator();
                            JadeJobThreadListener next;

                            while (i.hasNext()) {
                                next = (JadeJobThreadListener) i.next();

                                if (JadeJobServer.getInstance().isVerbose()) {
                                    JadeLogger.error(this, "signaling error to: " + next);
                                }

                                // An exception thrown by a listener here escapes to the outer
                                // catch, which logs it and ends run with the flags and runnable
                                // left as they were.
                                next.onRunnableError(this, t);
                            }

                            // Same reset as on the success path, so a failed target still lets
                            // execute hand over the next one.
                            runTarget = true;
                            runningTarget = false;
                            notifyAll();
                            setRunnable(null);

                            if (JadeJobServer.getInstance().isVerbose()) {
                                JadeLogger.error(this, "error notified to all listeners");
                            }
                        }
                    }
                }
            }

            if (JadeJobServer.getInstance().isVerbose()) {
                JadeLogger.info(this, "thread interrupted: " + toString());
            }
        } catch (Throwable t) {
            // Anything reaching here ends the thread after logging, including an interrupt during
            // the startup wait.
            JadeLogger.error(this, t);
        }
    }
}
