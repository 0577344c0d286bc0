/*
 * Runs a batch job: run() opens the job's transaction unless a parent owns it, makes it the
 * thread's context, and calls _executeProcess. With transaction control on, it then commits or
 * rolls back, and in every case it calls _executeCleanUp and closes what it opened. Failures are
 * written to an FWMemoryLog, which sets the job's return code and the detail text of the
 * completion mail. A sub-process shares its parent's session, transaction and abort state. Static
 * counters and the per-class table types count instances that are created, started, stopped and
 * finalized.
 */
package brisaren.globall.db;

import brisaren.framework.bean.FWViewBeanInterface;
import brisaren.framework.util.FWMemoryLog;
import brisaren.globall.context.BJadeThreadActivator;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.job.client.JadeJobReturnCodeProducer;
import brisaren.jade.job.common.JadeJobAbortable;
import brisaren.jade.job.common.JadeJobProgressProvider;
import brisaren.jade.job.message.JadeJobInfo;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.publish.client.JadePublishDocument;
import brisaren.jade.publish.client.JadePublishDocumentProducer;
import brisaren.jade.publish.document.JadePublishDocumentInfo;
import brisaren.jade.publish.document.JadePublishDocumentInfoProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/**
 * Traitement (batch) exécuté par le serveur de jobs: {@link #run()} ouvre une transaction, appelle
 * {@link #_executeProcess()} puis {@link #_executeCleanUp()}. Les documents enregistrés par
 * {@link #registerAttachedDocument(JadePublishDocumentInfo, String)} sont publiés à la fin du job; l'avancement
 * (compteur sur l'échelle, texte de l'étape) est lu par le serveur de jobs pendant l'exécution.
 */
public abstract class BProcess extends BAccessBean implements Runnable, JadePublishDocumentProducer,
        JadeJobProgressProvider, JadeJobAbortable, JadeJobReturnCodeProducer, FWViewBeanInterface {
    private static final long serialVersionUID = 1L;

    /**
     * Statistics shared by every process. types maps a class name to its count of live instances;
     * the constructor raises the count and finalize lowers it.
     */
    static int statNbKilled = 0;
    static int statNbNew = 0;
    static int statNbStarted = 0;
    static int statNbStopped = 0;
    static final Hashtable types = new Hashtable();

    private boolean aborted = false;
    /**
     * Transient, so it is null after deserialization; getAttachedDocuments creates it again on
     * first use.
     */
    private transient List attachedDocuments = new ArrayList();
    /**
     * When false, which is the default, run() neither commits nor rolls back after a normal
     * return; only an exception leads to a rollback.
     */
    private boolean controleTransaction = false;
    private String eMailAddress = null;
    private Date executionDate = null;
    private boolean forceCompletionMail = false;
    private boolean killed = false;
    private transient FWMemoryLog memoryLog = null;
    private String message = "";
    private String msgType = "";
    /**
     * A non-null parent makes getTransaction and isAborted delegate up the chain.
     */
    private transient BProcess parent = null;
    /**
     * getProgress divides this counter by progressScaleValue to get a percentage; nothing here
     * keeps the counter within the scale.
     */
    private long progressCounter = 0;
    private long progressScaleValue = 0;
    private boolean sendCompletionMail = false;
    private boolean sendMailOnError = true;
    private String state = "";
    private transient BTransaction transaction = null;

    public BProcess() {
        super();

        statNbNew++;
        String className = getClass().getName();
        synchronized (types) {
            Integer nb = (Integer) types.get(className);
            // The first instance of a class stores 1; later instances raise the stored count by
            // one.
            types.put(className, nb == null ? 1 : nb.intValue() + 1);
        }
    }

    /**
     * Sous-traitement: il utilise la session et la transaction de son parent.
     */
    public BProcess(BProcess parent) {
        // Delegating to this() means every sub-process is counted in the statistics like any other
        // process.
        this();
        this.parent = parent;
        if (parent != null) {
            setSession(parent.getSession());
        }
    }

    public BProcess(BSession session) {
        this();
        setSession(session);
    }

    protected abstract void _executeCleanUp();

    /**
     * Le traitement lui-même; retourne false en cas d'échec.
     */
    protected abstract boolean _executeProcess() throws Exception;

    public Date _getExecutionDate() {
        // Before run() starts, each call returns the current time, so two calls can differ; run()
        // fixes the value when it starts.
        return executionDate != null ? executionDate : new Date();
    }

    /**
     * Contrôle avant le lancement (BProcessLauncher.start); une erreur dans la session ou abort() l'arrête.
     */
    public void _validate() throws Exception {
    }

    public void abort() {
        aborted = true;
    }

    public JadePublishDocumentInfo createDocumentInfo() {
        return JadePublishDocumentInfoProvider.newInstance(this);
    }

    @Override
    protected void finalize() throws Throwable {
        // The killed flag stops the same instance from being counted twice if finalize runs again.
        if (!killed) {
            String className = getClass().getName();
            synchronized (types) {
                Integer nb = (Integer) types.get(className);
                if (nb != null) {
                    // Math.max keeps the per-class count from going below zero.
                    types.put(className, Math.max(0, nb.intValue() - 1));
                }
            }
            statNbKilled++;
            killed = true;
        }
        super.finalize();
    }

    @Override
    public List getAttachedDocuments() {
        if (attachedDocuments == null) {
            attachedDocuments = new ArrayList();
        }
        return attachedDocuments;
    }

    /**
     * Adresse donnée, sinon celle de l'utilisateur de la session.
     */
    @Override
    public String getEMailAddress() {
        // A blank explicit address falls back to the session user's address; with no session, the
        // blank value itself is returned.
        if (JadeStringUtil.isBlank(eMailAddress) && (getSession() != null)) {
            return getSession().getUserEMail();
        }
        return eMailAddress;
    }

    /**
     * Objet du mail de fin de traitement.
     */
    protected abstract String getEMailObject();

    @Override
    public boolean getForceCompletionMail() {
        return forceCompletionMail;
    }

    public FWMemoryLog getMemoryLog() {
        // Created on first use and bound to the session current at that moment; a later setSession
        // does not reach an existing log.
        if (memoryLog == null) {
            memoryLog = new FWMemoryLog();
            memoryLog.setSession(getSession());
        }
        return memoryLog;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public String getMsgType() {
        return msgType;
    }

    public String getName() {
        return getClass().getName();
    }

    public BProcess getParent() {
        return parent;
    }

    public String getProcessDescription() {
        return "";
    }

    /**
     * Avancement en pour cent: le compteur rapporté à l'échelle.
     */
    @Override
    public int getProgress() {
        // For example, counter 37 and scale 200 give 3700 / 200 = 18. A counter past the scale is
        // capped at 100, and a zero or negative scale gives 0 rather than a division by zero.
        return progressScaleValue > 0 ? (int) Math.min(100, (progressCounter * 100) / progressScaleValue) : 0;
    }

    @Override
    public long getProgressCounter() {
        return progressCounter;
    }

    @Override
    public String getProgressDescription() {
        return state;
    }

    @Override
    public long getProgressScaleValue() {
        return progressScaleValue;
    }

    /**
     * Code de retour du job: RC_OK, ou RC_ERROR_UNKNOWN si le traitement a échoué (erreur dans son journal) ou a été
     * interrompu.
     */
    @Override
    public int getReturnCode() {
        // Calling this creates the memory log if it does not exist yet.
        return (isAborted() || getMemoryLog().hasErrors()) ? RC_ERROR_UNKNOWN : RC_OK;
    }

    @Override
    public boolean getSendCompletionMail() {
        return sendCompletionMail;
    }

    @Override
    public boolean getSendMailOnError() {
        return sendMailOnError;
    }

    @Override
    public String getSubject() {
        return getEMailObject();
    }

    /**
     * Détail du mail: l'état et les messages du traitement.
     */
    @Override
    public String getSubjectDetail() {
        // state can be null after setState(null), so it is replaced with an empty string.
        StringBuffer buffer = new StringBuffer(state == null ? "" : state);
        if (getMemoryLog().hasMessages()) {
            // The newline is added only when state text is already present, so the messages never
            // start with a blank line.
            buffer.append(buffer.length() > 0 ? "\n" : "").append(getMemoryLog().getMessagesInString());
        }
        return buffer.toString();
    }

    /**
     * Transaction du traitement (celle du parent pour un sous-traitement), ouverte pendant run().
     */
    public BTransaction getTransaction() {
        // A sub-process never creates a transaction of its own; the call climbs to the root
        // process.
        if (parent != null) {
            return parent.getTransaction();
        }
        // The transaction is created lazily but not opened. If creation fails, the error is
        // reported and null is returned, and run() then treats the job as having no transaction of
        // its own.
        if ((transaction == null) && (getSession() != null)) {
            try {
                transaction = new BTransaction(getSession());
            } catch (Exception e) {
                JadeCodingUtil.catchException(this, "getTransaction", e);
            }
        }
        return transaction;
    }

    public void incProgressCounter() {
        progressCounter++;
    }

    public boolean isAborted() {
        // Aborting any ancestor makes all of its sub-processes report as aborted, but aborting a
        // child does not affect its parent.
        return aborted || ((parent != null) && parent.isAborted());
    }

    public abstract BrisarenJobQueue jobQueue();

    public void registerAttachedDocument(JadePublishDocumentInfo documentInfo, String fileLocation) throws Exception {
        // Documents are kept in the order they are registered, and duplicates are not filtered
        // out.
        getAttachedDocuments().add(new JadePublishDocument(fileLocation, documentInfo));
    }

    /**
     * Exécute le traitement dans sa transaction. Avec le contrôle des transactions, elle est validée si le traitement
     * réussit sans erreur et annulée sinon; elle est fermée à la fin (sauf celle d'un parent).
     */
    @Override
    public void run() {
        statNbStarted++;
        // Set first so that _getExecutionDate stays the same for the whole run.
        executionDate = new Date();
        BrisarenServer.getCurrentSystem().getSystemStatistics().logProcess(BSystemStatistics.ACTION_PROCESS_START,
                getSession(), this);
        BTransaction processTransaction = getTransaction();
        // Only a root process that has a transaction opens it, sets the thread context, commits or
        // rolls back, and closes it; a sub-process runs inside its parent's transaction untouched.
        boolean ownTransaction = (parent == null) && (processTransaction != null);
        boolean contextStarted = false;
        try {
            // A transaction that is already open, for example one used earlier through
            // getTransaction, is reused rather than opened again.
            if (ownTransaction && !processTransaction.isOpened()) {
                processTransaction.openTransaction();
            }
            if (ownTransaction) {
                BJadeThreadActivator.startUsingContext(processTransaction);
                // Recording that the context started means stopUsingContext runs only if
                // startUsingContext succeeded, even when openTransaction throws first.
                contextStarted = true;
            }
            boolean success = _executeProcess();
            if (ownTransaction && controleTransaction) {
                // A false return, an abort of this process or any ancestor, or errors recorded in
                // the transaction each lead to a rollback.
                if (success && !isAborted() && !processTransaction.hasErrors()) {
                    processTransaction.commit();
                } else {
                    processTransaction.rollback();
                }
            }
            // A generic failure message is added only when the log holds no error yet, so a
            // specific earlier error is not followed by a second entry.
            if (!success && !getMemoryLog().hasErrors()) {
                getMemoryLog().logMessage("Process " + getName() + " failed", "401004", getClass().getName());
            }
        } catch (Exception e) {
            JadeLogger.error(this, e);
            // The exception is not rethrown. It goes to the server log and to the memory log, so
            // it appears in the mail detail and in the return code.
            getMemoryLog().logMessage(e.toString(), "401004", getClass().getName());
            try {
                // After an exception, an open owned transaction is rolled back whether or not
                // transaction control is on.
                if (ownTransaction && processTransaction.isOpened()) {
                    processTransaction.rollback();
                }
            } catch (Exception ex) {
                JadeCodingUtil.catchException(this, "run", ex);
            }
        } finally {
            try {
                // Cleanup runs after success, failure or an exception; the inner finally still
                // stops the context and closes the transaction if cleanup throws.
                _executeCleanUp();
            } finally {
                if (contextStarted) {
                    BJadeThreadActivator.stopUsingContext(processTransaction);
                }
                if (ownTransaction) {
                    try {
                        // A failure to close is only reported, so the stop statistics below are
                        // still recorded.
                        processTransaction.closeTransaction();
                    } catch (Exception e) {
                        JadeCodingUtil.catchException(this, "run", e);
                    }
                }
                // The stopped count rises for failed runs as well as successful ones.
                statNbStopped++;
                BrisarenServer.getCurrentSystem().getSystemStatistics().logProcess(
                        BSystemStatistics.ACTION_PROCESS_STOP, getSession(), this);
            }
        }
    }

    public void setControleTransaction(boolean controleTransaction) {
        this.controleTransaction = controleTransaction;
    }

    public void setEMailAddress(String eMailAddress) {
        this.eMailAddress = eMailAddress;
    }

    public void setForceCompletionMail(boolean forceCompletionMail) {
        this.forceCompletionMail = forceCompletionMail;
    }

    @Override
    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public void setProgressCounter(long progressCounter) {
        this.progressCounter = progressCounter;
    }

    public void setProgressScaleValue(long progressScaleValue) {
        this.progressScaleValue = progressScaleValue;
    }

    public void setSendCompletionMail(boolean sendCompletionMail) {
        this.sendCompletionMail = sendCompletionMail;
    }

    /**
     * Texte de l'étape en cours.
     */
    public void setState(String state) {
        this.state = state;
    }

    /**
     * Soumet le traitement au serveur de jobs.
     */
    public JadeJobInfo start() throws Exception {
        // Validation and queueing are done by BProcessLauncher; this method returns that
        // launcher's job information.
        return BProcessLauncher.start(this);
    }
}
