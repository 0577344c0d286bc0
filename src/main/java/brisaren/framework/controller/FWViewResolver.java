/*
 * Builds JSP base paths under the application root, with no language segment. Example with
 * application part "ab", package part "pk" and class part "cl": getBaseName gives "/abRoot/pk/cl",
 * getBaseNameWithoutClassPart gives "/abRoot/pk/", and getBaseNameWithoutPackagePart gives
 * "/abRoot/".
 */
package brisaren.framework.controller;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Resolver pour les views (JSP)
 *
 */
public class FWViewResolver implements IFWViewResolver{ 


    @Override
    public String getBaseName(HttpServletRequest request, HttpSession session, FWAction action) {
        // A null or malformed action gives "" in all three methods, and request and session are
        // never read.
        if ((action == null) || (!action.isWellFormed())) {
            return "";
        }

        return getBaseNameWithoutClassPart(request, session, action) + action.getClassPart();
    }

    @Override
    public String getBaseNameWithoutClassPart(HttpServletRequest request, HttpSession session, FWAction action) {
        if ((action == null) || (!action.isWellFormed())) {
            return "";
        }

        String tmp = "";

        tmp = '/' + action.getApplicationPart() + "Root";

        return tmp + '/' + action.getPackagePart() + '/';
    }

    @Override
    public String getBaseNameWithoutPackagePart(HttpServletRequest request, HttpSession session, FWAction action) {
        if ((action == null) || (!action.isWellFormed())) {
            return "";
        }

        String tmp = "";

        tmp = '/' + action.getApplicationPart() + "Root";

        return tmp + '/';
    }

}
