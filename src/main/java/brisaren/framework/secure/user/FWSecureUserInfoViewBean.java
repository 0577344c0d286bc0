/*
 * Final, empty subclass that behaves exactly like FWSecureUserInfo, under a view-bean type.
 */
package brisaren.framework.secure.user;

public final class FWSecureUserInfoViewBean extends FWSecureUserInfo {
    private static final long serialVersionUID = 1L;
}
