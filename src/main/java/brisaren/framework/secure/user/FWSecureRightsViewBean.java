/*
 * Adds indexed accessors over the right rows loaded by the inherited find, with an empty string
 * when getEntity yields null, and an action string kept for the caller.
 */
package brisaren.framework.secure.user;

public final class FWSecureRightsViewBean extends FWSecureRights {
    private static final long serialVersionUID = 1L;
    private String action;

    public String getAction() {
        return action;
    }

    /**
     * The cast relies on _newEntity in FWSecureRights building FWSecureRight rows.
     */
    public String getComment(int idx) {
        FWSecureRight right = (FWSecureRight) this.getEntity(idx);
        if (right == null)
            return "";
        return right.getComment();
    }

    public String getRight(int idx) {
        FWSecureRight right = (FWSecureRight) this.getEntity(idx);
        if (right == null)
            return "";
        return right.getRight();
    }

    public void setAction(java.lang.String newAction) {
        action = newAction;
    }
}
