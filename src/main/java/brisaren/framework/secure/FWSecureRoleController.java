/*
 * Routes a role request, chosen by the ending of the action name, to one of five handlers. Each
 * handler attaches the controller's session to the bean, runs one persistence call on it, and
 * writes the outcome back into that same bean as a message and a type of OK or ERROR. Each handler
 * treats two kinds of failure alike: an exception from the call, and errors left on the session
 * after a call that returned normally. The bean passed in is the one returned, so callers read the
 * result from its message fields.
 */
package brisaren.framework.secure;

import brisaren.framework.bean.FWViewBeanInterface;
import brisaren.framework.controller.FWController;
import brisaren.globall.api.BISession;

@Deprecated
public final class FWSecureRoleController extends FWController {

	private static final long serialVersionUID = 1L;

	public FWSecureRoleController(BISession session, String action) {
		super(session, action);
	}

	@Override
	public FWViewBeanInterface execute(FWViewBeanInterface viewBean, String action) throws Exception {
		if (action.endsWith("create")) {
			return executeCreate(viewBean);
		} else if (action.endsWith("read")) {
			return executeRead(viewBean);
		} else if (action.endsWith("modify")) {
			return executeModify(viewBean);
		} else if (action.endsWith("delete")) {
			return executeDelete(viewBean);
		} else if (action.endsWith("list")) {
			return executeList(viewBean);
		} else {
			viewBean.setMessage("ERROR Invalid action '" + action + "'");
			viewBean.setMsgType("ERROR");
			return viewBean;
		}
	}

	private FWViewBeanInterface executeCreate(FWViewBeanInterface viewBean) throws Exception {
		// The cast sits outside the try, so a bean of another type leaves execute as a
		// ClassCastException rather than as an ERROR message. Create expects FWSecureRoleViewBean,
		// while read, modify and delete cast to FWSecureRole.
		FWSecureRoleViewBean role = (FWSecureRoleViewBean) viewBean;
		role.setISession(getSession());
		try {
			role.add();
			// add() can record problems on the session without throwing, so success is reported
			// only when the session holds no errors afterwards.
			if (getSession().hasErrors()) {
				viewBean.setMessage(role.getErrors().toString());
				viewBean.setMsgType("ERROR");
			} else {
				viewBean.setMessage("Data successfully created");
				viewBean.setMsgType("OK");
			}
		} catch (Exception e) {
			// The message joins the session's errors with the exception text, so both sources of
			// failure stay visible to the view.
			viewBean.setMessage("ERROR Create failed : [" + getSession().getErrors() + "] [" + e.toString());
			viewBean.setMsgType("ERROR");
		}
		return viewBean;
	}

	private FWViewBeanInterface executeDelete(FWViewBeanInterface viewBean) throws Exception {
		FWSecureRole role = (FWSecureRole) viewBean;
		role.setISession(getSession());
		// Delete checks session errors as well as exceptions before reporting the result.
		try {
			role.delete();
			if (getSession().hasErrors()) {
				viewBean.setMessage(role.getErrors().toString());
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
		FWSecureRolesViewBean vBean = (FWSecureRolesViewBean) viewBean;
		vBean.setISession(getSession());
		try {
			// List takes a FWSecureRolesViewBean, loads it with find(), and reports on the same
			// bean it has just filled.
			vBean.find();
			if (getSession().hasErrors()) {
				viewBean.setMessage(vBean.getErrors().toString());
				viewBean.setMsgType("ERROR");
			} else {
				viewBean.setMessage("Roles list successfully read");
				viewBean.setMsgType("OK");
			}
		} catch (Exception e) {
			viewBean.setMessage("ERROR list failed : [" + getSession().getErrors() + "] [" + e.toString());
			viewBean.setMsgType("ERROR");
		}
		return viewBean;
	}

	private FWViewBeanInterface executeModify(FWViewBeanInterface viewBean) throws Exception {
		FWSecureRole role = (FWSecureRole) viewBean;
		role.setISession(getSession());
		try {
			role.update();
			if (getSession().hasErrors()) {
				viewBean.setMessage(role.getErrors().toString());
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
		FWSecureRole role = (FWSecureRole) viewBean;
		role.setISession(getSession());
		try {
			role.retrieve();
			if (getSession().hasErrors()) {
				viewBean.setMessage(role.getErrors().toString());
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
