package brisaren.jade.fs.service.ftpj;

import com.enterprisedt.net.ftp.FTPClient;
import com.enterprisedt.net.ftp.FTPConnectMode;
import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.FTPFile;
import com.enterprisedt.net.ftp.FTPTransferType;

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
import java.net.BindException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * <H1>File system transfers with FTP client</H1>
 * 
 */
public final class JadeFsService extends JadeFsAbstractService {
    /**
     * This is used as both user name and password when the URL carries no user.
     */
    private static final String ANONYMOUS = "anonymous";
    /**
     * Retries count
     */
    private static final int RETRY_COUNT = 30;
    /**
     * Singleton
     */
    private static JadeFsService singleton = null;
    /**
     * Port wait time
     */
    private static final long WAIT_MILLIS = 5000L;
    /**
     * Port wait time
     */
    private static final long WAIT_SECONDS = 5L;

    /**
     * Get instance
     * 
     * @return a JadeFsService
     */
    public static JadeFsService getInstance() {
        // This is never null. The static initializer creates the instance when the class is
        // loaded.
        return singleton;
    }

    static {
        singleton = new JadeFsService();
    }
    /**
     * This is the pool of idle connections, at most one per URL root. A client is absent while an
     * operation uses it and returns only if still connected.
     */
    private HashMap<String, FTPClient> ftpClients = new HashMap<String, FTPClient>();

    /**
     * Constructor for JadeFsService.
     */
    private JadeFsService() {
    }

    /**
     * appendFile method comment.
     * 
     * @param localUrl
     *            a JadeUrl
     * @param url
     *            a JadeUrl
     * @exception java.io.IOException
     *                the exception description.
     */
    @Override
    protected void appendFile(JadeUrl localUrl, JadeUrl url) throws IOException {
        appendFile(localUrl, url, RETRY_COUNT);
    }

    /**
     * appendFile method comment.
     * 
     * @param localUrl
     *            a JadeUrl
     * @param url
     *            a JadeUrl
     * @param retry
     *            a int
     * @exception java.io.IOException
     *                the exception description.
     */
    protected void appendFile(JadeUrl localUrl, JadeUrl url, int retry) throws IOException {
        // This sends the local file and appends it to the remote file, because put is called with
        // the append flag set. An existing remote file is kept.
        InputStream input = null;
        FTPClient client = null;

        try {
            // Create client
            input = new FileInputStream(localUrl.getUrl());
            // The local file is opened before a connection is taken. A missing local file fails
            // without any network work.
            client = getFtpConnectionForUrl(url);

            // Append content
            client.put(input, url.getFile(), true);
        } catch (IOException e) {
            if (JadeFsServer.getInstance().isVerbose()) {
                JadeLogger.warn(this, e.toString());
            }

            // retry is checked before it is decremented. Starting from RETRY_COUNT = 30, the calls
            // run with 30, 29, ..., 0, -1, so there are at most 32 attempts. The error is thrown
            // only from the call made with -1. With a 5 s wait per port-in-use failure, that is up
            // to 31 × 5 = 155 s of waiting.
            if (retry >= 0) {
                // A new attempt follows only when freeClient returns, which it does just after a
                // port-in-use BindException. For any other error freeClient throws, and the append
                // ends with that exception.
                freeClient(url, client, e);
                // This is cleared because this call's finally runs after the nested attempt has
                // returned. Otherwise it could put the abandoned client back over the one the
                // nested attempt pooled.
                client = null;
                retry -= 1;

                // The nested call opens a new FileInputStream, so each attempt sends the local
                // file from its start. This call's stream is closed only after the nested call
                // returns.
                appendFile(localUrl, url, retry);

                return;
            }

            throw e;
        } catch (FTPException e) {
            if (JadeFsServer.getInstance().isVerbose()) {
                JadeLogger.warn(this, e.toString());
            }

            if (retry >= 0) {
                freeClient(url, client, e);
                client = null;
                retry -= 1;

                appendFile(localUrl, url, retry);

                return;
            }

            // FTPException is not an IOException, so it is wrapped. hidePassword keeps credentials
            // out of the message.
            throw new IOException("Failed to append to file (" + e.toString() + "): "
                    + JadeUrlUtil.hidePassword(url.toString()));
        } finally {
            if (input != null) {
                input.close();
            }

            // Check-in: a client that is still connected goes back into the pool under the URL
            // root, ready for the next operation on the same server.
            if ((client != null) && client.connected()) {
                // Associate the client to the URL root
                getFtpClients().put(url.getRoot(), client);
            }
        }
    }

    /**
     * createFolder method comment.
     * 
     * @param url
     *            a JadeUrl
     * @return boolean
     * @exception java.io.IOException
     *                the exception description.
     */
    @Override
    protected boolean createFolder(JadeUrl url) throws IOException {
        return createFolder(url, RETRY_COUNT);
    }

    /**
     * createFolder method comment.
     * 
     * @param url
     *            a JadeUrl
     * @param retry
     *            a int
     * @return boolean
     * @exception java.io.IOException
     *                the exception description.
     */
    protected boolean createFolder(JadeUrl url, int retry) throws IOException {
        FTPClient client = null;

        try {
            client = getFtpConnectionForUrl(url);
            client.mkdir(url.getFile());

            // true only means mkdir did not throw. A failure surfaces as an exception, never as
            // false.
            return true;
        } catch (IOException e) {
            if (JadeFsServer.getInstance().isVerbose()) {
                JadeLogger.warn(this, e.toString());
            }

            if (retry >= 0) {
                freeClient(url, client, e);
                client = null;
                retry -= 1;

                return createFolder(url, retry);
            }

            throw e;
        } catch (FTPException e) {
            if (JadeFsServer.getInstance().isVerbose()) {
                JadeLogger.warn(this, e.toString());
            }

            if (retry >= 0) {
                freeClient(url, client, e);
                client = null;
                retry -= 1;

                return createFolder(url, retry);
            }

            throw new IOException("Failed to create folder (" + e.toString() + "): "
                    + JadeUrlUtil.hidePassword(url.toString()));
        } finally {
            if ((client != null) && client.connected()) {
                // Associate the client to the url root
                getFtpClients().put(url.getRoot(), client);
            }
        }
    }

    /**
     * delete method comment.
     * 
     * @param url
     *            a JadeUrl
     * @return boolean
     * @exception java.io.IOException
     *                the exception description.
     */
    @Override
    protected boolean delete(JadeUrl url) throws IOException {
        return delete(url, RETRY_COUNT);
    }

    /**
     * delete method comment.
     * 
     * @param url
     *            a JadeUrl
     * @param retry
     *            a int
     * @return boolean
     * @exception java.io.IOException
     *                the exception description.
     */
    protected boolean delete(JadeUrl url, int retry) throws IOException {
        FTPClient client = null;

        try {
            // exists uses its own connection and its own full retry budget before a client is
            // checked out here. A missing target returns false rather than throwing.
            if (!exists(url)) {
                return false;
            }

            // isFolder runs before a client is checked out here, so the connection it pools is
            // the one taken next.
            boolean folder = isFolder(url);

            // Get connection
            client = getFtpConnectionForUrl(url);

            if (folder) {
                // Delete folder
                client.rmdir(url.getFile());

                return true;
            }

            // Delete file
            client.delete(url.getFile());

            return true;
        } catch (IOException e) {
            if (JadeFsServer.getInstance().isVerbose()) {
                JadeLogger.warn(this, e.toString());
            }

            if (retry >= 0) {
                freeClient(url, client, e);
                client = null;
                retry -= 1;

                return delete(url, retry);
            }

            throw e;
        } catch (FTPException e) {
            if (JadeFsServer.getInstance().isVerbose()) {
                JadeLogger.warn(this, e.toString());
            }

            if (retry >= 0) {
                freeClient(url, client, e);
                client = null;
                retry -= 1;

                return delete(url, retry);
            }

            throw new IOException("Failed to delete (" + e.toString() + "): " + JadeUrlUtil.hidePassword(url.toString()));
        } finally {
            if ((client != null) && client.connected()) {
                // Associate the client to the url root
                getFtpClients().put(url.getRoot(), client);
            }
        }
    }

    /**
     * exists method comment.
     * 
     * @param url
     *            a JadeUrl
     * @return boolean
     * @exception java.io.IOException
     *                the exception description.
     */
    @Override
    protected boolean exists(JadeUrl url) throws IOException {
        return exists(url, RETRY_COUNT);
    }

    /**
     * exists method comment.
     * 
     * @param url
     *            a JadeUrl
     * @param retry
     *            a int
     * @return boolean
     * @exception java.io.IOException
     *                the exception description.
     */
    protected boolean exists(JadeUrl url, int retry) throws IOException {
        FTPClient client = null;

        try {
            // Get connection
            client = getFtpConnectionForUrl(url);

            // edtFTPj 1.5.3 has no exists(): the name is looked up in the listing of the current folder
            return java.util.Arrays.asList(client.dir()).contains(url.getFile());
        } catch (IOException e) {
            if (JadeFsServer.getInstance().isVerbose()) {
                JadeLogger.warn(this, e.toString());
            }

            if (retry >= 0) {
                freeClient(url, client, e);
                client = null;
                retry -= 1;

                return exists(url, retry);
            }

            throw e;
        } catch (FTPException e) {
            if (JadeFsServer.getInstance().isVerbose()) {
                JadeLogger.warn(this, e.toString());
            }

            if (retry >= 0) {
                freeClient(url, client, e);
                client = null;
                retry -= 1;

                return exists(url, retry);
            }

            throw new IOException("Failed to check if exists (" + e.toString() + "): "
                    + JadeUrlUtil.hidePassword(url.toString()));
        } finally {
            if ((client != null) && client.connected()) {
                // Associate the client to the url root
                getFtpClients().put(url.getRoot(), client);
            }
        }
    }

    /**
     * finalize method comment.
     * 
     * @throws java.lang.Throwable
     *             the exception description.
     */
    @Override
    protected void finalize() throws Throwable {
        // Free all clients
        for (FTPClient client : getFtpClients().values()) {
            // Only idle clients are in the pool, so a client held by a running operation is not
            // closed here. Quit errors are logged, so the remaining clients are still closed.
            if ((client != null) && client.connected()) {
                try {
                    client.quit();
                } catch (Exception e) {
                    JadeCodingUtil.catchException(this, "finalize", e);
                }
            }
        }

        // Clear the session
        getFtpClients().clear();

        super.finalize();
    }

    /**
     * close method comment.
     * 
     * @param url
     *            a JadeUrl
     * @param client
     *            a FTPClient
     * @param e
     *            a Exception
     * @exception java.io.IOException
     *                the exception description.
     */
    protected void freeClient(JadeUrl url, FTPClient client, Exception e) throws IOException {
        try {
            if (client != null) {
                client.quit();
            }

            if (e != null) {
                // Only a BindException whose message starts with "Address already in use" counts
                // as recoverable. The method then waits and returns normally, and that is what
                // lets the caller make another attempt. An FTPException or ParseException binds to
                // this overload. Any such exception is rethrown here and wrapped by the catch
                // below, so the caller stops instead of retrying.
                if (BindException.class.isAssignableFrom(e.getClass())
                        && JadeStringUtil.startsWith(e.getMessage(), "Address already in use")) {
                    try {
                        // WAIT_SECONDS is used only in this message and must stay equal to
                        // WAIT_MILLIS / 1000. 5000 ms matches the 5 seconds announced.
                        JadeLogger.info(this, "FTP waiting for free socket port (" + WAIT_SECONDS + " seconds)...");

                        // Wait for the port to be freed ...
                        Thread.sleep(WAIT_MILLIS);
                    } catch (InterruptedException ie) {
                        JadeCodingUtil.catchException(this, "_freeClient", ie);
                    }

                    return;
                }

                throw e;
            }
        } catch (Exception ex) {
            // Both a failed quit and the rethrown e end up here. Either way the message shows e
            // rather than ex, with the URL password masked.
            throw new IOException("Failed to quit (" + e.toString() + "): " + JadeUrlUtil.hidePassword(url.toString()));
        }
    }

    /**
     * close method comment.
     * 
     * @param url
     *            a JadeUrl
     * @param client
     *            a FTPClient
     * @param e
     *            a IOException
     * @exception java.io.IOException
     *                the exception description.
     */
    protected void freeClient(JadeUrl url, FTPClient client, IOException e) throws IOException {
        try {
            if (client != null) {
                client.quit();
            }

            if (e != null) {
                // This overload follows the same rule for IOException callers. Overload resolution
                // picks it whenever the argument's static type is IOException. A non-bind
                // IOException is rethrown unchanged, because the catch below only handles an
                // FTPException from quit.
                if (BindException.class.isAssignableFrom(e.getClass())
                        && JadeStringUtil.startsWith(e.getMessage(), "Address already in use")) {
                    try {
                        JadeLogger.info(this, "FTP waiting for free socket port (" + WAIT_SECONDS + " seconds)...");

                        // Wait for the port to be freed ...
                        Thread.sleep(WAIT_MILLIS);
                    } catch (InterruptedException ie) {
                        JadeCodingUtil.catchException(this, "_freeClient", ie);
                    }

                    return;
                }

                throw e;
            }
        } catch (FTPException ex) {
            throw new IOException("Failed to quit (" + e.toString() + "): " + JadeUrlUtil.hidePassword(url.toString()));
        }
    }

    /**
     * getAttribute method comment.
     * 
     * @param url
     *            a JadeUrl
     * @param name
     *            a String
     * @return String
     * @exception java.io.IOException
     *                the exception description.
     */
    @Override
    protected String getAttribute(JadeUrl url, String name) throws IOException {
        return getAttribute(url, name, RETRY_COUNT);
    }

    /**
     * getAttribute method comment.
     * 
     * @param url
     *            a JadeUrl
     * @param name
     *            a String
     * @param retry
     *            a int
     * @return String
     * @exception java.io.IOException
     *                the exception description.
     */
    protected String getAttribute(JadeUrl url, String name, int retry) throws IOException {
        // A blank name returns null without contacting the server. retry is handed to
        // getAttributes unchanged.
        if (JadeStringUtil.isBlank(name)) {
            return null;
        }

        Map<String, String> attributes = getAttributes(url, retry);

        return attributes.get(name);
    }

    /**
     * getAttributes method comment.
     * 
     * @param url
     *            a JadeUrl
     * @return Map
     * @exception java.io.IOException
     *                the exception description.
     */
    @Override
    protected Map<String, String> getAttributes(JadeUrl url) throws IOException {
        return getAttributes(url, RETRY_COUNT);
    }

    /**
     * getAttributes method comment.
     * 
     * @param url
     *            a JadeUrl
     * @param retry
     *            a int
     * @return Map
     * @exception java.io.IOException
     *                the exception description.
     */
    protected Map<String, String> getAttributes(JadeUrl url, int retry) throws IOException {
        FTPClient client = null;

        try {
            Map<String, String> attributes = new HashMap<String, String>();

            client = getFtpConnectionForUrl(url);

            // Get details
            // edtFTPj 1.5.3 has no fileDetails(): the entry is taken from the listing of the current folder
            FTPFile details = null;
            for (FTPFile entry : client.dirDetails(".")) {
                if (entry.getName().equals(url.getFile())) {
                    details = entry;
                }
            }

            // When the server gives no details, the map comes back empty, never null.
            // hard.link.count and type are numbers stored as strings.
            if (details != null) {
                // Get group
                attributes.put("group", details.getGroup());

                // Get link
                attributes.put("link", details.getLinkedname());

                // Get raw listing
                attributes.put("raw.listing", details.getRaw());

                // Get user
                attributes.put("user", details.getOwner());

                // Hard link count
                attributes.put("hard.link.count", "" + details.getLinkCount());

                // Get type
                attributes.put("type", "" + details.getType());
            }

            return attributes;
        } catch (IOException e) {
            if (JadeFsServer.getInstance().isVerbose()) {
                JadeLogger.warn(this, e.toString());
            }

            if (retry >= 0) {
                freeClient(url, client, e);
                client = null;
                retry -= 1;

                return getAttributes(url, retry);
            }

            throw e;
        } catch (FTPException e) {
            if (JadeFsServer.getInstance().isVerbose()) {
                JadeLogger.warn(this, e.toString());
            }

            if (retry >= 0) {
                freeClient(url, client, e);
                client = null;
                retry -= 1;

                return getAttributes(url, retry);
            }

            throw new IOException("Failed to get attributes (" + e.toString() + "): "
                    + JadeUrlUtil.hidePassword(url.toString()));
        } catch (ParseException e) {
            if (JadeFsServer.getInstance().isVerbose()) {
                JadeLogger.warn(this, e.toString());
            }

            if (retry >= 0) {
                freeClient(url, client, e);
                client = null;
                retry -= 1;

                return getAttributes(url, retry);
            }

            throw new IOException("Failed to get attributes (" + e.toString() + "): "
                    + JadeUrlUtil.hidePassword(url.toString()));
        } finally {
            if ((client != null) && client.connected()) {
                // Associate the client to the url root
                getFtpClients().put(url.getRoot(), client);
            }
        }
    }

    /**
     * getFolderChildren method comment.
     * 
     * @param url
     *            a JadeUrl
     * @return List
     * @exception java.io.IOException
     *                the exception description.
     */
    @Override
    protected List<String> getFolderChildren(JadeUrl url) throws IOException {
        return getFolderChildren(url, RETRY_COUNT);
    }

    /**
     * getFolderChildren method comment.
     * 
     * @param url
     *            a JadeUrl
     * @param retry
     *            a int
     * @return List
     * @exception java.io.IOException
     *                the exception description.
     */
    protected List<String> getFolderChildren(JadeUrl url, int retry) throws IOException {
        FTPClient client = null;

        try {
            List<String> children = new LinkedList<String>();

            client = getFtpConnectionForUrl(url);

            // note : la gestion des files names dépend de l'implémentation du serveur ftp !!!

            // Filename
            String token = ((!JadeStringUtil.isBlank(url.getFile())) ? url.getFile() : ".") + "/";

            // Get listing
            String[] names = client.dir(token + "*");

            // Fill
            if ((names != null) && (names.length > 0)) {
                for (int i = 0; i < names.length; i++) {
                    String name = names[i];

                    // nettoyer le nom
                    if (JadeStringUtil.startsWith(name, token)) {
                        name = JadeStringUtil.substring(name, token.length());
                    }

                    // A name still holding / or \ lies below a subfolder. Only its folder part is
                    // kept and added once, so many files in one subfolder give a single entry.
                    // Plain names are added without a duplicate check.
                    if (!JadeStringUtil.contains(name, "/") && !JadeStringUtil.contains(name, "\\")) {
                        children.add(name);
                    } else {
                        // il s'agit d'un sous-repertoire "caché"
                        if (JadeStringUtil.startsWith(name, "/") || JadeStringUtil.startsWith(name, "\\")) {
                            // The leading separator is dropped first, so "/sub/x" and "sub/x"
                            // reach extractPath in the same form.
                            name = JadeStringUtil.substring(name, 1);
                        }

                        name = JadeFilenameUtil.extractPath(name);

                        if (!children.contains(name)) {
                            children.add(name);
                        }
                    }
                }
            }

            // Listing order is kept. A null or empty listing yields an empty list.
            return children;
        } catch (IOException e) {
            if (JadeFsServer.getInstance().isVerbose()) {
                JadeLogger.warn(this, e.toString());
            }

            if (retry >= 0) {
                freeClient(url, client, e);
                client = null;
                retry -= 1;

                return getFolderChildren(url, retry);
            }

            throw e;
        } catch (FTPException e) {
            if (JadeFsServer.getInstance().isVerbose()) {
                JadeLogger.warn(this, e.toString());
            }

            if (retry >= 0) {
                freeClient(url, client, e);
                client = null;
                retry -= 1;

                return getFolderChildren(url, retry);
            }

            throw new IOException("Failed to get children (" + e.toString() + "): "
                    + JadeUrlUtil.hidePassword(url.toString()));
        } finally {
            if ((client != null) && client.connected()) {
                // Associate the client to the url root
                getFtpClients().put(url.getRoot(), client);
            }
        }
    }

    /**
     * Get the client for this URL
     * 
     * @param url
     *            a JadeUrl
     * @exception java.io.IOException
     *                the exception description.
     * @return FTPClient
     */
    protected FTPClient getFtpClientForUrl(JadeUrl url, int retry) throws IOException {
        // Check-out: the idle client is taken out of the pool. While an operation holds it,
        // another lookup for the same root finds nothing and opens its own connection. Callers put
        // the client back in their finally blocks.
        FTPClient client = getFtpClients().remove(url.getRoot());

        if (client != null) {
            if (!client.connected()) {
                // A disconnected client is dropped without spending the retry budget. It has just
                // been removed, so the next call normally finds no pooled client and connects
                // afresh.
                retry += 1;

                return getFtpClientForUrl(url, retry);
            }

            // This resets the state left by the previous user of the client. restart(0) clears any
            // resume offset so the next transfer starts at byte 0. The working directory goes back
            // to /, so getFtpConnectionForUrl can move to the URL path from the root. pwd is a
            // round trip that fails fast on a dead control connection.
            try {
                client.restart(0);

                // Force path
                client.chdir("/");

                // Check connection
                client.pwd();

                // Change transfer model
                client.setType(FTPTransferType.BINARY);

                return client;
            } catch (IOException e) {
                // The failed client is not returned to the pool, so the recursive call normally
                // opens a new connection. When retry is already 0, the error is raised instead.
                if (retry > 0) {
                    retry -= 1;

                    return getFtpClientForUrl(url, retry);
                }

                throw e;
            } catch (FTPException e) {
                if (retry > 0) {
                    retry -= 1;

                    return getFtpClientForUrl(url, retry);
                }

                throw new IOException("Failed to get FTP client (" + e.toString() + "): "
                        + JadeUrlUtil.hidePassword(url.toString()));
            }
        }

        client = null;

        try {
            client = new FTPClient();

            // Set hostname
            client.setRemoteHost(url.getHostname());

            // Set port
            if (url.getPort() != 0) {
                client.setRemotePort(url.getPort());
            }

            // Do connection
            client.connect();

            // Do authentication
            if (!JadeStringUtil.isBlank(url.getUser())) {
                client.login(url.getUser(), url.getPassword());
            } else {
                client.login(ANONYMOUS, ANONYMOUS);
            }

            // Get system type
            client.system();

            // Get system features
            client.features();

            try {
                // Set NAMEFMT
                client.site("NAMEFMT 1");
            } catch (Exception e) {
                // Not supported by every server
                JadeCodingUtil.catchException(this, "_getFtpConnectionForUrl()", e);
            }

            // Force path
            client.chdir("/");

            // Check connection
            client.pwd();

            // Change transfer model
            client.setType(FTPTransferType.BINARY);

            // Active mode for "ftpa:", passive otherwise
            if (url.getScheme().equalsIgnoreCase("ftpa:")) {
                client.setConnectMode(FTPConnectMode.ACTIVE);
            } else {
                client.setConnectMode(FTPConnectMode.PASV);
            }

            return client;
        } catch (IOException e) {
            // A half-built client is quit and never pooled. If quitting fails, that failure
            // replaces the original error.
            if (client != null) {
                if (client.connected()) {
                    try {
                        client.quit();
                    } catch (FTPException ex) {
                        throw new IOException("Failed to get connection (" + ex.toString() + "): "
                                + JadeUrlUtil.hidePassword(url.toString()));
                    }
                }

                client = null;
            }

            throw e;
        } catch (FTPException e) {
            if (client != null) {
                if (client.connected()) {
                    try {
                        client.quit();
                    } catch (FTPException ex) {
                        throw new IOException("Failed to get connection (" + ex.toString() + "): "
                                + JadeUrlUtil.hidePassword(url.toString()));
                    }
                }

                client = null;
            }

            throw new IOException("Failed to get connection (" + e.toString() + "): "
                    + JadeUrlUtil.hidePassword(url.toString()));
        }
    }

    /**
     * Get clients
     * 
     * @return HashMap
     */
    protected HashMap<String, FTPClient> getFtpClients() {
        return ftpClients;
    }

    /**
     * Get a connection to manage the files/folders for the connection pointed by this URL
     * 
     * @param url
     *            a JadeUrl
     * @exception java.io.IOException
     *                the exception description.
     * @return FTPClient
     */
    protected FTPClient getFtpConnectionForUrl(JadeUrl url) throws IOException {
        // Connection setup gets its own RETRY_COUNT, independent of the calling operation's retry
        // counter.
        FTPClient client = getFtpClientForUrl(url, RETRY_COUNT);

        // This runs after the client is back at /, so a relative path resolves against the root.
        // Operations then name their target with url.getFile(), relative to this directory. A
        // blank path leaves the client at /.
        if (!JadeStringUtil.isBlank(url.getPath())) {
            try {
                client.chdir(url.getPath());
            } catch (FTPException e) {
                try {
                    client.quit();
                } catch (Exception ex) {
                    JadeCodingUtil.catchException(this, "getFtpConnectionForUrl", ex);
                }

                throw new IOException("Failed to get connection (" + e.toString() + "): "
                        + JadeUrlUtil.hidePassword(url.toString()));
            }
        }

        return client;
    }

    /**
     * getLastModifiedTime method comment.
     * 
     * @param url
     *            a JadeUrl
     * @return long
     * @exception java.io.IOException
     *                the exception description.
     */
    @Override
    protected long getLastModifiedTime(JadeUrl url) throws IOException {
        return getLastModifiedTime(url, RETRY_COUNT);
    }

    /**
     * getLastModifiedTime method comment.
     * 
     * @param url
     *            a JadeUrl
     * @param retry
     *            a int
     * @return long
     * @exception java.io.IOException
     *                the exception description.
     */
    protected long getLastModifiedTime(JadeUrl url, int retry) throws IOException {
        FTPClient client = null;

        // The server's modification time is returned as milliseconds since the epoch.
        try {
            // Get connection
            client = getFtpConnectionForUrl(url);

            // Get modification time
            return client.modtime(url.getFile()).getTime();
        } catch (IOException e) {
            if (JadeFsServer.getInstance().isVerbose()) {
                JadeLogger.warn(this, e.toString());
            }

            if (retry >= 0) {
                freeClient(url, client, e);
                client = null;
                retry -= 1;

                return getLastModifiedTime(url, retry);
            }

            throw e;
        } catch (FTPException e) {
            if (JadeFsServer.getInstance().isVerbose()) {
                JadeLogger.warn(this, e.toString());
            }

            if (retry >= 0) {
                freeClient(url, client, e);
                client = null;
                retry -= 1;

                return getLastModifiedTime(url, retry);
            }

            throw new IOException("Failed to get last modified time (" + e.toString() + "): "
                    + JadeUrlUtil.hidePassword(url.toString()));
        } finally {
            if ((client != null) && client.connected()) {
                // Associate the client to the url root
                getFtpClients().put(url.getRoot(), client);
            }
        }
    }

    /**
     * getSchemes method comment.
     * 
     * @return String[]
     */
    @Override
    public String[] getSchemes() {
        return new String[] { "ftpj:" };
    }

    /**
     * getSize method comment.
     * 
     * @param url
     *            a JadeUrl
     * @return long
     * @exception java.io.IOException
     *                the exception description.
     */
    @Override
    protected long getSize(JadeUrl url) throws IOException {
        return getSize(url, RETRY_COUNT);
    }

    /**
     * getSize method comment.
     * 
     * @param url
     *            a JadeUrl
     * @param retry
     *            a int
     * @return long
     * @exception java.io.IOException
     *                the exception description.
     */
    protected long getSize(JadeUrl url, int retry) throws IOException {
        FTPClient client = null;

        try {
            // Get connection
            client = getFtpConnectionForUrl(url);

            return client.size(url.getFile());
        } catch (IOException e) {
            if (JadeFsServer.getInstance().isVerbose()) {
                JadeLogger.warn(this, e.toString());
            }

            if (retry >= 0) {
                freeClient(url, client, e);
                client = null;
                retry -= 1;

                return getSize(url, retry);
            }

            throw e;
        } catch (FTPException e) {
            if (JadeFsServer.getInstance().isVerbose()) {
                JadeLogger.warn(this, e.toString());
            }

            if (retry >= 0) {
                freeClient(url, client, e);
                client = null;
                retry -= 1;

                return getSize(url, retry);
            }

            throw new IOException("Failed to get size (" + e.toString() + "): " + JadeUrlUtil.hidePassword(url.toString()));
        } finally {
            if ((client != null) && client.connected()) {
                // Associate the client to the url root
                getFtpClients().put(url.getRoot(), client);
            }
        }
    }

    /**
     * getStatToken method comment.
     * 
     * @return String
     */
    @Override
    protected String getStatToken() {
        return "fs.ftpj";
    }

    /**
     * isFolder method comment.
     * 
     * @param url
     *            a JadeUrl
     * @return boolean
     * @exception java.io.IOException
     *                the exception description.
     */
    @Override
    protected boolean isFolder(JadeUrl url) throws IOException {
        return isFolder(url, RETRY_COUNT);
    }

    /**
     * isFolder method comment.
     * 
     * @param url
     *            a JadeUrl
     * @param retry
     *            a int
     * @return boolean
     * @exception java.io.IOException
     *                the exception description.
     */
    protected boolean isFolder(JadeUrl url, int retry) throws IOException {
        FTPClient client = null;

        try {
            // Get connection
            client = getFtpConnectionForUrl(url);

            // Details on the object
            // The entry is taken from the listing of the current folder by exact name. A name
            // that is not listed is reported as not a folder.
            for (FTPFile entry : client.dirDetails(".")) {
                if (entry.getName().equals(url.getFile())) {
                    return entry.isDir();
                }
            }

            return false;
        } catch (IOException e) {
            if (JadeFsServer.getInstance().isVerbose()) {
                JadeLogger.warn(this, e.toString());
            }

            if (retry >= 0) {
                freeClient(url, client, e);
                client = null;
                retry -= 1;

                return isFolder(url, retry);
            }

            throw e;
        } catch (FTPException e) {
            if (JadeFsServer.getInstance().isVerbose()) {
                JadeLogger.warn(this, e.toString());
            }

            if (retry >= 0) {
                freeClient(url, client, e);
                client = null;
                retry -= 1;

                return isFolder(url, retry);
            }

            throw new IOException("Failed to check if folder (" + e.toString() + "): "
                    + JadeUrlUtil.hidePassword(url.toString()));
        } catch (ParseException e) {
            if (JadeFsServer.getInstance().isVerbose()) {
                JadeLogger.warn(this, e.toString());
            }

            if (retry >= 0) {
                freeClient(url, client, e);
                client = null;
                retry -= 1;

                return isFolder(url, retry);
            }

            throw new IOException("Failed to check if folder (" + e.toString() + "): "
                    + JadeUrlUtil.hidePassword(url.toString()));
        } finally {
            if ((client != null) && client.connected()) {
                // Associate the client to the url root
                getFtpClients().put(url.getRoot(), client);
            }
        }
    }

    /**
     * readFile method comment.
     * 
     * @param url
     *            a JadeUrl
     * @return String
     * @exception java.io.IOException
     *                the exception description.
     */
    @Override
    protected String readFile(JadeUrl url) throws IOException {
        return readFile(url, RETRY_COUNT);
    }

    /**
     * readFile method comment.
     * 
     * @param url
     *            a JadeUrl
     * @param retry
     *            a int
     * @return String
     * @exception java.io.IOException
     *                the exception description.
     */
    protected String readFile(JadeUrl url, int retry) throws IOException {
        OutputStream output = null;
        FTPClient client = null;

        try {
            // Get connection
            client = getFtpConnectionForUrl(url);

            // Local filename with a unique suffix
            String localFilename = Jade.getInstance().getPersistenceDir()
                    + JadeFilenameUtil.addOrReplaceFilenameSuffixUID(url.getFile());

            // Create output
            JadeUrl outputUrl = new JadeUrl();
            outputUrl.setUrl(localFilename);
            output = new FileOutputStream(outputUrl.getUrl());

            client.get(output, url.getFile());

            // The caller receives the path of the local copy under the persistence directory.
            // Nothing in this class deletes it.
            return localFilename;
        } catch (IOException e) {
            if (JadeFsServer.getInstance().isVerbose()) {
                JadeLogger.warn(this, e.toString());
            }

            // The stream is closed and nulled before the retry so the finally block does not close
            // it a second time. The partly written local file is left on disk.
            if (output != null) {
                output.close();
                output = null;
            }

            if (retry >= 0) {
                freeClient(url, client, e);
                client = null;
                retry -= 1;

                return readFile(url, retry);
            }

            throw e;
        } catch (JadeUrlMalformedException e) {
            if (JadeFsServer.getInstance().isVerbose()) {
                JadeLogger.warn(this, e.toString());
            }

            // A malformed local URL is reported at once and never retried.
            throw new IOException("Failed to read (" + e.toString() + "): " + JadeUrlUtil.hidePassword(url.toString()));
        } catch (FTPException e) {
            if (JadeFsServer.getInstance().isVerbose()) {
                JadeLogger.warn(this, e.toString());
            }

            if (output != null) {
                output.close();
                output = null;
            }

            if (retry >= 0) {
                freeClient(url, client, e);
                client = null;
                retry -= 1;

                return readFile(url, retry);
            }

            throw new IOException("Failed to read (" + e.toString() + "): " + JadeUrlUtil.hidePassword(url.toString()));
        } finally {
            if (output != null) {
                output.close();
            }

            if ((client != null) && client.connected()) {
                // Associate the client to the url root
                getFtpClients().put(url.getRoot(), client);
            }
        }
    }

    /**
     * rename method comment.
     * 
     * @param url
     *            a JadeUrl
     * @param newName
     *            a String
     * @exception java.io.IOException
     *                the exception description.
     */
    @Override
    protected void rename(JadeUrl url, String newName) throws IOException {
        rename(url, newName, RETRY_COUNT);
    }

    /**
     * rename method comment.
     * 
     * @param url
     *            a JadeUrl
     * @param newName
     *            a String
     * @param retry
     *            a int
     * @exception java.io.IOException
     *                the exception description.
     */
    protected void rename(JadeUrl url, String newName, int retry) throws IOException {
        FTPClient client = null;

        try {
            // Get connection
            client = getFtpConnectionForUrl(url);
            // newName is sent as given, so a relative name resolves in the directory chosen from
            // the URL path.
            client.rename(url.getFile(), newName);
        } catch (IOException e) {
            if (JadeFsServer.getInstance().isVerbose()) {
                JadeLogger.warn(this, e.toString());
            }

            if (retry >= 0) {
                freeClient(url, client, e);
                client = null;
                retry -= 1;

                rename(url, newName, retry);

                return;
            }

            throw e;
        } catch (FTPException e) {
            if (JadeFsServer.getInstance().isVerbose()) {
                JadeLogger.warn(this, e.toString());
            }

            if (retry >= 0) {
                freeClient(url, client, e);
                client = null;
                retry -= 1;

                rename(url, newName, retry);

                return;
            }

            throw new IOException("Failed to rename (" + e.toString() + "): " + JadeUrlUtil.hidePassword(url.toString()));
        } finally {
            if ((client != null) && client.connected()) {
                // Associate the client to the url root
                getFtpClients().put(url.getRoot(), client);
            }
        }
    }

    /**
     * setAttributes method comment.
     * 
     * @param url
     *            a JadeUrl
     * @param attributes
     *            a Map
     * @exception java.io.IOException
     *                the exception description.
     */
    @Override
    protected void setAttributes(JadeUrl url, Map<String, String> attributes) throws IOException {
        // Not supported
    }

    /**
     * writeFile method comment.
     * 
     * @param localUrl
     *            a JadeUrl
     * @param url
     *            a JadeUrl
     * @exception java.io.IOException
     *                the exception description.
     */
    @Override
    protected void writeFile(JadeUrl localUrl, JadeUrl url) throws IOException {
        writeFile(localUrl, url, RETRY_COUNT);
    }

    /**
     * writeFile method comment.
     * 
     * @param localUrl
     *            a JadeUrl
     * @param url
     *            a JadeUrl
     * @param retry
     *            a int
     * @exception java.io.IOException
     *                the exception description.
     */
    protected void writeFile(JadeUrl localUrl, JadeUrl url, int retry) throws IOException {
        // This sends the local file without the append flag, so the remote file is replaced.
        InputStream input = null;
        FTPClient client = null;

        try {
            // Create client
            input = new FileInputStream(localUrl.getUrl());
            client = getFtpConnectionForUrl(url);

            // Send content
            client.put(input, url.getFile());
        } catch (IOException e) {
            if (JadeFsServer.getInstance().isVerbose()) {
                JadeLogger.warn(this, e.toString());
            }

            if (retry >= 0) {
                freeClient(url, client, e);
                client = null;
                retry -= 1;

                writeFile(localUrl, url, retry);

                return;
            }

            throw e;
        } catch (FTPException e) {
            if (JadeFsServer.getInstance().isVerbose()) {
                JadeLogger.warn(this, e.toString());
            }

            if (retry >= 0) {
                freeClient(url, client, e);
                client = null;
                retry -= 1;

                writeFile(localUrl, url, retry);

                return;
            }

            throw new IOException("Failed to write (" + e.toString() + "): " + JadeUrlUtil.hidePassword(url.toString()));
        } finally {
            if (input != null) {
                input.close();
            }

            if ((client != null) && client.connected()) {
                // Associate the client to the url root
                getFtpClients().put(url.getRoot(), client);
            }
        }
    }
}
