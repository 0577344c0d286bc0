package brisaren.jade.servlet.filter;

import brisaren.jade.JadeProtectedMode;
import brisaren.jade.common.Jade;
import brisaren.jade.servlet.filter.core.JadeTraceFilterUtil;
import brisaren.jade.servlet.filter.core.JadeTraceResponseWrapper;
import brisaren.jade.servlet.http.JadeHttpUtil;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Classe de base à la traçabilité http : <br/>
 * <ul>
 * <li>traçabilité pour les requêtes http</li>
 * <li>traçabilité pour les réponses http</li>
 * </ul>
 * 
 */
public class JadeTraceFilter extends JadeAbstractFilter {

    /**
     * Constructeur de JadeTraceFilter.
     */
    public JadeTraceFilter() {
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
        // entrer en mode protegé
        boolean wasInProtectedMode = JadeProtectedMode.isInProtectedMode();
        // Begin protected mode only if no outer caller already did, so the finally block never
        // ends a mode this call did not start.
        if (!wasInProtectedMode) {
            JadeProtectedMode.begin();
        }
        try {
            // Stays null for a non-HTTP request and is still passed to the response wrapper and to
            // error.
            HttpServletRequest httpRequest = null;
            if (request != null) {
                if (HttpServletRequest.class.isAssignableFrom(request.getClass())) {
                    httpRequest = (HttpServletRequest) request;
                    JadeTraceFilterUtil.trace(httpRequest, JadeHttpUtil.extractUrlString(httpRequest));
                }
            }
            ServletResponse filteredResponse = response;
            if (filteredResponse != null) {
                if (HttpServletResponse.class.isAssignableFrom(response.getClass())) {
                    HttpServletResponse httpResponse = (HttpServletResponse) response;
                    filteredResponse = new JadeTraceResponseWrapper(httpRequest, httpResponse);
                }
            }
            // Exceptions from the rest of the chain are handed to error and then rethrown, so the
            // container still sees them. Errors that are not Exceptions still propagate.
            try {
                chain.doFilter(request, filteredResponse);
            } catch (IOException e) {
                JadeTraceFilterUtil.error(httpRequest, e);
                throw e;
            } catch (ServletException e) {
                JadeTraceFilterUtil.error(httpRequest, e);
                throw e;
            } catch (RuntimeException e) {
                JadeTraceFilterUtil.error(httpRequest, e);
                throw e;
            }
        } finally {
            // sortir du mode protegé
            if (!wasInProtectedMode) {
                JadeProtectedMode.end();
            }
        }
    }

    /**
     * Initialise le filter proprement dit.
     * 
     * @param config
     *            le filterConfig.
     * @exception ServletException
     *                si une erreur de servlet survient.
     */
    @Override
    public void init(FilterConfig config) throws ServletException {
        // Only switches HTTP tracing on globally; the config is not read.
        Jade.getInstance().setHttpTraceActive(true);
    }
}
