/*
 * Supplies the action strings that JadePerformanceMonitorServiceTarget compares with equals
 * against the extracted action to choose open session, close session or add record.
 */
package brisaren.jade.pm.service.target;

/**
 * Defines the Actions available for the
 * {@link brisaren.jade.pm.service.target.JadePerformanceMonitorServiceTarget JadePerformanceMonitorServiceTarget}.
 * 
 * @see brisaren.jade.pm.service.target.JadePerformanceMonitorServiceTarget
 */
public final class JadePerformanceMonitorServiceTargetActions {
	
	public static final String ACTION_OPEN_SESSION = "JadePerformanceMonitorService.action.openSession";
	public static final String ACTION_CLOSE_SESSION = "JadePerformanceMonitorService.action.closeSession";
	public static final String ACTION_ADD_RECORD = "JadePerformanceMonitorService.action.addRecord";
	
	/**
	 * Private so this holder of constants cannot be instantiated.
	 */
	private JadePerformanceMonitorServiceTargetActions() {
	}
}
