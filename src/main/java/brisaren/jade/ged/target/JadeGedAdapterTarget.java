/*
 * Abstract base for a target adapter that turns GED requests into calls on subclass hooks. The
 * lifecycle runs in order: initialize reads the adapter's properties and its services and
 * documents from an XML definition node, start derives the import URLs, the simulation flag and
 * the service selection page, and invoke serves requests. invoke unwraps a JadeMBean carrying
 * Properties and dispatches on the action property either to the abstract call, createIndexFiles,
 * importDocument and propagate methods or to the listing methods, and wraps any result in a new
 * JadeMBean. shutdown, also reached through reset, clears the properties and services and resets
 * the started and simulation state, so initialize and start must run again before further use.
 */
package brisaren.jade.ged.target;

import brisaren.jade.client.util.JadeConversionUtil;
import brisaren.jade.client.util.JadeFilenameUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.client.util.JadeUtil;
import brisaren.jade.client.xml.JadeXmlReaderException;
import brisaren.jade.client.xml.JadeXmlUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeAbstractVerbose;
import brisaren.jade.common.JadeBusinessError;
import brisaren.jade.common.JadeException;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.common.JadeVerboseComponentsService;
import brisaren.jade.ged.message.JadeGedCallDefinition;
import brisaren.jade.ged.message.JadeGedCallType;
import brisaren.jade.ged.message.JadeGedDocument;
import brisaren.jade.ged.message.JadeGedIndexMapping;
import brisaren.jade.ged.message.JadeGedService;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.service.JadeMBean;
import brisaren.jade.service.JadeTargetAdapter;
import brisaren.jade.service.exception.JadeServiceActivatorException;
import brisaren.jade.service.exception.JadeServiceLocatorException;
import brisaren.jade.url.JadeUrlUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Target adapter for GED interaction.
 * <p>
 * The target receives a JadeMBean holding a Properties instance; its <code>action</code> property tells which task
 * must be performed (external call, index file creation, import, propagation or listing of services and documents).
 * </p>
 * 
 * @see     JadeTargetAdapter
 * @see     JadeGedTargetProperties
 * 
 */
public abstract class JadeGedAdapterTarget extends JadeAbstractVerbose implements JadeTargetAdapter {
  
  /**
   * Keys read from the adapter's property set, or element and attribute names matched
   * case-insensitively in the XML definition.
   */
  private static final String CLIENT_IMPORT_URL = "client.import.url";
  private static final String CONSULT = "consult";
  private static final String DEFAULT_SELECT_SERVICE_JSP = "common/ged/selectService.jsp";
  private static final String DOCUMENT = "document";
  private static final String DOCUMENTS = "documents";
  private static final String FOLDER = "folder";
  private static final String GED = "ged";
  private static final String IMPORT = "import";
  private static final String IMPORT_URL = "import.url";
  private static final String INDEX = "index";
  private static final String KEYWORD = "keyword";
  private static final String LENGTH = "length";
  private static final String NAME = "name";
  private static final String NUMERIC = "numeric";
  private static final String SELECT_SERVICE_JSP = "select.service.jsp";
  private static final String SERVICE = "service";
  private static final String SERVICES = "services";
  private static final String SIMULATE = "simulate";
  private static final String TEXT = "text";
  private static final String USE_DOCUMENT_DATE = "use.document.date";
  
  /**
   * Set by start only when not simulating, and falls back to importUrl when its own property is
   * blank.
   */
  private String clientImportUrl = "";
  /**
   * Keyed by application document type, so a second definition with the same type replaces the
   * first; HashMap iteration gives the listing methods no defined order.
   */
  private Map<String,JadeGedDocument> documents = new HashMap<>();
  /**
   * Stays empty until start runs in non-simulation mode; shutdown empties it again.
   */
  private String importUrl = "";
  private String name = "";
  /**
   * Replaced wholesale by initialize, and cleared in place by shutdown.
   */
  private Properties properties = new Properties();
  /**
   * Overwritten on every start, from the property or from this default.
   */
  private String selectServiceJsp = DEFAULT_SELECT_SERVICE_JSP;
  /**
   * A TreeMap keeps services sorted by name, which fixes the order of getServicesList; a duplicate
   * name replaces the earlier service.
   */
  private Map<String,JadeGedService> services = new TreeMap<>();
  /**
   * True only after start has run to its last line; shutdown sets it back to false.
   */
  private boolean serviceStarted = false;
  private boolean simulate = false;
  /**
   * Set during initialize from the use.document.date property.
   */
  private boolean useDocumentDate = false;

  /**
   * Calls the external GED service. The task to perform is based on the GED properties passed by the request.
   *
   * @see     brisaren.jade.ged.message.JadeGedCallDefinition
   * @see     brisaren.jade.ged.message.JadeGedCallType
   * @see     brisaren.jade.ged.target.JadeGedTargetProperties
   *
   * @exception   JadeException if a system failure occurs
   * @exception   JadeBusinessError if a business error occurs
   *
   * @param   request a Properties that contain the remote call informations and the GED properties
   * @return  a JadeGedCallDefinition containing the call done to the GED product
   */
  public abstract JadeGedCallDefinition call(Properties request) throws JadeException, JadeBusinessError;

  /**
   * @see brisaren.jade.service.JadeTargetAdapter#cancelShutdown()
   */
  @Override
  public void cancelShutdown() {
    // Nothing to do
  }

  /**
   * Creates the index files based on the GED properties passed by the request.
   *
   * @param   request a Properties that contain the remote call informations and the GED properties
   * @return  a List of Strings
   *
   * @exception   JadeException if a system failure occurs
   * @exception   JadeBusinessError if a business error occurs
   *
   */
  public abstract List<String> createIndexFiles(Properties request) throws JadeException, JadeBusinessError;

  /**
   * Calls the external service. When no service is given in the request, the only configured service is used; if
   * several services are configured, a call to the service selection page is returned instead.
   *
   * @param   request a Properties that contain the remote call informations and the GED properties
   * @return  a JadeGedCallDefinition containing the call to perform
   *
   * @exception   JadeException if a system failure occurs
   * @exception   JadeBusinessError if a business error occurs
   *
   */
  public final JadeGedCallDefinition externalCall(Properties request) throws JadeException, JadeBusinessError {

    // A blank service in the request triggers the default choice below; a non-blank one is passed
    // to call unchanged.
    if (JadeStringUtil.isBlank(request.getProperty(JadeGedTargetProperties.SERVICE))) {

      // With no configured service the request still goes to call, carrying an empty service value
      // that call implementations must accept. This mutates the caller's Properties.
      if (getServices().size() == 0) {
        request.setProperty(JadeGedTargetProperties.SERVICE, "");
      } else if (getServices().size() == 1) {
        // Only one service
        request.setProperty(JadeGedTargetProperties.SERVICE, ((JadeGedService)getServices().values().toArray()[0]).getName());
      } else {
        // Several services: let the user choose through the select service jsp
        JadeGedCallDefinition selectServiceUrl = new JadeGedCallDefinition();
        // With two or more services, no GED call is made; the URL returned points to the selection
        // page so the user can pick a service.
        selectServiceUrl.setType(JadeGedCallType.URL);
        String url = Jade.getInstance().getRootUrl() + getSelectServiceJsp();
        // The whole request, action included, is serialized into the query string so the selection
        // page can send it back with a chosen service.
        String params = JadeUtil.toUrlString(request);
        url += "?" + params;
        selectServiceUrl.setCommand(url);

        return selectServiceUrl;
      }

    }

    // The request may carry the service value written above, so call sees the service selected
    // here.
    return call(request);
  }
  
  public final String getClientImportUrl() {
    return clientImportUrl;
  }
  
  /**
   * Returns the indexes under the first child element named consult (any case); later consult
   * elements are ignored, and the result is an empty list when there is none or the list is null.
   */
  protected final List<JadeGedIndexMapping> getConsultationIndexes(NodeList list) {
    
    if (list == null) {
      return new LinkedList<>();
    }
    
    // Stops scanning at the first match, so only elements before the first consult child are
    // examined.
    for (int i = 0; i < list.getLength(); i++) {
      Node node = list.item(i);
      
      if (node == null) {
        continue;
      }
      
      Element currentElement;
      
      switch (node.getNodeType()) {
      
        case Node.ELEMENT_NODE:
            
            currentElement = (Element)node;
            
            if (currentElement.getNodeName().equalsIgnoreCase(CONSULT)) {
              return parseIndexes(currentElement.getChildNodes());
            }

          break;
      }
      
    }
    
    return new LinkedList<>();
    
  }
  
  /**
   * Returns the live map, so changes made through it affect later listing and lookup.
   */
  public final Map<String,JadeGedDocument> getDocuments() {
    return documents;
  }

  /**
   * Get configured documents types (returned in a list).
   *
   * @return  a List of JadeGedDocument
   *
   * @see     brisaren.jade.ged.message.JadeGedDocument
   */
  public final List<JadeGedDocument> getDocumentsList() {

    // Copies the values into a new list so callers can modify it without touching the map.
    List<JadeGedDocument> docs = new LinkedList<>();
    for (JadeGedDocument doc: getDocuments().values()) {
      docs.add(doc);
    }

    return docs;

  }

  /**
   * Get configured documents names (returned in a list).
   * <p>
   * Note: the length of the returned list will be the same as the length of the documents returned
   * by {@link #getDocumentsList()} method.
   * </p>
   *
   * @return  a List of Strings
   */
  public final List<String> getDocumentsNames() {

    // Builds the list from the map's keys, that is, the application document types used by
    // parseDocument.
    List<String> docs = new LinkedList<>();
    for (String name: getDocuments().keySet()) {
      docs.add(name);
    }

    return docs;

  }

  /**
   * Same scan as getConsultationIndexes, but for the first child element named import; empty list
   * when absent or null.
   */
  protected final List<JadeGedIndexMapping> getImportationIndexes(NodeList list) {
    
    if (list == null) {
      return new LinkedList<>();
    }

    for (int i = 0; i < list.getLength(); i++) {
      Node node = list.item(i);

      if (node == null) {
        continue;
      }

      Element currentElement;

      switch (node.getNodeType()) {

        case Node.ELEMENT_NODE:

            currentElement = (Element) node;

            if (currentElement.getNodeName().equalsIgnoreCase(IMPORT)) {
              return parseIndexes(currentElement.getChildNodes());
            }

          break;
      }

    }

    return new LinkedList<>();

  }
  
  /**
   * Empty in simulation mode or before start.
   */
  public final String getImportUrl() {
    return importUrl;
  }

  public final String getName() {
    return name;
  }
  
  /**
   * @see brisaren.jade.service.JadeTargetAdapter#getProperties()
   */
  @Override
  public final Properties getProperties() {
    // Returns the live Properties object, not a copy; shutdown clears this same instance.
    return properties;
  }
  
  public final String getSelectServiceJsp() {
    return selectServiceJsp;
  }
  
  public final Map<String,JadeGedService> getServices() {
    return services;
  }

  /**
   * Returned in service-name order because the backing map is a TreeMap.
   */
  public final List<JadeGedService> getServicesList() {
    List<JadeGedService> services = new LinkedList<>();
    for (JadeGedService service: getServices().values()) {
      services.add(service);
    }
    
    return services;
  }  
  
  /**
   * Appends the document's subdirectory to the import URL before normalizing. For example, an
   * import URL of /ged/in/ and subdirectory invoices gives /ged/in/invoices; a blank subdirectory
   * leaves the import URL alone. In simulation mode the import URL is empty.
   */
  public final String getUrlPath(JadeGedDocument document) {
    return JadeFilenameUtil.normalizePathRoot(getImportUrl()
                                              + (JadeStringUtil.isBlank(document.getSubdirectory())
                                                 ? "" : document.getSubdirectory()));
  }
  
  /**
   * Imports a document into the GED, based on the GED properties passed by the request.
   * If the method doesn't throw an exception, the import is considered successful.
   *
   * @param   request a Properties that contain the remote call informations and the GED properties
   *
   * @exception   JadeException if a system failure occurs
   * @exception   JadeBusinessError if a business error occurs
   *
   */
  public abstract void importDocument(Properties request) throws JadeException, JadeBusinessError;
  
  /**
   * @see brisaren.jade.service.JadeTargetAdapter#initialize(org.w3c.dom.Node)
   */
  @Override
  public void initialize(Node definition) throws JadeInitializationException {
    
    // A null definition leaves all defaults in place and parses no services or documents.
    if (definition == null) {
      return;
    }

    try {
      // Replaces any earlier properties; an XML reading failure becomes an initialization failure.
      properties = JadeXmlUtil.readNodeProperties(definition);

    } catch (JadeXmlReaderException e) {
      throw new JadeInitializationException(e);
    }
    
    // The adapter name is overwritten only when the property exists, so an absent name keeps the
    // previous value.
    String adapterName = getProperties().getProperty(NAME);

    if (adapterName != null) {
      setName(adapterName);
    }
    
    setVerbose(JadeStringUtil.toBoolean(getProperties().getProperty("verbose")));
    setDebug(JadeStringUtil.toBoolean(getProperties().getProperty("debug")));
    setUseDocumentDate(JadeStringUtil.toBoolean(getProperties().getProperty(USE_DOCUMENT_DATE)));
    

    // Logs every property except the services, documents, folder and keyword entries. Keys
    // containing password or pwd (any case) have their value fully masked; other values go through
    // hidePassword first.
    for (Map.Entry<Object,Object> entry: getProperties().entrySet()) {
      if (!entry.getKey().equals(SERVICES) && !entry.getKey().equals(DOCUMENTS)
          && !entry.getKey().equals(FOLDER) && !entry.getKey().equals(KEYWORD)) {

        if (!Jade.isSilent()) {
          if (!JadeStringUtil.contains((String)entry.getKey(), "password", true)
              && !JadeStringUtil.contains((String)entry.getKey(), "pwd", true)) {
            JadeLogger.info(this, "- " + entry.getKey() + "=" + JadeUrlUtil.hidePassword(entry.getValue().toString()));
          } else {
            JadeLogger.info(this, "- " + entry.getKey() + "=********");
          }
        }

      }
    }
    
    // Walks only direct children, and every services and documents element found adds to the same
    // maps, so repeated sections accumulate.
    NodeList childs = definition.getChildNodes();
    Element currentElement;

    for (int i = 0; i < childs.getLength(); i++) {

      Node currentNode = childs.item(i);

      if (currentNode == null) {
        continue;
      }

      switch (currentNode.getNodeType()) {

        case Node.ELEMENT_NODE:

            currentElement = (Element) currentNode;

            // STEP 1: Get services if any defined
            if (currentElement.getNodeName().equalsIgnoreCase(SERVICES)) {

              parseServices(currentElement.getChildNodes());

            } else if (currentElement.getNodeName().equalsIgnoreCase(DOCUMENTS)) {

              // STEP 2: Get documents if any defined
              parseDocuments(currentElement);

            }

          break;
      }

    }
    
  }

  @Override
  public final Serializable invoke(Serializable message) throws JadeServiceActivatorException {

    try {


      // Every failure thrown in this try block, including these runtime checks, reaches the catch
      // below and comes out as a JadeServiceActivatorException.
      if (message == null) {
        throw new NullPointerException("No message");
      }

      // JadeMBean expected
      if (!JadeMBean.class.isAssignableFrom(message.getClass())) {
        throw new ClassCastException("Expected " + JadeMBean.class.getName() + " but received "
            + message.getClass().getName());
      }

      JadeMBean request = (JadeMBean) message;

      // The request must name this base class exactly, not the concrete subclass; the reply, in
      // contrast, names the runtime subclass.
      if (!JadeGedAdapterTarget.class.getName().equals(request.getTargetClassName())) {
        throw new ClassCastException("JadeMBean.getTargetClassName() expected to return "
            + JadeGedAdapterTarget.class.getName() + " but returned " + request.getTargetClassName());
      }

      // Properties expected
      if (!Properties.class.isAssignableFrom(request.getObject().getClass())) {
        throw new ClassCastException("Expected message of type " + Properties.class.getName() + " but received "
            + request.getObject().getClass().getName());
      }

      Properties props = (Properties) request.getObject();

      String action = props.getProperty(JadeGedTargetProperties.ACTION);

      if (JadeStringUtil.isBlank(action)) {
        throw new JadeServiceActivatorException("No action to perform");
      }

      if (isVerbose()) {
        JadeLogger.info(this, "action is: " + action);
      }

      JadeMBean result = new JadeMBean();
      result.setTargetClassName(getClass().getName());

      // Actions are matched ignoring case; open-folder and view-document share the same path
      // through externalCall.
      if (action.equalsIgnoreCase(JadeGedTargetProperties.ACTION_OPEN_FOLDER)
          || action.equalsIgnoreCase(JadeGedTargetProperties.ACTION_VIEW_DOCUMENT)) {

        if (isVerbose()) {
          JadeLogger.info(this, "performing external call...");
        }

        JadeGedCallDefinition call = externalCall(props);

        if (isVerbose()) {
          JadeLogger.info(this, "external call performed");
        }

        result.storeObject(call);

      } else if (action.equalsIgnoreCase(JadeGedTargetProperties.ACTION_CREATE_INDEX)) {
        if (isVerbose()) {
          JadeLogger.info(this, "creating index file...");
        }

        List<String> indexFilesList = createIndexFiles(props);
        if (isVerbose()) {
          JadeLogger.info(this, "index file created");
        }
        result.storeObject(indexFilesList);

      } else if (action.equalsIgnoreCase(JadeGedTargetProperties.ACTION_IMPORT)) {

        if (isVerbose()) {
          JadeLogger.info(this, "importing document...");
        }

        // Import stores nothing in the result; returning without an exception is the success
        // signal, and the caller gets an empty JadeMBean.
        importDocument(props);

        if (isVerbose()) {
          JadeLogger.info(this, "document imported");
        }

      } else if (action.equalsIgnoreCase(JadeGedTargetProperties.ACTION_PROPAGATE)) {

        if (isVerbose()) {
          JadeLogger.info(this, "propagating data...");
        }

        JadeGedCallDefinition call = propagate(props);

        if (isVerbose()) {
          JadeLogger.info(this, "data propagated");
        }

        result.storeObject(call);

      } else if (action.equalsIgnoreCase(JadeGedTargetProperties.ACTION_LIST_SERVICES)) {

        if (isVerbose()) {
          JadeLogger.info(this, "looking for services list...");
        }

        List<JadeGedService> list = getServicesList();

        if (isVerbose()) {
          JadeLogger.info(this, "services list found:" + JadeConversionUtil.toLogString(list));
        }
        
        result.storeObject(list);

      } else if (action.equalsIgnoreCase(JadeGedTargetProperties.ACTION_LIST_DOCUMENTS)) {

        if (isVerbose()) {
          JadeLogger.info(this, "looking for documents list...");
        }

        List<JadeGedDocument> list = getDocumentsList();

        if (isVerbose()) {
          JadeLogger.info(this, "documents list found:" + JadeConversionUtil.toLogString(list));
        }

        result.storeObject(list);

      } else if (action.equalsIgnoreCase(JadeGedTargetProperties.ACTION_LIST_DOCUMENTS_NAMES)) {

        if (isVerbose()) {
          JadeLogger.info(this, "looking for documents names...");
        }

        List<String> list = getDocumentsNames();

        if (isVerbose()) {
          JadeLogger.info(this, "documents names found:" + JadeConversionUtil.toLogString(list));
        }

        result.storeObject(list);

      } else {
        // An action that matches no branch fails before any result is returned.
        throw new JadeServiceActivatorException("Action '" + action + "' not supported");
      }

      return result;

    } catch (Exception e) {

      if (isVerbose()) {
        JadeLogger.warn(this, "invocation failed (see stack trace below)");
        e.printStackTrace();
      }

      if (JadeServiceActivatorException.class.isAssignableFrom(e.getClass())) {
        throw (JadeServiceActivatorException) e;
      }
      throw new JadeServiceActivatorException(e);
    }

  }
  
  /**
   * @see brisaren.jade.service.JadeTargetAdapter#isLocal()
   */
  @Override
  public boolean isLocal() throws JadeServiceLocatorException {
    // This adapter always reports itself as local.
    return true;
  }
  
  @Override
  public final boolean isServiceStarted() {
    return serviceStarted;
  } 
  
  public final boolean isSimulate() {
    return simulate;
  }
  
  public final boolean isUseDocumentDate() {
    return useDocumentDate;
  }
  
  /**
   * Lets JadeGedDocument configure itself from the node, stores it under its application document
   * type and returns that type for logging. A null node returns null and stores nothing.
   */
  protected final String parseDocument(Node definition) throws JadeInitializationException {

    if (definition == null) {
      return null;
    }

    JadeGedDocument document = new JadeGedDocument();
    document.initialize(definition);

    getDocuments().put(document.getApplicationDocumentType(), document);

    return document.getApplicationDocumentType();
  }
  
  /**
   * Only direct children named document are read; other elements and text nodes are skipped.
   */
  protected final void parseDocuments(Node definition) throws JadeInitializationException {

    if (definition == null) {
      return;
    }

    NodeList list = definition.getChildNodes();
    Element currentElement;

    for (int i = 0; i < list.getLength(); i++) {
      Node currentNode = list.item(i);
      
      if (currentNode == null) {
        continue;
      }
      
      switch (currentNode.getNodeType()) {
      
        case Node.ELEMENT_NODE:
            
            currentElement = (Element) currentNode;
            
            if (currentElement.getNodeName().equalsIgnoreCase(DOCUMENT)) {
              
              String document = parseDocument(currentElement);
              
              if (!Jade.isSilent()) {
                JadeLogger.info(this, "      - document definition added: " + document);
              }
              
            }

          break;
      }
      
    }

  }
  
  /**
   * Builds one mapping per index child with a non-blank name attribute. For example, an index
   * element with name ref, numeric true, length 10 and text CLIENT_REF gives mapping CLIENT_REF,
   * numeric true, length 10. An empty element gives mapping "", and missing numeric or length
   * attributes default to false and 0. An index without a name is logged as a warning and skipped.
   */
  protected final List<JadeGedIndexMapping> parseIndexes(NodeList nodes) {

    List<JadeGedIndexMapping> indexes = new LinkedList<>();

    if (nodes == null) {
      return indexes;
    }

    for (int i = 0; i < nodes.getLength(); i++) {
      Node node = nodes.item(i);
      
      if (node == null) {
        continue;
      }
      
      Element currentElement;
      
      switch (node.getNodeType()) {
      
        case Node.ELEMENT_NODE:
            
            currentElement = (Element) node;
            
            if (currentElement.getNodeName().equalsIgnoreCase(INDEX)) {
              
              String indexName = currentElement.getAttribute(NAME);

              if (!JadeStringUtil.isBlank(indexName)) {

                String mapping = null;

                // The mapping is the value of the first child node only, so text split across
                // several child nodes is cut at the first one.
                if (currentElement.getFirstChild() != null) {
                  mapping = currentElement.getFirstChild().getNodeValue();
                } else {
                  mapping = "";
                }

                boolean numeric = JadeStringUtil
                    .parseBoolean(currentElement.getAttribute(NUMERIC), false);

                JadeGedIndexMapping index = new JadeGedIndexMapping(indexName, mapping, numeric);
                index.setLength(JadeStringUtil.parseInt(currentElement.getAttribute(LENGTH), 0));
                indexes.add(index);
                
                if (!Jade.isSilent()) {
                  JadeLogger.info(this, "      - index added: " + index.getName() + " -> "
                      + index.getMapping());
                }

              } else {
                JadeLogger.warn(this, "      - missing index name");
              }
              
            }
          break;
      }
      
    }
    
    return indexes;

  }
  
  /**
   * Each service element yields a JadeGedService built from its name, text and ged attributes;
   * under DOM rules a missing attribute reads as an empty string. The service is stored before its
   * indexes are set, and the map holds that same object, so the later setters still apply.
   */
  protected final void parseServices(NodeList services) {
    
    if (services == null) {
      return;
    }
    
    for (int i = 0; i < services.getLength(); i++) {
      Node node = services.item(i);
      
      if (node == null) {
        continue;
      }
      
      Element currentElement;
      
      switch (node.getNodeType()) {
      
        case Node.ELEMENT_NODE:
            
            currentElement = (Element) node;
            
            if (currentElement.getNodeName().equalsIgnoreCase(SERVICE)) {
              
              String serviceName = currentElement.getAttribute(NAME);
              String serviceText = currentElement.getAttribute(TEXT);
              String serviceGed = currentElement.getAttribute(GED);
              
              JadeGedService service = new JadeGedService(serviceName, serviceText, serviceGed);
              getServices().put(service.getName(), service);
              
              if (!Jade.isSilent()) {
                JadeLogger.info(this, "      - service added: " + service.getName()
                    + " (" + TEXT + "=" + service.getText() + " - " + GED + "=" + service.getGed() + ")");
              }
              
              // Index children placed directly under the service act as the fallback for both
              // consultation and importation.
              List<JadeGedIndexMapping> rootIndexes = parseIndexes(currentElement.getChildNodes());
              List<JadeGedIndexMapping> consultationIndexes = getConsultationIndexes(currentElement.getChildNodes());
              List<JadeGedIndexMapping> importationIndexes = getImportationIndexes(currentElement.getChildNodes());
              
              // A non-empty consult or import section takes precedence. A service with only direct
              // index children gives the same list object to both setters; a service with a
              // consult section but no import section uses the consult indexes for consultation
              // and the direct ones for importation.
              if (consultationIndexes.size() > 0) {
                service.setConsultationIndexes(consultationIndexes);
              } else {
                service.setConsultationIndexes(rootIndexes);
              }
              
              if (importationIndexes.size() > 0) {
                service.setImportationIndexes(importationIndexes);
              } else {
                service.setImportationIndexes(rootIndexes);
              }
              
            }
          break;
      }
      
    }
    
  }

  /**
   * Returns null and keeps no shutdown state.
   */
  @Override
  public String prepareForShutdown() {
    // Nothing to do
    return null;
  }

  /**
   * Propagates data to the GED, based on the GED properties passed by the request.
   *
   * @param   request a Properties that contain the remote call informations and the GED properties
   * @return  a JadeGedCallDefinition containing the call done to the GED product
   *
   * @exception   JadeException if a system failure occurs
   * @exception   JadeBusinessError if a business error occurs
   *
   */
  public abstract JadeGedCallDefinition propagate(Properties request) throws JadeException, JadeBusinessError;

  @Override
  public final void reset() {
    // Reset is a full shutdown, so the adapter must be initialized and started again afterwards.
    shutdown();
  }

  protected final void setName(String name) {
    this.name = name;
  }

  protected final void setUseDocumentDate(boolean use) {
    useDocumentDate = use;
  }

  @Override
  public void shutdown() {
    // Undoes the registration made by start, then clears the shared properties and services in
    // place.
    JadeVerboseComponentsService.getInstance().unregisterComponent(this);
    getProperties().clear();
    getServices().clear();
    simulate = false;
    importUrl = "";
    serviceStarted = false;
  }
  
  @Override
  public void start() throws JadeInitializationException {

    // Registration comes first so the adapter is known to the verbose components service even if a
    // later step throws.
    JadeVerboseComponentsService.getInstance().registerComponent(this);
    
    String simulateString = getProperties().getProperty(SIMULATE);
    
    // Simulation is on only when the property equals true, ignoring case; any other value, or
    // none, selects real mode and reads the import URLs.
    if (!JadeStringUtil.isBlank(simulateString) && simulateString.equalsIgnoreCase("true")) {
      simulate = true;
      
      if (!Jade.isSilent()) {
        JadeLogger.info(this, "    - simulation mode only");
      }
    } else {
      importUrl = JadeFilenameUtil.normalizePathRoot(getProperties().getProperty(IMPORT_URL));

      // Log only when not silent
      if (!Jade.isSilent()) {
        JadeLogger.info(this, "    - import.url=" + JadeUrlUtil.hidePassword(getImportUrl()));
      }
      
      // Normalized the same way as the import URL; a blank result falls back to the import URL, so
      // clients default to the server-side location.
      clientImportUrl = JadeFilenameUtil.normalizePathRoot(getProperties().getProperty(CLIENT_IMPORT_URL));
      
      if (JadeStringUtil.isBlank(getClientImportUrl())) {
        clientImportUrl = getImportUrl();
      }
      
      // Log only when not silent
      if (!Jade.isSilent()) {
        JadeLogger.info(this, "    - client.import.url=" + JadeUrlUtil.hidePassword(getClientImportUrl()));
      }
    }
    
    // Read on every start; without the property the default page is used.
    selectServiceJsp = JadeFilenameUtil.normalizePathComponents(getProperties()
                                                                .getProperty(SELECT_SERVICE_JSP, DEFAULT_SELECT_SERVICE_JSP));

    if (!Jade.isSilent()) {
      JadeLogger.info(this, "    - select.service.jsp=" + getSelectServiceJsp());
    }
    
    // Set last, so the adapter reports started only when every step above has finished without
    // throwing.
    serviceStarted = true;
  }

  @Override
  public final String toString() {
    // Wraps the name in double quotes; with no name configured this yields just the two quotes.
    return "\"" + getName() + "\"";
  }
  
}
