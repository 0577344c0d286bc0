/*
 * Builds the local implementation of an application service interface by reflection and holds that
 * one instance. initialize takes the class name from the local service definition when one is
 * given and non-empty, and otherwise derives it from the interface name. It then instantiates the
 * class through its no-argument constructor. Each reflective failure becomes a
 * JadeServiceLocatorError naming the interface and the switch token.
 */
package brisaren.jade.service.provider.application;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.error.JadeServiceLocatorError;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.service.provider.application.util.JadeServiceInstanceDef;

public class JadeApplicationLocalServiceFactory extends JadeApplicationServiceFactory {

  /**
   * Null until initialize succeeds; getServiceImpl returns this field directly, so a call before
   * initialize yields null.
   */
  private JadeApplicationService applicationService = null;

  public JadeApplicationLocalServiceFactory(Class interfaceImplClass, String swithToken) {
    super(interfaceImplClass, swithToken);
  }

  @Override
  public JadeApplicationService getServiceImpl() {
    return applicationService;
  }

  @Override
  public void initialize(JadeServiceInstanceDef wsInsDef) throws JadeInitializationException {

    String implClassName = "";

    if ((wsInsDef.getLocalServiceDef() != null)
        && !JadeStringUtil.isEmpty(wsInsDef.getLocalServiceDef().getServiceClassName())) {
      implClassName = wsInsDef.getLocalServiceDef().getServiceClassName();

    } else {

      // Derived name, for example "a.business.service.FooService": indexOf("service") is 11, the
      // prefix before the dot is "a.business", and the result is
      // "a.businessimpl.service.FooServiceImpl". If "service" starts the name, the prefix is
      // skipped; if it is absent, substring(-1) throws StringIndexOutOfBoundsException, which the
      // catches below do not handle.
      String interfaceClassName = getInterfaceImplClass().getName();

      if (interfaceClassName.indexOf("service") > 0) {
        implClassName = implClassName + interfaceClassName.substring(0, interfaceClassName.indexOf("service") - 1);
      }
      implClassName = implClassName + "impl.";
      implClassName = implClassName + interfaceClassName.substring(interfaceClassName.indexOf("service"));
      implClassName = implClassName + "Impl";
    }

    try {

      // A class that is not a JadeApplicationService fails on the cast with a ClassCastException.
      // A missing dependency surfaces as NoClassDefFoundError, which is reported like a missing
      // class.
      applicationService = (JadeApplicationService) Class.forName(implClassName).newInstance();

    } catch (InstantiationException e) {
      throw new JadeServiceLocatorError(
          "Problem to instanciate service - service is interface or abstract class - "
              + this.getInterfaceImplClass().getName() + " for switchToken - " + this.getSwithToken() + " - Reason : "
              + e.toString(), e);
    } catch (IllegalAccessException e) {
      throw new JadeServiceLocatorError(
          "Problem to instanciate service - private or protected constructor defined - "
              + this.getInterfaceImplClass().getName() + " for switchToken - " + this.getSwithToken() + " - Reason : "
              + e.toString(), e);
    } catch (ClassNotFoundException e) {
      throw new JadeServiceLocatorError(
          "Problem to instanciate service - Class not found, control the classpath - "
              + this.getInterfaceImplClass().getName() + " for switchToken - " + this.getSwithToken() + " - Reason : "
              + e.toString(), e);
    } catch (ClassCastException e) {
      throw new JadeServiceLocatorError(
          "Problem to instanciate service - Class cast exception, service must implements JadeApplicationService interface - "
              + this.getInterfaceImplClass().getName() + " for switchToken - " + this.getSwithToken() + " - Reason : "
              + e.toString(), e);
    } catch (NoClassDefFoundError e) {
      throw new JadeServiceLocatorError(
          "Problem to instanciate service - Class not found, control the classpath - "
              + this.getInterfaceImplClass().getName() + " for switchToken - " + this.getSwithToken() + " - Reason : "
              + e.toString(), e);
    }

    JadeLogger.info(this, "     - Local implementation referenced - Implementation class ("
        + applicationService.getClass().getName() + ")");

  }

}
