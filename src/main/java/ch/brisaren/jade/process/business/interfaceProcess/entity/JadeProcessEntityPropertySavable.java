/*
 * Returns the values to save as a map from enum constants T to strings.
 */
package ch.brisaren.jade.process.business.interfaceProcess.entity;

import java.util.Map;

public interface JadeProcessEntityPropertySavable<T extends Enum<T>> {

    Map<T, String> getValueToSave();
}
