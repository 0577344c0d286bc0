/*
 * Handles the requests for key/value details attached to a user, one overridden action per
 * operation, each given the session, request and response. Add, update and delete bind request
 * parameters onto a view bean, copy it into a JadeUserDetail and call the user-detail service from
 * the service locator. On success they return a /fx URL that re-enters the chercher action; on
 * failure, handleDetailException supplies the view. chercherAction, findAction and readAction
 * return JSP names built from the resolver's base name, and every action passes its bean to the
 * page under the request attribute viewBean.
 */
package brisaren.fx.user.application.handler;

import brisaren.framework.controller.FWAction;
import brisaren.framework.controller.FWController;
import brisaren.framework.controller.FWRequestActionAdapter;
import brisaren.framework.servlets.FWServlet;
import brisaren.framework.voloader.FWVOUtil;
import brisaren.fx.common.application.handler.FXAbstractBaseHandler;
import brisaren.fx.user.client.bean.FXUserDetailListViewBean;
import brisaren.fx.user.client.bean.FXUserDetailViewBean;
import brisaren.globall.http.JSPUtils;
import brisaren.jade.admin.JadeAdminServiceLocator;
import brisaren.jade.admin.JadeAdminServiceLocatorProvider;
import brisaren.jade.admin.user.bean.JadeUserDetail;
import brisaren.jade.admin.user.service.JadeUserDetailService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public final class FXUserDetailActionHandler extends FXAbstractBaseHandler {

    /**
     * Runs the base constructor, then keeps the servlet in the field inherited from
     * FXAbstractBaseHandler.
     */
    public FXUserDetailActionHandler(FWServlet servlet) {
        super();
        this. servlet = servlet;
    }

    @Override
    protected String addAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception {

        String viewName = "";

        FXUserDetailViewBean viewBean = new FXUserDetailViewBean();
        // Request parameters are bound onto the view bean first and then copied into the value
        // object, so the bean's property names decide which parameters reach the service.
        JSPUtils.setBeanProperties(request, viewBean);
        JadeUserDetail userDetail = new JadeUserDetail();
        FWVOUtil.copyProperties(viewBean, userDetail);
        // OK is set before the service call, so it is already on the bean if create throws and the
        // bean is handed to handleDetailException.
        viewBean.setMsgType("OK");
        // The success view is a controller URL, not a JSP: it routes back to this handler's
        // chercher action with an empty _method.
        viewName = "/fx?userAction=fx.user.userDetail.chercher&_method=";
        try {

            JadeAdminServiceLocator locator = getServiceLocator();
            JadeUserDetailService userDetailService = locator.getUserDetailService();

            userDetailService.create(userDetail, getIdUserActing(session));

            FWVOUtil.copyProperties(viewBean, userDetail);
        } catch (Exception e) {
            // A failure from the locator, the service or the copy replaces the chercher URL with
            // the view chosen by handleDetailException.
            viewName = handleDetailException(viewBean, e, session, request, response);
        }

        request.setAttribute("viewBean", viewBean);

        return viewName;
    }

    @Override
    protected String chercherAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception {

        String idUser = request.getParameter("forIdUser");

        // The user id is turned into its visa so the search page opens filtered; for forIdUser=42
        // whose visa is ABC, the result is the base name plus _rc.jsp?visa=ABC&idUser=42.
        String visa = JadeAdminServiceLocatorProvider.getInstance().getServiceLocator().getUserService()
                .findVisaForIdUser(idUser);

        FWAction action = new FWRequestActionAdapter().adapt(request);

        return FXAbstractBaseHandler.resolver.getBaseName(request, session, action) + "_rc.jsp?visa="+ visa + "&idUser=" + idUser;
    }

    @Override
    protected String deleteAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception {

        String viewName = "";

        FXUserDetailViewBean viewBean = new FXUserDetailViewBean();
        JSPUtils.setBeanProperties(request, viewBean);
        JadeUserDetail userDetail = new JadeUserDetail();
        FWVOUtil.copyProperties(viewBean, userDetail);
        
        try {
            JadeAdminServiceLocator locator = getServiceLocator();

            JadeUserDetailService userDetailService = locator.getUserDetailService();
            
          // A detail is identified by the pair of user id and key taken from the bound bean, and
          // the acting user id read from the session goes along with it.
          userDetailService.delete(userDetail.getIdUser(), userDetail.getKey(), getIdUserActing(session));
            
          // Redirects to chercher with forIdUser set, so the list reopens on the same user.
          viewName = "/fx?userAction=fx.user.userDetail.chercher&forIdUser="+ viewBean.getIdUser();
        } catch (Exception e) {

            viewName = handleDetailException(viewBean, e, session, request, response);

        }

        request.setAttribute("viewBean", viewBean);

        return viewName;
    }

    @Override
    protected String findAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception {

        String viewName = "";

        FXUserDetailListViewBean viewBean = new FXUserDetailListViewBean();
        viewBean.setMsgType("OK");
        String idUser = request.getParameter("forIdUser");

        // The locator and service are fetched outside the try, so failures there leave findAction;
        // only the lookup and copy below are turned into bean errors.
        JadeAdminServiceLocator locator = getServiceLocator();

        JadeUserDetailService userDetailService = locator.getUserDetailService();

        try {
            JadeUserDetail[] userDetails = userDetailService.findForIdUser(idUser);
            
            // Two parallel arrays of equal length, where keys[i] and values[i] come from the same
            // detail; an empty result gives two empty arrays.
            String[] keys = new String[userDetails.length];
            String[] values = new String[userDetails.length];
            for(int i = 0; i < userDetails.length; i++){
            	keys[i] = userDetails[i].getKey();
            	values[i] = userDetails[i].getValue();
            }
            
            viewBean.setIdUser(idUser);
            viewBean.setKeys(keys);
            viewBean.setValues(values);
        
            
            
        } catch (Exception e) {
            // The error is recorded on the bean, and the list JSP is still returned below rather
            // than an error view.
            populateException(viewBean, e);
        }

        request.setAttribute("viewBean", viewBean);

        FWAction action = new FWRequestActionAdapter().adapt(request);

        viewName = FXAbstractBaseHandler.resolver.getBaseName(request, session, action);

        viewName = viewName + "_rcListe.jsp";

        return viewName;
    }

    @Override
    protected String readAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception {


        FXUserDetailViewBean viewBean = new FXUserDetailViewBean();
        viewBean.setMsgType("OK");
        
        // This bean is not bound from the request; only idUser and key are read, and they form the
        // key passed to load.
        String idUser = request.getParameter("idUser");
        String key = request.getParameter("key");

        try {

            JadeAdminServiceLocator locator = getServiceLocator();

            JadeUserDetailService userDetailService = locator.getUserDetailService();

           
            JadeUserDetail userDetail = userDetailService.load(idUser,key);
               
            viewBean.setIdUser(userDetail.getIdUser());
            viewBean.setKey(userDetail.getKey());
            viewBean.setValue(userDetail.getValue());
            
            
            
        } catch (Exception e) {
             populateException(viewBean, e);

        }
            // Runs after success and failure alike, so the detail JSP always receives a bean.
            request.setAttribute("viewBean", viewBean);
            FWAction action = new FWRequestActionAdapter().adapt(request);
            String viewName = FXAbstractBaseHandler.resolver.getBaseName(request, session, action);
            viewName = viewName + "_de.jsp";
            return viewName;
     }
   

    @Override
    protected String updateAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws Exception {

        String viewName = "";

        FXUserDetailViewBean viewBean = new FXUserDetailViewBean();
        JSPUtils.setBeanProperties(request, viewBean);
        JadeUserDetail userDetail = new JadeUserDetail();
        FWVOUtil.copyProperties(viewBean, userDetail);
        try {

            JadeAdminServiceLocator locator = getServiceLocator();

            JadeUserDetailService userDetailService = locator.getUserDetailService();

            userDetailService.update(userDetail, getIdUserActing(session));

            // The value object is copied back onto the bean after update, and OK and the chercher
            // URL are set only when update returned without throwing.
            FWVOUtil.copyProperties(userDetail, viewBean);
            viewBean.setMsgType("OK");
            viewName = "/fx?userAction=fx.user.userDetail.chercher&_method=";

        } catch (Exception e) {

            viewName = handleDetailException(viewBean, e, session, request, response);
        }

        request.setAttribute("viewBean", viewBean);

        return viewName;
    }

  

}
