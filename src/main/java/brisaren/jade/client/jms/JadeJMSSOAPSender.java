package brisaren.jade.client.jms;

import brisaren.jade.client.JadeClientXmlReader;
import brisaren.jade.log.JadeLogger;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.TextMessage;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.axis.AxisFault;
import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.apache.axis.handlers.BasicHandler;
import org.apache.axis.message.SOAPEnvelope;
import org.apache.axis.utils.XMLUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Cette classe agit uniquement comme expéditeur SOAP. C'est elle qui sait se connecter au JMS à l'aide de lookup. Elle
 * poste le message dans la queue et attend la réponse. A la réception de celle-ci, elle la relaie et redevient active.
 */
public final class JadeJMSSOAPSender extends BasicHandler {
	/**
	 * Static, so it counts requests across all instances. It only numbers requests in the verbose
	 * log.
	 */
	private static int counter = 0;
	// Constants
	public static final String JMS_FACTORY = "jms.factory";
	/**
	 * These keys match the child element names of the configuration node that initializeProperties
	 * reads.
	 */
	public static final String JMS_REQUEST_QUEUE = "jms.request.queue";
	public static final String JMS_RESPONSE_QUEUE = "jms.response.queue";
	public static final String JNDI_FACTORY = "jndi.factory";
	public static final String JNDI_URLPROVIDER = "jndi.urlprovider";
	public static final String MQ_TCP_HOSTNAME = "mq.tcp.hostname";

	private static final long serialVersionUID = 1L;
	private static final String TRUE = "true";

	public static final String VERBOSE = "verbose";

	/**
	 * A single TextMessage is reused for every request; invoke overwrites its text each time.
	 */
	private TextMessage jmsMsg = null;

	// Parametres de l'appelant
	private Map properties = new HashMap();

	// Objet Queue
	private QueueConnection queueConnection = null;
	private QueueReceiver receiver = null;
	private QueueSender sender;

	private QueueSession session = null;

	/**
	 * True only until initializeProperties sets it from the verbose attribute, so nothing printed
	 * before then depends on it.
	 */
	private boolean verbose = true;

	/**
	 * Constructeur de JadeJMSSOAPSender.
	 */
	public JadeJMSSOAPSender() {
		super();

		// Connects to JMS during construction. Any failure throws a RuntimeException, so a
		// constructed instance always has its sender and message.
		initialize();
	}

	/**
	 * Ferme l'expediteur, le recepteur, la session et la connexion.
	 */
	public void cleanUp() {
		// Quitter proprement
		try {
			// Closes in reverse order of creation. If one close throws, the rest are skipped and
			// the JVM exits.
			sender.close();
			if (receiver != null) {
				receiver.close();
			}
			session.close();
			queueConnection.close();
		}

		catch (Exception e) {
			System.out.println(e);
			// Exits with status 0, even though an error occurred.
			System.exit(0);
		}
	}

	/**
	 * Cree le contexte JNDI a partir des parametres de configuration.
	 * 
	 * @return une nouveau InitialContext
	 * @exception NamingException
	 */
	protected InitialContext getInitialContext() throws NamingException {
		Properties props = new Properties();

		String jndiUrlProvider = getProperty(JNDI_URLPROVIDER);

		// Missing or empty values are left out of the environment, so InitialContext falls back to
		// its own defaults such as jndi.properties or system properties.
		if ((jndiUrlProvider != null) && (jndiUrlProvider.length() > 0)) {
			props.put(Context.PROVIDER_URL, jndiUrlProvider);
		}

		String jndiFactory = getProperty(JNDI_FACTORY);

		if ((jndiFactory != null) && (jndiFactory.length() > 0)) {
			props.put(Context.INITIAL_CONTEXT_FACTORY, jndiFactory);
		}

		if (isVerbose()) {
			System.out.println("Looking for JNDI Initial Context (" + getProperty(JNDI_FACTORY) + ","
					+ getProperty(JNDI_URLPROVIDER) + ")");
		}

		InitialContext initialContext = new InitialContext(props);

		if (isVerbose()) {
			System.out.println("JNDI Initial Context found (" + initialContext + ")");
		}

		return initialContext;
	}

	/**
	 * @return la table des parametres, creee si necessaire
	 */
	protected Map getPropertiesMap() {
		// The field is set at declaration; this guard only matters if it was set to null.
		if (properties == null) {
			properties = new HashMap();
		}

		return properties;
	}

	/**
	 * @return la valeur du parametre, ou null s'il n'est pas defini
	 */
	public String getProperty(String propertyName) {
		return (String) getPropertiesMap().get(propertyName);
	}

	/**
	 * Etablit la connexion JMS et prepare l'expediteur et le message. Leve une RuntimeException en cas d'erreur.
	 */
	protected void initialize() {
		// Order matters here. Properties come first because they supply verbose and every JNDI
		// name. The connection is created and started before the session, and the session before
		// the sender and message.
		try {
			// Initialiser les parametres
			initializeProperties();

			// Doit-on etre verbeux
			if (isVerbose()) {
				System.out.println("" + this + " invoke");
			}

			// Se connecter au JNDI
			InitialContext ictx = getInitialContext();

			if (isVerbose()) {
				System.out.println("Looking for Queue Connection Factory (" + getProperty(JMS_FACTORY) + ")...");
			}

			// Faire le look up
			QueueConnectionFactory queueConnectionFactory = (QueueConnectionFactory) ictx.lookup(getProperty(JMS_FACTORY));

			// Doit-on etre verbeux
			if (isVerbose()) {
				System.out.println("Queue Connection Factory found (" + queueConnectionFactory + ")");
			}

			// Y'a-t-il un hostname TCP/IP explicite a setter
			String mqHostName = getProperty(MQ_TCP_HOSTNAME);

			// setTransportType and setHostName are not part of the QueueConnectionFactory
			// interface, so they are found by reflection. This happens only when mq.tcp.hostname
			// is non-empty. A factory without these methods throws NoSuchMethodException, which
			// fails initialization in the catch below.
			if ((mqHostName != null) && (mqHostName.length() > 0)) {
				// Doit-on etre verbeux
				if (isVerbose()) {
					System.out.println("Try to set Transport Type to TCP/IP...");
				}

				// Obtenir l'objet Method
				Method setTransportType = queueConnectionFactory.getClass().getMethod("setTransportType", new Class[] {
						Integer.TYPE
				});

				// L'appeler
				setTransportType.invoke(queueConnectionFactory, new Object[] {
						new Integer(1)
				});

				// Doit-on etre verbeux
				if (isVerbose()) {
					System.out.println("Transport Type set to TCP/IP");
				}

				// Doit-on etre verbeux
				if (isVerbose()) {
					System.out.println("Try to set Hostname to " + mqHostName + "...");
				}

				// Obtenir l'objet Method
				Method setHostName = queueConnectionFactory.getClass().getMethod("setHostName", new Class[] {
						String.class
				});

				// L'appeler
				setHostName.invoke(queueConnectionFactory, new Object[] {
						mqHostName
				});

				// Doit-on etre verbeux
				if (isVerbose()) {
					System.out.println("Hostname set to " + mqHostName);
				}
			}

			// Doit-on etre verbeux
			if (isVerbose()) {
				System.out.println("Creating Queue Connection...");
			}

			// creer la connection
			queueConnection = queueConnectionFactory.createQueueConnection();

			// Doit-on etre verbeux
			if (isVerbose()) {
				System.out.println("Queue Connection created (" + queueConnection + ")");
			}

			// Doit-on etre verbeux
			if (isVerbose()) {
				System.out.println("Starting Queue Connection...");
			}

			// demarrer la connection
			queueConnection.start();

			// Doit-on etre verbeux
			if (isVerbose()) {
				System.out.println("Queue Connection started");
			}

			// Doit-on etre verbeux
			if (isVerbose()) {
				System.out.println("Creating Queue Session...");
			}

			// Creer la session
			session = queueConnection.createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);

			// Doit-on etre verbeux
			if (isVerbose()) {
				System.out.println("Queue Session created (" + session + ")");
			}

			// Doit-on etre verbeux
			if (isVerbose()) {
				System.out.println("Looking for Request Queue (" + getProperty(JMS_REQUEST_QUEUE) + ")...");
			}

			// Faire le look up sur la queue de request
			Queue requestQueue = (Queue) ictx.lookup(getProperty(JMS_REQUEST_QUEUE));

			// Doit-on etre verbeux
			if (isVerbose()) {
				System.out.println("Request Queue found (" + requestQueue + ")");
			}

			// Doit-on etre verbeux
			if (isVerbose()) {
				System.out.println("Creating Request Queue Sender...");
			}

			// Creer l'expediteur
			sender = session.createSender(requestQueue);

			// Doit-on etre verbeux
			if (isVerbose()) {
				System.out.println("Request Queue Sender created (" + sender + ")");
			}

			// Doit-on etre verbeux
			if (isVerbose()) {
				System.out.println("Creating Text Message...");
			}

			// Creation d'un message texte
			jmsMsg = session.createTextMessage();

			// Doit-on etre verbeux
			if (isVerbose()) {
				System.out.println("Text Message created (" + jmsMsg + ")");
			}

			// Every request carries "java.lang.String" as its JMS type.
			jmsMsg.setJMSType(String.class.getName());

			// Doit-on etre verbeux
			if (isVerbose()) {
				System.out.println("Looking for Response Queue (" + getProperty(JMS_RESPONSE_QUEUE) + ")...");
			}

			Queue responseQueue = (Queue) ictx.lookup(getProperty(JMS_RESPONSE_QUEUE));

			// Doit-on etre verbeux
			if (isVerbose()) {
				System.out.println("Response Queue found (" + responseQueue + ")");
			}

			// Doit-on etre verbeux
			if (isVerbose()) {
				System.out.println("Set Reply to Response Queue...");
			}

			// la response
			jmsMsg.setJMSReplyTo(responseQueue);

			// Doit-on etre verbeux
			if (isVerbose()) {
				System.out.println("Reply set to Response Queue");
			}

			// The response queue receiver is created by invoke for each request, with a selector on
			// the id of the message just sent.
		}

		catch (Exception e) {
			// Any setup failure is logged as fatal and then rethrown as a RuntimeException.
			JadeLogger.fatal(this, e);

			throw new RuntimeException(e);
		}
	}

	/**
	 * Lit les parametres depuis le noeud de configuration portant le nom de la classe.
	 */
	protected void initializeProperties() throws Exception {
		// Faire un getNode() sur le nom de classe complet
		Node rootNode = JadeClientXmlReader.getInstance().getNode(getClass().getName());

		// Si nul, erreur
		if (rootNode == null) {
			// The configuration node is looked up by the fully qualified class name. If it is
			// absent, initialization fails, and so does the constructor.
			throw new Exception(toString() + " not initialized (node not found in " + "brisarenClient.xml" + ")");
		}

		// Est-ce que l'attribut verbose est positionne
		String verboseStr = ((Element) rootNode).getAttribute(VERBOSE);

		// Only the exact value "true" turns verbose on; "TRUE", "yes" or a missing attribute turn
		// it off.
		if ((verboseStr != null) && verboseStr.equals(TRUE)) {
			setVerbose(true);
		} else {
			setVerbose(false);
		}

		// Recuperer les noeuds "enfants" du noeud root
		NodeList childs = rootNode.getChildNodes();

		// Boucler sur les enfants
		for (int i = 0; i < childs.getLength(); i++) {
			// Recuperer le noeud courant
			Node currentNode = childs.item(i);

			// Null items are skipped rather than failing the whole configuration.
			if (currentNode == null) {
				continue;
			}

			// On fait quoi?
			switch (currentNode.getNodeType()) {
			// C'est un commentaire, on ignore...
			case Node.COMMENT_NODE:
				break;

			// C'est du texte, on ignore car rien ne passe par la
			case Node.TEXT_NODE:
				break;

			case Node.ELEMENT_NODE:
				// Forcer un Element
				Element element = (Element) currentNode;

				// Injecter le node dans la liste des parametres s'il a un enfant...
				if (element.getFirstChild() != null) {
					// Only the first child's value is kept, so <jms.factory>x</jms.factory> maps
					// "jms.factory" to "x". Empty elements are skipped, and a repeated element
					// name overwrites the earlier value.
					properties.put(element.getNodeName(), element.getFirstChild().getNodeValue());
				}

				break;
			}
		}
	}

	/**
	 * Poste la requete SOAP dans la queue de requete et attend la reponse dans la queue de reponse.
	 */
	@Override
	public synchronized void invoke(MessageContext msgContext) throws AxisFault {
		// Uses the message and sender prepared by initialize. The counter is incremented
		// before sending, so the logged number is the request's position across all instances.
		try {
			// Obtenir le message axis de la requete
			Message axisMsg = msgContext.getRequestMessage();

			// Extraire le SOAPEnvelope
			SOAPEnvelope soapEnvelope = axisMsg.getSOAPEnvelope();

			// Forcer un element
			Element envElement = soapEnvelope.getAsDOM();

			// Extraire la chaine toute cuite
			String strSOAPBody = XMLUtils.ElementToString(envElement);

			// Incrementer le compteur global
			synchronized (JadeJMSSOAPSender.class) {
				counter++;
			}

			// Doit-on etre verbeux
			if (isVerbose()) {
				System.out.println(toString() + " Processing Request #" + counter + "...");
				System.out.println(strSOAPBody);
			}

			// renseigner le texte du msg jms
			jmsMsg.setText(strSOAPBody);

			// doit-on etre verbeux
			if (isVerbose()) {
				System.out.println(toString() + " Sending Request to Request Queue...");
			}

			// poster
			sender.send(jmsMsg);

			// doit-on etre verbeux
			if (isVerbose()) {
				System.out.println(toString() + " Request Sent to Request Queue");
			}

			// Doit-on etre verbeux
			if (isVerbose()) {
				System.out.println("Create Response Queue Receiver (" + getProperty(JMS_RESPONSE_QUEUE) + ")...");
			}

			// creer un recepteur pour la response de cette requete seulement: le listener la marque
			// de l'id du message envoye (JMSCorrelationID)
			receiver = session.createReceiver((Queue) jmsMsg.getJMSReplyTo(), "JMSCorrelationID = '"
					+ jmsMsg.getJMSMessageID() + "'");

			// doit-on etre verbeux
			if (isVerbose()) {
				System.out.println("Response Queue Receiver created (" + receiver + ")");
			}

			// doit-on etre verbeux
			if (isVerbose()) {
				System.out.println(toString() + " Waiting for Response from Response Queue...");
			}

			// receive() waits at most the timeout of the Axis call (Call.setTimeout, 0 waits without
			// limit); no reply within it fails the request. A reply that is not a TextMessage fails the
			// cast and is turned into an AxisFault.
			TextMessage replyMsg = (TextMessage) receiver.receive(msgContext.getTimeout());
			receiver.close();
			if (replyMsg == null) {
				throw new AxisFault("No response within " + msgContext.getTimeout() + " ms");
			}

			// doit-on etre verbeux
			if (isVerbose()) {
				System.out.println(toString() + " Received Response from Response Queue");
				System.out.println(toString() + " Response:");
				System.out.println(replyMsg.getText());
			}

			// Creer un nouveau message axis a partir du texte
			Message responseMsg = new Message(replyMsg.getText());

			// Poster
			msgContext.setResponseMessage(responseMsg);

			// doit-on etre verbeux
			if (isVerbose()) {
				System.out.println(toString() + " Request #" + counter + " proceeded");
			}
		}

		catch (Exception e) {
			// Every exception, JMS and JNDI errors included, reaches the Axis caller as an
			// AxisFault.
			throw AxisFault.makeFault(e);
		}
	}

	/**
	 * @return true si le mode verbeux est actif
	 */
	public boolean isVerbose() {
		return verbose;
	}

	/**
	 * @param newVerbose
	 *            active ou desactive le mode verbeux
	 */
	public void setVerbose(boolean newVerbose) {
		verbose = newVerbose;
	}

	@Override
	public String toString() {
		return "Brisaren JADE JMS SOAP Sender";
	}
}
