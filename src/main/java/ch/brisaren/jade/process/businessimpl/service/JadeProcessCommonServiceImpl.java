/*
 * Starts a process run in two ways. createEntitysAndExecuterFirstStep creates the entities,
 * commits, reads the run back and executes it only if it is still healthy. startJadeProcess checks
 * the job's key, can create the run, checks that the stored run matches the key, prepares it and
 * then launches the job, saving the job's UID on the record. Both methods read the ERROR level of
 * the thread's log after the service calls, so errors logged there stop the run without an
 * exception.
 */
package ch.brisaren.jade.process.businessimpl.service;

import ch.brisaren.jade.process.business.JadeProcessServiceLocator;
import ch.brisaren.jade.process.business.enumProcess.JadeProcessStateEnum;
import ch.brisaren.jade.process.business.exceptions.JadeProcessException;
import ch.brisaren.jade.process.business.models.jobProcess.JadeProcessAbstractJob;
import ch.brisaren.jade.process.business.models.process.SimpleExecutionProcess;
import ch.brisaren.jade.process.business.service.JadeProcessCommonService;
import ch.brisaren.jade.process.businessimpl.JadeProcessImplServiceLocator;
import ch.brisaren.jade.process.businessimpl.models.JadeProcessExecut;

import brisaren.globall.db.BProcessLauncher;
import brisaren.globall.db.BSessionUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.context.JadeThread;
import brisaren.jade.exception.JadeApplicationException;
import brisaren.jade.exception.JadePersistenceException;
import brisaren.jade.job.message.JadeJobInfo;
import brisaren.jade.log.business.JadeBusinessMessageLevels;

import java.util.Map;

public class JadeProcessCommonServiceImpl implements JadeProcessCommonService {

    @Override
    public void createEntitysAndExecuterFirstStep(String keyProcess, String idExecutionProcess,
            Map<Enum<?>, String> properties) throws JadeApplicationException, JadePersistenceException {

        // Le manager de process si charge de créer les nombre d'entités du process
        JadeProcessServiceLocator.getJadeProcesService().createEntitysAndSaveNumberOfEntity(idExecutionProcess,
                keyProcess);

        // The entities must be committed before the run is read back and executed. Any failure
        // here becomes a JadeProcessException and nothing is executed.
        try {
            JadeThread.commitSession();

        } catch (Exception e) {
            throw new JadeProcessException("Unable to commit for the creation Entity");
        }

        // Relit le process pour contrôler son état avant d'exécuter l'étape
        SimpleExecutionProcess simpleExecutionProcess = JadeProcessImplServiceLocator
                .getSimpleExecutionProcessService().read(idExecutionProcess);

        // Execution needs all three conditions: the record exists, its state is not
        // EXCEPTION_ERROR, and no ERROR message is on the thread log. Otherwise the method returns
        // without an error.
        if ((simpleExecutionProcess != null)
                && !JadeProcessStateEnum.EXCEPTION_ERROR.equals(simpleExecutionProcess.getCsEtat())
                && !JadeThread.logHasMessagesOfLevel(JadeBusinessMessageLevels.ERROR)) {

            JadeProcessServiceLocator.getJadeProcesService().executeProcesse(idExecutionProcess, keyProcess);
        }
    }

    @Override
    public JadeJobInfo startJadeProcess(JadeProcessAbstractJob job, boolean createProcessIfNotExist) throws Exception {

        // isBlankOrZero treats a key of "0" the same as a blank one.
        if (JadeStringUtil.isBlankOrZero(job.getKeyProcess())) {
            throw new JadeProcessException("Unable to start process the keyProcess is missing!");
        }

        // A new run is created only when the job has no id and the caller allows it. The new
        // record's id is written back into the job, and the later steps use it.
        if (JadeStringUtil.isBlankOrZero(job.getIdExecutionProcess()) && createProcessIfNotExist) {
            // Creation du process
            JadeProcessExecut jadeProcessExecut = JadeProcessServiceLocator.getJadeProcesService()
                    .createProcess(job.getKeyProcess(), job.getProperties());

            // recuperation l'objet pour l'id
            job.setIdExecutionProcess(jadeProcessExecut.getSimpleExecutionProcess().getIdExecutionProcess());
        }

        // Reached with a blank id when createProcessIfNotExist is false, or when the creation gave
        // no id.
        if (JadeStringUtil.isBlankOrZero(job.getIdExecutionProcess())) {
            throw new JadeProcessException("Unable to start process the id is missing!");
        }

        // Verification sur l'information stocker en DB
        SimpleExecutionProcess simpleExecutionProcess = JadeProcessServiceLocator
                .getSimpleExecutionProcessService().read(job.getIdExecutionProcess());

        // This guards against an id that points to another process. For example, id 12 stored with
        // the name "A" and a job key "B" throws here. The record returned by read is used without
        // a null check.
        if (!simpleExecutionProcess.getName().equals(job.getKeyProcess())) {
            throw new JadeProcessException("The id process not match with the key process! (id:"
                    + simpleExecutionProcess.getId() + ", keyFounded:" + simpleExecutionProcess.getName()
                    + ", keyProvided:" + job.getKeyProcess() + ")");
        }

        // The session is taken from the thread context only when the job does not have one.
        if (job.getSession() == null) {
            job.setSession(BSessionUtil.getSessionFromThreadContext());
        }

        // Vérifie qu'il n'y ai pas d'exception ne level 3
        JadeProcessServiceLocator.getJadeProcesService().initTheProcessBeforeTheExecution(
                job.getIdExecutionProcess(), job.getKeyProcess());

        JadeJobInfo jadeJobInfo = null;

        // The preparation above may log errors. In that case the job is not launched and null is
        // returned.
        if (!JadeThread.logHasMessagesOfLevel(JadeBusinessMessageLevels.ERROR)) {

            // Invoke the process
            jadeJobInfo = BProcessLauncher.startJob(job);

            simpleExecutionProcess = JadeProcessServiceLocator.getSimpleExecutionProcessService().read(
                    job.getIdExecutionProcess());

            // The record is read again after the launch, so the UID is set on its latest stored
            // state before the update and commit.
            simpleExecutionProcess.setUidJobExecuted(jadeJobInfo.getUID());

            // Comitage sur la DB
            JadeProcessServiceLocator.getSimpleExecutionProcessService().update(simpleExecutionProcess);
            JadeThread.commitSession();
        }

        // This is null when the job was not launched.
        return jadeJobInfo;
    }

}
