package brisaren.jade.i18n;

import brisaren.jade.client.util.JadeUtil;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.patterns.JadeAbstractService;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Node;

/**
 * "Provider" d'internationalisation brisaren.jade. <br>
 * Le tag "JadeI18nProviderBrisarenI18NFile" est accepté dans le fichier "Jade.xml".
 * 
 * <br>
 * Les traductions sont lues depuis le fichier "brisarenI18N.txt".
 */
public final class JadeI18nProviderBrisarenI18NFile extends JadeAbstractService implements JadeI18nProvider {

    private static final String BRISAREN_I18N_FILENAME = "brisarenI18N.txt";
    private static final char LANGUAGE_SEPARATOR = '.';

    /**
     * @see brisaren.jade.patterns.JadeService#initialize(org.w3c.dom.Node)
     */
    @Override
    public synchronized void initialize(Node node) throws JadeInitializationException {
        // A null node is accepted because JadeI18n initializes this provider with null; there is
        // nothing to configure.
        if (node == null) {
            return;
        }
        super.initialize(node);
    }

    /**
     * Charge le fichier
     */
    protected void loadFile() throws JadeInitializationException {
        InputStream in = null;
        try {
            in = JadeUtil.getBrisarenInputStream(JadeI18nProviderBrisarenI18NFile.BRISAREN_I18N_FILENAME);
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
                // The key is split at its last dot, so "HELLO.FR" gives id "HELLO" and language
                // "fr". A key without a dot, or whose only dot is the first character, is kept
                // whole under "fr".
                int idx = keyLang.lastIndexOf('.');
                if (idx > 0) {
                    language = keyLang.substring(idx + 1).toLowerCase();
                    messageId = keyLang.substring(0, idx);
                } else {
                    language = JadeI18nConstants.DEFAULT_LANGUAGE;
                    messageId = keyLang;
                }
                // Properties iterate in no fixed order, so if "X.FR" and "X.fr" both exist, which
                // one wins is not defined.
                JadeI18n.getInstance().addMessage(language, messageId, message);
            }
        } catch (IOException e) {
            // Only I/O errors become an initialization failure.
            throw new JadeInitializationException("Error loading '"
                    + JadeI18nProviderBrisarenI18NFile.BRISAREN_I18N_FILENAME + "' (" + e.toString() + ")", e);
        }
    }

    /**
     * @see brisaren.jade.patterns.JadeService#start()
     */
    @Override
    public void start() throws JadeInitializationException {
        super.start();
        // Messages are loaded at start, not at initialize.
        loadFile();
    }

    /**
     * @return le nom de l'objet
     */
    @Override
    public String toString() {
        return "Brisaren Internationalization 'brisarenI18N.txt' Provider";
    }
}
