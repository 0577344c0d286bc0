package brisaren.jade.crypto;

import brisaren.jade.patterns.JadeServiceContainer;

/**
 * Service locator des {@link JadeEncrypter} chiffreurs.
 * 
 */
public final class JadeEncrypterLocator extends JadeServiceContainer {

    /**
     * Created eagerly in the static initializer, so getInstance never returns null once the class
     * is loaded.
     */
    private static JadeEncrypterLocator singleton = null;

    static {
        singleton = new JadeEncrypterLocator();
    }

    /**
     * Get the unique instance of the Encrypters locator.
     * 
     * @return the unique instance of the Encrypters locator
     */
    public static JadeEncrypterLocator getInstance() {
        return singleton;
    }

    /**
     * Returns the name of the service locator.
     * 
     * @return the name of the service locator
     */
    public static String getName() {
        return getInstance().toString();
    }

    /**
     * Private constructor
     */
    private JadeEncrypterLocator() {
        super();
        this.nodeComponents = "adapters";
        this.nodeComponent = "adapter";
        this.componentName = "ADAPTER";
    }

    /**
     * Returns an encryption adapter.
     * 
     * @param adapterName the name of the adapter
     * @return an encryption adapter
     */
    public JadeEncrypter getAdapter(String adapterName) {
        // A null name returns null before the component lookup. An unregistered name also yields
        // null, which callers turn into their own errors.
        if (adapterName == null) {
            return null;
        }
        return (JadeEncrypter) getComponents().get(adapterName);
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "Brisaren JADE Encrypter Locator";
    }
}
