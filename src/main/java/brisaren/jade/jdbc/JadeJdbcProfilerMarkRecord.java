package brisaren.jade.jdbc;

public class JadeJdbcProfilerMarkRecord {
    /**
     * begin is -1 and end is Long.MIN_VALUE, so begin > end and getDuration() returns -1 until
     * markEnd() runs.
     */
    private long begin = -1;
    private long end = Long.MIN_VALUE;
    private String id = null;

    /**
     * Create a mark that starts now
     * 
     * @param id
     *            A unique identifier for the mark that starts (e.g. the string representation of the thread)
     */
    public JadeJdbcProfilerMarkRecord(String id) {
        this.id = id;
        this.begin = JadeJdbcProfiler.now();
    }

    public JadeJdbcProfilerMarkRecord(Thread thread) {
        this(thread.toString());
    }

    /**
     * Return the duration of this mark (or -1 if the mark has not ended)
     */
    public final long getDuration() {
        // A clock that moved backwards (end < begin) also yields -1 instead of a negative
        // duration.
        if (begin <= end) {
            return end - begin;
        } else {
            return -1;
        }
    }

    /**
     * Return the id of this mark
     */
    public final String getId() {
        return id;
    }

    public final void markEnd() {
        this.end = JadeJdbcProfiler.now();
    }

    /**
     * @return A string representation of this mark
     */
    @Override
    public final String toString() {
        return getId();
    }
}
