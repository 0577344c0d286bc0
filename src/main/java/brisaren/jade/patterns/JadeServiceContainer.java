/*
 * Builds named components from a configuration element and holds them in a JadePatternCache. The
 * cache is then driven through start, shutdown, prepareForShutdown and cancelShutdown. initialize
 * first lets the parent read the verbose and debug attributes and import files, then parses each
 * "components" child. Each "component" entry becomes either a text value or an object; the object
 * comes from getInstance, a no-argument constructor or a String constructor. Objects that are
 * JadeService instances are initialized with their own element but not started, because start only
 * runs later through the cache. Subclasses can change the element names, key case handling and
 * default class through the protected fields.
 */
package brisaren.jade.patterns;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.crypto.JadeDefaultEncrypters;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.patterns.locator.JadePatternCache;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <p>
 * Container pour le pattern <b>Service</b>.<br>
 * Les m&eacute;thodes <code>initialize, start</code> et <code>shutdown</code> parcourent l'ensemble des
 * composants.
 * </p>
 */
public class JadeServiceContainer extends JadeAbstractService {

    /**
     * Attribut du node XML decrivant une composant de type classe.<br>
     * Il d&eacute;finit la classe <code>Java</code> du composant de la mani&egrave;re suivante
     * <p>
     * 
     * <pre>
     * &lt;component 
     *               class=&quot;...&quot;
     * ...
     * /&gt;
     * </pre>
     * 
     * </p>
     */
    private static final String CLASS = "class";
    /**
     * Attribut du node XML decrivant une composant de type classe.<br>
     * Il d&eacute;finit le nom unique du composant de la mani&egrave;re suivante
     * <p>
     * 
     * <pre>
     * &lt;component 
     *               name=&quot;...&quot;
     * ...
     * /&gt;
     * </pre>
     *
     * </p>
     */
    private static final String NAME = "name";
    /**
     * cl&eacute; sensible &agrave; la casse
     */
    protected boolean caseSensitive = true;
    /**
     * nom du composant
     */
    protected String componentName = "COMPONENT";
    /**
     * composants du service
     */
    private JadePatternCache components = new JadePatternCache();

    /**
     * classe par d&eacute;faut
     */
    protected String defaultClassName = null;
    /**
     * node du composant
     */
    protected String nodeComponent = "component";
    /**
     * node des composants
     */
    protected String nodeComponents = "components";

    /**
     * Sends the cancellation to the component cache instead of using the empty inherited default.
     */
    @Override
    public void cancelShutdown() {
        getComponents().cancelShutdown();
    }

    /**
     * raccourci pour r&eacute;cup&eacute;rer les composants d&eacute;finis pour le service.
     * 
     * @return the components
     */
    protected final JadePatternCache getComponents() {
        // Returns the same cache instance that start, shutdown and parseComponents work on, so
        // subclasses read the configured components through it.
        return components;
    }

    @Override
    public synchronized void initialize(Node node) throws JadeInitializationException {

        // With a null node nothing happens, not even the parent setup, and any components already
        // in the cache stay there.
        if (null == node) {
            return;
        }

        // Must run first: if the parent's file import fails, it throws JadeInitializationException
        // and no component is parsed.
        super.initialize(node);

        // Parcours les composants définis dans le noeud.
        NodeList childs = node.getChildNodes();

        // Only direct children are examined, as in service > components > component. Several
        // "components" elements are all parsed in document order, adding to the same cache.
        for (int i = 0; i < childs.getLength(); i++) {

            Node currentNode = childs.item(i);

            if (null != currentNode) {
                switch (currentNode.getNodeType()) {
                    case Node.ELEMENT_NODE:
                        Element element = (Element) currentNode;

                        // The name comparison ignores case, so "Components" also matches the
                        // default value "components".
                        if (element.getNodeName().equalsIgnoreCase(nodeComponents)) {
                            parseComponents(element.getChildNodes());
                        }
                        break;

                    default:
                        break;
                }
            }
        }

    }

    /**
     * Initialise les composants
     * 
     * @param nodeList
     *            les composants &agrave; ajouter du container
     */
    protected final synchronized void parseComponents(NodeList nodeList) {
        if (null == nodeList) {
            return;
        }

        // Only element nodes named after nodeComponent, compared ignoring case, produce an entry.
        // Text, comments and other elements are skipped.
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);

            if (null != node) {
                switch (node.getNodeType()) {
                    case Node.ELEMENT_NODE:

                        Element element = (Element) node;

                        if (element.getNodeName().equalsIgnoreCase(nodeComponent)) {

                            // DOM getAttribute returns an empty string for an absent attribute,
                            // which is why an empty class falls back to defaultClassName below.
                            String name = element.getAttribute(NAME);
                            String className = element.getAttribute(CLASS);

                            // Classe par défaut si l'attribut est absent
                            if (JadeStringUtil.isEmpty(className)) {
                                // For example, with defaultClassName set to "java.lang.String", an
                                // element with no class attribute is stored as a text component.
                                className = defaultClassName;
                            }

                            // When the class is missing and defaultClassName is null, className is
                            // null here and this element is logged and skipped.
                            if ((null == name) || (null == className)) {

                                JadeLogger.error(this, "     " + componentName + " not initialized: name=" + name
                                        + ",class=" + className + "(missing attribute)");

                                // Skips only this element; the remaining siblings are still
                                // parsed.
                                continue;
                            }

                            try {
                                // With caseSensitive false, a name such as "DbUser" is stored
                                // under the key "dbuser". The lowered name is also the one passed
                                // to a String constructor and to setName.
                                if (!caseSensitive) {
                                    name = name.toLowerCase();
                                }

                                // An unknown class name throws ClassNotFoundException, which
                                // reaches the catch at the end. That catch logs the error and
                                // moves on to the next element.
                                Class componentClass = Class.forName(className);

                                // Cas spécial pour les chaines
                                if (componentClass.equals(String.class)) {

                                    if (!Jade.isSilent()) {
                                        JadeLogger.info(this, "    ->adding " + componentName + ": name=" + name
                                                + ", class=" + className);
                                    }

                                    String component = null;

                                    // The value is the first child's node value. An empty element
                                    // therefore stores null under the name.
                                    if (element.getFirstChild() != null) {
                                        component = element.getFirstChild().getNodeValue();
                                    }

                                    // Names containing "password" or "pwd" are decrypted with the
                                    // default encrypter and masked in the log. If decryption
                                    // throws and catchException returns, the stored value stays
                                    // the undecrypted text.
                                    if (JadeStringUtil.contains(name, "password", true)
                                            || JadeStringUtil.contains(name, "pwd", true)) {
                                        try {
                                            component = JadeDefaultEncrypters.getJadeDefaultEncrypter().decrypt(
                                                    component);
                                        } catch (Exception e) {
                                            JadeCodingUtil.catchException(this, "_parseComponents", e);
                                        }
                                        if (!Jade.isSilent()) {
                                            JadeLogger.info(this, "      " + componentName + " added: " + "********");
                                        }
                                    } else if (!Jade.isSilent()) {
                                        JadeLogger.info(this, "      " + componentName + " added: " + component);
                                    }

                                    getComponents().put(name, component);

                                } else {
                                    Object component = null;

                                    // Essaye d'obtenir un singleton
                                    try {
                                        // getMethod only finds a public no-argument getInstance,
                                        // including inherited ones. invoke(null) works only for a
                                        // static method; a missing or non-static method raises an
                                        // exception that is reported and then creation falls back
                                        // below.
                                        Method methodGetInstance = componentClass.getMethod("getInstance");

                                        if (null != methodGetInstance) {
                                            component = methodGetInstance.invoke(null);
                                        }

                                    } catch (Exception e) {
                                        JadeCodingUtil.catchException(this, "initialize()", e);
                                    }

                                    // Essaye d'instancier avec le constructeur par défaut
                                    if (null == component) {
                                        try {
                                            // Needs an accessible no-argument constructor. On
                                            // failure, a public constructor taking one String is
                                            // tried instead.
                                            component = componentClass.newInstance();
                                        } catch (Exception e) {

                                            // tente une construction avec le nom en paramètre
                                            Constructor componentConstructor = componentClass
                                                    .getConstructor(new Class[] { String.class });
                                            // getConstructor throws NoSuchMethodException when no
                                            // such constructor exists. That exception reaches the
                                            // outer catch, so the element is logged and skipped.
                                            if (null == componentConstructor) {
                                                throw e;
                                            }

                                            component = componentConstructor.newInstance(new Object[] { name });

                                        }
                                    }

                                    JadeService service = null;

                                    // Recherche si le composant est aussi un JadeService
                                    if (null != component) {
                                        try {
                                            // A component that is not a JadeService makes this
                                            // cast throw. That failure is reported, service stays
                                            // null, and the object is stored as a plain component.
                                            service = (JadeService) component;
                                        } catch (Exception e) {
                                            JadeCodingUtil.catchException(this, "initialize()", e);
                                        }
                                    }

                                    // Lance l'initialisation du service
                                    if (null != service) {

                                        if (!Jade.isSilent()) {
                                            JadeLogger.info(this, "    ->initializing " + componentName + ": name="
                                                    + name + ", class=" + className);
                                        }

                                        // Passes the component's own element, so its verbose and
                                        // debug attributes and its own "components" child
                                        // configure it. A nested JadeServiceContainer builds its
                                        // own cache this way.
                                        service.initialize(node);
                                    } else {
                                        if (!Jade.isSilent()) {
                                            JadeLogger.info(this, "    ->adding " + componentName + ": name=" + name
                                                    + ", class=" + className);
                                        }
                                    }

                                    // Si la classe contient un attribut name, on l'initialise
                                    if (null != component) {
                                        try {
                                            // A public setName(String), if present, receives the
                                            // (possibly lowered) name. When it is absent, the
                                            // exception is reported and the component is still
                                            // stored below.
                                            Method methodSetName = componentClass.getMethod("setName",
                                                    new Class[] { String.class });
                                            if (null != methodSetName) {
                                                methodSetName.invoke(component, new Object[] { name });
                                            }
                                        } catch (Exception e) {
                                            JadeCodingUtil.catchException(this, "initialize()", e);
                                        }
                                    }

                                    // Ajoute le composant dans le cache
                                    getComponents().put(name, component);

                                    // Notifie l'initialisation du service
                                    if (null != service) {
                                        // Logging after the put. Password-like names are masked,
                                        // as for text components.
                                        if (!Jade.isSilent()) {

                                            if (JadeStringUtil.contains(name, "password", true)
                                                    || JadeStringUtil.contains(name, "pwd", true)) {
                                                JadeLogger.info(this, "      " + componentName + " initialized: "
                                                        + "********");
                                            } else {
                                                JadeLogger.info(this, "      " + componentName + " initialized: "
                                                        + component.toString());
                                            }
                                        }

                                    } else if (!Jade.isSilent()) {

                                        if (JadeStringUtil.contains(name, "password", true)
                                                || JadeStringUtil.contains(name, "pwd", true)) {
                                            JadeLogger.info(this, "      " + componentName + " added: " + "********");
                                        } else {
                                            JadeLogger.info(this, "      " + componentName + " added: "
                                                    + component.toString());
                                        }
                                    }
                                }

                            } catch (Exception e) {

                                // Any failure for this element is logged with its stack and the
                                // loop continues, so one bad component does not stop the others.
                                JadeLogger.error(this, "     " + componentName + " not initialized: name=" + name
                                        + ",class=" + className + ":");
                                JadeLogger.error(this, e);
                            }
                        }
                        break;

                    default:
                        break;
                }
            }
        }
    }

    @Override
    public String prepareForShutdown() {
        // Returns whatever the cache reports; per the JadeServiceShutdown contract, null means
        // stopping is allowed and any other value is the reason it is not.
        return getComponents().prepareForShutdown();
    }

    @Override
    public void shutdown() {
        // Libere les composant du cache
        getComponents().shutdown();

        // Emptying the cache after stopping means a later initialize starts from no components.
        // Because the parent's reset calls shutdown, reset also empties the container.
        getComponents().clear();

        // Fondamental, appelle toujours le shutdown du parent
        super.shutdown();
    }

    /**
     * If super.start throws, the cache is never started. Otherwise the container is registered and
     * marked started before its components start.
     */
    @Override
    public void start() throws JadeInitializationException {

        // Fondamental, appelle toujours le démarrage du parent
        super.start();

        // Lance le composant du cache
        getComponents().start();
    }
}
