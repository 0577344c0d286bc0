package brisaren.jade.prof;

import java.io.Serializable;

/**
 * Accumulates the count, total, min and max of call times for one id. Ordering, equality and the
 * hash code all derive from the average time and the id, so they change as calls are added.
 */
public class JadeProfilerRecord implements Comparable, Serializable {

    /**
     * <code>MAX_LONG_LENGTH</code>: The max length (in characters) of a long.
     */
    private static final int MAX_LONG_LENGTH = Long.toString(Long.MAX_VALUE).length();

    /**
     * <code>serialVersionUID</code>: The Java compatibility key.
     */
    private static final long serialVersionUID = 1l;

    /**
     * <code>count</code>: The call count
     */
    private long count = 0l;

    /**
     * <code>fullTime</code>: The full time.
     */
    private long fullTime = 0l;

    /**
     * <code>id</code>: The id of this record.
     */
    private String id = null;

    /**
     * <code>maxTime</code>: The max time.
     */
    private long maxTime = 0;

    /**
     * <code>minTime</code>: The min time.
     */
    private long minTime = Long.MAX_VALUE;

    /**
     * Creates a new <tt>JadeProfilerRecord</tt> instance.
     */
    public JadeProfilerRecord(String id) {
        super();

        this.id = id;
    }

    /**
     * Gets the comparable value.
     */
    public final String _getComparableValue() {
        StringBuffer buffer = new StringBuffer();

        String averageTimeStr = Long.toString(getAverageTime());
        // The average is left-padded with zeros to 19 characters, so string order matches numeric
        // order. Example: an average of 42 and id "a.save" give "0000000000000000042a.save".
        int size = JadeProfilerRecord.MAX_LONG_LENGTH - averageTimeStr.length();
        for (int i = 0; i < size; i++) {
            buffer.append('0');
        }
        buffer.append(averageTimeStr);

        buffer.append(getId());

        return buffer.toString();
    }

    /**
     * Add a new call.
     * 
     * @param time
     *            the execution time
     */
    public final void addCall(long time) {
        this.fullTime += time;
        // maxTime starts at 0 and minTime at Long.MAX_VALUE, so the first non-negative time sets
        // both.
        if (time > this.maxTime) {
            this.maxTime = time;
        }
        if (time < this.minTime) {
            this.minTime = time;
        }
        this.count++;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(Object object) {
        if ((object == null) || !(object instanceof JadeProfilerRecord)) {
            throw new ClassCastException();
        }

        // The result is negated, so a higher average sorts first, and equal averages are ordered
        // by id in descending order.
        return -_getComparableValue().compareTo(((JadeProfilerRecord) object)._getComparableValue());
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public final boolean equals(Object object) {
        if (!(object instanceof JadeProfilerRecord)) {
            return false;
        }

        // Compare references
        if (object == this) {
            return true;
        }

        // Compare values
        return (compareTo(object) == 0);
    }

    /**
     * Gets the average time.
     * 
     * @return the average time
     */
    public final long getAverageTime() {
        // -1 marks a record with no calls.
        if (getCount() == 0) {
            return -1l;
        } else {
            // Integer division truncates. Example: a full time of 10 over 3 calls gives 3.
            return (getFullTime() / getCount());
        }
    }

    /**
     * Gets the count.
     * 
     * @return the count
     */
    public final long getCount() {
        return this.count;
    }

    /**
     * Gets the full execution time.
     * 
     * @return the execution time
     */
    public final long getFullTime() {
        return this.fullTime;
    }

    /**
     * Gets the id of this record.
     * 
     * @return the id
     */
    public final String getId() {
        return this.id;
    }

    /**
     * Gets the max time.
     * 
     * @return the max time
     */
    public final long getMaxTime() {
        if (getCount() == 0) {
            return -1l;
        } else {
            return this.maxTime;
        }
    }

    /**
     * Gets the min time.
     * 
     * @return the min time
     */
    public final long getMinTime() {
        if (getCount() == 0) {
            return -1l;
        } else {
            return this.minTime;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        return _getComparableValue().hashCode();
    }

    /**
     * Merges this record with another one.
     * 
     * @param entry
     *            the record to merge with
     */
    public final void mergeWith(JadeProfilerRecord entry) {
        // A null record or a record with a different id is ignored.
        if ((entry == null) || !getId().equals(entry.getId())) {
            return;
        }

        this.fullTime += entry.getFullTime();
        if (entry.getMaxTime() > this.maxTime) {
            this.maxTime = entry.getMaxTime();
        }
        if (entry.getMinTime() < this.minTime) {
            this.minTime = entry.getMinTime();
        }
        this.count += entry.getCount();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    public final String toString() {
        return getId();
    }

}
