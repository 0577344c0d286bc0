/*
 * Handles the paramdoc screen's requests by routing on the userAction request parameter. The
 * display action dispatches a new FXParamDocViewBean, stores the returned bean in request and
 * session, and forwards to a JSP or to the error page. Every other recognised action copies its
 * request parameters into a fresh view bean, dispatches it and writes the bean's response text, or
 * its error message, straight to the HTTP response as UTF-8 bytes.
 */
package brisaren.fx.paramdoc.application.handler;

import brisaren.framework.bean.FWViewBeanInterface;
import brisaren.framework.controller.FWAction;
import brisaren.framework.controller.FWController;
import brisaren.framework.controller.FWDispatcher;
import brisaren.framework.controller.IFWActionHandler;
import brisaren.framework.servlets.FWServlet;
import brisaren.fx.vb.paramdoc.FXParamDocViewBean;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public final class FXParamDocAction implements IFWActionHandler {
    public FXParamDocAction() {
    }
    
    public FXParamDocAction(final FWServlet aServlet) {
    }

    /**
     * Ecran principal.
     */
    private void afficher(final HttpSession session, final HttpServletRequest request, final HttpServletResponse response,
                          final FWDispatcher mainDispatcher, final FWAction action, FWViewBeanInterface viewBean, final String page) throws ServletException, IOException {
        // The dispatcher may return a different bean, so the returned bean is the one that is
        // published and checked.
        viewBean = mainDispatcher.dispatch(viewBean, action);

        // Both scopes are set, so the forwarded page and later requests in the same session can
        // reach the bean.
        request.setAttribute("viewBean", viewBean);
        session.setAttribute("viewBean", viewBean);

        String _destination = "";

        if (viewBean.getMsgType().equals("ERROR")) {
            _destination = "/errorPage.jsp";
        } else {
            // For the page "paramdoc_de.jsp" this builds "/fxRoot" + the FX language tree +
            // "/paramdoc/paramdoc_de.jsp?_method=add".
            _destination = "/fxRoot" + FWServlet.getLanguageTreeForApplication("FX", session);
            _destination += "/paramdoc/" + page + "?_method=add";
        }
        // le forward etant du cote serveur, il n'est pas necessaire de l'append
        // au contextPath.
        request.getRequestDispatcher(_destination).forward(request, response);
    }

    /**
     * Traite une requête ajax et écrit la réponse (ou le message d'erreur) en UTF-8.
     */
    private void ajax(final HttpSession session, final HttpServletRequest request, final HttpServletResponse response,
                      final FWDispatcher mainDispatcher, final FWAction action, FXParamDocViewBean viewBean) throws ServletException, IOException {
        // The cast requires the dispatcher to hand back an FXParamDocViewBean, and any other type
        // throws ClassCastException.
        viewBean = (FXParamDocViewBean) mainDispatcher.dispatch(viewBean, action);

        String resp = null;
        if (viewBean.getMsgType().equals("ERROR")) {
            resp = viewBean.getMessage();
        } else {
            resp = viewBean.getResponse().toString();
        }
        // Writes raw bytes with no forward, so the caller gets only the message or the response
        // text.
        response.getOutputStream().write(resp.getBytes("UTF-8"));
    }

    /*
     * (non-Javadoc)
     *
     * @see brisaren.framework.controller.IFWActionHandler#doAction(
     * javax.servlet.http.HttpSession,
     * javax.servlet.http.HttpServletRequest,
     * javax.servlet.http.HttpServletResponse,
     * brisaren.framework.controller.FWController)
     */
    @Override
    public void doAction(final HttpSession session, final HttpServletRequest request, final HttpServletResponse response,
                         final FWController mainController) throws ServletException, IOException {
        // Action names are compared exactly, and a value that matches no branch gets no output
        // from this handler.
        final String action = request.getParameter("userAction");
        final FWAction _action = FWAction.newInstance(action);
        // The controller must be an FWDispatcher, or the cast throws.
        final FWDispatcher mainDispatcher = (FWDispatcher) mainController;

        if ("fx.paramdoc.main.afficher".equals(action)) {
            // The display action always uses paramdoc_de.jsp.
            afficher(session, request, response, mainDispatcher, _action, new FXParamDocViewBean(), "paramdoc_de.jsp");
        } else if ("fx.paramdoc.main.loadConfig".equals(action)
                || "fx.paramdoc.main.loadConfigStructure".equals(action)) {
            // loadConfig and loadConfigStructure share this path and need only label; every
            // parameter read in these branches must be present, or getBytes throws
            // NullPointerException before dispatch.
            String label = new String(request.getParameter("label").getBytes("UTF-8"),"UTF-8");
            FXParamDocViewBean viewBean = new FXParamDocViewBean();
            viewBean.setLabel(label);
            ajax(session, request, response, mainDispatcher, _action, viewBean);
        } else if ("fx.paramdoc.main.saveConfig".equals(action)
                || "fx.paramdoc.main.saveConfigStructure".equals(action)) {
            // Both save actions set label and configText on the same bean fields.
            String label = new String(request.getParameter("label").getBytes("UTF-8"),"UTF-8");
            String configText = new String(request.getParameter("configText").getBytes("UTF-8"),"UTF-8");
            FXParamDocViewBean viewBean = new FXParamDocViewBean();
            viewBean.setLabel(label);
            viewBean.setConfigText(configText);
            ajax(session, request, response, mainDispatcher, _action, viewBean);
        } else if ("fx.paramdoc.main.addConfig".equals(action)) {
            String label = new String(request.getParameter("label").getBytes("UTF-8"),"UTF-8");
            FXParamDocViewBean viewBean = new FXParamDocViewBean();
            viewBean.setLabel(label);
            ajax(session, request, response, mainDispatcher, _action, viewBean);
        } else if ("fx.paramdoc.main.renameConfig".equals(action)) {
            // Rename needs both the current label and newLabel.
            String label = new String(request.getParameter("label").getBytes("UTF-8"),"UTF-8");
            String newLabel = new String(request.getParameter("newLabel").getBytes("UTF-8"),"UTF-8");
            FXParamDocViewBean viewBean = new FXParamDocViewBean();
            viewBean.setLabel(label);
            viewBean.setNewLabel(newLabel);
            ajax(session, request, response, mainDispatcher, _action, viewBean);
        } else if ("fx.paramdoc.main.deleteConfig".equals(action)) {
            String label = new String(request.getParameter("label").getBytes("UTF-8"),"UTF-8");
            FXParamDocViewBean viewBean = new FXParamDocViewBean();
            viewBean.setLabel(label);
            ajax(session, request, response, mainDispatcher, _action, viewBean);
        } else if ("fx.paramdoc.main.refreshDocList".equals(action)) {
            // Refreshing the list sends no parameters, only the action.
            FXParamDocViewBean viewBean = new FXParamDocViewBean();
            ajax(session, request, response, mainDispatcher, _action, viewBean);
        } else if ("fx.paramdoc.main.moveDoc".equals(action)) {
            // The docs parameter reaches the bean as a single string, alongside label.
            String docs = new String(request.getParameter("docs").getBytes("UTF-8"),"UTF-8");
            String label = new String(request.getParameter("label").getBytes("UTF-8"),"UTF-8");
            FXParamDocViewBean viewBean = new FXParamDocViewBean();
            viewBean.setMovedocs(docs);
            viewBean.setLabel(label);
            ajax(session, request, response, mainDispatcher, _action, viewBean);
        } else if ("fx.paramdoc.main.saveFormatInfo".equals(action)) {
            String idDoc = new String(request.getParameter("idDoc").getBytes("UTF-8"),"UTF-8");
            String isXml = new String(request.getParameter("isXml").getBytes("UTF-8"),"UTF-8");
            String isFormated = new String(request.getParameter("isFormated").getBytes("UTF-8"),"UTF-8");
            FXParamDocViewBean viewBean = new FXParamDocViewBean();
            viewBean.setIdDocument(idDoc);
            // Only a case-insensitive "TRUE" gives true: "true" and "True" set true, while "1" or
            // "yes" set false; the same holds for isFormated.
            viewBean.setIsXml("TRUE".equalsIgnoreCase(isXml)?new Boolean(true):new Boolean(false));
            viewBean.setIsFormated("TRUE".equalsIgnoreCase(isFormated)?new Boolean(true):new Boolean(false));
            ajax(session, request, response, mainDispatcher, _action, viewBean);
        }
    }
}
