package ch.brisaren.jade.process.business.service;

import ch.brisaren.jade.process.business.exceptions.EntiteException;
import ch.brisaren.jade.process.business.exceptions.ExecutionProcessException;
import ch.brisaren.jade.process.business.exceptions.JadeProcessException;
import ch.brisaren.jade.process.business.exceptions.ProprieteException;
import ch.brisaren.jade.process.business.exceptions.StepException;
import ch.brisaren.jade.process.business.handler.JadeProcessHandler;
import ch.brisaren.jade.process.business.handler.JadeProcessStepHandler;
import ch.brisaren.jade.process.business.models.entity.SimpleEntity;
import ch.brisaren.jade.process.business.models.process.SimpleExecutionProcess;
import ch.brisaren.jade.process.businessimpl.models.JadeProcess;
import ch.brisaren.jade.process.businessimpl.models.JadeProcessExecut;

import brisaren.jade.exception.JadeApplicationException;
import brisaren.jade.exception.JadePersistenceException;
import brisaren.jade.service.provider.application.JadeApplicationService;
import brisaren.jade.service.provider.application.util.JadeApplicationServiceNotAvailableException;

import java.util.List;
import java.util.Map;

/**
 * Facade for running a configured process. Most methods take the configuration name and the
 * execution id as strings. createProcess here accepts a header map with any key type T, while
 * JadeProcessExecutService.createProcess requires enum keys, so keys passed through here are not
 * type-checked as enums. Entity and step operations are addressed by string ids throughout.
 */
public interface JadeProcessService extends JadeApplicationService {

    /**
     * Création des entités pour l'execution d'un process
     * 
     * @param idExecutionProcess
     * @param keyProcess
     * @throws JadeProcessException
     */
    public void createEntitysAndSaveNumberOfEntity(String idExecutionProcess, String keyProcess)
            throws JadeProcessException;

    /**
     * @param processName
     * @param entetes
     * @return -
     * @throws ExecutionProcessException
     * @throws JadePersistenceException
     * @throws StepException
     * @throws ProprieteException
     * @throws JadeProcessException
     * @throws EntiteException
     * @throws JadeApplicationException
     */
    <T> JadeProcessExecut createProcess(String processName, Map<T, String> entetes) throws ExecutionProcessException,
            JadePersistenceException, StepException, ProprieteException, JadeProcessException, EntiteException,
            JadeApplicationException;

    /**
     * Supprimer un process
     * 
     * @param executionProcess
     * @throws JadeApplicationServiceNotAvailableException
     * @throws JadeProcessException
     * @throws JadePersistenceException
     */
    void deleteProcess(SimpleExecutionProcess executionProcess) throws JadeApplicationServiceNotAvailableException,
            JadeProcessException, JadePersistenceException;

    /**
     * Execute toutes les entites en erreur
     * 
     * @param idExecutionProcess
     * @param keyProcess
     * 
     * @return
     * @throws JadeProcessException
     */
    public JadeProcess executeEntiteOnError(String idExecutionProcess, String keyProcess)
            throws JadeProcessException;

    /**
     * Execute toutes les entites selectionnées
     */
    JadeProcess executeEntiteSelected(String idExecutionProcess, String keyProcess, String ids)
            throws JadeProcessException;

    /**
     * Lance l'execution d'un process
     * 
     * @param idExecutionProcess
     * @param keyProcess
     * @return
     * @throws JadeProcessException
     */
    public JadeProcess executeProcesse(String idExecutionProcess, String keyProcess) throws JadeProcessException;

    /**
     * Builds the handler from the process name alone, without an execution id.
     */
    JadeProcessHandler generateProcessHandler(String processName) throws JadeProcessException,
            JadeApplicationServiceNotAvailableException, StepException;

    /**
     * Chargement dynamique des propriétés du process
     * 
     * @param keyProcess
     * @return
     * @throws JadeProcessException
     * @throws JadeApplicationServiceNotAvailableException
     */
    <T extends Enum<?>> Class<T> getClassPropertiesEnum(String keyProcess)
            throws JadeApplicationServiceNotAvailableException, JadeProcessException;

    /**
     * Retourne la page html de l'étape en cour
     * 
     * @param idExecutionProcess
     * @param keyProcess
     * @return
     * @throws JadePersistenceException
     * @throws JadeApplicationException
     */
    String getCustomHtmlFromCurrentStep(String idExecutionProcess, String keyProcess)
            throws JadePersistenceException, JadeApplicationException;

    /**
     * Concatène la clef avec les paramètres de la clef
     * 
     * @param simpleEntity
     * @param keyProcess
     * @return
     * @throws IllegalAccessException
     * @throws InstantiationException
     * @throws ClassNotFoundException
     * @throws JadeProcessException
     * @throws JadePersistenceException
     * @throws JadeApplicationServiceNotAvailableException
     * @throws JadeApplicationException
     */
    String getParamtersForUrl(SimpleEntity simpleEntity, String keyProcess) throws InstantiationException,
            IllegalAccessException, ClassNotFoundException, JadeProcessException,
            JadeApplicationServiceNotAvailableException, JadePersistenceException, JadeApplicationException;

    /**
     * Same signature and exceptions as JadeProcessStepService.getSteps, so a change to one must be
     * matched in the other. Both return step handlers keyed by string.
     */
    Map<String, JadeProcessStepHandler> getSteps(SimpleExecutionProcess simpleProcess) throws StepException,
            JadeApplicationServiceNotAvailableException, JadePersistenceException, ExecutionProcessException;

    /**
     * Takes only the execution id. getCustomHtmlFromCurrentStep and
     * validerStepAndReturnTheCustomHtml also require the process name.
     */
    String htmlAfterExecute(String idExecutionProcess) throws JadePersistenceException, JadeApplicationException;

    /**
     * Initialisation du process
     * 
     * @param idExecutionProcess
     * @param keyProcess
     * @throws Exception
     */
    void initTheProcessBeforeTheExecution(String idExecutionProcess, String keyProcess) throws Exception;

    /**
     * Injection de l'identifiant de l'entité à traiter dans l'étape
     * 
     * @param idExecutionProcess
     * @param keyProcess
     * @param idsEntity
     * @throws JadeApplicationException
     * @throws JadePersistenceException
     */
    JadeProcess injectEntitype(String idExecutionProcess, String keyProcess, List<String> idsEntity)
            throws JadeProcessException, StepException, JadePersistenceException, JadeApplicationException;

    /**
     * @param idEntity
     * @param istManuel
     * @throws EntiteException
     * @throws JadeApplicationServiceNotAvailableException
     * @throws JadePersistenceException
     * @throws ExecutionProcessException
     * @throws JadeProcessException
     * @throws StepException
     */
    void updateAttributEntityIstManuel(String idEntity, boolean istManuel) throws EntiteException,
            JadeApplicationServiceNotAvailableException, JadePersistenceException, ExecutionProcessException,
            JadeProcessException, StepException;

    /**
     * Valide une étape d'un process
     * 
     * @param idExecutionProcess
     * @param keyProcess
     * @return
     * @throws JadePersistenceException
     * @throws JadeApplicationException
     */
    String validerStepAndReturnTheCustomHtml(String idExecutionProcess, String keyProcess)
            throws JadePersistenceException, JadeApplicationException;

}
