/*
 * Builds status snapshots of one process execution, found by its id. getInfoCreationEntity
 * compares the number of entities created with the number selected. getInfos reads the execution
 * record and its current step, then derives entity counts, progress, the average time per entity
 * and the remaining time. Entity counts come from SimpleEntitySearch queries on the entity
 * service. The time spent on the current step comes from a raw SQL sum over the entity table,
 * built from ids checked by toNumericSqlValue. getInfos must set the treated count and the step
 * duration before computeExpectedTime runs, because that method reads both.
 */
package ch.brisaren.jade.process.businessimpl.service;

import ch.brisaren.jade.process.business.JadeProcessServiceLocator;
import ch.brisaren.jade.process.business.bean.JadeProcessInfoEntity;
import ch.brisaren.jade.process.business.conf.JadeProcessConfManager;
import ch.brisaren.jade.process.business.conf.JadeProcessDefinitionBean;
import ch.brisaren.jade.process.business.enumProcess.JadeProcessEntityStateEnum;
import ch.brisaren.jade.process.business.enumProcess.JadeProcessLogInfoTypeEnum;
import ch.brisaren.jade.process.business.enumProcess.JadeProcessStateEnum;
import ch.brisaren.jade.process.business.enumProcess.JadeProcessStepStateEnum;
import ch.brisaren.jade.process.business.exceptions.EntiteException;
import ch.brisaren.jade.process.business.exceptions.ExecutionProcessException;
import ch.brisaren.jade.process.business.exceptions.JadeProcessException;
import ch.brisaren.jade.process.business.exceptions.LogInfosException;
import ch.brisaren.jade.process.business.exceptions.StepException;
import ch.brisaren.jade.process.business.models.ProcessInfos;
import ch.brisaren.jade.process.business.models.entity.SimpleEntitySearch;
import ch.brisaren.jade.process.business.models.logInfo.SimpleLogInfos;
import ch.brisaren.jade.process.business.models.logInfo.SimpleLogInfosSearch;
import ch.brisaren.jade.process.business.models.process.SimpleExecutionProcess;
import ch.brisaren.jade.process.business.models.step.SimpleStep;
import ch.brisaren.jade.process.business.service.JadeProcessInfoService;
import ch.brisaren.jade.process.businessimpl.JadeProcessImplServiceLocator;

import brisaren.globall.db.BSessionUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.exception.JadePersistenceException;
import brisaren.jade.persistence.model.JadeAbstractSearchModel;
import brisaren.jade.persistence.util.JadePersistenceUtil;
import brisaren.jade.service.provider.application.util.JadeApplicationServiceNotAvailableException;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class JadeProcessInfoServiceImpl implements JadeProcessInfoService {

    /**
     * Computed the average time of all entites of the step, and the expect time of the step
     * 
     * @param processInfos
     * @return
     */

    private ProcessInfos computeExpectedTime(ProcessInfos processInfos) {
        // Stays zero, and both outputs are set to zero, when no entity of the step has been
        // treated yet; this also keeps the division below from dividing by zero.
        BigDecimal time = new BigDecimal(0);
        if (processInfos.getNbEntiteTreatCurrentStep() > 0) {
            // The division keeps the scale of the dividend, which is zero, so HALF_UP rounds to
            // whole milliseconds. For example, 10001 ms over 4 entities gives 2500.25, stored as
            // 2500.
            BigDecimal averageTimeEntite = new BigDecimal(processInfos.getTimeCurrentStep2()).divide(new BigDecimal(
                    processInfos.getNbEntiteTreatCurrentStep()), RoundingMode.HALF_UP);
            processInfos.setAverageTimeEntite(averageTimeEntite.longValue());

            // Remaining time is the average multiplied by the entities still untreated. With an
            // average of 2500 ms and 6 untreated entities, the result is 15000 ms.
            time = averageTimeEntite.multiply(new BigDecimal(processInfos.getNbEntiteNotTreat()));
            // Set the time in millisecond
            processInfos.setExpectedTimeCurrentStep(time.longValue());
        } else {
            processInfos.setExpectedTimeCurrentStep(0L);
            processInfos.setAverageTimeEntite(0L);
        }
        return processInfos;
    }

    private int countEnityCreated(String idProcessExecute) throws EntiteException,
            JadeApplicationServiceNotAvailableException, JadePersistenceException {
        // Counts every entity of the execution, whatever its state. The no-limit size keeps the
        // count from being capped by a default page size.
        SimpleEntitySearch simpleEntiteSearch = new SimpleEntitySearch();
        simpleEntiteSearch.setDefinedSearchSize(JadeAbstractSearchModel.SIZE_NOLIMIT);
        simpleEntiteSearch.setForIdExecuteProcess(idProcessExecute);

        return JadeProcessImplServiceLocator.getSimpleEntiteService().count(simpleEntiteSearch);
    }

    /**
     * count the number entity of a process
     * 
     * @param idProcessExecute
     * @return the number of entity
     * @throws EntiteException
     * @throws JadeApplicationServiceNotAvailableException
     * @throws JadePersistenceException
     */
    public int countNbEntite(String idProcessExecute) throws EntiteException,
            JadeApplicationServiceNotAvailableException, JadePersistenceException {
        // Uses the same unfiltered, unlimited search as countEnityCreated, but is public, so
        // callers outside this class can reach it.
        SimpleEntitySearch simpleEntiteSearch = new SimpleEntitySearch();
        simpleEntiteSearch.setDefinedSearchSize(JadeAbstractSearchModel.SIZE_NOLIMIT);
        simpleEntiteSearch.setForIdExecuteProcess(idProcessExecute);
        return JadeProcessImplServiceLocator.getSimpleEntiteService().count(simpleEntiteSearch);
    }

    /**
     * Count the number of entite have an state on manual processed and in error
     * 
     * @param idProcessExecute
     * @return the number of entity on manual processed
     * @throws JadeProcessException
     */
    private Integer countNbEntiteManual(String idProcessExecute) throws JadeProcessException {
        // Both filters apply together, so only entities that are in ERROR and also flagged manual
        // are counted.
        SimpleEntitySearch simpleEntiteSearch = new SimpleEntitySearch();
        simpleEntiteSearch.setForCsEtat(JadeProcessEntityStateEnum.ERROR);
        simpleEntiteSearch.setForIsManual(true);
        simpleEntiteSearch.setDefinedSearchSize(JadeAbstractSearchModel.SIZE_NOLIMIT);
        simpleEntiteSearch.setForIdExecuteProcess(idProcessExecute);
        // Each checked failure of the count is wrapped in JadeProcessException, so callers deal
        // with one exception type.
        int nbError = 0;
        try {
            nbError = JadeProcessImplServiceLocator.getSimpleEntiteService().count(simpleEntiteSearch);
        } catch (EntiteException e) {
            throw new JadeProcessException("Error durring count", e);
        } catch (JadeApplicationServiceNotAvailableException e) {
            throw new JadeProcessException("The service for count is not available", e);
        } catch (JadePersistenceException e) {
            throw new JadeProcessException("Error with the persistence during the countNbEntiteOnError ", e);
        }
        return nbError;
    }

    /**
     * Count the number entity on error of a process execution
     * 
     * @param idProcessExecute
     * @return
     * @throws JadeProcessException
     */
    @Override
    public int countNbEntiteOnError(String idProcessExecute) throws JadeProcessException {
        // Counts ERROR entities whether or not they are manual, so the result is at least the
        // value returned by countNbEntiteManual.
        SimpleEntitySearch simpleEntiteSearch = new SimpleEntitySearch();
        simpleEntiteSearch.setForCsEtat(JadeProcessEntityStateEnum.ERROR);
        simpleEntiteSearch.setDefinedSearchSize(JadeAbstractSearchModel.SIZE_NOLIMIT);
        simpleEntiteSearch.setForIdExecuteProcess(idProcessExecute);
        try {
            return JadeProcessImplServiceLocator.getSimpleEntiteService().count(simpleEntiteSearch);
        } catch (EntiteException e) {
            throw new JadeProcessException("Error durring count", e);
        } catch (JadeApplicationServiceNotAvailableException e) {
            throw new JadeProcessException("The service for count is not available", e);
        } catch (JadePersistenceException e) {
            throw new JadeProcessException("Error with the persistence during the countNbEntiteOnError ", e);
        }
    }

    @Override
    public JadeProcessInfoEntity getInfoCreationEntity(String idProcessExecute) throws ExecutionProcessException,
            JadeApplicationServiceNotAvailableException, JadePersistenceException, JadeProcessException,
            LogInfosException {

        // Unlike getInfos, this method lets service and persistence exceptions pass through and
        // wraps only EntiteException.
        JadeProcessInfoEntity infoEntity = new JadeProcessInfoEntity();

        try {
            SimpleExecutionProcess simpleExecutionProcess = JadeProcessImplServiceLocator
                    .getSimpleExecutionProcessService().read(idProcessExecute);
            infoEntity.setCsEtatProcess(simpleExecutionProcess.getCsEtat());
            infoEntity.setCsEtatTranslate(simpleExecutionProcess.getCsEtat().toLabel());
            // The selected count is stored on the execution record as a string, so Integer.valueOf
            // throws NumberFormatException if it is not numeric.
            infoEntity.setNbEntiteSelected(Integer.valueOf(simpleExecutionProcess.getNbEntity()));
            infoEntity.setNbEntityCreated(countEnityCreated(idProcessExecute));

            infoEntity.setLogs(searchLogInfo(idProcessExecute));

            // Progress is created over selected, for example 30 of 120 gives 0.25. Zero selected
            // gives 0 instead of a division by zero.
            if (infoEntity.getNbEntiteSelected() > 0) {
                infoEntity.setProgress((float) infoEntity.getNbEntityCreated()
                        / (float) infoEntity.getNbEntiteSelected());
            } else {
                infoEntity.setProgress(0f);
            }

            return infoEntity;
        } catch (EntiteException e) {
            throw new JadeProcessException("Unable to count the enity created", e);
        }

    }

    @Override
    public ProcessInfos getInfos(String idProcessExecute) throws JadeProcessException {
        // Any step that fails with StepException leaves this object partly filled, and it is still
        // returned at the end.
        ProcessInfos processInfos = new ProcessInfos();

        try {

            SimpleExecutionProcess simpleExecutionProcess = JadeProcessImplServiceLocator
                    .getSimpleExecutionProcessService().read(idProcessExecute);

            processInfos.setIdCurrentStep(simpleExecutionProcess.getIdCurrentStep());
            processInfos.setProcessHasExceptionError(JadeProcessStateEnum.EXCEPTION_ERROR.equals(simpleExecutionProcess
                    .getCsEtat()));
            processInfos.setCsEtatProcess(simpleExecutionProcess.getCsEtat());
            processInfos.setCsEtatTranslate(simpleExecutionProcess.getCsEtat().toLabel());
            processInfos.setUidJob(simpleExecutionProcess.getUidJobExecuted());

            // Search time of all entite for a step, excluding the manual processed

            String tocken = simpleExecutionProcess.getTockenCurrentStep();
            // sum(1) counts the matching rows. The numeric ids go through toNumericSqlValue, and
            // single quotes in the token are doubled, so a token ab'c is written as 'ab''c'.
            StringBuffer sql = new StringBuffer("SELECT sum(EXSTTI) as EXTIME, sum(1) as COUNT FROM ")
                    .append(JadePersistenceUtil.getDbSchema()).append(".JAPRENTI WHERE IDEXPR = ")
                    .append(toNumericSqlValue(idProcessExecute)).append(" AND ISMANU=2 AND IDCUST=")
                    .append(toNumericSqlValue(simpleExecutionProcess.getIdCurrentStep())).append(" AND TOCUST='")
                    .append(tocken == null ? null : tocken.replace("'", "''")).append("'");

            // With no matching row, SQL SUM yields null, which is why COUNT is tested for null
            // before either value is read.
            ArrayList<HashMap<String, Object>> results = JadeProcessSqlUtil.executeQuery(sql.toString(), getClass());

            processInfos.setNbEntiteOnError(countNbEntiteOnError(idProcessExecute));

            if (results != null && !results.isEmpty() && results.get(0).get("COUNT") != null) {
                processInfos.setNbEntiteTreatCurrentStep(Integer.valueOf(results.get(0).get("COUNT").toString()));
                // The summed execution time is read from the EXTIME alias of the same first row as
                // COUNT.
                processInfos.setTimeCurrentStep(Integer.valueOf(results.get(0).get("EXTIME").toString()));

            } else {
                processInfos.setNbEntiteTreatCurrentStep(0);
                processInfos.setTimeCurrentStep(0);
            }

            processInfos.setNbEntiteManual(countNbEntiteManual(idProcessExecute));

            SimpleEntitySearch simpleEntiteSearch = new SimpleEntitySearch();
            simpleEntiteSearch.setForIdExecuteProcess(idProcessExecute);

            // This search sets no state filter, so it counts every entity of the execution.
            processInfos
                    .setNbEntite(JadeProcessImplServiceLocator.getSimpleEntiteService().count(simpleEntiteSearch));

            processInfos.setLogs(searchLogInfo(idProcessExecute));

            SimpleStep simpleStep = JadeProcessImplServiceLocator.getSimpleStepService().read(
                    simpleExecutionProcess.getIdCurrentStep());
            if (simpleStep != null) {
                processInfos.setNumberStep(simpleStep.getOrdre());

                // The step's selected count is stored as text. Everything inside this block,
                // including the expected time and progress, is skipped when the step has no entity
                // count.
                if (!JadeStringUtil.isEmpty(simpleStep.getNbEntite())) {
                    processInfos.setNbEntiteSelected(Integer.valueOf(simpleStep.getNbEntiteSeleced()));

                    // Untreated entities are selected minus treated, where treated excludes manual
                    // entities. For example, 100 selected and 40 treated gives 60.
                    processInfos.setNbEntiteNotTreat(processInfos.getNbEntiteSelected()
                            - processInfos.getNbEntiteTreatCurrentStep());

                    // Dates are millisecond timestamps stored as strings. A blank or zero start
                    // date means the step has not begun, so its duration is zero.
                    if (!JadeStringUtil.isBlankOrZero(simpleStep.getDateExecution())) {
                        if (JadeProcessStepStateEnum.RUNNING.equals(simpleStep.getCsState())) {
                            // A running step is timed from its start up to now, so repeated calls
                            // give a growing duration and a moving estimate.
                            processInfos.setTimeCurrentStep2(System.currentTimeMillis()
                                    - Long.valueOf(simpleStep.getDateExecution()));

                        } else if (!JadeStringUtil.isBlankOrZero(simpleStep.getDateEndExecution())) {
                            // A step that is no longer running is timed from start to end, but
                            // only if an end date is present; otherwise the duration keeps the
                            // value it had before.
                            long dateBegin = Long.valueOf(simpleStep.getDateExecution());
                            long dateEnd = Long.valueOf(simpleStep.getDateEndExecution());

                            processInfos.setTimeCurrentStep2(dateEnd - dateBegin);
                        }

                    } else {
                        processInfos.setTimeCurrentStep2(0L);
                    }

                    // Calcul the expect time for the current step
                    processInfos = computeExpectedTime(processInfos);

                    // Progress of the current step is treated over selected, for example 40 of 100
                    // gives 0.4.
                    if (processInfos.getNbEntiteSelected() > 0) {
                        processInfos
                                .setProgress((float) processInfos.getNbEntiteTreatCurrentStep()
                                        / (float) processInfos.getNbEntiteSelected());
                    } else {
                        processInfos.setProgress(0f);
                    }

                    // intValue truncates, so any progress from 1.0 up to but not including 2.0
                    // matches here. A step that is still running is shown at 0.99 rather than
                    // complete, for example when 50 of 50 are treated but the step has not
                    // finished.
                    if ((processInfos.getProgress().intValue() == 1)
                            && JadeProcessStepStateEnum.RUNNING.equals(simpleStep.getCsState())) {
                        processInfos.setProgress(new Float(0.99));
                    }
                }
            }

            // The process definition is looked up by the execution's name. Its step map is then
            // indexed by the current step's key to get the step definition.
            JadeProcessDefinitionBean jadeProcessDefinitionBean = JadeProcessConfManager
                    .getDefinitionPorcess(simpleExecutionProcess.getName());

            if (simpleStep != null) {
                // The executable and validable flags are only set when the current step record was
                // found; otherwise they keep the defaults of ProcessInfos.
                processInfos.setIsCurrentStepExecutable(JadeProcessImplServiceLocator.getJadeProcessStepService()
                        .isCurrentStepExecutable(simpleStep,
                                jadeProcessDefinitionBean.getSteps().get(simpleStep.getKeyStep())));

                processInfos.setIsStepValidable(JadeProcessServiceLocator.getProcessStepService().isStepValidable(
                        simpleStep));
            }

        } catch (JadeApplicationServiceNotAvailableException e) {
            throw new JadeProcessException("The service is not available", e);
        } catch (JadePersistenceException e) {
            throw new JadeProcessException("Error with the persistence durring getInfos", e);
        } catch (ExecutionProcessException e) {
            throw new JadeProcessException("Error when find the current idStep", e);
        } catch (EntiteException e) {
            throw new JadeProcessException("Error during the entite search", e);
        } catch (LogInfosException e) {
            throw new JadeProcessException("Error during for find the logs", e);
        } catch (StepException e) {
            // The stack trace is printed and processing ends here, so the infos gathered before
            // the failure are returned.
            e.printStackTrace(); // TODO comment trait l'exception ?
        }

        return processInfos;
    }

    private static String toNumericSqlValue(String value) throws JadeProcessException {
        // Accepts only one or more ASCII digits after trimming. For example, " 42 " becomes "42",
        // while null, an empty string or "4a" throws JadeProcessException.
        if (value == null || !value.trim().matches("\\d+")) {
            throw new JadeProcessException("Invalid numeric identifier: " + value, new IllegalArgumentException(
                    value));
        }
        return value.trim();
    }

    private SimpleLogInfos[] searchLogInfo(String idProcessExecute) throws LogInfosException,
            JadeApplicationServiceNotAvailableException, JadePersistenceException {
        SimpleLogInfosSearch simpleLogInfosSearch = new SimpleLogInfosSearch();
        // Only logs of the two process types, warning and error, are returned; other log types of
        // the execution are left out.
        simpleLogInfosSearch.setForIdExecutionProcess(idProcessExecute);
        List<String> list = new ArrayList<String>();
        list.add(JadeProcessLogInfoTypeEnum.PROCESS_WARNING.toString());
        list.add(JadeProcessLogInfoTypeEnum.PROCESS_ERROR.toString());
        simpleLogInfosSearch.setForInCsType(list);
        simpleLogInfosSearch = JadeProcessImplServiceLocator.getSimpleLogInfosService().search(simpleLogInfosSearch);
        // The array has the same length as the search results, so an execution with no matching
        // logs yields an empty array, never null.
        SimpleLogInfos[] log = new SimpleLogInfos[simpleLogInfosSearch.getSearchResults().length];
        for (int i = 0; i < log.length; i++) {
            SimpleLogInfos simpleLogInfo = ((SimpleLogInfos) simpleLogInfosSearch.getSearchResults()[i]);
            // Only entries with a message id get a translated message. The label comes from the
            // session bound to the current thread, so that session must exist when any such entry
            // is found.
            if (!JadeStringUtil.isEmpty(simpleLogInfo.getMessageId())) {
                simpleLogInfo.setTranslateMessage(BSessionUtil.getSessionFromThreadContext().getLabel(
                        simpleLogInfo.getMessageId()));
            }
            log[i] = simpleLogInfo;
        }
        return log;
    }

}
