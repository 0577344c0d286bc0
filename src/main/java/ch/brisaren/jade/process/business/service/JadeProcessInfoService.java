package ch.brisaren.jade.process.business.service;

import ch.brisaren.jade.process.business.bean.JadeProcessInfoEntity;
import ch.brisaren.jade.process.business.exceptions.EntiteException;
import ch.brisaren.jade.process.business.exceptions.ExecutionProcessException;
import ch.brisaren.jade.process.business.exceptions.JadeProcessException;
import ch.brisaren.jade.process.business.exceptions.LogInfosException;
import ch.brisaren.jade.process.business.models.ProcessInfos;

import brisaren.jade.exception.JadePersistenceException;
import brisaren.jade.service.provider.application.JadeApplicationService;
import brisaren.jade.service.provider.application.util.JadeApplicationServiceNotAvailableException;

/**
 * Reporting service keyed by the execution id string. It gives the number of entities on error,
 * statistics about entity creation and general execution information. Every method declares
 * JadeProcessException, so callers must handle it on each call.
 */
public interface JadeProcessInfoService extends JadeApplicationService {

    /**
     * nombre d'entité en erreur
     * 
     * @param idExecutionProcess
     * @return
     * @throws EntiteException
     * @throws JadeApplicationServiceNotAvailableException
     * @throws JadePersistenceException
     * @throws JadeProcessException
     */
    int countNbEntiteOnError(String idExecutionProcess) throws EntiteException,
            JadeApplicationServiceNotAvailableException, JadePersistenceException, JadeProcessException;

    /**
     * get information stats sur les entitées
     * 
     * @param idExecutionProcess
     * @return
     * @throws ExecutionProcessException
     * @throws JadePersistenceException
     * @throws JadeApplicationServiceNotAvailableException
     * @throws JadeProcessException
     * @throws LogInfosException
     */
    JadeProcessInfoEntity getInfoCreationEntity(String idExecutionProcess) throws ExecutionProcessException,
            JadeApplicationServiceNotAvailableException, JadePersistenceException, JadeProcessException,
            LogInfosException;

    /**
     * get information sur l'exécution le process
     * 
     * @param idExecutionProcess
     * @throws JadeProcessException
     */
    ProcessInfos getInfos(String idExecutionProcess) throws JadeProcessException;

}
