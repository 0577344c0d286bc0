/*
 * Holds one timed event: an id, a duration in milliseconds, its creation date and a record number
 * from a process-wide counter. Records sort by descending duration through a string key that
 * zero-pads the duration, so that text order follows numeric order. The key then continues with
 * the id, the record number and the date.
 */
package brisaren.jade.common;

import java.io.Serializable;
import java.util.Date;

public class JadeTrackerRecord implements Comparable, Serializable {

    /**
     * Synchronized so that records created on different threads get distinct numbers, starting at
     * 1.
     */
    private static synchronized long nextRecordNumber() {
        return nextRecordNumber++;
    }

    private static final long serialVersionUID = 1L;

    /**
     * The number of digits in Long.MAX_VALUE, 19, which is the width every duration is padded to.
     */
    private static final int MAX_LONG_LENGTH = Long.toString(Long.MAX_VALUE).length();

    private static long nextRecordNumber = 1;


    private Date creationDate = new Date();

    private Long duration = null;

    private String id = null;

    private long recordNumber = 0;

    public JadeTrackerRecord(String id, long duration) {
        super();
        this.id = id;
        this.duration = duration;
        recordNumber = JadeTrackerRecord.nextRecordNumber();
    }

    public final String _getComparableValue() {
        StringBuffer buffer = new StringBuffer();

        String durationStr = duration.toString();
        // For a duration of 42, 17 zeros are added to make a 19-character field.
        int zeros = JadeTrackerRecord.MAX_LONG_LENGTH - durationStr.length();
        for (int i = 0; i < zeros; i++) {
            buffer.append('0');
        }
        buffer.append(durationStr);

        buffer.append(getId());

        buffer.append(getRecordNumber());

        buffer.append(getCreationDate().toString());

        return buffer.toString();
    }

    public int compareTo(Object o) {
        if (o != null && o instanceof JadeTrackerRecord) {
            // Negated so that larger durations sort first.
            return -_getComparableValue().compareTo(((JadeTrackerRecord) o)._getComparableValue());
        } else {
            throw new ClassCastException();
        }
    }


    /**
     * Only another JadeTrackerRecord whose whole comparable key matches is equal; hashCode uses
     * the same key.
     */
    public final boolean equals(Object obj) {
        if (!(obj instanceof JadeTrackerRecord)) {
            return false;
        } else if (obj == this) {
            return true;
        } else {
            return compareTo(obj) == 0;
        }
    }

    public final Date getCreationDate() {
        return creationDate;
    }

    public final long getDuration() {
        return duration.longValue();
    }

    public final String getId() {
        return id;
    }

    public final long getRecordNumber() {
        return recordNumber;
    }


    public int hashCode() {
        return _getComparableValue().hashCode();
    }


    public final String toString() {
        return getId();
    }

}
