package brisaren.jade.client;

import brisaren.jade.client.xml.JadeXmlReader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Shared reader for brisarenClient.xml. It looks up sections under the first BRISAREN_CLIENT element.
 */
public class JadeClientXmlReader {

    private static final String BRISAREN_CLIENT = "BRISAREN_CLIENT";

    /**
     * Filename to load:
     */
    public static final String BRISAREN_CLIENT_FILENAME = "brisarenClient.xml";

    // Singleton:
    private static JadeClientXmlReader singleton = new JadeClientXmlReader();

    public static final JadeClientXmlReader getInstance() {
        return singleton;
    }

    private Document document = null;

    protected final Document getDocument() throws Exception {
        // The parsed file is cached after the first success. If parsing throws, document stays
        // null and the next call parses again.
        if (document == null) {
            document = JadeXmlReader.parseFile(BRISAREN_CLIENT_FILENAME);
        }
        return document;
    }

    protected final Element getRoot() throws Exception {
        // Returns null when the file has no BRISAREN_CLIENT element.
        return (Element) getDocument().getElementsByTagName(BRISAREN_CLIENT).item(0);
    }

    public final Node getNode(String rootNodeName) throws Exception {

        try {
            // Only the first matching element is returned. A parse failure or a missing root also
            // ends here as null.
            return getRoot().getElementsByTagName(rootNodeName).item(0);
        } catch (Exception e) {
            // not found
            return null;
        }
    }

    @Override
    public final String toString() {
        return "Brisaren JADE Client XML Reader";
    }
}
