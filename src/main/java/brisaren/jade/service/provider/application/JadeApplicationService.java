/*
 * Empty marker for application services; it extends java.rmi.Remote.
 */
package brisaren.jade.service.provider.application;

import java.rmi.Remote;

public interface JadeApplicationService extends Remote {
}
