/*
 * Handles role-element requests in the same way as the role controller: the ending of the action
 * picks create, read, modify, delete or list. The chosen handler attaches the session to the bean,
 * runs one persistence call, and writes an OK or ERROR message and type into that bean. Failures
 * show as ERROR whether they arrive as an exception or as errors left on the session. List loads a
 * FWSecureRoleElementsViewBean through find(0), and its indexed getters then expose each loaded
 * row.
 */
package brisaren.framework.secure;

import brisaren.framework.bean.FWViewBeanInterface;
import brisaren.framework.controller.FWController;
import brisaren.globall.api.BISession;

@Deprecated
public final class FWSecureRoleElementController extends FWController {

	private static final long serialVersionUID = 1L;

	public FWSecureRoleElementController(BISession session, String action) {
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
		// Create needs a FWSecureRoleElementViewBean, while read, modify and delete cast to
		// FWSecureRoleElement. The cast runs before the try, so a wrong bean type leaves execute
		// as a ClassCastException.
		FWSecureRoleElementViewBean roleElement = (FWSecureRoleElementViewBean) viewBean;
		roleElement.setISession(getSession());
		try {
			roleElement.add();
			// Success is reported only when the session holds no errors after add(), since errors
			// can be recorded without an exception.
			if (getSession().hasErrors()) {
				viewBean.setMessage(roleElement.getErrors().toString());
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
		FWSecureRoleElement roleElement = (FWSecureRoleElement) viewBean;
		roleElement.setISession(getSession());
		// Errors kept on the session, not thrown, are reported as ERROR like an exception.
		try {
			roleElement.delete();
			if (getSession().hasErrors()) {
				viewBean.setMessage(roleElement.getErrors().toString());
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
		FWSecureRoleElementsViewBean vBean = (FWSecureRoleElementsViewBean) viewBean;
		vBean.setISession(getSession());
		try {
			// The list bean is loaded with find(0), and the message is then reported on that same
			// bean, whose rows the view reads back.
			vBean.find(0);
			if (getSession().hasErrors()) {
				viewBean.setMessage(vBean.getErrors().toString());
				viewBean.setMsgType("ERROR");
			} else {
				viewBean.setMessage("Role elements list successfully read");
				viewBean.setMsgType("OK");
			}
		} catch (Exception e) {
			viewBean.setMessage("ERROR list failed : [" + getSession().getErrors() + "] [" + e.toString());
			viewBean.setMsgType("ERROR");
		}
		return viewBean;
	}

	private FWViewBeanInterface executeModify(FWViewBeanInterface viewBean) throws Exception {
		FWSecureRoleElement roleElement = (FWSecureRoleElement) viewBean;
		roleElement.setISession(getSession());
		try {
			roleElement.update();
			if (getSession().hasErrors()) {
				viewBean.setMessage(roleElement.getErrors().toString());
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
		FWSecureRoleElement roleElement = (FWSecureRoleElement) viewBean;
		roleElement.setISession(getSession());
		try {
			// Success here only means that retrieve() threw nothing and that the session holds no
			// errors afterwards.
			roleElement.retrieve();
			if (getSession().hasErrors()) {
				viewBean.setMessage(roleElement.getErrors().toString());
				viewBean.setMsgType("ERROR");
			} else {
				viewBean.setMessage("Data successfully read");
				viewBean.setMsgType("OK");
			}
		} catch (Exception e) {
			// Both the session errors and the exception text go into the message.
			viewBean.setMessage("ERROR Read failed : [" + getSession().getErrors() + "] [" + e.toString());
			viewBean.setMsgType("ERROR");
		}
		return viewBean;
	}
}
