/*
 * Runs submitted Runnable jobs one at a time on a daemon thread and tells registered listeners
 * when each job starts, ends or fails. A caller hands a job to execute, which polls until the
 * previous job is done, then stores it as the thread's runnable with runTarget cleared. After
 * waiting for Jade to start, run polls for a stored runnable whose runTarget is false, runs it,
 * and sets runTarget so it is not run again. Both sides poll at the server's timeout interval, and
 * runningTarget marks the span of the job itself.
 */
package brisaren.jade.publish.server;

import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeRunnableThread;
import brisaren.jade.log.JadeLogger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class JadePublishExecutionThread extends JadeRunnableThread {
    /**
     * Poll interval while waiting for Jade to report started, before the first job.
     */
    private static final int START_TIMEOUT_MS = 1000;

    /**
     * Counts jobs taken by run and is used only in log messages; only run changes it.
     */
    private int jobNumber = 0;

    // Callbacks iterate over a snapshot, so a listener added or removed meanwhile does not break them.
    private List<JadePublishThreadListener> listeners = new CopyOnWriteArrayList<JadePublishThreadListener>();

    /**
     * True from just before the job's run call until its end or error handling; only run sets it.
     */
    private volatile boolean runningTarget = false;

    /**
     * True once the current runnable has finished or failed. execute clears it when storing a new
     * one, so a stored runnable with this false is a pending job.
     */
    private volatile boolean runTarget = false;

    public JadePublishExecutionThread(String threadName) {
        super("JadePublishExecutionThread:" + threadName);
        setDaemon(true);
    }

    /**
     * Ignores a listener already registered, so each listener is notified once per event.
     */
    public void addListener(JadePublishThreadListener listener) {
        synchronized (getListeners()) {
            if (!getListeners().contains(listener)) {
                getListeners().add(listener);
            }
        }
    }

    /**
     * Blocks by polling until the previous job, whether running or given and not yet started,
     * ends. If the caller is interrupted while waiting, the new target is not set and the method
     * returns without an exception, its interrupt flag set.
     */
    public void execute(Runnable target) throws InterruptedException {
        // isInterrupted reads this worker thread's flag, not the caller's, so an interrupted
        // worker refuses new jobs with an exception.
        if (isInterrupted()) {
            throw new InterruptedException();
        }
        while (isRunningTarget() || ((getRunnable() != null) && !hasRunTarget())) {
            try {
                Thread.sleep(JadePublishServer.getInstance().getTimeout());
            } catch (InterruptedException e) {
                // Restores the caller's interrupt flag, which the exception cleared, and leaves
                // without setting the target.
                Thread.currentThread().interrupt();
                return;
            }
        }
        // Checked again because the worker may have been interrupted during the wait; in that case
        // the method returns without storing the target.
        if (!isInterrupted()) {
            synchronized (this) {
                // The target is set first, so the worker never sees the flag cleared with the old one.
                setRunnable(target);
                runTarget = false;
            }
        }
    }

    private List<JadePublishThreadListener> getListeners() {
        return listeners;
    }

    public boolean hasRunTarget() {
        return runTarget;
    }

    public boolean isRunningTarget() {
        return runningTarget;
    }

    public void removeListener(JadePublishThreadListener listener) {
        synchronized (getListeners()) {
            if (getListeners().contains(listener)) {
                getListeners().remove(listener);
            }
        }
    }

    @Override
    public void run() {
        try {
            while (!Jade.isStarted()) {
                Thread.sleep(START_TIMEOUT_MS);
            }
            // Thread.interrupted clears the flag it reads, so interrupting the worker ends this
            // loop after the current pass.
            while (!Thread.interrupted()) {
                if (!isInterrupted()) {
                    while ((!isInterrupted()) && ((getRunnable() == null) || hasRunTarget())) {
                        try {
                            Thread.sleep(JadePublishServer.getInstance().getTimeout());
                        } catch (InterruptedException e) {
                            // Restores the flag the exception cleared. That ends the inner wait,
                            // the job check below then fails, and the outer test ends run.
                            interrupt();
                        }
                    }
                }
                // Runs only a stored runnable not yet run, e.g. one execute has just stored with
                // runTarget cleared.
                if (!isInterrupted() && (getRunnable() != null) && (!hasRunTarget())) {
                    try {
                        jobNumber++;
                        if (JadePublishServer.getInstance().isVerbose()) {
                            JadeLogger.info(this, "run(): notifying listeners of the start of job #" + jobNumber);
                        }
                        for (JadePublishThreadListener listener : getListeners()) {
                            listener.onStartRunnable(this);
                        }
                        if (JadePublishServer.getInstance().isVerbose()) {
                            JadeLogger.info(this, "run(): listeners notified of the start of job #" + jobNumber);
                        }
                        if (JadePublishServer.getInstance().isVerbose()) {
                            JadeLogger.info(this, "run(): starting job #" + jobNumber + ": " + getRunnable());
                        }
                        // Set after the start callbacks, so while they run execute is held only by
                        // the pending job's cleared runTarget.
                        runningTarget = true;
                        getRunnable().run();
                        if (JadePublishServer.getInstance().isVerbose()) {
                            JadeLogger.info(this, "run(): job #" + jobNumber + " executed: " + getRunnable());
                        }
                        // End callbacks run before the flags change, so execute keeps waiting
                        // until every listener has returned. An exception from one of them lands
                        // in the catch below and also triggers the error callbacks.
                        synchronized (this) {
                            for (JadePublishThreadListener listener : getListeners()) {
                                listener.onEndRunnable(this);
                            }
                            runningTarget = false;
                            runTarget = true;
                            // Wakes threads waiting on this object's monitor; execute itself polls
                            // the flags instead of waiting.
                            notifyAll();
                        }
                    } catch (Throwable t) {
                        if (JadePublishServer.getInstance().isVerbose()) {
                            JadeLogger.error(this, "run(): error in job " + getRunnable() + ": " + t.toString());
                            JadeLogger.error(this, t);
                        }
                        synchronized (this) {
                            for (JadePublishThreadListener listener : getListeners()) {
                                listener.onRunnableError(this, t);
                            }
                            runningTarget = false;
                            runTarget = true;
                            notifyAll();
                        }
                    }
                }
            }
        } catch (Throwable t) {
            JadeLogger.error(this, t);
        }
    }
}
