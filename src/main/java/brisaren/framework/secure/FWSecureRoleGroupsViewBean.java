/*
 * Exposes, row by row, the role groups that a find on the inherited filters has loaded, so a view
 * can read fields by index after the controller's list action has run. Each indexed getter fetches
 * the entity at that index and falls back to a fixed value when none is returned.
 */
package brisaren.framework.secure;

/**
 * View bean for the list of role groups
 */
public final class FWSecureRoleGroupsViewBean extends FWSecureRoleGroups {
    private static final long serialVersionUID = 1L;

    /**
     * Only stored and returned here; no lookup uses it.
     */
    private String action;

    /**
     * Returns the action
     */
    public String getAction() {
        return action;
    }

    /**
     * Returns the DATE_END
     */
    public String getDateEnd(int index) {
        // The cast holds because the parent manager's _newEntity creates FWSecureRoleGroup
        // instances.
        FWSecureRoleGroup roleGroup = (FWSecureRoleGroup) getEntity(index);
        // No entity yields an empty string, so the view gets text instead of an exception.
        if (roleGroup == null) {
            return "";
        }
        return roleGroup.getDateEnd();
    }

    /**
     * Returns the DATE_START
     */
    public String getDateStart(int index) {
        FWSecureRoleGroup roleGroup = (FWSecureRoleGroup) getEntity(index);
        if (roleGroup == null) {
            return "";
        }
        return roleGroup.getDateStart();
    }

    /**
     * Returns the GROUP
     */
    public String getGroup(int index) {
        FWSecureRoleGroup roleGroup = (FWSecureRoleGroup) getEntity(index);
        if (roleGroup == null) {
            return "";
        }
        return roleGroup.getGroup();
    }

    /**
     * Returns the ROLE
     */
    public String getRole(int index) {
        FWSecureRoleGroup roleGroup = (FWSecureRoleGroup) getEntity(index);
        if (roleGroup == null) {
            return "";
        }
        return roleGroup.getRole();
    }

    /**
     * Returns the STATE
     */
    public String getState(int index) {
        FWSecureRoleGroup roleGroup = (FWSecureRoleGroup) getEntity(index);
        // Unlike the other getters, a missing row reports "UNKNOWN" rather than an empty string.
        if (roleGroup == null) {
            return "UNKNOWN";
        }
        return roleGroup.getState();
    }

    /**
     * Setter
     */
    public void setAction(String action) {
        this.action = action;
    }
}
