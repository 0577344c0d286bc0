/*
 * Authenticates users either against an LDAP directory or against the password stored with the
 * user, and handles password changes. The abstract base loads the user and calls one of the two
 * login overloads here. The LDAP path is taken when the admin configurator is an FXUDConfig.
 * Otherwise the entered password is encrypted with the user's crypt method and compared with the
 * stored one. Failed database checks increment a per-user counter kept in memory, and reaching the
 * limit read in init triggers a user update and a counter reset.
 */
package brisaren.framework.security;

import brisaren.framework.util.FWMessageFormat;
import brisaren.framework.util.log.FWLogIt;
import brisaren.fx.ud.adapter.FXUDConfig;
import brisaren.globall.db.BApplication;
import brisaren.jade.admin.JadeAdminConfig;
import brisaren.jade.admin.JadeAdminServiceLocatorProvider;
import brisaren.jade.admin.user.bean.JadeUser;
import brisaren.jade.admin.user.service.JadeUserService;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.JadeException;
import brisaren.jade.crypto.JadeEncrypter;
import brisaren.jade.crypto.JadeEncrypterLocator;
import brisaren.jade.ldap.JadeUserDirectoryLdapConfig;
import brisaren.jade.log.JadeLogger;

import java.util.Hashtable;
import java.util.Properties;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.directory.InitialDirContext;

/**
 * Classe de gestion des procédures d'authentification à la base de données et changement de mot de passe.
 */
public final class FWSecurityLoginManager extends FWSecurityLoginManagerAbstract {

    /** Le nombre de jours avant prompt pour changer le mot de passe : <code>security.login.brisaren.password.change</code> */
    private static final String PROPERTY_LOGIN_CHANGEPASSWORD = "security.login.brisaren.password.change";

    /** Le nombre de mauvais essais maximum autoriser : <code>security.login.brisaren.password.tries</code> */
    private static final String PROPERTY_LOGIN_TRYLIMIT = "security.login.brisaren.password.tries";

    /**
     * Le nombre de jours avant de devoir changer de mot de passe (-1 = illimité) (valeur par défaut 30 jours)
     */
    private int changePassword = 30;

    /** Le nombre de tentatives par utilisateur */
    private Properties tries = new Properties();

    /** La limite d'essais (-1 = illimité) */
    private int tryLimit = -1;

    /**
     * FWSecurityLoginManager constructor.
     */
    protected FWSecurityLoginManager() throws FWSecurityException {
        super();
    }

    /**
     * Cryptage de la chaine proposée en utilisant l'algorithme dont le nom est proposé dans le paramètre
     * 
     * @param pString
     *            La chaine à crypter
     * @param pMethod
     *            le nom logique de l'algorithme de cryptage
     * @return La chaine cryptée, ou la chaine en paramètre si aucun algorithme de cryptage n'est défini
     * 
     */
    private String encrypt(String pString, String pMethod) throws Exception {
        // Returns the input unchanged when the method name is blank; otherwise it resolves an
        // encrypter by that name and returns its output.
        String crypted = null;
        String method = pMethod;
        // Si non cryptage on retourne le mot de passe clair
        if (!JadeStringUtil.isBlank(method)) {
            // Si l'algo Brisaren on se rend chez notre bon ami Jade
            if ("BRISAREN".equalsIgnoreCase(method)) {
                // "BRISAREN" in any letter case is mapped to the adapter name "BRISAREN_Encrypter"
                // before the lookup.
                method = "BRISAREN_Encrypter";
            }
            // Le chiffreur ne sera pas forcément instantié...
            JadeEncrypter encrypter = JadeEncrypterLocator.getInstance().getAdapter(method);

            // Throwing instead of returning the plain text prevents an unknown method from
            // comparing or storing clear passwords. login and checkPassword turn this exception
            // into a failed check, and updatePassword turns it into a failed update.
            if (null == encrypter) {
                throw new JadeException("Encrypter not found: " + method);
            }

            crypted = encrypter.encrypt(pString);
        } else {
            crypted = pString;
        }
        return crypted;
    }

    @Override
    public void init(BApplication newApplication, FWLogIt newLog) throws FWSecurityLoginException {
        // The base init must run first, so that getLog returns the supplied log before the
        // settings below are reported.
        super.init(newApplication, newLog);

        // Charge les propriétés définissant le changement de MP
        String strChangePassword = newApplication.getProperty(FWSecurityLoginManager.PROPERTY_LOGIN_CHANGEPASSWORD,
                "30");
        try {
            // A missing property gives the default "30"; a non-numeric value such as "abc" gives
            // -1, which means no forced password change.
            changePassword = Integer.parseInt(strChangePassword);
        } catch (NumberFormatException e) {
            // Aucune contrainte de réinitialisation des mots de passe
            changePassword = -1;
        }

        // Charge les propriétés définissant le nombre maximum d'essais de MP
        String strTryLimit = newApplication.getProperty(FWSecurityLoginManager.PROPERTY_LOGIN_TRYLIMIT, "-1");
        try {
            // The try limit follows the same parsing rule, and its default "-1" disables locking.
            // setTries tests for exactly -1, so other values such as 0 still enable it.
            tryLimit = Integer.parseInt(strTryLimit);
        } catch (NumberFormatException e) {
            // Aucune contrainte de verrouillage de compte
            tryLimit = -1;
        }

        // Log
        getLog().info(FWMessageFormat.format("Initialize password change after [{0}] days.", Integer.valueOf(
                changePassword)));
        getLog().info(FWMessageFormat.format("Initialize password tries before disabling [{0}].",
                Integer.valueOf(tryLimit)));

    }

    /**
     * Gestion du processus d'authentification étendu au MP.
     * 
     * @param user
     *            L'utilisateur.
     * @param id
     *            L'identifiant de l'utilisateur.
     * @param pwd
     *            Le mot de passe.
     * @param isEncrypted
     *            Indique si le mot de passe est déjà crypté.
     */
    @Override
    protected void login(JadeUser user, String id, String pwd, boolean isEncrypted) throws FWSecurityLoginException {
        // The configurator picks the path. An FXUDConfig means directory authentication; anything
        // else means comparing against the password held by the loaded user.
        JadeAdminConfig configurator = JadeAdminServiceLocatorProvider.getInstance().getConfigurator();
        if (configurator instanceof FXUDConfig) {
            Object userDirectoryConfig = ((FXUDConfig) configurator).getConfig();
            if (!(userDirectoryConfig instanceof JadeUserDirectoryLdapConfig)) {
                // This text matches none of the MSG_ constants, so the exception reports an
                // undefined problem.
                throw new FWSecurityLoginException("Unsupported configuration");
            }
            JadeUserDirectoryLdapConfig ldapConfig = (JadeUserDirectoryLdapConfig) userDirectoryConfig;
            try {
                // A blank identifier or password is rejected before binding, because an LDAP
                // simple bind with an empty password may be treated by the server as an
                // unauthenticated bind and succeed.
                if (JadeStringUtil.isBlank(id) || JadeStringUtil.isBlank(pwd)) {
                    throw new javax.naming.AuthenticationException();
                }
                // The authentication filter is a name template: for "uid=%1,ou=people" and id
                // "jdoe" the bind name becomes "uid=jdoe,ou=people".
                String userDn = ldapConfig.getAuthFilter().replace("%1", id);
                String url = ldapConfig.getProtocole() + "://" + ldapConfig.getHost() + ":" + ldapConfig.getPort();
                Hashtable<String, String> env = new Hashtable<String, String>();
                env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
                env.put(Context.PROVIDER_URL, url);
                env.put(Context.SECURITY_AUTHENTICATION, "simple");
                env.put(Context.SECURITY_PRINCIPAL, userDn);
                env.put(Context.SECURITY_CREDENTIALS, pwd);
                // Creating the context performs the simple bind, and success needs nothing more.
                // Wrong credentials raise AuthenticationException, and this path never touches the
                // try counter.
                new InitialDirContext(env);
            } catch (AuthenticationException e) {
                // Construction du message en fonction du contexte rencontré
                String msg = FWMessageFormat.format("ERROR Invalid password for user [{0}].", id);
                getLog().error(msg);
                throw new FWSecurityLoginException(FWSecurityLoginException.MSG_INVALID_PASSWORD);
            } catch (Exception e) {
                // Any other failure, such as an unreachable host, is logged and mapped to an
                // undefined login problem instead of an invalid password.
                JadeLogger.error(this, e);
                throw new FWSecurityLoginException("Authtentication procedure failed.");
            }
        } else {
            // Doit-on modifier le mot de passe ?
            if (needToUpdatePassword(user)) {
                String msg = FWMessageFormat.format("ERROR Password has to be changed for user [{0}].", id);
                getLog().error(msg);
                throw new FWSecurityLoginException(FWSecurityLoginException.MSG_CHANGE_PASSWORD);
            }

            // Any non-empty crypt method selects the encrypted comparison. With isEncrypted true
            // the given value is compared as is, which is how the base login reuses the stored
            // password when no password is supplied.
            boolean check = false;
            String pass = "";
            // Contrôle si le mot de passe est crypé ou non
            if (!"".equals(user.getCryptMethod())) {
                // Cryptage symétrique du mp entré
                try {
                    String pwdCrypted = "";
                    if (!isEncrypted) {
                        if (JadeAdminServiceLocatorProvider.getInstance().isVerbose()) {
                            JadeLogger.info(this, id + " - encrypting password...");
                        }
                        pwdCrypted = encrypt(pwd, user.getCryptMethod());
                        if (JadeAdminServiceLocatorProvider.getInstance().isVerbose()) {
                            JadeLogger.info(this, id + " - password encrypted using " + user.getCryptMethod());
                        }
                    } else {
                        pwdCrypted = pwd;
                        if (JadeAdminServiceLocatorProvider.getInstance().isVerbose()) {
                            JadeLogger.info(this, id + " - password already encrypted");
                        }
                    }
                    // Encrypted values are compared ignoring case. An exception during encryption
                    // or comparison leaves check false, so it counts as a failed attempt.
                    pass = user.getPassword();
                    if (JadeAdminServiceLocatorProvider.getInstance().isVerbose()) {
                        JadeLogger.info(this, id + " - checking password...");
                    }
                    // Vérification si les mots de passe sont tout deux identiques
                    check = pass.equalsIgnoreCase(pwdCrypted);
                    if (JadeAdminServiceLocatorProvider.getInstance().isVerbose()) {
                        JadeLogger.info(this, id + " - password is OK...");
                    }
                } catch (Exception e) {
                    JadeLogger.warn(this, e);
                    // check reste à false
                }
            } else {
                if (JadeAdminServiceLocatorProvider.getInstance().isVerbose()) {
                    JadeLogger.info(this, id + " - password not encrypted");
                }
                // Le mp de la base de donnée
                pass = user.getPassword();
                if (JadeAdminServiceLocatorProvider.getInstance().isVerbose()) {
                    JadeLogger.info(this, id + " - checking password...");
                }
                // Without a crypt method the comparison is exact and case-sensitive.
                check = pass.equals(pwd);
                if (JadeAdminServiceLocatorProvider.getInstance().isVerbose()) {
                    JadeLogger.info(this, id + " - password is OK...");
                }
            }

            if (!check) {
                // setTries returns true while attempts remain. Both branches throw the same
                // invalid-password exception and differ only in the logged text.
                if (setTries(user)) {
                    String msg = FWMessageFormat.format("ERROR Invalid password for user [{0}].", id);
                    getLog().error(msg);
                    throw new FWSecurityLoginException(FWSecurityLoginException.MSG_INVALID_PASSWORD);
                }

                // Construction du message en fonction du contexte rencontré
                String msg = FWMessageFormat
                        .format("ERROR Invalid password for user [{0}]. Account is now disabled.", id);
                getLog().error(msg);
                throw new FWSecurityLoginException(FWSecurityLoginException.MSG_INVALID_PASSWORD);
            }

            // Réinitialisation du nombre de tentatives (success login)
            resetTries(user);
        }
    }

    /**
     * Gestion du processus d'authentification avec changement du MP.
     * 
     * @param user
     *            L'utilisateur.
     * @param id
     *            L'identifiant de l'utilisateur.
     * @param oldPwd
     *            L'ancien mot de passe.
     * @param newPwd
     *            Le nouveau mot de passe.
     * @param isEncrypted
     *            Indique si le mot de passe est déjà crypté.
     */
    @Override
    protected void login(JadeUser user, String id, String oldPwd, String newPwd, boolean isEncrypted)
            throws FWSecurityLoginException {
        boolean check;
        JadeAdminConfig configurator = JadeAdminServiceLocatorProvider.getInstance().getConfigurator();
        // For directory users the old password is checked by the single-password login, which
        // throws on failure. Reaching the next line therefore means the password was accepted.
        if (configurator instanceof FXUDConfig) {
            // Vérification de l'ancien mot de passe auprès de l'annuaire
            login(user, id, oldPwd, isEncrypted);
            check = true;
        } else {
            // For database users checkPassword returns false instead of throwing, so the failure
            // counting below applies.
            check = checkPassword(user, oldPwd, isEncrypted);
        }

        // Only the database path can reach this branch, because a directory failure has already
        // been thrown.
        if (!check) {
            if (setTries(user)) {
                // Construction du message en fonction du contexte rencontré
                String msg = FWMessageFormat.format("ERROR Invalid old password for user [{0}].", id);
                getLog().error(msg);
                throw new FWSecurityLoginException(FWSecurityLoginException.MSG_INVALID_PASSWORD);
            }

            String msg = FWMessageFormat.format("ERROR Invalid old password for user [{0}]. Account is now disabled.",
                    id);
            getLog().error(msg);
            throw new FWSecurityLoginException(FWSecurityLoginException.MSG_INVALID_PASSWORD);
        }

        // Modification éventuelle du mot de passe
        updatePassword(user, newPwd);
        // Vérification du nouveau mot de passe
        login(user, id, newPwd, isEncrypted);
    }

    /**
     * Vérifie le mot de passe proposé avec celui enregistré pour l'utilisateur.
     * 
     * @param user
     *            l'utilisateur
     * @param pwd
     *            le mot de passe proposé
     * @param isEncrypted
     *            indique si le mot de passe est déjà crypté
     * @return <code>true</code> si le mot de passe correspond, <code>false</code> sinon
     */
    private boolean checkPassword(JadeUser user, String pwd, boolean isEncrypted) {
        // A null user, a null input or a missing stored password all count as a mismatch instead
        // of throwing.
        if ((user == null) || (pwd == null)) {
            return false;
        }
        String pass = user.getPassword();
        if (pass == null) {
            return false;
        }
        if (!"".equals(user.getCryptMethod())) {
            try {
                // Applies the same rules as the single-password login: encrypt unless the value is
                // already encrypted, then compare ignoring case. Without a crypt method the
                // comparison below is exact.
                String pwdCrypted = isEncrypted ? pwd : encrypt(pwd, user.getCryptMethod());
                return pass.equalsIgnoreCase(pwdCrypted);
            } catch (Exception e) {
                JadeLogger.warn(this, e);
                return false;
            }
        }
        return pass.equals(pwd);
    }

    /**
     * Indique si l'utilisateur doit changer son mot de passe.
     * 
     * @return boolean
     * @param user
     *            brisaren.jade.admin.user.bean.JadeUser
     */
    protected boolean needToUpdatePassword(JadeUser user) {
        return false;
    }

    /**
     * Arrive en cas d'un mot de passe réussi pour un utilisateur donné... On reset simplement le nombre d'essais.
     * 
     * @param user
     *            l'utilisateur
     */
    private void resetTries(JadeUser user) {
        // A null user has no counter to clear. Storing "0" rather than removing the entry makes
        // the next failure count as 1, the same as for a user with no entry.
        if (user == null) {
            return;
        }

        String identifier = user.getIdUser();
        tries.setProperty(identifier, "0");
    }

    /**
     * Incrémente le nombre d'essais de l'utilisateur.
     * 
     * @return <code>false</code> si la limite d'essais est atteinte, <code>true</code> sinon
     * @param user
     *            l'utilisateur
     */
    private boolean setTries(JadeUser user) {
        // Returning true means attempts remain; a null user or a limit of -1 never locks anything.
        if (user == null) {
            return true;
        }

        if (tryLimit == -1) {
            return true;
        }

        // Nombre d'essais pour ce mot de passe
        String identifier = user.getIdUser();
        // Counters are keyed by user id and kept only in this instance's memory, starting empty
        // whenever a manager is created.
        String nbr = tries.getProperty(identifier);
        if (nbr == null) {
            tries.setProperty(identifier, "1");
            return true;
        }

        // Incrémente
        int inbr = Integer.parseInt(nbr);
        inbr = inbr + 1;

        // With tryLimit 3 the stored count goes from absent to "1" and then "2". The third
        // consecutive failure gives 3, which is not below the limit, so the code below runs and
        // false is returned.
        if (inbr < tryLimit) {
            tries.setProperty(identifier, Integer.toString(inbr));
            return true;
        }

        // Cas ou il faut verrouiller le mot de passe
        try {
            JadeUserService userService = JadeAdminServiceLocatorProvider.getInstance()
                    .getServiceLocator().getUserService();
            // The counter is reset after the update, so a later failure starts again from 1. If
            // the update throws, the error is logged, the counter stays as it was and false is
            // still returned.
            userService.update(user, "???");

            // Réinitialisation du nombre de tentatives
            resetTries(user);
        } catch (Exception e) {
            getLog().error("ERROR Unable to disable user account", e);
        }

        return false;
    }

    /**
     * Arrive pour modifier le mot de passe d'un utilisateur.
     * 
     * @param user
     * @param newPwd
     * @exception brisaren.framework.security.FWSecurityLoginException
     *                The exception description.
     */
    protected void updatePassword(JadeUser user, String newPwd) throws FWSecurityLoginException {
        try {
            // The stored password is read before it is replaced, for the same-value check below.
            String oldPwd = user.getPassword();

            // Contrôle de la validité
            if ((newPwd == null) || newPwd.equals("") || newPwd.equals(oldPwd)) {
                // Log
                String msg = FWMessageFormat.format("ERROR Invalid or same password for user [{0}].", user
                        .getIdUser());
                getLog().error(msg);
                // This exception is caught by the handler below, so both error messages are logged
                // and the caller receives the same invalid-password result.
                throw new FWSecurityLoginException(FWSecurityLoginException.MSG_INVALID_PASSWORD);
            }

            // Modification effective du mot de passe
            user.setPassword(newPwd);

            JadeUserService service = JadeAdminServiceLocatorProvider.getInstance()
                    .getServiceLocator().getUserService();
            // The update call receives the user while it still holds the new password as entered;
            // the encrypted form is only set in memory afterwards. If encrypt then fails, the
            // handler reports a failed update even though the update call has already run.
            service.update(user, "???");
            // le mot de passe en mémoire est comparé chiffré, comme celui enregistré
            user.setPassword(encrypt(newPwd, user.getCryptMethod()));
        } catch (Exception e) {
            // Log
            String msg = FWMessageFormat.format("ERROR Unable to update password for user [{0}].", user.getIdUser());
            getLog().error(msg);
            throw new FWSecurityLoginException(FWSecurityLoginException.MSG_INVALID_PASSWORD);
        }

        // Log
        String msg = FWMessageFormat.format("Password modified successfully for user [{0}].", user.getIdUser());
        // Reached only when both the update and the re-encryption succeed.
        getLog().info(msg);
    }
}
