/*
 * Checks, before a process runs, whether its population's business key is already in use. The key
 * and the population must be non-null, or an ExecutionProcessException is thrown. A file-based
 * population first receives its file path from the properties map. The BusinessKey annotation on
 * the population's getBusinessKey method decides whether uniqueness applies. If it does, matching
 * executions are counted through the simple execution process service. A clash is reported by
 * logging an error on the JadeThread, not by throwing, so the caller must inspect the thread's
 * log.
 */
package ch.brisaren.jade.process.businessimpl.checkers;

import ch.brisaren.jade.process.annotation.BusinessKey;
import ch.brisaren.jade.process.business.JadeProcessServiceLocator;
import ch.brisaren.jade.process.business.exceptions.ExecutionProcessException;
import ch.brisaren.jade.process.business.exceptions.JadeProcessException;
import ch.brisaren.jade.process.business.interfaceProcess.population.JadeProcessPopulationByFile;
import ch.brisaren.jade.process.business.interfaceProcess.population.JadeProcessPopulationInterface;
import ch.brisaren.jade.process.business.models.process.SimpleExecutionProcessSearch;
import ch.brisaren.jade.process.business.service.JadeProcessService;
import ch.brisaren.jade.process.businessimpl.JadeProcessImplServiceLocator;

import brisaren.jade.context.JadeThread;
import brisaren.jade.exception.JadePersistenceException;
import brisaren.jade.service.provider.application.util.JadeApplicationServiceNotAvailableException;

import java.util.Map;

public class JadeProcessChecker {

    public static <T> void checkBusinessKey(final String key, final String idExecutionProcess,
            final JadeProcessPopulationInterface population, final Map<T, String> properties)
            throws ExecutionProcessException, JadeApplicationServiceNotAvailableException, JadePersistenceException,
            JadeProcessException {
        if (key == null) {
            throw new ExecutionProcessException("Unable to check the process, the key is empty");
        }
        if (population == null) {
            throw new ExecutionProcessException("Unable to check the process, the population is empty");
        }

        // A file-based population needs its file name before the business key can be computed
        if (JadeProcessPopulationByFile.class.isAssignableFrom(population.getClass())) {
            @SuppressWarnings("rawtypes")
            Class classEnum = JadeProcessServiceLocator.getJadeProcesService().getClassPropertiesEnum(key);

            // Enum.valueOf throws IllegalArgumentException when the enum has no
            // FILE_PATH_FOR_POPULATION constant, so every file-based process must define one.
            @SuppressWarnings("unchecked")
            String fileName = properties.get(Enum.valueOf(classEnum, "FILE_PATH_FOR_POPULATION"));

            ((JadeProcessPopulationByFile) population).setFileName(fileName);

        }

        BusinessKey k = null;

        try {
            // getDeclaredMethod sees only methods declared on the population's own class. A
            // getBusinessKey inherited from a superclass therefore ends in NoSuchMethodException,
            // rethrown below. A method without the annotation yields null and skips the uniqueness
            // check.
            k = population.getClass().getDeclaredMethod("getBusinessKey").getAnnotation(BusinessKey.class);
        } catch (SecurityException e) {
            throw new ExecutionProcessException("Unable to get annotation businessKey", e);
        } catch (NoSuchMethodException e) {
            throw new ExecutionProcessException("Unable to get annotation businessKey", e);
        }

        if (k != null && k.unique()) {
            // The count is read only for unique keys. Any count above 0 logs the annotation's
            // message key: for example, one earlier execution with the same key gives 1 and logs
            // the error.
            int count = count(key, idExecutionProcess, population);
            if (count > 0) {
                JadeThread.logError(JadeProcessService.class.getName(), k.messageKey());
            }
        }
    }

    private static int count(final String keyProcess, final String idExecutionProcess,
            final JadeProcessPopulationInterface population) throws ExecutionProcessException,
            JadeApplicationServiceNotAvailableException, JadePersistenceException {

        // The search passes the business key, process key and execution id as criteria, using the
        // named where clause given in setWhereKey.
        SimpleExecutionProcessSearch search = new SimpleExecutionProcessSearch();
        search.setWhereKey("busines_key");
        search.setForBusinessKey(population.getBusinessKey());
        search.setForKeyProcess(keyProcess);
        search.setForIdExecutionProcess(idExecutionProcess);
        return JadeProcessImplServiceLocator.getSimpleExecutionProcessService().count(search);

    }
}
