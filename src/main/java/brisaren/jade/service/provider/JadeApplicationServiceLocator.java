/*
 * Builds application service implementations from a DOM configuration and hands them out by
 * interface class and switch token. initialize walks the root node, registering factory classes,
 * web-service servers and RPC handlers, and per-interface service definitions with their
 * switch-token instances; it then starts every configured instance. Starting an instance picks a
 * factory class, constructs it reflectively with the interface class and token, initializes it
 * with the instance definition, and caches the resulting implementation under
 * "switchToken_interfaceName". getServiceImpl answers from that cache and starts missing instances
 * lazily on first request.
 */
package brisaren.jade.service.provider;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.patterns.JadeAbstractService;
import brisaren.jade.service.provider.application.JadeApplicationLocalServiceFactory;
import brisaren.jade.service.provider.application.JadeApplicationService;
import brisaren.jade.service.provider.application.JadeApplicationServiceFactory;
import brisaren.jade.service.provider.application.util.JadeApplicationServiceNotAvailableException;
import brisaren.jade.service.provider.application.util.JadeServiceDef;
import brisaren.jade.service.provider.application.util.JadeServiceInstanceDef;
import brisaren.jade.service.provider.application.util.JadeWsDef;
import brisaren.jade.service.provider.application.util.JadeWsRpcHandlerDef;
import brisaren.jade.service.provider.application.util.JadeWsServerDef;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reached through getInstance, but the constructor is public, so separately created locators keep
 * their own maps and configuration.
 */
public final class JadeApplicationServiceLocator extends JadeAbstractService {
    /**
     * XML tag and attribute names read from the configuration; FACTORY_TAG_NAME is also used as
     * the attribute that names an instance's factory.
     */
    private static final String ADDRESS_ATT_NAME = "address";
    private static final String CLASS_NAME_ATT_NAME = "className";

    /**
     * Token used when none is given, and the only token for which a missing instance definition or
     * an unknown factory name is tolerated and replaced by defaults.
     */
    private static final String DEFAULT_SWITCH = "default";

    private static final String FACTORIES_TAG_NAME = "factories";

    private static final String FACTORY_TAG_NAME = "factory";

    private static final String HTTP_PORT_ATT_NAME = "httpPort";

    private static final String INSTANCE_TAG_NAME = "instance";

    private static final String INTERFACE_ATT_NAME = "interface";

    private static final String LOCAL_PART_ATT_NAME = "localPart";

    private static final String NAME_ATT_NAME = "name";

    private static final String NAMESPACE_URI_ATT_NAME = "namespaceURI";

    private static final String PORT_TAG_NAME = "port";

    private static final String RPC_HANDLER_TAG_NAME = "rpc-handler";

    private static final String SERVER_ATT_NAME = "server";

    private static final String SERVICE_IMPL_TAG_NAME = "serviceImpl";

    private static final String SERVICE_TAG_NAME = "service";

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed locator
     * to other threads.
     */
    private static volatile JadeApplicationServiceLocator serviceLocator = null;

    private static final String SWITCH_TOKEN_ATT_NAME = "switchToken";
    private static final String WEB_SERVICE_TAG_NAME = "web-service";

    private static final String WS_DEF_TAG_NAME = "ws-def";
    private static final String WS_RPC_HANDLER_TAG_NAME = "ws-rpc-handler";
    private static final String WS_RPC_HANDLERS_TAG_NAME = "ws-rpc-handlers";
    private static final String WS_SERVER_TAG_NAME = "ws-server";
    private static final String WS_SERVERS_TAG_NAME = "ws-servers";
    private static final String WSDL_ENDPOINT_ATT_NAME = "wsdlEndPoint";

    /**
     * Get an instance of this service.
     * 
     * @return
     */
    public static JadeApplicationServiceLocator getInstance() {
        // The unlocked first check skips locking once the locator exists; the second check inside
        // the lock stops two threads that both saw null from each creating a locator.
        if (JadeApplicationServiceLocator.serviceLocator == null) {
            synchronized (JadeApplicationServiceLocator.class) {
                if (JadeApplicationServiceLocator.serviceLocator == null) {
                    JadeApplicationServiceLocator.serviceLocator = new JadeApplicationServiceLocator();
                }
            }
        }

        return JadeApplicationServiceLocator.serviceLocator;
    }

    /**
     * Retrieves the RPC handler definition in the configuration.
     * 
     * @param handlerName
     * @return
     */
    public static JadeWsRpcHandlerDef getRpcHandlerDefinition(String handlerName) {
        // Looks up in the singleton's wsDef, which initWsRpcHandlerDefs fills during initialize.
        return JadeApplicationServiceLocator.getInstance().wsDef.getWsRpcHandler(handlerName);
    }

    /**
     * Retrieves the server definition in the configuration
     * 
     * @param serverName
     * @return
     */
    public static JadeWsServerDef getServerDefinition(String serverName) {
        // Looks up in the singleton's wsDef, which initWsServerDefs fills during initialize.
        return JadeApplicationServiceLocator.getInstance().wsDef.getWsServer(serverName);
    }

    // Factories definitions
    private HashMap factoriesDef = null;

    // Web-Services Definitions
    private JadeWsDef wsDef = null;

    // services definitons
    private HashMap servicesDef = null;

    // services implementations
    private HashMap servicesImpl = null;

    /**
     * Default constructor
     */
    public JadeApplicationServiceLocator() {
        super();

        // factoriesDef maps factory name to its loaded Class, servicesDef maps interface class
        // name to its JadeServiceDef, and servicesImpl maps "switchToken_interfaceName" to a
        // started implementation; all start empty until initialize runs.
        factoriesDef = new HashMap();
        wsDef = new JadeWsDef();

        servicesDef = new HashMap();
        servicesImpl = new HashMap();
    }

    /**
     * Retrieves a service implementation for a given service and the default switch token
     * 
     * @return the requested application service if exists
     */
    public JadeApplicationService getServiceImpl(Class interfaceClass)
            throws JadeApplicationServiceNotAvailableException {
        // Delegates with the default token, so an interface with no configuration at all can still
        // be started through the local factory fallback in startService.
        return getServiceImpl(interfaceClass, JadeApplicationServiceLocator.DEFAULT_SWITCH);
    }

    /**
     * Retrieves a service implementation for a given service and application service switch token
     * 
     * @param interfaceClass
     * @param switchToken
     * @return the requested application service if exists
     */
    public synchronized JadeApplicationService getServiceImpl(Class interfaceClass, String switchToken)
            throws JadeApplicationServiceNotAvailableException {
        // The method is synchronized, as is initialize, so check, start and cache happen under one
        // lock and two threads asking for the same uncached service do not both start it.
        JadeApplicationService service = null;

        // Is the service instancied
        if (!servicesImpl.containsKey(getServiceImplKey(switchToken, interfaceClass.getName()))) {
            JadeServiceDef currentServiceDef = null;
            // An interface absent from the configuration gets an empty definition, created once
            // and kept in servicesDef so later calls reuse it.
            if (!servicesDef.containsKey(interfaceClass.getName())) {
                servicesDef.put(interfaceClass.getName(), new JadeServiceDef(interfaceClass.getName()));
            }
            currentServiceDef = (JadeServiceDef) servicesDef.get(interfaceClass.getName());

            JadeServiceInstanceDef serviceInstanceDef = currentServiceDef.getInstanceDef(switchToken);
            // No instance is configured for this token: the default token gets a definition built
            // from the interface name and the default token, while any other token fails at once.
            if (serviceInstanceDef == null) {
                if (JadeApplicationServiceLocator.DEFAULT_SWITCH.equals(switchToken)) {
                    // sans configuration pour le switchToken par défaut,
                    // on met alors des valeurs par défaut
                    serviceInstanceDef = new JadeServiceInstanceDef(interfaceClass.getName(),
                            JadeApplicationServiceLocator.DEFAULT_SWITCH,
                            JadeApplicationServiceLocator.DEFAULT_SWITCH);
                } else {
                    throw new JadeApplicationServiceNotAvailableException(
                            "No application service settings defined in JadeApplicationServiceLocator for service ("
                                    + interfaceClass.getName() + ") and switchToken (" + switchToken + ")!");
                }
            }

            // Initialization failures are rethrown as JadeApplicationServiceNotAvailableException
            // with the original exception kept as cause.
            try {
                startService(serviceInstanceDef, interfaceClass.getName(), switchToken);
            } catch (JadeInitializationException e) {
                throw new JadeApplicationServiceNotAvailableException("Problem during instanciation for service ("
                        + interfaceClass.getName() + ") and switchToken (" + switchToken + ")!", e);
            }
        }

        // Read back from the cache rather than taken from startService, because startService
        // stores nothing when the factory yields no implementation.
        service = (JadeApplicationService) servicesImpl.get(getServiceImplKey(switchToken, interfaceClass.getName()));

        // Null means startService cached nothing; since no key was stored, the next call for the
        // same interface and token tries to start it again.
        if (service == null) {
            throw new JadeApplicationServiceNotAvailableException("Service (" + interfaceClass.getName()
                    + ") and switchToken (" + switchToken
                    + ") is still not instanciated, the reasons could be CLASSPATH problem or J2EE server hosting web services that isn't running!");
        }

        return service;
    }

    /**
     * For example token "test" and interface "a.B" give the key "test_a.B"; startService and
     * getServiceImpl must build it the same way.
     */
    private String getServiceImplKey(String switchToken, String interfaceClassName) {
        return switchToken + "_" + interfaceClassName;
    }

    /**
     * Initializes Application Service factories defined in current configuration settings
     * 
     * @param currentElement
     * 
     * @throws JadeInitializationException
     */
    private void initFactories(Element currentElement) throws JadeInitializationException {
        if (currentElement == null) {
            return;
        }

        // Each factory child is registered by name with its class loaded immediately, so a class
        // missing from the classpath fails initialization instead of a later lookup. A second
        // factory with the same name replaces the first, and children with other tag names are
        // skipped.
        NodeList childs = currentElement.getChildNodes();

        for (int i = 0; i < childs.getLength(); i++) {
            Node currentNode = childs.item(i);
            if (currentNode == null) {
                continue;
            }

            switch (currentNode.getNodeType()) {
                case Node.ELEMENT_NODE:
                    if (JadeApplicationServiceLocator.FACTORY_TAG_NAME.equals(currentNode.getNodeName())) {
                        Attr classNameAtt = ((Element) currentNode)
                                .getAttributeNode(JadeApplicationServiceLocator.CLASS_NAME_ATT_NAME);
                        Attr nameAtt = ((Element) currentNode)
                                .getAttributeNode(JadeApplicationServiceLocator.NAME_ATT_NAME);

                        // Attributes are fetched as nodes, so only an absent attribute (null) is
                        // rejected. The name is checked first because the class-name error message
                        // uses it.
                        if (nameAtt == null) {
                            throw new JadeInitializationException(
                                    "Problem to initialize application service locator - no named defined for a factory ");
                        }
                        if (classNameAtt == null) {
                            throw new JadeInitializationException(
                                    "Problem to initialize application service locator - no class name defined for the factory ("
                                            + nameAtt.getNodeValue() + ")");
                        }

                        try {
                            // Stores the Class, not an instance; startService builds a new factory
                            // object for each service instance it starts.
                            factoriesDef.put(nameAtt.getNodeValue(), Class.forName(classNameAtt.getNodeValue()));
                        } catch (ClassNotFoundException e) {
                            throw new JadeInitializationException(
                                    "Problem to initialize application service locator - class name defined not in CLASSPATH for the factory ("
                                            + nameAtt.getNodeValue() + ")");
                        }
                    }

                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Initializes form a node.
     * 
     * @param node
     * 
     * @throws JadeInitializationException
     */
    @Override
    public synchronized void initialize(Node node) throws JadeInitializationException {
        // A null node leaves the locator unconfigured and skips startServices.
        if (node == null) {
            return;
        }

        super.initialize(node);

        // Children are read in document order, but services are only started after every child is
        // parsed, so factories may be declared after the services that use them. Calling
        // initialize again adds to the existing maps and restarts every defined instance,
        // overwriting cached implementations.
        NodeList childs = node.getChildNodes();

        for (int i = 0; i < childs.getLength(); i++) {
            Node currentNode = childs.item(i);
            if (currentNode == null) {
                continue;
            }

            // Only factories, ws-def and service elements are handled; text, comments and other
            // tags are ignored.
            switch (currentNode.getNodeType()) {
                case Node.ELEMENT_NODE:
                    if (JadeApplicationServiceLocator.FACTORIES_TAG_NAME.equals(currentNode.getNodeName())) {
                        initFactories((Element) currentNode);

                    } else if (JadeApplicationServiceLocator.WS_DEF_TAG_NAME.equals(currentNode.getNodeName())) {
                        initWsDef((Element) currentNode);

                    } else if (JadeApplicationServiceLocator.SERVICE_TAG_NAME.equals(currentNode.getNodeName())) {
                        initService((Element) currentNode);
                    }

                    break;

                default:
                    break;
            }
        }

        // Initialise les services
        // ----------------------------
        startServices();
    }

    private void initInstance(JadeServiceDef serviceDef, Element currentElement) {
        if (currentElement == null) {
            return;
        }

        // Registers one instance under its switchToken attribute, with the factory name read from
        // the attribute named "factory"; serviceImpl and web-service children then add to this
        // instance definition.
        JadeServiceInstanceDef instanceDef = serviceDef.registerInstance(currentElement
                .getAttribute(JadeApplicationServiceLocator.SWITCH_TOKEN_ATT_NAME), currentElement
                .getAttribute(JadeApplicationServiceLocator.FACTORY_TAG_NAME));

        NodeList childs = currentElement.getChildNodes();

        for (int i = 0; i < childs.getLength(); i++) {
            Node currentNode = childs.item(i);
            if (currentNode == null) {
                continue;
            }

            switch (currentNode.getNodeType()) {
                case Node.ELEMENT_NODE:
                    if (JadeApplicationServiceLocator.SERVICE_IMPL_TAG_NAME.equals(currentNode.getNodeName())) {
                        initServiceImpl(instanceDef, (Element) currentNode);
                    } else if (JadeApplicationServiceLocator.WEB_SERVICE_TAG_NAME.equals(currentNode.getNodeName())) {
                        initWebService(instanceDef, (Element) currentNode);
                    }

                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Initializes Application Service definitions defined in current configuration settings
     * 
     * @param currentElement
     */
    private void initService(Element currentElement) {
        if (currentElement == null) {
            return;
        }

        // A service element replaces any earlier definition for the same interface, discarding its
        // instances. The definition is put in the map before its instance children are parsed into
        // it.
        JadeServiceDef serviceDef = new JadeServiceDef(currentElement
                .getAttribute(JadeApplicationServiceLocator.INTERFACE_ATT_NAME));
        servicesDef.put(currentElement.getAttribute(JadeApplicationServiceLocator.INTERFACE_ATT_NAME), serviceDef);

        NodeList childs = currentElement.getChildNodes();

        for (int i = 0; i < childs.getLength(); i++) {
            Node currentNode = childs.item(i);
            if (currentNode == null) {
                continue;
            }

            switch (currentNode.getNodeType()) {
                case Node.ELEMENT_NODE:
                    if (JadeApplicationServiceLocator.INSTANCE_TAG_NAME.equals(currentNode.getNodeName())) {
                        initInstance(serviceDef, (Element) currentNode);
                    }

                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Registers the local service implementation class of an instance definition
     * 
     * @param currentElement
     */
    private void initServiceImpl(JadeServiceInstanceDef instanceDef, Element currentElement) {
        if (currentElement == null) {
            return;
        }

        // Only the class name string is recorded; nothing is loaded while parsing.
        instanceDef.registerLocalServiceDef(currentElement
                .getAttribute(JadeApplicationServiceLocator.CLASS_NAME_ATT_NAME));
    }

    private void initWebService(JadeServiceInstanceDef instanceDef, Element currentElement) {
        if (currentElement == null) {
            return;
        }

        String localPart = currentElement.getAttribute(JadeApplicationServiceLocator.LOCAL_PART_ATT_NAME);
        String namespaceURI = currentElement.getAttribute(JadeApplicationServiceLocator.NAMESPACE_URI_ATT_NAME);

        // The two-argument form is used only when both localPart and namespaceURI are empty; if
        // just one is set, the four-argument form receives both values, one of them empty.
        if (JadeStringUtil.isEmpty(localPart) && JadeStringUtil.isEmpty(namespaceURI)) {
            instanceDef.registerWebServiceDef(currentElement.getAttribute(JadeApplicationServiceLocator.SERVER_ATT_NAME),
                    currentElement.getAttribute(JadeApplicationServiceLocator.WSDL_ENDPOINT_ATT_NAME));
        } else {
            instanceDef.registerWebServiceDef(currentElement.getAttribute(JadeApplicationServiceLocator.SERVER_ATT_NAME),
                    currentElement.getAttribute(JadeApplicationServiceLocator.WSDL_ENDPOINT_ATT_NAME), localPart,
                    namespaceURI);
        }

        // Port and rpc-handler children are attached to the web-service definition registered just
        // above, so that registration must come before this loop.
        NodeList childs = currentElement.getChildNodes();

        for (int i = 0; i < childs.getLength(); i++) {
            Node currentNode = childs.item(i);
            if (currentNode == null) {
                continue;
            }

            switch (currentNode.getNodeType()) {
                case Node.ELEMENT_NODE:
                    if (JadeApplicationServiceLocator.PORT_TAG_NAME.equals(currentNode.getNodeName())) {
                        instanceDef.getWebServiceDef().registerPortDef(
                                ((Element) currentNode).getAttribute(JadeApplicationServiceLocator.LOCAL_PART_ATT_NAME),
                                ((Element) currentNode).getAttribute(JadeApplicationServiceLocator.NAMESPACE_URI_ATT_NAME));

                    } else if (JadeApplicationServiceLocator.RPC_HANDLER_TAG_NAME.equals(currentNode.getNodeName())) {
                        // The handler is stored by name only, matching the names registered under
                        // ws-rpc-handlers.
                        instanceDef.getWebServiceDef().registerRpcHandler(
                                ((Element) currentNode).getAttribute(JadeApplicationServiceLocator.NAME_ATT_NAME));
                    }

                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Initializes remote web-services definitions defined in current configuration settings
     * 
     * @param currentElement
     * 
     * @throws JadeInitializationException
     */
    private void initWsDef(Element currentElement) throws JadeInitializationException {
        if (currentElement == null) {
            return;
        }

        // Only ws-servers and ws-rpc-handlers children are read; any other child is ignored.
        NodeList childs = currentElement.getChildNodes();

        for (int i = 0; i < childs.getLength(); i++) {
            Node currentNode = childs.item(i);

            if (currentNode == null) {
                continue;
            }

            switch (currentNode.getNodeType()) {
                case Node.ELEMENT_NODE:
                    if (JadeApplicationServiceLocator.WS_SERVERS_TAG_NAME.equals(currentNode.getNodeName())) {
                        initWsServerDefs((Element) currentNode);
                    } else if (JadeApplicationServiceLocator.WS_RPC_HANDLERS_TAG_NAME.equals(currentNode.getNodeName())) {
                        initWsRpcHandlerDefs((Element) currentNode);
                    }

                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Initializes RPC handlers for Web-Services definitions defined in current configuration settings
     * 
     * @param currentElement
     * 
     * @throws JadeInitializationException
     */
    private void initWsRpcHandlerDefs(Element currentElement) throws JadeInitializationException {
        if (currentElement == null) {
            return;
        }

        NodeList childs = currentElement.getChildNodes();

        for (int i = 0; i < childs.getLength(); i++) {
            Node currentNode = childs.item(i);

            if (currentNode == null) {
                continue;
            }

            switch (currentNode.getNodeType()) {
                case Node.ELEMENT_NODE:
                    if (JadeApplicationServiceLocator.WS_RPC_HANDLER_TAG_NAME.equals(currentNode.getNodeName())) {
                        String name = ((Element) currentNode)
                                .getAttribute(JadeApplicationServiceLocator.NAME_ATT_NAME);
                        String handlerClassName = ((Element) currentNode)
                                .getAttribute(JadeApplicationServiceLocator.CLASS_NAME_ATT_NAME);
                        // Unlike initFactories, which rejects only absent attributes, here an
                        // absent and an empty attribute are both rejected through isEmpty.
                        if (JadeStringUtil.isEmpty(name)) {
                            throw new JadeInitializationException(
                                    "Problem to initialize application service locator - no named defined for an RPC handler");
                        }
                        if (JadeStringUtil.isEmpty(handlerClassName)) {
                            throw new JadeInitializationException(
                                    "Problem to initialize application service locator - no className defined for RPC handler ("
                                            + name + ")");
                        }

                        wsDef.registerWsRpcHandler(name, handlerClassName);
                    }

                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Initializes server for Web-Services definitions defined in current configuration settings
     * 
     * @param currentElement
     * 
     * @throws JadeInitializationException
     */
    private void initWsServerDefs(Element currentElement) throws JadeInitializationException {
        if (currentElement == null) {
            return;
        }

        NodeList childs = currentElement.getChildNodes();

        for (int i = 0; i < childs.getLength(); i++) {
            Node currentNode = childs.item(i);

            if (currentNode == null) {
                continue;
            }

            switch (currentNode.getNodeType()) {
                case Node.ELEMENT_NODE:
                    if (JadeApplicationServiceLocator.WS_SERVER_TAG_NAME.equals(currentNode.getNodeName())) {
                        String name = ((Element) currentNode)
                                .getAttribute(JadeApplicationServiceLocator.NAME_ATT_NAME);
                        String address = ((Element) currentNode)
                                .getAttribute(JadeApplicationServiceLocator.ADDRESS_ATT_NAME);
                        String httpPort = ((Element) currentNode)
                                .getAttribute(JadeApplicationServiceLocator.HTTP_PORT_ATT_NAME);
                        if (JadeStringUtil.isEmpty(name)) {
                            throw new JadeInitializationException(
                                    "Problem to initialize application service locator - no named defined for a server ");
                        }
                        if (JadeStringUtil.isEmpty(address)) {
                            throw new JadeInitializationException(
                                    "Problem to initialize application service locator - no address defined for server ("
                                            + name + ")");
                        }

                        // A server without httpPort gets "80"; the port stays a string and is not
                        // checked to be numeric.
                        if (JadeStringUtil.isEmpty(httpPort)) {
                            httpPort = "80";
                        }

                        wsDef.registerWsServer(name, address, httpPort);
                    }

                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Chooses the factory class by the instance's factory name. For example, an instance under
     * token "test" naming an undeclared factory "remote" throws, while the same instance under
     * "default" falls back to JadeApplicationLocalServiceFactory.
     */
    private void startService(JadeServiceInstanceDef serviceInstanceDef, String interfaceClassName, String switchToken)
            throws JadeInitializationException {
        if (!Jade.isSilent()) {
            JadeLogger.info(this, " -> Handling switchToken (" + switchToken + ")");
        }

        Class factoryClass = (Class) factoriesDef.get(serviceInstanceDef.getFactory());
        if ((factoryClass == null) && JadeApplicationServiceLocator.DEFAULT_SWITCH.equals(switchToken)) {
            factoryClass = JadeApplicationLocalServiceFactory.class;
        }

        if (factoryClass == null) {
            throw new JadeInitializationException("Problem to initialize application service locator - factory ("
                    + serviceInstanceDef.getFactory() + ") for service (" + interfaceClassName + ") and switchToken ("
                    + switchToken + ") is not defined !");
        } else if (!JadeApplicationServiceFactory.class.isAssignableFrom(factoryClass)) {
            throw new JadeInitializationException("Problem to initialize application service locator - factory ("
                    + serviceInstanceDef.getFactory() + ") for service (" + interfaceClassName + ") and switchToken ("
                    + switchToken + ") is not a child of (" + JadeApplicationServiceFactory.class.getName() + "!");
        }

        JadeApplicationServiceFactory factoryInstance = null;
        try {
            // Every factory must offer a public constructor taking (Class, String); it receives
            // the interface class, loaded here by name, and the switch token. Any reflection
            // failure, an unknown interface class included, becomes a JadeInitializationException
            // carrying only the cause's text.
            Constructor factoryCstr = factoryClass.getConstructor(new Class[] { Class.class, String.class });
            factoryInstance = (JadeApplicationServiceFactory) factoryCstr.newInstance(new Object[] {
                    Class.forName(interfaceClassName), switchToken });
        } catch (Exception e) {
            throw new JadeInitializationException("Problem to initialize application service locator - factory ("
                    + serviceInstanceDef.getFactory() + ") for service (" + interfaceClassName + ") and switchToken ("
                    + switchToken + ") had a problem to be instancied ! Cause : " + e.toString());
        }
        // The factory is initialized with the full instance definition. Only a non-null
        // implementation is cached, overwriting any entry under the same key.
        factoryInstance.initialize(serviceInstanceDef);

        if (factoryInstance.getServiceImpl() != null) {
            servicesImpl.put(getServiceImplKey(switchToken, interfaceClassName), factoryInstance.getServiceImpl());
        }
    }

    /**
     * Starts every instance of every definition; definitions added lazily by getServiceImpl hold
     * no instances and start nothing. HashMap iteration has no fixed order, and the first
     * JadeInitializationException stops the remaining starts, leaving those services to be started
     * lazily by getServiceImpl.
     */
    private void startServices() throws JadeInitializationException {
        Iterator it = servicesDef.values().iterator();
        while (it.hasNext()) {
            JadeServiceDef serviceDef = (JadeServiceDef) it.next();

            if (!Jade.isSilent()) {
                JadeLogger.info(this, "- Initialization service (" + serviceDef.getInterfaceClassName() + ")");
            }

            Iterator switchTokenIt = serviceDef.getInstancesSwitchTokens();
            while (switchTokenIt.hasNext()) {
                String switchToken = (String) switchTokenIt.next();
                JadeServiceInstanceDef serviceInstanceDef = serviceDef.getInstanceDef(switchToken);

                startService(serviceInstanceDef, serviceDef.getInterfaceClassName(), switchToken);
            }
        }
    }
}
