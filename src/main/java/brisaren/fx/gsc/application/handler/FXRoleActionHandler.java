/*
 * Handles the create, display, search, update and delete requests for roles. Each action fills a
 * role view bean from the request or from the role service got through the service locator, and
 * stores it as the request attribute "viewBean" for the page. Display and search build their JSP
 * path from the shared resolver's base name plus a suffix. Create redirects itself to the display
 * action, while update and delete return an internal action URL as the view name. Failures are
 * recorded on the bean through handleDetailException or populateException rather than thrown out
 * of the action.
 */
package brisaren.fx.gsc.application.handler;

import brisaren.framework.controller.FWAction;
import brisaren.framework.controller.FWController;
import brisaren.framework.controller.FWRequestActionAdapter;
import brisaren.framework.servlets.FWServlet;
import brisaren.framework.voloader.FWVOUtil;
import brisaren.fx.common.application.handler.FXAbstractBaseHandler;
import brisaren.fx.gsc.client.bean.FXRoleListViewBean;
import brisaren.fx.gsc.client.bean.FXRoleViewBean;
import brisaren.globall.http.JSPUtils;
import brisaren.jade.admin.JadeAdminServiceLocator;
import brisaren.jade.admin.gsc.bean.JadeRole;
import brisaren.jade.admin.gsc.bean.JadeRoleGroup;
import brisaren.jade.admin.gsc.service.JadeRoleGroupService;
import brisaren.jade.admin.gsc.service.JadeRoleService;
import brisaren.jade.admin.gsc.service.JadeRoleUserService;
import brisaren.jade.client.util.JadeStringUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Each action receives the session, request, response and main controller, and returns the view
 * name to go to, or null when it has already answered the response itself.
 */
public final class FXRoleActionHandler extends FXAbstractBaseHandler {

    /**
     * Constructor for FXRoleActionHandler.
     */
    public FXRoleActionHandler(FWServlet servlet) {
        super();
        this.servlet = servlet;
    }

    /**
     * @see
     * brisaren.fx.common.application.handler.FXAbstractBaseHandler#addAction(javax.servlet.http.HttpSession,
     * javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse,
     * brisaren.framework.controller.FWController)
     */
    protected String addAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception {

        String viewName = "";

        JadeAdminServiceLocator locatorBean = getServiceLocator();
        JadeRoleService roleService = locatorBean.getRoleService();

        FXRoleViewBean viewBean = new FXRoleViewBean();
        // Copies request parameters onto the view bean by property name, so the posted form fields
        // become the role's data.
        JSPUtils.setBeanProperties(request, viewBean);

        JadeRole role = new JadeRole();

        // transfert simple bean -> vo
        FWVOUtil.copyProperties(viewBean, role);

        try {
            // The acting user's id comes from the session and is passed along with the role being
            // created.
            roleService.create(role, this.getIdUserActing(session));

            viewBean = new FXRoleViewBean();
            // A fresh bean is filled back from the role object, so the page shows the values of
            // the object passed to the service rather than the raw posted ones.
            FWVOUtil.copyProperties(role, viewBean);
            viewBean.setMsgType("OK");

            // rediriger directement sur GET afficher
            viewName = "/fx?userAction=fx.gsc.role.afficher&_method=&selectedId="
                    + URLEncoder.encode(role.getIdRole());
            request.setAttribute("viewBean", viewBean);
            response.sendRedirect(request.getContextPath() + viewName);
            // The response has already been redirected, so null is returned instead of a view
            // name.
            return null;

        } catch (Exception e) {
            // on veut voir le viewBean erronne et pas l'original
            viewName = this.handleDetailException(viewBean, e, session, request, response);
            request.setAttribute("viewBean", viewBean);
            return viewName;
        }

    }

    protected String deleteAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception {

        String viewName = "";

        JadeAdminServiceLocator locatorBean = getServiceLocator();

        JadeRoleService roleService = locatorBean.getRoleService();

        FXRoleViewBean viewBean = new FXRoleViewBean();
        JSPUtils.setBeanProperties(request, viewBean);
        // The role to delete is named by selectedId, which overrides any idRole set from the
        // parameters above.
        viewBean.setIdRole(request.getParameter("selectedId"));

        try {
            Map cr = new HashMap();
            cr.put("forIdRole", viewBean.getIdRole());

            JadeRoleUserService roleUserService = locatorBean.getRoleUserService();
            JadeRoleGroupService roleGroupService = locatorBean.getRoleGroupService();

            // Counts every user and every role-group link that still uses this role; for example 0
            // users and 2 group links give nbLink 2, so deletion is refused.
            String[] users = roleUserService.findAllIdUserForIdRole(viewBean.getIdRole());
            JadeRoleGroup[] groups = roleGroupService.findForCriteres(cr);
            int nbLink = groups.length + users.length;

            if (nbLink > 0) {
                // Thrown inside the try so a refused delete takes the same catch path as a failing
                // service call.
                throw new Exception("Ce rôle est lié à des utilisateurs ou à des groupes, il ne peut plus être supprimé.");
            } else {
                roleService.delete(viewBean.getIdRole(), this.getIdUserActing(session));
                // A successful delete sends the user back to the role search list.
                viewName = "/fx?userAction=fx.gsc.role.chercher";
            }
        } catch (Exception e) {

            // on renvoie le viewBean avec les données persistentes
            try {
                // Reloads the stored role so the detail page shows persisted data next to the
                // error; if this reload fails, populateException records that second error on the
                // bean.
                String idRole = request.getParameter("selectedId");
                JadeRole role = roleService.load(idRole);
                viewBean.setIdRole(role.getIdRole());
                viewBean.setDescription(role.getDescription());
                viewBean.setMsgType("OK");
            } catch (Exception e2) {
                this.populateException(viewBean, e2);
            }
            // The original exception e, not any reload failure, decides the error view.
            viewName = this.handleDetailException(viewBean, e, session, request, response);
        }
        request.setAttribute("viewBean", viewBean);
        return viewName;
    }

    protected String findAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception {

        String viewName = "";
        FXRoleListViewBean bean = new FXRoleListViewBean();

        JadeAdminServiceLocator locator = getServiceLocator();
        JadeRoleService roleService = locator.getRoleService();

        try {
            JadeRole[] roles = null;

            // A non-blank forName switches to a partial match on the role id; a blank or missing
            // one lists every role.
            if (!JadeStringUtil.isBlank(request.getParameter("forName"))) {
                Map criteres = new HashMap();
                criteres.put("forIdRoleLike", request.getParameter("forName"));
                roles = roleService.findForCriteres(criteres);
            } else {
                roles = roleService.findAllRoles();
            }

            // Ids and descriptions are parallel arrays sharing one index per role; an empty result
            // gives zero-length arrays.
            String[] ids = new String[roles.length];
            String[] descriptions = new String[roles.length];

            for (int i = 0; i < roles.length; i++) {
                ids[i] = roles[i].getIdRole();
                descriptions[i] = roles[i].getDescription();
            }
            bean.setIds(ids);
            bean.setDescriptions(descriptions);
            bean.setMsgType("OK");

        } catch (Exception e) {
            // On failure the error is put on the bean and the arrays are left unset.
            this.populateException(bean, e);
        }

        request.setAttribute("viewBean", bean);

        FWAction action = new FWRequestActionAdapter().adapt(request);
        viewName = FXAbstractBaseHandler.resolver.getBaseName(request, session, action);
        // The resolver's base name for this action plus "_rcListe.jsp" gives the list page.
        viewName = viewName + "_rcListe.jsp";
        return viewName;
    }

    protected String readAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception {

        FXRoleViewBean bean = new FXRoleViewBean();

        String method = request.getParameter("_method");

        // Any _method other than "ADD" (checked case-insensitively), including a missing one,
        // loads the selected role; "ADD" gives an empty form.
        if ((method == null || !method.equalsIgnoreCase("ADD"))) {

            JadeAdminServiceLocator locator = getServiceLocator();
            JadeRoleService roleService = locator.getRoleService();

            try {
                String idRole = request.getParameter("selectedId");

                JadeRole role = roleService.load(idRole);

                bean.setIdRole(role.getIdRole());
                bean.setDescription(role.getDescription());
                bean.setMsgType("OK");

            } catch (Exception e) {
                this.populateException(bean, e);
            }
        } else {
            bean.setDescription("");
            bean.setMsgType("OK");
        }
        request.setAttribute("viewBean", bean);

        FWAction action = new FWRequestActionAdapter().adapt(request);
        String viewName = FXAbstractBaseHandler.resolver.getBaseName(request, session, action);
        // The same base name plus "_de.jsp" gives the detail page.
        viewName = viewName + "_de.jsp";
        return viewName;
    }

    protected String updateAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception {

        String viewName = "";

        JadeAdminServiceLocator locatorBean = getServiceLocator();
        JadeRoleService roleService = locatorBean.getRoleService();

        FXRoleViewBean viewBean = new FXRoleViewBean();
        JSPUtils.setBeanProperties(request, viewBean);
        // As in deleteAction, selectedId names the role and overrides the posted idRole.
        viewBean.setIdRole(request.getParameter("selectedId"));

        JadeRole role = new JadeRole();

        // transfert simple bean -> vo
        FWVOUtil.copyProperties(viewBean, role);

        try {
            roleService.update(role, this.getIdUserActing(session));

            viewBean = new FXRoleViewBean();
            FWVOUtil.copyProperties(role, viewBean);
            viewBean.setMsgType("OK");

            // rediriger directement sur GET afficher
            viewName = "/fx?userAction=fx.gsc.role.afficher&_method=";

        } catch (Exception e) {
            // on veut voir le viewBean erronne et pas l'original
            viewName = this.handleDetailException(viewBean, e, session, request, response);
        }
        request.setAttribute("viewBean", viewBean);
        return viewName;
    }
}
