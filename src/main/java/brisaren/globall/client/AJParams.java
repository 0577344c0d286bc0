/*
 * Builds '&'-joined name=value strings from the parameters of a servlet request: one form drops
 * some names and leaves values raw, the other keeps every name and URL-encodes the values.
 */
package brisaren.globall.client;

import java.net.URLEncoder;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

/**
 * Cette classe permet de récuperer les attributs d'une request
 */
public final class AJParams {
	/**
	 * Renvoi les attributs passés à une requete
	 */
	public static String getAttributs(HttpServletRequest httpServletRequest) {
		try {
			StringBuffer buf = new StringBuffer();
			boolean first = true;

			for (Enumeration paramNames = httpServletRequest
					.getParameterNames(); paramNames.hasMoreElements();) {
				String paramName = paramNames.nextElement().toString();

				// Names that start with an underscore, and the name id in any case, are left out;
				// an empty name makes substring throw, and the catch then returns an empty string
				// for the whole call.
				if (!paramName.substring(0, 1).equals("_")
						&& !paramName.equalsIgnoreCase("id")) {
					if (!first) {
						buf.append('&');
					} else {
						first = false;
					}

					buf.append(paramName);
					buf.append('=');
					// Only the first value of a repeated parameter is written, and it is not
					// encoded, so a value holding '&' or '=' changes how the result splits.
					buf.append(httpServletRequest.getParameter(paramName));
				}
			}

			return buf.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Renvoi tous les paramètres d'une requete, valeurs encodées pour une URL
	 */
	@Deprecated
	public static String getQueryString(HttpServletRequest httpServletRequest) {
		try {
			StringBuffer buf = new StringBuffer();
			boolean first = true;

			for (Enumeration paramNames = httpServletRequest
					.getParameterNames(); paramNames.hasMoreElements();) {
				String paramName = paramNames.nextElement().toString();

				if (!first) {
					buf.append('&');
				} else {
					first = false;
				}

				buf.append(paramName);
				buf.append('=');
				// The one-argument URLEncoder.encode uses the platform default charset, so a space
				// becomes '+'.
				buf.append(URLEncoder.encode(httpServletRequest
						.getParameter(paramName)));
			}

			return buf.toString();
		} catch (Exception e) {
			return "";
		}
	}

	private AJParams() {
	}
}
