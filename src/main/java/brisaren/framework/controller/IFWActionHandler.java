/*
 * Contract for the object that handles one incoming action: doAction receives the HTTP session,
 * request and response plus the controller to use, and may fail with servlet or I/O errors.
 */
package brisaren.framework.controller;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Traite une action entrante
 * 
 *
 */
public interface IFWActionHandler {

    public void doAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController manager) throws ServletException, IOException;
}
