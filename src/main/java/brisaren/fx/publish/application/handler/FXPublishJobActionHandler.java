/*
 * Serves the web pages for jobs on the publish server. It can list the jobs of one queue or of
 * every queue, show one job's details, change a job's priority, and apply a control action
 * (release, hold, abort, remove or restart) to a job. Each request path builds a fresh view bean
 * and fills it from a JadeJobInfo through copy. It stores the bean under the request attribute
 * "viewBean" and returns a JSP path made of the resolver's base name, a page name and an optional
 * query string. Failures are caught and stored in the bean as msgType "ERROR" with the exception
 * text, so a page is returned either way. The add and delete requests always throw.
 */
package brisaren.fx.publish.application.handler;

import brisaren.framework.controller.FWAction;
import brisaren.framework.controller.FWController;
import brisaren.framework.controller.FWRequestActionAdapter;
import brisaren.framework.servlets.FWServlet;
import brisaren.fx.common.application.handler.FXAbstractBaseHandler;
import brisaren.fx.job.client.bean.FXJobViewBean;
import brisaren.fx.publish.client.bean.FXPublishJobListViewBean;
import brisaren.fx.publish.client.bean.FXPublishJobViewBean;
import brisaren.globall.http.JSPUtils;
import brisaren.jade.client.util.JadeDateUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.job.message.JadeJobInfo;
import brisaren.jade.publish.client.JadePublishServerFacade;
import brisaren.jade.publish.document.JadePublishDocumentInfo;
import brisaren.jade.publish.message.JadePublishJobDefinition;
import brisaren.jade.publish.message.JadePublishServerInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Holds no per-request state in fields, so every handler method works only on locals, the request
 * and the servlet passed to the constructor.
 */
public final class FXPublishJobActionHandler extends FXAbstractBaseHandler {
    /**
     * actions possibles pour un job déjà créé
     */
    private static final String ACTION_ABORT = "abort";
    /**
     * Compared case-insensitively with action.getActionPart() in actionCustom. At most one of them
     * matches per request.
     */
    private static final String ACTION_HOLD = "hold";
    private static final String ACTION_RELEASE = "release";
    private static final String ACTION_REMOVE = "remove";
    private static final String ACTION_RESTART = "restart";

    /**
     * Attribut pour le viewBean
     */
    private final static String ATTR_VIEWBEAN = "viewBean";

    /**
     * chaine vide
     */
    private static final String BLANK = "_blank";
    /**
     * fichier jsp à afficher
     */
    private final static String JSP_JOB_DE = "job_de.jsp";
    /**
     * Page names added to the resolved base name: job_de.jsp shows one job and is used by
     * readAction and updateAction, job_rc.jsp is used after a control action, and job_rcListe.jsp
     * shows the list built by findAction.
     */
    private final static String JSP_JOB_RC = "job_rc.jsp";
    private final static String JSP_JOB_RC_LISTE = "job_rcListe.jsp";
    /**
     * Compared case-insensitively with the _method parameter in readAction. When they match, no
     * job is looked up.
     */
    private final static String METHOD_ADD = "ADD";

    /**
     * Paramètre sur lequel porte l'action de type ajout
     */
    private final static String PARAM_METHOD = "_method";
    /**
     * oldPriority carries the priority the form showed before editing. updateAction compares it as
     * a string with the submitted priority to decide whether to call the server.
     */
    private static final String PARAM_OLD_PRIORITY = "oldPriority";
    private static final String PARAM_QUEUE_NAME = "queueName";
    private static final String PARAM_QUEUE_SELECTED = "queueSelected";
    /**
     * selectedId is the job UID handed as-is to the publish server facade. It may be null if the
     * request omits it.
     */
    private static final String PARAM_SELECTED_ID = "selectedId";
    /**
     * Any value of showOut that is not blank makes findAction keep finished jobs whose state is
     * "out", and the value is carried on into the next page's query string.
     */
    private static final String PARAM_SHOW_OUT = "showOut";

    /**
     * Built with the servlet it serves; the base class constructor runs first.
     */
    public FXPublishJobActionHandler(final FWServlet servlet) {
        super();

        // Assigns the inherited servlet field; the handler itself keeps no other reference to it.
        this.servlet = servlet;
    }

    /**
     * Exécute une action (release, hold, abort, remove, restart) sur le job sélectionné.
     * 
     * @return java.lang.String
     * @param session
     *            javax.servlet.http.HttpSession
     * @param request
     *            javax.servlet.http.HttpServletRequest
     * @param response
     *            javax.servlet.http.HttpServletResponse
     * @param mainController
     *            brisaren.framework.controller.FWController
     * @param action
     *            brisaren.framework.controller.FWAction
     * @exception java.lang.Exception
     *                la description de l'exception.
     */
    @Override
    protected String actionCustom(final HttpSession session, final HttpServletRequest request,
            final HttpServletResponse response, final FWController mainController, final FWAction action) throws Exception {

        // The session is attached only when a controller is supplied, so a null controller still
        // yields a bean for the page.
        FXPublishJobViewBean bean = new FXPublishJobViewBean();

        if (mainController != null) {
            bean.setISession(mainController.getSession());
        }

        // recherche du job Id sélectionné
        JadeJobInfo job = null;

        // Declared outside the try so the query string below can still be built when the action
        // fails.
        String queueName = null;
        String queueSelected = null;

        try {
            queueName = request.getParameter(FXPublishJobActionHandler.PARAM_QUEUE_NAME);
            queueSelected = request.getParameter(FXPublishJobActionHandler.PARAM_QUEUE_SELECTED);

            String id = request.getParameter(FXPublishJobActionHandler.PARAM_SELECTED_ID);

            // releasejob
            if (action.getActionPart().equalsIgnoreCase(FXPublishJobActionHandler.ACTION_RELEASE)) {
                job = JadePublishServerFacade.releaseJob(id);
            }
            // holdJob
            else if (action.getActionPart().equalsIgnoreCase(FXPublishJobActionHandler.ACTION_HOLD)) {
                job = JadePublishServerFacade.holdJob(id);
            }
            // abortJob
            else if (action.getActionPart().equalsIgnoreCase(FXPublishJobActionHandler.ACTION_ABORT)) {
                job = JadePublishServerFacade.abortJob(id);
            }
            // removeJob
            else if (action.getActionPart().equalsIgnoreCase(FXPublishJobActionHandler.ACTION_REMOVE)) {
                job = JadePublishServerFacade.removeJob(id);
            }
            // restartJob
            else if (action.getActionPart().equalsIgnoreCase(FXPublishJobActionHandler.ACTION_RESTART)) {
                // Restart is the only action that also passes the queue name, which is null if the
                // parameter is absent.
                job = JadePublishServerFacade.restartPublishing(id, queueName);
            }

            // Covers both a facade call returning null and an unmatched action part. The exception
            // is caught just below and shown on the page, never thrown out of this method.
            if (job == null) {
                throw new Exception("Could not execute action " + action.getActionPart()
                        + " on job (job not found?)");
            }

            // sucess message
            copy(job, bean);
            // Set only after copy has run, so "OK" never appears with a half-filled bean from a
            // failed step.
            bean.setMsgType("OK");
        } catch (Exception e) {
            // Uses toString, so the page shows the exception class and message, for example
            // "java.lang.Exception: Could not execute action hold on job (job not found?)".
            bean.setMsgType("ERROR");
            bean.setMessage(e.toString());
        }

        // afficher
        request.removeAttribute(FXPublishJobActionHandler.ATTR_VIEWBEAN);
        request.setAttribute(FXPublishJobActionHandler.ATTR_VIEWBEAN, bean);

        // The next action is derived again from the request and used only to resolve the base name
        // of the returned page.
        FWAction nextAction = new FWRequestActionAdapter().adapt(request);

        // Adds queueName, showOut and queueSelected in that order. The first one present gets "?"
        // and each later one gets "&". For example, a blank queueName with showOut "1" and
        // queueSelected "q2" gives "?showOut=1&queueSelected=q2".
        String params = "";

        if (!JadeStringUtil.isBlank(queueName)) {
            params = params + "?" + FXPublishJobActionHandler.PARAM_QUEUE_NAME + "=" + queueName;
        }

        String showOut = request.getParameter(FXPublishJobActionHandler.PARAM_SHOW_OUT);

        if (!JadeStringUtil.isBlank(showOut)) {
            if (params.length() > 0) {
                params = params + "&";
            } else {
                params = params + "?";
            }

            params = params + FXPublishJobActionHandler.PARAM_SHOW_OUT + "=" + showOut;
        }

        if (!JadeStringUtil.isBlank(queueSelected)) {
            if (params.length() > 0) {
                params = params + "&";
            } else {
                params = params + "?";
            }

            params = params + FXPublishJobActionHandler.PARAM_QUEUE_SELECTED + "=" + queueSelected;
        }

        // retourne la jsp suivante
        return FXAbstractBaseHandler.resolver.getBaseNameWithoutClassPart(request, session, nextAction)
                + FXPublishJobActionHandler.JSP_JOB_RC + params;
    }

    /**
     * L'ajout n'est pas implémenté.
     * 
     * @exception java.lang.Exception
     *                toujours levée.
     */
    @Override
    protected String addAction(final HttpSession session, final HttpServletRequest request,
            final HttpServletResponse response, final FWController mainController) throws Exception {
        // Always throws, so an add request never reaches a page from this handler.
        throw new Exception("ADD ACTION not implemented");
    }

    /**
     * Recopie les valeurs du jobInfo dans le view bean
     * 
     * @param bean
     * @param job
     */
    protected void copy(final JadeJobInfo job, final FXPublishJobViewBean bean) {
        // Returns with the bean untouched when either argument is null. In readAction a null job
        // therefore leaves an empty bean that is still marked "OK".
        if ((bean == null) || (job == null)) {
            return;
        }

        // job id
        bean.setId(job.getUID());
        // Stores the definition's raw creation time. findAction sorts the job list on this
        // timestamp, newest first.
        bean.setTimestamp(job.getJobDefinition().getCreationTime());

        // def
        if (job.getJobDefinition().getCreationTime() > 0) {
            Date date = new Date(job.getJobDefinition().getCreationTime());
            bean.setDefCreationTime(JadeDateUtil.getBrisarenFormattedDate(date) + " - "
                    + JadeDateUtil.getBrisarenFormattedTime(date));
        } else {
            bean.setDefCreationTime("");
        }

        bean.setDefDescription(job.getJobDefinition().getDescription());
        bean.setDefInitialJobQueueName(job.getJobDefinition().getQueueName());
        // The definition's integer priority is turned into a string. The priority field set
        // further down reads the same definition value.
        bean.setDefInitialJobQueuePriority(Integer.toString(job.getJobDefinition().getPriority()));
        bean.setDefInitiallyHold(job.getJobDefinition().isInitiallyHold());
        bean.setDefOwnerId(job.getJobDefinition().getOwnerID());
        bean.setDefRunnableActionName(job.getJobDefinition().getRunnableActionName());
        bean.setDefRunnableClassName(job.getJobDefinition().getRunnableClassName());
        bean.setDefSystemId(job.getJobDefinition().getSystemID());

        bean.setStatesHistory(job.getStatesHistory());

        // doc
        if (JadePublishJobDefinition.class.isAssignableFrom(job.getJobDefinition().getClass())) {
            JadePublishDocumentInfo documentInfo = ((JadePublishJobDefinition) job.getJobDefinition())
                    .getDocumentInfo();

            bean.setSystem(documentInfo.getSystem());
            bean.setApplicationDomain(documentInfo.getApplicationDomain());
            bean.setProcessSource(documentInfo.getProcessSource());
            // The process date and delivery date use the document info's own preformatted strings,
            // not the JadeDateUtil formatting used for the job times.
            bean.setProcessDate(documentInfo.getProcessDateFormatted());

            bean.setJobUID(documentInfo.getJobUID());

            bean.setDocumentType(documentInfo.getDocumentType());
            bean.setDocumentUID(documentInfo.getDocumentUID());
            bean.setDocumentTitle(documentInfo.getDocumentTitle());
            bean.setDocumentSubject(documentInfo.getDocumentSubject());
            bean.setDocumentDate(documentInfo.getDocumentDate());
            bean.setDocumentNotes(documentInfo.getDocumentNotes());
            bean.setDocumentProperties(documentInfo.getDocumentProperties());
            bean.setNumberOfPages(documentInfo.getNumberOfPages());
            bean.setCurrentPathName(documentInfo.getCurrentPathName());
            bean.setCurrentFilePath(documentInfo.getCurrentFilePath());
            bean.setCurrentFileName(documentInfo.getCurrentFileName());
            bean.setCurrentFileRoot(documentInfo.getCurrentFileRoot());
            bean.setCurrentFileExtension(documentInfo.getCurrentFileExtension());
            bean.setOriginalFileName(documentInfo.getOriginalFileName());
            bean.setMimeType(documentInfo.getMimeType());

            bean.setOwnerId(documentInfo.getOwnerId());
            bean.setOwnerName(documentInfo.getOwnerName());
            bean.setOwnerLanguage(documentInfo.getOwnerLanguage());
            bean.setOwnerCompany(documentInfo.getOwnerCompany());
            bean.setOwnerDepartment(documentInfo.getOwnerDepartment());
            bean.setOwnerLocation(documentInfo.getOwnerLocation());
            bean.setOwnerPhone(documentInfo.getOwnerPhone());
            bean.setOwnerEmail(documentInfo.getOwnerEmail());
            bean.setOwnerGroups(documentInfo.getOwnerGroups());

            // Print settings for the document: number of copies, duplex, fastening and drilling.
            bean.setCopies(documentInfo.getCopies());
            bean.setDuplex(documentInfo.getDuplex());
            bean.setFastening(documentInfo.getFastening());
            bean.setDrilling(documentInfo.getDrilling());
            bean.setDeliveryDate(documentInfo.getDeliveryDateFormatted());

            bean.setPublishDocument(documentInfo.getPublishDocument());
            bean.setArchiveDocument(documentInfo.getArchiveDocument());
            bean.setFinalDocument(documentInfo.getFinalDocument());
            bean.setSeparateDocument(documentInfo.getSeparateDocument());

            bean.setDocumentProperties(documentInfo.getDocumentProperties());
            bean.setPublishProperties(documentInfo.getPublishProperties());

            bean.setResourceNameOnError(documentInfo.getResourceNameOnError());
        }

        // Flags and times here come from the job itself, while priority and queue name below come
        // from its definition.
        bean.setAborted(job.isAborted());

        if (job.getCreationTime() > 0) {
            Date date = new Date(job.getCreationTime());
            bean.setCreationTime(JadeDateUtil.getBrisarenFormattedDate(date) + " - "
                    + JadeDateUtil.getBrisarenFormattedTime(date));
        } else {
            bean.setCreationTime("");
        }

        // The end time is empty while the job has no positive end time, for example while it is
        // still waiting or running.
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
        // Priority and queue name are read from the definition, so they match the defInitial
        // fields set above.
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

        // A negative progress shows nothing, and anything else shows as a percent. For example, 40
        // gives "40 %" and 0 gives "0 %".
        bean.setProgress(job.getProgress() < 0 ? "" : Integer.toString(job.getProgress()) + " %");
        // A null description becomes an empty string so the page never shows null.
        bean.setProgressDescription((job.getProgressDescription() == null) ? "" : job.getProgressDescription());

        // This current state string is what findAction compares with "out" to hide finished jobs.
        bean.setState(job.getCurrentState());

        // properties
        bean.setDefRunnableProperties(job.getJobDefinition().getRunnableProperties());
        bean.setDefRunnableFields(job.getJobDefinition().getRunnableFields());
    }

    /**
     * La suppression n'est pas implémentée.
     * 
     * @exception java.lang.Exception
     *                toujours levée.
     */
    @Override
    protected String deleteAction(final HttpSession session, final HttpServletRequest request,
            final HttpServletResponse response, final FWController mainController) throws Exception {
        // Always throws, so a delete request never reaches a page from this handler.
        throw new Exception("DELETE ACTION not implemented");
    }

    /**
     * Recherche les jobs d'une file (ou de toutes les files) et affiche la liste triée par date de création.
     * 
     * @return java.lang.String
     * @param session
     *            javax.servlet.http.HttpSession
     * @param request
     *            javax.servlet.http.HttpServletRequest
     * @param response
     *            javax.servlet.http.HttpServletResponse
     * @param mainController
     *            brisaren.framework.controller.FWController
     * @exception java.lang.Exception
     *                La description de l'exception.
     */
    @Override
    protected String findAction(final HttpSession session, final HttpServletRequest request,
            final HttpServletResponse response, final FWController mainController) throws Exception {
        // Collects one view bean per job and hands the whole list to the list page.
        FXPublishJobListViewBean listBean = new FXPublishJobListViewBean();

        if (mainController != null) {
            listBean.setISession(mainController.getSession());
        }

        // recherche du paramètre obligatoire
        String queueName = request.getParameter(FXPublishJobActionHandler.PARAM_QUEUE_NAME);

        // showOut is normalised so that only a usable value survives. A blank value, or one
        // JadeStringUtil.isNull accepts, becomes null, and keepOutJobs is true only for what
        // remains.
        String showOut = request.getParameter(FXPublishJobActionHandler.PARAM_SHOW_OUT);

        if (JadeStringUtil.isBlank(showOut)) {
            showOut = null;
        }

        if (JadeStringUtil.isNull(showOut)) {
            showOut = null;
        }

        boolean keepOutJobs = showOut != null;

        // Only a missing queueName parameter is an error. An empty value is accepted and means
        // every queue.
        if (queueName == null) {
            listBean.setMsgType("ERROR");
            listBean.setMessage("Parameter '" + FXPublishJobActionHandler.PARAM_QUEUE_NAME + "' is missing");
        } else {
            try {
                // recherche des jobs dans une file, et ajoute à une liste
                List<FXPublishJobViewBean> jobList = new ArrayList<FXPublishJobViewBean>();

                // A blank name or "_blank" in any letter case selects every queue the server
                // reports.
                if (JadeStringUtil.isBlank(queueName) || (queueName.equalsIgnoreCase(FXPublishJobActionHandler.BLANK))) {
                    JadePublishServerInfo serverInfo = JadePublishServerFacade.getServerInfo();
                    // Raw lists are cast element by element: queue names to String, and jobs to
                    // JadeJobInfo.
                    List queueNames = serverInfo.getQueueNames();

                    // Makes three passes over all queues: running jobs of every queue first, then
                    // waiting jobs, then finished ones. The sort below reorders them, but jobs
                    // with equal timestamps keep this group order.
                    for (Iterator iter = queueNames.iterator(); iter.hasNext();) {
                        String currentQueueName = (String) iter.next();
                        List running = JadePublishServerFacade.getQueueRunningJobs(currentQueueName);

                        // A null list from the facade is treated as a queue with no jobs in that
                        // group.
                        if (running != null) {
                            for (Iterator runningIter = running.iterator(); runningIter.hasNext();) {
                                JadeJobInfo job = (JadeJobInfo) runningIter.next();

                                FXPublishJobViewBean bean = new FXPublishJobViewBean();
                                copy(job, bean);
                                jobList.add(bean);
                            }
                        }
                    }

                    // Second pass: waiting jobs of each queue, in the same queue order as the
                    // first pass.
                    for (Iterator iter = queueNames.iterator(); iter.hasNext();) {
                        String currentQueueName = (String) iter.next();
                        List waiting = JadePublishServerFacade.getQueueWaitingJobs(currentQueueName);

                        if (waiting != null) {
                            for (Iterator waitingIter = waiting.iterator(); waitingIter.hasNext();) {
                                JadeJobInfo job = (JadeJobInfo) waitingIter.next();

                                FXPublishJobViewBean bean = new FXPublishJobViewBean();
                                copy(job, bean);
                                jobList.add(bean);
                            }
                        }
                    }

                    // Third pass: finished jobs, where state "out" is filtered out unless
                    // keepOutJobs is true.
                    for (Iterator iter = queueNames.iterator(); iter.hasNext();) {
                        String currentQueueName = (String) iter.next();
                        List finished = JadePublishServerFacade.getQueueFinishedJobs(currentQueueName);

                        if (finished != null) {
                            for (Iterator finishedIter = finished.iterator(); finishedIter.hasNext();) {
                                JadeJobInfo job = (JadeJobInfo) finishedIter.next();

                                // Jobs in state "out" are only left off the page. Nothing on the
                                // server is changed.
                                if (!keepOutJobs && (job.getCurrentState().equals("out"))) {
                                    // ne pas afficher mais ne pas détruire !
                                    continue;
                                }

                                FXPublishJobViewBean bean = new FXPublishJobViewBean();
                                copy(job, bean);
                                jobList.add(bean);
                            }
                        }
                    }
                } else {
                    // For a single queue, the same three groups are gathered for that queue only.
                    List running = JadePublishServerFacade.getQueueRunningJobs(queueName);

                    if (running != null) {
                        for (Iterator iter = running.iterator(); iter.hasNext();) {
                            JadeJobInfo job = (JadeJobInfo) iter.next();

                            FXPublishJobViewBean bean = new FXPublishJobViewBean();
                            copy(job, bean);
                            jobList.add(bean);
                        }
                    }

                    // The queue name is set on the list bean only here. The all-queues branch
                    // leaves it unset.
                    listBean.setQueueName(queueName);

                    List waiting = JadePublishServerFacade.getQueueWaitingJobs(queueName);

                    if (waiting != null) {
                        for (Iterator iter = waiting.iterator(); iter.hasNext();) {
                            JadeJobInfo job = (JadeJobInfo) iter.next();

                            FXPublishJobViewBean bean = new FXPublishJobViewBean();
                            copy(job, bean);
                            jobList.add(bean);
                        }
                    }

                    List finished = JadePublishServerFacade.getQueueFinishedJobs(queueName);

                    if (finished != null) {
                        for (Iterator iter = finished.iterator(); iter.hasNext();) {
                            JadeJobInfo job = (JadeJobInfo) iter.next();

                            if (!keepOutJobs && (job.getCurrentState().equals("out"))) {
                                // ne pas afficher mais ne pas détruire !
                                continue;
                            }

                            FXPublishJobViewBean bean = new FXPublishJobViewBean();
                            copy(job, bean);
                            jobList.add(bean);
                        }
                    }

                }

                // Sorts in descending order of definition creation timestamp, so a job stamped
                // 2000 comes before one stamped 1000. Collections.sort is stable, so equal
                // timestamps keep the running, waiting, finished order.
                Collections.sort(jobList, new Comparator<FXJobViewBean>() {
                    @Override
                    public int compare(FXJobViewBean o1, FXJobViewBean o2) {
                        if (o1.getTimestamp() < o2.getTimestamp()) {
                            return 1; // inversé
                        } else if (o1.getTimestamp() > o2.getTimestamp()) {
                            return -1; // inversé
                        } else {
                            return 0;
                        }
                    }
                });

                // Reached only if every facade call succeeded. Any failure above skips this, and
                // the list bean then has no job list.
                listBean.setJobList(jobList);
                listBean.setMsgType("OK");
            } catch (Exception e) {
                listBean.setMsgType("ERROR");
                listBean.setMessage(e.toString());
            }
        }

        // setAttribute replaces any previous value under this name, so no removal is done first.
        request.setAttribute(FXPublishJobActionHandler.ATTR_VIEWBEAN, listBean);

        // Builds queueName then showOut, with the same "?"/"&" rule as actionCustom. For example,
        // "_blank" is not blank and is kept, giving "?queueName=_blank&showOut=1".
        String params = "";

        if (!JadeStringUtil.isBlank(queueName)) {
            params = params + "?" + FXPublishJobActionHandler.PARAM_QUEUE_NAME + "=" + queueName;
        }

        // showOut is never null inside this branch, because keepOutJobs is true only when it
        // survived the normalisation above.
        if (keepOutJobs) {
            if (params.length() > 0) {
                params = params + "&";
            } else {
                params = params + "?";
            }

            params = params + FXPublishJobActionHandler.PARAM_SHOW_OUT + "=" + showOut;
        }

        // retourne la jsp suivante
        FWAction action = new FWRequestActionAdapter().adapt(request);
        return FXAbstractBaseHandler.resolver.getBaseNameWithoutClassPart(request, session, action)
                + FXPublishJobActionHandler.JSP_JOB_RC_LISTE + params;
    }

    /**
     * Shows the details of one job, or an empty "OK" bean when the form is opened in add mode.
     */
    @Override
    protected String readAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception {
        FXPublishJobViewBean bean = new FXPublishJobViewBean();

        if (mainController != null) {
            bean.setISession(mainController.getSession());
        }

        // recherche de l'ajout
        String method = request.getParameter(FXPublishJobActionHandler.PARAM_METHOD);

        // With _method=ADD the job lookup is skipped, and the detail page gets an empty bean
        // marked "OK".
        if ((method != null) && method.equalsIgnoreCase(FXPublishJobActionHandler.METHOD_ADD)) {
            // juste le message ok
            bean.setMsgType("OK");
        } else {
            // recherche du job
            try {
                String id = request.getParameter(FXPublishJobActionHandler.PARAM_SELECTED_ID);
                // The id is passed unchecked. A missing job that comes back as null is absorbed by
                // copy and still ends as "OK".
                JadeJobInfo job = JadePublishServerFacade.getJobInfo(id);

                copy(job, bean);
                bean.setMsgType("OK");
            } catch (Exception e) {
                // Any exception from the lookup or copy is shown on the detail page as its
                // toString text.
                bean.setMsgType("ERROR");
                bean.setMessage(e.toString());
            }
        }

        // afficher
        request.removeAttribute(FXPublishJobActionHandler.ATTR_VIEWBEAN);
        request.setAttribute(FXPublishJobActionHandler.ATTR_VIEWBEAN, bean);

        // retourne la jsp suivante
        FWAction action = new FWRequestActionAdapter().adapt(request);
        // Always returns the detail page with no query string.
        return FXAbstractBaseHandler.resolver.getBaseNameWithoutClassPart(request, session, action)
                + FXPublishJobActionHandler.JSP_JOB_DE;
    }

    /**
     * Only the priority of an existing job can be changed. The detail page is then shown again for
     * the same job.
     */
    @Override
    protected String updateAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception {
        // viewBean receives the submitted form values through JSPUtils.setBeanProperties, while
        // bean is filled from the server's answer and displayed.
        FXPublishJobViewBean viewBean = new FXPublishJobViewBean();
        FXPublishJobViewBean bean = new FXPublishJobViewBean();
        // Read before the try so the returned URL carries it even when the update fails. A missing
        // parameter yields "selectedId=null".
        String id = request.getParameter(FXPublishJobActionHandler.PARAM_SELECTED_ID);

        try {
            // charger le viewBean, il pourrait éventuellement servir...
            JSPUtils.setBeanProperties(request, viewBean);

            // The session is attached only to the bean that is displayed, not to the one holding
            // the form values.
            if (mainController != null) {
                bean.setISession(mainController.getSession());
            }

            // on ne peut que modifier la priorité du job
            // reprendre l'ancienne priorité du job en mémoire
            String oldPriority = request.getParameter(FXPublishJobActionHandler.PARAM_OLD_PRIORITY);

            JadeJobInfo job = null;
            // savoir si modification ou non
            if (!viewBean.getPriority().equals(oldPriority)) {
                // changer la priorité du job

                // récupérer la priorité du viewBean
                int priority = 0;
                try {
                    priority = Integer.parseInt(viewBean.getPriority());
                } catch (NumberFormatException e) {
                    // Replaces the parse error with a plain message, so input such as "abc" shows
                    // "java.lang.Exception: Priority must be numeric".
                    throw new Exception("Priority must be numeric");
                }

                // changer la priorité
                job = JadePublishServerFacade.changeJobPriority(id, priority);
            } else {
                job = JadePublishServerFacade.getJobInfo(id);
            }

            // Both the change call and the plain reload can return null, and either case is
            // reported as the same error.
            if (job == null) {
                throw new Exception("Could not change job priority (job not found?)");
            }

            // sucess message
            copy(job, bean);
            // Marked "OK" only after the bean holds the job as the server returned it, so the page
            // shows the new priority.
            bean.setMsgType("OK");
        } catch (Exception e) {
            bean.setMsgType("ERROR");
            bean.setMessage(e.toString());
        }

        // afficher
        request.removeAttribute(FXPublishJobActionHandler.ATTR_VIEWBEAN);
        // Replaces any earlier bean under this name with the one just filled.
        request.setAttribute(FXPublishJobActionHandler.ATTR_VIEWBEAN, bean);

        FWAction nextAction = new FWRequestActionAdapter().adapt(request);

        // Adds selectedId so the detail page stays on the same job after the update.
        return FXAbstractBaseHandler.resolver.getBaseNameWithoutClassPart(request, session, nextAction)
                + FXPublishJobActionHandler.JSP_JOB_DE + "?" + FXPublishJobActionHandler.PARAM_SELECTED_ID + "=" + id;
    }
}
