/*
 * Composite controller for the security screens. The constructor registers one child controller
 * per security object, each under the name used as the object segment of the action. This
 * controller does no work of its own.
 */
package brisaren.framework.secure;

import brisaren.framework.bean.FWViewBeanInterface;
import brisaren.framework.controller.FWController;
import brisaren.framework.secure.user.FWSecureGroupController;
import brisaren.framework.secure.user.FWSecureGroupUserController;
import brisaren.framework.secure.user.FWSecureRightController;
import brisaren.framework.secure.user.FWSecureUserController;
import brisaren.globall.api.BISession;

/**
 * Contrôleur de la sécurité: regroupe les contrôleurs des utilisateurs, groupes, droits et rôles
 * (actions <tt>&lt;app&gt;.secure.&lt;objet&gt;.&lt;action&gt;</tt>).
 */
@Deprecated
public class FWSecureController extends FWController {
    private static final long serialVersionUID = 1L;

    public FWSecureController(BISession session, String action) {
        super(session, action);
        // Each child gets the same session as this controller, so every security action runs for
        // the same user; names such as user or roleGroup must match the action segments.
        addController(new FWSecureUserController(session, "user"));
        addController(new FWSecureGroupController(session, "group"));
        addController(new FWSecureGroupUserController(session, "groupUser"));
        addController(new FWSecureRightController(session, "right"));
        addController(new FWSecureRoleController(session, "role"));
        addController(new FWSecureRoleUserController(session, "roleUser"));
        addController(new FWSecureRoleGroupController(session, "roleGroup"));
        addController(new FWSecureRoleElementController(session, "roleElement"));
    }

    /**
     * Returns the bean unchanged (the children execute the actions).
     */
    @Override
    public FWViewBeanInterface execute(FWViewBeanInterface dataBean, String action) {
        return dataBean;
    }
}
