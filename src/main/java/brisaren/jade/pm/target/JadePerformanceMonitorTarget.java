package brisaren.jade.pm.target;

import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.pm.message.JadePerformanceMonitorConfigurationInfo;
import brisaren.jade.pm.server.JadePerformanceMonitor;
import brisaren.jade.pm.server.JadePerformanceMonitorConfiguration;
import brisaren.jade.service.JadeAbstractTargetAdapter;
import brisaren.jade.service.JadeMBean;
import brisaren.jade.service.JadeServiceUtil;
import brisaren.jade.service.exception.JadeServiceActivatorException;
import brisaren.jade.service.exception.JadeServiceLocatorException;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.Properties;
import java.util.Set;

/**
 * The Jade Performance Monitor service target implementation thru the
 * {@link brisaren.jade.service.JadeAbstractTargetAdapter JadeAbstractTargetAdapter}.
 * 
 * @see brisaren.jade.pm.server.JadePerformanceMonitor
 */
public final class JadePerformanceMonitorTarget extends JadeAbstractTargetAdapter {

	/**
	 * Empty constructor.
	 */
	public JadePerformanceMonitorTarget() {
	}

	/**
	 * No configuration is read; the properties passed in are ignored.
	 */
	protected void initialize(Properties configuration) throws JadeInitializationException {
		// NOP
	}

	/**
	 * The parameter targeted to this service MUST be a JadeMBean. It will be processed based on the action specified
	 * for the JadeMBean.<br>
	 * <p>
	 * <ul>
	 * <li>{@link brisaren.jade.pm.target.JadePerformanceMonitorTargetActions#ACTION_CREATE_CONFIGURATION ACTION_CREATE_CONFIGURATION} -
	 * the JadeMBean properties MUST contain 2 parameters whose values are Strings named
	 * {@link brisaren.jade.pm.target.JadePerformanceMonitorTargetActions#PARAMETER_CONFIGURATION_ID PARAMETER_CONFIGURATION_ID}
	 * and
	 * {@link brisaren.jade.pm.target.JadePerformanceMonitorTargetActions#PARAMETER_DETAILS PARAMETER_DETAILS}.
	 * <ul>
	 * <li>The server must process the parameters to create a Performance Monitor configuration.</li> The server must
	 * then send the configuration info thru a JadeMBean object of the type
	 * {@link brisaren.jade.pm.message.JadePerformanceMonitorConfigurationInfo JadePerformanceMonitorConfigurationInfo}.
	 * </ul>
	 * <li>{@link brisaren.jade.pm.target.JadePerformanceMonitorTargetActions#ACTION_GET_CONFIGURATION_IDS ACTION_GET_CONFIGURATION_IDS} -
	 * the JadeMBean properties need no parameters.
	 * <ul>
	 * <li>The server must process the message to send the Performance Monitor configuration IDs.
	 * <li>The server must send back the list of configuration IDs thru JadeMBean.storeObject(...) which can be
	 * restored using JadeMBean.getObject().
	 * </ul>
	 * <li>{@link brisaren.jade.pm.target.JadePerformanceMonitorTargetActions#ACTION_GET_CONFIGURATION_INFO ACTION_GET_CONFIGURATION_INFO} -
	 * the JadeMBean properties MUST contain a parameter named
	 * {@link brisaren.jade.pm.target.JadePerformanceMonitorTargetActions#PARAMETER_CONFIGURATION_ID PARAMETER_CONFIGURATION_ID}
	 * and whose value is a String represent the configuration ID.
	 * <ul>
	 * <li>The server must process the parameter to send the configuration info based on the configuration ID.
	 * <li>The server must then send the configuration info thru a JadeMBean object of the type
	 * {@link brisaren.jade.pm.message.JadePerformanceMonitorConfigurationInfo JadePerformanceMonitorConfigurationInfo}.
	 * </ul>
	 * <li>{@link brisaren.jade.pm.target.JadePerformanceMonitorTargetActions#ACTION_ADD_COLLECT_TYPE ACTION_ADD_COLLECT_TYPE} -
	 * the JadeMBean properties MUST contain the parameters named
	 * {@link brisaren.jade.pm.target.JadePerformanceMonitorTargetActions#PARAMETER_CONFIGURATION_ID PARAMETER_CONFIGURATION_ID}
	 * and
	 * {@link brisaren.jade.pm.target.JadePerformanceMonitorTargetActions#PARAMETER_COLLECT_TYPE PARAMETER_COLLECT_TYPE}.
	 * <ul>
	 * <li>The server adds the collect type to the configuration and sends back its collect types.
	 * </ul>
	 * </ul>
	 * </p> These actions are available in the
	 * {@link brisaren.jade.pm.target.JadePerformanceMonitorTargetActions JadePerformanceMonitorTargetActions} constants.<br>
	 * <p>
	 * use {@link brisaren.jade.service.JadeServiceUtil JadeServiceUtil} to extract an action from a JadeMBean.
	 * </p>
	 * 
	 * @throws JadeServiceActivatorException
	 *          when the JadeMBean is null or when the parameter/details specified in the action are missing from the
	 *          JadeMBean
	 *          <br>
	 *          when the JadeMBean.getTargetServiceName() doesn't match the current service implementation class name
	 *          <br>
	 *          when the action is not implemented by the current service implementation
	 */
	@Override
	public Serializable invoke(Serializable mbean) throws JadeServiceActivatorException {
		try {
			if (mbean == null) {
				throw new NullPointerException("No MBean");
			}

			if (!JadeMBean.class.isAssignableFrom(mbean.getClass())) {
				throw new ClassCastException("Expected " + JadeMBean.class.getName() + " but received "
						+ mbean.getClass().getName());
			}
			JadeMBean jadeMBean = (JadeMBean) mbean;

			// The bean must name this exact class as its target; a bean meant for another target
			// is refused even with a valid action.
			if (!getClass().getName().equals(jadeMBean.getTargetClassName())) {
				throw new ClassCastException("JadeMBean.getTargetServiceName() expected to return "
						+ getClass().getName() + " but returned " + jadeMBean.getTargetClassName());
			}

			// A null action makes action.equals throw a NullPointerException, which is wrapped by
			// the catch block.
			String action = JadeServiceUtil.extractAction(jadeMBean);

			// Create configuration
			if (action.equals(JadePerformanceMonitorTargetActions.ACTION_CREATE_CONFIGURATION)) {

				// Both required properties are checked before createConfiguration is called, so a
				// request missing one creates nothing.
				String configurationId = jadeMBean
						.getProperty(JadePerformanceMonitorTargetActions.PARAMETER_CONFIGURATION_ID);
				if (configurationId == null) {
					throw new NullPointerException(
							"Required property "
									+ JadePerformanceMonitorTargetActions.PARAMETER_CONFIGURATION_ID
									+ " for action "
									+ action
									+ " is missing in the JadeMBean object");
				}

				String paramDetails = jadeMBean
						.getProperty(JadePerformanceMonitorTargetActions.PARAMETER_DETAILS);
				if (paramDetails == null) {
					throw new NullPointerException("Required property "
							+ JadePerformanceMonitorTargetActions.PARAMETER_DETAILS + " for action " + action
							+ " is missing in the JadeMBean object");
				}
				boolean details;
				// Boolean.valueOf gives true only for "true" in any letter case; any other value,
				// such as "yes" or "1", quietly creates a configuration without details.
				details = Boolean.valueOf(paramDetails).booleanValue();

				// The reply is built from the returned configuration, not from the request, so it
				// reports what the monitor actually holds.
				JadePerformanceMonitorConfiguration configuration = JadePerformanceMonitor.getInstance()
						.createConfiguration(configurationId, details);

				JadePerformanceMonitorConfigurationInfo configurationInfo = new JadePerformanceMonitorConfigurationInfo();
				configurationInfo.setConfigurationId(configuration.getConfigurationId());
				configurationInfo.setDetails(configuration.hasDetails());
				configurationInfo.setCollectTypes(configuration.getCollectTypes());
				// Only the keys of the current threads map are sent back; its values stay on the
				// server.
				configurationInfo.setCurrentThreads(configuration.getCurrentThreads().keySet());

				jadeMBean.storeObject(configurationInfo);

				return jadeMBean;

			} else if (action.equals(JadePerformanceMonitorTargetActions.ACTION_GET_CONFIGURATION_IDS)) {

				// The IDs are copied into a LinkedList below so the reply carries its own list
				// rather than the key set obtained from the configurations.
				Set configurationIds = JadePerformanceMonitor.getInstance().getConfigurations().keySet();
				if (configurationIds == null) {
					throw new NullPointerException("Configuration IDs not found");
				}

				jadeMBean.storeObject(new LinkedList<>(configurationIds));

				return jadeMBean;

			} else if (action.equals(JadePerformanceMonitorTargetActions.ACTION_GET_CONFIGURATION_INFO)) {

				String configurationId = jadeMBean
						.getProperty(JadePerformanceMonitorTargetActions.PARAMETER_CONFIGURATION_ID);
				if (configurationId == null) {
					throw new NullPointerException(
							"Required property "
									+ JadePerformanceMonitorTargetActions.PARAMETER_CONFIGURATION_ID
									+ " for action "
									+ action
									+ " is missing in the JadeMBean object");
				}

				JadePerformanceMonitorConfiguration configuration = JadePerformanceMonitor.getInstance()
						.getConfiguration(configurationId);
				// An unknown ID fails the request instead of returning an empty info object.
				if (configuration == null) {
					throw new NullPointerException("Configuration " + configurationId + " not found");
				}

				JadePerformanceMonitorConfigurationInfo configurationInfo = new JadePerformanceMonitorConfigurationInfo();
				configurationInfo.setConfigurationId(configuration.getConfigurationId());
				configurationInfo.setDetails(configuration.hasDetails());
				configurationInfo.setCollectTypes(configuration.getCollectTypes());
				configurationInfo.setCurrentThreads(configuration.getCurrentThreads().keySet());

				jadeMBean.storeObject(configurationInfo);

				return jadeMBean;

			} else if (action.equals(JadePerformanceMonitorTargetActions.ACTION_ADD_COLLECT_TYPE)) {

				String configurationId = jadeMBean
						.getProperty(JadePerformanceMonitorTargetActions.PARAMETER_CONFIGURATION_ID);
				if (configurationId == null) {
					throw new NullPointerException(
							"Required property "
									+ JadePerformanceMonitorTargetActions.PARAMETER_CONFIGURATION_ID
									+ " for action "
									+ action
									+ " is missing in the JadeMBean object");
				}

				String collectType = jadeMBean
						.getProperty(JadePerformanceMonitorTargetActions.PARAMETER_COLLECT_TYPE);
				if (collectType == null) {
					throw new NullPointerException(
							"Required property "
									+ JadePerformanceMonitorTargetActions.PARAMETER_COLLECT_TYPE
									+ " for action "
									+ action
									+ " is missing in the JadeMBean object");
				}

				JadePerformanceMonitorConfiguration configuration = JadePerformanceMonitor.getInstance()
						.getConfiguration(configurationId);
				if (configuration == null) {
					throw new NullPointerException("Configuration " + configurationId + " not found");
				}

				// Unlike the other actions, the reply here is the configuration's collect types,
				// not a JadePerformanceMonitorConfigurationInfo.
				configuration.addCollectType(collectType);

				jadeMBean.storeObject(configuration.getCollectTypes());

				return jadeMBean;

			} else {
				// An unknown action is raised as a ClassCastException and wrapped like every other
				// failure.
				throw new ClassCastException(getClass().getName() + " does not provide an implementation for "
						+ action + " action");
			}
		} catch (Exception e) {
			// Every exception from the try block, the deliberate ones included, leaves as a
			// JadeServiceActivatorException; one that already has that type is rethrown unwrapped.
			if (JadeServiceActivatorException.class.isAssignableFrom(e.getClass())) {
				throw (JadeServiceActivatorException) e;
			}
			throw new JadeServiceActivatorException(e);
		}
	}

	/**
	 * Always true.
	 * 
	 * @return true
	 */
	public boolean isLocal() throws JadeServiceLocatorException {
		return true;
	}

}
