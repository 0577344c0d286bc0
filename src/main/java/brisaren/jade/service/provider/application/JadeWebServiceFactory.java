/*
 * Contract for building a web-service client for an interface from the server name, the WSDL
 * endpoint and the local parts and namespaces of the service and its port.
 */
package brisaren.jade.service.provider.application;

import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.service.provider.application.util.JadeWebServiceConnectionException;

public interface JadeWebServiceFactory {
  public JadeApplicationService instanciateService(String serverName, String wsdlEndPoint, String serviceLocalPart,
      String serviceNamespaceURI, String portLocalPart, String portNamespaceURI, Class interfaceClass)
      throws JadeInitializationException, JadeWebServiceConnectionException;
}
