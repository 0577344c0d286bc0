package brisaren.jade.crypto;

/**
 * Signals that the decryption method is not supported by an adapter.
 */
public class JadeDecryptionNotSupportedException extends Exception {

    /** Serial version UID */
    private static final long serialVersionUID = 1L;

    /** Adapter name */
    private String adapterName;

    /** Offending class */
    private Class adapterClass;

    /**
     * Constructor.
     * 
     * @param adapterName Adapter name
     * @param adapterClass Adapter class
     */
    public JadeDecryptionNotSupportedException(String adapterName, Class adapterClass) {
        // No message is passed to super. getMessage builds it on each call from the two fields.
        super();
        this.adapterName = adapterName;
        this.adapterClass = adapterClass;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Throwable#getMessage()
     */
    @Override
    public final String getMessage() {
        // adapterClass must not be null, since toString is called on it. A null adapterName only
        // prints as "null".
        return "Decryption is not supported by following adapter: " + adapterName + " (" + adapterClass.toString()
                + ")";
    }
}
