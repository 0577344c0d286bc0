/*
 * Accepts data as a map from enum constants T to strings.
 */
package ch.brisaren.jade.process.business.interfaceProcess.entity;

import java.util.Map;

public interface JadeProcessEntityDataFind<T extends Enum<?>> {
    void setData(Map<T, String> data);

}
