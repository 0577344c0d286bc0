/*
 * Runs one user action against a view bean after a rights check. dispatch reads the user id and
 * the owner from the bean's spy, which it gets by reflection on BEntity. It then asks the session
 * whether the action's element and right are granted for that owner, picks a helper, and calls
 * beforeExecute, invoke and afterExecute on it in that order. A refusal or a caught exception
 * becomes an ERROR message on the bean. Callers therefore read the outcome from the returned
 * bean's message and type.
 */
package brisaren.framework.controller;

import ch.brisaren.jade.process.business.handler.JadeProcessAbstractViewBean;

import brisaren.framework.bean.FWViewBeanInterface;
import brisaren.framework.util.FWMessageFormat;
import brisaren.globall.api.BISession;
import brisaren.globall.db.BSpy;
import brisaren.jade.log.JadeLogger;

import java.lang.reflect.Method;
import java.rmi.RemoteException;

public final class FWDispatcher extends FWController {
    private static final long serialVersionUID = 1L;
    /**
     * Rights name passed to FWHelperActionFactory when no helper is found under the "FW" name.
     */
    private String prefix;
    /**
     * Set and read only through setTimeOut and isTimeOut; dispatch does not look at it.
     */
    private boolean timedOut = false;

    public FWDispatcher(BISession session, String application, String prefix) {
        super(session, application);
        this.prefix = prefix;
    }

    public FWViewBeanInterface dispatch(FWViewBeanInterface viewBean, FWAction action) {
        // Stays null when the bean has no spy or when reading the spy fails; the rights check is
        // then asked with a null owner.
        String owner = null;
        String user = null;
        try {
            // Used only to name the user in the refusal message; a remote failure leaves it null.
            user = getSession().getUserId();
        } catch (RemoteException e) {
            user = null;
        }
        try {
            // getSpy is looked up on BEntity and invoked on the bean, so a bean that is not a
            // BEntity throws inside this block and leaves owner null.
            Class vb = Class.forName("brisaren.globall.db.BEntity");
            Method getSpy = vb.getDeclaredMethod("getSpy", (Class[]) null);
            BSpy spy = (BSpy) getSpy.invoke(viewBean, (Object[]) null);
            if (spy != null) {
                owner = spy.getUser();
            }
        } catch (Exception e) {
            owner = null;
        }
        boolean hasRight = false;
        try {
            // A remote failure is logged and counts as no right, so the action is refused.
            hasRight = getSession().hasRight(action.getElement(), action.getRight(), owner);
        } catch (RemoteException e) {
            JadeLogger.warn(this,
                    "Error retrieving rights for " + owner + " on " + action.getElement() + "(" + e.toString() + ")");
            hasRight = false;
        }

        // The action needs a non-null right that is also granted; otherwise the else branch writes
        // the refusal message.
        if ((action.getRight() != null) && hasRight) {
            // Helpers are tried in this order: one found under the "FW" rights name, then
            // JadeProcessHelper for JadeProcess beans (which replaces even a helper found here),
            // then one under this dispatcher's prefix, then the plain FWHelper.
            IFWHelper helper = FWHelperActionFactory.newInstance(action, "FW");

            // Injection d'un Helper Standard pour les JadeProcess
            if (JadeProcessAbstractViewBean.class.isAssignableFrom(viewBean.getClass())) {
                helper = new JadeProcessHelper();
            }

            if (helper == null) {
                helper = FWHelperActionFactory.newInstance(action, this.prefix);
            }
            if (helper == null) {
                helper = new FWHelper();
            }

            // An exception from any of the three phases overwrites the message; if it comes from
            // afterExecute, the bean returned by invoke is kept.
            try {
                helper.beforeExecute(viewBean, action, getSession());
                viewBean = helper.invoke(viewBean, action, getSession());
                helper.afterExecute(viewBean, action, getSession());
            } catch (Exception e) {
                viewBean.setMessage(e.toString());
                viewBean.setMsgType("ERROR");
            }
        } else {
            // {0} is the user id (null when it could not be read), {1} the required right and {2}
            // the action.
            String msg = FWMessageFormat.format("ERROR User [{0}] has no right [{1}] for the action [{2}]", user,
                    action.getRight(), action);
            viewBean.setMessage(msg);
            viewBean.setMsgType("ERROR");
        }

        return viewBean;
    }

    /**
     * Not used; always returns <tt>null</tt>.
     * 
     * @param dataBean
     *            the databean
     * @param action
     *            the action
     * @return <tt>null</tt>
     * @deprecated remplacer par FWHelper
     */
    @Deprecated
    @Override
    public FWViewBeanInterface execute(FWViewBeanInterface dataBean, String action) {
        return null;
    }

    public String getPrefix() {
        return this.prefix;
    }

    public boolean isTimeOut() {
        return timedOut;
    }

    public void setTimeOut(boolean state) {
        timedOut = state;
    }

}
