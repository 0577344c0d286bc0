package brisaren.jade.log.business;

/**
 * Une classe utilitaire
 * 
 */
public final class JadeBusinessMessageUtil {

    /**
     * Les niveaux de message possibles
     */
    private static final String[] LEVELS = new String[] {
            "unknown",
            "info",
            "warn",
            "error"
    };

    /**
     * Retourne la chaine de caractère du niveau <code>level</code>
     * 
     * @param level
     *            le niveau
     * @return la chaine de caractères correspondante
     */
    public static String getLevelStr(int level) {
        // The level indexes LEVELS directly, so the array order must match the constant values.
        // Example: 2 gives "warn", while -1 or 4 gives "unknown".
        if ((level >= JadeBusinessMessageLevels.UNKNOWN) && (level <= JadeBusinessMessageLevels.ERROR)) {
            return LEVELS[level];
        }
        return LEVELS[JadeBusinessMessageLevels.UNKNOWN];
    }

    /**
     * Modificateur privé pour interdire d'éventuelle instanciation
     */
    private JadeBusinessMessageUtil() {
    }

}
