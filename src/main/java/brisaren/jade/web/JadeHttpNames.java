/*
 * Collects the fixed strings the web layer uses as keys: action names, init-parameter names, JSP
 * page paths, request parameter names, request and session attribute keys, HTTP method names and
 * simple flag values. The class is final and its only constructor is private, so it is never
 * instantiated and only its static fields are read. In this code, JadeHttpUrl reads
 * REQUEST_ATTR_SERVLET to replace the path it derives from a request. JadeWebUtil stores and reads
 * the populated view bean under REQUEST_ATTR_VIEWBEAN.
 */
package brisaren.jade.web;

/**
 * names of the actions, init parameters, pages, request parameters and attributes used by the web layer
 *
 */
public final class JadeHttpNames {
    // actions
    public static final String ACTION_DISCONNECT = "jade.disconnect";
    /**
     * Action names all carry the "jade." prefix. Because these are compile-time constants, Java
     * inlines them into callers, so a changed value takes effect only after those callers are
     * recompiled.
     */
    public static final String ACTION_DOWNLOAD = "jade.download";
    public static final String ACTION_ERROR = "jade.error";
    public static final String ACTION_GOTO_HOME = "jade.goto.home";
    public static final String ACTION_HOLD = "jade.hold";
    public static final String ACTION_LOGIN = "jade.login";
    public static final String ACTION_MONITOR_SUMMARY = "jade.monitor.summary";
    public static final String ACTION_RELEASE = "jade.release";
    public static final String ACTION_UPLOAD_DONE = "jade.upload.done";
    public static final String ACTION_UPLOAD_LIST = "jade.upload.list";
    public static final String ACTION_UPLOAD_SELECT = "jade.upload.select";

    // HTTP attributes names
    public static final String HEADER_ACCEPT_LANGUAGE = "accept-language";

    // init parameters
    public static final String INIT_ACTION_ONLY = "action.only";
    /**
     * Init parameters are looked up by these exact keys, so renaming one leaves a value configured
     * under the old key unread.
     */
    public static final String INIT_ACTION_PARAM = "action.param";
    public static final String INIT_DEBUG = "debug";
    public static final String INIT_FILENAME = "filename";
    public static final String INIT_HOME_PAGE = "home.page";
    public static final String INIT_HOST = "host";
    public static final String INIT_JDBC_SCHEMA = "jdbc.schema";
    public static final String INIT_JDBC_URL = "jdbc.url";
    public static final String INIT_KEEP_URL = "keep.url";
    public static final String INIT_LOGIN_PAGE = "login.page";
    public static final String INIT_VERBOSE = "verbose";

    // JSP pages
    public static final String JSP_AVAILABLE = "jade/jadeServiceAvailable.jsp";
    /**
     * JSP paths have no leading slash, so they are relative to whatever base they are resolved
     * against.
     */
    public static final String JSP_ERROR = "jade/jadeError.jsp";
    public static final String JSP_UNAVAILABLE = "jade/jadeServiceUnavailable.jsp";

    // request parameters
    public static final String PARAM_ACTION = "jaction";
    /**
     * Request parameter names all start with "j". Renaming one breaks every form or link that
     * still sends the old name.
     */
    public static final String PARAM_DEBUG = "jdebug";
    public static final String PARAM_DESTINATION = "jdest";
    public static final String PARAM_DESTINATION2 = "jdest2";
    public static final String PARAM_LANGUAGE = "jlanguage";
    public static final String PARAM_PAGE = "jpage";
    public static final String PARAM_PASSWORD = "jpassword";
    public static final String PARAM_URI = "juri";
    public static final String PARAM_USER = "juser";

    // set as request attribute
    public static final String REQUEST_ATTR_SERVLET = "brisaren.jade.servlet";

    // set as request attribute
    public static final String REQUEST_ATTR_VIEWBEAN = "brisaren.jade.viewbean";

    // HTTP constants
    public static final String REQUEST_METHOD_GET = "GET";
    /**
     * HTTP method names are upper case, as they appear in the request line.
     */
    public static final String REQUEST_METHOD_POST = "POST";

    // set as session attribute
    public static final String SESSION_ATTR_CONTEXT = "brisaren.jade.context";

    // stored as session attribute
    public static final String SESSION_ATTR_ERRORS = "brisaren.jade.errors";

    // stored as session attribute
    public static final String SESSION_ATTR_INFOS = "brisaren.jade.infos";

    // set as session attribute
    public static final String SESSION_ATTR_LANGUAGE = "brisaren.jade.language";

    // set as session attribute
    public static final String SESSION_ATTR_VIEWBEAN = "brisaren.jade.viewbean";

    // stored as session attribute
    public static final String SESSION_ATTR_WARNINGS = "brisaren.jade.warnings";

    // simple value
    public static final String VALUE_FALSE = "false";

    // simple value
    public static final String VALUE_START = "start";

    // simple values
    public static final String VALUE_STOP = "stop";

    // simple value
    public static final String VALUE_TRUE = "true";

    /**
     * private constructor, the class only holds constants
     * 
     */
    private JadeHttpNames() {
    }
}
