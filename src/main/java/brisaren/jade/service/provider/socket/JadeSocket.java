/*
 * Holds the connection settings shared by the socket client and server, loaded from Properties in
 * initialize: host, port, proxy host, port and credentials, retry count, backlog and the zip flag.
 * The port and retry count fall back to defaults when parsed as zero or negative, while the
 * backlog and zip flag are taken as parsed. The client uses setProxyEnvironnment and
 * setPasswordAuthentification to reach the server through a SOCKS proxy. The server uses the
 * backlog and retry count to bind. The setters bypass the checks made in initialize.
 */
package brisaren.jade.service.provider.socket;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.crypto.JadeDefaultEncrypters;
import brisaren.jade.service.JadeAbstractTargetAdapter;

import java.io.OutputStream;
import java.util.Properties;

import org.apache.commons.codec.binary.Base64;

/**
 * Target server socket
 *
 */
public abstract class JadeSocket extends JadeAbstractTargetAdapter {

    /** La taille de la file d'attente de la socket */
    public static final String SOCKET_BACKLOG = "backLog";

    /**
     * Default queue length for pending connections, passed to the ServerSocket constructor.
     */
    protected static final int SOCKET_BACKLOG_DEFAULT = 50;

    /** l'hote de la socket */
    public static final String SOCKET_HOST = "host";
    /** Le port de la socket */
    public static final String SOCKET_PORT = "port";

    /**
     * Fallback passed to parseInt, and also used whenever the parsed port is zero or negative.
     */
    protected static final int SOCKET_PORT_DEFAULT = 8080;

    /** La redirection du nom d'hote dans le cas d'un serveur proxy */
    public static final String SOCKET_PROXY_HOST = "socksProxyHost";

    /** La redirection de port dans le cas d'un serveur proxy */
    public static final String SOCKET_PROXY_PORT = "socksProxyPort";

    /** Le mot de passe utilise par le proxy */
    public static final String SOCKET_PROXY_PWD = "socksProxyPwd";

    /** le key dans la table properties */
    protected static final String SOCKET_PROXY_SET = "socksProxySet";

    /** L'utilisateur utilise par le proxy */
    public static final String SOCKET_PROXY_USERNAME = "socksProxyUserName";

    /**
     * Property key for how many extra bind attempts the server makes after the first.
     */
    public static final String SOCKET_RETRY_COUNT = "socksRetryCount";

    /**
     * With this default the server makes four bind attempts in all.
     */
    protected static final int SOCKET_RETRY_COUNT_DEFAULT = 3;
    /** la socket envoie le resultat zippe ? */
    public static final String ZIP = "zip";

    /**
     * Holds the default until initialize or setBackLog replaces it.
     */
    private int backLog = JadeSocket.SOCKET_BACKLOG_DEFAULT;
    /** le hostname du serveur cible */
    private String hostname;
    /** Le port */
    private int port;

    /** La redirection du nom d'hote dans le cas d'un serveur proxy */
    private String proxyhost;

    /** La redirection de port dans le cas d'un serveur proxy */
    private String proxyPort;

    /** Le mot de passe utilise par le proxy */
    private String pwd;

    /**
     * Counts retries, not attempts.
     */
    private int retryCount = JadeSocket.SOCKET_RETRY_COUNT_DEFAULT;

    /** L'utilisateur utilise par le proxy */
    private String username;

    /**
     * Governs only what this side sends. Incoming zipped objects are recognized by type.
     */
    private boolean zip = false;

    protected JadeSocket() {
        super();
    }

    /**
     * @return the backLog
     */
    public final int getBackLog() {
        return backLog;
    }

    /**
     * @return the hostname
     */
    public final String getHostname() {
        return hostname;
    }

    /**
     * @return the port
     */
    public final int getPort() {
        return port;
    }

    /**
     * @return the proxyhost
     */
    public final String getProxyhost() {
        return proxyhost;
    }

    /**
     * @return the proxyPort
     */
    public final String getProxyPort() {
        return proxyPort;
    }

    /**
     * @return the pwd
     */
    public final String getPwd() {
        return pwd;
    }

    /**
     * @return the retryCount
     */
    public final int getRetryCount() {
        return retryCount;
    }

    /**
     * @return the username
     */
    public final String getUsername() {
        return username;
    }

    /**
     * @see brisaren.jade.service.JadeAbstractTargetAdapter#initialize(Properties)
     */
    @Override
    protected final void initialize(final Properties properties) throws JadeInitializationException {

        // le port de la socket
        port = JadeStringUtil.parseInt(properties.getProperty(JadeSocket.SOCKET_PORT),
                JadeSocket.SOCKET_PORT_DEFAULT);
        // For example, "port=0" or "port=-5" both end up as 8080.
        if (port <= 0) {
            port = JadeSocket.SOCKET_PORT_DEFAULT;
        }

        // Le host
        hostname = properties.getProperty(JadeSocket.SOCKET_HOST);

        // Le username du serveur proxy
        username = properties.getProperty(JadeSocket.SOCKET_PROXY_USERNAME);

        // Le mot de passe du serveur proxy
        pwd = properties.getProperty(JadeSocket.SOCKET_PROXY_PWD);

        // Le port du serveur proxy
        proxyPort = properties.getProperty(JadeSocket.SOCKET_PROXY_PORT);

        // L'hote du serveur proxy
        proxyhost = properties.getProperty(JadeSocket.SOCKET_PROXY_HOST);

        // Le count
        retryCount = JadeStringUtil.parseInt(properties.getProperty(JadeSocket.SOCKET_RETRY_COUNT),
                JadeSocket.SOCKET_RETRY_COUNT_DEFAULT);
        // A configured 0 or negative value becomes 3, so retries cannot be turned off by property,
        // only through setRetryCount.
        if (retryCount <= 0) {
            retryCount = JadeSocket.SOCKET_RETRY_COUNT_DEFAULT;
        }

        // Le backLog
        backLog = JadeStringUtil.parseInt(properties.getProperty(JadeSocket.SOCKET_BACKLOG),
                JadeSocket.SOCKET_BACKLOG_DEFAULT);

        // le zip
        zip = JadeStringUtil.parseBoolean(properties.getProperty(JadeSocket.ZIP), false);
    }

    /**
     * @return Returns the zip.
     */
    public final boolean isZip() {
        // Read on each send, so changing it takes effect on the next request.
        return zip;
    }

    /**
     * @param backLog
     *            the backLog to set
     */
    public final void setBackLog(final int backLog) {
        // Not validated here, unlike port and retry count in initialize.
        this.backLog = backLog;
    }

    /**
     * @param hostname
     *            the hostname to set
     */
    public final void setHostname(final String hostname) {
        this.hostname = hostname;
    }

    /**
     * Procede a l'authentication aupres d'un serveur proxy
     *
     * @param out
     * @throws Exception
     */
    protected final void setPasswordAuthentification(final OutputStream out) throws Exception {
        // caracteres de fin de ligne
        String CRLF = "\r\n";
        // username specifie
        if (!JadeStringUtil.isBlank(getUsername())) {

            // decryptage du login et mot de passe
            String sLoginSrv = getUsername();
            try {
                // The configured user name is expected encrypted. If decryption throws, the raw
                // value is used as the login.
                sLoginSrv = JadeDefaultEncrypters.getJadeDefaultEncrypter().decrypt(getUsername());
            } catch (Exception ex) {
                JadeCodingUtil.catchException(this, "setPasswordAuthentification", ex);
            }
            String sPassword = getPwd();

            try {
                // Same fallback as the login: if decryption fails, the configured password is used
                // as is.
                sPassword = JadeDefaultEncrypters.getJadeDefaultEncrypter().decrypt(getPwd());
            } catch (Exception ex) {
                JadeCodingUtil.catchException(this, "setPasswordAuthentification", ex);
            }

            // encode le login et le password en radix 64
            String loginPass = sLoginSrv + ":" + sPassword;
            // Standard Basic credentials: for login "u" and password "p" this is "Basic dTpw".
            // getBytes uses the platform default charset.
            String encodedLoginPwd = "Basic " + Base64.encodeBase64String(loginPass.getBytes());

            // send basic authorisation record
            out.write(("CONNECT " + getHostname() + ":" + getPort() + " HTTP/1.1" + CRLF + "Host: "
                    + getHostname() + ":" + getPort() + CRLF).getBytes());
            // Sent right after the CONNECT request line and Host header, on the same stream the
            // request object will use.
            out.write(("Proxy-Authorization: " + encodedLoginPwd).getBytes());
            out.write(CRLF.getBytes());
        }
    }

    /**
     * @param port
     *            the port to set
     */
    public final void setPort(final int port) {
        this.port = port;

    }

    /**
     * Positionne le flag socksProxy si l'hote proxy est saisi
     */
    protected final boolean setProxyEnvironnment() {
        // l'host est toujours valorise en proxy
        if (!JadeStringUtil.isBlank(getProxyhost())) {
            // These are JVM-wide system properties, so they affect every socket opened in the
            // process afterwards. They persist after the call, and nothing in these classes clears
            // them.
            System.getProperties().setProperty(JadeSocket.SOCKET_PROXY_SET, Boolean.TRUE.toString());
            System.getProperties().setProperty(JadeSocket.SOCKET_PROXY_HOST, getProxyhost());
            System.getProperties().setProperty(JadeSocket.SOCKET_PROXY_PORT, getProxyPort());
            // Tells invoke to send the authorization header after opening the output stream.
            return true;
        }
        return false;
    }

    /**
     * @param host
     *            the host to set
     */
    public final void setProxyhost(final String host) {
        proxyhost = host;

    }

    /**
     * @param proxyPort
     *            the port to set
     */
    public final void setProxyPort(final String proxyPort) {
        this.proxyPort = proxyPort;
    }

    /**
     * @param pwd
     *            the pwd to set
     */
    public final void setPwd(final String pwd) {
        this.pwd = pwd;
    }

    /**
     * @param retryCount
     *            the retryCount to set
     */
    public final void setRetryCount(final int retryCount) {
        // Accepts any value, including 0, which gives a single bind attempt.
        this.retryCount = retryCount;
    }

    /**
     * @param username
     *            the username to set
     */
    public final void setUsername(final String username) {
        this.username = username;
    }

    /**
     * @param zip
     *            The zip to set.
     */
    public final void setZip(final boolean zip) {
        this.zip = zip;
    }

}
