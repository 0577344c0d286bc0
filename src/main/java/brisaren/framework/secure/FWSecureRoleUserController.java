package brisaren.framework.secure;

import brisaren.framework.bean.FWViewBeanInterface;
import brisaren.framework.controller.FWController;
import brisaren.globall.api.BISession;

/**
 * Controller to manage the entity. Usually,
 * <ul>
 * <li>Adapter call the method <code>execute</code> with the requested action
 * <li>The controller execute the job and update the view bean
 * <li>Adapter use the view bean to update the view
 * </ul>
 */
@Deprecated
public final class FWSecureRoleUserController extends FWController {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor for a FWController
     */
    public FWSecureRoleUserController(BISession session, String action) {
        super(session, action);
    }

    /**
     * Execute the job corresponding to the ending of <code>action</code>.
     * <p>
     * Actions can be : create, read, modify, delete, list.
     * </p>
     * 
     * @param viewBean
     *            viewBean
     * 
     * @return FWViewBeanInterface FWViewBeanInterface
     */
    @Override
    public FWViewBeanInterface execute(FWViewBeanInterface viewBean, String action) throws Exception {
        // Actions are matched by suffix and tested in this order, and the first match wins. For
        // example, "roleUser.read" runs executeRead. An unmatched action does not throw: an ERROR
        // message is put on the bean and the same bean is returned.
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
        }

        return viewBean;
    }

    /**
     * Controller for the 'create' style
     * 
     * @param viewBean
     *            viewBean
     * 
     * @return FWViewBeanInterface FWViewBeanInterface
     */
    private FWViewBeanInterface executeCreate(FWViewBeanInterface viewBean) throws Exception {

        // check viewBean type
        FWSecureRoleUserViewBean roleUser = (FWSecureRoleUserViewBean) viewBean;

        // set the session
        roleUser.setISession(getSession());

        try {

            // make the job => create
            roleUser.add();

            // fill the view bean
            if (getSession().hasErrors()) {
                viewBean.setMessage(roleUser.getErrors().toString());
                viewBean.setMsgType("ERROR");
            } else {
                viewBean.setMessage("Data successfully created");
                viewBean.setMsgType("OK");
            }
        } catch (Exception e) {
            // Exceptions are caught and do not reach the caller; they become an ERROR message
            // carrying the session errors and the exception text.
            viewBean.setMessage("ERROR Create failed : [" + getSession().getErrors() + "] [" + e.toString());
            viewBean.setMsgType("ERROR");
        }

        return viewBean;
    }

    /**
     * Controller for the 'delete' style
     * 
     * @param viewBean
     *            viewBean
     * 
     * @return FWViewBeanInterface FWViewBeanInterface
     */
    private FWViewBeanInterface executeDelete(FWViewBeanInterface viewBean) throws Exception {

        // check viewBean type
        FWSecureRoleUser roleUser = (FWSecureRoleUser) viewBean;

        // set the session
        roleUser.setISession(getSession());

        // As with the other actions, errors recorded on the session are reported as ERROR.
        try {

            // make the job => delete
            roleUser.delete();

            // fill the view bean
            if (getSession().hasErrors()) {
                viewBean.setMessage(roleUser.getErrors().toString());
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

    /**
     * Controller for the 'list' style
     * 
     * @param viewBean
     *            viewBean
     * 
     * @return FWViewBeanInterface FWViewBeanInterface
     */
    private FWViewBeanInterface executeList(FWViewBeanInterface viewBean) throws Exception {

        // check viewBean type
        FWSecureRoleUsersViewBean vBean = (FWSecureRoleUsersViewBean) viewBean;

        // set the session
        vBean.setISession(getSession());

        try {

            // make the job => find
            vBean.find();

            // fill the view bean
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

    /**
     * Controller for the 'modify' style
     * 
     * @param viewBean
     *            viewBean
     * 
     * @return FWViewBeanInterface FWViewBeanInterface
     */
    private FWViewBeanInterface executeModify(FWViewBeanInterface viewBean) throws Exception {

        // check viewBean type
        FWSecureRoleUser roleUser = (FWSecureRoleUser) viewBean;

        // set the session
        roleUser.setISession(getSession());

        // Update goes through _beforeUpdate, which sets the histories for the current role and
        // user before writing.
        try {

            // make the job => update/modify
            roleUser.update();

            // fill the view bean
            if (getSession().hasErrors()) {
                viewBean.setMessage(roleUser.getErrors().toString());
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

    /**
     * Controller for the 'read' style
     * 
     * @param viewBean
     *            viewBean
     * 
     * @return FWViewBeanInterface FWViewBeanInterface
     */
    private FWViewBeanInterface executeRead(FWViewBeanInterface viewBean) throws Exception {

        // check viewBean type
        FWSecureRoleUser roleUser = (FWSecureRoleUser) viewBean;

        // set the session
        roleUser.setISession(getSession());

        // Retrieve locates the row through the key written by _writePrimaryKey, so role and user
        // must be set on the bean first.
        try {

            // make the job => retrieve/read
            roleUser.retrieve();

            // fill the view bean
            if (getSession().hasErrors()) {
                viewBean.setMessage(roleUser.getErrors().toString());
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
