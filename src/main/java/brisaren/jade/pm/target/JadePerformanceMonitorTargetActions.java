/*
 * Supplies the strings that JadePerformanceMonitorTarget dispatches on: each action constant is
 * compared with equals against the action extracted from a JadeMBean, and each parameter key names
 * a String property read from that JadeMBean.
 */
package brisaren.jade.pm.target;

/**
 * Defines the actions available for the
 * {@link brisaren.jade.pm.target.JadePerformanceMonitorTarget JadePerformanceMonitorTarget}.
 * 
 * @see brisaren.jade.pm.target.JadePerformanceMonitorTarget
 */
public final class JadePerformanceMonitorTargetActions {

    public static final String ACTION_CREATE_CONFIGURATION = "JadePerformanceMonitor.action.createConfiguration";
    public static final String ACTION_GET_CONFIGURATION_IDS = "JadePerformanceMonitor.action.getConfigurationIDs";
    public static final String ACTION_GET_CONFIGURATION_INFO = "JadePerformanceMonitor.action.getConfigurationInfo";

    public static final String PARAMETER_CONFIGURATION_ID = "JadePerformanceMonitor.parameter.configurationId";
    /**
     * Read only for create configuration and parsed with Boolean.valueOf, so any value other than
     * true, in any letter case, yields false.
     */
    public static final String PARAMETER_DETAILS = "JadePerformanceMonitor.parameter.details";

    public static final String ACTION_ADD_COLLECT_TYPE = "JadePerformanceMonitor.action.addCollectType";

    public static final String PARAMETER_COLLECT_TYPE = "JadePerformanceMonitor.parameter.collectType";

    /**
     * Empty private constructor.
     */
    private JadePerformanceMonitorTargetActions() {
    }
}
