package brisaren.jade.common;

/**
 * Classe Exception à lever lors d'un problème de configuration,
 * (souci avec le JADE.PROPERTIES et le fichier de configuration XML).
 */
public class JadeConfigurationException extends JadeException {
    private final static long serialVersionUID = 1;

    /**
     * JadeConfigurationException constructor.
     */
    public JadeConfigurationException() {
        super();
    }

    /**
     * JadeConfigurationException constructor.
     * 
     * @param m
     *            java.lang.String
     */
    public JadeConfigurationException(String m) {
        super(m);
    }

    /**
     * JadeConfigurationException constructor.
     * 
     * @param m
     *            java.lang.String
     * @param t
     *            java.lang.Throwable
     */
    public JadeConfigurationException(String m, Throwable t) {
        // Both message and cause are kept. JadeException.getMessage appends the cause text after
        // NESTED.
        super(m, t);
    }

    /**
     * JadeConfigurationException constructor.
     */
    public JadeConfigurationException(Throwable t) {
        // The message becomes t.toString(), or an empty string when t is null.
        super(t);
    }
}
