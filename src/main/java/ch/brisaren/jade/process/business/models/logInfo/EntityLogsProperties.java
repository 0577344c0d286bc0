/*
 * Plain holder that pairs an entity with a set of log strings and a map of property values keyed
 * by constants of the enum type T.
 */
package ch.brisaren.jade.process.business.models.logInfo;

import ch.brisaren.jade.process.business.models.entity.SimpleEntity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class EntityLogsProperties<T extends Enum<T>> {

    /**
     * A HashSet, so adding the same message twice keeps one copy and iteration order is not
     * insertion order.
     */
    private Set<String> logs = null;
    /**
     * Each enum constant maps to at most one value, so putting the same key again replaces the
     * earlier string.
     */
    private Map<T, String> properties = null;
    /**
     * Unlike the other fields, this one is not created by the constructor and stays null until
     * setSimpleEntite is called.
     */
    private SimpleEntity simpleEntite = null;

    public EntityLogsProperties() {
        super();
        logs = new HashSet<String>();
        properties = new HashMap<T, String>();
    }

    public Set<String> getLogs() {
        return logs;
    }

    public Map<T, String> getProperties() {
        return properties;
    }

    public SimpleEntity getSimpleEntite() {
        return simpleEntite;
    }

    public void setLogs(final Set<String> logs) {
        this.logs = logs;
    }

    public void setProperties(final Map<T, String> properties) {
        this.properties = properties;
    }

    public void setSimpleEntite(final SimpleEntity simpleEntite) {
        this.simpleEntite = simpleEntite;
    }

}
