/*
 * Provides a single shared business logger whose only state is the current JadeBusinessLogAdapter,
 * which starts out as an in-memory adapter. initialize reads the direct child elements of the
 * configuration node and loads by reflection the class named in the classname attribute of each
 * adapter element. shutdown drops the adapter, leaving getLogAdapter null until start installs a
 * new in-memory adapter, so start must run after shutdown before the adapter is used again.
 */
package brisaren.jade.log.business;

import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.patterns.JadeAbstractService;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Un logger pour les messages business
 * 
 */
public final class JadeBusinessLogger extends JadeAbstractService {

    private static final String ADAPTER = "adapter";

    private static final String CLASSNAME = "classname";

    /**
     * instanciation du singleton
     */
    private static JadeBusinessLogger singleton = null;
    static {
        // The static initializer builds the only instance, since the constructor is private.
        singleton = new JadeBusinessLogger();
    }

    /**
     * Accesseur au singleton
     * 
     * @return le logger
     */
    public static JadeBusinessLogger getInstance() {
        return singleton;
    }

    /**
     * l'adapter utilisé (null si aucun adapter n'est utilisé)
     */
    private JadeBusinessLogAdapter adapter = new JadeBusinessLogAdapterMemory();

    /**
     * Modificateur privé pour interdire l'instanciation
     */
    private JadeBusinessLogger() {
    }

    /**
     * Setter de l'adapter
     * 
     * @param adapter
     *            l'adapter à utiliser
     */
    public void _setAdapter(JadeBusinessLogAdapter adapter) {
        // Accepts null. getLogAdapter then returns null until start runs.
        this.adapter = adapter;
    }

    /**
     * Getter de l'adapter
     * 
     * @return l'adapter utilisé
     */
    public JadeBusinessLogAdapter getLogAdapter() {
        return adapter;
    }

    /**
     * @see brisaren.jade.patterns.JadeAbstractService#initialize(org.w3c.dom.Node)
     */
    @Override
    public synchronized void initialize(Node node) throws JadeInitializationException {

        // A null configuration node skips both the inherited initialize and the adapter lookup, so
        // the current adapter stays in place.
        if (node == null) {
            return;
        }

        super.initialize(node);

        NodeList childs = node.getChildNodes();
        // Only direct children are examined. If several adapter elements appear, each successful
        // load replaces the previous one, so the last one wins.
        for (int i = 0; i < childs.getLength(); i++) {
            Node currentNode = childs.item(i);

            if (currentNode == null) {
                continue;
            }

            // Text, comment and other non-element nodes fall through the switch and are ignored.
            switch (currentNode.getNodeType()) {

                case Node.ELEMENT_NODE:
                    Element element = (Element) currentNode;

                    // The element name is compared without regard to case, so Adapter or ADAPTER
                    // also match.
                    if (element.getNodeName().equalsIgnoreCase(ADAPTER)) {
                        try {
                            String className = element.getAttribute(CLASSNAME);

                            // The named class needs a public no-argument constructor and must
                            // implement JadeBusinessLogAdapter. Any failure, including the cast,
                            // is caught below, and the previous adapter is kept.
                            _setAdapter((JadeBusinessLogAdapter) Class.forName(className).newInstance());
                            // The success message is suppressed in silent mode, but the failure
                            // warning below is always logged.
                            if (!Jade.isSilent()) {
                                JadeLogger.info(this, "    - adapter set to " + className);
                            }
                        } catch (Exception e) {
                            JadeLogger.warn(this, "Could not set adapter (" + e.toString() + ")");
                        }
                    }

                    break;
            }
        }
    }

    /**
     * @see brisaren.jade.patterns.JadeAbstractService#shutdown()
     */
    @Override
    public void shutdown() {
        // The adapter reference is dropped, not shut down. Its stored sessions are left to the
        // adapter itself.
        _setAdapter(null);
        super.shutdown();
    }

    /**
     * @see brisaren.jade.patterns.JadeAbstractService#start()
     */
    @Override
    public void start() throws JadeInitializationException {
        super.start();

        // Restores an in-memory adapter after shutdown or a null set. An adapter that is already
        // configured is kept.
        if (getLogAdapter() == null) {
            _setAdapter(new JadeBusinessLogAdapterMemory());
        }
    }

    /**
     * @see brisaren.jade.patterns.JadeAbstractService#toString()
     */
    @Override
    public String toString() {
        return "Brisaren JADE Business Logger";
    }
}
