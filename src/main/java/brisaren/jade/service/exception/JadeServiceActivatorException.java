package brisaren.jade.service.exception;

import brisaren.jade.common.JadeException;

/**
 * @(#)JadeServiceActivatorException.java
 * 
 *                                         <p>
 *                                         This class is a Java Exception used initalizing the target service invocation.
 *                                         </p>
 * 
 *                                         <p>
 *                                         In the event of a failure during the initialization, this exception is thrown.
 *                                         </p>
 * @see brisaren.jade.common.JadeException
 */
public class JadeServiceActivatorException extends JadeException {
    /**
     * Serialized instances stay compatible only while this value is left unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructor with exception message only
     * 
     * @param message
     */
    public JadeServiceActivatorException(String message) {
        super(message);
    }

    /**
     * Constructor with exception message and related nested exception.
     * 
     * @param message
     * @param t
     */
    public JadeServiceActivatorException(String message, Throwable t) {
        super(message, t);
    }

    /**
     * Constructor with nested exception only.
     * 
     * @param t
     */
    public JadeServiceActivatorException(Throwable t) {
        // JadeServiceActivator uses this form to wrap locator, class loading and instantiation
        // failures.
        super(t);
    }

}
