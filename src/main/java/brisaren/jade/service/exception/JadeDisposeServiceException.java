package brisaren.jade.service.exception;

import brisaren.jade.common.JadeException;

/**
 * @(#)JadeDisposeServiceException.java
 * 
 *                                      <p>
 *                                      This class is a custom Java Exception for service disposing failure.
 *                                      </p>
 * @see brisaren.jade.common.JadeException
 */
public class JadeDisposeServiceException extends JadeException {
    /**
     * Serialized instances stay compatible only while this value is left unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructor with no message or nested exception.
     */
    public JadeDisposeServiceException() {
        // Signals that a service could not be disposed; JadeServerDaemon.stop() declares it.
        super();
    }

    /**
     * Constructor with exception message only
     * 
     * @param m
     *            Description of the Problem
     */
    public JadeDisposeServiceException(String m) {
        super(m);
    }

    /**
     * Constructor with exception message and related nested exception.
     * 
     * @param m
     *            Description of the Problem
     * @param t
     *            The underlying exception cause
     */
    public JadeDisposeServiceException(String m, Throwable t) {
        super(m, t);
    }

    /**
     * Constructor with nested exception only.
     * 
     * @param t
     *            The underlying exception cause
     */
    public JadeDisposeServiceException(Throwable t) {
        // Use this when only the underlying failure is known; message handling is left to
        // JadeException.
        super(t);
    }

}
