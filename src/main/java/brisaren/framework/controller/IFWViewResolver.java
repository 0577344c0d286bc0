/*
 * Declares how a controller turns the current request, session and FWAction into the path of a JSP
 * template without its trailing ".jsp". The three methods take the same arguments and return the
 * same kind of value. The interface holds no state and sets no call order, so each implementation
 * decides how it builds each path.
 */
package brisaren.framework.controller;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public interface IFWViewResolver {
    /**
     * Return the file path containing a jsp template (without the rightmost ".jsp")
     * 
     * @param request, a HttpServletRequest
     * @param session, a HttpSession
     * @param action, a FWAction
     * @return the base name of the jsp template
     */
    public String getBaseName(HttpServletRequest request, HttpSession session, FWAction action);

    /**
     * Return the file path containing a jsp template (without the rightmost ".jsp")
     * 
     * @param request, a HttpServletRequest
     * @param session, a HttpSession
     * @param action, a FWAction
     * @return the base name of the jsp template
     */
    public String getBaseNameWithoutClassPart(HttpServletRequest request, HttpSession session, FWAction action);

    /**
     * Return the file path containing a jsp template (without the rightmost ".jsp")
     * 
     * @param request, a HttpServletRequest
     * @param session, a HttpSession
     * @param action, a FWAction
     * @return the base name of the jsp template
     */
    public String getBaseNameWithoutPackagePart(HttpServletRequest request, HttpSession session, FWAction action);
}
