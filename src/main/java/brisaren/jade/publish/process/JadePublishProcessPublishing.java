/*
 * Runs a publishing job for one document and can also start a separate archiving job for it. It
 * first checks the job, then chooses resources as the archiving process does: adapters are tried
 * in the order document, process, domain, user and system, or, when a previous run recorded
 * failures, only the resources named on error are used. When publishing is requested, the document
 * goes to each resource that does not archive and whose final flag matches the document's. When
 * archiving is requested, a copy of the job definition is retargeted to
 * JadePublishProcessArchiving on the default archive queue, with a new job UID and its own copy of
 * the file. Finally the file is deleted, or the collected errors are thrown as an Error; other
 * exceptions are wrapped in JadeError.
 */
package brisaren.jade.publish.process;

import brisaren.jade.client.util.JadeFilenameUtil;
import brisaren.jade.client.util.JadeUUIDGenerator;
import brisaren.jade.client.util.JadeUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeError;
import brisaren.jade.fs.JadeFsFacade;
import brisaren.jade.job.message.JadeJobInfo;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.publish.exception.JadePublishNoResourceException;
import brisaren.jade.publish.include.JadePublishIncludeAdapter;
import brisaren.jade.publish.include.JadePublishIncludeAdapterLocator;
import brisaren.jade.publish.message.JadePublishJobDefinition;
import brisaren.jade.publish.provider.JadePublishResource;
import brisaren.jade.publish.provider.JadePublishResourceLocator;
import brisaren.jade.publish.server.JadePublishServer;
import brisaren.jade.service.exception.JadeServiceLocatorException;
import brisaren.jade.url.JadeUrlUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class JadePublishProcessPublishing extends JadePublishProcessAbstract {

    /**
     * Constructor for JadePublishProcessPublishing
     */
    public JadePublishProcessPublishing() {
        super();
    }

    /**
     * Method getIncludeAdapter.
     * 
     * @param systemComponent
     * @return JadePublishIncludeAdapter
     * @throws JadeServiceLocatorException
     */
    private JadePublishIncludeAdapter getIncludeAdapter(String systemComponent) throws JadeServiceLocatorException {
        // The adapter is fetched from the locator on every call; nothing is kept on this object.
        return JadePublishIncludeAdapterLocator.getIncludeAdapterForComponent(systemComponent);
    }

    /**
     * Method getResourceOnError.
     * 
     * @return List
     */
    public List<JadePublishResource> getResourceOnError() throws JadeServiceLocatorException {

        List<JadePublishResource> result = new ArrayList<JadePublishResource>();

        // The result follows the order of the names stored on the document info.
        List<String> resourceNameList = getDocumentInfo().getResourceNameOnError();

        for (String resourceName: resourceNameList) {

            JadePublishResource resource = JadePublishResourceLocator.getInstance().getResource(resourceName);

            if (resource == null) {
                // One unresolvable name fails the whole lookup; run wraps this into a JadeError,
                // so nothing is republished.
                throw new JadeServiceLocatorException("The resource Name <" + resourceName + "> was not found");
            } else {
                result.add(resource);
            }
        }

        return result;
    }

    /**
     * @see brisaren.jade.publish.process.JadePublishProcess#run()
     */
    @Override
    public void run() {

        try {
            // before any "expensive" operation, check that the job exists
            // and is not aborted
            JadeJobInfo job = JadePublishServer.getInstance().getDatastore().getJob(getJobUID());
            if (job == null) {
                // As an Error, this escapes the catch(Exception) below unwrapped.
                throw new Error("Job " + getJobUID() + " not found in system: cannot run it");
            }
            if (job.isAborting()) {
                JadeLogger.warn(this, "Job " + getJobUID() + " is aborted: cannot run it");
                // An aborting job returns before any resource lookup, publishing, archive enqueue
                // or file deletion.
                return;
            }

            List resourceList = null;

            // TODO: centraliser la recherche des resource ainsi que la sélection en fonction du target et des filtre
            // principal/secondaire etc, cela vaut aussi pour le publishing storer

            // There are resource on that document
            if (!getDocumentInfo().hasResourceOnError()) {

                // Each later level is asked only while the list is still empty. For example,
                // document returns 0 resources, process returns 0 and domain returns 3: those 3
                // are used, and user and system are skipped.
                resourceList = getIncludeAdapter("document").getResourceList(getDocumentInfo());

                if (resourceList.size() == 0) {
                    resourceList = getIncludeAdapter("process").getResourceList(getDocumentInfo());
                }

                if (resourceList.size() == 0) {
                    resourceList = getIncludeAdapter("domain").getResourceList(getDocumentInfo());
                }

                if (resourceList.size() == 0) {
                    resourceList = getIncludeAdapter("user").getResourceList(getDocumentInfo());
                }

                if (resourceList.size() == 0) {
                    resourceList = getIncludeAdapter("system").getResourceList(getDocumentInfo());
                }
            }
            // There are resource on error that we want to republish
            else {
                // The names and the error text are cleared before the loop, so that only resources
                // failing again are recorded anew.
                resourceList = getResourceOnError();
                getDocumentInfo().clearResourceNameOnError();
                getDocumentInfo().setPublishProperty("jade.publish.error", "");
            }

            // This check runs before the publish and archive flags are read, so a document with no
            // resources fails even if it asks for neither.
            if (resourceList.size() <= 0) {

                if (JadePublishServer.getInstance().isVerbose()) {
                    JadeLogger.warn(this, "No resource found to publish "
                            + JadeUrlUtil.hidePassword(getDocumentInfo().getCurrentFileName()));
                }

                throw new JadePublishNoResourceException(getJobUID());
            } else if (JadePublishServer.getInstance().isVerbose()) {
                JadeLogger.info(this, "JadePublishServer has found " + resourceList.size() + " resources for "
                        + JadeUrlUtil.hidePassword(getDocumentInfo().getCurrentFileName()));
            }

            // if publishing requested
            if (getDocumentInfo().getPublishDocument()) {

                // The loop runs only when publishing is requested. Otherwise the chosen resources
                // go unused, and the job goes on to the archive step and deletion.
                Iterator iter = resourceList.iterator();
                while (iter.hasNext()) {

                    JadePublishResource resource = (JadePublishResource) iter.next();

                    try {

                        // the resource does not archive and with the following rule
                        // -> the document is final and the resource will hold final document
                        // -> the document is not final and the resource will hold non-final document
                        // else it does not publish it
                        if (!resource.isForArchiving() && (resource.isForFinal() == getDocumentInfo().getFinalDocument())) {

                            // Archiving resources are always skipped here and only a matching
                            // final flag publishes. A final document goes only to resources with
                            // isForFinal true; a non-final document goes only to those with
                            // isForFinal false.
                            if (JadePublishServer.getInstance().isVerbose()) {

                                JadeLogger.info(this, "Publishing "
                                        + JadeUrlUtil.hidePassword(getDocumentInfo().getCurrentFileName())
                                        + " to " + resource.getResourceName() + "...");

                            }

                            resource.publish(getDocumentInfo());

                            if (JadePublishServer.getInstance().isVerbose()) {
                                JadeLogger.info(this, JadeUrlUtil.hidePassword(getDocumentInfo().getCurrentFileName())
                                        + " published to " + resource.getResourceName());

                            }

                        }

                    }
                    // on exception continue with other resource if exists
                    catch (Exception e) {
                        // The failure is caught so the remaining resources are still tried; it is
                        // recorded on the document info instead.
                        if (JadePublishServer.getInstance().isVerbose()) {
                            JadeLogger.error(this, "Failed to publish document "
                                    + JadeUrlUtil.hidePassword(getDocumentInfo().getCurrentFileName()) + " to "
                                    + resource.getResourceName() + ":");
                            JadeLogger.error(this, e);
                        }

                        // Recording the name makes a later run on this document info take the
                        // retry branch and republish only these resources.
                        getDocumentInfo().addResourceNameOnError(resource.getResourceName());

                        String error = getDocumentInfo().getPublishProperty("jade.publish.error", "");
                        // The first failure opens the text with "Publishing Errors:"; later ones
                        // are appended after a comma. With failures on A and B, the text holds A's
                        // message and stack, then ",resource=B" with B's.
                        if (error.trim().equals("")) {
                            error = "Publishing Errors: resource=" + resource.getResourceName() + "(" + e.toString()
                                    + ")\n\n" + "STACK:\n" + "-----\n" + JadeUtil.getStackTrace(e);

                        } else {
                            error = error + (",resource=" + resource.getResourceName() + "(" + e.toString() + ")\n\n"
                                    + "STACK:\n" + "-----\n" + JadeUtil.getStackTrace(e));

                        }

                        getDocumentInfo().setPublishProperty("jade.publish.error", error);

                    }
                }
            }

            // if archivage requested: a copy of the job is sent to the archive queue
            if (getDocumentInfo().getArchiveDocument()) {
                // The settings below are made on the object returned by createCopy rather than on
                // the running job's definition. The cast assumes the job definition is a
                // JadePublishJobDefinition; anything else throws and is wrapped into a JadeError.
                JadePublishJobDefinition definition = ((JadePublishJobDefinition) job.getJobDefinition())
                        .createCopy();

                // modify its' class name
                definition.setRunnableClassName(JadePublishProcessArchiving.class.getName());

                // put it in the archive queue
                definition.setQueueName(JadePublishServer.getInstance().getDefaultArchiveQueue().getName());

                // claim a new id for the job
                definition.getDocumentInfo().setJobUID(JadeUUIDGenerator.createStringUUID());

                // The path must be set before the copy below, which reads its target from it. The
                // added UID suffix gives the archive job a file separate from the one this job may
                // delete.
                definition.getDocumentInfo().setCurrentPathName(
                        JadeFilenameUtil.addOrReplaceFilenameSuffixUID(getDocumentInfo().getCurrentPathName()));

                // put a new (uid'ed copy) in archiving
                JadeFsFacade.copyFile(getDocumentInfo().getCurrentPathName(), definition.getDocumentInfo()
                        .getCurrentPathName());

                // adding the job to the archive queue
                if (JadePublishServer.getInstance().isVerbose()) {
                    // Both messages show the UID of the current job, not the new archive UID.
                    JadeLogger.info(this, "adding job to queue (" + job.getUID() + "): "
                            + JadePublishServer.getInstance().getDefaultArchiveQueue().getName());
                }

                // The copy is queued under its new UID. Archiving is queued even when some
                // publishing above failed, because this step comes before the error check.
                JadePublishServer.getInstance().getDefaultArchiveQueue()
                        .addJob(definition, definition.getDocumentInfo().getJobUID());

                if (JadePublishServer.getInstance().isVerbose()) {
                    JadeLogger.info(this, "job added to queue (" + job.getUID() + "): "
                            + JadePublishServer.getInstance().getDefaultArchiveQueue().getName());
                }

            }

            // publishing was OK : delete file
            if (!getDocumentInfo().hasResourceOnError()) {

                // The file is deleted only when configured, and only after the archive copy above
                // has been made; a delete that fails or throws only logs a warning.
                if (Jade.getInstance().isImmediatelyDeleteTempFiles()) {
                    try {

                        if (!JadeFsFacade.delete(getDocumentInfo().getCurrentPathName())) {
                            JadeLogger.warn(this, "Could not delete a file: "
                                    + JadeUrlUtil.hidePassword(getDocumentInfo().getCurrentPathName()));
                        }

                    } catch (Exception e) {

                        JadeLogger.warn(this, "Could not delete a file (" + e.toString() + "): "
                                + JadeUrlUtil.hidePassword(getDocumentInfo().getCurrentPathName()));
                    }
                }

            }
            // else raise an error with the errors of the document
            else {
                // This Error carries every failure collected above and escapes the catch below
                // unwrapped. Any archive job has already been queued by this point.
                throw new Error(getDocumentInfo().getPublishProperty("jade.publish.error", ""));

            }

            return;
        }

        catch (Exception e) {
            // Exceptions from the lookups, adapters, archive copy or enqueue reach the caller as a
            // JadeError.
            throw new JadeError(e);
        }
    }

    /**
     * Returns the content of the object
     * 
     * @return the content of the object
     */
    @Override
    public String toString() {
        // Gives the class name, a dash and the job UID.
        return getClass().getName() + '-' + getJobUID();
    }
}
