/*
 * Routes a request to one of five operations on a right record, chosen by the suffix of the action
 * string, and reports the outcome on the same view bean it receives. Each handler first binds the
 * controller's session to the bean. It then runs one persistence call (add, retrieve, update,
 * delete or find) and sets an OK or ERROR message and type from the session's error state. An
 * exception from that call is caught and recorded as an ERROR message, and the bean is then
 * returned normally. The class is marked deprecated.
 */
package brisaren.framework.secure.user;

import brisaren.framework.bean.FWViewBeanInterface;
import brisaren.framework.controller.FWController;
import brisaren.globall.api.BISession;

/**
 * @deprecated
 */
@Deprecated
public final class FWSecureRightController extends FWController {
    private static final long serialVersionUID = 1L;

    /**
     * @param session
     * @param action
     *                java.lang.String
     */
    public FWSecureRightController(BISession session, String action) {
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
        // Suffixes are tested in order, and none of the five ends another, so at most one handler
        // runs; "rights.list" reaches executeList. A null action throws NullPointerException
        // before any message is set.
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

        // Action invalide!!
        viewBean.setMessage("ERROR Invalid action '" + action + "'");
        // An unmatched action only sets the message and its type, and the caller's bean is
        // returned flagged ERROR.
        viewBean.setMsgType("ERROR");
        return viewBean;
    }

    private FWViewBeanInterface executeCreate(FWViewBeanInterface viewBean) throws Exception {
        // Create needs an FWSecureRightViewBean. The cast is outside the try, so a bean of another
        // type throws ClassCastException to the caller rather than producing an ERROR message.
        FWSecureRightViewBean right = (FWSecureRightViewBean) viewBean;
        right.setISession(getSession());

        try {
            right.add();
            // The outcome is judged by the session's error state, while the reported text comes
            // from the bean's getErrors().
            if (getSession().hasErrors()) {
                viewBean.setMessage(right.getErrors().toString());
                viewBean.setMsgType("ERROR");
            } else {
                viewBean.setMessage("Data successfully created");
                viewBean.setMsgType("OK");
            }
        } catch (Exception e) {
            // The exception is swallowed. Its toString text is joined with the session's errors,
            // and the bean is still returned.
            viewBean.setMessage("ERROR Create failed : [" + getSession().getErrors() + "] [" + e.toString());
            viewBean.setMsgType("ERROR");
        }
        return viewBean;
    }

    private FWViewBeanInterface executeDelete(FWViewBeanInterface viewBean) throws Exception {
        // Delete, modify and read accept any FWSecureRight. Its right identifier is the key field
        // that FWSecureRight writes in _writePrimaryKey.
        FWSecureRight right = (FWSecureRight) viewBean;
        right.setISession(getSession());

        try {
            right.delete();
            if (getSession().hasErrors()) {
                viewBean.setMessage(right.getErrors().toString());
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
        // Listing needs FWSecureRightsViewBean. find() applies its forRight filter and sorts by
        // the right column before the outcome is recorded.
        FWSecureRightsViewBean vBean = (FWSecureRightsViewBean) viewBean;
        vBean.setISession(getSession());

        try {
            vBean.find();
            if (getSession().hasErrors()) {
                viewBean.setMessage(vBean.getErrors().toString());
                viewBean.setMsgType("ERROR");
            } else {
                viewBean.setMessage("Users list successfully read");
                viewBean.setMsgType("OK");
            }
        } catch (Exception e) {
            viewBean.setMessage("ERROR list failed : [" + getSession().getErrors() + "] [" + e.toString());
            viewBean.setMsgType("ERROR");
        }
        return viewBean;
    }

    private FWViewBeanInterface executeModify(FWViewBeanInterface viewBean) throws Exception {
        FWSecureRight right = (FWSecureRight) viewBean;
        right.setISession(getSession());

        try {
            right.update();
            if (getSession().hasErrors()) {
                viewBean.setMessage(right.getErrors().toString());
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
        FWSecureRight right = (FWSecureRight) viewBean;
        right.setISession(getSession());

        try {
            right.retrieve();
            if (getSession().hasErrors()) {
                viewBean.setMessage(right.getErrors().toString());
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
