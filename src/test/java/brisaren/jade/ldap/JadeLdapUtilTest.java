/*
 * Starts one in-memory LDAP directory on a fixed local port before any test, fills it from the
 * userDirectory.ldif resource, and parses the XML directory configuration once, so every test
 * shares the same server and config. One test queries the directory directly through a context
 * built from that config. Another swaps the shared provider's configurator and service locator for
 * ones built from the same config, logs in through the framework security manager, and restores
 * both afterwards. A third checks that the config reader refuses a non-LDAP type and an incomplete
 * LDAP section.
 */
package brisaren.jade.ldap;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import brisaren.framework.security.FWSecurityLoginException;
import brisaren.framework.security.FWSecurityManager;
import brisaren.fx.ud.adapter.FXUDConfig;
import brisaren.globall.db.BApplication;
import brisaren.globall.db.BrisarenServer;
import brisaren.jade.admin.JadeAdminConfig;
import brisaren.jade.admin.JadeAdminServiceLocator;
import brisaren.jade.admin.JadeAdminServiceLocatorProvider;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.naming.directory.DirContext;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

/**
 * The shipped userDirectory.xml against an UnboundID in-memory LDAP server on 127.0.0.1:10389 holding
 * userDirectory.ldif.
 */
class JadeLdapUtilTest {

    private static InMemoryDirectoryServer server;
    private static JadeUserDirectoryLdapConfig config;

    @BeforeAll
    static void startServer() throws Exception {
        // This base DN must be the suffix of every entry in the LDIF and of the DNs the assertions
        // expect, or the import fails.
        InMemoryDirectoryServerConfig serverConfig = new InMemoryDirectoryServerConfig("dc=brisaren,dc=test");
        // A client can bind as this DN with this password even though no entry for it exists in
        // the imported data.
        serverConfig.addAdditionalBindCredentials("cn=admin,dc=brisaren,dc=test", "secret");
        // The port is fixed, so the host and port in userDirectory.xml must point here, and the
        // whole class fails if 10389 is already taken.
        serverConfig.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap",
                java.net.InetAddress.getByName("127.0.0.1"), 10389, null));
        server = new InMemoryDirectoryServer(serverConfig);
        // The true flag clears the directory before importing, so the entries always come from the
        // LDIF alone.
        server.importFromLDIF(true, Path.of(JadeLdapUtilTest.class.getResource("/userDirectory.ldif").toURI())
                .toString());
        server.startListening();
        // The cast holds only while the shipped file declares the ldap type; any other result of
        // the reader throws ClassCastException here.
        config = (JadeUserDirectoryLdapConfig) JadeUserDirectoryConfigReader.read(Path.of(
                JadeLdapUtilTest.class.getResource("/userDirectory.xml").toURI()).toString());
    }

    @AfterAll
    static void stopServer() {
        server.shutDown(true);
    }

    @Test
    void findsUsersAndGroupsOfTheConfiguredDirectory() throws Exception {
        DirContext ctx = JadeAdminServiceLocatorProvider.getCtx(config);

        // The filter is searched under the user schema base DN and the full DN of the single match
        // comes back.
        assertEquals("uid=anna,ou=users,dc=brisaren,dc=test", JadeLdapUtil.findDn(ctx, "(uid=anna)",
                config.getUserSchemaBaseDn()));
        // ldapLoad gives the attributes of the matching entry; the configured email attribute name
        // selects one, and its get() yields its first value.
        assertEquals("anna@brisaren.test", JadeLdapUtil.ldapLoad(ctx, "(uid=anna)", config.getBaseDn()).get(
                config.getUserSchemaEmailProperty()).get());
        // The escaped "*" must be matched literally, so no uid equals it and findDn returns null
        // instead of the wildcard matching every user.
        assertNull(JadeLdapUtil.findDn(ctx, "(uid=" + JadeLdapUtil.sanitize("*") + ")", config.getBaseDn()));
    }

    @Test
    void logsInThroughTheShippedFile() throws Exception {
        JadeAdminServiceLocatorProvider provider = JadeAdminServiceLocatorProvider.getInstance();
        JadeAdminConfig configurator = provider.getConfigurator();
        JadeAdminServiceLocator locator = provider.getServiceLocator();
        // The provider is a shared singleton, so the previous configurator and locator are saved
        // first and put back in finally, keeping later tests on the original setup.
        provider.setConfigurator(new FXUDConfig(config));
        provider.setServiceLocator(JadeAdminServiceLocatorProvider.buildLocatorForUserDirectory(config));
        try {
            FWSecurityManager security = ((BApplication) BrisarenServer.getCurrentSystem().getApplication(
                    "FRAMEWORK"))._getSecurityManager();
            // The login succeeds with anna's own password and fails with ben's, so the password is
            // checked against the directory and not merely the user name.
            assertEquals("anna", security.login(null, "anna", "anna1").getIdUser());
            assertThrows(FWSecurityLoginException.class, () -> security.login(null, "anna", "ben1"));
            // The groups come back as exactly one id, the group anna belongs to in the LDIF.
            assertArrayEquals(new String[] { "gFWAdmin" }, provider.getServiceLocator().getUserGroupService()
                    .findAllIdGroupForIdUser("anna"));
        } finally {
            provider.setConfigurator(configurator);
            provider.setServiceLocator(locator);
        }
    }

    @Test
    void refusesAnotherDirectoryTypeAndAMissingValue(@TempDir Path dir) throws Exception {
        Path other = Files.writeString(dir.resolve("other.xml"), "<userDirectory><type>ad</type></userDirectory>");
        // Only the ldap type is accepted; "ad" makes the reader throw.
        assertThrows(Exception.class, () -> JadeUserDirectoryConfigReader.read(other.toString()));
        Path partial = Files.writeString(dir.resolve("partial.xml"),
                "<userDirectory><type>ldap</type><ldap><host>127.0.0.1</host></ldap></userDirectory>");
        // An ldap section holding only a host lacks required values, so reading throws instead of
        // returning a partial config.
        assertThrows(Exception.class, () -> JadeUserDirectoryConfigReader.read(partial.toString()));
    }
}
