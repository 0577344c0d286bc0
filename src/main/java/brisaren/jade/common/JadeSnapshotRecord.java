package brisaren.jade.common;

import java.io.Serializable;

/**
 * A <code>JadeSnapshotRecord</code> defines the data that is recorded
 * by the <code>JadeSnapshot</code>.
 *
 */
public class JadeSnapshotRecord implements Comparable, Serializable {
    private static final long serialVersionUID = 1L;

    // record number
    private static long nextRecordNumber = 1;
    /**
     * Get the next record number
     * @return The record number
     */
    private static synchronized long nextRecordNumber() {
        // Synchronized so each record gets a distinct number across threads, starting at 1. The
        // counter is shared by the whole class.
        return JadeSnapshotRecord.nextRecordNumber++;
    }

    /**
     * Time of record creation
     */
    private long creationTime;
    /**
     * The unique snapshot ID
     */
    private String id = null;
    /** The record number */
    private long recordNumber = 0;
    /**
     * The unique thread id
     */
    private String threadId = null;
    /**
     * Constructor.
     * @param id The unique snapshot id
     */
    public JadeSnapshotRecord(String id) {
        super();
        // by default, record all we can!
        this.id = id;
        // snapshot time
        this.creationTime = System.currentTimeMillis();
        // get thread id
        this.threadId = Thread.currentThread().toString();
        // record number
        this.recordNumber = JadeSnapshotRecord.nextRecordNumber();
    }
    /**
     * Spawn a <code>String</code> form this class for comparison
     * @return A <code>String</code> that can be used to compare objects from
     * this class.
     */
    public final String _getComparableValue() {
        // Fields are joined with no separator: id job1, record 12 and time 1000 give "job1121000".
        StringBuffer buf = new StringBuffer();

        // append id
        buf.append(getId());
        // append record number
        buf.append(this.getRecordNumber());
        // append creation time, most precise that we have
        buf.append(this.getCreationTime());

        // make a string
        return buf.toString();
    }
    /**
     * Compare snapshot record objects.
     * @return An <code>int</code> that is the negated comparison between the comparable
     * values of <code>this</code> and <code>obj</code>; 0 means they are equal.
     */
    public int compareTo(Object obj) {
        // make sure we have a good object
        if ((obj == null) || !(obj instanceof JadeSnapshotRecord)) {
            // Null and any other type throw ClassCastException instead of returning a value.
            throw new ClassCastException();
        }

        // we return the comparison between the compatible string
        String ref = this._getComparableValue();
        // The result is negated below, so sorting puts the greater string first. For one id and
        // record numbers of equal length, newer records come first.
        String cmp = ((JadeSnapshotRecord) obj)._getComparableValue();

        // return result of comparison
        return -ref.compareTo(cmp);
    }
    /**
     * Compare two <code>JadeSnapshotRecord</code>
     * @return If <code>true</code> means the two object are equals
     */
    public final boolean equals(Object obj) {
        // make sure we have an object
        if (obj == null) {
            return false;
        }

        // is this equals to obj?
        if (obj == this) {
            // Any other object goes to compareTo, which throws ClassCastException for a non-record
            // instead of returning false.
            return true;
        }

        // compare it
        return (compareTo(obj) == 0);
    }
    /**
     * Return the creation time of this snapshot.
     * This value was calculated by using 'System.currentTimeMillis()' when the
     * object was instantiated.
     * @return A long value representing the creation time with millisconds
     */
    public final long getCreationTime() {
        return this.creationTime;
    }
    /**
     * Return a unique ID for this snapshot.
     *
     * @return A String value representing a unique ID for this snapshot.
     */
    public final String getId() {
        return this.id;
    }
    /**
     * Get the record number for this record
     * @return The record number
     */
    public final long getRecordNumber() {
        return this.recordNumber;
    }
    /**
     * Return the ID of the Thread that created this record
     * @return The String ID of the Thread
     */
    public final String getThreadId() {
        return this.threadId;
    }
    /**
     * Method hashCode.
     * @return int
     * @see Object#hashCode()
     */
    public int hashCode() {
        // return the comparisoning string
        return this._getComparableValue().hashCode();
    }
    /**
     * Return a string representation of this <code>JadeSnapshotRecord</code>.
     * *
     * @see Object#toString
     */
    public final String toString() {
        // Returns the id as given, which may be null.
        return this.getId();
    }
}
