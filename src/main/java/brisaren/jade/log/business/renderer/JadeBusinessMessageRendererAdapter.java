/*
 * Declares the contract every message renderer meets: a name that serves as its lookup key, and
 * three ways to render business messages for a language. Messages can be rendered as one joined
 * string, as a single message string, or as one string per message. The shown implementations
 * return an empty string for null or empty input in the string forms, and null from
 * renderMessages.
 */
package brisaren.jade.log.business.renderer;

import brisaren.jade.log.business.JadeBusinessMessage;
import brisaren.jade.patterns.JadeService;

public interface JadeBusinessMessageRendererAdapter extends JadeService {

    /**
     * Vrai nom de l'adaptateur.
     * 
     * @return Vrai nom de l'adaptateur
     */
    String getName();

    /**
     * Retourne la liste des messages transformés en String selon les données de jade.
     * 
     * @param messages
     *            à traduire
     * @param lang
     *            langage de traduction
     * @return la liste complète des messages traduis dans un String
     */
    String render(JadeBusinessMessage[] messages, String lang);

    /**
     * Retourne le message transformé en String selon les données de jade.
     * 
     * @param message
     *            à traduire
     * @param lang
     *            langage de traduction
     * 
     * @return le message traduis
     */
    String renderMessage(JadeBusinessMessage message, String lang);

    /**
     * Retourne la liste des messages transformés selon les données de jade.
     * 
     * @param messages
     *            à traduire
     * @param lang
     *            langage de traduction
     * @return la liste des messages traduis
     */
    String[] renderMessages(JadeBusinessMessage[] messages, String lang);

}
