/*
 * Serializable description of a print task: which class and action to run, named fields and
 * free-form properties for them, and who submitted it and when. The no-arg constructor stamps the
 * current time, the local IP as system ID and the calling thread's description as owner, so a new
 * definition records where it was built. The field and property maps are created again by their
 * getters if null, and the setters replace any entry with the same key.
 */
package brisaren.jade.print.message;

import brisaren.jade.client.util.JadeDateUtil;
import brisaren.jade.client.util.JadeFieldDefinition;
import brisaren.jade.client.util.JadeUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class JadePrintTaskDefinition implements Serializable {

    private static final long serialVersionUID = 1L;

    private long creationTime = 0;
    private String description = "";
    private String ownerID = "";
    private String runnableActionName = null, runnableClassName = null;
    /**
     * Raw maps: fields are keyed by JadeFieldDefinition name and properties by any string name.
     */
    private Map runnableFields = new HashMap(), runnableProperties = new HashMap();

    private String systemID = null;

    public JadePrintTaskDefinition() {
        super();
        setCreationTime(JadeDateUtil.now());
        setSystemID(JadeUtil.getCurrentIP());
        setOwnerID(Thread.currentThread().toString());
    }

    public final long getCreationTime() {
        return creationTime;
    }

    /**
     * @return Returns the description.
     */
    public final String getDescription() {
        return description;
    }

    public final String getOwnerID() {
        return ownerID;
    }

    /**
     * @return Returns the runnableActionName.
     */
    public final String getRunnableActionName() {
        return runnableActionName;
    }

    /**
     * @return Returns the runnableClassName.
     */
    public final String getRunnableClassName() {
        return runnableClassName;
    }

    /**
     * Looks up by name in the field map and returns null when no field of that name was set.
     */
    public final JadeFieldDefinition getRunnableField(String fieldName) {
        return (JadeFieldDefinition) runnableFields.get(fieldName);
    }

    public final Map getRunnableFields() {
        if (runnableFields == null) {
            runnableFields = new HashMap();
        }
        return runnableFields;
    }

    public final Map getRunnableProperties() {
        if (runnableProperties == null) {
            runnableProperties = new HashMap();
        }
        return runnableProperties;
    }

    public final Object getRunnableProperty(String propertyName) {
        return runnableProperties.get(propertyName);
    }

    public final String getSystemID() {
        return systemID;
    }

    public final void setCreationTime(long newCreationTime) {
        creationTime = newCreationTime;
    }

    /**
     * @param newDescription The description to set.
     */
    public final void setDescription(String newDescription) {
        // Null becomes the empty string, so getDescription never returns null.
        if (newDescription != null) {
            description = newDescription;
        } else {
            description = "";
        }
    }

    public final void setOwnerID(String newOwnerID) {
        ownerID = newOwnerID;
    }

    /**
     * @param newRunnableActionName The runnableActionName to set.
     */
    public final void setRunnableActionName(String newRunnableActionName) {
        // Null falls back to the action name "run". The field itself stays null until this setter
        // is called.
        if (newRunnableActionName == null) {
            runnableActionName = "run";
        } else {
            runnableActionName = newRunnableActionName;
        }
    }

    /**
     * @param newRunnableClassName The runnableClassName to set.
     */
    public final void setRunnableClassName(String newRunnableClassName) {
        runnableClassName = newRunnableClassName;
    }

    public final void setRunnableField(JadeFieldDefinition fieldDefinition) {
        if (fieldDefinition == null) {
            return;
        }
        // Removing before put keeps one entry per name, so a later definition with the same name
        // replaces the earlier one.
        if (getRunnableFields().containsKey(fieldDefinition.getName())) {
            getRunnableFields().remove(fieldDefinition.getName());
        }
        getRunnableFields().put(fieldDefinition.getName(), fieldDefinition);
    }

    public final void setRunnableProperty(String propertyName, Object propertyValue) {
        // A null name is ignored. A null value is still stored under a non-null name.
        if (propertyName == null) {
            return;
        }
        if (getRunnableProperties().containsKey(propertyName)) {
            getRunnableProperties().remove(propertyName);
        }
        getRunnableProperties().put(propertyName, propertyValue);
    }

    public final void setSystemID(String newSystemID) {
        systemID = newSystemID;
    }

    @Override
    public String toString() {
        // System ID, owner ID and runnable class joined by colons; any part that is unset prints
        // as "null".
        return getSystemID() + ":" + getOwnerID() + ":" + getRunnableClassName();
    }

}
