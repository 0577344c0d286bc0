package brisaren.jade.publish.client;

import brisaren.jade.client.util.JadeFilenameUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeBusinessError;
import brisaren.jade.common.JadeClassCastException;
import brisaren.jade.fs.JadeFsFacade;
import brisaren.jade.job.message.JadeJobInfo;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.patterns.facade.JadePatternsFacade;
import brisaren.jade.publish.document.JadePublishDocumentContent;
import brisaren.jade.publish.message.JadePublishDocumentMessage;
import brisaren.jade.publish.message.JadePublishQueueInfo;
import brisaren.jade.publish.message.JadePublishServerInfo;
import brisaren.jade.service.JadeMBean;
import brisaren.jade.service.JadeServiceUtil;
import brisaren.jade.service.JadeTarget;
import brisaren.jade.service.exception.JadeServiceActivatorException;
import brisaren.jade.service.exception.JadeServiceLocatorException;
import brisaren.jade.url.JadeUrlUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

//---------------------------------------------------------------------------------------------------------------------
/**
 * Facade client du serveur de publication. Chaque methode invoque une action sur le service cible
 * "brisaren.jade.publish.target.JadePublishServerTarget" et controle le type de la reponse.
 */
public final class JadePublishServerFacade extends JadePatternsFacade {

    // ~ Static fields/initializers
    // ---------------------------------------------------------------------------------------------

    private static JadePublishServerFacade singleton = new JadePublishServerFacade();

    // ~ Methods
    // --------------------------------------------------------------------------------------------------------

    /**
     * M?thode abortJob.
     * 
     * @param jobUID
     *            the job uid
     * 
     * @return the job info
     * 
     * @throws JadeServiceLocatorException
     *                 the jade service locator exception
     * @throws JadeServiceActivatorException
     *                 the jade service activator exception
     * @throws NullPointerException
     *                 the null pointer exception
     * @throws ClassCastException
     *                 the class cast exception
     * @throws JadeClassCastException
     *                 the jade class cast exception
     */
    public static JadeJobInfo abortJob(String jobUID) throws JadeServiceLocatorException,
            JadeServiceActivatorException, NullPointerException, ClassCastException, JadeClassCastException {
        // Every action in this facade has the same shape. It invokes the action on the default
        // client adapter's target, treats a null reply as a failure, maps a null payload to null
        // or an empty list, and checks the payload type before casting.
        try {
            // The job UID is sent as the action argument with no parameters. A null UID is passed
            // through unchecked.
            JadeMBean mBeanResult = JadeServiceUtil.invokeAction(getInstance().getTarget(
                    getInstance().getDefaultClientAdapterName()), getInstance().getTargetClassName(),
                    "JadePublishServer.action.abortJob", jobUID);

            // A missing reply means the call produced no result at all. This case is kept apart
            // from a reply whose payload is null.
            if (mBeanResult == null) {
                throw new JadeServiceActivatorException("No response from server");
            }

            // A reply with no payload is passed to the caller as null rather than treated as an
            // error.
            if (mBeanResult.getObject() == null) {
                return null;
            }
            // The type is tested first, so a mismatch throws a ClassCastException that names the
            // class actually received.
            if (JadeJobInfo.class.isAssignableFrom(mBeanResult.getObject().getClass())) {

                return (JadeJobInfo) mBeanResult.getObject();
            } else {
                throw new ClassCastException(mBeanResult.getObject().getClass().getName());
            }

        } catch (JadeBusinessError e) {
            // Business errors from the service layer are rethrown as the activator exception, so
            // callers handle one checked type for server-side failures.
            throw new JadeServiceActivatorException(e);
        }
    }

    /**
     * M?thode changeJobPriority.
     * 
     * @param jobUID
     *            the job uid
     * 
     * @return the job info
     * 
     * @throws JadeServiceLocatorException
     *                 the jade service locator exception
     * @throws JadeServiceActivatorException
     *                 the jade service activator exception
     * @throws NullPointerException
     *                 the null pointer exception
     * @throws ClassCastException
     *                 the class cast exception
     * @throws JadeClassCastException
     *                 the jade class cast exception
     */
    public static JadeJobInfo changeJobPriority(String jobUID, int priority) throws JadeServiceLocatorException,
            JadeServiceActivatorException, NullPointerException, ClassCastException, JadeClassCastException {
        try {
            Properties parameters = new Properties();
            // The priority travels as its decimal string: 5 becomes "5" and -2 becomes "-2".
            parameters.setProperty("JadePublishServer.parameter.priority", Integer.toString(priority));

            // The job UID is the action argument and the priority rides in the parameters.
            JadeMBean mBeanResult = JadeServiceUtil.invokeAction(getInstance().getTarget(
                    getInstance().getDefaultClientAdapterName()), getInstance().getTargetClassName(),
                    "JadePublishServer.action.changeJobPriority", jobUID, parameters);

            if (mBeanResult == null) {
                throw new JadeServiceActivatorException("No response from server");
            }

            if (mBeanResult.getObject() == null) {
                return null;
            }
            if (JadeJobInfo.class.isAssignableFrom(mBeanResult.getObject().getClass())) {

                return (JadeJobInfo) mBeanResult.getObject();
            } else {
                throw new ClassCastException(mBeanResult.getObject().getClass().getName());
            }

        } catch (JadeBusinessError e) {
            throw new JadeServiceActivatorException(e);
        }
    }

    /**
     * M?thode getInstance.
     * 
     * @return the instance
     */
    public static JadePublishServerFacade getInstance() {
        // The singleton is created eagerly when the class loads and the constructor is private, so
        // every static method works through this one instance.
        return JadePublishServerFacade.singleton;
    }

    /**
     * M?thode getJobInfo.
     * 
     * @param jobUID
     *            the job uid
     * 
     * @return the job info
     * 
     * @throws JadeServiceLocatorException
     *                 the jade service locator exception
     * @throws JadeServiceActivatorException
     *                 the jade service activator exception
     * @throws NullPointerException
     *                 the null pointer exception
     * @throws ClassCastException
     *                 the class cast exception
     * @throws JadeClassCastException
     *                 the jade class cast exception
     */
    public static JadeJobInfo getJobInfo(String jobUID) throws JadeServiceLocatorException,
            JadeServiceActivatorException, NullPointerException, ClassCastException, JadeClassCastException {
        try {
            JadeMBean mBeanResult = JadeServiceUtil.invokeAction(getInstance().getTarget(
                    getInstance().getDefaultClientAdapterName()), getInstance().getTargetClassName(),
                    "JadePublishServer.action.getJobInfo", jobUID);

            if (mBeanResult == null) {
                throw new JadeServiceActivatorException("No response from server");
            }

            if (mBeanResult.getObject() == null) {
                return null;
            }
            if (JadeJobInfo.class.isAssignableFrom(mBeanResult.getObject().getClass())) {

                return (JadeJobInfo) mBeanResult.getObject();
            } else {
                throw new ClassCastException(mBeanResult.getObject().getClass().getName());
            }

        } catch (JadeBusinessError e) {
            throw new JadeServiceActivatorException(e);
        }
    }

    /**
     * M?thode getQueueFinishedJobs.
     * 
     * @param queueName
     *            the queue name
     * 
     * @return the queue finished jobs
     * 
     * @throws JadeServiceLocatorException
     *                 the jade service locator exception
     * @throws JadeServiceActivatorException
     *                 the jade service activator exception
     * @throws NullPointerException
     *                 the null pointer exception
     * @throws ClassCastException
     *                 the class cast exception
     * @throws JadeClassCastException
     *                 the jade class cast exception
     */
    public static List getQueueFinishedJobs(String queueName) throws JadeServiceLocatorException,
            JadeServiceActivatorException, NullPointerException, ClassCastException, JadeClassCastException {
        try {
            Properties parameters = new Properties();

            // Properties extends Hashtable and rejects null values, so a null queue name is left
            // out. The request then carries no queue name at all.
            if (queueName != null) {
                parameters.setProperty("JadePublishServer.parameter.queueName", queueName);
            }

            // Queue actions send no object argument. The queue name, when present, travels only in
            // the parameters.
            JadeMBean mBeanResult = JadeServiceUtil.invokeAction(getInstance().getTarget(
                    getInstance().getDefaultClientAdapterName()), getInstance().getTargetClassName(),
                    "JadePublishServer.action.getQueueFinishedJobs", null, parameters);

            if (mBeanResult == null) {
                throw new JadeServiceActivatorException("No response from server");
            }

            if (mBeanResult.getObject() == null) {
                // A null payload becomes an empty list so callers can iterate without a null
                // check. A list from the server is returned as is, and its elements are not
                // type-checked.
                return new ArrayList<JadeJobInfo>();
            }
            if (List.class.isAssignableFrom(mBeanResult.getObject().getClass())) {

                return (List) mBeanResult.getObject();
            } else {
                throw new ClassCastException(mBeanResult.getObject().getClass().getName());
            }

        } catch (JadeBusinessError e) {
            throw new JadeServiceActivatorException(e);
        }
    }

    /**
     * M?thode getQueueInfo.
     * 
     * @param queueName
     *            the queue name
     * 
     * @return the queue info
     * 
     * @throws JadeServiceLocatorException
     *                 the jade service locator exception
     * @throws JadeServiceActivatorException
     *                 the jade service activator exception
     * @throws NullPointerException
     *                 the null pointer exception
     * @throws ClassCastException
     *                 the class cast exception
     * @throws JadeClassCastException
     *                 the jade class cast exception
     */
    public static JadePublishQueueInfo getQueueInfo(String queueName) throws JadeServiceLocatorException,
            JadeServiceActivatorException, NullPointerException, ClassCastException, JadeClassCastException {
        try {
            Properties parameters = new Properties();

            if (queueName != null) {
                parameters.setProperty("JadePublishServer.parameter.queueName", queueName);
            }

            JadeMBean mBeanResult = JadeServiceUtil.invokeAction(getInstance().getTarget(
                    getInstance().getDefaultClientAdapterName()), getInstance().getTargetClassName(),
                    "JadePublishServer.action.getQueueInfo", null, parameters);

            if (mBeanResult == null) {
                throw new JadeServiceActivatorException("No response from server");
            }

            if (mBeanResult.getObject() == null) {
                return null;
            }
            if (JadePublishQueueInfo.class.isAssignableFrom(mBeanResult.getObject().getClass())) {

                return (JadePublishQueueInfo) mBeanResult.getObject();
            } else {
                throw new ClassCastException(mBeanResult.getObject().getClass().getName());
            }

        } catch (JadeBusinessError e) {
            throw new JadeServiceActivatorException(e);
        }
    }

    /**
     * M?thode getQueueRunningJobs.
     * 
     * @param queueName
     *            the queue name
     * 
     * @return the queue running jobs
     * 
     * @throws JadeServiceLocatorException
     *                 the jade service locator exception
     * @throws JadeServiceActivatorException
     *                 the jade service activator exception
     * @throws NullPointerException
     *                 the null pointer exception
     * @throws ClassCastException
     *                 the class cast exception
     * @throws JadeClassCastException
     *                 the jade class cast exception
     */
    public static List getQueueRunningJobs(String queueName) throws JadeServiceLocatorException,
            JadeServiceActivatorException, NullPointerException, ClassCastException, JadeClassCastException {
        try {
            Properties parameters = new Properties();

            if (queueName != null) {
                parameters.setProperty("JadePublishServer.parameter.queueName", queueName);
            }

            JadeMBean mBeanResult = JadeServiceUtil.invokeAction(getInstance().getTarget(
                    getInstance().getDefaultClientAdapterName()), getInstance().getTargetClassName(),
                    "JadePublishServer.action.getQueueRunningJobs", null, parameters);

            if (mBeanResult == null) {
                throw new JadeServiceActivatorException("No response from server");
            }

            if (mBeanResult.getObject() == null) {
                return new ArrayList<JadeJobInfo>();
            }
            if (List.class.isAssignableFrom(mBeanResult.getObject().getClass())) {

                return (List) mBeanResult.getObject();
            } else {
                throw new ClassCastException(mBeanResult.getObject().getClass().getName());
            }

        } catch (JadeBusinessError e) {
            throw new JadeServiceActivatorException(e);
        }
    }

    /**
     * M?thode getQueues.
     * 
     * @return the queues
     * 
     * @throws JadeServiceLocatorException
     *                 the jade service locator exception
     * @throws JadeServiceActivatorException
     *                 the jade service activator exception
     * @throws NullPointerException
     *                 the null pointer exception
     * @throws ClassCastException
     *                 the class cast exception
     * @throws JadeClassCastException
     *                 the jade class cast exception
     */
    public static List getQueues() throws JadeServiceLocatorException, JadeServiceActivatorException,
            NullPointerException, ClassCastException, JadeClassCastException {
        try {
            // No argument and no parameters are sent.
            JadeMBean mBeanResult = JadeServiceUtil.invokeAction(getInstance().getTarget(
                    getInstance().getDefaultClientAdapterName()), getInstance().getTargetClassName(),
                    "JadePublishServer.action.getQueues");

            if (mBeanResult == null) {
                throw new JadeServiceActivatorException("No response from server");
            }

            if (mBeanResult.getObject() == null) {
                return new ArrayList<JadePublishQueueInfo>();
            }
            if (List.class.isAssignableFrom(mBeanResult.getObject().getClass())) {

                return (List) mBeanResult.getObject();
            } else {
                throw new ClassCastException(mBeanResult.getObject().getClass().getName());
            }

        } catch (JadeBusinessError e) {
            throw new JadeServiceActivatorException(e);
        }
    }

    /**
     * M?thode getQueueWaitingJobs.
     * 
     * @param queueName
     *            the queue name
     * 
     * @return the queue waiting jobs
     * 
     * @throws JadeServiceLocatorException
     *                 the jade service locator exception
     * @throws JadeServiceActivatorException
     *                 the jade service activator exception
     * @throws NullPointerException
     *                 the null pointer exception
     * @throws ClassCastException
     *                 the class cast exception
     * @throws JadeClassCastException
     *                 the jade class cast exception
     */
    public static List getQueueWaitingJobs(String queueName) throws JadeServiceLocatorException,
            JadeServiceActivatorException, NullPointerException, ClassCastException, JadeClassCastException {
        try {
            Properties parameters = new Properties();

            if (queueName != null) {
                parameters.setProperty("JadePublishServer.parameter.queueName", queueName);
            }

            JadeMBean mBeanResult = JadeServiceUtil.invokeAction(getInstance().getTarget(
                    getInstance().getDefaultClientAdapterName()), getInstance().getTargetClassName(),
                    "JadePublishServer.action.getQueueWaitingJobs", null, parameters);

            if (mBeanResult == null) {
                throw new JadeServiceActivatorException("No response from server");
            }

            if (mBeanResult.getObject() == null) {
                return new ArrayList<JadeJobInfo>();
            }
            if (List.class.isAssignableFrom(mBeanResult.getObject().getClass())) {

                return (List) mBeanResult.getObject();
            } else {
                throw new ClassCastException(mBeanResult.getObject().getClass().getName());
            }

        } catch (JadeBusinessError e) {
            throw new JadeServiceActivatorException(e);
        }
    }

    /**
     * M?thode getServerInfo.
     * 
     * @return the server info
     * 
     * @throws JadeServiceLocatorException
     *                 the jade service locator exception
     * @throws JadeServiceActivatorException
     *                 the jade service activator exception
     * @throws NullPointerException
     *                 the null pointer exception
     * @throws ClassCastException
     *                 the class cast exception
     * @throws JadeClassCastException
     *                 the jade class cast exception
     */
    public static JadePublishServerInfo getServerInfo() throws JadeServiceLocatorException,
            JadeServiceActivatorException, NullPointerException, ClassCastException, JadeClassCastException {
        try {
            JadeMBean mBeanResult = JadeServiceUtil.invokeAction(getInstance().getTarget(
                    getInstance().getDefaultClientAdapterName()), getInstance().getTargetClassName(),
                    "JadePublishServer.action.getServerInfo");

            if (mBeanResult == null) {
                throw new JadeServiceActivatorException("No response from server");
            }

            if (mBeanResult.getObject() == null) {
                return null;
            }
            if (JadePublishServerInfo.class.isAssignableFrom(mBeanResult.getObject().getClass())) {

                return (JadePublishServerInfo) mBeanResult.getObject();
            } else {
                throw new ClassCastException(mBeanResult.getObject().getClass().getName());
            }

        } catch (JadeBusinessError e) {
            throw new JadeServiceActivatorException(e);
        }
    }

    /**
     * M?thode holdJob.
     * 
     * @param jobUID
     *            the job uid
     * 
     * @return the job info
     * 
     * @throws JadeServiceLocatorException
     *                 the jade service locator exception
     * @throws JadeServiceActivatorException
     *                 the jade service activator exception
     * @throws NullPointerException
     *                 the null pointer exception
     * @throws ClassCastException
     *                 the class cast exception
     * @throws JadeClassCastException
     *                 the jade class cast exception
     */
    public static JadeJobInfo holdJob(String jobUID) throws JadeServiceLocatorException, JadeServiceActivatorException,
            NullPointerException, ClassCastException, JadeClassCastException {
        try {
            JadeMBean mBeanResult = JadeServiceUtil.invokeAction(getInstance().getTarget(
                    getInstance().getDefaultClientAdapterName()), getInstance().getTargetClassName(),
                    "JadePublishServer.action.holdJob", jobUID);

            if (mBeanResult == null) {
                throw new JadeServiceActivatorException("No response from server");
            }

            if (mBeanResult.getObject() == null) {
                return null;
            }
            if (JadeJobInfo.class.isAssignableFrom(mBeanResult.getObject().getClass())) {

                return (JadeJobInfo) mBeanResult.getObject();
            } else {
                throw new ClassCastException(mBeanResult.getObject().getClass().getName());
            }

        } catch (JadeBusinessError e) {
            throw new JadeServiceActivatorException(e);
        }
    }

    /**
     * M?thode holdQueue.
     * 
     * @param queueName
     *            the queue name
     * 
     * @return the queue info
     * 
     * @throws JadeServiceLocatorException
     *                 the jade service locator exception
     * @throws JadeServiceActivatorException
     *                 the jade service activator exception
     * @throws NullPointerException
     *                 the null pointer exception
     * @throws ClassCastException
     *                 the class cast exception
     * @throws JadeClassCastException
     *                 the jade class cast exception
     */
    public static JadePublishQueueInfo holdQueue(String queueName) throws JadeServiceLocatorException,
            JadeServiceActivatorException, NullPointerException, ClassCastException, JadeClassCastException {
        try {
            Properties parameters = new Properties();

            if (queueName != null) {
                parameters.setProperty("JadePublishServer.parameter.queueName", queueName);
            }

            JadeMBean mBeanResult = JadeServiceUtil.invokeAction(getInstance().getTarget(
                    getInstance().getDefaultClientAdapterName()), getInstance().getTargetClassName(),
                    "JadePublishServer.action.holdQueue", null, parameters);

            if (mBeanResult == null) {
                throw new JadeServiceActivatorException("No response from server");
            }

            if (mBeanResult.getObject() == null) {
                return null;
            }
            if (JadePublishQueueInfo.class.isAssignableFrom(mBeanResult.getObject().getClass())) {

                return (JadePublishQueueInfo) mBeanResult.getObject();
            } else {
                throw new ClassCastException(mBeanResult.getObject().getClass().getName());
            }

        } catch (JadeBusinessError e) {
            throw new JadeServiceActivatorException(e);
        }
    }

    /**
     * <p>
     * Indique si le serveur cible est local.
     * </p>
     * 
     * @return true si le serveur cible est local
     * 
     * @throws JadeServiceLocatorException
     *                 the jade service locator exception
     */
    public static boolean isLocal() throws JadeServiceLocatorException {
        // Only the target lookup is done here; no action is sent to the server.
        return getInstance().getTarget(getInstance().getDefaultClientAdapterName()).isLocal();
    }

    /**
     * <p>
     * Retourne l'etat de verbosite du serveur.
     * </p>
     * 
     * @return l'etat de verbosite
     * 
     * @throws JadeServiceLocatorException
     *                 the jade service locator exception
     * @throws JadeServiceActivatorException
     *                 the jade service activator exception
     * @throws NullPointerException
     *                 the null pointer exception
     * @throws ClassCastException
     *                 the class cast exception
     * @throws JadeClassCastException
     *                 the jade class cast exception
     */
    public static boolean isVerbose() throws JadeServiceLocatorException, JadeServiceActivatorException,
            NullPointerException, ClassCastException, JadeClassCastException {
        try {
            JadeMBean mBeanResult = JadeServiceUtil.invokeAction(getInstance().getTarget(
                    getInstance().getDefaultClientAdapterName()), getInstance().getTargetClassName(),
                    "JadeJobServer.action.isVerbose");

            if (mBeanResult == null) {
                throw new JadeServiceActivatorException("No response from server");
            }

            // Unlike the other queries, a missing payload is an error here. The method returns a
            // primitive boolean and has no value to give for null.
            if (mBeanResult.getObject() == null) {
                throw new JadeServiceActivatorException("Incomplete response from server");
            }
            if (Boolean.class.isAssignableFrom(mBeanResult.getObject().getClass())) {

                // The Boolean payload is unboxed on return.
                return (Boolean) mBeanResult.getObject();
            } else {
                throw new ClassCastException(mBeanResult.getObject().getClass().getName());
            }

        } catch (JadeBusinessError e) {
            throw new JadeServiceActivatorException(e);
        }
    }

    /**
     * M?thode publishDocument.
     * 
     * @param documentMessage
     *            the document message
     * 
     * @return the job info
     * 
     * @throws JadeServiceLocatorException
     *                 the jade service locator exception
     * @throws JadeServiceActivatorException
     *                 the jade service activator exception
     * @throws NullPointerException
     *                 the null pointer exception
     * @throws ClassCastException
     *                 the class cast exception
     * @throws JadeClassCastException
     *                 the jade class cast exception
     */
    public static JadeJobInfo publishDocument(JadePublishDocumentMessage documentMessage)
            throws JadeServiceLocatorException, JadeServiceActivatorException, NullPointerException, ClassCastException,
            JadeClassCastException {
        // This is checked before the try, so the caller gets a named NullPointerException rather
        // than one from the first getter.
        if (documentMessage == null) {
            throw new NullPointerException("documentMessage is NULL");
        }

        try {

            // The File is built from the name the caller gave, before either branch rewrites it.
            // In the remote branch it still points at the file to read even after the message
            // holds only the bare name.
            File file = new File(documentMessage.getOriginalFilename());

            // The target is looked up once and reused for both the locality test and the addJob
            // call, so both decisions are made against the same target.
            JadeTarget target = getInstance().getTarget(getInstance().getDefaultClientAdapterName());

            // For a local target only the path is made absolute. No content is attached and the
            // local flag keeps whatever value the caller set.
            if (target.isLocal()) {
                documentMessage.setOriginalFilename(file.getAbsolutePath());
            } else {
                // A remote server gets only the last name segment, so "/tmp/out/report.pdf"
                // becomes "report.pdf". The bytes travel inside the message instead.
                documentMessage.setOriginalFilename(JadeFilenameUtil.extractFilename(file.getAbsolutePath()));

                // The content is read here on the client from the absolute file. The message has
                // to carry it because the remote side only receives the bare name.
                try {
                    documentMessage.setDocumentContent(new JadePublishDocumentContent(file.getAbsoluteFile()));
                } catch (IOException ex) {
                    // A file that cannot be read is reported as a locator failure, so the caller
                    // sees a declared checked type and no job is submitted.
                    throw new JadeServiceLocatorException(ex);
                }

                // Marks the message as carrying its own content. The temp-file cleanup after a
                // successful submission runs only when this flag is false.
                documentMessage.setLocal(false);
            }

            // In both branches the document info receives only the last name segment, so the job
            // never records the client directory here.
            documentMessage.getJobDefinition().getDocumentInfo().setOriginalFileName(
                    JadeFilenameUtil.extractFilename(documentMessage.getOriginalFilename()));

            // A current path already set by the caller is kept. Only a missing one defaults to the
            // original file name as rewritten above: absolute when local, bare when remote.
            if (documentMessage.getJobDefinition().getDocumentInfo().getCurrentPathName() == null) {
                documentMessage.getJobDefinition().getDocumentInfo().setCurrentPathName(
                        documentMessage.getOriginalFilename());
            }

            // The action key is addJob, not the method name. The document message itself is the
            // action argument and no parameters are sent.
            JadeMBean mBeanResult = JadeServiceUtil.invokeAction(target, getInstance().getTargetClassName(),
                    "JadePublishServer.action.addJob", documentMessage, null);

            if (mBeanResult == null) {
                throw new JadeServiceActivatorException("No response from server");
            }

            // A null job info returns before the cleanup block, so in that case the temp file is
            // left in place.
            if (mBeanResult.getObject() == null) {
                return null;
            }
            if (JadeJobInfo.class.isAssignableFrom(mBeanResult.getObject().getClass())) {
                // Cleanup runs only after the server has answered with a job info, only for a
                // message marked non-local, and only when the global immediate-delete setting is
                // on. A wrong reply type throws below without deleting anything.
                if ((documentMessage.getLocal() == false) && Jade.getInstance().isImmediatelyDeleteTempFiles()) {
                    // A blank name is skipped, so the delete call never receives an empty path.
                    if (JadeStringUtil.isBlank(documentMessage.getOriginalFilename()) == false) {
                        try {
                            // The file deleted is the absolute client file that was read above. A
                            // failed delete is only logged, and the job info is still returned.
                            if (JadeFsFacade.delete(file.getAbsolutePath()) == false) {
                                JadeLogger.warn(JadePublishServerFacade.class,
                                        "Could not delete a file: "
                                                + JadeUrlUtil.hidePassword(file.getAbsolutePath()));
                            } else {
                                // This check is a second server round trip. If it throws, the
                                // catch below logs a delete failure even though the delete has
                                // already succeeded.
                                if (JadePublishServerFacade.isVerbose() == true) {
                                    JadeLogger.info(JadePublishServerFacade.class,
                                            "File deleted: "
                                                    + JadeUrlUtil.hidePassword(file.getAbsolutePath()));
                                }
                            }
                        } catch (Exception e) {
                            // Any exception from the delete or from the verbosity check is
                            // swallowed, so cleanup never fails a submission the server has
                            // accepted. The name goes through hidePassword before it is logged.
                            JadeLogger.warn(JadePublishServerFacade.class, "Could not delete a file (" + e.toString()
                                    + "): " + JadeUrlUtil.hidePassword(file.getAbsolutePath()));
                        }
                    }
                }

                return (JadeJobInfo) mBeanResult.getObject();
            } else {
                throw new ClassCastException(mBeanResult.getObject().getClass().getName());
            }

        } catch (JadeBusinessError e) {
            throw new JadeServiceActivatorException(e);
        }
    }

    /**
     * M?thode releaseJob.
     * 
     * @param jobUID
     *            the job uid
     * 
     * @return the job info
     * 
     * @throws JadeServiceLocatorException
     *                 the jade service locator exception
     * @throws JadeServiceActivatorException
     *                 the jade service activator exception
     * @throws NullPointerException
     *                 the null pointer exception
     * @throws ClassCastException
     *                 the class cast exception
     * @throws JadeClassCastException
     *                 the jade class cast exception
     */
    public static JadeJobInfo releaseJob(String jobUID) throws JadeServiceLocatorException,
            JadeServiceActivatorException, NullPointerException, ClassCastException, JadeClassCastException {
        try {
            JadeMBean mBeanResult = JadeServiceUtil.invokeAction(getInstance().getTarget(
                    getInstance().getDefaultClientAdapterName()), getInstance().getTargetClassName(),
                    "JadePublishServer.action.releaseJob", jobUID);

            if (mBeanResult == null) {
                throw new JadeServiceActivatorException("No response from server");
            }

            if (mBeanResult.getObject() == null) {
                return null;
            }
            if (JadeJobInfo.class.isAssignableFrom(mBeanResult.getObject().getClass())) {

                return (JadeJobInfo) mBeanResult.getObject();
            } else {
                throw new ClassCastException(mBeanResult.getObject().getClass().getName());
            }

        } catch (JadeBusinessError e) {
            throw new JadeServiceActivatorException(e);
        }
    }

    /**
     * M?thode releaseQueue.
     * 
     * @param queueName
     *            the queue name
     * 
     * @return the queue info
     * 
     * @throws JadeServiceLocatorException
     *                 the jade service locator exception
     * @throws JadeServiceActivatorException
     *                 the jade service activator exception
     * @throws NullPointerException
     *                 the null pointer exception
     * @throws ClassCastException
     *                 the class cast exception
     * @throws JadeClassCastException
     *                 the jade class cast exception
     */
    public static JadePublishQueueInfo releaseQueue(String queueName) throws JadeServiceLocatorException,
            JadeServiceActivatorException, NullPointerException, ClassCastException, JadeClassCastException {
        try {
            Properties parameters = new Properties();

            if (queueName != null) {
                parameters.setProperty("JadePublishServer.parameter.queueName", queueName);
            }

            JadeMBean mBeanResult = JadeServiceUtil.invokeAction(getInstance().getTarget(
                    getInstance().getDefaultClientAdapterName()), getInstance().getTargetClassName(),
                    "JadePublishServer.action.releaseQueue", null, parameters);

            if (mBeanResult == null) {
                throw new JadeServiceActivatorException("No response from server");
            }

            if (mBeanResult.getObject() == null) {
                return null;
            }
            if (JadePublishQueueInfo.class.isAssignableFrom(mBeanResult.getObject().getClass())) {

                return (JadePublishQueueInfo) mBeanResult.getObject();
            } else {
                throw new ClassCastException(mBeanResult.getObject().getClass().getName());
            }

        } catch (JadeBusinessError e) {
            throw new JadeServiceActivatorException(e);
        }
    }

    /**
     * M?thode removeJob.
     * 
     * @param jobUID
     *            the job uid
     * 
     * @return the job info
     * 
     * @throws JadeServiceLocatorException
     *                 the jade service locator exception
     * @throws JadeServiceActivatorException
     *                 the jade service activator exception
     * @throws NullPointerException
     *                 the null pointer exception
     * @throws ClassCastException
     *                 the class cast exception
     * @throws JadeClassCastException
     *                 the jade class cast exception
     */
    public static JadeJobInfo removeJob(String jobUID) throws JadeServiceLocatorException,
            JadeServiceActivatorException, NullPointerException, ClassCastException, JadeClassCastException {
        try {
            JadeMBean mBeanResult = JadeServiceUtil.invokeAction(getInstance().getTarget(
                    getInstance().getDefaultClientAdapterName()), getInstance().getTargetClassName(),
                    "JadePublishServer.action.removeJob", jobUID);

            if (mBeanResult == null) {
                throw new JadeServiceActivatorException("No response from server");
            }

            if (mBeanResult.getObject() == null) {
                return null;
            }
            if (JadeJobInfo.class.isAssignableFrom(mBeanResult.getObject().getClass())) {

                return (JadeJobInfo) mBeanResult.getObject();
            } else {
                throw new ClassCastException(mBeanResult.getObject().getClass().getName());
            }

        } catch (JadeBusinessError e) {
            throw new JadeServiceActivatorException(e);
        }
    }

    /**
     * M?thode resetCache.
     * 
     * @throws JadeServiceLocatorException
     *                 the jade service locator exception
     * @throws JadeServiceActivatorException
     *                 the jade service activator exception
     * @throws NullPointerException
     *                 the null pointer exception
     * @throws ClassCastException
     *                 the class cast exception
     * @throws JadeClassCastException
     *                 the jade class cast exception
     */
    public static void resetCache() throws JadeServiceLocatorException, JadeServiceActivatorException,
            NullPointerException, ClassCastException, JadeClassCastException {
        try {
            // The reply is ignored, so a null or unexpected result from the server goes
            // unreported.
            JadeServiceUtil.invokeAction(getInstance().getTarget(getInstance().getDefaultClientAdapterName()),
                    getInstance().getTargetClassName(), "JadePublishServer.action.resetCache");

        } catch (JadeBusinessError e) {
            throw new JadeServiceActivatorException(e);
        }
    }

    /**
     * M?thode resetServer.
     * 
     * @return the server info
     * 
     * @throws JadeServiceLocatorException
     *                 the jade service locator exception
     * @throws JadeServiceActivatorException
     *                 the jade service activator exception
     * @throws NullPointerException
     *                 the null pointer exception
     * @throws ClassCastException
     *                 the class cast exception
     * @throws JadeClassCastException
     *                 the jade class cast exception
     */
    public static JadePublishServerInfo resetServer() throws JadeServiceLocatorException,
            JadeServiceActivatorException, NullPointerException, ClassCastException, JadeClassCastException {
        try {
            JadeMBean mBeanResult = JadeServiceUtil.invokeAction(getInstance().getTarget(
                    getInstance().getDefaultClientAdapterName()), getInstance().getTargetClassName(),
                    "JadePublishServer.action.resetServer");

            if (mBeanResult == null) {
                throw new JadeServiceActivatorException("No response from server");
            }

            if (mBeanResult.getObject() == null) {
                return null;
            }
            if (JadePublishServerInfo.class.isAssignableFrom(mBeanResult.getObject().getClass())) {

                return (JadePublishServerInfo) mBeanResult.getObject();
            } else {
                throw new ClassCastException(mBeanResult.getObject().getClass().getName());
            }

        } catch (JadeBusinessError e) {
            throw new JadeServiceActivatorException(e);
        }
    }

    /**
     * M?thode restartPublishing.
     * 
     * @param jobUID
     *            the job uid
     * 
     * @return the job info
     * 
     * @throws JadeServiceLocatorException
     *                 the jade service locator exception
     * @throws JadeServiceActivatorException
     *                 the jade service activator exception
     * @throws NullPointerException
     *                 the null pointer exception
     * @throws ClassCastException
     *                 the class cast exception
     * @throws JadeClassCastException
     *                 the jade class cast exception
     */
    public static JadeJobInfo restartPublishing(String jobUID, String queueName) throws JadeServiceLocatorException,
            JadeServiceActivatorException, NullPointerException, ClassCastException, JadeClassCastException {
        try {
            Properties parameters = new Properties();
            // This is the only queue parameter set without a null guard. Properties rejects null
            // values, so a null queueName throws NullPointerException here before the server is
            // called.
            parameters.setProperty("JadePublishServer.parameter.queueName", queueName);

            // The action key is restartJobPublish, not the method name. The job UID is the
            // argument and the queue name goes in the parameters.
            JadeMBean mBeanResult = JadeServiceUtil.invokeAction(getInstance().getTarget(
                    getInstance().getDefaultClientAdapterName()), getInstance().getTargetClassName(),
                    "JadePublishServer.action.restartJobPublish", jobUID, parameters);

            if (mBeanResult == null) {
                throw new JadeServiceActivatorException("No response from server");
            }

            if (mBeanResult.getObject() == null) {
                return null;
            }
            if (JadeJobInfo.class.isAssignableFrom(mBeanResult.getObject().getClass())) {

                return (JadeJobInfo) mBeanResult.getObject();
            } else {
                throw new ClassCastException(mBeanResult.getObject().getClass().getName());
            }

        } catch (JadeBusinessError e) {
            throw new JadeServiceActivatorException(e);
        }
    }

    /**
     * M?thode restartQueue.
     * 
     * @param queueName
     *            the queue name
     * 
     * @return the queue info
     * 
     * @throws JadeServiceLocatorException
     *                 the jade service locator exception
     * @throws JadeServiceActivatorException
     *                 the jade service activator exception
     * @throws NullPointerException
     *                 the null pointer exception
     * @throws ClassCastException
     *                 the class cast exception
     * @throws JadeClassCastException
     *                 the jade class cast exception
     */
    public static JadePublishQueueInfo restartQueue(String queueName) throws JadeServiceLocatorException,
            JadeServiceActivatorException, NullPointerException, ClassCastException, JadeClassCastException {
        try {
            Properties parameters = new Properties();

            if (queueName != null) {
                parameters.setProperty("JadePublishServer.parameter.queueName", queueName);
            }

            JadeMBean mBeanResult = JadeServiceUtil.invokeAction(getInstance().getTarget(
                    getInstance().getDefaultClientAdapterName()), getInstance().getTargetClassName(),
                    "JadePublishServer.action.restartQueue", null, parameters);

            if (mBeanResult == null) {
                throw new JadeServiceActivatorException("No response from server");
            }

            if (mBeanResult.getObject() == null) {
                return null;
            }
            if (JadePublishQueueInfo.class.isAssignableFrom(mBeanResult.getObject().getClass())) {

                return (JadePublishQueueInfo) mBeanResult.getObject();
            } else {
                throw new ClassCastException(mBeanResult.getObject().getClass().getName());
            }

        } catch (JadeBusinessError e) {
            throw new JadeServiceActivatorException(e);
        }
    }

    /**
     * <p>
     * Active/desactive la verbosite du serveur.
     * </p>
     * 
     * @param verbose
     *            l'etat de verbosite souhaite
     * 
     * @throws JadeServiceLocatorException
     *                 the jade service locator exception
     * @throws JadeServiceActivatorException
     *                 the jade service activator exception
     * @throws NullPointerException
     *                 the null pointer exception
     * @throws ClassCastException
     *                 the class cast exception
     * @throws JadeClassCastException
     *                 the jade class cast exception
     */
    public static void setVerbose(boolean verbose) throws JadeServiceLocatorException, JadeServiceActivatorException,
            NullPointerException, ClassCastException, JadeClassCastException {
        try {
            // The flag is boxed because the action argument is an object. Any reply is ignored.
            JadeServiceUtil.invokeAction(getInstance().getTarget(getInstance().getDefaultClientAdapterName()),
                    getInstance().getTargetClassName(), "JadeJobServer.action.setVerbose", Boolean.valueOf(verbose));

        } catch (JadeBusinessError e) {
            throw new JadeServiceActivatorException(e);
        }
    }

    /**
     * M?thode shutdownServer.
     * 
     * @return the server info
     * 
     * @throws JadeServiceLocatorException
     *                 the jade service locator exception
     * @throws JadeServiceActivatorException
     *                 the jade service activator exception
     * @throws NullPointerException
     *                 the null pointer exception
     * @throws ClassCastException
     *                 the class cast exception
     * @throws JadeClassCastException
     *                 the jade class cast exception
     */
    public static JadePublishServerInfo shutdownServer() throws JadeServiceLocatorException,
            JadeServiceActivatorException, NullPointerException, ClassCastException, JadeClassCastException {
        try {
            JadeMBean mBeanResult = JadeServiceUtil.invokeAction(getInstance().getTarget(
                    getInstance().getDefaultClientAdapterName()), getInstance().getTargetClassName(),
                    "JadePublishServer.action.shutdownServer");

            if (mBeanResult == null) {
                throw new JadeServiceActivatorException("No response from server");
            }

            if (mBeanResult.getObject() == null) {
                return null;
            }
            if (JadePublishServerInfo.class.isAssignableFrom(mBeanResult.getObject().getClass())) {

                return (JadePublishServerInfo) mBeanResult.getObject();
            } else {
                throw new ClassCastException(mBeanResult.getObject().getClass().getName());
            }

        } catch (JadeBusinessError e) {
            throw new JadeServiceActivatorException(e);
        }
    }

    /**
     * M?thode startServer.
     * 
     * @return the server info
     * 
     * @throws JadeServiceLocatorException
     *                 the jade service locator exception
     * @throws JadeServiceActivatorException
     *                 the jade service activator exception
     * @throws NullPointerException
     *                 the null pointer exception
     * @throws ClassCastException
     *                 the class cast exception
     * @throws JadeClassCastException
     *                 the jade class cast exception
     */
    public static JadePublishServerInfo startServer() throws JadeServiceLocatorException, JadeServiceActivatorException,
            NullPointerException, ClassCastException, JadeClassCastException {
        try {
            JadeMBean mBeanResult = JadeServiceUtil.invokeAction(getInstance().getTarget(
                    getInstance().getDefaultClientAdapterName()), getInstance().getTargetClassName(),
                    "JadePublishServer.action.startServer");

            if (mBeanResult == null) {
                throw new JadeServiceActivatorException("No response from server");
            }

            if (mBeanResult.getObject() == null) {
                return null;
            }
            if (JadePublishServerInfo.class.isAssignableFrom(mBeanResult.getObject().getClass())) {

                return (JadePublishServerInfo) mBeanResult.getObject();
            } else {
                throw new ClassCastException(mBeanResult.getObject().getClass().getName());
            }

        } catch (JadeBusinessError e) {
            throw new JadeServiceActivatorException(e);
        }
    }

    /**
     * M?thode stopQueue.
     * 
     * @param queueName
     *            the queue name
     * 
     * @return the queue info
     * 
     * @throws JadeServiceLocatorException
     *                 the jade service locator exception
     * @throws JadeServiceActivatorException
     *                 the jade service activator exception
     * @throws NullPointerException
     *                 the null pointer exception
     * @throws ClassCastException
     *                 the class cast exception
     * @throws JadeClassCastException
     *                 the jade class cast exception
     */
    public static JadePublishQueueInfo stopQueue(String queueName) throws JadeServiceLocatorException,
            JadeServiceActivatorException, NullPointerException, ClassCastException, JadeClassCastException {
        try {
            Properties parameters = new Properties();

            if (queueName != null) {
                parameters.setProperty("JadePublishServer.parameter.queueName", queueName);
            }

            JadeMBean mBeanResult = JadeServiceUtil.invokeAction(getInstance().getTarget(
                    getInstance().getDefaultClientAdapterName()), getInstance().getTargetClassName(),
                    "JadePublishServer.action.stopQueue", null, parameters);

            if (mBeanResult == null) {
                throw new JadeServiceActivatorException("No response from server");
            }

            if (mBeanResult.getObject() == null) {
                return null;
            }
            if (JadePublishQueueInfo.class.isAssignableFrom(mBeanResult.getObject().getClass())) {

                return (JadePublishQueueInfo) mBeanResult.getObject();
            } else {
                throw new ClassCastException(mBeanResult.getObject().getClass().getName());
            }

        } catch (JadeBusinessError e) {
            throw new JadeServiceActivatorException(e);
        }
    }

    /**
     * Constructeur prive du singleton JadePublishServerFacade.
     */
    private JadePublishServerFacade() {
    }

    /**
     * M?thode getTargetClassName.
     * 
     * @return the target class name
     */
    @Override
    public String getTargetClassName() {
        // Every action call passes this name to select the server-side target, so it has to match
        // that class name exactly.
        return "brisaren.jade.publish.target.JadePublishServerTarget";
    }
}
