package brisaren.jade.log;

import brisaren.jade.patterns.JadeService;

/**
 * Representation of the log service.
 */
public interface JadeLog extends JadeService {

    /**
     * Sends the specified message at debug level
     * @param source the object source
     * @param message the message
     */
    public void debug(Object source, String message);

    /**
     * Sends the specified exception at debug level
     * @param source the object source
     * @param exception the exception.
     */
    public void debug(Object source, Throwable exception);

    /**
     * Sends the specified message at error level
     * @param source the object source
     * @param message the message
     */
    public void error(Object source, String message);

    /**
     * Sends the specified exception at error level
     * @param source the object source
     * @param exception the exception.
     */
    public void error(Object source, Throwable exception);

    /**
     * Sends the specified message at fatal level
     * @param source the object source
     * @param message the message
     */
    public void fatal(Object source, String message);

    /**
     * Sends the specified exception at fatal level
     * @param source the object source
     * @param exception the exception.
     */
    public void fatal(Object source, Throwable exception);

    /**
     * Sends the specified message at info level
     * @param source the object source
     * @param message the message
     */
    public void info(Object source, String message);

    /**
     * Sends the specified exception at info level
     * @param source the object source
     * @param exception the exception.
     */
    public void info(Object source, Throwable exception);

    /**
     * Sends the specified message at trace level
     * @param source the object source
     * @param message the message
     */
    public void trace(Object source, String message);

    /**
     * Sends the specified exception at trace level
     * @param source the object source
     * @param exception the exception.
     */
    public void trace(Object source, Throwable exception);

    /**
     * Sends the specified message at warn level
     * @param source the object source
     * @param message the message
     */
    public void warn(Object source, String message);

    /**
     * Sends the specified exception at warn level
     * @param source the object source
     * @param exception the exception.
     */
    public void warn(Object source, Throwable exception);
    
}
