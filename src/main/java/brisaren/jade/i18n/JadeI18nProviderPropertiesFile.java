package brisaren.jade.i18n;

import brisaren.jade.client.util.JadeUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.patterns.JadeAbstractService;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * "Provider" par fichier de propriétés. <br>
 * Le tag "JadeI18nProviderPropertiesFile" est accepté dans le fichier "Jade.xml".
 * 
 * <pre>
 *  {@code
 * <components>
 * 	<component>
 * 		<name>JadeI18n</name>
 * 		<class>brisaren.jade.i18n.JadeI18n</class>
 * 		<providers>
 * 			<provider
 * 				class="brisaren.jade.i18n.JadeI18nProviderPropertiesFile">
 * 				<filename>[nom du fichier]</filename>
 * 			</provider>
 * ...
 * </pre>
 * 
 * <br>
 * La classe peut être configurée pour lire un fichier de propriétés particulier.
 * <p>
 * Dans ce fichier, chaque clé doit être composée de l'identifiant du message concaténé avec la langue.
 * <p>
 * Exemple: HELLO.FR=Bonjour
 */
public final class JadeI18nProviderPropertiesFile extends JadeAbstractService implements JadeI18nProvider {

    private static final String FILENAME = "filename";
    private static final char LANGUAGE_SEPARATOR = '.';

    private String filename = null;

    /**
     * @return le nom du fichier de propriétées devant être lu
     */
    public String getFilename() {
        return filename;
    }

    /**
     * @see brisaren.jade.patterns.JadeService#initialize(org.w3c.dom.Node)
     */
    @Override
    public synchronized void initialize(Node node) throws JadeInitializationException {
        if (node == null) {
            // Unlike the built-in provider, this one requires its configuration node.
            throw new JadeInitializationException("missing node");
        }
        super.initialize(node);
        // Boucle sur toutes les propriétées
        NodeList childs = node.getChildNodes();
        for (int i = 0; i < childs.getLength(); i++) {
            Node currentNode = childs.item(i);
            if (currentNode == null) {
                continue;
            }
            switch (currentNode.getNodeType()) {
                case Node.ELEMENT_NODE:
                    Element element = (Element) currentNode;
                    // If reading <filename> fails, only a warning is logged and the file name
                    // keeps its previous value, null by default.
                    if (element.getNodeName().equalsIgnoreCase(JadeI18nProviderPropertiesFile.FILENAME)) {
                        try {
                            setFilename(element.getFirstChild().getNodeValue());
                            if (!Jade.isSilent()) {
                                JadeLogger.info(this, "    - file name set to " + getFilename());
                            }
                        } catch (Exception e) {
                            JadeLogger.warn(this, "Could not set file name (" + e.toString() + ")");
                        }
                    }
                    break;
                default:
                    // On ne fait rien si ce n'est pas un élément
                    break;
            }
        }
    }

    /**
     * Charge le fichier
     */
    protected void loadFile() throws JadeInitializationException {
        InputStream in = null;
        try {
            in = JadeUtil.getBrisarenInputStream(getFilename());
            // produit un objet "Properties" qui permet de récupérer les messages
            Properties properties = new Properties();
            properties.load(in);
            // on parcours chaque clef de propriété (. Language en suffixe) et en extrait la langue
            for (Map.Entry<Object, Object> entry : properties.entrySet()) {
                String keyLang = (String) entry.getKey();
                String message = (String) entry.getValue();
                // aucune langue ne peut être identifiée si le caractère de séparation de la langue na pas été trouvé
                // dans l'id
                String language = null;
                String messageId = null;
                // Split at the last dot: "MENU.TITLE.FR" gives id "MENU.TITLE" and language "fr".
                // A key with no usable dot goes under "fr" whole.
                int idx = keyLang.lastIndexOf('.');
                if (idx > 0) {
                    language = keyLang.substring(idx + 1).toLowerCase();
                    messageId = keyLang.substring(0, idx);
                } else {
                    language = JadeI18nConstants.DEFAULT_LANGUAGE;
                    messageId = keyLang;
                }
                // Entries go straight into the JadeI18n singleton and replace any same id and
                // language loaded earlier.
                JadeI18n.getInstance().addMessage(language, messageId, message);
            }
        } catch (IOException e) {
            throw new JadeInitializationException("Error loading '" + getFilename() + "' (" + e.toString() + ")", e);
        }
    }

    /**
     * @param filename
     *            le nom du fichier de propriétés
     */
    protected void setFilename(String filename) {
        this.filename = filename;
    }

    /**
     * @see brisaren.jade.patterns.JadeService#start()
     */
    @Override
    public void start() throws JadeInitializationException {
        super.start();
        // Loading happens after the base start, each time start is called.
        loadFile();
    }

    /**
     * @return le nom de l'objet
     */
    @Override
    public String toString() {
        return "Brisaren Internationalization '" + getFilename() + "' Provider";
    }
}
