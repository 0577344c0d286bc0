/*
 * Builds an application service locator configuration in which the "axis" factory creates a proxy
 * for AxisVersion from the Version service's WSDL on the web application server, then calls it.
 * Address, WSDL path, service and port names are all in the XML, while the port and namespace are
 * derived from the port of WebAppServer.base(). The proxy's getVersion answer must name Axis 1.4.
 */
package brisaren.jade.service.provider.application;

import static org.junit.jupiter.api.Assertions.assertTrue;

import brisaren.framework.servlets.WebAppServer;
import brisaren.jade.service.provider.JadeApplicationServiceLocator;

import java.io.ByteArrayInputStream;
import java.net.URI;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;

/**
 * The Axis path of the application service locator: the proxy is built from the WSDL of a service of the web
 * application's Axis descriptor (WEB-INF/server-config.wsdd) and calls it over HTTP.
 */
class JadeApplicationAxisWebServiceFactoryTest {

    /** The operations of the "Version" service of the descriptor. */
    public interface AxisVersion extends JadeApplicationService {
        String getVersion();
    }

    @Test
    void proxyCallsThePublishedService() throws Exception {
        // Only the port comes from the base URI; the host in the configuration is fixed at
        // 127.0.0.1.
        int port = URI.create(WebAppServer.base()).getPort();
        // Used as both the service and the port namespace, so the two QNames differ only in their
        // local parts.
        String namespace = "http://127.0.0.1:" + port + "/services/Version";
        // The instance uses the factory "axis" declared in the same XML and the ws-server "web"
        // for address and port; wsdlEndPoint is the path requested on that server.
        String xml = "<brisaren.jade.service.provider.JadeApplicationServiceLocator>"
                + "<factories><factory name=\"axis\" className=\"" + JadeApplicationAxisWebServiceFactory.class.getName()
                + "\"/></factories><ws-def><ws-servers><ws-server name=\"web\" address=\"127.0.0.1\" httpPort=\"" + port
                + "\"/></ws-servers></ws-def><service interface=\"" + AxisVersion.class.getName()
                + "\"><instance switchToken=\"axis\" factory=\"axis\"><web-service server=\"web\" "
                + "wsdlEndPoint=\"/services/Version?wsdl\" localPart=\"VersionService\" namespaceURI=\"" + namespace
                + "\"><port localPart=\"Version\" namespaceURI=\"" + namespace + "\"/></web-service></instance>"
                + "</service></brisaren.jade.service.provider.JadeApplicationServiceLocator>";
        JadeApplicationServiceLocator locator = JadeApplicationServiceLocator.getInstance();
        locator.initialize(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes())).getDocumentElement());

        AxisVersion version = (AxisVersion) locator.getServiceImpl(AxisVersion.class, "axis");
        // Only the beginning of the reply is checked.
        assertTrue(version.getVersion().startsWith("Apache Axis version: 1.4"));
    }
}
