/*
 * Value object holding a range as two nullable text bounds, set through setters after
 * construction. Equality, hash code and display all read only these two bounds.
 */
package brisaren.jade.client.util;

import java.util.Objects;

/**
 * A range of values given by its two bounds (from, to). Two ranges with the same bounds are equal.
 * 
 */
public class JadeRangeDefinition {

    private String from = null;

    private String to = null;

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof JadeRangeDefinition)) {
            return false;
        }
        JadeRangeDefinition other = (JadeRangeDefinition) obj;
        // Both bounds are compared case-sensitively, and a null bound equals only another null
        // bound. This agrees with Objects.hash below, so equal ranges always share a hash code.
        return JadeStringUtil.equals(from, other.from, false) && JadeStringUtil.equals(to, other.to, false);
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    @Override
    public int hashCode() {
        return Objects.hash(from, to);
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setTo(String to) {
        this.to = to;
    }

    @Override
    public String toString() {
        // A null bound prints as "null", so an unset range shows as "[null - null]".
        return "[" + from + " - " + to + "]";
    }
}
