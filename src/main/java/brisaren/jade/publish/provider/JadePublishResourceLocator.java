/*
 * Singleton container of configured publish resources keyed by resource name, read from
 * "resources"/"resource" elements; unlike the attribution locator it sets no default class.
 * Attributions and chaining resources resolve names through it.
 */
package brisaren.jade.publish.provider;

import brisaren.jade.patterns.JadeServiceContainer;

public final class JadePublishResourceLocator extends JadeServiceContainer {

    private static JadePublishResourceLocator singleton = new JadePublishResourceLocator();

    public static JadePublishResourceLocator getInstance() {
        return singleton;
    }

    private JadePublishResourceLocator() {
        nodeComponents = "resources";
        nodeComponent = "resource";
        componentName = "RESOURCE";
    }

    public JadePublishResource getResource(String resourceName) {

        // A null name returns null without a lookup. The callers shown treat null as a
        // configuration error and throw.
        if (resourceName == null) {
            return null;
        }

        return (JadePublishResource) getComponents().get(resourceName);
    }

    public String toString() {
        return "Brisaren JADE Publish Attribution Locator";
    }
}
