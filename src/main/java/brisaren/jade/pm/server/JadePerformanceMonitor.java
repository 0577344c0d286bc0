/*
 * Keeps one performance monitor service, built once when the class loads and reached through
 * getInstance, together with its configurations in a map sorted by configuration id.
 * createConfiguration finds or adds an entry, getConfiguration looks one up, and shutdown empties
 * the map before the base service shuts down.
 */
package brisaren.jade.pm.server;

import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.patterns.JadeAbstractService;

import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Node;

/**
 * Classe du moniteur de performance
 */
public final class JadePerformanceMonitor extends JadeAbstractService {
    /**
     * Set only by the static initializer below; the constructor is private, so getInstance never
     * hands out a second instance.
     */
    private static JadePerformanceMonitor singleton = null;

    /**
     * Returns the instance.
     * @return JadePerformanceMonitor
     * @see brisaren.jade.pm.server.JadePerformanceMonitor#singleton
     */
    public static JadePerformanceMonitor getInstance() {
        return JadePerformanceMonitor.singleton;
    }

    static {
        JadePerformanceMonitor.singleton = new JadePerformanceMonitor();
    }

    /** Map de {@link JadePerformanceMonitorConfiguration} */
    private Map configurations = new TreeMap();

    /**
     * Constructor for JadePerformanceMonitor.
     */
    private JadePerformanceMonitor() {
        super();
    }

    /**
     * Crée une nouvelle configuration
     * @param configurationID
     * @param details
     * @return JadePerformanceMonitorConfiguration trouvée ou créée
     */
    public JadePerformanceMonitorConfiguration createConfiguration(final String configurationID, final boolean details) {
        JadePerformanceMonitorConfiguration configuration = getConfiguration(configurationID);

        // Find-or-create: when the id is already present the stored configuration comes back
        // unchanged, so createConfiguration("a", true) then createConfiguration("a", false) give
        // one object whose details stay true.
        if (configuration == null) {
            configuration = new JadePerformanceMonitorConfiguration(configurationID, details);
            getConfigurations().put(configurationID, configuration);
        }

        return configuration;
    }

    /**
     * @param configurationID
     * @return JadePerformanceMonitorConfiguration
     */
    public JadePerformanceMonitorConfiguration getConfiguration(final String configurationID) {
        // Returns null for an unknown id; the TreeMap orders keys naturally, so a null id throws
        // NullPointerException.
        return (JadePerformanceMonitorConfiguration) getConfigurations().get(configurationID);
    }

    /**
     * @return Map des JadePerformanceMonitorConfiguration de ce JadePerformanceMonitor
     */
    public Map getConfigurations() {
        return configurations;
    }

    public String getName() {
        return "Brisaren JADE Performance Monitor" ;
    }

    /**
     * @see JadeAbstractService#initialize(Node)
     */
    @Override
    public synchronized void initialize(final Node aNode) throws JadeInitializationException {
        // A null node returns at once without running the base initialization.
        if (aNode == null) {
            return;
        }

        super.initialize(aNode);
    }

    /**
     * @see JadeAbstractService#shutdown()
     */
    @Override
    public void shutdown() {
        // Dropping every configuration also drops the sessions each one holds for running threads.
        getConfigurations().clear();

        super.shutdown();
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return getName();
    }
}
