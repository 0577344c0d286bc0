/*
 * Framework-level controller bound to the session's application id. Its constructor registers an
 * FWSecureController named "secure", and its own execute hands the bean back untouched.
 */
package brisaren.framework.controller;

import brisaren.framework.bean.FWViewBeanInterface;
import brisaren.framework.secure.FWSecureController;
import brisaren.globall.api.BISession;

/**
 * Classe pour les contrôleurs de l'application FRAMEWORK
 * 
 */
@Deprecated
public class FWFrameworkController extends FWController {
    private static final long serialVersionUID = 1L;

    public FWFrameworkController(BISession globalSession) throws Exception {
        super(globalSession, globalSession.getApplicationId());
        addController(new FWSecureController(globalSession, "secure"));
    }

    @Override
    public FWViewBeanInterface execute(FWViewBeanInterface dataBean, String action) {
        return dataBean;
    }

}
