/*
 * Configuration of one service interface: a map from switch token to instance definition, each
 * built with this interface's class name.
 */
package brisaren.jade.service.provider.application.util;

import java.util.HashMap;
import java.util.Iterator;

public final class JadeServiceDef {

  /**
   * Keyed by switch token. Registering the same token again replaces the earlier definition, and
   * getInstanceDef returns null for a token that was never registered.
   */
  private HashMap instancesDef = null;

  private String interfaceClassName = null;

  public JadeServiceDef(String interfaceClassName) {
    this.interfaceClassName = interfaceClassName;
    instancesDef = new HashMap();
  }

  public JadeServiceInstanceDef getInstanceDef(String switchToken) {
    return ((JadeServiceInstanceDef) instancesDef.get(switchToken));
  }

  public Iterator getInstancesSwitchTokens() {
    return instancesDef.keySet().iterator();
  }

  public String getInterfaceClassName() {
    return interfaceClassName;
  }

  /**
   * Returns the stored definition so the caller can go on to register its local or web-service
   * details.
   */
  public JadeServiceInstanceDef registerInstance(String switchToken, String factory) {
    instancesDef.put(switchToken, new JadeServiceInstanceDef(interfaceClassName, factory, switchToken));

    return (JadeServiceInstanceDef) instancesDef.get(switchToken);
  }

}
