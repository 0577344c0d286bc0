/*
 * Counts attempts under a string key: increment raises the count by one, and it stops at
 * Long.MAX_VALUE. Ordering, equality and hashing all use only the key, never the count, so two
 * counters with the same key count as equal.
 */
package brisaren.jade.client.util;

import java.io.Serializable;

public class JadeCounter implements Comparable, Serializable {
	private static final long serialVersionUID = 1L;

	private String key = null;
	private long value = 0;

	public JadeCounter(String key) {
		super();

		this.key = key;
	}

	@Override
	public int compareTo(Object obj) {
		// A null key sorts before every non-null key, and two null keys compare equal. A null or
		// non-counter argument throws ClassCastException.
		if ((obj != null) && (obj instanceof JadeCounter)) {
			JadeCounter ctr = (JadeCounter) obj;
			if (getKey() == null) {
				if (ctr.getKey() == null) {
					return 0;
				}
				return -1;
			}

			if (ctr.getKey() == null) {
				return 1;
			}

			return getKey().compareTo(ctr.getKey());
		}

		throw new ClassCastException();
	}

	@Override
	public final boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}

		// An argument of another type reaches compareTo, which throws ClassCastException instead
		// of returning false.
		return compareTo(obj) == 0;
	}

	public final String getKey() {
		return key;
	}

	public final long getValue() {
		return value;
	}

	@Override
	public int hashCode() {
		return (getKey() == null) ? 0 : getKey().hashCode();
	}

	public final void increment() {
		if (value < Long.MAX_VALUE) {
			value++;
		}
	}

	@Override
	public final String toString() {
		return getKey() + " (" + getValue() + " tries)";
	}

}
