package brisaren.jade.publish.provider.mail;

import brisaren.jade.client.util.JadeConversionUtil;
import brisaren.jade.client.util.JadeFilenameUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.client.util.JadeUUIDGenerator;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.fs.JadeFsFacade;
import brisaren.jade.publish.document.JadePublishDocumentInfo;
import brisaren.jade.publish.provider.JadePublishResourceAbstract;
import brisaren.jade.smtp.JadeSmtpClient;
import brisaren.jade.url.JadeUrlUtil;

import java.io.FileNotFoundException;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import org.w3c.dom.Node;

/**
 * Utility class for sending email with attachments
 * 
 */
public final class JadePublishResourceImpl extends JadePublishResourceAbstract {

    public static final String REMOVE_UID = "remove.uid";

    /**
     * Constructeur pour JadePublishResourceImpl.
     * 
     * @param resourceName name of my resource
     */
    public JadePublishResourceImpl(String resourceName) {
        super(resourceName);
    }

    @Override
    protected void initialize(Properties properties, List<Node> extendedProperties) throws JadeInitializationException {
        // nothing to do
    }

    /**
     * Continue a chain of operations. The next resource in the chain
     * could decide to "move" or "copy" the document to a printer, a
     * printer directory in the network, the publish directory, etc.
     * Canceling the execution of this method means that the operation
     * will be stopped.
     * @param docInfo document information's to send
     * @param properties configuration of my user (merged)
     * @throws Exception
     */
    @Override
    public void publish(JadePublishDocumentInfo docInfo, Properties properties) throws Exception {

        // Retrouver l'expediteur
        String from = properties.getProperty("jade.mail.from");
        // A blank configured sender falls back to the SMTP client's default sender.
        if (JadeStringUtil.isBlank(from)) {
            from = JadeSmtpClient.getInstance().getSenderEmailAddress();
        }

        // Retrouver les destinataires
        List<String> to = new LinkedList<String>();
        String recipient = properties.getProperty("jade.mail.to");
        // jade.mail.to is used as one recipient entry and is not split. When it is blank, the
        // document owner's address is used.
        if (JadeStringUtil.isBlank(recipient)) {
            recipient = docInfo.getOwnerEmail();
        }
        to.add(recipient);

        // Copy and blind copy lists are always sent empty.
        List<String> cc = new LinkedList<String>();
        List<String> bcc = new LinkedList<String>();

        // Retrouver le sujet et le corps du message
        String subject = docInfo.getDocumentSubject();
        String body = docInfo.getDocumentNotes();

        //
        // Recuperer les attachements
        //
        String tempPath = null;
        // Null means nothing was created, so the finally block skips it.
        String tempFileName = null;
        String tempXmlFileName = null;

        List<String> attachments = new LinkedList<String>();
        try {

            // Le fichier principal
            if (!JadeFsFacade.exists(docInfo.getCurrentPathName())) {
                throw new FileNotFoundException("Cannot publish document: ["
                        + JadeUrlUtil.hidePassword(docInfo.getCurrentPathName()) + "] not found.");
            }
            String attachmentName = docInfo.getCurrentPathName();

            // Boolean.valueOf is true only for "true" in any case; any other value, or none,
            // attaches the original file as is. When true, the file is copied into a new folder
            // named by a UUID beside the original. This lets the attachment drop its UID suffix
            // without clashing with other files and without touching the original.
            if (Boolean.valueOf(properties.getProperty(REMOVE_UID))) {
                tempPath = JadeFilenameUtil.extractPath(attachmentName) + JadeFilenameUtil.getSystemPathSeparator()
                        + JadeUUIDGenerator.createStringUUID();
                JadeFsFacade.createFolder(tempPath);
                tempFileName = tempPath + JadeFilenameUtil.getSystemPathSeparator()
                        + JadeFilenameUtil.removeFilenameSuffixUID(JadeFilenameUtil.extractFilename(attachmentName));
                JadeFsFacade.copyFile(attachmentName, tempFileName);
                attachmentName = tempFileName;
            }
            attachments.add(attachmentName);

            // Le fichier XML optionnel
            String attachmentName1 = properties.getProperty("publish.xml.uri");
            if (!JadeStringUtil.isEmpty(attachmentName1)) {
                // The XML file is copied into the temporary folder only when remove.uid created
                // one; otherwise it is attached from its URI unchanged.
                if (tempPath != null) {
                    tempXmlFileName = tempPath + JadeFilenameUtil.getSystemPathSeparator()
                            + JadeFilenameUtil.removeFilenameSuffixUID(JadeFilenameUtil.extractFilename(attachmentName1));
                    JadeFsFacade.copyFile(attachmentName1, tempXmlFileName);
                    attachmentName1 = tempXmlFileName;
                }
                attachments.add(attachmentName1);
            }

            // Envoyer le mail
            JadeSmtpClient.getInstance().sendMail(from, JadeConversionUtil.toStringArray(to),
                    JadeConversionUtil.toStringArray(cc), JadeConversionUtil.toStringArray(bcc), subject, body,
                    JadeConversionUtil.toStringArray(attachments));
        } finally {
            // Files are deleted before their folder so the folder is empty when it is removed.
            // Each delete has its own try so that one failure is reported and the others still
            // run.
            if (tempFileName != null) {
                try {
                    JadeFsFacade.delete(tempFileName);
                } catch (Exception e) {
                    JadeCodingUtil.catchException(this, "publish", e);
                }
            }
            if (tempXmlFileName != null) {
                try {
                    JadeFsFacade.delete(tempXmlFileName);
                } catch (Exception e) {
                    JadeCodingUtil.catchException(this, "publish", e);
                }
            }
            if (tempPath != null) {
                try {
                    JadeFsFacade.delete(tempPath);
                } catch (Exception e) {
                    JadeCodingUtil.catchException(this, "publish", e);
                }
            }
        }

    }

    @Override
    public void resetResource() {
        // nothing to do for this resource
    }

}
