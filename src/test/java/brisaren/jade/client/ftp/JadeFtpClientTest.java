package brisaren.jade.client.ftp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The FTP client against an Apache FtpServer on 127.0.0.1.
 */
class JadeFtpClientTest {

    @Test
    void putsListsGetsAndDeletes(@TempDir Path home) throws Exception {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("jade");
        user.setPassword("secret");
        user.setHomeDirectory(Files.createDirectories(home.resolve("ftp")).toString());
        user.setAuthorities(List.of(new WritePermission()));
        factory.getUserManager().save(user);
        FtpServer server = factory.createServer();
        server.start();
        try {
            int port = ((DefaultFtpServer) server).getListener("default").getPort();
            JadeFtpClient client = new JadeFtpClient("127.0.0.1", port, "jade", "secret", false);
            File local = Files.writeString(home.resolve("liste.txt"), "ligne 1\n").toFile();

            client.putBinaryFilePASV(local);
            assertArrayEquals(new String[] { "liste.txt" }, client.listNames());
            File copy = client.getBinaryFilePASV("liste.txt", Files.createDirectories(home.resolve("copie")).toString());
            assertEquals("ligne 1\n", Files.readString(copy.toPath()));
            // fetched again into the same name: replaced, not extended
            client.getBinaryFilePASV("liste.txt", home.resolve("copie").toString());
            assertEquals("ligne 1\n", Files.readString(copy.toPath()));
            client.deleteFile("liste.txt");
            assertEquals(0, client.listNames().length);
            assertThrows(IOException.class, () -> client.getBinaryFilePASV("liste.txt", home.toString()));
        } finally {
            server.stop();
        }
    }
}
