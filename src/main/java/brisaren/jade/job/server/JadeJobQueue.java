package brisaren.jade.job.server;

import brisaren.jade.client.util.JadeConversionUtil;
import brisaren.jade.client.util.JadeDateUtil;
import brisaren.jade.client.util.JadeFilenameUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.client.util.JadeUUIDGenerator;
import brisaren.jade.client.util.JadeUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeClassCastException;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.fs.JadeFsFacade;
import brisaren.jade.job.JadeJob;
import brisaren.jade.job.client.JadeJobReturnCodeProducer;
import brisaren.jade.job.common.JadeJobProgressProvider;
import brisaren.jade.job.common.JadeJobStateUtil;
import brisaren.jade.job.common.JadeJobStates;
import brisaren.jade.job.exception.JadeJobAlreadyExistsException;
import brisaren.jade.job.exception.JadeJobDatastoreException;
import brisaren.jade.job.exception.JadeJobDefinitionMissingException;
import brisaren.jade.job.exception.JadeJobInitializationException;
import brisaren.jade.job.exception.JadeJobNotInQueueException;
import brisaren.jade.job.exception.JadeJobNotInWaitingQueueException;
import brisaren.jade.job.exception.JadeJobQueueStartedException;
import brisaren.jade.job.exception.JadeJobRunningException;
import brisaren.jade.job.exception.JadeStateTransitionException;
import brisaren.jade.job.message.JadeJobDefinition;
import brisaren.jade.job.message.JadeJobInfo;
import brisaren.jade.job.message.JadeJobQueueInfo;
import brisaren.jade.job.monitor.JadeJobMonitorRow;
import brisaren.jade.job.monitor.JadeJobMonitorUtil;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.patterns.JadeAbstractService;
import brisaren.jade.service.exception.JadeServiceActivatorException;
import brisaren.jade.service.exception.JadeServiceLocatorException;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Represents a JADE job queue.<br>
 * A job queue holds jobs that can be executed in parallel. When one of the job finished, another job may be started.
 * Among the jobs in the waiting queue, only those that are in a state <code>RELEASED</code> can be started.<br>
 */
public final class JadeJobQueue extends JadeAbstractService implements java.io.Serializable, Runnable,
        JadeJobThreadListener {
    private static final java.lang.String CREATE_THREADS = "createThreads";

    /**
     * Sorts finished jobs with all jobs in error first, then by end time with the earliest first
     * inside each group. It throws ClassCastException for anything that is not a JadeJobInfo.
     */
    private static class JadeJobFinishedQueueComparator implements Comparator {

        /*
         * (non-Javadoc)
         *
         * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
         */
        @Override
        public int compare(Object o1, Object o2) {
            if (JadeJobInfo.class.isAssignableFrom(o1.getClass()) && JadeJobInfo.class.isAssignableFrom(o2.getClass())) {
                JadeJobInfo xJob1 = (JadeJobInfo) o1;
                JadeJobInfo xJob2 = (JadeJobInfo) o2;
                if (xJob1.equals(xJob2)) {
                    return 0;
                }
                if (xJob1.isError()) {
                    if (xJob2.isError()) {
                        // both jobs are in error: ordered by end time
                        return xJob1.getEndTime() > xJob2.getEndTime() ? 1 : -1;
                    } else {
                        return -1;// Job 1 in error comes first
                    }
                } else {
                    if (xJob2.isError()) {
                        return 1; // Job 2 in error comes first
                    } else {
                        // none of the jobs is in error
                        return xJob1.getEndTime() > xJob2.getEndTime() ? 1 : -1;
                    }
                }
            } else {
                throw new ClassCastException();
            }
        }
    }

    /**
     * Shared by all queues in the JVM, so suffixes keep counting across queues. Queue "a" gets a_1
     * and a_2, then queue "b" gets b_3.
     */
    private static int executionThreadCounter = 1;
    private static final String HOLD = "hold";
    private static final String MAX_CONCURRENT_JOBS = "maxConcurrentJobs";
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms.
     */
    private final static long MILLIS_IN_ONE_DAY = 24 * 60 * 60 * 1000;
    private static final long serialVersionUID = 1L;
    /**
     * Poll interval, in milliseconds, while waiting for Jade to start.
     */
    private static final int START_TIMEOUT_MS = 1000;

    private boolean createThreadsOnStartup = false;
    private JadeJobSortedList executionQueue = new JadeJobSortedList();
    /**
     * Transient fields are empty after deserialization. The getters recreate the lists and maps
     * when they find null.
     */
    private transient List freeThreads = new LinkedList();

    private boolean hold = false;

    private transient boolean interrupted = false;
    /**
     * Zero-padded to 10 digits in persistence file names, so 42 becomes 0000000042 and the names
     * sort in the order jobs were added.
     */
    private long jobCounter = 0l;
    private transient Map jobThreadAssignments = new HashMap();
    private int maxConcurrentJobs = 1;
    private String name = null;
    /**
     * Number of held jobs in the waiting queue, kept by addJob, holdJob and releaseJob. The run
     * loop subtracts it from the waiting count to find released jobs.
     */
    private int numberOfHoldJobs = 0;
    private transient boolean running = false;
    private transient Map threadJobAssignments = new HashMap();
    private JadeJobSortedList waitingQueue = new JadeJobSortedList();
    /**
     * Three-valued: null means no shutdown is being prepared; otherwise it holds the hold state
     * the queue had before prepareForShutdown.
     */
    private Boolean wasHold = null;

    /**
     * Abort the specified job.<br>
     * <p>
     * Returns <code>null</code> if the job uid is undefined.<br>
     *
     * @return the aborted job
     * @throws JadeJobDatastoreException
     *             Job datastore problem
     * @throws JadeJobNotInQueueException
     *             Job not in the queue
     */
    public JadeJobInfo abortJob(String jobUID) throws JadeJobDatastoreException, JadeJobNotInQueueException,
            JadeStateTransitionException {
        JadeJobInfo abortingJob = null;
        // A blank UID returns null without touching the datastore.
        if (!JadeStringUtil.isBlank(jobUID)) {
            if (JadeJobServer.getInstance().isVerbose()) {
                JadeLogger.info(this, "aborting job (" + jobUID + ")...");
            }
            synchronized (this) {
                // abort a running job
                abortingJob = JadeJobServer.getInstance().getDatastore().getJob(jobUID);
                if (JadeJobServer.getInstance().isVerbose()) {
                    JadeLogger.info(this, "job found (" + jobUID + ")");
                }
                // Unknown jobs, jobs of another queue and jobs already in a terminal state are all
                // reported as not in this queue.
                if ((abortingJob == null)
                        || !abortingJob.getJobDefinition().getQueueName().equals(this.getName())
                        || JadeJobStateUtil.isTerminal(abortingJob.getCurrentState())) {
                    throw new JadeJobNotInQueueException(jobUID, this.getName());
                } else {
                    // Only a job that is currently running has a thread. A waiting job is taken out
                    // of the waiting queue before the state change below.
                    JadeJobExecutionThread executionThread = getJobThread(abortingJob);
                    if (executionThread != null) {
                        try {
                            // The persistence file is deleted before the thread is asked to stop.
                            // A failed delete is only reported and does not prevent the abort.
                            try {
                                // Delete the serialized file
                                JadeFsFacade.delete(Jade.getInstance().getPersistenceDir()
                                        + abortingJob.getPersistenceFilename());
                            } catch (Exception e) {
                                JadeCodingUtil.catchException(this, "abortJob", e);
                            }
                            if (JadeJobServer.getInstance().isVerbose()) {
                                JadeLogger.info(this, "asking process to abort (" + jobUID + ")...");
                            }
                            executionThread.abortJob();
                            if (JadeJobServer.getInstance().isVerbose()) {
                                JadeLogger.info(this, "process aborted (" + jobUID + ")...");
                            }
                        } catch (Exception e) {
                            if (JadeJobServer.getInstance().isVerbose()) {
                                JadeLogger.warn(this, "process failed to abort (" + jobUID + ")");
                            }
                        }
                    } else if (this.getWaitingQueue().remove(jobUID) && abortingJob.isHold()) {
                        numberOfHoldJobs--;
                    }
                    JadeJobStateUtil.advanceJobState(abortingJob, "aborted", "Asked to abort job");
                    JadeJobServer.getInstance().getDatastore().updateJob(abortingJob);
                    if (JadeJobServer.getInstance().isVerbose()) {
                        JadeLogger.info(this, "job state set to ABORTING (" + jobUID + ")");
                    }
                }
            }
        }
        return abortingJob;
    }

    /**
     * Add a new job to the job queue.<br>
     * The job is created from the <code>jobDefinition</code>, which is assigned to this queue.
     *
     * @param jobDefinition
     *            JADE job definition
     * @return the created job
     * @throws JadeJobDefinitionMissingException
     *             No job definition given
     * @throws JadeJobDatastoreException
     *             Job datastore problem
     */
    public JadeJobInfo addJob(JadeJobDefinition jobDefinition) throws JadeJobDefinitionMissingException,
            JadeJobDatastoreException {
        if (jobDefinition == null) {
            throw new JadeJobDefinitionMissingException();
        } else {
            // The definition is always attached to this queue, whatever queue name it carried
            // before.
            jobDefinition.setQueueName(this.getName());
            JadeJobInfo job = new JadeJobInfo();
            job.setUID(JadeUUIDGenerator.createStringUUID());
            job.setJobDefinition(jobDefinition);
            job.setCreationTime(JadeDateUtil.now());
            try {
                if (jobDefinition.isInitiallyHold()) {
                    JadeJobStateUtil.advanceJobState(job, "hold", "JadeJob creation");
                } else {
                    JadeJobStateUtil.advanceJobState(job, "released", "JadeJob creation");
                }
            } catch (JadeStateTransitionException e) {
                // A failed initial transition is treated as unreachable and only reported.
                JadeCodingUtil.assertNotAccessible(this, "addJob()", e.toString());
            }
            synchronized (this) {
                // The counter is incremented under the lock, so every job added gets a distinct
                // queue counter. It also fixes the job's place in the persistence file names.
                job.setQueueCounter(++jobCounter);
                // Saved first, so that the datastore keeps the persistence filename; the
                // datastore's returned copy then replaces the local job before it is queued.
                saveJob(job);
                job = JadeJobServer.getInstance().getDatastore().updateJob(job);
                // No notify here: the run loop notices the new job on its next timed pass.
                this.getWaitingQueue().add(job.getUID());
                if (job.isHold()) {
                    numberOfHoldJobs++;
                }
            }
            return job;
        }
    }

    /**
     * Add an existing job to the job queue.<br>
     * <p>
     * The <code>job</code> and its <code>JadeJobDefinition</code> have to be properly set.
     * </p>
     *
     * @param job
     *            JADE job to add
     * @throws JadeJobAlreadyExistsException
     *             The job is already queued or is in a terminal state
     */
    public JadeJobInfo addJob(JadeJobInfo job) throws JadeJobAlreadyExistsException, JadeJobDatastoreException {
        // A null job returns null and nothing is added.
        if (job != null) {
            synchronized (this) {
                job.getJobDefinition().setQueueName(this.getName());
                // A UID already waiting or running, or a job in a terminal state, is refused.
                if (this.getWaitingQueue().contains(job.getUID()) || this.getExecutionQueue().contains(job.getUID())
                        || JadeJobStateUtil.isTerminal(job.getCurrentState())) {
                    throw new JadeJobAlreadyExistsException(job, "cannot add the job to the queue: " + this.getName());
                } else {
                    job.setQueueCounter(++jobCounter);
                    saveJob(job);
                    // Stored before it is queued: the waiting queue sorts its UIDs by the stored jobs.
                    JadeJobServer.getInstance().getDatastore().updateJob(job);
                    this.getWaitingQueue().add(job.getUID());
                    // Held jobs are counted so the run loop can tell whether any released job is
                    // waiting. Only a released job wakes waiters.
                    if (job.isHold()) {
                        numberOfHoldJobs++;
                    } else {
                        notifyAll();
                    }
                }
            }
        }
        return job;
    }

    @Override
    public void cancelShutdown() {
        // The queue is released only if it was not held before prepareForShutdown. A queue held
        // beforehand stays held. Clearing wasHold lets the next shutdown record a fresh state.
        if ((wasHold != null) && !wasHold) {
            release();
        }
        wasHold = null;
    }

    /**
     * Change the priority of a job in the waiting queue.<br>
     *
     * @param jobUID
     *            java.lang.String unique identifier of the job
     * @param priority
     *            int new priority of the job
     */
    public JadeJobInfo changeJobPriority(String jobUID, int priority) throws JadeJobDatastoreException,
            JadeJobNotInWaitingQueueException {
        JadeJobInfo job = null;
        JadeJobInfo info;
        synchronized (this) {
            if (this.getWaitingQueue().contains(jobUID)) {
                job = JadeJobServer.getInstance().getDatastore().getJob(jobUID);
            }
            if (job == null) {
                throw new JadeJobNotInWaitingQueueException(jobUID);
            } else {
                job.getJobDefinition().setPriority(priority);
                // Removing and adding the UID again lets the sorted list place it anew after the
                // priority change.
                info = JadeJobServer.getInstance().getDatastore().updateJob(job);
                this.getWaitingQueue().remove(jobUID);
                this.getWaitingQueue().add(jobUID);
            }
        }
        return info;
    }

    /**
     * Change the maximum number of concurrent jobs.<br>
     * The queue has to be stopped before using this method. Values lower than 1 are set to 1.
     *
     * @param maxConcurrentJobs
     *            int maximum number of concurrent jobs
     * @throws JadeJobQueueStartedException
     *             The queue has already been started
     */
    public void changeMaxConcurrentJobs(int maxConcurrentJobs) throws JadeJobQueueStartedException {
        // The limit can only change while the run loop is not running, because running threads and
        // assignments depend on it.
        if (isRunning()) {
            throw new JadeJobQueueStartedException(this);
        }
        // Zero and negative values become 1, so -3 gives one concurrent job.
        if (maxConcurrentJobs <= 0) {
            maxConcurrentJobs = 1;
        }
        this.maxConcurrentJobs = maxConcurrentJobs;
        if (!Jade.isSilent()) {
            JadeLogger.info(this, "      - maximum concurrent jobs set to " + maxConcurrentJobs);
        }
    }

    /**
     * Interrupts all threads of the queue and clears the queues.
     */
    private void closeThreads() {
        if (JadeJobServer.getInstance().isVerbose()) {
            JadeLogger.info(this, "closing threads...");
        }
        try {
            // 1. close free threads
            for (ListIterator freeThreadsIterator = getFreeThreads().listIterator(); freeThreadsIterator.hasNext();) {
                JadeJobExecutionThread thread = (JadeJobExecutionThread) freeThreadsIterator.next();
                if (JadeJobServer.getInstance().isVerbose()) {
                    JadeLogger.info(this, "ask thread to interrupt: " + thread.toString());
                }
                // close the thread
                thread.interrupt();
                try {
                    // wait for interruption (with timeout)
                    thread.join(JadeJobServer.getInstance().getTimeout());
                    if (JadeJobServer.getInstance().isVerbose()) {
                        JadeLogger.info(this, "thread interrupted: " + thread.toString());
                    }
                } catch (InterruptedException e) {
                    // stop the thread if waiting was interrupted
                    thread.stop();
                    if (JadeJobServer.getInstance().isVerbose()) {
                        JadeLogger.info(this, "thread killed: " + thread.toString());
                    }
                }
            }
            getFreeThreads().clear();
            // 2. threads attached to a job
            for (Iterator jobThreadsIterator = jobThreadsSnapshot().iterator(); jobThreadsIterator
                    .hasNext();) {
                JadeJobExecutionThread thread = (JadeJobExecutionThread) jobThreadsIterator.next();
                if (JadeJobServer.getInstance().isVerbose()) {
                    JadeLogger.info(this, "ask thread to interrupt: " + thread.toString());
                }
                // close the thread
                thread.interrupt();
                try {
                    // wait for interruption (with timeout)
                    thread.join(JadeJobServer.getInstance().getTimeout());
                    if (JadeJobServer.getInstance().isVerbose()) {
                        JadeLogger.info(this, "thread interrupted: " + thread.toString());
                    }
                } catch (InterruptedException e) {
                    // stop the thread if waiting was interrupted
                    thread.stop();
                    if (JadeJobServer.getInstance().isVerbose()) {
                        JadeLogger.info(this, "thread killed: " + thread.toString());
                    }
                }
            }
            // 3. clean up queues
            synchronized (this) {
                // All bookkeeping is cleared under the lock after the threads are closed, so no
                // listener callback sees half-cleared maps.
                getJobThreadAssignments().clear();
                getThreadJobAssignments().clear();
                getExecutionQueue().clear();
                try {
                    getFinishedQueue().clear();
                } catch (Exception e) {
                    JadeCodingUtil.catchException(this, "_closeThreads()", e);
                }
                getWaitingQueue().clear();
            }
        } catch (Exception e) {
            JadeCodingUtil.catchException(this, "closeThreads", e);
        }
        if (JadeJobServer.getInstance().isVerbose()) {
            JadeLogger.info(this, "all threads closed");
        }
    }

    /**
     * @return a copy of the threads attached to a job, taken under the queue's lock
     */
    private synchronized List jobThreadsSnapshot() {
        return new java.util.ArrayList(getJobThreadAssignments().values());
    }

    /**
     * Create a <code>Runnable</code> defined from the job definition
     *
     * @return the runnable to execute
     */
    private Runnable createRunnable(JadeJobDefinition jobDefinition) throws JadeJobDefinitionMissingException,
            ClassNotFoundException, JadeJobInitializationException {
        // Check parameter
        if (jobDefinition == null) {
            throw new JadeJobDefinitionMissingException();
        }
        // ClassNotFound exception will be raised if no class name
        if (jobDefinition.getRunnableClassName() == null) {
            // A missing class name is reported as ClassNotFoundException. The run loop then treats
            // the job like any other invalid definition and drops it from the waiting queue.
            throw new ClassNotFoundException("null");
        }
        // Load class, caller should deal
        Class runnableClass = Class.forName(jobDefinition.getRunnableClassName());
        Runnable runnable = null;
        // A class implementing Runnable is created through its public no-argument constructor. Any
        // other class is wrapped together with its action name and fields.
        if (Runnable.class.isAssignableFrom(runnableClass)) {
            // Job is a real runnable, then the runnable no-parameter constructor is used
            try {
                // getConstructor() throws NoSuchMethodException when there is no public
                // no-argument constructor. That exception is turned into a
                // JadeJobInitializationException below.
                if (runnableClass.getConstructor() == null) {
                    throw new NoSuchMethodException("Missing constructor without parameter in "
                            + runnableClass.getName());
                } else {
                    runnable = (Runnable) runnableClass.newInstance();
                    // set fields
                    JadeUtil.setFields(runnable, jobDefinition.getRunnableFields());
                    // Set BSession if the runnable has a setSession method
                    Method setSession = null;
                    try {
                        // The session classes are looked up by name, so they need not be on the
                        // class path. A runnable without a matching setSession method is used as
                        // it is.
                        setSession = runnable.getClass().getMethod("setSession",
                                Class.forName("brisaren.globall.db.BSession"));
                    } catch (NoSuchMethodException e) {
                        JadeCodingUtil.catchException(this, "_createRunnable()", e);
                    } catch (ClassNotFoundException e) {
                        JadeCodingUtil.catchException(this, "_createRunnable()", e);
                    }
                    if (setSession != null) {
                        try {
                            // We try to load the BSessionUtil class
                            Class bSessionUtil = Class.forName("brisaren.globall.db.BSessionUtil");
                            // A BSessionInfo property takes precedence. Without it, the session is
                            // created from the definition's application and owner ID.
                            if (jobDefinition.getRunnableProperty("BSessionInfo") != null) {
                                Object bSessionInfo = jobDefinition.getRunnableProperty("BSessionInfo");
                                if (bSessionInfo != null) {
                                    try {
                                        // if a BSessionInfo is present, a session can be created
                                        Method methodCreateSession = bSessionUtil.getMethod("createSession",
                                                new Class[] { bSessionInfo.getClass() });
                                        Object session = methodCreateSession.invoke(null, new Object[] { bSessionInfo });
                                        // and BSessionUtil is called to create a BSession
                                        // and affected to the runnable
                                        setSession.invoke(runnable, new Object[] { session });
                                    } catch (NoSuchMethodException e) {
                                        JadeCodingUtil.catchException(this, "_createRunnable()", e);
                                    } catch (IllegalAccessException e) {
                                        JadeCodingUtil.catchException(this, "_createRunnable()", e);
                                    }
                                }
                            } else {
                                try {
                                    // method with 2 params is used
                                    Method methodCreateSession = bSessionUtil.getMethod("createSession", new Class[] {
                                            String.class, String.class });
                                    Object session = methodCreateSession.invoke(null, new Object[] {
                                            jobDefinition.getApplication(), jobDefinition.getOwnerID() });
                                    // and BSessionUtil is called to create a BSession
                                    // and affected to the runnable
                                    setSession.invoke(runnable, new Object[] { session });
                                } catch (NoSuchMethodException e) {
                                    JadeCodingUtil.catchException(this, "_createRunnable()", e);
                                } catch (IllegalAccessException e) {
                                    JadeCodingUtil.catchException(this, "_createRunnable()", e);
                                }
                            }
                        } catch (ClassNotFoundException e) {
                            JadeCodingUtil.catchException(this, "_createRunnable()", e);
                        }
                    }
                }
            } catch (NoSuchMethodException e) {
                throw new JadeJobInitializationException(e);
            } catch (InstantiationException e) {
                throw new JadeJobInitializationException(e);
            } catch (IllegalAccessException e) {
                throw new JadeJobInitializationException(e);
            } catch (Exception e) {
                JadeLogger.error(this, "ERROR Initializing job " + jobDefinition.getRunnableClassName() + " for "
                        + jobDefinition.getOwnerID() + " (see stack trace below...)");
                JadeLogger.error(this, e.toString());
                throw new JadeJobInitializationException(e);
            }
        } else {
            // Job is not a runnable, a wrapper will be
            // used to send the wanted parameters
            runnable = new JadeJobRunnableWrapper(jobDefinition.getRunnableClassName(),
                    jobDefinition.getRunnableActionName(), jobDefinition.getRunnableFields());
        }
        return runnable;
    }

    /**
     * Creates a new execution thread listened by this queue.
     */
    private JadeJobExecutionThread createThread() {
        JadeJobExecutionThread thread = new JadeJobExecutionThread(this.getName() + "_" + executionThreadCounter++);
        thread.addListener(this);
        return thread;
    }

    /**
     * Creates and starts as many free threads as the maximum number of concurrent jobs.
     */
    private void createThreads() {
        // Creates exactly maxConcurrentJobs started threads with no job, all placed on the free
        // list.
        for (int i = 0; i < maxConcurrentJobs; i++) {
            // Create the new thread
            JadeJobExecutionThread thread = createThread();
            // since it is not attached to any job, it goes on the
            // free threads list
            getFreeThreads().add(thread);
            // Start the thread (not attached to a job)
            thread.start();
            if (JadeJobServer.getInstance().isVerbose()) {
                JadeLogger.info(this, "thread created: " + thread);
            }
        }
    }

    /**
     * Return the number of threads that are currently running or are free.
     *
     * @return int number of threads
     */
    public int currentNumberOfThreads() {
        // Running jobs each hold one thread. Together with the free threads, this gives the
        // threads owned by the queue.
        return numberOfRunningJobs() + getFreeThreads().size();
    }

    /**
     * Define if the queue must create all threads when starting up. The default value is <code>false</code>.<br>
     * The queue has to be stopped before using this method.
     *
     * @param createThreadsOnStartup
     *            true, create all the threads at startup
     * @throws JadeJobQueueStartedException
     *             The queue has already been started
     */
    public void defineCreateThreadsOnStartup(boolean createThreadsOnStartup) throws JadeJobQueueStartedException {
        if (isRunning()) {
            throw new JadeJobQueueStartedException(this);
        }
        this.createThreadsOnStartup = createThreadsOnStartup;
        if (!Jade.isSilent()) {
            JadeLogger.info(this, "      - create threads on startup set to " + createThreadsOnStartup);
        }
    }

    /**
     * Return a new iterator on the execution queue.<br>
     *
     * @return java.util.ListIterator iterator on the execution queue
     */
    public java.util.ListIterator executionQueueIterator() {
        return this.getExecutionQueue().listIterator();
    }

    /**
     * @see java.lang.Object#finalize()
     */
    @Override
    protected void finalize() throws Throwable {
        // Closing the threads here also clears every in-memory queue of this instance.
        closeThreads();
        super.finalize();
    }

    /**
     * Return the finished jobs of the queue. <br>
     * Return an empty list if no job are finished.<br>
     *
     * @return java.util.List list of finished jobs ({@link JadeJobInfo})
     * @throws JadeJobDatastoreException
     *             access to datastore failed
     */
    public java.util.List finishedJobs() throws JadeJobDatastoreException {
        java.util.List jobs = new java.util.LinkedList();
        synchronized (this) {
            for (Iterator iter = this.getFinishedQueue().iterator(); iter.hasNext();) {
                String jobUID = (String) iter.next();
                jobs.add(JadeJobServer.getInstance().getDatastore().getJob(jobUID));
            }
        }
        return jobs;
    }

    /**
     * Return a new iterator on the finished queue.<br>
     *
     * @return java.util.ListIterator iterator on the finished queue
     * @throws JadeJobDatastoreException
     *             access to datastore failed
     */
    protected java.util.ListIterator finishedQueueIterator() throws JadeJobDatastoreException {
        return this.getFinishedQueue().listIterator();
    }

    /**
     * @return the execution queue (job UIDs)
     */
    private JadeJobSortedList getExecutionQueue() {
        return executionQueue;
    }

    /**
     * Builds the list of the UIDs of the finished jobs, jobs in error first.
     *
     * @return list of job UIDs
     * @throws JadeJobDatastoreException
     */
    private java.util.List getFinishedQueue() throws JadeJobDatastoreException {
        // get all jobs
        List jobs = JadeConversionUtil.toList(JadeJobServer.getInstance().getDatastore()
                .listJobs(this.getName(), JadeJobStates.JOBS_FINISHED));

        Collections.sort(jobs, new JadeJobFinishedQueueComparator());
        java.util.List sortedList = new java.util.ArrayList();
        for (Iterator iter = jobs.iterator(); iter.hasNext();) {
            JadeJobInfo element = (JadeJobInfo) iter.next();
            sortedList.add(element.getUID());
        }

        return sortedList;
    }

    /**
     * @return java.util.List free threads
     */
    private java.util.List getFreeThreads() {
        if (freeThreads == null) {
            freeThreads = new java.util.LinkedList();
        }
        return freeThreads;
    }

    /**
     * Return information about a job in the queue.<br>
     *
     * @param jobUID
     *            job unique identifier
     * @return queued job
     * @throws JadeJobDatastoreException
     *             Job cannot be found in DB
     * @throws JadeJobNotInQueueException
     */
    public JadeJobInfo getJob(String jobUID) throws JadeJobDatastoreException, JadeJobNotInQueueException {
        JadeJobInfo job = JadeJobServer.getInstance().getDatastore().getJob(jobUID);
        if ((job != null) && this.getName().equals(job.getJobDefinition().getQueueName())) {
            // The map is keyed by JadeJobInfo. This lookup with a freshly loaded job finds the
            // thread only through JadeJobInfo's equals and hashCode.
            JadeJobExecutionThread thread = (JadeJobExecutionThread) getJobThreadAssignments().get(job);
            // Verify the progress of the job if available
            if (thread != null) {
                Runnable target = thread.getRunnable();
                if ((target != null) && JadeJobProgressProvider.class.isAssignableFrom(target.getClass())) {
                    // uses the runnable progress
                    job.setProgress(((JadeJobProgressProvider) target).getProgress());
                    job.setProgressDescription(((JadeJobProgressProvider) target).getProgressDescription());
                } else if ((target != null) && JadeJob.class.isAssignableFrom(target.getClass())) {
                    // The fraction is scaled to a truncated percentage, so 0.5 gives 50.
                    job.setProgress(Float.valueOf(100 * ((JadeJob) target).getProgress()).intValue());
                }
            }
            return job;
        } else {
            throw new JadeJobNotInQueueException(jobUID, this.getName());
        }
    }

    public long getJobCounter() {
        return jobCounter;
    }

    /**
     * Return the job thread
     *
     * @return the thread executing the job, or <code>null</code>
     */
    private JadeJobExecutionThread getJobThread(JadeJobInfo job) {
        return (JadeJobExecutionThread) getJobThreadAssignments().get(job);
    }

    /**
     * @return java.util.Map mapping between the jobs and the threads (job -> thread)
     */
    private Map getJobThreadAssignments() {
        if (jobThreadAssignments == null) {
            jobThreadAssignments = new HashMap();
        }
        return jobThreadAssignments;
    }

    /**
     * @return int
     */
    public int getMaxConcurrentJobs() {
        return maxConcurrentJobs;
    }

    /**
     * @return java.lang.String
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the number of released jobs in the waiting queue.<br>
     *
     * @return int released jobs
     */
    private int getNumberOfReleasedJobs() {
        // Waiting jobs minus held jobs; for example, 5 waiting with 2 held gives 3 released.
        return numberOfWaitingJobs() - numberOfHoldJobs;
    }

    /**
     * Return information about the job queue.<br>
     *
     * @return informations about the job queue
     * @throws JadeJobDatastoreException
     *             Job datastore problem
     */
    public JadeJobQueueInfo getQueueInfo() throws JadeJobDatastoreException {
        JadeJobQueueInfo queueInfo = new JadeJobQueueInfo();
        queueInfo.setCreateThreadsOnStartup(isCreateThreadsOnStartup());
        queueInfo.setHold(isHold());
        queueInfo.setMaxConcurrentJobs(getMaxConcurrentJobs());
        queueInfo.setNumberOfFinishedJobs(numberOfFinishedJobs());
        queueInfo.setNumberOfRunningJobs(numberOfRunningJobs());
        queueInfo.setNumberOfWaitingJobs(numberOfWaitingJobs());
        queueInfo.setQueueName(this.getName());
        queueInfo.setRunning(isRunning());
        return queueInfo;
    }

    /**
     * @return java.util.Map mapping between the threads and the jobs (thread -> job)
     */
    private Map getThreadJobAssignments() {
        if (threadJobAssignments == null) {
            threadJobAssignments = new HashMap();
        }
        return threadJobAssignments;
    }

    /**
     * @return the waiting queue (job UIDs)
     */
    private JadeJobSortedList getWaitingQueue() {
        return waitingQueue;
    }

    /**
     * Put the queue on hold.<br>
     * Running jobs are not suspended but waiting jobs won't be launched until
     * {@link brisaren.jade.job.server.JadeJobQueue#release} has been invoked.
     */
    public void hold() {
        // Not synchronized and wakes no one. Jobs already running continue.
        hold = true;
    }

    /**
     * Put a job on hold.<br>
     *
     * @param jobUID
     *            java.lang.String unique identifier of the job in the queue
     * @throws JadeJobDatastoreException
     *             Job datastore problem
     * @throws JadeJobNotInWaitingQueueException
     *             Job cannot be found in the waiting queue
     */
    public JadeJobInfo holdJob(String jobUID) throws JadeJobNotInWaitingQueueException, JadeJobDatastoreException,
            JadeStateTransitionException {
        JadeJobInfo heldJob = null;
        if (!JadeStringUtil.isBlank(jobUID)) {
            synchronized (this) {
                // Only waiting jobs can be held. A running or unknown UID is refused.
                if (!this.getWaitingQueue().contains(jobUID)) {
                    throw new JadeJobNotInWaitingQueueException(jobUID);
                } else {
                    heldJob = JadeJobServer.getInstance().getDatastore().getJob(jobUID);
                    if (heldJob == null) {
                        throw new JadeJobNotInWaitingQueueException(jobUID);
                    }
                    // A job already on hold is left as it is and is not counted twice.
                    if (!heldJob.isHold()) {
                        // change position of the job in the queue
                        this.getWaitingQueue().remove(jobUID);
                        // hold the job
                        JadeJobStateUtil.advanceJobState(heldJob, "hold", "Hold Job");
                        JadeJobServer.getInstance().getDatastore().updateJob(heldJob);
                        // Add the job back to the waiting queue
                        this.getWaitingQueue().add(heldJob.getUID());
                        notifyAll();
                        // Increment number of hold jobs
                        numberOfHoldJobs++;
                    }
                }
            }
        }
        return heldJob;
    }

    /**
     * Initializes the JADE Job Queue.<br>
     *
     * @param node
     *            org.w3c.dom.Node node of the XML configuration
     * @throws JadeInitializationException
     *             some errors occurred during configuration.
     */
    @Override
    public void initialize(Node node) throws JadeInitializationException {
        // A null node leaves the current settings unchanged.
        if (node == null) {
            return;
        }
        synchronized (this) {
            super.initialize(node);
            NodeList childs = node.getChildNodes();
            for (int i = 0; i < childs.getLength(); i++) {
                Node currentNode = childs.item(i);
                if (currentNode != null) {
                    switch (currentNode.getNodeType()) {
                        case Node.ELEMENT_NODE: {
                            Element element = (Element) currentNode;
                            // The maximum number of jobs that can run at the same time
                            if (element.getNodeName().equalsIgnoreCase(JadeJobQueue.MAX_CONCURRENT_JOBS)) {
                                // A value that is not a number parses as 0 and is then set to 1
                                // with a warning.
                                int attrMaxConcurrentJobs = JadeStringUtil.parseInt(element.getFirstChild()
                                        .getNodeValue(), 0);
                                if (attrMaxConcurrentJobs < 1) {
                                    JadeLogger.warn(this,
                                            "    - wrong value for the maxConcurrentJobs attribute ("
                                                    + element.getFirstChild().getNodeValue()
                                                    + "), attribute set to default value (" + 1 + ")");
                                    attrMaxConcurrentJobs = 1;
                                }
                                // If the queue is already running, the current value is kept and a
                                // warning is logged.
                                try {
                                    changeMaxConcurrentJobs(attrMaxConcurrentJobs);
                                } catch (JadeJobQueueStartedException e) {
                                    JadeLogger.warn(this, "    - could not set the maxConcurrentJobs attribute ("
                                            + e.toString() + "), attribute value is " + getMaxConcurrentJobs());
                                }
                            } else if (element.getNodeName().equalsIgnoreCase(JadeJobQueue.CREATE_THREADS)) {
                                // Create the threads when starting?
                                boolean attrCreateThreads = JadeStringUtil.parseBoolean(element.getFirstChild()
                                        .getNodeValue(), false);
                                try {
                                    defineCreateThreadsOnStartup(attrCreateThreads);
                                } catch (JadeJobQueueStartedException e) {
                                    JadeLogger.warn(this, "    - could not set the createThreads attribute ("
                                            + e.toString() + "), attribute value is " + isCreateThreadsOnStartup());
                                }
                            } else if (element.getNodeName().equalsIgnoreCase(JadeJobQueue.HOLD)) {
                                // Put the queue on hold at startup?
                                boolean attrHold = JadeStringUtil.parseBoolean(element.getFirstChild().getNodeValue(),
                                        false);
                                // The hold setting is applied directly, so initialize can also
                                // release a held queue.
                                if (attrHold) {
                                    hold();
                                } else {
                                    release();
                                }
                                if (!Jade.isSilent()) {
                                    JadeLogger.info(this, "      - queue hold status is " + isHold());
                                }
                            }
                        }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Asks the queue to stop its processing loop.
     */
    public void interrupt() {
        // The flag is set before the lock is taken, so the run loop sees it even while another
        // thread holds the lock.
        interrupted = true;
        synchronized (this) {
            notifyAll();
        }
    }

    /**
     * @return boolean
     */
    public boolean isCreateThreadsOnStartup() {
        return createThreadsOnStartup;
    }

    /**
     * @return boolean
     */
    public boolean isHold() {
        return hold;
    }

    /**
     * @return boolean
     */
    public boolean isInterrupted() {
        return interrupted;
    }

    /**
     * @return boolean
     */
    public boolean isRunning() {
        return running;
    }

    /**
     * Error on a job.
     *
     * @param jobUID
     *            job UID
     * @param throwable
     *            error thrown
     * @throws JadeJobDatastoreException
     *             Job datastore problem
     */
    private void jobError(String jobUID, Throwable throwable) throws JadeJobDatastoreException {
        JadeJobInfo job = JadeJobServer.getInstance().getDatastore().getJob(jobUID);
        if (job != null) {
            // Something went wrong with the job.
            synchronized (this) {
                if (this.getExecutionQueue().remove(job.getUID())) {
                    if (JadeJobServer.getInstance().isVerbose()) {
                        JadeLogger.info(this, "job removed from Execution Queue (" + job.getUID() + ")");
                    }
                }
                if (this.getWaitingQueue().remove(job.getUID())) {
                    if (JadeJobServer.getInstance().isVerbose()) {
                        JadeLogger.info(this, "job removed from Waiting Queue (" + job.getUID() + ")");
                    }
                }
                // Put the job in error state if possible
                try {
                    job.setFatalErrorMessage(throwable.toString());
                    JadeJobStateUtil.advanceJobState(job, "error", throwable.toString());
                    JadeJobServer.getInstance().getDatastore().updateJob(job);
                    if (JadeJobServer.getInstance().isVerbose()) {
                        JadeLogger.info(this, "job state set to ERROR (" + job.getUID() + "): " + throwable.toString());
                    }
                } catch (JadeStateTransitionException e) {
                    JadeCodingUtil.assertNotAccessible(this, "_jobError(String, Throwable)", e.toString());
                }
            }
        } else {
            if (JadeJobServer.getInstance().isVerbose()) {
                JadeLogger.info(this, "job not found (" + jobUID + ")");
            }
        }
    }

    /**
     * Return the number of finished jobs.<br>
     *
     * @return int finished jobs
     * @throws JadeJobDatastoreException
     *             access to datastore failed
     */
    public int numberOfFinishedJobs() throws JadeJobDatastoreException {
        return this.getFinishedQueue().size();
    }

    /**
     * Return the number of running jobs.<br>
     *
     * @return int running jobs
     */
    public int numberOfRunningJobs() {
        // Counts the job-thread map, not the execution queue.
        return getJobThreadAssignments().size();
    }

    /**
     * Return the number of waiting jobs, including the jobs on hold.<br>
     *
     * @return int waiting jobs
     */
    public int numberOfWaitingJobs() {
        // Held jobs are included.
        return this.getWaitingQueue().size();
    }

    /**
     * Called when the runnable of a thread has ended.
     *
     * @param thread
     *            the execution thread
     */
    @Override
    public void onEndRunnable(JadeJobExecutionThread thread) throws JadeJobDatastoreException {
        synchronized (this) {
            // Job ending, remove this job from the thread-job
            // assignments.
            JadeJobInfo job = (JadeJobInfo) getThreadJobAssignments().remove(thread);
            if (job != null) {
                if (JadeJobServer.getInstance().isVerbose()) {
                    JadeLogger.info(this, "job removed from Thread-Job table (" + job.getUID() + ")");
                }
                // Also remove the job from the job-thread assignments
                getJobThreadAssignments().remove(job);
                // remove from Execution Queue
                if (this.getExecutionQueue().remove(job.getUID())) {
                    if (JadeJobServer.getInstance().isVerbose()) {
                        JadeLogger.info(this, "job removed from Execution Queue (" + job.getUID() + ")");
                    }
                    // job is in the execution queue, set progress data and state
                    // according to the end of the runnable.
                    try {
                        JadeJobInfo runningJob = JadeJobServer.getInstance().getDatastore().getJob(job.getUID());
                        if (runningJob != null) {
                            // A progress provider's scale value is cast to int, truncating it, so
                            // 87.9 becomes 87.
                            if (JadeJobProgressProvider.class.isAssignableFrom(thread.getRunnable().getClass())) {
                                // uses the runnable progress if it provides it
                                runningJob.setProgress((int) ((JadeJobProgressProvider) thread.getRunnable())
                                        .getProgressScaleValue());
                                runningJob.setProgressDescription(((JadeJobProgressProvider) thread.getRunnable())
                                        .getProgressDescription());
                            } else if (JadeJob.class.isAssignableFrom(thread.getRunnable().getClass())) {
                                // JadeJob progress is a fraction scaled to a percentage and
                                // truncated. For example, 0.425 gives 42 and 0.999 gives 99.
                                runningJob.setProgress(Float.valueOf(100 * ((JadeJob) thread.getRunnable())
                                        .getProgress()).intValue());
                            }
                            // Gets the Return code for the job
                            if (JadeJobReturnCodeProducer.class.isAssignableFrom(thread.getRunnable().getClass())) {
                                JadeJobReturnCodeProducer producer = (JadeJobReturnCodeProducer) thread.getRunnable();
                                runningJob.setReturnCode(producer.getReturnCode());
                            } else {
                                // A runnable without its own return code counts as 0 on normal
                                // end. The error path uses -1 instead.
                                runningJob.setReturnCode(JadeJobReturnCodeProducer.RC_OK);
                            }
                            // clear the Job Properties and Fields
                            runningJob.getJobDefinition().getRunnableProperties().clear();
                            runningJob.getJobDefinition().getRunnableFields().clear();
                            // job may have finished correctly
                            String newJobState = runningJob.isAborting() ? "aborted" : "out";
                            // an aborted job is already in its final state ("aborting" is "aborted")
                            if (!runningJob.isAborting()) {
                                JadeJobStateUtil.advanceJobState(runningJob, newJobState,
                                        "Job Execution finished successfully");
                            }
                            JadeJobServer.getInstance().getDatastore().updateJob(runningJob);
                            if (JadeJobServer.getInstance().isVerbose()) {
                                JadeLogger.info(this, "job state set to " + newJobState.toUpperCase() + " ("
                                        + job.getUID() + ")");
                            }
                            if (!job.isError()) {
                                try {
                                    // Delete the serialized file
                                    JadeFsFacade.delete(Jade.getInstance().getPersistenceDir()
                                            + job.getPersistenceFilename());
                                } catch (Exception e) {
                                    JadeCodingUtil.catchException(this, "onEndRunnable", e);
                                }
                            }
                        } else {
                            if (JadeJobServer.getInstance().isVerbose()) {
                                JadeLogger.info(this, "job not found (" + job.getUID() + ")");
                            }
                        }
                    } catch (JadeStateTransitionException e) {
                        // this should not occur
                        JadeCodingUtil.assertNotAccessible(this, "onEndRunnable(JadeJobExecutionThread)", e.toString());
                    }
                    // the thread is free to accept another job
                    getFreeThreads().add(thread);
                    if (JadeJobServer.getInstance().isVerbose()) {
                        JadeLogger.info(this, "thread added to free threads (" + thread + ")");
                    }

                    // The monitor row is best effort. Any failure while saving it is caught and
                    // does not change the job's outcome.
                    try {
                        JadeJobMonitorRow row = new JadeJobMonitorRow();
                        row.setUid(job.getUID());
                        row.setClassname(job.getJobDefinition().getRunnableClassName());
                        row.setOwner(job.getJobDefinition().getOwnerID());
                        row.setQueue(job.getJobDefinition().getQueueName());
                        row.setCreation(job.getCreationTime());
                        row.setStart(job.getStartTime());
                        long end = System.currentTimeMillis();
                        row.setEnd(end);
                        row.setDuration(end - job.getStartTime());
                        JadeJobMonitorUtil.saveJdbc(row);
                    } catch (Exception e) {
                        JadeCodingUtil.catchException(this, "onEndRunnable()", e);
                    }

                    // notify in case of shutdown
                    notifyAll();
                } else {
                    if (JadeJobServer.getInstance().isVerbose()) {
                        JadeLogger.info(this, "job was not in Execution Queue (" + job.getUID() + ")");
                    }
                }
            } else {
                if (JadeJobServer.getInstance().isVerbose()) {
                    JadeLogger.info(this, "thread not found in Thread-Job table (" + thread + ")");
                }
            }
        }
    }

    /**
     * Called when the runnable of a thread has failed.
     *
     * @param thread
     *            the execution thread
     * @param throwable
     *            java.lang.Throwable
     */
    @Override
    public void onRunnableError(JadeJobExecutionThread thread, Throwable throwable) throws JadeJobDatastoreException {
        if (JadeJobServer.getInstance().isVerbose()) {
            JadeLogger.info(this, "dealing with error: " + throwable.toString());
        }
        synchronized (this) {
            // Error ending, remove this job from the thread-job assignments
            JadeJobInfo job = (JadeJobInfo) getThreadJobAssignments().remove(thread);
            if (job != null) {
                if (JadeJobServer.getInstance().isVerbose()) {
                    JadeLogger.info(this, "job removed from Thread-Job table (" + job.getUID() + ")");
                }
                // Also remove the job from the job-thread assignments
                getJobThreadAssignments().remove(job);
                if (JadeJobServer.getInstance().isVerbose()) {
                    JadeLogger.info(this, "processing error on job (" + job.getUID() + "): " + throwable.toString());
                }
                // here, we can have some progress and job return code
                // to store. the job should be in the datastore
                JadeJobInfo storedJob = JadeJobServer.getInstance().getDatastore().getJob(job.getUID());
                if (storedJob != null) {
                    if (JadeJobProgressProvider.class.isAssignableFrom(thread.getRunnable().getClass())) {
                        // uses the runnable progress if it provides it
                        storedJob.setProgress(((JadeJobProgressProvider) thread.getRunnable()).getProgress());
                        storedJob.setProgressDescription(((JadeJobProgressProvider) thread.getRunnable())
                                .getProgressDescription());
                        JadeJobServer.getInstance().getDatastore().updateJob(storedJob);
                    } else if (JadeJob.class.isAssignableFrom(thread.getRunnable().getClass())) {
                        storedJob.setProgress(Float.valueOf(100 * ((JadeJob) thread.getRunnable()).getProgress())
                                .intValue());
                        JadeJobServer.getInstance().getDatastore().updateJob(storedJob);
                    }
                    if (JadeJobReturnCodeProducer.class.isAssignableFrom(thread.getRunnable().getClass())) {
                        // uses the runnable return code if provided
                        JadeJobReturnCodeProducer producer = (JadeJobReturnCodeProducer) thread.getRunnable();
                        storedJob.setReturnCode(producer.getReturnCode());
                    } else {
                        // A job that fails without its own return code gets -1, unlike the 0 used
                        // for a normal end.
                        storedJob.setReturnCode(JadeJobReturnCodeProducer.RC_ERROR_UNKNOWN);
                    }
                    JadeJobServer.getInstance().getDatastore().updateJob(storedJob);
                }
                // jobError reloads the job from the datastore, takes it out of both queues and
                // moves it to the error state. The assignment maps were already cleared above.
                this.jobError(job.getUID(), throwable);
                // the thread is free to accept another job
                getFreeThreads().add(thread);
                if (JadeJobServer.getInstance().isVerbose()) {
                    JadeLogger.info(this, "thread added to free threads (" + thread + ")");
                }

                try {
                    JadeJobMonitorRow row = new JadeJobMonitorRow();
                    row.setUid(job.getUID());
                    row.setClassname(job.getJobDefinition().getRunnableClassName());
                    row.setOwner(job.getJobDefinition().getOwnerID());
                    row.setQueue(job.getJobDefinition().getQueueName());
                    row.setCreation(job.getCreationTime());
                    row.setStart(job.getStartTime());
                    long end = System.currentTimeMillis();
                    row.setEnd(end);
                    row.setError(throwable.toString());
                    row.setDuration(end - job.getStartTime());
                    JadeJobMonitorUtil.saveJdbc(row);
                } catch (Exception e) {
                    JadeCodingUtil.catchException(this, "onEndRunnable()", e);
                }

                // notify in case of shutdown
                notifyAll();
            } else {
                if (JadeJobServer.getInstance().isVerbose()) {
                    JadeLogger.info(this, "thread not found in Thread-Job table (" + thread + ")");
                }
            }
        }
    }

    /**
     * Called when the runnable of a thread starts; nothing to do.
     *
     * @param thread
     *            the execution thread
     */
    @Override
    public void onStartRunnable(JadeJobExecutionThread thread) {
    }

    /**
     * @see brisaren.jade.patterns.JadeAbstractService#prepareForShutdown()
     */
    @Override
    public String prepareForShutdown() {
        // The hold state is recorded only on the first call. A repeated call does not record the
        // hold that this method itself sets, so cancelShutdown can still restore the state from
        // before shutdown began.
        if (wasHold == null) {
            wasHold = isHold();
        }
        hold();
        try {
            // While jobs run, the queue stays on hold and this message tells the caller that
            // shutdown cannot proceed yet.
            if (numberOfRunningJobs() > 0) {
                return "Jobs are running in " + getName();
            }
        } catch (Exception e) {
            JadeCodingUtil.catchException(this, "prepareForShutdown()", e);
        }
        // Free threads have no job, so they are stopped outright before the run loop is
        // interrupted.
        for (Object item : getFreeThreads()) {
            JadeJobExecutionThread thread = (JadeJobExecutionThread) item;
            thread.stop();
        }
        getFreeThreads().clear();
        interrupt();
        return super.prepareForShutdown();
    }

    /**
     * Release the queue.<br>
     */
    public void release() {
        // Waiters are woken so a blocked waiter can see the released queue.
        hold = false;
        synchronized (this) {
            notifyAll();
        }
    }

    /**
     * Remove the hold on a held job.<br>
     *
     * @param jobUID
     *            java.lang.String unique identifier of the job in the queue
     * @throws JadeJobDatastoreException
     *             Job datastore problem
     * @throws JadeJobNotInWaitingQueueException
     *             Job cannot be found in the waiting queue
     */
    public JadeJobInfo releaseJob(String jobUID) throws JadeJobNotInWaitingQueueException, JadeJobDatastoreException,
            JadeStateTransitionException {
        JadeJobInfo releasedJob = null;
        if (!JadeStringUtil.isBlank(jobUID)) {
            synchronized (this) {
                if (!this.getWaitingQueue().contains(jobUID)) {
                    throw new JadeJobNotInWaitingQueueException(jobUID);
                } else {
                    releasedJob = JadeJobServer.getInstance().getDatastore().getJob(jobUID);
                    if (releasedJob == null) {
                        throw new JadeJobNotInWaitingQueueException(jobUID);
                    }
                    // Only a held job changes. Releasing it lowers the held count and wakes
                    // waiters.
                    if (releasedJob.isHold()) {
                        // change position of the job in the queue
                        this.getWaitingQueue().remove(jobUID);
                        JadeJobStateUtil.advanceJobState(releasedJob, "released", "Release Job");
                        JadeJobServer.getInstance().getDatastore().updateJob(releasedJob);
                        // Add the job back to the waiting queue
                        this.getWaitingQueue().add(jobUID);
                        notifyAll();
                        // Decrement number of hold jobs
                        numberOfHoldJobs--;
                    }
                }
            }
        }
        return releasedJob;
    }

    /**
     * Remove a job from the job queue.<br>
     *
     * @param jobUID
     *            java.lang.String unique identifier of the job in the queue
     * @throws JadeJobRunningException
     *             The job cannot be removed because it is running
     * @throws JadeJobDatastoreException
     *             Job datastore problem
     * @throws JadeJobNotInQueueException
     *             The job belongs to another queue
     */
    public JadeJobInfo removeJob(String jobUID) throws JadeJobRunningException, JadeJobDatastoreException,
            JadeJobNotInQueueException {
        JadeJobInfo removedJob = null;
        synchronized (this) {
            // A running job cannot be removed. An unknown UID returns null without error.
            if (this.getExecutionQueue().contains(jobUID)) {
                throw new JadeJobRunningException(jobUID);
            }
            removedJob = JadeJobServer.getInstance().getDatastore().getJob(jobUID);
            if (removedJob != null) {
                if (!removedJob.getJobDefinition().getQueueName().equals(this.getName())) {
                    throw new JadeJobNotInQueueException(jobUID, this.getName());
                } else {
                    // The job leaves the waiting queue and is deleted from the datastore,
                    // including its stored history.
                    this.getWaitingQueue().remove(jobUID);
                    JadeJobServer.getInstance().getDatastore().removeJob(jobUID);
                }
            }
        }
        return removedJob;
    }

    /**
     * Restart the queue.<br>
     */
    public void restart() {
        // stop leaves the queue held, so release is needed for jobs to start again.
        stop();
        release();
    }

    /**
     * Reloads the jobs of the queue from the datastore, puts interrupted jobs in error and removes expired jobs.
     */
    private void restoreQueue() {
        // The queue is held while jobs are reloaded, so the run loop starts nothing from a partly
        // rebuilt waiting queue. It is released at the end only if it was not held on entry.
        boolean queueWasHold = isHold();
        try {
            // Put the queue on hold
            hold();
            JadeJobInfo[] jobs = JadeJobServer.getInstance().getDatastore().listJobs(this.getName(), null);
            if (jobs != null) {
                int numberOfRemovedJobs = 0;
                long lastKeptDate = Long.MAX_VALUE;
                // If there is a keep days value else no limit
                if (JadeJobServer.getInstance().getKeepDays() > 0) {
                    // The cutoff is midnight at the start of the day that lies keep-days before
                    // now, in the default time zone. With 3 keep days, any job that ended on or
                    // before that midnight is removed.
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(new Date(JadeDateUtil.now() - JadeJobServer.getInstance().getKeepDays()
                            * MILLIS_IN_ONE_DAY));
                    cal.set(Calendar.HOUR_OF_DAY, 0);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 0);
                    cal.set(Calendar.MILLISECOND, 0);
                    lastKeptDate = cal.getTime().getTime();
                }
                for (int i = 0; i < jobs.length; i++) {
                    JadeJobInfo job = jobs[i];
                    // Separate waiting jobs from finished jobs
                    if (!job.getCurrentState().equalsIgnoreCase("released")
                            && !job.getCurrentState().equalsIgnoreCase("hold")) {
                        // This job was running during shutdown. Put it in error
                        // state
                        if (job.getCurrentState().equalsIgnoreCase("running")
                                || job.getCurrentState().equalsIgnoreCase("aborted")) {
                            JadeJobStateUtil.advanceJobState(job, "error",
                                    "Job has been killed during shutdown");
                            job.setFatalErrorMessage("Job has been killed during shutdown");
                            JadeJobServer.getInstance().getDatastore().updateJob(job);
                        }
                        // Finished job: only keep history for the configured
                        // number of days, keep all if none is set.
                        if (job.getEndTime() > lastKeptDate) {
                            synchronized (this) {
                                this.getFinishedQueue().add(job.getUID());
                            }
                        } else {
                            JadeJobServer.getInstance().getDatastore().removeJob(job.getUID());
                            numberOfRemovedJobs++;
                        }
                    } else {
                        synchronized (this) {
                            // Add job to waiting queue
                            this.getWaitingQueue().add(job.getUID());
                        }
                    }
                }
                if (JadeJobServer.getInstance().isVerbose()) {
                    JadeLogger.info(this, "queue restored: " + this.getName());
                    JadeLogger.info(this, "- number of jobs in waiting queue:" + getWaitingQueue().size());
                    JadeLogger.info(this, "- number of jobs in finished queue:" + getFinishedQueue().size());
                }
                if (JadeJobServer.getInstance().isVerbose()) {
                    JadeLogger.info(this, numberOfRemovedJobs + " jobs removed from the datastore");
                }
            }
        } catch (Exception e) {
            JadeLogger.warn(this, e);
        }
        if (!queueWasHold) {
            // Release the queue only if it was not hold
            this.release();
        }
    }

    /**
     * Waits for JADE to be started, then starts the released jobs of the waiting queue until the queue is
     * interrupted.
     */
    @Override
    public void run() {
        try {
            // Jobs are not started until Jade reports it is started. The flag is polled every
            // START_TIMEOUT_MS, one second.
            while (!Jade.isStarted()) {
                Thread.sleep(START_TIMEOUT_MS);
            }
        } catch (InterruptedException e) {
            // Returning here skips the finally block below. Threads are not closed and running
            // stays false when the wait for Jade is interrupted.
            return;
        }
        try {
            // Create the threads
            if (isCreateThreadsOnStartup()) {
                createThreads();
            }
            // running is set only after any startup threads exist. Until then
            // changeMaxConcurrentJobs and defineCreateThreadsOnStartup are still accepted.
            running = true;
            // While I am not interrupted
            while (!this.isInterrupted() && !Thread.interrupted()) {
                // Wait
                // if maximum number of concurrent jobs has been reached
                // or no released job
                if ((numberOfRunningJobs() >= getMaxConcurrentJobs()) || (getNumberOfReleasedJobs() == 0)) {
                    try {
                        Thread.sleep(JadeJobServer.getInstance().getTimeout());
                    } catch (InterruptedException e) {
                        // Interrupt queue when waiting for a job
                        this.interrupt();
                    }
                }
                // The hold flag is read on every pass. Jobs already running keep going while the
                // queue is held; only new starts are skipped.
                if (!this.isInterrupted() && !Thread.currentThread().isInterrupted() && !this.isHold()) {
                    // Scan waiting queue for a released job
                    synchronized (this) {
                        // we do not want to use more
                        // threads than offered
                        if (numberOfRunningJobs() < getMaxConcurrentJobs()) {
                            boolean jobStarted = false; // not yet started
                            // At most one job is started per pass, so a burst of released jobs
                            // starts one at a time. Each new pass first checks the running count
                            // again under the lock.
                            for (ListIterator iter = waitingQueueIterator(); iter.hasNext() && !jobStarted
                                    && !this.isInterrupted();) {
                                String jobUID = (String) iter.next();
                                JadeJobInfo job = JadeJobServer.getInstance().getDatastore().getJob(jobUID);
                                if (job.isReleased()) {
                                    if (JadeJobServer.getInstance().isVerbose()) {
                                        JadeLogger.info(this, "released job found (" + job.getUID() + ")");
                                    }
                                    try {
                                        // Get a free thread (created if needed)
                                        JadeJobExecutionThread freeThread = null;
                                        // Is a thread available
                                        if (getFreeThreads().size() > 0) {
                                            // A free thread is reused before a new one is created.
                                            // Free threads are taken in the order they were added.
                                            freeThread = (JadeJobExecutionThread) getFreeThreads().remove(0);
                                        }
                                        // Create a new thread if none available
                                        if (freeThread == null) {
                                            freeThread = createThread();
                                            if (JadeJobServer.getInstance().isVerbose()) {
                                                JadeLogger.info(this, "new Thread created (" + freeThread + ")");
                                            }
                                        } else {
                                            if (JadeJobServer.getInstance().isVerbose()) {
                                                JadeLogger.info(this,
                                                        "free Thread found and removed from Free Threads ("
                                                                + freeThread + ")");
                                            }
                                        }
                                        // Start the thread (if a new one)
                                        if (freeThread != null) {
                                            // A reused thread is already alive; only a newly
                                            // created thread needs start(). Calling start() twice
                                            // on a Thread throws IllegalThreadStateException.
                                            if (!freeThread.isAlive()) {
                                                freeThread.start();
                                            }
                                            // Create a new runnable defined
                                            // from job
                                            if (!this.isInterrupted()) {
                                                // The runnable is built while the job is still in
                                                // the waiting queue. A bad definition therefore
                                                // lands in the catch blocks below, which drop the
                                                // job through the iterator before any thread is
                                                // assigned.
                                                Runnable runnable = createRunnable(job.getJobDefinition());
                                                if (!this.isInterrupted()) {
                                                    // Change state of the job to running
                                                    // and put it in execution queue
                                                    startJob(jobUID, freeThread);
                                                    if (JadeJobServer.getInstance().isVerbose()) {
                                                        JadeLogger.info(this, "job started (" + job.getUID() + ")");
                                                    }
                                                    // Execute the runnable on the thread
                                                    freeThread.execute(runnable);
                                                    if (JadeJobServer.getInstance().isVerbose()) {
                                                        JadeLogger.info(this, "job attached to free Thread ("
                                                                + job.getUID() + ", " + freeThread + ")");
                                                    }
                                                    // The serialized file should be
                                                    // renamed
                                                    String newPersistenceFilename = JadeFilenameUtil
                                                            .replaceExtension(job.getPersistenceFilename(), "job");
                                                    JadeFsFacade.rename(Jade.getInstance().getPersistenceDir()
                                                            + job.getPersistenceFilename(),
                                                            Jade.getInstance().getPersistenceDir()
                                                                    + newPersistenceFilename);
                                                    job.setPersistenceFilename(newPersistenceFilename);
                                                    // Job has been started
                                                    jobStarted = true;
                                                }
                                            }
                                        }
                                    } catch (InterruptedException e) {
                                        // Ordered interrupted
                                        this.interrupt();
                                    } catch (ClassNotFoundException e) {
                                        // Not a valid job so remove it from the
                                        // queue
                                        // (if not, it may never be executed! because
                                        // it would be ahead in the queue)
                                        iter.remove();
                                        this.jobError(jobUID, e);
                                    } catch (JadeJobDefinitionMissingException e) {
                                        // Not a valid job so remove it from the
                                        // queue
                                        // (if not, it may never be executed! because
                                        // it would be ahead in the queue)
                                        iter.remove();
                                        this.jobError(jobUID, e);
                                    } catch (JadeJobInitializationException e) {
                                        // Job cannot be instanciated so remove it from the
                                        // queue
                                        // (if not, it may never be executed! because
                                        // it would be ahead in the queue)
                                        iter.remove();
                                        this.jobError(jobUID, e);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            JadeLogger.error(this, e);
            throw new Error(e.toString());
        } finally {
            closeThreads();
            reset();
            running = false;
            interrupted = false;
        }
    }

    /**
     * Return the running jobs of the queue. <br>
     * Return an empty list if no job are running.<br>
     *
     * @return java.util.List running jobs ({@link JadeJobInfo})
     * @throws JadeJobDatastoreException
     *             access to datastore failed
     */
    public java.util.List runningJobs() throws JadeJobDatastoreException {
        java.util.List jobs = new java.util.LinkedList();
        synchronized (this) {
            for (Iterator iter = this.getExecutionQueue().iterator(); iter.hasNext();) {
                String jobUID = (String) iter.next();
                // Uses getJob so each running job carries its runnable's current progress.
                try {
                    jobs.add(getJob(jobUID));
                } catch (JadeJobNotInQueueException e) {
                    JadeCodingUtil.catchException(this, "runningJobs", e);
                }
            }
        }
        return jobs;
    }

    /**
     * Save a job for persistence.
     */
    private void saveJob(JadeJobInfo job) {
        try {
            // Set the persistence filename, notice that only running
            // jobs have JOB extension
            job.setPersistenceFilename("job" + "-" + job.getJobDefinition().getQueueName() + "-"
                    + JadeStringUtil.fillWithZeroes(Long.toString(job.getQueueCounter()), 10) + "-"
                    + job.getJobDefinition().getOwnerID() + "-" + job.getUID() + "." + "ser");
            String persistencePath = Jade.getInstance().getPersistenceDir() + job.getPersistenceFilename();
            // Save the job as a serialized object.
            ObjectOutputStream out = null;
            try {
                // Writes the job with Java serialization into the persistence directory. Any
                // failure is logged and the job is still queued.
                out = new ObjectOutputStream(new FileOutputStream(persistencePath));
                out.writeObject(job);
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception e) {
                        JadeCodingUtil.catchException(this, "_saveJob", e);
                    }
                }
            }
        } catch (Exception e) {
            JadeLogger.warn(this, e);
        }

    }

    /**
     * Sets the name of the queue, in lower case.
     *
     * @param newName
     *            java.lang.String
     */
    public void setName(String newName) {
        if (newName != null) {
            // Names are stored in lower case, so "Print" becomes "print". A null name stays null.
            newName = newName.toLowerCase();
        }
        name = newName;
    }

    /**
     * Shutdown the queue.<br>
     */
    @Override
    public void shutdown() {
        super.shutdown();
    }

    @Override
    public void start() throws JadeInitializationException {
        super.start();

        // The queue is filled from the datastore only after the service itself has started.
        this.restoreQueue();
    }

    /**
     * The job was started successfully.<br>
     * Change the status of the job to =running= and put it in the execution queue.<br>
     *
     * @param jobUID
     *            java.lang.String job unique identifier
     * @throws JadeJobDatastoreException
     *             Job cannot be found in DB
     * @throws JadeServiceLocatorException
     * @throws JadeServiceActivatorException
     * @throws NullPointerException
     * @throws ClassCastException
     * @throws JadeClassCastException
     */
    private void startJob(String jobUID, JadeJobExecutionThread thread) throws JadeJobDatastoreException,
            JadeServiceLocatorException, JadeServiceActivatorException, NullPointerException, ClassCastException,
            JadeClassCastException {
        if (!JadeStringUtil.isBlank(jobUID)) {
            JadeJobInfo job = JadeJobServer.getInstance().getDatastore().getJob(jobUID);
            if (job != null) {
                synchronized (this) {
                    // remove from Waiting Queue
                    if (this.getWaitingQueue().remove(job.getUID())) {
                        if (JadeJobServer.getInstance().isVerbose()) {
                            JadeLogger.info(this, "job removed from Waiting Queue (" + job.getUID() + ")");
                        }
                        // add this job to the thread-job assignments
                        getThreadJobAssignments().put(thread, job);
                        if (JadeJobServer.getInstance().isVerbose()) {
                            JadeLogger.info(this, "thread added to Thread-Job table (" + thread + ")");
                        }
                        // set the state of the job to running
                        try {
                            JadeJobStateUtil.advanceJobState(job, "running", "job state set to RUNNING");
                            JadeJobServer.getInstance().getDatastore().updateJob(job);
                            if (JadeJobServer.getInstance().isVerbose()) {
                                JadeLogger.info(this, "job state set to RUNNING (" + job.getUID() + ")");
                            }
                        } catch (JadeStateTransitionException xEx) {
                            // If the move to running is refused, the job is put in error but is
                            // still entered in the execution queue and the job-thread map below.
                            try {
                                JadeJobStateUtil.advanceJobState(job, "error", xEx.toString());
                                JadeJobServer.getInstance().getDatastore().updateJob(job);
                                if (JadeJobServer.getInstance().isVerbose()) {
                                    JadeLogger.warn(this,
                                            "job state set to ERROR (" + job.getUID() + "): " + xEx.toString());
                                }
                            } catch (JadeStateTransitionException xEx2) {
                                JadeCodingUtil.assertNotAccessible(this, "_startjob(String, JadeJobExecutionThread)",
                                        xEx2.toString());
                            }
                        }

                        // put the job (UID) in the Execution Queue
                        this.getExecutionQueue().add(job.getUID());
                        if (JadeJobServer.getInstance().isVerbose()) {
                            JadeLogger.info(this, "job added to Execution Queue (" + job.getUID() + ")");
                        }
                        // add this job to the job->thread assignments
                        getJobThreadAssignments().put(job, thread);
                        if (JadeJobServer.getInstance().isVerbose()) {
                            JadeLogger.info(this, "job added to Job-Thread table (" + job.getUID() + ")");
                        }
                        // switch the persistence file to the JOB extension, meaning
                        // that the job is running.
                        String newPersistenceFilename = JadeFilenameUtil.replaceExtension(
                                job.getPersistenceFilename(), "job");
                        // The file name is switched to the "job" extension. Only a job that has
                        // been started carries it, while a waiting job keeps "ser".
                        JadeFsFacade.rename(Jade.getInstance().getPersistenceDir() + job.getPersistenceFilename(),
                                JadeFilenameUtil.extractFilename(newPersistenceFilename));
                        job.setPersistenceFilename(newPersistenceFilename);
                    }
                }
            }
        }
    }

    /**
     * Stop the queue.<br>
     * The queue is put on hold, its threads are closed and its jobs are restored from the datastore.<br>
     */
    public void stop() {
        // hold() runs before restoreQueue, so restoreQueue sees a held queue and leaves it held.
        // restart() releases it afterwards.
        hold();
        // Closing the threads empties every in-memory queue. restoreQueue then rebuilds the
        // waiting and finished jobs from the datastore.
        closeThreads();
        restoreQueue();
        if (isCreateThreadsOnStartup()) {
            createThreads();
        }
    }

    /**
     * @return java.lang.String
     */
    @Override
    public String toString() {
        return this.getName();
    }

    /**
     * Return the number of jobs in the queue.<br>
     *
     * @return int number of jobs
     * @throws JadeJobDatastoreException
     *             access to datastore failed
     */
    public int totalNumberOfJobs() throws JadeJobDatastoreException {
        // Queries the datastore for the finished part, so it can throw a datastore exception.
        return numberOfWaitingJobs() + numberOfRunningJobs() + numberOfFinishedJobs();
    }

    /**
     * Return the waiting jobs of the queue. <br>
     * Return an empty list if there is no waiting job.<br>
     *
     * @return java.util.List waiting jobs ({@link JadeJobInfo})
     * @throws JadeJobDatastoreException
     *             access to datastore failed
     */
    public java.util.List waitingJobs() throws JadeJobDatastoreException {
        java.util.List jobs = new java.util.LinkedList();
        synchronized (this) {
            for (ListIterator iter = waitingQueueIterator(); iter.hasNext();) {
                String jobUID = (String) iter.next();
                jobs.add(JadeJobServer.getInstance().getDatastore().getJob(jobUID));
            }
        }
        return jobs;
    }

    /**
     * Return a new iterator on the waiting queue.<br>
     *
     * @return java.util.ListIterator waiting queue iterator
     */
    protected java.util.ListIterator waitingQueueIterator() {
        // Callers in this class iterate under the queue's lock.
        return this.getWaitingQueue().listIterator();
    }
}
