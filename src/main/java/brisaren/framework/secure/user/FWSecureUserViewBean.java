/*
 * Extends the user entity with an action string and a list of right names. The list is filled
 * through addRight and read back one entry at a time with getRight(int), an overload separate from
 * the inherited no-argument getRight.
 */
package brisaren.framework.secure.user;

import java.util.Vector;

public final class FWSecureUserViewBean extends FWSecureUser {
    private static final long serialVersionUID = 1L;

    /**
     * Allowed operations.
     */
    private String action;

    /**
     * Collection of resources/rights.
     */
    private Vector rights = new Vector();

    /**
     * Adds a right to the collection.
     * @param right java.lang.String
     */
    public void addRight(String right) {

        // Null and empty rights are dropped; repeats are kept, in insertion order.
        if (right == null || right.length() == 0) {
            return;
        }

        rights.addElement(right);
    }

    /**
     * Returns the allowed actions.
     * @return java.lang.String
     */
    public String getAction() {
        return action;
    }

    /**
     * Returns the resource/right represented by the given index.
     * @param index int
     * @return java.lang.String, or null if index not valid
     */
    public String getRight(int index) {

        // Out-of-range indexes give null instead of an exception.
        if (index < 0 || index >= rights.size()) {
            return null;
        }

        return (String) rights.elementAt(index);
    }

    /**
     * Sets the allowed actions.
     * @param action java.lang.String
     */
    public void setAction(String action) {
        this.action = action;
    }
}
