/*
 * Describes one switch-token variant of a service interface: the factory that builds it, plus a
 * local implementation class or a web-service definition. The two-argument registerWebServiceDef
 * derives the service name, port name and namespace from the interface's class name. The
 * four-argument form takes the service name and namespace as given and registers no port.
 */
package brisaren.jade.service.provider.application.util;

import java.util.ArrayList;
import java.util.StringTokenizer;

public final class JadeServiceInstanceDef {

  private String factory = null;

  private String interfaceClassName = null;

  private JadeLocalServiceImplDef localServiceDef = null;

  private String switchToken = null;

  private JadeWebServiceDef webServiceDef = null;

  public JadeServiceInstanceDef(String interfaceClassName, String factory, String switchToken) {
    this.interfaceClassName = interfaceClassName;
    this.factory = factory;
    this.switchToken = switchToken;
  }

  public String getFactory() {
    return factory;
  }

  /**
   * Returns the simple class name plus the suffix, e.g. "a.b.Foo" with "Impl" gives "FooImpl"; a
   * null or undotted name gives null.
   */
  private String getLocalPart(String className, String suffix) {
    String localPart = null;

    if ((className != null) && (className.indexOf('.') > -1)) {
      localPart = className.substring(className.lastIndexOf('.') + 1) + ((suffix != null) ? suffix : "");
    }

    return localPart;
  }

  public JadeLocalServiceImplDef getLocalServiceDef() {
    return localServiceDef;
  }

  /**
   * Reverses the package segments into an http URI and appends "impl" to the segment that comes
   * just before "service" in the package.
   */
  private String getNamespaceURI(String className) {
    String namespaceURI = null;

    if ((className != null) && (className.indexOf('.') > -1)) {
      StringTokenizer tokenizer = new StringTokenizer(className, ".");
      ArrayList container = new ArrayList();

      while (tokenizer.hasMoreElements()) {
        container.add(tokenizer.nextElement());
      }

      boolean addImplOnNext = false;

      for (int i = container.size() - 2; i > -1; i--) {
        if (namespaceURI == null) {
          namespaceURI = "http://";
        } else {
          namespaceURI += '.';
        }

        namespaceURI += container.get(i);
        namespaceURI += (addImplOnNext ? "impl" : "");
        addImplOnNext = "service".equals(container.get(i));
      }
    }

    return namespaceURI;
  }

  public String getSwitchToken() {
    return switchToken;
  }

  public JadeWebServiceDef getWebServiceDef() {
    return webServiceDef;
  }

  public JadeLocalServiceImplDef registerLocalServiceDef(String serviceImplClassName) {
    localServiceDef = new JadeLocalServiceImplDef(serviceImplClassName);

    return localServiceDef;
  }

  /**
   * The service local part gets the suffix "ImplService" and the port gets "Impl"; both share the
   * same derived namespace.
   */
  public JadeWebServiceDef registerWebServiceDef(String serverName, String wsdlEndPoint) {
    webServiceDef = new JadeWebServiceDef(serverName, wsdlEndPoint, getLocalPart(interfaceClassName, "ImplService"),
        getNamespaceURI(interfaceClassName));

    webServiceDef.registerPortDef(getLocalPart(interfaceClassName, "Impl"), getNamespaceURI(interfaceClassName));

    return webServiceDef;
  }

  public JadeWebServiceDef registerWebServiceDef(String serverName, String wsdlEndPoint, String localPart,
      String namespaceURI) {
    webServiceDef = new JadeWebServiceDef(serverName, wsdlEndPoint, localPart, namespaceURI);

    return webServiceDef;
  }
}
