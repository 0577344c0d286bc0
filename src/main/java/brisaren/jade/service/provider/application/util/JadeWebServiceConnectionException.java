package brisaren.jade.service.provider.application.util;

import brisaren.jade.common.JadeException;

public class JadeWebServiceConnectionException extends JadeException {
  public JadeWebServiceConnectionException() {
    super();
  }

  public JadeWebServiceConnectionException(String message) {
    super(message);
  }

  public JadeWebServiceConnectionException(String message, Throwable cause) {
    super(message, cause);
  }

  public JadeWebServiceConnectionException(Throwable cause) {
    super(cause);
  }
}
