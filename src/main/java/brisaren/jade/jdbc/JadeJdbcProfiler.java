package brisaren.jade.jdbc;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.patterns.JadeAbstractService;
import brisaren.jade.stat.JadeStatistics;
import brisaren.jade.stat.JadeStatisticsCollect;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Implement a simple Profiling tool for JDBC
 * 
 */
public final class JadeJdbcProfiler extends JadeAbstractService {
    private static final String FALSE = "false";
    private static JadeJdbcProfiler singleton = null;
    private static final String STARTED = "started";
    private static final String STATEMENTSONLY = "statementsOnly";
    private static final String TRUE = "true";

    static {
        // The instance is created when the class loads, so the static helpers below never see a
        // null instance.
        singleton = new JadeJdbcProfiler();
    }

    /**
     * Return the singleton instance
     * 
     * @return the singleton instance
     */
    public static JadeJdbcProfiler getInstance() {
        return JadeJdbcProfiler.singleton;
    }

    /**
     * Return the name of the service
     * 
     * @return the name of the service
     */
    public static String getName() {
        return JadeJdbcProfiler.getInstance().toString();
    }

    /**
     * Return a boolean indicating if this profiler has been started
     * 
     * @return true if the profiler has been started, false otherwise
     */
    public static boolean isStarted() {
        return JadeJdbcProfiler.getInstance().getStarted();
    }

    /**
     * Return a boolean indicating if this collect is for statements only
     * 
     * @return true if this collect is for statements only, false otherwise
     */
    public static boolean isStatementsOnly() {
        return JadeJdbcProfiler.getInstance().getStatementsOnly();
    }

    /**
     * Each markBegin() on a thread is closed by markEnd() or markEndOfStatement() on the same
     * thread. Only the latter counts a statement.
     */
    protected static JadeStatisticsCollect markBegin() {
        return JadeJdbcProfiler.getInstance().doMarkBegin();
    }

    protected static long markEnd(JadeStatisticsCollect statisticsRecord) {
        return JadeJdbcProfiler.getInstance().doMarkEnd(statisticsRecord);
    }

    protected static long markEndOfStatement(JadeStatisticsCollect statisticsRecord) {
        return JadeJdbcProfiler.getInstance().doMarkEndOfStatement(statisticsRecord);
    }

    /**
     * Return the current time as a long value
     * 
     * @return the current time as a long value
     */
    public static long now() {
        return System.currentTimeMillis();
    }

    /**
     * Indicate if this tool should collect statements only or should collect every method call of the JDBC API
     * 
     * @param newStatementsOnly
     *            a boolean indicating if this tool should collect statements only or every collect statements only if
     *            true, every method call otherwise
     */
    public static void setStatementsOnly(boolean newStatementsOnly) {
        JadeJdbcProfiler.getInstance().doSetStatementsOnly(newStatementsOnly);
    }

    /**
     * Start a new collect for the current thread
     * 
     * @param callerObject
     * @param message
     */
    public static void startCollect(Object callerObject, String message) {
        JadeJdbcProfiler.getInstance().doStartCollect(callerObject, message);
    }

    /**
     * Start this profiler
     */
    public static void startProfiler() {
        JadeJdbcProfiler.getInstance().setStarted(true);
    }

    /**
     * Stop the current collect for this thread and return the data collected so far
     * 
     * @param callerObject
     * @param message
     * @return the data collected so far
     */
    public static JadeJdbcProfilerRecord stopCollect(Object callerObject, String message) {
        return JadeJdbcProfiler.getInstance().doStopCollect(callerObject, message);
    }

    /**
     * Stop this profiler
     */
    public static void stopProfiler() {
        JadeJdbcProfiler.getInstance().setStarted(false);
    }

    /**
     * Open marks and collects are keyed by Thread.toString(). Two threads with the same string
     * form share one entry.
     */
    private Map<String, JadeJdbcProfilerMarkRecord> marks = new ConcurrentHashMap<String, JadeJdbcProfilerMarkRecord>();
    private boolean started = false;

    /**
     * The default is true, but a blank or unrecognised <statementsOnly> value in the configuration
     * sets it to false.
     */
    private boolean statementsOnly = true;

    private Map<String, JadeJdbcProfilerRecord> threads = new ConcurrentHashMap<String, JadeJdbcProfilerRecord>();

    private JadeJdbcProfiler() {
    }

    /**
     * Add a new statement duration to the collect of the current thread
     * 
     * @param duration
     */
    protected void addStatementToCollect(long duration) {
        // The duration is dropped when no collect was started for this thread or the profiler is
        // stopped.
        if (isStarted()) {
            if (getThreads().containsKey(Thread.currentThread().toString())) {
                JadeJdbcProfilerRecord record = getThreads().get(Thread.currentThread().toString());
                if (record != null) {
                    record.addStatement(duration);
                }
            }
        }
    }

    /**
     * Add a new duration to the current thread
     * 
     * @param duration
     */
    protected void addToCollect(long duration) {
        if (isStarted()) {
            if (getThreads().containsKey(Thread.currentThread().toString())) {
                JadeJdbcProfilerRecord record = getThreads().get(Thread.currentThread().toString());
                if (record != null) {
                    record.add(duration);
                }
            }
        }
    }

    protected JadeStatisticsCollect doMarkBegin() {
        if (isStarted()) {
            // A new mark replaces any unfinished mark of this thread, so marks cannot be nested.
            // After begin A, begin B and end B, ending A returns -1.
            if (getMarks().containsKey(Thread.currentThread().toString())) {
                getMarks().remove(Thread.currentThread().toString());
            }
            getMarks().put(Thread.currentThread().toString(), new JadeJdbcProfilerMarkRecord(Thread.currentThread()));
        }

        // The statistics record depends only on JadeStatistics, not on whether this profiler is
        // started.
        if (JadeStatistics.isStarted()) {
            return new JadeStatisticsCollect("JDBC");
        }

        return null;
    }


    protected long doMarkEnd(JadeStatisticsCollect statisticsRecord) {
        // The statistics record is closed even when this profiler is stopped.
        if ((statisticsRecord != null) && (JadeStatistics.isStarted())) {
            statisticsRecord.end();
        }

        if (isStarted()) {
            if (getMarks().containsKey(Thread.currentThread().toString())) {
                // The mark is removed as it ends, so a second end for the same begin returns -1.
                JadeJdbcProfilerMarkRecord record = getMarks().remove(Thread.currentThread().toString());
                if (record != null) {
                    record.markEnd();
                    // The duration is added to the thread's JDBC time without counting a
                    // statement.
                    addToCollect(record.getDuration());
                    return record.getDuration();
                }
            }
        }
        // -1 means the profiler is stopped or this thread has no open mark.
        return -1;
    }

    protected long doMarkEndOfStatement(JadeStatisticsCollect statisticsRecord) {
        if ((statisticsRecord != null) && (JadeStatistics.isStarted())) {
            statisticsRecord.end();
        }

        if (isStarted()) {
            if (getMarks().containsKey(Thread.currentThread().toString())) {
                JadeJdbcProfilerMarkRecord record = getMarks().remove(Thread.currentThread().toString());
                record.markEnd();
                // Unlike doMarkEnd(), this path counts one statement in the thread's collect.
                addStatementToCollect(record.getDuration());
                return record.getDuration();
            }
        }
        return -1;
    }

    /**
     * Indicate if this tool should collect statements only or should collect every method call of the JDBC API
     * 
     * @param newStatementsOnly
     *            a boolean indicating if this tool should collect statements only or every collect statements only if
     *            true, every method call otherwise
     */
    protected void doSetStatementsOnly(boolean newStatementsOnly) {
        statementsOnly = newStatementsOnly;
    }

    /**
     * Start a new collect for this thread
     * 
     * @param callerObject
     * @param message
     */
    protected void doStartCollect(Object callerObject, String message) {
        if (isStarted()) {
            // An existing collect for this thread is kept, so a nested start is ignored. Only the
            // stop with the same caller and message ends it.
            if (!getThreads().containsKey(Thread.currentThread().toString())) {
                getThreads().put(Thread.currentThread().toString(),
                        new JadeJdbcProfilerRecord(Thread.currentThread(), callerObject, message));
            }
        }
    }

    /**
     * Stop the current collect for this thread and return the data collected so far
     * 
     * @param callerObject
     * @param message
     * @return the data collected so far or null if no data have been collected
     */
    protected JadeJdbcProfilerRecord doStopCollect(Object callerObject, String message) {
        if (isStarted()) {
            if (getThreads().containsKey(Thread.currentThread().toString())) {
                JadeJdbcProfilerRecord record = getThreads().get(Thread.currentThread().toString());
                // The collect ends only for the same caller and message that started it; otherwise
                // null is returned and the collect stays open. getMessage() turns null into "", so
                // a collect started with a null message is stopped by "" and not by null.
                if ((record != null) && record.getRootObject().equals(callerObject)
                        && record.getMessage().equals(message)) {
                    getThreads().remove(Thread.currentThread().toString());
                    record.end();
                    if (isVerbose()) {
                        // The info line needs verbose mode, statementsOnly off and at least one
                        // statement. Example: 50 ms JDBC in 200 ms recording gives 25%. A
                        // recording time of 0 prints "0" to avoid dividing by zero.
                        if (!isStatementsOnly() && (record.getNumberOfStatements() > 0)) {
                            JadeLogger.info(record.getRootObject(), record.getMessage()
                                    + " collect finished after executing " + record.getNumberOfStatements()
                                    + " statements in " + record.getRecordingTime() + " ms, including "
                                    + record.getJdbcTime() + " ms for JDBC ("
                                    + (record.getRecordingTime() != 0 ? Long.toString(record.getJdbcTime() * 100
                                            / record.getRecordingTime()) : "0") + "%)");
                        }
                    }
                    // The debug line is written only when more than one statement was counted.
                    if (record.getNumberOfStatements() > 1) {
                        try {
                            JadeLogger.debug(record.getRootObject(), record.getMessage()
                                    + " collect finished after executing " + record.getNumberOfStatements()
                                    + " statements in " + record.getRecordingTime() + " ms, including "
                                    + record.getJdbcTime() + " ms for JDBC ("
                                    + (record.getRecordingTime() != 0 ? Long.toString(record.getJdbcTime() * 100
                                            / record.getRecordingTime()) : "0") + "%)");
                        } catch (Exception e) {
                            JadeCodingUtil.catchException(this, "_stopCollect(Object, String)", e);
                        }
                    }
                    return record;
                }
            }
        }
        return null;
    }

    protected Map<String, JadeJdbcProfilerMarkRecord> getMarks() {
        return marks;
    }

    /**
     * Return a boolean indicating if this profiler has been started
     * 
     * @return true if the profiler has been started, false otherwise
     */
    protected boolean getStarted() {
        return started;
    }

    /**
     * Return a boolean indicating if this collect is for statements only
     * 
     * @return true if this collect is for statements only, false otherwise
     */
    protected boolean getStatementsOnly() {
        return statementsOnly;
    }

    protected Map<String, JadeJdbcProfilerRecord> getThreads() {
        return threads;
    }

    /**
     * Read the &lt;started&gt; and &lt;statementsOnly&gt; settings from the configuration node
     */
    @Override
    public synchronized void initialize(final Node node) throws JadeInitializationException {
        // A null node leaves all settings unchanged and skips the inherited initialize.
        if (node == null) {
            return;
        }

        super.initialize(node);

        final NodeList childs = node.getChildNodes();

        for (int i = 0; i < childs.getLength(); i++) {
            final Node currentNode = childs.item(i);

            if (currentNode != null) {
                switch (currentNode.getNodeType()) {
                    case Node.ELEMENT_NODE:
                        final Element element = (Element) currentNode;

                        // Tag names are compared without regard to case.
                        if (element.getNodeName().equalsIgnoreCase(JadeJdbcProfiler.STARTED)) {
                            // An element with no child, such as <started/>, reads as an empty
                            // value, which counts as blank.
                            final String value = element.getFirstChild() != null
                                    ? element.getFirstChild().getNodeValue() : "";

                            // Blank, "false" and any unrecognised value all stop the profiler.
                            // Only "true" starts it.
                            if (JadeStringUtil.isBlank(value) || value.equalsIgnoreCase(JadeJdbcProfiler.FALSE)) {
                                stopProfiler();

                                if (!Jade.isSilent()) {
                                    JadeLogger.info(this, "  - started=false");
                                }
                            } else if (value.equalsIgnoreCase(JadeJdbcProfiler.TRUE)) {
                                startProfiler();
                                if (!Jade.isSilent()) {
                                    JadeLogger.info(this, "  - started=true");
                                }
                            } else {
                                stopProfiler();
                                JadeLogger.warn(this, "  - wrong value for tag <" + STARTED + "> (" + value + ")");
                            }
                        } else if (element.getNodeName().equalsIgnoreCase(JadeJdbcProfiler.STATEMENTSONLY)) {
                            String value = element.getFirstChild() != null ? element.getFirstChild().getNodeValue()
                                    : "";

                            // Blank, "false" and any unrecognised value set statementsOnly to
                            // false, even though the field defaults to true.
                            if (JadeStringUtil.isBlank(value) || value.equalsIgnoreCase("false")) {
                                setStatementsOnly(false);
                                if (!Jade.isSilent()) {
                                    JadeLogger.info(this, "  - statementsOnly=false");
                                }
                            } else if (value.equalsIgnoreCase(JadeJdbcProfiler.TRUE)) {
                                setStatementsOnly(true);
                                if (!Jade.isSilent()) {
                                    JadeLogger.info(this, "  - statementsOnly=true");
                                }
                            } else {
                                setStatementsOnly(false);
                                JadeLogger.warn(this, "  - wrong value for tag <" + STATEMENTSONLY + "> (" + value
                                        + ")");
                            }
                        }
                        break;
                }
            }
        }
    }

    /**
     * Set a boolean indicating if this profiler has been started
     * 
     * @param started
     *            a boolean indicating if this profiler has been started
     */
    protected void setStarted(boolean started) {
        // Stopping does not clear open marks or collects. They are left in the maps until
        // shutdown().
        this.started = started;
    }

    @Override
    public void shutdown() {
        // Open marks and collects are discarded, so a later stopCollect() for them returns null.
        getMarks().clear();
        getThreads().clear();
        super.shutdown();
    }

    @Override
    public String toString() {
        return "Brisaren JADE JDBC Profiler";
    }
}
