/*
 * Supplies autocomplete entries for role ids. It passes roleLike as the forIdRoleLike criterion to
 * the role service and returns each matching id once, as both key and value.
 */
package brisaren.fx.ajax.application.handler;

import brisaren.framework.servlets.FWServlet;
import brisaren.jade.admin.JadeAdminServiceLocatorProvider;
import brisaren.jade.admin.gsc.bean.JadeRole;
import brisaren.jade.admin.gsc.service.JadeRoleService;
import brisaren.jade.log.JadeLogger;

import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

public final class FXAjaxRoleActionHandler extends FXAjaxSelectSupport {
    public FXAjaxRoleActionHandler(FWServlet servlet) {
        super(servlet);
    }

    @Override
    public Map query(HttpServletRequest request) throws Exception {
        // A TreeMap sorts the ids, so the option list comes out in alphabetical order.
        Map map = new TreeMap();
        String roleLike = request.getParameter("roleLike");
        // Without a roleLike parameter, an empty map is returned.
        if (roleLike != null) {
            Map cr = new TreeMap();
            cr.put("forIdRoleLike", roleLike);

            JadeRoleService service = JadeAdminServiceLocatorProvider.getInstance().getServiceLocator().getRoleService();
            try {
                JadeRole roles[] = service.findForCriteres(cr);
                for (int i = 0; i < roles.length; i++) {
                    JadeRole role = roles[i];
                    if (!map.containsKey(role.getIdRole())) {
                        map.put(role.getIdRole(), role.getIdRole());
                    }
                }
            } catch (Exception e) {
                JadeLogger.warn(this, e);
            }
        }
        return map;
    }
}
