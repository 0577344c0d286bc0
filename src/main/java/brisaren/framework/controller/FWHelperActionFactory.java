/*
 * Builds the helper for an action by reflection through FWActionFactory, with the "Helper" suffix
 * and the "helpers" path. A null result means no helper, and FWDispatcher uses that to try the
 * next option.
 */
package brisaren.framework.controller;

import brisaren.jade.log.JadeLogger;

public class FWHelperActionFactory extends FWActionFactory {
    public static final String PATH_HELPER = "helpers";
    public static final String SUFFIX_HELPER = "Helper";

    public static IFWHelper newInstance(FWAction action, String usedInRights) {
        IFWHelper helper = null;

        // A null or malformed action skips the lookup and yields null.
        if ((action != null) && action.isWellFormed()) {
            try {
                helper = (IFWHelper) FWActionFactory.newInstance(action, usedInRights, SUFFIX_HELPER, PATH_HELPER);
            } catch (ClassNotFoundException cnf) {
                // A missing class is the ordinary no-helper case and is not logged; other failures
                // are logged and also yield null.
                return null;
            } catch (Exception e) {
                JadeLogger.warn(FWActionFactory.class, e);
            }
        }

        return helper;
    }
}
