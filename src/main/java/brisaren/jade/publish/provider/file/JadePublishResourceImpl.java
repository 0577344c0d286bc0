/*
 * Copies a document into the folder given by destination.url, and also the XML file named by
 * publish.xml.uri when that key has text. Each file is first copied under a .tmp name and then
 * renamed. Setting remove.uid to true strips the UID suffix from the names used at the
 * destination. A missing document raises FileNotFoundException before anything is copied.
 */
package brisaren.jade.publish.provider.file;

import brisaren.jade.client.util.JadeFilenameUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.fs.JadeFsFacade;
import brisaren.jade.publish.document.JadePublishDocumentInfo;
import brisaren.jade.publish.provider.JadePublishResourceAbstract;
import brisaren.jade.url.JadeUrlUtil;

import java.io.FileNotFoundException;
import java.util.List;
import java.util.Properties;

import org.w3c.dom.Node;

public final class JadePublishResourceImpl extends JadePublishResourceAbstract {

    public static final String DESTINATION_URL = "destination.url";

    public static final String REMOVE_UID = "remove.uid";

    public JadePublishResourceImpl(String resourceName) {
        super(resourceName);
    }

    @Override
    protected void initialize(Properties properties, List<Node> extendedProperties) throws JadeInitializationException {
    }

    @Override
    public void publish(JadePublishDocumentInfo docInfo, Properties properties) throws Exception {
        String destinationPath = JadeFilenameUtil.normalizePathRoot(properties.getProperty(DESTINATION_URL));

        // Copie du document.
        if (JadeFsFacade.exists(docInfo.getCurrentPathName())) {
            String destinationFilename = JadeFilenameUtil.extractFilename(docInfo.getCurrentPathName());
            // Boolean.valueOf is true only for "true", in any letter case; a missing or different
            // value leaves the name unchanged.
            if (Boolean.valueOf(properties.getProperty(REMOVE_UID))) {
                destinationFilename = JadeFilenameUtil.removeFilenameSuffixUID(destinationFilename);
            }

            // Because the file is copied under a .tmp name and renamed afterwards, the final name
            // appears at the destination only once the copy has finished.
            JadeFsFacade.copyFile(docInfo.getCurrentPathName(), destinationPath + destinationFilename + ".tmp");

            // rename receives the bare new name, not a path, for the file copied just above.
            JadeFsFacade.rename(destinationPath + destinationFilename + ".tmp", destinationFilename);

            // Copie de l'XML. Il est possible que ce soit nécessaire, alors ...
            String xmlURI = properties.getProperty("publish.xml.uri");
            // Without publish.xml.uri, only the document is published.
            if (!JadeStringUtil.isEmpty(xmlURI)) {
                String destinationFilename1 = JadeFilenameUtil.extractFilename(xmlURI);
                if (Boolean.valueOf(properties.getProperty(REMOVE_UID))) {
                    destinationFilename1 = JadeFilenameUtil.removeFilenameSuffixUID(destinationFilename1);
                }

                JadeFsFacade.copyFile(xmlURI, destinationPath + destinationFilename1 + ".tmp");

                JadeFsFacade.rename(destinationPath + destinationFilename1 + ".tmp", destinationFilename1);
            }
        } else {
            throw new FileNotFoundException(
                    "Cannot publish document: [" + JadeUrlUtil.hidePassword(docInfo.getCurrentPathName()) + "] not found.");
        }
    }

    @Override
    public void resetResource() {
    }

}
