/*
 * Plain holder, not a persistence model, that pairs one SimpleEntity with a list of log strings.
 * Both are created by the constructor, so the getters return non-null values until a setter stores
 * null.
 */
package ch.brisaren.jade.process.business.models.logInfo;

import ch.brisaren.jade.process.business.models.entity.SimpleEntity;

import java.util.ArrayList;
import java.util.List;

public class EntityLogs {

    private List<String> logs = null;
    private SimpleEntity simpleEntite = null;

    public EntityLogs() {
        super();
        simpleEntite = new SimpleEntity();
        logs = new ArrayList<String>();
    }

    /**
     * Returns the list itself, so callers can append messages directly. It keeps insertion order
     * and duplicates.
     */
    public List<String> getLogs() {
        return logs;
    }

    public SimpleEntity getSimpleEntite() {
        return simpleEntite;
    }

    public void setLogs(final List<String> logs) {
        this.logs = logs;
    }

    public void setSimpleEntite(final SimpleEntity simpleEntite) {
        this.simpleEntite = simpleEntite;
    }

}
