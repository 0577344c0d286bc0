package brisaren.jade.client.jms;

import brisaren.jade.common.JadeCodingUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Utilitaire de gestion générique des flux JMS
 */
public final class JadeJmsUtil {
	/**
	 * Constructeur de JadeJmsUtil.
	 */
	private JadeJmsUtil() {
		// Not instantiable; every method is static.
		super();
	}

	/**
	 * Cree un browser sur la queue JMS donnee.
	 */
	public static QueueBrowser createQueueBrowser(
		InitialContext initialContext,
		QueueSession queueSession,
		String jmsQueueName)
		throws NamingException, JMSException {
		// Obtenir la queue
		Queue queue = (Queue) initialContext.lookup(jmsQueueName);

		// Creer le browser
		return queueSession.createBrowser(queue);
	}

	/**
	 * Ouvrir le QueueConnection pour discussion avec le MQSeries
	 */
	public static QueueConnection createQueueConnection(InitialContext initialContext, String jmsFactory, String mqTcpHostName)
		throws NamingException, JMSException {
		// Obtenir le QueueConnectionFactory
		QueueConnectionFactory queueConnectionFactory = (QueueConnectionFactory) initialContext.lookup(jmsFactory);

		// Y'a-t-il un hostname TCP/IP explicite a setter
		if ((mqTcpHostName != null) && (mqTcpHostName.length() > 0)) {
			// As in JadeJMSSOAPSender, the two setters are called by reflection, and the value 1
			// is passed as is. Here a failure is not thrown. It is handed to
			// JadeCodingUtil.catchException, and if that returns, the connection is created with
			// the factory's own settings.
			try {
				// Obtenir l'objet Method
				Method setTransportType = queueConnectionFactory.getClass().getMethod("setTransportType", new Class[] {
					Integer.TYPE });

				// L'appeler
				setTransportType.invoke(queueConnectionFactory, new Object[] { new Integer(1)});

				// Obtenir l'objet Method
				Method setHostName = queueConnectionFactory.getClass().getMethod("setHostName", new Class[] { String.class });

				// L'appeler
				setHostName.invoke(queueConnectionFactory, new Object[] { mqTcpHostName });
			} catch (NoSuchMethodException e) {
				// The three catch blocks report the same method signature, so the log shows only
				// the exception type, not which call failed.
				JadeCodingUtil.catchException(JadeJmsUtil.class, "createQueueConnection(InitialContext, String, String)", e);
			} catch (InvocationTargetException e) {
				JadeCodingUtil.catchException(JadeJmsUtil.class, "createQueueConnection(InitialContext, String, String)", e);
			} catch (IllegalAccessException e) {
				JadeCodingUtil.catchException(JadeJmsUtil.class, "createQueueConnection(InitialContext, String, String)", e);
			}
		}

		// creer la connection
		return queueConnectionFactory.createQueueConnection();

	}

	/**
	 * Cree un recepteur sur la queue JMS donnee.
	 */
	public static QueueReceiver createQueueReceiver(
		InitialContext initialContext,
		QueueSession queueSession,
		String jmsQueueName)
		throws NamingException, JMSException {
		// Obtenir la queue
		Queue queue = (Queue) initialContext.lookup(jmsQueueName);

		// Creer le receiver
		return queueSession.createReceiver(queue);
	}

	/**
	 * Cree un expediteur sur la queue JMS donnee.
	 */
	public static QueueSender createQueueSender(
		InitialContext initialContext,
		QueueSession queueSession,
		String jmsQueueName)
		throws NamingException, JMSException {
		// Obtenir la queue
		Queue queue = (Queue) initialContext.lookup(jmsQueueName);

		// Creer l'expéditeur
		return queueSession.createSender(queue);
	}
}
