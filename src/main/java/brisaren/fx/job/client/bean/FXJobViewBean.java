package brisaren.fx.job.client.bean;

import brisaren.fx.common.client.bean.FXAbstractBaseDetailViewBean;
import brisaren.jade.client.util.JadeFieldDefinition;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Snapshot of one job: its definition (the def fields), its current state flags, and its times.
 * Strings start empty and booleans start false, so getters return null only after a setter has
 * been given null. The class can be subclassed, but its accessors are final and cannot be
 * overridden.
 */
public class FXJobViewBean extends FXAbstractBaseDetailViewBean {

    private boolean aborted = false;
    private String creationTime = "";
    private String defCreationTime = "";
    private String defDescription = "";
    private String defInitialJobQueueName = "";
    private String defInitialJobQueuePriority = "";
    private boolean defInitiallyHold = false;
    private String defOwnerId = "";
    private String defRunnableActionName = "";
    private String defRunnableClassName = "";
    /**
     * Maps a field name to its "type.value" text. Only setDefRunnableFields fills it, by clearing
     * and refilling this same instance, which is never replaced.
     */
    private Map defRunnableFields = new HashMap();
    /**
     * Unlike the fields map, this map is replaced as a whole by setDefRunnableProperties, so it
     * can become the caller's map or null.
     */
    private Map defRunnableProperties = new HashMap();
    private String defSystemId = "";
    private String endTime = "";
    private boolean error = false;
    private String fatalErrorMessage = "";
    private boolean hold = false;
    private String id = "";
    private boolean out = false;
    private String priority = "";
    private String progress = "";
    private String progressDescription = "";
    private String queueName = "";
    private boolean released = false;
    private boolean running = false;
    private String startTime = "";
    private String state = "";
    private List statesHistory = new LinkedList();
    /**
     * Stays 0 until setTimestamp is called.
     */
    private long timestamp = 0;

    /**
     * @return the creationTime
     */
    public final String getCreationTime() {
        return creationTime;
    }

    /**
     * @return the defCreationTime
     */
    public final String getDefCreationTime() {
        return defCreationTime;
    }

    /**
     * @return the defDescription
     */
    public final String getDefDescription() {
        return defDescription;
    }

    /**
     * @return the defInitialJobQueueName
     */
    public final String getDefInitialJobQueueName() {
        return defInitialJobQueueName;
    }

    /**
     * @return the defInitialJobQueuePriority
     */
    public final String getDefInitialJobQueuePriority() {
        return defInitialJobQueuePriority;
    }

    /**
     * @return the defOwnerId
     */
    public final String getDefOwnerId() {
        return defOwnerId;
    }

    /**
     * @return the defRunnableActionName
     */
    public final String getDefRunnableActionName() {
        return defRunnableActionName;
    }

    /**
     * @return the defRunnableClassName
     */
    public final String getDefRunnableClassName() {
        return defRunnableClassName;
    }

    /**
     * Returns null when no field has that name. The cast holds because setDefRunnableFields stores
     * only strings, unless a caller has changed the map returned by getDefRunnableFields.
     */
    public final String getDefRunnableField(final String fieldName) {
        return (String) defRunnableFields.get(fieldName);
    }

    /**
     * @return the defRunnableFields
     */
    public final Map getDefRunnableFields() {
        // Returns the map held by this bean, not a copy, so changes made through it also change
        // what getDefRunnableField returns.
        return defRunnableFields;
    }

    /**
     * @return the defRunnableProperties
     */
    public final Map getDefRunnableProperties() {
        return defRunnableProperties;
    }

    /**
     * Values are returned exactly as they were stored, with no conversion to text, unlike the
     * runnable fields.
     */
    public final Object getDefRunnableProperty(final String propertyName) {
        return defRunnableProperties.get(propertyName);
    }

    /**
     * @return the defSystemId
     */
    public final String getDefSystemId() {
        return defSystemId;
    }

    /**
     * @return the endTime
     */
    public final String getEndTime() {
        return endTime;
    }

    /**
     * @return the fatalErrorMessage
     */
    public final String getFatalErrorMessage() {
        return fatalErrorMessage;
    }

    /**
     * @return the id
     */
    public final String getId() {
        return id;
    }

    /**
     * @return the priority
     */
    public final String getPriority() {
        return priority;
    }

    /**
     * @return the progress
     */
    public final String getProgress() {
        return progress;
    }

    /**
     * @return the progressDescription
     */
    public final String getProgressDescription() {
        return progressDescription;
    }

    /**
     * @return the queueName
     */
    public final String getQueueName() {
        return queueName;
    }

    /**
     * @return the startTime
     */
    public final String getStartTime() {
        return startTime;
    }

    /**
     * @return the state
     */
    public final String getState() {
        return state;
    }

    /**
     * @return the statesHistory
     */
    public final List getStatesHistory() {
        return statesHistory;
    }

    /**
     * @return the timestamp
     */
    public final long getTimestamp() {
        return timestamp;
    }

    /**
     * @return the aborted
     */
    public final boolean isAborted() {
        return aborted;
    }

    /**
     * @return the defInitiallyHold
     */
    public final boolean isDefInitiallyHold() {
        return defInitiallyHold;
    }

    /**
     * @return the error
     */
    public final boolean isError() {
        return error;
    }

    /**
     * @return the hold
     */
    public final boolean isHold() {
        return hold;
    }

    /**
     * @return the out
     */
    public final boolean isOut() {
        return out;
    }

    /**
     * @return the released
     */
    public final boolean isReleased() {
        return released;
    }

    /**
     * @return the running
     */
    public final boolean isRunning() {
        return running;
    }

    /**
     * @param aborted the aborted to set
     */
    public final void setAborted(final boolean aborted) {
        this.aborted = aborted;
    }

    /**
     * @param creationTime the creationTime to set
     */
    public final void setCreationTime(final String creationTime) {
        this.creationTime = creationTime;
    }

    /**
     * @param defCreationTime the defCreationTime to set
     */
    public final void setDefCreationTime(final String defCreationTime) {
        this.defCreationTime = defCreationTime;
    }

    /**
     * @param defDescription the defDescription to set
     */
    public final void setDefDescription(final String defDescription) {
        this.defDescription = defDescription;
    }

    /**
     * @param defInitialJobQueueName the defInitialJobQueueName to set
     */
    public final void setDefInitialJobQueueName(final String defInitialJobQueueName) {
        this.defInitialJobQueueName = defInitialJobQueueName;
    }

    /**
     * @param defInitialJobQueuePriority the defInitialJobQueuePriority to set
     */
    public final void setDefInitialJobQueuePriority(final String defInitialJobQueuePriority) {
        this.defInitialJobQueuePriority = defInitialJobQueuePriority;
    }

    /**
     * @param defInitiallyHold the defInitiallyHold to set
     */
    public final void setDefInitiallyHold(final boolean defInitiallyHold) {
        this.defInitiallyHold = defInitiallyHold;
    }

    /**
     * @param defOwnerId the defOwnerId to set
     */
    public final void setDefOwnerId(final String defOwnerId) {
        this.defOwnerId = defOwnerId;
    }

    /**
     * @param defRunnableActionName the defRunnableActionName to set
     */
    public final void setDefRunnableActionName(final String defRunnableActionName) {
        this.defRunnableActionName = defRunnableActionName;
    }

    /**
     * @param defRunnableClassName the defRunnableClassName to set
     */
    public final void setDefRunnableClassName(final String defRunnableClassName) {
        this.defRunnableClassName = defRunnableClassName;
    }

    /**
     * @param fields the field definitions, stored by name as "type.value"
     */
    public final void setDefRunnableFields(final Map fields) {
        // Clearing first means a null or empty argument leaves no fields, and entries from an
        // earlier call never remain.
        this.defRunnableFields.clear();

        if (fields == null) {
            return;
        }

        // Only the values are read; the map's keys are ignored. Each entry is keyed again by
        // field.getName(), so two definitions with the same name keep only the one iterated last,
        // in the given map's iteration order.
        for (Iterator iter = fields.values().iterator(); iter.hasNext();) {
            // Every value must be a JadeFieldDefinition. Any other value throws
            // ClassCastException, leaving only the entries stored so far.
            JadeFieldDefinition field = (JadeFieldDefinition) iter.next();
            // For example, type "int" and value "5" are stored as "int.5". A null type or value
            // becomes the text "null", as in "int.null".
            this.defRunnableFields.put(field.getName(), field.getType() + "." + field.getValue());
        }
    }

    /**
     * @param properties the defRunnableProperties to set
     */
    public final void setDefRunnableProperties(final Map properties) {
        // Stores the given map itself, not a copy. A null map is accepted, but
        // getDefRunnableProperty then throws NullPointerException.
        this.defRunnableProperties = properties;
    }

    /**
     * @param defSystemId the defSystemId to set
     */
    public final void setDefSystemId(final String defSystemId) {
        this.defSystemId = defSystemId;
    }

    /**
     * @param endTime the endTime to set
     */
    public final void setEndTime(final String endTime) {
        this.endTime = endTime;
    }

    /**
     * @param error the error to set
     */
    public final void setError(final boolean error) {
        this.error = error;
    }

    /**
     * @param fatalErrorMessage the fatalErrorMessage to set
     */
    public final void setFatalErrorMessage(final String fatalErrorMessage) {
        this.fatalErrorMessage = fatalErrorMessage;
    }

    /**
     * @param hold the hold to set
     */
    public final void setHold(final boolean hold) {
        this.hold = hold;
    }

    /**
     * @param id the id to set
     */
    public final void setId(final String id) {
        this.id = id;
    }

    /**
     * @param out the out to set
     */
    public final void setOut(final boolean out) {
        this.out = out;
    }

    /**
     * @param priority the priority to set
     */
    public final void setPriority(final String priority) {
        this.priority = priority;
    }

    /**
     * @param progress the progress to set
     */
    public final void setProgress(final String progress) {
        this.progress = progress;
    }

    /**
     * @param progressDescription the progressDescription to set
     */
    public final void setProgressDescription(final String progressDescription) {
        this.progressDescription = progressDescription;
    }

    /**
     * @param queueName the queueName to set
     */
    public final void setQueueName(final String queueName) {
        this.queueName = queueName;
    }

    /**
     * @param released the released to set
     */
    public final void setReleased(final boolean released) {
        this.released = released;
    }

    /**
     * @param running the running to set
     */
    public final void setRunning(final boolean running) {
        this.running = running;
    }

    /**
     * @param startTime the startTime to set
     */
    public final void setStartTime(final String startTime) {
        this.startTime = startTime;
    }

    /**
     * @param state the state to set
     */
    public final void setState(final String state) {
        this.state = state;
    }

    /**
     * @param statesHistory the statesHistory to set
     */
    public final void setStatesHistory(final List statesHistory) {
        // Stores the given list itself, not a copy, so later changes by the caller show through
        // getStatesHistory.
        this.statesHistory = statesHistory;
    }

    /**
     * @param timestamp the timestamp to set
     */
    public final void setTimestamp(final long timestamp) {
        this.timestamp = timestamp;
    }

}
