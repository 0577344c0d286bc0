/*
 * Creates a list view bean for an action by reflection, with the "ListViewBean" suffix. It tries
 * the "db" path first and then the "vb" path, and returns null when both fail.
 */
package brisaren.framework.controller;

import brisaren.framework.bean.FWListViewBeanInterface;
import brisaren.jade.log.JadeLogger;

/**
 * Factory pour les ListViewBeanInterface
 * 
 *
 */
public class FWListViewBeanActionFactory extends FWActionFactory {
    public static final String PATH_DB = "db";
    public static final String PATH_LISTVIEWBEAN = "vb";
    public static final String SUFFIX_LISTVIEWBEAN = "ListViewBean";

    public static FWListViewBeanInterface newInstance(FWAction action, String usedInRights) {
        FWListViewBeanInterface listViewBean = null;

        try {
            // Any exception here, not only a missing class, leads to the second attempt under the
            // "vb" path.
            listViewBean = (FWListViewBeanInterface) FWActionFactory.newInstance(action, usedInRights,
                    SUFFIX_LISTVIEWBEAN, PATH_DB);
        } catch (Exception e1) {
            try {
                listViewBean = (FWListViewBeanInterface) FWActionFactory.newInstance(action, usedInRights,
                        SUFFIX_LISTVIEWBEAN, PATH_LISTVIEWBEAN);
            } catch (Exception e2) {
                // Only the first attempt's exception is logged; the second one is dropped, and
                // null is returned.
                JadeLogger.warn(FWActionFactory.class, e1);
            }
        }

        return listViewBean;
    }

}
