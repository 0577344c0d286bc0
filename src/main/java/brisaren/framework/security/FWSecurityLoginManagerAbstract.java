/*
 * Supplies the public entry points shared by login managers. It resolves a visa to a user id,
 * loads the user through the Jade user service and hands the actual check to the two abstract
 * login overloads that subclasses implement. It also owns the log object, which init may replace
 * and subclasses reach through getLog. Unexpected failures are logged and turned into an
 * invalid-identifier login exception, while login exceptions raised by subclasses pass through
 * unchanged.
 */
package brisaren.framework.security;

import brisaren.framework.util.FWMessageFormat;
import brisaren.framework.util.log.FWLogIt;
import brisaren.globall.db.BApplication;
import brisaren.globall.db.BSession;
import brisaren.jade.admin.JadeAdminServiceLocatorProvider;
import brisaren.jade.admin.user.bean.JadeUser;
import brisaren.jade.admin.user.service.JadeUserService;
import brisaren.jade.log.JadeLogger;

/**
 * Base des gestionnaires d'authentification.
 */
public abstract class FWSecurityLoginManagerAbstract implements FWSecurityLoginManagerInterface {

    /** La gestion des logs */
    private FWLogIt log = new FWLogIt();

    /**
     * Default constructor.
     * 
     * @exception FWSecurityLoginException
     *                The exception description.
     */
    protected FWSecurityLoginManagerAbstract() throws FWSecurityLoginException {
        super();
    }

    /**
     * Retourne le mot de passe de l'utilisateur tel quel, sans décryptage.
     */
    protected final String _decryptPassword(JadeUser user) {
        // Returns the password exactly as stored on the user, without decoding it.
        return user.getPassword();
    }

    /**
     * @return brisaren.framework.util.log.FWLogIt
     */
    protected final FWLogIt getLog() {
        return log;
    }

    /**
     * Charge l'utilisateur correspondant à l'identifiant.
     * 
     * @return l'utilisateur
     * @param session
     *            la session
     * @param id
     *            l'identifiant de l'utilisateur
     */
    @Override
    public final JadeUser getUser(BSession session, java.lang.String id) throws FWSecurityLoginException {
        // Any failure to obtain the service or load the user is logged with its cause and reported
        // as an invalid identifier.
        try {
            JadeUserService userService = JadeAdminServiceLocatorProvider.getInstance()
                    .getServiceLocator().getUserService();
            return userService.load(id);
        } catch (Exception e) {
            String msg = FWMessageFormat.format("ERROR User not found[{0}]. [{1}].", id, e.toString());
            log.error(msg);
            throw new FWSecurityLoginException(FWSecurityLoginException.MSG_INVALID_IDENTIFIER);
        }
    }

    @Override
    public void init(BApplication newApplication, FWLogIt newLog) throws FWSecurityLoginException {
        // Conserve le bon objet de gestion de log
        if (newLog != null) {
            // A null log keeps the default FWLogIt created with the instance, so getLog never
            // returns null.
            log = newLog;
        }
    }

    /**
     * Gestion du processus d'authentification.
     * 
     * @param session
     *            La session.
     * @param visa
     *            Le visa de l'utilisateur.
     * @param pwd
     *            Le mot de passe; si null, le mot de passe enregistré est utilisé.
     */
    @Override
    public final JadeUser login(BSession session, String visa, String pwd) throws FWSecurityLoginException {
        JadeUser user = null;
        try {
            user = new JadeUser();
            JadeUserService userService = JadeAdminServiceLocatorProvider.getInstance()
                    .getServiceLocator().getUserService();
            String id = userService.findIdUserForVisa(visa);
            user = userService.load(id);
            if (pwd == null) {
                // A null password reuses the stored one, flagged as already encrypted so that the
                // subclass does not encrypt it again; a supplied password is marked as entered in
                // clear.
                login(user, id, user.getPassword(), true);
            } else {
                login(user, id, pwd, false);
            }
            return user;
        } catch (FWSecurityLoginException e) {
            // The user's language is attached before rethrowing, so the caller can read it through
            // getLanguage.
            if (user != null) {
                e.setLanguage(user.getLanguage());
            }
            throw e;
        } catch (Exception e) {
            // Log
            String msg = FWMessageFormat.format("ERROR Login failed for user[{0}]. [{1}].", visa, e.toString());
            log.error(msg);
            // Any other exception from the visa lookup, the loading or the check is logged with
            // its cause and reported as an invalid identifier.
            throw new FWSecurityLoginException(FWSecurityLoginException.MSG_INVALID_IDENTIFIER);
        }
    }

    /**
     * Gestion du processus d'authentification avec changement de mot de passe.
     * 
     * @param session
     *            La session.
     * @param visa
     *            Le visa de l'utilisateur.
     * @param oldPwd
     *            L'ancien mot de passe.
     * @param newPwd
     *            Le nouveau mot de passe.
     */
    @Override
    public final JadeUser login(BSession session, String visa, String oldPwd, String newPwd)
            throws FWSecurityLoginException {
        try {
            JadeUserService userService = JadeAdminServiceLocatorProvider.getInstance()
                    .getServiceLocator().getUserService();
            // Verbose tracing here and in FWSecurityLoginManager is switched by the flag of the
            // Jade service locator.
            if (JadeAdminServiceLocatorProvider.getInstance().isVerbose()) {
                JadeLogger.info(this, "looking for user ID: " + visa);
            }
            String id = userService.findIdUserForVisa(visa);
            if (JadeAdminServiceLocatorProvider.getInstance().isVerbose()) {
                JadeLogger.info(this, "loading user: " + id);
            }
            JadeUser user = userService.load(id);
            if (JadeAdminServiceLocatorProvider.getInstance().isVerbose()) {
                JadeLogger.info(this, "user loaded: " + id);
            }
            // With no old password, the new one is only checked as a normal login and nothing is
            // changed. Otherwise the subclass verifies the old password, stores the new one and
            // logs in with it; isEncrypted is always false here.
            if (oldPwd == null) {
                login(user, id, newPwd, false);
            } else {
                login(user, id, oldPwd, newPwd, false);
            }
            return user;
        } catch (FWSecurityLoginException e) {
            // Unlike the single-password login, this method does not attach the user's language
            // before rethrowing.
            throw e;
        } catch (Exception e) {
            // Log
            String msg = FWMessageFormat.format("ERROR Login failed for user[{0}]. [{1}].", visa, e.toString());
            log.error(msg);
            throw new FWSecurityLoginException(FWSecurityLoginException.MSG_INVALID_IDENTIFIER);
        }
    }

    /**
     * Vérifie le mot de passe de l'utilisateur.
     * 
     * @param user
     * @param id
     * @param pwd
     * @param isEncrypted
     * @exception brisaren.framework.security.FWSecurityLoginException
     *                si l'authentification échoue
     */
    protected abstract void login(JadeUser user, String id, String pwd, boolean isEncrypted)
            throws FWSecurityLoginException;

    /**
     * Modifie le mot de passe de l'utilisateur puis vérifie le nouveau mot de passe.
     * 
     * @param user
     * @param id
     * @param oldPwd
     * @param newPwd
     * @param isEncrypted
     * @exception brisaren.framework.security.FWSecurityLoginException
     *                si l'authentification échoue
     */
    protected abstract void login(JadeUser user, String id, String oldPwd, String newPwd, boolean isEncrypted)
            throws FWSecurityLoginException;
}
