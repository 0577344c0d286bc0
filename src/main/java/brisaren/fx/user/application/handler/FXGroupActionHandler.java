package brisaren.fx.user.application.handler;

import brisaren.framework.controller.FWAction;
import brisaren.framework.controller.FWController;
import brisaren.framework.controller.FWRequestActionAdapter;
import brisaren.framework.servlets.FWServlet;
import brisaren.framework.voloader.FWVOUtil;
import brisaren.fx.common.application.handler.FXAbstractBaseHandler;
import brisaren.fx.user.client.bean.FXGroupListViewBean;
import brisaren.fx.user.client.bean.FXGroupViewBean;
import brisaren.globall.http.JSPUtils;
import brisaren.globall.util.JACalendar;
import brisaren.jade.admin.JadeAdminServiceLocator;
import brisaren.jade.admin.gsc.bean.JadeRoleGroup;
import brisaren.jade.admin.gsc.service.JadeRoleGroupService;
import brisaren.jade.admin.user.bean.JadeGroup;
import brisaren.jade.admin.user.service.JadeGroupService;
import brisaren.jade.admin.user.service.JadeUserGroupService;
import brisaren.jade.client.util.JadeStringUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Gestion des actions sur les groupes (ajout, suppression, recherche, lecture, mise à jour).
 */
public final class FXGroupActionHandler extends FXAbstractBaseHandler {
	/**
	 * Constructor for FXGroupActionHandler.
	 * @param servlet
	 */
	public FXGroupActionHandler(FWServlet servlet) {
		super();
		this.servlet = servlet;
	}

	/**
	 * Crée un groupe et, si demandé, lui copie les rôles d'un autre groupe.
	 * @return java.lang.String
	 * @param session
	 *            javax.servlet.http.HttpSession
	 * @param request
	 *            javax.servlet.http.HttpServletRequest
	 * @param response
	 *            javax.servlet.http.HttpServletResponse
	 * @param mainController
	 *            brisaren.framework.controller.FWController
	 */
	@Override
	protected String addAction(
		HttpSession session,
		HttpServletRequest request,
		HttpServletResponse response,
		FWController mainController)
		throws Exception {

		boolean groupCreated = false;
		String viewName = "";
		JadeAdminServiceLocator locatorBean = getServiceLocator();
		JadeGroupService groupService = locatorBean.getGroupService();

		// création bean de vue
		FXGroupViewBean viewBean = new FXGroupViewBean();
		// création autres beans de vue mais aussi repopulter si échec
		JSPUtils.setBeanProperties(request, viewBean);

		// retransformation
		JadeGroup group = new JadeGroup();
		FWVOUtil.copyProperties(viewBean, group);

		try {
			groupService.create(group, getIdUserActing(session));
			// This is set right after creation and before the role copy, so a failure while
			// copying roles still triggers the rollback below.
			groupCreated = true;

			// A fresh bean is filled from the stored group, so it carries the values as saved
			// rather than the raw form input.
			viewBean = new FXGroupViewBean();
			FWVOUtil.copyProperties(group, viewBean);
			viewBean.setMsgType("OK");
			// The one-argument URLEncoder.encode uses the platform default charset.
			viewName =
				"/fx?userAction=fx.user.group.afficher&_method=&selectedId="
					+ URLEncoder.encode(group.getIdGroup());

			// creation des roles que ce groupe aura en dur si toutefois le parametre 'memeDroitsQueGroupe' est
			// defini
			groupCreated = true;

			// memeDroitsQueGroupe holds the id of a source group. If it is missing or empty, no
			// roles are copied. If the source has no role links, the loop below does nothing.
			if (!JadeStringUtil.isEmpty(request.getParameter("memeDroitsQueGroupe"))) {

				Map roleCr = new HashMap();
				roleCr.put("forIdGroup", request.getParameter("memeDroitsQueGroupe"));

				JadeRoleGroupService roleGroupService = locatorBean.getRoleGroupService();
				JadeRoleGroup roleGroup[] = roleGroupService.findForCriteres(roleCr);
				for (int i = 0; i < roleGroup.length; i++) {
					// Each loaded source link is reused as a template: it is re-pointed to the new
					// group, its start date is set to today, and it is created for the acting
					// user.
					roleGroup[i].setIdGroup(group.getIdGroup());
					roleGroup[i].setDateStart(JACalendar.todayJJsMMsAAAA());
					roleGroupService.create(roleGroup[i], getIdUserActing(session));
				}
			}

			request.setAttribute("viewBean", viewBean);
			response.sendRedirect(request.getContextPath() + viewName);
			// The redirect already answers the request, so no view name is returned.
			return null;
		} catch (Exception e) {
			// Any failure once the group exists, including a failed role copy or redirect, deletes
			// the group again so a failed add leaves no group behind. Copied role links are not
			// removed here.
			if (groupCreated) {
				// rollback manuel
				groupService.delete(group.getIdGroup(), getIdUserActing(session));
			}

			viewName = handleDetailException(viewBean, e, session, request, response);
		}

		request.setAttribute("viewBean", viewBean);
		return viewName;
	}

	/**
	 * Supprime un groupe s'il n'est lié à aucun utilisateur ni rôle.
	 *
	 * @return java.lang.String
	 * @param session
	 *            javax.servlet.http.HttpSession
	 * @param request
	 *            javax.servlet.http.HttpServletRequest
	 * @param response
	 *            javax.servlet.http.HttpServletResponse
	 * @param mainController
	 *            brisaren.framework.controller.FWController
	 */
	@Override
	protected String deleteAction(
		HttpSession session,
		HttpServletRequest request,
		HttpServletResponse response,
		FWController mainController)
		throws Exception {

		String viewName = "";

		JadeAdminServiceLocator locatorBean = getServiceLocator();
		JadeGroupService groupService = locatorBean.getGroupService();

		// création bean de vue
		FXGroupViewBean viewBean = new FXGroupViewBean();
		// création autres beans de vue mais aussi repopulter si échec
		JSPUtils.setBeanProperties(request, viewBean);

		viewBean.setIdGroup(request.getParameter("selectedId"));

		try {
			// vérifier que ce groupe ne soit pas relié à des rôles ou utilisateurs
			JadeRoleGroupService roleGroupService = locatorBean.getRoleGroupService();
			JadeUserGroupService userGroupService = locatorBean.getUserGroupService();
			String[] roles = roleGroupService.findAllIdRoleForIdGroup(viewBean.getIdGroup());
			String[] users = userGroupService.findAllIdUserForIdGroup(viewBean.getIdGroup());
			// A single remaining role link or user link is enough to refuse the deletion. The
			// exception goes through the same error path as a failed delete.
			int nbLink = roles.length + users.length;
			if (nbLink > 0) {
				throw new Exception(
					"Ce groupe est lié à des utilisateurs ou à des rôles, il ne peut plus être supprimé.");
			}

			// effacer
			groupService.delete(viewBean.getIdGroup(), getIdUserActing(session));

			// After a successful delete the user is sent back to the group search.
			viewName = "/fx?userAction=fx.user.group.chercher";
		} catch (Exception e) {
			// repopulter bean de vue
			JadeAdminServiceLocator locator = getServiceLocator();

			JadeGroupService grService = locator.getGroupService();

			JadeUserGroupService userGrService = locator.getUserGroupService();

			try {
				// On failure the group and its users are reloaded from selectedId so the detail
				// page can be shown again. A failure while reloading is recorded on the bean, and
				// the original error is still passed to handleDetailException.
				String idGroup = request.getParameter("selectedId");
				JadeGroup group = grService.load(idGroup);

				String userIds[] = userGrService.findAllIdUserForIdGroup(idGroup);
				viewBean.setIdGroup(group.getIdGroup());
				viewBean.setDescription(group.getDescription());
				viewBean.setIdUsers(userIds);
			} catch (Exception e2) {
				populateException(viewBean, e2);
			}

			viewName = handleDetailException(viewBean, e, session, request, response);
		}

		request.setAttribute("viewBean", viewBean);
		return viewName;
	}

	/**
	 * Recherche les groupes, éventuellement filtrés par identifiant.
	 *
	 * @return java.lang.String
	 * @param session
	 *            javax.servlet.http.HttpSession
	 * @param request
	 *            javax.servlet.http.HttpServletRequest
	 * @param response
	 *            javax.servlet.http.HttpServletResponse
	 * @param mainController
	 *            brisaren.framework.controller.FWController
	 */
	@Override
	protected String findAction(
		HttpSession session,
		HttpServletRequest request,
		HttpServletResponse response,
		FWController mainController)
		throws Exception {

		// préparer un bean de vue
		FXGroupListViewBean bean = new FXGroupListViewBean();

		// constitution de la liste selon paramètres
		try {
			JadeAdminServiceLocator locator = getServiceLocator();
			JadeGroupService grService = locator.getGroupService();

			String forGroupLike = request.getParameter("forGroupLike");

			JadeGroup[] groups = null;
			Map criteres = new HashMap();
			// A blank filter lists every group. Otherwise only ids matching forIdGroupLike are
			// returned.
			if (!JadeStringUtil.isBlank(forGroupLike)) {
				criteres.put("forIdGroupLike", forGroupLike);
				groups = grService.findForCriteres(criteres);
			} else {
				groups = grService.findAllGroups();
			}

			String[] ids = new String[groups.length];
			String[] descriptions = new String[groups.length];

			for (int i = 0; i < groups.length; i++) {
				// Null ids and descriptions become "" so the two parallel arrays never hold null
				// entries.
				ids[i] = (groups[i].getIdGroup() == null) ? "" : groups[i].getIdGroup();
				descriptions[i] = (groups[i].getDescription() == null) ? "" : groups[i].getDescription();
			}

			bean.setIds(ids);
			bean.setDescriptions(descriptions);

			bean.setMsgType("OK");

		} catch (Exception e) {
			// Errors are stored on the bean, and the list page is still rendered so it can display
			// them.
			populateException(bean, e);
		}

		request.setAttribute("viewBean", bean);

		FWAction action = new FWRequestActionAdapter().adapt(request);
		String viewName = resolver.getBaseNameWithoutClassPart(request, session, action);
		viewName += "group_rcListe.jsp";
		return viewName;

	}

	/**
	 * Charge un groupe pour affichage, ou prépare un bean vide en ajout.
	 *
	 * @return java.lang.String
	 * @param session
	 *            javax.servlet.http.HttpSession
	 * @param request
	 *            javax.servlet.http.HttpServletRequest
	 * @param response
	 *            javax.servlet.http.HttpServletResponse
	 * @param mainController
	 *            brisaren.framework.controller.FWController
	 */
	@Override
	protected String readAction(
		HttpSession session,
		HttpServletRequest request,
		HttpServletResponse response,
		FWController mainController)
		throws Exception {

		FXGroupViewBean bean = new FXGroupViewBean();
		String method = request.getParameter("_method");

		// ADD is matched case-insensitively. It builds an empty bean without calling any service,
		// and no id is set.
		if (method != null && method.equalsIgnoreCase("ADD")) { // cas spécifique en ajout
			bean.setDescription("");
			bean.setMsgType("OK");

		} else {
			// repopuler bean normalement
			JadeAdminServiceLocator locator = getServiceLocator();

			JadeGroupService grService = locator.getGroupService();
			JadeUserGroupService userGrService = locator.getUserGroupService();

			try {
				// A failed load or user lookup is recorded on the bean, and the detail page is
				// still returned.
				String idGroup = request.getParameter("selectedId");
				JadeGroup group = grService.load(idGroup);

				String userIds[] = userGrService.findAllIdUserForIdGroup(idGroup);
				bean.setIdGroup(group.getIdGroup());
				bean.setDescription(group.getDescription());
				bean.setIdUsers(userIds);
				bean.setMsgType("OK");

			} catch (Exception e) {
				populateException(bean, e);
			}
		}

		request.setAttribute("viewBean", bean);

		FWAction action = new FWRequestActionAdapter().adapt(request);
		String viewName = resolver.getBaseNameWithoutClassPart(request, session, action);
		viewName += "group_de.jsp";
		return viewName;
	}

	/**
	 * Met à jour un groupe.
	 *
	 * @return java.lang.String
	 * @param session
	 *            javax.servlet.http.HttpSession
	 * @param request
	 *            javax.servlet.http.HttpServletRequest
	 * @param response
	 *            javax.servlet.http.HttpServletResponse
	 * @param mainController
	 *            brisaren.framework.controller.FWController
	 */
	@Override
	protected String updateAction(
		HttpSession session,
		HttpServletRequest request,
		HttpServletResponse response,
		FWController mainController)
		throws Exception {

		String viewName = "";
		JadeAdminServiceLocator locatorBean = getServiceLocator();
		JadeGroupService groupService = locatorBean.getGroupService();

		// création bean de vue
		FXGroupViewBean viewBean = new FXGroupViewBean();
		// création autres beans de vue mais aussi repopulter si échec
		JSPUtils.setBeanProperties(request, viewBean);

		// l' id
		viewBean.setIdGroup(request.getParameter("selectedId"));

		// retransformation
		JadeGroup group = new JadeGroup();
		FWVOUtil.copyProperties(viewBean, group);

		try {
			groupService.update(group, getIdUserActing(session));

			// The bean is rebuilt from the group object that was passed to update, not from the
			// submitted form bean.
			viewBean = new FXGroupViewBean();
			FWVOUtil.copyProperties(group, viewBean);
			viewBean.setMsgType("OK");

			viewName = "/fx?userAction=fx.user.group.afficher&_method=";

		} catch (Exception e) {
			viewName = handleDetailException(viewBean, e, session, request, response);
		}

		request.setAttribute("viewBean", viewBean);
		return viewName;
	}
}
