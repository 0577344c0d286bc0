/*
 * Contract for choosing the action handler for a request on a given FWServlet; creating it may
 * throw any exception.
 */
package brisaren.framework.controller;

import brisaren.framework.servlets.FWServlet;

import javax.servlet.http.HttpServletRequest;

/**
 * Créateur de traitement d'action
 * 
 *
 */
public interface IFWActionHandlerFactory {
    public IFWActionHandler newInstance(HttpServletRequest request, FWServlet servlet) throws Exception;
}
