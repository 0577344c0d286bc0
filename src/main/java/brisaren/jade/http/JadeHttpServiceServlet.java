package brisaren.jade.http;

import brisaren.jade.service.provider.http.JadeExportServer;

/**
 * <H1>Description: <i>Servlet HTTP utilisée par JADE au sein du let-service</i></H1>
 */

public class JadeHttpServiceServlet extends JadeExportServer {
	/**
	 * Servlets are Serializable; this pins the version of the serialized form.
	 */
	private static final long serialVersionUID = 1L;
}
