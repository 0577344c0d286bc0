package brisaren.jade.sedex.message;

import brisaren.jade.client.zip.JadeZipUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Un service pour l'extraction des messages sedex provenant du centrale sedex. <br>
 * Un message peut avoir autant de pieces jointes que necessaires, lesquelles seront preservees dans une map
 * <chemin extrait, nom dans le zip>.
 * 
 * L'extraction se fait de la facon suivante. On ouvre tous les fichiers necessaires et on les decompresse dans un
 * emplacement temporaire.
 * 
 */
public final class JadeSedexZipMessageService {

    /**
     * Stateless singleton. All state lives in the arguments and the ZipFile objects opened per
     * call.
     */
    private static final JadeSedexZipMessageService INSTANCE = new JadeSedexZipMessageService();

    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    static {
        assert LINE_SEPARATOR != null;
    }
    /**
     * The trailing slash matters for the prefix test in readAttachmentsInZipDir: without it
     * "attachments" would also match entries under "attachments_1/".
     */
    private static final String MESSAGE_ATTACHMENTS_DIR = "attachments/";

    private static final String MESSAGE_HEADER_FILE = "header.xml";

    private static final String MESSAGE_TEXT_FILE = "message.xml";

    public static JadeSedexZipMessageService getInstance() {
        return INSTANCE;
    }

    private JadeSedexZipMessageService() {
    }

    /**
     * Determine si le message compose de someFiles est un simple message ou un grouped message. S'il y a plusieurs
     * fichiers, c'est un grouped message. S'il est compose que d'un zip, alors il faut regarder si ce zip contient
     * d'autres fichiers .xml que header.xml ou message.xml. Si tel est le cas, alors on le prend comme grouped message.
     * 
     * @param someFiles
     * @return true si someFiles contient le message sedex sous forme de grouped message
     * @throws IOException
     */
    private boolean isGroupedMessage(List<String> someFiles) throws IOException {

        // Several files always mean a grouped message. An empty list fails on get(0) with
        // IndexOutOfBoundsException.
        if (someFiles.size() > 1) {
            // alors on sait deja que c'est un grouped message
            return true;
        } else {
            // dans le cas contraire, il faut ouvrir le zip et voir ce qu'il
            // contient
            String theSingleFile = someFiles.get(0);

            ZipFile singleZip = null;
            try {
                singleZip = new ZipFile(theSingleFile);
                Enumeration<? extends ZipEntry> allEntries = singleZip.entries();

                ZipEntry attEntry = null;
                while (allEntries.hasMoreElements()) {
                    attEntry = allEntries.nextElement();

                    // Any other .xml entry, at any depth, marks a group. The two reserved names
                    // are compared ignoring case, but the .xml suffix is case-sensitive.
                    String entryName = attEntry.getName();

                    // on verifie s'il y a d'autre trace d'un fichier .xml
                    if (entryName.endsWith(".xml") && (!entryName.equalsIgnoreCase(MESSAGE_TEXT_FILE))
                            && (!entryName.equalsIgnoreCase(MESSAGE_HEADER_FILE))) {
                        // si oui, on a trouve un grouped message
                        return true;
                    }
                }
                // Only message.xml, header.xml and non-xml entries: a simple message.
                return false;

            } finally {
                if (singleZip != null) {
                    singleZip.close();
                }
            }
        }
    }

    /**
     * 
     * @param zipFile
     * @param zipDir
     * @return
     * @throws IOException
     */
    private Map<String, String> readAttachmentsInZipDir(ZipFile zipFile, String zipDir) throws IOException {

        Map<String, String> result = new HashMap<String, String>();

        Enumeration<? extends ZipEntry> allEntries = zipFile.entries();
        ZipEntry attEntry = null;

        while (allEntries.hasMoreElements()) {
            attEntry = allEntries.nextElement();

            // Backslashes are turned into slashes before the prefix test, so entries written with
            // Windows separators still match zipDir.
            assert attEntry != null;

            // ignore directories and non attachments entries
            if (attEntry.getName().replaceAll("\\\\", "/").startsWith(zipDir) && (!JadeZipUtil.isDirectory(attEntry))) {

                try {

                    // l'attachment est decompresse
                    String attachLocation = MessageFileUtil.unzipEntry(attEntry, zipFile);

                    // ainsi que son nom interne dans le fichier zip
                    String zipPathWithoutAttachDir = attEntry.getName().substring(zipDir.length());
                    // Key is the extracted path. Value is the original entry name without its
                    // zipDir prefix, e.g. attachments/a/b.pdf
                    // gives a/b.pdf.
                    result.put(attachLocation, zipPathWithoutAttachDir);
                } catch (Exception e) {
                    throw new IOException("error reading entry " + attEntry.getName() + " in sedexmessage "
                            + zipFile.getName());
                }
            }
        }

        return result;
    }

    /**
     * 
     * @param someFiles
     * @return
     * @throws IOException
     */
    private SedexMessage readGroupedMessage(List<String> someFiles) throws IOException {

        String envelopeFile = null;
        String zipFileName = null;
        // If several .xml or .zip files are given, the last of each wins. Other extensions are
        // ignored.
        for (String filename : someFiles) {
            if (filename.endsWith(".xml")) {
                envelopeFile = filename;
            } else {
                if (filename.endsWith(".zip")) {
                    zipFileName = filename;
                }
            }
        }

        // The zip is required. The envelope file is optional.
        if (zipFileName == null) {
            throw new IOException(String.format(
                    "Cannot read sedex message (%d files): no zip found (ends with .xml)", someFiles.size()));
        }

        GroupedSedexMessage result = new GroupedSedexMessage();

        /*
         * On ajoute le fichier enveloppe si present
         */
        if (envelopeFile != null) {
            result.envelopeFileLocation = envelopeFile;
        }

        ZipFile zipFile = new ZipFile(zipFileName);
        try {
            Enumeration<? extends ZipEntry> allEntries = zipFile.entries();
            ZipEntry attEntry = null;

            while (allEntries.hasMoreElements()) {
                attEntry = allEntries.nextElement();

                assert attEntry != null;

                // on ne traite que les entrees message_XXX.xml
                if (attEntry.getName().startsWith("message_") && attEntry.getName().endsWith(".xml")) {

                    // Only entries named message_<id>.xml become messages, e.g. message_0001.xml
                    // gives id 0001 and its attachments come from attachments_0001.
                    String messName = attEntry.getName();
                    String messageId = messName.substring("message_".length(), messName.length() - ".xml".length());

                    try {

                        SimpleSedexMessage aMess = new SimpleSedexMessage();
                        aMess.fileLocation = MessageFileUtil.unzipEntry(attEntry, zipFile);

                        // on reclame tous les attachements
                        aMess.attachments.putAll(readAttachmentsInZipDir(zipFile, "attachments_" + messageId + "/"));
                        result.simpleMessages.add(aMess);

                    } catch (Exception e) {
                        throw new IOException("error reading entry " + attEntry.getName() + " in sedexmessage "
                                + zipFile.getName());
                    }
                }
            }
        } finally {
            // Closed even when an entry fails.
            zipFile.close();
        }

        return result;

    }

    /**
     * Lit le message et ses eventuelles pieces jointes.
     * 
     * A l'appelant d'effacer eventuellement les fichiers decompresses s'il n'est pas interesse par les attachment.
     * 
     * @param someFiles
     *            les chemins vers le message sedex. S'il y a plusieurs fichiers ou si l'archive contient d'autres
     *            fichiers .xml que message.xml et header.xml, il s'agit d'un grouped message. Sinon, on assume qu'il
     *            s'agit d'un simple message avec un fichier message.xml
     * @return l'objet representant le message envoye par le centrale SEDEX
     * @throws IOException
     */
    public SedexMessage readMessage(List<String> someFiles) throws IOException {

        // il s'agit d'un simple message sedex
        if (!isGroupedMessage(someFiles)) {

            // Simple message: only the first file is read.
            return readSimpleMessage(someFiles.get(0));
        }
        // on a trouve un grouped message
        else {
            return readGroupedMessage(someFiles);
        }

    }

    /**
     * Lit dans le zip les attachments et les decompresse sur le disque.
     * 
     * @param zipFile
     * @return
     * @throws IOException
     */
    private Map<String, String> readSimpleAttachments(ZipFile zipFile) throws IOException {
        return readAttachmentsInZipDir(zipFile, MESSAGE_ATTACHMENTS_DIR);
    }

    /**
     * Decompresse un simple message sedex (avec ou sans piece jointe)
     * 
     * @param aFileURI
     * @return
     * @throws IOException
     */
    private SimpleSedexMessage readSimpleMessage(String aFileURI) throws IOException {
        // Opened before the try, so a zip that fails to open needs no close.
        ZipFile zipFile = new ZipFile(aFileURI);

        // message.xml is extracted first. A zip without it throws FileNotFoundException before any
        // attachment is extracted.
        SimpleSedexMessage aMessageToFill = new SimpleSedexMessage();
        try {
            // seul le fichier message.xml est decompresse, on extrait les
            // autres ensuite si besoin
            aMessageToFill.fileLocation = unzipSimpleMessage(zipFile);

            // on reclame tous les attachements
            aMessageToFill.attachments.putAll(readSimpleAttachments(zipFile));

        } finally {
            zipFile.close();
        }

        return aMessageToFill;
    }

    /**
     * Decompresse le fichier message.xml du fichier zip l'entree correspondante est extraite dans un emplacement
     * temporaire
     * 
     * @param zipFile
     * @return
     * @throws FileNotFoundException
     *             si l'entree est introuvable
     * @throws IOException
     */
    private String unzipSimpleMessage(ZipFile zipFile) throws IOException {

        // trouve l'entree
        ZipEntry msgEntry = zipFile.getEntry(MESSAGE_TEXT_FILE);

        // ZipFile lookup is exact and case-sensitive, unlike the equalsIgnoreCase test in
        // isGroupedMessage.
        if (msgEntry == null) {
            throw new FileNotFoundException("entry [" + MESSAGE_TEXT_FILE + "] not found in SEDEX message "
                    + zipFile.getName());
        }

        // decompresse le message.xml
        return MessageFileUtil.unzipEntry(msgEntry, zipFile);
    }

}
