package brisaren.jade.servlet.filter;

import brisaren.jade.servlet.filter.core.JadeRequestWrapper;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * Wraps HTTP requests in JadeRequestWrapper for the rest of the chain. Null or non-HTTP requests
 * pass through unchanged.
 */
public class JadeRequestFilter extends JadeAbstractFilter {

    /**
     * Constructeur de JadeRequestFilter.
     */
    public JadeRequestFilter() {
        super();
    }

    /**
     * Execute le filter proprement dit.
     * 
     * @param request
     *            la requête.
     * @param response
     *            la réponse.
     * @param chain
     *            la chaine de filter.
     * @exception IOException
     *                si un problème d'entrée/sortie survient.
     * @exception ServletException
     *                si un problème de servlet survient.
     */
    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException,
            ServletException {
        ServletRequest filteredRequest = request;
        if (filteredRequest != null) {
            if (HttpServletRequest.class.isAssignableFrom(filteredRequest.getClass())) {
                HttpServletRequest httpRequest = (HttpServletRequest) filteredRequest;
                filteredRequest = new JadeRequestWrapper(httpRequest);
            }
        }
        // The chain is always continued, even with a null request.
        chain.doFilter(filteredRequest, response);
    }
}
