/*
 * Publishes a document by placing it, together with an XML ticket, in a destination folder.
 * initialize loads the stylesheet into a Transformer kept in a field. publish exports the ticket
 * through the inherited exportXML and runs it through that Transformer into a side file ending in
 * .oce. It then copies the converted ticket and the document to destination.url and deletes both
 * ticket files. resetResource closes the stylesheet stream and clears the fields, so initialize
 * must run again before the next publish.
 */
package brisaren.jade.publish.provider.docworks;

import brisaren.jade.client.util.JadeFilenameUtil;
import brisaren.jade.client.util.JadeUtil;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.fs.JadeFsFacade;
import brisaren.jade.publish.document.JadePublishDocumentInfo;
import brisaren.jade.publish.provider.JadePublishResourceAbstract;
import brisaren.jade.url.JadeUrlUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Node;

/**
 * Drops a document into destination.url together with its XML ticket, rewritten by the
 * Brisaren2Oce.xslt stylesheet.
 */
public final class JadePublishResourceImpl extends JadePublishResourceAbstract {

    public static final String DESTINATION_URL = "destination.url";

    public static final String XSLT_FILENAME = "Brisaren2Oce.xslt";

    /**
     * Set only by initialize, and only when the stylesheet stream was found; otherwise it stays
     * null.
     */
    private Transformer transformer = null;
    private Source xsltSource = null;
    /**
     * Kept open after the Transformer is built and closed only by resetResource.
     */
    private InputStream xsltStream = null;

    public JadePublishResourceImpl(String resourceName) {
        super(resourceName);
    }

    /**
     * @return the transformer
     */
    public Transformer getTransformer() {
        return transformer;
    }

    /**
     * @return the xsltSource
     */
    public Source getXsltSource() {
        return xsltSource;
    }

    /**
     * @return the xsltStream
     */
    public InputStream getXsltStream() {
        return xsltStream;
    }

    @Override
    protected void initialize(Properties properties, List<Node> extendedProperties) throws JadeInitializationException {
        // Resetting first closes any stream left by an earlier initialize, so repeated calls do
        // not leave streams open.
        resetResource();
        try {
            xsltStream = JadeUtil.getBrisarenInputStream(XSLT_FILENAME);
            // A missing stylesheet is not treated as an error here: the fields stay null and
            // initialize returns normally.
            if (getXsltStream() != null) {
                xsltSource = new StreamSource(getXsltStream());
                transformer = TransformerFactory.newInstance().newTransformer(getXsltSource());
            }
        } catch (Exception e) {
            // Any failure, including a stylesheet the factory cannot compile, is wrapped so the
            // caller sees a single initialization exception.
            throw new JadeInitializationException(e);
        }
    }

    @Override
    public void publish(JadePublishDocumentInfo docInfo, Properties properties) throws Exception {
        if (JadeFsFacade.exists(docInfo.getCurrentPathName())) {
            String xmlURI = exportXML(docInfo, properties.getProperty("xml.extension"));
            // The converted ticket is copied under the exported ticket's own file name, so the
            // .oce suffix never reaches destination.url.
            String destinationPath = JadeFilenameUtil.normalizePathRoot(properties.getProperty(DESTINATION_URL));

            // The result goes to the same path with .oce appended: /work/doc.xml becomes
            // /work/doc.xml.oce.
            String docworksXmlURI = tranformXmlTicket(xmlURI);

            // Le XML d'abord
            JadeFsFacade.copyFile(docworksXmlURI, destinationPath + JadeFilenameUtil.extractFilename(xmlURI));

            // Hop, le document !
            JadeFsFacade.copyFile(docInfo.getCurrentPathName(),
                    destinationPath + JadeFilenameUtil.extractFilename(docInfo.getCurrentPathName()));

            // Both ticket files are removed only after both copies succeed; a failed copy throws
            // before this point and leaves them in place.
            JadeFsFacade.delete(docworksXmlURI);
            JadeFsFacade.delete(xmlURI);
        } else {
            // A missing document is reported before any ticket is exported or copied.
            throw new FileNotFoundException(
                    "Cannot publish document: [" + JadeUrlUtil.hidePassword(docInfo.getCurrentPathName()) + "] not found.");
        }
    }

    @Override
    public void resetResource() {
        if (getXsltStream() != null) {
            try {
                getXsltStream().close();
            } catch (Exception e) {
                // A failed close is handed to JadeCodingUtil and does not stop the reset; the
                // fields below are cleared either way.
                JadeCodingUtil.catchException(this, "_reset()", e);
            }
        }
        xsltStream = null;
        xsltSource = null;
        transformer = null;
    }

    protected String tranformXmlTicket(String xmlURI) throws TransformerException {

        File xmlInputStream = new File(xmlURI);

        Source xmlSource = new StreamSource(xmlInputStream);

        String resultXmlURI = xmlURI + ".oce";

        Result xmlResult = new StreamResult(resultXmlURI);

        // Uses the Transformer built by initialize, which must have run and found the stylesheet
        // before this call.
        getTransformer().transform(xmlSource, xmlResult);

        return resultXmlURI;
    }
}
