/*
 * Builds JSP base paths that put the session's ISO language below the application root. Example
 * with application part "ab", package part "pk", class part "cl" and language "fr": getBaseName
 * gives "/abRoot/fr/pk/cl", getBaseNameWithoutClassPart gives "/abRoot/fr/pk/", and
 * getBaseNameWithoutPackagePart gives "/abRoot/fr/".
 */
package brisaren.framework.controller;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class FWLanguagePathViewResolver implements IFWViewResolver {


    @Override
    public String getBaseName(HttpServletRequest request, HttpSession session, FWAction action) {
        // A null or malformed action gives an empty path rather than an exception, here and in the
        // two methods below.
        if ((action == null) || !action.isWellFormed()) {
            return "";
        }
        return getBaseNameWithoutClassPart(request, session, action) + action.getClassPart();
    }

    @Override
    public String getBaseNameWithoutClassPart(HttpServletRequest request, HttpSession session, FWAction action) {
        if ((action == null) || !action.isWellFormed()) {
            return "";
        }

        // The request argument is not read; only the session supplies the language.
        String langue = FWDefaultServletAction.getIdLangueIso(session);
        String tmp = "";

        tmp = '/' + action.getApplicationPart() + "Root/" + langue;

        return tmp + '/' + action.getPackagePart() + '/';
    }

    @Override
    public String getBaseNameWithoutPackagePart(HttpServletRequest request, HttpSession session, FWAction action) {
        if ((action == null) || !action.isWellFormed()) {
            return "";
        }

        String langue = FWDefaultServletAction.getIdLangueIso(session);
        String tmp = "";

        tmp = '/' + action.getApplicationPart() + "Root/" + langue;

        return tmp + '/';
    }
}
