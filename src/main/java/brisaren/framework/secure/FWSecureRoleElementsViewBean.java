/*
 * Exposes the loaded role-element rows to a view by position, along with the action the view was
 * asked to perform. Each indexed getter fetches its row with getEntity and returns "" when no row
 * comes back, so a page can read fields without checking the row for null.
 */
package brisaren.framework.secure;

public final class FWSecureRoleElementsViewBean extends FWSecureRoleElements {

    private static final long serialVersionUID = 1L;
    /**
     * Held for the view; nothing in this class reads it.
     */
    private String action;

    public String getAction() {
        return action;
    }

    public String getElement(int index) {
        FWSecureRoleElement roleElement = (FWSecureRoleElement) getEntity(index);
        // A null row gives "" rather than an exception. A row whose field is itself null, such as
        // an element never set, still returns null.
        if (roleElement == null) {
            return "";
        } else {
            return roleElement.getElement();
        }
    }

    public String getIsAdd(int index) {
        FWSecureRoleElement roleElement = (FWSecureRoleElement) getEntity(index);
        if (roleElement == null) {
            return "";
        } else {
            return roleElement.getIsAdd();
        }
    }

    public String getIsRead(int index) {
        FWSecureRoleElement roleElement = (FWSecureRoleElement) getEntity(index);
        if (roleElement == null) {
            return "";
        } else {
            return roleElement.getIsRead();
        }
    }

    public String getIsRemove(int index) {
        FWSecureRoleElement roleElement = (FWSecureRoleElement) getEntity(index);
        if (roleElement == null) {
            return "";
        } else {
            return roleElement.getIsRemove();
        }
    }

    public String getIsUpdate(int index) {
        FWSecureRoleElement roleElement = (FWSecureRoleElement) getEntity(index);
        if (roleElement == null) {
            return "";
        } else {
            return roleElement.getIsUpdate();
        }
    }

    public String getRole(int index) {
        FWSecureRoleElement roleElement = (FWSecureRoleElement) getEntity(index);
        if (roleElement == null) {
            return "";
        } else {
            return roleElement.getRole();
        }
    }

    public void setAction(String action) {
        this.action = action;
    }
}
