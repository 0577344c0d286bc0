/*
 * Serves the web actions for user codes, the per-language label and code attached to a system
 * code: add, update, detail read, filtered list search, and the "chercher" entry that builds the
 * search page address. Each action builds a view bean and fills it either from the request or from
 * persistence entities bound to the BSession returned by getSession. It stores the bean as the
 * "viewBean" request attribute and returns the view path to forward to. Add and update reset the
 * current system's cache, then redirect to "chercher" with selectedId set to the system code id,
 * so the page reopens on the same system code. Failures recorded in the session error list are
 * rethrown as exceptions, so every failure ends in the catch blocks.
 */
package brisaren.fx.code.application.handler;

import brisaren.framework.controller.FWAction;
import brisaren.framework.controller.FWController;
import brisaren.framework.controller.FWRequestActionAdapter;
import brisaren.framework.servlets.FWServlet;
import brisaren.fx.code.client.bean.FXUserCodeListViewBean;
import brisaren.fx.code.client.bean.FXUserCodeViewBean;
import brisaren.fx.common.application.handler.FXAbstractBaseHandler;
import brisaren.globall.db.BManager;
import brisaren.globall.db.BSession;
import brisaren.globall.db.BrisarenServer;
import brisaren.globall.http.JSPUtils;
import brisaren.globall.parameters.FWParametersSystemCode;
import brisaren.globall.parameters.FWParametersUserCode;
import brisaren.globall.parameters.FWParametersUserCodeManager;
import brisaren.jade.client.util.JadeStringUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public final class FXUserCodeActionHandler extends FXAbstractBaseHandler {

    /**
     * constructeur prenant le servlet parent.
     */
    public FXUserCodeActionHandler(FWServlet servlet) {
        // Stored in the inherited field so the base handler can reach the parent servlet.
        this.servlet = servlet;
    }

    /**
     * @see brisaren.fx.common.application.handler.FXAbstractBaseHandler#addAction(javax.servlet.http.HttpSession,
     *      javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse,
     *      brisaren.framework.controller.FWController)
     */
    @Override
    protected String addAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception {
        // Stays empty only until one of the two paths below replaces it: the "chercher" redirect
        // or the path returned by handleDetailException.
        String viewName = ""; // resulting jsp to display
        FXUserCodeViewBean viewBean = new FXUserCodeViewBean();
        viewBean.setMsgType("OK");
        // Copies the request parameters onto the bean by property name, so the getters used below
        // return the submitted form values.
        JSPUtils.setBeanProperties(request, viewBean);
        try {
            FWParametersUserCode userCode = new FWParametersUserCode();
            userCode.setSession(getSession(session));
            userCode.setLibelle(viewBean.getLibelle());
            userCode.setIdLangue(viewBean.getIdLangue());
            userCode.setCodeUtilisateur(viewBean.getUserCode());
            userCode.setIdCodeSysteme(viewBean.getIdCodeSystem());
            // The entity is keyed by system code id and language, both taken from the bean.
            userCode.add();
            // For example, a system code id of 42 gives
            // "/fx?userAction=fx.code.userCode.chercher&selectedId=42".
            viewName = "/fx?userAction=fx.code.userCode.chercher&selectedId=" + viewBean.getIdCodeSystem();
            // on signale le cache comme invalide....
            BrisarenServer.getCurrentSystem().resetCache();

            // add reports problems through the session error list rather than by throwing, so the
            // errors are turned into an exception to reach the catch block.
            if (userCode.getSession().hasErrors()) {
                throw new Exception(userCode.getSession().getErrors().toString());
            }
        } catch (Exception e) {
            // Any failure, including the session errors rethrown above, replaces the redirect with
            // the path chosen by the base handler.
            viewName = handleDetailException(viewBean, e, session, request, response);
        }
        // Here we will set the bean in the request, since in any case, we will
        // forward to a jsp
        request.setAttribute("viewBean", viewBean);
        return viewName;
    }

    /**
     * @see brisaren.fx.common.application.handler.FXAbstractBaseHandler#chercherAction(javax.servlet.http.HttpSession,
     *      javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse,
     *      brisaren.framework.controller.FWController)
     */
    @Override
    protected String chercherAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception {
        // Here selectedId is a system code id, not a user code id.
        String selectedId = request.getParameter("selectedId");
        FWAction action = new FWRequestActionAdapter().adapt(request);
        // The base name comes from the action in the request, so base "x" gives "x_rc.jsp".
        String dest = resolver.getBaseName(request, session, action) + "_rc.jsp";
        // With a blank selectedId the page is returned with no query string.
        if (!JadeStringUtil.isBlank(selectedId)) {
            // lecture de systemCode
            FWParametersSystemCode systemCode = new FWParametersSystemCode();
            systemCode.setSession(getSession(session));
            systemCode.setIdCode(selectedId);
            // Loads the system code so that its group and label can be passed to the page; session
            // errors are not checked here.
            systemCode.retrieve();

            // For example, selectedId "42", group "G" and label "L" give
            // "x_rc.jsp?selectedId=42&libelle=G/L".
            dest = dest + "?selectedId=" + selectedId + "&libelle=" + systemCode.getGroupe() + "/"
                    + systemCode.getLibelle();
        }

        return dest;
    }

    /**
     * @see brisaren.fx.common.application.handler.FXAbstractBaseHandler#deleteAction(javax.servlet.http.HttpSession,
     *      javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse,
     *      brisaren.framework.controller.FWController)
     */
    @Override
    protected String deleteAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception {
        return null;
    }

    /**
     * @see brisaren.fx.common.application.handler.FXAbstractBaseHandler#findAction(javax.servlet.http.HttpSession,
     *      javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse,
     *      brisaren.framework.controller.FWController)
     */
    @Override
    protected String findAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception {
        // All three filters are optional; a blank filter is left unset and so does not narrow the
        // search.
        String forUserCodeLike = request.getParameter("forUserCodeLike");
        String forLibelleLike = request.getParameter("forLibelleLike");
        String forIdCodeSystem = request.getParameter("forIdCodeSystem");

        FXUserCodeListViewBean viewBean = new FXUserCodeListViewBean();
        viewBean.setMsgType("OK");
        try {
            BSession gsession = getSession(session);
            FWParametersUserCodeManager mgr = new FWParametersUserCodeManager();
            mgr.setSession(gsession);
            // Removes the row limit, so every matching user code is loaded into the arrays below.
            mgr.changeManagerSize(BManager.SIZE_NOLIMIT);
            if (!JadeStringUtil.isBlank(forUserCodeLike)) {
                mgr.setForUserCodeLike(forUserCodeLike);
            }
            if (!JadeStringUtil.isBlank(forLibelleLike)) {
                mgr.setForLibelleLike(forLibelleLike);
            }
            if (!JadeStringUtil.isBlank(forIdCodeSystem)) {
                mgr.setForIdCodeSysteme(forIdCodeSystem);
            }
            mgr.find();
            // find reports failures through the session error list, so they are rethrown here to
            // reach populateException.
            if (gsession.hasErrors()) {
                throw new Exception(gsession.getErrors().toString());
            }
            // copy of userCodes
            String[] idCodeSystems = new String[mgr.size()];
            String[] libelles = new String[mgr.size()];
            String[] userCodes = new String[mgr.size()];
            String[] langues = new String[mgr.size()];
            String[] parents = new String[mgr.size()];

            for (int i = 0; i < mgr.size(); i++) {
                FWParametersUserCode entity = (FWParametersUserCode) mgr.getEntity(i);
                // The parent is always an empty string for each row.
                parents[i] = "";
                idCodeSystems[i] = entity.getIdCodeSysteme();
                libelles[i] = entity.getLibelle();
                userCodes[i] = entity.getCodeUtilisateur();
                langues[i] = entity.getIdLangue();
            }

            viewBean.setIdCodeSystems(idCodeSystems);
            viewBean.setLibelles(libelles);
            viewBean.setLangues(langues);
            viewBean.setUserCodes(userCodes);
            viewBean.setParents(parents);
        } catch (Exception e) {
            // The error is recorded on the bean, and the array setters above are skipped if the
            // failure happened before them.
            populateException(viewBean, e);
        }
        // The bean is set even on failure, so the list page can show the error.
        request.setAttribute("viewBean", viewBean);
        FWAction action = new FWRequestActionAdapter().adapt(request);
        String viewName = resolver.getBaseName(request, session, action);
        viewName += "_rcListe.jsp";

        return viewName;
    }

    /**
     * @see brisaren.fx.common.application.handler.FXAbstractBaseHandler#readAction(javax.servlet.http.HttpSession,
     *      javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse,
     *      brisaren.framework.controller.FWController)
     */
    @Override
    protected String readAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception {
        String viewName = ""; // resulting jsp to display

        // selectedId and idLangue together form the key of the user code to read.
        String idCodeSystem = request.getParameter("selectedId");
        String idLangue = request.getParameter("idLangue");
        String method = request.getParameter("_method");
        FXUserCodeViewBean viewBean = new FXUserCodeViewBean();
        viewBean.setMsgType("OK");
        // Only an "_method" of "ADD" (any case) skips the read and opens an empty form carrying
        // just the system code id; a missing method reads the existing record.
        if ((method == null) || !method.equalsIgnoreCase("ADD")) {
            try {

                BSession gsession = getSession(session);
                FWParametersUserCode userCode = new FWParametersUserCode();
                userCode.setSession(gsession);
                userCode.setIdLangue(idLangue);
                userCode.setIdCodeSysteme(idCodeSystem);
                // Removes any cached copy of this entity before retrieve, so the values come from
                // the read that follows.
                gsession.getApplication().getCache().removeEntity(userCode);
                userCode.retrieve();
                // retrieve reports failures through the session, so they are rethrown to reach
                // populateException and the bean keeps only its defaults.
                if (gsession.hasErrors()) {
                    throw new Exception(gsession.getErrors().toString());
                }
                viewBean.setIdCodeSystem(userCode.getIdCodeSysteme());
                viewBean.setLibelle(userCode.getLibelle());
                viewBean.setUserCode(userCode.getCodeUtilisateur());
                viewBean.setIdLangue(userCode.getIdLangue());
            } catch (Exception e) {
                populateException(viewBean, e);
            }
        } else {
            // In add mode the form only needs the system code that the new user code will belong
            // to.
            viewBean.setIdCodeSystem(idCodeSystem);
        }

        request.setAttribute("viewBean", viewBean);
        FWAction action = new FWRequestActionAdapter().adapt(request);
        viewName = resolver.getBaseName(request, session, action);
        // Both the read and the add mode forward to the "_de.jsp" detail page.
        viewName += "_de.jsp";

        return viewName;
    }

    /**
     * @see brisaren.fx.common.application.handler.FXAbstractBaseHandler#updateAction(javax.servlet.http.HttpSession,
     *      javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse,
     *      brisaren.framework.controller.FWController)
     */
    @Override
    protected String updateAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception {
        String viewName = ""; // resulting jsp to display
        FXUserCodeViewBean viewBean = new FXUserCodeViewBean();
        viewBean.setMsgType("OK");
        JSPUtils.setBeanProperties(request, viewBean);
        try {
            FWParametersUserCode userCode = new FWParametersUserCode();
            // Only the key fields are set before retrieve, so the record is loaded first and then
            // only its label and code are overwritten.
            userCode.setIdCodeSysteme(viewBean.getIdCodeSystem());
            userCode.setIdLangue(viewBean.getIdLangue());
            userCode.setSession(getSession(session));
            userCode.retrieve();
            // Checked before the update so that a failed retrieve never reaches the update.
            if (userCode.getSession().hasErrors()) {
                throw new Exception(userCode.getSession().getErrors().toString());
            }
            userCode.setLibelle(viewBean.getLibelle());
            userCode.setCodeUtilisateur(viewBean.getUserCode());
            // The system code id and language are not changed, so the update stays on the
            // retrieved record.
            userCode.update();
            // reset du cache
            BrisarenServer.getCurrentSystem().resetCache();
            viewName = "/fx?userAction=fx.code.userCode.chercher&selectedId=" + viewBean.getIdCodeSystem();
            if (userCode.getSession().hasErrors()) {
                throw new Exception(userCode.getSession().getErrors().toString());
            }
        } catch (Exception e) {
            // Any exception discards the redirect and returns the path from the base handler.
            viewName = handleDetailException(viewBean, e, session, request, response);
        }
        // Here we will set the bean in the request, since in any case, we will
        // forward to a jsp
        request.setAttribute("viewBean", viewBean);
        return viewName;
    }
}
