/*
 * Base for background jobs that drive one process execution. run binds the job's user session to a
 * JDBC thread context, calls the subclass's runProcess when an execution id is set, always calls
 * afterJob, and then releases the context. Failures of either step go to a lazily created business
 * log session and become user notifications instead of being thrown. getProgress may be called
 * from another thread and opens its own context when needed to count the entities computed in the
 * current step. setSession must be called before run or getProgress because the context is built
 * from that session, and sendMail turns the gathered log messages into a completion mail.
 */
package ch.brisaren.jade.process.business.models.jobProcess;

import ch.brisaren.jade.notification.JadeNotification;
import ch.brisaren.jade.process.business.JadeProcessServiceLocator;
import ch.brisaren.jade.process.business.enumProcess.JadeProcessEntityStateEnum;
import ch.brisaren.jade.process.business.exceptions.EntiteException;
import ch.brisaren.jade.process.business.exceptions.JadeProcessException;
import ch.brisaren.jade.process.business.models.entity.SimpleEntitySearch;
import ch.brisaren.jade.process.business.models.process.ProcessStep;
import ch.brisaren.jade.process.businessimpl.JadeProcessImplServiceLocator;
import ch.brisaren.jade.process.businessimpl.models.JadeProcess;

import brisaren.globall.api.BrisarenSystem;
import brisaren.globall.db.BSession;
import brisaren.globall.db.BTransaction;
import brisaren.jade.admin.JadeAdminServiceLocatorProvider;
import brisaren.jade.client.util.JadeConversionUtil;
import brisaren.jade.client.util.JadeProgressBarModel;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.context.JadeContext;
import brisaren.jade.context.JadeContextImplementation;
import brisaren.jade.context.JadeThread;
import brisaren.jade.context.JadeThreadActivator;
import brisaren.jade.exception.JadeApplicationException;
import brisaren.jade.exception.JadePersistenceException;
import brisaren.jade.job.JadeJob;
import brisaren.jade.job.common.JadeJobAbortable;
import brisaren.jade.log.business.JadeBusinessLogSession;
import brisaren.jade.log.business.JadeBusinessLogger;
import brisaren.jade.log.business.JadeBusinessMessage;
import brisaren.jade.log.business.JadeBusinessMessageLevels;
import brisaren.jade.log.business.renderer.JadeBusinessMessageRenderer;
import brisaren.jade.service.provider.application.util.JadeApplicationServiceNotAvailableException;
import brisaren.jade.smtp.JadeSmtpClient;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public abstract class JadeProcessAbstractJob implements JadeJobAbortable, JadeJobIsAborted, JadeJob {

    // utiliser pour indiquer a l'implementation
    private boolean abort = false;
    /**
     * Identifier of the process execution; run skips runProcess when it is empty, and getProgress
     * and getDescription both read it.
     */
    private String idExecutionProcess;
    /**
     * Starts with a maximum of 1; each successful getProgress call overwrites max and current, and
     * a failed lookup leaves the previous values in place.
     */
    private JadeProgressBarModel jobProgress = new JadeProgressBarModel(1);
    private String keyProcess;
    /**
     * Transient, like the session and transaction fields, so it is not serialized with the job;
     * getLogSession creates it on first use, and run, afterJob and sendMail all share it.
     */
    private transient JadeBusinessLogSession logSession = null;
    private Map<Enum<?>, String> properties;
    private transient BTransaction theTransaction = null;

    /**
     * Source of the user data for the thread context and of the language used in sendMail; null
     * until setSession is called.
     */
    private transient BSession theUserSession = null;

    private String uidProcess = null;

    /**
     * abort
     */
    @Override
    public final void abort() {
        // Only sets the flag returned by isAborted; nothing here interrupts a running runProcess,
        // so an implementation sees the request only if it polls isAborted.
        abort = true;
    }

    /**
     * Executer apres le job
     *
     * @throws JadeApplicationException
     * @throws JadePersistenceException
     */
    public abstract void afterJob() throws JadeApplicationException, JadePersistenceException;

    /**
     * Description
     */
    @Override
    public String getDescription() {
        // Subclasses can replace this text; with no execution id set, string concatenation makes
        // it end in "null".
        return "JadeProcess id:" + getIdExecutionProcess();
    }

    /**
     * @return the idExecutionProcess
     */
    public String getIdExecutionProcess() {
        return idExecutionProcess;
    }

    /**
     * @return the keyProcess
     */
    public String getKeyProcess() {
        return keyProcess;
    }

    /**
     * Session de la log
     *
     * @return
     */
    protected final JadeBusinessLogSession getLogSession() {
        // Created once per job instance and then reused, so every message added during run and
        // afterJob lands in the same session that sendMail renders.
        if (logSession == null) {
            logSession = JadeBusinessLogger.getInstance().getLogAdapter().createLogSession();
        }
        return logSession;
    }

    /**
     * Nom du process
     */
    @Override
    public final String getName() {
        return keyProcess;
    }

    /**
     * Progression
     */
    @Override
    public final float getProgress() {

        // Records whether this call opened the context, so the finally block closes only a context
        // this call owns and leaves a caller's context untouched.
        boolean createContext = false;
        try {
            // The lookups below run under a JDBC context. When the calling thread has none, or
            // only a non-JDBC one, a context is opened from the job's session, which must
            // therefore already be set.
            if ((JadeThread.currentContext() == null) || !JadeThread.currentContext().isJdbc()) {
                startUsingContext();
                createContext = true;
            }

            ProcessStep processStep = JadeProcessServiceLocator.getProcessStepService().findByIdexecutionProcess(
                    getIdExecutionProcess());
            // Recherche des entites traiter
            SimpleEntitySearch simpleEntiteSearch = new SimpleEntitySearch();
            simpleEntiteSearch.setForIdExecuteProcess(getIdExecutionProcess());
            simpleEntiteSearch.setForIsManual(false);
            simpleEntiteSearch.setForCsEtat(JadeProcessEntityStateEnum.COMPUT);
            simpleEntiteSearch.setForTockenCurrentStep(processStep.getSimpleExecutionProcess()
                    .getTockenCurrentStep());

            int nbEntityThreat = JadeProcessImplServiceLocator.getSimpleEntiteService().count(simpleEntiteSearch);
            // The maximum is the number of entities selected for the step; for example, 40
            // matching entities out of 200 selected set current to 40 and max to 200.
            jobProgress.setMax(Integer.valueOf(processStep.getSimpleStep().getNbEntiteSeleced()));
            jobProgress.setCurrent(nbEntityThreat);

        } catch (JadeProcessException e) {
            e.printStackTrace();
        } catch (JadeApplicationServiceNotAvailableException e) {
            e.printStackTrace();
        } catch (JadePersistenceException e) {
            e.printStackTrace();
        } catch (EntiteException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (createContext) {
                JadeThreadActivator.stopUsingContext(this);
            }
        }
        return jobProgress.getProgressRatio();
    }

    /**
     * @return the jobProgress
     */
    public final JadeProgressBarModel getProgressHelper() {
        return jobProgress;
    }

    /**
     * propriété du job
     *
     * @return
     */
    public final Map<Enum<?>, String> getProperties() {
        return properties;
    }

    /**
     * Session
     *
     * @return the theUserSession
     */
    @Override
    public BSession getSession() {
        return theUserSession;
    }

    public String getUidProcess() {
        return uidProcess;
    }

    /**
     * Initiliser le context
     *
     * @param session
     * @return
     * @throws Exception
     */
    private final JadeContext initContext(BSession session) throws Exception {
        // Copies the application, language, e-mail, id and name of the session user into a fresh
        // context; a null session fails on the first getter.
        JadeContextImplementation ctxtImpl = new JadeContextImplementation();
        ctxtImpl.setApplicationId(session.getApplicationId());
        ctxtImpl.setLanguage(session.getIdLangueISO());
        ctxtImpl.setUserEmail(session.getUserEMail());
        ctxtImpl.setUserId(session.getUserId());
        ctxtImpl.setUserName(session.getUserName());
        // Create and add user role list to context
        String[] roles = JadeAdminServiceLocatorProvider.getInstance().getServiceLocator().getRoleUserService()
                .findAllIdRoleForIdUser(session.getUserId());
        // Roles are set only when the user has at least one, so for a user without roles the
        // context keeps the role list it was created with.
        if ((roles != null) && (roles.length > 0)) {
            ctxtImpl.setUserRoles(JadeConversionUtil.toList(roles));
        }
        return ctxtImpl;
    }

    /**
     * is abort
     */
    @Override
    public final boolean isAborted() {
        return abort;
    }

    /**
     * nom de la file d'attente
     */
    @Override
    public final String jobQueueName() {
        return null;
    }

    /**
     * Realise le process
     */
    @Override
    public final void run() {
        // Every exception from the context setup or from runProcess is caught below and turned
        // into an ERROR log message plus a notification, so run does not throw for them and
        // afterJob still runs.
        try {
            // Thread associe l'user au thread pour le log
            startUsingContext();

            BrisarenSystem.getApplication(JadeThread.currentApplicationId());

            // Executer le process
            if (!JadeStringUtil.isEmpty(getIdExecutionProcess())) {
                runProcess();
            } else {
                JadeBusinessMessage message = new JadeBusinessMessage(JadeBusinessMessageLevels.ERROR, getName(),
                        "Unable to excute the process any id was founded");
                getLogSession().addMessage(message);
                JadeNotification.addError("Unable to run process", "this id process is not founded", null);
            }
        } catch (Exception e) {
            JadeBusinessMessage message = new JadeBusinessMessage(JadeBusinessMessageLevels.ERROR, getName(), e.toString() + " "
                    + e.getLocalizedMessage());
            getLogSession().addMessage(message);
            JadeNotification.addError("Unable to run process", e.toString() + " " + e.getLocalizedMessage(), null);
        } finally {
            // afterJob runs whether runProcess succeeded, failed or was skipped; its own failure
            // is caught here so that stopUsingContext below is still reached.
            try {
                // Executer le after job
                afterJob();
            } catch (Exception e) {
                getLogSession().addMessage(new JadeBusinessMessage(JadeBusinessMessageLevels.ERROR, getName(), e.toString()));
                JadeNotification.addError("Error after proces " + getName(), e.toString(), null);
            }
            // Comes after afterJob so that afterJob still has the thread context, including the
            // stored session and job; it is also reached when startUsingContext failed.
            JadeThreadActivator.stopUsingContext(this);
        }
    }

    /**
     * Realiser
     *
     * @throws JadeApplicationException
     * @throws JadePersistenceException
     */
    public abstract void runProcess() throws JadeApplicationException, JadePersistenceException;

    public void sendMail(List<String> emailAdresses, JadeProcess jadeProcess) throws Exception {

        // A null list is rejected, whereas an empty list returns before any session, log or
        // subject work is done.
        if (emailAdresses == null) {
            throw new JadeProcessException("cannot send completion mail: dest list is null");
        }

        // nothing to send...
        if (emailAdresses.isEmpty()) {
            return;
        }

        BSession theSession = getSession();
        if (theSession == null) {
            throw new IllegalStateException("cannot send completion mail: user session is null.");
        }

        JadeBusinessLogSession logs = getLogSession();

        // The success subject reads the current step of jadeProcess, so a null process throws here
        // even when an error or warning text would replace the subject afterwards.
        String subject = "L'étape " + jadeProcess.getJadeProcessExecut().getCurrentStep().getKeyStep()
                + " s'est terminé avec succès " + getName() ;
        // The highest level in the log session picks the subject: 3 gives the error subject, 2
        // gives the warning subject, and any other value keeps the success subject.
        if (logs.getMaxLevel() == 3) {
            subject = "Erreur(s) dans le job";
        } else if (logs.getMaxLevel() == 2) {
            subject = "Avertissements(s) dans le job";
        }

        // the body of the message is taken from the logs
        String body = JadeBusinessMessageRenderer.getInstance().getDefaultAdapter()
                .render(logs.getMessages(), getSession().getIdLangueISO());

        String[] emailsAsArray = emailAdresses.toArray(new String[emailAdresses.size()]);
        assert (emailsAsArray != null) : "emailsAsArray is null!";

        // Every address is checked before anything is sent, so one null entry aborts with an
        // exception and no recipient gets the mail.
        for (int i = 0; i < emailsAsArray.length; i++) {
            if (emailsAsArray[i] == null) {
                throw new JadeProcessException("Cannot send completion mails: an email is null in List. "
                        + "No single mail sent!");
            }
        }

        // send it
        JadeSmtpClient.getInstance().sendMail(emailsAsArray, subject, body, null);
    }

    /**
     * @param idExecutionProcess the idExecutionProcess to set
     */
    public void setIdExecutionProcess(String idExecutionProcess) {
        this.idExecutionProcess = idExecutionProcess;
    }

    /**
     * @param keyProcess the keyProcess to set
     */
    public void setKeyProcess(String keyProcess) {
        this.keyProcess = keyProcess;
    }

    /**
     * Propriété
     *
     * @param properties
     */
    public final void setProperties(Map<Enum<?>, String> properties) {
        this.properties = properties;
    }

    /**
     * Set session
     *
     * @param aSession the theUserSession to set
     */
    @Override
    public void setSession(BSession aSession) {
        theUserSession = aSession;
    }

    /**
     * Transaction
     */
    @Override
    public void setTransaction(BTransaction aTransaction) {
        theTransaction = aTransaction;
    }

    /**
     * @param uidProcess the uidProcess to set
     */
    public void setUidProcess(String uidProcess) {
        this.uidProcess = uidProcess;
    }

    /**
     * Initilise le contexte
     *
     * @throws SQLException
     * @throws Exception
     */
    private void startUsingContext() throws SQLException, Exception {
        // Builds the context from the current session and activates it for this job. The session
        // and the job are then stored as thread temporary objects under the keys bsession and
        // executeJob, where code running in this thread can fetch them.
        JadeThreadActivator.startUsingJdbcContext(this, initContext(getSession()));
        JadeThread.storeTemporaryObject("bsession", getSession());
        JadeThread.storeTemporaryObject("executeJob", this);
    }

}
