/*
 * Final, empty subclass that behaves exactly like FWSecureRole, under a view-bean type.
 */
package brisaren.framework.secure;

public final class FWSecureRoleViewBean extends FWSecureRole {
    private static final long serialVersionUID = 1L;
}
