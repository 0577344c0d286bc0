package brisaren.jade.daemon;

import brisaren.jade.client.util.JadeDateUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.client.util.JadeUtil;
import brisaren.jade.client.xml.JadeXmlUtil;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.templates.JadeRunnableSubmitJob;

import org.w3c.dom.Node;

/**
 * Base for daemons configured from one XML node. Subclasses supply run() and
 * initialize(Properties). The work itself is done by a separate Runnable class named in the
 * configuration.
 */
public abstract class JadeAbstractDaemon implements JadeDaemon {

    private static int instanceCount = 0;
    private static final String CLASSNAME = "classname";
    private static final String DEBUG = "debug";
    private static final String VERBOSE = "verbose";

    private String componentName = null;
    private boolean debug = false;
    private String name = "";
    private boolean preparedForShutdown = false;
    private java.util.Properties properties = null;
    private java.lang.Class runnableClass = null;
    private boolean serviceStarted = false;
    private boolean verbose = false;

    public JadeAbstractDaemon(String name) {
        super();

        this.name = name;

        // The counter is static and shared by every subclass. The suffix therefore numbers all
        // daemons in creation order, e.g. the third daemon built gets "<class>-3".
        instanceCount++;
        componentName = this.getClass().getName() + "-" + instanceCount;
    }

    /**
     * Creates a new instance of the runnable class and passes it the daemon properties.
     */
    private Runnable getRunnableInstance() throws Exception {
        // A fresh instance is built for every execution, so no state carries over between runs.
        // The class needs a no-arg constructor the caller can access.
        Runnable runnable = (Runnable) getRunnableClass().newInstance();

        // Submit jobs receive the whole Properties object. Any other runnable has the properties
        // applied to it through JadeUtil.
        if (JadeRunnableSubmitJob.class.isAssignableFrom(runnable.getClass())) {
            JadeRunnableSubmitJob submitJob = (JadeRunnableSubmitJob) runnable;
            submitJob.setProperties(getProperties());
        } else {
            JadeUtil.setObjectProperties(runnable, getProperties());
        }

        return runnable;
    }

    /**
     * Runs the configured process unless the current thread is interrupted.
     */
    protected final void runProcess() {

        // Once the thread is interrupted, e.g. by shutdown(), the process is skipped
        // entirely.
        if (!Thread.currentThread().isInterrupted()) {

            if (isVerbose()) {
                JadeLogger.info(this, "Executing process at "
                        + JadeDateUtil.getBrisarenFormattedTime(new java.util.Date(System.currentTimeMillis())));
            }

            // Throwable is caught so that one failing run is only logged and does not end the
            // calling daemon loop.
            try {

                getRunnableInstance().run();

                if (isVerbose()) {
                    JadeLogger.info(this, "Process executed at "
                            + JadeDateUtil.getBrisarenFormattedTime(new java.util.Date(System.currentTimeMillis())));
                }
            } catch (Throwable t) {

                JadeLogger.warn(this, "Process execution failed (" + t.toString() + ")");
                JadeLogger.warn(this, t);
            }
        }
    }

    /**
     * Default implementation.
     */
    @Override
    public void cancelShutdown() {
        preparedForShutdown = false;
    }

    /**
     * Returns the componentName.
     * 
     * @return String
     */
    @Override
    public final String getComponentName() {
        return componentName;
    }

    /**
     * Returns the name.
     * 
     * @return String
     */
    @Override
    public final String getName() {
        return name;
    }

    /**
     * @return java.util.Properties
     */
    public final java.util.Properties getProperties() {
        return properties;
    }

    /**
     * Returns the runnableClass.
     * 
     * @return java.lang.Class
     */
    public final java.lang.Class getRunnableClass() {
        return runnableClass;
    }

    /**
     * @param node
     *            org.w3c.dom.Node
     * @exception brisaren.jade.common.JadeInitializationException
     *                The exception description.
     */
    @Override
    public final void initialize(Node node) throws brisaren.jade.common.JadeInitializationException {
        try {

            // récupération et transmission des propriétés
            properties = JadeXmlUtil.readNodeProperties(node);

            if (getProperties() == null) {
                throw new brisaren.jade.common.JadeInitializationException("missing properties");
            }

            // verbose
            setVerbose(JadeStringUtil.parseBoolean(getProperties().getProperty(VERBOSE), true));
            JadeLogger.info(this, "      - verbose=" + isVerbose());

            // debug
            setDebug(JadeStringUtil.parseBoolean(getProperties().getProperty(DEBUG), true));
            JadeLogger.info(this, "      - debug=" + isDebug());

            // classname
            String runnableClassName = getProperties().getProperty(CLASSNAME);
            if (JadeStringUtil.isBlank(runnableClassName)) {
                throw new brisaren.jade.common.JadeInitializationException("missing <classname> property");
            } else {
                try {
                    setRunnableClass(Class.forName(runnableClassName));

                    // check instanciable
                    getRunnableClass().newInstance();
                    JadeLogger.info(this, "      - classname=" + getRunnableClass().getName());
                } catch (Exception e) {
                    throw new brisaren.jade.common.JadeInitializationException(e);
                }
            }

            // remove daemon properties
            getProperties().remove(CLASSNAME);
            getProperties().remove("name");
            getProperties().remove("class");

            // propriétés spéciqaues pour chaque daemon
            initialize(getProperties());
        } catch (brisaren.jade.client.xml.JadeXmlReaderException e) {
            throw new brisaren.jade.common.JadeInitializationException(e);
        }
    }

    public abstract void initialize(java.util.Properties properties)
            throws brisaren.jade.common.JadeInitializationException;

    @Override
    public final boolean isDebug() {
        return debug;
    }

    public final boolean isPreparedForShutdown() {
        return preparedForShutdown;
    }

    @Override
    public final boolean isServiceStarted() {
        return serviceStarted;
    }

    @Override
    public final boolean isVerbose() {
        return verbose;
    }

    /**
     * Default implementation.
     */
    @Override
    public String prepareForShutdown() {
        preparedForShutdown = true;
        return null;
    }

    @Override
    public final void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * Sets the runnableClass.
     * 
     * @param cls
     *            The runnableClass to set
     */
    public final void setRunnableClass(java.lang.Class cls) {
        runnableClass = cls;
    }

    @Override
    public final void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    /**
     * Default implementation.
     */
    @Override
    public void shutdown() {
        serviceStarted = false;
        // The daemon loops only check the interrupt flag of the thread they run on, so the thread
        // the locator started for this daemon is interrupted, whichever thread calls shutdown.
        Thread thread = JadeDaemonLocator.getInstance().getDaemonThread(getName());
        if (thread != null) {
            thread.interrupt();
        }
    }

    /**
     * Default implementation.
     */
    @Override
    public void start() throws brisaren.jade.common.JadeInitializationException {
        serviceStarted = true;
    }

    /**
     * Overide this method in order to reinitialize the process whenever the daemon needs to.
     */
    @Override
    public void reset() {

    }

}
