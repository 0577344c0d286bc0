/*
 * Holds how to reach one web service: server name, WSDL endpoint, the service's local part and
 * namespace, an optional port and a list of RPC handler names. The port and the handlers are added
 * after construction through the register methods.
 */
package brisaren.jade.service.provider.application.util;

import java.util.ArrayList;

public final class JadeWebServiceDef {
  private String localPart = null;

  private String namespaceURI = null;

  /**
   * Null until registerPortDef is called; a later call replaces the earlier port.
   */
  private JadeWebServicePortDef portDef = null;

  /**
   * Handler names in registration order, duplicates kept; getRpcHandlers returns this same list,
   * so callers who change it change the definition.
   */
  private ArrayList rpcHandlers = null;

  private String serverName = null;

  private String wsdlEndPoint = null;

  public JadeWebServiceDef(String serverName, String wsdlEndPoint, String localPart, String namespaceURI) {
    rpcHandlers = new ArrayList();
    this.localPart = localPart;
    this.namespaceURI = namespaceURI;
    this.serverName = serverName;
    this.wsdlEndPoint = wsdlEndPoint;
  }

  public String getLocalPart() {
    return localPart;
  }

  public String getNamespaceURI() {
    return namespaceURI;
  }

  public JadeWebServicePortDef getPortDef() {
    return portDef;
  }

  public ArrayList getRpcHandlers() {
    return rpcHandlers;
  }

  public String getServerName() {
    return serverName;
  }

  public String getWsdlEndPoint() {
    return wsdlEndPoint;
  }

  public void registerPortDef(String localPart, String namespaceURI) {
    portDef = new JadeWebServicePortDef(localPart, namespaceURI);
  }

  public void registerRpcHandler(String name) {
    rpcHandlers.add(name);
  }
}
