/*
 * Contract for extracting the FWAction from a request, for both HTTP and plain servlet requests,
 * optionally with an extra right argument.
 */
package brisaren.framework.controller;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

/**
 * Adapte l'action dans la Request.
 * 
 *
 */
public interface IFWRequestActionAdapter {
    public FWAction adapt(HttpServletRequest request);

    public FWAction adapt(HttpServletRequest request, String newRight);

    public FWAction adapt(ServletRequest request);

    public FWAction adapt(ServletRequest request, String newRight);

}
