package brisaren.jade.servlet.filter;

import brisaren.jade.servlet.filter.core.JadeResponseWrapper;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

/**
 * Wraps HTTP responses in JadeResponseWrapper for the rest of the chain. Null or non-HTTP
 * responses pass through unchanged.
 */
public class JadeResponseFilter extends JadeAbstractFilter {

    /**
     * Constructeur de JadeResponseFilter.
     */
    public JadeResponseFilter() {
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
        ServletResponse filteredResponse = response;
        if (filteredResponse != null
                && HttpServletResponse.class.isAssignableFrom(filteredResponse.getClass())) {
            HttpServletResponse httpResponse = (HttpServletResponse) filteredResponse;
            filteredResponse = new JadeResponseWrapper(httpResponse);
        }
        // The chain is always continued with the original request.
        chain.doFilter(request, filteredResponse);
    }
}
