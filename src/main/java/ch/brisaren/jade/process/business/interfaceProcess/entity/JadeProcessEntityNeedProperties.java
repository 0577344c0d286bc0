/*
 * Accepts a properties map keyed by any enum constant, with string values.
 */
package ch.brisaren.jade.process.business.interfaceProcess.entity;

import java.util.Map;

public interface JadeProcessEntityNeedProperties {

    void setProperties(Map<Enum<?>, String> propertiesToUse);
}
