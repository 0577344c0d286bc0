/*
 * Handles web requests for publish queues: it lists all queues, shows one queue's details, applies
 * hold, release or restart to a named queue, or starts a publish test. Each path builds a view
 * bean and fills it through copy from queue info returned by JadePublishServerFacade. It marks the
 * bean "OK", or, when an exception is caught, "ERROR" with the exception text. It stores the bean
 * on the request under "viewBean" and returns a page path made of the resolver's base name plus a
 * queue JSP name, so the JSP reads the bean from the request.
 */
package brisaren.fx.publish.application.handler;

import brisaren.framework.controller.FWAction;
import brisaren.framework.controller.FWController;
import brisaren.framework.controller.FWRequestActionAdapter;
import brisaren.framework.servlets.FWServlet;
import brisaren.fx.common.application.handler.FXAbstractBaseHandler;
import brisaren.fx.job.application.handler.FXPublishTest;
import brisaren.fx.publish.client.bean.FXPublishQueueListViewBean;
import brisaren.fx.publish.client.bean.FXPublishQueueViewBean;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.publish.client.JadePublishServerFacade;
import brisaren.jade.publish.message.JadePublishQueueInfo;

import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public final class FXPublishQueueActionHandler extends FXAbstractBaseHandler {

    /**
     * The four action names are matched against the action part ignoring case, so "HOLD" and
     * "hold" select the same branch.
     */
    private static final String ACTION_HOLD = "hold";

    private static final String ACTION_RELEASE = "release";

    private static final String ACTION_RESTART = "restart";

    private static final String ACTION_TEST = "test";

    private static final String ATTR_VIEWBEAN = "viewBean";

    private static final String JSP_QUEUE_DE = "queue_de.jsp";

    private static final String JSP_QUEUE_RC = "queue_rc.jsp";

    private static final String JSP_QUEUE_RC_LISTE = "queue_rcListe.jsp";

    /**
     * Compared ignoring case against the "_method" parameter in readAction.
     */
    private static final String METHOD_ADD = "ADD";

    private static final String PARAM_METHOD = "_method";

    private static final String PARAM_QUEUE_NAME = "queueName";

    private static final String PARAM_QUEUE_SELECTED = "queueSelected";

    /**
     * Keeps the servlet in the inherited servlet field; the constructor does nothing else.
     */
    public FXPublishQueueActionHandler(FWServlet servlet) {
        super();
        this.servlet = servlet;

    }

    /**
     * Runs the custom queue actions; release, hold and restart each pass the queueName parameter
     * to the facade and show the queue info it returns, then the request goes on to queue_rc.jsp.
     */
    @Override
    protected String actionCustom(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController, FWAction action) throws Exception {
        FXPublishQueueViewBean bean = new FXPublishQueueViewBean();
        if (mainController != null) {
            bean.setISession(mainController.getSession());
        }

        JadePublishQueueInfo publishQueue = null;
        String queueName = null;
        String queueSelected = null;
        try {
            queueName = request.getParameter(FXPublishQueueActionHandler.PARAM_QUEUE_NAME);
            queueSelected = request.getParameter(FXPublishQueueActionHandler.PARAM_QUEUE_SELECTED);

            // Only release, hold and restart set publishQueue; the test branch and any action part
            // that matches none leave it null, so the bean then gets neither queue data nor the
            // "OK" status.
            if (action.getActionPart().equalsIgnoreCase(FXPublishQueueActionHandler.ACTION_RELEASE)) {
                publishQueue = JadePublishServerFacade.releaseQueue(queueName);
            } else if (action.getActionPart().equalsIgnoreCase(FXPublishQueueActionHandler.ACTION_HOLD)) {
                publishQueue = JadePublishServerFacade.holdQueue(queueName);
            } else if (action.getActionPart().equalsIgnoreCase(FXPublishQueueActionHandler.ACTION_RESTART)) {
                publishQueue = JadePublishServerFacade.restartQueue(queueName);
            } else if (action.getActionPart().equalsIgnoreCase(FXPublishQueueActionHandler.ACTION_TEST)) {
                FXPublishTest test = new FXPublishTest();
                test.setISession(mainController.getSession());
                test.start();
            }

            if (publishQueue != null) {
                copy(publishQueue, bean);
                bean.setMsgType("OK");
            }
        } catch (Exception e) {
            // Any exception from reading parameters, from the facade or from copy lands here and
            // sets "ERROR"; e.toString() gives the exception class name followed by its message,
            // if any.
            bean.setMsgType("ERROR");
            bean.setMessage(e.toString());
        }
        // The bean is stored under "viewBean" for the JSP, replacing any earlier value under that
        // name.
        request.removeAttribute(FXPublishQueueActionHandler.ATTR_VIEWBEAN);
        request.setAttribute(FXPublishQueueActionHandler.ATTR_VIEWBEAN, bean);

        // The next action is adapted from the request again and serves only to let the resolver
        // build the base path.
        FWAction nextAction = new FWRequestActionAdapter().adapt(request);
        // Example: queueName "Q1" with a blank queueSelected gives base +
        // "queue_rc.jsp?queueName=Q1"; with queueSelected "x" it gives base +
        // "queue_rc.jsp?queueSelected=true&queueName=Q1". A missing queueName is appended as the
        // text "null" by string concatenation.
        return FXAbstractBaseHandler.resolver.getBaseNameWithoutClassPart(request, session, nextAction)
                + FXPublishQueueActionHandler.JSP_QUEUE_RC
                + (JadeStringUtil.isBlank(queueSelected) ? "?" : "?queueSelected=true&") + "queueName=" + queueName;
    }

    @Override
    protected String addAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception {
        throw new Exception("ADD ACTION not implemented");
    }

    /**
     * If either argument is null it returns and changes nothing. The counts are turned into
     * decimal text, so 3 waiting jobs become "3".
     */
    protected void copy(JadePublishQueueInfo publishQueueInfo, FXPublishQueueViewBean bean) {
        if ((bean == null) || (publishQueueInfo == null)) {
            return;
        }

        bean.setQueueName(publishQueueInfo.getQueueName());
        bean.setHold(publishQueueInfo.isHold());
        bean.setMaxConcurrentJobs(Integer.toString(publishQueueInfo.getMaxConcurrentJobs()));
        bean.setNumberOfWaitingJobs(Integer.toString(publishQueueInfo.getNumberOfWaitingJobs()));
        bean.setNumberOfRunningJobs(Integer.toString(publishQueueInfo.getNumberOfRunningJobs()));
        bean.setNumberOfFinishedJobs(Integer.toString(publishQueueInfo.getNumberOfFinishedJobs()));
    }

    @Override
    protected String deleteAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception {
        throw new Exception("DELETE ACTION not implemented");
    }

    /**
     * Lists every queue the facade returns, one new bean per queue in iteration order, then
     * forwards to the list page. A null list gives an empty list marked "OK"; an exception part
     * way through keeps the beans added so far but marks the list "ERROR".
     */
    @Override
    protected String findAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception {
        FXPublishQueueListViewBean listBean = new FXPublishQueueListViewBean();
        if (mainController != null) {
            listBean.setISession(mainController.getSession());
        }

        try {
            List queues = JadePublishServerFacade.getQueues();
            if (queues != null) {
                Iterator iter = queues.iterator();
                while (iter.hasNext()) {
                    JadePublishQueueInfo queue = (JadePublishQueueInfo) iter.next();
                    FXPublishQueueViewBean bean = new FXPublishQueueViewBean();
                    copy(queue, bean);
                    listBean.addQueue(bean);
                }
            }
            listBean.setMsgType("OK");
        } catch (Exception e) {
            listBean.setMsgType("ERROR");
            listBean.setMessage(e.toString());
        }

        request.setAttribute(FXPublishQueueActionHandler.ATTR_VIEWBEAN, listBean);
        FWAction action = new FWRequestActionAdapter().adapt(request);
        return FXAbstractBaseHandler.resolver.getBaseNameWithoutClassPart(request, session, action)
                + FXPublishQueueActionHandler.JSP_QUEUE_RC_LISTE;
    }

    /**
     * Shows one queue's details on queue_de.jsp. When "_method" equals "ADD" in any case, no
     * lookup is made and an empty bean is marked "OK"; otherwise the queue named by queueName is
     * fetched and copied.
     */
    @Override
    protected String readAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception {
        FXPublishQueueViewBean bean = new FXPublishQueueViewBean();
        if (mainController != null) {
            bean.setISession(mainController.getSession());
        }

        String method = request.getParameter(FXPublishQueueActionHandler.PARAM_METHOD);
        if ((method == null) || !method.equalsIgnoreCase(FXPublishQueueActionHandler.METHOD_ADD)) {
            try {
                String queueName = request.getParameter(FXPublishQueueActionHandler.PARAM_QUEUE_NAME);

                JadePublishQueueInfo publishQueue = JadePublishServerFacade.getQueueInfo(queueName);
                // copy ignores a null result, so a lookup that returns null still yields an empty
                // bean marked "OK".
                copy(publishQueue, bean);
                bean.setMsgType("OK");
            } catch (Exception e) {
                bean.setMsgType("ERROR");
                bean.setMessage(e.toString());
            }
        } else {
            bean.setMsgType("OK");
        }
        request.removeAttribute(FXPublishQueueActionHandler.ATTR_VIEWBEAN);
        request.setAttribute(FXPublishQueueActionHandler.ATTR_VIEWBEAN, bean);

        FWAction action = new FWRequestActionAdapter().adapt(request);
        return FXAbstractBaseHandler.resolver.getBaseNameWithoutClassPart(request, session, action)
                + FXPublishQueueActionHandler.JSP_QUEUE_DE;
    }

    @Override
    protected String updateAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception {
        throw new Exception("UPDATE ACTION not implemented");
    }
}
