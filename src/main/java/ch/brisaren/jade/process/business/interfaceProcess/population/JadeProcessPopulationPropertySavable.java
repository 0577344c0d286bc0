/*
 * Returns the values to save as strings keyed by any enum constant.
 */
package ch.brisaren.jade.process.business.interfaceProcess.population;

import java.util.Map;

public interface JadeProcessPopulationPropertySavable {

    Map<Enum<?>, String> getValueToSave();
}
