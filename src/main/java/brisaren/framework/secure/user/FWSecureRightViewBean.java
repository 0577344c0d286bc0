/*
 * Final, empty subclass that behaves exactly like FWSecureRight, under a view-bean type.
 */
package brisaren.framework.secure.user;

public final class FWSecureRightViewBean extends FWSecureRight {
    private static final long serialVersionUID = 1L;
}
