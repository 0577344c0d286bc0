package brisaren.jade.client.xml;

/**
 * Exception levée lors de lecture d'un fichier xml.
 * 
 */
public class JadeXmlReaderException extends Exception {
    private static final long serialVersionUID = 1L;
    private Exception exception;

    public JadeXmlReaderException(String message, Exception exc) {
        // The cause is kept in a field, not passed to super, so read it with getException();
        // getCause() does not return it.
        super(message);
        exception = exc;
    }

    public final Exception getException() {
        return exception;
    }
}
