/*
 * Compresses HTTP responses with gzip when the request's accept-encoding header mentions gzip: the
 * response is replaced by JadeGZipResponseWrapper, handed down the chain, and finishResponse is
 * called once the chain returns so the wrapper can complete the compressed output. Requests or
 * responses that are not HTTP, and clients that do not mention gzip, go through unchanged. In
 * verbose mode each request logs whether it was filtered and, when it was, the original and
 * compressed sizes.
 */
package brisaren.jade.servlet.filter;

import brisaren.jade.log.JadeLogger;
import brisaren.jade.servlet.filter.core.JadeGZipResponseWrapper;
import brisaren.jade.servlet.http.JadeHttpUtil;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Filtre de compression "GZip" des réponses HTTP (servlet filter).
 * <p>
 * Important : ce filtre n'est mis en oeuvre qu'à la condition que le client accepte "gzip" (via
 * l'en-tête "accept-encoding"). Dans ce cas on "enveloppe" la réponse avec {@link JadeGZipResponseWrapper}.
 * <p>
 * Ensuite ce wrapper est envoyé vers la suite de la chaîne de filtres et on attend
 * le retour du traitement pour finaliser la réponse qui sera envoyée vers le client.
 */
public class JadeGZipFilter extends JadeAbstractFilter {

    @Override
    public void doFilter(final ServletRequest request, ServletResponse response, final FilterChain chain)
            throws IOException, ServletException {

        // When either the request or the response is null, the method does nothing at all, not
        // even chain.doFilter.
        if ((request != null) && (response != null)) {

            // Remplacement de l'objet réponse par un objet "enveloppe"
            if (HttpServletRequest.class.isAssignableFrom(request.getClass())
                    && HttpServletResponse.class.isAssignableFrom(response.getClass())) {
                HttpServletRequest httpRequest = (HttpServletRequest) request;
                HttpServletResponse httpResponse = (HttpServletResponse) response;

                // Compression uniquement si le client accepte "gzip"
                String acceptEncoding = httpRequest.getHeader("accept-encoding");
                // Case-insensitive substring test: "GZIP, deflate" and "x-gzip" both match, while
                // a missing header or "deflate" alone leaves the response unwrapped.
                if ((acceptEncoding != null) && (acceptEncoding.toLowerCase().indexOf("gzip") != -1)) {
                    if (isVerbose()) {
                        JadeLogger.info(this, "Response filtered for: " + JadeHttpUtil.extractUrl(httpRequest));
                    }
                    // The response parameter itself is replaced, so the chain call and the type
                    // tests after it all use the wrapper; those tests are true only on this
                    // branch, which is why finishResponse runs for wrapped responses only.
                    response = new JadeGZipResponseWrapper(httpResponse);
                } else {
                    if (isVerbose()) {
                        JadeLogger.info(this, "Response not filtered for: " + JadeHttpUtil.extractUrl(httpRequest));
                    }
                }
            }
            // Passe la réponse au suivant !
            chain.doFilter(request, response);

            // Traitement final de la réponse
            if (JadeGZipResponseWrapper.class.isAssignableFrom(response.getClass())) {
                ((JadeGZipResponseWrapper) response).finishResponse();
            }

            // Verbose (taille avant/après)
            if (isVerbose() && JadeGZipResponseWrapper.class.isAssignableFrom(response.getClass())) {

                // Logged after finishResponse, so the compressed size is read from the wrapper
                // once it has been finished.
                JadeLogger.info(
                        this,
                        "Original size= " + ((JadeGZipResponseWrapper) response).getOriginalSize()
                                + " - Response size= " + ((JadeGZipResponseWrapper) response).getCompressedSize());
            }
        }
    }
}
