package brisaren.globall.shared;

import brisaren.jade.log.JadeLogger;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import java.io.StringReader;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Base class for readers that parse one XML source into document and then let the subclass read it
 * in loadXML.
 */
public abstract class BrisarenXMLReader {

    protected Document document;
    private DocumentBuilder documentBuilder = null;

    protected BrisarenXMLReader() {
        super();

        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities
            documentBuilderFactory.setXIncludeAware(false);
            documentBuilderFactory.setExpandEntityReferences(false);
            // A parser that rejects these features is still built. The rejection is only logged as
            // a warning.
            try {
                documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch (ParserConfigurationException e) {
                JadeLogger.warn(BrisarenXMLReader.class, e);
            }
            documentBuilder = documentBuilderFactory.newDocumentBuilder();
            // External DTDs and entities are never read, whatever features the parser accepts
            documentBuilder.setEntityResolver(new EntityResolver() {
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
        } catch (ParserConfigurationException e) {
            JadeLogger.warn(BrisarenXMLReader.class, e);
        }
    }

    protected abstract void loadXML();

    /**
     * Parse a XML file (from an InputStream) and load XML informations in the
     * BrisarenXMLReader object
     * 
     * @param xmlStream
     *            The XML InputStream
     * @throws BrisarenXMLReaderException
     */
    public void parse(InputStream xmlStream) throws BrisarenXMLReaderException {
        try {
            document = documentBuilder.parse(xmlStream);
        } catch (IOException ioe) {
            // Only the text of the cause is kept in the new exception.
            throw new BrisarenXMLReaderException("IOException : " + ioe.toString());
        } catch (SAXException sax) {
            throw new BrisarenXMLReaderException("SAXException : " + sax.toString());
        }

        // This is reached only after a successful parse, so loadXML always sees the new document.
        loadXML();
    }

    /**
     * Parse a XML file (from a String) and load XML informations in the
     * BrisarenXMLReader object
     * 
     * @param xmlFilename
     *            The XML String
     * @throws BrisarenXMLReaderException
     */
    public void parse(String xmlFilename) throws BrisarenXMLReaderException {
        try {
            // DocumentBuilder.parse(String) reads the string as a URI to fetch the XML from, not
            // as XML content.
            document = documentBuilder.parse(xmlFilename);
        } catch (IOException ioe) {
            throw new BrisarenXMLReaderException("IOException : " + ioe.toString());
        } catch (SAXException sax) {
            throw new BrisarenXMLReaderException("SAXException : " + sax.toString());
        }

        loadXML();
    }

}
