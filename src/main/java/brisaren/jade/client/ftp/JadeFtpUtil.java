package brisaren.jade.client.ftp;

import brisaren.jade.client.util.JadeFilenameUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.JadeCodingUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPConnectionClosedException;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Classe utilitaire pour le client FTP.<br>
 * Cette classe à pour but de masquer le mode de détection de connexion au serveur FTP (connecté / déconnecté).<br>
 * Toutes les méthodes reçoivent en premier paramètre le client FTP et doivent s'assurer que la propriété isConnected()
 * de ce même client est à true, sinon lancer l'exception FTPConnectionClosedException.
 */
public final class JadeFtpUtil {

    /**
     * Sends the contents of the file {@code file} using {@code storeFileType} to the file named {@code file}.getName()
     * in the current working directory.
     * 
     * @param ftpClient
     *            le client FTP utilisé pour effectuer les traitements.
     * @param file
     *            le fichier à stocker sur le serveur.
     * @param storeFileType
     *            deux valeurs possibles: •
     *            org.apache.commons.net.ftp.FTP.ASCII_FILE_TYPE - le fichier est transmis comme étant du
     *            texte EBCDIC ou ASCII. •
     *            org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE - le fichier est transmis comme une séquence d'octets.
     * @exception FTPConnectionClosedException
     *                Levée de l'exception si la propriété isConnected() du client FTP est à false.
     * @exception IOException
     *                Levée de l'exception si une IOException survient ou si le serveur refuse le fichier.
     */
    public static void append(FTPClient ftpClient, File file, int storeFileType)
            throws FTPConnectionClosedException, IOException {
        // Arguments are checked before the connection, so a null client or file gives a
        // NullPointerException even when the client is disconnected.
        if (ftpClient == null) {
            throw new NullPointerException("FTP client is null");
        }
        if (file == null) {
            throw new NullPointerException("File is null");
        }

        // Every command below needs an open control connection. A disconnected client is reported
        // as FTPConnectionClosedException before anything is sent to the server.
        if (!ftpClient.isConnected()) {
            throw new FTPConnectionClosedException("FTP client is not connected");
        }

        InputStream in = null;

        try {
            // The transfer type is set on the client itself, so it stays in effect for later
            // transfers through the same client until it is changed again.
            ftpClient.setFileType(storeFileType);
            in = new FileInputStream(file);
            // Only the last part of the local path names the remote file. For example,
            // /tmp/out/report.txt is appended to report.txt in the current remote directory. A
            // false answer means the server refused, and its reply text becomes the exception
            // message.
            if (!ftpClient.appendFile(file.getName(), in)) {
                throw new IOException(ftpClient.getReplyString());
            }

        } finally {
            // in is still null when the local file could not be opened. A failure to close is only
            // logged, so it never hides the exception of the transfer itself.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    JadeCodingUtil.catchException(JadeFtpUtil.class, "append", e);
                }
            }
        }
    }

    /**
     * Sends the contents of the file {@code file} using {@code APPEND} command with {@code ASCII} mode into the file
     * named {@code file}.getName() in the current working directory.
     * 
     * @param ftpClient
     *            le client FTP utilisé pour effectuer les traitements.
     * @param file
     *            le fichier à stocker sur le serveur.
     * @exception FTPConnectionClosedException
     *                Levée de l'exception si la propriété isConnected() du client FTP est à false.
     * @exception IOException
     *                Levée de l'exception si une IOException survient.
     * @see JadeFtpUtil#append(FTPClient, File, int)
     */
    public static void appendAscii(FTPClient ftpClient, File file) throws FTPConnectionClosedException, IOException {
        append(ftpClient, file, FTP.ASCII_FILE_TYPE);
    }

    /**
     * Sends the contents of the file {@code file} using {@code APPEND} command with {@code BINARY} mode to the file
     * named {@code file}.getName() in the current working directory.
     * 
     * @param ftpClient
     *            le client FTP utilisé pour effectuer les traitements.
     * @param file
     *            le fichier à stocker sur le serveur.
     * @exception FTPConnectionClosedException
     *                Levée de l'exception si la propriété isConnected() du client FTP est à false.
     * @exception IOException
     *                Levée de l'exception si une IOException survient.
     * @see JadeFtpUtil#append(FTPClient, File, int)
     */
    public static void appendBinary(FTPClient ftpClient, File file) throws FTPConnectionClosedException, IOException {
        append(ftpClient, file, FTP.BINARY_FILE_TYPE);
    }

    /**
     * Change to the parent directory of the current working directory.
     * 
     * @param ftpClient
     *            le client FTP utilisé pour effectuer les traitements.
     * @return true si le traitement c'est déroulé sans anomalie.
     * @exception FTPConnectionClosedException
     *                Levée de l'exception si la propriété isConnected() du client FTP est à false.
     * @exception IOException
     *                Levée de l'exception si une IOException survient.
     */
    public static boolean changeToParentDirectory(FTPClient ftpClient) throws FTPConnectionClosedException, IOException {
        if (ftpClient == null) {
            throw new NullPointerException("FTP client is null");
        }

        if (!ftpClient.isConnected()) {
            throw new FTPConnectionClosedException("FTP client is not connected");
        }

        // A refusal by the server comes back as false, not as an exception.
        return ftpClient.changeToParentDirectory();
    }

    /**
     * Change the current working directory to the specified directory.
     * 
     * @param ftpClient
     *            le client FTP utilisé pour effectuer les traitements.
     * @param newWorkingDirectory
     *            le nom du répertoire qui doit devenir le nouveau répertoire de travail.
     * @return true si le traitement c'est déroulé sans anomalie.
     * @exception FTPConnectionClosedException
     *                Levée de l'exception si la propriété isConnected() du client FTP est à false.
     * @exception IOException
     *                Levée de l'exception si une IOException survient.
     */
    public static boolean changeWorkingDirectory(FTPClient ftpClient, String newWorkingDirectory)
            throws FTPConnectionClosedException, IOException {
        if (ftpClient == null) {
            throw new NullPointerException("FTP client is null");
        }
        if (newWorkingDirectory == null) {
            throw new NullPointerException("New working directory is null");
        }

        if (!ftpClient.isConnected()) {
            throw new FTPConnectionClosedException("FTP client is not connected");
        }

        // The server resolves relative names against the current working directory. False means
        // the server refused the change.
        return ftpClient.changeWorkingDirectory(newWorkingDirectory);
    }

    /**
     * Connects to the specified server and then logs in as the specified user. If the connection or the login fails,
     * the client is disconnected.
     * 
     * @param ftpClient
     *            le client FTP utilisé pour effectuer les traitements.
     * @param host
     *            le nom du serveur FTP.
     * @param port
     *            le port pour la connection avec le serveur FTP. Si 0: {@code org.apache.commons.net.ftp.FTP}
     *            .DEFAULT_PORT.
     * @param userName
     *            l'utilisateur utilisé pour la connexion avec le serveur FTP.
     * @param password
     *            le mot de passe de l'utilisateur pour la connexion avec le serveur FTP.
     * @exception SocketException
     *                Levée de l'exception si la connexion au serveur FTP échoue ou est refusée.
     * @exception IOException
     *                Levée de l'exception si une IOException survient.
     */
    public static void connectAndLogin(FTPClient ftpClient, String host, int port, String userName, String password)
            throws SocketException, IOException {
        if (ftpClient == null) {
            throw new NullPointerException("FTP client is null");
        }
        if (host == null) {
            throw new NullPointerException("FTP host name is null");
        } else if (port == 0) {
            port = FTP.DEFAULT_PORT;
        }

        if (userName == null) {
            throw new NullPointerException("User name is null");
        }
        if (password == null) {
            throw new NullPointerException("Password is null");
        }

        try {
            try {
                // A connect that succeeds at socket level can still be refused in the server's
                // greeting, hence the reply code check.
                ftpClient.connect(host, port);
                int reply = ftpClient.getReplyCode();
                if (!FTPReply.isPositiveCompletion(reply)) {
                    // FTPConnectionClosedException is an IOException, so the catch below turns
                    // this refusal into a SocketException too. Callers see every connection
                    // failure as SocketException.
                    throw new FTPConnectionClosedException("FTP server refused connection (" + ftpClient.getReplyString() + ")");
                }
            } catch (IOException e) {
                // Only the toString of the original exception survives, as the message. The
                // original is not attached as cause.
                throw new SocketException(e.toString());
            }

            if (!ftpClient.login(userName, password)) {
                throw new IOException(ftpClient.getReplyString());
            }
        } catch (SocketException e) {
            // Once the call has thrown, the open connection is closed before rethrowing, so the
            // caller is not left holding a connected client. A failing disconnect is only logged,
            // so the original exception is the one thrown.
            if (ftpClient.isConnected()) {
                try {
                    ftpClient.disconnect();
                } catch (IOException ioe) {
                    JadeCodingUtil.catchException(JadeFtpUtil.class, "connectAndLogin", ioe);
                }
            }
            throw e;
        } catch (IOException e) {
            // Same cleanup for other I/O errors, such as those thrown by login. SocketException is
            // caught first because it is itself an IOException.
            if (ftpClient.isConnected()) {
                try {
                    ftpClient.disconnect();
                } catch (IOException ioe) {
                    JadeCodingUtil.catchException(JadeFtpUtil.class, "connectAndLogin", ioe);
                }
            }
            throw e;
        }
    }

    /**
     * Deletes pathname on the server after the same null and connection checks as the other
     * methods. No result is returned to the caller.
     */
    public static void deleteFile(FTPClient ftpClient, String pathname) throws FTPConnectionClosedException,
            IOException {
        if (ftpClient == null) {
            throw new NullPointerException("FTP client is null");
        }
        if (pathname == null) {
            throw new NullPointerException("File name is null");
        }

        if (!ftpClient.isConnected()) {
            throw new FTPConnectionClosedException("FTP client is not connected");
        }

        ftpClient.deleteFile(pathname);
    }

    /**
     * Retrieve {@code remoteFileName} from the FTP server into the file specified by {@code localPath} using the given
     * {@code fileType}.<br>
     * <code>${localPath}/${localFileName}</code>
     * 
     * @param ftpClient
     *            le client FTP utilisé pour effectuer les traitements.
     * @param remoteFileName
     *            le nom du fichier à rapatrier depuis le serveur distant (nom et chemin courant).
     * @param localPath
     *            le chemin pour le fichier local. Null est autorisé, le fichier local sera alors créé sur le même
     *            chemin que l'application.
     * @param localFileName
     *            le nom du fichier local qui va recevoir le fichier distant.<br>
     *            Si null ou vide on tente d'utilisé le nom du fichier distant.
     * @param fileType
     *            deux valeurs possibles: <li>org.apache.commons.net.ftp.FTP.ASCII_FILE_TYPE, le fichier sera copier en
     *            mode ASCII; <li>org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE, le fichier sera copier en mode
     *            BINAIRE.
     * @return le fichier local qui a reçu le contenu du fichier distant.
     * @exception FTPConnectionClosedException
     *                Levée de l'exception si la propriété isConnected() du client FTP est à false.
     * @exception IOException
     *                Levée de l'exception si une IOException survient ou si le serveur refuse le fichier.
     */
    public static File get(FTPClient ftpClient, String remoteFileName, String localPath, String localFileName,
            int fileType) throws FTPConnectionClosedException, IOException {
        if (ftpClient == null) {
            throw new NullPointerException("FTP client is null");
        }
        // Blank as well as null remote names are rejected, both with NullPointerException.
        if (JadeStringUtil.isBlank(remoteFileName)) {
            throw new NullPointerException("Remote file name is empty or null");
        }
        if (localPath == null) {
            localPath = "";
        }
        // Without a local name, the remote name is reused as given, directories included. For
        // example, remote in/data.txt with local path out gives normalizePathRoot("out") +
        // "in/data.txt".
        if (JadeStringUtil.isBlank(localFileName)) {
            localFileName = remoteFileName;
        }

        if (!ftpClient.isConnected()) {
            throw new FTPConnectionClosedException("FTP client is not connected");
        }

        OutputStream out = null;

        try {
            // As in put, the type stays set on the client after this call.
            ftpClient.setFileType(fileType);
            // Plain concatenation: nothing is inserted between the normalized path and the file
            // name.
            String fullLocalFileName = JadeFilenameUtil.normalizePathRoot(localPath) + localFileName;
            // An existing local file is replaced, not extended. A false answer means the server
            // refused the transfer, and its reply text becomes the exception message.
            out = new FileOutputStream(fullLocalFileName);
            if (!ftpClient.retrieveFile(remoteFileName, out)) {
                throw new IOException(ftpClient.getReplyString());
            }

            return new File(fullLocalFileName);

        } finally {
            // out is null when the local file could not be opened. Close errors are only logged.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    JadeCodingUtil.catchException(JadeFtpUtil.class, "get", e);
                }
            }
        }
    }

    /**
     * Retrieve {@code remoteFileName} from the FTP server into the file specified by {@code localPath} using
     * {@code FileType.ASCII}.
     * 
     * @param ftpClient
     *            le client FTP utilisé pour effectuer les traitements.
     * @param remoteFileName
     *            le nom du fichier à rapatrier depuis le serveur distant (nom et chemin courant).
     * @param localPath
     *            le chemin pour le fichier local. Null est autorisé, le fichier local sera alors créé sur le même
     *            chemin que l'application.
     * @see JadeFtpUtil#get(FTPClient, String, String, String, int)
     */
    public static File getAscii(FTPClient ftpClient, String remoteFileName, String localPath)
            throws FTPConnectionClosedException, IOException {
        // A null local file name makes get reuse the remote name.
        return get(ftpClient, remoteFileName, localPath, null, FTP.ASCII_FILE_TYPE);
    }

    /**
     * Retrieve {@code remoteFileName} from the FTP server into the file specified by {@code localPath} using
     * {@code FileType.BINARY}.
     * 
     * @param ftpClient
     *            le client FTP utilisé pour effectuer les traitements.
     * @param remoteFileName
     *            le nom du fichier à rapatrier depuis le serveur distant (nom et chemin courant).
     * @param localPath
     *            le chemin pour le fichier local. Null est autorisé, le fichier local sera alors créé sur le même
     *            chemin que l'application.
     * @see JadeFtpUtil#get(FTPClient, String, String, String, int)
     */
    public static File getBinary(FTPClient ftpClient, String remoteFileName, String localPath)
            throws FTPConnectionClosedException, IOException {
        return get(ftpClient, remoteFileName, localPath, null, FTP.BINARY_FILE_TYPE);

    }

    /**
     * @return une chaîne identifiant le type de serveur FTP.
     * @param ftpClient
     *            le client FTP utilisé pour effectuer les traitements.
     * @exception FTPConnectionClosedException
     *                Levée de l'exception si la propriété isConnected() du client FTP est à false.
     * @exception IOException
     *                Levée de l'exception si une IOException survient.
     */
    public static String getServerSystemName(FTPClient ftpClient) throws FTPConnectionClosedException, IOException {
        if (ftpClient == null) {
            throw new NullPointerException("FTP client is null");
        }

        if (!ftpClient.isConnected()) {
            throw new FTPConnectionClosedException("FTP client is not connected");
        }

        return ftpClient.getSystemName();
    }

    /**
     * Lists the names in the current working directory. The result from the client is passed on
     * unchanged.
     */
    public static String[] listNames(FTPClient ftpClient) throws FTPConnectionClosedException, IOException {
        if (ftpClient == null) {
            throw new NullPointerException("FTP client is null");
        }

        if (!ftpClient.isConnected()) {
            throw new FTPConnectionClosedException("FTP client is not connected");
        }

        return ftpClient.listNames();
    }

    /**
     * Same listing for pathname, which the server resolves. A null pathname is rejected.
     */
    public static String[] listNames(FTPClient ftpClient, String pathname) throws FTPConnectionClosedException,
            IOException {
        if (ftpClient == null) {
            throw new NullPointerException("FTP client is null");
        }

        if (pathname == null) {
            throw new NullPointerException("New working directory is null");
        }

        if (!ftpClient.isConnected()) {
            throw new FTPConnectionClosedException("FTP client is not connected");
        }

        return ftpClient.listNames(pathname);
    }

    /**
     * Logs out, then disconnects from the current connected server.
     * 
     * @param ftpClient
     *            le client FTP utilisé pour effectuer les traitements.
     */
    public static void logoutAndDisconnect(FTPClient ftpClient) {
        if (ftpClient == null) {
            throw new NullPointerException("FTP client is null");
        }

        // A client that is not connected is left as is, so this may be called again, or after a
        // failed connectAndLogin, without error.
        if (!ftpClient.isConnected()) {
            return;
        }

        try {
            // A logout failure is only logged and disconnect is still attempted. Apart from the
            // null check, nothing is thrown from this method.
            ftpClient.logout();
        } catch (IOException e) {
            JadeCodingUtil.catchException(JadeFtpUtil.class, "logoutAndDisconnect", e);
        }

        try {
            ftpClient.disconnect();
        } catch (IOException e) {
            JadeCodingUtil.catchException(JadeFtpUtil.class, "logoutAndDisconnect", e);
        }
    }

    /**
     * Creates a new subdirectory on the server.
     * 
     * @param ftpClient
     *            le client FTP utilisé pour effectuer les traitements.
     * @param pathname
     *            le nom du répertoire qui doit être crée sur le serveur (chemin compris).
     * @return true si le traitement c'est déroulé sans anomalie.
     * @exception FTPConnectionClosedException
     *                Levée de l'exception si la propriété isConnected() du client FTP est à false.
     * @exception IOException
     *                Levée de l'exception si une IOException survient.
     */
    public static boolean makeDirectory(FTPClient ftpClient, String pathname) throws FTPConnectionClosedException,
            IOException {
        if (ftpClient == null) {
            throw new NullPointerException("FTP client is null");
        }
        if (pathname == null) {
            throw new NullPointerException("New working directory is null");
        }

        if (!ftpClient.isConnected()) {
            throw new FTPConnectionClosedException("FTP client is not connected");
        }

        return ftpClient.makeDirectory(pathname);
    }

    /**
     * Returns the pathname of the current working directory.
     * 
     * @param ftpClient
     *            le client FTP utilisé pour effectuer les traitements.
     * @return le répertoire courant ou <code>null</code> en cas d'erreur.
     * @exception FTPConnectionClosedException
     *                Levée de l'exception si la propriété isConnected() du client FTP est à false.
     * @exception IOException
     *                Levée de l'exception si une IOException survient.
     */
    public static String printWorkingDirectory(FTPClient ftpClient) throws FTPConnectionClosedException, IOException {
        if (ftpClient == null) {
            throw new NullPointerException("FTP client is null");
        }

        if (!ftpClient.isConnected()) {
            throw new FTPConnectionClosedException("FTP client is not connected");
        }

        return ftpClient.printWorkingDirectory();
    }

    /**
     * Sends the contents of the file {@code file} using {@code storeFileType} to the file named {@code file}.getName()
     * in the current working directory.
     * 
     * @param ftpClient
     *            le client FTP utilisé pour effectuer les traitements.
     * @param file
     *            le fichier à stocker sur le serveur.
     * @param storeFileType
     *            deux valeurs possibles: •
     *            org.apache.commons.net.ftp.FTP.ASCII_FILE_TYPE - le fichier est transmis comme étant du
     *            texte EBCDIC ou ASCII. •
     *            org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE - le fichier est transmis comme une séquence d'octets.
     * @exception FTPConnectionClosedException
     *                Levée de l'exception si la propriété isConnected() du client FTP est à false.
     * @exception IOException
     *                Levée de l'exception si une IOException survient ou si le serveur refuse le fichier.
     */
    public static void put(FTPClient ftpClient, File file, int storeFileType) throws FTPConnectionClosedException,
            IOException {
        if (ftpClient == null) {
            throw new NullPointerException("FTP client is null");
        }
        if (file == null) {
            throw new NullPointerException("File is null");
        }

        if (!ftpClient.isConnected()) {
            throw new FTPConnectionClosedException("FTP client is not connected");
        }

        InputStream in = null;

        try {
            ftpClient.setFileType(storeFileType);
            in = new FileInputStream(file);
            // storeFile creates or replaces the remote file named after the last part of the local
            // path. False means the server refused it, and its reply becomes the message.
            if (!ftpClient.storeFile(file.getName(), in)) {
                throw new IOException(ftpClient.getReplyString());
            }

        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    JadeCodingUtil.catchException(JadeFtpUtil.class, "put", e);
                }
            }
        }
    }

    /**
     * Sends the contents of the file {@code file} using {@code STOR} command with {@code ASCII} mode into the file
     * named {@code file}.getName() in the current working directory.
     * 
     * @param ftpClient
     *            le client FTP utilisé pour effectuer les traitements.
     * @param file
     *            le fichier à stocker sur le serveur.
     * @exception FTPConnectionClosedException
     *                Levée de l'exception si la propriété isConnected() du client FTP est à false.
     * @exception IOException
     *                Levée de l'exception si une IOException survient.
     * @see JadeFtpUtil#put(FTPClient, File, int)
     */
    public static void putAscii(FTPClient ftpClient, File file) throws FTPConnectionClosedException, IOException {
        put(ftpClient, file, FTP.ASCII_FILE_TYPE);
    }

    /**
     * Sends the contents of the file {@code file} using {@code STOR} command with {@code BINARY} mode into the file
     * named {@code file}.getName() in the current working directory.
     * 
     * @param ftpClient
     *            le client FTP utilisé pour effectuer les traitements.
     * @param file
     *            le fichier à stocker sur le serveur.
     * @exception FTPConnectionClosedException
     *                Levée de l'exception si la propriété isConnected() du client FTP est à false.
     * @exception IOException
     *                Levée de l'exception si une IOException survient.
     * @see JadeFtpUtil#put(FTPClient, File, int)
     */
    public static void putBinary(FTPClient ftpClient, File file) throws FTPConnectionClosedException, IOException {
        put(ftpClient, file, FTP.BINARY_FILE_TYPE);
    }

    /**
     * Removes a directory on the server.
     * 
     * @param ftpClient
     *            le client FTP utilisé pour effectuer les traitements.
     * @param pathname
     *            le nom du répertoire que doit être supprimé sur le serveur (nom et chemin).
     * @return true si le traitement c'est déroulé sans anomalie.
     * @exception FTPConnectionClosedException
     *                Levée de l'exception si la propriété isConnected() du client FTP est à false.
     * @exception IOException
     *                Levée de l'exception si une IOException survient.
     */
    public static boolean removeDirectory(FTPClient ftpClient, String pathname) throws FTPConnectionClosedException,
            IOException {
        if (ftpClient == null) {
            throw new NullPointerException("FTP client is null");
        }
        if (pathname == null) {
            throw new NullPointerException("New working directory is null");
        }

        if (!ftpClient.isConnected()) {
            throw new FTPConnectionClosedException("FTP client is not connected");
        }

        return ftpClient.removeDirectory(pathname);
    }

    /**
     * Renames oldFileName to newFileName on the server. Both names are required, and false means
     * the server refused.
     */
    public static boolean renameFile(FTPClient ftpClient, String oldFileName, String newFileName)
            throws FTPConnectionClosedException, IOException {
        if (ftpClient == null) {
            throw new NullPointerException("FTP client is null");
        }
        if (oldFileName == null) {
            throw new NullPointerException("File name is null");
        }
        if (newFileName == null) {
            throw new NullPointerException("New file name is null");
        }

        if (!ftpClient.isConnected()) {
            throw new FTPConnectionClosedException("FTP client is not connected");
        }

        return ftpClient.rename(oldFileName, newFileName);
    }

    /**
     * Cette classe utilitaire ne doit pas être instanciable.
     */
    private JadeFtpUtil() {
        // je ne dois pas être instanciée
    }
}
