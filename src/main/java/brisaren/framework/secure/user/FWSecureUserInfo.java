/*
 * Loads one user together with everything that grants access, then answers access questions from
 * memory. read sets the session and retrieves the user row. readData then collects the user's
 * details into a Properties map and, for a non-empty user, the advanced rights, direct roles and
 * groups; each group also contributes its roles and may raise the user's right. checkRole and
 * checkAdvRight consult only these in-memory lists, so they return false until readData has filled
 * them. checkRight works from the right held on the user itself.
 */
package brisaren.framework.secure.user;

import brisaren.framework.secure.FWSecureRoleGroup;
import brisaren.framework.secure.FWSecureRoleGroups;
import brisaren.framework.secure.FWSecureRoleUser;
import brisaren.framework.secure.FWSecureRoleUsers;
import brisaren.globall.api.BISession;
import brisaren.jade.log.JadeLogger;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Properties;
import java.util.Vector;

/**
 * Class which hold all user detailed rights.
 */
@Deprecated
public class FWSecureUserInfo extends FWSecureUser {
    private static final long serialVersionUID = 1L;
    /**
     * Advanced rights in load order, matched case-insensitively by checkAdvRight; duplicates are
     * kept.
     */
    private Vector advRights = new Vector();
    /**
     * Detail data keyed by label; a later row with the same label replaces the earlier value.
     */
    private Properties details = new Properties();
    /**
     * Group identifiers in load order, one per membership row read.
     */
    private Vector groups = new Vector();
    /**
     * Roles from the user and from the user's groups, kept free of repeats by addRole.
     */
    private Vector roles = new Vector();

    /**
     * 
     * @param role java.lang.String
     */
    private void addRole(String role) {
        // Null and empty roles are dropped, and checkRole stops a role already present from being
        // added again. A role held both directly and through a group therefore appears once.
        if (role == null) {
            return;
        }
        if (role.equals("")) {
            return;
        }
        if (checkRole(role) == false) {
            roles.addElement(role);
        }
    }

    /**
     * Check if advanced right rights are allowed or not.
     * @param advRight java.lang.String Requested advanced right
     * @return True if advanced right rights are allowed; Otherwise False
     */
    public final boolean checkAdvRight(String advRight) {
        // Null or empty requests are never granted.
        if (advRight == null) {
            return false;
        }
        if (advRight.equals("")) {
            return false;
        }
        for (int i = 0; i < advRights.size(); i++) {
            String ar = (String) advRights.elementAt(i);
            // The match ignores case: a request for abc matches a stored ABC.
            if (advRight.compareToIgnoreCase(ar) == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Method to check if the given password is valid, based on the user
     * definition.
     * @param password java.lang.String
     * @return boolean
     */
    public boolean checkPassword(String password) {
        // Check parm
        if (password == null) {
            return false;
        }
        String stored = getPassword();
        if (stored == null) {
            return false;
        }
        // Check password - Use default password validation => compare
        Charset utf8 = Charset.forName("UTF-8");
        // Both strings are encoded as UTF-8 and compared with MessageDigest.isEqual, which
        // compares the whole arrays rather than stopping at the first differing byte. The given
        // password is compared as it is against getPassword().
        return MessageDigest.isEqual(password.getBytes(utf8), stored.getBytes(utf8));
    }

    /**
     * Check if rights are allowed or not.
     * @param right java.lang.String Requested right
     * @return True if right is allowed; Otherwise False
     */
    public final boolean checkRight(String right) {
        // Null or empty requests are never granted.
        if (right == null) {
            return false;
        }
        if (right.equals("")) {
            return false;
        }
        // Main Program
        if (right.equals(getRight())) {
            return true;
        }
        // Each branch grants the requested right to the user rights listed for it. For example, a
        // user with MANAGER asking for AUTHOR passes, while the same user asking for EDITOR falls
        // into that branch and is refused.
        if (right.equals("ADMINISTRATOR")) {
            if (getRight().equals("ADMINISTRATOR")) {
                return true;
            } else {
                return false;
            }
        }
        if (right.equals("EDITOR")) {
            if (getRight().equals("ADMINISTRATOR") || getRight().equals("EDITOR")) {
                return true;
            } else {
                return false;
            }
        }
        if (right.equals("MANAGER")) {
            if (getRight().equals("ADMINISTRATOR") || getRight().equals("EDITOR") || getRight().equals("MANAGER")) {
                return true;
            } else {
                return false;
            }
        }
        if (right.equals("AUTHOR")) {
            if (getRight().equals("ADMINISTRATOR")
                    || getRight().equals("EDITOR")
                    || getRight().equals("MANAGER")
                    || getRight().equals("AUTHOR")) {
                return true;
            } else {
                return false;
            }
        }
        if (right.equals("DEPOSITOR")) {
            if (getRight().equals("ADMINISTRATOR")
                    || getRight().equals("EDITOR")
                    || getRight().equals("MANAGER")
                    || getRight().equals("AUTHOR")
                    || getRight().equals("DEPOSITOR")) {
                return true;
            } else {
                return false;
            }
        }
        if (right.equals("READER")) {
            if (getRight().equals("ADMINISTRATOR")
                    || getRight().equals("EDITOR")
                    || getRight().equals("MANAGER")
                    || getRight().equals("AUTHOR")
                    || getRight().equals("READER")) {
                return true;
            } else {
                return false;
            }
        }
        // Any other requested right that differs from the user's own is refused.
        return false;
    }

    /**
     * Check if role rights are allowed or not.
     * @param role java.lang.String Requested role
     * @return True if role is allowed; Otherwise False
     */
    public final boolean checkRole(String role) {
        // Exact, case-sensitive match, unlike checkAdvRight.
        if (roles == null) {
            return false;
        }
        if (role == null) {
            return false;
        }
        for (int i = 0; i < roles.size(); i++) {
            if (role.equals(roles.elementAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get AdvRight element
     */
    public final String getAdvRight(int index) {
        // Out-of-range indexes, negative or at least the size, give null instead of an exception.
        if (index < 0) {
            return null;
        }
        if (index >= advRights.size()) {
            return null;
        }
        return (String) advRights.elementAt(index);
    }

    /**
     * Get AdvRights
     * @return Vector
     */
    public final Vector getAdvRights() {
        // Returns the internal Vector itself, so changes made through it alter what checkAdvRight
        // sees.
        return advRights;
    }

    /**
     * Returns a detail
     * @return java.lang.String
     */
    public final String getDetail(String label) {
        // Returns null when no detail with this label was loaded.
        return details.getProperty(label);
    }

    /**
     * Returns the details
     * @return java.lang.String
     */
    public final String getDetails() {
        // Properties.toString renders the whole map as a single string in the {label=value, ...}
        // form.
        return details.toString();
    }

    /**
     * Get Group element
     */
    public final String getGroup(int index) {
        if (index < 0) {
            return null;
        }
        if (index >= groups.size()) {
            return null;
        }
        return (String) groups.elementAt(index);
    }

    /**
     * Get Groups
     * @return Vector
     */
    public final Vector getGroups() {
        // The internal Vector itself; a group read twice from the membership rows appears twice.
        return groups;
    }

    /**
     * Get Role element
     */
    public final String getRole(int index) {
        if (index < 0) {
            return null;
        }
        if (index >= roles.size()) {
            return null;
        }
        return (String) roles.elementAt(index);
    }

    /**
     * Get Roles
     * @return Vector
     */
    public final Vector getRoles() {
        // The internal Vector itself; changes made to it change what checkRole answers.
        return roles;
    }

    /**
     * Read data from DB.
     * @param user User to read properties for
     */
    public final void read(BISession session, String user) {
        // Only sets the session and loads the user row; the result of readUser is not returned.
        // Details, rights, roles and groups need a later call to readData.
        setISession(session);
        readUser(user);
    }

    /**
     * Read user data from DB.
     */
    public final void readData() {
        // Takes the session and user stored on this object, so read must have run first to set
        // them.
        readData(getSession(), getUser());
    }

    /**
     * Read data from DB.
     * @param user User to read properties for
     */
    private void readData(BISession session, String user) {
        // Read details
        readUserDetails(user);
        // Check parm
        if (user == null) {
            // A null or empty user stops here, after the details lookup, so advanced rights, roles
            // and groups stay empty.
            return;
        }
        if (user.equals("")) {
            return;
        }
        // Read advrights
        readUserAdvRights(user);
        // Read roles
        readUserRoles(user);
        // Read groups
        readUserGroups(user);
    }

    /**
     * Load a group by its identifier.
     * @param groupId java.lang.String Group to read properties for
     * @return True if success; otherwise False
     */
    private boolean readGroup(String groupId) {
        // Group setup
        FWSecureGroup group = new FWSecureGroup();
        group.setGroup(groupId);
        group.setSession(getSession());
        // Read from db
        try {
            group.retrieve();
            // Errors recorded on the session count as failure even without an exception. The
            // warning includes them, and the method returns false without touching the right.
            if (getSession().hasErrors()) {
                JadeLogger.warn(this, "Unable to load group: " + groupId
                        + "(" + getSession().getErrors() + ")");
                return false;
            }
        } catch (Exception e) {
            JadeLogger.warn(this, "Unable to load group: " + groupId
                    + "(" + e.toString() + ")");
            return false;
        }
        // Set
        String groupRight = group.getRight();
        // The group's right replaces the user's only when it is set, is not NOACCESS, and is not
        // already covered by checkRight. For example, a user with AUTHOR in a group with EDITOR
        // gets EDITOR, because checkRight("EDITOR") fails for AUTHOR. A group with READER leaves
        // AUTHOR in place, so a lower ranked group right never lowers a higher one.
        if (groupRight != null && !groupRight.equals("") && !groupRight.equals("NOACCESS") && !checkRight(groupRight)) {
            setRight(groupRight);
        }
        // Return ok
        return true;
    }

    /**
     * Load roles for a specified group.
     * @param group java.lang.String
     * @return True if success or false if failed.
     */
    private boolean readGroupRoles(String group) {
        // Group roles.
        FWSecureRoleGroups localRoles = new FWSecureRoleGroups();
        localRoles.setForGroup(group);
        localRoles.setSession(getSession());
        // Read from db
        try {
            localRoles.find(0);
            // Session errors after find count as failure, and no role of this group is added.
            if (getSession().hasErrors()) {
                JadeLogger.warn(this, "Unable to load roles for group: " + group
                        + "(" + getSession().getErrors() + ")");
                return false;
            }
        } catch (Exception e) {
            JadeLogger.warn(this, "Unable to load roles for group: " + group
                    + "(" + e.toString() + ")");
            return false;
        }
        // Add roles
        for (int i = 0; i < localRoles.size(); i++) {
            FWSecureRoleGroup role = (FWSecureRoleGroup) localRoles.getEntity(i);
            // Roles go through addRole, so roles shared with the user or with another group are
            // not repeated.
            addRole(role.getRole());
        }
        // Return ok
        return true;
    }

    /**
     * Load a user by login name.
     * @param user java.lang.String Username to read properties for
     * @return True if success; otherwise False
     */
    private boolean readUser(String user) {
        // User setup
        setUser(user);
        // Read from db
        try {
            // retrieve loads this object itself, keyed by the user just set. Session errors or an
            // exception are logged and give false.
            retrieve();
            if (getSession().hasErrors()) {
                JadeLogger.warn(this, "Unable to load user: " + user
                        + "(" + getSession().getErrors() + ")");
                return false;
            }
        } catch (Exception e) {
            JadeLogger.warn(this, "Unable to load user: "
                    + user + "(" + e.toString() + ")");
            return false;
        }
        // Return ok
        return true;
    }

    /**
     * Load advanced rights for a specified user by login name.
     * @return True if success or false if failed.
     */
    private boolean readUserAdvRights(String user) {
        // User advanced rights.
        FWSecureAdvRightUsers advRightUsers = new FWSecureAdvRightUsers();
        advRightUsers.setForUser(user);
        advRightUsers.setSession(getSession());
        // Read from db
        try {
            advRightUsers.find(0);
            // Session errors after find count as failure and stop before any advanced right is
            // added.
            if (getSession().hasErrors()) {
                JadeLogger.warn(this, "Unable to load advanced rights for user: "
                        + user + "(" + getSession().getErrors() + ")");
                return false;
            }
        } catch (Exception e) {
            JadeLogger.warn(this, "Unable to load advanced rights for user: "
                    + user + "(" + e.toString() + ")");
            return false;
        }
        // Add advrights
        for (int i = 0; i < advRightUsers.size(); i++) {
            FWSecureAdvRightUser advRightUser = (FWSecureAdvRightUser) advRightUsers.getEntity(i);
            // Null entities are skipped; each remaining row adds its advanced right without a
            // duplicate check.
            if (advRightUser != null) {
                advRights.addElement(advRightUser.getAdvRight());
            }
        }
        // Return ok
        return true;
    }

    /**
     * Load details for a specified user by login name.
     * @return True if success or false if failed.
     */
    private boolean readUserDetails(String user) {
        // User details.
        FWSecureUserDetails userDetails = new FWSecureUserDetails();
        userDetails.setForUser(user);
        userDetails.setSession(getSession());
        // Read from db
        try {
            userDetails.find(0);
            // On session errors nothing is added, and details keeps whatever it held before.
            if (getSession().hasErrors()) {
                JadeLogger.warn(this, "Unable to load details for user: " + user
                        + "(" + getSession().getErrors() + ")");
                return false;
            }
        } catch (Exception e) {
            JadeLogger.warn(this, "Unable to load details for user: "
                    + user + "(" + e.toString() + ")");
            return false;
        }
        // Add details
        for (int i = 0; i < userDetails.size(); i++) {
            FWSecureUserDetail userDetail = (FWSecureUserDetail) userDetails.getEntity(i);
            if (userDetail != null) {
                // Each detail is stored under its label; a label seen again overwrites the earlier
                // value.
                details.setProperty(userDetail.getLabel(), userDetail.getData());
            }
        }
        // Return ok
        return true;
    }

    /**
     * Load groups for a specified user by login name.
     * @param user java.lang.String
     * @return True if success or false if failed.
     */
    private boolean readUserGroups(String user) {
        // User groups.
        FWSecureGroupUsers groupUsers = new FWSecureGroupUsers();
        groupUsers.setForUser(user);
        groupUsers.setSession(getSession());
        // Read from db
        try {
            groupUsers.find(0);
            if (getSession().hasErrors()) {
                JadeLogger.warn(this, "Unable to load groups for user: " + user
                        + "(" + getSession().getErrors() + ")");
                return false;
            }
        } catch (Exception e) {
            JadeLogger.warn(this, "Unable to load groups for user: " + user + "(" + e.toString() + ")");
            return false;
        }
        // Add groups.
        for (int i = 0; i < groupUsers.size(); i++) {
            FWSecureGroupUser groupUser = (FWSecureGroupUser) groupUsers.getEntity(i);
            // Each group is recorded, then readGroup may raise the user's right and readGroupRoles
            // adds the group's roles. Their boolean results are not checked, so a group that fails
            // to load is still listed and the loop goes on.
            if (groupUser != null) {
                groups.addElement(groupUser.getGroup());
                // Read group
                readGroup(groupUser.getGroup());
                // Read group roles
                readGroupRoles(groupUser.getGroup());
            }
        }
        // Return ok
        return true;
    }

    /**
     * Load roles for a specified user by login name.
     * @param user java.lang.String
     * @return True if success or false if failed.
     */
    private boolean readUserRoles(String user) {
        // User roles.
        FWSecureRoleUsers roleUsers = new FWSecureRoleUsers();
        roleUsers.setForUser(user);
        roleUsers.setSession(getSession());
        // Read from db
        try {
            roleUsers.find(0);
            // Session errors after find count as failure, so no direct role is added.
            if (getSession().hasErrors()) {
                JadeLogger.warn(this, "Unable to load roles for user: " + user
                        + "(" + getSession().getErrors() + ")");
                return false;
            }
        } catch (Exception e) {
            JadeLogger.warn(this, "Unable to load roles for user: " + user
                    + "(" + e.toString() + ")");
            return false;
        }
        // Add roles
        for (int i = 0; i < roleUsers.size(); i++) {
            FWSecureRoleUser roleUser = (FWSecureRoleUser) roleUsers.getEntity(i);
            // Direct roles pass through addRole, which drops null, empty and repeated roles.
            addRole(roleUser.getRole());
        }

        // Return ok
        return true;
    }
}
