/*
 * Decides whether a user may exercise a right on an element of one application by asking the Jade
 * admin right service, then applying a role table that limits actions such as REMOVE or UPDATE by
 * ownership. Each check fixes the user's role to ADMINISTRATOR in a local variable, so every
 * recognised role right and every ownership check passes once the right service agrees. Element
 * names are qualified with an optional prefix read from the securityElementPrefix property during
 * init, which must run before any check. Every denial reaches the caller as an
 * FWSecurityRightException, and most are logged through the inherited logger first.
 */
package brisaren.framework.security;

import brisaren.framework.secure.FWSecureRoleElements;
import brisaren.framework.secure.user.FWSecureAdvRightUser;
import brisaren.framework.util.FWMessageFormat;
import brisaren.framework.util.log.FWLogIt;
import brisaren.globall.db.BApplication;
import brisaren.jade.admin.JadeAdminServiceLocatorProvider;
import brisaren.jade.admin.gsc.service.JadeRightService;
import brisaren.jade.admin.user.bean.JadeUser;

/**
 * Manager used to manage users right for a specified application. This manager
 * is a blind access on the GSC security module.
 * 
 * @see FWSecurityRightManagerInterface
 */
public final class FWSecurityRightManager extends FWSecurityRightManagerAbstract {

    /**
     * Empty means element names go to the right service unqualified; init strips one trailing dot
     * so the joins below add exactly one.
     */
    private String elementPrefix = "";

    /**
     * Null until loadRights runs; hasRight uses this null check to load the table lazily on its
     * first call.
     */
    private FWSecureRoleElements roleElements = null;

    /**
     * Protected, so instances come from this package, such as FWSecurityManagerFactory, and init
     * must be called before any check.
     */
    protected FWSecurityRightManager() throws FWSecurityRightException {
    }

    /**
     * Check if the specified user has a specific advanced right.
     * 
     * @param user
     *            Valid user account.
     * @param advRight
     *            Valid advanced right.
     * @exception FWSecurityRightException
     *                Mainly used to wrap and report all exception occurring in
     *                this method.
     */
    @Override
    public void hasAdvRight(JadeUser user, String advRight) throws FWSecurityRightException {
        // Read the entry in the table
        FWSecureAdvRightUser advEntity = new FWSecureAdvRightUser();
        try {
            // The lookup runs on the application's anonymous session, not on a session of the user
            // being checked.
            advEntity.setSession(getApplication().getAnonymousSession());
        } catch (Exception e) {
            throw new FWSecurityRightException(e.toString());
        }
        advEntity.setAdvRight(advRight);
        advEntity.setUser(user.getIdUser());
        try {
            // A row keyed by the advanced right and the user id counts as the grant: the entity
            // stays new when no row matches, so only a found row returns normally.
            advEntity.retrieve();
            if (!advEntity.isNew()) {
                return;
            }
        } catch (Exception e) {
            throw new FWSecurityRightException(e.toString());
        }
        // Reached only when no row exists; lookup errors have already been thrown above with their
        // own text.
        String msg = FWMessageFormat.format("ERROR user [{0}] has no advanced right [{1}].", user.getIdUser(),
                advRight);
        getLog().error(msg);
        throw new FWSecurityRightException(msg);
    }

    /**
     * Check if the provided user has the specified access on the specified
     * element.
     * 
     * @exception FWSecurityRightException
     *                Mainly used to wrap and report all exception occurring in
     *                this method.
     */
    @Override
    public void hasRight(JadeUser user, String element, String right) throws FWSecurityRightException {
        // A null owner makes the ownership step treat the user as the owner of the element.
        hasRight(user, element, right, null);
    }

    /**
     * Check if the provided user has the specified access on the specified
     * element.
     * 
     * @param user
     *            Valid user account.
     * @param element
     *            Valid element.
     * @param right
     *            Valid right.
     * @param owner
     *            Optional owner (user-id) if rights are based on owning.
     * @exception FWSecurityRightException
     *                Mainly used to wrap and report all exception occurring in
     *                this method.
     */
    @Override
    public void hasRight(JadeUser user, String element, String right, String owner) throws FWSecurityRightException {
        String userRight = "ADMINISTRATOR";
        // The first call loads the role-element table; later calls keep that snapshot until
        // loadRights is called again.
        if (roleElements == null) {
            loadRights();
        }
        // With prefix "abc" the element "invoice" becomes "abc.invoice" before it is sent to the
        // right service and used in messages.
        if (elementPrefix != null && !elementPrefix.equals("")) {
            element = elementPrefix + "." + element;
        }
        // Check the fact that the admin system has this role on this element
        boolean hasRight = false;
        try {
            JadeRightService rightService = JadeAdminServiceLocatorProvider.getInstance().getServiceLocator()
                    .getRightService();
            // The right service gives the deciding answer; any error while reaching it, such as an
            // unconfigured service locator, is wrapped with its text only.
            hasRight = rightService.hasRight(user.getIdUser(), element, right);
        } catch (Exception e) {
            throw new FWSecurityRightException(e.toString());
        }
        if (!hasRight) {
            String msg = FWMessageFormat.format("ERROR user [{0}] has no right [{1}] on element [{2}].",
                    user.getIdUser(), right, element);
            getLog().error(msg);
            throw new FWSecurityRightException(msg);
        }
        // Check the user right regarding ownership
        int check = hasUserRight(user, right, owner);
        // Codes from the private hasUserRight: 0 allowed, 1 user is not the owner, 2 the role
        // forbids the action, anything else an invalid combination; the message uses the already
        // prefixed element name.
        if (check != 0) {
            // Create the error message
            String msg = FWMessageFormat.format("ERROR user [{0}] has no right [{1}] on element [{2}].",
                    user.getIdUser(), right, element);
            if (check == 1) {
                msg = msg.concat(FWMessageFormat.format(" User [{0}] is not the owner [{1}].", user.getIdUser(), owner));
            } else if (check == 2) {
                msg = msg.concat(FWMessageFormat.format(" User right [{0}] constraint.", userRight));
            } else {
                msg = msg.concat(FWMessageFormat.format(" Invalid check result (user right[{0}], owner[{1}]).",
                        userRight, owner));
            }
            // Denials are logged here before throwing, unlike the argument errors in the public
            // hasUserRight, which throw without logging.
            getLog().error(msg);
            throw new FWSecurityRightException(msg);
        }
    }

    /**
     * Check if the specified user has a specific right.
     * 
     * @param user
     *            Valid user account.
     * @param right
     *            Valid right.
     * @exception FWSecurityRightException
     *                Mainly used to wrap and report all exception occurring in
     *                this method.
     */
    @Override
    public void hasUserRight(JadeUser user, String right) throws FWSecurityRightException {
        // With userRight fixed to ADMINISTRATOR, each of the six named rights passes and only a
        // null, empty or unrecognised right throws.
        String userRight = "ADMINISTRATOR";
        // Check argument
        if (right == null || right.equals("")) {
            throw new FWSecurityRightException(FWMessageFormat.format(
                    "ERROR Invalid right to check for user [{0}].", user.getIdUser()));
        }
        // Check the user right constraints
        if (right.equals(userRight)) {
            return;
        }
        // Check who has the highest priority
        if (right.equals("ADMINISTRATOR")) {
            if (!userRight.equals("ADMINISTRATOR")) {
                throw new FWSecurityRightException(FWMessageFormat.format("ERROR user [{0}] has no right [{1}].",
                        user.getIdUser(), right));
            }
        } else if (right.equals("EDITOR")) {
            if (!userRight.equals("ADMINISTRATOR") && !userRight.equals("EDITOR")) {
                throw new FWSecurityRightException(FWMessageFormat.format("ERROR user [{0}] has no right [{1}].",
                        user.getIdUser(), right));
            }
        } else if (right.equals("MANAGER")) {
            if (!userRight.equals("ADMINISTRATOR") && !userRight.equals("EDITOR") && !userRight.equals("MANAGER")) {
                throw new FWSecurityRightException(FWMessageFormat.format("ERROR user [{0}] has no right [{1}].",
                        user.getIdUser(), right));
            }
        } else if (right.equals("AUTHOR")) {
            if (!userRight.equals("ADMINISTRATOR") && !userRight.equals("EDITOR") && !userRight.equals("MANAGER")
                    && !userRight.equals("AUTHOR")) {
                throw new FWSecurityRightException(FWMessageFormat.format("ERROR user [{0}] has no right [{1}].",
                        user.getIdUser(), right));
            }
        } else if (right.equals("DEPOSITOR")) {
            if (!userRight.equals("ADMINISTRATOR") && !userRight.equals("EDITOR") && !userRight.equals("MANAGER")
                    && !userRight.equals("AUTHOR") && !userRight.equals("DEPOSITOR")) {
                throw new FWSecurityRightException(FWMessageFormat.format("ERROR user [{0}] has no right [{1}].",
                        user.getIdUser(), right));
            }
        } else if (right.equals("READER")) {
            if (!userRight.equals("ADMINISTRATOR") && !userRight.equals("EDITOR") && !userRight.equals("MANAGER")
                    && !userRight.equals("AUTHOR") && !userRight.equals("READER")) {
                throw new FWSecurityRightException(FWMessageFormat.format("ERROR user [{0}] has no right [{1}].",
                        user.getIdUser(), right));
            }
        } else {
            // Any other name, including a lowercase "reader", is reported as an invalid right
            // rather than a denied one, since the comparisons are case sensitive.
            throw new FWSecurityRightException(FWMessageFormat.format(
                    "ERROR Invalid right [{0}] for user [{1}].", right, user.getIdUser()));
        }
    }

    /**
     * Returns 0 when the role allows the action, 1 when the action needs ownership the user lacks,
     * 2 when the role forbids it outright, 3 for an empty right or an unknown role; for example a
     * MANAGER asking UPDATE on an element owned by someone else gets 1.
     */
    private int hasUserRight(JadeUser user, String right, String owner) throws FWSecurityRightException {
        // Administrator can access everything ;-)
        String userRight = "ADMINISTRATOR";
        String userId = user.getIdUser();
        // A missing owner defaults to the user, so calls without an owner never yield code 1.
        if (owner == null || owner.equals("")) {
            owner = userId;
        }
        // Check argument
        if (right == null || right.equals("")) {
            return 3; // Not a right on which constraint can be calculated
        }
        // Roles are tested from most to least powerful, and the first one that matches decides the
        // result.
        if (userRight.equals("ADMINISTRATOR")) {
            return 0;
        }
        if (userRight.equals("EDITOR")) {
            if (right.equals("REMOVE")) {
                return 2;
            }
            return 0;
        }
        if (userRight.equals("MANAGER")) {
            if (right.equals("REMOVE") && !userId.equals(owner)) {
                return 1;
            }
            if (right.equals("UPDATE") && !userId.equals(owner)) {
                return 1;
            }
            return 0;
        }
        if (userRight.equals("AUTHOR")) {
            if (right.equals("REMOVE")) {
                return 2;
            }
            if (right.equals("UPDATE") && !userId.equals(owner)) {
                return 1;
            }
            return 0;
        }
        if (userRight.equals("DEPOSITOR")) {
            if (right.equals("REMOVE")) {
                return 2;
            }
            if (right.equals("UPDATE")) {
                return 2;
            }
            if (right.equals("READ")) {
                return 2;
            }
            return 0;
        }
        if (userRight.equals("READER")) {
            if (right.equals("REMOVE")) {
                return 2;
            }
            if (right.equals("UPDATE")) {
                return 2;
            }
            if (right.equals("ADD")) {
                return 2;
            }
            return 0;
        }
        return 3; // Invalid userRight
    }

    /**
     * Initialize this manager to work with the provided application.
     * 
     * @param newApplication
     *            Valid non-null user application.
     * @param newLog
     *            Valid logger.
     * @exception FWSecurityRightException
     *                Mainly used to wrap and report all exception occurring in
     *                this method.
     */
    @Override
    public void init(BApplication newApplication, FWLogIt newLog) throws FWSecurityRightException {
        super.init(newApplication, newLog);
        // The property defaults to empty; a value "abc." is trimmed to "abc", and only one
        // trailing dot is removed.
        elementPrefix = newApplication.getProperty("securityElementPrefix", "");
        if (elementPrefix != null && (!elementPrefix.equals("")) && elementPrefix.endsWith(".")) {
            elementPrefix = elementPrefix.substring(0, elementPrefix.length() - 1);
        }
    }

    /**
     * Load a freezed snapshot of the current system access rigth matrix.
     * 
     * @exception FWSecurityRightException
     *                Mainly used to wrap and report all exception occurring in
     *                this method.
     */
    @Override
    public void loadRights() throws FWSecurityRightException {
        // The id is lowercased before use, so an id "ABC" appears as "abc" in the from-element.
        String appId = getApplication().getId().toLowerCase();
        try {
            // The field is assigned before the lookup runs, so after a failed load it is no longer
            // null and hasRight will not retry the load by itself.
            roleElements = new FWSecureRoleElements();
            roleElements.setSession(getApplication().getAnonymousSession());
            // override app id by security element prefix in properties
            if (elementPrefix != null && !elementPrefix.equals(appId)) {
                roleElements.setFromElement(elementPrefix + "." + appId);
            } else {
                roleElements.setFromElement(appId);
            }
            // Any failure while creating, configuring or running the lookup is logged with its
            // cause, and the thrown exception carries only a message naming the application.
            roleElements.find(0);
        } catch (Exception e) {
            String msg = FWMessageFormat.format("ERROR Unable to load role-element table [{0}]", getApplication());
            getLog().error(msg, e);
            throw new FWSecurityRightException(msg);
        }
    }

}
