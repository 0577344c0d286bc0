/*
 * Serializable record of one entry in a print task's state history: a state name, a free-form
 * description, and the moment it was set, held as both a Date and a Timestamp. equals and hashCode
 * compare only the timestamp, state and description, so two entries that differ only in date are
 * equal.
 */
package brisaren.jade.print.common;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;

import org.apache.commons.lang.time.DateFormatUtils;

public class JadePrintState implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Used only by toString; equals and hashCode leave it out.
     */
    private Date date;
    private String description;
    private String state;
    /**
     * Together with state and description, decides equality.
     */
    private Timestamp timestamp;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof JadePrintState)) {
            return false;
        }
        JadePrintState objState = (JadePrintState) obj;
        // Each field is compared null-aware: two nulls are equal, but a null and a non-null are
        // not. The timestamp is checked first.
        if (getTimestamp() == null ? objState.getTimestamp() != null : !getTimestamp().equals(objState.getTimestamp())) {
            return false;
        } else if (getDescription() == null ? objState.getDescription() != null : !getDescription().equals(
                objState.getDescription())) {
            return false;
        } else if (getState() == null ? objState.getState() != null : !getState().equals(objState.getState())) {
            return false;
        }
        return true;
    }

    /**
     * @return the date
     */
    public final Date getDate() {
        return date;
    }

    /**
     * @return the description
     */
    public final String getDescription() {
        return description;
    }

    /**
     * @return the state
     */
    public final String getState() {
        return state;
    }

    /**
     * @return the timestamp
     */
    public final Timestamp getTimestamp() {
        return timestamp;
    }

    @Override
    public int hashCode() {
        int result;
        // Uses the same three fields as equals, so equal entries always hash alike. A null field
        // counts as 0, and the multiplier 29 mixes in each field in turn.
        result = (getTimestamp() == null ? 0 : getTimestamp().hashCode());
        result = 29 * result + (getState() == null ? 0 : getState().hashCode());
        result = 29 * result + (getDescription() == null ? 0 : getDescription().hashCode());
        return result;
    }

    /**
     * @param newDate
     *            the date to set
     */
    public final void setDate(Date newDate) {
        date = newDate;
    }

    /**
     * @param newDescription
     *            the description to set
     */
    public final void setDescription(String newDescription) {
        description = newDescription;
    }

    /**
     * @param newState
     *            the state to set
     */
    public final void setState(String newState) {
        state = newState;
    }

    /**
     * @param newTimestamp
     *            the timestamp to set
     */
    public final void setTimestamp(Timestamp newTimestamp) {
        timestamp = newTimestamp;
    }

    @Override
    public String toString() {
        // Prints the date in ISO date-time-zone form rather than the timestamp.
        return new StringBuilder().append("[").append("state=").append(getState()).append(", description=").append(
            getDescription()).append(" ").append(", date=").append(
            DateFormatUtils.ISO_DATE_TIME_ZONE_FORMAT.format(getDate())).append(" ").append("]").toString();
    }

}
