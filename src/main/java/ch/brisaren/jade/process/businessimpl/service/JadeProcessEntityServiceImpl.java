/*
 * Runs a process step's entity handler over the step's population of entities, and keeps each
 * entity's state, logs and saved properties in the database. The handler runs once per entity,
 * either in a loop on the calling thread or in a fixed thread pool. Each run ends the same way:
 * the thread's business messages become entity logs, the work is rolled back if there are errors,
 * the entity row is updated and the session is committed. The per-thread JadeThread log and
 * session are the shared state, since error checks, rollbacks and commits all act on what the
 * current thread has collected, so each entity is closed before the next one starts on that
 * thread. The class also creates and queries populations, resets entities before a step, and moves
 * entities into and out of an injected state.
 */
package ch.brisaren.jade.process.businessimpl.service;

import ch.brisaren.jade.process.business.bean.JadeProcessEntity;
import ch.brisaren.jade.process.business.enumProcess.JadeProcessEntityStateEnum;
import ch.brisaren.jade.process.business.enumProcess.JadeProcessLogInfoTypeEnum;
import ch.brisaren.jade.process.business.enumProcess.JadeProcessStateEnum;
import ch.brisaren.jade.process.business.enumProcess.JadeProcessStepStateEnum;
import ch.brisaren.jade.process.business.exceptions.EntiteException;
import ch.brisaren.jade.process.business.exceptions.LogInfosException;
import ch.brisaren.jade.process.business.exceptions.ParameterException;
import ch.brisaren.jade.process.business.exceptions.ProprieteException;
import ch.brisaren.jade.process.business.handler.JadeProcessStepHandler;
import ch.brisaren.jade.process.business.interfaceProcess.entity.JadeProcessEntityDataFind;
import ch.brisaren.jade.process.business.interfaceProcess.entity.JadeProcessEntityInjectable;
import ch.brisaren.jade.process.business.interfaceProcess.entity.JadeProcessEntityInterface;
import ch.brisaren.jade.process.business.interfaceProcess.entity.JadeProcessEntityLockable;
import ch.brisaren.jade.process.business.interfaceProcess.entity.JadeProcessEntityNeedProperties;
import ch.brisaren.jade.process.business.interfaceProcess.entity.JadeProcessEntityPropertySavable;
import ch.brisaren.jade.process.business.interfaceProcess.step.JadeProcessStepInterface;
import ch.brisaren.jade.process.business.models.entity.SimpleEntity;
import ch.brisaren.jade.process.business.models.entity.SimpleEntityInject;
import ch.brisaren.jade.process.business.models.entity.SimpleEntitySearch;
import ch.brisaren.jade.process.business.models.jobProcess.JadeJobIsAborted;
import ch.brisaren.jade.process.business.models.logInfo.SimpleLogInfosSearch;
import ch.brisaren.jade.process.business.models.parameter.JadeProcessParameterEnum;
import ch.brisaren.jade.process.business.models.parameter.SimpleParameter;
import ch.brisaren.jade.process.business.models.parameter.SimpleParameterSearch;
import ch.brisaren.jade.process.business.models.process.SimpleExecutionProcess;
import ch.brisaren.jade.process.business.models.property.SimpleProprieteSearch;
import ch.brisaren.jade.process.business.service.JadeProcessEntityService;
import ch.brisaren.jade.process.businessimpl.JadeProcessImplServiceLocator;
import ch.brisaren.jade.process.businessimpl.models.JadeProcessExecut;
import ch.brisaren.jade.process.businessimpl.service.models.SimpleEntityInjectSearch;
import ch.brisaren.jade.process.utils.JadeProcessCommonUtils;

import brisaren.globall.db.BSession;
import brisaren.globall.db.BSessionUtil;
import brisaren.globall.db.BTransaction;
import brisaren.jade.admin.JadeAdminServiceLocatorProvider;
import brisaren.jade.client.util.JadeConversionUtil;
import brisaren.jade.client.util.JadeNumericUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.context.JadeContext;
import brisaren.jade.context.JadeContextImplementation;
import brisaren.jade.context.JadeThread;
import brisaren.jade.context.JadeThreadActivator;
import brisaren.jade.exception.JadeApplicationException;
import brisaren.jade.exception.JadePersistenceException;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.log.business.JadeBusinessMessage;
import brisaren.jade.log.business.JadeBusinessMessageLevels;
import brisaren.jade.log.business.renderer.JadeBusinessMessageRenderer;
import brisaren.jade.persistence.JadePersistenceManager;
import brisaren.jade.persistence.JadePersistencePKProvider;
import brisaren.jade.persistence.model.JadeAbstractModel;
import brisaren.jade.persistence.model.JadeAbstractSearchModel;
import brisaren.jade.persistence.util.JadePersistenceUtil;
import brisaren.jade.service.provider.application.util.JadeApplicationServiceNotAvailableException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;

/**
 * Holds no instance fields; every method works only through its arguments, the service locator and
 * the current thread's JadeThread context.
 */
public class JadeProcessEntityServiceImpl implements JadeProcessEntityService {

    /**
     * Classe interne permettant l'exécution des entités en multi thread
     * 
     */
    protected class MyRunnable implements Runnable {
        /**
         * Built once in the constructor on the submitting thread, then bound to the worker thread
         * in run, so JadeThread calls there see the submitter's user, language and roles.
         */
        private JadeContext context = null;
        private JadeProcessExecut jadeProcessExecut = null;
        /**
         * Starts as the submitter's session and is only read to fill the context; run replaces it
         * with the session found in the activated thread context.
         */
        private BSession session = null;
        /**
         * Reassigned in run with the object returned by executeEntityAndSaveProperties; if that
         * call throws, the original reference is kept, and its state may already have been set to
         * ERROR.
         */
        private SimpleEntity simpleEntite = null;
        private JadeProcessStepHandler step = null;

        public MyRunnable(JadeProcessExecut jadeProcessExecut, SimpleEntity simpleEntite,
                JadeProcessStepHandler step, BSession session, List<String> roles) {
            super();
            this.jadeProcessExecut = jadeProcessExecut;
            this.simpleEntite = simpleEntite;
            this.step = step;
            this.session = session;
            // Built here rather than in run, so the data is copied from the submitter's session
            // before any worker thread starts.
            context = initContext(roles);
        }

        /**
         * Identity and language come from the session, while the roles are passed in, because
         * executeAllEntityWithThread looks them up once and shares the list across every task.
         */
        private JadeContext initContext(List<String> roles) {
            JadeContextImplementation ctxtImpl = new JadeContextImplementation();
            // our session is a source of all valuable context data!
            ctxtImpl.setApplicationId(session.getApplicationId());
            ctxtImpl.setLanguage(session.getIdLangueISO());
            ctxtImpl.setUserEmail(session.getUserEMail());
            ctxtImpl.setUserId(session.getUserId());
            ctxtImpl.setUserName(session.getUserName());
            // now we get all roles assigned into the user
            ctxtImpl.setUserRoles(roles);
            return ctxtImpl;
        }

        @Override
        public void run() {
            // Taken before the context is activated, so the stored step time covers activation,
            // the handler run and the log writing.
            long currentTime = System.currentTimeMillis();
            try {
                // Must come first, because executeEntityAndSaveProperties and closeExecutedEntity
                // rely on JadeThread and BSessionUtil finding a context on this worker thread.
                JadeThreadActivator.startUsingJdbcContext(this, context);
                this.session = BSessionUtil.getSessionFromThreadContext();
                simpleEntite = executeEntityAndSaveProperties(step, jadeProcessExecut, simpleEntite);
            } catch (Throwable e) {// S'il y a une erreur dans l'entity on ne fait rien et on passe au suivant.
                // The error goes into the thread log instead of being rethrown, so
                // closeExecutedEntity in the finally block marks the entity ERROR and writes its
                // log, and the pool moves on.
                JadeProcessCommonUtils.addError(e);
            } finally {
                try {
                    // Runs whether execution failed or not, so every started entity gets its
                    // state, step and timing written and the session committed.
                    closeExecutedEntity(jadeProcessExecut, simpleEntite, currentTime);
                } catch (EntiteException e) {
                    JadeProcessCommonUtils.addError(e);
                } catch (JadeApplicationServiceNotAvailableException e) {
                    JadeProcessCommonUtils.addError(e);
                } catch (InterruptedException e) {
                    JadeProcessCommonUtils.addError(e);
                } catch (JadePersistenceException e) {
                    JadeProcessCommonUtils.addError(e);
                } catch (Exception e) {
                    JadeProcessCommonUtils.addError(e);
                }
                // Detaches the context from the pooled thread; without this, the next task on that
                // thread would start with this task's context still bound.
                JadeThreadActivator.stopUsingContext(this);
            }

        }
    }

    /**
     * Enregistre l'erreur (si existant) et clot l'entité
     * 
     * @throws Exception
     * @throws InterruptedException
     * @throws EntiteException
     * @throws JadePersistenceException
     * @throws JadeApplicationServiceNotAvailableException
     * 
     */
    private static void closeExecutedEntity(JadeProcessExecut jadeProcessExecut, SimpleEntity simpleEntite,
            long currentTime) throws Exception, InterruptedException, EntiteException, JadePersistenceException,
            JadeApplicationServiceNotAvailableException {

        // niveau 3 : erreur, niveau 2 : avertissement
        if (JadeThread.logHasMessagesOfLevel(JadeBusinessMessageLevels.ERROR)) {
            // An ERROR message replaces the COMPUT state that execution sets at its end; with no
            // error or warning, the state from execution is kept.
            simpleEntite.setCsEtat(JadeProcessEntityStateEnum.ERROR);
        } else if (JadeThread.logHasMessagesOfLevel(JadeBusinessMessageLevels.WARN)) {
            simpleEntite.setCsEtat(JadeProcessEntityStateEnum.WARNING);
        }

        // Must come before the update: on errors it first rolls back the thread's uncommitted work
        // and only then writes the entity logs, so the logs and the update below reach the same
        // commit.
        createLogsIfExisteAndRollbackIfexistLogs(jadeProcessExecut, simpleEntite);
        simpleEntite.setTockenCurrentStep(jadeProcessExecut.getSimpleExecutionProcess().getTockenCurrentStep());
        // Milliseconds since the caller's start time; for example, a start at 1000 with the clock
        // now at 1350 stores "350".
        simpleEntite.setExecuteStepTime(String.valueOf(System.currentTimeMillis() - currentTime));
        // Records the step that last processed the entity, read from the execution, next to its
        // step token.
        simpleEntite.setIdCurrentStep(jadeProcessExecut.getCurrentStep().getId());

        JadeProcessImplServiceLocator.getSimpleEntiteService().update(simpleEntite);

        // Commits the entity update and any entity logs; in the sequential loop this also ends the
        // transaction before the next entity starts.
        JadeThread.commitSession();

    }

    /**
     * Copies only the description, reference id, value1 and entity id; the state and other row
     * fields are not passed to the handler.
     */
    private static JadeProcessEntity convert(SimpleEntity simpleEntite) {
        JadeProcessEntity entity = new JadeProcessEntity();
        entity.setDescription(simpleEntite.getDescription());
        entity.setIdRef(simpleEntite.getIdRef());
        entity.setValue1(simpleEntite.getValue1());
        entity.setIdEntity(simpleEntite.getIdEntite());
        return entity;

    }

    /**
     * Crée un log pour la propriété de l'entité
     * 
     * @param jadeProcessExecut
     * @param simpleEntite
     * @param msg
     * @throws LogInfosException
     * @throws JadeApplicationServiceNotAvailableException
     * @throws JadePersistenceException
     */
    private static void createEntityLog(JadeProcessExecut jadeProcessExecut, SimpleEntity simpleEntite,
            JadeBusinessMessage msg) throws LogInfosException, JadeApplicationServiceNotAvailableException,
            JadePersistenceException {

        JadeProcessLogInfoTypeEnum csTypeLog = null;
        // Level 3 maps to an entity error log and level 2 to an entity warning; any other level,
        // such as an info message, is stored as OTHER_ENTITY.
        if (3 == msg.getLevel()) {
            csTypeLog = JadeProcessLogInfoTypeEnum.ENTITY_ERROR;
        } else if (2 == msg.getLevel()) {
            csTypeLog = JadeProcessLogInfoTypeEnum.ENTIY_WARNING;
        } else {
            csTypeLog = JadeProcessLogInfoTypeEnum.OTHER_ENTITY;
        }

        // The log is tied to the execution and to the entity's id, which lets
        // clearEnityLogMessageFromStep delete it later by entity id and step.
        JadeProcessImplServiceLocator.getLogInfosService().createLog(msg,
                jadeProcessExecut.getSimpleExecutionProcess(), csTypeLog, simpleEntite.getId());

    }

    /**
     * Si des logs d'erreurs sont reçu durant le traitement d'une entité le rollbaque et l'on créer un log d'erreur.
     * 
     * @param jadeProcessExecut
     * @param simpleEntite
     * 
     * @throws Exception
     * @throws LogInfosException
     * @throws JadeApplicationServiceNotAvailableException
     * @throws JadePersistenceException
     * 
     */
    private static void createLogsIfExisteAndRollbackIfexistLogs(JadeProcessExecut jadeProcessExecut,
            SimpleEntity simpleEntite) throws Exception, LogInfosException,
            JadeApplicationServiceNotAvailableException, JadePersistenceException {
        // Undoes all uncommitted work of this entity's transaction whenever an error was logged;
        // warnings alone keep the work.
        if (JadeThread.logHasMessagesOfLevel(JadeBusinessMessageLevels.ERROR)) {
            JadeThread.rollbackSession();// On rollback les log et autre
        }

        // Read after the rollback; each returned message becomes a log row, and the row survives
        // because it is written after the rollback.
        JadeBusinessMessage[] messages = JadeThread.logMessagesToLevel(JadeBusinessMessageLevels.ERROR);
        if ((messages != null) && (messages.length > 0)) {
            JadeThread.logClear();// On supprime les messages en erreur déjà rollbacker.

            BSession seesion = BSessionUtil.getSessionFromThreadContext();
            BTransaction transaction = seesion.getCurrentThreadTransaction();
            // Empties the transaction's error and warning buffers, so the handler's messages are
            // not carried into the log inserts and the commit that follow.
            transaction.clearErrorBuffer();
            transaction.clearWarningBuffer();
            seesion.getErrors();

            // Writes one log per message, in the order the messages are returned.
            for (JadeBusinessMessage msg : messages) {
                createEntityLog(jadeProcessExecut, simpleEntite, msg);
            }
        }
    }

    /**
     * Exécution de l'entité
     * 
     * @param step
     * @param jadeProcessExecut
     * @param simpleEntite
     * @throws Exception
     */
    private static SimpleEntity executeEntityAndSaveProperties(JadeProcessStepHandler step,
            JadeProcessExecut jadeProcessExecut, SimpleEntity simpleEntite) throws Exception {

        // In the threaded path this exception is caught and logged, so closing marks the entity
        // ERROR; in the sequential loop it propagates out of executeAllEntityWithOutThread.
        JadeProcessEntityInterface entityHandler = step.getJadeProcessStep().getEntityHandler();
        if (entityHandler == null) {
            throw new ProprieteException("The instance for the entityHandler is not definded");
        }

        JadeProcessEntity entity = convert(simpleEntite);
        // Pessimistic default: if anything below throws before the final state is set, the entity
        // keeps ERROR.
        simpleEntite.setCsEtat(JadeProcessEntityStateEnum.ERROR);

        // Optional features are detected by interface; execution-wide properties are handed over
        // before setCurrentEntity, and per-entity data after it.
        if (JadeProcessEntityNeedProperties.class.isAssignableFrom(entityHandler.getClass())) {
            ((JadeProcessEntityNeedProperties) entityHandler).setProperties(jadeProcessExecut.getProperties());
        }

        entityHandler.setCurrentEntity(entity);

        if (JadeProcessEntityDataFind.class.isAssignableFrom(entityHandler.getClass())) {
            // Per-entity data is looked up by idEntite; an entity with none gets an empty map, so
            // the handler never receives a null map.
            Map<Enum<?>, String> map = (Map) jadeProcessExecut.getPropertiesEntities().get(
                    simpleEntite.getIdEntite());
            if (map == null) {
                map = new ConcurrentHashMap<Enum<?>, String>();
            }
            ((JadeProcessEntityDataFind) entityHandler).setData(map);
        }

        try {
            // A thrown exception becomes a thread error message instead of propagating, so the
            // check below treats a throw and a logged error the same way.
            entityHandler.run();
        } catch (Exception e) {// S'il y a une erreur dans l'entity on ne fait rien et on passe au suivant.
            JadeProcessCommonUtils.addError(e);
        }

        // Properties are saved and committed only for a run with no errors; on errors nothing is
        // committed here, and closeExecutedEntity rolls back.
        if (!JadeThread.logHasMessagesOfLevel(JadeBusinessMessageLevels.ERROR)) {
            if (JadeProcessEntityPropertySavable.class.isAssignableFrom(entityHandler.getClass())) {
                JadeProcessImplServiceLocator.getPropertiesService().saveProperties(
                        ((JadeProcessEntityPropertySavable) entityHandler).getValueToSave(),
                        simpleEntite.getIdEntite(), jadeProcessExecut);
            }

            // Commits the handler's work and the saved properties separately from, and before, the
            // entity update done in closeExecutedEntity.
            JadeThread.commitSession();
        }

        // Reached on both branches, so a run with logged errors also returns COMPUT;
        // closeExecutedEntity then changes it to ERROR based on the log.
        simpleEntite.setCsEtat(JadeProcessEntityStateEnum.COMPUT);
        return simpleEntite;
    }

    /**
     * Supprime les log pour les listes d'id correspondantes
     * 
     * @param ids
     * @param idStep
     * @throws JadePersistenceException
     * @throws JadeApplicationServiceNotAvailableException
     * @throws EntiteException
     */
    private void clearEnityLogMessageFromStep(List<String> ids, String idStep) throws JadePersistenceException,
            JadeApplicationServiceNotAvailableException, EntiteException {

        // Deletes the log rows that match both the step and any of the given entity ids; a
        // LogInfosException is rewrapped as an EntiteException.
        SimpleLogInfosSearch simpleLogInfosSearch = new SimpleLogInfosSearch();
        simpleLogInfosSearch.setForIdStep(idStep);
        simpleLogInfosSearch.setForInIdEntite(ids);

        try {
            JadeProcessImplServiceLocator.getSimpleLogInfosService().delete(simpleLogInfosSearch);
        } catch (LogInfosException e) {
            throw new EntiteException("Unable to delete the log for the entity by step", e);
        }
    }

    /**
     * Suppression des propriété pour ce step
     * 
     * @param ids
     * @param idStep
     * @throws JadePersistenceException
     * @throws JadeApplicationServiceNotAvailableException
     * @throws EntiteException
     */
    private void clearEntityPorperties(List<String> ids, String idStep) throws JadePersistenceException,
            JadeApplicationServiceNotAvailableException, EntiteException {
        // Same pattern for properties: rows matching the step and the id list are deleted, and a
        // ProprieteException is rewrapped as an EntiteException.
        SimpleProprieteSearch search = new SimpleProprieteSearch();
        search.setForListeIdEntite(ids);
        search.setForIdStep(idStep);
        try {
            JadeProcessImplServiceLocator.getSimpleProprieteService().delete(search);
        } catch (ProprieteException e) {
            throw new EntiteException("Unable to delete the log for the properties(entity)", e);
        }
    }

    /**
     * Supprime les données en base, liées au step.
     * 
     * @param idStep
     * @throws JadeApplicationServiceNotAvailableException
     * @throws JadePersistenceException
     * @throws EntiteException
     */
    private void clearEntityStep(String idStep, List<String> ids) throws JadeApplicationServiceNotAvailableException,
            JadePersistenceException, EntiteException {

        // Both deletions use the same ids and step, so the logs and properties from an earlier run
        // of this step are removed together for the batch.
        clearEnityLogMessageFromStep(ids, idStep);
        clearEntityPorperties(ids, idStep);
    }

    /*
     * (non-Javadoc)
     * 
     * @see ch.brisaren.jade.process.business.service.JadeProcessEntityService#convertToJadeProcessEntity(ch.brisaren.jade.process
     * .business.models.entity.SimpleEntity)
     */
    @Override
    public JadeProcessEntity convertToJadeProcessEntity(SimpleEntity simpleEntite) {
        return convert(simpleEntite);
    }

    /**
     * Ajout de la population de l'application
     * 
     * @param entitys
     * @param simpleExecutionProcess
     * @throws EntiteException
     * @throws JadeApplicationServiceNotAvailableException
     * @throws JadePersistenceException
     */
    @Override
    public SimpleEntitySearch createEntitys(List<JadeProcessEntity> entitys,
            SimpleExecutionProcess simpleExecutionProcess) throws EntiteException,
            JadeApplicationServiceNotAvailableException, JadePersistenceException {

        // The population is written only while the process is in COMPUTING_POPULATION; in any
        // other state nothing is inserted and the stored population is only read back.
        if (JadeProcessStateEnum.COMPUTING_POPULATION.equals(simpleExecutionProcess.getCsEtat())) {
            savePopulation(entitys, simpleExecutionProcess.getIdExecutionProcess());
        }
        // Reads back the non-manual, non-ERROR entities of the execution, including any just
        // inserted.
        return findPopulation(simpleExecutionProcess.getId(), new SimpleEntitySearch());
    }

    @Override
    public void executeAllEntity(JadeProcessStepHandler step, JadeProcessExecut jadeProcessExecut)
            throws EntiteException, InterruptedException, Exception {
        // The default pool size comes from the step bean; a NB_THREAD parameter keyed by process
        // name and step key overrides it.
        int nbThread = step.getJadeProcessStepBean().getNbThread();
        SimpleParameterSearch simpleParameterSearch = new SimpleParameterSearch();
        simpleParameterSearch.setForKeyProcess(jadeProcessExecut.getSimpleExecutionProcess().getName());
        simpleParameterSearch.setForKeyStep(jadeProcessExecut.getCurrentStep().getKeyStep());
        simpleParameterSearch.setForKey(JadeProcessParameterEnum.NB_THREAD.toString());
        JadeProcessImplServiceLocator.getSimpleParameterService().search(simpleParameterSearch);

        if (simpleParameterSearch.getSize() > 0) {
            // Only the first match is used, and its value must parse as an integer or
            // Integer.valueOf throws NumberFormatException; for example, "4" gives a pool of four
            // threads.
            SimpleParameter simpleParameter = (SimpleParameter) simpleParameterSearch.getSearchResults()[0];
            nbThread = Integer.valueOf(simpleParameter.getValue()).intValue();
        }

        // Two or more threads use the pool; a value of 1, 0 or below runs the entities one by one
        // on the caller's thread.
        if (nbThread > 1) {
            executeAllEntityWithThread(step, jadeProcessExecut, nbThread);
        } else {
            executeAllEntityWithOutThread(step, jadeProcessExecut);
        }
    }

    /**
     * Exécute toutes les entités pour l exécution donné. Avec un seul thread
     * 
     * @param step
     * @param jadeProcessExecut
     * @throws EntiteException
     * @throws InterruptedException
     * @throws Exception
     */
    private void executeAllEntityWithOutThread(JadeProcessStepHandler step, JadeProcessExecut jadeProcessExecut)
            throws EntiteException, InterruptedException, Exception {
        JadeLogger.info(
                JadeProcessEntityService.class,
                "---------- Start to execute(" + jadeProcessExecut.getSimpleExecutionProcess().getName()
                        + ") all entity without thread !! ----------");
        // Read from the thread's temporary object "executeJob"; when it is absent, the abort flag
        // is never checked.
        JadeJobIsAborted jadeJobIsAborted = getJadeJobIsAborted();

        for (JadeAbstractModel model : jadeProcessExecut.getSimpleEntiteSearch().getSearchResults()) {
            long currentTime = System.currentTimeMillis();
            // Checked before each entity, so an abort stops between entities: those already
            // processed stay closed, and the rest are left as they were.
            if ((jadeJobIsAborted != null) && jadeJobIsAborted.isAborted()) {
                jadeProcessExecut.getCurrentStep().setCsState(JadeProcessStepStateEnum.ABORTED);
                break;
            }
            // Execution and closing run back to back on this thread, so the thread log and session
            // hold one entity's work at a time; an exception thrown here, such as for a missing
            // handler, leaves the loop.
            executeEntityAndSaveProperties(step, jadeProcessExecut, (SimpleEntity) model);
            closeExecutedEntity(jadeProcessExecut, (SimpleEntity) model, currentTime);
            // The logged time covers both execution and closing, including the update and the
            // commit.
            JadeLogger.info(JadeProcessEntityService.class, " --- Entity execution time ("
                    + (System.currentTimeMillis() - currentTime) + "ms) ---");
        }
    }

    /**
     * Exécute toutes les entité pour l'exécution donné. Avec multi thread.
     * 
     * @param step
     * @param jadeProcessExecut
     * @param nbThread
     * @throws ParameterException
     * @throws JadePersistenceException
     * @throws JadeApplicationServiceNotAvailableException
     */
    private void executeAllEntityWithThread(JadeProcessStepHandler step, JadeProcessExecut jadeProcessExecut,
            int nbThread) throws ParameterException, JadeApplicationServiceNotAvailableException,
            JadePersistenceException {
        JadeLogger.info(
                JadeProcessEntityService.class,
                "---------- Start to execute(" + jadeProcessExecut.getSimpleExecutionProcess().getName()
                        + ") all entity with  thread(nb: " + nbThread + ") !! ----------");
        // Tasks beyond nbThread wait in the pool's queue; the pool is created for each call and
        // shut down below.
        ExecutorService execServ = Executors.newFixedThreadPool(nbThread);
        JadeJobIsAborted jadeJobIsAborted = getJadeJobIsAborted();

        // The caller's session is shared by every task, but only as the source for each task's own
        // context.
        BSession session = BSessionUtil.getSessionFromThreadContext();
        List<String> listRole = new ArrayList<String>();
        try {
            // Roles are fetched once for the session's user; any failure is rethrown as a
            // ParameterException before any task is submitted.
            String[] roles = JadeAdminServiceLocatorProvider.getInstance().getServiceLocator().getRoleUserService()
                    .findAllIdRoleForIdUser(session.getUserId());
            if ((roles != null) && (roles.length > 0)) {
                // With no roles, the empty list is kept, so each task still gets a non-null role
                // list.
                listRole = JadeConversionUtil.toList(roles);
            }
        } catch (Exception e1) {
            throw new ParameterException("Unable to get the roles", e1);
        }

        for (JadeAbstractModel model : jadeProcessExecut.getSimpleEntiteSearch().getSearchResults()) {
            // An abort stops further submissions and marks the step's simple step ABORTED; tasks
            // already queued keep running unless shutdownNow is reached below.
            if ((jadeJobIsAborted != null) && jadeJobIsAborted.isAborted()) {
                step.getSimpleStep().setCsState(JadeProcessStepStateEnum.ABORTED);
                break;
            }
            execServ.execute(new MyRunnable(jadeProcessExecut, (SimpleEntity) model, step, session, listRole));
        }
        // shutdown rejects new tasks but lets queued ones finish; the loop polls every second, so
        // an abort during the wait is noticed within about one second.
        execServ.shutdown();
        while (!execServ.isTerminated()) {
            try {
                if ((jadeJobIsAborted != null) && jadeJobIsAborted.isAborted()) {
                    // Interrupts the running tasks and drops the queued ones, which are then never
                    // executed or closed; the current step is marked ABORTED.
                    execServ.shutdownNow();
                    jadeProcessExecut.getCurrentStep().setCsState(JadeProcessStepStateEnum.ABORTED);
                }
                // Returns after at most one second, so the abort flag is checked again on each
                // pass.
                execServ.awaitTermination(1, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // An interrupt is only logged, and the loop keeps waiting until every task has
                // ended.
                JadeLogger.warn(this, "Exception occured during waiting thread finalisation!" + e.toString());
            }
        }
    }

    /**
     * Runs raw SQL through JadeProcessSqlUtil, with this class as the caller, and returns its int
     * result.
     */
    private int executeSqlUpdate(String sql) throws JadePersistenceException {
        return JadeProcessSqlUtil.executeUpdate(sql, this.getClass());
    }

    public SimpleEntitySearch findEntiteOnError(String idProcess) throws EntiteException,
            JadeApplicationServiceNotAvailableException, JadePersistenceException {
        // Selects the ERROR entities of one execution that are not manual, with no size limit;
        // this is the complement of findPopulation, which excludes ERROR.
        SimpleEntitySearch simpleEntiteSearch = new SimpleEntitySearch();
        simpleEntiteSearch.setForCsEtat(JadeProcessEntityStateEnum.ERROR);
        simpleEntiteSearch.setForIsManual(false);
        simpleEntiteSearch.setForIdExecuteProcess(idProcess);
        simpleEntiteSearch.setDefinedSearchSize(JadeAbstractSearchModel.SIZE_NOLIMIT);
        return JadeProcessImplServiceLocator.getSimpleEntiteService().search(simpleEntiteSearch);
    }

    /**
     * permet de search toutes les entité selectionne dans l'ecran
     * 
     * @param idProcess
     * @param idsSelected
     * @return
     * @throws EntiteException
     * @throws JadeApplicationServiceNotAvailableException
     * @throws JadePersistenceException
     */
    public SimpleEntitySearch findEntiteSelected(String idProcess, List<String> idsSelected) throws EntiteException,
            JadeApplicationServiceNotAvailableException, JadePersistenceException {

        SimpleEntitySearch simpleEntiteSearch = new SimpleEntitySearch();
        // The id filter is combined with findPopulation's criteria, so selected entities that are
        // in ERROR or marked manual are left out.
        simpleEntiteSearch.setForListeIdEntite(idsSelected);
        return findPopulation(idProcess, simpleEntiteSearch);
    }

    @Override
    public SimpleEntitySearch findEntity(String idProcess, boolean entiteOnErro, List<String> idsSelected)
            throws EntiteException, JadeApplicationServiceNotAvailableException, JadePersistenceException {
        // The error flag takes priority over the selection; a null or empty selection falls back
        // to the whole population.
        if (entiteOnErro) {
            return findEntiteOnError(idProcess);
        } else {
            if ((idsSelected != null) && (idsSelected.size() > 0)) {
                return findEntiteSelected(idProcess, idsSelected);
            } else {
                return findPopulation(idProcess, new SimpleEntitySearch());
            }

        }
    }

    /**
     * @param idProcess
     * @param simpleEntiteSearch
     * @throws JadeApplicationServiceNotAvailableException
     * @throws JadePersistenceException
     * @throws EntiteException
     */
    private SimpleEntitySearch findPopulation(String idProcess, SimpleEntitySearch simpleEntiteSearch)
            throws EntiteException, JadeApplicationServiceNotAvailableException, JadePersistenceException {
        // An alias of the argument: the criteria are set on the caller's search object, replacing
        // any values it already had for these fields.
        SimpleEntitySearch search = simpleEntiteSearch;
        search.setForIsManual(false);
        search.setForNotCsEtat(JadeProcessEntityStateEnum.ERROR);
        search.setForIdExecuteProcess(idProcess);
        search.setDefinedSearchSize(JadeAbstractSearchModel.SIZE_NOLIMIT);
        // Returns the object the service hands back, which callers use in place of the argument.
        search = JadeProcessImplServiceLocator.getSimpleEntiteService().search(search);
        return search;
    }

    private List<String> getIdsEntite(JadeProcessExecut jadeProcessExecut) {
        List<String> list = new ArrayList<String>();
        for (JadeAbstractModel model : jadeProcessExecut.getSimpleEntiteSearch().getSearchResults()) {
            list.add(model.getId());
        }
        return list;
    }

    private String getIdsforClauseIn(SimpleEntitySearch simpleEntiteSearch) {
        StringBuffer ids = new StringBuffer();
        for (JadeAbstractModel model : simpleEntiteSearch.getSearchResults()) {
            ids.append(model.getId()).append(",");
        }
        return ids.toString().substring(0, ids.toString().length() - 1);
    }

    /**
     * Returns null when the thread has no "executeJob" object; callers treat null as a job that is
     * never aborted.
     */
    private JadeJobIsAborted getJadeJobIsAborted() {
        JadeJobIsAborted jadeJobIsAborted = null;
        Object executeJob = JadeThread.getTemporaryObject("executeJob");
        if (executeJob != null) {
            jadeJobIsAborted = (JadeJobIsAborted) executeJob;
        }
        return jadeJobIsAborted;
    }

    @Override
    public boolean hasEntityNoValidable(String idProcess) throws EntiteException,
            JadeApplicationServiceNotAvailableException, JadePersistenceException {

        // Counts the non-manual entities of the execution that are in ERROR or INJECT; a single
        // such entity makes the result true.
        SimpleEntitySearch search = new SimpleEntitySearch();
        search.setForIdExecuteProcess(idProcess);
        search.setForIsManual(false);
        search.setInCsEtat(Arrays
                .asList(new JadeProcessEntityStateEnum[] { JadeProcessEntityStateEnum.ERROR,
                        JadeProcessEntityStateEnum.INJECT }));
        int count = JadeProcessImplServiceLocator.getSimpleEntiteService().count(search);
        if (count > 0) {
            return true;
        }
        return false;
    }

    @Override
    public void initEntityBeforExcutingStep(JadeProcessExecut jadeProcessExecut) throws EntiteException,
            JadeApplicationServiceNotAvailableException, JadePersistenceException {
        // Placeholders are filled by plain string replacement, and {idEntitys} is kept until each
        // batch is known.
        String sql = "UPDATE {schema}.JAPRENTI SET CSETAT = '{csEtat}' WHERE IDEXPR = {idExpr} and ISMANU = 2 and IDENTI in ({idEntitys})";
        sql = sql.replace("{schema}", JadePersistenceUtil.getDbSchema());
        sql = sql.replace("{idExpr}", jadeProcessExecut.getSimpleExecutionProcess().getIdExecutionProcess());
        sql = sql.replace("{csEtat}", JadeProcessEntityStateEnum.PREPARATION_STEP.toString());
        // The template keeps the id placeholder, so each batch replaces it afresh instead of
        // editing the SQL of the previous batch.
        String sqlSansIdEntity = sql;
        StringBuffer ids = new StringBuffer();
        int i = 0;
        List<String> listId = new ArrayList<String>();

        for (JadeAbstractModel model : jadeProcessExecut.getSimpleEntiteSearch().getSearchResults()) {
            i++;
            listId.add(model.getId());
            ids.append(model.getId()).append(",");
            // On execute le update par lots de 2 000 ids.
            if ((i % 2000 == 0) || (jadeProcessExecut.getSimpleEntiteSearch().getSize() == i)) {
                // Removes the trailing comma from the id list.
                String idenitys = ids.toString().substring(0, ids.toString().length() - 1);
                sql = sqlSansIdEntity.replace("{idEntitys}", idenitys);

                // Resets the state only for rows that match the execution, the ISMANU condition
                // and this batch's ids.
                executeSqlUpdate(sql);

                // Then removes this step's logs and properties for the same batch, so a rerun of
                // the step starts without earlier results.
                clearEntityStep(jadeProcessExecut.getCurrentStep().getIdStep(), listId);
                // A new list and buffer are made for each batch, because clearEntityStep was given
                // the old list.
                listId = new ArrayList<String>();
                ids = new StringBuffer();
            }
        }
    }

    private void savePopulation(List<JadeProcessEntity> entitys, String idExecutionProcess) throws EntiteException,
            JadeApplicationServiceNotAvailableException, JadePersistenceException {
        int rang = 100;
        JadePersistencePKProvider jadePersistencePKProvider = null;
        // A block of 100 keys is reserved only when there are more than 100 entities; 101 entities
        // use the provider, while exactly 100 do not and leave the id unset here.
        boolean usedRang = entitys.size() > rang;
        if (usedRang) {
            jadePersistencePKProvider = JadePersistenceManager.getPrimaryKeyProvider(SimpleEntity.class, rang);
        }

        for (JadeProcessEntity entity : entitys) {
            SimpleEntity simpleEntite = new SimpleEntity();
            simpleEntite.setIdRef(entity.getIdRef());
            // The integer copy of the reference is set only when idRef parses as an integer.
            if (JadeNumericUtil.isInteger(entity.getIdRef())) {
                simpleEntite.setIdRefInteger(entity.getIdRef());
            }
            if (usedRang) {
                simpleEntite.setId(jadePersistencePKProvider.getNextPrimaryKey());
            }
            simpleEntite.setIdExecutionProcess(idExecutionProcess);
            simpleEntite.setCsEtat(JadeProcessEntityStateEnum.INIT);
            if (entity.getDescription() != null) {
                simpleEntite.setDescription(entity.getDescription());
                // The search columns hold an upper-cased copy produced by convertSpecialChars; a
                // null description or value1 leaves both of its columns unset.
                simpleEntite.setRecherche(JadeStringUtil.convertSpecialChars(entity.getDescription()).toUpperCase());
            }
            if (entity.getValue1() != null) {
                simpleEntite.setValue1(entity.getValue1());
                simpleEntite.setValue1Recheche(JadeStringUtil.convertSpecialChars(entity.getValue1()).toUpperCase());
            }

            // Checked before each insert, so an error logged during an earlier create stops the
            // loop with the rendered messages joined by "<br>"; entities already created stay in
            // the transaction.
            if (JadeThread.logHasMessagesFromLevel(JadeBusinessMessageLevels.ERROR)) {
                String[] errors = JadeBusinessMessageRenderer.getInstance().getDefaultAdapter()
                        .renderMessages(JadeThread.logMessagesOfLevel(JadeBusinessMessageLevels.ERROR), JadeThread.currentLanguage());
                throw new EntiteException(StringUtils.join(errors, "<br>"));
            }

            JadeProcessImplServiceLocator.getSimpleEntiteService().create(simpleEntite);
        }

    }

    @Override
    public void updateAttributManuel(SimpleEntity simpleEntite, JadeProcessStepHandler stepHandeler)
            throws EntiteException, JadeApplicationServiceNotAvailableException, JadePersistenceException {
        // Requires the step's entity handler to be set; a handler that is not lockable is skipped,
        // and only the entity is updated.
        if (JadeProcessEntityLockable.class.isAssignableFrom(stepHandeler.getJadeProcessStep().getEntityHandler()
                .getClass())) {
            // A manual entity unlocks the handler and a non-manual one locks it, using the flag as
            // the caller set it before the update below.
            if (simpleEntite.getIsManual()) {
                ((JadeProcessEntityLockable) stepHandeler.getJadeProcessStep().getEntityHandler()).unLock();
            } else {
                ((JadeProcessEntityLockable) stepHandeler.getJadeProcessStep().getEntityHandler()).lock();
            }
        }

        JadeProcessImplServiceLocator.getSimpleEntiteService().update(simpleEntite);

    }

    @Override
    public void updateEntityForInject(String idExecutionProcess, List<String> idsEntity, String idSetpInject,
            JadeProcessStepInterface jadeProcessStepInterface, Map<Enum<?>, String> properties)
            throws JadePersistenceException, JadeApplicationException {
        // Rejects a blank or zero execution id before any search is made.
        if (JadeStringUtil.isBlankOrZero(idExecutionProcess)) {
            throw new EntiteException("Unable to inject the entity because the idExecutionProcess is empty");
        }

        SimpleEntitySearch search = new SimpleEntitySearch();
        search.setForListeIdEntite(idsEntity);
        search.setForIdExecuteProcess(idExecutionProcess);

        // The loop reads the results from the search object passed in, as the service fills it.
        JadeProcessImplServiceLocator.getSimpleEntiteService().search(search);
        for (JadeAbstractModel model : search.getSearchResults()) {
            SimpleEntity entity = (SimpleEntity) model;
            SimpleEntityInject simpleEntityInject = null;
            // Entities already in INJECT are restored from their inject record; all others move
            // into INJECT, and their previous state is saved.
            if (entity.getCsEtat().equals(JadeProcessEntityStateEnum.INJECT)) {
                SimpleEntityInjectSearch entityInjectSearch = new SimpleEntityInjectSearch();
                entityInjectSearch.setForIdEntity(entity.getIdEntite());
                entityInjectSearch = (SimpleEntityInjectSearch) JadePersistenceManager.search(entityInjectSearch);
                // When no record is found, the entity keeps its values but is still updated and
                // passed to the handler below.
                if (entityInjectSearch.getSize() > 0) {
                    simpleEntityInject = (SimpleEntityInject) entityInjectSearch.getSearchResults()[0];
                    // Deletes every inject record matching the search, after the first record's
                    // step and state have been read.
                    JadePersistenceManager.delete(entityInjectSearch);
                    entity.setIsManual(true);
                    entity.setIdCurrentStep(simpleEntityInject.getIdStepEntity());
                    entity.setCsEtat(simpleEntityInject.getCsEtat());
                }
            } else {
                // Saves the entity's current state and step together with the inject step, so the
                // restore branch can put them back later.
                entity.setIsManual(false);
                simpleEntityInject = new SimpleEntityInject();
                simpleEntityInject.setCsEtat(entity.getCsEtat());
                simpleEntityInject.setIdEntity(entity.getIdEntite());
                simpleEntityInject.setIdInjectStep(idSetpInject);
                simpleEntityInject.setIdStepEntity(entity.getIdCurrentStep());
                simpleEntityInject.setIdExecutionProcess(entity.getIdExecutionProcess());
                JadePersistenceManager.add(simpleEntityInject);
                // Set only after the record has captured the previous state.
                entity.setCsEtat(JadeProcessEntityStateEnum.INJECT);
            }
            // Persists either the restored or the injected state before the handler is notified.
            JadeProcessImplServiceLocator.getSimpleEntiteService().update(entity);

            // For each entity, the step's handler (which must not be null) receives the properties
            // and then, through onInjectable, the converted entity with its new state.
            JadeProcessEntityInterface entityInterface = jadeProcessStepInterface.getEntityHandler();
            if (JadeProcessEntityNeedProperties.class.isAssignableFrom(entityInterface.getClass())) {
                ((JadeProcessEntityNeedProperties) entityInterface).setProperties(properties);
            }
            if (JadeProcessEntityInjectable.class.isAssignableFrom(entityInterface.getClass())) {
                ((JadeProcessEntityInjectable) entityInterface).onInjectable(convert(entity), entity.getCsEtat());
            }

        }
    }
}
