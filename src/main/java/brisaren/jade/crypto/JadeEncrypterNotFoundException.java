package brisaren.jade.crypto;

/**
 * Signale qu'un encrypter est introuvable.
 */
public final class JadeEncrypterNotFoundException extends Exception {

    /** Serial version UID */
    private static final long serialVersionUID = 1L;

    /** Encrypter name */
    private String encrypterName;

    /**
     * Constructor.
     * 
     * @param encrypterName Missing encrypter name
     */
    public JadeEncrypterNotFoundException(String encrypterName) {
        // The message is built in getMessage from encrypterName. A null name prints as "Encrypter
        // not found: null".
        super();
        this.encrypterName = encrypterName;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Throwable#getMessage()
     */
    @Override
    public String getMessage() {
        return "Encrypter not found: " + encrypterName;
    }
}
