package brisaren.jade.dump;

import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.patterns.JadeAbstractService;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * 
 * Usine en charge de créer les services de dumps
 * 
 */
public final class JadeDumpServiceFactory extends JadeAbstractService {

    /**
     * Created eagerly in the static block, so getInstance() never returns null.
     */
    private static JadeDumpServiceFactory singleton = null;

    static {
        singleton = new JadeDumpServiceFactory();
    }

    /**
     * Retourne l'unique instance de cette classe
     * 
     * @return l'unique instance de la classe <code>JadeDumpServiceFactory</code>
     */
    public static JadeDumpServiceFactory getInstance() {
        return singleton;
    }

    /**
     * Adapter pour un dump en séquence de caractères
     */
    public static final String ADAPTER_TEXT = "TEXT";

    /**
     * Adapter pour un dumpe en XML
     */
    public static final String ADAPTER_XML = "XML";

    /**
     * This is a plain HashMap shared through getAdapters(). Adapters put there before start()
     * under TEXT or XML take precedence over the defaults.
     */
    private Map adapters = new HashMap();

    /**
     * Private constructor
     */
    private JadeDumpServiceFactory() {
        super();
    }

    /**
     * Retourne un service de dump
     * 
     * @param serviceName
     *            le nom du service à retourner
     * @return le service associé au nom recu en paramètre
     */
    public JadeDumpAdapter getAdapter(String serviceName) {
        // Returns null for an unknown name, and before start() has registered anything.
        return (JadeDumpAdapter) adapters.get(serviceName);
    }

    /**
     * Retourne la liste interne des adapter
     * 
     * @return la liste des adapters
     */
    public Map getAdapters() {
        return adapters;
    }

    /**
     * @see brisaren.jade.patterns.JadeAbstractService#getName()
     */
    public String getName() {
        return "Brisaren JADE Dump Service Factory";
    }

    /**
     * @see brisaren.jade.patterns.JadeAbstractService#initialize(org.w3c.dom.Node)
     */
    public synchronized void initialize(Node node) throws JadeInitializationException {
        // With no configuration node, the parent initialization is skipped entirely.
        if (node == null) {
            return;
        }

        super.initialize(node);
    }

    /**
     * @see brisaren.jade.patterns.JadeAbstractService#shutdown()
     */
    public void shutdown() {
        // This clears custom adapters as well. A later start() restores only the two defaults.
        getAdapters().clear();
        super.shutdown();
    }

    /**
     * Démarre le service
     * 
     * @throws JadeInitializationException
     *             si le service n'a pas pu être correctement démarré
     */
    public void start() throws JadeInitializationException {
        // The parent is started first; the defaults are then added only where no adapter is
        // registered under that key.
        super.start();

        // On ajoute les type de services de par défaut si ceux-ci n'ont pas
        // été chargés
        if (!adapters.containsKey(ADAPTER_TEXT)) {
            adapters.put(ADAPTER_TEXT, new JadeDumpAdapterText());
        }

        if (!adapters.containsKey(ADAPTER_XML)) {
            adapters.put(ADAPTER_XML, new JadeDumpAdapterXML());
        }
    }

    /**
     * @see brisaren.jade.patterns.JadeAbstractService#toString()
     */
    public String toString() {
        return getName();
    }

}
