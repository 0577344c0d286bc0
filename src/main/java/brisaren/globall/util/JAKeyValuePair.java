package brisaren.globall.util;

/**
 * Petit "wrapper" pour garder une paire "clé"/"valeur".
 */
public final class JAKeyValuePair {

    private String key = null;
    private Object value = null;

    /**
     * Constructor JAKeyValuePair.
     * @param theKey
     */
    public JAKeyValuePair(String theKey) {
        this(theKey, null);
    }

    /**
     * Main contructor.
     * @param the_key
     * @param the_value
     */
    public JAKeyValuePair(String the_key, Object the_value) {
        // Keys are stored in upper case, so "abc" and "ABC" give the same key and hashCode. A null
        // key throws NullPointerException here.
        key = the_key.toUpperCase();
        value = the_value;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof JAKeyValuePair) {
            return getKey().equals(((JAKeyValuePair) obj).getKey());
        }
        return getKey().equals(obj);
    }

    /**
     * Method getKey.
     * @return String
     */
    public String getKey() {
        return key;
    }

    /**
     * Method getValue.
     * @return Object
     */
    public Object getValue() {
        return value;
    }

    @Override
    public int hashCode() {
        return (getKey()).hashCode();
    }

    /**
     * Method setKey.
     * @param newKey
     */
    public void setKey(String newKey) {
        // Unlike the constructors, this keeps the new key in the case given.
        key = newKey;
    }

    /**
     * Method setValue.
     * @param newValue
     */
    public void setValue(Object newValue) {
        value = newValue;
    }

    @Override
    public String toString() {
        return getKey();
    }
}
