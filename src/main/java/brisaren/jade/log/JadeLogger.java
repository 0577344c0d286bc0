package brisaren.jade.log;

import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.common.JadeInitializationException;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;

/**
 * <H1>Description</H1>
 * 
 * Base utility class to access Log objects. Note that all loggers are thread safe because accessed in a synchronised
 * way. Each level supports two kinds of arguments: a text message or a Throwable. To enable/disable the individual
 * logs use the enable methods, e.g. enableDebug(boolean).
 *
 * @see JadeLog
 */
public final class JadeLogger extends brisaren.jade.patterns.JadeServiceContainer {
    private static final String DEBUG = "debug";
    private static final String ERROR = "error";
    private static final String FATAL = "fatal";
    private static final String INFO = "info";
    /**
     * Assigned once, in the static initializer, and returned by getInstance without locking. The
     * isXEnabled methods still check for null, so they answer false if called before the
     * assignment.
     */
    private static JadeLogger singleton = null;
    private static final String TRACE = "trace";
    private static final String WARN = "warn";

    static {
        singleton = new JadeLogger();
    }

    /**
     * Logs a debug message.
     * 
     * @param o
     *            Object issuing the log
     * @param m
     *            Message to log
     */
    public static void debug(Object o, String m) {
        // Statistics are optional. A collect is created only while statistics are running, and
        // end() is called only if they are still running afterwards. A collect opened just before
        // statistics stop is therefore never ended. The other logging entry points below follow
        // the same pattern.
        brisaren.jade.stat.JadeStatisticsCollect collect = null;
        if (brisaren.jade.stat.JadeStatistics.isStarted()) {
            collect = new brisaren.jade.stat.JadeStatisticsCollect("LOG");
        }
        JadeLogger.getInstance().logDebug(o, m);
        if (brisaren.jade.stat.JadeStatistics.isStarted() && (collect != null)) {
            collect.end();
        }
    }

    /**
     * Logs a throwable at debug level.
     * 
     * @param o
     *            Object issuing the log
     * @param t
     *            Throwable to log
     */
    public static void debug(Object o, Throwable t) {
        brisaren.jade.stat.JadeStatisticsCollect collect = null;
        if (brisaren.jade.stat.JadeStatistics.isStarted()) {
            collect = new brisaren.jade.stat.JadeStatisticsCollect("LOG");
        }
        JadeLogger.getInstance().logDebug(o, t);
        if (brisaren.jade.stat.JadeStatistics.isStarted() && (collect != null)) {
            collect.end();
        }
    }

    /**
     * Static method to enable or disable debug logging in this logger.
     */
    public static void enableDebug(boolean enable) {
        JadeLogger.getInstance().setEnableDebug(enable);
    }

    /**
     * Static method to enable or disable error logging in this logger.
     */
    public static void enableError(boolean enable) {
        JadeLogger.getInstance().setEnableError(enable);
    }

    /**
     * Static method to enable or disable fatal logging in this logger.
     */
    public static void enableFatal(boolean enable) {
        JadeLogger.getInstance().setEnableFatal(enable);
    }

    /**
     * Static method to enable or disable info logging in this logger.
     */
    public static void enableInfo(boolean enable) {
        JadeLogger.getInstance().setEnableInfo(enable);
    }

    /**
     * Static method to enable or disable trace logging in this logger.
     */
    public static void enableTrace(boolean enable) {
        JadeLogger.getInstance().setEnableTrace(enable);
    }

    /**
     * Static method to enable or disable warn logging in this logger.
     */
    public static void enableWarn(boolean enable) {
        JadeLogger.getInstance().setEnableWarn(enable);
    }

    /**
     * Logs an error message.
     * 
     * @param o
     *            Object issuing the log
     * @param m
     *            Message to log
     */
    public static void error(Object o, String m) {
        brisaren.jade.stat.JadeStatisticsCollect collect = null;
        if (brisaren.jade.stat.JadeStatistics.isStarted()) {
            collect = new brisaren.jade.stat.JadeStatisticsCollect("LOG");
        }
        JadeLogger.getInstance().logError(o, m);
        if (brisaren.jade.stat.JadeStatistics.isStarted() && (collect != null)) {
            collect.end();
        }
    }

    /**
     * Logs a throwable at error level.
     * 
     * @param o
     *            Object issuing the log
     * @param t
     *            Throwable to log
     */
    public static void error(Object o, Throwable t) {
        brisaren.jade.stat.JadeStatisticsCollect collect = null;
        if (brisaren.jade.stat.JadeStatistics.isStarted()) {
            collect = new brisaren.jade.stat.JadeStatisticsCollect("LOG");
        }
        JadeLogger.getInstance().logError(o, t);
        if (brisaren.jade.stat.JadeStatistics.isStarted() && (collect != null)) {
            collect.end();
        }
    }

    /**
     * Logs a fatal message.
     * 
     * @param o
     *            Object issuing the log
     * @param m
     *            Message to log
     */
    public static void fatal(Object o, String m) {
        brisaren.jade.stat.JadeStatisticsCollect collect = null;
        if (brisaren.jade.stat.JadeStatistics.isStarted()) {
            collect = new brisaren.jade.stat.JadeStatisticsCollect("LOG");
        }
        JadeLogger.getInstance().logFatal(o, m);
        if (brisaren.jade.stat.JadeStatistics.isStarted() && (collect != null)) {
            collect.end();
        }
    }

    /**
     * Logs a throwable at fatal level.
     * 
     * @param o
     *            Object issuing the log
     * @param t
     *            Throwable to log
     */
    public static void fatal(Object o, Throwable t) {
        brisaren.jade.stat.JadeStatisticsCollect collect = null;
        if (brisaren.jade.stat.JadeStatistics.isStarted()) {
            collect = new brisaren.jade.stat.JadeStatisticsCollect("LOG");
        }
        JadeLogger.getInstance().logFatal(o, t);
        if (brisaren.jade.stat.JadeStatistics.isStarted() && (collect != null)) {
            collect.end();
        }
    }

    /**
     * Get an instance of the unique Jade Logger.
     */
    public static JadeLogger getInstance() {
        return JadeLogger.singleton;
    }

    /**
     * Return the name of the system logger
     */
    public static String getName() {
        // Always the fixed text returned by toString.
        return JadeLogger.getInstance().toString();
    }

    /**
     * Logs an info message.
     * 
     * @param o
     *            Object issuing the log
     * @param m
     *            Message to log
     */
    public static void info(Object o, String m) {
        brisaren.jade.stat.JadeStatisticsCollect collect = null;
        if (brisaren.jade.stat.JadeStatistics.isStarted()) {
            collect = new brisaren.jade.stat.JadeStatisticsCollect("LOG");
        }
        JadeLogger.getInstance().logInfo(o, m);
        if (brisaren.jade.stat.JadeStatistics.isStarted() && (collect != null)) {
            collect.end();
        }
    }

    /**
     * Logs a throwable at info level.
     * 
     * @param o
     *            Object issuing the log
     * @param t
     *            Throwable to log
     */
    public static void info(Object o, Throwable t) {
        brisaren.jade.stat.JadeStatisticsCollect collect = null;
        if (brisaren.jade.stat.JadeStatistics.isStarted()) {
            collect = new brisaren.jade.stat.JadeStatisticsCollect("LOG");
        }
        JadeLogger.getInstance().logInfo(o, t);
        if (brisaren.jade.stat.JadeStatistics.isStarted() && (collect != null)) {
            collect.end();
        }
    }

    /**
     * Return true if debug logging is enabled.
     */
    public static boolean isDebugEnabled() {
        // Guards against use before the singleton is assigned; answering false keeps callers from
        // building messages then.
        if (JadeLogger.getInstance() == null) {
            return false;
        } else {
            return JadeLogger.getInstance().getDebugEnabled();
        }
    }

    /**
     * Return true if error logging is enabled.
     */
    public static boolean isErrorEnabled() {
        if (JadeLogger.getInstance() == null) {
            return false;
        } else {
            return JadeLogger.getInstance().getErrorEnabled();
        }
    }

    /**
     * Return true if fatal logging is enabled.
     */
    public static boolean isFatalEnabled() {
        if (JadeLogger.getInstance() == null) {
            return false;
        } else {
            return JadeLogger.getInstance().getFatalEnabled();
        }
    }

    /**
     * Return true if info logging is enabled.
     */
    public static boolean isInfoEnabled() {
        if (JadeLogger.getInstance() == null) {
            return false;
        } else {
            return JadeLogger.getInstance().getInfoEnabled();
        }
    }

    /**
     * Return true if trace logging is enabled.
     */
    public static boolean isTraceEnabled() {
        if (JadeLogger.getInstance() == null) {
            return false;
        } else {
            return JadeLogger.getInstance().getTraceEnabled();
        }
    }

    /**
     * Return true if warn logging is enabled.
     */
    public static boolean isWarnEnabled() {
        if (JadeLogger.getInstance() == null) {
            return false;
        } else {
            return JadeLogger.getInstance().getWarnEnabled();
        }
    }

    /**
     * Logs a trace message.
     * 
     * @param o
     *            Object issuing the log
     * @param m
     *            Message to log
     */
    public static void trace(Object o, String m) {
        brisaren.jade.stat.JadeStatisticsCollect collect = null;
        if (brisaren.jade.stat.JadeStatistics.isStarted()) {
            collect = new brisaren.jade.stat.JadeStatisticsCollect("LOG");
        }
        JadeLogger.getInstance().logTrace(o, m);
        if (brisaren.jade.stat.JadeStatistics.isStarted() && (collect != null)) {
            collect.end();
        }
    }

    /**
     * Logs a throwable at trace level.
     * 
     * @param o
     *            Object issuing the log
     * @param t
     *            Throwable to log
     */
    public static void trace(Object o, Throwable t) {
        brisaren.jade.stat.JadeStatisticsCollect collect = null;
        if (brisaren.jade.stat.JadeStatistics.isStarted()) {
            collect = new brisaren.jade.stat.JadeStatisticsCollect("LOG");
        }
        JadeLogger.getInstance().logTrace(o, t);
        if (brisaren.jade.stat.JadeStatistics.isStarted() && (collect != null)) {
            collect.end();
        }
    }

    /**
     * Logs a warning message.
     * 
     * @param o
     *            Object issuing the log
     * @param m
     *            Message to log
     */
    public static void warn(Object o, String m) {
        brisaren.jade.stat.JadeStatisticsCollect collect = null;
        if (brisaren.jade.stat.JadeStatistics.isStarted()) {
            collect = new brisaren.jade.stat.JadeStatisticsCollect("LOG");
        }
        JadeLogger.getInstance().logWarn(o, m);
        if (brisaren.jade.stat.JadeStatistics.isStarted() && (collect != null)) {
            collect.end();
        }
    }

    /**
     * Logs a throwable at warn level.
     * 
     * @param o
     *            Object issuing the log
     * @param t
     *            Throwable to log
     */
    public static void warn(Object o, Throwable t) {
        brisaren.jade.stat.JadeStatisticsCollect collect = null;
        if (brisaren.jade.stat.JadeStatistics.isStarted()) {
            collect = new brisaren.jade.stat.JadeStatisticsCollect("LOG");
        }
        JadeLogger.getInstance().logWarn(o, t);
        if (brisaren.jade.stat.JadeStatistics.isStarted() && (collect != null)) {
            collect.end();
        }
    }

    /**
     * Initial levels are debug and trace off; error, fatal, info and warn on. They stay so until
     * initializeAttributes or an enableX method changes them.
     */
    private boolean debugEnabled = false;

    /**
     * Fallback log, written to only while no log component is registered.
     */
    private JadeLog defaultLog = new JadeLogSystemOut();

    private boolean errorEnabled = true;

    private boolean fatalEnabled = true;

    private boolean infoEnabled = true;

    private boolean traceEnabled = false;

    private boolean warnEnabled = true;

    /**
     * Private constructor : this is a singleton.
     */
    private JadeLogger() {
        // These inherited fields are set in the constructor, before any initialize call, so the
        // container works with the log-specific names.
        super();
        // Adjust component constants for super
        nodeComponents = "logs";
        nodeComponent = "log";
        componentName = "LOG";
    }

    /**
     * Logs are keyed by themselves. Adding the same instance twice registers it once, and a null
     * log is ignored. Failures are printed to Jade's output stream rather than logged.
     */
    public synchronized void addLog(JadeLog log) {
        if (log == null) {
            return;
        }

        try {
            if (!getComponents().containsKey(log)) {
                getComponents().put(log, log);
            }
        } catch (Exception e) {
            brisaren.jade.common.Jade.getInstance().getOut().println(e);
        }
    }

    /* (non-Javadoc)
     * @see java.lang.Object#finalize() */
    @Override
    protected void finalize() throws Throwable {
        // Goes through the static info path, so this message appears only when info logging is
        // enabled, and it reaches the registered logs or the default log.
        JadeLogger.info(this, this.getName() + " ending execution");
        super.finalize();
    }

    /**
     * Return true if debug logging is enabled.
     */
    protected synchronized boolean getDebugEnabled() {
        // Reading under the lock makes a flag set by another thread visible here.
        return debugEnabled;
    }

    /**
     * Return the default log when no logs are defined.
     */
    protected JadeLog getDefaultLog() {
        return defaultLog;
    }

    /**
     * Return true if error logging is enabled.
     */
    protected synchronized boolean getErrorEnabled() {
        return errorEnabled;
    }

    /**
     * Return true if fatal logging is enabled.
     */
    protected synchronized boolean getFatalEnabled() {
        return fatalEnabled;
    }

    /**
     * Return true if info logging is enabled.
     */
    protected synchronized boolean getInfoEnabled() {
        return infoEnabled;
    }

    /**
     * Return true if trace logging is enabled.
     */
    protected synchronized boolean getTraceEnabled() {
        return traceEnabled;
    }

    /**
     * Return true if warn logging is enabled.
     */
    protected synchronized boolean getWarnEnabled() {
        return warnEnabled;
    }

    /**
     * Initialize all Jade logs.
     * 
     * @param parent
     *            XML initialization document node to initialize logs.
     * @exception JadeInitializationException
     */
    @Override
    public synchronized void initialize(org.w3c.dom.Node parent) throws JadeInitializationException {
        // Without a configuration node, neither the level flags nor the inherited components are
        // initialized, and the current settings stay as they are.
        if (parent == null) {
            return;
        }

        // Levels are applied before super.initialize, so anything logged while the components are
        // being set up already follows the configured levels.
        initializeAttributes(parent);

        // Call super
        super.initialize(parent);
    }

    /**
     * Initialise all attributes.
     * 
     * @param n
     *            Parent XML node.
     * @exception JadeInitializationException
     */
    private void initializeAttributes(org.w3c.dom.Node n) throws JadeInitializationException {
        if (n != null) {
            // The node must be an Element; any other node type makes this cast throw
            // ClassCastException.
            org.w3c.dom.Element elem = (org.w3c.dom.Element) n;
            // Each fallback value matches the initial field value: debug and trace off, the other
            // four levels on. The enableX calls go through the singleton, which is this instance.
            enableDebug(brisaren.jade.client.util.JadeStringUtil.parseBoolean(elem.getAttribute(JadeLogger.DEBUG), false));
            enableError(brisaren.jade.client.util.JadeStringUtil.parseBoolean(elem.getAttribute(JadeLogger.ERROR), true));
            enableFatal(brisaren.jade.client.util.JadeStringUtil.parseBoolean(elem.getAttribute(JadeLogger.FATAL), true));
            enableInfo(brisaren.jade.client.util.JadeStringUtil.parseBoolean(elem.getAttribute(JadeLogger.INFO), true));
            enableTrace(brisaren.jade.client.util.JadeStringUtil.parseBoolean(elem.getAttribute(JadeLogger.TRACE), false));
            enableWarn(brisaren.jade.client.util.JadeStringUtil.parseBoolean(elem.getAttribute(JadeLogger.WARN), true));
        }

        // Output the resulting settings unless silent
        if (!Jade.isSilent()) {
            JadeLogger.info(this, "  - debug=" + isDebugEnabled());
            JadeLogger.info(this, "  - error=" + isErrorEnabled());
            JadeLogger.info(this, "  - fatal=" + isFatalEnabled());
            JadeLogger.info(this, "  - info=" + isInfoEnabled());
            JadeLogger.info(this, "  - trace=" + isTraceEnabled());
            JadeLogger.info(this, "  - warn=" + isWarnEnabled());
        }
    }

    protected synchronized void logDebug(Object o, String m) {
        // A disabled level returns without consulting any log, including the default one.
        if (this.getDebugEnabled()) {
            try {
                Iterator iter = logsIterator();
                JadeLog log = null;
                while (iter.hasNext()) {
                    log = (JadeLog) iter.next();
                    log.debug(o, m);
                }
            } catch (ConcurrentModificationException e) {
                JadeCodingUtil.catchException(this, "_debug(Object, String)", e);
            }

            // No log assigned
            if (getComponents().size() == 0) {
                getDefaultLog().debug(o, m);
            }
        }
    }

    protected synchronized void logDebug(Object o, Throwable t) {
        if (this.getDebugEnabled()) {
            try {
                Iterator iter = logsIterator();
                JadeLog log = null;
                while (iter.hasNext()) {
                    log = (JadeLog) iter.next();
                    log.debug(o, t);
                }
            } catch (ConcurrentModificationException e) {
                JadeCodingUtil.catchException(this, "_debug(Object, Throwable)", e);
            }

            // No log assigned
            if (getComponents().size() == 0) {
                getDefaultLog().debug(o, t);
            }
        }
    }

    protected synchronized void logError(Object o, String m) {
        if (this.getErrorEnabled()) {
            try {
                Iterator iter = logsIterator();
                JadeLog log = null;
                while (iter.hasNext()) {
                    log = (JadeLog) iter.next();
                    log.error(o, m);
                }
            } catch (ConcurrentModificationException e) {
                JadeCodingUtil.catchException(this, "_error(Object, String)", e);
            }

            // No log assigned
            if (getComponents().size() == 0) {
                getDefaultLog().error(o, m);
            }
        }
    }

    protected synchronized void logError(Object o, Throwable t) {
        if (this.getErrorEnabled()) {
            try {
                Iterator iter = logsIterator();
                JadeLog log = null;
                while (iter.hasNext()) {
                    log = (JadeLog) iter.next();
                    log.error(o, t);
                }
            } catch (ConcurrentModificationException e) {
                JadeCodingUtil.catchException(this, "_error(Object, Throwable)", e);
            }

            // No log assigned
            if (getComponents().size() == 0) {
                getDefaultLog().error(o, t);
            }
        }
    }

    protected synchronized void logFatal(Object o, String m) {
        if (this.getFatalEnabled()) {
            try {
                Iterator iter = logsIterator();
                JadeLog log = null;
                while (iter.hasNext()) {
                    log = (JadeLog) iter.next();
                    log.fatal(o, m);
                }
            } catch (ConcurrentModificationException e) {
                JadeCodingUtil.catchException(this, "_fatal(Object, String)", e);
            }

            // No log assigned
            if (getComponents().size() == 0) {
                getDefaultLog().fatal(o, m);
            }
        }
    }

    protected synchronized void logFatal(Object o, Throwable t) {
        if (this.getFatalEnabled()) {
            try {
                Iterator iter = logsIterator();
                JadeLog log = null;
                while (iter.hasNext()) {
                    log = (JadeLog) iter.next();
                    log.fatal(o, t);
                }
            } catch (ConcurrentModificationException e) {
                JadeCodingUtil.catchException(this, "_fatal(Object, Throwable)", e);
            }

            // No log assigned
            if (getComponents().size() == 0) {
                getDefaultLog().fatal(o, t);
            }
        }
    }

    protected synchronized void logInfo(Object o, String m) {
        if (this.getInfoEnabled()) {
            try {
                Iterator iter = logsIterator();
                JadeLog log = null;
                while (iter.hasNext()) {
                    log = (JadeLog) iter.next();
                    log.info(o, m);
                }
            } catch (ConcurrentModificationException e) {
                JadeCodingUtil.catchException(this, "_info(Object, String)", e);
            }

            // No log assigned
            if (getComponents().size() == 0) {
                getDefaultLog().info(o, m);
            }
        }
    }

    protected synchronized void logInfo(Object o, Throwable t) {
        if (this.getInfoEnabled()) {
            try {
                Iterator iter = logsIterator();
                JadeLog log = null;
                while (iter.hasNext()) {
                    log = (JadeLog) iter.next();
                    log.info(o, t);
                }
            } catch (ConcurrentModificationException e) {
                JadeCodingUtil.catchException(this, "_info(Object, Throwable)", e);
            }

            // No log assigned
            if (getComponents().size() == 0) {
                getDefaultLog().info(o, t);
            }
        }
    }

    /**
     * Returns an iterator of all log components thread safe.
     * 
     * @return Iterator An array list iterator (thread safe because a new list creation).
     */
    public Iterator logsIterator() {
        // The values are copied into a new list, so callers iterate a snapshot: logs added or
        // removed afterwards are not seen and cannot disturb the iteration. This method is not
        // synchronized itself. The copy is taken under the lock only when the caller already holds
        // it, as the logX methods do.
        return new ArrayList(getComponents().values()).iterator();
    }

    protected synchronized void logTrace(Object o, String m) {
        if (this.getTraceEnabled()) {
            try {
                Iterator iter = logsIterator();
                JadeLog log = null;
                while (iter.hasNext()) {
                    log = (JadeLog) iter.next();
                    log.trace(o, m);
                }
            } catch (ConcurrentModificationException e) {
                JadeCodingUtil.catchException(this, "_trace(Object, String)", e);
            }

            // No log assigned
            if (getComponents().size() == 0) {
                getDefaultLog().trace(o, m);
            }
        }
    }

    protected synchronized void logTrace(Object o, Throwable t) {
        if (this.getTraceEnabled()) {
            try {
                Iterator iter = logsIterator();
                JadeLog log = null;
                while (iter.hasNext()) {
                    log = (JadeLog) iter.next();
                    log.trace(o, t);
                }
            } catch (ConcurrentModificationException e) {
                JadeCodingUtil.catchException(this, "_trace(Object, Throwable)", e);
            }

            // No log assigned
            if (getComponents().size() == 0) {
                getDefaultLog().trace(o, t);
            }
        }
    }

    protected synchronized void logWarn(Object o, String m) {
        if (this.getWarnEnabled()) {
            try {
                Iterator iter = logsIterator();
                JadeLog log = null;
                while (iter.hasNext()) {
                    log = (JadeLog) iter.next();
                    log.warn(o, m);
                }
            } catch (ConcurrentModificationException e) {
                JadeCodingUtil.catchException(this, "_warn(Object, String)", e);
            }

            // No log assigned
            if (getComponents().size() == 0) {
                getDefaultLog().warn(o, m);
            }
        }
    }

    protected synchronized void logWarn(Object o, Throwable t) {
        if (this.getWarnEnabled()) {
            try {
                Iterator iter = logsIterator();
                JadeLog log = null;
                while (iter.hasNext()) {
                    log = (JadeLog) iter.next();
                    log.warn(o, t);
                }
            } catch (ConcurrentModificationException e) {
                JadeCodingUtil.catchException(this, "_warn(Object, Throwable)", e);
            }

            // No log assigned
            if (getComponents().size() == 0) {
                getDefaultLog().warn(o, t);
            }
        }
    }

    /**
     * Remove the given Log component. Note that it doesn't close the log at all.
     */
    public synchronized void removeLog(JadeLog log) {
        // A null log or one that is not registered is ignored. Removal only unregisters the log;
        // its resources stay open.
        if (log == null) {
            return;
        }

        try {
            if (getComponents().containsKey(log)) {
                getComponents().remove(log);
            }
        } catch (Exception e) {
            JadeCodingUtil.catchException(this, "removeLog(JadeLog)", e);
        }
    }

    /**
     * Enable or disable debug logging in this logger.
     */
    protected synchronized void setEnableDebug(boolean enable) {
        // Each setter takes the same lock as the getters and the logX methods. A level change
        // therefore waits for any dispatch in progress and applies from the next call, and the new
        // value is visible to every thread.
        this.debugEnabled = enable;
    }

    /**
     * Enable or disable error logging in this logger.
     */
    protected synchronized void setEnableError(boolean enable) {
        this.errorEnabled = enable;
    }

    /**
     * Enable or disable fatal logging in this logger.
     */
    protected synchronized void setEnableFatal(boolean enable) {
        this.fatalEnabled = enable;
    }

    /**
     * Enable or disable info logging in this logger.
     */
    protected synchronized void setEnableInfo(boolean enable) {
        this.infoEnabled = enable;
    }

    /**
     * Enable or disable trace logging in this logger.
     */
    protected synchronized void setEnableTrace(boolean enable) {
        this.traceEnabled = enable;
    }

    /**
     * Enable or disable warn logging in this logger.
     */
    protected synchronized void setEnableWarn(boolean enable) {
        this.warnEnabled = enable;
    }

    /**
     * Return the name of this logger.
     */
    @Override
    public String toString() {
        return "Brisaren JADE System Logger";
    }
}
