/*
 * Handles AJAX requests by reading the user action from the smart URL and running the add, delete
 * or list step whose action part matches. Add and delete fill the session's "viewBean" from
 * request parameters, dispatch it and answer in the response body. List builds a fresh list bean
 * and forwards to a JSP. An exception inside any step becomes a 500 response carrying the
 * exception text.
 */
package brisaren.framework.controller;

import brisaren.framework.bean.FWViewBeanInterface;
import brisaren.framework.utils.urls.FWSmartUrl;
import brisaren.framework.utils.urls.FWUrl;
import brisaren.globall.db.BIPersistentObject;
import brisaren.globall.http.JSPUtils;
import brisaren.jade.client.util.JadeStringUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class FWAjaxActionHandler implements IFWActionHandler {

    /**
     * Supplies the JSP base name for list results. The constructor rejects null, so actionLister
     * uses it without a check.
     */
    private IFWViewResolver viewResolver = null;

    public FWAjaxActionHandler(IFWViewResolver aViewResolver) {
        if (null == aViewResolver) {
            throw new NullPointerException("viewResolver cannot be null in FWAjaxActionHandler constructor");
        }
        viewResolver = aViewResolver;
    }

    /**
     * The action comes from the "userAction" parameter, not from the URL parsed in doAction. The
     * bean updated and dispatched is the one already stored in the session under "viewBean".
     */
    protected void actionAjouter(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWDispatcher mainDispatcher) throws ServletException, IOException {
        try {
            String action = request.getParameter("userAction");
            FWAction _action = FWAction.newInstance(action);
            FWViewBeanInterface viewBean = (FWViewBeanInterface) session.getAttribute("viewBean");
            // fill in the property with the name attribute
            // - got from the smart url-
            // with the value attribute 
            // - got from the request - 
            JSPUtils.setBeanProperties(request, viewBean);

            viewBean = mainDispatcher.dispatch(viewBean, _action);
            request.setAttribute("viewBean", viewBean);
            // newId stays null for beans that are not BIPersistentObject. sendOk then answers
            // "OK"; otherwise the new id becomes the response body.
            String newId = null;
            if (viewBean instanceof BIPersistentObject) {
                BIPersistentObject persObj = (BIPersistentObject) viewBean;
                newId = persObj.getId();
            }
            // decide where to go
            boolean goesToSuccessDest = !viewBean.getMsgType().equals("ERROR");

            if (goesToSuccessDest) {
                sendOk(response, newId);
            } else {
                sendKo(response, viewBean.getMessage());
            }
        } catch (Exception e) {
            sendKo(response, e.toString());
        }
    }

    /**
     * Unlike add and delete, this builds a new list bean from the action and the dispatcher's
     * prefix instead of reusing the session bean. Success forwards to the resolver's base name
     * followed by "_ajaxlist.jsp".
     */
    protected void actionLister(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWDispatcher mainDispatcher) throws ServletException, IOException {
        try {
            String action = request.getParameter("userAction");
            FWAction _action = FWAction.newInstance(action);
            FWViewBeanInterface viewBean = FWListViewBeanActionFactory.newInstance(_action, mainDispatcher.getPrefix());
            JSPUtils.setBeanProperties(request, viewBean);

            viewBean = mainDispatcher.dispatch(viewBean, _action);
            request.setAttribute("viewBean", viewBean);
            String _destination = viewResolver.getBaseName(request, session, _action) + "_ajaxlist.jsp";
            request.getRequestDispatcher(_destination).forward(request, response);
        } catch (Exception e) {
            sendKo(response, e.toString());
        }
    }

    protected void actionSupprimer(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWDispatcher mainDispatcher) throws ServletException, IOException {
        try {
            String action = request.getParameter("userAction");
            FWAction _action = FWAction.newInstance(action);
            FWViewBeanInterface viewBean = (FWViewBeanInterface) session.getAttribute("viewBean");
            JSPUtils.setBeanProperties(request, viewBean);

            viewBean = mainDispatcher.dispatch(viewBean, _action);
            request.setAttribute("viewBean", viewBean);

            // decide where to go
            boolean goesToSuccessDest = !viewBean.getMsgType().equals("ERROR");
            if (goesToSuccessDest) {
                sendOk(response);
            } else {
                sendKo(response, viewBean.getMessage());
            }
        } catch (Exception e) {
            sendKo(response, e.toString());
        }
    }

    @Override
    public void doAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws ServletException, IOException {
        FWAction action = FWAction.newInstance(new FWSmartUrl(new FWUrl(request)).getUserAction());
        // A non-AJAX action is only printed and is still processed below.
        if (!action.isAjax()) {
            System.out.println("not an ajax action" + action.getElement());
        }

        request.setAttribute("forcecharsetdecode", "UTF-8");
        // The controller must be an FWDispatcher; otherwise the cast throws before any response is
        // written.
        FWDispatcher mainDispatcher = (FWDispatcher) mainController;

        // The three checks are independent and compare only the French action names. An action
        // part such as "add" or "listerAJAX" matches none of them and leaves the response
        // untouched.
        if (FWAction.ACTION_AJOUTER.equals(action.getActionPart())) {
            actionAjouter(session, request, response, mainDispatcher);
        }

        if (FWAction.ACTION_SUPPRIMER.equals(action.getActionPart())) {
            actionSupprimer(session, request, response, mainDispatcher);
        }
        if (FWAction.ACTION_LISTER.equals(action.getActionPart())) {
            actionLister(session, request, response, mainDispatcher);
        }

    }

    private void sendKo(HttpServletResponse response, String message) throws IOException {
        setPlainText(response);
        response.getWriter().print(message);
        response.setStatus(500);
    }

    /**
     * Unlike the two-argument form, this sets no plain-text content type.
     */
    private void sendOk(HttpServletResponse response) throws IOException {
        response.getWriter().print("OK");
        response.setStatus(200);
    }

    private void sendOk(HttpServletResponse response, String message) throws IOException {
        setPlainText(response);
        // A blank message, such as a null new id, falls back to "OK".
        if (JadeStringUtil.isBlank(message)) {
            response.getWriter().print("OK");
        } else {
            response.getWriter().print(message);
        }
        response.setStatus(200);
    }

    private void setPlainText(HttpServletResponse response) {
        // Headers can only change before the response is committed, so the type is set only then.
        if (!response.isCommitted()) {
            response.setContentType("text/plain");
            response.setHeader("X-Content-Type-Options", "nosniff");
        }
    }
}
