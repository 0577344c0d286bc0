/*
 * Adds indexed, display-ready accessors over the group-user rows loaded by the inherited find,
 * plus an action string kept for the caller.
 */
package brisaren.framework.secure.user;

public final class FWSecureGroupUsersViewBean extends FWSecureGroupUsers {
    private static final long serialVersionUID = 1L;
    private String action;

    /**
     * getter pour la propriété action.
     * 
     * @return java.lang.String
     */
    public String getAction() {
        return action;
    }

    /**
     * Each indexed getter casts getEntity(idx) to FWSecureGroupUser and returns an empty string
     * when that yields null, so a page can read columns without its own null checks.
     */
    public String getDateEnd(int idx) {
        FWSecureGroupUser groupUser = (FWSecureGroupUser) this.getEntity(idx);
        if (groupUser == null)
            return "";
        return groupUser.getDateEnd();
    }

    public String getDateStart(int idx) {
        FWSecureGroupUser groupUser = (FWSecureGroupUser) this.getEntity(idx);
        if (groupUser == null)
            return "";
        return groupUser.getDateStart();
    }

    public String getGroup(int idx) {
        FWSecureGroupUser groupUser = (FWSecureGroupUser) this.getEntity(idx);
        if (groupUser == null)
            return "";
        return groupUser.getGroup();
    }

    /**
     * Here the null fallback is the literal UNKNOW instead of an empty string, so a missing row
     * shows as a distinct state value.
     */
    public String getState(int idx) {
        FWSecureGroupUser groupUser = (FWSecureGroupUser) this.getEntity(idx);
        if (groupUser == null)
            return "UNKNOW";
        return groupUser.getState();
    }

    public String getUser(int idx) {
        FWSecureGroupUser groupUser = (FWSecureGroupUser) this.getEntity(idx);
        if (groupUser == null)
            return "";
        return groupUser.getUser();
    }

    /**
     * setter pour la propriété action.
     * 
     * @param newAction
     *                  java.lang.String
     */
    public void setAction(java.lang.String newAction) {
        action = newAction;
    }
}
