/*
 * Base for configured adapters. initialize(Node) runs the parent service setup, turns the
 * configuration node into Properties through JadeXmlUtil.readNodeProperties, stores them, and only
 * then calls the subclass hook initialize(Properties). Subclasses supply invoke and isLocal. The
 * name comes only from setName and is used by getName and toString.
 */
package brisaren.jade.service;

import brisaren.jade.client.xml.JadeXmlReaderException;
import brisaren.jade.client.xml.JadeXmlUtil;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.patterns.JadeAbstractService;
import brisaren.jade.service.exception.JadeServiceActivatorException;
import brisaren.jade.service.exception.JadeServiceLocatorException;

import java.io.Serializable;
import java.util.Properties;

import org.w3c.dom.Node;

/**
 * <p>
 * Classe de base des adapters: le noeud de configuration (attributs, &lt;property&gt;, &lt;param&gt; et
 * sous-&eacute;l&eacute;ments) devient les propri&eacute;t&eacute;s de l'adapter, puis est pass&eacute; &agrave;
 * {@link #initialize(Properties)}.
 * </p>
 */
public abstract class JadeAbstractTargetAdapter extends JadeAbstractService implements JadeTargetAdapter {

    private String name = null;
    private Properties properties = new Properties();

    public String getName() {
        return name;
    }

    @Override
    public Properties getProperties() {
        return properties;
    }

    @Override
    public final synchronized void initialize(Node node) throws JadeInitializationException {
        super.initialize(node);
        try {
            setProperties(JadeXmlUtil.readNodeProperties(node));
        } catch (JadeXmlReaderException e) {
            // toString() puts the class and, when set, the adapter name in the message, telling
            // which adapter's configuration could not be read.
            throw new JadeInitializationException(toString() + " error", e);
        }
        initialize(getProperties());
    }

    /**
     * Initialisation propre &agrave; l'adapter.
     * 
     * @param properties
     *            les propri&eacute;t&eacute;s lues du noeud de configuration
     * @throws JadeInitializationException
     *             si la configuration est invalide
     */
    protected abstract void initialize(Properties properties) throws JadeInitializationException;

    @Override
    public abstract Serializable invoke(Serializable object) throws JadeServiceActivatorException;

    @Override
    public abstract boolean isLocal() throws JadeServiceLocatorException;

    /**
     * Appel&eacute; par r&eacute;flexion par le container avec le nom de l'adapter.
     */
    public void setName(String name) {
        this.name = name;
    }

    protected void setProperties(Properties properties) {
        // Null becomes an empty Properties, so getProperties() never returns null.
        this.properties = (properties == null) ? new Properties() : properties;
    }

    @Override
    public String toString() {
        // Gives e.g. "a.b.MyAdapter[main]" once the name is set, or just "a.b.MyAdapter" before
        // setName is called.
        return getClass().getName() + ((name == null) ? "" : "[" + name + "]");
    }
}
