/*
 * Final, empty subclass that behaves exactly like FWSecureRoleUser, under a view-bean type.
 */
package brisaren.framework.secure;

public final class FWSecureRoleUserViewBean extends FWSecureRoleUser {
    private static final long serialVersionUID = 1L;
}
