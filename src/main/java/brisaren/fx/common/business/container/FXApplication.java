/*
 * Application container for FX, created with the id FX unless another is given. It holds the
 * process-wide right checker and user right provider, each built lazily on first use, and the
 * default checker wraps the provider; FXServiceLocator.reset resets that same provider. At
 * initialisation it registers FXProcess.xml only in test mode and maps each custom action name to
 * the right it needs, READ, UPDATE, ADD or REMOVE, the same right names FXMainServlet checks, with
 * UPDATE as its default. Date and version come from Jade, and hasVisaUpdateAllowed reads one
 * property with a permissive fallback.
 */
package brisaren.fx.common.business.container;

import ch.brisaren.jade.process.business.conf.JadeProcessConfManager;

import brisaren.framework.controller.FWAction;
import brisaren.fx.gsc.business.rightcheckers.FXCachedUserRightProvider;
import brisaren.fx.gsc.business.rightcheckers.FXDefaultRightChecker;
import brisaren.fx.gsc.business.rightcheckers.FXIRightChecker;
import brisaren.fx.gsc.business.rightcheckers.FXIUserRightProvider;
import brisaren.globall.db.BApplication;
import brisaren.jade.common.Jade;

public final class FXApplication extends BApplication {
    /**
     * Shared by all instances; null until getRightChecker first runs or setRightChecker is called.
     */
    private static FXIRightChecker rightChecker = null;
    private static final long serialVersionUID = 1L;
    /**
     * Shared by all instances; the default right checker and FXServiceLocator.reset both use the
     * instance held here.
     */
    private static FXIUserRightProvider userRightProvider = null;

    /**
     * Returns the rightChecker.
     * 
     * @return FXIRightChecker
     */
    public static FXIRightChecker getRightChecker() {
        // The field is tested once without the lock and again inside it, so concurrent first
        // callers create a single checker while later calls skip locking.
        if (FXApplication.rightChecker == null) {
            synchronized (FXApplication.class) {
                if (FXApplication.rightChecker == null) {
                    // The checker is built on the current user right provider; calling
                    // getUserRightProvider inside this block takes the same class lock again,
                    // which Java allows for the thread already holding it.
                    FXApplication.rightChecker = new FXDefaultRightChecker(FXApplication.getUserRightProvider());
                }
            }
        }
        return FXApplication.rightChecker;
    }

    /**
     * Returns the userRightProvider.
     * 
     * @return FXIUserRightProvider
     */
    public static FXIUserRightProvider getUserRightProvider() {
        if (FXApplication.userRightProvider == null) {
            synchronized (FXApplication.class) {
                if (FXApplication.userRightProvider == null) {
                    // FXCachedUserRightProvider is the default; FXServiceLocator.reset calls reset
                    // on whichever provider is held here.
                    FXApplication.userRightProvider = new FXCachedUserRightProvider();
                }
            }
        }
        return FXApplication.userRightProvider;
    }

    /**
     * Sets the rightChecker.
     * 
     * @param rightChecker
     *            The rightChecker to set
     */
    public static void setRightChecker(FXIRightChecker rightChecker) {
        // Replaces the checker without locking; a later getRightChecker returns this value, and
        // null makes the next call build a default checker again.
        FXApplication.rightChecker = rightChecker;
    }

    /**
     * Sets the userRightProvider.
     * 
     * @param userRightProvider
     *            The userRightProvider to set
     */
    public static void setUserRightProvider(FXIUserRightProvider userRightProvider) {
        // Replacing the provider does not change a checker already built, which keeps the provider
        // it was given; null makes the next getUserRightProvider build a new cached provider.
        FXApplication.userRightProvider = userRightProvider;
    }

    /**
     * The default application id is FX.
     */
    public FXApplication() throws Exception {
        super("FX");
    }

    /**
     * Constructor for FXApplication.
     */
    public FXApplication(String id) throws Exception {
        super(id);
    }

    @Override
    protected void _declareAPI() {
    }

    @Override
    protected void _initializeApplication() throws Exception {
        // The Jade instance is obtained before isTest is asked, and the FX process configuration
        // is registered only in test mode, like the test job menu node that FXMainServlet keeps
        // only in that mode.
        Jade.getInstance();
        if (Jade.isTest()) {
            JadeProcessConfManager.registerFile("FXProcess.xml");
        }
    }

    /**
     * Each action name is tied to the right a user needs for it: displays and loads need READ, job
     * and queue control needs UPDATE, and parameter configurations need ADD, UPDATE or REMOVE by
     * operation, while both password update actions need only READ.
     */
    @Override
    protected void _initializeCustomActions() {
        // **********************************************************************
        // ACTIONS CUSTOM
        // **********************************************************************
        // ----------------------------------------------------------
        // Gestion des configurations Jade et User
        // ----------------------------------------------------------
        // [MENU framework#clearcache]
        FWAction.registerActionCustom("framework.admin.cache.reset", "UPDATE");
        // [MENU framework#dbversion]
        FWAction.registerActionCustom("framework.admin.dbversion.show", "READ");
        // [MENU fx#menuPassword]
        // ==> définition de l'action custom [fx.user.user.showpasswordupdate]
        FWAction.registerActionCustom("fx.user.user.showpasswordupdate", "READ");
        // ==> définition de l'action custom [fx.user.user.dopasswordupdate]
        FWAction.registerActionCustom("fx.user.user.dopasswordupdate", "READ");

        // [MENU fx#menuJob]
        // ==> définition de l'action custom [fx.job.job.hold]
        FWAction.registerActionCustom("fx.job.job.hold", "UPDATE");
        // ==> définition de l'action custom [fx.job.job.release]
        FWAction.registerActionCustom("fx.job.job.release", "UPDATE");
        // ==> définition de l'action custom [fx.job.job.abort]
        FWAction.registerActionCustom("fx.job.job.abort", "UPDATE");
        // ==> définition de l'action custom [fx.job.job.remove]
        FWAction.registerActionCustom("fx.job.job.remove", "UPDATE");
        // [MENU fx#menuBatchJob]
        // ==> définition de l'action custom [fx.job.queue.hold]
        FWAction.registerActionCustom("fx.job.queue.hold", "UPDATE");
        // ==> définition de l'action custom [fx.job.queue.release]
        FWAction.registerActionCustom("fx.job.queue.release", "UPDATE");
        // ==> définition de l'action custom [fx.job.queue.restart]
        FWAction.registerActionCustom("fx.job.queue.restart", "UPDATE");
        // [MENU fx#menuTest]
        // ==> définition de l'action custom [fx.job.queue.test]
        FWAction.registerActionCustom("fx.job.queue.test", "UPDATE");
        // ==> définition de l'action custom [fx.job.queue.testError]
        FWAction.registerActionCustom("fx.job.queue.testError", "UPDATE");

        // [MENU fx#menuJob]
        // ==> définition de l'action custom [fx.publish.job.hold]
        FWAction.registerActionCustom("fx.publish.job.hold", "UPDATE");
        // ==> définition de l'action custom [fx.publish.job.release]
        FWAction.registerActionCustom("fx.publish.job.release", "UPDATE");
        // ==> définition de l'action custom [fx.publish.job.abort]
        FWAction.registerActionCustom("fx.publish.job.abort", "UPDATE");
        // ==> définition de l'action custom [fx.publish.job.remove]
        FWAction.registerActionCustom("fx.publish.job.remove", "UPDATE");
        // ==> définition de l'action custom [fx.publish.job.restart]
        FWAction.registerActionCustom("fx.publish.job.restart", "UPDATE");
        // ==> définition de l'action custom [fx.publish.job.abort]
        FWAction.registerActionCustom("fx.publish.job.abort", "UPDATE");
        // [MENU fx#menuBatchJob]
        // ==> définition de l'action custom [fx.publish.queue.hold]
        FWAction.registerActionCustom("fx.publish.queue.hold", "UPDATE");
        // ==> définition de l'action custom [fx.publish.queue.release]
        FWAction.registerActionCustom("fx.publish.queue.release", "UPDATE");
        // ==> définition de l'action custom [fx.publish.queue.restart]
        FWAction.registerActionCustom("fx.publish.queue.restart", "UPDATE");
        // [MENU fx#menuTest]
        // ==> définition de l'action custom [fx.publish.queue.test]
        FWAction.registerActionCustom("fx.publish.queue.test", "UPDATE");
        // ==> définition de l'action custom [fx.publish.queue.testError]
        FWAction.registerActionCustom("fx.publish.queue.testError", "UPDATE");

        // [MENU fx#menuParamDoc]
        // ==> définition de l'action custom [fx.paramdoc.main.display]
        FWAction.registerActionCustom("fx.paramdoc.main.display", "READ");
        // ==> définition de l'action custom [fx.paramdoc.main.loadConfig]
        FWAction.registerActionCustom("fx.paramdoc.main.loadConfig", "READ");
        // ==> définition de l'action custom [fx.paramdoc.main.loadConfigStructure]
        FWAction.registerActionCustom("fx.paramdoc.main.loadConfigStructure", "READ");
        // ==> définition de l'action custom [fx.paramdoc.main.renameConfig]
        FWAction.registerActionCustom("fx.paramdoc.main.renameConfig", "UPDATE");
        // ==> définition de l'action custom [fx.paramdoc.main.deleteConfig]
        FWAction.registerActionCustom("fx.paramdoc.main.deleteConfig", "REMOVE");
        // ==> définition de l'action custom [fx.paramdoc.main.saveConfig]
        FWAction.registerActionCustom("fx.paramdoc.main.saveConfig", "UPDATE");
        // ==> définition de l'action custom [fx.paramdoc.main.saveConfigStructure]
        FWAction.registerActionCustom("fx.paramdoc.main.saveConfigStructure", "UPDATE");
        // ==> définition de l'action custom [fx.paramdoc.main.addConfig]
        FWAction.registerActionCustom("fx.paramdoc.main.addConfig", "ADD");
        // ==> définition de l'action custom [fx.paramdoc.main.moveDoc]
        FWAction.registerActionCustom("fx.paramdoc.main.moveDoc", "UPDATE");
        // ==> définition de l'action custom [fx.paramdoc.main.refreshDocList]
        FWAction.registerActionCustom("fx.paramdoc.main.refreshDocList", "READ");
        // ==> définition de l'action custom [fx.paramdoc.main.saveFormatInfo]
        FWAction.registerActionCustom("fx.paramdoc.main.saveFormatInfo", "UPDATE");

        // The widget download action needs only READ.
        FWAction.registerActionCustom("widget.action.jade.download", "READ");

    }

    @Override
    public String getDate() {
        // Date and version are Jade's, not values held by this application.
        return Jade.getDate();
    }

    @Override
    public String getVersion() {
        return Jade.getVersion();
    }

    /**
     * Lit la propriété visaUpdateAllowed; retourne true si elle ne peut pas être lue.
     */
    public boolean hasVisaUpdateAllowed() {
        // Boolean.parseBoolean gives true only for true in any letter case, so a missing property
        // or a value such as yes gives false; only an exception from getProperty gives true.
        try {
            return Boolean.parseBoolean(getProperty("visaUpdateAllowed"));
        } catch (Exception e) {
            return true;
        }
    }
}
