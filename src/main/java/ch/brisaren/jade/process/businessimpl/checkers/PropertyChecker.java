/*
 * Holds the validation hooks for properties. Create runs checkMandatory, delete does nothing, and
 * update takes a SimpleExecutionProcess and is judged by that process's state.
 */
package ch.brisaren.jade.process.businessimpl.checkers;

import ch.brisaren.jade.process.business.enumProcess.JadeProcessStateEnum;
import ch.brisaren.jade.process.business.exceptions.EntiteException;
import ch.brisaren.jade.process.business.models.process.SimpleExecutionProcess;
import ch.brisaren.jade.process.business.models.property.SimplePropriete;

import brisaren.jade.context.JadeThread;
import brisaren.jade.context.exception.JadeNoBusinessLogSessionError;
import brisaren.jade.exception.JadePersistenceException;

public class PropertyChecker {

    public static void checkForCreate(final SimplePropriete simpleProperties) throws EntiteException,
            JadePersistenceException, JadeNoBusinessLogSessionError {
        checkMandatory(simpleProperties);
    }

    public static void checkForDelete(final SimplePropriete simpleProperties) {

    }

    public static void checkForUpdate(final SimpleExecutionProcess simpleExecutionProcess) {

        // Only a process in INIT state lets properties change. Any other state logs an error on
        // the thread, which does not stop the call.
        if (!(simpleExecutionProcess.getCsEtat().equals(JadeProcessStateEnum.INIT))) {
            JadeThread.logError(SimplePropriete.class.getName(), "brisaren.jade.property.notUpdatableProcessIsNotInit");
        }

    }

    private static void checkMandatory(final SimplePropriete simpleProperties) {

    }

}
