/*
 * Maps each FX action element, such as "fx.code.userCode", to the class that handles it, and gives
 * that map to the framework through getMap. The map is filled once, when the class loads. Handler
 * classes are looked up by name, so a missing class only drops its element, while print, process
 * and widget elements are bound directly to framework classes. Every instance shares the same
 * static map.
 */
package brisaren.fx.common.application.servlet;

import brisaren.framework.controller.FWActionHandlerFactoryMapSupport;
import brisaren.framework.controller.FWDefaultServletAction;
import brisaren.framework.servlets.widget.FWJadeWidgetActionHandler;
import brisaren.jade.log.JadeLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Associe chaque élément d'action FX (<tt>fx.&lt;package&gt;.&lt;classe&gt;</tt>) à la classe qui la traite.
 */
public final class FXActionHandlerFactory extends FWActionHandlerFactoryMapSupport {
    /**
     * getMap returns this map itself, not a copy, so every factory instance and every reader sees
     * the same table.
     */
    private static final Map MAP = new HashMap();

    static {
        // Lookup does not depend on registration order; if a key were registered twice, HashMap
        // would keep only the later class.
        register("fx.user.user", "brisaren.fx.user.application.handler.FXUserActionHandler");
        register("fx.user.group", "brisaren.fx.user.application.handler.FXGroupActionHandler");
        register("fx.user.userGroup", "brisaren.fx.user.application.handler.FXUserGroupActionHandler");
        register("fx.user.userDetail", "brisaren.fx.user.application.handler.FXUserDetailActionHandler");
        register("fx.gsc.role", "brisaren.fx.gsc.application.handler.FXRoleActionHandler");
        register("fx.gsc.roleGroup", "brisaren.fx.gsc.application.handler.FXRoleGroupActionHandler");
        register("fx.gsc.roleUser", "brisaren.fx.gsc.application.handler.FXRoleUserActionHandler");
        register("fx.gsc.attribution", "brisaren.fx.gsc.application.handler.FXAttributionActionHandler");
        register("fx.code.typeCode", "brisaren.fx.code.application.handler.FXTypeCodeActionHandler");
        register("fx.code.userCode", "brisaren.fx.code.application.handler.FXUserCodeActionHandler");
        register("fx.code.systemCode", "brisaren.fx.code.application.handler.FXSystemCodeActionHandler");
        register("fx.code.param", "brisaren.fx.code.application.handler.FXParamActionHandler");
        register("fx.job.job", "brisaren.fx.job.application.handler.FXJobActionHandler");
        register("fx.job.queue", "brisaren.fx.job.application.handler.FXJobQueueActionHandler");
        register("fx.publish.job", "brisaren.fx.publish.application.handler.FXPublishJobActionHandler");
        register("fx.publish.queue", "brisaren.fx.publish.application.handler.FXPublishQueueActionHandler");
        register("fx.paramdoc.main", "brisaren.fx.paramdoc.application.handler.FXParamDocAction");
        register("fx.ajax.element", "brisaren.fx.ajax.application.handler.FXAjaxElementActionHandler");
        register("fx.ajax.role", "brisaren.fx.ajax.application.handler.FXAjaxRoleActionHandler");
        register("fx.ajax.user", "brisaren.fx.ajax.application.handler.FXAjaxUserActionHandler");
        register("fx.ajax.group", "brisaren.fx.ajax.application.handler.FXAjaxGroupActionHandler");
        // These elements are bound by class literal to the framework's default servlet action, so
        // they need no name lookup and cannot be dropped.
        MAP.put("fx.print.templates", FWDefaultServletAction.class);
        MAP.put("fx.print.tags", FWDefaultServletAction.class);
        MAP.put("fx.process.jadeStep", FWDefaultServletAction.class);
        MAP.put("fx.process.jadeStepAjax", FWDefaultServletAction.class);
        MAP.put("fx.process.jadeProcessAjax", FWDefaultServletAction.class);
        MAP.put("fx.process.jadeProcessListAjax", FWDefaultServletAction.class);
        MAP.put("widget.action.jade", FWJadeWidgetActionHandler.class);
    }

    /**
     * Enregistre le handler d'un élément d'action, chargé par son nom: une classe absente est signalée et son
     * élément reste sans handler.
     */
    private static void register(String element, String className) {
        try {
            // Class.forName loads and initialises the handler class here. Only
            // ClassNotFoundException is caught, so an error raised by the class's static
            // initialiser is not handled by this method.
            MAP.put(element, Class.forName(className));
        } catch (ClassNotFoundException e) {
            JadeLogger.warn(FXActionHandlerFactory.class, "No handler class " + className + " for " + element);
        }
    }

    /**
     * Adds nothing to the parent constructor; all state is in the static map.
     */
    public FXActionHandlerFactory() {
        super();
    }

    /**
     * Retourne la table élément d'action -> classe du handler (lue aussi par réflexion par FXAjaxElementActionHandler).
     */
    @Override
    public Map getMap() {
        return MAP;
    }
}
