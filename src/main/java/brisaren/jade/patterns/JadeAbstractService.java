package brisaren.jade.patterns;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.client.xml.JadeXmlReaderException;
import brisaren.jade.client.xml.JadeXmlUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.common.JadeVerbose;
import brisaren.jade.common.JadeVerboseComponentsService;
import brisaren.jade.log.JadeLogger;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * <p>
 * Classe de base du pattern <b>Service</b>.<br>
 * Le service s'enregistre aupr&egrave;s du service de verbosit&eacute; au d&eacute;marrage et s'en retire &agrave;
 * l'arr&ecirc;t.
 * </p>
 */
public class JadeAbstractService implements JadeService, JadeVerbose {
    /**
     * Le niveau de debugage du service est indiqu&eacute; par l'attribut suivant
     * <p>
     * 
     * <pre>
     * debug=&quot;true&quot;
     * </pre>
     * 
     * </p>
     */
    private static final String DEBUG = "debug";
    /**
     * Shared by every subclass, so the suffix numbers all services created in the JVM together,
     * not per class.
     */
    private static int instanceCount = 0;
    /**
     * Le niveau de verbosit&eacute; du service est indiqu&eacute; par l'attribut suivant
     * <p>
     * 
     * <pre>
     * verbose=&quot;false&quot;
     * </pre>
     * 
     * </p>
     */
    private static final String VERBOSE = "verbose";

    /**
     * Identifiant du service
     */
    private String componentName = null;
    /**
     * niveau de d&eacute;bogage du service
     */
    private boolean debug = false;
    /**
     * indique si le service a &eacute;t&eacute; d&eacute;marr&eacute;.
     */
    private boolean serviceStarted = false;
    /**
     * niveau de verbosit&eacute; du service
     */
    private boolean verbose = false;

    /**
     * Constructor for JadeAbstractService
     */
    public JadeAbstractService() {
        super();
        instanceCount++;
        // For example, if two other services already exist, the next JadeServiceContainer is named
        // "brisaren.jade.patterns.JadeServiceContainer-3". The name is fixed here and never changes
        // afterwards.
        componentName = getClass().getName() + "-" + instanceCount;
    }

    @Override
    public void cancelShutdown() {
        // Default implementation is empty
    };

    @Override
    public final String getComponentName() {
        return componentName;
    }

    @Override
    public synchronized void initialize(Node node) throws JadeInitializationException {

        if (null == node) {
            return;
        }

        if (Node.ELEMENT_NODE == node.getNodeType()) {
            // When the attribute is absent, verbose falls back to its current value, while debug
            // below falls back to false. A repeated initialize therefore keeps verbose but clears
            // debug.
            setVerbose(JadeStringUtil.parseBoolean(((Element) node).getAttribute(JadeAbstractService.VERBOSE),
                    isVerbose()));

            if (!Jade.isSilent()) {
                JadeLogger.info(this, "      - verbose=" + isVerbose());
            }

            setDebug(JadeStringUtil.parseBoolean(((Element) node).getAttribute(JadeAbstractService.DEBUG), false));

            if (!Jade.isSilent()) {
                JadeLogger.info(this, "      - debug=" + isDebug());
            }

        }

        // Runs for any non-null node, including non-element ones. A reader failure is rethrown as
        // JadeInitializationException, so the caller's initialization fails.
        try {
            JadeXmlUtil.importFile(node);
        } catch (JadeXmlReaderException e) {
            throw new JadeInitializationException(toString() + " error", e);
        }

    }

    @Override
    public final boolean isDebug() {
        return debug;
    }

    @Override
    public final boolean isServiceStarted() {
        return serviceStarted;
    }

    @Override
    public final boolean isVerbose() {
        return verbose;
    }

    @Override
    public String prepareForShutdown() {
        return null;
    }

    @Override
    public final synchronized void reset() {
        // Only stops the service. Nothing restarts it, so isServiceStarted() is false afterwards.
        shutdown();
    }

    @Override
    public final void setDebug(boolean debug) {
        this.debug = debug;
    }

    @Override
    public final void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    @Override
    public void shutdown() {
        // Instances of Jade or its subclasses are not unregistered here, although start() always
        // registers them.
        if (!Jade.class.isAssignableFrom(this.getClass())) {
            JadeVerboseComponentsService.getInstance().unregisterComponent(JadeAbstractService.this);
        }
        serviceStarted = false;
    }

    @Override
    public void start() throws JadeInitializationException {
        // Registration comes first. If it throws, serviceStarted stays false.
        JadeVerboseComponentsService.getInstance().registerComponent(JadeAbstractService.this);

        serviceStarted = true;
    }
}
