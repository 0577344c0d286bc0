/*
 * Receives JadeMBean requests over HTTP POST and runs them through the local service activator.
 * doPost checks "Brisaren-Request-Type", doBrisarenPost checks that "Brisaren-MBean" is present,
 * and actionBrisarenMBean unmarshals that XML, calls invoke and writes the marshalled reply bean
 * as the body. A rejected or failed request gets status 404, while a service exception travels
 * back inside a reply bean marked as error. Configuration comes through init from the servlet
 * container or through initialize from an XML element. start and shutdown register and unregister
 * the instance with JadeVerboseComponentsService.
 */
package brisaren.jade.service.provider.http;

import brisaren.jade.client.util.JadeClassUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.client.util.JadeUtil;
import brisaren.jade.client.xml.JadeCastorUtil;
import brisaren.jade.client.xml.JadeXmlUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.common.JadeVerboseComponentsService;
import brisaren.jade.context.JadeThreadActivator;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.service.JadeMBean;
import brisaren.jade.service.JadeTargetAdapter;
import brisaren.jade.service.exception.JadeDisposeServiceException;
import brisaren.jade.service.exception.JadeServiceActivatorException;
import brisaren.jade.service.exception.JadeServiceLocatorException;
import brisaren.jade.service.provider.JadeServerDaemon;
import brisaren.jade.service.provider.JadeServiceActivator;

import java.io.IOException;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class JadeExportServer extends HttpServlet implements JadeServerDaemon, JadeTargetAdapter {
    static {
        // Touching the Jade singleton when the class loads makes sure it exists before any
        // instance is built or any request is served.
        Jade.getInstance();
    }

    /**
     * This count is shared by all instances, and each constructor increases it to give its
     * component a numbered name.
     */
    private static int instanceCount = 0;
    private static final long serialVersionUID = 1L;

    private final static String DEBUG = "debug";
    private final static String NAME = "name";
    private final static String VERBOSE = "verbose";

    /**
     * Builds a log prefix from the request's remote host and address. The host is shown as proxy
     * only when it is not blank and differs from the address. If the host equals the address, the
     * result is just "[client=...] ". If both are blank, the result is an empty string, so callers
     * can always concatenate it.
     */
    private static String extractClientInformation(final HttpServletRequest req) {
        String clientInfo = "";

        final String proxy = req.getRemoteHost();
        final String client = req.getRemoteAddr();

        if (!JadeStringUtil.isBlank(proxy) && !proxy.equals(client)) {
            clientInfo += "[proxy=" + proxy;
        }

        if (!JadeStringUtil.isBlank(client)) {
            if (JadeStringUtil.isBlank(clientInfo)) {
                clientInfo += "[";
            } else {
                clientInfo += ", ";
            }
            clientInfo += "client=" + client;
        }

        if (!JadeStringUtil.isBlank(clientInfo)) {
            clientInfo += "] ";
        }

        return clientInfo;
    }

    private String componentName = null;
    private boolean debug = false;
    private String name = "";
    private Properties properties = null;
    private boolean serviceStarted = false;

    private boolean verbose = false;

    public JadeExportServer() {
        super();

        instanceCount++;
        // For example, the second instance created gets the class name with the suffix "-2".
        this.componentName = getClass().getName() + "-" + instanceCount;
    }

    /**
     * Runs one MBean request from start to end in four stages: unmarshal the "Brisaren-MBean"
     * parameter, invoke the service, test and marshal the reply, and write it. Each stage ends the
     * request with 404 on its own failure, so later stages can rely on a non-null bean, a non-null
     * reply and non-null XML.
     */
    private void actionBrisarenMBean(final HttpServletRequest request, final HttpServletResponse response)
            throws ServletException, IOException {
        final String data = request.getParameter("Brisaren-MBean");

        // This repeats the blank check in doBrisarenPost, so a blank value still ends with 404 and
        // nothing is unmarshalled.
        if (JadeStringUtil.isBlank(data)) {
            JadeLogger.warn(this, toString() + " - " + JadeExportServer.extractClientInformation(request)
                    + "BRISAREN message missing: " + "Brisaren-MBean");
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        // Info logging here needs both a non-silent Jade and verbose mode. Warnings are logged
        // regardless of either flag.
        if (!Jade.isSilent() && isVerbose()) {
            JadeLogger.info(this, toString() + " - " + JadeExportServer.extractClientInformation(request)
                    + "BRISAREN message: " + data);
        }

        JadeMBean bean = null;
        try {
            if (!Jade.isSilent() && isVerbose()) {
                JadeLogger.info(this,
                        (toString() + " - " + JadeExportServer.extractClientInformation(request) + "converting message to JadeMBean..."));
            }
            // A payload that is not a JadeMBean fails the cast and is handled by the same catch as
            // malformed XML.
            bean = (JadeMBean) JadeCastorUtil.unmarshall(data);
            if (!Jade.isSilent() && isVerbose()) {
                JadeLogger.info(this,
                        (toString() + " - " + JadeExportServer.extractClientInformation(request)
                                + "message converted to JadeMBean: " + bean));
            }
        } catch (Exception e) {
            JadeLogger.warn(this, (toString() + " - " + JadeExportServer.extractClientInformation(request)
                    + "error during conversion: " + e.toString()));
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            return;
        }

        if (bean == null) {
            if (!Jade.isSilent() && isVerbose()) {
                JadeLogger.info(this, toString() + " - " + JadeExportServer.extractClientInformation(request)
                        + "JadeMBean is null");
            }
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            return;
        }

        JadeMBean reponse = null;
        try {
            if (!Jade.isSilent() && isVerbose()) {
                JadeLogger.info(this,
                        (toString() + " - " + JadeExportServer.extractClientInformation(request) + "invoking service..."));
            }
            reponse = (JadeMBean) invoke(bean);
            if (!Jade.isSilent() && isVerbose()) {
                JadeLogger.info(this, (toString() + " - " + JadeExportServer.extractClientInformation(request)
                        + "service response is: " + reponse));
            }
        } catch (Exception e) {
            if (!Jade.isSilent() && isVerbose()) {
                JadeLogger.info(this, (toString() + " - " + JadeExportServer.extractClientInformation(request)
                        + "error during service invocation: " + e.toString()));
            }
            // A service exception does not become an HTTP error. A fresh bean carrying the error
            // is sent back as a normal reply, so the HTTP client sees status 200 and raises
            // JadeRemoteException from the bean's error. A JadeServiceActivatorException is stored
            // as its text, and any other exception is stored as the exception object.
            reponse = new JadeMBean();
            if (JadeServiceActivatorException.class.isAssignableFrom(e.getClass())) {
                reponse.setError(e.toString());
            } else {
                reponse.setError(e);
            }
        }

        if (reponse == null) {
            if (!Jade.isSilent() && isVerbose()) {
                JadeLogger.info(this, (toString() + " - " + JadeExportServer.extractClientInformation(request)
                        + "service response is null"));
            }
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            return;
        }

        String responseXml = null;
        try {

            // Debug messages depend on isDebug alone, not on the silent or verbose flags.
            if (isDebug()) {
                JadeLogger.info(this, toString() + " - "
                        + JadeExportServer.extractClientInformation(request)
                        + "testing that the response is serializable...");
            }
            // Checks that the reply serializes before it is marshalled. The returned size is used
            // only in the debug log, and a failure here is handled like a marshalling failure,
            // with 404.
            final long pixies = JadeUtil.testSerializable(reponse);
            if (isDebug()) {
                JadeLogger.info(this, toString() + " - "
                        + JadeExportServer.extractClientInformation(request)
                        + "response is serializable (" + pixies + " bytes)...");
            }

            if (!Jade.isSilent() && isVerbose()) {
                JadeLogger.info(this, (toString() + " - " + JadeExportServer.extractClientInformation(request)
                        + "converting service response to XML..."));
            }
            responseXml = JadeCastorUtil.marshall(reponse);
            if (!Jade.isSilent() && isVerbose()) {
                JadeLogger.info(this, (toString() + " - " + JadeExportServer.extractClientInformation(request)
                        + "service response converted to XML"));
            }
        } catch (Exception e) {
            JadeLogger.warn(this, (toString() + " - " + JadeExportServer.extractClientInformation(request)
                    + "error during conversion: " + e.toString()));
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            return;
        }

        try {
            if (!Jade.isSilent() && isVerbose()) {
                JadeLogger.info(this, (toString() + " - " + JadeExportServer.extractClientInformation(request)
                        + "sending XML response: " + responseXml));
            }
            response.setContentType("application/brisaren");
            response.setContentLength(responseXml.length());
            response.getOutputStream().print(responseXml);
            if (!Jade.isSilent() && isVerbose()) {
                JadeLogger.info(this, (toString() + " - " + JadeExportServer.extractClientInformation(request)
                        + "XML response sent"));
            }
        } catch (Exception e) {
            JadeLogger.warn(this, (toString() + " - " + JadeExportServer.extractClientInformation(request)
                    + "error during response: " + e.toString()));
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
    }

    @Override
    public final void cancelShutdown() {
    }

    @Override
    protected final void doGet(final HttpServletRequest request, final HttpServletResponse response)
            throws ServletException, IOException {

        // GET is never served, and every GET gets 404 with no body.
        response.setStatus(HttpServletResponse.SC_NOT_FOUND);
    }

    private void doBrisarenPost(final HttpServletRequest request, final HttpServletResponse response)
            throws ServletException, IOException {
        // Only a non-blank "Brisaren-MBean" parameter is dispatched. Otherwise a warning is logged
        // and 404 is returned.
        if (!JadeStringUtil.isBlank(request.getParameter("Brisaren-MBean"))) {
            if (!Jade.isSilent() && isVerbose()) {
                JadeLogger.info(this, (""
                        + toString()
                        + " - "
                        + JadeExportServer.extractClientInformation(request)
                        + "proceeding BRISAREN action for: "
                        + "Brisaren-MBean"));
            }
            actionBrisarenMBean(request, response);
            return;
        }

        JadeLogger.warn(this, toString() + " - " + JadeExportServer.extractClientInformation(request)
                + "BRISAREN request parameter is missing");
        response.setStatus(HttpServletResponse.SC_NOT_FOUND);
    }

    @Override
    protected final void doPost(final HttpServletRequest request, final HttpServletResponse response)
            throws ServletException, IOException {
        // The null checks come before any other use. A null request still gets 404 on the
        // response, but a null response can only be logged, because there is nothing to set a
        // status on.
        if (request == null) {
            JadeLogger.warn(this, toString() + " - request is null");
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        if (response == null) {
            JadeLogger.warn(this, toString() + " - " + JadeExportServer.extractClientInformation(request)
                    + "response is null");
            return;
        }

        final String brisarenRequestType = request.getParameter("Brisaren-Request-Type");
        if (JadeStringUtil.isBlank(brisarenRequestType)) {
            JadeLogger.warn(this, (toString() + " - " + JadeExportServer.extractClientInformation(request)
                    + "unknown " + "Brisaren-Request-Type"));
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            return;
        }

        // The comparison is exact and case-sensitive. "Brisaren-Type-MBean", the value
        // JadeExportClient in this package sends, is the only request type handled; anything else
        // is logged and rejected with 404.
        if (brisarenRequestType.equals("Brisaren-Type-MBean")) {
            if (!Jade.isSilent() && isVerbose()) {
                JadeLogger.info(this, (toString() + " - " + JadeExportServer.extractClientInformation(request)
                        + "proceeding " + "Brisaren-Request-Type" + ": "
                        + "Brisaren-Type-MBean"));
            }
            doBrisarenPost(request, response);
            return;
        }

        JadeLogger.warn(this, (toString() + " - " + JadeExportServer.extractClientInformation(request)
                + "not supported " + "Brisaren-Request-Type" + ": "
                + brisarenRequestType));
        response.setStatus(HttpServletResponse.SC_NOT_FOUND);
    }

    @Override
    public final String getComponentName() {
        return componentName;
    }

    public final String getName() {
        return name;
    }

    @Override
    public final Properties getProperties() {
        return this.properties;
    }

    /**
     * Called by the servlet container. The name joins the base class name and the servlet name
     * with a dot. verbose comes from the "verbose" init parameter, with false passed to
     * parseBoolean as the default.
     */
    @Override
    public final void init() {
        if (!Jade.isSilent()) {
            JadeLogger.info(this, "Initialize " + getClass().getName() + "...");
        }

        setName(JadeClassUtil.getBaseClassName(getClass()) + "." + this.getServletName());
        if (!Jade.isSilent()) {
            JadeLogger.info(this, "  - name=" + getName());
        }

        setVerbose(JadeStringUtil.parseBoolean(this.getInitParameter(VERBOSE), false));
        if (!Jade.isSilent()) {
            JadeLogger.info(this, "  - verbose=" + isVerbose());

            JadeLogger.info(this, getClass().getName() + " initialized");
        }
    }

    /**
     * Configures the instance from an XML element: the "name" attribute, the property child nodes,
     * and the "verbose" and "debug" attributes. A null node returns without changes. A node that
     * is not an element skips the switch, so unless properties were set earlier the method ends
     * with JadeInitializationException. Properties are logged one per line unless Jade is silent.
     */
    @Override
    public final void initialize(final Node node) throws JadeInitializationException {
        if (node == null) {
            return;
        }

        switch (node.getNodeType()) {
            case Node.ELEMENT_NODE: {
                final Element el = (Element) node;

                // This local variable shadows the name field, and setName writes the field.
                final String name = el.getAttribute(NAME);
                if (name != null) {
                    setName(name);
                }


                // Child nodes are read as properties, and a null result makes the check below
                // throw "missing properties".
                setProperties(JadeXmlUtil.readPropertyNodes(el.getChildNodes()));

                setVerbose(JadeStringUtil.toBoolean(el.getAttribute(JadeExportServer.VERBOSE)));
                if (!Jade.isSilent()) {
                    JadeLogger.info(this, "      - verbose=" + isVerbose());
                }

                setDebug(JadeStringUtil.toBoolean(el.getAttribute(JadeExportServer.DEBUG)));
                if (!Jade.isSilent()) {
                    JadeLogger.info(this, "      - debug=" + isDebug());
                }
            }
            break;
        }

        if (getProperties() != null) {
            Iterator<Map.Entry<Object, Object>> iterator = getProperties().entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Object, Object> entry = iterator.next();
                if (!Jade.isSilent()) {
                    JadeLogger.info(this, "      - " + entry.getKey() + "=" + entry.getValue());
                }
            }
        } else {
            throw new JadeInitializationException("missing properties");
        }
    }

    /**
     * Delegates straight to the activator singleton without catching anything. When reached from
     * actionBrisarenMBean, exceptions are turned into an error bean there.
     */
    @Override
    public final Serializable invoke(final Serializable object) throws JadeServiceActivatorException {
        Serializable reponse = null;
        if (!Jade.isSilent() && isVerbose()) {
            JadeLogger.info(this, toString() + " - invoking service...");
        }
        reponse = JadeServiceActivator.getInstance().invoke(object);
        if (!Jade.isSilent() && isVerbose()) {
            JadeLogger.info(this, toString() + " - service invoked successfully");
        }
        return reponse;
    }

    /**
     * isAlive, isSuspended and prepareForShutdown report fixed values, and suspend, resume, stop
     * and cancelShutdown do nothing. Only start, shutdown and reset change serviceStarted.
     */
    @Override
    public final boolean isAlive() {
        return true;
    }

    @Override
    public final boolean isDebug() {
        return this.debug;
    }

    @Override
    public final boolean isLocal() throws JadeServiceLocatorException {
        return false;
    }

    @Override
    public final boolean isServiceStarted() {
        return serviceStarted;
    }

    @Override
    public final boolean isSuspended() {
        return false;
    }

    @Override
    public final boolean isVerbose() {
        return this.verbose;
    }

    @Override
    public final String prepareForShutdown() {
        return null;
    }

    /**
     * reset is the same as shutdown: the component is unregistered and marked as not started.
     */
    @Override
    public final void reset() {
        shutdown();
    }

    @Override
    public final void resume() throws JadeServiceActivatorException {
    }

    @Override
    public final void setDebug(final boolean levelDebug) {
        this.debug = levelDebug;
    }

    protected final void setName(final String newName) {
        this.name = newName;
    }

    protected final void setProperties(final Properties props) {
        this.properties = props;
    }

    @Override
    public final void setVerbose(final boolean levelVerbose) {
        this.verbose = levelVerbose;
        // Besides setting the field, every change passes the flag on to
        // JadeThreadActivator.setVerbose, including changes made from init and initialize.
        JadeThreadActivator.setVerbose(isVerbose());
    }

    /**
     * shutdown and start mirror each other: one unregisters from JadeVerboseComponentsService and
     * clears serviceStarted, the other registers and sets it.
     */
    @Override
    public final void shutdown() {
        JadeVerboseComponentsService.getInstance().unregisterComponent(this);

        this.serviceStarted = false;
    }

    @Override
    public final void start() throws JadeInitializationException {
        JadeVerboseComponentsService.getInstance().registerComponent(this);

        this.serviceStarted = true;
    }

    @Override
    public final void stop() throws JadeDisposeServiceException {
    }

    @Override
    public final void suspend() throws JadeServiceActivatorException {
    }

    @Override
    public final String toString() {
        // The quoted name starts every log message of this class. For a name x, the prefix is x in
        // double quotes.
        return "\"" + getName() + "\"";
    }
}
