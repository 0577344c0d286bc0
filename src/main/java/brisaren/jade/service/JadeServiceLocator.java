/*
 * Resolves an adapter by name through the inherited locator registry, falling back to the default
 * entry; both lookups only consider services registered as JadeTarget.
 */
package brisaren.jade.service;

import brisaren.jade.patterns.locator.JadePatternLocator;
import brisaren.jade.service.exception.JadeServiceLocatorException;

/**
 * <p>
 * Registre d'adapters (cibles) d&eacute;clar&eacute;s dans brisaren.xml:
 * 
 * <pre>
 * &lt;adapters&gt;
 *   &lt;adapter name=&quot;JadeFsFacade&quot; class=&quot;brisaren.jade.service.provider.local.JadeExportClient&quot; .../&gt;
 *   &lt;adapter name=&quot;default&quot; class=&quot;...&quot;/&gt;
 * &lt;/adapters&gt;
 * </pre>
 * 
 * Une cible inconnue est remplac&eacute;e par l'adapter &quot;default&quot;.
 * </p>
 */
public abstract class JadeServiceLocator extends JadePatternLocator {

    public JadeServiceLocator() {
        super();
    }

    /**
     * @param name
     *            le nom de l'adapter
     * @return l'adapter de ce nom, sinon l'adapter &quot;default&quot;
     * @throws JadeServiceLocatorException
     *             si aucun des deux n'est d&eacute;clar&eacute;
     */
    public JadeTarget getTarget(String name) throws JadeServiceLocatorException {
        // A null name skips the named lookup, so getTarget(null) and getTarget of an unregistered
        // name both return the default adapter.
        if ((name != null) && containsService(name, JadeTarget.class)) {
            return (JadeTarget) getService(name, JadeTarget.class);
        }
        if (containsService(JadePatternLocator.JADE_TARGET_DEFAULT, JadeTarget.class)) {
            return (JadeTarget) getService(JadePatternLocator.JADE_TARGET_DEFAULT, JadeTarget.class);
        }
        // Reached only when neither the name nor the default is registered; the message names both
        // and the concrete locator class.
        throw new JadeServiceLocatorException("No adapter <" + name + "> nor <" + JadePatternLocator.JADE_TARGET_DEFAULT
                + "> in " + getClass().getName());
    }
}
