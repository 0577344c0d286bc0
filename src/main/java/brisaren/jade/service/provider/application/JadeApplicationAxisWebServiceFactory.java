package brisaren.jade.service.provider.application;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.persistence.model.JadeAbstractModel;
import brisaren.jade.persistence.model.JadeAbstractSearchModel;
import brisaren.jade.persistence.model.JadeAccessModel;
import brisaren.jade.persistence.model.JadeComplexModel;
import brisaren.jade.persistence.model.JadeSearchComplexModel;
import brisaren.jade.persistence.model.JadeSearchSimpleModel;
import brisaren.jade.persistence.model.JadeSimpleModel;
import brisaren.jade.service.provider.JadeApplicationServiceLocator;
import brisaren.jade.service.provider.application.util.JadeServiceInstanceDef;
import brisaren.jade.service.provider.application.util.JadeWebServiceConnectionException;
import brisaren.jade.service.provider.application.util.JadeWsRpcHandlerDef;
import brisaren.jade.service.provider.application.util.JadeWsServerDef;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.Part;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.ServiceFactory;
import javax.xml.rpc.encoding.TypeMapping;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.handler.HandlerRegistry;

import org.apache.axis.encoding.DefaultTypeMappingImpl;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.apache.axis.wsdl.gen.Parser;
import org.apache.axis.wsdl.symbolTable.BaseType;
import org.apache.axis.wsdl.symbolTable.DefinedElement;
import org.apache.axis.wsdl.symbolTable.DefinedType;
import org.apache.axis.wsdl.symbolTable.ElementDecl;
import org.apache.axis.wsdl.symbolTable.MessageEntry;
import org.apache.axis.wsdl.symbolTable.SymbolTable;
import org.apache.axis.wsdl.symbolTable.TypeEntry;

/**
 * Service factory that builds a JAX-RPC client proxy for an application service from a WSDL
 * published over HTTP through Axis. Before creating the proxy it checks that the WSDL operations,
 * the Java interface and the model beans agree, then registers each model class as a bean mapping
 * and attaches the configured RPC handlers.
 */
public class JadeApplicationAxisWebServiceFactory extends JadeApplicationServiceFactory {

    private static final String PREFIX = "JADE Axis Web Service Factory : ";

    private JadeApplicationService applicationServiceImpl = null;
    /**
     * Maps each WSDL type QName to the Java class resolved for it. It is rebuilt by
     * checkDeclaredEntities on every instanciateService call and read back when the bean
     * serializers are registered, so the check must run before registration.
     */
    private HashMap entityContainer = null;

    public JadeApplicationAxisWebServiceFactory(Class interfaceImplClass, String swithToken) {
        super(interfaceImplClass, swithToken);
    }

    /**
     * M?thode qui aide le d?veloppeur WEB en v?rifiant que le m?tamod?le des entit?s manipul?es par le service wsdl
     * impl?mente correctement toutes leurs m?thodes.
     * 
     * @param axisParser
     *            L'objet Parser de la librairie AXIS qui contient le WSDL
     * @throws JadeInitializationException
     */
    private void checkDeclaredEntities(Parser axisParser) throws JadeInitializationException {

        // A new map per parse, so types from a previously parsed WSDL are never registered on this
        // service.
        entityContainer = new HashMap();

        Iterator it = axisParser.getSymbolTable().getTypeIndex().keySet().iterator();

        while (it.hasNext()) {
            // Every type in the symbol table is checked, not only the types reachable from the
            // selected port.
            checkEntityType(entityContainer, (TypeEntry) axisParser.getSymbolTable().getType(((QName) it.next())));
        }

    }

    /**
     * M?thode qui aide le d?veloppeur WEB en v?rifiant que le service wsdl impl?mente correctement l'interface java
     * du service (au niveau des op?rations ).
     * 
     * @param axisParser
     *            L'objet Parser de la librairie AXIS qui contient le WSDL
     * @param port
     *            Le port sur lequel pointe le service dans le WSDL
     * @param interfaceServiceClass
     *            L'interface java permettant d'acc?der au service disponible au niveau du WEB
     * @throws JadeInitializationException
     */
    private void checkDeclaredMethods(Parser axisParser, Port port, Class interfaceServiceClass)
            throws JadeInitializationException {
        ArrayList checkedMethods = new ArrayList();

        // First pass: each WSDL operation must have a Java method of the same name. getMethod
        // returns null when none exists, and checkMethods then throws.
        for (int i = 0; i < port.getBinding().getBindingOperations().size(); i++) {
            BindingOperation bOperation = ((BindingOperation) port.getBinding().getBindingOperations().get(i));

            checkMethods(axisParser.getSymbolTable(), port.getBinding(), bOperation,
                    getMethod(interfaceServiceClass, bOperation.getName()));

            checkedMethods.add(bOperation.getName());
        }

        // Second pass: Java methods that no operation covered must have a WSDL operation. Matching
        // is by name only, so overloaded methods are looked up once, and the first one returned by
        // getMethods is the one compared.
        for (int i = 0; i < interfaceServiceClass.getMethods().length; i++) {
            Method method = interfaceServiceClass.getMethods()[i];

            if (!checkedMethods.contains(method.getName())) {
                checkMethods(axisParser.getSymbolTable(), port.getBinding(),
                        getOperation(port.getBinding(), method.getName()), method);
                checkedMethods.add(method.getName());
            }
        }

    }

    /**
     * M?thode r?cursive qui aide le d?veloppeur WEB en v?rifiant que le m?tamod?le des entit?s manipul?es par le service
     * wsdl impl?mente correctement toutes leurs m?thodes.
     * 
     * @param entityContainer
     * @param type
     * @throws JadeInitializationException
     */
    private void checkEntityType(HashMap entityContainer, TypeEntry type) throws JadeInitializationException {

        // Base types, types only referenced literally, and arrays are not checked as beans. Arrays
        // are handled in the else branch through their element type.
        if (!type.isBaseType() && !type.isOnlyLiteralReferenced() && !"[]".equals(type.getDimensions())) {

            // Recherche de la classe d?finie si le QName n'est pas un type
            // simple du WSFL
            Class entityClass = getClassFor(type.getQName(), false);

            // Framework model base types skip the bean checks but are still put into the container
            // below, so they get a bean mapping too.
            if (!isJadeAbstractModelClass(type.getQName())) {

                if (!entityContainer.containsKey(type.getQName())) {

                    // R?cup?ration du constructeur par d?fault
                    try {
                        // A public no-argument constructor is required; otherwise initialization
                        // fails here with an explicit message.
                        entityClass.getConstructor(new Class[] {});
                    } catch (Exception e) {
                        throw new JadeInitializationException(
                                "Axis web services factory is unable to initialize WebServices, the models MUST HAVE a default constructor with no parameters ! The model ("
                                        + entityClass.getName() + ") doesn't implements constructor with no parameter!");
                    }

                    // R?cup?ration de chaque ?l?ment existant
                    Iterator it = type.getContainedElements().iterator();
                    while (it.hasNext()) {

                        ElementDecl element = ((ElementDecl) it.next());

                        // Recherche de la classe d?finie si le QName n'est
                        // pas
                        // un type simple du WSDL
                        Class[] attClass = null;
                        // Attributes typed with built-in XML types resolve through the standard
                        // Axis mapping. Defined types resolve through the namespace-to-package
                        // rule in getClassFor.
                        if (element.getType() instanceof BaseType) {

                            Class current = null;
                            ArrayList classes = new ArrayList();
                            while (((current = getClassFor(element.getType().getQName(), false)) != null)
                                    && !classes.contains(current)) {
                                classes.add(current);
                            }
                            attClass = new Class[classes.size()];
                            for (int i = 0; i < classes.size(); i++) {
                                attClass[i] = ((Class) classes.get(i));
                            }

                        } else if (element.getType() instanceof DefinedType) {
                            if (element.getType().getRefType() != null) {
                                attClass = new Class[] { getClassFor(element.getType().getRefType().getQName(), true) };
                            } else {
                                attClass = new Class[] { getClassFor(element.getType().getQName(), false) };
                            }
                        }

                        if (attClass == null) {
                            throw new JadeInitializationException(
                                    "Axis web services factory is unable to initialize WebServices, unable to find defined class for parameter ("
                                            + element.getQName().getLocalPart() + ") of model (" + entityClass.getName()
                                            + ") - QName of defined class is : "
                                            + element.getType().getQName().getLocalPart() + "-"
                                            + element.getType().getQName().getNamespaceURI());
                        }

                        // V?rification que la classe est impl?ment?e
                        // dans le
                        // mod?le
                        boolean found = false;
                        String parameterName = element.getQName().getLocalPart();
                        // Only the text after the first '>' in the local part is kept to build the
                        // accessor names.
                        if (parameterName.indexOf(62) > -1) {
                            parameterName = parameterName.substring(parameterName.indexOf('>') + 1);
                        }
                        // The first letter is upper-cased to build the bean accessor names, for
                        // example "firstName" gives isFirstName/getFirstName and setFirstName. An
                        // empty local part would make substring throw here.
                        parameterName = parameterName.substring(0, 1).toUpperCase() + parameterName.substring(1);

                        for (int i = 0; i < attClass.length && !found; i++) {

                            try {

                                Method getterMethod = null;
                                try {
                                    // The boolean form "is" is tried first, and "get" is the
                                    // fallback. A null parameter array is treated as no
                                    // parameters.
                                    getterMethod = entityClass.getMethod("is" + parameterName, null);
                                } catch (SecurityException e) {
                                    JadeCodingUtil.catchException(this, "checkEntityType", e);

                                } catch (NoSuchMethodException e) {
                                    JadeCodingUtil.catchException(this, "checkEntityType", e);
                                }

                                if (getterMethod == null) {
                                    getterMethod = entityClass.getMethod("get" + parameterName, null);
                                }

                                if (getterMethod != null) {

                                    // The getter must return exactly the candidate class, and a
                                    // setter taking that same class must exist. A missing setter
                                    // throws NoSuchMethodException, which leaves found false.
                                    if (attClass[i].equals(getterMethod.getReturnType())) {
                                        entityClass.getMethod("set" + parameterName, new Class[] { attClass[i] });
                                        found = true;
                                    }
                                }
                            } catch (SecurityException e) {
                                found = false;
                            } catch (NoSuchMethodException e) {
                                found = false;
                            }
                        }

                        // A missing accessor pair is only a warning; the model is still
                        // registered.
                        if (!found) {
                            JadeLogger.warn(
                                    this,
                                    "    Axis web services factory warning, the model ("
                                            + entityClass
                                            + ") doesn't implements m\u00e9thod get/set for parameter ("
                                            + (parameterName.substring(0, 1).toLowerCase() + parameterName.substring(1))
                                            + ")");
                        }
                    }

                }
            }

            // Only the first class resolved for a QName is kept.
            if (!entityContainer.containsKey(type.getQName())) {
                entityContainer.put(type.getQName(), entityClass);
            }
        } else {

            // Arrays of defined types recurse into their element type so that type gets checked
            // and registered. Arrays of base types register nothing.
            if (!type.isBaseType() && !type.isOnlyLiteralReferenced() && "[]".equals(type.getDimensions())
                    && !type.getRefType().isBaseType()) {
                checkEntityType(entityContainer, type.getRefType());
            }
        }

    }

    /**
     * M?thode permettant de v?rifier que la m?thode impl?ment?e dans le service soit bien d?finie au niveau du WSDL
     * (v?rification au niveau du nom et des param?tres)
     * 
     * @param symbolTable
     *            L'objet SymbolTable de la librairie AXIS qui contient le WSDL
     * @param operation
     *            Le type BindingOperation de la librairie AXIS contenu dans le WSDL
     * @param method
     *            Le type Method contenu dans l'interface Java
     * @throws JadeInitializationException
     */
    private void checkMethods(SymbolTable symbolTable, Binding binding, BindingOperation operation, Method method)
            throws JadeInitializationException {

        // The operation check comes first because its message needs method, which is non-null on
        // this path (second pass). The method check covers the first pass.
        if (operation == null) {
            throw new JadeInitializationException(
                    "Axis web services factory is unable to instanciate application's service, the method ("
                            + method.getName()
                            + ") defined in java interface is undefined in WSDL operations definitions!");
        }

        if (method == null) {
            throw new JadeInitializationException(
                    "Axis web services factory is unable to instanciate application's service, the operation ("
                            + operation.getName() + ") defined in WSDL operations is undefined in java interface!");
        }

        // R?cup?ration et v?rification du type de retour de la m?thode dans la
        // d?finition du WSDL
        ArrayList returnTypesQName = getTypeEntries(symbolTable, binding, operation.getBindingOutput().getName());
        // A Java method has a single return value, so an output message that expands to more than
        // one type is rejected.
        if (returnTypesQName.size() > 1) {
            throw new JadeInitializationException(
                    "Axis web services factory is unable to instanciate application's service, the operation ("
                            + operation.getName()
                            + ") defined in WSDL operations as more that only one return type - In JAVA, it's not possible to map more than one return type!");
        }

        // An empty output message, or a null first entry, means void in the WSDL. The Java method
        // must then return void as well.
        if (((returnTypesQName.size() == 0) || (returnTypesQName.get(0) == null))
                && !void.class.equals(method.getReturnType())) {
            throw new JadeInitializationException(
                    "Axis web services factory is unable to instanciate application's service, the operation ("
                            + operation.getName()
                            + ") defined in WSDL has VOID as return type and not in Java interface definition ("
                            + method.getReturnType() + ") !");

        }

        if (!void.class.equals(method.getReturnType())) {
            // The return QName is derived from the Java class with getQNameFor and compared to the
            // WSDL type. Both must agree on namespace and local part.
            QName returnedMethodQName = getQNameFor(method.getReturnType());

            if (!((QName) returnTypesQName.get(0)).equals(returnedMethodQName)) {
                throw new JadeInitializationException(
                        "Axis web services factory is unable to instanciate application's service, the operation ("
                                + operation.getName()
                                + ") has a different return types between WSDL and Java definitions, the return type defined in WSDL is {"
                                + ((QName) returnTypesQName.get(0)).getNamespaceURI() + "}"
                                + ((QName) returnTypesQName.get(0)).getLocalPart()
                                + " and the return type in Java interface definition  is {"
                                + returnedMethodQName.getNamespaceURI() + "}" + returnedMethodQName.getLocalPart()
                                + " and they are differents !");
            }

        }

        // Check the parameters of the methods
        ArrayList paramsWsdlQNames = getTypeEntries(symbolTable, binding, operation.getBindingInput().getName());
        // Parameter types are converted to QNames with the same rule as the return type.
        ArrayList paramsJavaQNames = new ArrayList();
        Class[] params = method.getParameterTypes();
        for (int i = 0; i < params.length; i++) {
            paramsJavaQNames.add(getQNameFor(params[i]));
        }

        // Only positions present on both sides are compared.
        for (int i = 0; ((i < paramsJavaQNames.size()) && (i < paramsWsdlQNames.size())); i++) {
            QName wsdlParamQName = (QName) (i < paramsWsdlQNames.size() ? paramsWsdlQNames.get(i) : null);
            QName javaParamQName = (QName) (i < paramsWsdlQNames.size() ? paramsWsdlQNames.get(i) : null);

            if ((wsdlParamQName == null) || (javaParamQName == null)) {
                if (wsdlParamQName == null) {
                    throw new JadeInitializationException(
                            "Axis web services factory is unable to instanciate application's service, the operation ("
                                    + operation.getName()
                                    + ") has the "
                                    + i
                                    + " parameter of the method that are differents, WSDL parameter is not defined  and Java interface parameter is {"
                                    + javaParamQName.getNamespaceURI() + "}" + javaParamQName.getLocalPart() + " !");
                } else if (javaParamQName == null) {
                    throw new JadeInitializationException(
                            "Axis web services factory is unable to instanciate application's service, the operation ("
                                    + operation.getName()
                                    + ") has the "
                                    + i
                                    + " parameter of the method that are differents, WSDL parameter is {"
                                    + wsdlParamQName.getNamespaceURI() + "}" + wsdlParamQName.getLocalPart()
                                    + " and Java interface parameter is not defined !");

                }
            } else {
                // Les tests ne sont pas totalement fiables car pour les types
                // complex renvoy?s par le service Wsdl, des VO ou JBO sont
                // g?n?r?s ... ce qui chamboule leurs namespaces (QNames) !

                if (!wsdlParamQName.equals(javaParamQName)) {
                    throw new JadeInitializationException(
                            "Axis web services factory is unable to instanciate application's service, the operation ("
                                    + operation.getName() + ") has the " + i
                                    + " parameter of the method that are differents, WSDL parameter is {"
                                    + wsdlParamQName.getNamespaceURI() + "}" + wsdlParamQName.getLocalPart()
                                    + " and Java interface parameter is {" + javaParamQName.getNamespaceURI() + "}"
                                    + javaParamQName.getLocalPart() + " !");
                }
            }

        }

        // Check the exceptions defined for the method
        ArrayList wsdlFaultsQNames = new ArrayList();
        // Faults are looked up by name, and each fault message may expand to several QNames.
        Iterator it = operation.getBindingFaults().keySet().iterator();
        while (it.hasNext()) {
            wsdlFaultsQNames.addAll(getTypeEntries(symbolTable, binding, operation.getBindingFault((String) it.next())
                    .getName()));
        }
        Class[] exceptionClasses = method.getExceptionTypes();
        ArrayList javaExceptionsQNames = new ArrayList();
        for (int i = 0; i < exceptionClasses.length; i++) {
            javaExceptionsQNames.add(getQNameFor(exceptionClasses[i]));
        }

        // Faults never fail initialization; every mismatch is only logged. The loop runs over the
        // longer of the two lists, and the shorter side yields null.
        for (int i = 0; (i < wsdlFaultsQNames.size()) || (i < javaExceptionsQNames.size()); i++) {
            QName wsdlFaultQName = (QName) (i < wsdlFaultsQNames.size() ? wsdlFaultsQNames.get(i) : null);
            QName javaExceptionQName = (QName) (i < javaExceptionsQNames.size() ? javaExceptionsQNames.get(i) : null);

            if ((wsdlFaultQName == null) || (javaExceptionQName == null)) {
                if (wsdlFaultQName == null) {
                    JadeLogger.warn(
                            this,
                            "    Axis web services factory warning ("
                                    + operation.getName()
                                    + ") has a wsdl fault definition that in not defined and Java interface exception is {"
                                    + javaExceptionQName.getNamespaceURI() + "}" + javaExceptionQName.getLocalPart()
                                    + " !");
                } else if (javaExceptionQName == null) {
                    JadeLogger.warn(
                            this,
                            "    Axis web services factory warning ("
                                    + operation.getName()
                                    + ") has a java exception definition that in not defined and the wsdl fault that is {"
                                    + wsdlFaultQName.getNamespaceURI() + "}" + wsdlFaultQName.getLocalPart()
                                    + " and Java interface parameter is not defined !");
                }
            } else {
                // Membership is tested in both lists, so the same faults in a different order
                // produce no warning.
                if (!wsdlFaultsQNames.contains(javaExceptionQName) || !javaExceptionsQNames.contains(wsdlFaultQName)) {
                    JadeLogger.warn(
                            this,
                            "    Axis web services factory warning, the operation ("
                                    + operation.getName()
                                    + ") has the "
                                    + i
                                    + " fault definition of the method that are differents, WSDL fault definition is {"
                                    + wsdlFaultQName.getNamespaceURI() + "}" + wsdlFaultQName.getLocalPart()
                                    + " and Java interface exception is {" + javaExceptionQName.getNamespaceURI() + "}"
                                    + javaExceptionQName.getLocalPart() + " !");
                }
            }
        }

    }

    /**
     * Appends the QNames that describe a message part. A simple type contributes the type it
     * references, and a base type contributes itself. A complex type contributes one QName per
     * contained element that has a type, which is how a wrapped element becomes a list of
     * parameters.
     */
    private void extractTypeEntriesFrom(ArrayList qNameContainer, TypeEntry typeEntry) {
        if (typeEntry.isSimpleType()) {
            qNameContainer.add(typeEntry.getRefType().getQName());
        } else if (typeEntry.isBaseType()) {
            qNameContainer.add(typeEntry.getQName());
        } else {
            Iterator entriesIt = typeEntry.getContainedElements().iterator();
            while (entriesIt.hasNext()) {
                ElementDecl currentEl = (ElementDecl) entriesIt.next();

                if (currentEl.getType() != null) {
                    qNameContainer.add(currentEl.getType().getQName());
                }
            }
        }
    }

    /**
     * M?thode qui r?cup?re la classe qui symbolise le QName pass? en param?tre
     * 
     * @param qName
     * @param isArray
     *            Si la classe est un tableau : compl?te la chaine { [L}
     * @return La classe qui symbolise le QName
     */
    private Class getClassFor(QName qName, boolean isArray) {

        Class clazz = null;

        // Built-in XML types resolve through the default Axis type mapping before the package-name
        // convention is tried.
        if (DefaultTypeMappingImpl.getSingletonDelegate().getClassForQName(qName) != null) {
            clazz = DefaultTypeMappingImpl.getSingletonDelegate().getClassForQName(qName);
        } else {

            String namespaceURI = qName.getNamespaceURI().substring(("http://").length());

            StringTokenizer tokenizer = new StringTokenizer(namespaceURI, ".");
            ArrayList separatedValues = new ArrayList();

            while (tokenizer.hasMoreTokens()) {
                separatedValues.add(tokenizer.nextToken());
            }

            StringBuffer className = new StringBuffer();
            className.append(isArray ? "[L" : "");
            for (int i = separatedValues.size() - 1; i > -1; i--) {

                if (i != (separatedValues.size() - 1)) {
                    className.append('.');
                }

                className.append((String) separatedValues.get(i));
            }
            className.append('.');
            className.append(qName.getLocalPart());
            className.append(isArray ? (Object) Character.valueOf(';') : "");

            // Tentative de r?cup?ration de classe correspondant
            try {
                clazz = Class.forName(className.toString());
            } catch (ClassNotFoundException e) {
                // A class that cannot be loaded leaves clazz null; the caller receives null.
                e.printStackTrace();
            }
        }

        return clazz;
    }

    private Method getMethod(Class interfaceServiceClass, String name) {
        Method method = null;

        // Returns the first public method with this name, or null when none exists.
        for (int i = 0; (i < interfaceServiceClass.getMethods().length) && (method == null); i++) {
            if (name.equals(interfaceServiceClass.getMethods()[i].getName())) {
                method = interfaceServiceClass.getMethods()[i];
            }
        }
        return method;
    }

    private BindingOperation getOperation(Binding binding, String name) {

        BindingOperation bOperation = null;

        // Returns the first binding operation with this name, or null when none exists.
        for (int i = 0; ((i < binding.getBindingOperations().size()) && (bOperation == null)); i++) {
            BindingOperation current = (BindingOperation) binding.getBindingOperations().get(i);
            if (current.getName().equals(name)) {
                bOperation = current;
            }
        }

        return bOperation;

    }

    /**
     * M?thode qui retourne un objet Parser de la libraire Axis afin de r?cup?rer la description du WSDL
     * 
     * @param wsdlPublicationUri
     *            L'URI compl?te de publication du WSDL (serveur, port http et chemin du wsdl)
     * @return L'objet Parser de la librairie Axis
     * @throws JadeInitializationException
     *             en cas d'erreur lors de l'initialisation du parser
     */
    private Parser getParser(String wsdlPublicationUri) throws JadeInitializationException,
            JadeWebServiceConnectionException {

        Parser parser = new Parser();
        try {
            // The WSDL is fetched and parsed synchronously from the given URI.
            parser.run(wsdlPublicationUri);
        } catch (ConnectException ce) {
            // Network failures are reported as connection exceptions so that initialize can log
            // the server as not running instead of failing. All other parser errors are
            // initialization errors.
            throw new JadeWebServiceConnectionException(ce);
        } catch (IOException ce) {
            throw new JadeWebServiceConnectionException(ce);
        } catch (Exception e) {
            throw new JadeInitializationException(
                    "JADE Axis Web Service Factory :  unable to instanciate Axis parser for WSDL ("
                            + wsdlPublicationUri + "), Reason : " + e.toString(), e);
        }

        return parser;
    }

    /**
     * M?thode qui permet de r?cup?rer le QName generic d'une classe d?finie
     * 
     * @param definedClass
     * @return Le QName de la classe
     */
    private QName getQNameFor(Class definedClass) {
        QName qName = null;

        // Classes known to the default Axis mapping keep their standard XML QName.
        if (DefaultTypeMappingImpl.getSingletonDelegate().getTypeQName(definedClass) != null) {
            qName = DefaultTypeMappingImpl.getSingletonDelegate().getTypeQName(definedClass);
        } else {
            String namespaceURI = null;

            StringTokenizer tokenizer = new StringTokenizer(definedClass.getPackage().getName(), ".");
            ArrayList separatedValues = new ArrayList();

            while (tokenizer.hasMoreTokens()) {
                separatedValues.add(tokenizer.nextToken());
            }

            for (int i = separatedValues.size() - 1; i > -1; i--) {
                if (namespaceURI == null) {
                    namespaceURI = "http://";
                } else {
                    namespaceURI = namespaceURI + ".";
                }

                namespaceURI = namespaceURI + ((String) separatedValues.get(i));
            }

            qName = new QName(namespaceURI, definedClass.getName().substring(
                    definedClass.getName().lastIndexOf(".") + 1));
        }

        return qName;
    }

    /**
     * @see brisaren.jade.service.provider.application.JadeApplicationServiceFactory#getServiceImpl()
     */
    @Override
    public JadeApplicationService getServiceImpl() {

        // Null until initialize has created the proxy, and still null if the server could not be
        // reached at that time.
        return applicationServiceImpl;

    }

    /**
     * M?thode qui retourne les QName des entr?es et des sorties de l'op?ration pass?e en param?tre
     * 
     * @param symbolTable
     *            La table des symboles de la librairie AXIS contenu dans le R?sultat du Parsing du wsdl par cette m?me
     *            librairie
     * @param binding
     *            Le type des op?rations du service web dans le wsdl
     * @param bindingName
     *            Le nom du message (entr?e, sortie ou fault) de l'op?ration
     * @return L'ensemble des types d'op?ration d?finissant le QName de l'entr?e ou sortie de l'op?ration
     */
    private ArrayList getTypeEntries(SymbolTable symbolTable, Binding binding, String bindingName) {

        // Returns the QNames carried by a message, in the order the message parts are iterated. A
        // message that cannot be found yields an empty list, which checkMethods treats as void.
        ArrayList qNameContainer = new ArrayList();

        // Iteration des QName d?finis dans la table des symboles du WSFL
        MessageEntry messageEntry = symbolTable.getMessageEntry(new QName(binding.getQName().getNamespaceURI(),
                bindingName));

        if (messageEntry != null) {

            // Iteration des parties du message qui indique le QName des types
            // d'entr?e et de sortie de l'op?ration
            Iterator it = messageEntry.getMessage().getParts().keySet().iterator();
            while (it.hasNext()) {

                Part currentPart = messageEntry.getMessage().getPart((String) it.next());

                // A part declared by element is expanded into the types of its contents, while a
                // part declared by type contributes its type name directly.
                if (currentPart.getElementName() != null) {

                    // Le type est d?fini dans la partie, ? AXIS de retourner
                    // l'?l?ment qui correspond
                    DefinedElement element = (DefinedElement) symbolTable.getElement(currentPart.getElementName());

                    if ((element != null) && (element.getRefType() != null)) {
                        extractTypeEntriesFrom(qNameContainer, element.getRefType());
                    }
                } else if (currentPart.getTypeName() != null) {

                    qNameContainer.add(currentPart.getTypeName());

                }
            }

        }

        return qNameContainer;
    }

    /**
     * M?thode permettant de passer les informations d'initialisation
     * 
     * @param serviceInstanceDef
     *            Les informations d'initialisation
     * @throws JadeInitializationException
     *             En cas d'erreur lors de l'initialisation
     */
    @Override
    public void initialize(JadeServiceInstanceDef serviceInstanceDef) throws JadeInitializationException {

        // A missing instance definition, web service definition or server definition fails
        // initialization. An unreachable server only logs a warning and leaves no service.
        if (serviceInstanceDef != null) {

            if (serviceInstanceDef.getWebServiceDef() != null) {

                JadeWsServerDef serverDef = JadeApplicationServiceLocator.getServerDefinition(serviceInstanceDef
                        .getWebServiceDef().getServerName());

                if (serverDef != null) {

                    ArrayList rpcHandlerClasses = new ArrayList();

                    // Iteration des handlers de r?f?rence
                    Iterator it = serviceInstanceDef.getWebServiceDef().getRpcHandlers().iterator();
                    while (it.hasNext()) {
                        String handlerName = (String) it.next();

                        JadeWsRpcHandlerDef handlerDef = JadeApplicationServiceLocator
                                .getRpcHandlerDefinition(handlerName);

                        // Handler names with no RPC handler definition are skipped with a warning;
                        // the service is still created without them.
                        if (handlerDef != null) {
                            rpcHandlerClasses.add(handlerDef.getClassName());
                        } else {
                            JadeLogger
                                    .warn(this,
                                            PREFIX + " - Handler defined in web service definition as ("
                                                    + handlerName + ") is not defined as a rpc handler!");
                        }
                    }

                    try {
                        applicationServiceImpl = instanciateService(serverDef.getAddress(), serverDef.getHttpPort(),
                                serviceInstanceDef.getWebServiceDef().getWsdlEndPoint(), serviceInstanceDef
                                        .getWebServiceDef().getLocalPart(), serviceInstanceDef.getWebServiceDef()
                                        .getNamespaceURI(), serviceInstanceDef.getWebServiceDef().getPortDef()
                                        .getLocalPart(), getInterfaceImplClass(), rpcHandlerClasses);
                    } catch (JadeWebServiceConnectionException e) {
                        // A connection failure is not fatal, so the application can start before
                        // the J2EE server does. The service is simply not available.
                        JadeLogger.warn(this, PREFIX + " - J2EE server (" + serverDef.getAddress() + ":"
                                + serverDef.getHttpPort()
                                + ") is not actually running, it has to be started before using published web services!");
                    }
                } else {
                    throw new JadeInitializationException(PREFIX
                            + " - Unable to instanciate Axis Web Service implementation, server defininition for server ("
                            + serviceInstanceDef.getWebServiceDef().getServerName() + " defined!");
                }
            } else {
                throw new JadeInitializationException(PREFIX
                        + " - Unable to instanciate Axis Web Service implementation, no service definition defined!");
            }

        } else {
            throw new JadeInitializationException(PREFIX
                    + " - Unable to instanciate Axis Web Service implementation, no service instance definition defined!");
        }
    }

    /**
     * M?thode qui permet de cr?er une instance de service donn?e ? partir du nom du serveur d'application qui l'expose
     * (en local localhost donn), du port d'ecoute http, de l'uri du wsdl, du nom de la d?finition {targetNamespace,
     * localPart} du service et de son port
     * 
     * @param serverName
     *            Le nom du serveur d?ployant le service
     * @param httpPort
     *            Le port ecoutant le service
     * @param wsdlURI
     *            L'uri du wsdl (type : /services/EchoService?WSDL)
     * @param serviceLocalPart
     *            La partie locale du service dans le wsdl (name = "Service1" )
     * @param serviceTargetNamespace
     *            Le l'espace de nom cible du service
     * @param portName
     *            Le nom de la d?finion du port
     * @param interfaceServiceClass
     *            L'interface ? utiliser pour atteindre le serivce web
     * @param rpcHandlers
     *            La liste des handlers
     * @return Le service web accessible via l'interface java
     * @throws JadeInitializationException
     *             En cas d'erreur lors de l'initialisation
     */
    public JadeApplicationService instanciateService(String serverName, String httpPort, String wsdlURI,
            String serviceLocalPart, String serviceTargetNamespace, String portName, Class interfaceServiceClass,
            ArrayList rpcHandlers) throws JadeInitializationException, JadeWebServiceConnectionException {

        // Check the existence of the interface of the service
        if (interfaceServiceClass == null) {
            // Required arguments are checked before any network access; portName is not validated
            // here.
            throw new JadeInitializationException(
                    PREFIX
                            + " unable to instanciate service, the defined interface class passed is null!");
        }

        // Check that the server name that publishes the wsdl is defined
        if (JadeStringUtil.isEmpty(serverName)) {
            throw new JadeInitializationException(PREFIX + " unable to instanciate service("
                    + interfaceServiceClass.getName()
                    + "), the defined server name that publish the wsdl is not defined!");
        }

        // Check that the http port on which listens the server is defined
        if (JadeStringUtil.isEmpty(httpPort)) {
            throw new JadeInitializationException(PREFIX + " unable to instanciate service("
                    + interfaceServiceClass.getName()
                    + "), the defined http port on which listen the server that publish the wsdl is not defined!");
        }

        // Check that the uri that define the publication of the wsdl is defined
        if (JadeStringUtil.isEmpty(wsdlURI)) {
            throw new JadeInitializationException(PREFIX + " unable to instanciate service("
                    + interfaceServiceClass.getName()
                    + "), the defined wsdl uri that define the publication of the wsdl is not defined!");
        }

        // Check that the targetNamespace that define the service definition in
        // the wsdl
        if (JadeStringUtil.isEmpty(serviceTargetNamespace)) {
            throw new JadeInitializationException(PREFIX + " unable to instanciate service("
                    + interfaceServiceClass.getName()
                    + "), the defined service's targetNamspace that define the service definition in the wsdl is not defined!");
        }

        // Check that the localPart that define the service definition in the
        // wsdl
        if (JadeStringUtil.isEmpty(serviceLocalPart)) {
            throw new JadeInitializationException(PREFIX + " unable to instanciate service("
                    + interfaceServiceClass.getName()
                    + "), the defined service's localPart that define the service definition in the wsdl is not defined!");
        }

        String wsdlPublicationUri = "http://" + serverName + ":" + httpPort + wsdlURI;

        JadeLogger.info(this, "    - Start to instanciate service  (" + interfaceServiceClass.getName() + ")");
        JadeLogger.info(this, "    - Use WSDL (Web Service Definition Language) URI (" + wsdlPublicationUri + ")");

        Parser axisParser = getParser(wsdlPublicationUri);

        // Retrieve the defined names (QName) for the wsdl's web service
        // definition
        Service wsdlServiceDef = axisParser.getSymbolTable().getDefinition()
                .getService(new QName(serviceTargetNamespace, serviceLocalPart));

        if (wsdlServiceDef == null) {
            throw new JadeInitializationException(PREFIX + " unable to instanciate service("
                    + interfaceServiceClass.getName() + "), the service defined by QName (" + serviceLocalPart + ", "
                    + serviceTargetNamespace + ") doesn't exists in WSDL!");

        } else {

            Port port = wsdlServiceDef.getPort(portName);
            if (port == null) {
                throw new JadeInitializationException(PREFIX + " unable to instanciate service("
                        + interfaceServiceClass.getName() + "), the service defined by QName (" + serviceLocalPart
                        + ", " + serviceTargetNamespace + ") has no port defined by (" + portName + ")!");
            }

            // Operations are checked before entities, and both are checked before the proxy is
            // created, so any mismatch fails initialization before a service is returned.
            checkDeclaredMethods(axisParser, port, interfaceServiceClass);

            // This call fills entityContainer, which the registration loop below reads.
            checkDeclaredEntities(axisParser);

            // R?cup?ration de l'interface d'impl?mentation du service et
            // affectation des param?tres
            // Declare the way that Axis can get the service from here
            System.setProperty("javax.xml.rpc.ServiceFactory", "org.apache.axis.client.ServiceFactory");

            javax.xml.rpc.Service webService = null;

            try {

                webService = ServiceFactory.newInstance().createService(new URL(wsdlPublicationUri),
                        new QName(serviceTargetNamespace, serviceLocalPart));

            } catch (MalformedURLException e) {
                throw new JadeInitializationException(
                        "Axis web services factory is unable to instanciate application's service, Web Service Endpoint is not correctly formed for service ("
                                + serviceTargetNamespace + ":" + serviceLocalPart + ") !", e);
            } catch (ServiceException e) {
                throw new JadeInitializationException(
                        "Axis web services factory is unable to instanciate application's service, An exception was thrown during the service's instanciation ("
                                + serviceTargetNamespace + ":" + serviceLocalPart + ") !", e);
            }

            // Enregistrement des mod?les d'entr?e/sortie de l'application web
            // service rencontr?s dans la d?finition
            TypeMapping typeMapping = webService.getTypeMappingRegistry().createTypeMapping();

            Iterator entityIt = entityContainer.keySet().iterator();
            while (entityIt.hasNext()) {
                QName entityQName = (QName) entityIt.next();

                Class entityClass = (Class) entityContainer.get(entityQName);

                // Ajout de chaque mod?le dans le moteur d'ax?s
                typeMapping.register(entityClass, entityQName, new BeanSerializerFactory(entityClass, entityQName),
                        new BeanDeserializerFactory(entityClass, entityQName));
                JadeLogger.info(this, "      - Entity mapping registrement : QName ({" + entityQName.getNamespaceURI()
                        + "}" + entityQName.getLocalPart() + ") - Class (" + entityClass.getName() + ")");
            }

            // The collected mapping becomes the default for this service instance.
            webService.getTypeMappingRegistry().registerDefault(typeMapping);

            // R?cup?ration des gestionnaires de services et ajout des handlers
            HandlerRegistry hRegistry = webService.getHandlerRegistry();

            // Handlers are attached to the chain of the port QName
            // {serviceTargetNamespace}portName, the same QName used to obtain the proxy below.
            List handlerChain = hRegistry.getHandlerChain(new QName(serviceTargetNamespace, portName));

            // rpcHandlers must not be null. Handlers are added in list order, and a missing class
            // or empty name only logs a warning.
            for (int i = 0; i < rpcHandlers.size(); i++) {

                String handlerClassName = (String) rpcHandlers.get(i);

                if (!JadeStringUtil.isEmpty(handlerClassName)) {
                    try {
                        HandlerInfo handler = new HandlerInfo();
                        handler.setHandlerClass(Class.forName(handlerClassName));
                        handlerChain.add(handler);
                        JadeLogger.info(this, "      - Rpc handler registrement : Class (" + handlerClassName + ")");
                    } catch (ClassNotFoundException e) {
                        JadeLogger.warn(this, "    Axis web services factory warning, the handler (" + handlerClassName + ") for service ({"
                                + serviceTargetNamespace + "}" + serviceLocalPart
                                + ") is not in the classPath ! Exception : " + e.toString());
                    }
                } else {
                    JadeLogger.warn(this, "    Axis web services factory warning, an handler class for service ({"
                            + serviceTargetNamespace + "}" + serviceLocalPart + ") has no class defined !");
                }
            }

            try {
                // Recherche du port en fonction de la d?finition {Targetn?}
                // pour r?cup?rer le service web
                return ((JadeApplicationService) webService.getPort(new QName(serviceTargetNamespace, portName),
                        interfaceServiceClass));

            } catch (ServiceException e) {
                throw new JadeInitializationException(
                        "Axis web services factory is unable to instanciate application's service, An exception was thrown during the service port's instanciation ("
                                + serviceTargetNamespace + ":" + portName + ") !", e);
            }
        }
    }

    /**
     * True when the QName is one derived by getQNameFor from the framework model and search model
     * base classes, which are exempt from the bean accessor checks.
     */
    private boolean isJadeAbstractModelClass(QName name) {
        return (name.equals(getQNameFor(JadeAccessModel.class))
                || (name.equals(getQNameFor(JadeAbstractModel.class))
                        || name.equals(getQNameFor(JadeSimpleModel.class))
                        || name.equals(getQNameFor(JadeComplexModel.class)))
                || (name.equals(getQNameFor(JadeAbstractSearchModel.class))
                        || name.equals(getQNameFor(JadeSearchSimpleModel.class)) || name
                            .equals(getQNameFor(JadeSearchComplexModel.class))));
    }
}
