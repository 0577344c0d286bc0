package brisaren.jade.log.business;

import java.io.Serializable;

/**
 * les différents niveaux de message
 * 
 */
public final class JadeBusinessMessageLevels implements Serializable {

    /**
     * The levels are ordered UNKNOWN 0 < INFO 1 < WARN 2 < ERROR 3. Range checks, getMaxLevel and
     * the level-name table rely on this order and on ERROR being the highest.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Un message de type ERROR signifie que l'opération ne s'est pas déroulée correctement
     */
    public static final int ERROR = 3;

    /**
     * Un message de type INFO n'a pas d'autre signification que de renseigner le lecteur
     */
    public static final int INFO = 1;

    /**
     * level de message inconnu (par défaut)
     */
    public static final int UNKNOWN = 0;

    /**
     * un message de type WARN informe d'un problème potentiel non bloquant
     */
    public static final int WARN = 2;

    /**
     * Modificateur privé pour interdire des éventuelles instanciations
     */
    private JadeBusinessMessageLevels() {
    }
}
