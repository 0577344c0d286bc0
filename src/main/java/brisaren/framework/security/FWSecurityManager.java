/*
 * Fronts user login and right checks for one application by delegating to a login manager, a
 * separate default login manager and a right manager, which the protected setters inject after
 * construction. Every login or lookup method first substitutes the application's anonymous session
 * when the caller passes a null session, and wraps any failure to obtain it in an
 * FWSecurityLoginException. Password checks that need no backend (null or empty) happen here,
 * before the session is resolved, so such input never reaches a manager. The setters must run
 * before any other method is called, otherwise the manager fields are still null.
 */
package brisaren.framework.security;

import brisaren.framework.secure.user.FWSecureUser;
import brisaren.framework.util.FWMessageFormat;
import brisaren.framework.util.log.FWLogIt;
import brisaren.globall.db.BApplication;
import brisaren.globall.db.BSession;
import brisaren.jade.admin.JadeAdminServiceLocatorProvider;
import brisaren.jade.admin.user.bean.JadeUser;
import brisaren.jade.log.JadeLogger;

/**
 * A security manager provides all basics functionalities to manage users and
 * users rights. This class is a mask which assigns all tasks to specialised
 * implementation like a login manager or a right manager. Each specialised
 * implementation is an interface for a concrete class which effectively manage
 * all operations.
 * 
 * @see FWSecurityLoginManagerInterface
 * @see FWSecurityRightManagerInterface
 */
public final class FWSecurityManager {

    /**
     * Source of the anonymous session used when callers pass none, and of the session createUser
     * inserts with.
     */
    private BApplication application = null;

    /**
     * Used only by loginAnonymous; the factory always fills it with the standard login manager,
     * whatever login class is configured.
     */
    private FWSecurityLoginManagerInterface defaultLoginManager = null;

    /**
     * Starts as a fresh logger so log calls work even when the constructor receives null.
     */
    private FWLogIt log = new FWLogIt();

    /**
     * Target of getUser, getUserForVisa, both login overloads and loginAs; it is the same instance
     * as defaultLoginManager when no other login class is configured.
     */
    private FWSecurityLoginManagerInterface loginManager = null;

    /**
     * Handles every right check, including the READER check inside loginAs.
     */
    private FWSecurityRightManagerInterface rightManager = null;

    /**
     * Constructor.
     * 
     * @param newApplication
     *            Valid business application associated to this security manager
     * @param newLog
     *            Valid logger
     * @exception FWSecurityException
     *                This exception is thrown by the initiliazation operation.
     */
    public FWSecurityManager(BApplication newApplication, FWLogIt newLog) throws FWSecurityException {
        // The application is stored as given, with no null check; it is only dereferenced later,
        // when a null session must be replaced or a user created.
        application = newApplication;
        // A null logger keeps the default one instead of overwriting it.
        if (newLog != null) {
            log = newLog;
        }
    }

    /**
     * Create a new user and throw an exception if user account cannot be
     * created.
     * 
     * @param id
     *            Unique identifier of the user account (username).
     * @param pwd
     *            Default password.
     * @param right
     *            Valid role.
     * @param language
     *            Valid user specific language.
     * @param lastName
     *            Last name.
     * @param firstName
     *            First name.
     * @exception Exception
     *                Raised in case of failure during account creation.
     */
    protected void createUser(String id, String pwd, String right, String language, String lastName, String firstName)
            throws Exception {
        // Create a user object
        FWSecureUser user = new FWSecureUser();
        // The anonymous session both performs the insert and collects its errors, which are
        // inspected after add.
        user.setSession(application.getAnonymousSession());
        user.setId(id);
        user.setPassword(pwd);
        user.setRight(right);
        user.setLanguage(language);
        user.setFirstname(firstName);
        user.setLastname(lastName);
        user.setCrypt("BRISAREN_Encrypter");
        user.setEnabled(true);
        user.setChangePwd("00.00.0000"); // force the user to change the default
                                         // password
        user.setComment("");
        // Add this user to the database
        user.add();
        // add reports failures through the session's error list rather than only by throwing, so
        // the list is checked explicitly and turned into an exception carrying its text.
        if (user.getSession().hasErrors()) {
            throw new Exception(user.getSession().getErrors().toString());
        }
    }

    /**
     * Retrieve a user account without using any password information.
     * 
     * @param session
     *            Valid business session.
     * @param id
     *            Unique identifier of the user account (username).
     * @return JadeUser Valid user account information. null if user account
     *         cannot be found.
     * @exception FWSecurityLoginException
     *                Mainly used to wrap and report all exception occurring in
     *                this method.
     */
    public JadeUser getUser(BSession session, String id) throws FWSecurityLoginException {
        // A null session is replaced by the application's anonymous session; if that cannot be
        // obtained, the cause is wrapped as an FWSecurityLoginException carrying only its text.
        if (session == null) {
            try {
                session = application.getAnonymousSession();
            } catch (Exception e) {
                throw new FWSecurityLoginException(e.toString());
            }
        }
        // Returns whatever the login manager returns, including null for an unknown account.
        return loginManager.getUser(session, id);
    }

    /**
     * Retrieve a user account using the provided visa without using any
     * password information.
     * 
     * @param session
     *            Valid business session.
     * @param visa
     *            Visa associated to the user account.
     * @return JadeUser Valid user account information. null if user account
     *         cannot be found.
     * @exception FWSecurityLoginException
     *                Mainly used to wrap and report all exception occurring in
     *                this method.
     */
    public JadeUser getUserForVisa(BSession session, String visa) throws FWSecurityLoginException {
        // Same null-session fallback as getUser.
        if (session == null) {
            try {
                session = application.getAnonymousSession();
            } catch (Exception e) {
                throw new FWSecurityLoginException(e.toString());
            }
        }
        try {
            // The visa is first mapped to a user id by the admin user service, and that id is then
            // looked up the same way getUser does.
            String id = JadeAdminServiceLocatorProvider.getInstance().getServiceLocator().getUserService()
                    .findIdUserForVisa(visa);
            return loginManager.getUser(session, id);
        } catch (Exception e) {
            // This catch also wraps exceptions thrown by loginManager.getUser, so a login manager
            // failure is reported with the same "not configured properly" text.
            throw new FWSecurityLoginException(JadeAdminServiceLocatorProvider.class.getName()
                    + " not configured properly: " + e.toString());
        }
    }

    /**
     * Check if the provided user has the specified access on the specified
     * element.
     * 
     * @exception FWSecurityRightException
     *                Mainly used to wrap and report all exception occurring in
     *                this method.
     */
    public void hasRight(JadeUser user, String element, String right) throws FWSecurityRightException {
        // Pure delegation: a missing right is signalled by the exception, never by a return value.
        rightManager.hasRight(user, element, right);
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
    public void hasRight(JadeUser user, String element, String right, String owner) throws FWSecurityRightException {
        rightManager.hasRight(user, element, right, owner);
    }

    /**
     * Load a freezed snapshot of the current system access rigth matrix.
     * 
     * @exception FWSecurityRightException
     *                Mainly used to wrap and report all exception occurring in
     *                this method.
     */
    public void loadRights() throws FWSecurityRightException {
        // FWSecurityRightManager replaces its cached role-element table here; its hasRight also
        // loads the table lazily if it was never loaded.
        rightManager.loadRights();
    }

    /**
     * Main authentification method for BSessions.
     * 
     * @param session
     *            Valid business session.
     * @param id
     *            Unique identifier of the user account (username).
     * @param pwd
     *            Password (valid password).
     * @return JadeUser Valid user account information. null if user account
     *         cannot be found.
     * @exception FWSecurityLoginException
     *                Mainly used to wrap and report all exception occurring in
     *                this method.
     */
    public JadeUser login(BSession session, String id, String pwd) throws FWSecurityLoginException {
        // Null and empty passwords are rejected before any session is fetched, so this method
        // never hands them to the login manager; the message names the user id.
        if (pwd == null || pwd.equals("")) {
            throw new FWSecurityLoginException(FWMessageFormat.format("ERROR Invalid password for user [{0}].", id));
        }
        if (session == null) {
            try {
                session = application.getAnonymousSession();
            } catch (Exception e) {
                throw new FWSecurityLoginException(e.toString());
            }
        }
        return loginManager.login(session, id, pwd);
    }

    /**
     * Login operation that also changes the password of the user. This
     * operation return an exception if password cannot be changed.
     * 
     * @param session
     *            Valid business session.
     * @param id
     *            Unique identifier of the user account (username).
     * @param oldPwd
     *            Password (valid password).
     * @param newPwd
     *            New password.
     * @return JadeUser Valid user account information. null if user account
     *         cannot be found.
     * @exception FWSecurityLoginException
     *                Mainly used to wrap and report all exception occurring in
     *                this method.
     */
    public JadeUser login(BSession session, String id, String oldPwd, String newPwd) throws FWSecurityLoginException {
        // The detailed message naming the user goes only to the security log, while the thrown
        // exception carries a generic text without the user id.
        if (oldPwd == null || oldPwd.equals("")) {
            String msg = FWMessageFormat.format("ERROR Invalid password for user [{0}].", id);
            log.error(msg);
            throw new FWSecurityLoginException("ERROR User account password is invalid.");
        }
        // The new password gets the same null/empty check and the same generic exception text, so
        // the message does not tell callers which of the two was rejected.
        if (newPwd == null || newPwd.equals("")) {
            String msg = FWMessageFormat.format("ERROR Invalid new password for user [{0}].", id);
            log.error(msg);
            throw new FWSecurityLoginException("ERROR User account password is invalid.");
        }
        if (session == null) {
            try {
                session = application.getAnonymousSession();
            } catch (Exception e) {
                throw new FWSecurityLoginException(e.toString());
            }
        }
        // Authenticating with the old password and storing the new one are both left to the login
        // manager, which receives the values unchanged.
        return loginManager.login(session, id, oldPwd, newPwd);
    }

    /**
     * Login operation for anonymous session
     * 
     * @param session
     *            Valid business session.
     * @param id
     *            Unique identifier of the user account (username).
     * @param pwd
     *            Password (valid password).
     * @return JadeUser Valid user account information. null if user account
     *         cannot be found.
     * @exception FWSecurityLoginException
     *                Mainly used to wrap and report all exception occurring in
     *                this method.
     */
    public JadeUser loginAnonymous(BSession session, String id, String pwd) throws FWSecurityLoginException {
        // Same argument and session handling as the three-argument login, but routed to a
        // different manager.
        if (pwd == null || pwd.equals("")) {
            throw new FWSecurityLoginException(FWMessageFormat.format("ERROR Invalid password for user [{0}].", id));
        }
        if (session == null) {
            try {
                session = application.getAnonymousSession();
            } catch (Exception e) {
                throw new FWSecurityLoginException(e.toString());
            }
        }
        // Uses defaultLoginManager instead of loginManager, so this always goes through the
        // standard login class even when security.login.class configures another one.
        return defaultLoginManager.login(session, id, pwd);
    }

    /**
     * Magic login like su for Unix ! Logs in with the given account and
     * password, then logs in as the selected user without knowing his
     * password. The selected user must have the Reader right.
     * 
     * @param session
     *            Valid business session.
     * @param id
     *            Unique identifier of the reader account (username).
     * @param pwd
     *            Password (valid password).
     * @param as
     *            Valid identifier of user system (username).
     * @return JadeUser Valid user account information. null if user account
     *         cannot be found.
     * @exception FWSecurityLoginException
     *                Mainly used to wrap and report all exception occurring in
     *                this method.
     */
    public JadeUser loginAs(BSession session, String id, String pwd, String as) throws FWSecurityLoginException {
        // Only the first account's password is checked here; the target account is given no
        // password at all.
        if (pwd == null || pwd.equals("")) {
            throw new FWSecurityLoginException(FWMessageFormat.format("ERROR Invalid password for user [{0}].", id));
        }
        if (session == null) {
            try {
                session = application.getAnonymousSession();
            } catch (Exception e) {
                throw new FWSecurityLoginException(e.toString());
            }
        }
        // Connect the user using its visa and password
        if (JadeAdminServiceLocatorProvider.getInstance().isVerbose()) {
            JadeLogger.info(this, "trying to connect user with visa: " + id);
        }
        // Step one authenticates the caller's own account; a failure throws from the login manager
        // and stops here, before the target account is touched.
        JadeUser user = loginManager.login(session, id, pwd);
        if (JadeAdminServiceLocatorProvider.getInstance().isVerbose()) {
            JadeLogger.info(this, "user (visa=" + id + ") connected: " + user.getIdUser());
        }

        // Connect the selected user without password
        if (JadeAdminServiceLocatorProvider.getInstance().isVerbose()) {
            JadeLogger.info(this, "trying to connect user with visa: " + as);
        }
        // Step two logs in the target account with a null password passed directly to the login
        // manager, so this class's empty-password check does not apply; the result replaces the
        // first user, which is not kept.
        user = loginManager.login(session, as, null);
        if (JadeAdminServiceLocatorProvider.getInstance().isVerbose()) {
            JadeLogger.info(this, "user (visa=" + as + ") connected: " + user.getIdUser());
        }
        try {
            if (JadeAdminServiceLocatorProvider.getInstance().isVerbose()) {
                JadeLogger.info(this, "checking if user is reader: " + user.getIdUser());
            }
            // Step three requires the target account to pass READER through the right manager; any
            // FWSecurityRightException becomes an FWSecurityLoginException, so callers of loginAs
            // only handle login failures.
            rightManager.hasUserRight(user, "READER");
            if (JadeAdminServiceLocatorProvider.getInstance().isVerbose()) {
                JadeLogger.info(this, "reader: " + user.getIdUser());
            }
            return user;
        } catch (FWSecurityRightException e) {
            if (JadeAdminServiceLocatorProvider.getInstance().isVerbose()) {
                JadeLogger.info(this, "not a reader: " + user.getIdUser());
            }
            throw new FWSecurityLoginException(e.toString());
        }
    }

    /**
     * Protected on a final class, so only code in this package, such as FWSecurityManagerFactory,
     * can wire the managers.
     */
    protected void setDefaultLoginManager(FWSecurityLoginManagerInterface newLoginManager) {
        defaultLoginManager = newLoginManager;
    }

    /**
     * Replaces the manager used by every lookup and login method except loginAnonymous.
     */
    protected void setLoginManager(FWSecurityLoginManagerInterface newLoginManager) {
        loginManager = newLoginManager;
    }

    /**
     * Replaces the manager behind both hasRight overloads, loadRights and the READER check in
     * loginAs.
     */
    protected void setRightManager(FWSecurityRightManagerInterface newRightManager) {
        rightManager = newRightManager;
    }

}
