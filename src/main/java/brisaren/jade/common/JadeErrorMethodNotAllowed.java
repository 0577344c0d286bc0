package brisaren.jade.common;

/**
 * Error JadeErrorMethodNotAllowed.
 */
public class JadeErrorMethodNotAllowed extends Error {

    private static final long serialVersionUID = 1;

    /**
     * JadeErrorMethodNotAllowed constructor.
     * 
     * @param clazz
     *            java.lang.Class
     * @param method
     *            java.lang.String
     */
    public JadeErrorMethodNotAllowed(Class clazz, String method) {
        // clazz must not be null. The message names the refused Class.method.
        super("L'UTILISATION DE LA METHODE " + clazz.getName() + "." + method + " N'EST PAS AUTORISE");
    }
}
