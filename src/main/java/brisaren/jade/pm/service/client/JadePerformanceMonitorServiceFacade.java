/*
 * Sends performance-monitoring calls from the client side through three static entry points: open
 * a session, add a record, close it. Each rejects a null session ID, wraps its arguments in a
 * message object and passes it to JadeServiceUtil.invokeAction. The call also carries a target
 * from the default client adapter name, the class name from getTargetClassName and an action
 * string. All three reach this state through the single eagerly built instance.
 */
package brisaren.jade.pm.service.client;

import brisaren.jade.patterns.facade.JadePatternsFacade;
import brisaren.jade.pm.service.message.JadePerformanceMonitorServiceMessageAddRecord;
import brisaren.jade.pm.service.message.JadePerformanceMonitorServiceMessageCloseSession;
import brisaren.jade.pm.service.message.JadePerformanceMonitorServiceMessageOpenSession;
import brisaren.jade.service.JadeServiceUtil;

/**
 * Jade Pattern - FACADE
 */
public final class JadePerformanceMonitorServiceFacade extends JadePatternsFacade {

    /**
     * Created at class load, and the constructor is private, so getInstance always returns this
     * same non-null object.
     */
    private static JadePerformanceMonitorServiceFacade singleton = new JadePerformanceMonitorServiceFacade();

    public static void addRecord(String sessionID, String collectType, String token, long duration, long cpuDuration)
            throws Exception {
        // Fails fast with NullPointerException so no message with a null ID is built or sent.
        if (sessionID == null) {
            throw new NullPointerException("Session ID is null");
        }
        // The action string picks the operation on the receiving side.
        JadeServiceUtil.invokeAction(getInstance().getTarget(getInstance().getDefaultClientAdapterName()),
                getInstance().getTargetClassName(), "JadePerformanceMonitorService.action.addRecord",
                new JadePerformanceMonitorServiceMessageAddRecord(sessionID, collectType, token, duration, cpuDuration));
    }

    public static void closeSession(String sessionID) throws Exception {
        if (sessionID == null) {
            throw new NullPointerException("Session ID is null");
        }
        JadeServiceUtil.invokeAction(getInstance().getTarget(getInstance().getDefaultClientAdapterName()),
                getInstance().getTargetClassName(), "JadePerformanceMonitorService.action.closeSession",
                new JadePerformanceMonitorServiceMessageCloseSession(sessionID));
    }

    public static JadePerformanceMonitorServiceFacade getInstance() {
        return singleton;
    }

    public static void openSession(String sessionID, boolean details) throws Exception {
        if (sessionID == null) {
            throw new NullPointerException("Session ID is null");
        }
        JadeServiceUtil.invokeAction(getInstance().getTarget(getInstance().getDefaultClientAdapterName()),
                getInstance().getTargetClassName(), "JadePerformanceMonitorService.action.openSession",
                new JadePerformanceMonitorServiceMessageOpenSession(sessionID, details));
    }

    private JadePerformanceMonitorServiceFacade() {
        super();
    }

    @Override
    public String getTargetClassName() {
        // Sent with every invocation to name the class that receives the message.
        return "brisaren.jade.pm.service.target.JadePerformanceMonitorServiceTarget";
    }

}
