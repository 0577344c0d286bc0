/*
 * Starts an in-memory LDAP directory once for the class, holding one person (jdoe) and a
 * groupOfNames, gLdap, that lists jdoe. The admin locator provider is pointed at it in two ways:
 * through an XML provider definition naming an LDAP configurator class, and through a user
 * directory file that is read and turned into a locator. Both ways replace the provider's global
 * configurator and service locator. The originals are therefore saved before the directory starts
 * and put back after all tests. Each test builds its own locator and then queries its user or
 * group services.
 */
package brisaren.fx.common.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import brisaren.fx.ud.adapter.FXUDConfig;
import brisaren.jade.admin.JadeAdminConfig;
import brisaren.jade.admin.JadeAdminServiceLocator;
import brisaren.jade.admin.JadeAdminServiceLocatorProvider;

import brisaren.jade.ldap.JadeUserDirectoryConfigReader;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.InputSource;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;

/**
 * The LDAP variants of the admin locator (configurators and the user directory file) read users and groups
 * from a directory (in-memory server).
 */
class FXUserGroupLdapConfigTest {
    /**
     * Shared by all tests; its listen port is read after startListening and written into each
     * configuration.
     */
    private static InMemoryDirectoryServer ldap;
    /**
     * The provider's configurator and locator as they were before the tests, restored in
     * stopDirectory.
     */
    private static JadeAdminConfig configurator;
    private static JadeAdminServiceLocator locator;

    @BeforeAll
    static void startDirectory() throws Exception {
        configurator = JadeAdminServiceLocatorProvider.getInstance().getConfigurator();
        locator = JadeAdminServiceLocatorProvider.getInstance().getServiceLocator();
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("o=ORG,c=CH");
        // The extra bind DN and password that every configuration below uses as principal and
        // credentials.
        config.addAdditionalBindCredentials("cn=admin", "secret");
        ldap = new InMemoryDirectoryServer(config);
        ldap.startListening();
        // Entries are added parent first, because the in-memory server refuses an entry whose
        // parent does not exist.
        ldap.add("dn: o=ORG,c=CH", "objectClass: organization", "o: ORG");
        ldap.add("dn: ou=personnes,o=ORG,c=CH", "objectClass: organizationalUnit", "ou: personnes");
        ldap.add("dn: uid=jdoe,ou=personnes,o=ORG,c=CH", "objectClass: inetOrgPerson", "uid: jdoe", "sn: Doe",
                "givenName: John", "cn: John Doe", "mail: jdoe@localhost");
        ldap.add("dn: ou=Apps,o=ORG,c=CH", "objectClass: organizationalUnit", "ou: Apps");
        ldap.add("dn: ou=WebAVS,ou=Apps,o=ORG,c=CH", "objectClass: organizationalUnit", "ou: WebAVS");
        // gLdap sits under ou=WebAVS and names jdoe as its member.
        ldap.add("dn: cn=gLdap,ou=WebAVS,ou=Apps,o=ORG,c=CH", "objectClass: groupOfNames", "cn: gLdap",
                "description: Groupe LDAP", "member: uid=jdoe,ou=personnes,o=ORG,c=CH");
    }

    @AfterAll
    static void stopDirectory() {
        // shutDown(true) also closes open connections; then the saved configurator and locator go
        // back into the provider singleton.
        ldap.shutDown(true);
        JadeAdminServiceLocatorProvider.getInstance().setConfigurator(configurator);
        JadeAdminServiceLocatorProvider.getInstance().setServiceLocator(locator);
    }

    @Test
    void usersAndGroupsFromTheDirectory() throws Exception {
        // With FXUserLdapConfig, loading jdoe gives sn as the last name, and the lastname-like
        // filter D matches the single user, Doe.
        JadeAdminServiceLocator users = start("FXUserLdapConfig", ldap.getListenPort());
        assertEquals("Doe", users.getUserService().load("jdoe").getLastname());
        assertEquals(1, users.getUserService().findUsersForCritere(Collections.singletonMap("forLastnameLike", "D"))
                .length);

        // FXUserGroupLdapConfig serves groups as well; gLdap's description comes from the
        // directory.
        JadeAdminServiceLocator groups = start("FXUserGroupLdapConfig", ldap.getListenPort());
        assertEquals("John", groups.getUserService().load("jdoe").getFirstname());
        assertEquals("Groupe LDAP", groups.getGroupService().load("gLdap").getDescription());
    }

    @Test
    void anUnknownGroupLoadsAsNull() throws Exception {
        // A group name absent from the directory loads as null, not as an exception.
        assertNull(start("FXUserGroupLdapConfig", ldap.getListenPort()).getGroupService().load("gNone"));
    }

    @Test
    void userDirectoryFile(@TempDir Path dir) throws Exception {
        // The query is written into an XML file, so its & appears as &amp;.
        JadeAdminServiceLocator directory = userDirectory(dir, "ou=WebAVS,ou=Apps,o=ORG,c=CH",
                "(&amp;(objectClass=groupOfNames)(cn=%1))");
        assertEquals("Doe", directory.getUserService().load("jdoe").getLastname());
        // findAllUsers returns only jdoe, the single inetOrgPerson under ou=personnes.
        assertEquals(1, directory.getUserService().findAllUsers().length);
    }

    @Test
    void aGroupWithoutMembersDoesNotStopTheUserList(@TempDir Path dir) throws Exception {
        // Adds a group with no member attribute under ou=Apps; it stays in the shared directory
        // for the remaining tests.
        ldap.add("dn: cn=gEmpty,ou=Apps,o=ORG,c=CH", "objectClass: organizationalRole", "cn: gEmpty");
        // The base ou=Apps covers both gLdap and gEmpty, and (cn=%1) places no limit on the object
        // class, so the memberless group is reached too.
        JadeAdminServiceLocator directory = userDirectory(dir, "ou=Apps,o=ORG,c=CH", "(cn=%1)");
        assertEquals(1, directory.getUserService().findAllUsers().length);
    }

    /** Writes a user directory file with the given group schema and starts it as the provider does. */
    private static JadeAdminServiceLocator userDirectory(Path dir, String groupBaseDn, String groupQuery)
            throws Exception {
        // The file holds the connection, the bind, the auth filter, and the user and group schemas
        // mapping uid, givenName, sn, mail, cn and member.
        Path file = dir.resolve("userDirectory.xml");
        Files.write(file, ("<userDirectory><type>ldap</type><ldap><host>127.0.0.1</host><protocole>ldap</protocole>"
                + "<port>" + ldap.getListenPort() + "</port><baseDn>o=ORG,c=CH</baseDn><principal>cn=admin</principal>"
                + "<credentials>secret</credentials><authFilter>(uid=%1)</authFilter><userSchema>"
                + "<baseDn>ou=personnes,o=ORG,c=CH</baseDn><ldapQuery>(&amp;(objectClass=inetOrgPerson)(uid=%1))</ldapQuery>"
                + "<rdnProperty>uid</rdnProperty><firstNameProperty>givenName</firstNameProperty>"
                + "<lastNameProperty>sn</lastNameProperty><emailProperty>mail</emailProperty></userSchema><groupSchema>"
                + "<baseDn>" + groupBaseDn + "</baseDn><ldapQuery>" + groupQuery + "</ldapQuery>"
                + "<nameProperty>cn</nameProperty><memberProperty>member</memberProperty></groupSchema></ldap>"
                + "</userDirectory>").getBytes(StandardCharsets.UTF_8));
        // as the provider does when the runtime names a user directory file
        Object config = JadeUserDirectoryConfigReader.read(file.toString());
        // Both the locator and an FXUDConfig over the same configuration are installed in the
        // provider singleton, replacing what startDirectory saved.
        JadeAdminServiceLocator directory = JadeAdminServiceLocatorProvider.buildLocatorForUserDirectory(config);
        JadeAdminServiceLocatorProvider.getInstance().setConfigurator(new FXUDConfig(config));
        JadeAdminServiceLocatorProvider.getInstance().setServiceLocator(directory);
        return directory;
    }

    private static JadeAdminServiceLocator start(String configurator, int port) throws Exception {
        String xml = "<provider><locator class=\"brisaren.fx.common.business.container.FXServiceLocator\"/>"
                + "<configurator class=\"brisaren.fx.common.config." + configurator + "\"><params>"
                + "<param name=\"technical.user\">admin</param><param name=\"technical.password\">admin</param>"
                + "<param name=\"application\">FX</param>"
                + "<param name=\"initial.context.factory\">com.sun.jndi.ldap.LdapCtxFactory</param>"
                + "<param name=\"provider.url\">ldap://127.0.0.1:" + port + "</param>"
                + "<param name=\"security.authentication\">simple</param>"
                + "<param name=\"security.principal\">cn=admin</param>"
                + "<param name=\"security.credentials\">secret</param></params>"
                + "<mapping class=\"brisaren.fx.common.config.FXLdapMapping\"/></configurator></provider>";
        JadeAdminServiceLocatorProvider provider = JadeAdminServiceLocatorProvider.getInstance();
        // The definition is parsed and passed to initialize, then start runs, and the locator is
        // read from the provider only after start.
        provider.initialize(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getDocumentElement());
        provider.start();
        return provider.getServiceLocator();
    }
}
