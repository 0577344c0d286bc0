/*
 * Provides the file service's FTP operations for URLs of the "aftp:" scheme, as a singleton built
 * on Apache Commons Net FTPClient. Operations reach the server through getFtpConnectionForUrl. It
 * takes the cached client for the URL root from ftpClients or logs in a new one, resets it to "/"
 * and then changes into the URL path, so file names resolve relative to that path. Most operations
 * delegate to an overload with an extra retry argument: an IOException waits, retries, drops the
 * root's client via freeClient before the last try, and finally rethrows. finalize disconnects
 * whatever clients remain in the shared map.
 */
package brisaren.jade.fs.service.ftp;

import brisaren.jade.client.util.JadeFilenameUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.fs.service.JadeFsAbstractService;
import brisaren.jade.fs.service.JadeFsServer;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.url.JadeUrl;
import brisaren.jade.url.JadeUrlMalformedException;
import brisaren.jade.url.JadeUrlUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Cette classe implémente les opérations du service de fichiers en utilisant le protocole FTP.
 * 
 */
public final class JadeFsService extends JadeFsAbstractService {

    /**
     * Returns the instance assigned by the static block below.
     */
    public static JadeFsService getInstance() {
        return JadeFsService.singleton;
    }

    /**
     * Java runs static initialisers in text order, so this null is assigned first and the static
     * block's assignment wins; moving the block above this line would leave the instance null.
     */
    private static JadeFsService singleton = null;

    // Initialize singleton.
    static {
        JadeFsService.singleton = new JadeFsService();
    }

    /**
     * Open clients keyed by JadeUrl.getRoot(), one per server root, shared by every operation of
     * the singleton and by finalize; a plain HashMap with no locking of its own.
     */
    private HashMap<String, FTPClient> ftpClients = new HashMap<String, FTPClient>();

    private static final String ANONYMOUS = "anonymous";
    /**
     * Starting retry budget: with 1, a call that keeps failing makes three attempts (at retry 1,
     * at 0 after a wait, at -1 after another wait and freeClient) and then rethrows.
     */
    private static final int RETRY_COUNT = 1;
    private static final long WAIT_SECONDS = 2;
    /**
     * Pause before a retry, 2 s giving 2000 ms; a call that fails every time waits 4000 ms in
     * total.
     */
    private static final long WAIT_MILLIS = JadeFsService.WAIT_SECONDS * 1000;

    /**
     * Creates a new instance of <code>JadeFsService</code>.
     * 
     * @see JadeFsAbstractService#JadeFsAbstractService()
     */
    private JadeFsService() {
        super();
    }

    /**
     * @see brisaren.jade.fs.service.JadeFsAbstractService#appendFile(JadeUrl, JadeUrl)
     */
    @Override
    protected void appendFile(JadeUrl localUrl, JadeUrl url) throws IOException {
        appendFile(localUrl, url, JadeFsService.RETRY_COUNT);
    }

    /**
     * Appends the local file at localUrl to url.getFile() in the URL path. The retry argument
     * follows the scheme used by every overload here: any IOException waits while retry is at
     * least 0. While retry is positive the method recurses with retry minus one; at 0 it first
     * drops the cached connection via freeClient; at -1 it rethrows. Such an IOException can come
     * from opening the local file or from a false appendFile reply.
     */
    protected void appendFile(JadeUrl localUrl, JadeUrl url, int retry) throws IOException {
        InputStream input = null;
        try {
            // Each attempt opens its own stream from the start of the local file; the finally
            // block closes it only after any nested retry has returned.
            input = new FileInputStream(localUrl.getUrl());
            FTPClient client = getFtpConnectionForUrl(url);
            if (!client.appendFile(url.getFile(), input)) {
                throw new IOException("Failed to append to: " + JadeUrlUtil.hidePassword(url.toString()));
            }
        } catch (IOException e) {
            // Waiting happens only at retry 1 and 0; the last attempt at -1 rethrows without
            // sleeping.
            if (retry >= 0) {
                try {
                    if (JadeFsServer.getInstance().isVerbose()) {
                        JadeLogger.warn(this, e.toString());
                        JadeLogger.warn(this, "Connection may be in use: waiting " + JadeFsService.WAIT_SECONDS
                                + " seconds then retrying...");
                    }
                    Thread.sleep(JadeFsService.WAIT_MILLIS);
                } catch (InterruptedException ie) {
                    // An interrupted wait is only reported; the retry still follows.
                    JadeCodingUtil.catchException(this, "_appendFile", ie);
                }
            }
            if (retry > 0) {
                retry--;
                appendFile(localUrl, url, retry);
            } else if (retry == 0) {
                // Drops the root's client so the last attempt starts on a new login; an
                // IOException thrown by freeClient itself leaves this catch in place of e.
                freeClient(url);
                retry--;
                appendFile(localUrl, url, retry);
            } else {
                throw e;
            }
        } finally {
            if (input != null) {
                input.close();
            }
        }
    }

    @Override
    protected boolean createFolder(JadeUrl url) throws IOException {
        return createFolder(url, JadeFsService.RETRY_COUNT);
    }

    protected boolean createFolder(JadeUrl url, int retry) throws IOException {
        try {
            FTPClient client = getFtpConnectionForUrl(url);
            // The boolean from makeDirectory is returned as is; only an IOException enters the
            // retry path, so a refused or duplicate creation just yields false.
            return client.makeDirectory(url.getFile());
        } catch (IOException e) {
            if (retry >= 0) {
                try {
                    if (JadeFsServer.getInstance().isVerbose()) {
                        JadeLogger.warn(this, e.toString());
                        JadeLogger.warn(this, "Connection may be in use: waiting " + JadeFsService.WAIT_SECONDS
                                + " seconds then retrying...");
                    }
                    Thread.sleep(JadeFsService.WAIT_MILLIS);
                } catch (InterruptedException ie) {
                    JadeCodingUtil.catchException(this, "_createFolder", ie);
                }
            }
            if (retry > 0) {
                retry--;
                return createFolder(url, retry);
            } else if (retry == 0) {
                freeClient(url);
                retry--;
                return createFolder(url, retry);
            } else {
                throw e;
            }
        }
    }

    @Override
    protected boolean delete(JadeUrl url) throws IOException {
        return delete(url, JadeFsService.RETRY_COUNT);
    }

    protected boolean delete(JadeUrl url, int retry) throws IOException {
        try {
            // isFolder runs its own three attempts and throws when the listing is empty; delete
            // catches that too, so a missing path costs nine listings and eight two-second waits
            // before the exception reaches the caller.
            if (isFolder(url)) {
                FTPClient client = getFtpConnectionForUrl(url);
                // Folders and files need different FTP commands, chosen by the listing above; a
                // false reply from either is returned, not retried.
                return client.removeDirectory(url.getFile());
            } else {
                FTPClient client = getFtpConnectionForUrl(url);
                return client.deleteFile(url.getFile());
            }
        } catch (IOException e) {
            if (retry >= 0) {
                try {
                    if (JadeFsServer.getInstance().isVerbose()) {
                        JadeLogger.warn(this, e.toString());
                        JadeLogger.warn(this, "Connection may be in use: waiting " + JadeFsService.WAIT_SECONDS
                                + " seconds then retrying...");
                    }
                    Thread.sleep(JadeFsService.WAIT_MILLIS);
                } catch (InterruptedException ie) {
                    JadeCodingUtil.catchException(this, "_delete", ie);
                }
            }
            if (retry > 0) {
                retry--;
                return delete(url, retry);
            } else if (retry == 0) {
                freeClient(url);
                retry--;
                return delete(url, retry);
            } else {
                throw e;
            }
        }
    }

    @Override
    protected boolean exists(JadeUrl url) throws IOException {
        return exists(url, JadeFsService.RETRY_COUNT);
    }

    protected boolean exists(JadeUrl url, int retry) throws IOException {
        try {
            FTPClient client = getFtpConnectionForUrl(url);
            String[] names = client.listNames(url.getFile());
            // The URL counts as existing when the server lists at least one name for it; a null or
            // empty array gives false without retrying.
            if ((names != null) && (names.length > 0)) {
                return true;
            } else {
                return false;
            }
        } catch (IOException e) {
            if (retry >= 0) {
                try {
                    if (JadeFsServer.getInstance().isVerbose()) {
                        JadeLogger.warn(this, e.toString());
                        JadeLogger.warn(this, "Connection may be in use: waiting " + JadeFsService.WAIT_SECONDS
                                + " seconds then retrying...");
                    }
                    Thread.sleep(JadeFsService.WAIT_MILLIS);
                } catch (InterruptedException ie) {
                    JadeCodingUtil.catchException(this, "_exists", ie);
                }
            }
            if (retry > 0) {
                retry--;
                return exists(url, retry);
            } else if (retry == 0) {
                freeClient(url);
                retry--;
                return exists(url, retry);
            } else {
                throw e;
            }
        }
    }

    /**
     * @see java.lang.Object#finalize()
     */
    @Override
    protected void finalize() throws Throwable {
        // Each connected client is disconnected, with failures caught per client so the remaining
        // ones are still closed.
        for (FTPClient client : getFtpClients().values()) {
            if ((client != null) && client.isConnected()) {
                try {
                    client.disconnect();
                } catch (Throwable t) {
                    JadeCodingUtil.catchException(this, "finalize", t);
                }
            }
        }
        getFtpClients().clear();
        super.finalize();
    }

    /**
     * Close ftp connection for the given url's root.
     */
    protected void freeClient(JadeUrl url) throws IOException {
        // getFtpClientForUrl opens and logs in a new connection when none is cached, so this can
        // connect only to disconnect; any IOException it raises propagates to the caller.
        FTPClient client = getFtpClientForUrl(url, JadeFsService.RETRY_COUNT);
        if (client != null) {
            // With the entry gone, the next getFtpClientForUrl for this root logs in afresh.
            getFtpClients().remove(url.getRoot());
            client.disconnect();
        }
    }

    @Override
    protected String getAttribute(JadeUrl url, String name) throws IOException {
        return getAttribute(url, name, JadeFsService.RETRY_COUNT);
    }

    protected String getAttribute(JadeUrl url, String name, int retry) throws IOException {
        // A blank name returns null without contacting the server.
        if (JadeStringUtil.isBlank(name)) {
            return null;
        }
        // The whole map is fetched with the caller's retry budget; a key absent from it, including
        // any key after an empty listing, yields null.
        Map<String, String> attributes = getAttributes(url, retry);
        return attributes.get(name);
    }

    @Override
    protected Map<String, String> getAttributes(JadeUrl url) throws IOException {
        return getAttributes(url, JadeFsService.RETRY_COUNT);
    }

    protected Map<String, String> getAttributes(JadeUrl url, int retry) throws IOException {
        try {
            Map<String, String> attributes = new HashMap<String, String>();
            FTPClient client = getFtpConnectionForUrl(url);
            // Only the first entry of the listing is used.
            FTPFile[] files = client.listFiles(url.getFile());
            // A null or empty listing yields an empty map rather than an error.
            if ((files != null) && (files.length > 0)) {
                attributes.put("group", files[0].getGroup());
                attributes.put("link", files[0].getLink());
                attributes.put("raw.listing", files[0].getRawListing());
                attributes.put("user", files[0].getUser());
                // Numbers become strings by concatenation, e.g. type FTPFile.DIRECTORY_TYPE (1) is
                // stored as "1".
                attributes.put("hard.link.count", "" + files[0].getHardLinkCount());
                attributes.put("type", "" + files[0].getType());
            }
            return attributes;
        } catch (IOException e) {
            if (retry >= 0) {
                try {
                    if (JadeFsServer.getInstance().isVerbose()) {
                        JadeLogger.warn(this, e.toString());
                        JadeLogger.warn(this, "Connection may be in use: waiting " + JadeFsService.WAIT_SECONDS
                                + " seconds then retrying...");
                    }
                    Thread.sleep(JadeFsService.WAIT_MILLIS);
                } catch (InterruptedException ie) {
                    JadeCodingUtil.catchException(this, "_getAttributes", ie);
                }
            }
            if (retry > 0) {
                retry--;
                return getAttributes(url, retry);
            } else if (retry == 0) {
                freeClient(url);
                retry--;
                return getAttributes(url, retry);
            } else {
                throw e;
            }
        }
    }

    @Override
    protected List<String> getFolderChildren(JadeUrl url) throws IOException {
        return getFolderChildren(url, JadeFsService.RETRY_COUNT);
    }

    protected List<String> getFolderChildren(JadeUrl url, int retry) throws IOException {
        try {
            List<String> children = new LinkedList<String>();
            FTPClient client = getFtpConnectionForUrl(url);
            String[] names = client.listNames(url.getFile() + "/*");
            if ((names != null) && (names.length > 0)) {
                for (int i = 0; i < names.length; i++) {
                    children.add(names[i]);
                }
            }
            return children;
        } catch (IOException e) {
            if (retry >= 0) {
                try {
                    if (JadeFsServer.getInstance().isVerbose()) {
                        JadeLogger.warn(this, e.toString());
                        JadeLogger.warn(this, "Connection may be in use: waiting " + JadeFsService.WAIT_SECONDS
                                + " seconds then retrying...");
                    }
                    Thread.sleep(JadeFsService.WAIT_MILLIS);
                } catch (InterruptedException ie) {
                    JadeCodingUtil.catchException(this, "_getFolderChildren", ie);
                }
            }
            if (retry > 0) {
                retry--;
                return getFolderChildren(url, retry);
            } else if (retry == 0) {
                freeClient(url);
                retry--;
                return getFolderChildren(url, retry);
            } else {
                throw e;
            }
        }
    }

    /**
     * Make connection to the given URL. Return client if a connection is already established for the url's root.
     */
    protected FTPClient getFtpClientForUrl(JadeUrl url, int retry) throws IOException {
        // Clients are keyed by the URL root, so all paths on one server share one client. The
        // entry is removed here and put back once the client is known to be usable.
        FTPClient client = getFtpClients().remove(url.getRoot());
        // A cached client was found and is now out of the map.
        if (client != null) {
            if (!client.isConnected()) {
                // A disconnected client is discarded; the recursion finds no entry and builds a
                // new client, and the raised retry has no effect there since the new-client branch
                // never reads it.
                return getFtpClientForUrl(url, ++retry);
            } else {
                try {
                    // Resetting to "/" acts as a liveness probe and gives getFtpConnectionForUrl a
                    // known base; only a thrown IOException counts as failure, since its boolean
                    // reply is ignored. The client returns to the map only after this succeeds.
                    client.changeWorkingDirectory("/");
                    getFtpClients().put(url.getRoot(), client);
                    return client;
                } catch (IOException e) {
                    // The stale client stays out of the map, so with retry left the recursion
                    // opens a new connection; at 0 the exception is rethrown.
                    if (retry > 0) {
                        retry--;
                        return getFtpClientForUrl(url, retry);
                    } else {
                        throw e;
                    }
                }
            }
        } else {
            client = null;
            try {
                client = new FTPClient();
                // A port of 0 falls back to FTPClient's default FTP port.
                if (url.getPort() != 0) {
                    client.connect(url.getHostname(), url.getPort());
                } else {
                    client.connect(url.getHostname());
                }
                int reply = client.getReplyCode();
                // Any reply outside 2xx right after connecting is treated as a rejected
                // connection.
                if (!FTPReply.isPositiveCompletion(reply)) {
                    throw new IOException("Connection rejected: " + JadeUrlUtil.hidePassword(url.toString()));
                } else {
                    // A blank user logs in as "anonymous" with "anonymous" as the password.
                    if (!JadeStringUtil.isBlank(url.getUser())) {
                        if (!client.login(url.getUser(), url.getPassword())) {
                            throw new IOException("Login failed: " + JadeUrlUtil.hidePassword(url.toString()));
                        }
                    } else {
                        if (!client.login(JadeFsService.ANONYMOUS, JadeFsService.ANONYMOUS)) {
                            throw new IOException("Login failed: " + JadeUrlUtil.hidePassword(url.toString()));
                        }
                    }
                    // Binary mode keeps file bytes unchanged; failing to set it is only logged and
                    // the connection is still used.
                    if (!client.setFileType(FTP.BINARY_FILE_TYPE)) {
                        JadeLogger.warn(this, "Could not set type to BINARY for: "
                                + JadeUrlUtil.hidePassword(url.toString()));
                    }
                    // The SITE command is best effort: its reply is ignored and any exception is
                    // reported and swallowed so setup continues.
                    try {
                        client.sendSiteCommand("NAMEFMT 1");
                        if (JadeFsServer.getInstance().isVerbose()) {
                            JadeLogger.info(this, "Naming format set to 1");
                        }
                    } catch (Exception e) {
                        JadeCodingUtil.catchException(this, "_getFtpConnectionForUrl()", e);
                    }
                    // Passive mode is set before any listing or transfer, since each of those
                    // opens a data connection on this client.
                    client.enterLocalPassiveMode();
                    client.changeWorkingDirectory("/");
                    // Only a fully set-up client is cached under the URL root.
                    getFtpClients().put(url.getRoot(), client);
                    return client;
                }
            } catch (IOException e) {
                // A half-opened client is disconnected and never cached, so the next call starts
                // over; the original IOException is then rethrown.
                if (client != null) {
                    if (client.isConnected()) {
                        client.disconnect();
                    }
                    client = null;
                }
                throw e;
            }
        }
    }

    /**
     * Clients utilisés par le getFtpClientForUrl.
     */
    protected HashMap<String, FTPClient> getFtpClients() {
        // Returns the live map, not a copy, so callers that remove or put entries change the
        // shared cache.
        return ftpClients;
    }

    /**
     * Resolves the client with its own RETRY_COUNT, independent of the caller's retry argument,
     * then moves into the URL path so getFile() names resolve inside it. getFtpClientForUrl leaves
     * the client at "/", so a blank path works from the root. The boolean reply of
     * changeWorkingDirectory is not checked.
     */
    protected FTPClient getFtpConnectionForUrl(JadeUrl url) throws IOException {
        FTPClient client = getFtpClientForUrl(url, JadeFsService.RETRY_COUNT);
        if (!JadeStringUtil.isBlank(url.getPath())) {
            client.changeWorkingDirectory(url.getPath());
        }
        return client;
    }

    @Override
    protected long getLastModifiedTime(JadeUrl url) throws IOException {
        return getLastModifiedTime(url, JadeFsService.RETRY_COUNT);
    }

    protected long getLastModifiedTime(JadeUrl url, int retry) throws IOException {
        try {
            FTPClient client = getFtpConnectionForUrl(url);
            FTPFile[] files = client.listFiles(url.getFile());
            if ((files != null) && (files.length > 0)) {
                // The first entry's Calendar timestamp is converted to epoch milliseconds.
                return files[0].getTimestamp().getTime().getTime();
            } else {
                // An empty listing yields 0 rather than an error.
                return 0;
            }
        } catch (IOException e) {
            if (retry >= 0) {
                try {
                    if (JadeFsServer.getInstance().isVerbose()) {
                        JadeLogger.warn(this, e.toString());
                        JadeLogger.warn(this, "Connection may be in use: waiting " + JadeFsService.WAIT_SECONDS
                                + " seconds then retrying...");
                    }
                    Thread.sleep(JadeFsService.WAIT_MILLIS);
                } catch (InterruptedException ie) {
                    JadeCodingUtil.catchException(this, "_getLastModifiedTime", ie);
                }
            }
            if (retry > 0) {
                retry--;
                return getLastModifiedTime(url, retry);
            } else if (retry == 0) {
                freeClient(url);
                retry--;
                return getLastModifiedTime(url, retry);
            } else {
                throw e;
            }
        }
    }

    /**
     * @see brisaren.jade.fs.service.JadeFsAbstractService#getSchemes()
     */
    @Override
    public String[] getSchemes() {
        String[] schemes = new String[1];
        // The single scheme this service registers.
        schemes[0] = "aftp:";
        return schemes;
    }

    @Override
    protected long getSize(JadeUrl url) throws IOException {
        return getSize(url, JadeFsService.RETRY_COUNT);
    }

    protected long getSize(JadeUrl url, int retry) throws IOException {
        try {
            FTPClient client = getFtpConnectionForUrl(url);
            FTPFile[] files = client.listFiles(url.getFile());
            if ((files != null) && (files.length > 0)) {
                // A missing file and an empty file both report 0.
                return files[0].getSize();
            } else {
                return 0;
            }
        } catch (IOException e) {
            if (retry >= 0) {
                try {
                    if (JadeFsServer.getInstance().isVerbose()) {
                        JadeLogger.warn(this, e.toString());
                        JadeLogger.warn(this, "Connection may be in use: waiting " + JadeFsService.WAIT_SECONDS
                                + " seconds then retrying...");
                    }
                    Thread.sleep(JadeFsService.WAIT_MILLIS);
                } catch (InterruptedException ie) {
                    JadeCodingUtil.catchException(this, "_getSize", ie);
                }
            }
            if (retry > 0) {
                retry--;
                return getSize(url, retry);
            } else if (retry == 0) {
                freeClient(url);
                retry--;
                return getSize(url, retry);
            } else {
                throw e;
            }
        }
    }

    /**
     * @see brisaren.jade.fs.service.JadeFsAbstractService#getStatToken()
     */
    @Override
    protected String getStatToken() {
        return "fs.ftp";
    }

    @Override
    protected boolean isFolder(JadeUrl url) throws IOException {
        return isFolder(url, JadeFsService.RETRY_COUNT);
    }

    protected boolean isFolder(JadeUrl url, int retry) throws IOException {
        try {
            FTPClient client = getFtpConnectionForUrl(url);
            FTPFile[] files = client.listFiles(url.getFile());
            if ((files != null) && (files.length > 0)) {
                // The first listed entry decides the answer.
                return files[0].isDirectory();
            } else {
                // A missing path raises an IOException that this same catch turns into two more
                // attempts, so the caller sees it after three listings and two waits.
                throw new IOException("File not found: " + JadeUrlUtil.hidePassword(url.toString()));
            }
        } catch (IOException e) {
            if (retry >= 0) {
                try {
                    if (JadeFsServer.getInstance().isVerbose()) {
                        JadeLogger.warn(this, e.toString());
                        JadeLogger.warn(this, "Connection may be in use: waiting " + JadeFsService.WAIT_SECONDS
                                + " seconds then retrying...");
                    }
                    Thread.sleep(JadeFsService.WAIT_MILLIS);
                } catch (InterruptedException ie) {
                    JadeCodingUtil.catchException(this, "_isFolder", ie);
                }
            }
            if (retry > 0) {
                retry--;
                return isFolder(url, retry);
            } else if (retry == 0) {
                freeClient(url);
                retry--;
                return isFolder(url, retry);
            } else {
                throw e;
            }
        }
    }

    /**
     * @throws IOException
     *             Lorsqu'une IOException doit être propagée vers l'utilisateur.
     * @see brisaren.jade.fs.service.JadeFsAbstractService#readFile(JadeUrl)
     */
    @Override
    protected String readFile(JadeUrl url) throws IOException {
        return readFile(url, JadeFsService.RETRY_COUNT);
    }

    protected String readFile(JadeUrl url, int retry) throws IOException {
        OutputStream output = null;
        try {
            FTPClient client = getFtpConnectionForUrl(url);
            // The download goes to a name in the persistence directory built by
            // JadeFilenameUtil.addOrReplaceFilenameSuffixUID from the remote file name; that local
            // path is what the method returns.
            String localFilename = Jade.getInstance().getPersistenceDir()
                    + JadeFilenameUtil.addOrReplaceFilenameSuffixUID(url.getFile());
            JadeUrl outputUrl = new JadeUrl();
            outputUrl.setUrl(localFilename);
            output = new FileOutputStream(outputUrl.getUrl());
            // A false reply becomes an IOException so it goes through the retry path.
            if (!client.retrieveFile(url.getFile(), output)) {
                throw new IOException("Failed to retrieve: " + JadeUrlUtil.hidePassword(url.toString()));
            }
            return localFilename;
        } catch (IOException e) {
            if (retry >= 0) {
                try {
                    if (JadeFsServer.getInstance().isVerbose()) {
                        JadeLogger.warn(this, e.toString());
                        JadeLogger.warn(this, "Connection may be in use: waiting " + JadeFsService.WAIT_SECONDS
                                + " seconds then retrying...");
                    }
                    Thread.sleep(JadeFsService.WAIT_MILLIS);
                } catch (InterruptedException ie) {
                    JadeCodingUtil.catchException(this, "_readFile", ie);
                }
            }
            // The stream is closed before retrying so the next attempt opens its own; nulling it
            // keeps the finally block from closing it again.
            if (output != null) {
                output.close();
                output = null;
            }
            if (retry > 0) {
                retry--;
                return readFile(url, retry);
            } else if (retry == 0) {
                freeClient(url);
                retry--;
                return readFile(url, retry);
            } else {
                throw e;
            }
        } catch (JadeUrlMalformedException e) {
            throw new IOException(e.toString());
        } finally {
            if (output != null) {
                output.close();
            }
        }
    }

    @Override
    protected void rename(JadeUrl url, String newName) throws IOException {
        rename(url, newName, JadeFsService.RETRY_COUNT);
    }

    protected void rename(JadeUrl url, String newName, int retry) throws IOException {
        try {
            FTPClient client = getFtpConnectionForUrl(url);
            // newName is passed to the server unchanged, so a relative name resolves against the
            // URL path set by getFtpConnectionForUrl; a false reply is retried like a lost
            // connection.
            if (!client.rename(url.getFile(), newName)) {
                throw new IOException("Could not rename: " + JadeUrlUtil.hidePassword(url.toString()) + " to: "
                        + newName);
            }
        } catch (IOException e) {
            if (retry >= 0) {
                try {
                    if (JadeFsServer.getInstance().isVerbose()) {
                        JadeLogger.warn(this, e.toString());
                        JadeLogger.warn(this, "Connection may be in use: waiting " + JadeFsService.WAIT_SECONDS
                                + " seconds then retrying...");
                    }
                    Thread.sleep(JadeFsService.WAIT_MILLIS);
                } catch (InterruptedException ie) {
                    JadeCodingUtil.catchException(this, "_rename", ie);
                }
            }
            if (retry > 0) {
                retry--;
                rename(url, newName, retry);
            } else if (retry == 0) {
                freeClient(url);
                retry--;
                rename(url, newName, retry);
            } else {
                throw e;
            }
        }
    }

    /**
     * Does nothing: the given attributes are ignored and no error is raised.
     */
    @Override
    protected void setAttributes(JadeUrl url, Map<String, String> attributes) throws IOException {
        // Rien
    }

    /**
     * @see brisaren.jade.fs.service.JadeFsAbstractService#writeFile(JadeUrl, JadeUrl)
     */
    @Override
    protected void writeFile(JadeUrl localUrl, JadeUrl url) throws IOException {
        writeFile(localUrl, url, JadeFsService.RETRY_COUNT);
    }

    protected void writeFile(JadeUrl localUrl, JadeUrl url, int retry) throws IOException {
        InputStream input = null;
        try {
            // Each attempt reopens the local file, so a retry uploads it again from the first
            // byte.
            input = new FileInputStream(localUrl.toString());
            FTPClient client = getFtpConnectionForUrl(url);
            // A false storeFile reply becomes an IOException and is retried like a lost
            // connection.
            if (!client.storeFile(url.getFile(), input)) {
                throw new IOException("FTP client reported that following file has not been stored: "
                        + JadeUrlUtil.hidePassword(url.toString()));
            }
        } catch (IOException e) {
            if (retry >= 0) {
                try {
                    if (JadeFsServer.getInstance().isVerbose()) {
                        JadeLogger.warn(this, e.toString());
                        JadeLogger.warn(this, "Connection may be in use: waiting " + JadeFsService.WAIT_SECONDS
                                + " seconds then retrying...");
                    }
                    Thread.sleep(JadeFsService.WAIT_MILLIS);
                } catch (InterruptedException ie) {
                    JadeCodingUtil.catchException(this, "_writeFile", ie);
                }
            }
            if (retry > 0) {
                retry--;
                writeFile(localUrl, url, retry);
            } else if (retry == 0) {
                freeClient(url);
                retry--;
                writeFile(localUrl, url, retry);
            } else {
                throw e;
            }
        } finally {
            if (input != null) {
                input.close();
            }
        }
    }

}
