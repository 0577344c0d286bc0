/*
 * Final, empty subclass that behaves exactly like FWSecureGroup, under a view-bean type.
 */
package brisaren.framework.secure.user;

public final class FWSecureGroupViewBean extends FWSecureGroup {
    private static final long serialVersionUID = 1L;
}
