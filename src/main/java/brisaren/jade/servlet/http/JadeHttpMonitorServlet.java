/*
 * Web entry point of the Jade monitor: it sends requests to the summary JSP and, when the servlet
 * is initialized, purges old monitor history from the database. doInit reads the jdbc.keep.months
 * init parameter into jdbcKeepMonths and, for a positive value, calls
 * JadeHttpMonitorServletUtil.purgeJdbc once with it. doAction leaves the destination alone for any
 * action other than a blank one or the summary action.
 */
package brisaren.jade.servlet.http;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.servlet.http.util.JadeHttpMonitorServletUtil;
import brisaren.jade.web.JadeHttpUrl;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Partie Web du monitoring Jade. Permet de visualiser l'état du système depuis une page Web.
 * <P>
 * <u>ConstantesRéservées</u>:
 * <LI><b>Monitor history purged</b> : Monitor : l'historique est purgé</LI>
 * </P>
 */
public final class JadeHttpMonitorServlet extends JadeHttpAbstractServlet {

    // static Constants ************************************************
    private static final String JDBC_KEEP_MONTHS = "jdbc.keep.months";
    /** serial uid */
    private static final long serialVersionUID = 1L;

    /** Name of the summary page */
    private static final String SUMMARY_PAGE = "websummary.jsp";

    /** Path of the summary page */
    private static final String SUMMARY_PATH = "monitor/";

    /**
     * Months of monitor history to keep; zero or less means no purge is done at initialization.
     */
    private int jdbcKeepMonths = 0;

    /**
     * Constructeur de JadeHttpMonitorServlet.
     */
    public JadeHttpMonitorServlet() {
        super();
    }

    /*
     * (non-Javadoc)
     * @see
     * brisaren.jade.servlet.http.JadeHttpAbstractServlet#doAction(javax.servlet.http.HttpServletRequest,
     * javax.servlet.http.HttpServletResponse, java.lang.String, brisaren.jade.web.JadeHttpUrl)
     */
    @Override
    protected void doAction(HttpServletRequest request, HttpServletResponse response, String action,
            JadeHttpUrl destination) throws Exception {

        // Matching is case-insensitive, and a blank action is treated as a summary request.
        if (!JadeStringUtil.isBlank(action) && (!action.equalsIgnoreCase("jade.monitor.summary"))) {
            return;
        }

        // Request parameters are carried over so the summary page sees the same query values.
        destination.copyParametersFromRequest(request);
        destination.setPath((SUMMARY_PATH + SUMMARY_PAGE));

    }

    /*
     * (non-Javadoc)
     * @see brisaren.jade.servlet.http.JadeHttpAbstractServlet#doInit(javax.servlet.ServletConfig)
     */
    @Override
    public void doInit(ServletConfig config) throws ServletException {
        super.doInit(config);

        // When the parameter is missing or unreadable, 0 is the fallback passed to
        // JadeStringUtil.parseInt, which disables the purge.
        setJdbcKeepMonths(JadeStringUtil.parseInt(config.getInitParameter(JDBC_KEEP_MONTHS), 0));
        if (!Jade.isSilent()) {
            JadeLogger.info(this, "    - jdbc.keep.months=" + getJdbcKeepMonths());
        }

        // The purge runs only here, so it happens once per servlet initialization; for example a
        // value of 6 calls purgeJdbc(6).
        if (getJdbcKeepMonths() > 0) {
            JadeHttpMonitorServletUtil.purgeJdbc(getJdbcKeepMonths());
            if (!Jade.isSilent()) {
                JadeLogger.info(this, "    -> Monitor history purged");
            }
        }
    }

    public int getJdbcKeepMonths() {
        return jdbcKeepMonths;
    }

    public void setJdbcKeepMonths(int jdbcKeepMonths) {
        this.jdbcKeepMonths = jdbcKeepMonths;
    }
}
