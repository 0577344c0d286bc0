/*
 * Eagerly created singleton of JadeServiceLocator with no behaviour of its own; the private
 * constructor leaves getInstance as the only way to obtain it.
 */
package brisaren.jade.service.provider;

import brisaren.jade.service.JadeServiceLocator;

public final class JadeServerDaemonLocator extends JadeServiceLocator {
    // Singleton mecanisms to read the service descriptor
    private static JadeServerDaemonLocator singleton = new JadeServerDaemonLocator();

    public static JadeServerDaemonLocator getInstance() {
        return singleton;
    }

    private JadeServerDaemonLocator() {
        super();
    }

}
