/*
 * Final, empty subclass that behaves exactly like FWSecureGroupUser, under a view-bean type.
 */
package brisaren.framework.secure.user;

public final class FWSecureGroupUserViewBean extends FWSecureGroupUser {
    private static final long serialVersionUID = 1L;
}
