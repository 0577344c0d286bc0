/*
 * Serves the parameter screens: search, list, detail, add, update and delete all run on
 * FWParameters records and return the name of the view to show next. The add, update and delete
 * actions copy request fields into an FXParamViewBean through JSPUtils and build an FWParameters
 * from that bean. On success they redirect to the search action filtered by module; both thrown
 * errors and errors left on the session end in handleDetailException. The search, list and detail
 * actions fill a model for a JSP whose name is the shared resolver's base name plus a suffix.
 * Every action stores its model under the request attribute "viewBean".
 */
package brisaren.fx.code.application.handler;

import brisaren.framework.controller.FWAction;
import brisaren.framework.controller.FWController;
import brisaren.framework.controller.FWRequestActionAdapter;
import brisaren.framework.servlets.FWServlet;
import brisaren.fx.code.client.bean.FXParamListViewBean;
import brisaren.fx.code.client.bean.FXParamViewBean;
import brisaren.fx.common.application.handler.FXAbstractBaseHandler;
import brisaren.fx.common.application.servlet.FXMainServlet;
import brisaren.globall.db.BManager;
import brisaren.globall.db.BSession;
import brisaren.globall.db.BrisarenServer;
import brisaren.globall.http.JSPUtils;
import brisaren.globall.parameters.FWParameters;
import brisaren.globall.parameters.FWParametersManager;
import brisaren.jade.client.util.JadeStringUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public final class FXParamActionHandler extends FXAbstractBaseHandler {

    /**
     * Keeps the servlet in the field inherited from the base handler.
     */
    public FXParamActionHandler(FWServlet servlet) {
        this.servlet = servlet;
    }

    @Override
    protected String addAction(HttpSession session, HttpServletRequest request,
                               HttpServletResponse response, FWController mainController) throws Exception {
        // Stays empty only until the try block sets the redirect or the catch puts in the view
        // chosen by handleDetailException.
        String viewName = "";
        FXParamViewBean viewBean = new FXParamViewBean();
        viewBean.setMsgType("OK");

        // Request parameters must reach the bean before the entity is built, because every field
        // below is read from the bean and not from the request.
        JSPUtils.setBeanProperties(request, viewBean);

        try {
            // A new record is built from the submitted fields alone, with no retrieve, unlike
            // update and delete, which load the stored record first.
            FWParameters param = new FWParameters();
            param.setSession(FXAbstractBaseHandler.getSession(session));
            param.setIdAppl(viewBean.getModule());
            param.setIdCleDiffere(viewBean.getIdCle());
            param.setIdCodeSysteme(viewBean.getIdCodeSystem());
            param.setDateDebutValidite(viewBean.getDateDebutValidite());
            param.setPlageValeurDebut(viewBean.getPlageValeurDebut());
            param.setPlageValeurFin(viewBean.getPlageValeurFin());
            param.setValeurAlpha(viewBean.getValeurAlpha());
            param.setValeurNumerique(viewBean.getValeurNumerique());
            param.setIdUnite(viewBean.getUnite());
            param.setIdActeur(viewBean.getIdActeur());
            param.setDesignation(viewBean.getDesignation());

            // A failed add may only record errors on the session without throwing, hence the
            // session check further down.
            param.add();
            // The redirect is set before the error check; if that check throws, the catch replaces
            // it.
            viewName = "/fx?userAction=fx.code.param.chercher&module=" + viewBean.getModule();
            // The cache reset runs before the session error check, so it happens even when the add
            // reported errors. Of the write actions, only add and update reset it.
            BrisarenServer.getCurrentSystem().resetCache();
            // Session errors become an exception so that they take the same catch path as errors
            // thrown by add itself.
            if (param.getSession().hasErrors()) {
                throw new Exception(param.getSession().getErrors().toString());
            }
        } catch (Exception e) {
            viewName = handleDetailException(viewBean, e, session, request, response);
        }
        request.setAttribute("viewBean", viewBean);
        return viewName;
    }

    /**
     * Groups every stored key by its application: loads all records with the "*" application
     * filter and no size limit, then maps each application id to the set of its keys. For example,
     * rows (A,k1), (A,k1), (B,k2) give {A=[k1], B=[k2]}, since the set drops the repeated key.
     */
    private Map buildModuleCleMap(BSession session) throws Exception {
        FWParametersManager mgr = new FWParametersManager();
        mgr.setSession(session);
        mgr.setForApplication("*");
        mgr.changeManagerSize(BManager.SIZE_NOLIMIT);
        mgr.find();

        Map map = new HashMap();
        for (int i = 0; i < mgr.size(); i++) {
            FWParameters param = (FWParameters) mgr.get(i);
            String cle = param.getIdCleDiffere();
            String module = param.getIdAppl();
            Set list = null;
            // The first row of an application creates its set, and later rows of that application
            // add to the same set.
            if (map.get(module) == null) {
                list = new HashSet();
                map.put(module, list);
            } else list = (Set) map.get(module);
            list.add(cle);
        }
        return map;
    }

    @Override
    protected String chercherAction(HttpSession session, HttpServletRequest request,
                                    HttpServletResponse response, FWController mainController) throws Exception {
        BSession gsession = FXAbstractBaseHandler.getSession(session);
        // The model is the plain map, not a view bean, so the "_rc.jsp" page must read it as a
        // map; no session error check is made here.
        Map map = buildModuleCleMap(gsession);
        request.setAttribute("viewBean", map);
        FWAction action = new FWRequestActionAdapter().adapt(request);
        return resolver.getBaseName(request, session, action) + "_rc.jsp";
    }

    @Override
    protected String deleteAction(HttpSession session, HttpServletRequest request,
                                  HttpServletResponse response, FWController mainController) throws Exception {
        String viewName = "";
        FXParamViewBean viewBean = new FXParamViewBean();
        viewBean.setMsgType("OK");

        JSPUtils.setBeanProperties(request, viewBean);

        try {
            // Only the key fields are set; retrieve then loads the stored record that matches
            // them, and the delete goes ahead only if retrieve left no session errors.
            FWParameters param = new FWParameters();
            param.setSession(FXAbstractBaseHandler.getSession(session));
            param.setIdAppl(viewBean.getModule());

            param.setIdActeur(viewBean.getIdActeur());
            param.setIdCleDiffere(viewBean.getIdCle());
            param.setIdCodeSysteme(viewBean.getIdCodeSystem());
            param.setDateDebutValidite(viewBean.getDateDebutValidite());
            param.setPlageValeurDebut(viewBean.getPlageValeurDebut());

            param.retrieve();

            if (param.getSession().hasErrors()) {
                throw new Exception(param.getSession().getErrors().toString());
            }

            param.delete();

            // As in add, a delete error reported on the session after this point overrides this
            // redirect in the catch.
            viewName = "/fx?userAction=fx.code.param.chercher&module=" + viewBean.getModule();

            if (param.getSession().hasErrors()) {
                throw new Exception(param.getSession().getErrors().toString());
            }
        } catch (Exception e) {
            viewName = handleDetailException(viewBean, e, session, request, response);
        }
        request.setAttribute("viewBean", viewBean);
        return viewName;
    }

    @Override
    protected String findAction(HttpSession session, HttpServletRequest request,
                                HttpServletResponse response, FWController mainController) throws Exception {
        // Each filter is optional; a blank value leaves that criterion unset, so a request with no
        // filters lists every record.
        String forModule = request.getParameter("forModule");
        String forIdCle = request.getParameter("forIdCle");
        String designation = request.getParameter("forDescriptionContains");

        FXParamListViewBean viewBean = new FXParamListViewBean();
        viewBean.setMsgType("OK");
        try {
            BSession gsession = FXAbstractBaseHandler.getSession(session);

            FWParametersManager mgr = new FWParametersManager();
            mgr.setSession(gsession);
            // No size limit, so every matching row is loaded into memory at once.
            mgr.changeManagerSize(BManager.SIZE_NOLIMIT);

            if (!JadeStringUtil.isBlank(forModule)) {
                mgr.setForApplication(forModule);
            }

            if (!JadeStringUtil.isBlank(forIdCle)) {
                mgr.setForIdCle(forIdCle);
            }

            if (!JadeStringUtil.isBlank(designation)) {
                mgr.setForDesignationContains(designation);
            }
            mgr.find();

            if (gsession.hasErrors()) {
                throw new Exception(gsession.getErrors().toString());
            }

            // Fourteen parallel arrays of equal length: index i in each one describes the same
            // record, and the list page relies on that alignment.
            String[] idApplParams = new String[mgr.size()];
            String[] idActeurs = new String[mgr.size()];
            String[] idCles = new String[mgr.size()];
            String[] idCodeSystems = new String[mgr.size()];
            String[] idTypeCodes = new String[mgr.size()];
            String[] codeSystemLabels = new String[mgr.size()];
            String[] typeCodeLabels = new String[mgr.size()];
            String[] dateDebutValidites = new String[mgr.size()];
            String[] plageValeurDebuts = new String[mgr.size()];
            String[] plageValeurFins = new String[mgr.size()];
            String[] valeurAlphas = new String[mgr.size()];
            String[] valeurNumeriques = new String[mgr.size()];
            String[] unites = new String[mgr.size()];
            String[] designations = new String[mgr.size()];
            for (int i = 0; i < mgr.size(); i++) {
                FWParameters entity = (FWParameters) mgr.getEntity(i);

                idApplParams[i] = entity.getIdAppl();
                idActeurs[i] = entity.getIdActeur();
                idCles[i] = entity.getIdCleDiffere();
                // Both the session's label for each code and the raw id are kept, so the page can
                // show the text and still build links with the id.
                codeSystemLabels[i] = gsession.getCodeLibelle(entity.getIdCodeSysteme());
                typeCodeLabels[i] = gsession.getCodeLibelle(entity.getIdTypeCode());
                idCodeSystems[i] = entity.getIdCodeSysteme();
                idTypeCodes[i] = entity.getIdTypeCode();
                dateDebutValidites[i] = entity.getDateDebutValidite();
                plageValeurDebuts[i] = entity.getPlageValeurDebut();
                plageValeurFins[i] = entity.getPlageValeurFin();
                valeurAlphas[i] = entity.getValeurAlpha();
                valeurNumeriques[i] = entity.getValeurNumerique();
                // The unit is stored as the id code of the record's unit object.
                unites[i] = entity.getUnite().getIdCode();
                designations[i] = entity.getDesignation();
            }
            viewBean.setModules(idApplParams);
            viewBean.setIdActeurs(idActeurs);
            viewBean.setIdCles(idCles);
            viewBean.setCodeSystemLabels(codeSystemLabels);
            viewBean.setTypeCodeLabels(typeCodeLabels);
            viewBean.setIdCodeSystems(idCodeSystems);
            viewBean.setIdTypeCodes(idTypeCodes);
            viewBean.setDateDebutValidites(dateDebutValidites);
            viewBean.setPlageValeurDebuts(plageValeurDebuts);
            viewBean.setPlageValeurFins(plageValeurFins);
            viewBean.setValeurAlphas(valeurAlphas);
            viewBean.setValeurNumeriques(valeurNumeriques);
            viewBean.setUnites(unites);
            viewBean.setDesignations(designations);
        } catch (Exception e) {
            // Unlike the write actions, a failure here is recorded on the bean and the list page
            // is still shown; the row setters are then skipped.
            populateException(viewBean, e);
        }
        request.setAttribute("viewBean", viewBean);
        FWAction action = new FWRequestActionAdapter().adapt(request);
        String viewName = resolver.getBaseName(request, session, action);
        viewName = viewName + "_rcListe.jsp";
        return viewName;
    }

    @Override
    protected String readAction(HttpSession session, HttpServletRequest request,
                                HttpServletResponse response, FWController mainController) throws Exception {
        String viewName = "";

        // "_method" equal to ADD, in any case, opens an empty form for a new record; any other
        // value, or none, loads an existing record by its full key.
        String method = request.getParameter("_method");
        String module = request.getParameter("module");
        String idActeur = request.getParameter("idActeur");
        String idCle = request.getParameter("idCle");
        String idCodeSystem = request.getParameter("idCodeSystem");
        String plageValeurDebut = request.getParameter("plageValeurDebut");
        String dateDebutValidite = request.getParameter("dateDebutValidite");
        FXParamViewBean viewBean = new FXParamViewBean();
        viewBean.setMsgType("OK");
        BSession gsession = FXAbstractBaseHandler.getSession(session);
        if ((method != null) && method.equalsIgnoreCase("ADD")) {
            viewBean.setModule(module);
            viewBean.setIdCle(idCle);
            // Outside dev mode a new record needs a key; without one the user goes back to the
            // search action, with no module filter.
            if (!FXMainServlet.isDevMode() && JadeStringUtil.isEmpty(idCle)) {
                return "/fx?userAction=fx.code.param.chercher";
            }
            // Reads at most one stored record with the same module and key, so the new entry
            // starts with that record's code system.
            FWParametersManager mgr = new FWParametersManager();
            mgr.setSession(gsession);
            mgr.setForApplication(module);
            mgr.setForIdCle(idCle);
            mgr.changeManagerSize(1);
            mgr.find();
            // With no such record the code system stays unset on the bean and the form opens
            // without one.
            if (mgr.size() > 0) {
                FWParameters param = (FWParameters) mgr.getFirstEntity();
                idCodeSystem = param.getIdCodeSysteme();
                viewBean.setIdCodeSystem(idCodeSystem);

            }
        } else {
            try {
                // The six key fields set here (module, actor, key, code system, range start,
                // validity date) are the same ones update and delete set before retrieve.
                FWParameters param = new FWParameters();
                param.setSession(gsession);
                param.setIdAppl(module);
                param.setIdActeur(idActeur);
                param.setIdCleDiffere(idCle);
                param.setIdCodeSysteme(idCodeSystem);
                param.setPlageValeurDebut(plageValeurDebut);
                param.setDateDebutValidite(dateDebutValidite);
                param.retrieve();
                // A missing or failed record shows up as session errors; throwing skips the copy
                // into the bean.
                if (gsession.hasErrors()) {
                    throw new Exception(gsession.getErrors().toString());
                }

                viewBean.setModule(param.getIdAppl());
                viewBean.setIdActeur(param.getIdActeur());
                viewBean.setIdCle(param.getIdCleDiffere());
                viewBean.setIdCodeSystem(param.getIdCodeSysteme());
                viewBean.setIdTypeCode(param.getIdTypeCode());
                viewBean.setDateDebutValidite(param.getDateDebutValidite());
                viewBean.setPlageValeurDebut(param.getPlageValeurDebut());
                viewBean.setPlageValeurFin(param.getPlageValeurFin());
                viewBean.setValeurAlpha(param.getValeurAlpha());
                viewBean.setValeurNumerique(param.getValeurNumerique());
                viewBean.setUnite(param.getUnite().getIdCode());
                viewBean.setDesignation(param.getDesignation());
            } catch (Exception e) {
                // The error is recorded on the bean and the detail page is still returned, so the
                // form opens with the error and without record data.
                populateException(viewBean, e);
            }
        }
        request.setAttribute("viewBean", viewBean);

        FWAction action = new FWRequestActionAdapter().adapt(request);
        viewName = FXAbstractBaseHandler.resolver.getBaseName(request, session, action);
        viewName = viewName + "_de.jsp";
        return viewName;
    }

    @Override
    protected String updateAction(HttpSession session, HttpServletRequest request,
                                  HttpServletResponse response, FWController mainController) throws Exception {
        String viewName = "";
        FXParamViewBean viewBean = new FXParamViewBean();
        viewBean.setMsgType("OK");

        JSPUtils.setBeanProperties(request, viewBean);

        try {
            // Only key fields are set before retrieve, so the stored record is loaded first and
            // the edits below are applied on top of it.
            FWParameters param = new FWParameters();
            param.setSession(FXAbstractBaseHandler.getSession(session));
            param.setIdAppl(viewBean.getModule());

            param.setIdActeur(viewBean.getIdActeur());
            param.setIdCleDiffere(viewBean.getIdCle());
            param.setIdCodeSysteme(viewBean.getIdCodeSystem());
            param.setPlageValeurDebut(viewBean.getPlageValeurDebut());
            param.setDateDebutValidite(viewBean.getDateDebutValidite());

            param.retrieve();

            if (param.getSession().hasErrors()) {
                throw new Exception(param.getSession().getErrors().toString());
            }

            // Only these non-key fields are taken from the form; a changed key field would point
            // retrieve at another record rather than rename this one.
            param.setPlageValeurFin(viewBean.getPlageValeurFin());
            param.setValeurAlpha(viewBean.getValeurAlpha());
            param.setValeurNumerique(viewBean.getValeurNumerique());
            param.setIdUnite(viewBean.getUnite());
            param.setDesignation(viewBean.getDesignation());

            param.update();
            // As in add, the cache is reset before the session check, so it runs even when update
            // reported errors.
            BrisarenServer.getCurrentSystem().resetCache();

            viewName = "/fx?userAction=fx.code.param.chercher&module=" + viewBean.getModule();

            if (param.getSession().hasErrors()) {
                throw new Exception(param.getSession().getErrors().toString());
            }
        } catch (Exception e) {
            viewName = handleDetailException(viewBean, e, session, request, response);
        }
        request.setAttribute("viewBean", viewBean);
        return viewName;
    }

}
