package brisaren.jade.sedex.message;

import brisaren.jade.client.util.JadeFileUtil;
import brisaren.jade.client.util.JadeFilenameUtil;
import brisaren.jade.client.util.JadeStringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Cet objet permet de copier les messages sedex recus/envoyes vers/depuis le centrale sedex dans un dossier local. <br>
 * 
 */
public class JadeSedexMessageBackuper {

    // Les repertoires de backup. Le dernier "/" est ajoute lors du calcul du sous-repertoire
    private static final String SUBDIR_INBOX_CURRENT = "inbox/current";
    private static final String SUBDIR_INBOX_ERROR = "inbox/error";
    private static final String SUBDIR_INBOX_NOHANDLER = "inbox/nohandler";
    private static final String SUBDIR_INBOX_OK = "inbox/ok";
    private static final String SUBDIR_OUTBOX_NOTSENT = "outbox/not_sent";
    private static final String SUBDIR_OUTBOX_OK = "outbox/ok";

    // La direction des messages : IN si c'est un message venant du centrale,
    // OUT si c'est un message venant de l'application
    public static final byte DIRECTION_IN = 0x01; // msg recu du centrale
    /**
     * Directions use bits 0x01-0x02 and statuses bits 0x04-0x40, so OR-ing one of each gives a
     * unique key, e.g. IN|OK = 0x41.
     */
    public static final byte DIRECTION_OUT = 0x02; // msg envoye au centrale

    // L'etat des messages
    public static final byte STATUS_CURRENT = 0x04; // msg en cours de traitement
    public static final byte STATUS_ERROR_WHILE_HANDLING = 0x08; // msg recu qui a cause une erreur lors du traitement
    public static final byte STATUS_NO_HANDLER = 0x10; // msg recu pour lequel aucun traitement n'existe
    public static final byte STATUS_NOT_SENT = 0x20; // msg qui n'a pas pu etre envoye au centrale
    public static final byte STATUS_OK = 0x40; // msg traite ou envoye avec succes

    private String baseBackupDir = null;

    /**
     * Cree le backuper et la structure de repertoires de backup, propage une exception si le repertoire n'est pas
     * utilisable
     * 
     * @param aBaseBackupDir
     * @throws JadeSedexMessageBackuperException
     */
    public JadeSedexMessageBackuper(String aBaseBackupDir) throws JadeSedexMessageBackuperException {
        // Fails here, not at the first store, if the backup directory cannot be used.
        baseBackupDir = aBaseBackupDir;
        createBackupDirStructure();
    }

    /**
     * 
     * @param aDirection
     *            il s'agit de {@link #DIRECTION_IN} ou {@link #DIRECTION_OUT}
     * @param aStatus
     *            il s'agit de {@link #STATUS_CURRENT} ou {@link #STATUS_ERROR_WHILE_HANDLING} ou
     *            {@link #STATUS_NO_HANDLER} ou {@link #STATUS_NOT_SENT} ou {@link #STATUS_OK}.
     * @return le sous-repertoire correspondant, termine par "/"
     */
    private String computeSubDir(byte aDirection, byte aStatus) throws JadeSedexMessageBackuperException {

        String result = null;
        // Only the six listed pairs are valid. Any other pair, e.g. OUT with STATUS_CURRENT
        // (0x06), throws instead of picking a folder.
        switch (aDirection | aStatus) {
            case DIRECTION_IN | STATUS_CURRENT:
                result = SUBDIR_INBOX_CURRENT;
                break;
            case DIRECTION_IN | STATUS_ERROR_WHILE_HANDLING:
                result = SUBDIR_INBOX_ERROR;
                break;
            case DIRECTION_IN | STATUS_NO_HANDLER:
                result = SUBDIR_INBOX_NOHANDLER;
                break;
            case DIRECTION_OUT | STATUS_NOT_SENT:
                result = SUBDIR_OUTBOX_NOTSENT;
                break;
            case DIRECTION_IN | STATUS_OK:
                result = SUBDIR_INBOX_OK;
                break;
            case DIRECTION_OUT | STATUS_OK:
                result = SUBDIR_OUTBOX_OK;
                break;
            default:
                throw new JadeSedexMessageBackuperException("cannot determine where to backup message with direction "
                        + aDirection + " and status " + aStatus);
        }

        // The trailing slash lets callers append the file name directly.
        return result + "/";
    }

    /**
     * Cree les repertoires contenant les differents messages.<br>
     * 
     * @throws JadeSedexMessageBackuperException
     *             si le repertoire de backup n'existe pas ou n'est pas utilisable
     */
    private void createBackupDirStructure() throws JadeSedexMessageBackuperException {

        // On verifie si repertoire destination existe
        if (JadeStringUtil.isEmpty(baseBackupDir)) {
            // A null or empty directory is rejected before any File is built from it.
            throw new JadeSedexMessageBackuperException("cannot backup SEDEX messages in directory " + baseBackupDir);
        }

        File f = new File(baseBackupDir);
        if (!f.exists()) {
            throw new JadeSedexMessageBackuperException("cannot backup SEDEX messages, directory " + baseBackupDir
                    + " doesn't exists!");
        }
        if (!f.isDirectory()) {
            throw new JadeSedexMessageBackuperException("cannot backup SEDEX messages, " + baseBackupDir
                    + " is not a directory.");
        }
        if (!f.canWrite()) {
            throw new JadeSedexMessageBackuperException("cannot backup SEDEX messages, I can't write in "
                    + baseBackupDir);
        }

        // Dans tous les cas, le repertoire se termine toujours par un "/"
        if (!baseBackupDir.endsWith("/")) {
            // Needed because subdirectories are appended without a separator: "/backup" +
            // "inbox/ok" would give "/backupinbox/ok".
            baseBackupDir += "/";
        }

        // All six folders are created up front, so store and remove never create directories.
        ensureExistsSubDir(SUBDIR_INBOX_OK);
        ensureExistsSubDir(SUBDIR_INBOX_NOHANDLER);
        ensureExistsSubDir(SUBDIR_INBOX_ERROR);
        ensureExistsSubDir(SUBDIR_INBOX_CURRENT);
        ensureExistsSubDir(SUBDIR_OUTBOX_OK);
        ensureExistsSubDir(SUBDIR_OUTBOX_NOTSENT);
    }

    /**
     * Verifie si le repertoire existe sinon tente de le creer
     * 
     * @param aPath
     *            un chemin relatif au repertoire de backup des messages SEDEX. Pour preciser de creer un sous
     *            repertoire de direction+etat (ex: {@link #DIRECTION_IN} et {@link #STATUS_CURRENT}), passer en
     *            argument le resultat de {@link JadeSedexMessageBackuper#computeSubDir(byte, byte)}
     * @throws JadeSedexMessageBackuperException
     */
    private void ensureExistsSubDir(String aPath) throws JadeSedexMessageBackuperException {
        assert aPath != null;

        File f = new File(baseBackupDir + aPath);
        // mkdirs also creates a missing inbox or outbox parent. A path that already exists is not
        // checked further.
        if ((!f.exists()) && (!f.mkdirs())) {
            throw new JadeSedexMessageBackuperException("couldn't create backup subdirectory " + aPath
                    + " in backup dir " + baseBackupDir);
        }
    }

    /**
     * Retirer le message en utilisant son nom de fichier d'origine
     * 
     * @param aFileName
     * @param aDirection
     * @param aStatus
     * @throws JadeSedexMessageBackuperException
     */
    public void removeMessage(String aFileName, byte aDirection, byte aStatus) throws JadeSedexMessageBackuperException {
        // Only the file name is kept, so the backup copy is found by its original name whatever
        // the source directory.
        String fileNameOnly = JadeFilenameUtil.extractFilename(aFileName);
        String subDir = computeSubDir(aDirection, aStatus);
        String finalFileDest = baseBackupDir + subDir + fileNameOnly;
        try {
            File f = new File(finalFileDest);
            // A missing backup copy is reported as an error instead of being ignored.
            if (!f.exists()) {
                throw new FileNotFoundException("Directory " + finalFileDest + " doesn't exists.");
            }
            f.delete();
        } catch (IOException e) {
            throw new JadeSedexMessageBackuperException("problems deleting file " + finalFileDest, e);
        }
    }

    /**
     * Enregistre un message selon sa direction et son etat en conservant le nom de fichier d'origine
     * 
     * @param aFileName
     * @param aDirection
     * @param aStatus
     * @throws JadeSedexMessageBackuperException
     */
    public void storeMessage(String aFileName, byte aDirection, byte aStatus) throws JadeSedexMessageBackuperException {
        // The source is copied, not moved. The caller still owns the original file.
        String fileNameOnly = JadeFilenameUtil.extractFilename(aFileName);
        String subDir = computeSubDir(aDirection, aStatus);
        String finalFileDest = baseBackupDir + subDir + fileNameOnly;
        try {
            JadeFileUtil.copyFile(aFileName, finalFileDest);
        } catch (IOException e) {
            throw new JadeSedexMessageBackuperException("problems backuping file " + aFileName + " to "
                    + finalFileDest, e);
        }
    }

}
