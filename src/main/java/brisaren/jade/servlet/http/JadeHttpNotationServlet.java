/*
 * Routes notation pages: the "jaction" request parameter of a GET or POST is matched, ignoring
 * case, to a JSP under /jade/notation/ and the request is forwarded there. doGet and doPost behave
 * the same, both delegating to doAction and forwarding to the start page whenever doAction throws.
 */
package brisaren.jade.servlet.http;

import brisaren.jade.client.util.JadeStringUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JadeHttpNotationServlet extends HttpServlet {

    // Actions
    private static final String ACTION_START_PAGE = "jade.notation.start";
    private static final String ACTION_DEMO_PAGE = "jade.notation.demo";
    private static final String ACTION_CLONING_TEST_PAGE = "jade.notation.testClone";
    private static final String ACTION_DOCUMENTATION_PAGE = "jade.notation.documentation";
    private static final String ACTION_QUIRKS_DEMO_PAGE = "jade.notation.demoQuirks";

    // Path
    private static final String WEB_PATH = "jade/notation/";
    private static final String DISPLAY_START_PAGE = "startPage.jsp";

    private static final String DISPLAY_DEMO_PAGE = "demo/demo.jsp";
    private static final String DISPLAY_CLONING_TEST_PAGE = "demo/testClone.jsp";
    private static final String DISPLAY_QUIRKS_DEMO_PAGE = "demo/demo_quirks.jsp";
    private static final String DISPLAY_DOCUMENTATION_PAGE = "documentation/doc.jsp";

    /**
     * Builds the forward path as "/" + WEB_PATH + page; for example "jade.notation.demo" gives
     * "/jade/notation/demo/demo.jsp".
     */
    protected void doAction(HttpServletRequest request, HttpServletResponse response, String action) throws Exception {

        String destination = "";

        // A missing or blank action, the start action and "jade.error" all lead to the start page.
        if (JadeStringUtil.isBlank(action) || ACTION_START_PAGE.equalsIgnoreCase(action)
                || "jade.error".equalsIgnoreCase(action)) {

            destination = "/" + WEB_PATH + DISPLAY_START_PAGE;

        } else if (ACTION_CLONING_TEST_PAGE.equalsIgnoreCase(action)) {

            destination = "/" + WEB_PATH + DISPLAY_CLONING_TEST_PAGE;

        } else if (ACTION_DEMO_PAGE.equalsIgnoreCase(action)) {

            destination = "/" + WEB_PATH + DISPLAY_DEMO_PAGE;

        } else if (ACTION_DOCUMENTATION_PAGE.equalsIgnoreCase(action)) {

            destination = "/" + WEB_PATH + DISPLAY_DOCUMENTATION_PAGE;

        } else if (ACTION_QUIRKS_DEMO_PAGE.equalsIgnoreCase(action)) {

            destination = "/" + WEB_PATH + DISPLAY_QUIRKS_DEMO_PAGE;

        }

        // An action matching none of the constants keeps the empty destination and reaches the
        // dispatcher with it.
        getServletContext().getRequestDispatcher(destination).forward(request, response);
    }

    /**
     * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest,
     *      javax.servlet.http.HttpServletResponse)
     */
    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {

        // A null parameter is passed through and handled by the blank check in doAction.
        String action = req.getParameter("jaction");

        try {
            this.doAction(req, resp, action);
        } catch (Exception e) {
            // Any exception from the dispatch or the target page sends the user to the start page
            // instead.
            getServletContext().getRequestDispatcher("/" + WEB_PATH + DISPLAY_START_PAGE).forward(req, resp);
        }
    }

    /**
     * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest,
     *      javax.servlet.http.HttpServletResponse)
     */
    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {

        String action = req.getParameter("jaction");

        try {
            this.doAction(req, resp, action);
        } catch (Exception e) {
            // Same fallback as in doGet, so POST errors also end on the start page.
            getServletContext().getRequestDispatcher("/" + WEB_PATH + DISPLAY_START_PAGE).forward(req, resp);
        }
    }

}
