/*
 * Builds the autocomplete list for element identifiers. It merges element ids from the attribution
 * service that match elementLike with action names published by two action factories that are
 * found by class name. Entries come back in a sorted TreeMap, keyed and valued by the name itself,
 * so FXAjaxSelectSupport can render them as select options.
 */
package brisaren.fx.ajax.application.handler;

import brisaren.framework.servlets.FWServlet;
import brisaren.jade.admin.JadeAdminServiceLocatorProvider;
import brisaren.jade.admin.gsc.bean.JadeAttribution;
import brisaren.jade.admin.gsc.service.JadeAttributionService;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.log.JadeLogger;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

public final class FXAjaxElementActionHandler extends FXAjaxSelectSupport {
    public FXAjaxElementActionHandler(FWServlet servlet) {
        super(servlet);
    }

    /**
     * Loads the class by name, makes an instance with the no-argument constructor and calls its
     * public getMap through reflection. Any failure is logged and leaves the result an empty map.
     */
    private Map lookupApplicationActions(String actionFactoryClassName) {
        Map map = new HashMap();
        try {
            Object actionFactory = Class.forName(actionFactoryClassName).newInstance();
            Method m = actionFactory.getClass().getMethod("getMap");
            map = (Map) m.invoke(actionFactory);
        } catch (Exception e) {
            JadeLogger.warn(this, e);
        }
        return map;
    }

    private Map lookupApplicationsActions() {
        Map fullMap = new HashMap();

        String actionProviders[] = { "brisaren.fx.common.application.servlet.FXActionHandlerFactory",
                "brisaren.pyxis.servlet.TIMainServletAction" };
        for (int i = 0; i < actionProviders.length; i++) {
            Map map = lookupApplicationActions(actionProviders[i]);
            // Marker entries map the provider class name to "{" and the name plus End to "}". Each
            // action key maps to itself, so the same key from two providers appears only once.
            fullMap.put(actionProviders[i], "{");
            Iterator it = map.keySet().iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                fullMap.put(key, key);
            }
            fullMap.put(actionProviders[i] + "End", "}");
        }

        return fullMap;
    }

    @Override
    public Map query(HttpServletRequest request) throws Exception {
        String elementLike = request.getParameter("elementLike");

        Map map = new TreeMap();

        if (elementLike != null) {
            Map cr = new TreeMap();
            // forIdElementLike is the criterion name handed to the attribution service for the
            // partial match.
            cr.put("forIdElementLike", elementLike);

            JadeAttributionService service = JadeAdminServiceLocatorProvider.getInstance().getServiceLocator()
                    .getAttributionService();
            try {
                JadeAttribution atts[] = service.findAllAttributionsForCriteres(cr);
                for (int i = 0; i < atts.length; i++) {
                    JadeAttribution att = atts[i];
                    // The TreeMap keeps one entry per element id even when several attributions
                    // share it.
                    if (!map.containsKey(att.getIdElement())) {
                        map.put(att.getIdElement(), att.getIdElement());
                    }

                }
            } catch (Exception e) {
                JadeLogger.warn(this, e);
            }
        }

        Map availableActionMap = lookupApplicationsActions();
        Iterator it = availableActionMap.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            try {
                // Action names, including marker keys, are kept only when they start with
                // elementLike. Errors are passed to JadeCodingUtil per key, so the loop carries
                // on.
                if (key.startsWith(elementLike)) {
                    map.put(key, key);
                }
            } catch (Exception e) {
                JadeCodingUtil.catchException("", "lookupApplicationsActions", e);
            }
        }

        return map;
    }

}
