/*
 * Manages links between a user, given by visa, and a group, each link carrying a start and end
 * date. Add, update and delete turn the visa into a user id through the user service and call the
 * user-group service. On success they redirect to the chercher action with that user id as
 * selectedId; on failure they refill group data for redisplay and delegate to
 * handleDetailException. chercherAction turns ids into search filters, findAction runs the search
 * by visa, group or both, and readAction prepares the detail form, all through the request
 * attribute viewBean.
 */
package brisaren.fx.user.application.handler;

import brisaren.framework.controller.FWAction;
import brisaren.framework.controller.FWController;
import brisaren.framework.controller.FWRequestActionAdapter;
import brisaren.framework.servlets.FWServlet;
import brisaren.framework.voloader.FWVOUtil;
import brisaren.fx.common.application.handler.FXAbstractBaseHandler;
import brisaren.fx.user.client.bean.FXGroupViewBean;
import brisaren.fx.user.client.bean.FXUserGroupListViewBean;
import brisaren.fx.user.client.bean.FXUserGroupViewBean;
import brisaren.globall.util.JACalendar;
import brisaren.jade.admin.JadeAdminServiceLocator;
import brisaren.jade.admin.JadeAdminServiceLocatorProvider;
import brisaren.jade.admin.user.bean.JadeGroup;
import brisaren.jade.admin.user.bean.JadeUser;
import brisaren.jade.admin.user.bean.JadeUserGroup;
import brisaren.jade.admin.user.service.JadeGroupService;
import brisaren.jade.admin.user.service.JadeUserGroupService;
import brisaren.jade.admin.user.service.JadeUserService;
import brisaren.jade.client.util.JadeStringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public final class FXUserGroupActionHandler extends FXAbstractBaseHandler {

    /**
     * Runs the base constructor, then keeps the servlet in the field inherited from
     * FXAbstractBaseHandler.
     */
    public FXUserGroupActionHandler(FWServlet servlet) {
        super();
        this. servlet = servlet;
    }

    @Override
    protected String addAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception {

        String viewName = "";

        // The form sends the visa rather than the user id; the visa, group id and dates are placed
        // on the bean before the try so they are there for redisplay if creation fails.
        String visa = request.getParameter("visa");

        JadeAdminServiceLocator locator = getServiceLocator();
        JadeUserGroupService userGroupService = locator.getUserGroupService();

        FXUserGroupViewBean viewBean = new FXUserGroupViewBean();
        FXGroupViewBean groupBean = new FXGroupViewBean();
        groupBean.setIdGroup(request.getParameter("idGroup"));
        viewBean.setGroup(groupBean);
        viewBean.setVisa(visa);
        viewBean.setDateStart(request.getParameter("dateStart"));
        viewBean.setDateEnd(request.getParameter("dateEnd"));

        try {

            JadeUserService userService = locator.getUserService();

            String idGroup = viewBean.getGroup().getIdGroup();
            String idUser = userService.findIdUserForVisa(visa);

            // An unknown visa is rejected by throwing, which lands in the catch below the same way
            // as a service failure.
            if (!userService.exists(idUser)) {
                throw new Exception("Ce user n'existe pas dans la base");
            }

            // Only the group and user ids are set on the new link record; the dates read from the
            // request stay on the view bean.
            JadeUserGroup userGroup = new JadeUserGroup();
            userGroup.setIdGroup(idGroup);
            userGroup.setIdUser(idUser);
            userGroupService.create(userGroup, getIdUserActing(session));

            viewBean.setMsgType("OK");

            // The redirect re-enters chercher with the resolved user id as selectedId.
            viewName = "/fx?userAction=fx.user.userGroup.chercher&_method=&selectedId=" + idUser;
        } catch (Exception e) {
            // The group list is reloaded so the add form can offer its choices again, with a null
            // description turned into an empty string. If that reload fails too, its error is
            // recorded with populateException, and handleDetailException still runs with the
            // original exception.
            try {
                JadeGroupService grService = locator.getGroupService();
                JadeGroup[] groups = grService.findAllGroups();
                FXGroupViewBean[] groupsVB = new FXGroupViewBean[groups.length];
                for (int i = 0; i < groups.length; i++) {
                    groupsVB[i] = new FXGroupViewBean();
                    groupsVB[i].setDescription(groups[i].getDescription() == null ? "" : groups[i].getDescription());
                    groupsVB[i].setIdGroup(groups[i].getIdGroup());
                }
                viewBean.setGroups(groupsVB);
            } catch (Exception e1) {
                populateException(viewBean, e1);
            }
            viewName = handleDetailException(viewBean, e, session, request, response);
        }

        request.setAttribute("viewBean", viewBean);

        return viewName;
    }

    @Override
    protected String chercherAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception {

        // Both filters pass through toNotNullString. The visa found for forIdUser becomes
        // forVisaLike and forIdGroup becomes forGroupLike, so user 42 with visa ABC and group G1
        // give the base name plus _rc.jsp?forVisaLike=ABC&forGroupLike=G1.
        String idUser = JadeStringUtil.toNotNullString(request.getParameter("forIdUser"));
        String idGroup = JadeStringUtil.toNotNullString(request.getParameter("forIdGroup"));

        String visa = JadeStringUtil.toNotNullString(JadeAdminServiceLocatorProvider.getInstance().getServiceLocator()
                .getUserService().findVisaForIdUser(idUser));

        FWAction action = new FWRequestActionAdapter().adapt(request);

        return FXAbstractBaseHandler.resolver.getBaseName(request, session, action) + "_rc.jsp?forVisaLike="+ visa + "&forGroupLike=" + idGroup;
    }

    @Override
    protected String deleteAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception {

        String viewName = "";

        JadeAdminServiceLocator locator = getServiceLocator();

        JadeUserGroupService userGroupService = locator.getUserGroupService();

        // The bean gets the group id and description from the request so the form can be shown
        // again after a failed delete.
        FXUserGroupViewBean bean = new FXUserGroupViewBean();
        FXGroupViewBean groupBean = new FXGroupViewBean();
        groupBean.setIdGroup(request.getParameter("idGroup"));
        groupBean.setDescription(request.getParameter("groupDescription"));
        bean.setGroup(groupBean);

        String visa = request.getParameter("visa");
        // The visa lookup runs before the try, so an exception from it leaves deleteAction instead
        // of reaching handleDetailException.
        String idUser = getServiceLocator().getUserService().findIdUserForVisa(visa);

        try {

            String dateStart = request.getParameter("dateStart");

            // The start date from the request is passed with the user and group ids to select the
            // link to remove.
            userGroupService.delete(idUser, bean.getGroup().getIdGroup(), dateStart, getIdUserActing(session));

            bean.setMsgType("OK");

            viewName = "/fx?userAction=fx.user.userGroup.chercher&_method=&selectedId=" + idUser;

        } catch (Exception e) {

            // Si erreur trouver la description du groupe

            JadeGroupService grService = locator.getGroupService();

            // On failure the group is reloaded only to refresh its description for redisplay; if
            // that reload fails, its error is recorded and the original exception still decides
            // the view.
            try {

                JadeGroup gr = grService.load(bean.getGroup().getIdGroup());

                bean.getGroup().setDescription(gr.getDescription() == null ? "" : gr.getDescription());
            } catch (Exception e2) {

                populateException(bean, e2);
            }

            viewName = handleDetailException(bean, e, session, request, response);

        }

        request.setAttribute("viewBean", bean);

        return viewName;
    }

    @Override
    protected String findAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception {

        String viewName = "";

        FXUserGroupListViewBean bean = new FXUserGroupListViewBean();

        // None of the service calls in this action are inside a try, so any failure propagates out
        // of findAction.
        JadeAdminServiceLocator locator = getServiceLocator();
        JadeUserGroupService userGroupeService = locator.getUserGroupService();
        JadeGroupService groupService = locator.getGroupService();
        JadeUserService userService = locator.getUserService();

        // forVisaLike and forGroupLike are the two filters, and a non-blank exactSearch switches
        // both from pattern matching to exact lookup.
        String forVisaLike = request.getParameter("forVisaLike");
        String exactSearch = request.getParameter("exactSearch");
        String forGroupLike = request.getParameter("forGroupLike");

        // trouver tous les groupe contenant la chaine de caractère

        Map criteres = new HashMap();

        // Trouver toutes les visas contenant la chaine de caractère
        // Parcourir tous les visas trouvés afin d'avoir les groupes de chaque user
        Collection c1UserGroup = new ArrayList();
        // Visa search: in exact mode the visa is resolved to one user id and wrapped in a JadeUser
        // that carries only that id; otherwise every user whose visa matches is used. Each link of
        // those users is copied into a new JadeUserGroup in c1UserGroup.
        if (!JadeStringUtil.isBlank(forVisaLike)) {

            JadeUser[] users = null;

            // Résultat exact?
            if (!JadeStringUtil.isBlank(exactSearch)) {
                String forIdUser = userService.findIdUserForVisa(forVisaLike);
                JadeUser user = new JadeUser();
                user.setIdUser(forIdUser);
                users = new JadeUser[] { user };
            } else {
                users = userService.findUsersForVisaLike(forVisaLike);
            }

            for (int i = 0; i < users.length; i++) {
                JadeUserGroup[] userGroups = userGroupeService.findForIdUser(users[i].getIdUser());
                for (int j = 0; j < userGroups.length; j++) {
                    JadeUserGroup ug = new JadeUserGroup();
                    ug.setIdGroup(userGroups[j].getIdGroup());
                    ug.setIdUser(users[i].getIdUser());
                    ug.setDateStart(userGroups[j].getDateStart());
                    ug.setDateEnd(userGroups[j].getDateEnd());

                    c1UserGroup.add(ug);
                }

            }

        }

        Collection c2UserGroup = new ArrayList();
        // Group search fills c2UserGroup the same way: exact mode uses forGroupLike directly as a
        // group id, while pattern mode passes it under forIdGroupLike in the criteria map.
        if (!JadeStringUtil.isBlank(forGroupLike)) {

            JadeGroup[] groups = null;

            // Résultat exact?
            if (!JadeStringUtil.isBlank(exactSearch)) {
                JadeGroup group = new JadeGroup();
                group.setIdGroup(forGroupLike);
                groups = new JadeGroup[] { group };
            } else {
                criteres.put("forIdGroupLike", forGroupLike);
                groups = groupService.findForCriteres(criteres);
            }

            for (int i = 0; i < groups.length; i++) {
                JadeUserGroup[] userGroups = userGroupeService.findForIdGroup(groups[i].getIdGroup());
                for (int j = 0; j < userGroups.length; j++) {
                    JadeUserGroup ug = new JadeUserGroup();
                    ug.setIdGroup(groups[i].getIdGroup());
                    ug.setIdUser(userGroups[j].getIdUser());
                    ug.setDateStart(userGroups[j].getDateStart());
                    ug.setDateEnd(userGroups[j].getDateEnd());
                    c2UserGroup.add(ug);
                }

            }

        }

        Collection cUserGroup = null;

        // With no group filter c1 is the result, which is empty when the visa filter is blank too;
        // with only a group filter c2 is the result; with both filters the two are intersected.
        if (JadeStringUtil.isBlank(forGroupLike)) {
            cUserGroup = c1UserGroup;
        } else if (JadeStringUtil.isBlank(forVisaLike)) {
            cUserGroup = c2UserGroup;
        } else {

            // A c2 row is kept when some c1 row has the same idGroup-idUser key; dates are not
            // compared. With c1 holding G1-U1 and G2-U1 and c2 holding G1-U1 and G1-U2, only G1-U1
            // is kept, taken from c2. The break adds each c2 row at most once.
            cUserGroup = new ArrayList();
            // Ajouter les elements de c2 qui sont aussi dans c1
            for (Iterator it = c2UserGroup.iterator(); it.hasNext();) {
                JadeUserGroup u = (JadeUserGroup) it.next();
                String index1 = u.getIdGroup() + "-" + u.getIdUser();
                for (Iterator it2 = c1UserGroup.iterator(); it2.hasNext();) {
                    JadeUserGroup u2 = (JadeUserGroup) it2.next();
                    String index2 = u2.getIdGroup() + "-" + u2.getIdUser();

                    if (index1.equals(index2)) {
                        cUserGroup.add(u);
                        break;
                    }
                }
            }
        }

        // Six parallel arrays sized to the result and filled at the same index i in iteration
        // order, so entry i of every array describes the same link.
        String[] groupIds = new String[cUserGroup.size()];
        String[] userIds = new String[cUserGroup.size()];
        String[] userVisas = new String[cUserGroup.size()];
        String[] groupDescriptions = new String[cUserGroup.size()];
        String[] dateStarts = new String[cUserGroup.size()];
        String[] dateEnds = new String[cUserGroup.size()];

        int i = 0;
        for (Iterator it = cUserGroup.iterator(); it.hasNext();) {
            JadeUserGroup ug = (JadeUserGroup) it.next();

            String idGroup = ug.getIdGroup();
            // Each row reloads its group for the id and description, with a null description shown
            // as an empty string, and the visa is looked up for each user id.
            JadeGroup group = groupService.load(idGroup);

            groupIds[i] = group.getIdGroup();
            groupDescriptions[i] = group.getDescription() == null ? "" : group.getDescription();

            userService.load(ug.getIdUser());

            userIds[i] = ug.getIdUser();
            userVisas[i] = userService.findVisaForIdUser(ug.getIdUser());
            dateStarts[i] = ug.getDateStart();
            dateEnds[i] = ug.getDateEnd();
            i++;
        }

        bean.setUserIds(userIds);
        bean.setUserVisas(userVisas);
        bean.setGroupIds(groupIds);
        bean.setDescriptions(groupDescriptions);
        bean.setDateStarts(dateStarts);
        bean.setDateEnds(dateEnds);
        bean.setMsgType("OK");

        request.setAttribute("viewBean", bean);
        FWAction action = new FWRequestActionAdapter().adapt(request);

        // This base name omits the class part, so the fixed file name userGroup_rcListe.jsp is
        // appended to it.
        viewName = FXAbstractBaseHandler.resolver.getBaseNameWithoutClassPart(request, session, action);

        viewName = viewName + "userGroup_rcListe.jsp";

        return viewName;
    }

    @Override
    protected String readAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception {
        String viewName = "";

        // In this action selectedId carries the group id, while idUser carries the user.
        String idGroup = request.getParameter("selectedId");
        String idUser = request.getParameter("idUser");

        FXUserGroupViewBean bean = new FXUserGroupViewBean();

        String method = request.getParameter("_method");

        bean.setMsgType("OK");

        JadeAdminServiceLocator locator = getServiceLocator();
        JadeGroupService groupService = locator.getGroupService();

        // _method ADD, in any letter case, prepares an empty form: a blank group, today's date
        // from JACalendar formatted with a dot as the start date, and the full group list; a
        // failure loading the groups is recorded on the bean rather than thrown.
        if (method != null && method.equalsIgnoreCase("ADD")) {
            bean.setGroup(new FXGroupViewBean());
            bean.setDateStart(JACalendar.today().toStr("."));

            try {
                JadeGroup[] groups = groupService.findAllGroups();
                FXGroupViewBean[] groupsVB = new FXGroupViewBean[groups.length];
                for (int i = 0; i < groups.length; i++) {
                    groupsVB[i] = new FXGroupViewBean();
                    groupsVB[i].setDescription(groups[i].getDescription() == null ? "" : groups[i].getDescription());
                    groupsVB[i].setIdGroup(groups[i].getIdGroup());
                }
                bean.setGroups(groupsVB);
            } catch (Exception e) {
                populateException(bean, e);
            }

        } else {

            // Trouver la description du groupe
            JadeUserService userService = locator.getUserService();
            // Otherwise the user and group are loaded outside any try, so a failure here
            // propagates; the group's properties are copied onto a new group bean, and a null
            // description is replaced by an empty string.
            JadeUser user = userService.load(idUser);
            JadeGroup group = groupService.load(idGroup);

            FXGroupViewBean grVB = new FXGroupViewBean();
            FWVOUtil.copyProperties(group, grVB);

            if (grVB.getDescription() == null) {
                grVB.setDescription("");
            }

            bean.setVisa(user.getVisa());
            bean.setGroup(grVB);

            // The dates come straight from the request and are not read from the stored link.
            String dateStart = request.getParameter("dateStart");
            String dateEnd = request.getParameter("dateEnd");
            bean.setDateStart(dateStart);
            bean.setDateEnd(dateEnd);
        }

        request.setAttribute("viewBean", bean);
        FWAction action = new FWRequestActionAdapter().adapt(request);

        // Same resolver pattern as findAction, with the detail page userGroup_de.jsp appended.
        viewName = FXAbstractBaseHandler.resolver.getBaseNameWithoutClassPart(request, session, action);

        viewName = viewName + "userGroup_de.jsp";
        return viewName;
    }

    @Override
    protected String updateAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception {

        String viewName = "";

        FXUserGroupViewBean bean = new FXUserGroupViewBean();

        // Everything, including the visa lookup, runs inside the try, so every failure goes to
        // handleDetailException with the partly filled bean.
        try {

            JadeAdminServiceLocator locator = getServiceLocator();
            JadeUserGroupService userGroupService = locator.getUserGroupService();

            String visa = request.getParameter("visa");
            String idUser = getServiceLocator().getUserService().findIdUserForVisa(visa);

            FXGroupViewBean groupBean = new FXGroupViewBean();
            groupBean.setIdGroup(request.getParameter("idGroup"));
            bean.setGroup(groupBean);
            bean.setVisa(visa);
            bean.setDateStart(request.getParameter("dateStart"));
            bean.setDateEnd(request.getParameter("dateEnd"));

            // The link is rebuilt entirely from request values, with the visa converted to a user
            // id, and after update its properties are copied back onto the bean.
            JadeUserGroup userGroup = new JadeUserGroup();
            userGroup.setIdUser(idUser);
            userGroup.setIdGroup(bean.getGroup().getIdGroup());
            userGroup.setDateStart(bean.getDateStart());
            userGroup.setDateEnd(bean.getDateEnd());

            userGroupService.update(userGroup, getIdUserActing(session));

            FWVOUtil.copyProperties(userGroup, bean);

            // On success the redirect re-enters chercher with the resolved user id as selectedId.
            viewName = "/fx?userAction=fx.user.userGroup.chercher&_method=&selectedId=" + idUser;
        } catch (Exception e) {

            viewName = handleDetailException(bean, e, session, request, response);
        }

        request.setAttribute("viewBean", bean);

        return viewName;
    }

}
