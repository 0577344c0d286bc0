/*
 * Final, empty subclass that behaves exactly like FWSecureRoleElement, under a view-bean type.
 */
package brisaren.framework.secure;

public final class FWSecureRoleElementViewBean extends FWSecureRoleElement {
    private static final long serialVersionUID = 1L;
}
