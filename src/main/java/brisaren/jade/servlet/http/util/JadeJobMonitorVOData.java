/*
 * Holds one row of monitoring statistics: an item label, a key, a count, and average, minimum,
 * maximum and total durations. It is the element type of every list in JadeJobMonitorVOSummary and
 * also that class's single summary row. The full constructor fills every field through the
 * setters, and each getter returns the stored value unchanged. No method derives one field from
 * another, so the caller must supply values that agree, for example an average of 20 with a total
 * of 100 over a count of 5.
 */
package brisaren.jade.servlet.http.util;

import java.io.Serializable;

/**
 * Its fields are only longs and Strings, so rows can sit inside the serializable summary lists and
 * travel with them.
 */
public class JadeJobMonitorVOData implements Serializable {
    private static final long serialVersionUID = 1L;

    private long averageDuration = 0;

    private long count = 0;

    /**
     * Item and key start as empty strings rather than null after the no-argument constructor, but
     * the setters accept null, so a later read may still return null.
     */
    private java.lang.String item = "";

    private java.lang.String key = "";

    private long maxDuration = 0;

    private long minDuration = 0;

    private long totalDuration = 0;

    public JadeJobMonitorVOData() {

        super();

    }

    /**
     * Constructor.
     * 
     * @param item java.lang.String
     * @param key java.lang.String
     * @param count long
     * @param averageDuration long
     * @param minDuration long
     * @param maxDuration long
     * @param totalDuration long
     */

    public JadeJobMonitorVOData(java.lang.String item, java.lang.String key, long count, long averageDuration,
            long minDuration, long maxDuration, long totalDuration) {

        // Fields are assigned through the setters, which are final, so a subclass cannot override
        // them and run against a half-built object during construction.
        super();

        setItem(item);

        setKey(key);

        setCount(count);

        setAverageDuration(averageDuration);

        // Minimum and maximum are stored exactly as given; nothing here checks that minDuration is
        // no greater than maxDuration, or that count is non-negative.
        setMinimumDuration(minDuration);

        setMaximumDuration(maxDuration);

        setTotalDuration(totalDuration);

    }

    /**
     * Getter
     * 
     * 
     */
    public final long getAverageDuration() {

        return averageDuration;

    }

    /**
     * Getter
     * 
     * 
     */
    public final long getCount() {

        return count;

    }

    /**
     * Getter
     * 
     * 
     */
    public final java.lang.String getItem() {

        return item;

    }

    /**
     * Getter
     * 
     * 
     */
    public final java.lang.String getKey() {

        return key;

    }

    /**
     * Getter
     * 
     * 
     */
    public final long getMaxDuration() {

        return maxDuration;

    }

    /**
     * Getter
     * 
     * 
     */
    public final long getMinDuration() {

        return minDuration;

    }

    /**
     * Getter
     * 
     * 
     */
    public final long getTotalDuration() {

        return totalDuration;

    }

    /**
     * Setter.
     * 
     * @param averageDuration long
     * 
     */
    public final void setAverageDuration(long averageDuration) {

        this.averageDuration = averageDuration;

    }

    /**
     * Setter.
     * 
     * @param count long
     * 
     */
    public final void setCount(long count) {

        this.count = count;

    }

    /**
     * Setter.
     * 
     * @param item java.lang.String
     * 
     */
    public final void setItem(java.lang.String item) {

        this.item = item;

    }

    /**
     * Setter.
     * 
     * @param key java.lang.String
     * 
     */
    public final void setKey(java.lang.String key) {

        this.key = key;

    }

    /**
     * Setter.
     * 
     * @param maxDuration long
     * 
     */
    public final void setMaximumDuration(long maxDuration) {

        this.maxDuration = maxDuration;

    }

    /**
     * Setter.
     * 
     * @param minDuration long
     * 
     */
    public final void setMinimumDuration(long minDuration) {

        this.minDuration = minDuration;

    }

    /**
     * Setter.
     * 
     * @param totalDuration long
     * 
     */
    public final void setTotalDuration(long totalDuration) {

        this.totalDuration = totalDuration;

    }

}
