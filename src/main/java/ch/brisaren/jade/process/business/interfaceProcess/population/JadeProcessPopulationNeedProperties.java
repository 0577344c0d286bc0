/*
 * getEnumForProperties names the enum class T, and setProperties accepts string values keyed by T.
 */
package ch.brisaren.jade.process.business.interfaceProcess.population;

import java.util.Map;

public interface JadeProcessPopulationNeedProperties<T extends Enum<?>> {

    Class<T> getEnumForProperties();

    void setProperties(Map<T, String> properties);

}
