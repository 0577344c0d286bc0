/*
 * Singleton print service. It accepts task definitions, keeps every job in a map keyed by UID and
 * hands waiting job UIDs to a scheduler thread in FIFO order. initialize reads the configuration
 * and points the topaz system at a template directory. start launches the daemon scheduler and
 * marks the server alive, and addJob refuses work until then. The waiting list is guarded by
 * synchronizing on itself, and the job map is a synchronized insertion-ordered map.
 */
package brisaren.jade.print.server;

import ch.brisaren.topaz.core.TopazSystem;

import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.patterns.JadeServiceContainer;
import brisaren.jade.print.message.JadePrintServerInfo;
import brisaren.jade.print.message.JadePrintTaskDefinition;
import brisaren.jade.print.message.JadePrintTaskInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * Main print service.
 * <p>
 * 
 */
public final class JadePrintServer extends JadeServiceContainer {

    private static JadePrintServer singleton = null;

    public static JadePrintServer getInstance() {
        return JadePrintServer.singleton;
    }

    static {
        // Created eagerly in the static initializer, so getInstance returns the instance once the
        // class is loaded.
        singleton = new JadePrintServer();
    }

    /**
     * Declared volatile so that other threads see the changes made by start and shutdown.
     */
    private volatile boolean alive = false;
    private String defaultTemplateLocation = null;

    private Map<String, JadePrintTaskInfo> jobsQueue = Collections.synchronizedMap(new LinkedHashMap<String, JadePrintTaskInfo>());
    private List<String> waitingJobsQueue = new ArrayList<String>();

    /**
     * 
     * Singleton
     */
    private JadePrintServer() {
        super();
    }

    public JadePrintTaskInfo abortJob(String jobUID) {
        return null;
    }

    public JadePrintTaskInfo addJob(JadePrintTaskDefinition jobDefinition) throws Exception {
        if (!isAlive()) {
            throw new JadePrintServerNotStartedException("can't add a print job, server ain't started");
        }
        JadePrintTaskInfo taskInfo = new JadePrintTaskInfo(jobDefinition);
        // The job is registered in the map before its UID is queued, so extractNextPrintTask finds
        // the job when it dequeues the UID.
        jobsQueue.put(taskInfo.getUID(), taskInfo);
        synchronized (waitingJobsQueue) {
            waitingJobsQueue.add(taskInfo.getUID());
        }
        if (isVerbose()) {
            JadeLogger.info(this, "PrintTask " + taskInfo.getUID() + " added.");
        }
        return taskInfo;
    }

    @Override
    public void cancelShutdown() {
        if (!isAlive()) {
            return;
        }
        super.cancelShutdown();
    }

    JadePrintTaskInfo extractNextPrintTask() {
        synchronized (waitingJobsQueue) {
            if (waitingJobsQueue.size() > 0) {
                // Removes the oldest UID and looks it up. The job stays in jobsQueue, so getJob
                // still finds it after extraction. Returns null when nothing is waiting.
                return jobsQueue.get(waitingJobsQueue.remove(0));
            }
        }
        return null;
    }

    public JadePrintTaskInfo[] findJobs(String state) throws Exception {
        return null;
    }

    public JadePrintTaskInfo getJob(String jobUID) {
        return jobsQueue.get(jobUID);
    }

    public String getName() {
        // Always the singleton's toString(), that is "Brisaren JADE Print Server".
        return JadePrintServer.getInstance().toString();
    }

    public JadePrintServerInfo getServerInfo() {
        JadePrintServerInfo serverInfo = new JadePrintServerInfo();
        serverInfo.setServerName(getName());
        serverInfo.setAlive(isAlive());
        return serverInfo;
    }

    /**
     * Overriden method. Do not forget to call the super one as well.
     * 
     * @see brisaren.jade.patterns.JadeServiceContainer#initialize(org.w3c.dom.Node)
     */
    @Override
    public synchronized void initialize(Node node) throws JadeInitializationException {
        // A null node skips configuration, template setup and the superclass initialization
        // entirely.
        if (node == null) {
            return;
        }

        // initialize configuration
        JadePrintServerConfig.init(node);

        // setup the default location of topaz templates
        defaultTemplateLocation = Jade.getInstance().getExternalModelDir() + "topazTemplates";
        try {
            // tell topaz where to find templates
            TopazSystem ts = TopazSystem.getInstance();
            ts.setTemplateAccessor(new FileSystemDocumentAccess(defaultTemplateLocation));
        } catch (Exception e) {
            throw new JadeInitializationException("error accessing TopazSystem.", e);
        }
        // The superclass runs last, only after configuration and template access have succeeded.
        super.initialize(node);
    }

    /**
     * @return true if the service has been started.
     */
    public boolean isAlive() {
        return alive;
    }

    /**
     * Does nothing if the service isn't alive.
     */
    @Override
    public String prepareForShutdown() {
        if (!isAlive()) {
            return null;
        }
        return super.prepareForShutdown();
    }

    public JadePrintTaskInfo removeJob(String jobUID) {
        return null;
    }

    private void setAlive(boolean newState) {
        alive = newState;
    }

    /**
     * sets {@link #setAlive(boolean)} to false
     */
    @Override
    public void shutdown() {
        if (!isAlive()) {
            return;
        }
        // alive is cleared before the superclass shutdown, so addJob rejects new jobs from this
        // point on.
        setAlive(false);
        super.shutdown();
    }

    /**
     * Starts the service and its scheduler thread.
     * 
     * @throws JadeInitializationException when one error occurs
     */
    @Override
    public void start() throws JadeInitializationException {
        // The superclass start runs on every call. The alive check after it prevents a second
        // scheduler thread on repeat calls.
        super.start();
        if (isAlive()) {
            return;
        }
        JadePrintServerScheduler scheduler = new JadePrintServerScheduler(this);
        Thread schedulerThread = new Thread(scheduler);
        // A daemon thread, so the scheduler does not keep the JVM running.
        schedulerThread.setDaemon(true);
        schedulerThread.start();
        setAlive(true);
    }

    @Override
    public String toString() {
        return "Brisaren JADE Print Server";
    }
}
