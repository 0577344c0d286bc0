/*
 * Validates log entries on create and update, where the required id depends on the entry's type. A
 * process error needs an execution process id, and an entity error needs an entity id. Failures
 * are logged on the JadeThread, not thrown.
 */
package ch.brisaren.jade.process.businessimpl.checkers;

import ch.brisaren.jade.process.business.enumProcess.JadeProcessLogInfoTypeEnum;
import ch.brisaren.jade.process.business.exceptions.LogInfosException;
import ch.brisaren.jade.process.business.models.logInfo.SimpleLogInfos;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.context.JadeThread;
import brisaren.jade.context.exception.JadeNoBusinessLogSessionError;
import brisaren.jade.exception.JadePersistenceException;

public class SimpleLogInfosChecker {

    public static void checkForCreate(final SimpleLogInfos simpleLogInfos) throws LogInfosException,
            JadePersistenceException, JadeNoBusinessLogSessionError {

        checkMandatory(simpleLogInfos);
    }

    public static void checkForDelete(final SimpleLogInfos simpleLogInfos) {

    }

    public static void checkForUpdate(final SimpleLogInfos simpleLogInfos) {

        checkMandatory(simpleLogInfos);
    }

    private static void checkMandatory(final SimpleLogInfos simpleLogInfos) {

        // The enum constant sits on the left of equals, so a null type simply fails this test and
        // logs nothing.
        if (JadeStringUtil.isEmpty(simpleLogInfos.getIdExecutionProcess())
                && JadeProcessLogInfoTypeEnum.PROCESS_ERROR.equals(simpleLogInfos.getCsType())) {
            JadeThread
                    .logError(simpleLogInfos.getClass().getName(), "brisaren.jade.simpleLogInfos.idProcess.mandatory");
        }
        // This test compares string forms of the type. Because of the short-circuit &&,
        // getCsType() is read only when the entity id is empty.
        if (JadeStringUtil.isEmpty(simpleLogInfos.getIdEntite())
                && JadeProcessLogInfoTypeEnum.ENTITY_ERROR.toString().equals(simpleLogInfos.getCsType().toString())) {
            JadeThread.logError(simpleLogInfos.getClass().getName(), "brisaren.jade.simpleLogInfos.idEndite.mandatory");
        }

    }
}
