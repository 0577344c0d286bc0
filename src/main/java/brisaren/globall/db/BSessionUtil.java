package brisaren.globall.db;

import brisaren.globall.util.JACalendar;
import brisaren.globall.util.JADate;
import brisaren.globall.util.JAException;
import brisaren.jade.admin.JadeAdminServiceLocatorProvider;
import brisaren.jade.client.util.JadeConversionUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.context.JadeContextImplementation;
import brisaren.jade.context.JadeThread;
import brisaren.jade.context.JadeThreadActivator;
import brisaren.jade.context.JadeThreadContext;

import java.util.Properties;

/**
 * Cette classe contient des outils de gestion de la session ainsi que des méthodes utiles au niveau Globall.
 */
public final class BSessionUtil {
    private static final String ENGLISH = "en";
    private static final String FRENCH = "fr";
    private static final String GERMAN = "de";
    private static final String ITALIAN = "it";
    // Contient la cartographie des languages ISO en format JADE
    private static final Properties LANGUAGES;

    static {
        // Fill the languages properties
        LANGUAGES = new Properties();
        // Keys are lower-case two-letter ISO codes. Properties lookups are exact, so "FR" or
        // "fr-CH" finds nothing.
        LANGUAGES.setProperty(FRENCH, "F");
        LANGUAGES.setProperty(GERMAN, "D");
        LANGUAGES.setProperty(ITALIAN, "I");
        LANGUAGES.setProperty(ENGLISH, "E");
    }

    public static void checkDateGregorian(BSession session, JADate date) throws Exception {
        if (!session.getApplication().getCalendar().isValid(date)) {
            // The message language follows the session's ISO code, with French used for a blank
            // code. The comparison ignores case, so "DE" selects German.
            if (JadeStringUtil.isBlank(session.getIdLangueISO())) {
                throw new JAException("La date n'est pas valide", date.toStr(JACalendar.getSeparator()));
            } else if (session.getIdLangueISO().equalsIgnoreCase(FRENCH)) {
                throw new JAException("La date n'est pas valide", date.toStr(JACalendar.getSeparator()));
            } else if (session.getIdLangueISO().equalsIgnoreCase(GERMAN)) {
                throw new JAException("Datum is ungültig", date.toStr(JACalendar.getSeparator()));
            } else if (session.getIdLangueISO().equalsIgnoreCase(ITALIAN)) {
                throw new JAException("La data non è valida", date.toStr(JACalendar.getSeparator()));
            } else {
                throw new JAException("The date is not valid", date.toStr(JACalendar.getSeparator()));
            }
        }
    }

    /**
     * Verification de la date a vérifier
     *
     * @param date La date a vérifier
     * @throws Exception Exception si la date a vérifier n'est pas valide
     */
    public static void checkDateGregorian(BSession session, String date) throws Exception {
        // Empty or zero input is accepted without validation.
        if (!JadeStringUtil.isIntegerEmpty(date)) {
            if (!session.getApplication().getCalendar().isValid(date)) {
                if (JadeStringUtil.isBlank(session.getIdLangueISO())) {
                    throw new JAException("La date n'est pas valide", date);
                } else if (session.getIdLangueISO().equalsIgnoreCase(FRENCH)) {
                    throw new JAException("La date n'est pas valide", date);
                } else if (session.getIdLangueISO().equalsIgnoreCase(GERMAN)) {
                    throw new JAException("Datum is ungültig", date);
                } else if (session.getIdLangueISO().equalsIgnoreCase(ITALIAN)) {
                    throw new JAException("La data non è valida", date);
                } else {
                    throw new JAException("The date is not valid", date);
                }
            }
        }
    }

    /**
     * Vérification pour les dates où le jour et le mois doivent être saisis: 01.09.2003 est valide, 00.09.2003 ne
     * l'est pas.
     *
     * @throws Exception si la date n'est pas valide
     */
    public static void checkRealDateGregorian(BSession session, String date) throws Exception {
        // Blank or zero input is skipped. new JADate can throw on unparsable text before the
        // localized message is built. A zero day or month fails without consulting the calendar.
        if (!JadeStringUtil.isBlankOrZero(date)) {
            JADate dateAverifier = new JADate(date);
            if ((dateAverifier.getDay() == 0) || (dateAverifier.getMonth() == 0)
                    || !session.getApplication().getCalendar().isValid(date)) {
                if (JadeStringUtil.isBlank(session.getIdLangueISO())) {
                    throw new JAException("La date n'est pas valide", date);
                } else if (session.getIdLangueISO().equalsIgnoreCase(FRENCH)) {
                    throw new JAException("La date n'est pas valide", date);
                } else if (session.getIdLangueISO().equalsIgnoreCase(GERMAN)) {
                    throw new JAException("Datum is ungültig", date);
                } else if (session.getIdLangueISO().equalsIgnoreCase(ITALIAN)) {
                    throw new JAException("La data non è valida", date);
                } else {
                    throw new JAException("The date is not valid", date);
                }
            }
        }
    }

    /**
     * cette méthode compare 3 dates entre elles dateA, dateB, dateToCompare. Vérifie simplement si la dateToCompare est
     * strictement entre DateA et DateB ou l'inverse.
     *
     * @return vrai si la dateToCompare est entre les deux dates
     */
    public static boolean compareDateBetween(BSession session, String dateA, String dateB, String dateToCompare)
            throws Exception {
        // The bounds may come in either order. When dateA is not strictly lower, including when
        // both are equal, they are swapped. With equal bounds no date is strictly between them.
        if (compareDateFirstLower(session, dateA, dateB)) {
            // si la dateA est inférieur a la dateB
            return (compareDateFirstLower(session, dateA, dateToCompare)
                    && compareDateFirstLower(session, dateToCompare, dateB));
        } else {
            return (compareDateFirstLower(session, dateB, dateToCompare)
                    && compareDateFirstLower(session, dateToCompare, dateA));
        }
    }

    /**
     * cette méthode compare 3 dates entre elles dateA, dateB, dateToCompare. Vérifie simplement si la dateToCompare est
     * entre DateA et DateB ou l'inverse, bornes comprises.
     *
     * @return vrai si la dateToCompare est entre les deux dates ou égale à l'une d'elles
     */
    public static boolean compareDateBetweenOrEqual(BSession session, String dateA, String dateB,
            String dateToCompare) throws Exception {
        // With equal bounds, only a date equal to them is accepted.
        if (compareDateFirstLower(session, dateA, dateB)) {
            // si la dateA est inférieur a la dateB
            return (compareDateFirstLowerOrEqual(session, dateA, dateToCompare)
                    && compareDateFirstLowerOrEqual(session, dateToCompare, dateB));
        } else {
            return (compareDateFirstLowerOrEqual(session, dateB, dateToCompare)
                    && compareDateFirstLowerOrEqual(session, dateToCompare, dateA));
        }
    }

    public static boolean compareDateEqual(BSession session, String date1, String date2) throws Exception {
        // The calendar's compare returns 0 for equal, 1 when the first date is lower and 2 when it
        // is greater. All the comparison methods here depend on these codes.
        int compare = session.getApplication().getCalendar().compare(date1, date2);
        return (compare == 0);
    }

    /**
     * Comparaison de deux dates
     *
     * @param <code>date1</code> première date à comparer
     * @param <code>date2</code> deuxième date à comparer
     * @return <code>true</code> si la première date est strictement plus grande que la deuxième
     * @exception <code>Exception</code> si une des dates n'est pas valide
     */
    public static boolean compareDateFirstGreater(BSession session, String date1, String date2) throws Exception {
        int compare = session.getApplication().getCalendar().compare(date1, date2);
        return (compare == 2);
    }

    public static boolean compareDateFirstGreaterOrEqual(BSession session, String date1, String date2)
            throws Exception {
        return (compareDateFirstGreater(session, date1, date2) || compareDateEqual(session, date1, date2));
    }

    public static boolean compareDateFirstLower(BSession session, String date1, String date2) throws Exception {
        int compare = session.getApplication().getCalendar().compare(date1, date2);
        return (compare == 1);
    }

    public static boolean compareDateFirstLowerOrEqual(BSession session, String date1, String date2)
            throws Exception {
        return (compareDateFirstLower(session, date1, date2) || compareDateEqual(session, date1, date2));
    }

    /**
     * Conversion de l'id langue ISO vers l'id langue global. Si l'id est vide, alors l'id "F" est retourné; s'il n'est
     * pas reconnu, null est retourné.
     *
     * @param idLangueISO
     *            id langue ISO (ex: "fr", "en", ...)
     * @return id langue global (ex: "F", "E", ...)
     */
    public static String convertLanguageToBrisarenId(String idLangueISO) {
        // A blank code falls back to French, giving "F". Any code not present in LANGUAGES yields
        // null.
        if (JadeStringUtil.isBlank(idLangueISO)) {
            idLangueISO = FRENCH;
        }

        return LANGUAGES.getProperty(idLangueISO);
    }

    public static BSession createSession(BSessionInfo sessionInfo) throws Exception {
        BSession session = new BSession(sessionInfo.getApplication());
        // The session connects anonymously and then switches to the user id; no password is
        // involved. Only application and user id are taken from sessionInfo, not the language
        // fields.
        session._connectAnonymous();
        session.connectUserId(sessionInfo.getUserId());

        return session;
    }

    public static BSession createSession(String application, String user) throws Exception {
        BSession session = new BSession(application);
        session._connectAnonymous();
        session.connectUserId(user);
        return session;
    }

    /**
     * Récupération des information de session du JadeThread.
     */
    public static BSession getSessionFromThreadContext() {
        BSession session = null;
        // Returns null when the thread has no Jade context. If creation throws, the exception goes
        // to JadeCodingUtil.catchException and nothing is cached.
        JadeThreadContext context = JadeThread.currentContext();
        if (context != null) {
            try {
                // The session is cached in the context under "bsession", so it is created once and
                // then reused for that context.
                session = (BSession) context.getTemporaryObject("bsession");
                if (session == null) {
                    // Créer la session globall à partir de la session de base JADE
                    BSessionInfo sessionInfo = new BSessionInfo(context.getApplicationId(), context.getUserId(),
                            context.getLanguage());

                    session = createSession(sessionInfo);
                    context.storeTemporaryObject("bsession", session);
                }
            } catch (Exception e) {
                JadeCodingUtil.catchException(BSessionUtil.class, "getSessionFromThreadContext", e);
            }
        }
        return session;
    }

    /**
     * Initialise le contexte JDBC du thread à partir de la session
     *
     * @param session
     * @throws Exception
     */
    public final static void initContext(BSession session, Object objetAppelant) throws Exception {
        JadeContextImplementation ctxtImpl = new JadeContextImplementation();
        ctxtImpl.setApplicationId(session.getApplicationId());
        ctxtImpl.setLanguage(session.getIdLangueISO());
        ctxtImpl.setUserEmail(session.getUserEMail());
        ctxtImpl.setUserId(session.getUserId());
        ctxtImpl.setUserName(session.getUserName());

        // Rajout des roles
        String[] roles = JadeAdminServiceLocatorProvider.getInstance().getServiceLocator().getRoleUserService()
                .findAllIdRoleForIdUser(session.getUserId());
        // Roles are set only when the user has at least one.
        if (roles != null && roles.length > 0) {
            ctxtImpl.setUserRoles(JadeConversionUtil.toList(roles));
        }

        // The context is bound to objetAppelant. stopUsingContext takes the same caller object.
        JadeThreadActivator.startUsingJdbcContext(objetAppelant, ctxtImpl);
    }

    public final static void stopUsingContext(Object objetAppelant) {
        JadeThreadActivator.stopUsingContext(objetAppelant);
    }

    /**
     * Contructeur privé.
     */
    private BSessionUtil() {
        super();
    }

}
