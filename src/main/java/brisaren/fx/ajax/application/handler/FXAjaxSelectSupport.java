/*
 * Base action handler for autocomplete popups. doAction asks the subclass's query for a map and
 * writes one HTML select. The select holds one option per entry, with the key as value and the
 * value as text, both HTML-escaped. The visible row count is capped by getMaxSize.
 */
package brisaren.fx.ajax.application.handler;

import brisaren.framework.controller.FWController;
import brisaren.framework.controller.IFWActionHandler;
import brisaren.framework.servlets.FWServlet;
import brisaren.jade.log.JadeLogger;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public abstract class FXAjaxSelectSupport implements IFWActionHandler {

    public FXAjaxSelectSupport(FWServlet servlet) {
    }

    @Override
    public void doAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController mainController) throws ServletException, IOException {
        int size = 0;
        String select = "";
        StringBuffer options = new StringBuffer();
        try {
            // Any exception from query, or from reading what it returns, is logged and leaves
            // select as an empty string, so the response body is empty.
            Map map = query(request);

            Iterator it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                options.append("<option value='" + escapeHtml(entry.getKey().toString()) + "'>"
                        + escapeHtml(entry.getValue().toString()) + "</option> ");
            }
            size = map.size();
            // For example, 10 entries with the cap of 6 give size='6' and a scrolling list; an
            // empty map gives size='0'.
            if (size > getMaxSize()) {
                size = getMaxSize();
            }
            select = "<select style='width:100%' id='autoCompleteList' onkeypress='autoCompleteAction(this)' onclick='autoCompleteAction(this)' ondblclick='autoCompleteAction(this)' size='"
                    + size + "' >" + options.toString() + "</select>";
        } catch (Exception e) {
            JadeLogger.warn(this, e);
        }
        // getBytes uses the platform default charset.
        response.getOutputStream().write(select.getBytes());
    }

    protected int getMaxSize() {
        int MAX_SIZE = 6;
        return MAX_SIZE;
    }

    private static String escapeHtml(String aValue) {
        // The ampersand is replaced first so the entities added afterwards are not escaped again.
        return aValue.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;")
                .replace("\"", "&quot;");
    }

    abstract protected Map query(HttpServletRequest request) throws Exception;
}
