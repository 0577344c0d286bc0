/*
 * Stand-in for the ftp4che library (not served by any repository): builds FTPConnection objects on commons-net.
 * Plain FTP (connection type 1) and FTP over TLS asked for by AUTH TLS (connection type 4) are offered. Own code.
 */
package org.ftp4che;

import org.ftp4che.exception.ConfigurationException;

public final class FTPConnectionFactory {

    private FTPConnectionFactory() {
    }

    public static FTPConnection getInstance(String host, int port, String user, String password, String account,
            int timeout, int connectionType, boolean passiveMode) throws ConfigurationException {
        if ((connectionType != FTPConnection.FTP_CONNECTION)
                && (connectionType != FTPConnection.AUTH_TLS_FTP_CONNECTION)) {
            throw new ConfigurationException("Unsupported connection type: " + connectionType);
        }
        if ((host == null) || (host.length() == 0)) {
            throw new ConfigurationException("No host given");
        }
        FTPConnection connection = new FTPConnection(host, port, user, password, account, timeout,
                connectionType);
        connection.setPassiveMode(passiveMode);
        return connection;
    }
}
