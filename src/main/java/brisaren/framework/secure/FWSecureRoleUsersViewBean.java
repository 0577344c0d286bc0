/*
 * Exposes the records loaded by the inherited FWSecureRoleUsers query as string fields picked by
 * index, plus an action value. Each getter casts the entity at that index to FWSecureRoleUser and
 * returns one of its fields, or a placeholder when there is no entity at that index.
 */
package brisaren.framework.secure;

public final class FWSecureRoleUsersViewBean extends FWSecureRoleUsers {
    private static final long serialVersionUID = 1L;
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private java.lang.String action;

    public java.lang.String getAction() {
        return action;
    }

    public String getDateEnd(int index) {
        // A null entity, meaning no record at this index, gives an empty string, so callers never
        // get null for a missing row.
        FWSecureRoleUser entity = (FWSecureRoleUser) getEntity(index);
        if (entity == null) {
            return "";
        } else {
            return entity.getDateEnd();
        }
    }

    public String getDateStart(int index) {
        FWSecureRoleUser entity = (FWSecureRoleUser) getEntity(index);
        if (entity == null) {
            return "";
        } else {
            return entity.getDateStart();
        }
    }

    public String getRole(int index) {
        FWSecureRoleUser entity = (FWSecureRoleUser) getEntity(index);
        if (entity == null) {
            return "";
        } else {
            return entity.getRole();
        }
    }

    /**
     * Returns the state of the entry at the given index, or "UNKNOW" if there is none.
     */
    public String getState(int index) {
        FWSecureRoleUser entity = (FWSecureRoleUser) getEntity(index);
        if (entity == null) {
            return "UNKNOW";
        } else {
            return entity.getState();
        }
    }

    public String getUser(int index) {
        FWSecureRoleUser entity = (FWSecureRoleUser) getEntity(index);
        if (entity == null) {
            return "";
        } else {
            return entity.getUser();
        }
    }

    public void setAction(java.lang.String action) {
        this.action = action;
    }
}
