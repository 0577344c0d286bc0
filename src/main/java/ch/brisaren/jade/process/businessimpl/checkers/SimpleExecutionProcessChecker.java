/*
 * Gives the execution-process service one entry point per operation. Create and update share
 * checkMandatory, so any mandatory-field rule placed there applies to both.
 */
package ch.brisaren.jade.process.businessimpl.checkers;

import ch.brisaren.jade.process.business.exceptions.ExecutionProcessException;
import ch.brisaren.jade.process.business.models.process.SimpleExecutionProcess;

import brisaren.jade.context.exception.JadeNoBusinessLogSessionError;
import brisaren.jade.exception.JadePersistenceException;

public class SimpleExecutionProcessChecker {

    public static void checkForCreate(final SimpleExecutionProcess simpleExecutionTraitement)
            throws ExecutionProcessException, JadePersistenceException, JadeNoBusinessLogSessionError {

        checkMandatory(simpleExecutionTraitement);

    }

    public static void checkForDelete(final SimpleExecutionProcess simpleExecutionTraitement) {

    }

    public static void checkForUpdate(final SimpleExecutionProcess simpleExecutionTraitement) {

        checkMandatory(simpleExecutionTraitement);
    }

    private static void checkMandatory(final SimpleExecutionProcess simpleExecutionTraitement) {

    }

}
