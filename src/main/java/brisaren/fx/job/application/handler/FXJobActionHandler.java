/*
 * Serves the job pages of a web front end by turning requests into calls on JadeJobServerFacade
 * and the resulting JadeJobInfo objects into FXJobViewBean objects through copy. Each working
 * action stores its bean under the request attribute "viewBean" and returns the path of the JSP
 * that renders it. Actions that fetch job data catch their failures and report them through the
 * bean as message type "ERROR" with the exception text, while success sets "OK". findAction builds
 * a list for one queue or for all queues and sorts it newest first. The returned paths carry
 * queueName, showOut and queueSelected forward, so the next page keeps the user's selection.
 */
package brisaren.fx.job.application.handler;

import brisaren.framework.controller.FWAction;
import brisaren.framework.controller.FWController;
import brisaren.framework.controller.FWRequestActionAdapter;
import brisaren.framework.servlets.FWServlet;
import brisaren.fx.common.application.handler.FXAbstractBaseHandler;
import brisaren.fx.job.client.bean.FXJobListViewBean;
import brisaren.fx.job.client.bean.FXJobViewBean;
import brisaren.globall.http.JSPUtils;
import brisaren.jade.client.util.JadeDateUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.job.client.JadeJobServerFacade;
import brisaren.jade.job.message.JadeJobInfo;
import brisaren.jade.job.message.JadeJobServerInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public final class FXJobActionHandler extends FXAbstractBaseHandler {

    // actions
    private static final String ACTION_ABORT = "abort";

    /**
     * Action parts are matched against action.getActionPart() ignoring case, so "Hold" and "HOLD"
     * both select the hold command.
     */
    private static final String ACTION_HOLD = "hold";
    private static final String ACTION_RELEASE = "release";
    private static final String ACTION_REMOVE = "remove";
    /**
     * Request attribute name under which every working action stores its single or list bean
     * before returning.
     */
    private static final String ATTR_VIEWBEAN = "viewBean";
    /**
     * A queueName equal to this value, ignoring case, is treated like a blank name: findAction
     * then lists the jobs of all queues.
     */
    private static final String BLANK = "_blank";

    // jsp
    private static final String JSP_JOB_DE = "job_de.jsp";
    /**
     * Each JSP name is appended to the base path resolved from the request's action, so only the
     * file name is kept here.
     */
    private static final String JSP_JOB_RC = "job_rc.jsp";
    private static final String JSP_JOB_RC_LISTE = "job_rcListe.jsp";
    // Method
    private static final String METHOD_ADD = "ADD";
    /**
     * When this parameter equals METHOD_ADD ignoring case, readAction returns an empty bean marked
     * "OK" without looking up any job.
     */
    private static final String PARAM_METHOD = "_method";
    // params
    private static final String PARAM_OLD_PRIORITY = "oldPriority";
    private static final String PARAM_QUEUE_NAME = "queueName";

    private static final String PARAM_QUEUE_SELECTED = "queueSelected";
    /**
     * Carries the job id used by the custom actions, readAction and updateAction.
     */
    private static final String PARAM_SELECTED_ID = "selectedId";

    /**
     * Any non-blank value makes findAction keep finished jobs whose state is "out"; the value
     * itself is only passed on in the returned path.
     */
    private static final String PARAM_SHOW_OUT = "showOut";

    /**
     * Keeps the servlet in the field inherited from the base handler.
     */
    public FXJobActionHandler(FWServlet servlet) {
        super();
        this.servlet = servlet;
    }

    /**
     * Runs one command (release, hold, abort or remove) on the job whose id is in selectedId and
     * always returns the job_rc page. An action part matching none of the four leaves job null,
     * which ends in the same "not found" error as a failed lookup.
     */
    @Override
    protected String actionCustom(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController, FWAction action) throws Exception {
        FXJobViewBean bean = new FXJobViewBean();
        if (mainController != null) {
            bean.setISession(mainController.getSession());
        }
        JadeJobInfo job = null;
        String queueName = null;
        String queueSelected = null;
        try {
            queueName = request.getParameter(FXJobActionHandler.PARAM_QUEUE_NAME);
            queueSelected = request.getParameter(FXJobActionHandler.PARAM_QUEUE_SELECTED);
            String id = request.getParameter(FXJobActionHandler.PARAM_SELECTED_ID);
            if (action.getActionPart().equalsIgnoreCase(FXJobActionHandler.ACTION_RELEASE)) {
                job = JadeJobServerFacade.releaseJob(id);
            } else if (action.getActionPart().equalsIgnoreCase(FXJobActionHandler.ACTION_HOLD)) {
                job = JadeJobServerFacade.holdJob(id);
            } else if (action.getActionPart().equalsIgnoreCase(FXJobActionHandler.ACTION_ABORT)) {
                job = JadeJobServerFacade.abortJob(id);
            } else if (action.getActionPart().equalsIgnoreCase(FXJobActionHandler.ACTION_REMOVE)) {
                job = JadeJobServerFacade.removeJob(id);
            }
            // The thrown exception is caught just below, so the page receives message type "ERROR"
            // and this text instead of an error response.
            if (job == null) {
                throw new Exception("Could not execute action " + action.getActionPart()
                        + " on job (job not found?)");
            }
            // The bean reflects the job as the facade returned it after the command, not as it was
            // before.
            copy(job, bean);
            bean.setMsgType("OK");
        } catch (Exception e) {
            bean.setMsgType("ERROR");
            bean.setMessage(e.toString());
        }

        request.removeAttribute(FXJobActionHandler.ATTR_VIEWBEAN);
        request.setAttribute(FXJobActionHandler.ATTR_VIEWBEAN, bean);
        // The next action is read back from the same request only to resolve the base path of the
        // JSP.
        FWAction nextAction = new FWRequestActionAdapter().adapt(request);

        // Parameters are added in a fixed order, with "?" before the first and "&" before the
        // rest. Example: queueName=Q1, blank showOut, queueSelected=true gives
        // "?queueName=Q1&queueSelected=true"; only showOut=1 gives "?showOut=1". Values are
        // appended as received, without URL encoding.
        String params = "";
        if (!JadeStringUtil.isBlank(queueName)) {
            params += "?"
                    + FXJobActionHandler.PARAM_QUEUE_NAME
                    + "="
                    + queueName;
        }
        String showOut = request.getParameter(FXJobActionHandler.PARAM_SHOW_OUT);
        if (!JadeStringUtil.isBlank(showOut)) {
            if (params.length() > 0) {
                params += "&";
            } else {
                params += "?";
            }
            params += FXJobActionHandler.PARAM_SHOW_OUT + "=" + showOut;
        }
        if (!JadeStringUtil.isBlank(queueSelected)) {
            if (params.length() > 0) {
                params += "&";
            } else {
                params += "?";
            }
            params += FXJobActionHandler.PARAM_QUEUE_SELECTED
                    + "="
                    + queueSelected;
        }
        return FXAbstractBaseHandler.resolver.getBaseNameWithoutClassPart(request, session, nextAction)
                + FXJobActionHandler.JSP_JOB_RC + params;
    }

    @Override
    protected String addAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception {
        throw new Exception("ADD ACTION not implemented");
    }

    /**
     * Fills the display fields of the bean from the job and its definition, and does nothing when
     * either argument is null. Unlike the queue handler's copy, it never sets the message type;
     * callers do. Times are epoch milliseconds shown as formatted date, " - ", formatted time.
     */
    protected void copy(JadeJobInfo job, FXJobViewBean bean) {
        if ((bean != null) && (job != null)) {
            bean.setId(job.getUID());
            // The raw creation time is kept as a long so that findAction can sort the list by it.
            bean.setTimestamp(job.getJobDefinition().getCreationTime());
            // A creation time of zero or less is shown as an empty string rather than formatted,
            // so an unset time never turns into a formatted date near the epoch.
            if (job.getJobDefinition().getCreationTime() > 0) {
                Date date = new Date(job.getJobDefinition().getCreationTime());
                bean.setDefCreationTime(JadeDateUtil.getBrisarenFormattedDate(date) + " - "
                        + JadeDateUtil.getBrisarenFormattedTime(date));
            } else {
                bean.setDefCreationTime("");
            }
            bean.setDefDescription(job.getJobDefinition().getDescription());
            bean.setDefInitialJobQueueName(job.getJobDefinition().getQueueName());
            // The bean keeps priorities as strings, so the int is converted here; the same value
            // is stored again as the current priority further down.
            bean.setDefInitialJobQueuePriority(Integer.toString(job.getJobDefinition().getPriority()));
            bean.setDefInitiallyHold(job.getJobDefinition().isInitiallyHold());
            bean.setDefOwnerId(job.getJobDefinition().getOwnerID());
            bean.setDefRunnableActionName(job.getJobDefinition().getRunnableActionName());
            bean.setDefRunnableClassName(job.getJobDefinition().getRunnableClassName());
            bean.setDefSystemId(job.getJobDefinition().getSystemID());
            bean.setAborted(job.isAborted());
            if (job.getCreationTime() > 0) {
                Date date = new Date(job.getCreationTime());
                bean.setCreationTime(JadeDateUtil.getBrisarenFormattedDate(date) + " - "
                        + JadeDateUtil.getBrisarenFormattedTime(date));
            } else {
                bean.setCreationTime("");
            }
            if (job.getEndTime() > 0) {
                Date date = new Date(job.getEndTime());
                bean.setEndTime(JadeDateUtil.getBrisarenFormattedDate(date) + " - "
                        + JadeDateUtil.getBrisarenFormattedTime(date));
            } else {
                bean.setEndTime("");
            }
            bean.setError(job.isError());
            bean.setFatalErrorMessage(job.getFatalErrorMessage());
            bean.setHold(job.isHold());
            bean.setOut(job.isOut());
            // The current priority is taken from the job definition, the same source as
            // defInitialJobQueuePriority.
            bean.setPriority(Integer.toString(job.getJobDefinition().getPriority()));
            bean.setQueueName(job.getJobDefinition().getQueueName());
            bean.setReleased(job.isReleased());
            bean.setRunning(job.isRunning());
            if (job.getStartTime() > 0) {
                Date date = new Date(job.getStartTime());
                bean.setStartTime(JadeDateUtil.getBrisarenFormattedDate(date) + " - "
                        + JadeDateUtil.getBrisarenFormattedTime(date));
            } else {
                bean.setStartTime("");
            }
            // A negative progress means none is known and shows as empty; for example 42 becomes
            // "42 %" and -1 becomes "".
            bean.setProgress(job.getProgress() < 0 ? "" : Integer.toString(job.getProgress()) + " %");
            bean.setProgressDescription(job.getProgressDescription() == null ? "" : job.getProgressDescription());
            bean.setState(job.getCurrentState());
            bean.setDefRunnableProperties(job.getJobDefinition().getRunnableProperties());
            bean.setDefRunnableFields(job.getJobDefinition().getRunnableFields());

            bean.setStatesHistory(job.getStatesHistory());
        }
    }

    @Override
    protected String deleteAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception {
        throw new Exception("DELETE ACTION not implemented");
    }

    /**
     * Builds the job list for one queue, or for all queues when queueName is blank or "_blank".
     * Jobs are collected running first, then waiting, then finished, and finished jobs in state
     * "out" are left out unless showOut is given. The list is then sorted by creation timestamp,
     * newest first.
     */
    @Override
    protected String findAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception {
        FXJobListViewBean listBean = new FXJobListViewBean();
        if (mainController != null) {
            listBean.setISession(mainController.getSession());
        }
        String queueName = request.getParameter(FXJobActionHandler.PARAM_QUEUE_NAME);
        String showOut = request.getParameter(FXJobActionHandler.PARAM_SHOW_OUT);
        // Both blank values and values JadeStringUtil.isNull accepts are reduced to null, so
        // keepOutJobs is true only for a real showOut value.
        if (JadeStringUtil.isBlank(showOut)) {
            showOut = null;
        }
        if (JadeStringUtil.isNull(showOut)) {
            showOut = null;
        }
        final boolean keepOutJobs = showOut != null;
        // Only an absent parameter is an error; an empty queueName is valid and selects all
        // queues.
        if (queueName == null) {
            listBean.setMsgType("ERROR");
            listBean.setMessage("Parameter '" + FXJobActionHandler.PARAM_QUEUE_NAME + "' is missing");
        } else {
            try {
                List<FXJobViewBean> jobList = new ArrayList<FXJobViewBean>();
                if (JadeStringUtil.isBlank(queueName) || queueName.equalsIgnoreCase(FXJobActionHandler.BLANK)) {
                    final JadeJobServerInfo serverInfo = JadeJobServerFacade.getServerInfo();
                    // The queue names are walked three times so that all running jobs of every
                    // queue come before any waiting job, and all waiting before any finished one.
                    List queueNames = serverInfo.getQueueNames();
                    Iterator iter = queueNames.iterator();
                    while (iter.hasNext()) {
                        String currentQueueName = (String) iter.next();
                        // A null list from the facade is skipped as if the queue had no jobs in
                        // that state.
                        List running = JadeJobServerFacade.getQueueRunningJobs(currentQueueName);
                        if (running != null) {
                            Iterator runningIter = running.iterator();
                            while (runningIter.hasNext()) {
                                JadeJobInfo job = (JadeJobInfo) runningIter.next();
                                FXJobViewBean bean = new FXJobViewBean();
                                copy(job, bean);
                                jobList.add(bean);
                            }
                        }
                    }
                    iter = queueNames.iterator();
                    while (iter.hasNext()) {
                        String currentQueueName = (String) iter.next();
                        List waiting = JadeJobServerFacade.getQueueWaitingJobs(currentQueueName);
                        if (waiting != null) {
                            Iterator waitingIter = waiting.iterator();
                            while (waitingIter.hasNext()) {
                                JadeJobInfo job = (JadeJobInfo) waitingIter.next();
                                FXJobViewBean bean = new FXJobViewBean();
                                copy(job, bean);
                                jobList.add(bean);
                            }
                        }
                    }
                    iter = queueNames.iterator();
                    while (iter.hasNext()) {
                        String currentQueueName = (String) iter.next();
                        List finished = JadeJobServerFacade.getQueueFinishedJobs(currentQueueName);
                        if (finished != null) {
                            Iterator finishedIter = finished.iterator();
                            while (finishedIter.hasNext()) {
                                JadeJobInfo job = (JadeJobInfo) finishedIter.next();
                                // Only finished jobs are filtered by the "out" state; running and
                                // waiting jobs are always kept.
                                if ((keepOutJobs == false) && (job.getCurrentState().equals("out"))) {
                                    continue;
                                }
                                FXJobViewBean bean = new FXJobViewBean();
                                copy(job, bean);
                                jobList.add(bean);
                            }
                        }
                    }
                } else {
                    // The queue name is put on the list bean only in the single-queue case; the
                    // all-queues list leaves it unset.
                    listBean.setQueueName(queueName);
                    List running = JadeJobServerFacade.getQueueRunningJobs(queueName);
                    if (running != null) {
                        Iterator iter = running.iterator();
                        while (iter.hasNext()) {
                            JadeJobInfo job = (JadeJobInfo) iter.next();
                            FXJobViewBean bean = new FXJobViewBean();
                            copy(job, bean);
                            jobList.add(bean);
                        }
                    }
                    List waiting = JadeJobServerFacade.getQueueWaitingJobs(queueName);
                    if (waiting != null) {
                        Iterator iter = waiting.iterator();
                        while (iter.hasNext()) {
                            JadeJobInfo job = (JadeJobInfo) iter.next();
                            FXJobViewBean bean = new FXJobViewBean();
                            copy(job, bean);
                            jobList.add(bean);
                        }
                    }
                    List finished = JadeJobServerFacade.getQueueFinishedJobs(queueName);
                    if (finished != null) {
                        Iterator iter = finished.iterator();
                        while (iter.hasNext()) {
                            JadeJobInfo job = (JadeJobInfo) iter.next();
                            if ((keepOutJobs == false) && (job.getCurrentState().equals("out"))) {
                                continue;
                            }
                            FXJobViewBean bean = new FXJobViewBean();
                            copy(job, bean);
                            jobList.add(bean);
                        }
                    }
                }
                // most recent jobs first
                Collections.sort(jobList, new Comparator<FXJobViewBean>() {
                    @Override
                    public int compare(FXJobViewBean o1, FXJobViewBean o2) {
                        // Sorts descending by timestamp: for 1000 against 2000 the first is
                        // smaller and gets 1, so it is placed after. Collections.sort is stable,
                        // so jobs with equal timestamps keep their running, waiting, finished
                        // order.
                        if (o1.getTimestamp() < o2.getTimestamp()) {
                            return 1;
                        }
                        if (o1.getTimestamp() > o2.getTimestamp()) {
                            return -1;
                        }
                        return 0;
                    }
                });
                listBean.setJobList(jobList);
                listBean.setMsgType("OK");
            } catch (Exception e) {
                listBean.setMsgType("ERROR");
                listBean.setMessage(e.toString());
            }
        }
        // The list bean is stored even when an error was recorded, so the list page always has a
        // bean to show.
        request.setAttribute(FXJobActionHandler.ATTR_VIEWBEAN, listBean);
        String params = "";
        // Example: queueName "_blank" with showOut "1" gives "?queueName=_blank&showOut=1", so the
        // list page reloads with the same filter.
        if (!JadeStringUtil.isBlank(queueName)) {
            params += "?"
                    + FXJobActionHandler.PARAM_QUEUE_NAME
                    + "="
                    + queueName;
        }
        if (keepOutJobs) {
            if (params.length() > 0) {
                params += "&";
            } else {
                params += "?";
            }
            params += FXJobActionHandler.PARAM_SHOW_OUT + "=" + showOut;
        }
        FWAction action = new FWRequestActionAdapter().adapt(request);
        return FXAbstractBaseHandler.resolver.getBaseNameWithoutClassPart(request, session, action)
                + FXJobActionHandler.JSP_JOB_RC_LISTE + params;
    }

    /**
     * Shows the detail page for one job. With _method=ADD it returns an empty "OK" bean; otherwise
     * it loads the job named by selectedId and copies it into the bean.
     */
    @Override
    protected String readAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception {
        FXJobViewBean bean = new FXJobViewBean();
        if (mainController != null) {
            bean.setISession(mainController.getSession());
        }
        String method = request.getParameter(FXJobActionHandler.PARAM_METHOD);
        if ((method != null) && (method.equalsIgnoreCase(FXJobActionHandler.METHOD_ADD))) {
            bean.setMsgType("OK");
        } else {
            try {
                String id = request.getParameter(FXJobActionHandler.PARAM_SELECTED_ID);
                final JadeJobInfo job = JadeJobServerFacade.getJobInfo(id);
                copy(job, bean);
                bean.setMsgType("OK");
            } catch (Exception e) {
                bean.setMsgType("ERROR");
                bean.setMessage(e.toString());
            }
        }
        request.removeAttribute(FXJobActionHandler.ATTR_VIEWBEAN);
        request.setAttribute(FXJobActionHandler.ATTR_VIEWBEAN, bean);
        FWAction action = new FWRequestActionAdapter().adapt(request);
        return FXAbstractBaseHandler.resolver.getBaseNameWithoutClassPart(request, session, action)
                + FXJobActionHandler.JSP_JOB_DE;
    }

    /**
     * Handles a priority edit for job selectedId. The request parameters are copied onto viewBean
     * only to read the submitted priority, while the separate bean is filled from the server's
     * answer and shown.
     */
    @Override
    protected String updateAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception {
        FXJobViewBean viewBean = new FXJobViewBean();
        FXJobViewBean bean = new FXJobViewBean();
        String id = request.getParameter(FXJobActionHandler.PARAM_SELECTED_ID);
        try {
            JSPUtils.setBeanProperties(request, viewBean);
            if (mainController != null) {
                bean.setISession(mainController.getSession());
            }

            String oldPriority = request.getParameter(FXJobActionHandler.PARAM_OLD_PRIORITY);
            JadeJobInfo job = null;
            // Example: oldPriority "5" with a submitted "5" only reloads the job; "7" calls
            // changeJobPriority(id, 7); "x" ends in the "Priority must be numeric" error.
            if (!viewBean.getPriority().equals(oldPriority)) {
                int priority = 0;
                try {
                    priority = Integer.parseInt(viewBean.getPriority());
                } catch (NumberFormatException ex) {
                    // A non-numeric value is replaced by a readable message, which the outer catch
                    // puts on the bean.
                    throw new Exception("Priority must be numeric");
                }
                job = JadeJobServerFacade.changeJobPriority(id, priority);
            } else {
                job = JadeJobServerFacade.getJobInfo(id);
            }
            if (job == null) {
                throw new Exception("Could not change job priority (job not found?)");
            }
            copy(job, bean);
            bean.setMsgType("OK");
        } catch (Exception e) {
            bean.setMsgType("ERROR");
            bean.setMessage(e.toString());
        }

        request.removeAttribute(FXJobActionHandler.ATTR_VIEWBEAN);
        request.setAttribute(FXJobActionHandler.ATTR_VIEWBEAN, bean);
        FWAction nextAction = new FWRequestActionAdapter().adapt(request);
        // Both success and error return the detail page for the same selectedId, so the user stays
        // on the job being edited.
        return FXAbstractBaseHandler.resolver.getBaseNameWithoutClassPart(request, session, nextAction)
                + FXJobActionHandler.JSP_JOB_DE + "?" + FXJobActionHandler.PARAM_SELECTED_ID + "=" + id;
    }

}
