/*
 * Serves widget requests. The request parameters are copied onto a new FWJadeWidget, and the
 * controller dispatches it with the action named by userAction. The bean returned by the dispatch
 * replaces the first one. Then either the dispatcher's error is reformatted or search() runs. The
 * response is always the bean rendered as JSON, whether it succeeded or failed.
 */
package brisaren.framework.servlets.widget;

import brisaren.framework.ajax.utils.RenderTransportJson;
import brisaren.framework.ajax.utils.UtilException;
import brisaren.framework.controller.FWAction;
import brisaren.framework.controller.FWController;
import brisaren.framework.controller.FWDispatcher;
import brisaren.framework.controller.IFWActionHandler;
import brisaren.framework.servlets.FWServlet;
import brisaren.globall.http.JSPUtils;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Action of the widgets (<tt>widget.action.jade.download</tt>): the request parameters fill a {@link FWJadeWidget},
 * the dispatcher checks the right and gives it the session, then the service (or the manager) is called; the answer
 * is the bean rendered in JSON (errors too).
 */
public final class FWJadeWidgetActionHandler implements IFWActionHandler {

    /**
     * The servlet argument is not kept.
     */
    public FWJadeWidgetActionHandler(FWServlet servlet) {
    }

    @Override
    public void doAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController controller) throws ServletException, IOException {
        // Created before the try block so the catch block always has a bean to mark, even when
        // copying the parameters fails.
        FWJadeWidget widget = new FWJadeWidget();
        try {
            JSPUtils.setBeanProperties(request, widget);
            // The controller must be an FWDispatcher, and the dispatch must return an
            // FWJadeWidget. Otherwise the ClassCastException is caught below and rendered as an
            // error.
            widget = (FWJadeWidget) ((FWDispatcher) controller).dispatch(widget,
                    FWAction.newInstance(request.getParameter("userAction")));
            // the dispatcher's own refusals are plain text: they are rendered as JSON too
            if ("ERROR".equals(widget.getMsgType())) {
                UtilException.setViewBeanOnError(widget.getMessage(), widget);
            } else {
                widget.search();
            }
        } catch (Exception e) {
            // Every exception, including one thrown by search(), is written onto the bean instead
            // of propagating, so the client still receives JSON.
            UtilException.setViewBeanOnError(e, widget);
        }
        // Runs on both the success and the error path.
        response.setContentType("application/json; charset=UTF-8");
        response.getWriter().print(RenderTransportJson.renderTransport(widget));
    }
}
