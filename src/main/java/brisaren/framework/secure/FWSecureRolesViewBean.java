/*
 * Adds display accessors over the inherited FWSecureRoles query: the role and comment of the
 * FWSecureRole at an index, or an empty string when there is none, plus an action value that is
 * only stored.
 */
package brisaren.framework.secure;

public final class FWSecureRolesViewBean extends FWSecureRoles {
    private static final long serialVersionUID = 1L;
    private java.lang.String action;

    public java.lang.String getAction() {
        return action;
    }

    public String getComment(int index) {
        FWSecureRole entity = (FWSecureRole) getEntity(index);
        if (entity == null) {
            return "";
        } else {
            return entity.getComment();
        }
    }

    public String getRole(int index) {
        FWSecureRole entity = (FWSecureRole) getEntity(index);
        if (entity == null) {
            return "";
        } else {
            return entity.getRole();
        }
    }

    public void setAction(java.lang.String action) {
        this.action = action;
    }
}
