package brisaren.framework.servlets;

/**
 * Passé par FWServlet à FWUserSessionHelper._checkConnected; rien n'en est lu.
 */
final class FWExtendedConnectionInfo {
}
