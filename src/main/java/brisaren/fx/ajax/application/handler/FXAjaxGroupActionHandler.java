/*
 * Binds the shared select-list output of FXAjaxSelectSupport to a query that returns null instead
 * of a map of entries.
 */
package brisaren.fx.ajax.application.handler;

import brisaren.framework.servlets.FWServlet;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public final class FXAjaxGroupActionHandler extends FXAjaxSelectSupport {
    public FXAjaxGroupActionHandler(FWServlet servlet) {
        super(servlet);
    }

    @Override
    protected Map query(HttpServletRequest request) throws Exception {
        return null;
    }

}
