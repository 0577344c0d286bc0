/*
 * Holds string key/value settings for a service, filled from a configuration node at initialize
 * and readable or editable afterwards. initialize applies defaults first, stops there for a null
 * node, and otherwise merges the node's properties into the current set and logs each entry;
 * shutdown empties the set.
 */
package brisaren.jade.common;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.client.util.JadeUtil;
import brisaren.jade.client.xml.JadeXmlUtil;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.patterns.JadeAbstractService;
import brisaren.jade.url.JadeUrlUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Node;

/**
 * Stocke des propriétées sous forme de Key = Value.
 */
public class JadeMapping extends JadeAbstractService {
    private Properties properties = new Properties();

    /**
     * JadeMapping constructor comment.
     */
    public JadeMapping() {
        super();
    }

    /**
     * _setDefaultProperties method comment.
     */
    protected void _setDefaultProperties() {
        // RIEN POUR L'INSTANT
    }

    /**
     * getProperty
     */
    public final String getProperty(String name) {
        return properties.getProperty(name);
    }

    /**
     * initialize. node can to be null !
     */
    public final void initialize(Node node) throws JadeInitializationException {
        _setDefaultProperties();

        // With a null node the base initialize is skipped and nothing is read or logged.
        if (node == null) {
            return;
        }

        super.initialize(node);

        try {
            // Any read or merge failure becomes a JadeInitializationException; the set is replaced
            // only when the merge succeeds.
            properties = JadeUtil.mergeProperties(properties, JadeXmlUtil.readNodeProperties(node));
        } catch (Exception e) {
            throw new JadeInitializationException(e);
        }

        Iterator iter = properties.entrySet().iterator();
        Map.Entry entry;
        while (iter.hasNext()) {
            entry = (Map.Entry) iter.next();
            if (!Jade.isSilent()) {
                // Keys containing password or pwd have their whole value masked; other values go
                // through JadeUrlUtil.hidePassword first. Nothing is logged when Jade is silent.
                if (JadeStringUtil.contains(entry.getKey().toString(), "password", true)
                        || JadeStringUtil.contains(entry.getKey().toString(), "pwd", true)) {
                    JadeLogger.info(this, "    - " + entry.getKey().toString() + "=********");
                } else {
                    JadeLogger.info(this,
                            "    - " + entry.getKey().toString() + "="
                                    + JadeUrlUtil.hidePassword(entry.getValue().toString()));
                }
            }
        }
    }

    /**
     * setProperty
     */
    public final void setProperty(String name, String value) {
        // Properties is a Hashtable, so a null name or value throws NullPointerException.
        if (properties.containsKey(name)) {
            properties.remove(name);
        }
        properties.put(name, value);
    }

    /**
     * Fermeture des ressources utilisees.
     */
    public void shutdown() {
        // close resources
        properties = new Properties();

        super.shutdown();
    }
}
