/*
 * Abstract registry of named adapters that forwards lookups, insertion, removal, iteration and
 * size to the component map returned by the inherited getComponents(). Lookups go through that
 * map's containsService and getService. The protected three-argument containsService can also
 * build, start and register a missing adapter of the requested class.
 */
package brisaren.jade.patterns.locator;

import brisaren.jade.log.JadeLogger;
import brisaren.jade.patterns.JadeServiceContainer;
import brisaren.jade.patterns.JadeServiceStart;

import java.util.Iterator;
import java.util.Set;

public abstract class JadePatternLocator extends JadeServiceContainer implements JadeRegistry {

    public static final String JADE_TARGET_DEFAULT = "default";

    public JadePatternLocator() {
        super();
        nodeComponents = "adapters";
        nodeComponent = "adapter";
        componentName = "ADAPTER";
    }

    @Override
    public boolean containsService(final String pServiceName, final Class pClass) {
        // Public checks never create anything; only subclasses that call the overload with true
        // get creation on demand.
        return containsService(pServiceName, pClass, false);
    }

    /**
     * @see JadeRegistry#containsService(String, Class)
     */
    protected final boolean containsService(final String pServiceName, final Class pClass, final boolean pToCreate) {

        boolean xExist = getComponents().containsService(pServiceName, pClass);

        // Creation needs both a failed lookup and the caller's consent. pClass must be a concrete
        // class with an accessible no-argument constructor, otherwise newInstance throws, the
        // error is logged only at debug level and false is returned.
        if (!xExist && pToCreate) {
            try {
                final Object adapter = Class.forName(pClass.getName()).newInstance();
                // The adapter is started before it is stored, so one whose start throws is never
                // registered.
                if (JadeServiceStart.class.isAssignableFrom(adapter.getClass())) {
                    ((JadeServiceStart) adapter).start();
                }
                getComponents().put(pServiceName, adapter);
                xExist = true;
            } catch (final Exception e) {
                if (JadeLogger.isDebugEnabled()) {
                    JadeLogger.debug(this, e);
                }
            }
        }

        return xExist;
    }

    /**
     * @see JadeRegistry#getService(String, Class)
     */
    @Override
    public Object getService(final String pServiceName, final Class pClass) {
        return getComponents().getService(pServiceName, pClass);
    }

    public final Iterator iterator() {
        return getComponents().values().iterator();
    }

    public final Iterator namesIterator() {
        return getComponents().keySet().iterator();
    }

    protected final void put(final String key, final Object obj) {
        getComponents().put(key, obj);
    }

    protected final void removeService(final String pServiceName) {
        getComponents().remove(pServiceName);
    }

    public final Set set() {
        return getComponents().entrySet();
    }

    public final int size() {
        return getComponents().size();
    }
}
