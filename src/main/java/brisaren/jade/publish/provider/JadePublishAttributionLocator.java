/*
 * Singleton container of configured attributions keyed by name. The constructor sets the element
 * names and the label the base container uses to read "attributions"/"attribution" configuration,
 * with JadePublishAttribution as the default component class.
 */
package brisaren.jade.publish.provider;

import brisaren.jade.patterns.JadeServiceContainer;

public final class JadePublishAttributionLocator extends JadeServiceContainer {

    private static JadePublishAttributionLocator singleton = new JadePublishAttributionLocator();

    public static JadePublishAttributionLocator getInstance() {
        return singleton;
    }

    private JadePublishAttributionLocator() {
        nodeComponents = "attributions";
        nodeComponent = "attribution";
        componentName = "ATTRIBUTION";
        defaultClassName = "brisaren.jade.publish.provider.JadePublishAttribution";
    }

    public JadePublishAttribution getAttribution(String attributionName) {

        // A null name returns null before the component map is consulted.
        if (attributionName == null) {
            return null;
        }

        return (JadePublishAttribution) getComponents().get(attributionName);
    }

    public String toString() {
        return "Brisaren JADE Publish Attribution Locator";
    }
}
