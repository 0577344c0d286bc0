/*
 * Base class of the dynamic table tags. It gives them a static way to look up the framework
 * session stored in the HTTP session.
 */
package brisaren.fweb.taglib.dyntable;

import brisaren.framework.controller.FWController;
import brisaren.globall.db.BSession;
import brisaren.jade.log.JadeLogger;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.tagext.BodyTagSupport;

public abstract class GenericTag extends BodyTagSupport {
    private static final String SESSION_CONTROLLER_NAME = "objController";

    /**
     * Takes the FWController stored under "objController" and throws when there is none. When the
     * controller's session is not connected it swaps in the application's anonymous session. If
     * that lookup fails, the error is logged and the unconnected session is returned.
     */
    public static BSession getSession(HttpSession httpSession) throws Exception {
        BSession session = null;

        FWController controller = (FWController) httpSession.getAttribute(SESSION_CONTROLLER_NAME);
        if (controller != null) {
            session = (BSession) controller.getSession();
            if (!session.isConnected()) {
                try {
                    session = session.getApplication().getAnonymousSession();
                } catch(Exception e) {
                    JadeLogger.error(GenericTag.class, e);
                }
            }
        } else {
            session = null;
            throw new Exception("Aucune session connectée");
        }

        return session;
    }
}
