/*
 * Handles the servlet actions for attributions, which tie a role and an element to a set of
 * rights. Add and update turn the request parameters named "rightParam<idRight>" into
 * JadeAttribution records, substitute one "NONE" record when no right is ticked, and redirect to
 * the search action for that role. On failure they reload all rights and role ids into the bean so
 * the form can be shown again. Find groups attribution rows into one list bean per element-role
 * pair. Read either prepares an empty add form or loads the rights of one pair together with the
 * rights it lacks. Every action stores its bean under the "viewBean" request attribute.
 */
package brisaren.fx.gsc.application.handler;

import brisaren.framework.controller.FWAction;
import brisaren.framework.controller.FWController;
import brisaren.framework.controller.FWRequestActionAdapter;
import brisaren.framework.servlets.FWServlet;
import brisaren.fx.common.application.handler.FXAbstractBaseHandler;
import brisaren.fx.gsc.client.bean.FXAttributionListViewBean;
import brisaren.fx.gsc.client.bean.FXAttributionViewBean;
import brisaren.jade.admin.JadeAdminServiceLocator;
import brisaren.jade.admin.gsc.bean.JadeAttribution;
import brisaren.jade.admin.gsc.bean.JadeRight;
import brisaren.jade.admin.gsc.bean.JadeRole;
import brisaren.jade.admin.gsc.service.JadeAttributionService;
import brisaren.jade.admin.gsc.service.JadeRightService;
import brisaren.jade.admin.gsc.service.JadeRoleService;
import brisaren.jade.client.util.JadeStringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * <p>
 * Classe de gestion des attributions
 * </p>
 * 
 */
public final class FXAttributionActionHandler extends FXAbstractBaseHandler {

    /**
     * Keeps the servlet in the field inherited from FXAbstractBaseHandler.
     */
    public FXAttributionActionHandler(FWServlet aServlet) {
        servlet = aServlet;
    }

    @Override
    protected String addAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception {
        // Replaced by the redirect URL on success, or by the view that handleDetailException picks
        // on failure.
        String viewName = "";
        FXAttributionViewBean bean = new FXAttributionViewBean();
        JadeAdminServiceLocator locator = getServiceLocator();
        JadeAttributionService attService = locator.getAttributionService();
        Collection attributions = new ArrayList();

        String idElement = request.getParameter("idElement");
        String idRole = request.getParameter("idRole");

        bean.setIdElement(idElement);
        bean.setIdRole(idRole);

        // Only parameter names are used and their values are ignored, so a ticked box counts by
        // being present; for example "rightParam42" becomes a record for right "42".
        Enumeration params = request.getParameterNames();
        while (params.hasMoreElements()) {
            String paramName = (String) params.nextElement();
            if (paramName.startsWith("rightParam")) {
                String idRight = paramName.substring("rightParam".length());
                JadeAttribution attribution = new JadeAttribution();
                attribution.setIdElement(idElement);
                attribution.setIdRole(idRole);
                attribution.setIdRight(idRight);
                attributions.add(attribution);
            }
        }

        bean.setMsgType("OK");
        try {
            // An empty selection still stores the pair through a single "NONE" right; readAction
            // filters that marker back out.
            if (attributions.size() == 0) {
                // no right : put NONE
                JadeAttribution attribution = new JadeAttribution();
                attribution.setIdElement(idElement);
                attribution.setIdRole(idRole);
                attribution.setIdRight("NONE");
                attributions.add(attribution);
            }

            // The acting user comes from the HTTP session, and all records for the pair go to the
            // service in one call.
            attService
                    .create((JadeAttribution[]) attributions.toArray(new JadeAttribution[attributions.size()]), getIdUserActing(session));
            // Redirects to the search action, passing the role id as selectedId.
            viewName = "/fx?userAction=fx.gsc.attribution.chercher&selectedId=" + bean.getIdRole();
        } catch (Exception e) {
            // After the error view is chosen, the lists the add form needs are refilled so the
            // user can correct the entry and resubmit.
            viewName = this.handleDetailException(bean, e, session, request, response);

            locator = getServiceLocator();
            JadeRightService rightService = locator.getRightService();
            // rightNames[i] and idRights[i] describe the same right, because both arrays are
            // filled in step with allRights.
            JadeRight[] allRights = rightService.findAllRights();
            String[] rightNames = new String[allRights.length];
            String[] idRights = new String[allRights.length];
            for (int i = 0; i < allRights.length; i++) {
                rightNames[i] = allRights[i].getName();
                idRights[i] = allRights[i].getIdRight();
            }
            bean.setIdOtherRights(idRights);
            bean.setOtherRightNames(rightNames);

            JadeRoleService roleService = locator.getRoleService();
            JadeRole[] roles = roleService.findAllRoles();
            String[] roleIds = new String[roles.length];
            for (int i = 0; i < roles.length; i++) {
                roleIds[i] = roles[i].getIdRole();
            }
            bean.setAllRoleIds(roleIds);
        }

        // The bean is put on the request in both the success and the failure case.
        request.setAttribute("viewBean", bean);
        return viewName;
    }

    @Override
    protected String deleteAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception {
        String viewName = "";
        FXAttributionViewBean bean = new FXAttributionViewBean();
        JadeAdminServiceLocator locator = getServiceLocator();
        JadeAttributionService attService = locator.getAttributionService();

        String idElement = request.getParameter("idElement");
        String idRole = request.getParameter("idRole");

        bean.setIdElement(idElement);
        bean.setIdRole(idRole);

        bean.setMsgType("OK");
        try {
            // No right parameters are read here; the service is asked to remove every attribution
            // of this element and role.
            attService.deleteAllAttributionsFor(idElement, idRole, getIdUserActing(session));
            viewName = "/fx?userAction=fx.gsc.attribution.chercher&selectedId=" + bean.getIdRole();
        } catch (Exception e) {
            viewName = this.handleDetailException(bean, e, session, request, response);
        }

        request.setAttribute("viewBean", bean);
        return viewName;
    }

    @Override
    protected String findAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception {

        String viewName = "";
        FXAttributionListViewBean bean = new FXAttributionListViewBean();
        JadeAdminServiceLocator locator = getServiceLocator();
        JadeAttributionService service = locator.getAttributionService();
        try {
            JadeAttribution[] atts = null;
            String forRole = request.getParameter("forRole");
            String forElement = request.getParameter("forElement");
            // Blank filters are skipped, so a request with neither forRole nor forElement falls
            // through to findAllAttributions.
            Map criteres = new HashMap();
            if (!JadeStringUtil.isBlank(forRole)) {
                criteres.put("forIdRoleLike", forRole);
            }
            if (!JadeStringUtil.isBlank(forElement)) {
                criteres.put("forIdElementLike", forElement);
            }
            if (criteres.size() == 0) {
                atts = service.findAllAttributions();
            } else {
                atts = service.findAllAttributionsForCriteres(criteres);
            }
            Collection attCol = new ArrayList();
            Collection rights = new ArrayList();
            // Consecutive rows that share the key "idElement-idRole" are merged into one bean, and
            // a new bean starts whenever the key changes. For example, rows (E1,R1,a), (E1,R1,b),
            // (E2,R1,c) give E1-R1 with [a,b] and E2-R1 with [c].
            String oldElement = "";
            FXAttributionViewBean att = null;
            for (int i = 0; i < atts.length; i++) {
                if (!oldElement.equals(atts[i].getIdElement() + "-" + atts[i].getIdRole())) {
                    // Closes the previous bean by giving it the names collected so far, then
                    // starts a fresh list for the new pair.
                    if (att != null) {
                        att.setRightNames((String[]) rights.toArray(new String[rights.size()]));
                        rights = new ArrayList();
                    }
                    oldElement = atts[i].getIdElement() + "-" + atts[i].getIdRole();
                    att = new FXAttributionViewBean();
                    att.setIdElement(atts[i].getIdElement());
                    att.setIdRole(atts[i].getIdRole());
                    attCol.add(att);
                }
                rights.add(atts[i].getRightName());
            }
            // The last bean is closed after the loop; with no rows at all, setAttributions is not
            // called.
            if (att != null) {
                att.setRightNames((String[]) rights.toArray(new String[rights.size()]));
                bean.setAttributions((FXAttributionViewBean[]) attCol.toArray(new FXAttributionViewBean[attCol.size()]));
            }
            bean.setMsgType("OK");
        } catch (Exception e) {
            // A failure is recorded on the bean, and the list view is still resolved and returned.
            populateException(bean, e);
        }
        request.setAttribute("viewBean", bean);
        FWAction action = new FWRequestActionAdapter().adapt(request);
        // The view name is the resolver's base name for this action with "_rcListe.jsp" appended.
        viewName = resolver.getBaseName(request, session, action);
        viewName = viewName + "_rcListe.jsp";
        return viewName;
    }

    @Override
    protected String readAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception {
        FXAttributionViewBean bean = new FXAttributionViewBean();
        // When _method is "ADD" (in any case), an empty form is prepared with all rights offered
        // and all role ids listed; otherwise the rights of an existing pair are loaded.
        String method = request.getParameter("_method");

        JadeAdminServiceLocator locator = getServiceLocator();
        JadeRightService rightService = locator.getRightService();
        // Loaded outside any try block and before the branch, so a failure here leaves readAction
        // as an exception rather than being recorded on the bean.
        JadeRight[] allRights = rightService.findAllRights();

        bean.setMsgType("OK");
        if (method != null && method.equalsIgnoreCase("ADD")) {
            String[] rightNames = new String[allRights.length];
            String[] idRights = new String[allRights.length];
            for (int i = 0; i < allRights.length; i++) {
                rightNames[i] = allRights[i].getName();
                idRights[i] = allRights[i].getIdRight();
            }
            bean.setIdOtherRights(idRights);
            bean.setOtherRightNames(rightNames);

            JadeRoleService roleService = locator.getRoleService();
            JadeRole[] roles = roleService.findAllRoles();
            String[] roleIds = new String[roles.length];
            for (int i = 0; i < roles.length; i++) {
                roleIds[i] = roles[i].getIdRole();
            }
            bean.setAllRoleIds(roleIds);

        } else {

            JadeAttributionService service = locator.getAttributionService();
            try {
                JadeRight[] rights;
                String idRole = request.getParameter("idRole");
                String idElement = request.getParameter("idElement");
                rights = service.findRightsFor(idRole, idElement);
                String[] rightNames = new String[rights.length];
                String[] idRights = new String[rights.length];
                // Collects the granted right ids so the second loop can offer only the rights the
                // pair does not hold yet.
                Set idRightSet = new HashSet();
                for (int i = 0; i < rights.length; i++) {
                    // A "NONE" entry, which add and update store when no right is ticked, sets
                    // rightNames to null so the bean's right names are not set below; its idRights
                    // slot stays null.
                    if (!"NONE".equals(rights[i].getIdRight())) {
                        rightNames[i] = rights[i].getName();
                        idRights[i] = rights[i].getIdRight();
                        idRightSet.add(rights[i].getIdRight());
                    } else {
                        rightNames = null;
                    }
                }

                Collection otherRightNames = new ArrayList();
                Collection idOtherRights = new ArrayList();
                // The rights offered are all rights minus "NONE" and those already granted; for
                // example, all {A,B,C,NONE} with B granted offers A and C.
                for (int i = 0; i < allRights.length; i++) {
                    if (!"NONE".equals(allRights[i].getIdRight())) {
                        if (!idRightSet.contains(allRights[i].getIdRight())) {
                            otherRightNames.add(allRights[i].getName());
                            idOtherRights.add(allRights[i].getIdRight());
                        }
                    }
                }
                bean.setIdOtherRights((String[]) idOtherRights.toArray(new String[idOtherRights.size()]));
                bean.setOtherRightNames((String[]) otherRightNames.toArray(new String[otherRightNames.size()]));

                if (rightNames != null) {
                    bean.setRightNames(rightNames);
                }
                // idRights is set in every case and stays parallel with the rights returned for
                // the pair.
                bean.setIdRights(idRights);
                bean.setIdElement(idElement);
                bean.setIdRole(idRole);
            } catch (Exception e) {
                // A lookup failure is recorded on the bean, and the detail view is still returned.
                populateException(bean, e);
            }
        }
        request.setAttribute("viewBean", bean);
        FWAction action = new FWRequestActionAdapter().adapt(request);
        String viewName = resolver.getBaseName(request, session, action);
        // The detail view is the resolver's base name with "_de.jsp" appended.
        viewName = viewName + "_de.jsp";

        return viewName;
    }

    @Override
    protected String updateAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception {
        String viewName = "";
        FXAttributionViewBean bean = new FXAttributionViewBean();
        JadeAdminServiceLocator locator = getServiceLocator();
        JadeAttributionService attService = locator.getAttributionService();
        Collection attributions = new ArrayList();

        String idElement = request.getParameter("idElement");
        String idRole = request.getParameter("idRole");

        bean.setIdElement(idElement);
        bean.setIdRole(idRole);

        // Parses the form the same way addAction does: each "rightParam<idRight>" parameter name
        // gives one record, and its value is ignored.
        Enumeration params = request.getParameterNames();
        while (params.hasMoreElements()) {
            String paramName = (String) params.nextElement();
            if (paramName.startsWith("rightParam")) {
                String idRight = paramName.substring("rightParam".length());
                JadeAttribution attribution = new JadeAttribution();
                attribution.setIdElement(idElement);
                attribution.setIdRole(idRole);
                attribution.setIdRight(idRight);
                attributions.add(attribution);
            }
        }

        bean.setMsgType("OK");
        try {
            // With nothing ticked, the pair is saved with the single "NONE" right, as in
            // addAction.
            if (attributions.size() == 0) {
                // no right : put NONE
                JadeAttribution attribution = new JadeAttribution();
                attribution.setIdElement(idElement);
                attribution.setIdRole(idRole);
                attribution.setIdRight("NONE");
                attributions.add(attribution);
            }
            // The full new set of rights for the pair goes to the service's update call,
            // attributed to the acting user from the session.
            attService
                    .update((JadeAttribution[]) attributions.toArray(new JadeAttribution[attributions.size()]), getIdUserActing(session));
            // Redirects with the role id taken straight from the request parameter, which is the
            // same value the bean holds.
            viewName = "/fx?userAction=fx.gsc.attribution.chercher&selectedId=" + idRole;
        } catch (Exception e) {
            viewName = this.handleDetailException(bean, e, session, request, response);
            viewName = this.handleDetailException(bean, e, session, request, response);

            // The rights and role ids are refilled as in addAction so the form can be shown again
            // after the error.
            locator = getServiceLocator();
            JadeRightService rightService = locator.getRightService();
            JadeRight[] allRights = rightService.findAllRights();
            String[] rightNames = new String[allRights.length];
            String[] idRights = new String[allRights.length];
            for (int i = 0; i < allRights.length; i++) {
                rightNames[i] = allRights[i].getName();
                idRights[i] = allRights[i].getIdRight();
            }
            bean.setIdOtherRights(idRights);
            bean.setOtherRightNames(rightNames);

            JadeRoleService roleService = locator.getRoleService();
            JadeRole[] roles = roleService.findAllRoles();
            String[] roleIds = new String[roles.length];
            for (int i = 0; i < roles.length; i++) {
                roleIds[i] = roles[i].getIdRole();
            }
            bean.setAllRoleIds(roleIds);
        }

        // The bean is put on the request whether the update succeeded or not.
        request.setAttribute("viewBean", bean);
        return viewName;
    }

}
