/*
 * Holds the renderer adapters as one shared container and hands out the adapter that matches a
 * requested name. When no adapter matches, it falls back to a plain-text default adapter. The
 * private constructor points the inherited container settings at adapter elements before anything
 * is started. start runs the superclass start first and then adds the JSON adapter under its fixed
 * name.
 */
package brisaren.jade.log.business.renderer;

import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.patterns.JadeServiceContainer;

public final class JadeBusinessMessageRenderer extends JadeServiceContainer {
    /**
     * The singleton instance.
     */
    private static JadeBusinessMessageRenderer singleton = new JadeBusinessMessageRenderer();

    /**
     * @return the singleton instance
     */
    public static JadeBusinessMessageRenderer getInstance() {
        return JadeBusinessMessageRenderer.singleton;
    }

    /**
     * Built directly rather than through initialize, so its name stays null. getAdapter returns it
     * as the fallback for any name it cannot find.
     */
    private JadeBusinessMessageRendererAdapter defaultAdapter = new JadeBusinessMessageRendererDefaultStringAdapter();

    /**
     * Constructor pour JadeBusinessMessageRenderer.
     */
    private JadeBusinessMessageRenderer() {
        super();
        nodeComponents = "adapters"; // Override XML tag for properties
        nodeComponent = "adapter"; // Override XML tag for properties
        componentName = "ADAPTER"; // Override XML tag for properties
        defaultClassName = "brisaren.jade.log.business.JadeBusinessMessageRendererDefaultStringAdapter";
    }

    /**
     * @param adapterName
     *            to get
     * @return the adapter with the specified name
     */
    public JadeBusinessMessageRendererAdapter getAdapter(final String adapterName) {
        // A name with no registered adapter falls through to the default adapter, which is never
        // reassigned, so callers always get an adapter back.
        JadeBusinessMessageRendererAdapter adapter = (JadeBusinessMessageRendererAdapter) getComponents().get(
                adapterName);
        if (adapter != null) {
            return adapter;
        }
        return getDefaultAdapter();
    }

    /**
     * @return the defaultAdapter
     */
    public JadeBusinessMessageRendererAdapter getDefaultAdapter() {
        return defaultAdapter;
    }

    @Override
    public void start() throws JadeInitializationException {
        super.start();

        try {
            JadeBusinessMessageRendererAdapter adapter = new JadeBusinessMessageRendererJson();
            // Stored under the fixed key jsonAdapter with its exact case. The string adapters
            // lowercase their configured names, so getAdapter must be asked for this exact key.
            getComponents().put(adapter.getName(), adapter);
        } catch (Exception e) {
            JadeLogger.warn(this, "Failed to start sftp: service: " + e.toString());
        }
    }

    @Override
    public String toString() {
        return "Brisaren JADE Business Messages Renderer";
    }
}
