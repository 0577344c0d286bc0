/*
 * Handles the admin cache action by delegating to the current system's resetCache; it works on the
 * view bean it receives and returns that same bean, with the outcome written as its message.
 */
package brisaren.framework.helpers.admin;

import brisaren.framework.bean.FWViewBeanInterface;
import brisaren.framework.controller.FWAction;
import brisaren.framework.controller.FWHelper;
import brisaren.globall.api.BISession;
import brisaren.globall.db.BrisarenServer;

/**
 * Helper de l'action <tt>framework.admin.cache.reset</tt>: vide les caches du système.
 */
public class FWCacheHelper extends FWHelper {

    /**
     * Vide les caches du système courant (applications, propriétés, services d'administration).
     */
    public static void resetCache() throws Exception {
        BrisarenServer.getCurrentSystem().resetCache();
    }

    @Override
    protected FWViewBeanInterface execute(FWViewBeanInterface viewBean, FWAction action, BISession session) {
        // Only the "reset" action part does anything; any other part returns the bean untouched.
        if ("reset".equals(action.getActionPart())) {
            try {
                resetCache();
                viewBean.setMessage("Cache reset");
            } catch (Exception e) {
                viewBean.setMessage(e.toString());
                viewBean.setMsgType("ERROR");
            }
        }
        return viewBean;
    }
}
