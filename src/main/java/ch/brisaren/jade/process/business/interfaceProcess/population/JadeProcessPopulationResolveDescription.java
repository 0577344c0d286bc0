/*
 * Builds a description string from data keyed by enum constants T.
 */
package ch.brisaren.jade.process.business.interfaceProcess.population;

import java.util.Map;

public interface JadeProcessPopulationResolveDescription<T extends Enum<?>> {
    String resolveDescriptionProcess(Map<T, String> data);
}
