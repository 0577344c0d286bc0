package brisaren.jade.jdbc;

public class JadeJdbcProfilerRecord {
    /**
     * 0 stands for "not set" in begin and end.
     */
    private long begin = 0;
    private long end = 0;
    private String id = null;
    private long jdbcTime = 0;
    private String message = null;
    private long numberOfStatements = 0;
    private Object rootObject = null;

    /**
     * Create a record that starts now
     * 
     * @param id
     *            A unique identifier for the thread (e.g. the string representation of the thread)
     * @param rootObject
     *            The object ordering the collection of data
     * @param message
     *            A String describing the action of the threads under recording
     */
    public JadeJdbcProfilerRecord(String id, Object rootObject, String message) {
        begin = JadeJdbcProfiler.now();
        this.id = id;
        this.rootObject = rootObject;
        this.message = message;
    }

    public JadeJdbcProfilerRecord(Thread thread, Object rootObject, String message) {
        this(thread.toString(), rootObject, message);
    }

    /**
     * Record a new duration in this 'collect'
     * 
     * @param duration
     *            a long value representing the duration
     */
    public final void add(long duration) {
        // This adds to the JDBC time without counting a statement; addStatement() does both.
        jdbcTime += duration;
    }

    /**
     * Record a new duration in this 'collect' for a jdbc statement
     * 
     * @param duration
     *            a long value representing the duration
     */
    public final void addStatement(long duration) {
        jdbcTime += duration;
        numberOfStatements++;
    }

    public final void end() {
        // A later call overwrites the end time, so the recording time grows with each call.
        end = JadeJdbcProfiler.now();
    }

    /**
     * Return the id of this record
     * 
     * @return the id of this record
     */
    public final String getId() {
        return id;
    }

    /**
     * Return the total time spent in the JDBC API
     * 
     * @return the total time spent in the JDBC API
     */
    public final long getJdbcTime() {
        return jdbcTime;
    }

    /**
     * Return the message indicating the action that is under recording
     * 
     * @return the action that is under recording, empty if no message
     */
    public final String getMessage() {
        return (message != null ? message : "");
    }

    /**
     * Return the number of statements executed so far
     */
    public final long getNumberOfStatements() {
        return numberOfStatements;
    }

    /**
     * Return the whole recording time, 0 if the record has not ended
     */
    public final long getRecordingTime() {
        // The result is 0 until end() has run. Example: begin 1000 and end 1250 give 250 ms.
        if ((begin != 0) && (end != 0)) {
            return end - begin;
        } else {
            return 0;
        }
    }

    /**
     * Return the object that started this 'collect'
     */
    public final Object getRootObject() {
        return rootObject;
    }

    /**
     * @return A string representation of this profiling record
     */
    @Override
    public final String toString() {
        return getId();
    }
}
