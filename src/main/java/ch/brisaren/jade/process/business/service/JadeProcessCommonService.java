/*
 * Declares the entry points that start a process: one creates an execution's entities and runs its
 * first step from a process key and property map, the other starts a process from a job.
 */
package ch.brisaren.jade.process.business.service;

import ch.brisaren.jade.process.business.models.jobProcess.JadeProcessAbstractJob;

import brisaren.jade.exception.JadeApplicationException;
import brisaren.jade.exception.JadePersistenceException;
import brisaren.jade.job.message.JadeJobInfo;
import brisaren.jade.service.provider.application.JadeApplicationService;

import java.util.Map;

public interface JadeProcessCommonService extends JadeApplicationService {

    void createEntitysAndExecuterFirstStep(String keyProcess, String idExecutionProcess, Map<Enum<?>, String> properties)
            throws JadeApplicationException, JadePersistenceException;

    /**
     * The flag says whether a process should be created when none exists, and any exception may
     * propagate.
     */
    JadeJobInfo startJadeProcess(JadeProcessAbstractJob job, boolean createProcessIfNotExist) throws Exception;

}
