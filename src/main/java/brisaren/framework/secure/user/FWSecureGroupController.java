/*
 * Runs create, read, modify, delete and list requests on groups by matching the end of the action
 * name and sending the view bean to one handler. Each handler casts the bean to the type it needs,
 * gives it the controller's session and calls one persistence method (add, retrieve, update,
 * delete or find). It then sets the bean's message and message type to OK or ERROR from the
 * session's error state, or from a caught exception. The bean that came in is the one returned.
 */
package brisaren.framework.secure.user;

import brisaren.framework.bean.FWViewBeanInterface;
import brisaren.framework.controller.FWController;
import brisaren.globall.api.BISession;

/**
 * Contrôleur des actions (create, read, modify, delete, list) sur les groupes.
 * 
 * @see FWSecureGroupsViewBean
 */
@Deprecated
public final class FWSecureGroupController extends FWController {
    private static final long serialVersionUID = 1L;

    /**
     * Crée une nouvelle instance de la classe FWSecureGroupController.
     * 
     * @param session
     * @param action
     */
    public FWSecureGroupController(BISession session, String action) {
        super(session, action);
    }

    /**
     * @see brisaren.framework.controller.FWController#execute(FWViewBeanInterface, java.lang.String)
     */
    @Override
    public FWViewBeanInterface execute(FWViewBeanInterface viewBean, String action) throws Exception {
        // The suffix checks run in this order and the first match wins, so "secure.group.read"
        // goes to executeRead. Only the action passed here is tested, not the one given to the
        // constructor.
        if (action.endsWith("create")) {
            return executeCreate(viewBean);
        }

        if (action.endsWith("read")) {
            return executeRead(viewBean);
        }

        if (action.endsWith("modify")) {
            return executeModify(viewBean);
        }

        if (action.endsWith("delete")) {
            return executeDelete(viewBean);
        }

        if (action.endsWith("list")) {
            return executeList(viewBean);
        }

        // default
        viewBean.setMessage("ERROR Invalid action '" + action + "'");
        // Reached only when no suffix matched, for example "group.print". Nothing is read or
        // written, and the bean comes back marked ERROR.
        viewBean.setMsgType("ERROR");

        return viewBean;
    }

    private FWViewBeanInterface executeCreate(FWViewBeanInterface viewBean) throws Exception {
        // Create expects FWSecureGroupViewBean. The cast sits outside the try, so a bean of
        // another type throws ClassCastException out of execute instead of producing an ERROR
        // message.
        FWSecureGroupViewBean vBean = (FWSecureGroupViewBean) viewBean;

        // The session must be attached before add so that the persistence call runs against the
        // controller's session.
        vBean.setISession(getSession());

        try {
            vBean.add();

            // Errors recorded without an exception are detected through the session, but the
            // message text is taken from the bean's own error list.
            if (getSession().hasErrors()) {
                viewBean.setMessage(vBean.getErrors().toString());
                viewBean.setMsgType("ERROR");
            } else {
                viewBean.setMessage("Data successfully created");
                viewBean.setMsgType("OK");
            }
        } catch (Exception e) {
            viewBean.setMessage("ERROR Create failed : [" + getSession().getErrors() + "] [" + e.toString());
            viewBean.setMsgType("ERROR");
        }

        return viewBean;
    }

    private FWViewBeanInterface executeDelete(FWViewBeanInterface viewBean) throws Exception {
        // Delete, modify and read cast to the entity class FWSecureGroup itself, not to a view
        // bean.
        FWSecureGroup vBean = (FWSecureGroup) viewBean;

        vBean.setISession(getSession());

        try {
            vBean.delete();
            if (getSession().hasErrors()) {
                viewBean.setMessage(vBean.getErrors().toString());
                viewBean.setMsgType("ERROR");
            } else {
                viewBean.setMessage("Data successfully deleted");
                viewBean.setMsgType("OK");
            }
        } catch (Exception e) {
            viewBean.setMessage("ERROR Delete failed : [" + getSession().getErrors() + "] [" + e.toString());
            viewBean.setMsgType("ERROR");
        }

        return viewBean;
    }

    private FWViewBeanInterface executeList(FWViewBeanInterface viewBean) throws Exception {
        // List casts to the plural view bean and calls find to run the search.
        FWSecureGroupsViewBean vBean = (FWSecureGroupsViewBean) viewBean;

        vBean.setISession(getSession());

        try {
            vBean.find();

            if (getSession().hasErrors()) {
                viewBean.setMessage(vBean.getErrors().toString());
                viewBean.setMsgType("ERROR");
            } else {
                viewBean.setMessage("Groups list successfully read");
                viewBean.setMsgType("OK");
            }
        } catch (Exception e) {
            viewBean.setMessage("ERROR list failed : [" + getSession().getErrors() + "] [" + e.toString());
            viewBean.setMsgType("ERROR");
        }

        return viewBean;
    }

    private FWViewBeanInterface executeModify(FWViewBeanInterface viewBean) throws Exception {
        FWSecureGroup vBean = (FWSecureGroup) viewBean;

        vBean.setISession(getSession());

        try {
            vBean.update();

            if (getSession().hasErrors()) {
                viewBean.setMessage(vBean.getErrors().toString());
                viewBean.setMsgType("ERROR");
            } else {
                viewBean.setMessage("Data successfully modified");
                viewBean.setMsgType("OK");
            }
        } catch (Exception e) {
            viewBean.setMessage("ERROR Modify failed : [" + getSession().getErrors() + "] [" + e.toString());
            viewBean.setMsgType("ERROR");
        }

        return viewBean;
    }

    private FWViewBeanInterface executeRead(FWViewBeanInterface viewBean) throws Exception {
        FWSecureGroup vBean = (FWSecureGroup) viewBean;

        vBean.setISession(getSession());

        try {
            vBean.retrieve();

            if (getSession().hasErrors()) {
                viewBean.setMessage(vBean.getErrors().toString());
                viewBean.setMsgType("ERROR");
            } else {
                viewBean.setMessage("Data successfully read");
                viewBean.setMsgType("OK");
            }
        } catch (Exception e) {
            viewBean.setMessage("ERROR Read failed : [" + getSession().getErrors() + "] [" + e.toString());
            viewBean.setMsgType("ERROR");
        }

        // Every path returns the same instance it received, so a caller can rely on the argument
        // it passed.
        return viewBean;
    }
}
