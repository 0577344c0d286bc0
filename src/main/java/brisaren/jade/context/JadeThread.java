/*
 * Static facade over the context bound to the calling thread, looked up in JadeThreadContextPool
 * on every call. Read accessors return null or a default when the thread has no context, while the
 * operations that need one (storing temporary objects, commit, rollback, logging errors and
 * warnings) throw instead. Opening a session checks credentials against the user directory, builds
 * a JadeContextImplementation and hands it to JadeThreadActivator with the current thread as
 * owner. Commit and rollback act on the context's JDBC connection first and notify
 * JadePersistenceListener afterwards.
 */
package brisaren.jade.context;

import brisaren.jade.admin.JadeAdminServiceLocator;
import brisaren.jade.admin.user.bean.JadeUser;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.context.exception.JadeContextMissingError;
import brisaren.jade.context.exception.JadeNoBusinessLogSessionError;
import brisaren.jade.context.exception.JadeNoJdbcConnectionException;
import brisaren.jade.crypto.JadeEncrypter;
import brisaren.jade.crypto.JadeEncrypterLocator;
import brisaren.jade.i18n.JadeI18n;
import brisaren.jade.i18n.JadeI18nConstants;
import brisaren.jade.log.business.JadeBusinessLogSession;
import brisaren.jade.log.business.JadeBusinessLogger;
import brisaren.jade.log.business.JadeBusinessMessage;
import brisaren.jade.log.business.JadeBusinessMessageLevels;
import brisaren.jade.persistence.JadePersistenceListener;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Acc&egrave;s au contexte du thread courant (li&eacute; par {@link JadeThreadActivator}): utilisateur, langue,
 * connexion JDBC, log m&eacute;tier, objets temporaires et transaction.
 */
public final class JadeThread {

    /**
     * Fournisseur de l'annuaire, cherch&eacute; par son nom: il s'appuie sur la couche fx, que le noyau ne doit pas
     * exiger.
     */
    private static final String ADMIN_PROVIDER = "brisaren.jade.admin.JadeAdminServiceLocatorProvider";

    /**
     * @return l'id de l'application du contexte courant, ou null
     */
    public static String currentApplicationId() {
        JadeThreadContext context = JadeThread.currentContext();
        return (context == null) ? null : context.getApplicationId();
    }

    /**
     * @return le contexte du thread courant, ou null
     */
    public static JadeThreadContext currentContext() {
        // Nothing is cached here, so each call reflects the binding currently held by the pool.
        return JadeThreadContextPool.getInstance().currentContext();
    }

    /**
     * @return la connexion JDBC du contexte courant, ou null
     */
    public static Connection currentJdbcConnection() {
        JadeThreadContext context = JadeThread.currentContext();
        return (context == null) ? null : context.getJdbcConnection();
    }

    /**
     * @return la langue du contexte courant, la langue par d&eacute;faut sinon
     */
    public static String currentLanguage() {
        JadeThreadContext context = JadeThread.currentContext();
        // A context whose language is null, empty or only whitespace also falls back to the
        // default, so callers always receive a language.
        if ((context == null) || JadeStringUtil.isBlank(context.getLanguage())) {
            return JadeI18nConstants.DEFAULT_LANGUAGE;
        }
        return context.getLanguage();
    }

    /**
     * @return la session du log m&eacute;tier du contexte courant, ou null
     */
    public static JadeBusinessLogSession currentLogSession() {
        JadeThreadContext context = JadeThread.currentContext();
        // The session is found by its UUID through the business logger's adapter; when no UUID is
        // recorded, no lookup is made.
        if ((context == null) || (context.getBusinessLogSessionUUID() == null)) {
            return null;
        }
        return JadeBusinessLogger.getInstance().getLogAdapter().getLogSession(context.getBusinessLogSessionUUID());
    }

    /**
     * The user accessors share one pattern: null when the thread has no context, otherwise the
     * context's value.
     */
    public static String currentUserEmail() {
        JadeThreadContext context = JadeThread.currentContext();
        return (context == null) ? null : context.getUserEmail();
    }

    public static String currentUserId() {
        JadeThreadContext context = JadeThread.currentContext();
        return (context == null) ? null : context.getUserId();
    }

    public static String currentUserName() {
        JadeThreadContext context = JadeThread.currentContext();
        return (context == null) ? null : context.getUserName();
    }

    /**
     * Lib&egrave;re le contexte courant pour son propri&eacute;taire (commit ou rollback selon le log, puis
     * fermeture de la connexion).
     */
    public static void closeSession() {
        JadeThreadContext context = JadeThread.currentContext();
        if (context != null) {
            // Releases through the owner recorded on the context rather than through the current
            // thread; without a context nothing happens.
            JadeThreadActivator.stopUsingContext(context.getTemporaryOwner());
        }
    }

    /**
     * Valide la transaction de la connexion du contexte courant.
     * 
     * @throws JadeNoJdbcConnectionException
     *             si le contexte n'a pas de connexion
     * @throws SQLException
     *             si le commit &eacute;choue
     */
    public static void commitSession() throws JadeNoJdbcConnectionException, SQLException {
        // The connection is committed before the listener is told, so if commit throws,
        // commitContextListening is not reached.
        JadeThread.requireConnection("commitSession()").commit();
        JadePersistenceListener.commitContextListening();
    }

    /**
     * @param id
     *            l'id du message
     * @return le texte du message dans la langue courante
     */
    public static String getMessage(String id) {
        // Resolved in the current language, which falls back to the default when the context has
        // none.
        return JadeI18n.getInstance().getMessage(JadeThread.currentLanguage(), id);
    }

    public static String getMessage(String id, String[] parameters) {
        return JadeI18n.getInstance().getMessage(JadeThread.currentLanguage(), id, parameters);
    }

    public static Object getTemporaryObject(String key) {
        JadeThreadContext context = JadeThread.currentContext();
        return (context == null) ? null : context.getTemporaryObject(key);
    }

    public static void logClear() {
        JadeBusinessLogSession session = JadeThread.currentLogSession();
        if (session != null) {
            // With no session, clearing is skipped silently, unlike logError and logWarn, which
            // throw.
            session.clear();
        }
    }

    public static void logError(String source, String messageId) throws JadeNoBusinessLogSessionError {
        // Delegates with null parameters.
        JadeThread.logError(source, messageId, null);
    }

    /**
     * Ajoute une erreur au log m&eacute;tier du contexte courant.
     * 
     * @throws JadeNoBusinessLogSessionError
     *             si le thread n'a pas de session de log
     */
    public static void logError(String source, String messageId, String[] parameters)
            throws JadeNoBusinessLogSessionError {
        // The session lookup throws before anything is logged. The exception carries the level,
        // source, id and parameters of the message that could not be written.
        JadeThread.requireLogSession(JadeBusinessMessageLevels.ERROR, source, messageId, parameters).error(source,
                messageId, parameters);
    }

    public static boolean logHasMessagesFromLevel(int level) {
        JadeBusinessLogSession session = JadeThread.currentLogSession();
        // A missing session reads as having no messages, so these tests return false rather than
        // throw.
        return (session != null) && session.hasMessagesFromLevel(level);
    }

    public static boolean logHasMessagesOfLevel(int level) {
        JadeBusinessLogSession session = JadeThread.currentLogSession();
        return (session != null) && session.hasMessagesOfLevel(level);
    }

    /**
     * @return les messages du log m&eacute;tier courant, ou null sans session
     */
    public static JadeBusinessMessage[] logMessages() {
        JadeBusinessLogSession session = JadeThread.currentLogSession();
        // null, not an empty array, signals that there is no session.
        return (session == null) ? null : session.getMessages();
    }

    public static JadeBusinessMessage[] logMessagesFromLevel(int level) {
        JadeBusinessLogSession session = JadeThread.currentLogSession();
        return (session == null) ? null : session.getMessagesFromLevel(level);
    }

    public static JadeBusinessMessage[] logMessagesOfLevel(int level) {
        JadeBusinessLogSession session = JadeThread.currentLogSession();
        return (session == null) ? null : session.getMessagesOfLevel(level);
    }

    public static JadeBusinessMessage[] logMessagesToLevel(int level) {
        JadeBusinessLogSession session = JadeThread.currentLogSession();
        return (session == null) ? null : session.getMessagesToLevel(level);
    }

    public static void logWarn(String source, String messageId) throws JadeNoBusinessLogSessionError {
        // Warnings are logged without parameters.
        JadeThread.requireLogSession(JadeBusinessMessageLevels.WARN, source, messageId, null).warn(source, messageId);
    }

    /**
     * Ouvre une session avec connexion JDBC (url JDBC par d&eacute;faut) pour le thread courant, qui en devient le
     * propri&eacute;taire.
     * 
     * @see #openSession(String, String, String)
     */
    public static void openJdbcSession(String userId, String password, String applicationId) throws Exception {
        // Authentication is evaluated first, so when it throws no context is started.
        JadeThreadActivator.startUsingJdbcContext(Thread.currentThread(),
                JadeThread.authenticate(userId, password, applicationId));
    }

    /**
     * Ouvre une session sans connexion JDBC pour le thread courant, qui en devient le propri&eacute;taire.
     * L'utilisateur est lu et son mot de passe contr&ocirc;l&eacute; dans l'annuaire du service d'administration
     * (JadeAdminServiceLocatorProvider).
     * 
     * @throws Exception
     *             si l'annuaire n'est pas disponible, si l'utilisateur est inconnu ou si le mot de passe est faux
     */
    public static void openSession(String userId, String password, String applicationId) throws Exception {
        JadeThreadActivator.startUsingContext(Thread.currentThread(),
                JadeThread.authenticate(userId, password, applicationId));
    }

    /**
     * Annule la transaction de la connexion du contexte courant.
     * 
     * @throws JadeNoJdbcConnectionException
     *             si le contexte n'a pas de connexion
     * @throws SQLException
     *             si le rollback &eacute;choue
     */
    public static void rollbackSession() throws JadeNoJdbcConnectionException, SQLException {
        JadeThread.requireConnection("rollbackSession()").rollback();
        // Same order as commitSession: rollback first, then rollbackContextListening, which is
        // skipped if rollback throws.
        JadePersistenceListener.rollbackContextListening();
    }

    /**
     * @throws JadeContextMissingError
     *             si le thread n'a pas de contexte
     */
    public static void storeTemporaryObject(String key, Object object) {
        JadeThreadContext context = JadeThread.currentContext();
        if (context == null) {
            // Unlike getTemporaryObject, which returns null without a context, storing requires
            // one. JadeContextMissingError is thrown with no throws clause, so it is unchecked.
            throw new JadeContextMissingError(JadeThread.class.getName() + ".storeTemporaryObject(" + key + ")");
        }
        context.storeTemporaryObject(key, object);
    }

    private static JadeContext authenticate(String userId, String password, String applicationId) throws Exception {
        // The provider class is loaded and its static getLocator invoked by reflection with null
        // as target. A missing class or method surfaces as an exception from this method.
        JadeAdminServiceLocator locator = (JadeAdminServiceLocator) Class.forName(JadeThread.ADMIN_PROVIDER)
                .getMethod("getLocator").invoke(null);
        // A missing locator and a locator without a user service both abort before any user is
        // loaded.
        if ((locator == null) || (locator.getUserService() == null)) {
            throw new Exception("No user directory: cannot authenticate " + userId);
        }
        JadeUser user = locator.getUserService().load(userId);
        if (user == null) {
            throw new Exception("Unknown user: " + userId);
        }
        String crypted = password;
        // When the user record names a crypt method, the supplied password is encrypted with the
        // matching adapter and compared with the stored value. With no method, the plain password
        // is compared directly.
        if (!JadeStringUtil.isBlank(user.getCryptMethod())) {
            JadeEncrypter encrypter = JadeEncrypterLocator.getInstance().getAdapter(user.getCryptMethod());
            if (encrypter == null) {
                throw new Exception("Encrypter not found: " + user.getCryptMethod());
            }
            crypted = encrypter.encrypt(password);
        }
        // A null password, or a null result from encrypt, is always rejected; the comparison is
        // case-sensitive.
        if ((crypted == null) || !crypted.equals(user.getPassword())) {
            throw new Exception("Invalid password for user: " + userId);
        }
        // Only identity, email, language and application are set here; roles stay null and the
        // jdbc flag false.
        JadeContextImplementation context = new JadeContextImplementation();
        context.setUserId(user.getIdUser());
        // Blank names are left out: first name F with last name L gives "F L", a blank first name
        // gives just "L", and a blank last name gives "F " with its trailing space.
        context.setUserName((JadeStringUtil.isBlank(user.getFirstname()) ? "" : user.getFirstname() + " ")
                + (JadeStringUtil.isBlank(user.getLastname()) ? "" : user.getLastname()));
        context.setUserEmail(user.getEmail());
        context.setLanguage(user.getLanguage());
        context.setApplicationId(applicationId);
        return context;
    }

    /**
     * Shared guard for commit and rollback. A missing context throws JadeContextMissingError,
     * unchecked since it is not declared. A context without a connection throws the declared
     * JadeNoJdbcConnectionException. The method name only labels the error.
     */
    private static Connection requireConnection(String method) throws JadeNoJdbcConnectionException {
        JadeThreadContext context = JadeThread.currentContext();
        if (context == null) {
            throw new JadeContextMissingError(JadeThread.class.getName() + "." + method);
        }
        if (context.getJdbcConnection() == null) {
            throw new JadeNoJdbcConnectionException();
        }
        return context.getJdbcConnection();
    }

    private static JadeBusinessLogSession requireLogSession(int level, String source, String messageId,
            String[] parameters) {
        // Used by the logging methods that must write. JadeNoBusinessLogSessionError is thrown
        // without a throws clause here, so it is unchecked.
        JadeBusinessLogSession session = JadeThread.currentLogSession();
        if (session == null) {
            throw new JadeNoBusinessLogSessionError(level, source, messageId, parameters);
        }
        return session;
    }

    private JadeThread() {
    }
}
