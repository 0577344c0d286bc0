package brisaren.jade.ldap;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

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
 * The shipped userDirectory.xml against an UnboundID in-memory LDAP server on 127.0.0.1:10389.
 */
class JadeLdapUtilTest {

    private static InMemoryDirectoryServer server;
    private static JadeUserDirectoryLdapConfig config;

    @BeforeAll
    static void startServer() throws Exception {
        InMemoryDirectoryServerConfig serverConfig = new InMemoryDirectoryServerConfig("dc=brisaren,dc=test");
        serverConfig.addAdditionalBindCredentials("cn=admin,dc=brisaren,dc=test", "secret");
        serverConfig.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap",
                java.net.InetAddress.getByName("127.0.0.1"), 10389, null));
        server = new InMemoryDirectoryServer(serverConfig);
        server.add("dn: dc=brisaren,dc=test", "objectClass: domain", "dc: brisaren");
        server.add("dn: ou=users,dc=brisaren,dc=test", "objectClass: organizationalUnit", "ou: users");
        server.add("dn: ou=groups,dc=brisaren,dc=test", "objectClass: organizationalUnit", "ou: groups");
        server.add("dn: uid=anna,ou=users,dc=brisaren,dc=test", "objectClass: inetOrgPerson", "uid: anna",
                "cn: Anna Muster", "givenName: Anna", "sn: Muster", "mail: anna@brisaren.test");
        server.add("dn: cn=gestion,ou=groups,dc=brisaren,dc=test", "objectClass: groupOfNames", "cn: gestion",
                "member: uid=anna,ou=users,dc=brisaren,dc=test");
        server.startListening();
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

        assertEquals("uid=anna,ou=users,dc=brisaren,dc=test", JadeLdapUtil.findDn(ctx, "(uid=anna)",
                config.getUserSchemaBaseDn()));
        assertEquals("anna@brisaren.test", JadeLdapUtil.ldapLoad(ctx, "(uid=anna)", config.getBaseDn()).get(
                config.getUserSchemaEmailProperty()).get());
        assertArrayEquals(new String[] { "gestion" }, JadeLdapUtil.ldapFind(ctx, config.getGroupSchemaLdapQuery(),
                config.getGroupSchemaBaseDn(), config.getGroupSchemaNameProperty()));
        assertNull(JadeLdapUtil.findDn(ctx, "(uid=" + JadeLdapUtil.sanitize("*") + ")", config.getBaseDn()));
    }

    @Test
    void refusesAnotherDirectoryTypeAndAMissingValue(@TempDir Path dir) throws Exception {
        Path other = Files.writeString(dir.resolve("other.xml"), "<userDirectory><type>ad</type></userDirectory>");
        assertThrows(Exception.class, () -> JadeUserDirectoryConfigReader.read(other.toString()));
        Path partial = Files.writeString(dir.resolve("partial.xml"),
                "<userDirectory><type>ldap</type><ldap><host>127.0.0.1</host></ldap></userDirectory>");
        assertThrows(Exception.class, () -> JadeUserDirectoryConfigReader.read(partial.toString()));
    }
}
