/*
 * Keeps a virtual file system in three JDBC tables, all keyed by the JNAME path: JADEVFS holds one
 * row per entry with its name, type, timestamp and size; JADEVFSD holds file content as numbered
 * binary parts; JADEVFSV holds key/value attributes. Each operation turns its URL into a slash-led
 * path with getFilename and a table prefix with getSchema. It then opens its own connection
 * through getConnection with auto-commit off and runs its statements. Writes are committed; on SQL
 * errors the work is rolled back and the error is rethrown as IOException. Content passes through
 * local files: writeFile slices a local file into parts, readFile joins parts into a temporary
 * file, and appendFile chains the two. Connection settings are read in initialize and kept on the
 * one shared singleton instance.
 */
package brisaren.jade.fs.service.jdbc;

import brisaren.jade.client.util.JadeConversionUtil;
import brisaren.jade.client.util.JadeFileUtil;
import brisaren.jade.client.util.JadeFilenameUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.client.xml.JadeXmlReaderException;
import brisaren.jade.client.xml.JadeXmlUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.crypto.JadeDefaultEncrypters;
import brisaren.jade.fs.service.JadeFsAbstractService;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.url.JadeUrl;
import brisaren.jade.url.JadeUrlUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Node;

/**
 * File system service storing files, folders and attributes in database tables
 * (JADEVFS, JADEVFSD, JADEVFSV) accessed through JDBC.
 */
public final class JadeFsService extends JadeFsAbstractService {

    /**
     * <p>
     * Buffer size used to read/write streams.
     * </p>
     */
    private static final int BUFFER_SIZE = 32 * 1024;
    /**
     * Property key for the database password, read by initialize together with URL and USER below;
     * the user and password values pass through the default decrypter before they are stored.
     */
    private static final String PASSWORD = "password";
    /**
     * <p>
     * SQL LIKE wildcard.
     * </p>
     */
    private static final String PERCENT = "%";
    /**
     * <p>
     * Separator between schema and table name.
     * </p>
     */
    private static final String POINT = ".";
    /**
     * Singleton object of this class.
     */
    private static JadeFsService singleton = null;

    static {
        // The explicit null initializer above runs first in textual order, then this block assigns
        // the one instance when the class is loaded, so getInstance never returns null.
        singleton = new JadeFsService();
    }

    /**
     * <p>
     * Path separator.
     * </p>
     */
    private static final String SLASH = "/";
    /**
     * <p>
     * Type of SQL records for files.
     * </p>
     */
    private static final String TYPE_FILE = "file";
    /**
     * <p>
     * Type of SQL records for folders.
     * </p>
     */
    private static final String TYPE_FOLDER = "folder";
    /**
     * Property key for the JDBC URL; when it is blank, jdbcUrl stays empty and getConnection falls
     * back to the default URL from Jade.
     */
    private static final String URL = "url";
    /**
     * Property key for the database user; when the resulting user is blank, getConnection connects
     * with the URL alone and ignores any password.
     */
    private static final String USER = "user";

    /**
     * <p>
     * Return the singleton instance of this class.
     * </p>
     * 
     * @return instance of this class
     */
    public static JadeFsService getInstance() {
        // All callers share this instance, so the JDBC settings that initialize stores apply to
        // every operation of the service.
        return JadeFsService.singleton;
    }

    /**
     * Empty strings act as "not configured": getConnection tests these with isBlank to choose how
     * to connect.
     */
    private String jdbcPassword = "";
    private String jdbcUrl = "";
    private String jdbcUser = "";

    /**
     * <p>
     * Constructor for JadeFsService.
     * </p>
     */
    private JadeFsService() {
        // The constructor is private, so the static block is the only place an instance is
        // created.
        super();
    }

    /** {@inheritDoc} */
    @Override
    protected void appendFile(JadeUrl localUrl, JadeUrl url) throws IOException {
        // The stored file is first copied into a local temporary file, so the append happens on
        // local disk rather than in the database.
        String localFilename = readFile(url);

        // The content at localUrl is combined with the local copy through JadeFileUtil.appendFile,
        // and the local copy then holds the result.
        JadeFileUtil.appendFile(localUrl.getUrl(), localFilename);

        // The merged local copy goes back to the same URL, so the whole file is written again
        // rather than only the appended bytes.
        writeFile(localFilename, url.getUrl());
    }

    /** {@inheritDoc} */
    @Override
    protected boolean createFolder(JadeUrl url) throws IOException {
        // Every operation rejects a null URL before touching the database, so no connection is
        // opened in that case.
        if (url == null) {
            throw new IOException("URL is NULL");
        }

        Connection connection = null;
        PreparedStatement stmt = null;

        try {
            // For a URL whose full path is "docs/a" and whose hostname is "FS", filename becomes
            // "/docs/a" and schema becomes "FS.", giving the table name "FS.JADEVFS".
            String filename = getFilename(url);
            String schema = getSchema(url);

            // The connection comes with auto-commit off, so the insert below only becomes
            // permanent through the explicit commit.
            connection = getConnection();

            // A folder row gets only a name, type and date; JSIZE is not set here.
            String sql = "INSERT INTO " + schema + "JADEVFS (JNAME, JTYPE, JDATE) VALUES (?, ?, ?)";
            stmt = connection.prepareStatement(sql);
            stmt.setString(1, filename);
            stmt.setString(2, JadeFsService.TYPE_FOLDER);
            // JDATE holds epoch milliseconds, which getLastModifiedTime returns unchanged.
            stmt.setLong(3, System.currentTimeMillis());
            if (isVerbose()) {
                JadeLogger.info(this, "executing statement: " + sql + " with (" + filename + ", "
                        + JadeFsService.TYPE_FOLDER + ", *)");
            }
            stmt.execute();
            if (isVerbose()) {
                JadeLogger.info(this, "statement executed: " + sql + " with (" + filename + ", "
                        + JadeFsService.TYPE_FOLDER + ", *)");
            }

            // Nothing is committed implicitly, because getConnection turns auto-commit off.
            connection.commit();

            return true;
        } catch (SQLException e) {
            // The rollback discards any uncommitted work; if the rollback itself fails, that
            // failure is only logged, so the original SQL error is still what gets thrown.
            if (connection != null) {
                try {
                    connection.rollback();
                } catch (SQLException e1) {
                    JadeCodingUtil.catchException(this, "createFolder", e1);
                }
            }
            // The SQL error's text becomes the IOException message, which is the only exception
            // type these operations declare.
            throw new IOException(e.toString());
        } finally {
            // Close failures are logged and swallowed, so they never replace the method's result
            // or the exception already in flight.
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e) {
                    JadeCodingUtil.catchException(this, "createFolder", e);
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException e1) {
                    JadeCodingUtil.catchException(this, "createFolder", e1);
                }
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    protected boolean delete(JadeUrl url) throws IOException {
        if (url == null) {
            throw new IOException("URL is NULL");
        }

        Connection connection = null;
        PreparedStatement stmt = null;

        try {
            // A folder that still has entries below it is refused. isFolder and getFolderChildren
            // each open their own connection, separate from the one used for the deletion below.
            if (isFolder(url) && (getFolderChildren(url).size() > 0)) {
                // hidePassword keeps any credentials in the URL out of the exception message.
                throw new IOException("Folder is not empty: " + JadeUrlUtil.hidePassword(url.toString()));
            }

            String filename = getFilename(url);
            String schema = getSchema(url);

            connection = getConnection();

            // The entry row in JADEVFS, the data parts in JADEVFSD and the attributes in JADEVFSV
            // are removed for the name.
            String sql = "DELETE FROM " + schema + "JADEVFS WHERE JNAME=?";
            // Each of the three statements is closed before the variable is reused, because the
            // finally block can only close the last one.
            stmt = connection.prepareStatement(sql);
            stmt.setString(1, filename);
            if (isVerbose()) {
                JadeLogger.info(this, "executing statement: " + sql + " with (" + filename + ")");
            }
            stmt.execute();
            if (isVerbose()) {
                JadeLogger.info(this, "statement executed: " + sql + " with (" + filename + ")");
            }
            stmt.close();

            sql = "DELETE FROM " + schema + "JADEVFSD WHERE JNAME=?";
            stmt = connection.prepareStatement(sql);
            stmt.setString(1, filename);
            if (isVerbose()) {
                JadeLogger.info(this, "executing statement: " + sql + " with (" + filename + ")");
            }
            stmt.execute();
            if (isVerbose()) {
                JadeLogger.info(this, "statement executed: " + sql + " with (" + filename + ")");
            }
            stmt.close();

            sql = "DELETE FROM " + schema + "JADEVFSV WHERE JNAME=?";
            stmt = connection.prepareStatement(sql);
            stmt.setString(1, filename);
            if (isVerbose()) {
                JadeLogger.info(this, "executing statement: " + sql + " with (" + filename + ")");
            }
            stmt.execute();
            if (isVerbose()) {
                JadeLogger.info(this, "statement executed: " + sql + " with (" + filename + ")");
            }

            // All three deletes are committed together, so a failure in any of them rolls back the
            // others.
            connection.commit();

            // Success is reported even when no row matched, so deleting a name that does not exist
            // does not fail.
            return true;
        } catch (SQLException e) {
            if (connection != null) {
                try {
                    connection.rollback();
                } catch (SQLException e1) {
                    JadeCodingUtil.catchException(this, "delete", e1);
                }
            }
            throw new IOException(e.toString());
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e) {
                    JadeCodingUtil.catchException(this, "delete", e);
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException e1) {
                    JadeCodingUtil.catchException(this, "delete", e1);
                }
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    protected boolean exists(JadeUrl url) throws IOException {
        if (url == null) {
            throw new IOException("URL is NULL");
        }

        Connection connection = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String filename = getFilename(url);
            String schema = getSchema(url);

            connection = getConnection();

            // Only JADEVFS is consulted, so both files and folders count as existing, while
            // attribute or part rows alone do not.
            String sql = "SELECT JNAME FROM " + schema + "JADEVFS WHERE JNAME=?";
            stmt = connection.prepareStatement(sql);
            stmt.setString(1, filename);
            if (isVerbose()) {
                JadeLogger.info(this, "executing statement: " + sql + " with (" + filename + ")");
            }
            rs = stmt.executeQuery();
            if (isVerbose()) {
                JadeLogger.info(this, "statement executed: " + sql + " with (" + filename + ")");
            }

            // Any matching row is enough; the value of JNAME is not read.
            if (rs.next()) {
                return true;
            }

            return false;
        } catch (SQLException e) {
            if (connection != null) {
                try {
                    connection.rollback();
                } catch (SQLException e1) {
                    JadeCodingUtil.catchException(this, "exists", e1);
                }
            }
            throw new IOException(e.toString());
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    JadeCodingUtil.catchException(this, "exists", e);
                }
            }
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e) {
                    JadeCodingUtil.catchException(this, "exists", e);
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException e) {
                    JadeCodingUtil.catchException(this, "exists", e);
                }
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    protected String getAttribute(JadeUrl url, String name) throws IOException {
        if (url == null) {
            throw new IOException("URL is NULL");
        }

        Connection connection = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String filename = getFilename(url);
            String schema = getSchema(url);

            connection = getConnection();

            // The lookup matches on both the entry name and the attribute key.
            String sql = "SELECT JAVAL FROM " + schema + "JADEVFSV WHERE JNAME=? AND JAKEY=?";
            stmt = connection.prepareStatement(sql);
            stmt.setString(1, filename);
            stmt.setString(2, name);
            if (isVerbose()) {
                JadeLogger.info(this, "executing statement: " + sql + " with (" + filename + ")");
            }
            rs = stmt.executeQuery();
            if (isVerbose()) {
                JadeLogger.info(this, "statement executed: " + sql + " with (" + filename + ")");
            }

            if (rs.next()) {
                // Only the first matching row is used if several rows share the same name and key.
                return rs.getString(1);
            }

            // A missing attribute and an attribute stored with a SQL NULL value both give null.
            return null;
        } catch (SQLException e) {
            if (connection != null) {
                try {
                    connection.rollback();
                } catch (SQLException e1) {
                    JadeCodingUtil.catchException(this, "getAttribute", e1);
                }
            }
            throw new IOException(e.toString());
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    JadeCodingUtil.catchException(this, "getAttribute", e);
                }
            }
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e) {
                    JadeCodingUtil.catchException(this, "getAttribute", e);
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException e) {
                    JadeCodingUtil.catchException(this, "getAttribute", e);
                }
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    protected Map<String, String> getAttributes(JadeUrl url) throws IOException {
        if (url == null) {
            throw new IOException("URL is NULL");
        }

        Connection connection = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // A HashMap keeps no order, so callers cannot rely on the order of attributes.
        Map<String, String> result = new HashMap<String, String>();

        try {
            String filename = getFilename(url);
            String schema = getSchema(url);

            connection = getConnection();

            // The query has no ORDER BY, so when a key appears more than once, which value is kept
            // depends on the order in which the database returns rows.
            String sql = "SELECT JAKEY, JAVAL FROM " + schema + "JADEVFSV WHERE JNAME=?";
            stmt = connection.prepareStatement(sql);
            stmt.setString(1, filename);
            if (isVerbose()) {
                JadeLogger.info(this, "executing statement: " + sql + " with (" + filename + ")");
            }
            rs = stmt.executeQuery();
            if (isVerbose()) {
                JadeLogger.info(this, "statement executed: " + sql + " with (" + filename + ")");
            }

            while (rs.next()) {
                String key = rs.getString(1);
                String value = rs.getString(2);

                // Rows with blank keys are dropped, and the first value seen for a key wins over
                // later duplicates.
                if (!JadeStringUtil.isBlank(key) && !result.containsKey(key)) {
                    result.put(key, value);
                }
            }

            // An entry with no attributes gives an empty map, not null.
            return result;
        } catch (SQLException e) {
            if (connection != null) {
                try {
                    connection.rollback();
                } catch (SQLException e1) {
                    JadeCodingUtil.catchException(this, "getAttributes", e1);
                }
            }
            throw new IOException(e.toString());
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    JadeCodingUtil.catchException(this, "getAttributes", e);
                }
            }
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e) {
                    JadeCodingUtil.catchException(this, "getAttributes", e);
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception e) {
                    JadeCodingUtil.catchException(this, "getAttributes", e);
                }
            }
        }
    }

    /**
     * <p>
     * Opens a connection with the configured JDBC URL and credentials, or the default JDBC URL if none is configured.
     * </p>
     * 
     * @return connection
     * @throws SQLException
     */
    private Connection getConnection() throws SQLException {
        Connection connection;
        // Without a configured URL, the default JDBC URL from Jade is used and any configured user
        // and password are ignored.
        if (JadeStringUtil.isBlank(getJdbcUrl())) {
            connection = DriverManager.getConnection(Jade.getInstance().getDefaultJdbcUrl());
        } else if (JadeStringUtil.isBlank(getJdbcUser())) {
            // A URL without a user connects with the URL alone, so a password on its own has no
            // effect.
            connection = DriverManager.getConnection(getJdbcUrl());
        } else {
            connection = DriverManager.getConnection(getJdbcUrl(), getJdbcUser(), getJdbcPassword());
        }
        // Auto-commit is turned off for every connection, which is why the write methods call
        // commit and roll back on failure.
        connection.setAutoCommit(false);
        return connection;
    }

    /**
     * <p>
     * Returns the full path of the URL, always starting with a slash.
     * </p>
     * 
     * @param url
     * @return root filename
     */
    private String getFilename(JadeUrl url) {
        // Stored names always start with a slash, so "docs/a" and "/docs/a" map to the same row
        // "/docs/a".
        if (!url.getFullPath().startsWith(JadeFsService.SLASH)) {
            return JadeFsService.SLASH + url.getFullPath();
        }

        return url.getFullPath();
    }

    /** {@inheritDoc} */
    @Override
    protected List<String> getFolderChildren(JadeUrl url) throws IOException {
        if (url == null) {
            throw new IOException("URL is NULL");
        }

        Connection connection = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<String> result = new LinkedList<String>();

        try {
            // For the folder "/docs", the LIKE pattern is "/docs/%", which matches every entry at
            // any depth below it.
            String filename = getFilename(url) + JadeFsService.SLASH + JadeFsService.PERCENT;
            String schema = getSchema(url);

            connection = getConnection();

            // Sorting by JNAME makes the returned child names come out in the same order.
            String sql = "SELECT JNAME FROM " + schema + "JADEVFS WHERE JNAME LIKE ? ORDER BY JNAME";
            stmt = connection.prepareStatement(sql);
            stmt.setString(1, filename);
            if (isVerbose()) {
                JadeLogger.info(this, "executing statement: " + sql + " with (" + filename + ")");
            }
            rs = stmt.executeQuery();
            if (isVerbose()) {
                JadeLogger.info(this, "statement executed: " + sql + " with (" + filename + ")");
            }

            // rootWords is the word count of the pattern minus one, and word then extracts the
            // segment at that index from each matched path as the child name.
            int rootWords = JadeStringUtil.numWords(filename, JadeFsService.SLASH.charAt(0)) - 1;

            while (rs.next()) {
                String fullPath = rs.getString(1);
                String name = JadeStringUtil.word(fullPath, rootWords, JadeFsService.SLASH.charAt(0));
                // Several paths in one subtree reduce to the same child name, so duplicates and
                // blank results are skipped. Because the query orders by JNAME, the list comes out
                // sorted. As in rename, LIKE also matches names where the folder name holds '_' or
                // '%' as a wildcard, so only paths below the folder itself are kept.
                if (!JadeStringUtil.isBlank(name) && !result.contains(name) && fullPath.startsWith(getFilename(url) + JadeFsService.SLASH)) {
                    result.add(name);
                }
            }

            // A folder with nothing below it gives an empty list.
            return result;
        } catch (SQLException e) {
            if (connection != null) {
                try {
                    connection.rollback();
                } catch (SQLException e1) {
                    JadeCodingUtil.catchException(this, "getFolderChildren", e1);
                }
            }
            throw new IOException(e.toString());
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    JadeCodingUtil.catchException(this, "getFolderChildren", e);
                }
            }
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e) {
                    JadeCodingUtil.catchException(this, "getFolderChildren", e);
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException e1) {
                    JadeCodingUtil.catchException(this, "getFolderChildren", e1);
                }
            }
        }
    }

    /**
     * <p>
     * Getter for the field <code>jdbcPassword</code>.
     * </p>
     * 
     * @return a {@link java.lang.String} object.
     */
    protected String getJdbcPassword() {
        return jdbcPassword;
    }

    /**
     * <p>
     * Getter for the field <code>jdbcUrl</code>.
     * </p>
     * 
     * @return a {@link java.lang.String} object.
     */
    protected String getJdbcUrl() {
        return jdbcUrl;
    }

    /**
     * <p>
     * Getter for the field <code>jdbcUser</code>.
     * </p>
     * 
     * @return a {@link java.lang.String} object.
     */
    protected String getJdbcUser() {
        return jdbcUser;
    }

    /** {@inheritDoc} */
    @Override
    protected long getLastModifiedTime(JadeUrl url) throws IOException {
        if (url == null) {
            throw new IOException("URL is NULL");
        }

        Connection connection = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String filename = getFilename(url);
            String schema = getSchema(url);

            connection = getConnection();

            // Returns the JDATE written by createFolder or writeFile.
            String sql = "SELECT JDATE FROM " + schema + "JADEVFS WHERE JNAME=?";
            stmt = connection.prepareStatement(sql);
            stmt.setString(1, filename);
            if (isVerbose()) {
                JadeLogger.info(this, "executing statement: " + sql + " with (" + filename + ")");
            }
            rs = stmt.executeQuery();
            if (isVerbose()) {
                JadeLogger.info(this, "statement executed: " + sql + " with (" + filename + ")");
            }

            if (rs.next()) {
                return rs.getLong(1);
            }

            // A name with no JADEVFS row reports 0 instead of raising an error.
            return 0;
        } catch (SQLException e) {
            if (connection != null) {
                try {
                    connection.rollback();
                } catch (SQLException e1) {
                    JadeCodingUtil.catchException(this, "getLastModifiedTime", e1);
                }
            }
            throw new IOException(e.toString());
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    JadeCodingUtil.catchException(this, "getLastModifiedTime", e);
                }
            }
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e) {
                    JadeCodingUtil.catchException(this, "getLastModifiedTime", e);
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException e1) {
                    JadeCodingUtil.catchException(this, "getLastModifiedTime", e1);
                }
            }
        }
    }

    /**
     * <p>
     * Returns the schema prefix (hostname of the URL followed by a point), or an empty string.
     * </p>
     * 
     * @param url
     * @return a {@link java.lang.String} object.
     */
    private String getSchema(JadeUrl url) {
        // For a URL with hostname "FS" the prefix is "FS.", so table names become "FS.JADEVFS" and
        // so on; with a blank hostname the prefix is empty.
        String schema = url.getHostname();
        if (!JadeStringUtil.isBlank(schema)) {
            schema = schema + JadeFsService.POINT;
        } else {
            schema = "";
        }
        return schema;
    }

    /** {@inheritDoc} */
    @Override
    public String[] getSchemes() {
        // The single scheme prefix this service reports, matching the JDBC URLs it stores its
        // files under.
        return new String[] { "jdbc:" };
    }

    /** {@inheritDoc} */
    @Override
    protected long getSize(JadeUrl url) throws IOException {
        if (url == null) {
            throw new IOException("URL is NULL");
        }

        Connection connection = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String filename = getFilename(url);
            String schema = getSchema(url);

            connection = getConnection();

            // JSIZE is the total byte count that writeFile computed from its parts.
            String sql = "SELECT JSIZE FROM " + schema + "JADEVFS WHERE JNAME=?";
            stmt = connection.prepareStatement(sql);
            stmt.setString(1, filename);
            if (isVerbose()) {
                JadeLogger.info(this, "executing statement: " + sql + " with (" + filename + ")");
            }
            rs = stmt.executeQuery();
            if (isVerbose()) {
                JadeLogger.info(this, "statement executed: " + sql + " with (" + filename + ")");
            }

            if (rs.next()) {
                // createFolder leaves JSIZE unset; if the column is SQL NULL, getLong returns 0 as
                // JDBC specifies.
                return rs.getLong(1);
            }

            // A name with no JADEVFS row reports size 0.
            return 0;
        } catch (SQLException e) {
            if (connection != null) {
                try {
                    connection.rollback();
                } catch (SQLException e1) {
                    JadeCodingUtil.catchException(this, "getSize", e1);
                }
            }
            throw new IOException(e.toString());
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    JadeCodingUtil.catchException(this, "getSize", e);
                }
            }
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e) {
                    JadeCodingUtil.catchException(this, "getSize", e);
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException e1) {
                    JadeCodingUtil.catchException(this, "getSize", e1);
                }
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    protected String getStatToken() {
        return "fs.jdbc";
    }

    /** {@inheritDoc} */
    @Override
    public void initialize(Node node) throws JadeInitializationException {
        // With a null node the method returns before super.initialize, and all JDBC settings keep
        // their current values.
        if (node == null) {
            return;
        }
        super.initialize(node);
        try {
            // A read failure here is wrapped in a JadeInitializationException that carries the
            // service name.
            Properties properties = JadeXmlUtil.readNodeProperties(node);
            String value = null;

            // Only a non-blank URL replaces the current value, so an absent property keeps the
            // previous setting.
            value = properties.getProperty(JadeFsService.URL);
            if (!JadeStringUtil.isBlank(value)) {
                setJdbcUrl(value);
            }

            value = properties.getProperty(JadeFsService.USER);
            // If decryption throws, the exception is only logged and value keeps the raw property
            // text, which is then used as the user.
            try {
                value = JadeDefaultEncrypters.getJadeDefaultEncrypter().decrypt(value);
            } catch (Exception e) {
                JadeCodingUtil.catchException(this, "initialize", e);
            }
            // A blank user leaves jdbcUser unchanged.
            if (!JadeStringUtil.isBlank(value)) {
                setJdbcUser(value);
            }

            value = properties.getProperty(JadeFsService.PASSWORD);
            // The same fallback as for the user applies: on a decryption failure the raw text is
            // kept.
            try {
                value = JadeDefaultEncrypters.getJadeDefaultEncrypter().decrypt(value);
            } catch (Exception e) {
                JadeCodingUtil.catchException(this, "initialize", e);
            }
            if (!JadeStringUtil.isBlank(value)) {
                setJdbcPassword(value);
            }
        } catch (JadeXmlReaderException e) {
            throw new JadeInitializationException(getName() + " initialization error", e);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected boolean isFolder(JadeUrl url) throws IOException {
        if (url == null) {
            throw new IOException("URL is NULL");
        }

        Connection connection = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String filename = getFilename(url);
            String schema = getSchema(url);

            connection = getConnection();

            // JTYPE is either the file or the folder marker written by writeFile or createFolder.
            String sql = "SELECT JTYPE FROM " + schema + "JADEVFS WHERE JNAME=?";
            stmt = connection.prepareStatement(sql);
            stmt.setString(1, filename);
            if (isVerbose()) {
                JadeLogger.info(this, "executing statement: " + sql + " with (" + filename + ")");
            }
            rs = stmt.executeQuery();
            if (isVerbose()) {
                JadeLogger.info(this, "statement executed: " + sql + " with (" + filename + ")");
            }

            if (rs.next()) {
                // The comparison ignores case, so a stored "FOLDER" also counts as a folder.
                return rs.getString(1).equalsIgnoreCase(JadeFsService.TYPE_FOLDER);
            }

            // A missing entry is reported as not being a folder rather than as an error.
            return false;
        } catch (SQLException e) {
            if (connection != null) {
                try {
                    connection.rollback();
                } catch (SQLException e1) {
                    JadeCodingUtil.catchException(this, "isFolder", e1);
                }
            }
            throw new IOException(e.toString());
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    JadeCodingUtil.catchException(this, "isFolder", e);
                }
            }
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e) {
                    JadeCodingUtil.catchException(this, "isFolder", e);
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException e1) {
                    JadeCodingUtil.catchException(this, "isFolder", e1);
                }
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    protected String readFile(JadeUrl url) throws IOException {
        if (url == null) {
            throw new IOException("URL is NULL");
        }

        OutputStream output = null;
        Connection connection = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            // The local copy goes into the persistence directory under a name derived from the
            // URL's file part by addOrReplaceFilenameSuffixUID.
            String localFilename = Jade.getInstance().getPersistenceDir() + JadeFilenameUtil.addOrReplaceFilenameSuffixUID(url.getFile());

            String filename = getFilename(url);
            String schema = getSchema(url);

            connection = getConnection();

            // Ordering by JPART puts the parts back in the same sequence writeFile numbered them,
            // 1, 2, 3 and so on.
            String sql = "SELECT JDATA FROM " + schema + "JADEVFSD WHERE JNAME=? ORDER BY JPART";
            stmt = connection.prepareStatement(sql);
            stmt.setString(1, filename);
            if (isVerbose()) {
                JadeLogger.info(this, "executing statement: " + sql + " with (" + filename + ")");
            }
            rs = stmt.executeQuery();
            if (isVerbose()) {
                JadeLogger.info(this, "statement executed: " + sql + " with (" + filename + ")");
            }

            // part and size are only used for the verbose log messages; part counts rows, not
            // JPART values.
            int part = 1;
            long size = 0;
            File localFile = new File(localFilename);

            // The file is created before any rows are read, so a name with no parts still yields
            // an existing, empty local file.
            localFile.createNewFile();
            // The local copy is removed when the JVM exits; until then it stays on disk for the
            // caller.
            localFile.deleteOnExit();
            output = new FileOutputStream(localFile);

            while (rs.next()) {
                if (isVerbose()) {
                    JadeLogger.info(this, "statement returned data: " + sql + " with (" + filename + ")");
                }
                if (isVerbose()) {
                    JadeLogger.info(this, "writing SQL data to: " + localFilename);
                }
                // getBinaryStream returns null for a SQL NULL value, and such a part adds no
                // bytes.
                InputStream input = rs.getBinaryStream(1);
                if (input != null) {
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int readBytes = 0;
                    int offset = 0;
                    // Each part's stream is copied to the local file in chunks of up to
                    // BUFFER_SIZE bytes, appended after the previous parts.
                    while ((readBytes = input.read(buffer)) > 0) {
                        output.write(buffer, 0, readBytes);
                        offset += readBytes;
                    }
                    if (isVerbose()) {
                        JadeLogger.info(this, "part #" + part + " - " + offset + " bytes written to: " + localFilename);
                    }
                    size += offset;
                } else {
                    if (isVerbose()) {
                        JadeLogger.info(this, "no SQL data to write to: " + localFilename);
                    }
                }
                part++;
            }

            if (isVerbose()) {
                JadeLogger.info(this, "local file contains " + size + " bytes: " + localFilename);
            }

            // The caller receives a local path, not a URL; appendFile relies on this to work on
            // the copy.
            return localFilename;
        } catch (SQLException e) {
            if (connection != null) {
                try {
                    connection.rollback();
                } catch (SQLException e1) {
                    JadeCodingUtil.catchException(this, "readFile", e1);
                }
            }
            throw new IOException(e.toString());
        } finally {
            // The output stream is closed first so that all bytes are flushed before the caller
            // uses the returned path.
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    JadeCodingUtil.catchException(this, "readFile", e);
                }
            }
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    JadeCodingUtil.catchException(this, "readFile", e);
                }
            }
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e) {
                    JadeCodingUtil.catchException(this, "readFile", e);
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException e) {
                    JadeCodingUtil.catchException(this, "readFile", e);
                }
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void rename(JadeUrl url, String newName) throws IOException {
        if (url == null) {
            throw new IOException("URL is NULL");
        }

        Connection connection = null;
        PreparedStatement stmt = null;

        try {
            String filename = getFilename(url);
            String schema = getSchema(url);
            // The new name replaces only the last path segment: renaming "/docs/a.txt" to "b.txt"
            // gives "/docs/b.txt". getFilename always adds a leading slash, so lastIndexOf never
            // returns -1.
            String newFilename = filename.substring(0, filename.lastIndexOf(JadeFsService.SLASH) + 1) + newName;

            connection = getConnection();

            // The entry row and its data parts are renamed first; the loop below then covers the
            // attributes and any entries below.
            String sql = "UPDATE " + schema + "JADEVFS SET JNAME=? WHERE JNAME=?";
            stmt = connection.prepareStatement(sql);
            stmt.setString(1, newFilename);
            stmt.setString(2, filename);
            if (isVerbose()) {
                JadeLogger.info(this, "executing statement: " + sql + " with (" + newFilename + ", " + filename + ")");
            }
            stmt.execute();
            if (isVerbose()) {
                JadeLogger.info(this, "statement executed: " + sql + " with (" + newFilename + ", " + filename + ")");
            }
            stmt.close();

            sql = "UPDATE " + schema + "JADEVFSD SET JNAME=? WHERE JNAME=?";
            stmt = connection.prepareStatement(sql);
            stmt.setString(1, newFilename);
            stmt.setString(2, filename);
            if (isVerbose()) {
                JadeLogger.info(this, "executing statement: " + sql + " with (" + newFilename + ", " + filename + ")");
            }
            stmt.execute();
            if (isVerbose()) {
                JadeLogger.info(this, "statement executed: " + sql + " with (" + newFilename + ", " + filename + ")");
            }
            stmt.close();

            // The entry's attributes, and the entries below a renamed folder with their relative
            // path, follow the new name.
            List<String> children = new LinkedList<String>();
            // The entry's own name is included so that its JADEVFSV rows are renamed. Its JADEVFS
            // and JADEVFSD rows already carry the new name, so those two updates match nothing.
            children.add(filename);
            // The query still uses the old name, because the rows below the folder have not been
            // renamed yet.
            sql = "SELECT JNAME FROM " + schema + "JADEVFS WHERE JNAME LIKE ?";
            stmt = connection.prepareStatement(sql);
            stmt.setString(1, filename + JadeFsService.SLASH + JadeFsService.PERCENT);
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                // LIKE also matches names where the folder name holds '_' or '%' as a wildcard.
                if (rs.getString(1).startsWith(filename + JadeFsService.SLASH)) {
                    children.add(rs.getString(1));
                }
            }
            rs.close();
            stmt.close();

            for (String child : children) {
                // Only the prefix is swapped: with "/docs/sub" renamed to "new", the child
                // "/docs/sub/x" becomes "/docs/new/x".
                String newChild = newFilename + child.substring(filename.length());
                // Entry, content and attribute rows of every child are moved so that all three
                // tables keep the same JNAME.
                for (String table : new String[] { "JADEVFS", "JADEVFSD", "JADEVFSV" }) {
                    sql = "UPDATE " + schema + table + " SET JNAME=? WHERE JNAME=?";
                    stmt = connection.prepareStatement(sql);
                    stmt.setString(1, newChild);
                    stmt.setString(2, child);
                    stmt.execute();
                    stmt.close();
                }
            }

            // Every rename, including the children's, is committed in one transaction, so a
            // failure anywhere leaves all names unchanged.
            connection.commit();
        } catch (SQLException e) {
            if (connection != null) {
                try {
                    connection.rollback();
                } catch (SQLException e1) {
                    JadeCodingUtil.catchException(this, "rename", e1);
                }
            }
            throw new IOException(e.toString());
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e) {
                    JadeCodingUtil.catchException(this, "rename", e);
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException e1) {
                    JadeCodingUtil.catchException(this, "rename", e1);
                }
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void setAttributes(JadeUrl url, Map<String, String> attributes) throws IOException {
        if (url == null) {
            throw new IOException("URL is NULL");
        }

        Connection connection = null;
        PreparedStatement stmt = null;

        try {
            String filename = getFilename(url);
            String schema = getSchema(url);

            connection = getConnection();

            // All existing attributes are deleted first, so the map given here replaces the whole
            // set rather than merging with it.
            String sql = "DELETE FROM " + schema + "JADEVFSV WHERE JNAME=?";
            stmt = connection.prepareStatement(sql);
            stmt.setString(1, filename);
            if (isVerbose()) {
                JadeLogger.info(this, "executing statement: " + sql + " with (" + filename + ")");
            }
            stmt.execute();
            if (isVerbose()) {
                JadeLogger.info(this, "statement executed: " + sql + " with (" + filename + ")");
            }

            // A null or empty map therefore just clears every attribute of the entry.
            if ((attributes != null) && (attributes.size() > 0)) {
                // The DELETE statement is released before the variable is reused for the INSERT.
                stmt.close();
                stmt = null;

                sql = "INSERT INTO " + schema + "JADEVFSV (JNAME, JAKEY, JAVAL) VALUES (?, ?, ?)";
                // One prepared statement serves every attribute; the name parameter is set once
                // and only key and value change per row.
                stmt = connection.prepareStatement(sql);
                stmt.setString(1, filename);

                for (Map.Entry<String, String> entry : attributes.entrySet()) {
                    stmt.setString(2, entry.getKey());
                    stmt.setString(3, entry.getValue());
                    if (isVerbose()) {
                        JadeLogger.info(this, "executing statement: " + sql + " with (" + filename + "," + entry.getKey() + "," + entry.getValue() + ")");
                    }
                    stmt.execute();
                    if (isVerbose()) {
                        JadeLogger.info(this, "statement executed: " + sql + " with (" + filename + "," + entry.getKey() + "," + entry.getValue() + ")");
                    }
                }
            }

            // The delete and all inserts become visible together, or not at all on failure.
            connection.commit();
        } catch (SQLException e) {
            if (connection != null) {
                try {
                    connection.rollback();
                } catch (SQLException e1) {
                    JadeCodingUtil.catchException(this, "setAttributes", e1);
                }
            }
            throw new IOException(e.toString());
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e) {
                    JadeCodingUtil.catchException(this, "setAttributes", e);
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException e1) {
                    JadeCodingUtil.catchException(this, "setAttributes", e1);
                }
            }
        }
    }

    /**
     * <p>
     * Setter for the field <code>jdbcPassword</code>.
     * </p>
     * 
     * @param jdbcPassword a {@link java.lang.String} object.
     */
    protected void setJdbcPassword(String jdbcPassword) {
        this.jdbcPassword = jdbcPassword;
    }

    /**
     * <p>
     * Setter for the field <code>jdbcUrl</code>.
     * </p>
     * 
     * @param jdbcUrl a {@link java.lang.String} object.
     */
    protected void setJdbcUrl(String jdbcUrl) {
        this.jdbcUrl = jdbcUrl;
    }

    /**
     * <p>
     * Setter for the field <code>jdbcUser</code>.
     * </p>
     * 
     * @param jdbcUser a {@link java.lang.String} object.
     */
    protected void setJdbcUser(String jdbcUser) {
        this.jdbcUser = jdbcUser;
    }

    /** {@inheritDoc} */
    @Override
    protected void writeFile(JadeUrl localUrl, JadeUrl url) throws IOException {
        if (url == null) {
            throw new IOException("URL is NULL");
        }

        InputStream input = null;
        Connection connection = null;
        PreparedStatement stmt = null;

        try {
            String filename = getFilename(url);
            String schema = getSchema(url);

            connection = getConnection();

            // The old entry row and its parts are removed before the new content goes in. JADEVFSV
            // is not touched, so attributes survive an overwrite.
            String sql = "DELETE FROM " + schema + "JADEVFS WHERE JNAME=?";
            stmt = connection.prepareStatement(sql);
            stmt.setString(1, filename);
            if (isVerbose()) {
                JadeLogger.info(this, "executing statement: " + sql + " with (" + filename + ")");
            }
            stmt.execute();
            if (isVerbose()) {
                JadeLogger.info(this, "statement executed: " + sql + " with (" + filename + ")");
            }
            stmt.close();

            sql = "DELETE FROM " + schema + "JADEVFSD WHERE JNAME=?";
            stmt = connection.prepareStatement(sql);
            stmt.setString(1, filename);
            if (isVerbose()) {
                JadeLogger.info(this, "executing statement: " + sql + " with (" + filename + ")");
            }
            stmt.execute();
            if (isVerbose()) {
                JadeLogger.info(this, "statement executed: " + sql + " with (" + filename + ")");
            }
            stmt.close();

            // JPART numbering starts at 1 and matches the order in which readFile reassembles the
            // parts.
            int part = 1;
            long size = 0;

            // The local source is read from localUrl's full path as a plain file.
            input = new FileInputStream(localUrl.getFullPath());

            // the file content is stored as numbered parts of at most BUFFER_SIZE bytes
            byte[] buffer = new byte[BUFFER_SIZE];
            int readBytes = 0;
            // A 70000-byte file with 32768-byte reads becomes part 1 with 32768, part 2 with 32768
            // and part 3 with 4464 bytes, and size ends at 70000. An empty file inserts no parts
            // and gets size 0.
            while ((readBytes = input.read(buffer)) > 0) {
                String sqlInsertPart = "INSERT INTO " + schema + "JADEVFSD (JNAME, JPART, JDATA) VALUES (?, ?, ?)";
                // A new statement is prepared for each part and closed right after it runs.
                stmt = connection.prepareStatement(sqlInsertPart);
                stmt.setString(1, filename);
                stmt.setInt(2, part);
                byte[] blobData = buffer;
                // A short read leaves stale bytes at the end of the buffer, so only the first
                // readBytes bytes are stored for that part.
                if (readBytes < BUFFER_SIZE) {
                    blobData = JadeConversionUtil.truncateByteArray(buffer, readBytes);
                }
                stmt.setBytes(3, blobData);
                if (isVerbose()) {
                    JadeLogger.info(this, "executing statement: " + sqlInsertPart + " with (" + filename + ", " + part + ", " + blobData.length + " bytes)");
                }
                stmt.execute();
                if (isVerbose()) {
                    JadeLogger.info(this, "statement executed: " + sqlInsertPart + " with (" + filename + ", " + part + ", " + blobData.length + " bytes)");
                }
                stmt.close();
                // Setting stmt to null keeps the finally block from closing this statement a
                // second time.
                stmt = null;
                if (isVerbose()) {
                    JadeLogger.info(this, "part #" + part + " - " + readBytes + " bytes written to: " + filename);
                }
                size += readBytes;
                part++;
            }

            // The entry row is inserted only after all parts, so it records the final size; the
            // commit below publishes entry and parts together.
            sql = "INSERT INTO " + schema + "JADEVFS (JNAME, JTYPE, JDATE, JSIZE) VALUES (?, ?, ?, ?)";
            stmt = connection.prepareStatement(sql);
            stmt.setString(1, filename);
            stmt.setString(2, JadeFsService.TYPE_FILE);
            // The write time becomes the entry's JDATE, which getLastModifiedTime reports.
            stmt.setLong(3, System.currentTimeMillis());
            stmt.setLong(4, size);
            if (isVerbose()) {
                JadeLogger.info(this, "executing statement: " + sql + " with (" + filename + ", " + JadeFsService.TYPE_FILE + ", *, " + size + ")");
            }
            stmt.execute();
            if (isVerbose()) {
                JadeLogger.info(this, "statement executed: " + sql + " with (" + filename + ", " + JadeFsService.TYPE_FILE + ", *, " + size + ")");
            }
            stmt.close();

            if (isVerbose()) {
                JadeLogger.info(this, "remote file contains " + size + " bytes: " + JadeUrlUtil.hidePassword(url.toString()));
            }

            // Until this commit the deletes and inserts are pending, so a failure before it
            // restores the previous content through the rollback.
            connection.commit();
        } catch (SQLException e) {
            if (connection != null) {
                try {
                    connection.rollback();
                } catch (SQLException e1) {
                    JadeCodingUtil.catchException(this, "writeFile", e1);
                }
            }
            // SQL failures are turned into IOException after the rollback, as in the other
            // operations.
            throw new IOException(e.toString());
        } catch (IOException e) {
            // A local file that is missing or fails to read leaves the old rows in place.
            if (connection != null) {
                try {
                    connection.rollback();
                } catch (SQLException e1) {
                    JadeCodingUtil.catchException(this, "writeFile", e1);
                }
            }
            throw e;
        } finally {
            // The local input file is closed here on every path, including failures, before the
            // statement and connection are closed.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    JadeCodingUtil.catchException(this, "writeFile", e);
                }
            }
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e) {
                    JadeCodingUtil.catchException(this, "writeFile", e);
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException e) {
                    JadeCodingUtil.catchException(this, "writeFile", e);
                }
            }
        }
    }

}
