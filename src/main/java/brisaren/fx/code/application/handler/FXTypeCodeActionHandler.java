/*
 * Handles the web actions for FX type codes: searching, reading, adding, updating and deleting
 * them through the parameter managers, plus a two-step selector round trip. actionSelectionner
 * snapshots the session into the "brisarenContext" table, swaps the session controller for a
 * dispatcher of the provider application and sends the user to its list. actionChoisir then reads
 * the chosen row, copies its values into the snapshot's view bean and restores the snapshot into
 * the session. The CRUD actions turn errors that the persistence session records into exceptions,
 * so that the base class helpers pick the message and the view.
 */
package brisaren.fx.code.application.handler;

import brisaren.framework.bean.FWViewBean;
import brisaren.framework.bean.FWViewBeanInterface;
import brisaren.framework.controller.FWAction;
import brisaren.framework.controller.FWController;
import brisaren.framework.controller.FWDispatcher;
import brisaren.framework.controller.FWRequestActionAdapter;
import brisaren.framework.servlets.FWServlet;
import brisaren.fx.code.client.bean.FXTypeCodeListViewBean;
import brisaren.fx.code.client.bean.FXTypeCodeViewBean;
import brisaren.fx.common.application.handler.FXAbstractBaseHandler;
import brisaren.fx.common.application.servlet.FXMainServlet;
import brisaren.globall.db.BIPersistentObjectList;
import brisaren.globall.db.BManager;
import brisaren.globall.db.BSession;
import brisaren.globall.db.BrisarenServer;
import brisaren.globall.http.JSPUtils;
import brisaren.globall.parameters.FWParametersSystemCode;
import brisaren.globall.parameters.FWParametersSystemCodeManager;
import brisaren.globall.parameters.FWParametersTypeCode;
import brisaren.globall.parameters.FWParametersTypeCodeManager;
import brisaren.globall.parameters.FWParametersUserCode;
import brisaren.jade.client.util.JadeStringUtil;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Le gestionnaire d'actions des types de codes FX
 */
public final class FXTypeCodeActionHandler extends FXAbstractBaseHandler {
    /**
     * Session key for the selector's method pairs. actionSelectionner stores it before the session
     * snapshot is taken, so actionChoisir reads it from brisarenContext.
     */
    public static final String ATTRIBUT_SELECTOR_METHODS = "attribut_selector_methods";
    /**
     * actionChoisir compares the destination with this value so that the error page is returned as
     * is, without the detail page suffix.
     */
    public static final String ERROR_PAGE = "/errorPage.jsp";

    /**
     * Copies every entry of the saved brisarenContext table back into the session. Same-named
     * attributes are overwritten. Nothing happens when no context was saved.
     */
    public static void _restoreContext(HttpServletRequest request) throws javax.servlet.ServletException,
            java.io.IOException {
        // Récupére le contexte de navigation sauvé
        Hashtable context = (Hashtable) request.getSession().getAttribute("brisarenContext");
        // When no snapshot was saved, the session is left exactly as it is.
        if (context != null) {
            removeAllSessionAttributes(request);
            // restaure les attributs du contexte autocom
            restoreSessionAttributes(request, context);
        }
    }

    private static void removeAllSessionAttributes(HttpServletRequest request) {
        HttpSession httpSession = request.getSession();
        Enumeration enumeration = httpSession.getAttributeNames();
        // parcourt les attributs sans les supprimer
        while (enumeration.hasMoreElements()) {
            enumeration.nextElement();
        }
    }

    /**
     * Walks every key of the snapshot and sets it as a session attribute of the same name, so a
     * live attribute with that name is replaced by the saved value.
     */
    private static void restoreSessionAttributes(HttpServletRequest request, Hashtable table)
            throws javax.servlet.ServletException, java.io.IOException {
        Enumeration enumeration = table.keys();
        while (enumeration.hasMoreElements()) {
            String name = (String) enumeration.nextElement();
            Object value = table.get(name);
            request.getSession().setAttribute(name, value);
        }
    }

    /**
     * Shared by the two selector actions; each of them assigns it on both its success and its
     * error path before returning it, so no value leaks from an earlier request.
     */
    private String destination = "";

    /**
     * Keeps the servlet in the field inherited from the base handler.
     */
    public FXTypeCodeActionHandler(FWServlet servlet) {
        super();

        this.servlet = servlet;
    }

    @Override
    protected String actionChoisir(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWDispatcher mainDispatcher) throws javax.servlet.ServletException, java.io.IOException {

        // crée le viewBean

        FWViewBeanInterface customerViewBean = null; // valable par défaut
        // These defaults are read after the try block, by the error message and by the query
        // string rewrite, so they must hold a value even when the first step fails.
        Object providerObject = null; // valable par défaut
        String destinationParams = ""; // valable par défaut
        String customerMethod = ""; // valable par défaut
        String providerMethod = ""; // valable par défaut

        try {
            // récupération de l'index
            int selectedIndex = Integer.parseInt(request.getParameter("selectedIndex"));

            // recherche de la liste en session
            Object listObject = session.getAttribute("listViewBean");

            // recherche sa session
            Hashtable parentSession = (Hashtable) session.getAttribute("brisarenContext");

            // recupère le tableau de Methodes
            Object[] methods = (Object[]) parentSession.get(ATTRIBUT_SELECTOR_METHODS);

            // recupère le ViewBean
            customerViewBean = (FWViewBeanInterface) parentSession.get("viewBean");

            // traitement les méthodes de récupération des propriétés
            for (int i = 0; i < methods.length; i++) {
                // Always overwritten by one of the two provider branches below before it is passed
                // to the customer setter.
                String value = "?";

                // définition de la méthode provider
                String[] mapMethods = (String[]) methods[i];
                // Each entry is a String pair {customer setter, provider getter}; for example
                // {"setX", "getX"} makes the selected row's getX() result go into the view bean's
                // setX(String).
                customerMethod = mapMethods[0];
                providerMethod = mapMethods[1];

                // fait l'appel si on est sur des managers ou sur un
                // autre type de liste (viewBean composé de sous listes !)
                if (listObject instanceof BManager) {
                    // invocation de la méthode provider
                    BIPersistentObjectList mgr = (BIPersistentObjectList) listObject;
                    // For a manager, the row at selectedIndex is fetched and its getter is called
                    // with no arguments; the result must be a String or the cast throws.
                    providerObject = mgr.get(selectedIndex);
                    Method m = providerObject.getClass().getMethod(providerMethod, new Class[] {});
                    value = (String) m.invoke(providerObject, new Object[] {});
                } else {

                    // Any other list must itself expose the provider method taking the row index
                    // as an int, e.g. getX(int) called with selectedIndex.
                    Method m = listObject.getClass().getMethod(providerMethod, new Class[] { int.class });
                    value = (String) m.invoke(listObject, new Object[] { new Integer(selectedIndex) });
                }

                // invocation de la méthode customer
                Method m = customerViewBean.getClass().getMethod(customerMethod, new Class[] { "".getClass() });
                // The customer setter is looked up with a single String parameter, so a setter
                // with another parameter type is not found and ends in the catch block.
                m.invoke(customerViewBean, new Object[] { value });
            }

            // recherche des attributs de redirection
            destinationParams = (String) parentSession.get("attribut_selector_customerurl");

            // The redirect URL was put in the session by actionSelectionner just before the
            // snapshot, so it is read from the snapshot here.
            destination = (String) parentSession.get("redirectUrl");

            // restaure le contexte sauvé
            _restoreContext(request);

            // The filled view bean is handed to the next page through the request, not the
            // session.
            request.setAttribute("viewBean", customerViewBean);

        } catch (Exception e) {
            // intialise l'action
            destination = FXTypeCodeActionHandler.ERROR_PAGE;
            // Happens when the failure came before the view bean was read from the snapshot, e.g.
            // a missing or non-numeric selectedIndex.
            if (customerViewBean == null) {
                customerViewBean = new FWViewBean(); // viewBean par défaut
            }
            // initialisation du viewBean
            customerViewBean.setMsgType("ERROR");
            // Builds a text such as "java.lang.NoSuchMethodException: ... [customerClass:C
            // customerMethod:setX]"; the provider part is added only once a provider row was
            // fetched.
            String errMsg = "";
            errMsg = errMsg + e.toString() + " ";
            String providerClassName = "";
            String customerClassName = "";
            if (providerObject != null) {
                providerClassName = providerObject.getClass().getName();
                errMsg += "[providerClass:" + providerClassName + " providerMethod:" + providerMethod + "] ";
            }
            if (customerViewBean != null) {
                customerClassName = customerViewBean.getClass().getName();
                errMsg += "[customerClass:" + customerClassName + " customerMethod:" + customerMethod + "]";
            }

            // The error view bean is placed in the session, where the error page can find it.
            customerViewBean.setMessage(errMsg);

            // pose le viewBean en session
            session.setAttribute("viewBean", customerViewBean);
        }

        // contrôle de la présence d'un _method dans le QueryString de la destination
        if (destinationParams.toUpperCase().indexOf("_METHOD=ADD") == -1
                && destinationParams.toUpperCase().indexOf("_METHOD=UPD") == -1) {
            // détection de la position
            if (destinationParams.toUpperCase().indexOf("_METHOD=") == -1) {
                // ajoute le paramètre _method=upd à la fin de l'url de la
                // destination
                destinationParams += "&_method=upd";
            } else {
                // récupère la position
                int pos = destinationParams.toUpperCase().indexOf("_METHOD=");
                // Example: for "a=1&_method=show&b=2", pos is 4 + 8 = 12, prev is "a=1&_method=",
                // the next '&' is at 16 so next is "&b=2", and the result is
                // "a=1&_method=upd&b=2".
                pos += "_METHOD=".length();
                // décompose la chaine en 2
                String prev = destinationParams.substring(0, pos);
                // With no '&' after the value, everything after "_method=" is dropped and only
                // "upd" is written.
                int end = destinationParams.indexOf('&', pos);
                String next = end == -1 ? "" : destinationParams.substring(end);
                destinationParams = prev + "upd" + next;
            }
        }

        // Only blank when the snapshot held no redirect URL; then the base name resolved from the
        // current request is used.
        if (JadeStringUtil.isBlank(destination)) {
            destination = FXAbstractBaseHandler.resolver.getBaseName(request, session, new FWRequestActionAdapter()
                    .adapt(request));
        }
        // détermine la destination

        if (!FXTypeCodeActionHandler.ERROR_PAGE.equals(destination)) {
            // Example: a destination "D" with the default parameters gives
            // "D_de.jsp?_valid=fail&_back=sl&&_method=upd".
            destination += "_de.jsp?_valid=fail&_back=sl&" + destinationParams;
        }

        // retourne
        return destination;
    }

    /**
     * Prepares the selector: it reads the attributes stored under the selector name, keeps the
     * method pairs and the redirect URL in the session, builds the provider list URL and snapshots
     * the session before switching controllers. The snapshot must come after those session writes,
     * so actionChoisir can read them from it, and before the controller is replaced, so restoring
     * it later puts the caller's controller back.
     */
    @Override
    protected String actionSelectionner(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWDispatcher mainDispatcher) throws javax.servlet.ServletException, java.io.IOException {

        // préparation des composants
        FWViewBeanInterface viewBean = (FWViewBeanInterface) session.getAttribute("viewBean");

        // The view bean read here is the one readAction left in the session; the request fields
        // are copied onto it first so the user's unsaved input is part of the snapshot.
        try {
            // décomposition de la requête et pose dans le viewBean
            JSPUtils.setBeanProperties(request, viewBean);
            session.setAttribute("viewBean", viewBean);

            // recherche les paramètres nécessaires au traitement
            String selectorName = request.getParameter("selectorName");
            // Every selector attribute is looked up as the selectorName followed by a fixed
            // suffix, e.g. "xProviderPrefix" for selectorName "x".
            Object[] providerActionParams = (Object[]) session.getAttribute(selectorName
                    + "ProviderActionParams");
            String providerApplication = (String) session.getAttribute(selectorName + "ProviderApplication");
            String providerPrefix = (String) session.getAttribute(selectorName + "ProviderPrefix");
            String redirectUrl = (String) session.getAttribute(selectorName + "RedirectUrl");

            // enregistre dans la session les attributs nécessaires pour la
            // méthode _choisir
            session.setAttribute(ATTRIBUT_SELECTOR_METHODS, session.getAttribute(selectorName + "Methods"));

            // sauvegarde de la session la redirectUrl
            session.setAttribute("redirectUrl", redirectUrl);

            // initialise la destination
            this.destination = "/" + session.getAttribute(selectorName + "ProviderApplication")
                    + "?userAction=" + session.getAttribute(selectorName + "ProviderAction")
                    + "&colonneSelection=yes";

            // traitement des actionsProviderParams
            if (providerActionParams != null) {
                // Each entry is a String pair {request field, provider parameter}; for example
                // {"idT", "forIdT"} with idT=12 in the request appends "&forIdT=12", and a request
                // field that is absent is appended as the text null.
                final int nbParams = providerActionParams.length;
                for (int i = 0; i < nbParams; i++) {
                    String fieldName = ((String[]) providerActionParams[i])[0];
                    String paramName = ((String[]) providerActionParams[i])[1];
                    String paramValue = request.getParameter(fieldName);
                    this.destination += "&" + paramName + "=" + paramValue;
                }
            }

            // recherche le controller
            FWController controller = (FWController) session.getAttribute("objController");

            // sauve le context
            saveContext(request);

            // crée le dispatcher de l'application fournisseur
            controller = new FWDispatcher(controller.getSession(), providerApplication, providerPrefix);
            // The new dispatcher reuses the current controller's session, so the provider
            // application runs for the same user.
            session.setAttribute("objController", controller);

        } catch (Exception e) {
            // On failure no snapshot or controller switch may have happened, and the error lands
            // on the view bean that stays in the session.
            this.destination = "error.html";
            viewBean.setMsgType("ERROR");
            viewBean.setMessage(e.toString());
        }

        // retourne
        return this.destination;
    }

    /**
     * Creates a type code from the request fields together with its user code (label, code and
     * language), then points to the system code search for the new id.
     */
    @Override
    protected String addAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception {
        String viewName = "";
        FXTypeCodeViewBean viewBean = new FXTypeCodeViewBean();
        viewBean.setMsgType("OK");
        JSPUtils.setBeanProperties(request, viewBean);
        try {
            FWParametersTypeCode typeCode = new FWParametersTypeCode();
            typeCode.setSession(FXAbstractBaseHandler.getSession(session));
            typeCode.setLibelle(viewBean.getLibelle());
            typeCode.setGroupe(viewBean.getGroup());
            // Outside dev mode both rights are forced to true, whatever the request sent.
            if (FXMainServlet.isDevMode()) {
                typeCode.setDroitVisualisation(viewBean.getDroitVisualisation());
                typeCode.setDroitMutation(viewBean.getDroitMutation());
            } else {
                typeCode.setDroitVisualisation(true);
                typeCode.setDroitMutation(true);
            }

            FWParametersUserCode currentUserCode = new FWParametersUserCode();
            currentUserCode.setLibelle(viewBean.getUserCodeLibelle());
            currentUserCode.setCodeUtilisateur(viewBean.getUserCodeCode());
            currentUserCode.setIdLangue(viewBean.getUserCodeIdLangue());
            typeCode.setCurrentCodeUtilisateur(currentUserCode);
            // add() records failures in the persistence session instead of throwing, which is why
            // the session is checked afterwards.
            typeCode.add();
            viewBean.setIdCode(typeCode.getIdCode());
            // Built before the error check, but replaced by handleDetailException's view when
            // errors are found.
            viewName = "fx?userAction=fx.code.systemCode.chercher&selectedId="
                    + typeCode.getIdCode() + "&droitMutation=" + typeCode.getDroitMutation();
            // The cache is reset before the error check, so it is reset even when the session
            // reports errors.
            BrisarenServer.getCurrentSystem().resetCache();
            if (typeCode.getSession().hasErrors()) {
                throw new Exception(typeCode.getSession().getErrors().toString());
            }
        } catch (Exception e) {
            // The base class helper fills the view bean with the error and decides which view to
            // show instead.
            viewName = handleDetailException(viewBean, e, session, request, response);
        }
        request.setAttribute("viewBean", viewBean);
        return viewName;
    }

    /**
     * Deletes a type code together with every system code attached to it, system codes first and
     * the type code last.
     */
    @Override
    protected String deleteAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception {
        // This check is outside the try block, so outside dev mode the exception goes to the
        // caller rather than to handleDetailException.
        if (!FXMainServlet.isDevMode()) {
            throw new Exception("Operation delete is not Allowed for this object");
        }
        String viewName = "";
        FXTypeCodeViewBean viewBean = new FXTypeCodeViewBean();
        viewBean.setMsgType("OK");
        JSPUtils.setBeanProperties(request, viewBean);
        FWParametersTypeCode typeCode = new FWParametersTypeCode();
        typeCode.setIdCode(request.getParameter("selectedId"));
        try {
            typeCode.setSession(FXAbstractBaseHandler.getSession(session));
            typeCode.retrieve();
            if (typeCode.getSession().hasErrors()) {
                throw new Exception(typeCode.getSession().getErrors().toString());
            }
            FWParametersSystemCodeManager sysMgr = new FWParametersSystemCodeManager();
            sysMgr.setSession(FXAbstractBaseHandler.getSession(session));
            sysMgr.setForIdTypeCode(typeCode.getIdCode());
            // Without a size limit the search returns every system code of this type, so none is
            // left behind before the type code itself is deleted.
            sysMgr.changeManagerSize(BManager.SIZE_NOLIMIT);
            sysMgr.find();
            if (sysMgr.getSession().hasErrors()) {
                throw new Exception(typeCode.getSession().getErrors().toString());
            }
            // The loop stops at the first deletion whose session reports errors; codes deleted
            // before it stay deleted as far as this method goes.
            for (int i = 0; i < sysMgr.size(); i++) {
                FWParametersSystemCode sys = (FWParametersSystemCode) sysMgr.getEntity(i);
                sys.delete();
                if (sys.getSession().hasErrors()) {
                    throw new Exception(typeCode.getSession().getErrors().toString());
                }
            }
            typeCode.delete();
            if (typeCode.getSession().hasErrors()) {
                throw new Exception(typeCode.getSession().getErrors().toString());
            }
            // The id is read from the deleted object, which still holds the value it was retrieved
            // with.
            viewName = "/fx?userAction=fx.code.typeCode.chercher&selectedId="
                    + typeCode.getIdCode();
            BrisarenServer.getCurrentSystem().resetCache();
            if (typeCode.getSession().hasErrors()) {
                throw new Exception(typeCode.getSession().getErrors().toString());
            }
        } catch (Exception e) {
            viewName = handleDetailException(viewBean, e, session, request, response);
        }
        request.setAttribute("viewBean", viewBean);
        return viewName;
    }

    /**
     * Searches type codes and fills four parallel arrays, one entry per found row, for the list
     * page.
     */
    @Override
    protected String findAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception {
        String libelleLike = request.getParameter("forLibelleLike");
        String groupLike = request.getParameter("forGroupLike");
        String forDroitMutation = request.getParameter("forDroitMutation");

        FXTypeCodeListViewBean viewBean = new FXTypeCodeListViewBean();
        viewBean.setMsgType("OK");
        try {
            BSession gsession = FXAbstractBaseHandler.getSession(session);
            FWParametersTypeCodeManager mgr = new FWParametersTypeCodeManager();
            mgr.setSession(gsession);
            mgr.changeManagerSize(BManager.SIZE_NOLIMIT);
            // Each filter is applied only when its parameter is not blank, so an empty search
            // returns every type code allowed by the visibility rule.
            if (!JadeStringUtil.isBlank(libelleLike)) {
                mgr.setForLibelleLike(libelleLike);
            }
            if (!JadeStringUtil.isBlank(groupLike)) {
                mgr.setForGroupLike(groupLike);
            }
            // Any non-blank value switches the filter on; the value itself is not read.
            if (!JadeStringUtil.isBlank(forDroitMutation)) {
                mgr.setForDroitMutationOnly(true);
            }

            // Dev mode lists invisible type codes as well; otherwise only visible ones are found.
            if (FXMainServlet.isDevMode()) {
                mgr.setForVisibleOnly(false);
            } else {
                mgr.setForVisibleOnly(true);
            }
            mgr.find();
            if (gsession.hasErrors()) {
                throw new Exception(gsession.getErrors().toString());
            }
            // All arrays are sized from the same manager size, so index i points to the same row
            // in each of them.
            String[] idCodes = new String[mgr.size()];
            String[] libelles = new String[mgr.size()];
            String[] groups = new String[mgr.size()];
            Boolean[] droitMutations = new Boolean[mgr.size()];

            for (int i = 0; i < idCodes.length; i++) {
                FWParametersTypeCode entity = (FWParametersTypeCode) mgr.getEntity(i);
                idCodes[i] = entity.getIdCode();
                String libelleCS = entity.getLibelle();
                String libelleCU = entity.getCodeUtilisateur(gsession.getIdLangue()).getLibelle();
                // The user code label in the session language wins when it is not blank; e.g. a
                // blank user code label and a type code label "L" gives "L".
                libelles[i] = !JadeStringUtil.isBlank(libelleCU) ? libelleCU : libelleCS;
                groups[i] = entity.getGroupe();
                droitMutations[i] = entity.getDroitMutation();
            }
            viewBean.setIdCodes(idCodes);
            viewBean.setLibelles(libelles);
            viewBean.setGroups(groups);
            viewBean.setDroitMutations(droitMutations);
        } catch (Exception e) {
            populateException(viewBean, e);
        }
        request.setAttribute("viewBean", viewBean);

        FWAction action = new FWRequestActionAdapter().adapt(request);
        String viewName = FXAbstractBaseHandler.resolver.getBaseName(request, session, action);
        // The list view is the resolved base name followed by "_rcListe.jsp".
        viewName += "_rcListe.jsp";
        return viewName;
    }

    /**
     * Snapshots every session attribute into a new table; the table holds the same objects as the
     * session, so later changes inside those objects show through in the snapshot.
     */
    private Hashtable getSessionAttributesTable(HttpServletRequest request) {
        Hashtable table = new Hashtable();
        HttpSession httpSession = request.getSession();
        Enumeration enumeration = httpSession.getAttributeNames();
        while (enumeration.hasMoreElements()) {
            String name = (String) enumeration.nextElement();
            Object value = httpSession.getAttribute(name);
            table.put(name, value);
        }
        return table;
    }

    /**
     * Loads one type code by selectedId and shows it on the detail page; on failure the page still
     * opens, with the error set on the view bean.
     */
    @Override
    protected String readAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception {
        String viewName = "";
        String id = request.getParameter("selectedId");

        FXTypeCodeViewBean viewBean = new FXTypeCodeViewBean();
        viewBean.setMsgType("OK");
        try {
            BSession gsession = FXAbstractBaseHandler.getSession(session);
            FWParametersTypeCode typeCode = new FWParametersTypeCode();
            typeCode.setSession(gsession);
            typeCode.setIdCode(id);

            typeCode.retrieve();

            if (gsession.hasErrors()) {
                throw new Exception(gsession.getErrors().toString());
            }

            viewBean.setIdCode(typeCode.getIdCode());
            viewBean.setLibelle(typeCode.getLibelle());
            viewBean.setGroup(typeCode.getGroupe());
            viewBean.setDroitMutation(typeCode.getDroitMutation());
            viewBean.setDroitVisualisation(typeCode.getDroitVisualisation());

        } catch (Exception e) {
            populateException(viewBean, e);
        }
        request.setAttribute("viewBean", viewBean);
        // Also stored in the session, where actionSelectionner later reads it as the view bean to
        // carry through the selector round trip.
        session.setAttribute("viewBean", viewBean);
        FWAction action = new FWRequestActionAdapter().adapt(request);
        viewName = FXAbstractBaseHandler.resolver.getBaseName(request, session, action);
        // The detail view is the resolved base name followed by "_de.jsp".
        viewName += "_de.jsp";
        return viewName;
    }

    /**
     * Replaces any earlier brisarenContext. The earlier table, being a session attribute itself,
     * ends up nested inside the new one.
     */
    private void saveContext(HttpServletRequest request) throws javax.servlet.ServletException, java.io.IOException {
        // sauve dans la table le contexte global
        Hashtable context = getSessionAttributesTable(request);
        // ajoute le contexte global à la session globaze
        request.getSession().setAttribute("brisarenContext", context);
    }

    /**
     * Changes an existing type code's label and group, then points back to the type code search
     * for the same id.
     */
    @Override
    protected String updateAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception {
        String viewName = "";

        FXTypeCodeViewBean viewBean = new FXTypeCodeViewBean();
        viewBean.setMsgType("OK");
        JSPUtils.setBeanProperties(request, viewBean);

        try {
            FWParametersTypeCode typeCode = new FWParametersTypeCode();
            typeCode.setIdCode(request.getParameter("selectedId"));
            typeCode.setSession(FXAbstractBaseHandler.getSession(session));
            // The stored row is loaded first, so fields that the request does not change keep
            // their saved values.
            typeCode.retrieve();
            if (typeCode.getSession().hasErrors()) {
                throw new Exception(typeCode.getSession().getErrors().toString());
            }
            typeCode.setLibelle(viewBean.getLibelle());
            typeCode.setGroupe(viewBean.getGroup());
            // Outside dev mode the rights are left as they were loaded, so only dev mode can
            // change them here.
            if (FXMainServlet.isDevMode()) {
                typeCode.setDroitVisualisation(viewBean.getDroitVisualisation());
                typeCode.setDroitMutation(viewBean.getDroitMutation());
            }
            typeCode.update();
            viewName = "/fx?userAction=fx.code.typeCode.chercher&selectedId="
                    + typeCode.getIdCode();
            // As in addAction, the cache is reset before the session's errors are checked.
            BrisarenServer.getCurrentSystem().resetCache();
            if (typeCode.getSession().hasErrors()) {
                throw new Exception(typeCode.getSession().getErrors().toString());
            }
        } catch (Exception e) {
            viewName = handleDetailException(viewBean, e, session, request, response);
        }
        request.setAttribute("viewBean", viewBean);
        return viewName;
    }

}
