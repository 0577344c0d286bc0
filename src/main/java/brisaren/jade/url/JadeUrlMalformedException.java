package brisaren.jade.url;

import brisaren.jade.common.JadeException;

/**
 * L'URL donnée ne peut pas être décomposée par {@link JadeUrl}.
 */
public class JadeUrlMalformedException extends JadeException {

    private static final long serialVersionUID = 1L;

    public JadeUrlMalformedException(String message) {
        super(message);
    }
}
