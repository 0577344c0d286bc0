/*
 * Validates simple entities on create and update by logging an error on the JadeThread for each
 * missing mandatory field: state, reference id and execution process id. Nothing is thrown, so
 * callers read the thread's log to decide whether to go on.
 */
package ch.brisaren.jade.process.businessimpl.checkers;

import ch.brisaren.jade.process.business.exceptions.EntiteException;
import ch.brisaren.jade.process.business.models.entity.SimpleEntity;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.context.JadeThread;
import brisaren.jade.context.exception.JadeNoBusinessLogSessionError;
import brisaren.jade.exception.JadePersistenceException;

public class SimpleEntiteChecker {

    public static void checkForCreate(final SimpleEntity simpleEntite) throws EntiteException,
            JadePersistenceException, JadeNoBusinessLogSessionError {

        checkMandatory(simpleEntite);
    }

    public static void checkForDelete(final SimpleEntity simpleEntite) {

    }

    public static void checkForUpdate(final SimpleEntity simpleEntite) {

        checkMandatory(simpleEntite);
    }

    /**
     * A null state is logged as missing, in the same way as an empty one.
     */
    private static void checkMandatory(final SimpleEntity simpleEntite) {
        if ((simpleEntite.getCsEtat() == null) || JadeStringUtil.isEmpty(simpleEntite.getCsEtat().toString())) {
            JadeThread.logError(simpleEntite.getClass().getName(), "brisaren.jade.simpleEntite.etat.mandatory");
        }
        // The three checks run independently, so an entity missing all three fields gets three
        // errors, one per field.
        if (JadeStringUtil.isEmpty(simpleEntite.getIdRef())) {
            JadeThread.logError(simpleEntite.getClass().getName(), "brisaren.jade.simpleEntite.idRef.mandatory");
        }
        if (JadeStringUtil.isEmpty(simpleEntite.getIdExecutionProcess())) {
            JadeThread.logError(simpleEntite.getClass().getName(),
                    "brisaren.jade.simpleEntite.idExecutionProcess.mandatory");
        }
    }

}
