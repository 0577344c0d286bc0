/*
 * Stand-in for the ftp4che library (not served by any repository): one FTP control connection, handed on to
 * commons-net's FTPClient (its FTPSClient for FTP over TLS). Paths are given from the server's root or the current
 * folder. Own code.
 */
package org.ftp4che;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;
import org.ftp4che.exception.FtpFileNotFoundException;
import org.ftp4che.exception.FtpIOException;
import org.ftp4che.exception.FtpWorkflowException;
import org.ftp4che.exception.NotConnectedException;
import org.ftp4che.util.ftpfile.FTPFile;

public class FTPConnection {

    /** Connection type of plain FTP. */
    public static final int FTP_CONNECTION = 1;
    /** Connection type of FTP over TLS, asked for by AUTH TLS; the data connections are protected too. */
    public static final int AUTH_TLS_FTP_CONNECTION = 4;
    public static final int CONNECTED = 1001;
    public static final int DISCONNECTED = 1002;

    private final FTPClient client;
    private final String host;
    private final int port;
    private final String user;
    private final String password;
    private final String account;
    private boolean passiveMode = true;

    FTPConnection(String host, int port, String user, String password, String account, int timeout,
            int connectionType) {
        if (connectionType == AUTH_TLS_FTP_CONNECTION) {
            // the server's certificate is checked against the JVM's trust store and must name the host
            FTPSClient tls = new FTPSClient(false);
            tls.setTrustManager(null);
            tls.setEndpointCheckingEnabled(true);
            client = tls;
        } else {
            client = new FTPClient();
        }
        this.host = host;
        this.port = port;
        this.user = user;
        this.password = password;
        this.account = account;
        client.setConnectTimeout(timeout);
        client.setDefaultTimeout(timeout);
        client.setDataTimeout(Duration.ofMillis(timeout));
    }

    public void connect() throws IOException, NotConnectedException, FtpIOException, FtpWorkflowException {
        client.connect(host, port);
        if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
            String reply = client.getReplyString();
            client.disconnect();
            throw new NotConnectedException("Connection refused by " + host + ":" + port + ": " + reply);
        }
        if (!client.login(user, password, account)) {
            String reply = client.getReplyString();
            disconnect();
            throw new FtpWorkflowException("Login refused for " + user + ": " + reply);
        }
        if (client instanceof FTPSClient) {
            ((FTPSClient) client).execPBSZ(0);
            ((FTPSClient) client).execPROT("P");
        }
        setPassiveMode(passiveMode);
    }

    public void disconnect() {
        try {
            if (client.isConnected()) {
                client.logout();
            }
        } catch (IOException e) {
            // the connection is closed below anyway
        }
        try {
            client.disconnect();
        } catch (IOException e) {
            // already closed
        }
    }

    public int getConnectionStatus() {
        return client.isConnected() ? CONNECTED : DISCONNECTED;
    }

    public boolean isPassiveMode() {
        return passiveMode;
    }

    public void setPassiveMode(boolean passiveMode) {
        this.passiveMode = passiveMode;
        if (passiveMode) {
            client.enterLocalPassiveMode();
        } else {
            client.enterLocalActiveMode();
        }
    }

    /** Binary (true) or ASCII (false) transfers. */
    public void setTransferType(boolean binary) throws IOException, FtpIOException {
        if (!client.setFileType(binary ? FTP.BINARY_FILE_TYPE : FTP.ASCII_FILE_TYPE)) {
            throw new FtpIOException("TYPE refused: " + client.getReplyString());
        }
    }

    public void sendSiteCommand(String command) throws IOException, FtpWorkflowException {
        if (!client.sendSiteCommand(command)) {
            throw new FtpWorkflowException("SITE " + command + " refused: " + client.getReplyString());
        }
    }

    public void changeDirectory(String path) throws IOException, FtpWorkflowException, FtpIOException {
        if (!client.changeWorkingDirectory(path)) {
            fail("CWD " + path);
        }
    }

    public void makeDirectory(String path) throws IOException, FtpWorkflowException, FtpIOException {
        if (!client.makeDirectory(path)) {
            fail("MKD " + path);
        }
    }

    public void removeDirectory(String path) throws IOException, FtpWorkflowException, FtpIOException {
        if (!client.removeDirectory(path)) {
            fail("RMD " + path);
        }
    }

    public void deleteFile(FTPFile file) throws IOException, FtpWorkflowException, FtpIOException {
        if (!client.deleteFile(file.toString())) {
            fail("DELE " + file);
        }
    }

    public void renameFile(FTPFile from, FTPFile to) throws IOException, FtpWorkflowException, FtpIOException {
        if (!client.rename(from.toString(), to.toString())) {
            fail("RNFR/RNTO " + from + " " + to);
        }
    }

    public void uploadFile(FTPFile localFile, FTPFile remoteFile) throws IOException, FtpWorkflowException,
            FtpIOException {
        InputStream in = new FileInputStream(localFile.toString());
        try {
            if (!client.storeFile(remoteFile.toString(), in)) {
                fail("STOR " + remoteFile);
            }
        } finally {
            in.close();
        }
    }

    public void downloadFile(FTPFile remoteFile, FTPFile localFile) throws IOException, FtpWorkflowException,
            FtpIOException {
        boolean done = false;
        OutputStream out = new FileOutputStream(localFile.toString());
        try {
            done = client.retrieveFile(remoteFile.toString(), out);
        } finally {
            out.close();
            if (!done) {
                new File(localFile.toString()).delete();
            }
        }
        if (!done) {
            fail("RETR " + remoteFile);
        }
    }

    /**
     * Lists a folder, or the one entry of a file. A '*' in the last part of the path is matched here against the
     * names of the parent folder, so it works whatever the server does with wildcards.
     */
    public List<FTPFile> getDirectoryListing(String path) throws IOException, FtpWorkflowException, FtpIOException {
        String folder = path;
        Pattern pattern = null;
        int slash = path.lastIndexOf('/');
        String last = path.substring(slash + 1);
        if (last.indexOf('*') > -1) {
            folder = (slash > -1) ? path.substring(0, slash + 1) : "";
            pattern = Pattern.compile(Pattern.quote(last).replace("*", "\\E.*\\Q"), Pattern.CASE_INSENSITIVE);
        }
        org.apache.commons.net.ftp.FTPFile[] entries = (folder.length() == 0) ? client.listFiles() : client
                .listFiles(folder);
        int code = client.getReplyCode();
        if ((code == FTPReply.FILE_UNAVAILABLE) || (code == FTPReply.FILE_ACTION_NOT_TAKEN)) {
            throw new FtpFileNotFoundException("LIST " + path + ": " + client.getReplyString());
        } else if (!FTPReply.isPositiveCompletion(code)) {
            fail("LIST " + path);
        }
        List<FTPFile> files = new ArrayList<FTPFile>();
        for (org.apache.commons.net.ftp.FTPFile entry : entries) {
            if ((entry == null) || ".".equals(entry.getName()) || "..".equals(entry.getName())) {
                continue;
            }
            String name = entry.getName();
            name = name.substring(name.lastIndexOf('/') + 1);
            if ((pattern == null) || pattern.matcher(name).matches()) {
                files.add(FTPFile.listed(folder, name, entry.getSize(), entry.getTimestamp() == null ? null : entry
                        .getTimestamp().getTime(), entry.isDirectory()));
            }
        }
        return files;
    }

    /** 550 means no such file or folder; other 5xx replies are refusals, 4xx transient errors. */
    private void fail(String command) throws FtpWorkflowException, FtpIOException {
        int code = client.getReplyCode();
        String message = command + ": " + client.getReplyString();
        if (code == FTPReply.FILE_UNAVAILABLE) {
            throw new FtpFileNotFoundException(message);
        }
        if (FTPReply.isNegativePermanent(code)) {
            throw new FtpWorkflowException(message);
        }
        throw new FtpIOException(message);
    }

    public String toString() {
        return "FTPConnection[" + user + "@" + host + ":" + port + "]";
    }
}
