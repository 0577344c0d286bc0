package brisaren.jade.log;

import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.patterns.JadeAbstractService;

import org.apache.log4j.Logger;
import org.w3c.dom.Node;

/**
 * Log service based on log4j.<br>
 * The 'brisaren' log4j logger is used by default.
 * Otherwise the root logger is used.
 * <br>Defines the log4j service in jade.xml :
 * <pre>
 * &lt;service name="brisaren.jade.log.JadeLog"
 *           class="brisaren.jade.log.JadeLog4j" /&gt;
 * </pre>
 * 
 */
public final class JadeLog4j extends JadeAbstractService implements JadeLog {

    /**
     * log4j creates this logger on demand if the configuration does not declare it. An undeclared
     * logger inherits the root logger's appenders and level.
     */
    private final static String BRISAREN_LOGGER_NAME = "brisaren";
    
    /**
     * Logger to receive the log events.
     */
    private Logger currentLogger = null;
    
    /**
     * @see brisaren.jade.log.JadeLog#debug(java.lang.Object, java.lang.String)
     */
    @Override
    public void debug(Object source, String message) {
        getCurrentLogger().debug(getMessage(source, message));
    }
    
    /**
     * @see brisaren.jade.log.JadeLog#debug(java.lang.Object, java.lang.Throwable)
     */
    @Override
    public void debug(Object source, Throwable exception) {
        // Exception overloads pass an empty message, so the text is only the source suffix. For a
        // source "abc" it is " [java.lang.String,abc]", with a leading space.
        getCurrentLogger().debug(getMessage(source, ""), exception);
    }
    
    /**
     * @see brisaren.jade.log.JadeLog#error(java.lang.Object, java.lang.String)
     */
    @Override
    public void error(Object source, String message) {
        getCurrentLogger().error(getMessage(source, message));
    }
    
    /**
     * @see brisaren.jade.log.JadeLog#error(java.lang.Object, java.lang.Throwable)
     */
    @Override
    public void error(Object source, Throwable exception) {
        getCurrentLogger().error(getMessage(source, ""), exception);
    }
    
    /**
     * @see brisaren.jade.log.JadeLog#fatal(java.lang.Object, java.lang.String)
     */
    @Override
    public void fatal(Object source, String message) {
        getCurrentLogger().fatal(getMessage(source, message));
    }
    
    /**
     * @see brisaren.jade.log.JadeLog#fatal(java.lang.Object, java.lang.Throwable)
     */
    @Override
    public void fatal(Object source, Throwable exception) {
        getCurrentLogger().fatal(getMessage(source, ""), exception);
    }
    
    /**
     * @return the log4j logger to use.
     */
    private Logger getCurrentLogger() {
        // The logger is resolved on first use, not in initialize(). Logging therefore works even
        // when initialize() was skipped for a null node. Concurrent first calls may both assign,
        // but log4j returns the same instance for the same name.
        if (currentLogger == null) {
            currentLogger = Logger.getLogger(BRISAREN_LOGGER_NAME);
        }
        if (currentLogger == null) {
            currentLogger = Logger.getRootLogger();
        }
        return currentLogger;
    }
    
    /**
     * Builds the logged text: the message followed by the class and
     * description of the source.
     */
    private String getMessage(Object source, String message) {
        StringBuffer result = new StringBuffer();
        
        // A null message is skipped rather than printed as "null".
        if (message != null) {
            result.append(message);
        }
        
        result.append(" [");
        // The message is built before log4j checks the level. The source's toString() therefore
        // runs on every call, even when the level is disabled, and a throwing toString() makes the
        // log call throw.
        if (source != null) {
            result.append(source.getClass().getName());
            result.append(',');
            result.append(source.toString());
        } else {
            result.append("null");
        }
        result.append(']');
        
        return result.toString();
    }
    
    /**
     * @see brisaren.jade.log.JadeLog#info(java.lang.Object, java.lang.String)
     */
    @Override
    public void info(Object source, String message) {
        getCurrentLogger().info(getMessage(source, message));
    }
    
    /**
     * @see brisaren.jade.log.JadeLog#info(java.lang.Object, java.lang.Throwable)
     */
    @Override
    public void info(Object source, Throwable exception) {
        getCurrentLogger().info(getMessage(source, ""), exception);
    }
    
    /**
     * @see brisaren.jade.patterns.JadeAbstractService#initialize(Node)
     */
    @Override
    synchronized public void initialize(Node node)
            throws JadeInitializationException {
        
        // When the node is null, initialization is skipped entirely. Logging still works because
        // the logger is looked up lazily.
        if (node == null) {
            return;
        }
        super.initialize(node);
    }
    
    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "Brisaren JADE log4j Log";
    }
    
    /**
     * @see brisaren.jade.log.JadeLog#trace(java.lang.Object, java.lang.String)
     */
    @Override
    public void trace(Object source, String message) {
        // Trace is written at debug level. Trace and debug entries cannot be told apart in the
        // output and are filtered by the same threshold.
        getCurrentLogger().debug(getMessage(source, message));
    }
    
    /**
     * @see brisaren.jade.log.JadeLog#trace(java.lang.Object, java.lang.Throwable)
     */
    @Override
    public void trace(Object source, Throwable exception) {
        getCurrentLogger().debug(getMessage(source, ""), exception);
    }
    
    /**
     * @see brisaren.jade.log.JadeLog#warn(java.lang.Object, java.lang.String)
     */
    @Override
    public void warn(Object source, String message) {
        getCurrentLogger().warn(getMessage(source, message));
    }
    
    /**
     * @see brisaren.jade.log.JadeLog#warn(java.lang.Object, java.lang.Throwable)
     */
    @Override
    public void warn(Object source, Throwable exception) {
        getCurrentLogger().warn(getMessage(source, ""), exception);
    }
}
