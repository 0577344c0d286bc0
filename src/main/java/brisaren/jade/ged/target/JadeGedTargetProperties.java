package brisaren.jade.ged.target;

/**
 * A set of constants used as property names. 
 * When sent to the GED target adapter, all the properties are contained in
 * a Properties instance as part of the request object. It is recommended to use a
 * constant defined by this class when it needs to be referenced by other code. 
 * 
 */
public final class JadeGedTargetProperties {

  /**
   * The type of action the target must perform. Possible values are:
   * <P>
   * <UL>
   * <LI> action.open.folder (to open a GED browser)
   * <LI> action.view.document (to view a document) 
   * <LI> action.create.index (to build an index file)
   * <LI> action.import (the adapter imports document to the GED)
   * <LI> action.propagate (the adapter propagates the GED document)
   * <LI> action.list.services (the adapter lists the GED services) 
   * <LI> action.list.documents (the adapter lists the GED documents types) 
   * <LI> action.list.documents.names (the adapter lists the GED documents names) 
   * </UL>
   * </P>
   *
   */
  public static final String ACTION = "action";
  
  /**
   * The following properties must be set along with the ACTION property
   * to properly inform the GED target adapter about the job it should do. 
   * 
   */
  public static final String ACTION_CREATE_INDEX = "action.create.index";
  /**
   * The adapter compares every action value case-insensitively; any value not listed here is
   * rejected as not supported.
   */
  public static final String ACTION_IMPORT = "action.import";
  public static final String ACTION_LIST_DOCUMENTS = "action.list.documents";
  public static final String ACTION_LIST_DOCUMENTS_NAMES = "action.list.documents.names";
  public static final String ACTION_LIST_SERVICES = "action.list.services";
  /**
   * This and ACTION_VIEW_DOCUMENT take the same path, the external call with its service
   * resolution, and differ only as seen by the concrete adapter.
   */
  public static final String ACTION_OPEN_FOLDER = "action.open.folder";
  /**
   * Returns a JadeGedCallDefinition in the reply, as the open and view actions do.
   */
  public static final String ACTION_PROPAGATE = "action.propagate";
  public static final String ACTION_VIEW_DOCUMENT = "action.view.document";
  
  /**
   * The property names to use for optional values. 
   * 
   */
  public static final String CREATION_DATE = "creation.date";
  public static final String CREATION_DATE_DMY = "creation.date.dmy";
  public static final String CREATION_DATE_YMD = "creation.date.ymd";
  public static final String CREATION_TIME = "creation.time";
  public static final String DESCRIPTION = "description";
  public static final String DESCRIPTION_1 = "description.1";
  public static final String DESCRIPTION_2 = "description.2";
  public static final String DESCRIPTION_3 = "description.3";
  public static final String DESCRIPTION_4 = "description.4";
  public static final String DOCUMENT_TYPE = "document.type";
  public static final String DOCUMENT_TYPE_NUMBER = "document.type.number";
  public static final String FILENAME = "filename";
  public static final String FOLDER_TYPE = "folder.type";
  public static final String GED_DOCUMENT_TYPE = "ged.document.type";
  public static final String IMPORT_FINAL = "import.final";
  /**
   * Same text as the adapter's own configuration key, which start() reads from the adapter's
   * configuration rather than from requests.
   */
  public static final String IMPORT_URL = "import.url";
  public static final String INDEX_KEY = "index.key";
  public static final String INDEX_TEXT = "index.text";
  public static final String IP_ADDRESS = "ip.address";
  public static final String KEYWORD_TYPE = "keyword.type";
 
  /**
   * This property is set to the service <code>name</code> attribute value in order to specify
   * which service must be used.
   * 
   */
  public static final String SERVICE = "service";
  public static final String SUBFOLDER_TYPE = "subfolder.type";

  /**
   * The TCP port value.
   * 
   */
  public static final String TCP_PORT = "tcp.port";

  /**
   * User login name for security
   */  
  public static final String USER = "user";

  /**
   * Class constructor (avoid instantiation)
   * 
   */
  private JadeGedTargetProperties() { 
  }

}
