package brisaren.jade.persistence.mapping;

import brisaren.jade.common.JadeException;

/**
 * Exception levée lors du parsing d'une définition littérale SQL.
 * 
 */
public class JadeSqlLiteralParserException extends JadeException {

    /**
     * Crée une instance de la classe JadeSqlLiteralParserException.
     * 
     * @param m le message d'erreur
     */
    public JadeSqlLiteralParserException(String m) {
        // This exception carries only a message and has no cause.
        super(m);
    }
}
