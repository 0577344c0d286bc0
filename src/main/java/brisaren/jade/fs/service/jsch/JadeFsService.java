/*
 * Gives SFTP access to remote files through the JSch library, as the one instance created when the
 * class loads. Each operation borrows a connected channel from a pool keyed by the URL root, or
 * opens a new session and channel. It runs the SFTP call while holding that channel's monitor,
 * then returns the channel to the pool in a finally block. A JSchException or SftpException makes
 * the operation call itself again with one retry fewer, after retry() either drops a disconnected
 * channel or waits and re-pools a live one. Uploads go to a temporary name that is renamed
 * afterwards, and appends download, extend locally, delete and re-upload.
 */
package brisaren.jade.fs.service.jsch;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;
import com.jcraft.jsch.UserInfo;

import brisaren.jade.api.client.JadeApiClientFacade;
import brisaren.jade.client.util.JadeDateUtil;
import brisaren.jade.client.util.JadeFilenameUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.crypto.JadeDefaultEncrypters;
import brisaren.jade.fs.service.JadeFsAbstractService;
import brisaren.jade.fs.service.JadeFsServer;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.url.JadeUrl;
import brisaren.jade.url.JadeUrlMalformedException;
import brisaren.jade.url.JadeUrlUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Vector;

import org.w3c.dom.Node;

/**
 * This service uses the <code>JSch</code> library to communicate with <code>sftp</code> servers.
 * 
 */
public final class JadeFsService extends JadeFsAbstractService {

    /** Default user for anonymous connections [anonymous]. */
    private static final String ANONYMOUS = "anonymous";

    /** Buffer size [32k]. */
    private static final int BUFFER_SIZE = 32768;

    /** Default port [22]. */
    private static final int DEFAULT_PORT = 22;

    /** Known hosts file property [known.hosts], the user's ~/.ssh/known_hosts when not set. */
    private static final String KNOWN_HOSTS = "known.hosts";

    /** Private key file property root [private.key.]. */
    private static final String PRIVATE_KEY_ROOT = "private.key.";

    /** Number of retries when <code>JSchException</code>s or <code>SftpException</code>s occur [3]. */
    private static final int RETRY_COUNT = 3;

    /** Singleton instance (should be the only instance) [null]. */
    private static JadeFsService singleton = null;

    /**
     * Returns the instance built by the static initializer below; no other code in this class
     * calls the private constructor.
     */
    public static JadeFsService getInstance() {
        return singleton;
    }

    /** Temporary file extension to add when uploading a file before renaming it [.xxx]. */
    private static final String TEMP_EXTENSION = ".xxx";

    /** How much time to wait between retries [2000 millis]. */
    private static final long WAIT_MILLIS = 2000;

    /** How much time to wait between retries [2 seconds]. */
    private static final long WAIT_SECONDS = 2;
    static {
        // Runs once when the class is loaded, so getInstance() returns this object from the first
        // call onward.
        singleton = new JadeFsService();
    }

    /** Pool of channels mapped to their corresponding root. */
    private Map<String, List<JadeJschChannel>> channelPool = new HashMap<String, List<JadeJschChannel>>();

    /** JSch instance, created lazily. */
    private JSch jsch = null;

    /** Log stream. */
    private JadeJschLogger logger = null;

    /**
     * Constructor for JadeFsService.
     */
    private JadeFsService() {
        // Private, so instances can only come from the static initializer above.
        super();
    }

    /**
     * Appends by round trip: readFile downloads the remote file into the local persistence
     * directory, the local source is added to the end of that copy, and the combined copy is
     * uploaded back. The remote file must exist, because readFile throws an IOException otherwise.
     */
    @Override
    protected void appendFile(JadeUrl localUrl, JadeUrl url) throws IOException {
        // Download file to temporary local directory for appending
        String localTmpFile = readFile(url);
        // Copy local file to downloaded file
        FileInputStream input = null;
        FileOutputStream output = null;
        try {
            // The local source is opened by its URL string, while output opens the downloaded copy
            // in append mode, so the remote bytes are kept ahead of the new ones.
            input = new FileInputStream(localUrl.getUrl());
            output = new FileOutputStream(localTmpFile, true);
            byte[] buffer = new byte[BUFFER_SIZE];
            int nb = 0;
            // read returns -1 at end of stream, and the loop stops on that. For a 70,000 byte
            // source with the 32768 byte buffer, the loop writes 32768, 32768 and then 4464 bytes.
            while ((nb = input.read(buffer)) > 0) {
                output.write(buffer, 0, nb);
            }
            // Upload local temporary file to remote URL destination
            JadeUrl localTmpUrl = new JadeUrl();
            localTmpUrl.setUrl(localTmpFile);
            // writeFile throws if the target already exists, so the remote original must be
            // deleted before the combined copy can be uploaded under the same name.
            delete(url);
            writeFile(localTmpUrl, url);
        } catch (JadeUrlMalformedException e) {
            // Only a malformed local temporary URL is converted here; IOExceptions from delete or
            // writeFile pass through unchanged.
            throw new IOException(e.toString());
        } finally {
            // Close failures are only reported, so that closing output is still attempted when
            // closing input fails.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    JadeCodingUtil.catchException(this, "appendFile", e);
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    JadeCodingUtil.catchException(this, "appendFile", e);
                }
            }
        }
    }

    @Override
    protected boolean createFolder(JadeUrl url) throws IOException {
        // Starts with RETRY_COUNT retries, so a folder creation makes at most four attempts.
        return createFolder(url, JadeFsService.RETRY_COUNT);
    }

    /**
     * Returns false without touching the server when the path already exists, and true once mkdir
     * succeeds. Each failed attempt decrements retry and recurses, and an IOException is thrown
     * once retry reaches zero.
     */
    protected boolean createFolder(JadeUrl url, int retry) throws IOException {
        if (JadeFsServer.getInstance().isVerbose()) {
            JadeLogger.info(this, "Asked to create folder (" + JadeUrlUtil.hidePassword(url.toString()) + ")");
        }
        // exists() borrows and frees its own channel, so this check does not hold a channel while
        // the one below is taken.
        if (exists(url)) {
            if (JadeFsServer.getInstance().isVerbose()) {
                JadeLogger.info(this, "Folder already exists (" + JadeUrlUtil.hidePassword(url.toString()) + ")");
            }
            return false;
        }
        JadeJschChannel channel = null;
        try {
            channel = getChannelForUrl(url);
            // Create directory
            if (JadeFsServer.getInstance().isVerbose()) {
                JadeLogger.info(this, "Make directory (" + JadeUrlUtil.hidePassword(url.toString()) + ")...");
            }
            // Locks the channel object because a ChannelSftp carries one request at a time, and
            // callers on other threads could otherwise share a channel handed out by the pool.
            synchronized (channel) {
                // Remote paths are built absolute by prefixing "/" to the URL's full path, the
                // same way in every operation here.
                channel.getChannel().mkdir("/" + url.getFullPath());
            }
            if (JadeFsServer.getInstance().isVerbose()) {
                JadeLogger.info(this, "Directory created (" + JadeUrlUtil.hidePassword(url.toString()) + ")");
            }

            return true;
        } catch (JSchException e) {
            // retry() has already either disconnected the channel or put it back in the pool.
            if (retry > 0) {
                retry(e, channel, url, retry);
                // Clearing the reference keeps the finally block from releasing the same channel
                // to the pool a second time.
                channel = null;
                retry--;
                return createFolder(url, retry);
            } else {
                throw new IOException("Failed to create folder (" + e.toString() + "): "
                        + JadeUrlUtil.hidePassword(url.toString()));
            }
        } catch (SftpException e) {
            if (retry > 0) {
                retry(e, channel, url, retry);
                channel = null;
                retry--;
                return createFolder(url, retry);
            } else {
                throw new IOException("Failed to create folder (" + e.toString() + "): "
                        + JadeUrlUtil.hidePassword(url.toString()));
            }
        } finally {
            if (channel != null) {
                freeChannel(url, channel);
            }
        }
    }

    @Override
    protected boolean delete(JadeUrl url) throws IOException {
        // Starts with RETRY_COUNT retries, the same budget used by every other operation here.
        return delete(url, JadeFsService.RETRY_COUNT);
    }

    /**
     * Returns false when the path is missing, otherwise removes it as a directory or as a file,
     * depending on isFolder, and returns true. The server refuses rmdir on a directory that still
     * has entries, and that SftpException goes through the retry path like any other.
     */
    protected boolean delete(JadeUrl url, int retry) throws IOException {
        if (JadeFsServer.getInstance().isVerbose()) {
            JadeLogger.info(this, "Asked to create folder (" + JadeUrlUtil.hidePassword(url.toString()) + ")");
        }
        // This existence check and the isFolder call below each take their own channel from the
        // pool before this method takes one.
        if (!exists(url)) {
            if (JadeFsServer.getInstance().isVerbose()) {
                JadeLogger.info(this, "File does not exist (" + JadeUrlUtil.hidePassword(url.toString()) + ")");
            }
            return false;
        }
        JadeJschChannel channel = null;
        try {
            channel = getChannelForUrl(url);
            // Remove directory if directory or delete file otherwise
            if (isFolder(url)) {
                // Remove directory
                if (JadeFsServer.getInstance().isVerbose()) {
                    JadeLogger.info(this, "Remove directory (" + JadeUrlUtil.hidePassword(url.toString()) + ")...");
                }
                synchronized (channel) {
                    // rmdir is used only when the is.directory attribute reported by getAttributes
                    // is true.
                    channel.getChannel().rmdir("/" + url.getFullPath());
                }
                if (JadeFsServer.getInstance().isVerbose()) {
                    JadeLogger.info(this, "Directory removed (" + JadeUrlUtil.hidePassword(url.toString()) + ")");
                }
                return true;
            } else {
                // Delete file
                if (JadeFsServer.getInstance().isVerbose()) {
                    JadeLogger.info(this, "Delete file (" + JadeUrlUtil.hidePassword(url.toString()) + ")...");
                }
                synchronized (channel) {
                    // rm handles every path whose is.directory attribute is false or missing.
                    channel.getChannel().rm("/" + url.getFullPath());
                }
                if (JadeFsServer.getInstance().isVerbose()) {
                    JadeLogger.info(this, "File deleted (" + JadeUrlUtil.hidePassword(url.toString()) + ")");
                }
                return true;
            }
        } catch (JSchException e) {
            // Retries restart the whole method, including the existence check, so a path removed
            // by a failed attempt that actually succeeded makes the next attempt return false.
            if (retry > 0) {
                retry(e, channel, url, retry);
                channel = null;
                retry--;
                return delete(url, retry);
            } else {
                throw new IOException("Failed to delete (" + e.toString() + "): " + JadeUrlUtil.hidePassword(url.toString()));
            }
        } catch (SftpException e) {
            if (retry > 0) {
                retry(e, channel, url, retry);
                channel = null;
                retry--;
                return delete(url, retry);
            } else {
                throw new IOException("Failed to delete (" + e.toString() + "): " + JadeUrlUtil.hidePassword(url.toString()));
            }
        } finally {
            if (channel != null) {
                freeChannel(url, channel);
            }
        }
    }

    @Override
    protected boolean exists(JadeUrl url) throws IOException {
        return exists(url, JadeFsService.RETRY_COUNT);
    }

    /**
     * Answers with a stat call: success means the path exists, and a specific "no such file"
     * failure means it does not. Any other failure is retried until retry runs out, then thrown as
     * an IOException.
     */
    protected boolean exists(JadeUrl url, int retry) throws IOException {
        if (JadeFsServer.getInstance().isVerbose()) {
            JadeLogger.info(this, "Asked to check if exists (" + JadeUrlUtil.hidePassword(url.toString()) + ")");
        }
        JadeJschChannel channel = null;
        try {
            channel = getChannelForUrl(url);
            if (JadeFsServer.getInstance().isVerbose()) {
                JadeLogger.info(this, "Get attributes of (" + JadeUrlUtil.hidePassword(url.toString()) + ")...");
            }
            try {
                synchronized (channel) {
                    // A blank full path means the server root, which is statted as "/" so that the
                    // call never receives an empty path.
                    if (!JadeStringUtil.isBlank(url.getFullPath())) {
                        channel.getChannel().stat("/" + url.getFullPath());
                    } else {
                        channel.getChannel().stat("/");
                    }
                }
                if (JadeFsServer.getInstance().isVerbose()) {
                    JadeLogger.info(this, "Attributes of (" + JadeUrlUtil.hidePassword(url.toString()) + ") obtained");
                }
                // OK => Exists
                return true;
            } catch (SftpException e) {
                // If ID is 2 and exception cause is null then file does not
                // exist and not other problem occurred =>
                // Does not exist
                if (e.id == 2 && e.getCause() == null && channel.isConnected()) {
                    return false;
                } else {
                    // Other cause => Throw exception
                    throw e;
                }
            }
        } catch (JSchException e) {
            // The rethrown SftpException from the inner catch lands in the matching outer handler,
            // not in this one.
            if (retry > 0) {
                retry(e, channel, url, retry);
                channel = null;
                retry--;
                return exists(url, retry);
            } else {
                throw new IOException("Failed to check if exists (" + e.toString() + "): "
                        + JadeUrlUtil.hidePassword(url.toString()));
            }
        } catch (SftpException e) {
            if (retry > 0) {
                retry(e, channel, url, retry);
                channel = null;
                retry--;
                return exists(url, retry);
            } else {
                throw new IOException("Failed to check if exists (" + e.toString() + "): "
                        + JadeUrlUtil.hidePassword(url.toString()));
            }
        } finally {
            if (channel != null) {
                freeChannel(url, channel);
            }
        }
    }

    /**
     * Returns a borrowed channel to the pool list for the URL's root, creating that list if
     * needed. Disconnected channels are dropped instead of pooled, so the pool only gains channels
     * that were connected at release time.
     */
    protected void freeChannel(JadeUrl url, JadeJschChannel channel) {
        if (channel == null) {
            return;
        }
        // A channel that lost its connection is left out of the pool, so a later getChannelForUrl
        // opens a fresh session instead of reusing a dead one.
        if (!channel.isConnected()) {
            if (JadeFsServer.getInstance().isVerbose()) {
                JadeLogger.info(this, "Channel (" + url.getSafeRoot() + ") has been disconnected: " + channel);
            }
            return;
        }
        // Get pool
        List<JadeJschChannel> channels = null;
        // The map lock is held only to find or create the list, and the list has its own lock for
        // adding. This matches getChannelForUrl, which also never holds both locks at the same
        // time.
        synchronized (channelPool) {
            channels = channelPool.get(url.getRoot());
            if (channels == null) {
                channels = new LinkedList<JadeJschChannel>();
                channelPool.put(url.getRoot(), channels);
            }
        }
        // Add to pool
        synchronized (channels) {
            // Channels are added at the tail and taken from the head in getChannelForUrl, so
            // pooled channels are reused in first-in, first-out order.
            channels.add(channel);
        }
        if (JadeFsServer.getInstance().isVerbose()) {
            JadeLogger.info(this, "Channel (" + url.getSafeRoot() + ") released to pool: " + channel);
        }
    }

    @Override
    protected String getAttribute(JadeUrl url, String name) throws IOException {
        return getAttribute(url, name, JadeFsService.RETRY_COUNT);
    }

    protected String getAttribute(JadeUrl url, String name, int retry) throws IOException {
        // A blank name returns null without any server call; an unknown name also yields null
        // through the map lookup.
        if (JadeStringUtil.isBlank(name)) {
            return null;
        }
        // The retry budget passed in is handed on, so a caller's remaining retries also limit the
        // attribute fetch.
        Map<String, String> attributes = getAttributes(url, retry);
        return attributes.get(name);
    }

    @Override
    protected Map<String, String> getAttributes(JadeUrl url) throws IOException {
        return getAttributes(url, JadeFsService.RETRY_COUNT);
    }

    /**
     * Builds a map with the keys last.modified.time, size and is.directory from a stat of the
     * path. The path must exist, otherwise an IOException is thrown before any channel is taken.
     */
    protected Map<String, String> getAttributes(JadeUrl url, int retry) throws IOException {
        if (JadeFsServer.getInstance().isVerbose()) {
            JadeLogger.info(this, "Asked to get attributes (" + JadeUrlUtil.hidePassword(url.toString()) + ")");
        }
        if (!exists(url.getUrl())) {
            throw new IOException("File does not exist: " + JadeUrlUtil.hidePassword(url.toString()));
        }
        JadeJschChannel channel = null;
        try {
            channel = getChannelForUrl(url);
            Map<String, String> attributes = new HashMap<String, String>();
            SftpATTRS attr = null;
            // Get attributes
            if (JadeFsServer.getInstance().isVerbose()) {
                JadeLogger.info(this, "Get attributes of (" + JadeUrlUtil.hidePassword(url.getFullPath()) + ")...");
            }
            synchronized (channel) {
                // As in exists(), a blank full path stats the root "/".
                if (!JadeStringUtil.isBlank(url.getFullPath())) {
                    attr = channel.getChannel().stat("/" + url.getFullPath());
                } else {
                    attr = channel.getChannel().stat("/");
                }
            }
            if (JadeFsServer.getInstance().isVerbose()) {
                JadeLogger.info(this, "Attributes of (" + JadeUrlUtil.hidePassword(url.getFullPath()) + ") obtained");
            }
            // Store attributes
            if (attr != null) {
                // SFTP reports the modification time in seconds since the epoch, so it is
                // multiplied by 1000 for Date. For example, 1000000 seconds becomes 1000000000
                // milliseconds before being formatted as text.
                attributes.put("last.modified.time", JadeDateUtil.getFormattedDateTimeMillis(new Date(attr
                        .getMTime() * 1000L)));
                // Size and the directory flag are stored as decimal and true/false strings, and
                // the getSize and isFolder readers parse them back.
                attributes.put("size", Long.toString(attr.getSize()));
                attributes.put("is.directory", Boolean.toString(attr.isDir()));
            }
            if (JadeFsServer.getInstance().isVerbose()) {
                JadeLogger.info(this,
                        "Returning attributes (" + JadeUrlUtil.hidePassword(url.toString()) + "): " + "isFolder="
                                + attributes.get("is.directory") + ", " + "size=" + attributes.get("size") + ", "
                                + "lastModifiedTime=" + attributes.get("last.modified.time"));
            }
            return attributes;
        } catch (JSchException e) {
            if (retry > 0) {
                retry(e, channel, url, retry);
                channel = null;
                retry--;
                return getAttributes(url, retry);
            } else {
                throw new IOException("Failed to get attributes (" + e.toString() + "): "
                        + JadeUrlUtil.hidePassword(url.toString()));
            }
        } catch (SftpException e) {
            if (retry > 0) {
                retry(e, channel, url, retry);
                channel = null;
                retry--;
                return getAttributes(url, retry);
            } else {
                throw new IOException("Failed to get attributes (" + e.toString() + "): "
                        + JadeUrlUtil.hidePassword(url.toString()));
            }
        } finally {
            if (channel != null) {
                freeChannel(url, channel);
            }
        }
    }

    /**
     * Returns a pooled channel for the URL's root when one is free; otherwise opens a new SSH
     * session and SFTP channel. The caller owns the returned channel until it passes it to
     * freeChannel or retry(). A JSchException from connecting goes to the caller's retry handling.
     */
    protected JadeJschChannel getChannelForUrl(JadeUrl url) throws JSchException {
        // Get pool
        List<JadeJschChannel> channels = null;
        synchronized (channelPool) {
            channels = channelPool.get(url.getRoot());
        }
        // Get a free channel
        if (channels != null) {
            synchronized (channels) {
                // Removing the channel from the list while holding the list lock means no two
                // callers can take the same pooled channel.
                if (channels.size() > 0) {
                    // Use a free channel
                    JadeJschChannel channel = channels.remove(0);
                    if (JadeFsServer.getInstance().isVerbose()) {
                        JadeLogger.info(this, "Channel (" + url.getSafeRoot() + ") obtained from pool: " + channel);
                    }
                    return channel;
                }
            }
        }
        // Get connection parameters
        final String host = url.getHostname();
        final int port = (url.getPort() != 0 ? url.getPort() : DEFAULT_PORT);
        // A blank user falls back to "anonymous", and a blank password becomes null before
        // decryption.
        final String user = (!JadeStringUtil.isBlank(url.getUser()) ? url.getUser() : ANONYMOUS);
        String pwd = (!JadeStringUtil.isBlank(url.getPassword()) ? url.getPassword() : null);
        try {
            // The stored password is decrypted here. If decryption throws, the failure is only
            // reported, and the value read from the URL is used as it is.
            pwd = JadeDefaultEncrypters.getJadeDefaultEncrypter().decrypt(pwd);
        } catch (Exception e) {
            JadeCodingUtil.catchException(JadeApiClientFacade.class, "_getChannelForUrl", e);
        }
        final String password = pwd;
        // Debug
        if (JadeFsServer.getInstance().isVerbose()) {
            JadeLogger.info(this, "user = " + user);
            JadeLogger.info(this, "host = " + host);
            JadeLogger.info(this, "port = " + port);
        }
        // getJsch() is called for each new session, which also installs the JSch logger when
        // verbose output is on.
        Session session = getJsch().getSession(user, host, port);
        Hashtable<String, String> config = new Hashtable<String, String>();
        // With strict checking, the server's host key must match an entry loaded from the known
        // hosts file in getJsch(); otherwise connect() throws a JSchException.
        config.put("StrictHostKeyChecking", "yes");
        config.put("X11Forwarding", "no");
        config.put("BatchMode", "no");
        session.setConfig(config);
        // Supplies the password to JSch during authentication; identities added in getJsch() can
        // be offered as well.
        UserInfo ui = new JadeJschUserInfo(password, null);
        session.setUserInfo(ui);
        if (JadeFsServer.getInstance().isVerbose()) {
            JadeLogger.info(this, "Trying to connect session (" + url.getSafeRoot() + "): " + session);
        }
        // Connect
        session.connect();
        if (JadeFsServer.getInstance().isVerbose()) {
            JadeLogger.info(this, "New session (" + url.getSafeRoot() + ") created: " + session);
        }
        // Create channel
        Channel chan = session.openChannel("sftp");
        chan.connect();
        if (JadeFsServer.getInstance().isVerbose()) {
            JadeLogger.info(this, "New channel (" + url.getSafeRoot() + ") created: " + chan);
        }
        // Create jsch channel
        JadeJschChannel channel = new JadeJschChannel((ChannelSftp) chan, session);
        // Create the pool for this root; the channel is added back to it when freed
        if (channels == null) {
            // The new channel is not put into the list here; it enters the pool only when the
            // caller frees it.
            synchronized (channelPool) {
                channels = new LinkedList<JadeJschChannel>();
                channelPool.put(url.getRoot(), channels);
            }
        }

        // Return channel
        return channel;
    }

    @Override
    protected List<String> getFolderChildren(JadeUrl url) throws IOException {
        return getFolderChildren(url, JadeFsService.RETRY_COUNT);
    }

    /**
     * Lists the entry names of a folder, leaving out "." and "..". getAttributes throws if the
     * path is missing, and an IOException is raised if the path is not a directory.
     */
    protected List<String> getFolderChildren(JadeUrl url, int retry) throws IOException {
        if (JadeFsServer.getInstance().isVerbose()) {
            JadeLogger.info(this, "Asked to get children (" + JadeUrlUtil.hidePassword(url.toString()) + ")");
        }
        // This fetch uses its own default retry budget rather than the retry value passed in.
        Map<String, String> attributes = getAttributes(url.getUrl());
        if (attributes.size() == 0) {
            throw new IOException("File does not exist: " + JadeUrlUtil.hidePassword(url.toString()));
        }
        // If not a folder => Exception
        if (!JadeStringUtil.parseBoolean(attributes.get("is.directory"), false)) {
            throw new IOException("Not a folder: " + url.toString());
        }
        JadeJschChannel channel = null;
        try {
            channel = getChannelForUrl(url);
            List<String> children = new LinkedList<String>();
            // Get children
            List<ChannelSftp.LsEntry> files = null;
            if (JadeFsServer.getInstance().isVerbose()) {
                JadeLogger.info(this, "Get directory listing for (" + JadeUrlUtil.hidePassword(url.toString()) + ")...");
            }
            try {
                synchronized (channel) {
                    if (JadeStringUtil.isBlank(url.getFullPath()) || JadeStringUtil.equals(url.getFullPath(), "/", false)) {
                        files = channel.getChannel().ls("/*");
                    } else {
                        if (!JadeStringUtil.isBlank(url.getFile())) {
                            files = channel.getChannel().ls("/" + url.getFullPath());
                        } else {
                            files = channel.getChannel().ls("/" + url.getFullPath() + "*");
                        }
                    }
                }
            } catch (SftpException e) {
                // A "no such file" status during listing produces an empty list instead of an
                // error, so it uses no retry.
                if (e.id == 2) {
                    // Path not found => Assume no children
                    files = new Vector<ChannelSftp.LsEntry>();
                } else {
                    throw e;
                }
            }
            if (JadeFsServer.getInstance().isVerbose()) {
                JadeLogger.info(this, "Directory listing for (" + JadeUrlUtil.hidePassword(url.toString()) + ") "
                        + "obtained: " + (files == null ? "null" : files.size() + " files"));
            }
            // Store children
            if (files != null) {
                for (ChannelSftp.LsEntry file : files) {
                    // The pattern listings may include the "." and ".." entries, and these are
                    // skipped so only real children are returned.
                    if (!".".equals(file.getFilename()) && !"..".equals(file.getFilename())) {
                        children.add(file.getFilename());
                    }
                }
            }
            if (JadeFsServer.getInstance().isVerbose()) {
                JadeLogger.info(this, "Returning children (" + JadeUrlUtil.hidePassword(url.toString()) + "): "
                        + children.size() + " children");
            }
            return children;
        } catch (JSchException e) {
            if (retry > 0) {
                retry(e, channel, url, retry);
                channel = null;
                retry--;
                return getFolderChildren(url, retry);
            } else {
                throw new IOException("Failed to get children (" + e.toString() + "): "
                        + JadeUrlUtil.hidePassword(url.toString()));
            }
        } catch (SftpException e) {
            if (retry > 0) {
                retry(e, channel, url, retry);
                channel = null;
                retry--;
                return getFolderChildren(url, retry);
            } else {
                throw new IOException("Failed to get children (" + e.toString() + "): "
                        + JadeUrlUtil.hidePassword(url.toString()));
            }
        } finally {
            if (channel != null) {
                freeChannel(url, channel);
            }
        }
    }

    /**
     * Creates the JSch instance on first use and loads the known hosts file and every property
     * whose key starts with "private.key." as an identity. Load failures are logged as warnings,
     * and the instance is still returned.
     */
    protected JSch getJsch() {
        if (jsch == null) {
            jsch = new JSch();
            // Read the known hosts, whose keys the servers must show
            String knownHosts = getProperties().getProperty(KNOWN_HOSTS,
                    System.getProperty("user.home") + "/.ssh/known_hosts");
            try {
                // The known.hosts property wins, and without it the file at ~/.ssh/known_hosts
                // under the user.home system property is read.
                jsch.setKnownHosts(knownHosts);
            } catch (JSchException e) {
                JadeLogger.warn(this, "Known hosts file not read (" + e.toString() + "): " + knownHosts);
            }
            // Read private key file properties
            Iterator<Entry<Object, Object>> entries = getProperties().entrySet().iterator();
            Map.Entry<Object, Object> entry = null;
            while (entries.hasNext()) {
                entry = entries.next();
                // If key = private key => Load
                if (JadeStringUtil.startsWith((String) entry.getKey(), PRIVATE_KEY_ROOT, true)) {
                    try {
                        // Each matching property value is treated as a private key file path; the
                        // key suffix after "private.key." only keeps the property names distinct.
                        jsch.addIdentity((String) entry.getValue());
                        JadeLogger.info(this, "Private key file added: " + (String) entry.getValue());
                    } catch (JSchException e) {
                        JadeLogger.warn(this, "Private key file not added (" + e.toString() + "): "
                                + (String) entry.getValue());
                    }
                }
            }
        }
        // Set logger if verbose
        if (JadeFsServer.getInstance().isVerbose()) {
            // JSch's logger is static, so this sets it for all JSch use in the process, and it is
            // set again on every call while verbose output is on.
            JSch.setLogger(getLogger());
        }
        return jsch;
    }

    @Override
    protected long getLastModifiedTime(JadeUrl url) throws IOException {
        // Reads the stored last.modified.time string through parseLong, which falls back to 0.
        return JadeStringUtil.parseLong(getAttributes(url).get("last.modified.time"), 0);
    }

    /**
     * Creates the logger lazily on first request and returns the same one afterwards.
     */
    public JadeJschLogger getLogger() {
        if (logger == null) {
            logger = new JadeJschLogger();
        }
        return logger;
    }

    @Override
    public String[] getSchemes() {
        // Only URLs with the "sftp:" scheme are handled by this service.
        return new String[] { "sftp:" };
    }

    @Override
    protected long getSize(JadeUrl url) throws IOException {
        // The size string from getAttributes is parsed back to a long, with 0 as the fallback.
        return JadeStringUtil.parseLong(getAttributes(url).get("size"), 0);
    }

    @Override
    protected String getStatToken() {
        return "fs.jsch";
    }

    @Override
    public void initialize(Node node) throws JadeInitializationException {
        // A null configuration node leaves the service with only its default state, and the
        // superclass initialization is skipped.
        if (node == null) {
            return;
        }
        super.initialize(node);
    }

    @Override
    protected boolean isFolder(JadeUrl url) throws IOException {
        // Takes its answer from getAttributes, so a missing path throws an IOException instead of
        // returning false.
        return JadeStringUtil.parseBoolean(getAttributes(url).get("is.directory"), false);
    }

    @Override
    protected String readFile(JadeUrl url) throws IOException {
        return readFile(url, JadeFsService.RETRY_COUNT);
    }

    /**
     * Downloads the remote file into the local persistence directory and returns the local path.
     * The path must exist, otherwise an IOException is thrown before any channel is taken. The
     * caller owns the downloaded file.
     */
    protected String readFile(JadeUrl url, int retry) throws IOException {
        if (JadeFsServer.getInstance().isVerbose()) {
            JadeLogger.info(this, "Asked to read (" + JadeUrlUtil.hidePassword(url.toString()) + ")");
        }
        if (!exists(url.getUrl())) {
            throw new IOException("File does not exist: " + JadeUrlUtil.hidePassword(url.toString()));
        }
        JadeJschChannel channel = null;
        try {
            channel = getChannelForUrl(url);
            // Get/create local file
            String localPath = Jade.getInstance().getPersistenceDir();
            // A suffix is added to the remote file name, or an existing one replaced, so repeated
            // downloads of the same file use different local names.
            String localFilename = localPath + JadeFilenameUtil.addOrReplaceFilenameSuffixUID(url.getFile());
            // Get file
            if (JadeFsServer.getInstance().isVerbose()) {
                JadeLogger.info(this, "Download file (" + JadeUrlUtil.hidePassword(url.toString()) + ") "
                        + "to (" + localFilename + ")...");
            }
            synchronized (channel) {
                // get writes straight to the local path, so a retry after a partial download
                // downloads again under a newly suffixed local name.
                channel.getChannel().get("/" + url.getFullPath(), localFilename);
            }
            if (JadeFsServer.getInstance().isVerbose()) {
                JadeLogger.info(this, "File (" + JadeUrlUtil.hidePassword(url.toString()) + ") downloaded to ("
                        + localFilename + ")");
            }
            return localFilename;
        } catch (JSchException e) {
            if (retry > 0) {
                retry(e, channel, url, retry);
                channel = null;
                retry--;
                return readFile(url, retry);
            } else {
                throw new IOException("Failed to read (" + e.toString() + "): " + JadeUrlUtil.hidePassword(url.toString()));
            }
        } catch (SftpException e) {
            if (retry > 0) {
                retry(e, channel, url, retry);
                channel = null;
                retry--;
                return readFile(url, retry);
            } else {
                throw new IOException("Failed to read (" + e.toString() + "): " + JadeUrlUtil.hidePassword(url.toString()));
            }
        } finally {
            if (channel != null) {
                freeChannel(url, channel);
            }
        }
    }

    @Override
    protected void rename(JadeUrl url, String newName) throws IOException {
        rename(url, newName, JadeFsService.RETRY_COUNT);
    }

    /**
     * Renames within the same remote directory: the new name is appended to the URL's path. For
     * example, path "dir/" with new name "b.txt" moves "/dir/a.txt" to "/dir/b.txt". After retries
     * are used up, an IOException is thrown.
     */
    protected void rename(JadeUrl url, String newName, int retry) throws IOException {
        if (JadeFsServer.getInstance().isVerbose()) {
            JadeLogger
                    .info(this, "Asked to rename (" + JadeUrlUtil.hidePassword(url.toString()) + ") to (" + newName + ")");
        }
        JadeJschChannel channel = null;
        try {
            channel = getChannelForUrl(url);
            if (JadeFsServer.getInstance().isVerbose()) {
                JadeLogger.info(this, "Rename (" + JadeUrlUtil.hidePassword(url.toString()) + ") to (" + newName + ")...");
            }
            synchronized (channel) {
                // newName is joined straight to getPath(), so it should be a bare name, and the
                // path is expected to end with "/".
                channel.getChannel().rename("/" + url.getFullPath(), "/" + url.getPath() + newName);
            }
            if (JadeFsServer.getInstance().isVerbose()) {
                JadeLogger.info(this, "File (" + JadeUrlUtil.hidePassword(url.toString()) + ") "
                        + "renamed to (" + newName + ")");
            }
        } catch (JSchException e) {
            if (retry > 0) {
                retry(e, channel, url, retry);
                channel = null;
                retry--;
                // The recursive attempt carries the lowered retry count, so at most RETRY_COUNT
                // extra attempts are made.
                rename(url, newName, retry);
            } else {
                throw new IOException("Failed to rename (" + e.toString() + "): " + JadeUrlUtil.hidePassword(url.toString()));
            }
        } catch (SftpException e) {
            if (retry > 0) {
                retry(e, channel, url, retry);
                channel = null;
                retry--;
                rename(url, newName, retry);
            } else {
                throw new IOException("Failed to rename (" + e.toString() + "): " + JadeUrlUtil.hidePassword(url.toString()));
            }
        } finally {
            if (channel != null) {
                freeChannel(url, channel);
            }
        }
    }

    /**
     * Prepares for another attempt and takes ownership of the failed channel. A disconnected
     * channel means no wait, while a live or missing channel means a 2 second sleep, since a live
     * one may still be busy. Afterwards a still-disconnected channel is closed, and a connected
     * one goes back to the pool.
     */
    private void retry(Exception e, JadeJschChannel channel, JadeUrl url, int retry) {
        // If closed => retry directly with a new channel, otherwise wait before retrying
        if (channel != null && !channel.isConnected()) {
            if (JadeFsServer.getInstance().isVerbose()) {
                JadeLogger.warn(this, "Channel has been disconnected: retrying...");
            }
        } else {
            try {
                if (JadeFsServer.getInstance().isVerbose()) {
                    JadeLogger.warn(this, e.toString());
                    JadeLogger.warn(this, "Channel may be in use: waiting " + WAIT_SECONDS
                            + " seconds then retrying...");
                }
                // WAIT_MILLIS and WAIT_SECONDS must describe the same delay, because the log line
                // above prints the seconds while this sleep uses the milliseconds.
                Thread.sleep(WAIT_MILLIS);
            } catch (InterruptedException ie) {
                // An interrupt only cuts the wait short; it is reported and the retry still goes
                // ahead.
                JadeCodingUtil.catchException(this, "retry", ie);
            }
        }
        // If still closed => Disconnect
        if (channel != null && !channel.isConnected()) {
            try {
                channel.disconnect();
            } catch (Exception e1) {
                JadeCodingUtil.catchException(this, "retry()", e1);
            }
            if (JadeFsServer.getInstance().isVerbose()) {
                JadeLogger.info(this, "Channel disconnected:" + channel);
            }
        } else if (channel != null) {
            // A live channel is returned to the pool here, which is why every caller sets its
            // reference to null right after calling retry().
            freeChannel(url, channel);
        }
    }

    /**
     * Accepts any attributes and does nothing, so changes to attributes are not written to the
     * server.
     */
    @Override
    protected void setAttributes(JadeUrl url, Map<String, String> attributes) throws IOException {
        // Storing attributes is not supported
    }

    @Override
    protected void writeFile(JadeUrl localUrl, JadeUrl url) throws IOException {
        writeFile(localUrl, url, JadeFsService.RETRY_COUNT);
    }

    /**
     * Uploads to the target name plus ".xxx" and then renames it to the target. The target must
     * not exist, and a leftover temporary file is deleted first. Sending the data under the
     * temporary name keeps it out of the final name until the rename.
     */
    protected void writeFile(JadeUrl localUrl, JadeUrl url, int retry) throws IOException {
        if (JadeFsServer.getInstance().isVerbose()) {
            JadeLogger.info(this, "Asked to write (" + JadeUrlUtil.hidePassword(localUrl.toString()) + ") to ("
                    + JadeUrlUtil.hidePassword(url.toString()) + ")");
        }
        // This check runs on every retry as well, so an attempt whose rename succeeded before a
        // later failure makes the next attempt throw "already exists".
        if (exists(url.getUrl())) {
            throw new IOException("File already exists: " + JadeUrlUtil.hidePassword(url.toString()));
        }
        JadeJschChannel channel = null;
        try {
            JadeUrl tempUrl = new JadeUrl();
            tempUrl.setUrl(url.getUrl() + TEMP_EXTENSION);
            if (exists(tempUrl.getUrl())) {
                if (JadeFsServer.getInstance().isVerbose()) {
                    JadeLogger.info(this, "File (" + JadeUrlUtil.hidePassword(url.toString()) + TEMP_EXTENSION + ") exists");
                }
                // A temporary file left behind by an earlier failed upload is removed first.
                delete(tempUrl.getUrl());
                if (JadeFsServer.getInstance().isVerbose()) {
                    JadeLogger.info(this, "File (" + JadeUrlUtil.hidePassword(url.toString()) + TEMP_EXTENSION + ") deleted");
                }
            }
            // The channel is taken only after the existence checks, which use and free their own
            // channels.
            channel = getChannelForUrl(url);
            if (JadeFsServer.getInstance().isVerbose()) {
                JadeLogger.info(this, "Upload file (" + JadeUrlUtil.hidePassword(localUrl.toString()) + ") "
                        + "to (" + JadeUrlUtil.hidePassword(url.toString()) + TEMP_EXTENSION + ")...");
            }
            // put and rename run under one hold of the channel lock, so no other call on this
            // channel can come between them.
            synchronized (channel) {
                // The local source is given by the local URL's full path, without the "/" prefix
                // used for remote paths.
                channel.getChannel().put(localUrl.getFullPath(), "/" + tempUrl.getFullPath());
                if (JadeFsServer.getInstance().isVerbose()) {
                    JadeLogger.info(this, "File (" + JadeUrlUtil.hidePassword(localUrl.toString()) + ") uploaded to ("
                            + JadeUrlUtil.hidePassword(url.toString()) + TEMP_EXTENSION + ")");
                }
                if (JadeFsServer.getInstance().isVerbose()) {
                    JadeLogger.info(this, "Rename (" + JadeUrlUtil.hidePassword(url.toString()) + TEMP_EXTENSION + ") "
                            + "to (" + JadeUrlUtil.hidePassword(url.toString()) + ")...");
                }
                // If the rename fails, the temporary file stays on the server; the next attempt's
                // check above deletes it before uploading again.
                channel.getChannel().rename("/" + tempUrl.getFullPath(), "/" + url.getFullPath());
                if (JadeFsServer.getInstance().isVerbose()) {
                    JadeLogger.info(this, "File (" + JadeUrlUtil.hidePassword(url.toString()) + TEMP_EXTENSION + ") "
                            + "renamed to (" + JadeUrlUtil.hidePassword(url.toString()) + ")");
                }
            }
        } catch (JSchException e) {
            if (retry > 0) {
                retry(e, channel, url, retry);
                channel = null;
                retry--;
                writeFile(localUrl, url, retry);
            } else {
                throw new IOException("Failed to write (" + e.toString() + "): " + JadeUrlUtil.hidePassword(url.toString()));
            }
        } catch (SftpException e) {
            if (retry > 0) {
                retry(e, channel, url, retry);
                channel = null;
                retry--;
                writeFile(localUrl, url, retry);
            } else {
                throw new IOException("Failed to write (" + e.toString() + "): " + JadeUrlUtil.hidePassword(url.toString()));
            }
        } catch (JadeUrlMalformedException e) {
            // A malformed temporary URL is not retried, because another attempt would build the
            // same URL again.
            throw new IOException("Failed to write (" + e.toString() + "): " + JadeUrlUtil.hidePassword(url.toString()));
        } finally {
            if (channel != null) {
                freeChannel(url, channel);
            }
        }
    }
}
