/*
 * One recorded entry in a job's state history: a state name, a free-text description, and the
 * moment it was recorded, kept both as a Date and as a SQL Timestamp. Equality and hashing use the
 * timestamp, state and description but ignore the date field, so two entries that differ only in
 * date compare equal. The class has no constructor arguments, so callers fill it through the
 * setters.
 */
package brisaren.jade.job.common;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;

import org.apache.commons.lang.time.DateFormatUtils;

public class JadeJobState implements Serializable {

	private static final long serialVersionUID = 1L;

	private Date date;
	private String description;
	private String state;
	private Timestamp timestamp;

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof JadeJobState)) {
			return false;
		}
		JadeJobState objState = (JadeJobState) obj;
		// Null-safe comparison: two null timestamps match, while a null against a non-null value
		// does not; the description and state checks below follow the same pattern.
		if (getTimestamp() != null ? !getTimestamp().equals(objState.getTimestamp())
				: objState.getTimestamp() != null) {
			return false;
		}
		if (getDescription() != null ? !getDescription().equals(objState.getDescription())
				: objState.getDescription() != null) {
			return false;
		}
		if (getState() != null ? !getState().equals(objState.getState()) : objState.getState() != null) {
			return false;
		}
		return true;
	}

	public final Date getDate() {
		return date;
	}

	public final String getDescription() {
		return description;
	}

	public final String getState() {
		return state;
	}

	public final Timestamp getTimestamp() {
		return timestamp;
	}

	/**
	 * Built from the same three fields as equals, so equal entries always share a hash code.
	 */
	@Override
	public int hashCode() {
		int result = (getTimestamp() != null ? getTimestamp().hashCode() : 0);
		// Each step multiplies the running result by 29 before adding the next field, so the order
		// of the fields affects the hash.
		result = 29 * result + (getState() != null ? getState().hashCode() : 0);
		result = 29 * result + (getDescription() != null ? getDescription().hashCode() : 0);
		return result;
	}

	public final void setDate(Date date) {
		this.date = date;
	}

	public final void setDescription(String description) {
		this.description = description;
	}

	public final void setState(String state) {
		this.state = state;
	}

	public final void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}

	@Override
	public String toString() {
		// The date part uses the ISO date-time-with-zone pattern from Commons Lang.
		return "[state=" + getState() + ", description=" + getDescription() + " " + ", date="
				+ DateFormatUtils.ISO_DATE_TIME_ZONE_FORMAT.format(getDate()) + " ]";
	}

}
