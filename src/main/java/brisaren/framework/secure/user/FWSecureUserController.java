/*
 * Handles user-administration actions on view beans by matching the end of the action string and
 * running one persistence call per action. Each handler casts the bean to the type it needs and,
 * except for readfull, attaches the controller's session. It then runs add, delete, update, find
 * or retrieve and reports the outcome through the bean's message and message type. Success is
 * judged by the session's error state as well as by the absence of an exception. Exceptions from
 * the persistence call are turned into an ERROR message and not rethrown.
 */
package brisaren.framework.secure.user;

import brisaren.framework.bean.FWViewBeanInterface;
import brisaren.framework.controller.FWController;
import brisaren.globall.api.BISession;
import brisaren.jade.client.util.JadeStringUtil;

@Deprecated
public final class FWSecureUserController extends FWController {

    private static final long serialVersionUID = 1L;

    public FWSecureUserController(BISession session, String action) {
        super(session, action);
    }

    @Override
    public FWViewBeanInterface execute(FWViewBeanInterface viewBean, String action) throws Exception {

        // Actions are matched by suffix, so any prefix works. "user.readfull" ends with "full",
        // not "read", so checking "read" first does not capture it.
        if (action.endsWith("add")) {
            return executeAdd(viewBean);
        } else if (action.endsWith("read")) {
            return executeRead(viewBean);
        } else if (action.endsWith("readfull")) {
            return executeReadFull(viewBean);
        } else if (action.endsWith("modify")) {
            return executeModify(viewBean);
        } else if (action.endsWith("delete")) {
            return executeDelete(viewBean);
        } else if (action.endsWith("list")) {
            return executeList(viewBean);
        } else {
            // An unknown action does not throw; the bean comes back carrying an ERROR message.
            viewBean.setMessage("ERROR Invalid user action '" + action + "'");
            viewBean.setMsgType("ERROR");
            return viewBean;
        }
    }

    private FWViewBeanInterface executeAdd(FWViewBeanInterface viewBean) throws Exception {

        // The cast is outside the try, so a bean of the wrong type raises ClassCastException to
        // the caller and does not set an ERROR message.
        FWSecureUser user = (FWSecureUser) viewBean;
        user.setISession(getSession());
        try {
            user.add();
            // A call can return normally and still leave session errors; in that case the bean's
            // own error text becomes the message.
            if (getSession().hasErrors()) {
                viewBean.setMessage((user.getErrors()).toString());
                viewBean.setMsgType("ERROR");
            } else {
                viewBean.setMessage("Data successfully added");
                viewBean.setMsgType("OK");
            }
        } catch (Exception e) {
            viewBean.setMessage("ERROR Create failed : [" + getSession().getErrors() + "] [" + e.toString());
            viewBean.setMsgType("ERROR");
        }

        return viewBean;
    }

    private FWViewBeanInterface executeDelete(FWViewBeanInterface viewBean) throws Exception {

        FWSecureUser user = (FWSecureUser) viewBean;
        user.setISession(getSession());
        try {
            user.delete();
            if (getSession().hasErrors()) {
                viewBean.setMessage((user.getErrors()).toString());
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

        // The list action needs an FWSecureUsersViewBean; find fills it with the matching users.
        FWSecureUsersViewBean vBean = (FWSecureUsersViewBean) viewBean;
        vBean.setISession(getSession());
        try {
            vBean.find();
            if (getSession().hasErrors()) {
                viewBean.setMessage((vBean.getErrors()).toString());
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

        FWSecureUser user = (FWSecureUser) viewBean;
        user.setISession(getSession());
        try {
            user.update();
            if (getSession().hasErrors()) {
                viewBean.setMessage((user.getErrors()).toString());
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

        FWSecureUserViewBean vBean = (FWSecureUserViewBean) viewBean;
        vBean.setISession(getSession());

        try {
            // Every available right is loaded into the bean first, so the edit form has its
            // choices even for a new user. A failure here sets an ERROR message but does not stop
            // the read.
            FWSecureRights rights = new FWSecureRights();
            rights.setISession(getSession());
            rights.find(0);
            if (!getSession().hasErrors()) {
                for (int i = 0; i < rights.size(); i++) {
                    FWSecureRight right = (FWSecureRight) rights.getEntity(i);
                    if (right != null) {
                        vBean.addRight(right.getRight());
                    }
                }
            }
        } catch (Exception e) {
            viewBean.setMessage("ERROR Display failed : [" + getSession().getErrors() + "] [" + e.toString());
            viewBean.setMsgType("ERROR");
        }

        // A blank user identifier skips retrieve and returns an OK message. That message replaces
        // any error set while loading rights.
        if (JadeStringUtil.isBlank(vBean.getUser())) {
            vBean.setMessage("New blank user created");
            vBean.setMsgType("OK");
            return vBean;
        }

        try {
            vBean.retrieve();

            if (getSession().hasErrors()) {
                viewBean.setMessage((vBean.getErrors()).toString());
                viewBean.setMsgType("ERROR");
            } else {
                viewBean.setMessage("Data successfully read");
                viewBean.setMsgType("OK");
            }
        } catch (Exception e) {
            // Unlike the other handlers, this message leaves out the exception text and the
            // session errors.
            viewBean.setMessage("ERROR Read failed");
            viewBean.setMsgType("ERROR");
        }

        return viewBean;
    }

    private FWViewBeanInterface executeReadFull(FWViewBeanInterface viewBean) throws Exception {

        // No session is attached to the bean here; read takes the session directly, and readData
        // runs only if read left no session errors.
        FWSecureUserInfoViewBean vBean = (FWSecureUserInfoViewBean) viewBean;
        try {
            vBean.read(getSession(), vBean.getUser());
            if (!getSession().hasErrors()) {
                vBean.readData();
            }
            if (getSession().hasErrors()) {
                viewBean.setMessage((vBean.getErrors()).toString());
                viewBean.setMsgType("ERROR");
            } else {
                viewBean.setMessage("Data successfully read");
                viewBean.setMsgType("OK");
            }
        } catch (Exception e) {
            viewBean.setMessage("ERROR Read failed");
            viewBean.setMsgType("ERROR");
        }

        return viewBean;
    }
}
