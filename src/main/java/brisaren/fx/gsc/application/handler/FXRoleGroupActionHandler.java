/*
 * Handles the create, display, search and update requests for role-group links, each linking a
 * role id to a group id with a start and end date. Bean, value object and service work together as
 * in the role handler: request parameters fill a view bean, which is copied onto a JadeRoleGroup
 * for the role-group service, and the result is stored as the request attribute "viewBean". On a
 * successful create or update the user is sent to the link search list. The add form and a failed
 * create both need every role id and group id, which are read from the role and group services to
 * fill the form's choices. A link is loaded by its role id, group id and start date together.
 */
package brisaren.fx.gsc.application.handler;

import brisaren.framework.controller.FWAction;
import brisaren.framework.controller.FWController;
import brisaren.framework.controller.FWRequestActionAdapter;
import brisaren.framework.servlets.FWServlet;
import brisaren.framework.voloader.FWVOUtil;
import brisaren.fx.common.application.handler.FXAbstractBaseHandler;
import brisaren.fx.gsc.client.bean.FXRoleGroupListViewBean;
import brisaren.fx.gsc.client.bean.FXRoleGroupViewBean;
import brisaren.globall.http.JSPUtils;
import brisaren.jade.admin.JadeAdminServiceLocator;
import brisaren.jade.admin.gsc.bean.JadeRole;
import brisaren.jade.admin.gsc.bean.JadeRoleGroup;
import brisaren.jade.admin.gsc.service.JadeRoleGroupService;
import brisaren.jade.admin.gsc.service.JadeRoleService;
import brisaren.jade.admin.user.bean.JadeGroup;
import brisaren.jade.admin.user.service.JadeGroupService;
import brisaren.jade.client.util.JadeStringUtil;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Each action returns a view name: either a JSP path built from the resolver or an internal action
 * URL.
 */
public final class FXRoleGroupActionHandler extends FXAbstractBaseHandler {

    /**
     * Constructor for FXRoleGroupActionHandler.
     */
    public FXRoleGroupActionHandler(FWServlet servlet) {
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
        JadeRoleGroupService roleGroupService = locatorBean.getRoleGroupService();

        FXRoleGroupViewBean viewBean = new FXRoleGroupViewBean();
        // Request parameters fill the bean by property name, including the role, group and date
        // fields.
        JSPUtils.setBeanProperties(request, viewBean);

        JadeRoleGroup roleGroup = new JadeRoleGroup();

        // transfert simple bean -> vo
        FWVOUtil.copyProperties(viewBean, roleGroup);

        try {
            // The acting user's id from the session is passed with the new link.
            roleGroupService.create(roleGroup, this.getIdUserActing(session));

            viewBean = new FXRoleGroupViewBean();
            FWVOUtil.copyProperties(roleGroup, viewBean);
            viewBean.setMsgType("OK");

            // redirect to List, set viewName
            viewName = "/fx?userAction=fx.gsc.roleGroup.chercher&_method=";

        } catch (Exception e) {
            // on veut voir le viewBean erronne et pas l'original

            JadeRoleService roleService = locatorBean.getRoleService();
            JadeRole[] roles = roleService.findAllRoles();
            String[] idRoles = new String[roles.length];
            for (int i = 0; i < roles.length; i++) {
                idRoles[i] = roles[i].getIdRole();
            }
            viewBean.setIdRoles(idRoles);

            JadeGroupService groupService = locatorBean.getGroupService();
            JadeGroup[] groups = groupService.findAllGroups();
            String[] idGroups = new String[groups.length];
            for (int i = 0; i < groups.length; i++) {
                idGroups[i] = groups[i].getIdGroup();
            }
            viewBean.setIdGroups(idGroups);

            // The posted bean, now carrying the choice lists, goes to the error handler so the
            // entered values are kept.
            viewName = this.handleDetailException(viewBean, e, session, request, response);
        }
        request.setAttribute("viewBean", viewBean);
        return viewName;

    }

    protected String deleteAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception {

        // abstract method
        return null;
    }

    protected String findAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception {

        String viewName = "";

        JadeAdminServiceLocator locator = getServiceLocator();
        JadeRoleGroupService roleGroupService = locator.getRoleGroupService();

        FXRoleGroupListViewBean bean = new FXRoleGroupListViewBean();
        // The bean starts as "OK"; a failed search overwrites that through populateException.
        bean.setMsgType("OK");

        Map criteres = new HashMap();
        String forRoleName = request.getParameter("forRoleName");
        String forGroupName = request.getParameter("forGroupName");
        String exactSearch = request.getParameter("exactSearch");

        // A non-blank exactSearch switches both filters to exact keys; for example forRoleName
        // "ADM" adds forIdRoleLike=ADM, or forIdRole=ADM when exactSearch is "1". A blank filter
        // adds no key at all.
        if (!JadeStringUtil.isBlank(forRoleName)) {
            if (!JadeStringUtil.isBlank(exactSearch)) {
                criteres.put("forIdRole", forRoleName);
            } else {
                criteres.put("forIdRoleLike", forRoleName);
            }
        }

        if (!JadeStringUtil.isBlank(forGroupName)) {
            if (!JadeStringUtil.isBlank(exactSearch)) {
                criteres.put("forIdGroup", forGroupName);
            } else {
                criteres.put("forIdGroupLike", forGroupName);
            }
        }

        try {
            // With both filters blank the criteria map is empty when it reaches the service.
            JadeRoleGroup[] roleGroups = roleGroupService.findForCriteres(criteres);

            String[] idRoles = new String[roleGroups.length];
            String[] roleNames = new String[roleGroups.length];
            String[] idGroups = new String[roleGroups.length];
            String[] groupNames = new String[roleGroups.length];
            String[] dateStarts = new String[roleGroups.length];
            String[] dateEnds = new String[roleGroups.length];

            // All arrays share one index per link, so entry i of each describes the same
            // role-group row.
            for (int i = 0; i < roleGroups.length; i++) {
                idRoles[i] = roleGroups[i].getIdRole();
                idGroups[i] = roleGroups[i].getIdGroup();
                dateStarts[i] = roleGroups[i].getDateStart();
                dateEnds[i] = roleGroups[i].getDateEnd();
                roleNames[i] = roleGroups[i].getIdRole();
                groupNames[i] = roleGroups[i].getIdGroup();
            }
            bean.setIdGroups(idGroups);
            bean.setIdRoles(idRoles);
            bean.setDateStarts(dateStarts);
            bean.setDateEnds(dateEnds);
        } catch (Exception e) {
            this.populateException(bean, e);
        }

        request.setAttribute("viewBean", bean);

        FWAction action = new FWRequestActionAdapter().adapt(request);
        viewName = FXAbstractBaseHandler.resolver.getBaseName(request, session, action);
        // The resolver's base name plus "_rcListe.jsp" gives the list page.
        viewName = viewName + "_rcListe.jsp";
        return viewName;
    }

    protected String readAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception {

        FXRoleGroupViewBean bean = new FXRoleGroupViewBean();
        bean.setMsgType("OK");

        JadeAdminServiceLocator locator = getServiceLocator();
        JadeRoleGroupService roleGroupService = locator.getRoleGroupService();
        JadeGroupService groupService = locator.getGroupService();
        // Role id, group id and start date together identify one link and are passed as such to
        // load.
        String idRole = request.getParameter("idRole");
        String idGroup = request.getParameter("idGroup");
        String dateStart = request.getParameter("dateStart");

        String method = request.getParameter("_method");

        // Only an explicit "ADD", checked case-insensitively, builds the empty form with its
        // choice lists; any other or missing _method loads an existing link.
        if ((method != null && method.equalsIgnoreCase("ADD"))) {

            JadeRoleService roleService = locator.getRoleService();
            JadeRole[] roles = roleService.findAllRoles();
            String[] idRoles = new String[roles.length];
            for (int i = 0; i < roles.length; i++) {
                idRoles[i] = roles[i].getIdRole();
            }
            bean.setIdRoles(idRoles);

            JadeGroup[] groups = groupService.findAllGroups();
            String[] idGroups = new String[groups.length];
            for (int i = 0; i < groups.length; i++) {
                idGroups[i] = groups[i].getIdGroup();
            }
            bean.setIdGroups(idGroups);
        } else {
            try {
                JadeRoleGroup roleGroup = roleGroupService.load(idRole, idGroup, dateStart);
                // Copies the loaded link's properties onto the bean by name.
                FWVOUtil.copyProperties(roleGroup, bean);
            } catch (Exception e) {
                this.populateException(bean, e);
            }
        }

        request.setAttribute("viewBean", bean);

        FWAction action = new FWRequestActionAdapter().adapt(request);
        String viewName = FXAbstractBaseHandler.resolver.getBaseName(request, session, action);
        // The resolver's base name plus "_de.jsp" gives the detail page.
        viewName = viewName + "_de.jsp";
        return viewName;
    }

    protected String updateAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception {

        String viewName = "";

        JadeAdminServiceLocator locatorBean = getServiceLocator();
        JadeRoleGroupService roleGroupService = locatorBean.getRoleGroupService();

        FXRoleGroupViewBean viewBean = new FXRoleGroupViewBean();
        JSPUtils.setBeanProperties(request, viewBean);

        JadeRoleGroup roleGroup = new JadeRoleGroup();

        // transfert simple bean -> vo
        FWVOUtil.copyProperties(viewBean, roleGroup);

        try {
            // The acting user's id from the session is passed with the changed link.
            roleGroupService.update(roleGroup, this.getIdUserActing(session));

            viewBean = new FXRoleGroupViewBean();
            // A fresh bean is filled from the value object so the result reflects what was sent to
            // the service.
            FWVOUtil.copyProperties(roleGroup, viewBean);
            viewBean.setMsgType("OK");

            // redirect to list after update
            viewName = "/fx?userAction=fx.gsc.roleGroup.chercher&_method=";

        } catch (Exception e) {
            // on veut voir le viewBean erronne et pas l'original
            viewName = this.handleDetailException(viewBean, e, session, request, response);
        }

        request.setAttribute("viewBean", viewBean);
        return viewName;
    }
}
