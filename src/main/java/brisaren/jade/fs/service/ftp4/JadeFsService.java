/*
 * Implements the jade file-system operations over FTP through the ftp4che library, as a single
 * shared instance: existence checks, attributes, folder listing, folder creation, delete, rename,
 * read, write and append. Every operation borrows an FTPConnection from a per-host pool keyed by
 * url.getRoot(). getConnectionForUrl either reuses a pooled connection reset to '/' or opens a new
 * one, and freeConnection hands it back in a finally block. Library and I/O failures are caught in
 * each operation and retried by recursion with a decreasing counter; retry disconnects the failed
 * connection, and the caller then drops it instead of pooling it. Reads download into a local file
 * under the persistence directory, while writes upload to a '.part' name that is then renamed into
 * place.
 */
package brisaren.jade.fs.service.ftp4;

import brisaren.jade.client.util.JadeDateUtil;
import brisaren.jade.client.util.JadeFilenameUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.fs.service.JadeFsAbstractService;
import brisaren.jade.fs.service.JadeFsServer;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.url.JadeUrl;
import brisaren.jade.url.JadeUrlMalformedException;
import brisaren.jade.url.JadeUrlUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ftp4che.FTPConnection;
import org.ftp4che.FTPConnectionFactory;
import org.ftp4che.exception.ConfigurationException;
import org.ftp4che.exception.FtpFileNotFoundException;
import org.ftp4che.exception.FtpIOException;
import org.ftp4che.exception.FtpWorkflowException;
import org.ftp4che.exception.NotConnectedException;
import org.ftp4che.util.ftpfile.FTPFile;
import org.w3c.dom.Node;

/**
 * @see org.ftp4che Cette implémentation utilise la librairie ftp4che. Ce service permet d'effectuer différentes
 *      commandes FTP sur un URL (un fichier). Il gère notamment un pool de connection pour un host.
 */
public final class JadeFsService extends JadeFsAbstractService {

    /**
     * Return the singleton instance of the jade file system service.
     */
    public static JadeFsService getInstance() {
        // The static block below assigns this field when the class is initialised, so callers get
        // the same instance every time and never a null.
        return JadeFsService.singleton;
    }

    /**
     * Used as user, account and password in getConnectionForUrl when the URL gives a blank user or
     * a blank password.
     */
    private static final String ANONYMOUS = "anonymous";

    /**
     * Size in bytes of the copy buffer appendFile uses. Each read moves at most 32768 bytes from
     * the local file into the downloaded copy.
     */
    private static final int BUFFER_SIZE = 32768;

    /**
     * Passed to FTPConnectionFactory for every new connection. getConnectionForUrl then sets the
     * passive mode again from the URL scheme, so the scheme has the final say.
     */
    private static final boolean DEFAULT_PASV_MODE = true;

    /**
     * Used by getConnectionForUrl when url.getPort() returns 0.
     */
    private static final int DEFAULT_PORT = 21;

    /**
     * Number of retry &quot;RETRY_COUNT&quot;
     */
    private static final int RETRY_COUNT = 3;

    /**
     * Static initialisers run in the order they appear in the class. This null is therefore
     * replaced by the static block below before getInstance can run.
     */
    private static JadeFsService singleton = null;

    /**
     * Appended to the target name in writeFile. A write to data.csv first uploads data.csv.part
     * and renames it to data.csv only after the upload has finished.
     */
    private static final String TEMP_EXTENSION = ".part";

    /**
     * Timeout in milliseconds that getConnectionForUrl hands to FTPConnectionFactory for each new
     * connection.
     */
    private static final int TIMEOUT_MS = 30000; // 30 seconds

    /**
     * Pause in milliseconds that retry takes when the connection is not already disconnected.
     * WAIT_SECONDS is a compile-time constant, so it is already 2 here even though it is declared
     * below, which gives 2 * 1000 = 2000 ms.
     */
    private static final long WAIT_MILLIS = JadeFsService.WAIT_SECONDS * 1000;

    // Wait seconds after a run time IO error (ex: "Connection may be in use...")
    private static final long WAIT_SECONDS = 2;

    static {
        // Runs once at class initialisation. The constructor is private, so this is the only
        // instance that can exist.
        JadeFsService.singleton = new JadeFsService();
    }

    /**
     * Constructor.
     */
    private JadeFsService() {
        // Nothing beyond the base class is set up here; the connection pool field is initialised
        // together with the object.
        super();
    }

    /**
     * @see brisaren.jade.fs.service.JadeFsAbstractService#appendFile(JadeUrl, JadeUrl)
     */
    @Override
    protected void appendFile(JadeUrl localUrl, JadeUrl url) throws IOException {
        // Build local tmp file
        String localTmpFile = readFile(url);
        // The remote content has just been downloaded by readFile, with that method's own retries,
        // into a local temporary file. The local data is appended to that copy, and the result
        // then replaces the remote file.
        FileInputStream input = null;
        FileOutputStream output = null;
        try {
            // Read local file's data
            input = new FileInputStream(localUrl.getUrl());
            // Append data in tmp local file
            output = new FileOutputStream(localTmpFile, true);
            // read returns -1 at end of stream, which ends the loop. With a non-empty buffer it
            // never returns 0 before the end, so no data is skipped.
            byte buffer[] = new byte[BUFFER_SIZE];
            int nb = 0;
            while ((nb = input.read(buffer)) > 0) {
                output.write(buffer, 0, nb);
            }
        } finally {
            // Both streams are closed even when the copy throws. A close error is caught here
            // rather than thrown out of the finally block, so it cannot replace an exception from
            // the copy.
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    JadeCodingUtil.catchException(this, "appendFile", e);
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (Exception e) {
                    JadeCodingUtil.catchException(this, "appendFile", e);
                }
            }
        }
        // Update remote file with new local tmp file
        JadeUrl localTmpUrl = new JadeUrl();
        // The remote file is deleted before the upload because writeFile refuses a target that
        // already exists. Between these two calls no file exists at the remote path.
        try {
            localTmpUrl.setUrl(localTmpFile);
            // Delete remote file
            delete(url);
            // Upload local tmp file to remote file
            writeFile(localTmpUrl, url);
        } catch (JadeUrlMalformedException e) {
            // A malformed temporary path is reported as an IOException that names the path with
            // any password hidden.
            throw new IOException("Bad URL: " + JadeUrlUtil.hidePassword(localTmpFile));
        }
    }

    /**
     * Method createFolder.
     * 
     * @param url
     */
    @Override
    protected boolean createFolder(JadeUrl url) throws IOException {
        // Starts the counter at RETRY_COUNT = 3, so the folder creation is tried up to four times:
        // at retry 3, 2, 1 and 0.
        return createFolder(url, RETRY_COUNT);
    }

    /**
     * Method createFolder.
     * 
     * @param url
     * @param retry
     */
    protected boolean createFolder(JadeUrl url, int retry) throws IOException {

        // Each failed attempt calls retry to wait or disconnect, then recurses with retry - 1. The
        // failure is rethrown as IOException only when the counter has reached 0.
        if (JadeFsServer.getInstance().isVerbose()) {
            JadeLogger.info(this, "Asked to create folder (" + JadeUrlUtil.hidePassword(url.toString()) + ")");
        }

        // Check if folder exists
        if (exists(url)) {
            if (JadeFsServer.getInstance().isVerbose()) {
                JadeLogger.info(this, "Folder already exists (" + JadeUrlUtil.hidePassword(url.toString()) + ")");
            }
            // An existing folder is not an error; false tells the caller that nothing was created.
            // exists runs its own retries on its own pooled connection before this method takes
            // one.
            return false;
        }
        FTPConnection connection = null;
        try {
            // Get connection
            connection = getConnectionForUrl(url);
            if (JadeFsServer.getInstance().isVerbose()) {
                JadeLogger.info(this, "Make directory (" + JadeUrlUtil.hidePassword(url.toString()) + ")...");
            }
            // Locking on the connection object keeps one command at a time on it. This lock is
            // taken around every server command in this class.
            synchronized (connection) {
                connection.makeDirectory(url.getFullPath());
            }
            if (JadeFsServer.getInstance().isVerbose()) {
                JadeLogger.info(this, "Directory created (" + JadeUrlUtil.hidePassword(url.toString()) + ")");
            }
            return true;
        } catch (IOException e) {
            if (retry > 0) {
                // retry has already disconnected this connection unless it was down already.
                // Setting it to null keeps the finally block from putting it back in the pool, and
                // the next attempt takes a pooled or fresh connection. The recursive call finishes
                // before this frame's finally block runs.
                retry(e, connection, url, retry);
                connection = null;
                retry--;
                return createFolder(url, retry);
            } else {
                // No attempts remain. The message keeps the library exception's text and hides the
                // URL's password.
                throw new IOException("Failed to create folder (" + e.toString() + "): "
                        + JadeUrlUtil.hidePassword(url.toString()));
            }
        } catch (FtpWorkflowException e) {
            // Library workflow exceptions get the same retry handling as IOException.
            if (retry > 0) {
                retry(e, connection, url, retry);
                connection = null;
                retry--;
                return createFolder(url, retry);
            } else {
                throw new IOException("Failed to create folder (" + e.toString() + "): "
                        + JadeUrlUtil.hidePassword(url.toString()));
            }
        } catch (FtpIOException e) {
            // Library I/O exceptions are retried the same way as well.
            if (retry > 0) {
                retry(e, connection, url, retry);
                connection = null;
                retry--;
                return createFolder(url, retry);
            } else {
                throw new IOException("Failed to create folder (" + e.toString() + "): "
                        + JadeUrlUtil.hidePassword(url.toString()));
            }
        } finally {
            // Reached after success and after failure alike. When a retry has been handled,
            // connection is null here and is not pooled again.
            if (connection != null) {
                freeConnection(url, connection);
            }
        }
    }

    /**
     * Method delete.
     * 
     * @param url
     */
    @Override
    protected boolean delete(JadeUrl url) throws IOException {
        // Starts the counter at RETRY_COUNT = 3, giving up to four delete attempts.
        return delete(url, RETRY_COUNT);

    }

    protected boolean delete(JadeUrl url, int retry) throws IOException {

        // Returns false when the path does not exist, and true after removing a directory or
        // deleting a file. Failures are retried as in createFolder.
        if (JadeFsServer.getInstance().isVerbose()) {
            JadeLogger.info(this, "Asked to delete file (" + JadeUrlUtil.hidePassword(url.toString()) + ")");
        }

        // Check if file exists
        if (!exists(url)) {
            if (JadeFsServer.getInstance().isVerbose()) {
                JadeLogger.info(this, "File does not exist (" + JadeUrlUtil.hidePassword(url.toString()) + ")");
            }
            return false;
        }
        // isFolder goes through getAttributes, which calls exists and then borrows a connection of
        // its own. It runs while this method already holds one, so the pool may have to open a
        // second connection to the same host.
        FTPConnection connection = null;
        try {
            // Get connection
            connection = getConnectionForUrl(url);
            // Is folder
            if (isFolder(url)) {
                if (JadeFsServer.getInstance().isVerbose()) {
                    JadeLogger.info(this, "Remove directory (" + JadeUrlUtil.hidePassword(url.toString()) + ")...");
                }
                // Directories are removed by their full path string.
                synchronized (connection) {
                    connection.removeDirectory(url.getFullPath());
                }
                if (JadeFsServer.getInstance().isVerbose()) {
                    JadeLogger.info(this, "Directory removed (" + JadeUrlUtil.hidePassword(url.toString()) + ")");
                }
                return true;
            }
            // Create FTP file
            FTPFile file = new FTPFile(url.getPath(), url.getFile());
            // Delete file
            if (JadeFsServer.getInstance().isVerbose()) {
                JadeLogger.info(this, "Delete file (" + JadeUrlUtil.hidePassword(url.toString()) + ")...");
            }
            // Files are addressed as an FTPFile built from the URL's parent path and file name,
            // not from getFullPath as directories are.
            synchronized (connection) {
                connection.deleteFile(file);
            }
            if (JadeFsServer.getInstance().isVerbose()) {
                JadeLogger.info(this, "File deleted (" + JadeUrlUtil.hidePassword(url.toString()) + ")");
            }
            return true;
        } catch (IOException e) {
            if (retry > 0) {
                retry(e, connection, url, retry);
                connection = null;
                retry--;
                return delete(url, retry);
            } else {
                throw new IOException("Failed to delete (" + e.toString() + "): "
                        + JadeUrlUtil.hidePassword(url.toString()));
            }
        } catch (FtpWorkflowException e) {
            if (retry > 0) {
                retry(e, connection, url, retry);
                connection = null;
                retry--;
                return delete(url, retry);
            } else {
                throw new IOException("Failed to delete (" + e.toString() + "): "
                        + JadeUrlUtil.hidePassword(url.toString()));
            }
        } catch (FtpIOException e) {
            if (retry > 0) {
                retry(e, connection, url, retry);
                connection = null;
                retry--;
                return delete(url, retry);
            } else {
                throw new IOException("Failed to delete (" + e.toString() + "): "
                        + JadeUrlUtil.hidePassword(url.toString()));
            }
        } finally {
            if (connection != null) {
                freeConnection(url, connection);
            }
        }
    }

    /**
     * @see brisaren.jade.fs.service.JadeFsAbstractService#exists(JadeUrl)
     */
    @Override
    protected boolean exists(JadeUrl url) throws IOException {
        // Starts the counter at RETRY_COUNT = 3.
        return exists(url, RETRY_COUNT);
    }

    protected boolean exists(JadeUrl url, int retry) throws IOException {

        if (JadeFsServer.getInstance().isVerbose()) {
            JadeLogger.info(this, "Asked to check if exists (" + JadeUrlUtil.hidePassword(url.toString()) + ")");
        }

        FTPConnection connection = null;

        try {
            // Remove end '/'
            url.setUrl(JadeFilenameUtil.removeLastPathSeparator(url.getUrl()));
            // Get connection
            connection = getConnectionForUrl(url);
            // A blank full path means the host root, which always counts as existing. The
            // connection taken above still goes back to the pool in the finally block.
            if (JadeStringUtil.isBlank(url.getFullPath())) {
                if (JadeFsServer.getInstance().isVerbose()) {
                    JadeLogger.info(this, "Root directory exists :" + JadeUrlUtil.hidePassword(url.toString()));
                }
                return true;
            }
            // Get directory's listing: is folder
            final List<FTPFile> files;
            // A listing with entries means the path exists. An empty or null listing is not proof,
            // so the code then tries to enter the path as a directory. Either call raising
            // FtpFileNotFoundException makes the result false.
            try {
                synchronized (connection) {
                    // Get directory's listing
                    if (JadeFsServer.getInstance().isVerbose()) {
                        JadeLogger.info(this,
                                "Get directory listing of (" + JadeUrlUtil.hidePassword(url.toString()) + ")...");
                    }
                    files = connection.getDirectoryListing(url.getFullPath());
                    if (JadeFsServer.getInstance().isVerbose()) {
                        JadeLogger.info(this, "Directory listing of (" + JadeUrlUtil.hidePassword(url.toString())
                                + ") obtained: " + (files == null ? "null" : files.size() + " files"));
                    }
                    // Example: an empty folder /dir lists no entries, but changeDirectory("/dir")
                    // succeeds, so the method still returns true.
                    if ((files == null) || (files.size() == 0)) {
                        // Directory change dir
                        if (JadeFsServer.getInstance().isVerbose()) {
                            JadeLogger.info(this, "Change directory to: " + JadeUrlUtil.hidePassword(url.toString()));
                        }
                        connection.changeDirectory(url.getFullPath());
                        if (JadeFsServer.getInstance().isVerbose()) {
                            JadeLogger.info(this,
                                    "Directory changed successfully to: " + JadeUrlUtil.hidePassword(url.toString()));
                        }
                        // Going back to '/' leaves the connection at the root before it is pooled,
                        // so later relative commands do not resolve against the folder just
                        // entered.
                        connection.changeDirectory("/");
                        if (JadeFsServer.getInstance().isVerbose()) {
                            JadeLogger.info(this, "Current path is /");
                        }
                    }
                    // Returns true
                    return true;
                }
            } catch (FtpFileNotFoundException ex) {
                // Not-found is an answer, not a failure. It returns false without using any retry.
                if (JadeFsServer.getInstance().isVerbose()) {
                    JadeLogger.info(this, "File not found:" + JadeUrlUtil.hidePassword(url.toString()));
                }
                return false;
            }
        } catch (IOException e) {
            // Connection and transfer errors go through retry and a new attempt on a fresh
            // connection.
            if (retry > 0) {
                retry(e, connection, url, retry);
                connection = null;
                retry--;
                return exists(url, retry);
            } else {
                throw new IOException("Failed to check if exists (" + e.toString() + "): "
                        + JadeUrlUtil.hidePassword(url.toString()));
            }
        } catch (JadeUrlMalformedException e) {
            // A malformed URL is not retried, because a new attempt would parse the same string
            // again.
            throw new IOException("Failed to check if exists (" + e.toString() + "): "
                    + JadeUrlUtil.hidePassword(url.toString()));
        } catch (FtpWorkflowException e) {
            if (retry > 0) {
                retry(e, connection, url, retry);
                connection = null;
                retry--;
                return exists(url, retry);
            } else {
                throw new IOException("Failed to check if exists (" + e.toString() + "): "
                        + JadeUrlUtil.hidePassword(url.toString()));
            }
        } catch (FtpIOException e) {
            if (retry > 0) {
                retry(e, connection, url, retry);
                connection = null;
                retry--;
                return exists(url, retry);
            } else {
                throw new IOException("Failed to check if exists (" + e.toString() + "): "
                        + JadeUrlUtil.hidePassword(url.toString()));
            }
        } finally {
            // A connection that did not go through retry is returned to its host's pool.
            if (connection != null) {
                freeConnection(url, connection);
            }
        }
    }

    /**
     * Method freeConnection.
     * 
     * @param url
     * @param connection
     */
    protected void freeConnection(JadeUrl url, FTPConnection connection) {
        // Get host's connection pool
        List<FTPConnection> connections = null;
        // The per-host list is created here if it is missing, so a connection can be returned even
        // for a root that has no list yet. The map lock is released before the list lock is taken,
        // so the two locks are never held at the same time.
        synchronized (connectionPool) {
            connections = connectionPool.get(url.getRoot());
            if (connections == null) {
                connections = new LinkedList<FTPConnection>();
                connectionPool.put(url.getRoot(), connections);
            }
        }
        // Free connection
        synchronized (connections) {
            // Connections are added at the end and getConnectionForUrl takes index 0, so idle
            // connections are reused first-in, first-out.
            connections.add(connection);
        }

        if (JadeFsServer.getInstance().isVerbose()) {
            JadeLogger.info(this, "Connection (" + url.getSafeRoot() + ") released to pool: " + connection);
        }

    }

    /**
     * Method getAttribute.
     * 
     * @param url
     * @param name
     */
    @Override
    protected String getAttribute(JadeUrl url, String name) throws IOException {
        // Starts the counter at RETRY_COUNT = 3; the counter is passed on to getAttributes.
        return getAttribute(url, name, RETRY_COUNT);
    }

    /**
     * Method getAttribute.
     * 
     * @param url
     * @param name
     * @param retry
     */
    protected String getAttribute(JadeUrl url, String name, int retry) throws IOException {
        // Check attribute's name
        if (JadeStringUtil.isBlank(name)) {
            // A blank name returns null without contacting the server.
            return null;
        }
        // Get attributes
        final Map<String, String> attributes = getAttributes(url, retry);
        // getAttributes fills only 'last.modified.time', 'size' and 'is.directory'. Any other
        // name, or a path for which both the listing and the directory change found nothing, gives
        // null.
        return attributes.get(name);
    }

    /**
     * @see brisaren.jade.fs.service.JadeFsAbstractService#getAttributes(JadeUrl)
     */
    @Override
    protected Map<String, String> getAttributes(JadeUrl url) throws IOException {
        // Starts the counter at RETRY_COUNT = 3.
        return getAttributes(url, RETRY_COUNT);
    }

    protected Map<String, String> getAttributes(JadeUrl url, int retry) throws IOException {

        if (JadeFsServer.getInstance().isVerbose()) {
            JadeLogger.info(this, "Asked to get attributes (" + JadeUrlUtil.hidePassword(url.toString()) + ")");
        }

        FTPConnection connection = null;
        // The URL loses any trailing '/' in place, as in exists. Existence is then checked by the
        // URL string before a connection is taken.
        try {
            // Remove end '/'
            url.setUrl(JadeFilenameUtil.removeLastPathSeparator(url.getUrl()));
            // Check if file exists
            if (!exists(url.getUrl())) {
                throw new IOException("File does not exist: " + JadeUrlUtil.hidePassword(url.toString()));
            }
            // Get connection
            connection = getConnectionForUrl(url);
            // New attributes
            final Map<String, String> attributes = new HashMap<String, String>();
            // There are three possible outcomes. If a listing entry's name matches, its date, size
            // and directory flag are returned. If not, and entering the path succeeds, it is a
            // directory with size 0 and an empty time. Otherwise the map comes back empty.
            List<FTPFile> files = null;
            // Get directory's listing: is folder
            if (JadeFsServer.getInstance().isVerbose()) {
                JadeLogger.info(this, "Get directory listing of (" + JadeUrlUtil.hidePassword(url.toString()) + ")...");
            }
            try {
                synchronized (connection) {
                    // Lists the full path with '*' appended, for example '/dir/a.txt*'. This asks
                    // for entries whose names start with the path, which is why the first entry's
                    // name is then compared exactly.
                    files = connection.getDirectoryListing(url.getFullPath() + "*");
                }
            } catch (FtpFileNotFoundException ex) {
                if (JadeFsServer.getInstance().isVerbose()) {
                    JadeLogger.info(this, "File not found:" + JadeUrlUtil.hidePassword(url.toString()));
                }
                return attributes;
            }
            if (JadeFsServer.getInstance().isVerbose()) {
                JadeLogger.info(this, "Directory listing of (" + JadeUrlUtil.hidePassword(url.toString())
                        + ") obtained: " + (files == null ? "null" : files.size() + " files"));
            }
            if ((files != null) && (files.size() > 0)) {
                // Only the first entry is examined. Its name goes through a JadeUrl so that both
                // sides are compared by getFile, ignoring case: A.TXT matches a.txt.
                FTPFile file = files.get(0);
                JadeUrl fileUrl = new JadeUrl();
                fileUrl.setUrl(file.getName());
                if (fileUrl.getFile().equalsIgnoreCase(url.getFile())) {
                    // Add attributes
                    attributes.put("last.modified.time", JadeDateUtil.getFormattedDateTimeMillis(file.getDate()));
                    attributes.put("size", Long.toString(file.getSize()));
                    attributes.put("is.directory", Boolean.toString(file.isDirectory()));
                    if (JadeFsServer.getInstance().isVerbose()) {
                        JadeLogger.info(this, "Returning attributes (" + JadeUrlUtil.hidePassword(url.toString())
                                + "): isFolder=" + attributes.get("is.directory") + ", size="
                                + attributes.get("size") + ", lastModifiedTime="
                                + attributes.get("last.modified.time"));
                    }
                    return attributes;
                }
            }
            // Directory change dir
            try {
                // Reached when no entry matched, for example a directory whose listing shows its
                // contents. Entering it marks it as a folder, and the connection is put back at
                // '/' before it is pooled.
                synchronized (connection) {
                    if (JadeFsServer.getInstance().isVerbose()) {
                        JadeLogger.info(this, "Change directory to: " + JadeUrlUtil.hidePassword(url.toString()));
                    }
                    connection.changeDirectory(url.getFullPath());
                    if (JadeFsServer.getInstance().isVerbose()) {
                        JadeLogger.info(this,
                                "Directory changed successfully to: " + JadeUrlUtil.hidePassword(url.toString()));
                    }
                    connection.changeDirectory("/");
                    if (JadeFsServer.getInstance().isVerbose()) {
                        JadeLogger.info(this, "Current path is /");
                    }
                }
                // Add attributes
                attributes.put("is.directory", Boolean.TRUE.toString());
                // Folders get size 0 and an empty modified time. getSize therefore reads "0", and
                // getLastModifiedTime parses an empty string with its default of 0.
                attributes.put("size", Long.toString(0));
                attributes.put("last.modified.time", "");
            } catch (FtpFileNotFoundException ex) {
                if (JadeFsServer.getInstance().isVerbose()) {
                    JadeLogger.info(this, "Directory not found:" + JadeUrlUtil.hidePassword(url.toString()));
                }
                // Neither the listing nor the directory change found the path. The empty map
                // signals this, and getFolderChildren turns it into a "does not exist" error.
                return attributes;
            }
            // Return the attributes
            if (JadeFsServer.getInstance().isVerbose()) {
                JadeLogger.info(this, "Returning attributes (" + JadeUrlUtil.hidePassword(url.toString())
                        + "): isFolder=" + attributes.get("is.directory") + ", size="
                        + attributes.get("size") + ", lastModifiedTime="
                        + attributes.get("last.modified.time"));
            }
            return attributes;
        } catch (IOException e) {
            if (retry > 0) {
                retry(e, connection, url, retry);
                connection = null;
                retry--;
                return getAttributes(url, retry);
            } else {
                throw new IOException("Failed to get attributes (" + e.toString() + "): "
                        + JadeUrlUtil.hidePassword(url.toString()));
            }
        } catch (JadeUrlMalformedException e) {
            // A malformed URL is not retried, since the same string would be parsed again.
            throw new IOException("Failed to get attributes (" + e.toString() + "): "
                    + JadeUrlUtil.hidePassword(url.toString()));
        } catch (FtpWorkflowException e) {
            if (retry > 0) {
                retry(e, connection, url, retry);
                connection = null;
                retry--;
                return getAttributes(url, retry);
            } else {
                throw new IOException("Failed to get attributes (" + e.toString() + "): "
                        + JadeUrlUtil.hidePassword(url.toString()));
            }
        } catch (FtpIOException e) {
            if (retry > 0) {
                retry(e, connection, url, retry);
                connection = null;
                retry--;
                return getAttributes(url, retry);
            } else {
                throw new IOException("Failed to get attributes (" + e.toString() + "): "
                        + JadeUrlUtil.hidePassword(url.toString()));
            }
        } finally {
            if (connection != null) {
                freeConnection(url, connection);
            }
        }
    }

    /**
     * Method getConnectionForUrl.
     * 
     * @param url
     */
    protected FTPConnection getConnectionForUrl(JadeUrl url) throws IOException {

        // Get host's connection pool
        List<FTPConnection> connections = null;
        // The pool lock is held only for the map lookup. Taking a connection locks the host's own
        // list instead.
        synchronized (connectionPool) {
            connections = connectionPool.get(url.getRoot());
        }
        // Pooled connection
        if (connections != null) {
            FTPConnection connection;
            synchronized (connections) {
                if (connections.size() > 0) {
                    // Removing the connection from the list gives the caller sole use of it until
                    // freeConnection adds it back.
                    connection = connections.remove(0);
                    if (JadeFsServer.getInstance().isVerbose()) {
                        JadeLogger.info(this, "Connection (" + url.getSafeRoot() + ") obtained from pool: " + connection);
                    }
                    // A failed reset to '/' is rethrown as IOException. The caller's connection
                    // variable is still null then, so retry only waits 2000 ms before the next
                    // attempt.
                    try {
                        //reset directory to '/' so that commands after change path work
                        connection.changeDirectory("/");
                    } catch (FtpWorkflowException e) {
                        throw new IOException("Failed to change directory to '/' (" + e.toString() + "): "
                                + JadeUrlUtil.hidePassword(url.toString()));
                    } catch (FtpIOException e) {
                        throw new IOException("Failed to change directory to '/' (" + e.toString() + "): "
                                + JadeUrlUtil.hidePassword(url.toString()));
                    }
                    if (JadeFsServer.getInstance().isVerbose()) {
                        JadeLogger.info(this, "Current path is /");
                    }
                    return connection;
                }
            }
        }
        // New connection
        String host = url.getHostname();
        // Defaults: port 0 becomes 21. A blank user makes both user and account "anonymous", and a
        // blank password becomes "anonymous". The account is always set to the same value as the
        // user.
        int port = (url.getPort() != 0 ? url.getPort() : DEFAULT_PORT);
        String user = (!JadeStringUtil.isBlank(url.getUser()) ? url.getUser() : JadeFsService.ANONYMOUS);
        String password = (!JadeStringUtil.isBlank(url.getPassword()) ? url.getPassword() : JadeFsService.ANONYMOUS);
        String account = (!JadeStringUtil.isBlank(url.getUser()) ? url.getUser() : JadeFsService.ANONYMOUS);
        FTPConnection connection;
        try {
            // TIMEOUT_MS (30 000 ms) is passed to every new connection. All ftp4che exceptions
            // below become IOException, so the callers' IOException branch retries them.
            // "ftps:" asks the server for TLS (AUTH TLS), the other schemes run plain FTP.
            connection = FTPConnectionFactory.getInstance(host, port, user, password, account, TIMEOUT_MS,
                    url.getScheme().equalsIgnoreCase("ftps:") ? FTPConnection.AUTH_TLS_FTP_CONNECTION
                            : FTPConnection.FTP_CONNECTION, DEFAULT_PASV_MODE);

            // The scheme decides the data-connection mode, compared without regard to case.
            // "ftpa:" switches to active mode; "ftpp:" and every other scheme stay passive.
            if (url.getScheme().equalsIgnoreCase("ftpa:")) {
                connection.setPassiveMode(false);
            } else if (url.getScheme().equalsIgnoreCase("ftpp:")) {
                connection.setPassiveMode(true);
            } else {
                connection.setPassiveMode(true);
            }

            // Connect to host
            if (JadeFsServer.getInstance().isVerbose()) {
                JadeLogger.info(this, "Trying to get connection(" + host + ":" + port + " using " + user + ")...");
            }
            // The factory call has already fixed host, credentials, timeout and TLS choice;
            // connect opens the session with them.
            connection.connect();

            if (JadeFsServer.getInstance().isVerbose()) {
                JadeLogger.info(this, "New connection (" + url.getSafeRoot() + ") created: " + connection);
            }
            if (JadeFsServer.getInstance().isVerbose()) {
                JadeLogger.info(this, "Passive Mode is " + connection.isPassiveMode());
            }

            // Set Mode
            connection.setTransferType(true);
            if (JadeFsServer.getInstance().isVerbose()) {
                JadeLogger.info(this, "Type set to I");
            }

            // Set specific command for some FTP servers
            try {
                // SITE NAMEFMT 1 is a server-specific command. If a server rejects it, the
                // exception goes to JadeCodingUtil.catchException and the setup carries on, so
                // connecting does not depend on it.
                connection.sendSiteCommand("NAMEFMT 1");
                if (JadeFsServer.getInstance().isVerbose()) {
                    JadeLogger.info(this, "Naming format set to 1");
                }
            } catch (Exception e) {
                JadeCodingUtil.catchException(this, "_getConnectionForUrl()", e);
            }

            // Home directory
            connection.changeDirectory("/");
            // A new connection is placed at '/' just like a pooled one, so every caller starts
            // from the root whichever way the connection was obtained.
            if (JadeFsServer.getInstance().isVerbose()) {
                JadeLogger.info(this, "Current path is /");
            }
        } catch (ConfigurationException e) {
            throw new IOException("Failed to get connection (" + e.toString() + "): "
                    + JadeUrlUtil.hidePassword(url.toString()));
        } catch (NotConnectedException e) {
            throw new IOException("Failed to get connection (" + e.toString() + "): "
                    + JadeUrlUtil.hidePassword(url.toString()));
        } catch (FtpIOException e) {
            throw new IOException("Failed to get connection (" + e.toString() + "): "
                    + JadeUrlUtil.hidePassword(url.toString()));
        } catch (FtpWorkflowException e) {
            throw new IOException("Failed to get connection (" + e.toString() + "): "
                    + JadeUrlUtil.hidePassword(url.toString()));
        }
        // Return connection
        if (connections == null) {
            // The first connection to a host registers an empty list for its root, which
            // freeConnection fills when the caller is done. A connection that is in use is never
            // in a list.
            synchronized (connectionPool) {
                connections = new LinkedList<FTPConnection>();
                connectionPool.put(url.getRoot(), connections);
            }
        }
        return connection;
    }

    /**
     * @see brisaren.jade.fs.service.JadeFsAbstractService#getFolderChildren(JadeUrl)
     */
    @Override
    protected List<String> getFolderChildren(JadeUrl url) throws IOException {
        // Starts the counter at RETRY_COUNT = 3.
        return getFolderChildren(url, RETRY_COUNT);
    }

    protected List<String> getFolderChildren(JadeUrl url, int retry) throws IOException {

        if (JadeFsServer.getInstance().isVerbose()) {
            JadeLogger.info(this, "Asked to get children (" + JadeUrlUtil.hidePassword(url.toString()) + ")");
        }

        FTPConnection connection = null;
        // The URL loses any trailing '/' in place before the checks and the listing.
        try {
            // Remove end '/'
            url.setUrl(JadeFilenameUtil.removeLastPathSeparator(url.getUrl()));
            // If not root, check if file does not exist and not a folder
            if (!JadeStringUtil.isBlank(url.getFullPath())) {
                // Outside the root the path must exist and be a folder. An empty attribute map
                // means it does not exist, and is.directory must parse as true, with false as the
                // default.
                final Map<String, String> attributes = getAttributes(url.getUrl());
                if (attributes.size() == 0) {
                    throw new IOException("File does not exist: " + JadeUrlUtil.hidePassword(url.toString()));
                }
                if (!JadeStringUtil.parseBoolean(attributes.get("is.directory"), false)) {
                    throw new IOException("Not a folder: " + JadeUrlUtil.hidePassword(url.toString()));
                }
            }
            // Get connection
            connection = getConnectionForUrl(url);
            // Create children list
            final List<String> children = new LinkedList<String>();
            List<FTPFile> files = null;
            // The listing uses the full path without a wildcard, so for a folder it returns the
            // folder's contents. For the root the path is blank.
            String searchUrl = url.getFullPath();
            // Get directory's listing
            if (JadeFsServer.getInstance().isVerbose()) {
                JadeLogger.info(this, "Get directory listing of (" + JadeUrlUtil.hidePassword(searchUrl) + ")...");
            }
            try {
                synchronized (connection) {
                    files = connection.getDirectoryListing(searchUrl);
                }
            } catch (FtpFileNotFoundException ex) {
                // A not-found listing gives an empty list instead of an error, and the connection
                // still returns to the pool.
                return children;
            }
            if (JadeFsServer.getInstance().isVerbose()) {
                JadeLogger.info(this, "Directory listing of (" + JadeUrlUtil.hidePassword(searchUrl)
                        + ") obtained: " + (files == null ? "null" : files.size() + " files"));
            }
            if (files != null) {
                for (FTPFile file : files) {
                    // Each child is the name the library reports for a listing entry, in listing
                    // order.
                    children.add(file.getName());
                }
            }
            if (JadeFsServer.getInstance().isVerbose()) {
                JadeLogger.info(this, "Returning children (" + JadeUrlUtil.hidePassword(searchUrl) + "): "
                        + children.size() + " children");
            }
            // Return children list
            return children;
        } catch (IOException e) {
            if (retry > 0) {
                retry(e, connection, url, retry);
                connection = null;
                retry--;
                return getFolderChildren(url, retry);
            } else {
                throw new IOException("Failed to get children (" + e.toString() + "): "
                        + JadeUrlUtil.hidePassword(url.toString()));
            }
        } catch (JadeUrlMalformedException e) {
            // A malformed URL is not retried, since the same string would be parsed again.
            throw new IOException("Failed to get children (" + e.toString() + "): "
                    + JadeUrlUtil.hidePassword(url.toString()));
        } catch (FtpWorkflowException e) {
            if (retry > 0) {
                retry(e, connection, url, retry);
                connection = null;
                retry--;
                return getFolderChildren(url, retry);
            } else {
                throw new IOException("Failed to get children (" + e.toString() + "): "
                        + JadeUrlUtil.hidePassword(url.toString()));
            }
        } catch (FtpIOException e) {
            if (retry > 0) {
                retry(e, connection, url, retry);
                connection = null;
                retry--;
                return getFolderChildren(url, retry);
            } else {
                throw new IOException("Failed to get children (" + e.toString() + "): "
                        + JadeUrlUtil.hidePassword(url.toString()));
            }
        } finally {
            if (connection != null) {
                freeConnection(url, connection);
            }
        }
    }

    /**
     * Method getLastModifiedTime.
     * 
     * @param url
     * @return long
     * @throws IOException
     */
    @Override
    protected long getLastModifiedTime(JadeUrl url) throws IOException {
        // Parses the 'last.modified.time' attribute as a long with 0 as the default. For folders
        // that attribute is an empty string.
        return JadeStringUtil.parseLong(getAttributes(url).get("last.modified.time"), 0);
    }

    /**
     * Returns the schemes.
     * 
     * @return String[]
     */
    @Override
    public String[] getSchemes() {
        // The passive-mode and TLS choices in getConnectionForUrl compare against these strings,
        // colon included.
        return new String[] { "ftp:", "ftpa:", "ftpp:", "ftps:", "ftp4:" };
    }

    /**
     * Method getSize.
     * 
     * @param url
     * @return long
     * @throws IOException
     */
    @Override
    protected long getSize(JadeUrl url) throws IOException {
        // The size comes from the matching listing entry; folders report "0". The default 0 is
        // passed to the parser.
        return JadeStringUtil.parseLong(getAttributes(url).get("size"), 0);
    }

    /**
     * Method getStatToken.
     */
    @Override
    protected String getStatToken() {
        return "fs.ftp4";
    }

    /**
     * @see brisaren.jade.fs.service.JadeFsAbstractService#initialize(Node)
     */
    @Override
    public void initialize(Node node) throws JadeInitializationException {
        // A null configuration node skips the base initialisation completely instead of passing
        // null on.
        if (node == null) {
            return;
        }
        super.initialize(node);
    }

    /**
     * Method isFolder.
     * 
     * @param url
     * @return boolean
     * @throws IOException
     */
    @Override
    protected boolean isFolder(JadeUrl url) throws IOException {
        // A path is a folder only when is.directory is "true". An empty map or a missing value
        // parses with the default false.
        return JadeStringUtil.parseBoolean(getAttributes(url).get("is.directory"), false);
    }

    /**
     * @see brisaren.jade.fs.service.JadeFsAbstractService#readFile(JadeUrl)
     */
    @Override
    protected String readFile(JadeUrl url) throws IOException {
        // Starts the counter at RETRY_COUNT = 3.
        return readFile(url, RETRY_COUNT);
    }

    protected String readFile(JadeUrl url, int retry) throws IOException {

        if (JadeFsServer.getInstance().isVerbose()) {
            JadeLogger.info(this, "Asked to read (" + JadeUrlUtil.hidePassword(url.toString()) + ")");
        }

        // Check if file exists
        if (!exists(url.getUrl())) {
            // Thrown before the try block, so a missing file goes straight to the caller without
            // the retries below.
            throw new IOException("File does not exist: " + JadeUrlUtil.hidePassword(url.toString()));
        }

        FTPConnection connection = null;
        try {
            // Get connection
            connection = getConnectionForUrl(url);
            // Get local filename for remote file.
            String localPath = Jade.getInstance().getPersistenceDir();
            // The local name is the remote file name with a suffix from
            // addOrReplaceFilenameSuffixUID. The download is written into the persistence
            // directory.
            String localFilename = JadeFilenameUtil.addOrReplaceFilenameSuffixUID(url.getFile());
            // Create FTP files
            FTPFile localFile = new FTPFile(localPath, localFilename);
            FTPFile remoteFile = new FTPFile(url.getPath(), url.getFile());
            // Download to file
            if (JadeFsServer.getInstance().isVerbose()) {
                JadeLogger.info(this, "Download file (" + JadeUrlUtil.hidePassword(url.toString()) + ") to ("
                        + localFilename + ")...");
            }
            synchronized (connection) {
                connection.downloadFile(remoteFile, localFile);
            }
            // The returned path joins localPath and localFilename with no separator added. It
            // names the downloaded file only if the persistence directory string already ends with
            // a separator. appendFile writes to this path.
            if (JadeFsServer.getInstance().isVerbose()) {
                JadeLogger.info(this, "File (" + JadeUrlUtil.hidePassword(url.toString()) + ") downloaded to ("
                        + localFilename + ")");
            }
            // Return local file
            return localPath + localFilename;
        } catch (IOException e) {
            if (retry > 0) {
                retry(e, connection, url, retry);
                connection = null;
                retry--;
                return readFile(url, retry);
            } else {
                throw new IOException("Failed to read (" + e.toString() + "): "
                        + JadeUrlUtil.hidePassword(url.toString()));
            }
        } catch (FtpWorkflowException e) {
            if (retry > 0) {
                retry(e, connection, url, retry);
                connection = null;
                retry--;
                return readFile(url, retry);
            } else {
                throw new IOException("Failed to read (" + e.toString() + "): "
                        + JadeUrlUtil.hidePassword(url.toString()));
            }
        } catch (FtpIOException e) {
            if (retry > 0) {
                retry(e, connection, url, retry);
                connection = null;
                retry--;
                return readFile(url, retry);
            } else {
                throw new IOException("Failed to read (" + e.toString() + "): "
                        + JadeUrlUtil.hidePassword(url.toString()));
            }
        } finally {
            if (connection != null) {
                freeConnection(url, connection);
            }
        }
    }

    /**
     * Method rename.
     * 
     * @param url
     * @param newName
     */
    @Override
    protected void rename(JadeUrl url, String newName) throws IOException {
        // Starts the counter at RETRY_COUNT = 3.
        rename(url, newName, RETRY_COUNT);
    }

    /**
     * Method rename.
     * 
     * @param url
     * @param newName
     * @param retry
     */
    protected void rename(JadeUrl url, String newName, int retry) throws IOException {

        // Both FTPFile objects use the URL's parent path, so the file keeps its folder and only
        // its name changes. No existence check comes first; failures go through the retries below.
        if (JadeFsServer.getInstance().isVerbose()) {
            JadeLogger.info(this, "Asked to rename (" + JadeUrlUtil.hidePassword(url.toString()) + ") to (" + newName
                    + ")");
        }

        FTPConnection connection = null;
        try {
            // Get connection
            connection = getConnectionForUrl(url);
            // Create FTP files
            FTPFile oldFile = new FTPFile(url.getPath(), url.getFile());
            FTPFile newFile = new FTPFile(url.getPath(), newName);
            // Rename file
            if (JadeFsServer.getInstance().isVerbose()) {
                JadeLogger.info(this, "Rename (" + JadeUrlUtil.hidePassword(url.toString()) + ") to (" + newName
                        + ")...");
            }
            synchronized (connection) {
                connection.renameFile(oldFile, newFile);
            }
            if (JadeFsServer.getInstance().isVerbose()) {
                JadeLogger.info(this, "File (" + JadeUrlUtil.hidePassword(url.toString()) + ") renamed to (" + newName
                        + ")");
            }
        } catch (IOException e) {
            if (retry > 0) {
                retry(e, connection, url, retry);
                connection = null;
                retry--;
                // The recursive call is followed by an explicit return, so the throw after the if
                // runs only when no retries remain.
                rename(url, newName, retry);
                return;
            }
            throw new IOException("Failed to rename to " + newName + " (" + e.toString() + "): "
                    + JadeUrlUtil.hidePassword(url.toString()));
        } catch (FtpIOException e) {
            if (retry > 0) {
                retry(e, connection, url, retry);
                connection = null;
                retry--;
                rename(url, newName, retry);
                return;
            }
            throw new IOException("Failed to rename to " + newName + " (" + e.toString() + "): "
                    + JadeUrlUtil.hidePassword(url.toString()));
        } catch (FtpWorkflowException e) {
            if (retry > 0) {
                retry(e, connection, url, retry);
                connection = null;
                retry--;
                rename(url, newName, retry);
                return;
            }
            throw new IOException("Failed to rename to " + newName + " (" + e.toString() + "): "
                    + JadeUrlUtil.hidePassword(url.toString()));
        } finally {
            if (connection != null) {
                freeConnection(url, connection);
            }
        }
    }

    /**
     * Called before each recursive attempt. If the connection reports status 1002, the next
     * attempt starts at once. Otherwise, including when no connection was obtained, the thread
     * sleeps WAIT_MILLIS (2000 ms) first. Any connection not yet disconnected is then
     * disconnected, which is why callers set theirs to null afterwards.
     */
    private void retry(Exception e, FTPConnection connection, JadeUrl url, int retry) {
        // 1002: connection status "disconnected"
        if ((connection != null) && (connection.getConnectionStatus() == 1002)) {
            if (JadeFsServer.getInstance().isVerbose()) {
                JadeLogger.warn(this, "Connection has been disconnected: retrying...");
            }
        } else {
            try {
                if (JadeFsServer.getInstance().isVerbose()) {
                    JadeLogger.warn(this, e.toString());
                    JadeLogger.warn(this, "Connection may be in use: waiting 2 seconds then retrying...");
                }
                Thread.sleep(WAIT_MILLIS);
            } catch (InterruptedException ie) {
                JadeCodingUtil.catchException(this, "retry", ie);
            }
        }
        // Reset current connection if any error
        // If not yet disconnected
        if ((connection != null) && (connection.getConnectionStatus() != 1002)) {
            // Errors while disconnecting are caught here, so they never replace the exception that
            // triggered the retry.
            try {
                connection.disconnect();
                if (JadeFsServer.getInstance().isVerbose()) {
                    JadeLogger.info(this, "Connection disconnected:" + connection);
                }
            } catch (Exception ex) {
                if (JadeFsServer.getInstance().isVerbose()) {
                    JadeLogger.info(this, "Error disconnecting connection:" + connection);
                }
                JadeCodingUtil.catchException(this, "retry", ex);
            }
        }
    }

    /**
     * Method setAttributes.
     * 
     * @param url
     * @param attributes
     * @throws IOException
     */
    @Override
    protected void setAttributes(JadeUrl url, Map<String, String> attributes) throws IOException {
        // Not managed by ftp
    }

    /**
     * Method writeFile.
     * 
     * @param localUrl
     * @param url
     */
    @Override
    protected void writeFile(JadeUrl localUrl, JadeUrl url) throws IOException {
        // Starts the counter at RETRY_COUNT = 3.
        writeFile(localUrl, url, RETRY_COUNT);
    }

    /**
     * Method writeFile.
     * 
     * @param localUrl
     * @param url
     * @param retry
     */
    protected void writeFile(JadeUrl localUrl, JadeUrl url, int retry) throws IOException {

        // Steps in order: refuse an existing target, remove any leftover '<name>.part', upload to
        // '<name>.part', then rename it to the final name. The final name is therefore created
        // only after the upload has finished.
        if (JadeFsServer.getInstance().isVerbose()) {
            JadeLogger.info(this,
                    "Asked to write (" + JadeUrlUtil.hidePassword(localUrl.toString()) + ") to (" + url.getUrl() + ")");
        }

        // Check if file exists
        if (exists(url.getUrl())) {
            // An existing target is never overwritten. This throw happens before the try block, so
            // it is not retried; appendFile deletes the remote file first for this reason.
            throw new IOException("File already exists: " + JadeUrlUtil.hidePassword(url.toString()));
        }

        // Create FTP file
        FTPFile localFile = new FTPFile(localUrl.getPath(), localUrl.getFile());
        // Remote tmp file
        String tempUrl = url.getUrl() + JadeFsService.TEMP_EXTENSION;
        final FTPFile tempRemoteFile = new FTPFile(url.getPath(), url.getFile() + JadeFsService.TEMP_EXTENSION);

        // Check if exists (never physicaly delete the original... rename files)
        if (exists(tempUrl)) {
            if (JadeFsServer.getInstance().isVerbose()) {
                JadeLogger.info(this,
                        "File (" + JadeUrlUtil.hidePassword(url.toString()) + JadeFsService.TEMP_EXTENSION + ") exists");
            }
            // Delete temporary remote file. Warning: delete the original may
            // lost informations from processes acceding the original while
            // we upload a file with the same name.
            delete(tempUrl);
            if (JadeFsServer.getInstance().isVerbose()) {
                JadeLogger.info(this,
                        "File (" + JadeUrlUtil.hidePassword(url.toString()) + JadeFsService.TEMP_EXTENSION
                                + ") deleted");
            }
        }

        FTPConnection connection = null;
        try {
            // Get connection
            connection = getConnectionForUrl(url);
            // Upload file
            if (JadeFsServer.getInstance().isVerbose()) {
                JadeLogger.info(
                        this,
                        "Upload file (" + JadeUrlUtil.hidePassword(localUrl.toString()) + ") to ("
                                + JadeUrlUtil.hidePassword(url.toString()) + JadeFsService.TEMP_EXTENSION + ")...");
            }
            // Upload and rename run under one lock on the connection, so no other command can be
            // sent on it between them.
            synchronized (connection) {
                connection.uploadFile(localFile, tempRemoteFile);
                if (JadeFsServer.getInstance().isVerbose()) {
                    JadeLogger.info(this,
                            "File (" + JadeUrlUtil.hidePassword(localUrl.toString()) + ") uploaded to ("
                                    + JadeUrlUtil.hidePassword(url.toString()) + JadeFsService.TEMP_EXTENSION + ")");
                }
                // Rename file
                FTPFile remoteFile = new FTPFile(url.getPath(), url.getFile());
                if (JadeFsServer.getInstance().isVerbose()) {
                    JadeLogger.info(
                            this,
                            "Rename (" + JadeUrlUtil.hidePassword(url.toString()) + JadeFsService.TEMP_EXTENSION
                                    + ") to (" + JadeUrlUtil.hidePassword(url.toString()) + ")...");
                }

                // If the rename reports file-not-found, the temporary file is deleted and the
                // failure goes on to the retries, then to the caller.
                try {
                    connection.renameFile(tempRemoteFile, remoteFile);
                    if (JadeFsServer.getInstance().isVerbose()) {
                        JadeLogger.info(
                                this,
                                "File (" + JadeUrlUtil.hidePassword(url.toString()) + JadeFsService.TEMP_EXTENSION
                                        + ") renamed to (" + JadeUrlUtil.hidePassword(url.toString()) + ")");
                    }
                } catch (FtpFileNotFoundException ex) {
                    // Failed rename, delete temporary file
                    if (JadeFsServer.getInstance().isVerbose()) {
                        JadeLogger.info(this, "Could not rename (" + JadeUrlUtil.hidePassword(url.toString())
                                + JadeFsService.TEMP_EXTENSION + ") to (" + JadeUrlUtil.hidePassword(url.toString())
                                + "): " + ex.toString());
                    }
                    if (JadeFsServer.getInstance().isVerbose()) {
                        JadeLogger.info(this, "Delete (" + JadeUrlUtil.hidePassword(url.toString())
                                + JadeFsService.TEMP_EXTENSION + ")...");
                    }
                    connection.deleteFile(tempRemoteFile);
                    if (JadeFsServer.getInstance().isVerbose()) {
                        JadeLogger.info(this,
                                "File (" + JadeUrlUtil.hidePassword(url.toString()) + JadeFsService.TEMP_EXTENSION
                                        + ") deleted");
                    }
                    throw ex;
                }
            }
        } catch (IOException e) {
            if (retry > 0) {
                retry(e, connection, url, retry);
                connection = null;
                retry--;
                // Each retry reruns the whole method, including the existence checks and the
                // removal of a leftover '.part' file.
                writeFile(localUrl, url, retry);
                return;
            }
            throw new IOException("Failed to write (" + e.toString() + "): " + JadeUrlUtil.hidePassword(url.toString()));
        } catch (FtpWorkflowException e) {
            if (retry > 0) {
                retry(e, connection, url, retry);
                connection = null;
                retry--;
                writeFile(localUrl, url, retry);
                return;
            }
            throw new IOException("Failed to write (" + e.toString() + "): " + JadeUrlUtil.hidePassword(url.toString()));
        } catch (FtpIOException e) {
            if (retry > 0) {
                retry(e, connection, url, retry);
                connection = null;
                retry--;
                writeFile(localUrl, url, retry);
                return;
            }
            throw new IOException("Failed to write (" + e.toString() + "): " + JadeUrlUtil.hidePassword(url.toString()));
        } finally {
            // After a handled retry the connection is null and is not pooled again.
            if (connection != null) {
                freeConnection(url, connection);
            }
        }
    }

    /**
     * Per-host lists of idle connections, keyed by url.getRoot(). The map is guarded by locking on
     * the map itself, and each list by locking on that list. A connection that is in use is in no
     * list.
     */
    private Map<String, List<FTPConnection>> connectionPool = new HashMap<String, List<FTPConnection>>();
}
