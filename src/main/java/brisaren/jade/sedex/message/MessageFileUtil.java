/*
 * Static helpers for the zip files of SEDEX messages. writeMessageTo adds a message and its
 * attachments as entries through putFile. unzipEntry extracts one entry into the persistence
 * directory. Both stream their data through copy with an 8192-byte buffer, and copy leaves closing
 * its streams to the caller.
 */
package brisaren.jade.sedex.message;

import brisaren.jade.client.util.JadeFilenameUtil;
import brisaren.jade.common.Jade;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Lecture et ecriture des fichiers contenus dans les zip des messages SEDEX.
 */
final class MessageFileUtil {

    private static final String ATTACHMENTS_DIR = "attachments";

    private static final int BUFFER_SIZE = 8192;

    private static final String MESSAGE_FILE = "message";

    /**
     * Copie un flux dans un autre, sans les fermer.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int nb;
        // The loop ends when read returns -1 at the end of the stream.
        while ((nb = in.read(buffer)) > 0) {
            out.write(buffer, 0, nb);
        }
    }

    /**
     * Ajoute un fichier local au zip sous le nom donne.
     */
    private static void putFile(String localFile, String entryName, ZipOutputStream zipOut) throws IOException {
        // The entry is opened before and closed after copying, so each file's bytes land in its
        // own entry; a name already used in the zip makes putNextEntry throw.
        zipOut.putNextEntry(new ZipEntry(entryName));
        InputStream in = new FileInputStream(localFile);
        try {
            copy(in, zipOut);
        } finally {
            in.close();
        }
        zipOut.closeEntry();
    }

    /**
     * Decompresse une entree du zip dans le repertoire de persistence, sous son nom suivi d'un UID.
     * 
     * @return le chemin du fichier decompresse
     */
    static String unzipEntry(ZipEntry entry, ZipFile zipFile) throws IOException {
        // Backslashes become slashes first, so folder parts are dropped for both styles of path,
        // e.g. "attachments\a.pdf" gives "a.pdf".
        String name = JadeFilenameUtil.extractFilename(entry.getName().replace('\\', '/'));
        // The UID suffix keeps two entries with the same name from overwriting each other. The
        // persistence directory is joined without a separator, so its value must already end with
        // one.
        String location = Jade.getInstance().getPersistenceDir() + JadeFilenameUtil.addOrReplaceFilenameSuffixUID(name);
        InputStream in = zipFile.getInputStream(entry);
        try {
            // The output is opened inside the input's try, so the entry stream is closed even when
            // the target file cannot be created.
            OutputStream out = new FileOutputStream(location);
            try {
                copy(in, out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        return location;
    }

    /**
     * Ecrit un message et ses pieces jointes dans le zip: message.xml et attachments/ pour un message simple (addendum
     * vide), message_&lt;addendum&gt;.xml et attachments_&lt;addendum&gt;/ dans un message groupe.
     * 
     * @param messageFile
     *            le fichier local du message
     * @param attachments
     *            &lt;chemin local, nom dans le zip&gt;; sans nom, celui du fichier local est pris
     */
    static void writeMessageTo(String messageFile, Map<String, String> attachments, ZipOutputStream zipOut,
            String addendum) throws IOException {
        // Addendum "2" gives message_2.xml and attachments_2/x.pdf; a null or empty addendum gives
        // message.xml and attachments/x.pdf.
        String suffix = ((addendum == null) || (addendum.length() == 0)) ? "" : "_" + addendum;
        putFile(messageFile, MESSAGE_FILE + suffix + ".xml", zipOut);
        for (Map.Entry<String, String> attachment : attachments.entrySet()) {
            String name = attachment.getValue();
            // A missing or empty name falls back to the local file's name, e.g. "/tmp/a.pdf" is
            // stored as attachments/a.pdf.
            if ((name == null) || (name.length() == 0)) {
                name = new File(attachment.getKey()).getName();
            }
            putFile(attachment.getKey(), ATTACHMENTS_DIR + suffix + "/" + name, zipOut);
        }
    }

    private MessageFileUtil() {
    }
}
