/*
 * Builds a request handler from the action carried by an HTTP request. The request is adapted to
 * an FWAction, a handler class is looked up in the subclass-supplied map, and that class is
 * instantiated through its constructor taking an FWServlet.
 */
package brisaren.framework.controller;

import brisaren.framework.servlets.FWServlet;
import brisaren.jade.log.JadeLogger;

import java.lang.reflect.Constructor;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public abstract class FWActionHandlerFactoryMapSupport implements IFWActionHandlerFactory {

    protected abstract Map getMap();

    @Override
    public IFWActionHandler newInstance(HttpServletRequest request, FWServlet servlet) throws Exception {
        FWAction action = new FWRequestActionAdapter().adapt(request);

        // The key leaves out the action part, so "musca.siecr.avec.rechercher" looks up
        // "musca.siecr.avec". With no entry, a warning is logged and null is returned.
        String key = action.getApplicationPart() + "." + action.getPackagePart() + "." + action.getClassPart();
        Class c = (Class) getMap().get(key);
        if (c == null) {
            JadeLogger.warn(this, "No Class found to match action : " + key);
            return null;
        }
        IFWActionHandler actionHandler = null;
        try {
            // A class lacking a public FWServlet constructor, or failing to build, is only logged,
            // so null is returned.
            Constructor cons = c.getConstructor(new Class[] { FWServlet.class });
            actionHandler = (IFWActionHandler) cons.newInstance(new Object[] { servlet });
        } catch (Exception e) {
            JadeLogger.warn(this, e.toString());
        }
        return actionHandler;
    }

}
