/*
 * Keeps a registry of JadeVerbose components keyed by component name. The single instance is
 * created once in the static block and reached through getInstance. Registering a component
 * replaces any component already held under the same name. Unregistering by component delegates to
 * the by-name form, and lookups return null for unknown names.
 */
package brisaren.jade.common;

import brisaren.jade.log.JadeLogger;
import brisaren.jade.patterns.JadeAbstractService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Node;

public final class JadeVerboseComponentsService extends JadeAbstractService {

    private static JadeVerboseComponentsService singleton = null;

    static {
        singleton = new JadeVerboseComponentsService();
    }

    public static JadeVerboseComponentsService getInstance() {
        return singleton;
    }

    /**
     * A plain HashMap with no locking, holding at most one component per name.
     */
    private Map components = new HashMap();

    private JadeVerboseComponentsService() {
        super();
    }

    /**
     * Walks the live map values, not a copy.
     */
    public Iterator componentsIterator() {
        return components.values().iterator();
    }

    public JadeVerbose getComponent(String componentName) {
        return (JadeVerbose) getComponents().get(componentName);
    }

    protected Map getComponents() {
        return components;
    }

    /**
     * A null node is ignored instead of being passed to the superclass.
     */
    public void initialize(Node node) throws JadeInitializationException {
        if (node == null) {
            return;
        }
        super.initialize(node);
    }

    public void registerComponent(JadeVerbose component) {
        if (component == null) {
            return;
        }
        // An earlier component with the same name is dropped, so the newest registration wins.
        if (getComponents().containsKey(component.getComponentName())) {
            getComponents().remove(component.getComponentName());
        }
        getComponents().put(component.getComponentName(), component);
        if (!Jade.isSilent()) {
            JadeLogger.info(this, "      -> Verbose component registered: " + component.getComponentName() + "("
                    + component.toString() + ")");
        }
    }

    public String toString() {
        return "Brisaren JADE Verbose Components Service";
    }

    public void unregisterComponent(JadeVerbose component) {
        if (component == null) {
            return;
        }
        unregisterComponent(component.getComponentName());
    }

    /**
     * Unknown or null names are ignored, and only an actual removal is logged.
     */
    public void unregisterComponent(String componentName) {
        if (componentName == null) {
            return;
        }
        if (getComponents().containsKey(componentName)) {
            getComponents().remove(componentName);
            if (!Jade.isSilent()) {
                JadeLogger.info(this, "      -> Verbose component unregistered: " + componentName);
            }
        }
    }
}
