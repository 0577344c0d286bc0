/*
 * Serves the web actions that add, list, read and update assignments of users to roles
 * (JadeRoleUser records). Each action builds a view bean from request parameters or from the Jade
 * admin services, stores it in the request as "viewBean" and returns the page or URL to show next.
 * Users are shown by their visa but stored by id, so add, update, read and chercher convert
 * between the two through the user service. A successful add or update returns a URL that runs the
 * chercher action, which sends the browser to the search page with a visa parameter. findAction
 * and findAction2 fill the list view bean with parallel arrays, one slot per assignment.
 */
package brisaren.fx.gsc.application.handler;

import brisaren.framework.controller.FWAction;
import brisaren.framework.controller.FWController;
import brisaren.framework.controller.FWRequestActionAdapter;
import brisaren.framework.servlets.FWServlet;
import brisaren.framework.voloader.FWVOUtil;
import brisaren.fx.common.application.handler.FXAbstractBaseHandler;
import brisaren.fx.gsc.client.bean.FXRoleUserListViewBean;
import brisaren.fx.gsc.client.bean.FXRoleUserViewBean;
import brisaren.globall.http.JSPUtils;
import brisaren.globall.util.JACalendar;
import brisaren.jade.admin.JadeAdminServiceLocator;
import brisaren.jade.admin.gsc.bean.JadeRole;
import brisaren.jade.admin.gsc.bean.JadeRoleUser;
import brisaren.jade.admin.gsc.service.JadeRoleService;
import brisaren.jade.admin.gsc.service.JadeRoleUserService;
import brisaren.jade.admin.user.bean.JadeUser;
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

public final class FXRoleUserActionHandler extends FXAbstractBaseHandler {

    /**
     * Stores the servlet in the inherited servlet field.
     */
    public FXRoleUserActionHandler(FWServlet servlet) {
        super();
        this.servlet = servlet;
    }

    /**
     * addAction method comment.
     * 
     * @param session
     *            javax.servlet.http.HttpSession
     * @param request
     *            javax.servlet.http.HttpServletRequest
     * @param response
     *            javax.servlet.http.HttpServletResponse
     * @param mainController
     *            brisaren.framework.controller.FWController
     * 
     * @throws java.lang.Exception
     *             The exception description.
     */
    protected String addAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception {
        String viewName = "";
        // The locator is kept because the catch block below also needs the role service.
        JadeAdminServiceLocator locatorBean = getServiceLocator();
        // Récupération du service
        JadeRoleUserService roleUserService = locatorBean.getRoleUserService();

        // Execution de l'action
        FXRoleUserViewBean viewBean = new FXRoleUserViewBean();
        // Copies the posted form fields, including the visa, onto the bean by property name.
        JSPUtils.setBeanProperties(request, viewBean);

        JadeRoleUser roleUser = new JadeRoleUser();
        // The idUser copied here is replaced below by the id found for the posted visa.
        FWVOUtil.copyProperties(viewBean, roleUser);

        try {
            JadeUserService userService = locatorBean.getUserService();
            // The form identifies the user by visa, so the id to store is looked up from it.
            String idUser = userService.findIdUserForVisa(viewBean.getVisa());
            if (!userService.exists(idUser)) {
                // Thrown so that an unknown visa takes the same path as a failed create: the catch
                // block reloads the roles and shows the error.
                throw new Exception("Ce user n'existe pas dans la base");
            }
            roleUser.setIdUser(idUser);

            roleUserService.create(roleUser, getIdUserActing(session));
            // The bean is rebuilt from roleUser after create, so the next page gets the stored
            // record's values rather than the raw form fields.
            viewBean = new FXRoleUserViewBean();
            FWVOUtil.copyProperties(roleUser, viewBean);
            viewBean.setMsgType("OK");
            // On success the next view is a URL that runs the chercher action rather than a JSP.
            viewName = "/fx?userAction=fx.gsc.roleUser.chercher&_method=";
        } catch (Exception e) {
            // Dans le cas d'une erreur durant l'ajout : on recharge la liste des roles
            JadeRoleService roleService = locatorBean.getRoleService();
            // The detail form needs the list of role ids to show again, so it is reloaded here.
            // viewBean still holds the submitted values.
            JadeRole[] roles = roleService.findAllRoles();
            String[] idRoles = new String[roles.length];
            for (int i = 0; i < roles.length; i++) {
                idRoles[i] = roles[i].getIdRole();
            }
            viewBean.setIdRoles(idRoles);
            // The view to show after the error comes from the inherited handler.
            viewName = handleDetailException(viewBean, e, session, request, response);
        }
        // Envoi du view Bean sur la page de destination
        request.setAttribute("viewBean", viewBean);

        return viewName;
    }

    /**
     * chercherAction method comment
     */
    protected String chercherAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception {

        // preparation de la redirection : ajout du visa dans les param
        String idUser = request.getParameter("forIdUser");
        // Looks up the visa for the forIdUser parameter so that the search page can be opened with
        // it.
        String visa = JadeStringUtil.toNotNullString(getServiceLocator().getUserService().findVisaForIdUser(idUser));

        // Construction de l'action
        FWAction action = new FWRequestActionAdapter().adapt(request);
        // The page is the resolved base name plus "_rc.jsp", with the visa appended as a query
        // parameter.
        return resolver.getBaseName(request, session, action) + "_rc.jsp?visa=" + visa;
    }

    protected String deleteAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception {
        return null;
    }

    /**
     * findAction method comment.
     * 
     * @param session
     *            javax.servlet.http.HttpSession
     * @param request
     *            javax.servlet.http.HttpServletRequest
     * @param response
     *            javax.servlet.http.HttpServletResponse
     * @param mainController
     *            brisaren.framework.controller.FWController
     * 
     * @throws java.lang.Exception
     *             The exception description.
     */
    protected String findAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception {
        String viewName = "";

        FXRoleUserListViewBean bean = new FXRoleUserListViewBean();
        JadeAdminServiceLocator locator = getServiceLocator();
        JadeRoleUserService roleUserService = locator.getRoleUserService();
        JadeRoleService roleService = locator.getRoleService();
        JadeUserService userService = locator.getUserService();

        // forRoleName is read into forRoleLike. A non-blank exactSearch makes both the visa and
        // the role filters exact.
        String forVisaLike = request.getParameter("forVisaLike");
        String exactSearch = request.getParameter("exactSearch");
        String forRoleLike = request.getParameter("forRoleName");
        // recherche des critères
        Map criteres = new HashMap();

        // Holds one entry for each assignment of each user whose visa matches.
        Collection c1UserRole = new ArrayList();
        // Ajout select sur users
        if (!JadeStringUtil.isBlank(forVisaLike)) {
            // Récupération des users qui vérifie le critère
            JadeUser[] users = null;

            // In exact mode, the visa is turned into a single id. The JadeUser built here carries
            // only that id and is not loaded.
            if (!JadeStringUtil.isBlank(exactSearch)) {
                String forIdUser = userService.findIdUserForVisa(forVisaLike);
                JadeUser user = new JadeUser();
                user.setIdUser(forIdUser);
                users = new JadeUser[] { user };
            } else {
                // In pattern mode, every user whose visa matches the pattern is taken.
                users = userService.findUsersForVisaLike(forVisaLike);
            }
            for (int i = 0; i < users.length; i++) {
                // A new map for each user, so that forIdUser is the only criterion of each query.
                criteres = new HashMap();
                criteres.put("forIdUser", users[i].getIdUser());
                JadeRoleUser[] roleUsers = roleUserService.findForCriteres(criteres);
                for (int j = 0; j < roleUsers.length; j++) {
                    // Only the role id, user id and both dates are copied into the new object.
                    JadeRoleUser ru = new JadeRoleUser();
                    ru.setIdRole(roleUsers[j].getIdRole());
                    ru.setIdUser(users[i].getIdUser());
                    ru.setDateStart(roleUsers[j].getDateStart());
                    ru.setDateEnd(roleUsers[j].getDateEnd());
                    c1UserRole.add(ru);
                }
            }
        }
        // Ajout select sur roles
        Collection c2UserRole = new ArrayList();
        if (!JadeStringUtil.isBlank(forRoleLike)) {
            JadeRole[] roles = null;
            // In exact mode, the role filter is used directly as a role id, without loading the
            // role.
            if (!JadeStringUtil.isBlank(exactSearch)) {
                JadeRole role = new JadeRole();
                role.setIdRole(forRoleLike);
                roles = new JadeRole[] { role };
            } else {
                criteres.put("forIdRoleLike", forRoleLike);
                roles = roleService.findForCriteres(criteres);
            }
            for (int i = 0; i < roles.length; i++) {
                // A new map for each role, so that forIdRole is the only criterion of the
                // assignment query.
                criteres = new HashMap();
                criteres.put("forIdRole", roles[i].getIdRole());
                JadeRoleUser[] userRoles = roleUserService.findForCriteres(criteres);
                for (int j = 0; j < userRoles.length; j++) {
                    JadeRoleUser ru = new JadeRoleUser();
                    ru.setIdRole(roles[i].getIdRole());
                    ru.setIdUser(userRoles[j].getIdUser());
                    ru.setDateStart(userRoles[j].getDateStart());
                    ru.setDateEnd(userRoles[j].getDateEnd());
                    c2UserRole.add(ru);
                }
            }
        }

        // Intersection des 2 colletions c1 (users) et c2 (roles)
        Collection cUserGroup = null;
        // The result is chosen by which filters are set. With no role filter, it is c1, which is
        // empty when the visa is also blank. With only a role filter, it is c2. With both, it is
        // their intersection.
        if (JadeStringUtil.isBlank(forRoleLike)) {
            cUserGroup = c1UserRole;
        } else if (JadeStringUtil.isBlank(forVisaLike)) {
            cUserGroup = c2UserRole;
        } // les 2 critères sont remplis
        else {
            // The intersection keeps the c2 entries whose "idRole-idUser" key also occurs in c1,
            // and the dates are not compared. For example, with c2 = (ADMIN,42),(ADMIN,7) and c1 =
            // (ADMIN,42),(USER,42), only (ADMIN,42) is kept. The break adds each c2 entry at most
            // once.
            cUserGroup = new ArrayList();
            Iterator it = c2UserRole.iterator();
            while (it.hasNext()) {
                JadeRoleUser ru = (JadeRoleUser) it.next();
                String index1 = ru.getIdRole() + "-" + ru.getIdUser();
                Iterator it2 = c1UserRole.iterator();
                while (it2.hasNext()) {
                    JadeRoleUser ru2 = (JadeRoleUser) it2.next();
                    String index2 = ru2.getIdRole() + "-" + ru2.getIdUser();
                    if (index1.equals(index2)) {
                        cUserGroup.add(ru);
                        break;
                    }
                }
            }
        }

        // finalisation de la requete
        // construction du bean
        String[] roleIds = new String[cUserGroup.size()];
        String[] roleNames = new String[cUserGroup.size()];
        String[] userIds = new String[cUserGroup.size()];
        String[] userVisas = new String[cUserGroup.size()];
        String[] dateStarts = new String[cUserGroup.size()];
        String[] dateEnds = new String[cUserGroup.size()];

        int i = 0;
        Iterator it = cUserGroup.iterator();
        while (it.hasNext()) {
            JadeRoleUser ru = (JadeRoleUser) it.next();
            String idRole = ru.getIdRole();
            // Each row costs one role load and one visa lookup.
            JadeRole role = roleService.load(idRole);
            roleIds[i] = role.getIdRole();
            // The name column is filled with the role id.
            roleNames[i] = role.getIdRole();
            userIds[i] = ru.getIdUser();
            // The visa is looked up so that the list shows visas instead of user ids.
            userVisas[i] = userService.findVisaForIdUser(ru.getIdUser());
            dateStarts[i] = ru.getDateStart();
            dateEnds[i] = ru.getDateEnd();
            i++;
        }

        bean.setIdUsers(userIds);
        bean.setUserVisas(userVisas);
        bean.setIdRoles(roleIds);
        bean.setRoleNames(roleNames);
        bean.setDateStarts(dateStarts);
        bean.setDateEnds(dateEnds);
        bean.setMsgType("OK");

        request.setAttribute("viewBean", bean);
        // Construction de l'action
        FWAction action = new FWRequestActionAdapter().adapt(request);
        // Extraction du nom de la vue
        viewName = resolver.getBaseName(request, session, action);
        // Rajout du suffixe standard des vues de liste
        viewName = viewName + "_rcListe.jsp";

        return viewName;
    }

    /**
     * findAction2 method comment.
     * 
     * @param session
     *            javax.servlet.http.HttpSession
     * @param request
     *            javax.servlet.http.HttpServletRequest
     * @param response
     *            javax.servlet.http.HttpServletResponse
     * @param mainController
     *            brisaren.framework.controller.FWController
     * 
     * @throws java.lang.Exception
     *             The exception description.
     */
    protected String findAction2(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception {
        String viewName = "";

        FXRoleUserListViewBean bean = new FXRoleUserListViewBean();
        // Set before the search, so the bean keeps "OK" unless populateException changes it.
        bean.setMsgType("OK");
        JadeAdminServiceLocator locator = getServiceLocator();
        JadeRoleUserService roleUserService = locator.getRoleUserService();

        String forRoleName = request.getParameter("forRoleName");
        String forUserName = request.getParameter("forUserName");
        String exactSearch = request.getParameter("exactSearch");

        // recherche des critères
        Map criteres = new HashMap();
        // With exactSearch set, each filter gives an exact key (forIdRole, forIdUser). Otherwise
        // it gives a Like key. A blank filter adds nothing, so with both filters blank an empty
        // map is passed.
        if (!JadeStringUtil.isBlank(forRoleName)) {
            if (!JadeStringUtil.isBlank(exactSearch)) {
                criteres.put("forIdRole", forRoleName);
            } else {
                criteres.put("forIdRoleLike", forRoleName);
            }
        }
        if (!JadeStringUtil.isBlank(forUserName)) {
            if (!JadeStringUtil.isBlank(exactSearch)) {
                criteres.put("forIdUser", forUserName);
            } else {
                criteres.put("forIdUserLike", forUserName);
            }
        }
        try {

            // Unlike findAction, the search is a single service query on the user id directly,
            // with no visa lookup.
            JadeRoleUser[] roleUsers = roleUserService.findForCriteres(criteres);
            String[] idRoles = new String[roleUsers.length];
            String[] idUsers = new String[roleUsers.length];
            String[] roleNames = new String[roleUsers.length];
            String[] userNames = new String[roleUsers.length];
            String[] dateStarts = new String[roleUsers.length];
            String[] dateEnds = new String[roleUsers.length];

            for (int i = 0; i < roleUsers.length; i++) {
                idRoles[i] = roleUsers[i].getIdRole();
                idUsers[i] = roleUsers[i].getIdUser();
                dateStarts[i] = roleUsers[i].getDateStart();
                dateEnds[i] = roleUsers[i].getDateEnd();
                // The name arrays are filled with the raw ids, with no role or user lookup.
                roleNames[i] = roleUsers[i].getIdRole();
                userNames[i] = roleUsers[i].getIdUser();
            }

            bean.setIdRoles(idRoles);
            bean.setIdUsers(idUsers);
            bean.setRoleNames(roleNames);
            bean.setUserNames(userNames);
            bean.setDateStarts(dateStarts);
            bean.setDateEnds(dateEnds);
        } catch (Exception e) {
            // On failure the arrays stay unset, and the bean still goes to the list page carrying
            // the error.
            populateException(bean, e);
        }

        request.setAttribute("viewBean", bean);
        // Construction de l'action
        FWAction action = new FWRequestActionAdapter().adapt(request);
        // Extraction du nom de la vue
        viewName = resolver.getBaseName(request, session, action);
        // Rajout du suffixe standard des vues de liste
        viewName = viewName + "_rcListe.jsp";

        return viewName;
    }

    /**
     * readAction method comment.
     * 
     * @param session
     *            javax.servlet.http.HttpSession
     * @param request
     *            javax.servlet.http.HttpServletRequest
     * @param response
     *            javax.servlet.http.HttpServletResponse
     * @param mainController
     *            brisaren.framework.controller.FWController
     * 
     * @throws java.lang.Exception
     *             The exception description.
     */
    protected String readAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception {
        // preparation du viewbean
        FXRoleUserViewBean bean = new FXRoleUserViewBean();
        bean.setMsgType("OK");

        // Récupération du service
        JadeAdminServiceLocator locator = getServiceLocator();
        JadeRoleUserService roleUserService = locator.getRoleUserService();

        // Récupération des paramètres
        String idRole = request.getParameter("idRole");
        String idUser = request.getParameter("idUser");
        // Role id, user id and start date together identify the assignment to load.
        String dateStart = request.getParameter("dateStart");

        // Tests si modification ou création
        String method = request.getParameter("_method");

        // A case-insensitive "ADD" opens an empty creation form. Any other value, or no _method at
        // all, loads an existing assignment.
        if (method != null && method.equalsIgnoreCase("ADD")) {
            // C'est une création : il faut charger les role existants et la date du jour :
            // Récupération de la liste des roles
            JadeRoleService roleService = locator.getRoleService();
            // The creation form gets every role id, so that the user can choose one.
            JadeRole[] roles = roleService.findAllRoles();
            String[] idRoles = new String[roles.length];
            for (int i = 0; i < roles.length; i++) {
                idRoles[i] = roles[i].getIdRole();
            }
            bean.setIdRoles(idRoles);
            // The start date defaults to today, formatted with "." as the separator.
            bean.setDateStart(JACalendar.today().toStr("."));
        } else {// C'est une modification : Récupération du rôle-user
            try {
                // Loads the assignment for the three request parameters.
                JadeRoleUser roleUser = roleUserService.load(idRole, idUser, dateStart);

                // Copie des propriétés dans viewBean
                FWVOUtil.copyProperties(roleUser, bean);
                // construction de la donnée "visa
                JadeUserService userService = locator.getUserService();
                // The visa is added because the form shows the user by visa rather than by id.
                bean.setVisa(userService.findVisaForIdUser(roleUser.getIdUser()));

            } catch (Exception e) {
                // On failure the error is stored in the bean, and the detail page is still
                // returned.
                populateException(bean, e);
            }
        }

        // Ajout du ViewBean dans la requête
        request.setAttribute("viewBean", bean);

        // Construction de l'action
        FWAction action = new FWRequestActionAdapter().adapt(request);
        // Extraction du nom de la vue
        String viewName = resolver.getBaseName(request, session, action);
        // Rajout du suffixe standard des vues de détail
        viewName = viewName + "_de.jsp";
        // Envoi sur la page de détail

        return viewName;
    }

    /**
     * updateAction method comment.
     * 
     * @param session
     *            javax.servlet.http.HttpSession
     * @param request
     *            javax.servlet.http.HttpServletRequest
     * @param response
     *            javax.servlet.http.HttpServletResponse
     * @param mainController
     *            brisaren.framework.controller.FWController
     * 
     * @throws java.lang.Exception
     *             The exception description.
     */
    protected String updateAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception {
        String viewName = "";
        JadeAdminServiceLocator locatorBean = getServiceLocator();
        // Récupération du service
        JadeRoleUserService roleUserService = locatorBean.getRoleUserService();

        // Execution de l'action
        FXRoleUserViewBean viewBean = new FXRoleUserViewBean();
        // Same binding as addAction: the form fields are copied onto the bean, then into the
        // record.
        JSPUtils.setBeanProperties(request, viewBean);

        JadeRoleUser roleUser = new JadeRoleUser();
        FWVOUtil.copyProperties(viewBean, roleUser);

        try {
            JadeUserService userService = locatorBean.getUserService();
            // Unlike addAction, no exists check is made here. Whatever id the lookup returns is
            // set on the record.
            String idUser = userService.findIdUserForVisa(viewBean.getVisa());
            roleUser.setIdUser(idUser);

            // The acting user's id, taken from the session, is passed to the update along with the
            // record.
            roleUserService.update(roleUser, getIdUserActing(session));
            viewBean = new FXRoleUserViewBean();
            FWVOUtil.copyProperties(roleUser, viewBean);
            viewBean.setMsgType("OK");
            viewName = "/fx?userAction=fx.gsc.roleUser.chercher&_method=";
        } catch (Exception e) {
            // Unlike addAction, the role list is not reloaded. The bean keeps the submitted values
            // for the error page.
            viewName = handleDetailException(viewBean, e, session, request, response);

        }
        // Envoi du view Bean sur la page de destination
        request.setAttribute("viewBean", viewBean);

        return viewName;
    }

}
