/*
 * Handles the web actions for user accounts: creating, reading, updating, deleting and searching
 * users, and letting the logged-in user change their own password. Each action fills an
 * FXUserViewBean or FXUserListViewBean from request parameters through JSPUtils and calls the Jade
 * admin services obtained from getServiceLocator(). It then stores the bean under the "viewBean"
 * request attribute and returns either a JSP name built by the resolver or an "/fx?userAction=..."
 * target. Failures are caught and written onto the bean through populateException or
 * handleDetailException instead of being thrown. The detail and failed-write paths also attach an
 * HTML summary of the user's groups, roles and attributions.
 */
package brisaren.fx.user.application.handler;

import brisaren.framework.controller.FWAction;
import brisaren.framework.controller.FWController;
import brisaren.framework.controller.FWRequestActionAdapter;
import brisaren.framework.servlets.FWServlet;
import brisaren.framework.voloader.FWVOUtil;
import brisaren.fx.common.application.handler.FXAbstractBaseHandler;
import brisaren.fx.common.business.container.FXApplication;
import brisaren.fx.user.client.bean.FXUserListViewBean;
import brisaren.fx.user.client.bean.FXUserViewBean;
import brisaren.globall.db.BSession;
import brisaren.globall.db.BrisarenServer;
import brisaren.globall.http.JSPUtils;
import brisaren.globall.util.JACalendar;
import brisaren.jade.admin.JadeAdminServiceLocator;
import brisaren.jade.admin.JadeAdminServiceLocatorProvider;
import brisaren.jade.admin.gsc.bean.JadeAttribution;
import brisaren.jade.admin.gsc.bean.JadeRoleGroup;
import brisaren.jade.admin.gsc.bean.JadeRoleUser;
import brisaren.jade.admin.gsc.service.JadeAttributionService;
import brisaren.jade.admin.gsc.service.JadeRoleGroupService;
import brisaren.jade.admin.gsc.service.JadeRoleUserService;
import brisaren.jade.admin.user.bean.JadeUser;
import brisaren.jade.admin.user.bean.JadeUserGroup;
import brisaren.jade.admin.user.service.JadeUserGroupService;
import brisaren.jade.admin.user.service.JadeUserService;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.log.JadeLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Holds no state of its own; the servlet and the resolver used to build view names live in the
 * inherited base handler, so every action method works only on the request, the session and the
 * services.
 */
public final class FXUserActionHandler extends FXAbstractBaseHandler {

    public FXUserActionHandler(FWServlet servlet) {
        super();
        // Stores the servlet in the inherited field; the handler needs no other setup.
        this.servlet = servlet;
    }

    /**
     * Routes only two custom action parts, one to show the password form and one to apply the
     * change; any other part returns null.
     */
    @Override
    protected String actionCustom(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController, FWAction action) throws Exception {

        if ("showpasswordupdate".equals(action.getActionPart())) {
            return doShowUserPwdUpdate(session, request, response, mainController, action);
        } else if ("dopasswordupdate".equals(action.getActionPart())) {
            return doPasswordUpdate(session, request, response, mainController, action);
        } else {
            return null;
        }

    }

    /**
     * Validates the submitted visa and password before anything is written, creates the user,
     * optionally copies another user's role links and group memberships, and deletes the new user
     * again if a later step fails.
     */
    @Override
    protected String addAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception {

        // Records whether create has succeeded, so the catch block deletes the user only when one
        // actually exists.
        boolean userCreated = false;

        String viewName = "";

        JadeAdminServiceLocator locatorBean = getServiceLocator();
        JadeUserService userService = locatorBean.getUserService();

        FXUserViewBean viewBean = new FXUserViewBean();
        JSPUtils.setBeanProperties(request, viewBean);

        JadeUser user = new JadeUser();
        // The value object is filled before validation; user.getIdUser() is read after create for
        // the copied links and the redirect.
        FWVOUtil.copyProperties(viewBean, user);

        try {
            // A non-empty id means another user already holds this visa, and the French message is
            // shown to the user.
            String visaAllReadyExist = userService.findIdUserForVisa(viewBean.getVisa());
            if (!JadeStringUtil.isEmpty(visaAllReadyExist)) {
                throw new Exception("Le visa " + viewBean.getVisa() + " existe déjà.");
            }

            String password = viewBean.getPassword();
            String confPass = viewBean.getConfirmPassword();
            // Both fields must be non-blank here, whereas updateAction treats a blank password as
            // keeping the stored one.
            if (JadeStringUtil.isBlank(password) || JadeStringUtil.isBlank(confPass)) {
                throw new Exception("Le mot de passe ou la confirmation est vide");
            } else {
                if (!password.equals(confPass)) {
                    throw new Exception("Le mot de passe et sa confirmation ne sont pas identiques");
                }
            }

            userService.create(user, getIdUserActing(session));
            userCreated = true;

            // When a source visa is given, that user's direct role links and group memberships are
            // duplicated for the new user.
            if (!JadeStringUtil.isEmpty(viewBean.getMemeDroitsQueVisa())) {
                String idUserSource = userService.findIdUserForVisa(viewBean.getMemeDroitsQueVisa());

                // Les roles
                Map roleCr = new HashMap();
                roleCr.put("forIdUser", idUserSource);
                JadeRoleUserService roleUserService = locatorBean.getRoleUserService();
                // Each returned link is changed in memory to point at the new user with today's
                // start date and then passed to create; no update is issued for the source user's
                // records.
                JadeRoleUser roleUser[] = roleUserService.findForCriteres(roleCr);
                for (int i = 0; i < roleUser.length; i++) {
                    roleUser[i].setIdUser(user.getIdUser());
                    roleUser[i].setDateStart(JACalendar.todayJJsMMsAAAA());
                    roleUserService.create(roleUser[i], getIdUserActing(session));
                }

                // Les groupes
                JadeUserGroupService userGroupService = locatorBean.getUserGroupService();
                // Group memberships are copied the same way: the id is rewritten, the start date
                // is reset, and create is called for each.
                JadeUserGroup userGroup[] = userGroupService.findForIdUser(idUserSource);
                for (int i = 0; i < userGroup.length; i++) {
                    userGroup[i].setIdUser(user.getIdUser());
                    userGroup[i].setDateStart(JACalendar.todayJJsMMsAAAA());
                    userGroupService.create(userGroup[i], getIdUserActing(session));
                }
            }

            // On success the bean is rebuilt from the stored user, so the entered password and
            // confirmation do not travel back, and msgType is set to OK.
            viewBean = new FXUserViewBean();
            FWVOUtil.copyProperties(user, viewBean);
            viewBean.setMsgType("OK");
            // Redirects to the display action for the new user's id.
            viewName = "/fx?userAction=fx.user.user.afficher&_method=&selectedId=" + user.getIdUser();
        } catch (Exception e) {
            if (userCreated) {
                // Removes the user created earlier in this call when a later step threw.
                userService.delete(user.getIdUser(), getIdUserActing(session));
            }
            // The bean still holds the entered values, so handleDetailException can show the form
            // again with the error.
            viewName = handleDetailException(viewBean, e, session, request, response);
        }
        request.setAttribute("viewBean", viewBean);
        return viewName;

    }

    /**
     * Returns one line per attribution of the role: six spaces of indent, then "idElement -
     * rightName", then a newline. It returns an empty string when the role has no attributions and
     * is used by the plain-text structure.
     */
    private String attributionForRole(String idRole, JadeAdminServiceLocator locator) throws Exception {
        StringBuffer res = new StringBuffer();
        JadeAttributionService attService = locator.getAttributionService();
        JadeAttribution[] atts = attService.findAllAttributionsForIdRole(idRole);
        for (int i = 0; i < atts.length; i++) {
            res.append("      ");
            res.append(atts[i].getIdElement());
            res.append(" - ");
            res.append(atts[i].getRightName());
            res.append('\n');
        }
        return res.toString();
    }

    /**
     * HTML form of attributionForRole: six non-breaking spaces instead of the spaces and a <br>
     * instead of the newline.
     */
    private String attributionForRoleHtml(String idRole, JadeAdminServiceLocator locator) throws Exception {
        StringBuffer res = new StringBuffer();
        JadeAttributionService attService = locator.getAttributionService();
        JadeAttribution[] atts = attService.findAllAttributionsForIdRole(idRole);
        for (int i = 0; i < atts.length; i++) {
            res.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
            res.append(atts[i].getIdElement());
            res.append(" - ");
            res.append(atts[i].getRightName());
            res.append("<br>");
        }
        return res.toString();
    }

    /**
     * Refuses to delete a user who still has any role link or group membership; otherwise it
     * deletes and goes back to the search page.
     */
    @Override
    protected String deleteAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception {
        String viewName = "";

        JadeAdminServiceLocator locatorBean = getServiceLocator();
        JadeUserService userService = locatorBean.getUserService();

        FXUserViewBean viewBean = new FXUserViewBean();
        JSPUtils.setBeanProperties(request, viewBean);

        // The id comes from selectedId and overrides whatever idUser setBeanProperties may have
        // set.
        viewBean.setIdUser(request.getParameter("selectedId"));

        // The search view is the default result; it is replaced only when the deletion fails.
        viewName = "/fx?userAction=fx.user.user.chercher";

        try {
            JadeRoleUserService roleUserService = locatorBean.getRoleUserService();
            JadeUserGroupService userGroupService = locatorBean.getUserGroupService();
            String[] roles = roleUserService.findAllIdRoleForIdUser(viewBean.getIdUser());
            String[] groupes = userGroupService.findAllIdGroupForIdUser(viewBean.getIdUser());
            // Example: one role and no groups gives nbLink 1, so the exception below is thrown and
            // the user is kept.
            int nbLink = roles.length + groupes.length;
            if (nbLink > 0) {
                throw new Exception("Cet utilisateur est lié à des groupes ou à des rôles, il ne peut plus être supprimé.");
            }
            userService.delete(viewBean.getIdUser(), getIdUserActing(session));
        } catch (Exception e) {

            // Reloads the user so the detail page can be shown again with blank password fields
            // and the group/role structure. A failure here is recorded on the bean, but the
            // original exception still decides the view.
            try {
                String idUser = request.getParameter("selectedId");
                JadeUser user = userService.load(idUser);
                FWVOUtil.copyProperties(user, viewBean);
                viewBean.setPassword("");
                viewBean.setConfirmPassword("");
                viewBean.setStructure(getUserStructure(idUser));
            } catch (Exception e2) {
                populateException(viewBean, e2);
            }

            viewName = handleDetailException(viewBean, e, session, request, response);
        }
        request.setAttribute("viewBean", viewBean);
        return viewName;
    }

    /**
     * Lets the logged-in user change their own password after proving the old one. Whatever the
     * outcome, it returns the same form and reports the result through the bean's message and
     * msgType.
     */
    private String doPasswordUpdate(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController, FWAction action) {

        // The user is taken from the "objSession" session attribute, not from a request parameter,
        // so this path changes only the caller's own password.
        BSession currentSession = (BSession) session.getAttribute("objSession");
        JadeUser currentUser = currentSession.getUserInfo();

        FXUserViewBean viewBean = new FXUserViewBean();
        String userActing = currentUser.getIdUser();

        String viewName = resolver.getBaseNameWithoutClassPart(request, session, action);
        // The view name is the same on success and failure; the page tells them apart by msgType.
        viewName = viewName + "user_upd_pwd.jsp?_method=upd&_valid=error";
        try {
            JSPUtils.setBeanProperties(request, viewBean);

            String password = viewBean.getPassword();
            String confPass = viewBean.getConfirmPassword();
            // Only equality is checked here; unlike addAction, blank values are not rejected
            // before the comparison.
            if (!password.equals(confPass)) {
                throw new Exception("Le mot de passe et sa confirmation ne sont pas identiques");
            }

            // on va verifier la validite du mot de passe en testant s'il est valide
            // en faisant une connection
            // si non, exception
            String oldPwd = request.getParameter("oldPassword");
            BSession aNewSession = new BSession("FX");
            // The new session serves only as a check of the old password; it is not stored
            // anywhere in this method.
            aNewSession.connect(userActing, oldPwd);
            // si mdp ko, l'exception a leve la creation de la session et on sort
            // si on continue, la creation de session a abouti

            currentUser.setPassword(password);

            JadeAdminServiceLocator locatorBean = getServiceLocator();
            JadeUserService userService = locatorBean.getUserService();
            // The session user is passed both as the user to update and as the acting user.
            userService.update(currentUser, userActing);

            viewBean.setMessage("Mot de passe modifié avec succès");
            viewBean.setMsgType("OK");

        } catch (Exception e) {
            // A wrong old password, a mismatch or a failed update all end here, and the stored
            // password is left unchanged.
            populateException(viewBean, e);
        }

        try {
            // The bean is refilled from the session user whatever the outcome; a copy failure is
            // only logged so the page still renders.
            FWVOUtil.copyProperties(currentUser, viewBean);
        } catch (Exception e) {
            JadeLogger.warn(this, e);
        }

        request.removeAttribute("viewBean");
        request.setAttribute("viewBean", viewBean);

        return viewName;

    }

    /**
     * Prepares the password form from the session user, with an empty message and msgType OK.
     */
    private String doShowUserPwdUpdate(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController, FWAction action) throws Exception {

        BSession currentSession = (BSession) session.getAttribute("objSession");

        JadeUser currentUser = currentSession.getUserInfo();
        FXUserViewBean vBean = new FXUserViewBean();
        FWVOUtil.copyProperties(currentUser, vBean);

        vBean.setMessage("");
        vBean.setMsgType("OK");

        request.removeAttribute("viewBean");
        request.setAttribute("viewBean", vBean);
        String viewName = resolver.getBaseNameWithoutClassPart(request, session, action);
        viewName = viewName + "user_upd_pwd.jsp?_method=upd&_valid=error";
        return viewName;

    }

    /*
     * (non-Javadoc)
     * 
     * @see brisaren.fx.common.application.handler.FXAbstractBaseHandler#findAction(javax.servlet.http.HttpSession,
     * javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse,
     * brisaren.framework.controller.FWController)
     */
    @Override
    protected String findAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception {

        String viewName = "";
        JadeAdminServiceLocator locatorBean = getServiceLocator();
        JadeUserService userService = locatorBean.getUserService();

        // Each filter parameter that is not empty becomes a "Like" criterion; absent and empty
        // parameters are both ignored.
        String crForVisa = request.getParameter("forVisa");
        String crForLastname = request.getParameter("forLastname");
        String crForFirstname = request.getParameter("forFirstname");

        FXUserListViewBean usersBean = new FXUserListViewBean();

        try {
            Map criteres = new HashMap();
            if (!JadeStringUtil.isEmpty(crForVisa)) {
                criteres.put("forVisaLike", crForVisa);
            }
            if (!JadeStringUtil.isEmpty(crForLastname)) {
                criteres.put("forLastnameLike", crForLastname);
            }
            if (!JadeStringUtil.isEmpty(crForFirstname)) {
                criteres.put("forFirstnameLike", crForFirstname);
            }
            JadeUser[] users;
            // With no criteria all users are loaded. Example: only forVisa set gives a map of size
            // 1, so findUsersForCritere is called instead.
            if (criteres.size() == 0) {
                users = userService.findAllUsers();
            } else {
                users = userService.findUsersForCritere(criteres);
            }
            // Parallel arrays share one index per user; the four text columns pass through
            // toNotNullString while the ids are copied as they are.
            String[] lastNames = new String[users.length];
            String[] firstNames = new String[users.length];
            String[] emails = new String[users.length];
            String[] ids = new String[users.length];
            String[] visas = new String[users.length];
            for (int i = 0; i < users.length; i++) {
                ids[i] = users[i].getIdUser();
                lastNames[i] = JadeStringUtil.toNotNullString(users[i].getLastname());
                firstNames[i] = JadeStringUtil.toNotNullString(users[i].getFirstname());
                visas[i] = JadeStringUtil.toNotNullString(users[i].getVisa());
                emails[i] = JadeStringUtil.toNotNullString(users[i].getEmail());
            }
            usersBean.setIds(ids);
            usersBean.setLastNames(lastNames);
            usersBean.setFirstNames(firstNames);
            usersBean.setVisas(visas);
            usersBean.setEmails(emails);
            usersBean.setMsgType("OK");
        } catch (Exception e) {
            // A failed search is recorded on the list bean, which is still stored and sent to the
            // list page.
            populateException(usersBean, e);
        }
        request.setAttribute("viewBean", usersBean);
        // This method is not given an FWAction, so one is rebuilt from the request to resolve the
        // base view name.
        FWAction action = new FWRequestActionAdapter().adapt(request);
        viewName = resolver.getBaseNameWithoutClassPart(request, session, action);
        viewName = viewName + "user_rcListe.jsp";
        return viewName;
    }

    /**
     * The single place that chooses the structure format for the detail page; the read,
     * delete-failure and update-failure paths all use the HTML form.
     */
    private String getUserStructure(String userId) {
        return getUserStructureAsHtml(userId);
    }

    /**
     * Emits one "d.add(id,parent,'label');" line per node, nesting each group's roles and their
     * attributions under it, then the direct roles with their attributions. Ids run from 1 in
     * output order, and parent 0 marks a top-level node. Example: group G with role R holding one
     * attribution gives d.add(1,0,'Groupe G'), d.add(2,1,'Rôle R') and d.add(3,2,'E - N'). Labels
     * are inserted between single quotes as they are.
     */
    protected String getUserStructureAsDestroyDropScript(String userId) {
        StringBuffer res = new StringBuffer();
        int unique = 1;
        Map criteres = null;
        try {
            // Unlike the other structure builders, this one takes its locator from
            // JadeAdminServiceLocatorProvider rather than getServiceLocator().
            JadeAdminServiceLocator locator = JadeAdminServiceLocatorProvider.getInstance().getServiceLocator();
            JadeUserGroupService userGroupService = locator.getUserGroupService();
            String[] groups = userGroupService.findAllIdGroupForIdUser(userId);
            JadeRoleGroupService roleGroupService = locator.getRoleGroupService();
            int groupParent = 0;
            int roleParent = 0;
            for (int i = 0; i < groups.length; i++) {
                // The group's id is captured before unique is incremented, so its roles can point
                // at it as their parent.
                groupParent = unique;
                res.append("d.add(");
                res.append(unique++);
                res.append(",0,'Groupe ");
                res.append(groups[i]);
                res.append("');\n");
                criteres = new HashMap();
                criteres.put("forIdGroup", groups[i]);
                JadeRoleGroup[] rolesForGroup = roleGroupService.findForCriteres(criteres);
                for (int j = 0; j < rolesForGroup.length; j++) {
                    // The role's own id becomes the parent of the attribution lines that follow
                    // it.
                    roleParent = unique;
                    res.append("d.add(");
                    res.append(unique++);
                    res.append(',');
                    res.append(groupParent);
                    res.append(",'Rôle ");
                    res.append(rolesForGroup[j].getIdRole());
                    res.append("');\n");
                    String idRole = rolesForGroup[j].getIdRole();
                    JadeAttributionService attService = locator.getAttributionService();
                    JadeAttribution[] atts = attService.findAllAttributionsForIdRole(idRole);
                    for (int k = 0; k < atts.length; k++) {
                        res.append("d.add(");
                        res.append(unique++);
                        res.append(',');
                        res.append(roleParent);
                        res.append(",'");
                        res.append(atts[k].getIdElement());
                        res.append(" - ");
                        res.append(atts[k].getRightName());
                        res.append("');\n");
                    }
                }
            }
            // Direct roles come after the groups and are top-level, with parent 0; numbering
            // continues from where the groups stopped.
            JadeRoleUserService roleUserService = locator.getRoleUserService();
            criteres = new HashMap();
            criteres.put("forIdUser", userId);
            JadeRoleUser[] roleUsers = roleUserService.findForCriteres(criteres);
            for (int i = 0; i < roleUsers.length; i++) {
                roleParent = unique;
                res.append("d.add(");
                res.append(unique++);
                res.append(",0,'Rôle ");
                res.append(roleUsers[i].getIdRole());
                res.append("');\n");
                String idRole = roleUsers[i].getIdRole();
                JadeAttributionService attService = locator.getAttributionService();
                JadeAttribution[] atts = attService.findAllAttributionsForIdRole(idRole);
                for (int k = 0; k < atts.length; k++) {
                    res.append("d.add(");
                    res.append(unique++);
                    res.append(',');
                    res.append(roleParent);
                    res.append(",'");
                    res.append(atts[k].getIdElement());
                    res.append(" - ");
                    res.append(atts[k].getRightName());
                    res.append("');\n");
                }
            }

        } catch (Exception e) {
            JadeLogger.warn(this, e);
            // Any failure discards the partial script and returns "?" in its place.
            return "?";
        }
        return res.toString();
    }

    /**
     * Builds HTML that lists each group with a link to its display page, and each of the group's
     * roles with role and attribution-search links followed by its attributions. Then comes a rule
     * and the roles linked to the user directly. Any exception replaces the whole result with "?".
     */
    private String getUserStructureAsHtml(String userId) {
        StringBuffer res = new StringBuffer();
        Map criteres = null;
        // A TreeSet, so identical trimmed attribution blocks are stored once, in sorted order.
        Set attributionSet = new TreeSet();
        try {
            JadeAdminServiceLocator locator = getServiceLocator();
            JadeUserGroupService userGroupService = locator.getUserGroupService();
            String[] groups = userGroupService.findAllIdGroupForIdUser(userId);
            JadeRoleGroupService roleGroupService = locator.getRoleGroupService();
            for (int i = 0; i < groups.length; i++) {
                // The group id is placed raw both in the link's selectedId and as the link text.
                res.append("<br>&nbsp;&nbsp;Groupe <a href='fx?userAction=fx.user.group.afficher&selectedId=");
                res.append(groups[i]);
                res.append("'>");
                res.append(groups[i]);
                res.append("</a><br>");
                criteres = new HashMap();
                criteres.put("forIdGroup", groups[i]);
                JadeRoleGroup[] rolesForGroup = roleGroupService.findForCriteres(criteres);
                for (int j = 0; j < rolesForGroup.length; j++) {
                    res.append("&nbsp;&nbsp;&nbsp;&nbsp;Rôle <a href='fx?userAction=fx.gsc.role.afficher&selectedId=");
                    res.append(rolesForGroup[j].getIdRole());
                    res.append("'>");
                    res.append(rolesForGroup[j].getIdRole());
                    res.append("</a> ");
                    res.append("[<a href='fx?userAction=fx.gsc.attribution.chercher&selectedId=");
                    res.append(rolesForGroup[j].getIdRole());
                    res.append("'>att</a>]<br>");
                    String atts = attributionForRoleHtml(rolesForGroup[j].getIdRole(), locator);
                    res.append(atts);
                    attributionSet.add(atts.trim());
                }
            }
            // The rule is written even when the user has no groups, separating group-derived roles
            // from direct ones.
            res.append("<hr>");
            JadeRoleUserService roleUserService = locator.getRoleUserService();
            criteres = new HashMap();
            criteres.put("forIdUser", userId);
            JadeRoleUser[] roleUsers = roleUserService.findForCriteres(criteres);
            for (int i = 0; i < roleUsers.length; i++) {
                res.append("<br>&nbsp;&nbsp;Rôle <a href='fx?userAction=fx.gsc.role.afficher&selectedId=");
                res.append(roleUsers[i].getIdRole());
                res.append("'>");
                res.append(roleUsers[i].getIdRole());
                res.append("</a> ");
                res.append("[<a href='fx?userAction=fx.gsc.attribution.chercher&selectedId=");
                res.append(roleUsers[i].getIdRole());
                res.append("'>att</a>]<br>");
                String atts = attributionForRoleHtml(roleUsers[i].getIdRole(), locator);
                res.append(atts);
                attributionSet.add(atts.trim());
            }
        } catch (Exception e) {
            JadeLogger.warn(this, e);
            return "?";
        }
        return res.toString();
    }

    /**
     * Plain-text form of the same structure: groups indented two spaces, their roles four, and
     * attributions six from attributionForRole. Direct roles follow at two spaces, and a failure
     * returns "?".
     */
    protected String getUserStructureAsText(String userId) {
        StringBuffer res = new StringBuffer();
        Map criteres = null;
        try {
            JadeAdminServiceLocator locator = getServiceLocator();
            JadeUserGroupService userGroupService = locator.getUserGroupService();
            String[] groups = userGroupService.findAllIdGroupForIdUser(userId);
            JadeRoleGroupService roleGroupService = locator.getRoleGroupService();
            for (int i = 0; i < groups.length; i++) {
                res.append("\n  Groupe ");
                res.append(groups[i]);
                res.append('\n');
                criteres = new HashMap();
                criteres.put("forIdGroup", groups[i]);
                JadeRoleGroup[] rolesForGroup = roleGroupService.findForCriteres(criteres);
                for (int j = 0; j < rolesForGroup.length; j++) {
                    res.append("    Rôle ");
                    res.append(rolesForGroup[j].getIdRole());
                    res.append('\n');
                    res.append(attributionForRole(rolesForGroup[j].getIdRole(), locator));
                }
            }
            JadeRoleUserService roleUserService = locator.getRoleUserService();
            criteres = new HashMap();
            criteres.put("forIdUser", userId);
            JadeRoleUser[] roleUsers = roleUserService.findForCriteres(criteres);
            for (int i = 0; i < roleUsers.length; i++) {
                res.append("\n  Rôle ");
                res.append(roleUsers[i].getIdRole());
                res.append('\n');
                res.append(attributionForRole(roleUsers[i].getIdRole(), locator));
            }
        } catch (Exception e) {
            JadeLogger.warn(this, e);
            return "?";
        }
        return res.toString();
    }

    @Override
    protected String readAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception {
        String viewName = "";

        FXUserViewBean bean = new FXUserViewBean();
        // _method=ADD, in any case, yields a blank form without any service call; any other value,
        // or none, loads the user named by selectedId.
        String method = request.getParameter("_method");
        if ((method != null) && method.equalsIgnoreCase("ADD")) {
            bean.setVisa("");
            bean.setOldVisa("");
            bean.setLastname("");
            bean.setFirstname("");
            bean.setEmail("");
            bean.setPassword("");
            bean.setConfirmPassword("");
            bean.setMsgType("OK");
        } else {
            JadeAdminServiceLocator locatorBean = getServiceLocator();
            JadeUserService userService = locatorBean.getUserService();

            try {
                String idUser = request.getParameter("selectedId");
                JadeUser user = userService.load(idUser);
                FWVOUtil.copyProperties(user, bean);
                // oldVisa keeps the loaded visa so updateAction can tell whether the visa changed
                // and check uniqueness only then.
                bean.setOldVisa(user.getVisa());
                // The password fields are blanked so the stored password is not sent to the form.
                bean.setPassword("");
                bean.setConfirmPassword("");
                bean.setStructure(getUserStructure(idUser));
                try {
                    // The visa-edit permission comes from the FX application. Any failure,
                    // including a cast failure, falls back to false without failing the read.
                    FXApplication app = (FXApplication) BrisarenServer.getCurrentSystem().getApplication("FX");
                    bean.setVisaUpdateAllowed(app.hasVisaUpdateAllowed());
                } catch (Exception e) {
                    bean.setVisaUpdateAllowed(false);
                }
                bean.setMsgType("OK");
            } catch (Exception e) {
                // A failed load is reported on the bean, and the detail JSP is still returned.
                populateException(bean, e);
            }
        }

        request.removeAttribute("viewBean");
        request.setAttribute("viewBean", bean);
        FWAction action = new FWRequestActionAdapter().adapt(request);
        viewName = resolver.getBaseNameWithoutClassPart(request, session, action);
        viewName = viewName + "user_de.jsp";
        return viewName;
    }

    /**
     * Saves the edited user and redirects to its display page; on failure it returns the form with
     * the structure rebuilt.
     */
    @Override
    protected String updateAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception {
        String viewName = "";

        JadeAdminServiceLocator locatorBean = getServiceLocator();
        JadeUserService userService = locatorBean.getUserService();

        FXUserViewBean viewBean = new FXUserViewBean();

        JadeUser user = new JadeUser();
        try {
            JSPUtils.setBeanProperties(request, viewBean);
            // Uniqueness is checked only for a changed visa, since an unchanged one would find the
            // user itself.
            if (!viewBean.getVisa().equals(viewBean.getOldVisa())) {
                String visaAllReadyExist = userService.findIdUserForVisa(viewBean.getVisa());
                System.out.println("[" + visaAllReadyExist + "]");
                if (!JadeStringUtil.isEmpty(visaAllReadyExist)) {
                    throw new Exception("Ce visa existe déjà.");
                }
            }

            FWVOUtil.copyProperties(viewBean, user);
            String password = viewBean.getPassword();
            String confPass = viewBean.getConfirmPassword();
            // A mismatch is rejected. Two blank fields count as equal and continue to the
            // keep-password step below.
            if (!password.equals(confPass)) {
                throw new Exception("Le mot de passe et sa confirmation en sont pas identiques");
            }
            // A blank password means keep the current one: it is read from the stored user and
            // placed on the value object before update.
            if (JadeStringUtil.isBlank(password)) {
                JadeUser storedUser = userService.load(user.getIdUser());
                user.setPassword(storedUser.getPassword());
            }
            String userActing = getIdUserActing(session);
            userService.update(user, userActing);
            // As in addAction, the bean is rebuilt from the saved user, so the password fields
            // typed on the form do not go back.
            viewBean = new FXUserViewBean();
            FWVOUtil.copyProperties(user, viewBean);
            viewBean.setMsgType("OK");
            viewName = "/fx?userAction=fx.user.user.afficher&_method=&selectedId=" + user.getIdUser();
        } catch (Exception e) {
            // Rebuilds the group/role structure so the redisplayed form shows it again next to the
            // submitted values.
            viewBean.setStructure(getUserStructure(user.getIdUser()));
            viewName = handleDetailException(viewBean, e, session, request, response);
        }

        request.setAttribute("viewBean", viewBean);
        return viewName;
    }
}
