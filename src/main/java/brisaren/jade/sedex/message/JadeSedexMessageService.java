package brisaren.jade.sedex.message;

import brisaren.jade.client.util.JadeFilenameUtil;
import brisaren.jade.fs.JadeFsFacade;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.url.JadeUrlUtil;

/**
 * Sends composed SEDEX messages to a folder or URL and can back up each sent or failed file.
 */
public final class JadeSedexMessageService {

    /**
     * Cree une instance de JadeSedexMessageService. On precise ici si on backupe les messages sedex dans un repertoire
     * local en precisant le chemin de ce repertoire. Si aBackupDir est null, on ne backupe pas les messages envoyes! Si
     * le repertoire de backup n'est pas accessible, on refuse de creer une instance de ce service et on propage une
     * exception
     * 
     * @param aBackupDir
     *            un repertoire local ou copier les messages sedex qui auront ete envoyes
     * @return
     */
    public static JadeSedexMessageService createInstance(String aBackupDir) throws JadeSedexMessageBackuperException {
        JadeSedexMessageService result = new JadeSedexMessageService();

        // A null directory disables all backups. A non-null directory that cannot be used makes
        // creation fail.
        if (aBackupDir != null) {
            result.backuper = new JadeSedexMessageBackuper(aBackupDir);
        }
        return result;
    }

    private JadeSedexMessageBackuper backuper = null;

    /**
     * Le constructeur est prive, utiliser la methode fabrique {@link #createInstance(String)} pour obtenir une instance
     */
    private JadeSedexMessageService() {
    }

    /**
     * Copie les fichiers specifies dans le repertoire de destination.
     * 
     * @param aDestinationFolder
     *            les messages sont envoyes dans ce repertoire. Si ce parametre est l'URL vers un dossier, par exemple
     *            "jadeFtp://host.example/sedex/testFolder", le protocole ftp sera utilise pour copier le fichier
     * @param someFiles
     *            les messages qui seront copies
     * @throws JadeSedexMessageNotSentException
     */
    private void copyMessageFilesToDest(String aDestinationFolder, String[] someFiles)
            throws JadeSedexMessageNotSentException {

        JadeLogger.info(JadeSedexMessageService.class, String.format("Sending SEDEX message... (%d file%s)",
                someFiles.length, someFiles.length > 1 ? "s" : ""));
        // Files are sent one by one. The first failure stops the loop, so later files are neither
        // sent nor backed up.
        for (String localFile : someFiles) {
            try {
                sendZipFile(localFile, aDestinationFolder);

                // on enregistre le succes
                if (backuper != null) {
                    // The backup is taken before the local delete, since the delete removes the
                    // local file.
                    backuper.storeMessage(localFile, JadeSedexMessageBackuper.DIRECTION_OUT,
                            JadeSedexMessageBackuper.STATUS_OK);
                }

                JadeFsFacade.delete(localFile);
                JadeLogger.info(JadeSedexMessageService.class, JadeUrlUtil.hidePassword(localFile) + " deleted");

            } catch (Exception e) {
                // on ne peut rien faire de plus, on propage l'exception
                e.printStackTrace();
                // On failure the local file is not deleted and is copied to outbox/not_sent. If
                // that copy fails too, both errors go into one exception whose cause is the send
                // error.
                try {
                    if (backuper != null) {
                        backuper.storeMessage(localFile, JadeSedexMessageBackuper.DIRECTION_OUT,
                                JadeSedexMessageBackuper.STATUS_NOT_SENT);
                    }
                } catch (JadeSedexMessageBackuperException e2) {
                    throw new JadeSedexMessageNotSentException("something went wrong while sending "
                            + JadeUrlUtil.hidePassword(localFile)
                            + ". It looks like I am cursed, since SEDEX message couldn't be copied to NOT_SENT dir ("
                            + e2.toString() + ");", e);
                }
                throw new JadeSedexMessageNotSentException("something went wrong while sending "
                        + JadeUrlUtil.hidePassword(localFile), e);
            }
        }

        JadeLogger.info(JadeSedexMessageService.class,
                String.format("SEDEX message sent to %s.", JadeUrlUtil.hidePassword(aDestinationFolder)));
    }

    /**
     * Retourne le backuper de message sedex qui est utilise par ce service
     * 
     * @return
     */
    public JadeSedexMessageBackuper getBackuper() {
        return backuper;
    }

    /**
     * Envoie un message sedex (converti en fichier zip temporaire si necessaire et envoyer vers le repertoire demande.
     * Si aucune exception n'est propagee, alors on peut considerer que le message a ete envoye
     * 
     * @param aDestinationFolder
     *            le repertoire ou les fichiers sont copies. Si ce parametre est l'URL vers un dossier, par exemple
     *            "jadeFtp://host.example/sedex/testFolder", le protocole ftp sera utilise pour copier les fichiers
     * @param someMessages
     *            un ou plusieurs messages sedex
     * @throws CannotCreateMessageFileException
     * @throws JadeSedexMessageNotSentException
     */
    public void sendMessage(String aDestinationFolder, SedexMessage someMessages)
            throws CannotCreateMessageFileException, JadeSedexMessageNotSentException {

        // The files are written locally first. Nothing is sent if composition throws.
        String[] messageLocation = MessageFileComposerFactory.getFileComposerForMessage(someMessages)
                .createMessageFiles();
        copyMessageFilesToDest(aDestinationFolder, messageLocation);
    }

    /**
     * Envoi un fichier sur un repertoire donnee. Si la methode ne leve pas d'exception, alors le fichier a ete copie
     * sans probleme, c'est a dire que l'on peut supprimer le fichier localement etant donne que le fichier se trouve
     * sur la destination finale.
     * 
     * @param aZipFile
     * @param aDestinationFolder
     * @throws Exception
     */
    private void sendZipFile(String aZipFile, String aDestinationFolder) throws Exception {

        JadeLogger.info(this, String.format("SEDEX message %s will be copied to %s", JadeUrlUtil.hidePassword(aZipFile),
                JadeUrlUtil.hidePassword(aDestinationFolder)));

        // on fabrique de nom de fichier de destination a partir du
        // chemin de destination et du nom de fichier zip
        String fileNameOnly = JadeFilenameUtil.extractFilename(aZipFile);
        String remoteFileName = aDestinationFolder;
        // Both separators are accepted so no separator is doubled, e.g. "out" + "data_x.zip" gives
        // "out/data_x.zip".
        if (!remoteFileName.endsWith("/") && !remoteFileName.endsWith("\\")) {
            remoteFileName += "/";
        }
        remoteFileName += fileNameOnly;

        // on copie finalement
        JadeFsFacade.copyFile(aZipFile, remoteFileName);

        JadeLogger.info(JadeSedexMessageService.class, JadeUrlUtil.hidePassword(aZipFile) + " copied to "
                + JadeUrlUtil.hidePassword(aDestinationFolder));
    }

}
