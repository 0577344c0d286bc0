/*
 * Configures SEDEX reception from the node's properties and routes each received message to a
 * handler object chosen by the messageType found in its XML. initialize only stores settings:
 * reception mode, delay, directory file and handler class names. start then builds the message
 * service and directory, creates the handlers and runs their Setup methods. It also starts the
 * reception daemon unless reception is manual. dispatchMessage reads the type and invokes the
 * matching OnReceive methods. shutdown stops the daemon and clears all state so that initialize
 * and start can run again.
 */
package brisaren.jade.sedex;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.client.util.JadeUtil;
import brisaren.jade.client.xml.JadeXmlReaderException;
import brisaren.jade.client.xml.JadeXmlUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.patterns.JadeAbstractService;
import brisaren.jade.sedex.annotation.OnReceive;
import brisaren.jade.sedex.annotation.Setup;
import brisaren.jade.sedex.message.GroupedSedexMessage;
import brisaren.jade.sedex.message.JadeSedexMessageBackuperException;
import brisaren.jade.sedex.message.JadeSedexMessageService;
import brisaren.jade.sedex.message.SedexMessage;
import brisaren.jade.sedex.message.SimpleSedexMessage;
import brisaren.jade.url.JadeUrlUtil;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Node;

/**
 * Service SEDEX, declare dans brisaren.xml. Les repertoires viennent des proprietes du noeud Jade (sedex.dir.input,
 * sedex.dir.output, sedex.dir.repository, sedex.sender.id). Proprietes du noeud:
 * <ul>
 * <li>reception: daemon (defaut, un thread lit l'inbox toutes les check.delay secondes) ou manual (une passe par
 * {@link #doReception()}, par ex. SedexSingleReception)</li>
 * <li>check.delay: secondes entre deux passes du daemon</li>
 * <li>directory: fichier XML de l'annuaire des participants SEDEX</li>
 * <li>handler.&lt;messageType&gt;: classe qui traite les messages de ce type, par ses methodes {@link OnReceive}
 * (un parametre SedexMessage); ses methodes {@link Setup} sont appelees au demarrage</li>
 * </ul>
 */
public final class JadeSedexService extends JadeAbstractService {
	private static final String CHECK_DELAY = "check.delay";
	private static final String DIRECTORY = "directory";
	private static final String HANDLER_ROOT = "handler.";
	private static final String MESSAGE_TYPE = "messageType";
	private static final String RECEPTION = "reception";
	private static final String RECEPTION_MANUAL = "manual";

	private static final JadeSedexService singleton = new JadeSedexService();

	public static JadeSedexService getInstance() {
		return singleton;
	}

	/**
	 * A value of 0 leaves the daemon's own delay in place, since start only passes a positive
	 * value.
	 */
	private int checkDelay = 0;
	/**
	 * Stays null in manual mode or when no input directory is set.
	 */
	private SedexReceptionDaemon daemon = null;
	private JadeSedexDirectory directory = null;
	private String directoryFile = null;
	/**
	 * messageType to handler class name, filled by initialize and read by start.
	 */
	private final Map<String, String> handlerClasses = new HashMap<String, String>();
	/**
	 * messageType to handler instance, filled by start; dispatchMessage looks types up here with
	 * exact case.
	 */
	private final Map<String, Object> handlers = new HashMap<String, Object>();
	private boolean manualReception = false;
	private JadeSedexMessageService messageService = null;
	/**
	 * True while a manual pass runs; the daemon does not use this flag.
	 */
	private final AtomicBoolean receptionRunning = new AtomicBoolean(false);

	private JadeSedexService() {
	}

	/**
	 * Transmet le message a la methode OnReceive du traitement configure pour son type.
	 */
	void dispatchMessage(SedexMessage message) throws CannotDispatchMessageException, NoMappingForSedexMessage {
		// A null type, from files without a messageType tag, finds no handler and ends in
		// NoMappingForSedexMessage.
		String type = readMessageType(message);
		Object handler = handlers.get(type);
		if (handler == null) {
			throw new NoMappingForSedexMessage("No handler for SEDEX message type " + type + " ("
					+ JadeUrlUtil.hidePassword(message.getFileLocation()) + ")");
		}
		boolean received = false;
		// getMethods also returns inherited public methods, and every matching OnReceive method is
		// called, not only the first; a handler with one method for SedexMessage and one for
		// GroupedSedexMessage gets both calls for a grouped message.
		for (Method method : handler.getClass().getMethods()) {
			// isInstance lets a method whose parameter is a supertype receive the message.
			if (method.isAnnotationPresent(OnReceive.class) && (method.getParameterTypes().length == 1)
					&& method.getParameterTypes()[0].isInstance(message)) {
				try {
					method.invoke(handler, message);
					received = true;
				} catch (InvocationTargetException e) {
					// The handler's own exception becomes the cause, and no further OnReceive
					// method is called after one fails.
					throw new CannotDispatchMessageException(handler.getClass().getName() + " failed on message type "
							+ type, e.getCause());
				} catch (IllegalAccessException e) {
					throw new CannotDispatchMessageException(e.getMessage(), e);
				}
			}
		}
		// A registered handler with no method fitting this message class is a dispatch error, not
		// a missing mapping.
		if (!received) {
			throw new CannotDispatchMessageException(handler.getClass().getName() + " has no OnReceive method for "
					+ message.getClass().getName());
		}
	}

	/**
	 * Fait une passe de reception. Refuse si le daemon du service recoit, ou si une passe manuelle est en cours.
	 */
	public void doReception() throws NoManualReceptionAllowedException, ReceptionAlreadyRunningException {
		if (!manualReception) {
			throw new NoManualReceptionAllowedException("SEDEX reception is done by the daemon ("
					+ RECEPTION + "=" + RECEPTION_MANUAL + " allows manual reception)");
		}
		// compareAndSet checks and sets the flag in one step, so two threads cannot both start a
		// pass.
		if (!receptionRunning.compareAndSet(false, true)) {
			throw new ReceptionAlreadyRunningException("A SEDEX reception is already running");
		}
		try {
			new SedexReceptionPass().doOneReceptionPass();
		} finally {
			// Resetting in finally keeps a failing pass from blocking every later pass.
			receptionRunning.set(false);
		}
	}

	/**
	 * @return l'annuaire des participants SEDEX, null s'il n'est pas configure
	 */
	public JadeSedexDirectory getDirectory() {
		return directory;
	}

	public String getInputDir() {
		return Jade.getInstance().getSedexInputDir();
	}

	public JadeSedexMessageService getMessageService() {
		return messageService;
	}

	@Override
	public synchronized void initialize(Node node) throws JadeInitializationException {
		// A null node keeps every default: daemon reception, no directory and no handlers.
		if (node == null) {
			return;
		}
		super.initialize(node);
		Properties properties;
		try {
			properties = JadeXmlUtil.readNodeProperties(node);
		} catch (JadeXmlReaderException e) {
			throw new JadeInitializationException(e);
		}
		for (String key : properties.stringPropertyNames()) {
			String value = properties.getProperty(key);
			// Keys are matched ignoring case, but the handler suffix keeps its case: "Handler.Foo"
			// registers type "Foo", which a message typed "foo" will not find.
			if (key.equalsIgnoreCase(RECEPTION)) {
				// Any value other than "manual", in any case, selects the daemon.
				manualReception = RECEPTION_MANUAL.equalsIgnoreCase(value);
			} else if (key.equalsIgnoreCase(CHECK_DELAY)) {
				checkDelay = JadeStringUtil.parseInt(value, 0);
			} else if (key.equalsIgnoreCase(DIRECTORY)) {
				directoryFile = value;
			} else if (JadeStringUtil.startsWith(key, HANDLER_ROOT, true)) {
				handlerClasses.put(key.substring(HANDLER_ROOT.length()), value);
			} else {
				// Unrecognised properties are neither stored nor logged.
				continue;
			}
			if (!Jade.isSilent()) {
				JadeLogger.info(this, "    - " + key + "=" + value);
			}
		}
	}

	/**
	 * Lit le type du message (balise messageType de l'enveloppe ou du message).
	 */
	private String readMessageType(SedexMessage message) throws CannotDispatchMessageException {
		// For a grouped message, the envelope file is read first, then each part, and the first
		// messageType found wins.
		List<String> files = new ArrayList<String>();
		files.add(message.getFileLocation());
		if (message instanceof GroupedSedexMessage) {
			for (SimpleSedexMessage simple : (GroupedSedexMessage) message) {
				files.add(simple.getFileLocation());
			}
		}
		HashMap<String, String> xPaths = new HashMap<String, String>();
		// The same "//messageType" string is the XPath searched for and the key of the value read
		// back from the SAX handler.
		xPaths.put(MESSAGE_TYPE, "//" + MESSAGE_TYPE);
		for (String file : files) {
			if (file == null) {
				continue;
			}
			try {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				// External entities are disabled, so parsing a message file never pulls in other
				// files or URLs.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				SAXParser parser = factory.newSAXParser();
				JadeSedexMessageAnalyserSaxHandler handler = new JadeSedexMessageAnalyserSaxHandler(xPaths);
				parser.parse(new java.io.File(file), handler);
				Object type = handler.getxPathFoundValues().get("//" + MESSAGE_TYPE);
				if (type != null) {
					// Trimmed so that whitespace around the tag text still matches the handler
					// keys.
					return type.toString().trim();
				}
			} catch (Exception e) {
				// A file that fails to parse aborts the lookup; the remaining files are not tried.
				throw new CannotDispatchMessageException("Cannot read SEDEX message " + file, e);
			}
		}
		return null;
	}

	@Override
	public void shutdown() {
		if (daemon != null) {
			daemon.die();
			daemon = null;
		}
		// Fields go back to their initial values so that the next initialize starts from a clean
		// state.
		checkDelay = 0;
		directory = null;
		directoryFile = null;
		handlerClasses.clear();
		handlers.clear();
		manualReception = false;
		messageService = null;
		super.shutdown();
	}

	@Override
	public void start() throws JadeInitializationException {
		super.start();
		try {
			// The message service is built from the repository directory before any handler or the
			// daemon is started.
			messageService = JadeSedexMessageService.createInstance(Jade.getInstance().getSedexRepositoryDir());
		} catch (JadeSedexMessageBackuperException e) {
			throw new JadeInitializationException(e);
		}
		// With no directory file, directory stays null and getDirectory returns null.
		if (!JadeStringUtil.isBlank(directoryFile)) {
			try {
				InputStream in = JadeUtil.getBrisarenInputStream(directoryFile);
				try {
					// The whole directory file is read as UTF-8 and handed over as text together
					// with the sender id.
					directory = new JadeSedexDirectory(Jade.getInstance().getSedexSenderId(), new String(
							in.readAllBytes(), StandardCharsets.UTF_8));
				} finally {
					in.close();
				}
			} catch (java.io.IOException e) {
				throw new JadeInitializationException(e);
			}
		}
		for (Map.Entry<String, String> entry : handlerClasses.entrySet()) {
			try {
				// Each handler class needs a public no-argument constructor.
				Object handler = Class.forName(entry.getValue()).getDeclaredConstructor().newInstance();
				for (Method method : handler.getClass().getMethods()) {
					// Setup methods are called without arguments, in the order getMethods returns
					// them.
					if (method.isAnnotationPresent(Setup.class)) {
						method.invoke(handler);
					}
				}
				// A handler is registered only once its Setup methods have succeeded; the first
				// failure aborts start, and handlers already registered stay in the map.
				handlers.put(entry.getKey(), handler);
			} catch (Exception e) {
				throw new JadeInitializationException("SEDEX handler " + entry.getValue() + " not started", e);
			}
		}
		// In daemon mode with a blank input directory, no reception runs at all, and doReception
		// refuses as well.
		if (!manualReception && !JadeStringUtil.isBlank(getInputDir())) {
			daemon = new SedexReceptionDaemon();
			if (checkDelay > 0) {
				daemon.setCheckDelay(checkDelay);
			}
			Thread thread = new Thread(daemon, "SEDEX reception");
			// Marked as a daemon thread so that it does not keep the JVM alive.
			thread.setDaemon(true);
			thread.start();
		}
	}

	@Override
	public String toString() {
		return "Brisaren JADE SEDEX Service";
	}
}
