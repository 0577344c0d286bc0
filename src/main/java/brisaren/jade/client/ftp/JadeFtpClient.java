package brisaren.jade.client.ftp;

import java.io.File;
import java.io.IOException;
import java.net.SocketException;

import org.apache.commons.net.ftp.FTPClient;

/**
 * Each public operation opens its own session: connect, log in, do one action, then log out and
 * disconnect. No session is kept between calls. All calls share the single FTPClient instance, so
 * calls on one instance must not overlap.
 */
public final class JadeFtpClient {

    private FTPClient ftpClient;
    private String host;
    private String password;
    private int port;
    private String userName;

    private boolean verbose = false;

    /**
     * The verbose listener can only be attached here. Verbosity is fixed for the life of the
     * object, since there is no setter.
     */
    public JadeFtpClient(String hostName, int port, String userName, String pwd, boolean verboseLevel) {
        super();

        setHost(hostName);
        setPort(port);
        setUserName(userName);
        setPassword(pwd);
        verbose = verboseLevel;

        setFtpClient(new FTPClient());

        // When verbose is set, every command and reply is echoed to standard output, with the
        // password masked by the listener.
        if (isVerbose()) {
            getFtpClient().addProtocolCommandListener(new JadeFtpCommandListener());
        }
    }

    public void appendAsciiFile(File localFile) throws SocketException, IOException {

        try {

            // Connect and login to host
            JadeFtpUtil.connectAndLogin(getFtpClient(), getHost(), getPort(), getUserName(), getPassword());

            // transfers content of local file
            JadeFtpUtil.appendAscii(getFtpClient(), localFile);

        } finally {
            // This runs even when connect or login threw, so the client is always released before
            // the next call reuses it.
            JadeFtpUtil.logoutAndDisconnect(getFtpClient());
        }
    }

    public void appendAsciiFilePASV(File localFile) throws SocketException, IOException {

        try {

            // Connect and login to host
            JadeFtpUtil.connectAndLogin(getFtpClient(), getHost(), getPort(), getUserName(), getPassword());

            // Passive mode is set only after login succeeds and before the transfer. It must follow
            // connect, which resets the data connection mode.
            getFtpClient().enterLocalPassiveMode();

            // transfers content of local file
            JadeFtpUtil.appendAscii(getFtpClient(), localFile);

        } finally {
            JadeFtpUtil.logoutAndDisconnect(getFtpClient());
        }
    }

    public void appendBinaryFile(File localFile) throws SocketException, IOException {

        try {

            // Connect and login to host
            JadeFtpUtil.connectAndLogin(getFtpClient(), getHost(), getPort(), getUserName(), getPassword());

            // transfers content of local file
            JadeFtpUtil.appendBinary(getFtpClient(), localFile);

        } finally {
            JadeFtpUtil.logoutAndDisconnect(getFtpClient());
        }
    }

    public void appendBinaryFilePASV(File localFile) throws SocketException, IOException {

        try {

            // Connect and login to host
            JadeFtpUtil.connectAndLogin(getFtpClient(), getHost(), getPort(), getUserName(), getPassword());

            // Same ordering as the other PASV variants: after login, before the transfer.
            getFtpClient().enterLocalPassiveMode();

            // transfers content of local file
            JadeFtpUtil.appendBinary(getFtpClient(), localFile);

        } finally {
            JadeFtpUtil.logoutAndDisconnect(getFtpClient());
        }
    }

    public void deleteFile(String remoteFile) throws SocketException, IOException {

        try {

            // Connect and login to host
            JadeFtpUtil.connectAndLogin(getFtpClient(), getHost(), getPort(), getUserName(), getPassword());

            // Delete the remote file
            JadeFtpUtil.deleteFile(getFtpClient(), remoteFile);

        } finally {
            JadeFtpUtil.logoutAndDisconnect(getFtpClient());
        }
    }

    public File getAsciiFile(String remoteFilename, String localFilename) throws SocketException, IOException {

        try {

            // Connect and login to host
            JadeFtpUtil.connectAndLogin(getFtpClient(), getHost(), getPort(), getUserName(), getPassword());

            // Get the file
            return JadeFtpUtil.getAscii(getFtpClient(), remoteFilename, localFilename);

        } finally {
            JadeFtpUtil.logoutAndDisconnect(getFtpClient());
        }
    }

    public File getAsciiFilePASV(String remoteFilename, String localFilename) throws SocketException, IOException {

        try {

            // Connect and login to host
            JadeFtpUtil.connectAndLogin(getFtpClient(), getHost(), getPort(), getUserName(), getPassword());

            // Set after login and before the download, as in the other PASV variants.
            getFtpClient().enterLocalPassiveMode();

            // Get the file
            return JadeFtpUtil.getAscii(getFtpClient(), remoteFilename, localFilename);

        } finally {
            JadeFtpUtil.logoutAndDisconnect(getFtpClient());
        }
    }

    public File getBinaryFile(String remoteFilename, String localFilename) throws SocketException, IOException {

        try {

            // Connect and login to host
            JadeFtpUtil.connectAndLogin(getFtpClient(), getHost(), getPort(), getUserName(), getPassword());

            // Get the file
            return JadeFtpUtil.getBinary(getFtpClient(), remoteFilename, localFilename);

        } finally {
            JadeFtpUtil.logoutAndDisconnect(getFtpClient());
        }
    }

    public File getBinaryFilePASV(String remoteFilename, String localFilename) throws SocketException, IOException {

        try {

            // Connect and login to host
            JadeFtpUtil.connectAndLogin(getFtpClient(), getHost(), getPort(), getUserName(), getPassword());

            // Set after login and before the download, as in the other PASV variants.
            getFtpClient().enterLocalPassiveMode();

            // Get the file
            return JadeFtpUtil.getBinary(getFtpClient(), remoteFilename, localFilename);

        } finally {
            JadeFtpUtil.logoutAndDisconnect(getFtpClient());
        }
    }

    private FTPClient getFtpClient() {
        return ftpClient;
    }

    public String getHost() {
        return host;
    }

    /**
     * Kept private so the stored password has no public accessor.
     */
    private String getPassword() {
        return password;
    }

    public int getPort() {
        return port;
    }

    /**
     * Opens a full session only to read the system name, then disconnects.
     */
    public String getServerSystemName() throws SocketException, IOException {

        try {

            // Connect and login to host
            JadeFtpUtil.connectAndLogin(getFtpClient(), getHost(), getPort(), getUserName(), getPassword());

            // Get System name
            return JadeFtpUtil.getServerSystemName(getFtpClient());

        } finally {
            JadeFtpUtil.logoutAndDisconnect(getFtpClient());
        }
    }

    public String getUserName() {
        return userName;
    }

    public boolean isVerbose() {
        return verbose;
    }

    /**
     * The listing is taken from wherever the login places the session, since no directory change
     * is made.
     */
    public String[] listNames() throws SocketException, IOException {

        try {

            // Connect and login to host
            JadeFtpUtil.connectAndLogin(getFtpClient(), getHost(), getPort(), getUserName(), getPassword());

            // List file names
            return JadeFtpUtil.listNames(getFtpClient());

        } finally {
            JadeFtpUtil.logoutAndDisconnect(getFtpClient());
        }
    }

    public void putAsciiFile(File localFile) throws SocketException, IOException {

        try {

            // Connect and login to host
            JadeFtpUtil.connectAndLogin(getFtpClient(), getHost(), getPort(), getUserName(), getPassword());

            // transfers content of local file
            JadeFtpUtil.putAscii(getFtpClient(), localFile);

        } finally {
            JadeFtpUtil.logoutAndDisconnect(getFtpClient());
        }
    }

    public void putAsciiFilePASV(File localFile) throws SocketException, IOException {

        try {

            // Connect and login to host
            JadeFtpUtil.connectAndLogin(getFtpClient(), getHost(), getPort(), getUserName(), getPassword());

            // Set after login and before the upload, as in the other PASV variants.
            getFtpClient().enterLocalPassiveMode();

            // transfers content of local file
            JadeFtpUtil.putAscii(getFtpClient(), localFile);

        } finally {
            JadeFtpUtil.logoutAndDisconnect(getFtpClient());
        }
    }

    public void putBinaryFile(File localFile) throws SocketException, IOException {

        try {

            // Connect and login to host
            JadeFtpUtil.connectAndLogin(getFtpClient(), getHost(), getPort(), getUserName(), getPassword());

            // transfers content of local file
            JadeFtpUtil.putBinary(getFtpClient(), localFile);

        } finally {
            JadeFtpUtil.logoutAndDisconnect(getFtpClient());
        }
    }

    public void putBinaryFilePASV(File localFile) throws SocketException, IOException {

        try {

            // Connect and login to host
            JadeFtpUtil.connectAndLogin(getFtpClient(), getHost(), getPort(), getUserName(), getPassword());

            // Set after login and before the upload, as in the other PASV variants.
            getFtpClient().enterLocalPassiveMode();

            // transfers content of local file
            JadeFtpUtil.putBinary(getFtpClient(), localFile);

        } finally {
            JadeFtpUtil.logoutAndDisconnect(getFtpClient());
        }
    }

    private void setFtpClient(FTPClient ftpClient) {
        this.ftpClient = ftpClient;
    }

    private void setHost(String host) {
        this.host = host;
    }

    private void setPassword(String password) {
        this.password = password;
    }

    private void setPort(int port) {
        this.port = port;
    }

    private void setUserName(String userName) {
        this.userName = userName;
    }

}
