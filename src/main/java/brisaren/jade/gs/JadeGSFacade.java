package brisaren.jade.gs;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.client.xml.JadeXmlReaderException;
import brisaren.jade.client.xml.JadeXmlUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeConfigurationException;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.patterns.JadeAbstractService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import org.w3c.dom.Node;

/**
 * <H1>Description: <i>Facade pour l'appel des ghostscript</i></H1>
 */

public final class JadeGSFacade extends JadeAbstractService {
	// Tag XML commande
	private static final String COMMAND = "command";
	// Le nom de device par défaut
	private static final String DEFAULT_DEVICE_NAME = "ljet4";
	// Tag XML nom de device
	private static final String DEVICE_NAME = "device.name";
	// Tag XML chemin des fonts
	private static final String FONT_PATH = "font.path";
	// Les clés servant d'index pour le tableau de propriété d'appel
	public static final String GS_DEVICE = "device";
	/**
	 * Device name a caller may set under GS_DEVICE to override the configured device for one call.
	 */
	public static final String GS_DEVICE_PSWRITE = "pswrite";
	/**
	 * Keys gsExec reads from its properties: GS_FILENAME is the source file and GS_OUTPUT_FILE the
	 * target. Each is skipped when empty.
	 */
	public static final String GS_FILENAME = "filename";
	public static final String GS_OUTPUT_FILE = "output.file";
	// Tag XML nom du chemin de la commande
	private static final String PATH = "path";
	// Instance unique de ce service
	private static JadeGSFacade singleton = null;

	static {
		// Construction de l'instance unique
		singleton = new JadeGSFacade();
	}

	/**
	 * Récupération de l'instance unique de ce service
	 * 
	 * @return l'instance unique
	 */
	public static JadeGSFacade getInstance() {
		// Renvoi de l'instance unique
		return singleton;
	}

	/**
	 * Récupération du nom du service
	 * 
	 * @return le nom du service
	 */
	public static String getName() {
		// Appel du toString
		return getInstance().toString();
	}

	// Line de commande de ghostscript
	private String command = null;
	// Le nom de device
	private String deviceName = DEFAULT_DEVICE_NAME;
	// Le chemin des fonts
	private String fontPath = null;
	// Le chemin
	private String path = null;

	/**
	 * Constructeur privé JadeGSFacade
	 */
	private JadeGSFacade() {
		// Rien à part les initialisations
	}

	/**
	 * Retourne la line de commande de ghostscript
	 * 
	 * @return la line de commande de ghostscript
	 */
	public String getCommand() {
		// Renvoi de la line de commande de ghostscript
		return command;
	}

	/**
	 * Retourne le nom de device
	 * 
	 * @return le nom de device
	 */
	public String getDeviceName() {
		// Renvoi du nom de device
		return deviceName;
	}

	/**
	 * Retourne le nom du chemin des fonts
	 * 
	 * @return le nom du chemin des fonts
	 */
	public String getFontPath() {
		// Renvoi de font path
		return fontPath;
	}

	/**
	 * Retourne la line de commande de base à utiliser pour l'appel de ghostscript
	 * 
	 * <pre>
	 * La ligne de commande de base pour ghostscript est :
	 * #{ghostscript} -I#{path} -q -dNOPAUSE
	 * (l'option facultative -sFONTPATH est ajoutée par gsExec)
	 * </pre>
	 * 
	 * @return la ligne de commande de base
	 * @exception JadeConfigurationException
	 *                si la commande ou le chemin ne sont pas définis
	 */
	private String getGSBaseCommandTemplate() throws JadeConfigurationException {
		// Creating default command template
		String template = "%0 -I%1 -q -dNOPAUSE";

		// Only need ghostscript and path
		if (JadeStringUtil.isEmpty(getCommand())) {
			// Throw
			throw new JadeConfigurationException("Command not defined in GhostScript Facade (" + getName() + ")");
		}

		// Path check
		if (JadeStringUtil.isEmpty(getPath())) {
			// Throw
			throw new JadeConfigurationException("Path not defined in GhostScript Facade (" + getName() + ")");
		}

		// Replacing variable
		return JadeStringUtil.fillStringTemplate(template, new String[] { getCommand(), getPath(), getFontPath() });
	}

	/**
	 * Retourne le nom du chemin
	 * 
	 * @return le nom du chemin
	 */
	public String getPath() {
		// Renvoi du chemin à la commmande
		return path;
	}

	/**
	 * Lancement de ghostscript avec les propriétés d'appel (device, fichier de sortie, fichier source) et attente de la
	 * fin de l'exécution
	 * 
	 * @param properties
	 *            les propriétés d'appel
	 * @throws JadeConfigurationException
	 *             en cas d'erreur de configuration
	 * @throws IOException
	 *             en cas de problème d'IO lors du lancement de la commande par le système
	 * @throws InterruptedException
	 *             en cas d'interruption pendant l'attente de la fin de ghostscript
	 */

	public void gsExec(Properties properties) throws JadeConfigurationException, InterruptedException, IOException {

		// Déclaration de la commande dans son ensemble
		String gsCommandLine = "";

		// Mise en place de la ligne de commande à mettre en forme
		gsCommandLine = gsCommandLine + getGSBaseCommandTemplate();

		// Arguments de la commande, la commande de base étant découpée sur les espaces
		List<String> gsArguments = new ArrayList<String>();
		// Only gsArguments is executed; gsCommandLine is kept for the verbose log. Splitting on
		// whitespace means command and path must hold no spaces to stay single arguments.
		StringTokenizer tokenizer = new StringTokenizer(gsCommandLine);
		while (tokenizer.hasMoreTokens()) {
			gsArguments.add(tokenizer.nextToken());
		}

		// The font path is optional. An empty or null one adds no option, so only command and path
		// are mandatory. It is a single array element; the quotes only shape the logged line.
		if (!JadeStringUtil.isEmpty(getFontPath())) {
			gsCommandLine = gsCommandLine + " -sFONTPATH=\"" + getFontPath() + "\"";
			gsArguments.add("-sFONTPATH=" + getFontPath());
		}

		// Récupération facilité du nom du device. Si non défini, prendre par défaut
		if (properties != null) {

			// Récupération du nom de device. Si non définit dans la table. On prend celui par défaut
			String device = properties.getProperty(GS_DEVICE);
			// Only a missing key falls back to the configured device. An empty value is still
			// passed, giving "-sDEVICE=".
			if (device == null) {
				device = getDeviceName();
			}
			// Ajout du nom du device
			gsCommandLine = gsCommandLine + " -sDEVICE=" + device;
			// Each option is a single array element, so exec needs no quoting here.
			gsArguments.add("-sDEVICE=" + device);

			// Ajout optionel du fichier de sortie si défini
			String outputFile = properties.getProperty(GS_OUTPUT_FILE);
			if (!JadeStringUtil.isEmpty(outputFile)) {
				// Ajout du nom du fichier de sortie
				gsCommandLine = gsCommandLine + " -sOutputFile=";
				// Added unquoted even when the name has spaces: as one array element it stays
				// whole. The quotes below only shape the logged line.
				gsArguments.add("-sOutputFile=" + outputFile);
				// Le nom contient-il un espace ?
				if (outputFile.indexOf(' ') != -1) {
					// Oui, ajout entre guillemets
					gsCommandLine = gsCommandLine + "\"" + outputFile + "\"";
				} else {
					// Non, ajout du nom tel quel
					gsCommandLine = gsCommandLine + outputFile;
				}
			}

			// Ajout optionel du nom du fichier source
			String filename = properties.getProperty(GS_FILENAME);
			if (!JadeStringUtil.isEmpty(filename)) {
				// Ajout du nom du fichier source avec espace. Pas de suffixe nécessaire
				gsCommandLine = gsCommandLine + " ";
				// The source file goes after all options and before "-c quit", so ghostscript
				// processes it before quitting.
				gsArguments.add(filename);
				// Le nom contient-il un espace ?
				if (filename.indexOf(' ') != -1) {
					// Oui, ajout entre guillemets
					gsCommandLine = gsCommandLine + "\"" + filename + "\"";
				} else {
					// Non, ajout du nom tel quel
					gsCommandLine = gsCommandLine + filename;
				}
			}

		}
		// Ajout du Quit
		gsCommandLine = gsCommandLine + " -c quit";
		// Always appended. With null properties the call is the base command plus "-c quit", with
		// no device, input or output.
		gsArguments.add("-c");
		gsArguments.add("quit");

		// Log
		if (isVerbose()) {
			// Logs the display form, with quotes around names containing spaces. It is not the
			// exact argument array.
			JadeLogger.info(this, "EXEC:" + gsCommandLine);
		}

		// Exécution de la commande et attente de la fin
		Runtime.getRuntime().exec(gsArguments.toArray(new String[gsArguments.size()])).waitFor();

	}

	/**
	 * Initialisation du service
	 * 
	 * @param configurationNode
	 *            le nœud de configuration
	 * @exception JadeInitializationException
	 *                en cas de problème d'initialisation
	 */
	@Override
	public synchronized void initialize(Node configurationNode) throws JadeInitializationException {
		// If null node
		if (configurationNode == null) {
			// Return silently
			return;
		}

		// Call mother class
		super.initialize(configurationNode);

		// The referenced file is imported before the node's properties are read, so its entries
		// are part of what is read.
		try {
			// Import du fichier de configuration référencé
			JadeXmlUtil.importFile(configurationNode);
			// Parsing du transport XML
			Properties gsProperties = JadeXmlUtil.readNodeProperties(configurationNode);

			// Iteration sur les paramètres connus
			Iterator iter = gsProperties.entrySet().iterator();

			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				String key = (String) entry.getKey();
				// Keys match case-insensitively and unknown keys are ignored. If two case variants
				// of one key exist, the one the iteration reaches last wins.
				if (key.equalsIgnoreCase(COMMAND)) {
					setCommand((String) entry.getValue());
					if (!Jade.isSilent()) {
						JadeLogger.info(this, "    - command=" + getCommand());
					}
				} else if (key.equalsIgnoreCase(PATH)) {
					setPath((String) entry.getValue());
					if (!Jade.isSilent()) {
						JadeLogger.info(this, "    - path=" + getPath());
					}
				} else if (key.equalsIgnoreCase(FONT_PATH)) {
					setFontPath((String) entry.getValue());
					if (!Jade.isSilent()) {
						JadeLogger.info(this, "    - font.path=" + getFontPath());
					}
				} else if (key.equalsIgnoreCase(DEVICE_NAME)) {
					// setDeviceName ignores an empty value, so a blank entry keeps the default
					// "ljet4".
					setDeviceName((String) entry.getValue());
					if (!Jade.isSilent()) {
						JadeLogger.info(this, "    - device.name=" + getDeviceName());
					}
				}

			}

		} catch (JadeXmlReaderException jxre) {
			// Encapsulation de l'exception
			throw new JadeInitializationException(jxre);
		}

	}

	/**
	 * Positionne la line de commande de ghostscript
	 * 
	 * @param command
	 *            la line de commande de ghostscript
	 */
	protected void setCommand(String command) {
		// Positionnement de la line de commande de ghostscript
		this.command = command;
	}

	/**
	 * Positionne le nom du device à utiliser
	 * 
	 * @param deviceName
	 *            le nom de device
	 */
	protected void setDeviceName(String deviceName) {
		// Positionnement du nom du device seulement s'il n'est pas vide
		if (!JadeStringUtil.isEmpty(deviceName)) {
			// Empty or null keeps the current device, so a blank configuration entry never clears
			// it.
			this.deviceName = deviceName;
		}
	}

	/**
	 * Positionne le nom du chemin des fonts
	 * 
	 * @param fontPath
	 *            le nom du chemin des fonts
	 */
	protected void setFontPath(String fontPath) {
		// Positionnement du nom du chemin des fonts
		this.fontPath = fontPath;
	}

	/**
	 * Positionne le nom du chemin de la commande
	 * 
	 * @param path
	 *            le nom du chemin de la commande
	 */
	protected void setPath(String path) {
		// Positionnement du nom du chemin de la commande
		this.path = path;
	}

	/**
	 * Arret du service
	 */
	@Override
	public void shutdown() {
		// Remise par défaut du nom de device
		setDeviceName(DEFAULT_DEVICE_NAME);
		// Appel de la mère
		super.shutdown();

	}

	/**
	 * Démarrage du service Appel de start du Mère et effectue les contrôles de cohérence
	 */
	@Override
	public void start() throws JadeInitializationException {
		// Appel de la classe mère
		super.start();
		// Only need ghostscript and path
		if (JadeStringUtil.isEmpty(getCommand())) {
			// Throw
			throw new JadeInitializationException("GhostScript command is missing");
		}

		// Path check
		if (JadeStringUtil.isEmpty(getPath())) {
			// Throw
			throw new JadeInitializationException("GhostScript path is missing");
		}
	}

	/**
	 * <H1>Description:</H1>
	 * 
	 * @return le nom du service
	 */
	@Override
	public String toString() {
		// Also returned by getName() and embedded in the configuration error messages.
		return "Brisaren JADE GhostScript Facade";
	}
}
