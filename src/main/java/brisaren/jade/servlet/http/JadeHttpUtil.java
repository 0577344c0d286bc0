package brisaren.jade.servlet.http;

import brisaren.jade.JadeProtectedMode;
import brisaren.jade.client.util.JadeConversionUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.context.JadeContext;
import brisaren.jade.context.JadeThread;
import brisaren.jade.log.business.JadeBusinessMessageLevels;
import brisaren.jade.log.business.renderer.JadeBusinessMessageRenderer;
import brisaren.jade.web.JadeHttpUrl;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Cette classe contient des méthodes statiques pour la manipulation de l'interface http. Elle ne peut pas être
 * instanciée.<br>
 * 
 */
public final class JadeHttpUtil {
    /**
     * Liste des noms de classes associés à leur nom de servlet pour lequel elles sont instanciées. La clé est le nom de
     * la classe et la value le nom de la servlet (donc pas la classe de la servlet, mais bien son nom).
     */
    private static Map servletInstances = new HashMap();

    /**
     * For an HTTP request the context goes into the session, so it outlives this request;
     * otherwise it goes into the request. Any request-level copy is removed first, so a stale one
     * can't be read back later by getContextFromAttributes.
     */
    public static void copyContextToAttribute(ServletRequest request, JadeContext jadeContext) {
        // Protected mode is begun only if it was not already on, and ended in the finally only by
        // the call that began it. Nested calls, such as copyErrorsToAttributes calling
        // getErrorsFromAttributes, then leave the caller's mode running. Every method below
        // repeats this rule.
        boolean protectedModeStarted = JadeProtectedMode.isInProtectedMode();

        if (!protectedModeStarted) {
            JadeProtectedMode.begin();
        }

        try {
            HttpServletRequest req = null;

            // A null request throws NullPointerException here. Only HttpServletRequest instances
            // have a session to write to.
            if (HttpServletRequest.class.isAssignableFrom(request.getClass())) {
                req = (HttpServletRequest) request;
            }

            // on enlève si existe
            request.removeAttribute("brisaren.jade.context");

            // stocker dans un attribut
            if (req != null) {
                // getSession() with no argument creates a session when none exists, so this call
                // can open one.
                req.getSession().removeAttribute("brisaren.jade.context");
                req.getSession().setAttribute("brisaren.jade.context", jadeContext);
            } else {
                request.setAttribute("brisaren.jade.context", jadeContext);
            }

        } finally {
            if (!protectedModeStarted) {
                JadeProtectedMode.end();
            }
        }
    }

    /**
     * Récupère automatiquement les messages liés aux logs et les associe aux attributs de la requête afin d'être
     * affichés lors du traitement de la page en cours.
     * 
     * @param request
     *            interface de servlet
     */
    public static void copyCurrentLogMessagesToAttributes(ServletRequest request) {
        // Info (1), warning (2) and error (3) messages of the current thread are rendered in the
        // thread's language. Each level is added to whatever that level already holds rather than
        // replacing it.
        boolean protectedModeStarted = JadeProtectedMode.isInProtectedMode();

        if (!protectedModeStarted) {
            JadeProtectedMode.begin();
        }

        try {
            // niveaux de log : 1 = infos, 2 = avertissements, 3 = erreurs
            JadeHttpUtil
                    .copyInfosToAttributes(request, JadeBusinessMessageRenderer
                            .getInstance()
                            .getDefaultAdapter()
                            .renderMessages(JadeThread.logMessagesOfLevel(JadeBusinessMessageLevels.INFO),
                                    JadeThread.currentLanguage()));
            JadeHttpUtil
                    .copyWarningsToAttributes(request, JadeBusinessMessageRenderer
                            .getInstance()
                            .getDefaultAdapter()
                            .renderMessages(JadeThread.logMessagesOfLevel(JadeBusinessMessageLevels.WARN),
                                    JadeThread.currentLanguage()));
            JadeHttpUtil
                    .copyErrorsToAttributes(request, JadeBusinessMessageRenderer
                            .getInstance()
                            .getDefaultAdapter()
                            .renderMessages(JadeThread.logMessagesOfLevel(JadeBusinessMessageLevels.ERROR),
                                    JadeThread.currentLanguage()));
        } finally {
            if (!protectedModeStarted) {
                JadeProtectedMode.end();
            }
        }
    }

    /**
     * Ajoute un message d'erreurs aux attributs de request. Les anciens messages d'erreurs ne sont pas perdus, c'est à
     * dire que le nouveau message sera concaténé à l'ancien. Il y aura toujours un seul attribut d'erreurs.
     * 
     * @param request
     * @param errors
     *            l'erreur
     */
    public static void copyErrorsToAttributes(ServletRequest request, String[] errors) {
        boolean protectedModeStarted = JadeProtectedMode.isInProtectedMode();

        if (!protectedModeStarted) {
            JadeProtectedMode.begin();
        }

        try {
            // The result of merge replaces both stored copies. If merge returns null, the removal
            // below still runs and nothing is stored, leaving no errors attribute at all.
            errors = JadeConversionUtil.merge(JadeHttpUtil.getErrorsFromAttributes(request), errors);
            // Clears the request and session copies, so at most one errors attribute remains after
            // the store.
            removeErrorsFromAttributes(request);

            if (errors != null) {
                HttpServletRequest req = null;

                if (HttpServletRequest.class.isAssignableFrom(request.getClass())) {
                    req = (HttpServletRequest) request;
                }

                // stocker dans un attribut
                if (req != null) {
                    // Readers look in the session first and fall back to the request, so the
                    // session copy wins for HTTP requests.
                    req.getSession().setAttribute("brisaren.jade.errors", errors);
                } else {
                    request.setAttribute("brisaren.jade.errors", errors);
                }

            }
        } finally {
            if (!protectedModeStarted) {
                JadeProtectedMode.end();
            }
        }
    }

    /**
     * Ajoute un message d'info aux attributs de request. Les anciens messages d'info ne sont pas perdus, c'est à dire
     * que le nouveau message sera concaténé à l'ancien. Il y aura toujours un seul attribut d'info.
     * 
     * @param request
     * @param infos
     *            l'info
     */
    public static void copyInfosToAttributes(ServletRequest request, String[] infos) {
        boolean protectedModeStarted = JadeProtectedMode.isInProtectedMode();

        if (!protectedModeStarted) {
            JadeProtectedMode.begin();
        }

        try {
            // Same rule as for errors: the merged array replaces both copies, and a null merge
            // result leaves no infos attribute.
            infos = JadeConversionUtil.merge(JadeHttpUtil.getInfosFromAttributes(request), infos);
            removeInfosFromAttributes(request);

            if (infos != null) {
                HttpServletRequest req = null;

                if (HttpServletRequest.class.isAssignableFrom(request.getClass())) {
                    req = (HttpServletRequest) request;
                }

                // stocker dans un attribut
                if (req != null) {
                    req.getSession().setAttribute("brisaren.jade.infos", infos);
                } else {
                    request.setAttribute("brisaren.jade.infos", infos);
                }

            }
        } finally {
            if (!protectedModeStarted) {
                JadeProtectedMode.end();
            }
        }
    }

    /**
     * Writes the language under "brisaren.jade.language". findLanguage reads "jlanguage", so the
     * value written here is not what findLanguage looks up. The session value is overwritten, not
     * removed first.
     */
    public static void copyLanguageToAttribute(ServletRequest request, String language) {
        boolean protectedModeStarted = JadeProtectedMode.isInProtectedMode();

        if (!protectedModeStarted) {
            JadeProtectedMode.begin();
        }

        try {
            HttpServletRequest req = null;

            if (HttpServletRequest.class.isAssignableFrom(request.getClass())) {
                req = (HttpServletRequest) request;
            }

            // on enlève si existe
            request.removeAttribute("brisaren.jade.language");

            // stocker dans un attribut
            if (req != null) {
                req.getSession().setAttribute("brisaren.jade.language", language);
            } else {
                request.setAttribute("brisaren.jade.language", language);
            }

        } finally {
            if (!protectedModeStarted) {
                JadeProtectedMode.end();
            }
        }
    }

    /**
     * Ajoute un message d'avertissement aux attributs de request. Les anciens messages d'avertissement ne sont pas
     * perdus, c'est à dire que le nouveau message sera concaténé à l'ancien. Il y aura toujours un seul attribut
     * d'avertissement.
     * 
     * @param request
     * @param warnings
     *            l'avertissement
     */
    public static void copyWarningsToAttributes(ServletRequest request, String[] warnings) {
        boolean protectedModeStarted = JadeProtectedMode.isInProtectedMode();

        if (!protectedModeStarted) {
            JadeProtectedMode.begin();
        }

        try {
            // Same rule as for errors: the merged array replaces both copies, and a null merge
            // result leaves no warnings attribute.
            warnings = JadeConversionUtil.merge(JadeHttpUtil.getWarningsFromAttributes(request), warnings);
            removeWarningsFromAttributes(request);

            if (warnings != null) {
                HttpServletRequest req = null;

                if (HttpServletRequest.class.isAssignableFrom(request.getClass())) {
                    req = (HttpServletRequest) request;
                }

                // stocker dans un attribut
                if (req != null) {
                    req.getSession().setAttribute("brisaren.jade.warnings", warnings);
                } else {
                    request.setAttribute("brisaren.jade.warnings", warnings);
                }

            }
        } finally {
            if (!protectedModeStarted) {
                JadeProtectedMode.end();
            }
        }
    }

    /**
     * Déclare le nom d'une instance d'une servlet.
     * 
     * @param servlet
     *            l'instance de la servlet à réserver.
     * @param instanceName
     *            le nom de l'instance à associée à la servlet.
     */
    protected static void declareServletInstance(JadeHttpAbstractServlet servlet, String instanceName) {
        // A null servlet or a blank name is ignored without error.
        if ((servlet == null) || JadeStringUtil.isBlank(instanceName)) {
            return;
        }

        // Ajout d'un nom de session associé à la servlet. Il ne peut
        // avoir qu'un nom de session par servlet et ce nom ne peut
        // changer.
        if (!JadeHttpUtil.getServletInstances().containsKey(servlet.getClass().getName())) {
            JadeHttpUtil.getServletInstances().put(servlet.getClass().getName(), instanceName);
        }
    }

    public static JadeHttpUrl extractUrl(HttpServletRequest request) {
        // A null request yields null rather than an exception.
        if (request == null) {
            return null;
        }

        // Récupère les bases d'une url d'après une requête client
        JadeHttpUrl url = new JadeHttpUrl(request);

        // copie les paramètres de la requête
        url.copyParametersFromRequest(request);

        return url;
    }

    /**
     * Retourne l'URL créée lors de la requête. Cette méthode est proche de {@link javax.servlet.http.HttpUtils#getRequestURL
     * HttpUtils#getRequestURL} sauf que cette méthode retourne également les paramètres de la requête.
     * 
     * @param request
     *            <code>HttpServletRequest</code>
     * @return <code>String</code>
     */
    public static String extractUrlString(HttpServletRequest request) {
        JadeHttpUrl url = JadeHttpUtil.extractUrl(request);

        if (url == null) {
            return null;
        }

        return url.getUrlString();
    }

    /**
     * Recherche la langue de l'utilisateur. Elle sera retournée selon les indications suivantes (dans cet ordre):
     * <ol>
     * <li>Le paramètre de requête <code>jlanguage</code>.</li>
     * <li>L'attribut de requête <code>jlanguage</code>.</li>
     * <li>Le {@link JadeThread#currentLanguage() langage du contexte} du thread courant.</li>
     * <li>L'attribut de session <code>jlanguage</code></li>
     * <li>L'entête de requête <code>accept-language</code>.</li>
     * </ol>
     * Si en cours de routine une information est trouvée, la langue est retournée de suite.<br>
     * Sauf si elle provient de l'attribut de session, la langue est copiée dans l'attribut
     * <code>brisaren.jade.language</code>.<br>
     * Si aucune information ne peut renseigner la langue de l'utilisateur, cette dernière ne peut être trouvée et la
     * méthode retourne <code>null</code>.
     * 
     * @param httpRequest
     *            l'interface de servlet contenant les informations relatives à la requête du client.
     * @return la langue de l'utilisateur.
     * @see #copyLanguageToAttribute(ServletRequest, String)
     * @see JadeThread#currentLanguage()
     */
    public static String findLanguage(HttpServletRequest httpRequest) {
        // The lookup stops at the first source that gives a value. Every source except the session
        // attribute is also written back through copyLanguageToAttribute.
        boolean protectedModeStarted = JadeProtectedMode.isInProtectedMode();

        if (!protectedModeStarted) {
            JadeProtectedMode.begin();
        }

        try {
            // Recherche du paramètre de requête jlanguage
            String language = httpRequest.getParameter("jlanguage");

            if (!JadeStringUtil.isBlank(language)) {
                JadeHttpUtil.copyLanguageToAttribute(httpRequest, language);

                return language;
            }

            // Recherche de l'attribut de requête jlanguage
            Object languageObject = httpRequest.getAttribute("jlanguage");

            // Si c'est un string
            if ((languageObject != null) && String.class.isAssignableFrom(languageObject.getClass())) {
                language = (String) languageObject;

                JadeHttpUtil.copyLanguageToAttribute(httpRequest, language);

                return language;
            }

            // langue du contexte du thread courant
            language = JadeThread.currentLanguage();

            if (!JadeStringUtil.isBlank(language)) {
                JadeHttpUtil.copyLanguageToAttribute(httpRequest, language);

                return language;
            }

            // Recherche de l'attribut de session jlanguage
            languageObject = httpRequest.getSession().getAttribute("jlanguage");

            // Si c'est un string
            if ((languageObject != null) && String.class.isAssignableFrom(languageObject.getClass())) {
                language = (String) languageObject;

                // ne pas insérer dans attribut, le laisser en session
                return language;
            }

            // Recherche de l'entête de la requête
            language = httpRequest.getHeader("accept-language");

            if (!JadeStringUtil.isBlank(language)) {

                // ne garder que les deux premières lettres
                if (language.length() > 2) {
                    language = JadeStringUtil.substring(language, 0, 2);
                }

                // insère dans attribut
                JadeHttpUtil.copyLanguageToAttribute(httpRequest, language);

                return language;
            }

            // Returns null when none of the five sources gives a language.
            return null;
        } finally {
            if (!protectedModeStarted) {
                JadeProtectedMode.end();
            }
        }
    }

    public static String getClientIP(ServletRequest request) {
        if (request == null) {
            return null;
        }

        // The address of the immediate peer, which can be a proxy rather than the end client.
        return request.getRemoteAddr();
    }

    public static String getClientProxyIP(ServletRequest request) {
        if (request == null) {
            return null;
        }

        // Returns getRemoteHost(): the host name when the container resolves it, otherwise the
        // address.
        return request.getRemoteHost();
    }

    /**
     * Retourne le {@link JadeContext contexte} copié dans des attributs de session http ou de request.<br>
     * 
     * @param request
     *            interface de servlet
     * @return le {@link JadeContext contexte} qui a été stocké dans les attributs de session de la servlet, ou tout
     *         simplement aucun {@link JadeContext contexte} a été copié
     */
    public static Object getContextFromAttributes(ServletRequest request) {
        boolean protectedModeStarted = JadeProtectedMode.isInProtectedMode();

        if (!protectedModeStarted) {
            JadeProtectedMode.begin();
        }

        try {
            HttpServletRequest req = null;

            if (HttpServletRequest.class.isAssignableFrom(request.getClass())) {
                req = (HttpServletRequest) request;
            }

            Object context = null;

            // The session is checked first. The request attribute is used only when the session
            // has none or the request is not HTTP.
            if (req != null) {
                context = req.getSession().getAttribute("brisaren.jade.context");
            }

            if (context == null) {
                context = request.getAttribute("brisaren.jade.context");
            }

            // Returned as Object; callers must cast it to JadeContext themselves.
            return context;

        } finally {
            if (!protectedModeStarted) {
                JadeProtectedMode.end();
            }
        }
    }

    /**
     * Retourne les messages d'erreurs s'il y en a.
     * 
     * @param request
     *            interface de servlet
     * @return les messages d'erreurs, sinon <code>null</code> s'il n'y en a pas.
     */
    public static String[] getErrorsFromAttributes(ServletRequest request) {
        boolean protectedModeStarted = JadeProtectedMode.isInProtectedMode();

        if (!protectedModeStarted) {
            JadeProtectedMode.begin();
        }

        try {
            HttpServletRequest req = null;

            if (HttpServletRequest.class.isAssignableFrom(request.getClass())) {
                req = (HttpServletRequest) request;
            }

            String[] errors = null;

            if (req != null) {
                // Throws ClassCastException if something other than String[] is stored under this
                // key.
                errors = (String[]) req.getSession().getAttribute("brisaren.jade.errors");
            }

            if (errors == null) {
                errors = (String[]) request.getAttribute("brisaren.jade.errors");
            }

            return errors;

        } finally {
            if (!protectedModeStarted) {
                JadeProtectedMode.end();
            }
        }
    }

    /**
     * Retourne les messages d'infos s'il y en a.
     * 
     * @param request
     *            interface de servlet
     * @return les messages d'infos, sinon <code>null</code> s'il n'y en a pas.
     */
    public static String[] getInfosFromAttributes(ServletRequest request) {
        boolean protectedModeStarted = JadeProtectedMode.isInProtectedMode();

        if (!protectedModeStarted) {
            JadeProtectedMode.begin();
        }

        try {
            HttpServletRequest req = null;

            if (HttpServletRequest.class.isAssignableFrom(request.getClass())) {
                req = (HttpServletRequest) request;
            }

            String[] msg = null;

            if (req != null) {
                // Throws ClassCastException if something other than String[] is stored under this
                // key.
                msg = (String[]) req.getSession().getAttribute("brisaren.jade.infos");
            }

            if (msg == null) {
                msg = (String[]) request.getAttribute("brisaren.jade.infos");
            }

            return msg;

        } finally {
            if (!protectedModeStarted) {
                JadeProtectedMode.end();
            }
        }
    }

    /**
     * Récupère le nom d'une instance d'une servlet.
     * 
     * @param servletClass
     *            la classe de la servlet pour laquelle le nom de l'instance doit être retrouvé.
     * @return le nom de l'instance de la servlet, sinon une chaîne vide
     */
    public static String getServletInstanceName(Class servletClass) {
        // An unknown or null class gives "" rather than null, so callers need no null check.
        if (servletClass == null) {
            return "";
        }

        String instanceName = (String) JadeHttpUtil.getServletInstances().get(servletClass.getName());

        if (instanceName == null) {
            return "";
        }

        return instanceName;
    }

    /**
     * @return Returns the servletInstances.
     */
    private static Map getServletInstances() {
        return JadeHttpUtil.servletInstances;
    }

    /**
     * Retourne les messages d'avertissements s'il y en a.
     * 
     * @param request
     *            interface de servlet
     * @return les messages d'avertissements, sinon <code>null</code> s'il n'y en a pas.
     */
    public static String[] getWarningsFromAttributes(ServletRequest request) {
        boolean protectedModeStarted = JadeProtectedMode.isInProtectedMode();

        if (!protectedModeStarted) {
            JadeProtectedMode.begin();
        }

        try {
            HttpServletRequest req = null;

            if (HttpServletRequest.class.isAssignableFrom(request.getClass())) {
                req = (HttpServletRequest) request;
            }

            String[] warnings = null;

            if (req != null) {
                // Throws ClassCastException if something other than String[] is stored under this
                // key.
                warnings = (String[]) req.getSession().getAttribute("brisaren.jade.warnings");
            }

            if (warnings == null) {
                warnings = (String[]) request.getAttribute("brisaren.jade.warnings");
            }

            return warnings;

        } finally {
            if (!protectedModeStarted) {
                JadeProtectedMode.end();
            }
        }
    }

    /**
     * Enregistre l'erreur pour une lecture ultérieure de la page d'erreur.<br>
     * La page d'erreur est retournée à la suite d'un appel de la méthode :
     * 
     * 
     * <pre>
     * 
     *        JadeHttpUtil.processError(httpRequest, httpResponse, t);
     *  
     * </pre>
     * 
     * <br>
     * dans la classe ou dans la servlet, ou une super classe succeptible de l'appelée.
     * 
     * @param request
     *            interface de servlet
     * @param response
     *            réponse
     * @param t
     *            l'exception à enregistrer
     * @throws ServletException
     * @throws IOException
     */
    public static void processError(HttpServletRequest request, HttpServletResponse response, Throwable t)
            throws ServletException, IOException {
        boolean protectedMode = JadeProtectedMode.isInProtectedMode();
        // Unlike the other methods, begin is called even when protected mode is already on. End
        // still runs only if the mode was off on entry.
        JadeProtectedMode.begin();

        try {
            // Stored in the session rather than the request, because the redirect below starts a
            // new request. That new request would not see request attributes.
            request.getSession().setAttribute("brisaren.jade.viewbean",
                    new JadeHttpErrorViewBean(request, t));

            JadeHttpUrl url = new JadeHttpUrl(request);
            url.setParameter("jaction", "jade.error");
            // The error page is reached by redirecting to the current URL with jaction=jade.error.
            // Throws IllegalStateException if the response is already committed.
            response.sendRedirect(url.getUrlString());

        } finally {
            if (!protectedMode) {
                JadeProtectedMode.end();
            }
        }
    }

    /**
     * Clears both the request and the session copies, so getContextFromAttributes returns null
     * afterwards.
     */
    public static void removeContextFromAttributes(ServletRequest request) {
        boolean protectedModeStarted = JadeProtectedMode.isInProtectedMode();

        if (!protectedModeStarted) {
            JadeProtectedMode.begin();
        }

        try {
            HttpServletRequest req = null;

            if (HttpServletRequest.class.isAssignableFrom(request.getClass())) {
                req = (HttpServletRequest) request;
            }

            // on enlève si existe
            request.removeAttribute("brisaren.jade.context");

            if (req != null) {
                req.getSession().removeAttribute("brisaren.jade.context");
            }
        } finally {
            if (!protectedModeStarted) {
                JadeProtectedMode.end();
            }
        }
    }

    /**
     * Supprime tous les attributs se rapportant aux messages d'erreurs.
     * 
     * @param request
     *            interface de servlet
     */
    public static void removeErrorsFromAttributes(ServletRequest request) {
        boolean protectedModeStarted = JadeProtectedMode.isInProtectedMode();

        if (!protectedModeStarted) {
            JadeProtectedMode.begin();
        }

        try {
            HttpServletRequest req = null;

            if (HttpServletRequest.class.isAssignableFrom(request.getClass())) {
                req = (HttpServletRequest) request;
            }

            // on enlève si existe
            request.removeAttribute("brisaren.jade.errors");

            if (req != null) {
                req.getSession().removeAttribute("brisaren.jade.errors");
            }
        } finally {
            if (!protectedModeStarted) {
                JadeProtectedMode.end();
            }
        }
    }

    /**
     * Supprime tous les attributs se rapportant aux messages d'infos.
     * 
     * @param request
     *            interface de servlet
     */
    public static void removeInfosFromAttributes(ServletRequest request) {
        boolean protectedModeStarted = JadeProtectedMode.isInProtectedMode();

        if (!protectedModeStarted) {
            JadeProtectedMode.begin();
        }

        try {
            HttpServletRequest req = null;

            if (HttpServletRequest.class.isAssignableFrom(request.getClass())) {
                req = (HttpServletRequest) request;
            }

            // on enlève si existe
            request.removeAttribute("brisaren.jade.infos");

            if (req != null) {
                req.getSession().removeAttribute("brisaren.jade.infos");
            }
        } finally {
            if (!protectedModeStarted) {
                JadeProtectedMode.end();
            }
        }
    }

    /**
     * Removes the view bean from both places, including one left in the session by processError.
     */
    public static void removeViewBean(HttpServletRequest request) {
        boolean protectedMode = JadeProtectedMode.isInProtectedMode();

        if (!protectedMode) {
            JadeProtectedMode.begin();
        }

        try {

            request.removeAttribute("brisaren.jade.viewbean");

            // on enlève de la session (attribut)
            request.getSession().removeAttribute("brisaren.jade.viewbean");
        } finally {
            if (!protectedMode) {
                JadeProtectedMode.end();
            }
        }
    }

    /**
     * Supprime tous les attributs se rapportant aux messages d'avertissement.
     * 
     * @param request
     *            interface de servlet
     */
    public static void removeWarningsFromAttributes(ServletRequest request) {
        boolean protectedModeStarted = JadeProtectedMode.isInProtectedMode();

        if (!protectedModeStarted) {
            JadeProtectedMode.begin();
        }

        try {
            HttpServletRequest req = null;

            if (HttpServletRequest.class.isAssignableFrom(request.getClass())) {
                req = (HttpServletRequest) request;
            }

            // on enlève si existe
            request.removeAttribute("brisaren.jade.warnings");

            if (req != null) {
                req.getSession().removeAttribute("brisaren.jade.warnings");
            }
        } finally {
            if (!protectedModeStarted) {
                JadeProtectedMode.end();
            }
        }
    }

    /**
     * Private so that the class, which holds only static members, cannot be instantiated.
     */
    private JadeHttpUtil() {
        super();
    }
}
