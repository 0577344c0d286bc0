/*
 * Routes a request to one of five operations on a group-user link, chosen by the suffix of the
 * action string, and reports the outcome on the same view bean it receives. Each handler first
 * binds the controller's session to the bean. It then runs one persistence call (add, retrieve,
 * update, delete or find) and sets an OK or ERROR message and type. Success or failure is judged
 * from the session's error state after the call. An exception from that call is caught and turned
 * into an ERROR message, and the bean is then returned normally. The class is marked deprecated.
 */
package brisaren.framework.secure.user;

import brisaren.framework.bean.FWViewBeanInterface;
import brisaren.framework.controller.FWController;
import brisaren.globall.api.BISession;

@Deprecated
public final class FWSecureGroupUserController extends FWController {
    private static final long serialVersionUID = 1L;

    /**
     * @param session
     * @param action
     *                java.lang.String
     */
    public FWSecureGroupUserController(BISession session, String action) {
        super(session, action);
    }

    /**
     * Effectue les traitements relatifs à une action.
     * 
     * @param viewBean
     *                   FWViewBeanInterface
     * @param action
     *                   String
     * @return FWViewBeanInterface
     */
    @Override
    public FWViewBeanInterface execute(FWViewBeanInterface viewBean, String action) throws Exception {
        // Suffixes are tested in a fixed order, and none of the five is a suffix of another, so at
        // most one branch matches; for example "secure.groupUser.list" reaches executeList. A null
        // action throws NullPointerException here, before any message is set.
        if (action.endsWith("create"))
            return executeCreate(viewBean);
        if (action.endsWith("read"))
            return executeRead(viewBean);
        if (action.endsWith("modify"))
            return executeModify(viewBean);
        if (action.endsWith("delete"))
            return executeDelete(viewBean);
        if (action.endsWith("list"))
            return executeList(viewBean);

        // Action invalide!!
        viewBean.setMessage("ERROR Invalid action '" + action + "'");
        // An unmatched action changes only the message and its type, and the caller gets its own
        // bean back flagged ERROR.
        viewBean.setMsgType("ERROR");
        return viewBean;
    }

    /**
     * Create expects an FWSecureGroupUserViewBean, while the other single-record handlers accept
     * any FWSecureGroupUser. The cast sits outside the try, so a bean of another type throws
     * ClassCastException to the caller instead of producing an ERROR message.
     */
    private FWViewBeanInterface executeCreate(FWViewBeanInterface viewBean) throws Exception {
        FWSecureGroupUserViewBean groupUser = (FWSecureGroupUserViewBean) viewBean;
        // Binding the controller's session first ties add() to the same session whose error state
        // is checked just after it.
        groupUser.setISession(getSession());

        try {
            groupUser.add();
            // The branch is chosen by the session's error state, while the message text comes from
            // the bean's own getErrors().
            if (getSession().hasErrors()) {
                viewBean.setMessage(groupUser.getErrors().toString());
                viewBean.setMsgType("ERROR");
            } else {
                viewBean.setMessage("Data successfully created");
                viewBean.setMsgType("OK");
            }
        } catch (Exception e) {
            // The exception is not rethrown. The message joins the session's collected errors with
            // the exception's toString text, and the method still returns the bean.
            viewBean.setMessage("ERROR Create failed : [" + getSession().getErrors() + "] [" + e.toString());
            viewBean.setMsgType("ERROR");
        }
        return viewBean;
    }

    private FWViewBeanInterface executeDelete(FWViewBeanInterface viewBean) throws Exception {
        // Delete, modify and read need the bean to be an FWSecureGroupUser. The same bean carries
        // the request in and the outcome message out.
        FWSecureGroupUser groupUser = (FWSecureGroupUser) viewBean;
        groupUser.setISession(getSession());

        try {
            groupUser.delete();
            if (getSession().hasErrors()) {
                viewBean.setMessage(groupUser.getErrors().toString());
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
        // Listing expects the manager view bean. find() applies its filter fields (forGroup,
        // forUser, the like prefixes and forGroups) before this method records the result.
        FWSecureGroupUsersViewBean vBean = (FWSecureGroupUsersViewBean) viewBean;
        vBean.setISession(getSession());

        try {
            vBean.find();
            if (getSession().hasErrors()) {
                viewBean.setMessage(vBean.getErrors().toString());
                viewBean.setMsgType("ERROR");
            } else {
                viewBean.setMessage("Group users list successfully read");
                viewBean.setMsgType("OK");
            }
        } catch (Exception e) {
            viewBean.setMessage("ERROR list failed : [" + getSession().getErrors() + "] [" + e.toString());
            viewBean.setMsgType("ERROR");
        }
        return viewBean;
    }

    private FWViewBeanInterface executeModify(FWViewBeanInterface viewBean) throws Exception {
        FWSecureGroupUser groupUser = (FWSecureGroupUser) viewBean;
        groupUser.setISession(getSession());

        try {
            groupUser.update();
            if (getSession().hasErrors()) {
                viewBean.setMessage(groupUser.getErrors().toString());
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
        FWSecureGroupUser groupUser = (FWSecureGroupUser) viewBean;
        groupUser.setISession(getSession());

        try {
            // The bean passed in is both the request and the result, so after an OK the caller
            // reads the record from the returned bean.
            groupUser.retrieve();
            if (getSession().hasErrors()) {
                viewBean.setMessage(groupUser.getErrors().toString());
                viewBean.setMsgType("ERROR");
            } else {
                viewBean.setMessage("Data successfully read");
                viewBean.setMsgType("OK");
            }
        } catch (Exception e) {
            viewBean.setMessage("ERROR Read failed : [" + getSession().getErrors() + "] [" + e.toString());
            viewBean.setMsgType("ERROR");
        }
        return viewBean;
    }
}
