/*
 * Local part and namespace URI of a web-service port, both fixed at construction.
 */
package brisaren.jade.service.provider.application.util;

public class JadeWebServicePortDef {

  private String localPart = null;
  private String namespaceURI = null;

  public JadeWebServicePortDef(String localPart, String namespaceURI) {
    this.localPart = localPart;
    this.namespaceURI = namespaceURI;
  }

  public String getLocalPart() {
    return localPart;
  }

  public String getNamespaceURI() {
    return namespaceURI;
  }
}
