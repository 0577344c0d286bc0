/*
 * Renders a note icon for one record identified by sourceId and tableSource. doEndTag first asks
 * an FWNotePManager how many notes exist, passing those two keys and the session of the controller
 * stored under objController in the HTTP session. It then writes an image showing the filled icon
 * when the count is above zero and the empty one otherwise. Clicking the image opens a popup on
 * the note list action for the same keys.
 */
package brisaren.fweb.taglib;

import brisaren.framework.controller.FWController;
import brisaren.framework.db.postit.FWNotePManager;
import brisaren.globall.db.BSession;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public final class FWNotePTag extends TagSupport {

    private static final long serialVersionUID = 1L;

    public static final String EMPTY_FOLDER = "icon_postit.gif";
    public static final String FULL_FOLDER = "icon_postit_ok.gif";
    public static final String PROHIB_FOLDER = "icon_postit_ko.gif";

    private String sourceId = null;
    private String tableSource = null;

    private int count() {
        FWNotePManager manager = new FWNotePManager();

        manager.setForSourceId(getSourceId());
        manager.setForTableSource(getTableSource());
        // getSession runs before the try, so a missing objController attribute fails out of
        // doEndTag instead of being counted as zero.
        manager.setSession(getSession());

        // Any failure while counting is swallowed as zero, so the empty icon is shown instead of
        // an error.
        try {
            return manager.getCount();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public int doEndTag() throws javax.servlet.jsp.JspException {
        String img;

        if (count() > 0) {
            img = FULL_FOLDER;
        } else {
            img = EMPTY_FOLDER;
        }

        try {
            HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
            JspWriter out = pageContext.getOut();

            String servletContext = request.getContextPath();
            String mainServletPath = (String) request.getAttribute("mainServletPath");
            // For example, context /app, mainServletPath /main, source 12 and table T give
            // /app/main?userAction=framework.noteit.list&forSourceId=12&forTableSource=T.
            String url = servletContext + mainServletPath
                    + "?userAction=framework.noteit.list&forSourceId=" + getSourceId() + "&forTableSource="
                    + getTableSource();

            // The fixed window name note makes repeated clicks reuse one popup of 450 by 350
            // pixels.
            out.write("<img src='"
                    + request.getContextPath()
                    + "/images/"
                    + img
                    + "' border='0' style='cursor:hand' "
                    + " onclick=\"window.open('"
                    + url
                    + "','note','height=350px,width=450px,resizable=yes,scrollbars=yes');\">");

            return (TagSupport.EVAL_PAGE);
        } catch (Exception e) {
            throw new javax.servlet.jsp.JspTagException("Error: " + e.toString());
        }
    }

    public brisaren.globall.db.BSession getSession() {
        FWController controller = (FWController) pageContext.getSession().getAttribute("objController");
        BSession session = (BSession) controller.getSession();

        return session;
    }

    public java.lang.String getSourceId() {
        return sourceId;
    }

    public java.lang.String getTableSource() {
        return tableSource;
    }

    public void setSourceId(java.lang.String newSourceId) {
        sourceId = newSourceId;
    }

    public void setTableSource(java.lang.String newTableSource) {
        tableSource = newTableSource;
    }
}
