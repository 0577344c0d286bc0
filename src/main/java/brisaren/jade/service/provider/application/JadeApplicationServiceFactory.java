/*
 * Base for factories that produce the implementation of one application service interface for one
 * switch token. Both values are fixed at construction. Subclasses build the implementation in
 * initialize from an instance definition and hand it out through getServiceImpl.
 */
package brisaren.jade.service.provider.application;

import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.service.provider.application.util.JadeServiceInstanceDef;

public abstract class JadeApplicationServiceFactory {

  private Class interfaceImplClass = null;

  private String swithToken = null;

  public JadeApplicationServiceFactory(Class interfaceImplClass, String swithToken) {
    this.interfaceImplClass = interfaceImplClass;
    this.swithToken = swithToken;
  }

  public Class getInterfaceImplClass() {
    return interfaceImplClass;
  }

  public abstract JadeApplicationService getServiceImpl();

  public String getSwithToken() {
    return swithToken;
  }

  public abstract void initialize(JadeServiceInstanceDef wsInsDef) throws JadeInitializationException;
}
