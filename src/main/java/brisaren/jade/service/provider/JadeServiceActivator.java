/*
 * Dispatches a serializable JadeMBean message to the JadeTarget named by the bean's target class
 * name. The target class is loaded through this class's class loader, created once with its
 * no-argument constructor, cached in knownTargets under its class name and reused for every later
 * message. Before delegating, the bean is flagged with whether the target reports itself local,
 * and the target's reply is returned unchanged.
 */
package brisaren.jade.service.provider;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.service.JadeMBean;
import brisaren.jade.service.JadeTarget;
import brisaren.jade.service.exception.JadeServiceActivatorException;
import brisaren.jade.service.exception.JadeServiceLocatorException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public final class JadeServiceActivator {

    private static JadeServiceActivator singleton = new JadeServiceActivator();

    public static JadeServiceActivator getInstance() {
        return singleton;
    }

    /**
     * One target instance per class name, reused for every later call; the map is a plain HashMap
     * whose lookup and creation in invoke run while holding the map's own lock.
     */
    private Map<String, JadeTarget> knownTargets = new HashMap<String, JadeTarget>();

    private JadeServiceActivator() {
        super();
    }

    /**
     * @return the knownTargets
     */
    public Map<String, JadeTarget> getKnownTargets() {
        return knownTargets;
    }

    public Serializable invoke(Serializable object) throws JadeServiceActivatorException {

        if (object == null) {
            throw new JadeServiceActivatorException("No message");
        } else if (!JadeMBean.class.isAssignableFrom(object.getClass())) {
            throw new JadeServiceActivatorException("Only " + JadeMBean.class.getName() + " messages are supported");
        }

        JadeMBean mbean = (JadeMBean) object;

        // A blank target name is reported inside a new JadeMBean rather than thrown, so the caller
        // gets the error back as the reply object.
        if (JadeStringUtil.isBlank(mbean.getTargetClassName())) {
            JadeMBean resultBean = new JadeMBean();
            resultBean.storeObject(new JadeServiceActivatorException("No target class name"));
            return resultBean;
        }

        try {
            // Is the service already cached
            JadeTarget targetService;
            synchronized (knownTargets) {
            targetService = getKnownTargets().get(mbean.getTargetClassName());
            if (targetService == null) {
                // Loaded without initialization and checked against JadeTarget before newInstance
                // runs, so a class of the wrong type is never instantiated.
                Class<?> targetClass = Class.forName(mbean.getTargetClassName(), false,
                        JadeServiceActivator.class.getClassLoader());
                if (!JadeTarget.class.isAssignableFrom(targetClass)) {
                    throw new JadeServiceActivatorException("Target class " + mbean.getTargetClassName()
                            + " is not a " + JadeTarget.class.getName());
                }
                targetService = (JadeTarget) targetClass.newInstance();
                // Cached only after the type check and construction succeed, so a failing class
                // name is tried again on the next call.
                getKnownTargets().put(mbean.getTargetClassName(), targetService);
            }
            }

            // check if this is the origin of the request
            mbean.setLocalCall(targetService.isLocal());

            // return the mbean
            return targetService.invoke(object);

        } catch (JadeServiceLocatorException e) {
            // Locator, class lookup and instantiation failures are rethrown wrapped in
            // JadeServiceActivatorException; the JadeServiceActivatorException raised for a
            // non-target class is not caught and passes out as is.
            throw new JadeServiceActivatorException(e);
        } catch (ClassNotFoundException e) {
            throw new JadeServiceActivatorException(e);
        } catch (IllegalAccessException e) {
            throw new JadeServiceActivatorException(e);
        } catch (InstantiationException e) {
            throw new JadeServiceActivatorException(e);
        }

    }
}
