package brisaren.jade.publish.server;

import brisaren.jade.client.util.JadeConversionUtil;
import brisaren.jade.client.util.JadeDateUtil;
import brisaren.jade.client.util.JadeFilenameUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.client.util.JadeUUIDGenerator;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.fs.JadeFsFacade;
import brisaren.jade.job.common.JadeJobStateUtil;
import brisaren.jade.job.common.JadeJobStates;
import brisaren.jade.job.exception.JadeJobAlreadyExistsException;
import brisaren.jade.job.exception.JadeJobDatastoreException;
import brisaren.jade.job.exception.JadeJobDefinitionMissingException;
import brisaren.jade.job.exception.JadeStateTransitionException;
import brisaren.jade.job.message.JadeJobDefinition;
import brisaren.jade.job.message.JadeJobInfo;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.patterns.JadeAbstractService;
import brisaren.jade.publish.exception.JadePublishJobInitializationException;
import brisaren.jade.publish.exception.JadePublishJobNotInQueueException;
import brisaren.jade.publish.exception.JadePublishJobNotInWaitingQueueException;
import brisaren.jade.publish.exception.JadePublishJobNotRunnableException;
import brisaren.jade.publish.exception.JadePublishJobRunningException;
import brisaren.jade.publish.exception.JadePublishQueueStartedException;
import brisaren.jade.publish.message.JadePublishJobDefinition;
import brisaren.jade.publish.message.JadePublishQueueInfo;
import brisaren.jade.publish.process.JadePublishProcess;
import brisaren.jade.publish.process.JadePublishProcessStoring;
import brisaren.jade.xml.JadeMarshaller;

import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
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
 * This is the class that implements the queuing mechanism.
 * 
 * The basic operation that the <code>JadePublishQueue</code> makes is (1) take
 * a released job from the waiting queue, (2) start a runnable into one of the free threads, (3) set
 * the job state to OUT (on success) or handle the error (on error).
 * 
 * A new job is started only if the <code>JadePublishQueue</code> is not held,
 * the job is released and the maximum number of concurrent jobs is not reached.
 * 
 * The <code>JadePublishQueue</code> itself is the <code>Runnable</code> that
 * dispatches the jobs.
 *
 */
public final class JadePublishQueue extends JadeAbstractService implements Serializable, Runnable, 
        JadePublishThreadListener {

    /**
     *
     * This class implements a <code>Comparator</code> for the "finished queue" (the
     * other two kinds of queues use the <code>JadePublishSortedList</code> class).
     *
     */
    private static class JadePublishJobFinishedQueueComparator implements Comparator {

        /**
         * Jobs in error come first, then jobs are ordered by end time.
         * 
         * @see java.util.Comparator#compare(Object, Object)
         */
        @Override
        public int compare(Object o1, Object o2) {
            // Only JadeJobInfo values can be compared. Anything else throws ClassCastException,
            // the same as a failed cast would.
            if (JadeJobInfo.class.isAssignableFrom(o1.getClass())
                    && JadeJobInfo.class.isAssignableFrom(o2.getClass())) {
                final JadeJobInfo xJob1 = (JadeJobInfo) o1;
                final JadeJobInfo xJob2 = (JadeJobInfo) o2;

                if (xJob1.equals(xJob2)) {
                    return 0;
                }

                // Jobs in error sort before all other jobs. Within each group the order is by
                // ascending end time. For example, an error job that ended at 50 comes before a
                // job without error that ended at 10.
                if (xJob1.isError()) {
                    if (xJob2.isError()) {
                        // Two different jobs with the same end time compare as equal.
                        return ((xJob1.getEndTime() > xJob2.getEndTime()) ? 1
                                : ((xJob1.getEndTime() < xJob2.getEndTime()) ? -1 : 0));
                    } else {
                        return -1;
                    }
                } else {
                    if (xJob2.isError()) {
                        return 1;
                    } else {
                        return ((xJob1.getEndTime() > xJob2.getEndTime()) ? 1
                                : ((xJob1.getEndTime() < xJob2.getEndTime()) ? -1 : 0));
                    }
                }
            } else {
                throw new ClassCastException();
            }
        }
    }

    /** Utility counter for threads */
    private static int executionThreadCounter = 1;
    /** Hold attribute name */
    private static final String HOLD = "hold";
    private static final String MAX_CONCURRENT_JOBS = "maxConcurrentJobs";
    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
     */
    private static final long MILLIS_IN_ONE_DAY = 24 * 60 * 60 * 1000;
    /** Queue type attribute name */
    private static final String QUEUE_TYPE = "queueType";
    private static final long serialVersionUID = 1L;
    /** Time out used for the start time in milliseconds (1 second) */
    private static final int START_TIMEOUT_MS = 1000;

    /** Name of the create threads attribute */
    private static final String CREATE_THREADS = "createThreads";

    /** Create threads on startup attribute (default off) */
    private boolean createThreadsOnStartup = false;

    /** This queue stores the the jobs in execution */
    private JadePublishSortedList executionQueue = new JadePublishSortedList();

    /** Collection of free threads */
    private transient List freeThreads = null;

    /** Hold attribute of the queue (if TRUE jobs are not started) */
    private boolean hold = false;
    /** Flag that forces the queue thread to end */
    private transient boolean interrupted = false;
    /**
     * Map containing the running JadeJobs and their associated thread
     */
    private transient Map jobThreadAssignments = null;
    /** Maximum number of concurrent Job allowed */
    private int maxConcurrentJobs = 1;
    /** Name of the queue */
    private String name = null;
    /** Number of held jobs */
    private int numberOfHoldJobs = 0;
    /** Running attribute */
    private transient boolean running = false;
    /** Map containing the threads and their associatd JadeJobs */
    private transient Map threadJobAssignments = null;

    /** Type of queue */
    private String type = "PUBLISH";

    /** This queue hold the newly created jobs and rescheduled jobs */
    private JadePublishSortedList waitingQueue = new JadePublishSortedList();

    /** Saves the hold state during shutdown */
    private Boolean wasHold = null;

    /**
     * Creates a new empty queue.
     */
    public JadePublishQueue() {
        super();
        freeThreads = new LinkedList();
        jobThreadAssignments = new HashMap();
        threadJobAssignments = new HashMap();
        running = false;
    }

    /**
     * Aborts a job, it is only put in aborted state, this method does not wait
     * for the job to end.
     * 
     * @param jobUID
     *            The UID of the job to be aborted
     * @return JadeJob The <code>JadeJobInfo</code> of the job been aborted
     * @exception JadeJobDatastoreException
     *                Thrown if there is a problem with the job persistence
     * @exception JadePublishJobNotInQueueException
     *                Thrown if the job is not in the queue
     * @exception JadeStateTransitionException
     *                Thrown if the Finite state machine cannot work properly
     */
    public JadeJobInfo abortJob(String jobUID) throws JadeJobDatastoreException,
            JadePublishJobNotInQueueException, JadeStateTransitionException {

        JadeJobInfo abortedPublish = null;

        // A blank UID does nothing and returns null.
        if (!JadeStringUtil.isBlank(jobUID)) {
            if (JadePublishServer.getInstance().isVerbose()) {
                JadeLogger.info(this, "abortJob(): aborting job (" + jobUID + ")...");
            }

            synchronized (this) {
                // The job must exist, belong to this queue and not be in a terminal state.
                // Otherwise the exception is thrown and nothing is changed.
                abortedPublish = JadePublishServer.getInstance().getDatastore().getJob(jobUID);

                if (JadePublishServer.getInstance().isVerbose()) {
                    JadeLogger.info(this, "abortJob(): job found (" + jobUID + ")");
                }

                /*
                 * If the job is null, is not in this queue or is in a
                 * terminal state -> error
                 */
                if ((abortedPublish == null)
                        || !abortedPublish.getJobDefinition().getQueueName().equals(getName())
                        || JadeJobStateUtil.isTerminal(abortedPublish.getCurrentState())) {
                    throw new JadePublishJobNotInQueueException(jobUID, getName());
                }

                // Abort changes the stored state, takes a waiting job out of the waiting queue and
                // does not touch the executing thread.
                // onEndRunnable later sees the abort and leaves the state as is.
                boolean wasHeld = abortedPublish.isHold();
                JadeJobStateUtil.advanceJobState(abortedPublish, "aborted",
                        "Asked to abort job");
                JadePublishServer.getInstance().getDatastore().updateJob(abortedPublish);
                if (getWaitingQueue().remove(jobUID) && wasHeld) {
                    numberOfHoldJobs--;
                }

                if (JadePublishServer.getInstance().isVerbose()) {
                    JadeLogger.info(this, "abortJob(): job state set to ABORTING (" + jobUID + ")");
                }
            }
        }

        return abortedPublish;
    }

    /**
     * This method synchronizes the queue and saves the job in the datastore.
     * 
     * @param job
     *            The <code>JadeJobInfo</code> instance to be added
     * @exception JadeJobAlreadyExistsException
     *                Thrown if the job already exists
     * @exception JadeJobDatastoreException
     *                Thrown if there is a problem with the datastore
     * @return The <code>JadeJobInfo</code> of the job that has been added
     */
    public JadeJobInfo addJob(final JadeJobInfo job) throws JadeJobAlreadyExistsException,
            JadeJobDatastoreException {
        if (job != null) {
            synchronized (this) {
                // The job takes this queue's name before any check. Name comparisons elsewhere
                // depend on this value matching getName().
                job.getJobDefinition().setQueueName(getName());

                // A job already waiting or executing here, or one already in a terminal state, is
                // refused. It is then neither saved nor queued.
                if (getWaitingQueue().contains(job.getUID())
                        || getExecutionQueue().contains(job.getUID())
                        || JadeJobStateUtil.isTerminal(job.getCurrentState())) {
                    throw new JadeJobAlreadyExistsException(job, "cannot add the job to the queue: " + getName());
                }

                saveJob(job);
                getWaitingQueue().add(job.getUID());

                JadePublishServer.getInstance().getDatastore().updateJob(job);

                // A held job only raises the held counter, which getNumberOfReleasedJobs
                // subtracts. A released job wakes threads waiting on this queue.
                if (!job.isHold()) {
                    notifyAll();
                } else {
                    numberOfHoldJobs++;
                }
            }
        }

        return job;
    }

    /**
     * Make a new job starting from a <code>JadePublishJobDefinition</code>.
     * 
     * The job gets a newly generated UID and is put in the hold or released
     * state according to the job definition.
     * 
     * @param jobDefinition
     *            The job definition for this new job
     * @param jobUID
     *            The uid given by the caller (the job gets a newly generated UID)
     * @exception JadeJobDefinitionMissingException
     *                if a NULL jobDefinition is provided
     * @exception JadeJobDatastoreException
     *                Thrown if there is a problem with the datastore
     * @return A new <code>JadeJobInfo</code> instance with both the job
     *         definition and UID assigned
     */
    public JadeJobInfo addJob(final JadePublishJobDefinition jobDefinition, String jobUID) 
            throws JadeJobDefinitionMissingException, JadeJobDatastoreException {
        if (jobDefinition == null) {
            throw new JadeJobDefinitionMissingException();
        }

        JadeJobInfo job = new JadeJobInfo();
        // The UID argument is not used. The job always gets a new UID.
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
            // A new job is expected to always accept its first hold or released transition. A
            // refusal is reported as unreachable code.
            JadeCodingUtil.assertNotAccessible(this, "addJob", e.toString());
        }

        synchronized (this) {
            jobDefinition.setQueueName(getName());
            saveJob(job);
            job = JadePublishServer.getInstance().getDatastore().updateJob(job);
            getWaitingQueue().add(job.getUID());
            if (job.isHold()) {
                numberOfHoldJobs++;
            }
        }

        return job;
    }

    /**
     * Cancels a shutdown in preparation. This method restores the previous
     * hold state.
     */
    public void cancelShutdown() {
        synchronized (this) {
            // The queue is released again only if it was not held when shutdown preparation began.
            // A null wasHold, meaning no shutdown in preparation, changes nothing.
            if (wasHold != null ? !wasHold.booleanValue() : false) {
                release();
            }

            wasHold = null;
        }
    }

    /**
     * Change the priority of a job in the waiting queue
     * Priority can be changed only when the job is in the waiting queue.
     *
     * @param jobUID The UID of the job
     * @param priority The new priority
     *
     * @return JadeJob The <code>JadeJobInfo</code> of the job whose priority
     *                 has been changed.
     *
     * @exception JadeJobDatastoreException
     *                         Thrown if there is a problem with the job persistence
     * @exception JadePublishJobNotInWaitingQueueException
     *                         Thrown if the job is not in the waiting queue
     */
    public JadeJobInfo changeJobPriority(String jobUID, int priority)
        throws JadeJobDatastoreException, JadePublishJobNotInWaitingQueueException {

        JadeJobInfo job = null;
        
        synchronized (this) {
            // Only a waiting job can change priority. A UID that is not waiting, or has no stored
            // job, throws.
            if (getWaitingQueue().contains(jobUID)) {
                job = JadePublishServer.getInstance().getDatastore().getJob(jobUID);
            }

            if (job == null) {
                throw new JadePublishJobNotInWaitingQueueException(jobUID);
            }
            
            job.getJobDefinition().setPriority(priority);
            // The UID is removed and added again so the sorted list can place it again under the
            // new priority.
            getWaitingQueue().remove(jobUID);
            getWaitingQueue().add(jobUID);

            job = JadePublishServer.getInstance().getDatastore().updateJob(job);
        }

        return job;
    }

    /**
     * This method change the maximum number of concurrent Jobs
     *
     * @param maxConcurrentJobs An integer representing the maximum
     *        number of concurrent Jobs for this queue
     *
     * @exception JadePublishQueueStartedException
     *                thrown if the max number of concurrent jobs is defined
     *                while the queue is running
     */
    public void changeMaxConcurrentJobs(int maxConcurrentJobs)
        throws JadePublishQueueStartedException {

        // Refused while running, so the limit cannot change under the dispatch loop.
        if (isRunning()) {
            throw new JadePublishQueueStartedException(this);
        }

        // Values of zero or below become 1, so the queue always has at least one slot.
        if (maxConcurrentJobs <= 0) {
            /* force min concurrent Job allowed */
            maxConcurrentJobs = 1;
        }

        this.maxConcurrentJobs = maxConcurrentJobs;

        if (!Jade.isSilent()) {
            JadeLogger.info(this, "    - maximum concurrent jobs set to " + maxConcurrentJobs);
        }
    }

    /**
     * This method closes all the threads both free and in use
     */
    private void closeThreads() {
        if (JadePublishServer.getInstance().isVerbose()) {
            JadeLogger.info(this, "closing threads...");
        }

        try {
            /* Try to stop all the threads... */
            ListIterator freeThreadsIterator = getFreeThreads().listIterator();
            JadePublishExecutionThread thread;

            /* first all the threads in the free queue... */
            while (freeThreadsIterator.hasNext()) {
                thread = (JadePublishExecutionThread) freeThreadsIterator.next();
                if (JadePublishServer.getInstance().isVerbose()) {
                    JadeLogger.info(this, "ask thread to interrupt: " + thread.toString());
                }
                thread.interrupt();
                try {
                    // Each thread is given up to the server timeout to end. stop() is reached only
                    // if the calling thread is itself interrupted while waiting. A thread still
                    // alive after the timeout is left as it is.
                    thread.join(JadePublishServer.getInstance().getTimeout());
                    if (JadePublishServer.getInstance().isVerbose()) {
                        JadeLogger.info(this, "thread interrupted: " + thread.toString());
                    }
                } catch (InterruptedException e) {
                    thread.stop();
                    if (JadePublishServer.getInstance().isVerbose()) {
                        JadeLogger.info(this, "thread killed: " + thread.toString());
                    }
                }
            }

            // Free threads are dropped from the list once asked to stop. Threads in execution are
            // taken from the job-thread table, which is cleared below.
            getFreeThreads().clear();

            /*
             * ... then all the threads in execution...
             */
            Iterator jobThreadsIterator;
            synchronized (this) {
                jobThreadsIterator = new ArrayList(getJobThreadAssignments().values()).iterator();
            }
            while (jobThreadsIterator.hasNext()) {
                thread = (JadePublishExecutionThread) jobThreadsIterator.next();
                if (JadePublishServer.getInstance().isVerbose()) {
                    JadeLogger.info(this, "ask thread to interrupt: " + thread.toString());
                }
                thread.interrupt();
                try {
                    thread.join(JadePublishServer.getInstance().getTimeout());
                    if (JadePublishServer.getInstance().isVerbose()) {
                        JadeLogger.info(this, "thread interrupted: " + thread.toString());
                    }
                } catch (InterruptedException e) {
                    thread.stop();
                    if (JadePublishServer.getInstance().isVerbose()) {
                        JadeLogger.info(this, "thread killed: " + thread.toString());
                    }
                }
            }

            /*
             * synchronize the queue and remove all the jobs, they are not
             * removed in the datastore...
             */
            synchronized (this) {
                getJobThreadAssignments().clear();
                getThreadJobAssignments().clear();

                /* clears everything in memory */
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

        if (JadePublishServer.getInstance().isVerbose()) {
            JadeLogger.info(this, "all threads closed");
        }
    }

    /**
     * Create a Runnable object based on the class name and other attributes
     * contained in the jobDefinition
     *
     * @param jobDefinition The JadePublishJobDefinition
     * @return Runnable The Runnable initialized
     */
    private Runnable createRunnable(JadeJobDefinition jobDefinition, String uid)
            throws JadeJobDefinitionMissingException, ClassNotFoundException,
            JadePublishJobNotRunnableException, JadePublishJobInitializationException {

        if (jobDefinition == null) {
            throw new JadeJobDefinitionMissingException();
        }

        /* check if the jobDefinition is of the right class */
        if (!JadePublishJobDefinition.class.isAssignableFrom(jobDefinition.getClass())) {
            throw new ClassCastException("Expected " + JadePublishJobDefinition.class.getName() 
                    + " but received "+ jobDefinition.getClass().getName());
        }

        if (jobDefinition.getRunnableClassName() == null) {
            throw new ClassNotFoundException("no runnable class provided");
        }

        JadePublishJobDefinition publishJobDefinition = (JadePublishJobDefinition) jobDefinition;
        Class runnableClass = Class.forName(publishJobDefinition.getRunnableClassName());
        JadePublishProcess runnable = null;

        try { 
            runnable = (JadePublishProcess) runnableClass.newInstance();
            runnable.setJobUID(uid);
            runnable.setDocumentInfo(publishJobDefinition.getDocumentInfo());
            return runnable;
        } catch (InstantiationException e) {
            throw new JadePublishJobInitializationException(e);
        } catch (IllegalAccessException e) {
            throw new JadePublishJobInitializationException(e);
        } catch (Exception e) {
            throw new JadePublishJobInitializationException(e);
        }
    }

    /**
     * Create a new execution thread with standard name and sets the listener to
     * this queue
     *
     * @return JadePublishExecutionThread
     */
    private JadePublishExecutionThread createThread() {
        // The counter is static and shared by all queues. Names therefore increase across queues,
        // for example "default_1", then "other_2".
        JadePublishExecutionThread thread = new JadePublishExecutionThread(
            getName() + "_" + executionThreadCounter++);
        thread.addListener(this);

        return thread;
    }

    /**
     * This method creates maxConcurrentJobs threads for this queue and names them like
     * <queueName>_<threadNumber>
     */
    private void createThreads() {
        // Threads are started now and kept in the free list. Each one waits there until execute()
        // gives it a runnable.
        for (int i = 0; i < maxConcurrentJobs; i++) {
            /* create a new free thread and start it */
            JadePublishExecutionThread thread = createThread();
            /* add the free thread to the free queue */
            getFreeThreads().add(thread);
            thread.start();
            if (JadePublishServer.getInstance().isVerbose()) {
                JadeLogger.info(this, "thread created: " + thread);
            }
        }
    }

    /**
     * Gets the current number of threads (running or available) in this queue
     *
     * @return int Current number of threads
     */
    public int currentNumberOfThreads() {
        // Counts threads busy with a job plus free threads. Threads removed by closeThreads are
        // not counted.
        return numberOfRunningJobs() + getFreeThreads().size();
    }

    /**
     * Defines the attribute that controls the creation of threads at queue
     * startup
     * 
     * After a stop() call, if <code>createThreadsOnStartup == true</code>, the
     * queue closes all of its threads and recreates them.
     * 
     * If <code>createThreadsOnStartup == false</code>, then the queue closes all of its
     * threads and it recreates them only if they are needed.
     *
     * @param createThreadsOnStartup The boolean flag (true or false)
     * @exception JadePublishQueueStartedException
     *            if the queue is running
     */
    public void defineCreateThreadsOnStartup(boolean createThreadsOnStartup) 
                throws JadePublishQueueStartedException {
        // Refused while running. The flag only takes effect on the next start or stop.
        if (isRunning()) {
            throw new JadePublishQueueStartedException(this);
        }

        this.createThreadsOnStartup = createThreadsOnStartup;

        if (!Jade.isSilent()) {
            JadeLogger.info(this, "    - create threads on startup set to " + createThreadsOnStartup);
        }
    }

    /**
     * This method gets an iterator on the execution queue
     *
     * @return ListIterator The <code>ListIterator</code> for the execution
     *         queue
     */
    protected ListIterator executionQueueIterator() {
        return getExecutionQueue().listIterator();
    }

    /**
     * This is the finalize method
     * 
     * @see java.lang.Object#finalize()
     */
    @Override
    protected void finalize() throws Throwable {
        // The threads are also closed when the queue is garbage collected. Any thread still
        // running is interrupted then.
        closeThreads();
        super.finalize();
    }

    /**
     * List of finished jobs
     * 
     * @return A <code>List</code> containing <code>JadeJobInfo</code>
     *         instances
     * @exception JadeJobDatastoreException
     *                if there is a datastore exception
     */
    public List finishedJobs() throws JadeJobDatastoreException {
        // The lock is held for all datastore reads, so the finished list does not change while
        // being read.
        List jobs = new LinkedList();

        synchronized (this) {
            Iterator iter = getFinishedQueue().iterator();
            while (iter.hasNext()) {
                String jobUID = (String) iter.next();
                jobs.add(JadePublishServer.getInstance().getDatastore().getJob(jobUID));
            }
        }

        return jobs;
    }

    /**
     * This method gets an iterator on the finished queue, which is rebuilt
     * from the datastore.
     * 
     * @return ListIterator A <code>ListIterator</code> to iterates on finished
     *         queue
     */
    protected ListIterator finishedQueueIterator() throws JadeJobDatastoreException {
        return getFinishedQueue().listIterator();
    }

    /**
     * Returns the execution queue
     *
     * @return JadePublishSortedList The execution queue
     */
    private JadePublishSortedList getExecutionQueue() {
        return executionQueue;
    }

    /**
     * Builds the finished queue from the finished jobs of this queue in the
     * datastore: a list of job UIDs, jobs in error first, then by end time.
     */
    private List getFinishedQueue() throws JadeJobDatastoreException {
        /* we sort this list (the finished list) anyway: */
        List list = JadeConversionUtil.toList(JadePublishServer.getInstance()
                .getDatastore().listJobs(getName(), JadeJobStates.JOBS_FINISHED));
        Collections.sort(list, new JadePublishJobFinishedQueueComparator());

        /*
         * ... we put only the UIDs in a new list and return them... (this is
         * the finished jobs queue replacement)
         */
        List sortedList = new ArrayList();
        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            JadeJobInfo element = (JadeJobInfo) iter.next();
            sortedList.add(element.getUID());
        }
        return sortedList;
    }

    /**
     * This is the getter method for the list of free threads
     * 
     * @return List The containing the free threads
     */
    private List getFreeThreads() {
        // Transient fields are null after deserialization, so each getter recreates its collection
        // when needed.
        if (freeThreads == null) {
            freeThreads = new LinkedList();
        }

        return freeThreads;
    }

    /**
     * This is the getter method for the Job-Thread assignment table
     * 
     * @return A <code>Map</code>.
     */
    private Map getJobThreadAssignments() {
        if (jobThreadAssignments == null) {
            jobThreadAssignments = new HashMap();
        }

        return jobThreadAssignments;
    }

    /**
     * This is the the getter method for the maximum number of concurrent jobs
     *
     * @return int The maximum number of concurrent jobs
     */
    public int getMaxConcurrentJobs() {
        return maxConcurrentJobs;
    }

    /**
     * This is the getter method for the name of the queue
     *
     * @return String The name of the queue
     */
    public String getName() {
        return name;
    }

    /**
     * This is getting the Number of non held Jobs
     *
     * @return int number of non held jobs
     */
    private int getNumberOfReleasedJobs() {
        // Released jobs are counted as waiting jobs minus held jobs. With 5 waiting and 2 held,
        // this gives 3. The result is only right while every change of hold in the waiting queue
        // also updates numberOfHoldJobs.
        return numberOfWaitingJobs() - numberOfHoldJobs;
    }

    /**
     * This method return the publish job with the specified jobUID and only if
     * it is in this queue
     *
     * @param jobUID The UID of the job we want to get
     *
     * @exception JadeJobDatastoreException
     *                Thrown if there is a problem with the job persistence
     *
     * @exception JadePublishJobNotInQueueException
     *                Thrown if the job is not in the queue
     *
     * @return JadeJob The <code>JadeJobInfo</code> of the job
     */
    public JadeJobInfo getPublishJob(String jobUID)
        throws JadeJobDatastoreException, JadePublishJobNotInQueueException {
        JadeJobInfo job = JadePublishServer.getInstance().getDatastore().getJob(jobUID);

        // Only a job whose stored queue name equals this queue's name is returned. Any other job,
        // or a missing one, throws.
        if ((job != null) && getName().equals(job.getJobDefinition().getQueueName())) {
            return job;
        } else {
            throw new JadePublishJobNotInQueueException(jobUID, getName());
        }
    }

    /**
     * This method return the currrent status of the queue
     *
     * @return JadePublishQueueInfo
     */
    public JadePublishQueueInfo getQueueInfo() 
        throws JadeJobDatastoreException {

        JadePublishQueueInfo queueInfo = null;
        
        // All values are read under the lock so they describe one single moment. The finished
        // count still costs a datastore query.
        synchronized (this) {
            queueInfo = new JadePublishQueueInfo();

            queueInfo.setCreateThreadsOnStartup(isCreateThreadsOnStartup());
            queueInfo.setHold(isHold());
            queueInfo.setMaxConcurrentJobs(getMaxConcurrentJobs());
            queueInfo.setNumberOfFinishedJobs(numberOfFinishedJobs());
            queueInfo.setNumberOfRunningJobs(numberOfRunningJobs());
            queueInfo.setNumberOfWaitingJobs(numberOfWaitingJobs());
            queueInfo.setQueueName(getName());
            queueInfo.setRunning(isRunning());
        }

        return queueInfo;
    }

    /**
     * Gets the thread-Job assignment table
     *
     * @return The thread-job assignment table
     */
    private Map getThreadJobAssignments() {
        if (threadJobAssignments == null) {
            threadJobAssignments = new HashMap();
        }

        return threadJobAssignments;
    }

    /**
     * This method return the type of the queue
     *
     * @return String The type of queue
     */
    public String getType() {
        return type;
    }

    /**
     * Gets the Waiting queue of the service
     *
     * @return JadePublishSortedList
     */
    private JadePublishSortedList getWaitingQueue() {
        return waitingQueue;
    }

    /**
     * This is the hold method for the queue. When the queue
     * is in Hold its jobs are not started.
     */
    public void hold() {
        // Only the flag changes. The dispatch loop checks it before each start, so jobs already
        // running are not touched.
        hold = true;
    }

    /**
     * Hold an enqueued job: its state is set to hold and it is re-inserted
     * in the waiting queue
     *
     * @param jobUID
     *            The UID of the job to be held
     * @exception JadePublishJobNotInWaitingQueueException
     *                Thrown if the job is not in the waiting queue
     * @exception JadeJobDatastoreException
     *                Thrown if the datastore is not accessible
     * @exception JadeStateTransitionException
     *                Thrown if the state of the job cannot be changed properly
     * @return the jade job info for the job
     */
    public JadeJobInfo holdJob(String jobUID)
            throws JadePublishJobNotInWaitingQueueException, JadeJobDatastoreException, 
            JadeStateTransitionException {

        JadeJobInfo heldJob = null;
        
        if (!JadeStringUtil.isBlank(jobUID)) {
            synchronized (this) {
                // Only a job in the waiting queue can be held. A job already held is returned
                // unchanged and is not counted twice.
                if (getWaitingQueue().contains(jobUID)) {
                    /* 1st: Retrieve the job from datastore */
                    heldJob = JadePublishServer.getInstance().getDatastore().getJob(jobUID);
                    if (heldJob == null) {
                        throw new JadePublishJobNotInWaitingQueueException(jobUID);
                    }

                    /* 2nd: Change the hold attribute */
                    if (!heldJob.isHold()) {
                        // The UID is taken out before the state change and put back after it.
                        // numberOfHoldJobs rises by one only for this change.
                        getWaitingQueue().remove(jobUID);

                        /* 3rd: Change its state */
                        JadeJobStateUtil.advanceJobState(heldJob, "hold", "Hold Job");
                        JadePublishServer.getInstance().getDatastore().updateJob(heldJob);

                        getWaitingQueue().add(heldJob.getUID());
                        notifyAll();
                        numberOfHoldJobs++;
                    }
                } else {
                    throw new JadePublishJobNotInWaitingQueueException(jobUID);
                }
            }
        }

        return heldJob;
    }

    /**
     * Defines how the queue initialize itself from a DOM fragment
     * 
     * @param node
     *            The DOM fragment, should be an XML element
     */
    @Override
    public void initialize(Node node) throws JadeInitializationException {
        if (node == null) {
            return;
        }

        synchronized (this) {
            super.initialize(node);
            int attrMaxConcurrentJobs = 0;
            String attrQueueType = null;
            boolean attrCreateThreads = false;
            boolean attrHold = false;

            NodeList childs = node.getChildNodes();
            for (int i = 0; i < childs.getLength(); i++) {
                Node currentNode = childs.item(i);
                if (currentNode == null) {
                    continue;
                }
                switch (currentNode.getNodeType()) {
                    case Node.ELEMENT_NODE:
                        Element element = (Element) currentNode;
                        // Element names are matched ignoring case, and unknown elements are
                        // skipped. The queueType value itself must be exactly PUBLISH or STORE.
                        if (element.getNodeName().equalsIgnoreCase(QUEUE_TYPE)) {
                            attrQueueType = element.getFirstChild().getNodeValue();

                            if (!attrQueueType.equals("PUBLISH")
                                    && !attrQueueType.equals("STORE")) {
                                JadeLogger.warn(this, "    - wrong value for the " + QUEUE_TYPE + " attribute (" 
                                    + element.getFirstChild().getNodeValue() + ") possible values are (" 
                                    + "PUBLISH" + ", " + "STORE" 
                                    + "), attribute set to default value (" + "PUBLISH" + ")");
                                attrQueueType = "PUBLISH";
                            }

                            setType(attrQueueType);
                            if (!Jade.isSilent()) {
                                JadeLogger.info(this, "    - Queue type set to " + attrQueueType);
                            }
                        } else {
                            if (element.getNodeName().equalsIgnoreCase(MAX_CONCURRENT_JOBS)) {
                                // A value that cannot be parsed counts as 0 and is then raised to
                                // 1 with a warning.
                                attrMaxConcurrentJobs = JadeStringUtil.parseInt(element.getFirstChild().getNodeValue(), 0);
                                if (attrMaxConcurrentJobs < 1) {
                                    JadeLogger.warn(this, 
                                        "    - wrong value for the " 
                                        + MAX_CONCURRENT_JOBS + " attribute (" 
                                        + element.getFirstChild().getNodeValue() 
                                        + "), attribute set to default value (1)");
                                    attrMaxConcurrentJobs = 1;
                                }
                                try {
                                    // A setting refused because the queue is running is logged.
                                    // The previous value stays.
                                    changeMaxConcurrentJobs(attrMaxConcurrentJobs);
                                } catch (JadePublishQueueStartedException e) {
                                    JadeLogger.warn(this, 
                                        "    - could not set the " + MAX_CONCURRENT_JOBS + " attribute (" 
                                        + e.toString() + "), attribute value is " 
                                        + getMaxConcurrentJobs());
                                }
                            } else {
                                if (element.getNodeName().equalsIgnoreCase(CREATE_THREADS)) {
                                    attrCreateThreads = JadeStringUtil.parseBoolean(
                                        element.getFirstChild().getNodeValue(), false);

                                    try {
                                        defineCreateThreadsOnStartup(attrCreateThreads);
                                    } catch (JadePublishQueueStartedException e) {
                                        JadeLogger.warn(this, 
                                            "    - could not set the " + CREATE_THREADS + " attribute (" 
                                            + e.toString() + "), attribute value is " 
                                            + isCreateThreadsOnStartup());
                                    }
                                } else {
                                    if (element.getNodeName().equalsIgnoreCase(HOLD)) {
                                        // The hold element sets the queue state in both
                                        // directions: true holds it, any other value releases it.
                                        attrHold = JadeStringUtil.parseBoolean(element.getFirstChild().getNodeValue(), false);
                                        if (attrHold) {
                                            hold();
                                        } else {
                                            release();
                                        }

                                        if (!Jade.isSilent()) {
                                            JadeLogger.info(this, "    - queue hold status is " + isHold());
                                        }
                                    }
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

    /**
     * This is interrupt method for a queue, it causes the end of the running
     * queue thread (if any).
     */
    public void interrupt() {
        // The flag is set before taking the lock. notifyAll needs the monitor, because without it
        // Java throws IllegalMonitorStateException.
        interrupted = true;
        synchronized (this) {
            notifyAll();
        }
    }

    /**
     * Ask if flag there are threads to be created on startup
     *
     * @return boolean The boolean flag
     */
    public boolean isCreateThreadsOnStartup() {
        return createThreadsOnStartup;
    }

    /**
     * Is the queue held?
     *
     * @return boolean
     */
    public boolean isHold() {
        return hold;
    }

    /**
     * Is the queue been interrupted?
     */
    public boolean isInterrupted() {
        return interrupted;
    }

    /**
     * Ask if the queue is running or not
     *
     * @return boolean True if the queue is running
     */
    public boolean isRunning() {
        return running;
    }

    /**
     * This method handles the error for job that encountered a problem while
     * running.
     * 
     * The job is removed from the execution and waiting queues. If the initial
     * queue of the job is not a PUBLISH queue, the job state is simply set to
     * ERROR. Otherwise a copy of the job is created with a storing runnable and
     * added to the error queue of the job definition (or to the default store
     * queue if that queue is not defined or is a PUBLISH queue), then the job
     * state is set to ERROR and the job is removed from its initial queue.
     * 
     * @param jobUID
     *            The UID of the job that has an error
     * @param throwable
     *            The <code>Throwable</code> that causes the error
     * @exception JadeJobDatastoreException
     *                Thrown if there is a problem with the datastore
     */
    private void jobError(String jobUID, Throwable throwable) 
        throws JadeJobDatastoreException {
        JadeJobInfo job = JadePublishServer.getInstance().getDatastore().getJob(jobUID);

        if (job != null) {
            synchronized (this) {
                /* make sure this job is not in a queue to be freed later */
                if (getExecutionQueue().remove(job.getUID()) && JadePublishServer.getInstance().isVerbose()) {
                    JadeLogger.info(this, "_jobError(): job removed from Execution Queue (" + job.getUID() + ")");
                }
                if (getWaitingQueue().remove(job.getUID()) && JadePublishServer.getInstance().isVerbose()) {
                    JadeLogger.info(this, "_jobError(): job removed from Waiting Queue (" + job.getUID() + ")");
                }

                try {
                    JadePublishQueue initialQueue = JadePublishServer.getInstance().getPublishQueue(
                        job.getJobDefinition().getQueueName());

                    // Only a job whose original queue is not PUBLISH type is simply put in error.
                    // A PUBLISH job gets a storing copy, so its document is not lost.
                    if ((initialQueue != null) && !"PUBLISH".equals(initialQueue.getType())) {
                        JadeJobStateUtil.advanceJobState(job, "error", throwable.toString());
                        JadePublishServer.getInstance().getDatastore().updateJob(job);

                        if (JadePublishServer.getInstance().isVerbose()) {
                            JadeLogger.info(this, "_jobError(): job state set to ERROR (" + job.getUID() 
                                + "): " + throwable.toString());
                        }
                    } else {
                        String queueName = ((JadePublishJobDefinition) job.getJobDefinition()).getErrorQueueName();
                        JadePublishQueue newQueue = JadePublishServer.getInstance().getPublishQueue(queueName);

                        // The copy never goes to a PUBLISH queue. As long as the default store
                        // queue is not PUBLISH type, a failure of the copy ends in the branch
                        // above instead of being copied again.
                        if ((newQueue == null) || "PUBLISH".equals(newQueue.getType())) {
                            newQueue = JadePublishServer.getInstance().getDefaultStoreQueue();
                        }

                        try {
                            JadePublishJobDefinition definition = 
                                ((JadePublishJobDefinition) job.getJobDefinition()).createCopy();
                            definition.setRunnableClassName(JadePublishProcessStoring.class.getName());
                            definition.setDescription(throwable.toString());
                            // The copy gets its own new UID, and its document file is renamed with
                            // that UID as suffix. That keeps the copy's file apart from any other
                            // job using the same document name.
                            definition.getDocumentInfo().setJobUID(JadeUUIDGenerator.createStringUUID());
                            String oldFileName = definition.getDocumentInfo().getCurrentPathName();
                            String newFileName = JadeFilenameUtil.addOrReplaceFilenameSuffixUID(
                                oldFileName, definition.getDocumentInfo().getJobUID());
                            // The file is renamed before addJob. saveJob then writes the
                            // persistence XML of the copy using the new path.
                            JadeFsFacade.rename(oldFileName, newFileName);
                            definition.getDocumentInfo().setCurrentPathName(newFileName);

                            // This takes the monitor of the target queue while this queue's
                            // monitor is still held. The same happens with removeJob on the
                            // original queue below.
                            newQueue.addJob(definition, definition.getDocumentInfo().getJobUID());

                            if (JadePublishServer.getInstance().isVerbose()) {
                                JadeLogger.info(this, "_jobError(): job added to queue (" + job.getUID() + "): " 
                                    + newQueue.getName());
                            }

                            // The original job goes to ERROR only after the copy was queued. If
                            // the copy fails, the catch below still sets ERROR and adds the second
                            // exception to the message.
                            JadeJobStateUtil.advanceJobState(job, "error", throwable.toString());
                            JadePublishServer.getInstance().getDatastore().updateJob(job);

                            if (JadePublishServer.getInstance().isVerbose()) {
                                JadeLogger.info(this, "_jobError(): job state set to ERROR (" + job.getUID() 
                                    + "): " + throwable.toString());
                            }

                            if (initialQueue != null) {
                                initialQueue.removeJob(job.getUID());
                                if (JadePublishServer.getInstance().isVerbose()) {
                                    JadeLogger.info(this, "_jobError(): job removed from queue (" + job.getUID() + "): " 
                                        + initialQueue.getName());
                                }
                            }

                        } catch (Exception e) {
                            JadeJobStateUtil.advanceJobState(job, "error", throwable.toString() 
                                + "\n" + e.toString());
                            JadePublishServer.getInstance().getDatastore().updateJob(job);

                            if (JadePublishServer.getInstance().isVerbose()) {
                                JadeLogger.warn(this, "_jobError(): job state set to ERROR (" + job.getUID() 
                                    + "): " + throwable.toString() + " -> "+ e.toString());
                            }
                        }
                    }
                } catch (JadeStateTransitionException e) {
                    JadeCodingUtil.assertNotAccessible(this, "_jobError(String, Throwable)", e.toString());
                }
            } /* synchronized */
        } else 
            if (JadePublishServer.getInstance().isVerbose()) {
                JadeLogger.info(this, "_jobError(): job not found (" + jobUID + ")");
        }
    }

    /**
     * gets the Number of jobs in "finished" state
     *
     * @return int The number of jobs in "finished" state
     */
    public int numberOfFinishedJobs() throws JadeJobDatastoreException {
        return getFinishedQueue().size();
    }

    /**
     * Count the number of running jobs (size of the Job-Thread assignment
     * table)
     *
     * @return int Number of running jobs
     */
    public int numberOfRunningJobs() {
        return getJobThreadAssignments().size();
    }

    /**
     * Gets the Number of waiting jobs (it s the same as the number of enqueued
     * jobs)
     *
     * @return int Number of waiting jobs
     */
    public int numberOfWaitingJobs() {
        return getWaitingQueue().size();
    }

    /**
     * This is the callback activated when a runnable ends. This method removes
     * the job from the assignment tables and the execution queue, sets its
     * state to OUT (unless it has been aborted) and notifies the queue.
     * 
     * @param thread
     *            A <code>JadePublishExecutionThread</code> that ended a
     *            runnable: the thread is inserted in the free threads queue.
     */
    public void onEndRunnable(JadePublishExecutionThread thread) throws JadeJobDatastoreException {
        synchronized (this) {
            // The thread-job entry is removed first. A callback for a thread that holds no job,
            // for example after closeThreads cleared the tables, then does nothing except
            // notifyAll.
            JadeJobInfo job = (JadeJobInfo) getThreadJobAssignments().remove(thread);

            if (job != null) {
                if (JadePublishServer.getInstance().isVerbose()) {
                    JadeLogger.info(this, 
                        "onEndRunnable(): job removed from Thread-Job table (" + job.getUID() + ")");
                }

                getJobThreadAssignments().remove(job);

                /*
                 * was in execution queue? remove this job. make sure it is not
                 * an aborted job BTW
                 */
                if (getExecutionQueue().remove(job.getUID())) {

                    if (JadePublishServer.getInstance().isVerbose()) {
                        JadeLogger.info(this, 
                            "onEndRunnable(): job removed from Execution Queue (" + job.getUID() + ")");
                    }

                    try {
                        JadeJobInfo runningJob = JadePublishServer.getInstance().getDatastore().
                            getJob(job.getUID());

                        if (runningJob != null) {
                            /* check if the job has been aborted */
                            if (!runningJob.isAborting()) {
                                /* sets the job state (in the datastore) */
                                JadeJobStateUtil.advanceJobState(runningJob, "out", 
                                    "Job Execution finished successfully");
                                JadePublishServer.getInstance().getDatastore().updateJob(runningJob);
                                if (JadePublishServer.getInstance().isVerbose()) {
                                    JadeLogger.info(this, 
                                        "onEndRunnable(): job state set to OUT (" + job.getUID() + ")");
                                }

                                /*
                                 * the persistence file is removed unless the
                                 * job is in error
                                 */
                                if (!job.isError()) { 
                                    // The XML that saveJob wrote under the persistence directory
                                    // is deleted once the job is OUT. A failed delete is only
                                    // reported and does not change the job state.
                                    try {
                                        JadeFsFacade.delete(Jade.getInstance().getPersistenceDir() 
                                            + job.getPersistenceFilename());
                                    } catch (Exception e) {
                                        JadeCodingUtil.catchException(this, "onEndRunnable", e);
                                    }
                                }
                            } else {
                                if (JadePublishServer.getInstance().isVerbose()) {
                                    JadeLogger.info(this, 
                                        "onEndRunnable(): job has been aborted, not changing state (" 
                                        + job.getUID() + ")");
                                }
                            }
                        } else {
                            if (JadePublishServer.getInstance().isVerbose()) {
                                JadeLogger.info(this, "onEndRunnable(): job not found (" + job.getUID() + ")");
                            }
                        }
                    } catch (JadeStateTransitionException e) {
                        JadeCodingUtil.assertNotAccessible(this, "onEndRunnable(JadeJobExecutionThread)",
                               e.toString());
                    }

                    /* at this point the thread is free */
                    getFreeThreads().add(thread);

                    if (JadePublishServer.getInstance().isVerbose()) {
                        JadeLogger.info(this, 
                            "onEndRunnable(): thread added to free threads (" + thread + ")");
                    }
                } else {
                    if (JadePublishServer.getInstance().isVerbose()) {
                        JadeLogger.info(this, 
                            "onEndRunnable(): job was not in Execution Queue (" + job.getUID() + ")");
                    }
                }
            } else {
                if (JadePublishServer.getInstance().isVerbose()) {
                    JadeLogger.info(this, 
                        "onEndRunnable(): thread not found in Thread-Job table (" + thread + ")");
                }
            }

            notifyAll();
        }
    }

    /**
     * This is the callback to handle runnable's error, this error has to be
     * notified to the running job by changing its state.
     * 
     * @param thread
     *            A <code>JadePublishExecutionThread</code> that ended a
     *            runnable: the thread is inserted in the free threads queue.
     * @param throwable
     *            A <code>Throwable</code> thrown when running the job
     */
    public void onRunnableError(JadePublishExecutionThread thread, Throwable throwable) 
            throws JadeJobDatastoreException {

        synchronized (this) {
            JadeJobInfo job = (JadeJobInfo) getThreadJobAssignments().remove(thread);

            if (job != null) {
                if (JadePublishServer.getInstance().isVerbose()) {
                    JadeLogger.info(this, "onRunnableError(): job removed from Thread-Job table (" + job.getUID() + ")");
                }

                getJobThreadAssignments().remove(job);

                if (JadePublishServer.getInstance().isVerbose()) {
                    JadeLogger.info(this, "onRunnableError(): processing error on job (" + job.getUID() + "): " 
                        + throwable.toString());
                }

                /* handle the error of the job */
                jobError(job.getUID(), throwable);

                /* at this point the thread is free, put this in the free thread queue */
                getFreeThreads().add(thread);

                if (JadePublishServer.getInstance().isVerbose()) {
                    JadeLogger.info(this, "onRunnableError(): thread added to free threads (" + thread + ")");
                }
            } else {
                if (JadePublishServer.getInstance().isVerbose()) {
                    JadeLogger.info(this, "onRunnableError(): thread not found in Thread-Job table (" + thread + ")");
                }
            }

            notifyAll();
        }
    }

    /**
     * This is the callback activated when a runnable starts. It does nothing.
     * 
     * @param thread
     *            A <code>JadePublishExecutionThread</code> that is starting a
     *            runnable
     */
    public void onStartRunnable(JadePublishExecutionThread thread) {
    };

    /**
     * This is the JadePublishQueue preparation for shutdown. The queue is held;
     * if jobs are still running a message is returned, otherwise the free
     * threads are stopped and the queue is interrupted.
     * 
     * @return a message if shutdown is not possible yet
     */
    public String prepareForShutdown() {
        synchronized (this) {
            // The hold state from before the shutdown is saved only on the first call. A repeated
            // call then does not record the hold set by the earlier call.
            if (wasHold == null) {
                wasHold = isHold();
            }

            hold();

            try {
                // With jobs still running, the method returns a message and does not continue. The
                // queue stays held until cancelShutdown or a later call that succeeds.
                if (numberOfRunningJobs() > 0) {
                    return "Jobs are still running in " + getName();
                }
            } catch (Exception e) {
                JadeCodingUtil.catchException(this, "prepareForShutdown()", e);
            }

            // stop the free threads
            Iterator i = getFreeThreads().iterator();
            while (i.hasNext()) {
                JadePublishExecutionThread thread = (JadePublishExecutionThread) i.next();
                thread.stop();
            }

            // then clear this list.
            getFreeThreads().clear();

            // Only free threads are stopped here, and the dispatch loop is then asked to end.
            interrupt();

            return super.prepareForShutdown();
        }
    }

    /**
     * This is the release method for the queue. Queue cannot
     * be held and released at the same time, last command issued has always an
     * effect.
     */
    public void release() {
        // The flag is set before taking the lock. The last call to hold() or release() wins.
        hold = false;
        synchronized (this) {
            notifyAll();
        }
    }

    /**
     * Release a held job: its state is set to released and it is re-inserted
     * in the waiting queue
     *
     * @param jobUID
     *            The UID of the job to be released
     * @exception JadePublishJobNotInWaitingQueueException
     *                Thrown if the job is not in the waiting queue
     * @exception JadeJobDatastoreException
     *                Thrown if the datastore is not accessible
     * @exception JadeStateTransitionException
     *                Thrown if the state of the job cannot be changed properly
     */
    public JadeJobInfo releaseJob(String jobUID) 
        throws JadePublishJobNotInWaitingQueueException, JadeJobDatastoreException, 
            JadeStateTransitionException {

        JadeJobInfo releasedJob = null;
        
        if (!JadeStringUtil.isBlank(jobUID)) {
            synchronized (this) {
                // Only a waiting job can be released. A job that is not held is returned
                // unchanged, and the held counter is not lowered.
                if (getWaitingQueue().contains(jobUID)) {
                    /* 1st: Retrieve the job from datastore */
                    releasedJob = JadePublishServer.getInstance().getDatastore().getJob(jobUID);
                    if (releasedJob == null) {
                        throw new JadePublishJobNotInWaitingQueueException(jobUID);
                    }

                    /* 2nd: Change the hold attribute */
                    if (releasedJob.isHold()) {
                        getWaitingQueue().remove(jobUID);

                        /* 3rd: Change its state */
                        JadeJobStateUtil.advanceJobState(releasedJob, "released", 
                            "Release Job");
                        JadePublishServer.getInstance().getDatastore().updateJob(releasedJob);
                        getWaitingQueue().add(jobUID);
                        notifyAll();

                        // Lowering the counter here keeps getNumberOfReleasedJobs equal to the
                        // waiting jobs that are not held.
                        numberOfHoldJobs--;
                    }
                } else {
                    throw new JadePublishJobNotInWaitingQueueException(jobUID);
                }
            }
        }

        return releasedJob;
    }

    /**
     * Remove a job from the queue and from the datastore, it can be done only
     * if the queue is not currently running the job
     *
     * @param jobUID The UID of the job to be removed
     *
     * @exception JadePublishJobRunningException
     *                Thrown if the job is in the execution queue
     * @return JadeJob The <code>JadeJobInfo</code> of the job been
     *                 removed, NULL if the job was not found
     * @exception JadeJobDatastoreException
     *                         Thrown if the job persistence has problems
     * @exception JadePublishJobNotInQueueException
     *                         Thrown if the job is not in the queue
     */
    public JadeJobInfo removeJob(String jobUID) 
        throws JadePublishJobRunningException, JadeJobDatastoreException, 
        JadePublishJobNotInQueueException {

        JadeJobInfo info = null;
        
        synchronized (this) {
            JadeJobInfo removedJob = null;

            // A job in execution cannot be removed. A job missing from the datastore returns null
            // and changes nothing.
            if (getExecutionQueue().contains(jobUID)) {
                throw new JadePublishJobRunningException(jobUID);
            }

            removedJob = JadePublishServer.getInstance().getDatastore().getJob(jobUID);
            if (removedJob != null) {
                // check if the job is in this queue
                if (!removedJob.getJobDefinition().getQueueName().equals(
                        getName())) {
                    throw new JadePublishJobNotInQueueException(jobUID, getName());
                }

                if (getWaitingQueue().remove(jobUID) && removedJob.isHold()) {
                    numberOfHoldJobs--;
                }
                // The job is deleted from the datastore as well as from the waiting queue.
                JadePublishServer.getInstance().getDatastore().removeJob(jobUID);
            }
            
            info = removedJob;
        }

        return info;
    }

    /**
     * Restarts the queue, this is a "stop()" followed by a "release()"
     */
    public void restart() {
        stop();
        release();
    }

    /**
     * This method restores a queue reconstructing it from a "living" datastore.
     */
    private void restoreQueue() {
        synchronized (this) {
            boolean queueWasHold = isHold();

            try {
                /* 
                 * the queue is set in hold so that jobs are not started
                 * while the queue is restored...
                 */
                hold();

                numberOfHoldJobs = 0;

                JadeJobInfo[] list = JadePublishServer.getInstance().getDatastore().listJobs(getName(), null);

                if (list != null) {
                    int numberOfRemovedJobs = 0;
                    // compute the date of the oldest job to keep
                    long lastKeptDate = Long.MAX_VALUE;

                    // The cutoff is midnight, local time, keepDays before now. For example, with
                    // keepDays 3, a restore on day 10 at 15:00 keeps finished jobs that ended
                    // after 00:00 on day 7. With keepDays 0 or less, the cutoff stays
                    // Long.MAX_VALUE, so no finished job passes the test below and all of them are
                    // removed.
                    if (JadePublishServer.getInstance().getKeepDays() > 0) {
                        Calendar cal = Calendar.getInstance();
                        // getKeepDays() is multiplied by a long constant, so the product is
                        // computed in long arithmetic and cannot overflow int. For example, 3 days
                        // is 259,200,000 ms.
                        cal.setTime(new Date(JadeDateUtil.now()
                                - JadePublishServer.getInstance().getKeepDays() * MILLIS_IN_ONE_DAY));
                        /* set begin of that day */
                        cal.set(Calendar.HOUR_OF_DAY, 0);
                        cal.set(Calendar.MINUTE, 0);
                        cal.set(Calendar.SECOND, 0);
                        cal.set(Calendar.MILLISECOND, 0);

                        lastKeptDate = cal.getTime().getTime();
                    }

                    // iterate through the job list
                    for (int i = 0; i < list.length; i++) {
                        JadeJobInfo job = list[i];

                        /*
                         * Jobs that are neither released nor held are
                         * finished jobs
                         */
                        if (!job.getCurrentState().equalsIgnoreCase("released")
                            && !job.getCurrentState().equalsIgnoreCase("hold")) {

                            // No thread runs any job during a restore. A job found running or
                            // aborted was therefore cut off, and it is closed as ERROR with a
                            // fatal message.
                            if (job.getCurrentState().equalsIgnoreCase("running")
                                || job.getCurrentState().equalsIgnoreCase("aborted")) {
                                // the job is not finished: set the state to error
                                JadeJobStateUtil.advanceJobState(job, "error", 
                                        "Job has been killed during shutdown");
                                job.setFatalErrorMessage("Job has been killed during shutdown");
                                JadePublishServer.getInstance().getDatastore().updateJob(job);
                            }

                            /*
                             * keep the job only if it ended after the last
                             * kept date, otherwise remove it and its document
                             */
                            if (job.getEndTime() > lastKeptDate) {
                                synchronized (this) {
                                  getFinishedQueue().add(job.getUID());
                                }
                            } else {
                                // remove the job from the datastore
                                JadePublishServer.getInstance().getDatastore().removeJob(job.getUID());
                                numberOfRemovedJobs++;
                                try {
                                    JadePublishJobDefinition publishJob = (JadePublishJobDefinition) job.getJobDefinition();

                                    JadeFsFacade.delete(publishJob.getDocumentInfo().getCurrentPathName());
                                } catch (Exception e) {
                                    JadeCodingUtil.catchException(this, "_restoreQueue()", e);
                                }
                            }
                        } else {
                            //the job is released or held: add in the waiting queue
                            synchronized (this) {
                                // Both released and held jobs go back to the waiting queue. The
                                // dispatch loop only starts the released ones.
                                getWaitingQueue().add(job.getUID());
                                if (job.isHold()) {
                                    numberOfHoldJobs++;
                                }
                            }
                        }
                    }

                    if (JadePublishServer.getInstance().isVerbose()) {
                        JadeLogger.info(this, "queue restored: " + getName());
                        JadeLogger.info(this, "- number of jobs in waiting queue:" + getWaitingQueue().size());
                        JadeLogger.info(this, "- number of jobs in finished queue:" + getFinishedQueue().size());
                    }

                    if (JadePublishServer.getInstance().isVerbose()) {
                        JadeLogger.info(this, numberOfRemovedJobs + " jobs removed from the datastore");
                    }
                }
            } catch (Exception e) {
                // Any failure during the rebuild is only logged. The hold state is still restored
                // afterwards.
                JadeLogger.warn(this, e);
            }

            if (!queueWasHold) {
                release();
            }
        }
    }

    /**
     * This is the method of the queue thread, it dispatches the released jobs
     * to the execution threads
     */
    public void run() {
        // wait until Jade has been started
        try {
            // Dispatch waits until Jade is started, checking once per START_TIMEOUT_MS. An
            // interrupt during this wait ends run() without creating any thread.
            while (!Jade.isStarted()) {
                Thread.sleep(START_TIMEOUT_MS);
            }
        } catch (InterruptedException e) {
            return;
        }

        try {
            // create threads and set running to TRUE
            if (isCreateThreadsOnStartup()) {
                createThreads();
            }

            running = true;

            // Thread.interrupted() clears the interrupt flag of this thread. The later check uses
            // isInterrupted(), which leaves it set. Either the interrupted field or a thread
            // interrupt ends the loop.
            while (!isInterrupted() && !Thread.interrupted()) {
                // wait if there is no slot or no job to do
                if (numberOfRunningJobs() >= getMaxConcurrentJobs() || getNumberOfReleasedJobs() == 0) {
                    /* wait */
                    try {
                        Thread.sleep(JadePublishServer.getInstance().getTimeout());
                    } catch (InterruptedException e) {
                        if (JadePublishServer.getInstance().isVerbose()) {
                            JadeLogger.info(this, "interrupted");
                        }

                        interrupt();
                    }
                }

                // When held, the loop keeps polling but starts nothing. Jobs already running go on
                // until they end.
                if (!isInterrupted() && !Thread.currentThread().isInterrupted() && !isHold()) {
                    // try to run the next job
                    synchronized (this) {
                        int nbRunning = numberOfRunningJobs();
                        int maxConcurrent = getMaxConcurrentJobs();
                        int nbReleased = getNumberOfReleasedJobs();
                        
                        // A job is started only when a slot is free and at least one waiting job
                        // is not held. The queue lock is held for the whole pass, so no callback
                        // can change the queues in between. At most one job is started per pass,
                        // because jobStarted ends the scan. The outer loop then comes back for the
                        // next job.
                        if ((nbRunning < maxConcurrent) && (nbReleased > 0)) {
                            boolean jobStarted = false;
                            ListIterator iter = waitingQueueIterator();

                            while (iter.hasNext() && !jobStarted && !isInterrupted()) {
                                String jobUID = (String) iter.next();
                                JadeJobInfo job = JadePublishServer.getInstance().getDatastore().getJob(jobUID);
                                if (job != null) {
                                    // check if the job is released
                                    if (job.isReleased()) {
                                        if (JadePublishServer.getInstance().isVerbose()) {
                                            JadeLogger.info(this, "released job found (" + job.getUID() + ")");
                                        }

                                        try {
                                            // look for a free thread
                                            JadePublishExecutionThread freeThread = null;

                                            // The thread at the head of the free list is reused. A
                                            // new one is created only when the list is empty.
                                            if (getFreeThreads().size() > 0) {
                                                freeThread = (JadePublishExecutionThread) getFreeThreads().remove(0);
                                            }

                                            // if there's no free thread
                                            if (freeThread == null) {
                                                // create a new thread
                                                freeThread = createThread();
                                                if (JadePublishServer.getInstance().isVerbose()) {
                                                    JadeLogger.info(this, "new Thread created (" + freeThread + ")");
                                                }
                                            } else {
                                                if (JadePublishServer.getInstance().isVerbose()) {
                                                    JadeLogger.info(this, "free Thread found and removed from Free Threads (" + freeThread + ")");
                                                }
                                            }

                                            if (freeThread != null) {
                                                // Threads made by createThread() in this loop are
                                                // not started yet, while those made by
                                                // createThreads() were started at creation. Only
                                                // threads that are not alive get started here.
                                                if (!freeThread.isAlive()) {
                                                    freeThread.start();
                                                }

                                                if (!isInterrupted()) {
                                                    // The runnable is built before startJob on purpose.
                                                    // If building fails, the job is still only in the
                                                    // waiting queue, so iter.remove() plus jobError
                                                    // takes it out cleanly and it never enters the
                                                    // execution queue.
                                                    Runnable runnable = createRunnable(job.getJobDefinition(), jobUID); 

                                                    if (!isInterrupted()) {
                                                        // startJob must run before execute(). Then the
                                                        // thread-job tables already hold the job when the
                                                        // end or error callback of this thread comes in.
                                                        // Those callbacks block on this same lock until this
                                                        // pass is done.
                                                        startJob(jobUID, freeThread);
                                                        if (JadePublishServer.getInstance().isVerbose()) {
                                                            JadeLogger.info(this, 
                                                                "job started (" + job.getUID() + ")...");
                                                        }
                                                            
                                                        freeThread.execute(runnable);

                                                        if (JadePublishServer.getInstance().isVerbose()) {
                                                            JadeLogger.info(this, 
                                                                "job attached to thread (" + job.getUID()
                                                                + ", " + freeThread + ")");
                                                        }

                                                        jobStarted = true;
                                                    }
                                                }
                                            }
                                        } catch (InterruptedException e) {
                                            // An interrupt during dispatch ends the loop by
                                            // setting the interrupted flag.
                                            interrupt();
                                        } catch (ClassNotFoundException e) {
                                            // A job that cannot be built is taken out of the
                                            // waiting queue through the iterator. A plain remove()
                                            // here would break the running iteration. jobError
                                            // then marks it or copies it to an error queue.
                                            iter.remove();
                                            jobError(jobUID, e);
                                        } catch (JadeJobDefinitionMissingException e) {
                                            iter.remove();
                                            jobError(jobUID, e);
                                        } catch (JadePublishJobInitializationException e) {
                                            iter.remove();
                                            jobError(jobUID, e);
                                        } catch (JadePublishJobNotRunnableException e) {
                                            iter.remove();
                                            jobError(jobUID, e);
                                        }
                                    }
                                } else {
                                    JadeLogger.warn(this, "job " + jobUID + " not found in datastore");
                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            JadeLogger.error(this, e);
            // Any other exception is logged and rethrown as an Error. The finally block still
            // closes the threads first.
            throw new Error(e.toString());
        } finally {
            // cleanup everything
            closeThreads();
            reset();

            running = false;
            interrupted = false;
        }
    }

    /**
     * This method returns the list of running jobs
     *
     * @return A <code>List</code> containing <code>JadeJobInfo</code>
     *         instances
     *
     * @exception JadeJobDatastoreException
     *                if there is a problem with the job persistence while
     *                getting data
     */
    public List runningJobs() throws JadeJobDatastoreException {
        List jobs = new LinkedList();

        // The execution queue is read under the lock, so callbacks cannot change it during the
        // loop.
        synchronized (this) {
            Iterator iter = getExecutionQueue().iterator();
            while (iter.hasNext()) {
                String jobUID = (String) iter.next();

                jobs.add(JadePublishServer.getInstance().getDatastore().getJob(jobUID));
            }
        }

        return jobs;
    }

    /**
     * This method save a job into the XML format
     *
     * @param job
     *            The JadeJob to be saved
     */
    private void saveJob(final JadeJobInfo job) {
        JadePublishJobDefinition publishJob;

        // Only publish job definitions are written. Any other definition is not persisted at all.
        if (JadePublishJobDefinition.class.isAssignableFrom(job.getJobDefinition().getClass())) {
            try {
                publishJob = (JadePublishJobDefinition) job.getJobDefinition();
                // prefix the filename with "publish-" and replace its
                // extension with "_gp" so that it can be recognized as
                // a file containing a JadeJob
                job.setPersistenceFilename(JadeFilenameUtil.replaceExtension(
                    "publish-" + publishJob.getDocumentInfo().getCurrentFileName(), "_gp"));

                String xmlFilename = Jade.getInstance().getPersistenceDir() + job.getPersistenceFilename();

                FileOutputStream out = null;

                // The stream is closed in finally, so a failed marshall leaves no open file.
                // Failures are only logged, and the caller still queues the job.
                try {
                    out = new FileOutputStream(xmlFilename);

                    JadeMarshaller.getInstance().marshall(publishJob, out);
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
    }

    /**
     * This method defines the name of a queue
     *
     * @param newName
     *            The name of the queue
     */
    public void setName(String newName) {
        if (newName != null) {
            // Names are stored in lower case. Queue names inside jobs are compared with equals, so
            // they must use this form. For example, "Default" is stored as "default".
            newName = newName.toLowerCase();
        }

        name = newName;
    }

    /**
     * This method defines the type of the queue
     *
     * @param type
     *            The type of the queue
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * This method shuts down the queue
     * 
     */
    public void shutdown() {
        synchronized (this) {
            super.shutdown();
        }
    }

    /**
     * This method starts the queue and restores it from the datastore
     *
     * @exception JadeInitializationException
     *           Thrown if the service cannot be started
     */
    public void start() throws JadeInitializationException {
        synchronized (this) {
            // Restoring runs inside the same lock as the service start. No other call on this
            // queue sees a half-restored state.
            super.start();
            restoreQueue();
        }
    }

    /**
     * Starts a job and move it to the execution queue
     * (put it in the datastore and in the execution queue)
     *
     * @param jobUID
     *            A String containing the UID of the job
     * @param thread
     *            A <code>JadePublishExecutionThread</code> belonging to this
     *            queue
     * @exception JadeJobDatastoreException
     *                Thrown if there a problem with the job persistence
     */
    private void startJob(String jobUID, JadePublishExecutionThread thread) 
            throws JadeJobDatastoreException {
        if (!JadeStringUtil.isBlank(jobUID)) {
            JadeJobInfo job = JadePublishServer.getInstance().getDatastore().getJob(jobUID);

            if (job != null) {
                synchronized (this) {
                    // Nothing is done unless the job was still waiting. This keeps a job from
                    // being registered twice or after it was removed.
                    if (getWaitingQueue().remove(job.getUID())) {
                        if (JadePublishServer.getInstance().isVerbose()) {
                            JadeLogger.info(this, "_startJob(): job removed from Waiting Queue (" 
                                + job.getUID() + ")");
                        }

                        // Both maps are kept as mirrors: thread to job here, and job to thread
                        // below. The callbacks remove both entries, and numberOfRunningJobs counts
                        // the job-thread side.
                        getThreadJobAssignments().put(thread, job);
                        if (JadePublishServer.getInstance().isVerbose()) {
                            JadeLogger.info(this, 
                                "_startJob(): thread added to Thread-Job table (" + thread + ")");
                        }
                        // If the RUNNING transition is refused, the job is set to ERROR. It is
                        // still recorded as executing with its thread, so the end callback of that
                        // thread frees it as usual.
                        try {
                            /* set the job state (datastore) */
                            JadeJobStateUtil.advanceJobState(job, "running", 
                                "job state set to RUNNING");
                            JadePublishServer.getInstance().getDatastore().updateJob(job);

                            if (JadePublishServer.getInstance().isVerbose()) {
                                JadeLogger.info(this, 
                                    "_startJob(): job state set to RUNNING (" + job.getUID() + ")");
                            }
                        } catch (JadeStateTransitionException xEx) {
                            try {
                                JadeJobStateUtil.advanceJobState(job, "error", 
                                    xEx.toString());
                                JadePublishServer.getInstance().getDatastore().updateJob(job);

                                if (JadePublishServer.getInstance().isVerbose()) {
                                    JadeLogger.warn(this, 
                                        "_startJob(): job state set to ERROR (" + job.getUID() + "): " 
                                        + xEx.toString());
                                }
                            } catch (JadeStateTransitionException xEx2) {
                                JadeCodingUtil.assertNotAccessible(this, 
                                    "_startjob(String, JadePublishExecutionThread)", xEx2.toString());
                            }

                        }

                        getExecutionQueue().add(job.getUID());
                        if (JadePublishServer.getInstance().isVerbose()) {
                            JadeLogger.info(this, 
                                "_startJob(): job added to Execution Queue (" + job.getUID() + ")");
                        }

                        getJobThreadAssignments().put(job, thread);
                        if (JadePublishServer.getInstance().isVerbose()) {
                            JadeLogger.info(this, 
                                "_startJob(): job added to Job-Thread table (" + job.getUID() + ")");
                        }
                    }
                }
            }
        }
    }

    /**
     * This is the stop method for a queue, it holds the queue, closes all the
     * threads, restores the queue and recreates the threads if they are
     * created on startup.
     */
    public void stop() {
        // The queue stays held after stop(). restart() adds the release.
        hold();

        // closeThreads empties only the in-memory queues and leaves the datastore as is.
        // restoreQueue then rebuilds the queues from the datastore.
        closeThreads();
        restoreQueue();

        if (isCreateThreadsOnStartup()) {
            createThreads();
        }
    }

    /**
     * This method returns the name of the queue
     *
     * @return String The name of the queue
     */
    public String toString() {
        return getName();
    }

    /**
     * Computes the total number of jobs (waiting jobs + running jobs + finished jobs)
     *
     * @return int the number
     */
    public int totalNumberOfJobs() throws JadeJobDatastoreException {
        // The waiting and running counts come from memory, while the finished count is read from
        // the datastore.
        return numberOfWaitingJobs() + numberOfRunningJobs() + numberOfFinishedJobs();
    }

    /**
     * Lists the waiting jobs
     *
     * @exception JadeJobDatastoreException
     *                Thrown if there is a problem with the job persistence
     */
    public List waitingJobs() throws JadeJobDatastoreException, Exception {
        List jobs = new LinkedList();

        // The waiting queue is read under the lock, so dispatch cannot change it during the loop.
        synchronized (this) {
            ListIterator iter = waitingQueueIterator();
            while (iter.hasNext()) {
                String jobUID = (String) iter.next();

                jobs.add(JadePublishServer.getInstance().getDatastore().getJob(jobUID));
            }
        }
        return jobs;
    }

    /**
     * This method gets an iterator on the waiting queue
     * 
     * @return ListIterator The <code>ListIterator</code> for the waiting queue
     */
    protected ListIterator waitingQueueIterator() {
        return getWaitingQueue().listIterator();
    }
}
