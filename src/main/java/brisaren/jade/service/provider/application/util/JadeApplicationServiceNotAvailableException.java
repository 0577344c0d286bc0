/*
 * Application exception meaning that an application service cannot be obtained; its constructors
 * only pass an optional message and cause to the parent.
 */
package brisaren.jade.service.provider.application.util;

import brisaren.jade.exception.JadeApplicationException;

public class JadeApplicationServiceNotAvailableException extends JadeApplicationException {

  public JadeApplicationServiceNotAvailableException() {
  }

  public JadeApplicationServiceNotAvailableException(String message) {
    super(message);
  }

  public JadeApplicationServiceNotAvailableException(String message, Throwable cause) {
    super(message, cause);
  }
}
