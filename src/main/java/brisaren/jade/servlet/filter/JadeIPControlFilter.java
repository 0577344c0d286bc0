/*
 * Servlet filter that lets a request go down the chain only if the IP control service singleton
 * accepts where it came from. It first treats a remote host that differs from the remote address,
 * and is not the local machine, as a proxy and checks it. It then checks the client address unless
 * that address is the local machine. A refusal is logged and counted in the service. It is then
 * answered with HTTP 403 when the response is an HttpServletResponse, or raised as a
 * ServletException otherwise, and in both cases the chain is not called.
 */
package brisaren.jade.servlet.filter;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.log.JadeLogger;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

/**
 * Filtre pour le contrôle des adresses IP d'où provienne une action faite via un serveur web.
 * <p>
 * Les adresses IP sont configurées au moyen du service {@link brisaren.jade.servlet.filter.JadeIPControlService}.
 * <p>
 * Configuration du service:
 * <p>
 * <user class="brisaren.jade.servlet.filter.JadeIPControlService">
 * <p>
 * <proxies>
 * <proxy>203.0.113.4</proxy>
 * </proxies>
 * <p>
 * <addresses>
 * <range>
 * <from>**.**.**.**</from>
 * <to>**.***.***.***</to>
 * </range>
 * </addresses>
 * <p>
 * </user>
 * <p>
 * Configuration du filtre:
 * <pre>
 * <filter id="IPControl" class="brisaren.jade.servlet.filter.JadeIPControlFilter">
 * <url-pattern>/*</url-pattern>
 * </filter>
 * </pre>
 *
 * @see brisaren.jade.servlet.filter.JadeIPControlService
 */
public class JadeIPControlFilter extends JadeAbstractFilter {
	/**
	 * Local-machine forms of the remote host or address; a request carrying one of them skips the
	 * matching check.
	 */
	private final static String LOCALHOST_IP = "127.0.0.1";
	private final static String LOCALHOST_NAME = "localhost";

	/**
	 * Méthode de filtrage du contrôle des adresses IP utilisées.
	 * <p>
	 * Les exceptions catchées délibérément:
	 * <ul>
	 * <li> {@link IllegalAccessException} si l'adresse IP ne correspond pas aux adresses autorisées.
	 * </ul>
	 *
	 * @param request la requète server à examiner
	 * @param response la réponse server destinée à renvoyer une description de l'erreur
	 * @param chain le filtre en suivant dans la chaîne de traitement
	 * @exception IOException si une erreur d'entrée-sortie est survenue
	 * @exception ServletException si une erreur survient dans l'utilisation du service
	 *            {@link brisaren.jade.servlet.filter.JadeIPControlService}
	 */
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		// With a null request nothing is checked and the chain is not invoked.
		if (request != null) {
			// checking the address is not reliable here with the getRemoteHost(), if a proxy
			// is in use.  The ip has been changed by the proxy.
			String proxy = request.getRemoteHost();
			String client = request.getRemoteAddr(); // does not include any proxy !

			// From the IBM doc:
			//   getRemoteHost() : "Returns the fully qualified name of the client that sent
			//                      the request, or the IP address of the client if the name
			//                      cannot be determined."
			//   getRemoteAddr() : "Returns the Internet Protocol (IP) address of the client
			//                      that sent the request."

			// If proxy available, checking that its address is authorized
			if (!JadeStringUtil.isBlank(proxy) && !proxy.equals(client) &&
					( ! proxy.equalsIgnoreCase(LOCALHOST_NAME)) &&
					( ! proxy.equals(LOCALHOST_IP))) {
				try {
					// checkProxyAddress returns at once when no proxy is configured, and otherwise
					// throws IllegalAccessException when no configured proxy matches.
					brisaren.jade.servlet.filter.JadeIPControlService.getInstance().checkProxyAddress(proxy);
				} catch (IllegalAccessException e) {
					JadeLogger.warn(this, e.toString() + "[" + proxy + "]");
					// Counted under a key that combines client and proxy, so proxy refusals stay
					// apart from plain address refusals.
					brisaren.jade.servlet.filter.JadeIPControlService.getInstance().recordRefusedProxy(proxy, client);
					// Only an HTTP response can carry a 403 status; for any other response type
					// the refusal is wrapped in a ServletException instead.
					if ((response != null) && HttpServletResponse.class.isAssignableFrom(response.getClass())) {
						HttpServletResponse httpResponse = (HttpServletResponse) response;
						httpResponse.sendError(HttpServletResponse.SC_FORBIDDEN);
						// Returning here skips both the client check and the rest of the chain.
						return;
					} else {
						throw new ServletException(e);
					}
				}
			}
			// The host name is compared ignoring case and the loopback address exactly; either one
			// bypasses the range check.
			if (! client.equalsIgnoreCase(LOCALHOST_NAME)) {
				try {
					if ( ! client.equals(LOCALHOST_IP)) {
						// checkAddress accepts every address when no range is configured.
						brisaren.jade.servlet.filter.JadeIPControlService.getInstance().checkAddress(client);
					}
				} catch (IllegalAccessException e) {
					JadeLogger.warn(this, e.toString() + "[" + client + "]");
					brisaren.jade.servlet.filter.JadeIPControlService.getInstance().recordRefusedIP(client);
					// check if the response is a valid "HttpServletResponse"
					if ((response != null) && HttpServletResponse.class.isAssignableFrom(response.getClass())) {
						HttpServletResponse httpResponse = (HttpServletResponse) response;
						httpResponse.sendError(HttpServletResponse.SC_FORBIDDEN);
						return;
					} else {
						throw new ServletException(e);
					}
				}
			}
			// Reached only when both checks passed or were skipped.
			chain.doFilter(request, response);
		}
	}
}
