/*
 * Validates properties on create and update by logging errors on the JadeThread for missing
 * mandatory data. A property must point to an entity or an execution process, and it must carry a
 * key.
 */
package ch.brisaren.jade.process.businessimpl.checkers;

import ch.brisaren.jade.process.business.exceptions.ProprieteException;
import ch.brisaren.jade.process.business.models.property.SimplePropriete;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.context.JadeThread;
import brisaren.jade.context.exception.JadeNoBusinessLogSessionError;
import brisaren.jade.exception.JadePersistenceException;

public class SimpleProprieteChecker {

    public static void checkForCreate(final SimplePropriete simpleValeurTraitee) throws ProprieteException,
            JadePersistenceException, JadeNoBusinessLogSessionError {
        checkMandatory(simpleValeurTraitee);
    }

    public static void checkForDelete(final SimplePropriete simpleValeurTraitee) {

    }

    public static void checkForUpdate(final SimplePropriete simpleValeurTraitee) {

        checkMandatory(simpleValeurTraitee);
        checkMandatory(simpleValeurTraitee);
    }

    private static void checkMandatory(final SimplePropriete simpleValeurTraitee) {

        // Either id is enough. For example, an empty entity id with execution id 42 passes, and
        // only both ids empty logs the error.
        if (JadeStringUtil.isEmpty(simpleValeurTraitee.getIdEntite())
                && JadeStringUtil.isEmpty(simpleValeurTraitee.getIdExecutionProcess())) {
            JadeThread.logError(simpleValeurTraitee.getClass().getName(),
                    "brisaren.jade.simpleValeurTraitee.idEntiteOrIdExectutionProcess.mandatory");
        }
        // The key is checked for null only, not for emptiness.
        if (simpleValeurTraitee.getKey() == null) {
            JadeThread.logError(simpleValeurTraitee.getClass().getName(), "brisaren.jade.simpleValeurTraitee.key.mandatory");
        }

    }

}
