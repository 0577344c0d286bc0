package brisaren.jade.jaxb;

import com.sun.org.apache.xml.internal.resolver.Catalog;
import com.sun.org.apache.xml.internal.resolver.CatalogException;
import com.sun.org.apache.xml.internal.resolver.CatalogManager;
import com.sun.org.apache.xml.internal.resolver.tools.CatalogResolver;
import com.sun.tools.xjc.reader.xmlschema.parser.LSInputSAXWrapper;

import brisaren.jade.client.util.JadeFilenameUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.Jade;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.util.LinkedList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.ValidationEvent;
import javax.xml.bind.ValidationEventHandler;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.ls.LSInput;
import org.w3c.dom.ls.LSResourceResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Services liés à JAXB. <br>
 * Permet de marshaller et unmarshaller des class générées par JAXB avec une validation XSD automatique en utilisant un catalog des schemas.
 */
public class JAXBServices {

    /**
     * Collects every validation event instead of stopping at the first one. getMarshaller and
     * getUnmarshaller give each instance its own handler, so events from one call never mix with
     * another's. The marshal and unmarshal methods cast getEventHandler() back to this type, so
     * nothing else may replace it.
     */
    private class JAXBValidationEventHandler implements ValidationEventHandler {

        List<ValidationEvent> events = new LinkedList<ValidationEvent>();
        boolean hasErrors = false;

        @Override
        public boolean handleEvent(ValidationEvent event) {
            events.add(event);
            if ((event.getSeverity() == ValidationEvent.ERROR) || (event.getSeverity() == ValidationEvent.FATAL_ERROR)) {
                hasErrors = true;
            }
            // Returning true tells JAXB to go on after each event, so the whole document is
            // processed and all events are gathered before checkValidationErrors decides.
            return true;
        }
    }

    private static JAXBServices singleton = null;
    private static final String VALIDATION_ERROR = "XML validation error (see attached validation events)";
    private static final String VALIDATION_WARNING = "XML validation warning (see attached validation events)";

    /**
     * Runs after marshal/unmarshal has finished. No events means no exception. Any ERROR or
     * FATAL_ERROR always throws JAXBValidationError. Warnings alone throw only when errorOnWarning
     * is set. The exception carries the handler's full event list, warnings included.
     */
    private static void checkValidationErrors(JAXBValidationEventHandler eventHandler, boolean errorOnWarning)
            throws JAXBValidationError, JAXBValidationWarning {
        if (eventHandler.events.size() > 0) {
            if (eventHandler.hasErrors) {
                throw new JAXBValidationError(VALIDATION_ERROR, eventHandler.events);
            } else if (errorOnWarning) {
                throw new JAXBValidationWarning(VALIDATION_WARNING, eventHandler.events);
            }
        }
    }

    /**
     * init runs only once, when the instance is first created. If it fails, the exception is only
     * printed and the same instance is returned from then on, with whatever fields init managed to
     * set.
     */
    public static JAXBServices getInstance() {
        if (JAXBServices.singleton == null) {
            synchronized (JAXBServices.class) {
                if (JAXBServices.singleton == null) {
                    JAXBServices.singleton = new JAXBServices();
                    try {
                        JAXBServices.singleton.init();
                    } catch (Exception e) {
                        System.out.println(e);
                    }
                }
            }

        }
        return JAXBServices.singleton;
    }

    // initialisation statique au chargement de la classe
    static {
        // Creating the instance here means jaxb-context.txt and catalog.xml are read when the
        // class is loaded, not on the first marshal or unmarshal.
        JAXBServices.getInstance();
    }

    private final Class<?> getXmlClass(Class<?> type) {
        if (type == null) {
            return null;
        }
        Annotation annotation = type.getAnnotation(XmlRootElement.class);
        XmlRootElement xmlRootElement = (XmlRootElement) annotation;
        if ((xmlRootElement != null) && (xmlRootElement.namespace() != null)
                && (xmlRootElement.namespace().length() > 0)) {
            return type;
        } else {
            annotation = type.getAnnotation(XmlType.class);
            XmlType xmlType = (XmlType) annotation;
            if ((xmlType != null) && (xmlType.namespace() != null) && (xmlType.namespace().length() > 0)) {
                return type;
            } else {
                return getXmlClass(type.getSuperclass());
            }
        }
    }

    /**
     * Recherche les class enfants (via getters) qui possèdent un namespace (et les eventuels superclass)
     * 
     * @param element
     * @param root
     * @return class trouvées
     */
    private final List<Class<?>> findClasses(Object element, boolean root) {
        List<Class<?>> classes = new LinkedList<Class<?>>();
        if (element == null) {
            throw new NullPointerException("The class cannot be null");
        }
        if (root) {
            if (JAXBElement.class.isAssignableFrom(element.getClass())) {
                // The JAXBElement wrapper is replaced by its value, so reflection and the context
                // both work on the bound class and not on the wrapper.
                element = ((JAXBElement<?>) element).getValue();
            }
            classes.add(element.getClass());
        }
        // Every public no-arg "get" method is invoked, so getters must have no side effects. Only
        // values whose runtime class carries @XmlType are followed. Collections and plain values
        // are not descended into, so classes reachable only through them must be passed as
        // additionalClasses.
        Method[] methods = element.getClass().getMethods();
        for (int i = 0; i < methods.length; i++) {
            Method method = methods[i];
            if (JadeStringUtil.startsWith(method.getName(), "get") && (method.getParameterTypes().length == 0)) {
                try {
                    Object returnObject = method.invoke(element);
                    if (returnObject != null) {
                        Annotation annotation = returnObject.getClass().getAnnotation(XmlType.class);
                        if (annotation != null) {
                            XmlType xmlType = (XmlType) annotation;
                            if ((xmlType != null) && (xmlType.namespace() != null)
                                    && (xmlType.namespace().length() > 0) && !JadeStringUtil.isBlank(xmlType.name())) {

                                // The class found may be a superclass of the returned value,
                                // namely the one whose namespace leads to a schema in the catalog.
                                Class<?> type = getXmlClass(returnObject.getClass());
                                if ((type != null) && !classes.contains(type)) {
                                    // Classes are inserted at the front and duplicates are
                                    // skipped. The root class added first therefore ends up last
                                    // in the list.
                                    classes.add(0, type);
                                }
                            }
                            // Recursion also happens for types with a blank @XmlType name
                            // (anonymous types). They are not added themselves, but their children
                            // still are.
                            List<Class<?>> childClasses = findClasses(returnObject, false);
                            for (Class<?> child : childClasses) {
                                if (!classes.contains(child)) {
                                    classes.add(0, child);
                                }
                            }
                        }
                    }
                } catch (InvocationTargetException e) {
                    // nothing to do
                } catch (IllegalAccessException e) {
                    // nothing to do
                }
            }
        }
        return classes;
    }

    /**
     * Obtenir un marshaller pour la JAXB class fragment. Le fragment permet d'omettre la déclaration XML
     * 
     * @param additionalClasses classes ajoutées au contexte eventuellement pas reconnues automatiquement
     * @return le marshaller configuré pour les fragments XML
     * @throws JAXBException
     * @throws SAXException si erreur de parsing dans la liste des schemas (catalog.xml)
     * @throws MalformedURLException
     * @throws IOException
     */
    public final Marshaller getFragmentMarshaller(Class<?>... additionalClasses) throws JAXBException, SAXException,
            MalformedURLException, IOException {
        // Unlike getMarshaller, no event handler is set here and the schema is always applied. If
        // no classes are given, getSchema returns null and no validation takes place.
        JAXBContext context = JAXBContext.newInstance(additionalClasses);
        Marshaller marshaller = context.createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        // JAXB_FRAGMENT makes the marshaller leave out the XML declaration, so the output can be
        // embedded in another document.
        marshaller.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.TRUE);
        marshaller.setSchema(getSchema(additionalClasses));
        return marshaller;
    }

    /**
     * Obtenir un marshaller pour un JaxbElement
     * 
     * @param jaxbElement l'objet à marshaller (obligatoire)
     * @param validateSchema si true, le schema de l'objet et tous les schemas importés sont automatiquements chargés
     *            depuis le catalog.xml
     * @param additionalClasses classes ajoutées au contexte eventuellement pas reconnues automatiquement
     * @return le marshaller
     * @throws JAXBException
     * @throws SAXException si erreur de parsing dans la liste des schemas (catalog.xml)
     * @throws MalformedURLException
     * @throws IOException
     */
    private final Marshaller getMarshaller(Object jaxbElement, boolean validateSchema, Class<?>... additionalClasses)
            throws JAXBException, SAXException, MalformedURLException, IOException {
        if (jaxbElement == null) {
            throw new NullPointerException("Cannot marshal NULL");
        }
        // Additional classes are prepended one by one. With (A, B) the list starts B, A, followed
        // by the discovered classes.
        List<Class<?>> classes = findClasses(jaxbElement, true);
        if ((additionalClasses != null) && (additionalClasses.length > 0) && (additionalClasses != null)) {
            for (int i = 0; i < additionalClasses.length; i++) {
                classes.add(0, additionalClasses[i]);
            }
        }
        // The same array feeds both the context and getSchema, so each schema source lines up with
        // a class of the context.
        Class<?>[] classesArray = new Class[classes.size()];
        int i = 0;
        for (Class<?> clazz : classes) {
            classesArray[i++] = clazz;
        }
        JAXBContext context = JAXBContext.newInstance(classesArray);
        Marshaller marshaller = context.createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        if (validateSchema) {
            // With validation on, every class in the array needs its own non-empty @XmlRootElement
            // or @XmlType namespace that the catalog can resolve. getSchema does not walk
            // superclasses and throws a NullPointerException otherwise.
            marshaller.setSchema(getSchema(classesArray));
        }
        marshaller.setEventHandler(new JAXBValidationEventHandler());
        return marshaller;
    }

    /**
     * Builds one schema source per class, looked up by namespace as a public id in the catalog.
     * Imports inside those schemas go through the resource resolver set in init. An empty or null
     * array gives null, and setSchema(null) turns validation off.
     */
    private final Schema getSchema(Class<?>... classes) throws MalformedURLException, IOException, SAXException {
        if ((classes == null) || (classes.length == 0)) {
            return null;
        }
        Source[] schemas = new Source[classes.length];
        for (int i = 0; i < classes.length; i++) {
            String source = null;
            Annotation annotation = classes[i].getAnnotation(XmlRootElement.class);
            XmlRootElement xmlRootElement = (XmlRootElement) annotation;
            if ((xmlRootElement != null) && (xmlRootElement.namespace() != null)
                    && (xmlRootElement.namespace().length() > 0)) {
                source = catalog.resolvePublic(xmlRootElement.namespace(), null);
            } else {
                annotation = classes[i].getAnnotation(XmlType.class);
                XmlType xmlType = (XmlType) annotation;
                if ((xmlType != null) && (xmlType.namespace() != null) && (xmlType.namespace().length() > 0)) {
                    source = catalog.resolvePublic(xmlType.namespace(), null);
                }
            }
            if (source == null) {
                throw new NullPointerException("Namespace not found in @XmlRootElement or @XmlType for type "
                        + classes[i].getName());
            }
            // Keeps the resolved URI from the position where "/xcatalog" would start in the
            // catalog base, and loads it as a classpath resource. Example: with a 30-character
            // base, the first 21 characters are dropped. This holds only if the resolved URI
            // begins with the same prefix as the base.
            source = source.substring(catalog.getCurrentBase().length() - "/xcatalog".length());
            schemas[i] = new StreamSource(JAXBServices.class.getResourceAsStream(source));
        }
        return schemaFactory.newSchema(schemas);
    }

    /**
     * Obtenir un unmarshaller pour un JaxbElement
     * 
     * @param validateSchema si true, le schema de l'objet et tous les schemas importés sont automatiquements chargés
     *            depuis le catalog.xml
     * @param classes classes ajoutées au contexte eventuellement pas reconnues automatiquement
     * @return l'unmarshaller avec schema et context configuré si classes fourni, le context global sinon
     * @throws JAXBException
     * @throws SAXException si erreur de parsing dans la liste des schemas (catalog.xml)
     * @throws MalformedURLException
     * @throws IOException
     */
    private final Unmarshaller getUnmarshaller(boolean validateSchema, Class<?>... classes) throws JAXBException,
            SAXException, MalformedURLException, IOException {
        Unmarshaller unmarshaller = null;
        // Without classes the shared context built from jaxb-context.txt is used. getSchema then
        // returns null, so no validation happens even when validateSchema is true.
        if ((classes == null) || (classes.length == 0)) {
            unmarshaller = fullContext.createUnmarshaller();
        } else {
            JAXBContext context = JAXBContext.newInstance(classes);
            unmarshaller = context.createUnmarshaller();
        }
        // The handler is installed even without a schema, but events are only checked when
        // validateSchema is true.
        unmarshaller.setEventHandler(new JAXBValidationEventHandler());
        if (validateSchema) {
            unmarshaller.setSchema(getSchema(classes));
        }
        return unmarshaller;
    }

    /**
     * Order matters. The schema factory must exist before its resolver is set, and the catalog
     * must be parsed before either getSchema or the resolver can look anything up.
     */
    private final void init() throws IOException, JAXBException, SAXException, CatalogException {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(
                    JAXBServices.class.getResourceAsStream(JAXBServices.JAXB_CONTEXT)));
            // Only the first line is read. It is handed to JAXBContext.newInstance(String) as a
            // context path, that is, colon-separated package names.
            String packages = reader.readLine();
            fullContext = JAXBContext.newInstance(packages);
            schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
            // Must be set before the CatalogResolver is created, since the resolver takes the
            // static manager. This lets catalog setup go on without a CatalogManager.properties
            // file.
            CatalogManager.getStaticManager().setIgnoreMissingProperties(true);
            CatalogResolver resolver = new CatalogResolver();
            catalog = resolver.getCatalog();
            // The catalog is read from the classpath, which is why getSchema also loads the
            // resolved schemas through getResourceAsStream.
            catalog.parseCatalog("application/xml",
                    JAXBServices.class.getResourceAsStream(JAXBServices.CATALOG));
            schemaFactory.setResourceResolver(new LSResourceResolver() {
                @Override
                public LSInput resolveResource(String type, String namespaceURI, String publicId, String systemId,
                        String baseURI) {
                    // Schema imports often give only a namespace. Using it as the public id makes
                    // the lookup use the same key as getSchema.
                    if (publicId == null) {
                        publicId = namespaceURI;
                    }
                    try {
                        String resolved = catalog.resolveEntity(null, publicId, systemId);
                        if (resolved == null) {
                            return null;
                        }
                        return new LSInputSAXWrapper(new InputSource(resolved));
                    } catch (IOException e) {
                        // Returning null lets the schema factory fall back to its default
                        // resolution of the reference.
                        return null;
                    }
                }
            });
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    // ne rien faire
                }
            }
        }
    }

    /**
     * Méthode convenience pour marshaller un objet JAXB de manière à écrire le xml dans un fichier dans le dossier de persistance. Le nom du fichier contient
     * un identifiant unique. Les éventuelles classes additionnelles sont forcées dans le contexte JAXB.
     * 
     * @param jaxbElement l'objet à marshaller (obligatoire)
     * @param validateSchema si true, le schema de l'objet et tous les schemas importés sont automatiquements chargés depuis le catalog.xml
     * @param errorOnWarning si true, les warnings remontent comme exception
     * @param additionalClasses classes ajoutées au contexte eventuellement pas reconnues automatiquement
     * @return le nom du fichier utilisé
     * @throws JAXBException
     * @throws SAXException si erreur de parsing dans la liste des schemas (catalog.xml)
     * @throws MalformedURLException
     * @throws IOException
     * @throws JAXBValidationError l'objet contient des erreurs de validation
     * @throws JAXBValidationWarning l'objet contient des warnings de validation
     */
    public final String marshal(Object jaxbElement, boolean validateSchema, boolean errorOnWarning,
            Class<?>... additionalClasses) throws JAXBException, SAXException, MalformedURLException, IOException,
            JAXBValidationError, JAXBValidationWarning {
        // The persistence directory and the suffixed name are joined without adding a separator.
        String filename = Jade.getInstance().getPersistenceDir()
                + JadeFilenameUtil.addFilenameSuffixUID(JAXBServices.MARSHALLED_XML);
        marshal(jaxbElement, filename, validateSchema, errorOnWarning, additionalClasses);
        return filename;
    }

    /**
     * Marshalle un objet JAXB en sortie dans un fichier
     * 
     * @param jaxbElement l'objet à marshaller (obligatoire)
     * @param file fichier de sortie (obligatoire)
     * @param validateSchema si true, le schema de l'objet et tous les schemas importés sont automatiquements chargés depuis le catalog.xml
     * @param errorOnWarning si true, les warnings remontent comme exception
     * @param additionalClasses classes ajoutées au contexte eventuellement pas reconnues automatiquement
     * @throws JAXBException
     * @throws SAXException si erreur de parsing dans la liste des schemas (catalog.xml)
     * @throws MalformedURLException
     * @throws IOException
     * @throws JAXBValidationError l'objet contient des erreurs de validation
     * @throws JAXBValidationWarning l'objet contient des warnings de validation
     */
    public final void marshal(Object jaxbElement, File file, boolean validateSchema, boolean errorOnWarning,
            Class<?>... additionalClasses) throws JAXBException, SAXException, MalformedURLException, IOException,
            JAXBValidationError, JAXBValidationWarning {
        Marshaller marshaller = getMarshaller(jaxbElement, validateSchema, additionalClasses);
        // Validation is checked only after writing. An invalid document is therefore already in
        // the file or stream when the exception is thrown.
        marshaller.marshal(jaxbElement, file);
        if (validateSchema) {
            checkValidationErrors((JAXBValidationEventHandler) marshaller.getEventHandler(), errorOnWarning);
        }
    }

    /**
     * Marshalle un objet JAXB en sortie dans un OutputStream
     * 
     * @param jaxbElement l'objet à marshaller (obligatoire)
     * @param os OutputStream de sortie (obligatoire)
     * @param validateSchema si true, le schema de l'objet et tous les schemas importés sont automatiquements chargés depuis le catalog.xml
     * @param errorOnWarning si true, les warnings remontent comme exception
     * @param additionalClasses classes ajoutées au contexte eventuellement pas reconnues automatiquement
     * @throws JAXBException
     * @throws SAXException si erreur de parsing dans la liste des schemas (catalog.xml)
     * @throws MalformedURLException
     * @throws IOException
     * @throws JAXBValidationError l'objet contient des erreurs de validation
     * @throws JAXBValidationWarning l'objet contient des warnings de validation
     */
    public final void marshal(Object jaxbElement, OutputStream os, boolean validateSchema, boolean errorOnWarning,
            Class<?>... additionalClasses) throws JAXBException, SAXException, MalformedURLException, IOException,
            JAXBValidationError, JAXBValidationWarning {
        Marshaller marshaller = getMarshaller(jaxbElement, validateSchema, additionalClasses);
        marshaller.marshal(jaxbElement, os);
        if (validateSchema) {
            checkValidationErrors((JAXBValidationEventHandler) marshaller.getEventHandler(), errorOnWarning);
        }
    }

    /**
     * Marshalle un objet JAXB en sortie dans un fichier
     * 
     * @param jaxbElement l'objet à marshaller (obligatoire)
     * @param filename nom du fichier en sortie (obligatoire)
     * @param validateSchema si true, le schema de l'objet et tous les schemas importés sont automatiquements chargés depuis le catalog.xml
     * @param errorOnWarning si true, les warnings remontent comme exception
     * @param additionalClasses classes ajoutées au contexte eventuellement pas reconnues automatiquement
     * @throws JAXBException
     * @throws SAXException si erreur de parsing dans la liste des schemas (catalog.xml)
     * @throws MalformedURLException
     * @throws IOException
     * @throws JAXBValidationError l'objet contient des erreurs de validation
     * @throws JAXBValidationWarning l'objet contient des warnings de validation
     */
    public final void marshal(Object jaxbElement, String filename, boolean validateSchema, boolean errorOnWarning,
            Class<?>... additionalClasses) throws JAXBException, SAXException, MalformedURLException, IOException,
            JAXBValidationError, JAXBValidationWarning {
        marshal(jaxbElement, new File(filename), validateSchema, errorOnWarning, additionalClasses);
    }

    /**
     * Marshalle un objet JAXB en sortie dans un writer
     * 
     * @param jaxbElement l'objet à marshaller (obligatoire)
     * @param writer Writer de sortie (obligatoire)
     * @param validateSchema si true, le schema de l'objet et tous les schemas importés sont automatiquements chargés depuis le catalog.xml
     * @param errorOnWarning si true, les warnings remontent comme exception
     * @param additionalClasses classes ajoutées au contexte eventuellement pas reconnues automatiquement
     * @throws JAXBException
     * @throws SAXException si erreur de parsing dans la liste des schemas (catalog.xml)
     * @throws MalformedURLException
     * @throws IOException
     * @throws JAXBValidationError l'objet contient des erreurs de validation
     * @throws JAXBValidationWarning l'objet contient des warnings de validation
     */
    public final void marshal(Object jaxbElement, Writer writer, boolean validateSchema, boolean errorOnWarning,
            Class<?>... additionalClasses) throws JAXBException, SAXException, MalformedURLException, IOException,
            JAXBValidationError, JAXBValidationWarning {
        Marshaller marshaller = getMarshaller(jaxbElement, validateSchema, additionalClasses);
        marshaller.marshal(jaxbElement, writer);
        if (validateSchema) {
            checkValidationErrors((JAXBValidationEventHandler) marshaller.getEventHandler(), errorOnWarning);
        }
    }

    /**
     * Unmarshaller depuis un fichier
     * 
     * @param file fichier XML source (obligatoire)
     * @param validateSchema si true, le schema de l'objet et tous les schemas importés sont automatiquements chargés depuis le catalog.xml
     * @param errorOnWarning si true, les warnings remontent comme exception
     * @param classes classes ajoutées au contexte eventuellement pas reconnues automatiquement
     * @return l'object unmarshallé
     * @throws JAXBException
     * @throws SAXException si erreur de parsing dans la liste des schemas (catalog.xml)
     * @throws MalformedURLException
     * @throws IOException
     * @throws JAXBValidationError l'objet contient des erreurs de validation
     * @throws JAXBValidationWarning l'objet contient des warnings de validation
     */
    public final Object unmarshal(File file, boolean validateSchema, boolean errorOnWarning, Class<?>... classes)
            throws JAXBException, SAXException, MalformedURLException, IOException, JAXBValidationError,
            JAXBValidationWarning {
        Unmarshaller unmarshaller = getUnmarshaller(validateSchema, classes);
        // The object is fully built before the check. On a validation exception it is not
        // returned.
        Object result = unmarshaller.unmarshal(file);
        if (validateSchema) {
            checkValidationErrors((JAXBValidationEventHandler) unmarshaller.getEventHandler(), errorOnWarning);
        }
        return result;
    }

    /**
     * Unmarshaller depuis un InpuStream
     * 
     * @param is InputStream source (obligatoire)
     * @param validateSchema si true, le schema de l'objet et tous les schemas importés sont automatiquements chargés depuis le catalog.xml
     * @param errorOnWarning si true, les warnings remontent comme exception
     * @param classes classes ajoutées au contexte eventuellement pas reconnues automatiquement
     * @return l'object unmarshallé
     * @throws JAXBException
     * @throws SAXException si erreur de parsing dans la liste des schemas (catalog.xml)
     * @throws MalformedURLException
     * @throws IOException
     * @throws JAXBValidationError l'objet contient des erreurs de validation
     * @throws JAXBValidationWarning l'objet contient des warnings de validation
     */
    public final Object unmarshal(InputStream is, boolean validateSchema, boolean errorOnWarning, Class<?>... classes)
            throws JAXBException, SAXException, MalformedURLException, IOException, JAXBValidationError,
            JAXBValidationWarning {
        Unmarshaller unmarshaller = getUnmarshaller(validateSchema, classes);
        Object result = unmarshaller.unmarshal(is);
        if (validateSchema) {
            checkValidationErrors((JAXBValidationEventHandler) unmarshaller.getEventHandler(), errorOnWarning);
        }
        return result;
    }

    /**
     * Unmarshaller depuis un Reader
     * 
     * @param reader source (obligatoire)
     * @param validateSchema si true, le schema de l'objet et tous les schemas importés sont automatiquements chargés depuis le catalog.xml
     * @param errorOnWarning si true, les warnings remontent comme exception
     * @param classes classes ajoutées au contexte eventuellement pas reconnues automatiquement
     * @return l'object unmarshallé
     * @throws JAXBException
     * @throws SAXException si erreur de parsing dans la liste des schemas (catalog.xml)
     * @throws MalformedURLException
     * @throws IOException
     * @throws JAXBValidationError l'objet contient des erreurs de validation
     * @throws JAXBValidationWarning l'objet contient des warnings de validation
     */
    public final Object unmarshal(Reader reader, boolean validateSchema, boolean errorOnWarning, Class<?>... classes)
            throws JAXBException, SAXException, MalformedURLException, IOException, JAXBValidationError,
            JAXBValidationWarning {
        Unmarshaller unmarshaller = getUnmarshaller(validateSchema, classes);
        Object result = unmarshaller.unmarshal(reader);
        if (validateSchema) {
            checkValidationErrors((JAXBValidationEventHandler) unmarshaller.getEventHandler(), errorOnWarning);
        }
        return result;
    }

    /**
     * Unmarshaller depuis un fichier
     * 
     * @param filename nom du fichier XML source (obligatoire)
     * @param validateSchema si true, le schema de l'objet et tous les schemas importés sont automatiquements chargés depuis le catalog.xml
     * @param errorOnWarning si true, les warnings remontent comme exception
     * @param classes classes ajoutées au contexte eventuellement pas reconnues automatiquement
     * @return l'object unmarshallé
     * @throws JAXBException
     * @throws SAXException si erreur de parsing dans la liste des schemas (catalog.xml)
     * @throws MalformedURLException
     * @throws IOException
     * @throws JAXBValidationError l'objet contient des erreurs de validation
     * @throws JAXBValidationWarning l'objet contient des warnings de validation
     */
    public final Object unmarshal(String filename, boolean validateSchema, boolean errorOnWarning,
            Class<?>... classes) throws JAXBException, SAXException, MalformedURLException, IOException,
            JAXBValidationError, JAXBValidationWarning {
        return unmarshal(new File(filename), validateSchema, errorOnWarning, classes);

    }

    private static final String MARSHALLED_XML = "marshalled.xml";
    private static final String CATALOG = "/catalog.xml";
    private static final String JAXB_CONTEXT = "/jaxb-context.txt";

    private Catalog catalog = null;
    private JAXBContext fullContext = null;

    private SchemaFactory schemaFactory = null;

}
