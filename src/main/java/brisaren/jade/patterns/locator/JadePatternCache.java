package brisaren.jade.patterns.locator;

import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.patterns.JadeServiceShutdown;
import brisaren.jade.patterns.JadeServiceStart;
import brisaren.jade.service.exception.JadeApplicationRuntimeException;
import brisaren.jade.service.exception.JadeServiceLocatorException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Service registry kept as a raw map from name to service object. The lifecycle loops below visit
 * every entry and are not synchronized, unlike the two lookups.
 */
public final class JadePatternCache extends HashMap implements JadeRegistry {
    private static final long serialVersionUID = 1L;

    /**
     * Creates a new empty <tt>HashMap</tt> instance with the default initial
     * capacity and load factor.
     */
    public JadePatternCache() {
    }

    /**
     * Creates a new empty <tt>HashMap</tt> instance with the specified initial
     * capacity and default load factor (0.75).
     * 
     * @param initialCapacity
     *            the initial capacity
     * @throws IllegalArgumentException
     *             if the initial capacity is negative
     */
    public JadePatternCache(final int initialCapacity) {
        super(initialCapacity);
    }

    /**
     * Creates a new empty <tt>HashMap</tt> instance with the specified initial
     * capacity and load factor.
     * 
     * @param initialCapacity
     *            the initial capacity
     * @param loadFactor
     *            the load factor
     * @throws IllegalArgumentException
     *             if the initial capacity is negative or the load factor is
     *             nonpositive
     */
    public JadePatternCache(final int initialCapacity, final float loadFactor) {
        super(initialCapacity, loadFactor);
    }

    /**
     * Constructs a new <tt>HashMap</tt> instance.
     * 
     * @param t
     *            the map whose mappings are to be placed in this map.
     * 
     * @throws NullPointerException
     *             if the specified map is null.
     */
    public JadePatternCache(final Map t) {
        // Copies the mappings as they are; none of the copied services is started here.
        super(t);

    }

    @Override
    public void cancelShutdown() {
        // Every value implementing JadeServiceShutdown is asked to cancel; a value of another type
        // fails the cast, is logged and skipped.
        final Iterator iter = entrySet().iterator();

        while (iter.hasNext()) {
            final Map.Entry entry = (Map.Entry) iter.next();
            JadeServiceShutdown service = null;
            try {
                service = (JadeServiceShutdown) entry.getValue();
            } catch (final Exception e) {
                JadeCodingUtil.catchException(this, "start()", e);
            }
            if (service != null) {
                if (!Jade.isSilent()) {
                    JadeLogger.info(this, "  ->CANCEL THE STOP OF " + service.toString());
                }
                service.cancelShutdown();
                if (!Jade.isSilent()) {
                    JadeLogger.info(this, "    " + service.toString() + " STOP CANCELLED");
                }

            }
        }
    }

    @Override
    public void clear() {
        // Services are stopped before their entries are dropped, so clearing the cache shuts
        // everything down.
        shutdown();
        super.clear();

    }

    @Override
    public synchronized boolean containsService(final String pServiceName, final Class pClass) {
        // A missing name and a value not assignable to pClass both end as false; the exception
        // never leaves this method.
        try {
            final Object xTarget = get(pServiceName);
            if (xTarget == null) {
                throw new JadeServiceLocatorException("Service <" + pServiceName + "> not found");
            }
            if (!pClass.isAssignableFrom(xTarget.getClass())) {
                throw new JadeServiceLocatorException("Wrong Service Interface");
            }
            return true;
        } catch (final JadeServiceLocatorException e) {
            return false;
        }

    }

    @Override
    public synchronized Object getService(final String pServiceName, final Class pClass) {
        Object xTarget;
        try {
            xTarget = get(pServiceName);
        } catch (final Exception e) {
            throw new JadeApplicationRuntimeException(e);
        }

        // A subtype of pClass passes; any other type is rejected with an unchecked exception.
        if (!pClass.isAssignableFrom(xTarget.getClass())) {
            throw new JadeApplicationRuntimeException("Wrong Service Interface");
        }
        return xTarget;
    }

    @Override
    public String prepareForShutdown() {
        // Stops at the first service that returns a message, so later services are not asked. null
        // means every service is ready to stop.
        final Iterator iter = entrySet().iterator();

        while (iter.hasNext()) {
            final Map.Entry entry = (Map.Entry) iter.next();
            JadeServiceShutdown service = null;
            try {
                service = (JadeServiceShutdown) entry.getValue();
            } catch (final Exception e) {
                JadeCodingUtil.catchException(this, "start()", e);
            }
            if (service != null) {
                final String message = service.prepareForShutdown();
                if (message != null) {
                    return "Service not ready to stop (" + service.toString() + "): " + message;
                }
            }
        }
        return null;
    }

    /**
     * Overloads HashMap.remove(Object) rather than overriding it, so only calls with a String
     * argument shut the service down. The service is looked up under the given key. A
     * missing or non-shutdown entry is logged, and the entry under key is still removed.
     */
    public Object remove(final String key) {
        try {
            final JadeServiceShutdown xService = (JadeServiceShutdown) super.get(key);
            xService.shutdown();

        } catch (final Exception e) {
            JadeCodingUtil.catchException(this, "setValues()", e);
        }
        return super.remove(key);
    }

    @Override
    public void shutdown() {
        // Values that are not JadeServiceShutdown are logged and skipped; one failed stop does not
        // stop the loop only if shutdown itself does not throw.
        final Iterator iter = entrySet().iterator();

        while (iter.hasNext()) {
            final Map.Entry entry = (Map.Entry) iter.next();
            JadeServiceShutdown service = null;
            try {
                service = (JadeServiceShutdown) entry.getValue();
            } catch (final Exception e) {
                JadeCodingUtil.catchException(this, "start()", e);
            }
            if (service != null) {
                if (!Jade.isSilent()) {
                    JadeLogger.info(this, "  ->STOPPING " + service.toString());
                }
                service.shutdown();
                if (!Jade.isSilent()) {
                    JadeLogger.info(this, "    " + service.toString() + " STOPPED");
                }

            }
        }
    }

    @Override
    public void start() {
        final Iterator iter = entrySet().iterator();

        while (iter.hasNext()) {
            final Map.Entry entry = (Map.Entry) iter.next();
            JadeServiceStart service = null;
            try {
                // The cast has its own catch, so a cast failure is logged and never reaches the
                // warning below with service still null.
                try {
                    service = (JadeServiceStart) entry.getValue();
                } catch (final Exception e) {
                    JadeCodingUtil.catchException(this, "start()", e);
                }
                if (service != null) {
                    if (!Jade.isSilent()) {
                        JadeLogger.info(this, "  ->STARTING " + service.toString());
                    }
                    service.start();
                    if (!Jade.isSilent()) {
                        JadeLogger.info(this, "    " + service.toString() + " STARTED");
                    }
                }
            } catch (final JadeInitializationException e) {
                // A service that fails to initialise is reported, and the remaining services are
                // still started.
                JadeLogger.warn(this, "    " + service.toString() + " NOT STARTED (" + e.toString() + ")");
            }
        }

    }
}
