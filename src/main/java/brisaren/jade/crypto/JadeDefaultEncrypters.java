package brisaren.jade.crypto;

/**
 * <p>
 * Default encrypters available through the BrisarenFramework.
 * </p>
 * 
 */
public final class JadeDefaultEncrypters {

    /** Default Brisaren Encrypter. */
    public static final String BRISAREN_ENCRYPTER = "BRISAREN_Encrypter";

    /** Default Jade Encypter. */
    public static final String JADE_DEFAULT_ENCRYPTER = "DES_Encrypter";

    /**
     * Returns the 'BRISAREN' encrypter.
     * 
     * @return The 'BRISAREN' encrypter
     * @throws JadeEncrypterNotFoundException If the encrypter is not found
     */
    public static JadeEncrypter getBrisarenEncrypter() throws JadeEncrypterNotFoundException {
        // Both lookups turn a missing adapter into JadeEncrypterNotFoundException rather than
        // returning null, so the caller learns which name was requested.
        JadeEncrypter encrypter = JadeEncrypterLocator.getInstance().getAdapter(BRISAREN_ENCRYPTER);
        if (encrypter == null) {
            throw new JadeEncrypterNotFoundException(BRISAREN_ENCRYPTER);
        }
        return encrypter;
    }

    /**
     * Returns the default Jade encrypter.
     * 
     * @return The default Jade encrypter
     * @throws JadeEncrypterNotFoundException If the encrypter is not found
     */
    public static JadeEncrypter getJadeDefaultEncrypter() throws JadeEncrypterNotFoundException {
        JadeEncrypter encrypter = JadeEncrypterLocator.getInstance().getAdapter(JADE_DEFAULT_ENCRYPTER);
        if (encrypter == null) {
            throw new JadeEncrypterNotFoundException(JADE_DEFAULT_ENCRYPTER);
        }
        return encrypter;
    }

    /**
     * Helper class constructor
     */
    private JadeDefaultEncrypters() {
        // The class holds only static members; the private constructor prevents instances.
        super();
    }

}
