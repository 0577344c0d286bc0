/*
 * Holds the configured implementation class name, which the local factory instantiates when it is
 * non-empty.
 */
package brisaren.jade.service.provider.application.util;

public class JadeLocalServiceImplDef {

  private String serviceClassName = null;

  public JadeLocalServiceImplDef(String serviceClassName) {
    this.serviceClassName = serviceClassName;
  }

  public String getServiceClassName() {
    return serviceClassName;
  }

}
