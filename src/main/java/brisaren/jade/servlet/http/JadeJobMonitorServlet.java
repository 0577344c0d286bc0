package brisaren.jade.servlet.http;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.servlet.http.util.JadeJobMonitorServletUtil;
import brisaren.jade.web.JadeHttpUrl;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Page HTML permettant de suivre les jobs en cours.<br>
 * L'utilisation de cette servlet est dépendante des paramètres suivants:
 * <ul>
 * <li><code>jdbc.keep.months</code>, un entier spécifiant le nombre de mois à garder dans la base de données.</li>
 * </ul>
 * <br>
 * <br>
 * 
 */
public final class JadeJobMonitorServlet extends JadeHttpAbstractServlet {
    /**
     * Init parameter name read in doInit; also used as the label in the startup log.
     */
    private static final String JDBC_KEEP_MONTHS = "jdbc.keep.months";

    private static final long serialVersionUID = 1L;

    /**
     * Spécifie le nombre de mois à garder dans la base de données.<br>
     * Lors de l'initialisation de la servlet, ce nombre est utilisé pour purger la table des jobs.<br>
     * Si le nombre de mois est &le; 0, il n'y a pas de purge de la table.
     */
    private int jdbcKeepMonths = 0;

    /*
     * (non-Javadoc)
     * 
     * @see brisaren.jade.servlet.http.JadeHttpAbstractServlet#doAction(HttpServletRequest, HttpServletResponse,
     * java.lang.String, JadeHttpUrl)
     */
    @Override
    protected void doAction(HttpServletRequest request, HttpServletResponse response, String action,
            JadeHttpUrl destination) throws Exception {
        // Action vide ou sommaire : affichage du sommaire des jobs.
        if (JadeStringUtil.isBlank(action) || action.equalsIgnoreCase("jade.monitor.summary")) {
            // Copie des paramètres de la requête dans les paramètres client.
            destination.copyParametersFromRequest(request);

            // Montre à l'utilisateur un sommaire des jobs en en cours via une
            // page JSP.
            destination.setPath("monitor/jobsummary.jsp");
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see brisaren.jade.servlet.http.JadeHttpAbstractServlet#doInit(javax.servlet.ServletConfig)
     */
    @Override
    public void doInit(ServletConfig config) throws ServletException {
        // Runs the base initialisation before this servlet reads its own parameter.
        super.doInit(config);

        // Lecture du paramètre qui contient le nombre de mois à garder dans la
        // liste des jobs.
        setJdbcKeepMonths(JadeStringUtil.parseInt(config.getInitParameter(JadeJobMonitorServlet.JDBC_KEEP_MONTHS), 0));

        if (!Jade.isSilent()) {
            JadeLogger.info(this, "    - " + JadeJobMonitorServlet.JDBC_KEEP_MONTHS + "=" + getJdbcKeepMonths());
        }

        // The purge runs at every initialisation of the servlet, never per request. For example, a
        // value of 6 keeps six months of job history.
        if (getJdbcKeepMonths() > 0) {
            // Purge de l'historique
            JadeJobMonitorServletUtil.purgeJdbc(getJdbcKeepMonths());

            if (!Jade.isSilent()) {
                JadeLogger.info(this, "    -> Monitor history purged");
            }
        }
    }

    /**
     * @return the jdbcKeepMonths
     */
    public int getJdbcKeepMonths() {
        return jdbcKeepMonths;
    }

    /**
     * @param jdbcKeepMonths
     *            the jdbcKeepMonths to set
     */
    public void setJdbcKeepMonths(int jdbcKeepMonths) {
        this.jdbcKeepMonths = jdbcKeepMonths;
    }
}
