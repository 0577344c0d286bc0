package brisaren.jade.smtp;

import brisaren.jade.client.util.JadeConversionUtil;
import brisaren.jade.client.util.JadeFilenameUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.client.xml.JadeXmlReaderException;
import brisaren.jade.client.xml.JadeXmlUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeException;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.fs.JadeFsFacade;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.patterns.JadeService;
import brisaren.jade.patterns.facade.JadePatternsFacade;
import brisaren.jade.service.JadeTarget;
import brisaren.jade.service.provider.smtp.JadeExportClient;
import brisaren.jade.service.provider.smtp.JadeSmtpMessage;
import brisaren.jade.url.JadeUrl;
import brisaren.jade.url.JadeUrlUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Une classe de service donnant accès aux implémentations de serveurs SMTP.
 *
 * <p>
 * Cette classe peut envoyer un courriel par plusieurs méthodes équivalentes.
 * </p>
 *
 * <p>
 * Elle est initialisée à partir d'une configuration XML.
 * </p>
 *
 * <p>
 * Le client smtp (qui est une sorte d'agent de mail chargé d'envoyer un courriel)
 * utilise un <i>adaptateur</i> pour réellement envoyer le courriel.
 * </p>
 *
 * <p>
 * Cette classe est également responsable de la gestion des erreurs et de
 * l'emploi d'un adaptateur de secours.
 * </p>
 */
public class JadeSmtpDomainDefinition extends JadePatternsFacade implements JadeService {

    // CONSTS

    /** Name of the property (and XML tag) for a single adapter */
    private static final String ADAPTER = "adapter";

    private static final String ADAPTERS = "adapters";
    /** Default size for buffers */
    private static final int BUFFER_SIZE = 1024;
    private static final String DEBUG = "debug";
    /**
     * Name of ZIP contener for files larger than allowed size
     * (if <code>maxSizeBytes</code> is set to something else than zero)
     */
    private static final String FILES = "files.zip";

    private static int instanceCount = 0;

    /**
     * Name of property for maximal size of any SMTP message
     * (if <code>maxSizeBytes</code> is set to something else than zero)
     */
    private static final String MAX_SIZE_BYTES = "maxSizeBytes";
    /** The URL for the clients */
    private static final String URL_FROM_CLIENTS = "url.from.clients";
    /** The URL for the server */
    private static final String URL_FROM_SERVER = "url.from.server";

    private static final String VERBOSE = "verbose";

    // FIELDS

    /** Adaptateurs SMTP disponibles */
    private List<String> adapters = new LinkedList<String>();
    /** The component name */
    private String componentName = null;
    /** Mode debug */
    private boolean debug = false;
    /** Adaptateurs SMTP en défaut */
    private List<String> defects = new LinkedList<String>();
    /** Configured Max size */
    private long maxSizeBytes;
    /** Nom du service */
    private String name = null;
    /** Status du service */
    private boolean serviceStarted = false;
    /** URL of the attachments as seen from the clients */
    private String urlFromClients;
    /** URL where the server copies the attachments */
    private String urlFromServer;
    /** Mode verbeux */
    private boolean verbose = false;

    // CONSTRUCTORS

    /**
     * Constructeur
     *
     */
    public JadeSmtpDomainDefinition() {
        super();

        // The counter makes each component name unique within the class loader. Example: the
        // second instance is named "brisaren.jade.smtp.JadeSmtpDomainDefinition-2".
        instanceCount++;
        componentName = getClass().getName() + "-" + instanceCount;
    }

    // INTERFACES

    /**
     * @see brisaren.jade.patterns.JadeComponent#cancelShutdown()
     */
    @Override
    public void cancelShutdown() {
        // do nothing
    }

    // METHODES

    /**
     * Effectue l'envoi d'un courriel SMTP.
     *
     * @param from De qui ?
     * @param to A qui ? Liste de destinataires
     * @param cc En copie conforme à qui ? Liste de destinataires
     * @param bcc En copie conforme invisible à qui ? Liste de destinataires
     * @param subject De quoi ?
     * @param body Quoi ? (doit pouvoir contenir des caractères internationaux)
     * @param filenames Fichiers attachés (optionnel, ou liste vide)
     * @param images Pour image intégrées au message
     *
     * @throws Exception
     */
    private void doSendMail(String from,
                            String[] to,
                            String[] cc,
                            String[] bcc,
                            String subject,
                            String body,
                            String[] filenames,
                            Map<String, String> images) throws Exception {
        // Check if PDFs and other must be grouped
        if ((getMaxSizeBytes() > 0) && (filenames != null)) {
            // Group PDFs and others in separate lists
            long pdfSize = 0;
            // Sizes are read from disk here, and a missing file counts as 0 bytes. A group whose
            // files add up to zero bytes is not sent at all in the over-limit branch.
            List<String> pdfFiles = new ArrayList<String>();
            long nonPdfSize = 0;
            List<String> nonPdfFiles = new ArrayList<String>();
            for (int i = 0; i < filenames.length; i++) {
                if (!JadeStringUtil.isBlank(filenames[i])) {
                    // The extension test ignores case, so "A.PDF" is grouped with the PDFs.
                    if (JadeFilenameUtil.extractFilenameExtension(filenames[i]).equalsIgnoreCase("pdf")) {
                        pdfFiles.add(filenames[i]);
                        pdfSize += (new File(filenames[i])).length();
                    } else {
                        nonPdfFiles.add(filenames[i]);
                        nonPdfSize += (new File(filenames[i])).length();
                    }
                } else {
                    JadeLogger.warn(this, "Bad filename excluded from: " + filenames[i]);
                }
            }

            // Check if total size exceeds limit
            //
            // Note: PDFs exceeding the limit are split (or sent by URL if
            // they cannot be split), others are zipped and sent via URL if
            // still too large.
            if ((pdfSize + nonPdfSize) > getMaxSizeBytes()) {
                // If some non-PDFs, send them
                if (nonPdfSize > 0) {
                    // If total non PDFs size exceeds limit, zip it
                    if (nonPdfSize > getMaxSizeBytes()) {
                        // Create ZIP file
                        String zipFilename = JadeFilenameUtil.addFilenameSuffixUID(Jade.getInstance().getPersistenceDir()
                                + FILES);
                        // All non-PDF files go into one archive under the persistence directory,
                        // with a unique suffix on its name. Entries use only the base file name,
                        // so two files with the same name in different folders cannot both be
                        // added; ZipOutputStream rejects a duplicate entry name.
                        ZipOutputStream zip = null;
                        try {
                            zip = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFilename)));

                            // Copie fichiers
                            for (String filename : nonPdfFiles) {
                                BufferedInputStream in = null;
                                try {
                                    // Ouvre fichier à copier
                                    in = new BufferedInputStream(new FileInputStream(filename));

                                    // Copie binaire
                                    int count = 0;
                                    byte[] data = new byte[BUFFER_SIZE];
                                    zip.putNextEntry(new ZipEntry(JadeFilenameUtil.extractFilename(filename)));
                                    while ((count = in.read(data, 0, BUFFER_SIZE)) != -1) {
                                        zip.write(data, 0, count);
                                    }
                                } finally {
                                    in.close();
                                }
                            }
                        } finally {
                            // Ferme fichier destination
                            zip.flush();
                            zip.close();
                        }

                        // Clear old list and add ZIP file
                        nonPdfFiles.clear();
                        nonPdfFiles.add(zipFilename);
                        // The size is measured again after compression. If the archive fits under
                        // the limit it is attached; otherwise it is sent as a link below.
                        nonPdfSize = new File(zipFilename).length();
                    }

                    // If total non PDFs size still exceeds limit, use URL
                    if (nonPdfSize > getMaxSizeBytes()) {
                        JadeLogger.warn(this,
                                "Could not send attached file (" + getMaxSizeBytes()
                                        + " size limit exceeded for non PDF files: " + nonPdfSize + ") for message '"
                                        + subject + "' to " + Arrays.toString(to));
                        String newSubject = subject + " [non-PDF link]";
                        StringBuilder newBody = new StringBuilder();
                        newBody.append(body);
                        newBody.append("\n\n");
                        for (String filename : nonPdfFiles) {
                            if (!JadeStringUtil.isBlank(filename)) {
                                // Make a "persistent" copy
                                String nonPdfFilename = JadeFilenameUtil.addOrReplaceFilenameSuffixUID(JadeFilenameUtil
                                        .extractFilename(filename));
                                // The copy is named with a unique suffix and placed under the home
                                // directory's "persistence/" folder. The link uses the same name
                                // under the root URL, so that folder has to be served at that URL.
                                // An existing file with that name is reused rather than
                                // overwritten.
                                String persistenceFilename = Jade.getInstance().getHomeDir() + "persistence/"
                                        + nonPdfFilename;
                                File file = new File(persistenceFilename);
                                if (!file.exists()) {
                                    // Only persist if not already there
                                    JadeFsFacade.copyFile(filename, persistenceFilename);
                                }

                                // Add URL
                                String url = Jade.getInstance().getRootUrl() + "persistence/" + nonPdfFilename;
                                newBody.append(url);
                                newBody.append('\n');
                            }
                        }
                        // This new mail has no attachments
                        sendMail(from, to, cc, bcc, newSubject, newBody.toString(), null);
                    }
                    // Non PDF smaller than the limit, send them as is
                    // (they may have been zipped during the previous if)
                    else {
                        // This mail has attachments
                        sendMail(from, to, cc, bcc, subject + " [non-PDF]", body,
                                JadeConversionUtil.toStringArray(nonPdfFiles));
                    }

                }

                // If some PDFs, send them
                if (pdfSize > 0) {
                    // If total PDFs size exceeds limit, split PDFs or use links
                    if (pdfSize > getMaxSizeBytes()) {
                        // One mail per PDF attached
                        int pdfFileCount = 1;
                        // Mails are sent one by one. If a later step throws, the mails already
                        // sent (including the non-PDF mail) are not undone.
                        for (String filename : pdfFiles) {
                            if (!JadeStringUtil.isBlank(filename)) {
                                // If this PDF is too large, split it or use a link
                                if ((new File(filename)).length() > getMaxSizeBytes()) {
                                    // Loaded by reflection to avoid a PDF
                                    // specific dependency
                                    Class iTextTools = Class.forName("brisaren.framework.printing.itext.tools.FWISplitPDF");
                                    // The method is static (invoked on null), and its signature
                                    // must be exactly (String, long) or getMethod fails. A null
                                    // result means the file could not be split.
                                    Method methodSplitPDF = iTextTools.getMethod("splitPDF", String.class, Long.TYPE);
                                    String[] files = (String[]) methodSplitPDF.invoke(null, filename, getMaxSizeBytes());

                                    // If it could not be split, use a link
                                    if (files == null) {
                                        JadeLogger.warn(this,
                                                "Could not send attached file (" + getMaxSizeBytes()
                                                        + " size limit exceeded for PDF files: " + pdfSize
                                                        + ") for message '" + subject + "' to " + Arrays.toString(to));
                                        String newSubject = subject + " [PDF link]";
                                        StringBuilder newBody = new StringBuilder();
                                        newBody.append(body).append("\n\n");
                                        // Make a "persistent" copy
                                        String pdfFilename = JadeFilenameUtil.addOrReplaceFilenameSuffixUID(JadeFilenameUtil
                                                .extractFilename(filename));
                                        String persistenceFilename = Jade.getInstance().getHomeDir() + "persistence/"
                                                + pdfFilename;
                                        File file = new File(persistenceFilename);
                                        if (!file.exists()) {
                                            // Only persist if not already there
                                            JadeFsFacade.copyFile(filename, persistenceFilename);
                                        }

                                        // Add URL
                                        String url = Jade.getInstance().getRootUrl() + "persistence/" + pdfFilename;
                                        newBody.append(url).append('\n');

                                        // This new mail has no attachments
                                        sendMail(from, to, cc, bcc, newSubject, newBody.toString(), null);
                                    }
                                    // Send new files
                                    else {
                                        // Un courriel par fichier PDF
                                        for (int i = 0; i < files.length; i++) {
                                            // pdfFileCount numbers the original PDFs, and i + 1
                                            // numbers the parts. Example: if the second PDF is
                                            // split into 3 parts, the subjects end in "[PDF
                                            // #2.1]", "[PDF #2.2]" and "[PDF #2.3]". A PDF sent as
                                            // a link does not increase the count.
                                            sendMail(from, to, cc, bcc, subject + " [PDF #" + pdfFileCount + "."
                                                    + (i + 1) + "]", body, new String[] { files[i] });
                                        }

                                        // Increase PDF number count
                                        pdfFileCount++;
                                    }
                                }
                                // Send what is left
                                else {
                                    // This mail has a single attachment
                                    sendMail(from, to, cc, bcc, subject + " [PDF #" + pdfFileCount++ + "]", body,
                                            new String[] { filename });
                                }
                            }
                        }
                    }
                    // PDFs smaller than the limit, send them as one collection
                    else {
                        // This mail has attachments
                        sendMail(from, to, cc, bcc, subject + " [PDF]", body,
                                JadeConversionUtil.toStringArray(pdfFiles));
                    }
                }

                // OK
                return;
            }
        }

        // If url is not empty, then the attachements are just links generated
        // in the body
        // of the message.

        // Trace
        if (JadeSmtpClient.getInstance().isVerbose()) {
            JadeLogger.info(this, "Preparing mail: ");
        }

        // Create mail
        JadeSmtpMessage message = new JadeSmtpMessage(from);

        // Add mandatory "To"
        if (to != null) {
            if (JadeSmtpClient.getInstance().isVerbose()) {
                JadeLogger.info(this, "- TO:");
            }
            for (int i = 0; i < to.length; i++) {
                if (JadeStringUtil.isBlank(to[i])) {
                    JadeLogger.warn(this, "Bad recipient (TO:) excluded from mail: " + to[i]);
                } else {
                    message.addTo(to[i]);

                    // Trace
                    if (JadeSmtpClient.getInstance().isVerbose()) {
                        JadeLogger.info(this, "  - " + to[i]);
                    }
                }
            }
        }

        // Add optional "Cc"
        if (cc != null) {
            if (JadeSmtpClient.getInstance().isVerbose()) {
                JadeLogger.info(this, "- CC:");
            }
            for (int i = 0; i < cc.length; i++) {
                if (JadeStringUtil.isBlank(cc[i])) {
                    JadeLogger.warn(this, "Bad recipient (CC:) excluded from mail: " + cc[i]);
                } else {
                    message.addCc(cc[i]);

                    // Trace
                    if (JadeSmtpClient.getInstance().isVerbose()) {
                        JadeLogger.info(this, "  - " + cc[i]);
                    }
                }
            }
        }

        // Add optional "Bcc"
        if (bcc != null) {
            if (JadeSmtpClient.getInstance().isVerbose()) {
                JadeLogger.info(this, "- BCC:");
            }
            for (int i = 0; i < bcc.length; i++) {
                if (JadeStringUtil.isBlank(bcc[i])) {
                    JadeLogger.warn(this, "Bad recipient (BCC:) excluded from mail: " + bcc[i]);
                } else {
                    message.addBcc(bcc[i]);

                    // Trace
                    if (JadeSmtpClient.getInstance().isVerbose()) {
                        JadeLogger.info(this, "  - " + bcc[i]);
                    }
                }
            }
        }

        // Set "Subject" (and pass it "as is", assuming the sending application
        // already processed it whether it was ISO Latin 1 or Unicode)
        if (JadeSmtpClient.getInstance().isVerbose()) {
            JadeLogger.info(this, "- SUBJECT:");
        }
        message.setSubject(subject);

        // Trace
        if (JadeSmtpClient.getInstance().isVerbose()) {
            JadeLogger.info(this, "  - " + subject);
        }

        // Set 'body" (and pass it "as is", assuming the sending application
        // already processed it whether it was ISO Latin 1 or Unicode)
        if (JadeStringUtil.isBlank(body)) {
            // A blank body is replaced by the subject, so the message never goes out with an empty
            // body.
            body = subject;

            // Trace
            if (JadeSmtpClient.getInstance().isVerbose()) {
                JadeLogger.info(this, "- NO BODY -> BODY SET TO SUBJECT: " + subject);
            }
        }
        message.setBody(body);

        // Add optional "filename" collection
        if (filenames != null) {
            // Three modes. With a server URL, files are copied there and dropped from the mail,
            // and links are added only if a client URL is also set; with a server URL but no
            // client URL, the mail carries neither the files nor links. With only a client URL,
            // the given names become links as they are. With neither, the files are attached.
            List<String> clientsFilenames = new LinkedList<String>();

            // If URL is present, the attachment is uploaded on server first
            if (!JadeStringUtil.isBlank(getUrlFromServer())) {
                // Trace
                if (JadeSmtpClient.getInstance().isVerbose()) {
                    JadeLogger.info(this, "Copying attachements to: " + JadeUrlUtil.hidePassword(getUrlFromServer()));
                }

                // Copy attachements from clients to server
                for (int i = 0; i < filenames.length; i++) {
                    if (!JadeStringUtil.isBlank(filenames[i])) {
                        // Copy from source to destination (getFile() returns
                        // file name WITH extension)
                        JadeUrl url = new JadeUrl();
                        url.setUrl(filenames[i]);
                        // The unique suffix keeps repeated sends of the same file name from
                        // overwriting each other on the server.
                        String destinationFilename = JadeFilenameUtil.addOrReplaceFilenameSuffixUID(url.getFile());
                        // The setter makes sure the server URL ends with '/', so plain
                        // concatenation gives a valid path.
                        JadeFsFacade.copyFile(filenames[i], getUrlFromServer() + destinationFilename);

                        // Trace
                        if (JadeSmtpClient.getInstance().isVerbose()) {
                            JadeLogger.info(this,
                                    "Attachment copied to: " + JadeUrlUtil.hidePassword(getUrlFromServer())
                                            + destinationFilename);
                        }

                        // Prepare new attachment filename from client's point
                        // of view (but only if a client URL is set)
                        if (!JadeStringUtil.isBlank(getUrlFromClients())) {
                            clientsFilenames.add(destinationFilename);
                        }
                    }
                }

                // Clear all attachments since they will not be included in the
                // mail
                filenames = new String[0];
            }
            // If only a client URL is set, attachments become links in the
            // body
            else if (!JadeStringUtil.isBlank(getUrlFromClients())) {
                // Move all attachments to the "new" attachments
                clientsFilenames = JadeConversionUtil.toList(filenames);

                // Clear all attachments since they will not be included in the
                // mail
                filenames = new String[0];
            }

            // Add links if they are not empty
            if (!JadeStringUtil.isBlank(getUrlFromClients()) && (clientsFilenames.size() > 0)) {
                // Body becomes untouched body followed by links
                StringBuilder newBody = new StringBuilder();
                // By this point body may already have been replaced by the subject, so the links
                // follow the subject text.
                newBody.append(body).append("\n\n");
                for (String filename : clientsFilenames) {
                    if (!JadeStringUtil.isBlank(filename)) {
                        String clientUrl = getUrlFromClients() + filename;

                        if (JadeSmtpClient.getInstance().isVerbose()) {
                            JadeLogger.info(this, "Link added to body: " + JadeUrlUtil.hidePassword(clientUrl));
                        }
                        newBody.append(clientUrl).append('\n');
                    }
                }

                // Set new body
                message.setBody(newBody.toString());

                // Clear all attachments
                message.getAttachments().clear();

                if (JadeSmtpClient.getInstance().isVerbose()) {
                    JadeLogger.info(this, "Attachment list cleared");
                }
            }

            // For each non-blank filename
            for (int i = 0; i < filenames.length; i++) {
                if (JadeStringUtil.isBlank(filenames[i])) {
                    JadeLogger.warn(this, "Bad attachment excluded from mail: " + filenames[i]);
                } else {
                    message.addAttachment(filenames[i]);
                }
            }
        }

        // Add optional "image" collection
        if (images != null) {
            for (Map.Entry<String, String> entry : images.entrySet()) {
                message.addImage(entry.getKey(), entry.getValue());
            }
        }

        // Trace
        if (JadeSmtpClient.getInstance().isVerbose()) {
            JadeLogger.info(this, "- BODY:");
        }

        // Trace
        if (JadeSmtpClient.getInstance().isVerbose()) {
            // This logs the body without the links added above.
            JadeLogger.info(this, "  - " + body);
        }

        // Envoie le courriel via le premier adaptateur qui réussit
        boolean ok = false;
        StringBuilder errors = new StringBuilder();
        // The adapter and defect lists are only reordered while holding the adapters list lock.
        // Any other code that changes getAdapters() or getDefects() must lock the same object.
        synchronized (getAdapters()) {
            // Give previously defective adapters another chance
            for (String defect : getDefects()) {
                // Defective adapters are appended at the tail, so they are retried only after
                // every adapter that last worked. Continuing the example, the next send starts
                // with [B, A] and tries B first.
                getAdapters().add(defect);
            }
            getDefects().clear();

            // Déclenche l'adaptateur
            while ((ok == false) && (getAdapters().size() > 0)) {
                // The adapter is taken off the list before it is tried, so each adapter is tried
                // at most once per message. On success it goes back to the head of the list; on
                // failure it moves to the defects list. Example: adapters [A, B], A fails and B
                // works, leaving adapters [B] and defects [A].
                String adapter = getAdapters().remove(0);
                try {
                    // Déclenche target
                    JadeTarget target = getTarget(adapter);

                    // Vérifie que l'objet existe (par sécurité)
                    if (target == null) {
                        // This throws into the catch below, so an unknown adapter name is treated
                        // like a failed send and moved to the defects list.
                        throw new JadeException("Target adapter not found: " + adapter);
                    } else {
                        // Vérifie que l'objet traitera le type d'exportation
                        // demandé (par sécurité)
                        if (!JadeExportClient.class.isAssignableFrom(target.getClass())) {
                            throw new JadeException("Target adapter is not a SMTP adapter: " + adapter);
                        }

                        // Export du message
                        target.invoke(message);
                    }

                    // Ok
                    getAdapters().add(0, adapter);
                    // The adapter was already put back at index 0 in front of the others, so the
                    // next message tries it first.
                    ok = true;
                } catch (Exception e) {
                    // Marque comme en défaut si échec constaté
                    getDefects().add(adapter);

                    // Trace
                    JadeLogger.warn(this, "SMTP error with " + adapter + ": " + e.toString()
                            + " - trying a different adapter...");

                    // Mémorise erreur pour utilisateur final
                    errors.append("- ").append(adapter).append(" - ").append(e.toString()).append("\n");
                }
            }
        }
        // Thrown when every adapter failed, or when no adapter is configured; in that case the
        // error list is empty.
        if (!ok) {
            // Crée un message d'erreur décent pour utilisateur
            throw new JadeException("Failed to send mail to (" + message.getTo().toString() + "), SMTP errors:\n"
                    + errors.toString());
        }
    }

    /**
     * Adaptateurs SMTP disponibles
     *
     * @return the List (not <i>protected</i>)
     */
    public final List<String> getAdapters() {
        // This is the live list, not a copy. Callers that change it should lock it, as doSendMail
        // does.
        return adapters;
    }

    /**
     * @return the <code>componentName</code> value
     */
    @Override
    public final String getComponentName() {
        return componentName;
    }

    /**
     * Adaptateurs SMTP en défauts
     *
     * @return the List (not <i>protected</i>)
     */
    public final List<String> getDefects() {
        return defects;
    }

    /**
     * Get <code>maxSizeBytes</code>
     *
     * @return the <code>maxSizeBytes</code> value (zero means no check)
     */
    public final long getMaxSizeBytes() {
        return maxSizeBytes;
    }

    /**
     * Donne le nom du service
     *
     * @return the service name
     */
    public final String getName() {
        return name;
    }

    /**
     * Donne la localisation de la classe servant a repercuter la requete
     *
     * @return the <code>JadeSmtpTarget</code> class name
     */
    @Override
    public final String getTargetClassName() {
        return "brisaren.jade.smtp.target.JadeSmtpTarget";
    }


    /**
     * Get <code>urlFromClients</code>
     *
     * @return the <code>urlFromClients</code> value
     */
    public final String getUrlFromClients() {
        return urlFromClients;
    }

    /**
     * Get <code>urlFromServer</code>
     *
     * @return the <code>urlFromServer</code> value
     */
    public final String getUrlFromServer() {
        return urlFromServer;
    }

    // EVENTS

    /**
     * Initialize the definition
     *
     * @param node The node to initialize
     *
     * @throws JadeInitializationException
     */
    @Override
    public synchronized void initialize(Node node) throws JadeInitializationException {
        // Nothing to initialize
        if (node == null) {
            return;
        }
        // Get verbose
        if (node.getNodeType() == Node.ELEMENT_NODE) {
            setVerbose(JadeStringUtil.parseBoolean(((Element) node).getAttribute(VERBOSE), false));
            if (!Jade.isSilent()) {
                JadeLogger.info(this, "      - verbose=" + isVerbose());
            }

            // Get debug status
            setDebug(JadeStringUtil.parseBoolean(((Element) node).getAttribute(DEBUG), false));
            if (!Jade.isSilent()) {
                JadeLogger.info(this, "      - debug=" + isDebug());
            }
        }

        // Imported files are merged in before the properties are read, so values defined in
        // imported files are included.
        try {
            // Import des fichiers depuis d'autres definitions
            JadeXmlUtil.importFile(node);

            // Trace
            if (!Jade.isSilent()) {
                JadeLogger.info(this, "    - adapters:");
            }

            // Charge les définitions (où qu'elles soient)
            Properties properties = JadeXmlUtil.readNodeProperties(node);

            // Get single adapter
            String adapter = properties.getProperty(ADAPTER);
            // The single "adapter" property is added before the adapters listed under <adapters>,
            // so it is tried first. Adapters are always appended, so running initialize again adds
            // duplicates unless reset() cleared the list first.
            if (!JadeStringUtil.isBlank(adapter)) {
                getAdapters().add(adapter);

                // Trace
                if (!Jade.isSilent()) {
                    JadeLogger.info(this, "      - " + adapter);
                }
            }

            // maxSizeBytes (maximal email size before replacing attachment by
            // URL or sending multiple
            // messages)
            setMaxSizeBytes(JadeStringUtil.parseLong(properties.getProperty(MAX_SIZE_BYTES), 0L));

            // Trace
            if (!Jade.isSilent()) {
                JadeLogger.info(this, "    - maxSizeBytes=" + getMaxSizeBytes());
            }

            // URL to upload attachments
            if (!JadeStringUtil.isBlank(properties.getProperty(URL_FROM_SERVER))) {
                setUrlFromServer(properties.getProperty(URL_FROM_SERVER));

                // Trace
                if (!Jade.isSilent()) {
                    JadeLogger.info(this, "    - " + URL_FROM_SERVER + "=" + JadeUrlUtil.hidePassword(getUrlFromServer()));
                }
            }

            // URL to download attachements from client application
            if (!JadeStringUtil.isBlank(properties.getProperty(URL_FROM_CLIENTS))) {
                setUrlFromClients(properties.getProperty(URL_FROM_CLIENTS));

                // Trace
                if (!Jade.isSilent()) {
                    JadeLogger.info(this, "    - " + URL_FROM_CLIENTS + "=" + JadeUrlUtil.hidePassword(getUrlFromClients()));
                }
            }

            // Get all tree nodes
            NodeList childs = node.getChildNodes();
            for (int i = 0; i < childs.getLength(); i++) {
                // Get node
                Node child = childs.item(i);

                // Skip non element nodes (like "#text", "#whitespace","#comment"...)
                if (child == null) {
                    continue;
                }
                if (child.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }

                // Get tag
                if (child.getNodeName().equalsIgnoreCase(ADAPTERS)) {
                    parseAdapters(child);
                }
            }
        } catch (JadeXmlReaderException e) {
            throw new JadeInitializationException(toString() + " error", e);
        }
    }

    /**
     * @return the <code>debug</code> value
     */
    @Override
    public final boolean isDebug() {
        return debug;
    }

    /**
     * Get <code>serviceStarted</code>
     *
     * @return the <code>serviceStarted</code> value
     */
    @Override
    public final boolean isServiceStarted() {
        return serviceStarted;
    }

    /**
     * @return the <code>verbose</code> value
     */
    @Override
    public final boolean isVerbose() {
        return verbose;
    }

    /**
     * Charge les adapters à partir du node XML
     *
     * @param node the Node
     *
     * @throws JadeInitializationException
     */
    private void parseAdapters(Node node) throws JadeInitializationException {
        // Nothing to parse
        if (node == null) {
            return;
        }
        if (node.getNodeType() == Node.ELEMENT_NODE) {
            // Get all tree nodes
            NodeList childs = node.getChildNodes();
            for (int i = 0; i < childs.getLength(); i++) {
                // Get node
                Node child = childs.item(i);

                // Skip non element nodes (like "#text", "#whitespace","#comment"...)
                if (child == null) {
                    continue;
                }
                if (child.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }

                // Charge les valeurs
                if (child.getNodeName().equalsIgnoreCase(ADAPTER)) {
                    // Only the first child node's text is used. It is stored as read, with no
                    // trimming here.
                    if ((child.getFirstChild() != null)
                            && !JadeStringUtil.isBlank(child.getFirstChild().getNodeValue())) {
                        String adapter = child.getFirstChild().getNodeValue();
                        getAdapters().add(adapter);

                        // Trace
                        if (!Jade.isSilent()) {
                            JadeLogger.info(this, "      - " + adapter);
                        }
                    }
                } else {
                    // Avertit qu'un noeud XML a ete negligé
                    JadeLogger.warn(this, "      (XML node omitted: " + child.getNodeName() + ")");
                }
            }
        }
    }

    /**
     * @see brisaren.jade.patterns.JadeComponent#prepareForShutdown()
     */
    @Override
    public String prepareForShutdown() {
        return null;
    }

    /**
     * @see brisaren.jade.patterns.JadeService#reset()
     */
    @Override
    public final synchronized void reset() {
        // Clear
        getAdapters().clear();

        // Stop
        shutdown();
    }

    /**
     * Effectue un envoi de courriel SMTP (sans image).
     *
     * @param from Email de l'expéditeur
     * @param to Email du destinataire
     * @param subject De quoi ?
     * @param body Quoi ? (doit pouvoir contenir des caractères internationaux)
     * @param filenames Fichiers attachés (optionnel, ou liste vide)
     *
     * @throws Exception
     */
    public final void sendMail(String from, String to, String subject, String body, String[] filenames)
            throws Exception {
        // A null "to" becomes an array holding a single null entry, which is later logged as a bad
        // recipient and skipped.
        sendMail(from, new String[] { to }, null, null, subject, body, filenames);
    }

    /**
     * Effectue un envoi de courriel SMTP (sans image).
     *
     * @param from Email de l'expéditeur
     * @param to Email du destinataire
     * @param cc En copie conforme à qui ?
     * @param bcc En copie conforme invisible à qui ?
     * @param subject De quoi ?
     * @param body Quoi ? (doit pouvoir contenir des caractères internationaux)
     * @param filenames Fichiers attachés (optionnel, ou liste vide)
     *
     * @throws Exception
     */
    public final void sendMail(String from,
                               String[] to,
                               String[] cc,
                               String[] bcc,
                               String subject,
                               String body,
                               String[] filenames) throws Exception {
        sendMail(from, to, cc, bcc, subject, body, filenames, null);
    }

    /**
     * Effectue un envoi de courriel SMTP.
     *
     * @param from Email de l'expéditeur
     * @param to Email du destinataire
     * @param cc En copie conforme à qui ?
     * @param bcc En copie conforme invisible à qui ?
     * @param subject De quoi ?
     * @param body Quoi ? (doit pouvoir contenir des caractères internationaux)
     * @param filenames Fichiers attachés (optionnel, ou liste vide)
     * @param images Pour image intégrées au message
     *
     * @throws Exception
     */
    public final void sendMail(String from,
                               String[] to,
                               String[] cc,
                               String[] bcc,
                               String subject,
                               String body,
                               String[] filenames,
                               Map<String, String> images) throws Exception {
        doSendMail(from, to, cc, bcc, subject, body, filenames, images);
    }

    /**
     * @param debug the <code>debug</code> to set
     */
    @Override
    public final void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * Set <code>maxSizeBytes</code>
     *
     * @param maxSize the <code>maxSizeBytes</code> value to set (use 0 for unlimited size)
     */
    public final void setMaxSizeBytes(long maxSize) {
        this.maxSizeBytes = maxSize;
    }

    /**
     * Assigne le nom du service
     *
     * @param newName the service name
     */
    public final void setName(String newName) {
        this.name = newName;
    }

    /**
     * Set <code>urlFromClients</code>
     *
     * @param newUrlFromClients the <code>urlFromClients</code> value to set
     */
    public final void setUrlFromClients(String newUrlFromClients) {
        // Guarantee it always end with a slash and use '/' (URL)
        this.urlFromClients = JadeFilenameUtil.normalizePathRoot(newUrlFromClients);
    }

    /**
     * Set <code>urlFromServer</code>
     *
     * @param newUrlFromServer the <code>urlFromServer</code> value to set
     */
    public final void setUrlFromServer(String newUrlFromServer) {
        // Guarantee it always end with a slash and use '/' (URL)
        this.urlFromServer = JadeFilenameUtil.normalizePathRoot(newUrlFromServer);
    }

    /**
     * @param verbose the <code>verbose</code> to set
     */
    @Override
    public final void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    /**
     * Arrête le service
     *
     * @see brisaren.jade.patterns.JadeService#shutdown()
     */
    @Override
    public void shutdown() {
        // This only resets the flag; sendMail never checks it.
        serviceStarted = false;
    }

    /**
     * Démarre le service
     *
     * @see brisaren.jade.patterns.JadeService#start()
     */
    @Override
    public void start() throws JadeInitializationException {
        // This only sets the flag. Sending does not depend on it.
        serviceStarted = true;
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public final String toString() {
        return "Brisaren JADE SMTP Client Definition [" + getName() + "]";
    }
}
