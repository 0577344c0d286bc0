/*
 * Reads the action from the request parameter "userAction" and hands it to FWAction.newInstance.
 * The HttpServletRequest and ServletRequest overloads do the same thing, and those taking newRight
 * also pass that right on.
 */
package brisaren.framework.controller;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

public class FWRequestActionAdapter implements IFWRequestActionAdapter {
    public static final String ACTION_PARAMETER_NAME = "userAction";

    @Override
    public FWAction adapt(HttpServletRequest request) {
        // The parameter value is passed as it is, including null when the request lacks the
        // parameter.
        return FWAction.newInstance(request.getParameter(ACTION_PARAMETER_NAME));
    }

    @Override
    public FWAction adapt(HttpServletRequest request, String newRight) {
        return FWAction.newInstance(request.getParameter(ACTION_PARAMETER_NAME), newRight);
    }

    @Override
    public FWAction adapt(ServletRequest request) {
        return FWAction.newInstance(request.getParameter(ACTION_PARAMETER_NAME));
    }

    @Override
    public FWAction adapt(ServletRequest request, String newRight) {
        return FWAction.newInstance(request.getParameter(ACTION_PARAMETER_NAME), newRight);
    }

}
