/*
 * Holds what a submitter specifies for a job: the class and action to run, named fields and
 * properties for it, the target queue, the priority, the hold flag and descriptive text. The
 * constructor stamps the creation time, system ID and owner ID. The setters normalize input as
 * they store it: priority is clamped to the JadeJobPriorities range, queue names are lowercased, a
 * null description becomes empty and a null action name becomes "run". The object is Serializable
 * and travels inside JadeJobInfo, whose toString reads it back through these getters.
 */
package brisaren.jade.job.message;

import brisaren.jade.client.util.JadeDateUtil;
import brisaren.jade.client.util.JadeFieldDefinition;
import brisaren.jade.client.util.JadeUtil;
import brisaren.jade.job.common.JadeJobPriorities;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class JadeJobDefinition implements Serializable {
	private static final long serialVersionUID = 1;
	private String application = "";
	private long creationTime = 0;
	private String description = "";
	private boolean initiallyHold = false;
	private String ownerID = "";
	private int priority = JadeJobPriorities.DEFAULT_PRIORITY;
	private String queueName = "";
	/**
	 * Stays null until setRunnableActionName is called; only that setter turns null into "run".
	 */
	private String runnableActionName = null;
	private String runnableClassName = null;
	/**
	 * Maps field name to JadeFieldDefinition; getRunnableFields recreates an empty map if a setter
	 * stored null here.
	 */
	private Map runnableFields = new HashMap();
	private Map runnableProperties = new HashMap();
	private String systemID = null;

	public JadeJobDefinition() {
		super();

		// Creation time, system ID and owner ID are filled at construction, so they describe the
		// creating thread and host; the owner ID is the Thread.toString() text, e.g.
		// "Thread[main,5,main]".
		setCreationTime(JadeDateUtil.now());
		setSystemID(JadeUtil.getCurrentIP());
		setOwnerID(Thread.currentThread().toString());
	}

	public final String getApplication() {
		return application;
	}

	public final long getCreationTime() {
		return creationTime;
	}

	public final String getDescription() {
		return description;
	}

	public final String getOwnerID() {
		return ownerID;
	}

	public final int getPriority() {
		return priority;
	}

	public final String getQueueName() {
		return queueName;
	}

	public final String getRunnableActionName() {
		return runnableActionName;
	}

	public final String getRunnableClassName() {
		return runnableClassName;
	}

	/**
	 * Reads the map field directly rather than through getRunnableFields, and returns null when no
	 * field has that name.
	 */
	public final JadeFieldDefinition getRunnableField(String fieldName) {
		return (JadeFieldDefinition) runnableFields.get(fieldName);
	}

	/**
	 * Lazily replaces a null map with an empty one, so setRunnableField can always put into the
	 * result; the returned map is the live field, not a copy.
	 */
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

	public final boolean isInitiallyHold() {
		return initiallyHold;
	}

	public final void setApplication(String application) {
		this.application = application;
	}

	public final void setCreationTime(long creationTime) {
		this.creationTime = creationTime;
	}

	public final void setDescription(String description) {
		if (description != null) {
			this.description = description;
		} else {
			this.description = "";
		}
	}

	public final void setInitiallyHold(boolean initiallyHold) {
		this.initiallyHold = initiallyHold;
	}

	public final void setOwnerID(String ownerID) {
		this.ownerID = ownerID;
	}

	/**
	 * Out-of-range values are clamped instead of rejected: anything below MIN_PRIORITY stores
	 * MIN_PRIORITY and anything above MAX_PRIORITY stores MAX_PRIORITY.
	 */
	public final void setPriority(int priority) {
		if (priority < JadeJobPriorities.MIN_PRIORITY) {
			this.priority = JadeJobPriorities.MIN_PRIORITY;
		} else if (priority > JadeJobPriorities.MAX_PRIORITY) {
			this.priority = JadeJobPriorities.MAX_PRIORITY;
		} else {
			this.priority = priority;
		}
	}

	/**
	 * Lowercases before storing, so "Batch" and "BATCH" name the same queue; null is stored as
	 * null, unlike the empty-string default.
	 */
	public final void setQueueName(String queueName) {
		if (queueName != null) {
			queueName = queueName.toLowerCase();
		}
		this.queueName = queueName;
	}

	public final void setRunnableActionName(String runnableActionName) {
		if (runnableActionName == null) {
			this.runnableActionName = "run";
		} else {
			this.runnableActionName = runnableActionName;
		}
	}

	public final void setRunnableClassName(String runnableClassName) {
		this.runnableClassName = runnableClassName;
	}

	/**
	 * Keys by the definition's name, so a later definition with the same name replaces the earlier
	 * one; a null argument is ignored.
	 */
	public final void setRunnableField(JadeFieldDefinition fieldDefinition) {
		if (fieldDefinition == null) {
			return;
		}

		if (getRunnableFields().containsKey(fieldDefinition.getName())) {
			getRunnableFields().remove(fieldDefinition.getName());
		}

		getRunnableFields().put(fieldDefinition.getName(), fieldDefinition);
	}

	/**
	 * Stores the caller's map itself, so later changes through either reference are seen by both.
	 */
	public final void setRunnableFields(Map fields) {
		runnableFields = fields;
	}

	public final void setRunnableProperties(Map properties) {
		runnableProperties = properties;
	}

	/**
	 * A null name is ignored, but a null value is stored under a non-null name.
	 */
	public final void setRunnableProperty(String propertyName, Object propertyValue) {
		if (propertyName == null) {
			return;
		}

		if (getRunnableProperties().containsKey(propertyName)) {
			getRunnableProperties().remove(propertyName);
		}

		getRunnableProperties().put(propertyName, propertyValue);
	}

	public final void setSystemID(String systemID) {
		this.systemID = systemID;
	}

	/**
	 * Joins system ID, owner ID and runnable class name with colons; an unset class name appears
	 * as "null".
	 */
	public String toString() {
		return getSystemID() + ":" + getOwnerID() + ":" + getRunnableClassName();
	}
}
