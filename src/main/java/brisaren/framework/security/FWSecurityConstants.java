/*
 * Holds the property names that select the security log file and the login manager class, plus the
 * class name of the built-in login manager; the private constructor prevents instantiation.
 */
package brisaren.framework.security;

/**
 * Définition des constantes nécessaires au traitement de la sécurité.
 */
public final class FWSecurityConstants {

    /** Le fichier dans lequel loguer toutes les infos de la sécurité **/
    public static final String PROPERTY_SECURITY_LOG_FILE = "security.log.file";

    /** Définit la class implémentant l'interface FWSecurityLoginManagerInterface */
    public static final String PROPERTY_SECURITY_LOGIN_CLASS = "security.login.class";

    /** La classe de gestion de la sécurité pour Brisaren */
    public static final String SECURITY_LOGIN_CLASS_BRISAREN = "brisaren.framework.security.FWSecurityLoginManager";

    private FWSecurityConstants() {
    }
}
