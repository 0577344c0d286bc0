/*
 * Final, empty subclass that behaves exactly like FWSecureRoleGroup, under a view-bean type.
 */
package brisaren.framework.secure;

public final class FWSecureRoleGroupViewBean extends FWSecureRoleGroup {
    private static final long serialVersionUID = 1L;
}
