/*
 * Record of a named web server's address and HTTP port, never changed after construction; the port
 * is kept as the string it was registered with.
 */
package brisaren.jade.service.provider.application.util;

public class JadeWsServerDef {

  private String address = null;
  private String httpPort = null;
  private String name = null;

  public JadeWsServerDef(String name, String address, String httpPort) {
    this.address = address;
    this.httpPort = httpPort;
    this.name = name;
  }

  public String getAddress() {
    return address;
  }

  public String getHttpPort() {
    return httpPort;
  }

  public String getName() {
    return name;
  }
}
