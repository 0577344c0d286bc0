package brisaren.jade.pm.service.target;

import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.pm.service.message.JadePerformanceMonitorServiceMessageAddRecord;
import brisaren.jade.pm.service.message.JadePerformanceMonitorServiceMessageCloseSession;
import brisaren.jade.pm.service.message.JadePerformanceMonitorServiceMessageOpenSession;
import brisaren.jade.pm.service.server.JadePerformanceMonitorService;
import brisaren.jade.service.JadeAbstractTargetAdapter;
import brisaren.jade.service.JadeMBean;
import brisaren.jade.service.JadeServiceUtil;
import brisaren.jade.service.exception.JadeServiceActivatorException;
import brisaren.jade.service.exception.JadeServiceLocatorException;

import java.io.Serializable;
import java.util.Properties;

/**
 * Routes performance monitor session messages (open session, close session, add record) to the
 * JadePerformanceMonitorService singleton. Unlike JadePerformanceMonitorTarget, each action reads
 * its input from the bean's stored object rather than from String properties.
 */
public final class JadePerformanceMonitorServiceTarget extends JadeAbstractTargetAdapter {

	public JadePerformanceMonitorServiceTarget() {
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
	 * <li>{@link brisaren.jade.pm.service.target.JadePerformanceMonitorServiceTargetActions#ACTION_OPEN_SESSION ACTION_OPEN_SESSION} -
	 * the JadeMBean object MUST be of type
	 * {@link brisaren.jade.pm.service.message.JadePerformanceMonitorServiceMessageOpenSession JadePerformanceMonitorServiceMessageOpenSession}.
	 * <ul>
	 * <li>The server must process the message to open the JadePerformanceMonitorSession requested by this message.
	 * <li>The server must send back the same JadeMBean received as a parameter.
	 * </ul>
	 * <li>{@link brisaren.jade.pm.service.target.JadePerformanceMonitorServiceTargetActions#ACTION_CLOSE_SESSION ACTION_CLOSE_SESSION} -
	 * the JadeMBean object MUST be of type
	 * {@link brisaren.jade.pm.service.message.JadePerformanceMonitorServiceMessageCloseSession JadePerformanceMonitorServiceMessageCloseSession}.
	 * <ul>
	 * <li>The server must process the message to close the JadePerformanceMonitorSession requested by this message.
	 * <li>The server must send back the same JadeMBean received as a parameter.
	 * </ul> 
	 * <li>{@link brisaren.jade.pm.service.target.JadePerformanceMonitorServiceTargetActions#ACTION_ADD_RECORD ACTION_ADD_RECORD} -
	 * the JadeMBean object MUST be of type
	 * {@link brisaren.jade.pm.service.message.JadePerformanceMonitorServiceMessageAddRecord JadePerformanceMonitorServiceMessageAddRecord}.
	 * <ul>
	 * <li>The server must process the message to add a record to the JadePerformanceMonitorSession requested by this
	 * message.
	 * <li>The server must send back the same JadeMBean received as a parameter.
	 * </ul>
	 * </ul>
	 * </p> 
	 * These actions are available in the
	 * {@link brisaren.jade.pm.service.target.JadePerformanceMonitorServiceTargetActions JadePerformanceMonitorServiceTargetActions} constants.<br>
	 * <p>
	 * use {@link brisaren.jade.service.JadeServiceUtil JadeServiceUtil} to extract an action from a JadeMBean.
	 * </p>
	 * 
	 * @throws JadeServiceActivatorException
	 *          when the JadeMBean is null or when the message required by the action is missing from the
	 *          JadeMBean
	 *          <br>
	 *          when the JadeMBean.getTargetServiceName() doesn't match the current service implementation class name
	 *          <br>
	 *          when the action is not implemented by the current service implementation
	 */
	public Serializable invoke(Serializable mbean) throws JadeServiceActivatorException {
		try {
			// Checked before any getClass() call so a missing bean is reported as "No MBean"
			// rather than as an unexplained NullPointerException.
			if (mbean == null) {
				throw new NullPointerException("No MBean");
			}

			if (!JadeMBean.class.isAssignableFrom(mbean.getClass())) {
				throw new ClassCastException("Expected " + JadeMBean.class.getName() + " but received " + mbean.getClass().getName());
			}
			JadeMBean jadeMBean = (JadeMBean) mbean;

			// The bean must name this exact class as its target. A bean addressed to another
			// target is refused even when it carries a valid action.
			if (!getClass().getName().equals(jadeMBean.getTargetClassName())) {
				throw new ClassCastException("JadeMBean.getTargetServiceName() expected to return " + getClass().getName() + " but returned "
						+ jadeMBean.getTargetClassName());
			}

			// If the extracted action is null, action.equals below throws a NullPointerException,
			// which the catch block wraps like any other failure.
			String action = JadeServiceUtil.extractAction(jadeMBean);

			if (action.equals(JadePerformanceMonitorServiceTargetActions.ACTION_OPEN_SESSION)) {
				//
				// Open session
				//
				Object object = jadeMBean.getObject();
				// The same null-then-type check guards all three actions, so the cast that follows
				// cannot fail.
				if (object == null) {
					throw new NullPointerException("Required message containing the session information for action " + action
							+ " is missing in the JadeMBean object");
				} else if (!JadePerformanceMonitorServiceMessageOpenSession.class.isAssignableFrom(object.getClass())) {
					throw new ClassCastException("Message for action " + action + " expected of type "
							+ JadePerformanceMonitorServiceMessageOpenSession.class.getName() + " but was of type " + object.getClass().getName());
				}
				JadePerformanceMonitorServiceMessageOpenSession message = (JadePerformanceMonitorServiceMessageOpenSession) object;

				// Session ID, details flag, date and time are passed on unchanged; no validation
				// of them happens here.
				JadePerformanceMonitorService.getInstance().openSession(message.getSessionID(), message.hasDetails(), message.getBeginDate(),
						message.getBeginTime());

				// The request bean itself is the reply; nothing new is stored in it.
				return jadeMBean;

			} else if (action.equals(JadePerformanceMonitorServiceTargetActions.ACTION_CLOSE_SESSION)) {
				//
				// Close session
				//
				Object object = jadeMBean.getObject();
				if (object == null) {
					throw new NullPointerException("Required message containing the session information for action " + action
							+ " is missing in the JadeMBean object");
				} else if (!JadePerformanceMonitorServiceMessageCloseSession.class.isAssignableFrom(object.getClass())) {
					throw new ClassCastException("Message for action " + action + " expected of type "
							+ JadePerformanceMonitorServiceMessageCloseSession.class.getName() + " but was of type " + object.getClass().getName());
				}
				JadePerformanceMonitorServiceMessageCloseSession message = (JadePerformanceMonitorServiceMessageCloseSession) object;

				JadePerformanceMonitorService.getInstance().closeSession(message.getSessionID(), message.getEndDate(), message.getEndTime());

				return jadeMBean;

			} else if (action.equals(JadePerformanceMonitorServiceTargetActions.ACTION_ADD_RECORD)) {
				//
				// Add record
				//
				Object object = jadeMBean.getObject();
				if (object == null) {
					throw new NullPointerException("Required message containing the session information for action " + action
							+ " is missing in the JadeMBean object");
				} else if (!JadePerformanceMonitorServiceMessageAddRecord.class.isAssignableFrom(object.getClass())) {
					throw new ClassCastException("Message for action " + action + " expected of type "
							+ JadePerformanceMonitorServiceMessageAddRecord.class.getName() + " but was of type " + object.getClass().getName());
				}
				JadePerformanceMonitorServiceMessageAddRecord message = (JadePerformanceMonitorServiceMessageAddRecord) object;

				JadePerformanceMonitorService.getInstance().addRecord(message.getSessionID(), message.getCollectType(), message.getToken(),
						message.getDuration(), message.getCpuDuration());

				return jadeMBean;

			} else {
				// An unknown action is raised as a ClassCastException so it reaches the caller
				// through the same wrapping as a wrong message type.
				throw new ClassCastException(getClass().getName() + " does not provide an implementation for " + action + " action");
			}

		} catch (Exception e) {
			// Every exception from the try block leaves as a JadeServiceActivatorException,
			// including the ones thrown on purpose above. One that already has that type is
			// rethrown as is, so it is never wrapped twice.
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
