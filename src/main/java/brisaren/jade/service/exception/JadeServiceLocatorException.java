package brisaren.jade.service.exception;

import brisaren.jade.common.JadeException;

/**
 * @(#)JadeServiceLocatorException.java
 * 
 *                                      <p>
 *                                      This class is a JAVA Exception used by locating services.
 *                                      </p>
 * 
 *                                      <p>
 *                                      This is the root failure object for localisateur : Jeux-JADE Service Locator.
 *                                      </p>
 * @see brisaren.jade.common.JadeException
 */
public class JadeServiceLocatorException extends JadeException {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor; a nested JadeServiceLocatorException is unwrapped to its cause.
     * 
     * @param e
     */
    public JadeServiceLocatorException(Exception e) {
        // When e is itself a JadeServiceLocatorException, its cause is kept instead of e, so
        // re-wrapping adds no extra layer; if that cause is null, none is passed. e must not be
        // null.
        super((JadeServiceLocatorException.class.isAssignableFrom(e.getClass())) ? e.getCause() : e);
    }

    /**
     * Constructor
     * 
     * @param message
     */
    public JadeServiceLocatorException(String message) {
        super(message);
    }

    /**
     * Constructor; a nested JadeServiceLocatorException is unwrapped to its cause.
     * 
     * @param message
     * @param e
     */
    public JadeServiceLocatorException(String message, Exception e) {
        // Same unwrapping rule as the single-argument constructor; e must not be null.
        super(message, (JadeServiceLocatorException.class.isAssignableFrom(e.getClass())) ? e.getCause() : e);
    }
}
