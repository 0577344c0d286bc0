package brisaren.jade.job.server;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.client.xml.JadeXmlUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.fs.JadeFsFacade;
import brisaren.jade.fs.message.JadeFsFileInfo;
import brisaren.jade.job.exception.JadeJobQueueAlreadyExistsException;
import brisaren.jade.job.exception.JadeJobQueueNotFoundException;
import brisaren.jade.job.exception.JadeJobThreadNotReadyException;
import brisaren.jade.job.message.JadeJobDefinition;
import brisaren.jade.job.message.JadeJobInfo;
import brisaren.jade.job.message.JadeJobServerInfo;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.patterns.JadeServiceContainer;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Job server managing the job queues, each one executed by its own thread.
 * 
 * @see JadeServiceContainer
 */
public final class JadeJobServer extends JadeServiceContainer {

    private static final String DATASTORE = "datastore";

    /**
     * The system queue runs at most this many jobs at once.
     */
    private static final int DEFAULT_SYSTEM_QUEUE_CONCURRENT_JOBS = 3;

    /**
     * Polling interval in milliseconds for the execution threads. The "timeout" property overrides
     * it.
     */
    private static final long DEFAULT_TIMEOUT = 100;

    /**
     * Appended to each queue's thread name and incremented per added queue. The first queue,
     * "system", gets thread suffix "system-1".
     */
    static private int jobQueueThreadCounter = 1;

    private static final String KEEP_DAYS = "keep.days";

    public static final String PERSISTENCE_JOBS_EXTENSION = "ser";
    public static final String PERSISTENCE_JOBS_PREFIX = "job-";

    public static final String PERSISTENCE_RUNNING_JOBS_EXTENSION = "job";

    private static JadeJobServer singleton = null;

    private static final String TIMEOUT = "timeout";

    static {
        // Created eagerly when the class is loaded.
        singleton = new JadeJobServer();
    }

    /**
     * Returns the single instance of the server.
     * 
     * @return the server instance
     */
    public static JadeJobServer getInstance() {
        return singleton;
    }

    private boolean alive = false;

    /**
     * Replaced only when the "datastore" property names another class.
     */
    private JadeJobDatastore datastore = new JadeJobDatastoreMemory();

    private Map jobQueueThreads = new HashMap();

    /**
     * Read only when a datastore class is configured, otherwise it stays 0.
     */
    private int keepDays = 0;

    private long timeout = DEFAULT_TIMEOUT;

    /**
     * Creates a new JadeJobServer object.
     */
    private JadeJobServer() {
        super();
        nodeComponents = "queues";
        nodeComponent = "queue";
        componentName = "QUEUE";
        defaultClassName = JadeJobQueue.class.getName();
    }

    /**
     * Add a new job to a queue.
     * 
     * @param jobDefinition
     *            the job to execute, on the queue it names or on the system queue
     * 
     * @return the <code>JadeJobInfo</code> of the added job
     * 
     * @throws Exception
     *             if an error occured
     */
    public JadeJobInfo addJob(JadeJobDefinition jobDefinition) throws Exception {
        // The queue name comes from the definition. A null definition is routed to the system
        // queue.
        return addJob(jobDefinition, (jobDefinition != null ? jobDefinition.getQueueName() : null));
    }

    /**
     * Add a new job to a queue.
     * 
     * @param jobDefinition
     *            the job to execute
     * @param queueName
     *            the name of the queue
     * 
     * @return the <code>JadeJobInfo</code> of the added job
     * 
     * @throws Exception
     *             if an error occured
     */
    public JadeJobInfo addJob(JadeJobDefinition jobDefinition, String queueName) throws Exception {
        JadeJobQueue queue = null;

        // A blank name selects the system queue.
        if (JadeStringUtil.isBlank(queueName)) {
            queue = getSystemJobQueue();
        } else {
            queue = getJobQueue(queueName);
        }

        if (queue != null) {
            JadeJobInfo job = queue.addJob(jobDefinition);

            if (isVerbose()) {
                JadeLogger.info(this, "Job " + job.getUID() + " added to the queue " + queue.getName());
            }

            return job;
        } else {
            throw new JadeJobQueueNotFoundException(queueName);
        }
    }

    /**
     * Add an existing job to a queue.
     * 
     * @param job
     *            the job to add
     * @param queueName
     *            the name of the queue, the system queue if null
     * @return the added job
     * @throws Exception
     *             if an error occured
     */
    protected JadeJobInfo addJob(JadeJobInfo job, String queueName) throws Exception {
        JadeJobQueue queue = null;

        // Unlike the public overload, only null selects the system queue here. Any other name is
        // looked up as given.
        if (queueName == null) {
            queue = getSystemJobQueue();
        } else {
            queue = getJobQueue(queueName);
        }

        if (queue != null) {
            queue.addJob(job);

            if (getInstance().isVerbose()) {
                JadeLogger.info(this, "Job " + job.getUID() + " added to the queue " + queue.getName());
            }

            return job;
        } else {
            throw new JadeJobQueueNotFoundException(queueName);
        }
    }

    /**
     * Add a new Job queue to this server.
     * 
     * @param jobQueue
     *            the jobQueue to add
     * 
     * @throws JadeJobQueueAlreadyExistsException
     *             if the queue was already added to the server
     * @throws JadeJobThreadNotReadyException
     *             declared for callers
     * @throws InterruptedException
     *             if the execution thread is interrupted
     */
    public void addJobQueue(JadeJobQueue jobQueue) throws JadeJobQueueAlreadyExistsException,
            JadeJobThreadNotReadyException, InterruptedException {
        if (jobQueue == null) {
            throw new NullPointerException("Cannot add a NULL job queue");
        }

        // Queue names are unique per server. A duplicate raises an exception instead of replacing
        // the running thread.
        if (!getJobQueueThreads().containsKey(jobQueue.getName().toLowerCase())) {
            JadeJobExecutionThread jobQueueExecutionThread = new JadeJobExecutionThread(jobQueue.getName() + "-"
                    + jobQueueThreadCounter++);
            // Before start() no target is running, so execute() sets the queue at once. The thread
            // runs it as soon as Jade is started.
            jobQueueExecutionThread.execute(jobQueue);
            jobQueueExecutionThread.start();
            // Registered only after the thread started. A failure in execute() leaves no entry.
            getJobQueueThreads().put(jobQueue.getName().toLowerCase(), jobQueueExecutionThread);
        } else {
            throw new JadeJobQueueAlreadyExistsException(jobQueue);
        }
    }

    /**
     * Cancels the shutdown of all the queues.
     * 
     * @see JadeServiceContainer#cancelShutdown()
     */
    public void cancelShutdown() {
        // Does nothing before start() or after shutdown().
        if (!isAlive()) {
            return;
        }

        Iterator i = jobQueuesNamesIterator();

        while (i.hasNext()) {
            String jobQueueName = (String) i.next();
            JadeJobQueue jobQueue = getJobQueue(jobQueueName);

            if (jobQueue != null) {
                jobQueue.cancelShutdown();
            }
        }

        super.cancelShutdown();
    }

    /**
     * Find jobs added to the given queue.
     * 
     * @param queueName
     *            the name of the queue
     * @param state
     *            the state of the jobs
     * 
     * @return the jobs found in the datastore
     * 
     * @throws Exception
     *             if an error occured
     */
    public JadeJobInfo[] findJobs(String queueName, String state) throws Exception {
        return getDatastore().listJobs(queueName, new String[] { state });
    }

    /**
     * Returns the datastore.
     * 
     * @return JadeJobDatastore
     */
    public JadeJobDatastore getDatastore() {
        return datastore;
    }

    /**
     * Returns the job queue identified by the given name.
     * 
     * @param jobQueueName
     *            the name of the queue
     * 
     * @return the job queue identified by the given name
     */
    public JadeJobQueue getJobQueue(String jobQueueName) {
        if (jobQueueName == null) {
            return null;
        }

        // The name is lower-cased before lookup, so "System" finds the "system" queue.
        JadeJobExecutionThread jobQueueExecutionThread = (JadeJobExecutionThread) getJobQueueThreads().get(
                jobQueueName.toLowerCase());

        if (jobQueueExecutionThread != null) {
            // A queue is the runnable of its execution thread. The thread map is the only registry
            // of queues.
            return (JadeJobQueue) jobQueueExecutionThread.getRunnable();
        } else {
            return null;
        }
    }

    /**
     * Returns the jobQueueThreads.
     * 
     * @return Map
     */
    private Map getJobQueueThreads() {
        return jobQueueThreads;
    }

    /**
     * Returns the keepDays.
     * 
     * @return int
     */
    public int getKeepDays() {
        return keepDays;
    }

    /**
     * Returns the name of the server.
     * 
     * @return the server name
     */
    public String getName() {
        // Always the fixed text of toString().
        return getInstance().toString();
    }

    /**
     * Returns the server info.
     * 
     * @return <code>JadeJobServerInfo</code> instance containing this server's informations.
     */
    public JadeJobServerInfo getServerInfo() {
        JadeJobServerInfo serverInfo = new JadeJobServerInfo();
        serverInfo.setNumberOfQueues(numberOfQueues());
        serverInfo.setQueueNames(jobQueuesNames());
        serverInfo.setServerName(getName());
        serverInfo.setAlive(isAlive());

        return serverInfo;
    }

    /**
     * Returns the default system job queue.
     * 
     * @return the default system job queue
     */
    public JadeJobQueue getSystemJobQueue() {
        return getJobQueue("system");
    }

    /**
     * Returns the timeout.
     * 
     * @return long
     */
    public long getTimeout() {
        return timeout;
    }

    /**
     * Reads the timeout, datastore and keep.days properties of the given node.
     * 
     * @param node
     *            the configuration node
     * @throws JadeInitializationException
     *             if the datastore cannot be created
     * @see JadeServiceContainer#initialize(Node)
     */
    public synchronized void initialize(Node node) throws JadeInitializationException {
        if (node == null) {
            return;
        }

        // The container's own settings are read first, then the properties of this node.
        super.initialize(node);

        // recupere les proprietes de l'element
        Properties properties = null;

        switch (node.getNodeType()) {
        case Node.ELEMENT_NODE: {
            Element element = (Element) node;

            properties = JadeXmlUtil.readPropertyNodes(element.getChildNodes());

            break;
        }

        default:
            break;
        }

        if (properties != null) {
            // Parsed with DEFAULT_TIMEOUT as the fallback.
            timeout = JadeStringUtil.parseLong(properties.getProperty(TIMEOUT), DEFAULT_TIMEOUT);

            if (!Jade.isSilent()) {
                JadeLogger.info(this, "    - " + TIMEOUT + "=" + getTimeout());
            }

            String datastoreClassname = properties.getProperty(DATASTORE);

            if (!JadeStringUtil.isBlank(datastoreClassname)) {
                try {
                    // The class needs an accessible no-argument constructor. Any failure,
                    // including a class that is not a JadeJobDatastore, aborts initialization.
                    datastore = (JadeJobDatastore) Class.forName(datastoreClassname).newInstance();

                    if (!Jade.isSilent()) {
                        JadeLogger.info(this, "    - " + DATASTORE + "=" + datastore.getClass().getName());
                    }

                    // keep.days is read only together with a configured datastore.
                    keepDays = JadeStringUtil.parseInt(properties.getProperty(KEEP_DAYS), 0);

                    if (!Jade.isSilent()) {
                        JadeLogger.info(this, "    - " + KEEP_DAYS + "=" + getKeepDays());
                    }
                } catch (Exception e) {
                    throw new JadeInitializationException(e);
                }
            }
        }
    }

    /**
     * Returns the alive state.
     * 
     * @return boolean
     */
    public boolean isAlive() {
        return alive;
    }

    /**
     * Returns the names of the queues.
     * 
     * @return the queue names
     */
    public List jobQueuesNames() {
        Set names = getJobQueueThreads().keySet();
        // A copy, so callers can change the list without touching the registry.
        List<Object> queueNames = new LinkedList<Object>();

        for (Iterator iter = names.iterator(); iter.hasNext();) {
            queueNames.add(iter.next());
        }
        return queueNames;
    }

    /**
     * Returns an iterator over the names of the queues.
     * 
     * @return the queue names iterator
     */
    public Iterator jobQueuesNamesIterator() {
        return getJobQueueThreads().keySet().iterator();
    }

    /**
     * Restores jobs serialized in the persistence directory. Each matching file is read, deleted,
     * recorded in the datastore and put back in its queue, in the order Collections.sort gives the
     * file infos.
     */
    private void loadJobs() {
        try {
            int numberOfRestoredJobs = 0;

            List files = JadeFsFacade.getFolderChildrenInfo(Jade.getInstance().getPersistenceDir());
            Collections.sort(files);

            if (files != null) {
                for (Iterator iter = files.iterator(); iter.hasNext();) {
                    JadeFsFileInfo file = (JadeFsFileInfo) iter.next();

                    // Only names ending in "ser" are read. Files with the "job" extension are left
                    // untouched.
                    if ((file.getUri() != null) && (file.getUri().endsWith(PERSISTENCE_JOBS_EXTENSION))) {
                        ObjectInputStream in = null;

                        try {
                            in = new ObjectInputStream(new FileInputStream(file.getUri()));
                            JadeJobInfo job = (JadeJobInfo) in.readObject();
                            // The file is deleted right after reading, before queueing, so a job
                            // that fails later is not read again at the next start.
                            JadeFsFacade.delete(file.getUri());
                            JadeJobQueue queue = null;

                            if (JadeStringUtil.isBlank(job.getJobDefinition().getQueueName())) {
                                queue = getSystemJobQueue();
                            } else {
                                queue = getJobQueue(job.getJobDefinition().getQueueName());
                            }

                            // When the named queue does not exist, the job is dropped but still
                            // counted as restored.
                            if (queue != null) {
                                if (isVerbose()) {
                                    JadeLogger.info(this, "Adding a job to the queue:" + queue.getName());
                                }

                                if (isVerbose()) {
                                    JadeLogger.info(this, "job properties:");
                                    JadeLogger.info(this, "- class=" + job.getJobDefinition().getRunnableClassName());
                                    JadeLogger.info(this, "- ownerId=" + job.getJobDefinition().getOwnerID());
                                    JadeLogger.info(this, "- UID=" + job.getUID());
                                }

                                if (isVerbose()) {
                                    JadeLogger.info(this,
                                            "Adding job " + job.getUID() + " to the queue: " + queue.getName());
                                }

                                // Recorded in the datastore before it is queued.
                                getInstance().getDatastore().addJob(job);
                                job = queue.addJob(job);

                                if (isVerbose()) {
                                    JadeLogger.info(this, "Job " + job.getUID() + " added to the queue: "
                                            + queue.getName());
                                }
                            }

                            numberOfRestoredJobs++;
                        } catch (Exception e) {
                            // An unreadable file is deleted so it does not fail again at every
                            // start.
                            JadeLogger.warn(this, "Could not load job from " + file.getUri() + " : " + e.toString());
                            JadeFsFacade.delete(file.getUri());
                        } finally {
                            if (in != null) {
                                try {
                                    in.close();
                                } catch (Exception e) {
                                    JadeCodingUtil.catchException(this, "_loadJobs", e);
                                }
                            }
                        }
                    }
                }
            }

            if ((numberOfRestoredJobs > 0) && (!Jade.isSilent())) {
                JadeLogger.info(this, "  -> " + numberOfRestoredJobs + " jobs restored");
            }
        } catch (Exception e) {
            JadeLogger.warn(this, e);
        }
    }

    /**
     * Returns the number of queues registered with this server.
     * 
     * @return the number of queues registered with this server
     */
    public int numberOfQueues() {
        return getJobQueueThreads().size();
    }

    /**
     * Prepares all the queues for shutdown.
     * 
     * @return the first message returned by a queue, otherwise the one of the container
     * @see JadeServiceContainer#prepareForShutdown()
     */
    public String prepareForShutdown() {
        if (!isAlive()) {
            return null;
        }

        // The first non-null message from a queue is returned at once. The remaining queues are
        // not asked.
        Iterator i = jobQueuesNamesIterator();

        while (i.hasNext()) {
            String jobQueueName = (String) i.next();
            JadeJobQueue jobQueue = getJobQueue(jobQueueName);

            if (jobQueue != null) {
                String message = jobQueue.prepareForShutdown();

                if (message != null) {
                    return message;
                }
            }
        }

        return super.prepareForShutdown();
    }

    /**
     * Sets the alive state.
     * 
     * @param alive
     *            the alive state
     */
    private void setAlive(boolean alive) {
        this.alive = alive;
    }

    /**
     * Stops all the queues and shuts down the server.
     */
    public void shutdown() {
        if (!isAlive()) {
            return;
        }

        Iterator i = jobQueuesNamesIterator();

        while (i.hasNext()) {
            String jobQueueName = (String) i.next();
            JadeJobQueue jobQueue = getJobQueue(jobQueueName);

            if (jobQueue != null) {
                // Each queue is stopped before the map is cleared. Afterwards getJobQueue finds
                // nothing.
                jobQueue.stop();
            }
        }

        getJobQueueThreads().clear();
        setAlive(false);
        super.shutdown();
    }

    /**
     * Starts the server: adds the system queue and the configured queues, then restores the persisted jobs.
     * 
     * @throws JadeInitializationException
     *             if the container cannot be started
     */
    public void start() throws JadeInitializationException {
        // Runs first so that getComponents() holds the configured queues. A second start returns
        // right after it.
        super.start();

        if (isAlive()) {
            return;
        }

        try {
            // The system queue is added first, so a configured queue named "system" is refused as
            // a duplicate and only logged.
            JadeJobQueue systemJobQueue = new JadeJobQueue();
            systemJobQueue.setName("system");
            systemJobQueue.changeMaxConcurrentJobs(DEFAULT_SYSTEM_QUEUE_CONCURRENT_JOBS);
            addJobQueue(systemJobQueue);
        } catch (Exception e) {
            JadeLogger.warn(this, e);
        }

        Iterator i = getComponents().values().iterator();

        while (i.hasNext()) {
            JadeJobQueue jobQueue = (JadeJobQueue) i.next();

            try {
                // A failing queue is logged and the others are still added.
                addJobQueue(jobQueue);
            } catch (Exception e) {
                JadeLogger.warn(this, e);
            }
        }

        // Persisted jobs are restored only after all queues exist, so each job can find its named
        // queue.
        setAlive(true);
        loadJobs();
    }

    public String toString() {
        return "Brisaren JADE Job Server";
    }
}
