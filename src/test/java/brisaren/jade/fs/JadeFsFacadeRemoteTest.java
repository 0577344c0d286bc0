package brisaren.jade.fs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brisaren.jade.common.Jade;
import brisaren.jade.fs.service.jsch.JadeFsService;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.KeyPair;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.PublicKey;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.common.util.buffer.ByteArrayBuffer;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The remote schemes: ftp4: and ftps: (ftp4che stand-in, ftps: over AUTH TLS), aftp: (commons-net) and ftpj:
 * (edtFTPj) against an Apache FtpServer, sftp: (jsch, by password or by the private key of brisaren.xml) against a
 * MINA SSHD server, both on 127.0.0.1; jdbc: on the MariaDB tables JADEVFS*.
 */
class JadeFsFacadeRemoteTest {

    private static FtpServer server;
    private static int ftpPort;
    private static SshServer sshd;
    private static Path keystore;
    @TempDir
    static Path home;

    @BeforeAll
    static void startServer() throws Exception {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(0);
        // AUTH TLS with a certificate for 127.0.0.1, which the ftps: test trusts
        keystore = home.resolve("ftps.p12");
        new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
                "-alias", "ftps", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-keystore",
                keystore.toString(), "-storepass", "secret", "-storetype", "PKCS12").inheritIO().start().waitFor();
        SslConfigurationFactory ssl = new SslConfigurationFactory();
        ssl.setKeystoreFile(keystore.toFile());
        ssl.setKeystorePassword("secret");
        listener.setSslConfiguration(ssl.createSslConfiguration());
        factory.addListener("default", listener.createListener());
        // each scheme keeps its own pool of open connections
        ConnectionConfigFactory connections = new ConnectionConfigFactory();
        connections.setMaxLogins(100);
        factory.setConnectionConfig(connections.createConnectionConfig());
        BaseUser user = new BaseUser();
        user.setName("jade");
        user.setPassword("secret");
        user.setHomeDirectory(home.toString());
        user.setAuthorities(List.of(new WritePermission()));
        factory.getUserManager().save(user);
        // the user tls logs in only over TLS; the name refused.txt cannot be given by a rename
        user.setName("tls");
        factory.getUserManager().save(user);
        factory.setFtplets(new HashMap<String, Ftplet>(Map.of("tls", new DefaultFtplet() {
            @Override
            public FtpletResult beforeCommand(FtpSession session, FtpRequest request) throws FtpException {
                if ("USER".equals(request.getCommand()) && "tls".equals(request.getArgument()) && !session.isSecure()) {
                    session.write(new DefaultFtpReply(530, "TLS required"));
                    return FtpletResult.SKIP;
                }
                // a rename refused as some servers refuse it
                if ("RNTO".equals(request.getCommand()) && request.getArgument().endsWith("refused.txt")) {
                    session.write(new DefaultFtpReply(550, "Rename failed"));
                    return FtpletResult.SKIP;
                }
                return FtpletResult.DEFAULT;
            }
        })));
        server = factory.createServer();
        server.start();
        ftpPort = ((DefaultFtpServer) server).getListener("default").getPort();
        // the key of brisaren.xml (private.key.jade), read by jsch on the first sftp: call
        KeyPair key = KeyPair.genKeyPair(new JSch(), KeyPair.RSA, 2048);
        Files.createDirectories(Path.of("target/jade/sftp"));
        key.writePrivateKey("target/jade/sftp/id_rsa");
        PublicKey publicKey = new ByteArrayBuffer(key.getPublicKeyBlob()).getRawPublicKey();
        sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setPort(0);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(home.resolve("host.key")));
        sshd.setPasswordAuthenticator((name, password, session) -> "jade".equals(name) && "secret".equals(password));
        sshd.setPublickeyAuthenticator((name, offered, session) -> "cle".equals(name)
                && KeyUtils.compareKeys(publicKey, offered));
        sshd.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
        sshd.setFileSystemFactory(new VirtualFileSystemFactory(home));
        sshd.start();
        Jade.getInstance();
        // the server's host key, the only one the sftp service knows
        Path knownHosts = Files.writeString(home.resolve("known_hosts"), "[127.0.0.1]:" + sshd.getPort() + " "
                + PublicKeyEntry.toString(sshd.getKeyPairProvider().loadKeys(null).iterator().next().getPublic()));
        JadeFsService.getInstance().getProperties().setProperty("known.hosts", knownHosts.toString());
    }

    @AfterAll
    static void stopServer() throws Exception {
        server.stop();
        sshd.close();
    }

    /** Write, list, attributes, read back, rename and delete in a folder of the server's home. */
    private void roundTrip(String scheme, int port, String folder) throws Exception {
        Files.createDirectories(home.resolve(folder));
        roundTrip(scheme + "//jade:secret@127.0.0.1:" + port + "/" + folder);
        assertFalse(Files.exists(home.resolve(folder + "/b.txt")));
    }

    private void roundTrip(String dir) throws Exception {
        Path local = home.resolve(dir.hashCode() + ".txt");
        Files.writeString(local, "bonjour " + dir);
        String root = dir + "/";

        JadeFsFacade.copyFile(local.toString(), root + "a.txt");
        assertTrue(JadeFsFacade.exists(root + "a.txt"));
        assertTrue(JadeFsFacade.getFolderChildren(dir).contains(root + "a.txt"));
        assertEquals(local.toFile().length(), JadeFsFacade.getInfo(root + "a.txt").getSize());

        String copy = JadeFsFacade.readFile(root + "a.txt");
        assertEquals("bonjour " + dir, Files.readString(Path.of(copy)));

        JadeFsFacade.rename(root + "a.txt", "b.txt");
        assertFalse(JadeFsFacade.exists(root + "a.txt"));
        assertTrue(JadeFsFacade.delete(root + "b.txt"));
        assertFalse(JadeFsFacade.exists(root + "b.txt"));
    }

    @Test
    void ftp4OnTheFtp4cheStandIn() throws Exception {
        roundTrip("ftp4:", ftpPort, "in4");
    }

    /** A write whose final rename the server refuses fails. */
    @Test
    void ftp4RefusedRenameFails() throws Exception {
        Path local = Files.writeString(home.resolve("refused.txt"), "refus");
        Files.createDirectories(home.resolve("in4r"));
        assertThrows(Exception.class, () -> JadeFsFacade.copyFile(local.toString(), "ftp4://jade:secret@127.0.0.1:"
                + ftpPort + "/in4r/refused.txt"));
    }

    @Test
    void aftpOnCommonsNet() throws Exception {
        roundTrip("aftp:", ftpPort, "ina");
    }

    @Test
    void ftpjOnEdtFtpj() throws Exception {
        roundTrip("ftpj:", ftpPort, "inj");
    }

    /** ftps: logs in and transfers over TLS, checking the server's certificate. */
    @Test
    void ftpsOverTls() throws Exception {
        System.setProperty("javax.net.ssl.trustStore", keystore.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", "secret");
        try {
            Files.createDirectories(home.resolve("intls"));
            roundTrip("ftps://tls:secret@127.0.0.1:" + ftpPort + "/intls");
        } finally {
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
        }
    }

    @Test
    void sftpOnJsch() throws Exception {
        roundTrip("sftp:", sshd.getPort(), "ins");
    }

    /** A folder's children are its files, without "." and "..". */
    @Test
    void sftpFolderChildren() throws Exception {
        Files.createDirectories(home.resolve("inls"));
        Files.writeString(home.resolve("inls/a.txt"), "a");
        String dir = "sftp://jade:secret@127.0.0.1:" + sshd.getPort() + "/inls";
        assertEquals(List.of(dir + "/a.txt"), JadeFsFacade.getFolderChildren(dir));
    }

    @Test
    void sftpWithTheConfiguredPrivateKey() throws Exception {
        Files.createDirectories(home.resolve("inkey"));
        roundTrip("sftp://cle@127.0.0.1:" + sshd.getPort() + "/inkey");
    }

    /** The same server under a name whose host key is not known is refused. */
    @Test
    void sftpToAnUnknownHostIsRefused() throws Exception {
        Path local = Files.writeString(home.resolve("unknown.txt"), "inconnu");
        Files.createDirectories(home.resolve("inunknown"));
        assertThrows(Exception.class, () -> JadeFsFacade.copyFile(local.toString(), "sftp://jade:secret@localhost:"
                + sshd.getPort() + "/inunknown/a.txt"));
        assertFalse(Files.exists(home.resolve("inunknown/a.txt")));
    }

    @Test
    void jdbcOnMariaDb() throws Exception {
        roundTrip("jdbc://brisaren/vfs");
    }

    /**
     * A jdbc: file written over from a missing local file, through the runtime's pooled datasource, keeps its
     * content and is not left locked by the failed write.
     */
    @Test
    void jdbcWriteFromMissingFileKeepsTheFile() throws Exception {
        Path local = Files.writeString(home.resolve("kept.txt"), "garde");
        String remote = "jdbc://brisaren/vfskept/a.txt";
        brisaren.jade.fs.service.jdbc.JadeFsService fs = brisaren.jade.fs.service.jdbc.JadeFsService.getInstance();
        java.lang.reflect.Field url = fs.getClass().getDeclaredField("jdbcUrl");
        url.setAccessible(true);
        Object configured = url.get(fs);
        url.set(fs, "");
        try (java.sql.Connection other = java.sql.DriverManager.getConnection(
                "jdbc:mariadb://127.0.0.1:3306/brisaren", "brisaren", "brisaren")) {
            fs.writeFile(local.toString(), remote);
            assertThrows(Exception.class, () -> fs.writeFile(home.resolve("missing.txt").toString(), remote));

            other.createStatement().execute("SET SESSION innodb_lock_wait_timeout=1");
            other.createStatement().executeQuery("SELECT JNAME FROM JADEVFS WHERE JNAME='/vfskept/a.txt' FOR UPDATE");
            assertEquals("garde", Files.readString(Path.of(fs.readFile(remote))));
        } finally {
            url.set(fs, configured);
            fs.delete(remote);
        }
    }

    /** A jdbc: folder whose name holds '_' lists none of the files of a folder whose name differs there. */
    @Test
    void jdbcFolderWithUnderscoreListsOnlyItsOwnFiles() throws Exception {
        Path local = Files.writeString(home.resolve("other.txt"), "autre");
        String root = "jdbc://brisaren/vfsunder/";

        JadeFsFacade.createFolder(root + "in_1");
        JadeFsFacade.copyFile(local.toString(), root + "inx1/a.txt");
        try {
            assertEquals(List.of(), JadeFsFacade.getFolderChildren(root + "in_1"));
        } finally {
            JadeFsFacade.delete(root + "inx1/a.txt");
            JadeFsFacade.delete(root + "in_1");
        }
    }

    /** A jdbc: folder renamed takes the files below it along. */
    @Test
    void jdbcFolderRenameKeepsItsFiles() throws Exception {
        Path local = Files.writeString(home.resolve("inside.txt"), "dedans");
        String root = "jdbc://brisaren/vfsmove/";

        JadeFsFacade.createFolder(root + "old");
        JadeFsFacade.copyFile(local.toString(), root + "old/a.txt");
        JadeFsFacade.rename(root + "old", "new");
        try {
            assertTrue(JadeFsFacade.exists(root + "new/a.txt"));
            assertFalse(JadeFsFacade.exists(root + "old/a.txt"));
        } finally {
            JadeFsFacade.delete(root + "new/a.txt");
            JadeFsFacade.delete(root + "old/a.txt");
            JadeFsFacade.delete(root + "new");
        }
    }
}
