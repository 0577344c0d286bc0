/*
 * Handles the FX system code actions. Each action builds a view bean, works on
 * FWParametersSystemCode through the user's BSession, and turns errors recorded on that session
 * into exceptions. add, update and delete reset the system cache and redirect to the search action
 * for the code's type; their failures go through handleDetailException. find fills a list bean
 * with parallel arrays and stores the manager in the HTTP session. read fills the detail bean or
 * leaves it empty for an add form. The JSP names are the resolver's base name plus a suffix.
 */
package brisaren.fx.code.application.handler;

import brisaren.framework.controller.FWAction;
import brisaren.framework.controller.FWController;
import brisaren.framework.controller.FWRequestActionAdapter;
import brisaren.framework.servlets.FWServlet;
import brisaren.fx.code.client.bean.FXSystemCodeListViewBean;
import brisaren.fx.code.client.bean.FXSystemCodeViewBean;
import brisaren.fx.common.application.handler.FXAbstractBaseHandler;
import brisaren.globall.db.BManager;
import brisaren.globall.db.BSession;
import brisaren.globall.db.BrisarenServer;
import brisaren.globall.http.JSPUtils;
import brisaren.globall.parameters.FWParametersSystemCode;
import brisaren.globall.parameters.FWParametersSystemCodeManager;
import brisaren.globall.parameters.FWParametersUserCode;
import brisaren.jade.client.util.JadeStringUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Le gestionnaire d'actions des codes système FX: les codes d'un type de code (<tt>selectedId</tt> du type à la
 * recherche, <tt>idTypeCode</tt> à l'ajout), chacun avec son code utilisateur dans une langue.
 */
public final class FXSystemCodeActionHandler extends FXAbstractBaseHandler {

    public FXSystemCodeActionHandler(FWServlet servlet) {
        // Stored in the field inherited from the base handler.
        this.servlet = servlet;
    }

    private static String base(HttpServletRequest request, HttpSession session) {
        // The action is rebuilt from the request, and the inherited resolver maps it to the base
        // JSP name that the _rc, _rcListe and _de suffixes are added to.
        FWAction action = new FWRequestActionAdapter().adapt(request);
        return resolver.getBaseName(request, session, action);
    }

    private static void check(BSession session) throws Exception {
        // Any error recorded on the session becomes an exception that sends the calling action to
        // its catch block. This includes errors left on the same session before the action
        // started.
        if (session.hasErrors()) {
            throw new Exception(session.getErrors().toString());
        }
    }

    /**
     * Case non cochée (paramètre absent, null): faux.
     */
    private static Boolean bool(Boolean value) {
        // For example, null gives FALSE, FALSE gives FALSE and TRUE gives TRUE.
        return Boolean.valueOf(Boolean.TRUE.equals(value));
    }

    /**
     * Copie les champs du bean (et son code utilisateur) sur le code système.
     */
    private static void copy(FXSystemCodeViewBean viewBean, FWParametersSystemCode code) {
        // Overwrites the label, group, order, flags and selection on the code, whether or not the
        // bean fields are filled.
        code.setLibelle(viewBean.getLibelle());
        code.setGroupe(viewBean.getGroup());
        code.setOrdre(viewBean.getOrder());
        code.setActif(bool(viewBean.getActif()));
        code.setValeurDefaut(bool(viewBean.getDefaultValue()));
        code.setDroitMutation(bool(viewBean.getDroitMutation()));
        code.setIdSelection(viewBean.getIdSelection());
        FWParametersUserCode userCode = code.getCurrentCodeUtilisateur();
        userCode.setLibelle(viewBean.getUserCodeLibelle());
        userCode.setCodeUtilisateur(viewBean.getUserCodeCode());
        // A blank language in the bean leaves the user code's language as it was.
        if (!JadeStringUtil.isBlank(viewBean.getUserCodeIdLangue())) {
            userCode.setIdLangue(viewBean.getUserCodeIdLangue());
        }
    }

    @Override
    protected String addAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception {
        String viewName = "";
        FXSystemCodeViewBean viewBean = new FXSystemCodeViewBean();
        // Preset to OK; handleDetailException can change it on failure.
        viewBean.setMsgType("OK");
        // Called outside the try block, so a failure here leaves the method instead of reaching
        // handleDetailException.
        JSPUtils.setBeanProperties(request, viewBean);
        try {
            BSession gsession = getSession(session);
            FWParametersSystemCode code = new FWParametersSystemCode();
            code.setSession(gsession);
            // The type comes from the idTypeCode parameter, not from the bean.
            code.setIdTypeCode(request.getParameter("idTypeCode"));
            copy(viewBean, code);
            code.add();
            check(gsession);
            // Copies back the id the add gave the new code.
            viewBean.setIdCode(code.getIdCode());
            // Reached only after a successful write; a failed add does not reset the cache.
            BrisarenServer.getCurrentSystem().resetCache();
            // For example, type 10 gives /fx?userAction=fx.code.systemCode.chercher&selectedId=10.
            viewName = "/fx?userAction=fx.code.systemCode.chercher&selectedId=" + code.getIdTypeCode();
        } catch (Exception e) {
            viewName = handleDetailException(viewBean, e, session, request, response);
        }
        request.setAttribute("viewBean", viewBean);
        return viewName;
    }

    /**
     * La recherche porte sur les codes du type <tt>selectedId</tt>.
     */
    @Override
    protected String chercherAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception {
        String selectedId = request.getParameter("selectedId");
        // For example, selectedId 10 gives base + "_rc.jsp?selectedId=10". A blank selectedId adds
        // no query string, and the value is appended without encoding.
        String dest = base(request, session) + "_rc.jsp";
        if (!JadeStringUtil.isBlank(selectedId)) {
            dest += "?selectedId=" + selectedId;
        }
        return dest;
    }

    @Override
    protected String deleteAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception {
        String viewName = "";
        FXSystemCodeViewBean viewBean = new FXSystemCodeViewBean();
        // Unlike add and update, the request parameters are not copied onto the bean; the id comes
        // from selectedId.
        viewBean.setMsgType("OK");
        try {
            BSession gsession = getSession(session);
            FWParametersSystemCode code = new FWParametersSystemCode();
            code.setSession(gsession);
            code.setIdCode(request.getParameter("selectedId"));
            // Reading the record first supplies getIdTypeCode for the redirect after deletion, and
            // check stops before delete if the read failed.
            code.retrieve();
            check(gsession);
            code.delete();
            check(gsession);
            BrisarenServer.getCurrentSystem().resetCache();
            viewName = "/fx?userAction=fx.code.systemCode.chercher&selectedId=" + code.getIdTypeCode();
        } catch (Exception e) {
            viewName = handleDetailException(viewBean, e, session, request, response);
        }
        request.setAttribute("viewBean", viewBean);
        return viewName;
    }

    @Override
    protected String findAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception {
        // Both filters are optional and blank ones are not applied, so with neither set every
        // system code is listed.
        String forIdTypeCode = request.getParameter("forIdTypeCode");
        String forLibelleLike = request.getParameter("forLibelleLike");

        FXSystemCodeListViewBean viewBean = new FXSystemCodeListViewBean();
        viewBean.setMsgType("OK");
        try {
            BSession gsession = getSession(session);
            FWParametersSystemCodeManager mgr = new FWParametersSystemCodeManager();
            mgr.setSession(gsession);
            // No size limit, so every matching row is loaded.
            mgr.changeManagerSize(BManager.SIZE_NOLIMIT);
            if (!JadeStringUtil.isBlank(forIdTypeCode)) {
                mgr.setForIdTypeCode(forIdTypeCode);
            }
            if (!JadeStringUtil.isBlank(forLibelleLike)) {
                mgr.setForLibelleLike(forLibelleLike);
            }
            mgr.find();
            check(gsession);
            // liste où un sélecteur (choisir) prend la ligne choisie
            session.setAttribute("listViewBean", mgr);
            // The arrays are parallel: index i of each one describes the same code.
            int n = mgr.size();
            String[] idCodes = new String[n];
            String[] libelles = new String[n];
            String[] groups = new String[n];
            String[] orders = new String[n];
            String[] traductions = new String[n];
            Boolean[] actifs = new Boolean[n];
            Boolean[] droitMutations = new Boolean[n];
            for (int i = 0; i < n; i++) {
                FWParametersSystemCode entity = (FWParametersSystemCode) mgr.getEntity(i);
                idCodes[i] = entity.getIdCode();
                libelles[i] = entity.getLibelle();
                groups[i] = entity.getGroupe();
                orders[i] = entity.getOrdre();
                traductions[i] = entity.getCurrentCodeUtilisateur().getLibelle();
                actifs[i] = entity.getActif();
                droitMutations[i] = entity.getDroitMutation();
            }
            viewBean.setIdCodes(idCodes);
            viewBean.setLibelles(libelles);
            viewBean.setGroups(groups);
            viewBean.setOrders(orders);
            viewBean.setTraductions(traductions);
            viewBean.setActifs(actifs);
            viewBean.setDroitMutations(droitMutations);
        } catch (Exception e) {
            // Errors are set on the list bean, and the list page is still returned.
            populateException(viewBean, e);
        }
        request.setAttribute("viewBean", viewBean);
        return base(request, session) + "_rcListe.jsp";
    }

    /**
     * <tt>_method=add</tt> prépare un formulaire vide pour le type <tt>idTypeCode</tt>, sinon lit le code
     * <tt>selectedId</tt>.
     */
    @Override
    protected String readAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception {
        FXSystemCodeViewBean viewBean = new FXSystemCodeViewBean();
        viewBean.setMsgType("OK");
        String method = request.getParameter("_method");
        // Compared case-insensitively: "add" or "ADD" returns an empty form whose msgType is OK,
        // and an absent parameter reads the code.
        if ((method == null) || !method.equalsIgnoreCase("ADD")) {
            try {
                BSession gsession = getSession(session);
                FWParametersSystemCode code = new FWParametersSystemCode();
                code.setSession(gsession);
                code.setIdCode(request.getParameter("selectedId"));
                code.retrieve();
                check(gsession);
                viewBean.setIdCode(code.getIdCode());
                viewBean.setLibelle(code.getLibelle());
                viewBean.setGroup(code.getGroupe());
                viewBean.setOrder(code.getOrdre());
                viewBean.setActif(code.getActif());
                viewBean.setDefaultValue(code.getValeurDefaut());
                viewBean.setDroitMutation(code.getDroitMutation());
                viewBean.setIdSelection(code.getIdSelection());
                viewBean.setUserCodeCode(code.getCurrentCodeUtilisateur().getCodeUtilisateur());
                viewBean.setUserCodeIdLangue(code.getCurrentCodeUtilisateur().getIdLangue());
                viewBean.setUserCodeLibelle(code.getCurrentCodeUtilisateur().getLibelle());
            } catch (Exception e) {
                // A failed read still shows the detail page, with the error set on the bean.
                populateException(viewBean, e);
            }
        }
        request.setAttribute("viewBean", viewBean);
        return base(request, session) + "_de.jsp";
    }

    @Override
    protected String updateAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception {
        String viewName = "";
        FXSystemCodeViewBean viewBean = new FXSystemCodeViewBean();
        viewBean.setMsgType("OK");
        JSPUtils.setBeanProperties(request, viewBean);
        try {
            BSession gsession = getSession(session);
            FWParametersSystemCode code = new FWParametersSystemCode();
            code.setSession(gsession);
            // The code to change is identified by the idCode copied from the request.
            code.setIdCode(viewBean.getIdCode());
            // Retrieving first keeps the stored values of the fields that copy() does not set,
            // such as the type used in the redirect.
            code.retrieve();
            check(gsession);
            copy(viewBean, code);
            code.update();
            check(gsession);
            BrisarenServer.getCurrentSystem().resetCache();
            viewName = "/fx?userAction=fx.code.systemCode.chercher&selectedId=" + code.getIdTypeCode();
        } catch (Exception e) {
            viewName = handleDetailException(viewBean, e, session, request, response);
        }
        // Set on both the success and the error path.
        request.setAttribute("viewBean", viewBean);
        return viewName;
    }
}
