/*
 * Serves the job-queue pages: findAction lists every queue the job server reports, readAction
 * shows one queue by name, and actionCustom holds, releases or restarts a queue or starts one of
 * two test jobs. Each JadeJobQueueInfo goes through copy into an FXJobQueueViewBean, and copy also
 * sets the bean's OK or ERROR status. The bean is stored under the request attribute "viewBean"
 * before the handler returns the JSP path. Add, delete and update requests end in an exception.
 */
package brisaren.fx.job.application.handler;

import brisaren.framework.controller.FWAction;
import brisaren.framework.controller.FWController;
import brisaren.framework.controller.FWRequestActionAdapter;
import brisaren.framework.servlets.FWServlet;
import brisaren.fx.common.application.handler.FXAbstractBaseHandler;
import brisaren.fx.job.client.bean.FXJobQueueListViewBean;
import brisaren.fx.job.client.bean.FXJobQueueViewBean;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.job.client.JadeJobServerFacade;
import brisaren.jade.job.message.JadeJobDefinition;
import brisaren.jade.job.message.JadeJobQueueInfo;

import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public final class FXJobQueueActionHandler extends FXAbstractBaseHandler {

    // actions
    private static final String ACTION_HOLD = "hold";
    /**
     * Action parts are compared with the request's action part ignoring case; "test" and
     * "testError" start jobs instead of changing the queue.
     */
    private static final String ACTION_RELEASE = "release";
    private static final String ACTION_RESTART = "restart";
    private static final String ACTION_TEST = "test";
    private static final String ACTION_TEST_ERROR = "testError";
    private static final String ATTR_VIEWBEAN = "viewBean";

    // jsp
    private static final String JSP_QUEUE_DE = "queue_de.jsp";
    private static final String JSP_QUEUE_RC = "queue_rc.jsp";
    private static final String JSP_QUEUE_RC_LISTE = "queue_rcListe.jsp";

    // Method
    private static final String METHOD_ADD = "ADD";
    private static final String PARAM_METHOD = "_method";
    // params
    private static final String PARAM_QUEUE_NAME = "queueName";
    /**
     * When non-blank, actionCustom adds queueSelected=true to its returned path; the received
     * value itself is not forwarded.
     */
    private static final String PARAM_QUEUE_SELECTED = "queueSelected";

    public FXJobQueueActionHandler(FWServlet servlet) {
        super();
        this.servlet = servlet;
    }

    /**
     * Runs the queue command named by the action part on the queue given in queueName. For hold,
     * release and restart, copy fills the bean from the returned queue and sets "OK", or sets
     * "ERROR" with "Job queue not found" when the facade returns null.
     */
    @Override
    protected String actionCustom(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController, FWAction action) throws Exception {
        FXJobQueueViewBean bean = new FXJobQueueViewBean();
        if (mainController != null) {
            bean.setISession(mainController.getSession());
        }
        JadeJobQueueInfo jobQueue = null;
        String queueName = null;
        String queueSelected = null;
        try {
            queueName = request.getParameter(FXJobQueueActionHandler.PARAM_QUEUE_NAME);
            queueSelected = request.getParameter(FXJobQueueActionHandler.PARAM_QUEUE_SELECTED);
            if (action.getActionPart().equalsIgnoreCase(FXJobQueueActionHandler.ACTION_RELEASE)) {
                jobQueue = JadeJobServerFacade.releaseQueue(queueName);
            } else if (action.getActionPart().equalsIgnoreCase(FXJobQueueActionHandler.ACTION_HOLD)) {
                jobQueue = JadeJobServerFacade.holdQueue(queueName);
            } else if (action.getActionPart().equalsIgnoreCase(FXJobQueueActionHandler.ACTION_RESTART)) {
                jobQueue = JadeJobServerFacade.restartQueue(queueName);
            } else if (action.getActionPart().equalsIgnoreCase(FXJobQueueActionHandler.ACTION_TEST)) {
                // Starts an FXAbortTest carrying the caller's session.
                FXAbortTest test = new FXAbortTest();
                test.setISession(mainController.getSession());
                test.start();
            } else if (action.getActionPart().equalsIgnoreCase(FXJobQueueActionHandler.ACTION_TEST_ERROR)) {
                // Submits a job, initially held, whose runnable class name is "UnknownClass",
                // owned by the current user and application and placed in the named queue. The
                // value returned by addJob is not kept.
                JadeJobDefinition definition = new JadeJobDefinition();
                definition.setRunnableClassName("UnknownClass");
                definition.setDescription("TEST job that points to an unknown class");
                definition.setInitiallyHold(true);
                definition.setOwnerID(mainController.getSession().getUserId());
                definition.setApplication(mainController.getSession().getApplicationId());
                definition.setQueueName(queueName);
                JadeJobServerFacade.addJob(definition);
            }
            // test and testError return no queue: the page then shows no message
            if (jobQueue != null) {
                copy(jobQueue, bean);
            }
        } catch (Exception e) {
            bean.setMsgType("ERROR");
            bean.setMessage(e.toString());
        }

        request.removeAttribute(FXJobQueueActionHandler.ATTR_VIEWBEAN);
        request.setAttribute(FXJobQueueActionHandler.ATTR_VIEWBEAN, bean);
        FWAction nextAction = new FWRequestActionAdapter().adapt(request);
        // Example: blank queueSelected and queueName Q1 give "queue_rc.jsp?queueName=Q1"; any
        // non-blank queueSelected gives "queue_rc.jsp?queueSelected=true&queueName=Q1".
        return FXAbstractBaseHandler.resolver.getBaseNameWithoutClassPart(request, session, nextAction)
                + FXJobQueueActionHandler.JSP_QUEUE_RC
                + (JadeStringUtil.isBlank(queueSelected) ? "?" : "?queueSelected=true&") + "queueName=" + queueName;
    }

    @Override
    protected String addAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception {
        throw new Exception("ADD ACTION not implemented");
    }

    /**
     * Copies the queue's name, hold flag and job counts into the bean as strings and marks it
     * "OK". A null queue marks the bean "ERROR" instead, and a null bean is left alone.
     */
    protected void copy(JadeJobQueueInfo jobQueueInfo, FXJobQueueViewBean bean) {
        if (bean != null) {
            if (jobQueueInfo == null) {
                bean.setMsgType("ERROR");
                bean.setMessage("Job queue not found");
                return;
            } else {
                bean.setQueueName(jobQueueInfo.getQueueName());
                bean.setHold(jobQueueInfo.isHold());
                bean.setMaxConcurrentJobs(Integer.toString(jobQueueInfo.getMaxConcurrentJobs()));
                bean.setNumberOfWaitingJobs(Integer.toString(jobQueueInfo.getNumberOfWaitingJobs()));
                bean.setNumberOfRunningJobs(Integer.toString(jobQueueInfo.getNumberOfRunningJobs()));
                bean.setNumberOfFinishedJobs(Integer.toString(jobQueueInfo.getNumberOfFinishedJobs()));
                bean.setMsgType("OK");
            }
        }
    }

    @Override
    protected String deleteAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception {
        throw new Exception("DELETE ACTION not implemented");
    }

    /**
     * Lists all queues. A null list from the facade leaves an empty list marked "OK", and each
     * queue's bean carries its own status set by copy.
     */
    @Override
    protected String findAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception {
        FXJobQueueListViewBean listBean = new FXJobQueueListViewBean();
        if (mainController != null) {
            listBean.setISession(mainController.getSession());
        }
        try {
            List queues = JadeJobServerFacade.getQueues();
            if (queues != null) {
                Iterator iter = queues.iterator();
                while (iter.hasNext()) {
                    JadeJobQueueInfo queue = (JadeJobQueueInfo) iter.next();
                    FXJobQueueViewBean bean = new FXJobQueueViewBean();
                    copy(queue, bean);
                    listBean.addQueue(bean);
                }
            }
            listBean.setMsgType("OK");
        } catch (Exception e) {
            listBean.setMsgType("ERROR");
            listBean.setMessage(e.toString());
        }
        request.setAttribute(FXJobQueueActionHandler.ATTR_VIEWBEAN, listBean);
        FWAction action = new FWRequestActionAdapter().adapt(request);
        return FXAbstractBaseHandler.resolver.getBaseNameWithoutClassPart(request, session, action)
                + FXJobQueueActionHandler.JSP_QUEUE_RC_LISTE;
    }

    /**
     * Shows one queue by queueName, or returns an empty "OK" bean when _method is ADD. For an
     * unknown queue, copy reports "Job queue not found" when the facade returns null.
     */
    @Override
    protected String readAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception {
        FXJobQueueViewBean bean = new FXJobQueueViewBean();
        if (mainController != null) {
            bean.setISession(mainController.getSession());
        }
        String method = request.getParameter(FXJobQueueActionHandler.PARAM_METHOD);
        if ((method != null) && (method.equalsIgnoreCase(FXJobQueueActionHandler.METHOD_ADD))) {
            bean.setMsgType("OK");
        } else {
            try {
                String queueName = request.getParameter(FXJobQueueActionHandler.PARAM_QUEUE_NAME);
                final JadeJobQueueInfo jobQueue = JadeJobServerFacade.getQueueInfo(queueName);
                copy(jobQueue, bean);
            } catch (Exception e) {
                bean.setMsgType("ERROR");
                bean.setMessage(e.toString());
            }
        }
        request.removeAttribute(FXJobQueueActionHandler.ATTR_VIEWBEAN);
        request.setAttribute(FXJobQueueActionHandler.ATTR_VIEWBEAN, bean);
        FWAction action = new FWRequestActionAdapter().adapt(request);
        return FXAbstractBaseHandler.resolver.getBaseNameWithoutClassPart(request, session, action)
                + FXJobQueueActionHandler.JSP_QUEUE_DE;
    }

    @Override
    protected String updateAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception {
        throw new Exception("UPDATE ACTION not implemented");
    }

}
