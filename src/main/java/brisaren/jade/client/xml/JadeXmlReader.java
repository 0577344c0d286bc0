package brisaren.jade.client.xml;

import brisaren.jade.client.util.JadeUtil;
import brisaren.jade.common.JadeCodingUtil;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Un lecteur de fichiers Xml.
 * 
 */
public final class JadeXmlReader {
    /**
     * A single DocumentBuilder serves every caller. It is built lazily, and parseFile locks on it
     * for each parse.
     */
    private static DocumentBuilder documentBuilder = null;

    /**
     * Retourne une ressource en accés exclusif sur la bonne instance du DocumentBuilder.
     * 
     * @return une instance de DocumentBuilder
     */
    protected static DocumentBuilder _getDocumentBuilder() throws ParserConfigurationException {
        if (documentBuilder == null) {
            // Thread safety problems can occur
            synchronized (JadeXmlReader.class) {
                if (documentBuilder == null) {
                    DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                    // no resolution of external entities or DTDs
                    documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    documentBuilderFactory.setFeature(
                            "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

                    documentBuilder = documentBuilderFactory.newDocumentBuilder();
                }
            }
        }
        return documentBuilder;
    }

    /**
     * Instancie un document Xml à partir d'un flux contenant un fichier xml. Ce flux peut être de tout type, donc aussi
     * bien un flux vers un fichier, qu'un flux vers la webapp.
     * 
     * @param xmlStream
     *            Flux d'entrée contenant un fichier xml.
     * @return Une instance du document.
     * @exception JadeXmlReaderException
     *                Lors d'erreur.
     */
    public static Document parseFile(InputStream xmlStream) throws JadeXmlReaderException {
        // A null stream is turned into a JadeXmlReaderException that wraps a NullPointerException,
        // so callers handle a single exception type.
        if (xmlStream == null) {
            // Source données non pas un stream valide (attendu)
            Exception e = new NullPointerException();
            throw new JadeXmlReaderException("parseFile(): NullPointerException - " + e.toString(), e);
        }
        try {
            DocumentBuilder theDocBuilder = JadeXmlReader._getDocumentBuilder();
            // theDocBuilder.parse n'est pas thread safe... blocage
            synchronized (theDocBuilder) {
                return theDocBuilder.parse(xmlStream);
            }
        } catch (IOException ioe) {
            throw new JadeXmlReaderException("IOException : " + ioe.toString(), ioe);
        } catch (SAXException sax) {
            // Parsing error do an error handler,
            // because the Document Builder's setErrorHandler() method is not used.
            throw new JadeXmlReaderException("SAXException : " + sax.toString(), sax);
        } catch (ParserConfigurationException pce) {
            throw new JadeXmlReaderException("ParserConfigurationException : " + pce.toString(), pce);
        }

    }

    /**
     * Instancie un document Xml à partir d'un fichier.
     * <p>
     * Peut être un fichier se trouvant dans les ressources (embarqué dans le war), ou sur un répertoire du
     * file-system.
     * 
     * @param xmlFilename
     *            Nom du fichier contenant le xml à parser.
     * @return Le document.
     * @exception JadeXmlReaderException
     *                Lors d'erreur.
     */
    public static Document parseFile(String xmlFilename) throws JadeXmlReaderException {
        InputStream inputStream = null;
        try {
            inputStream = JadeUtil.getBrisarenInputStream(xmlFilename);
            return JadeXmlReader.parseFile(inputStream);
        } catch (Exception e) {
            throw new JadeXmlReaderException("IOException while reading [" + xmlFilename + "] : " + e.toString(), e);
        } finally {
            // The stream opened here is always closed. A failure while closing is only logged, so
            // it never replaces the parsed document or the original exception.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    JadeCodingUtil.catchException(JadeXmlReader.class, "parseFile()", e);
                }
            }
        }
    }

    /**
     * Empêche la création d'une instance...
     */
    private JadeXmlReader() {
        // pas d'instance... (l'appel de ce ctr ne devrait jamais etre fait)
    }
}
