package brisaren.jade.service.provider;

import brisaren.jade.service.JadeServiceLocator;

/**
 * @(#) JadeClientServiceLocator.java
 * 
 * @see brisaren.jade.service.JadeServiceLocator
 */
public final class JadeClientServiceLocator extends JadeServiceLocator {
    // Singleton mecanisms to read the service descriptor
    private static JadeClientServiceLocator singleton = new JadeClientServiceLocator();

    /**
     * Returns the single JadeClientServiceLocator instance.
     * 
     * @return JadeClientServiceLocator
     */
    public static JadeClientServiceLocator getInstance() {
        // The instance is built when the class loads, so this never returns null and needs no
        // locking.
        return singleton;
    }

    /**
     * Constructor for JadeClientServiceLocator
     */
    private JadeClientServiceLocator() {
        // Private, so getInstance is the only way to obtain a locator of this type.
        super();
    }
}
