package brisaren.jade.context.messages;

/**
 * Définition d'identifiants globaux pour le package.
 */
public final class JadeThreadMessages {

    /** An exception occured during a database access. */
    public static final String DATABASE_ERROR = "JadeThread.DATABASE_ERROR";

    /**
     * Une classe ne contenant que des membre statiques n'a pas besoin d'être instanciée, le constructeur est donc
     * privé.
     */
    private JadeThreadMessages() {

    }
}
