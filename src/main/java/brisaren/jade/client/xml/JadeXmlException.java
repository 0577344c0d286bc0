/*
 * Checked exception for XML handling errors, thrown by readTagValue when a tag is missing; only
 * the message constructor is public.
 */
package brisaren.jade.client.xml;

/**
 * Exception levée lors d'erreur de traitement XML
 * 
 */
public class JadeXmlException extends java.lang.Exception {

    JadeXmlException() {
        super();
    }

    public JadeXmlException(String msg) {
        super(msg);
    }

    /**
     * Package-private, like the other cause-taking constructors, so only this package can chain a
     * cause.
     */
    JadeXmlException(String msg, Throwable ex) {
        super(msg, ex);
    }

    JadeXmlException(Throwable t) {
        super(t);
    }
}
