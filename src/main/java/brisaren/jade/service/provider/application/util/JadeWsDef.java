/*
 * Registry of named RPC handler definitions and web server definitions, each kept in its own map
 * keyed by name.
 */
package brisaren.jade.service.provider.application.util;

import java.util.HashMap;

public class JadeWsDef {

  /**
   * In both maps, registering a name again replaces the earlier entry, and a lookup of an unknown
   * name returns null.
   */
  private HashMap rpcHandlerDefinitions = null;
  private HashMap serversDefinitions = null;

  public JadeWsDef() {
    rpcHandlerDefinitions = new HashMap();
    serversDefinitions = new HashMap();
  }

  public JadeWsRpcHandlerDef getWsRpcHandler(String name) {
    return ((JadeWsRpcHandlerDef) rpcHandlerDefinitions.get(name));
  }

  public JadeWsServerDef getWsServer(String name) {
    return ((JadeWsServerDef) serversDefinitions.get(name));
  }

  public void registerWsRpcHandler(String name, String className) {
    rpcHandlerDefinitions.put(name, new JadeWsRpcHandlerDef(name, className));
  }

  public void registerWsServer(String name, String address, String httpPort) {
    serversDefinitions.put(name, new JadeWsServerDef(name, address, httpPort));
  }
}
