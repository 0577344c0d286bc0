/*
 * Exposes the columns of the group rows loaded by the inherited find through indexed getters. Each
 * getter returns an empty string when getEntity yields null, and the class also carries an action
 * string for the caller.
 */
package brisaren.framework.secure.user;

public final class FWSecureGroupsViewBean extends FWSecureGroups {
    private static final long serialVersionUID = 1L;
    private String action;

    public String getAction() {
        return action;
    }

    public String getComment(int idx) {
        // The cast relies on _newEntity in FWSecureGroups creating FWSecureGroup instances.
        FWSecureGroup group = (FWSecureGroup) this.getEntity(idx);
        if (group == null)
            return "";
        return group.getComment();
    }

    public String getGroup(int idx) {
        FWSecureGroup group = (FWSecureGroup) this.getEntity(idx);
        if (group == null)
            return "";
        return group.getGroup();
    }

    @Deprecated
    public String getName(int idx) {
        FWSecureGroup group = (FWSecureGroup) this.getEntity(idx);
        if (group == null)
            return "";
        return group.getName();
    }

    public String getRight(int idx) {
        FWSecureGroup group = (FWSecureGroup) this.getEntity(idx);
        if (group == null)
            return "";
        return group.getRight();
    }

    public void setAction(java.lang.String newAction) {
        action = newAction;
    }
}
