/*
 * Creates the view bean for an action by reflection, with the "ViewBean" suffix. It tries the "db"
 * path before the "vb" path and returns null when neither works.
 */
package brisaren.framework.controller;

import brisaren.framework.bean.FWViewBeanInterface;
import brisaren.jade.log.JadeLogger;

/**
 * Factory pour les ViewBeanInterface
 * 
 *
 */
public final class FWViewBeanActionFactory extends FWActionFactory {
    public static final String PATH_DB = "db";
    public static final String PATH_VIEWBEAN = "vb";
    public static final String SUFFIX_VIEWBEAN = "ViewBean";

    public static FWViewBeanInterface newInstance(FWAction action, String usedInRights) {
        FWViewBeanInterface viewBean = null;

        try {
            // Any exception from this first attempt, not only a missing class, leads to the "vb"
            // attempt.
            viewBean = (FWViewBeanInterface) FWActionFactory.newInstance(action, usedInRights, SUFFIX_VIEWBEAN,
                    PATH_DB);
        } catch (Exception e1) {
            try {
                viewBean = (FWViewBeanInterface) FWActionFactory.newInstance(action, usedInRights, SUFFIX_VIEWBEAN,
                        PATH_VIEWBEAN);
            } catch (Exception e2) {
                // When the second attempt also fails, only the first exception is logged.
                JadeLogger.warn(FWActionFactory.class, e1);
            }
        }

        return viewBean;
    }

}
