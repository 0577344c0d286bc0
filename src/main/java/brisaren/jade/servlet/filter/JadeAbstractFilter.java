/*
 * Base for the servlet filters: the constructor gives each instance a component name, init
 * registers the filter with the verbose components service and reads the "verbose" and "debug"
 * init parameters into flags, and destroy unregisters it. Subclasses read these flags through
 * isVerbose and isDebug while filtering. The container calls init before any doFilter and destroy
 * last, so registration and unregistration happen once each for an instance. Installation messages
 * are written only when Jade is not in silent mode.
 */
package brisaren.jade.servlet.filter;

import brisaren.jade.client.util.JadeClassUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeVerbose;
import brisaren.jade.common.JadeVerboseComponentsService;
import brisaren.jade.log.JadeLogger;

import javax.servlet.Filter;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;

/**
 * Classe abstraite de base pour les filtres.
 * <p>
 * Elle permet :
 * <ul>
 * <li>d'afficher des messages d'information pendant le chargement (voir {@link #init(FilterConfig)}).
 * <li>de traiter les paramètres génériques "debug" et "verbose"
 * </ul>
 * </p>
 */
public abstract class JadeAbstractFilter implements Filter, JadeVerbose {

    /**
     * Shared by every subclass and instance, it counts constructions in the whole class hierarchy:
     * the first filter built gets 1, the second 2, whatever their concrete classes.
     */
    private static int instanceCount = 0;

    private String componentName = null;

    private boolean debug = false;

    private boolean verbose = false;

    public JadeAbstractFilter() {
        super();
        instanceCount++;
        // Example: if the third filter built is a JadeGZipFilter, its name is
        // "brisaren.jade.servlet.filter.JadeGZipFilter-3". The name is fixed here and
        // getComponentName returns it unchanged.
        componentName = getClass().getName() + "-" + instanceCount;
    }

    @Override
    public void destroy() {
        // Undoes the registration made in init, so a subclass that overrides destroy has to call
        // super.destroy() to keep the two paired.
        JadeVerboseComponentsService.getInstance().unregisterComponent(this);
    }

    @Override
    public final String getComponentName() {
        return componentName;
    }

    @Override
    public void init(final FilterConfig filterConfig) throws ServletException {

        // Enregistrement du composant dans le service "verbose"
        JadeVerboseComponentsService.getInstance().registerComponent(this);
        // Only the log line depends on silent mode; the registration above always happens.
        if (!Jade.isSilent()) {
            JadeLogger.info(this, "  -> " + JadeClassUtil.getBaseClassName(getClass()) + " installed");
        }
        // Récupération des paramètres d'initialisation
        if (filterConfig != null) {
            // Verbose
            String paramVerbose = filterConfig.getInitParameter("verbose");
            // init only ever turns a flag on: a value that toBoolean does not accept leaves the
            // flag as it was, false by default.
            if (JadeStringUtil.toBoolean(paramVerbose)) {
                setVerbose(true);
                if (!Jade.isSilent()) {
                    JadeLogger.info(this, "  -> " + JadeClassUtil.getBaseClassName(getClass()) + " verbose mode activated");
                }
            }

            // Debug
            String paramDebug = filterConfig.getInitParameter("debug");
            // Read independently of "verbose", so a filter can have either flag, both or neither.
            if (JadeStringUtil.toBoolean(paramDebug)) {
                setDebug(true);
                if (!Jade.isSilent()) {
                    JadeLogger.info(this, "  -> " + JadeClassUtil.getBaseClassName(getClass()) + " debug mode activated");
                }
            }
        }
    }

    @Override
    public final boolean isDebug() {
        return debug;
    }

    @Override
    public final boolean isVerbose() {
        return verbose;
    }

    @Override
    public final void setDebug(final boolean debug) {
        this.debug = debug;
    }

    @Override
    public final void setVerbose(final boolean verbose) {
        this.verbose = verbose;
    }
}
