package brisaren.jade.patterns.locator;

import brisaren.jade.patterns.JadeServiceShutdown;
import brisaren.jade.patterns.JadeServiceStart;

/**
 * Interface de base à implémenter par toute classe servant de registre (Service, Adaptateur,...).
 */
public interface JadeRegistry extends JadeServiceShutdown, JadeServiceStart {
    /**
     * Lifecycle calls come from the extended interfaces; these two add lookup by name and type.
     */
    boolean containsService(String pServiceName, Class pClass);

    Object getService(String pServiceName, Class pClass);
}
