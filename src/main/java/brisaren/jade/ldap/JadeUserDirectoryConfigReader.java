/*
 * Reads an XML user-directory configuration file into a JadeUserDirectoryLdapConfig using XPath
 * queries. It accepts only type "ldap". A missing or blank required element throws an exception
 * that names its path, while optional elements default to an empty string. The return type is
 * Object, so callers cast the result, as JadeLdapUtil does.
 */
package brisaren.jade.ldap;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;

public final class JadeUserDirectoryConfigReader {

    public static Object read(String configFileURL) throws Exception {

        // A null or whitespace-only name is rejected, and the message says whether it was "null"
        // or "empty".
        if (configFileURL == null || "".equals(configFileURL.trim())) {
            throw new Exception(
                    "LDAP CONFIG : Config file name excpeted but is " + (configFileURL == null ? "null" : "empty"));
        }

        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
        // no external entities or DTDs are resolved while parsing the config
        docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        // Entity references are also left unexpanded, which matches the disabled external entities
        // above.
        docBuilderFactory.setExpandEntityReferences(false);
        DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();

        if (configFileURL.startsWith("file://")) {
            configFileURL = configFileURL.substring(6);
        }

        Document doc = docBuilder.parse(new File(configFileURL));

        XPath xpath = XPathFactory.newInstance().newXPath();

        // XPath string evaluation returns the text of the first match, or an empty string when
        // nothing matches.
        String type = readOrFailIfEmpty(doc, xpath, "/userDirectory/type");

        // The comparison is case-sensitive, so "LDAP" is refused.
        if (!"ldap".equals(type)) {
            throw new Exception(
                    "LDAP CONFIG : type " + type + " is not supported (currently only 'ldap' type is supported)");
        }

        return readLdapConfigFile(doc, xpath);
    }

    private static JadeUserDirectoryLdapConfig readLdapConfigFile(Document doc, XPath xpath) throws Exception {

        JadeUserDirectoryLdapConfig config = new JadeUserDirectoryLdapConfig();

        final String base = "/userDirectory/ldap/";
        // Required fields are read in order, and the first missing one throws, so later elements
        // are not checked.
        config.setHost(readOrFailIfEmpty(doc, xpath, base + "host"));
        config.setProtocole(readOrFailIfEmpty(doc, xpath, base + "protocole"));
        config.setPort(readOrFailIfEmpty(doc, xpath, base + "port"));
        config.setBaseDn(readOrFailIfEmpty(doc, xpath, base + "baseDn"));
        config.setPrincipal(readOrFailIfEmpty(doc, xpath, base + "principal"));
        config.setCredentials(readOrFailIfEmpty(doc, xpath, base + "credentials"));
        config.setAuthFilter(readOrFailIfEmpty(doc, xpath, base + "authFilter"));
        config.setUserSchemaBaseDn(readOrFailIfEmpty(doc, xpath, base + "userSchema/baseDn"));
        config.setUserSchemaLdapQuery(readOrFailIfEmpty(doc, xpath, base + "userSchema/ldapQuery"));
        config.setUserSchemaRDNProperty(readOrFailIfEmpty(doc, xpath, base + "userSchema/rdnProperty"));
        config.setUserSchemaFirstNameProperty(readOrFailIfEmpty(doc, xpath, base + "userSchema/firstNameProperty"));
        config.setUserSchemaLastNameProperty(readOrFailIfEmpty(doc, xpath, base + "userSchema/lastNameProperty"));
        // The language, email and phone properties are optional and become "" when absent.
        config.setUserSchemaPreferredLanguageProperty(read(doc, xpath, base + "userSchema/preferredLanguageProperty"));
        config.setUserSchemaEmailProperty(read(doc, xpath, base + "userSchema/emailProperty"));
        config.setUserSchemaPhoneProperty(read(doc, xpath, base + "userSchema/phoneProperty"));
        config.setGroupSchemaBaseDn(readOrFailIfEmpty(doc, xpath, base + "groupSchema/baseDn"));
        // This is an attribute on the group baseDn element; only "true" in any case enables the
        // flat group, and a missing attribute means false.
        String flatGroup = read(doc, xpath, base + "groupSchema/baseDn" + "/@useWebAVSRoleFilter");
        config.setFlatGroup("true".equalsIgnoreCase(flatGroup));
        config.setGroupSchemaLdapQuery(readOrFailIfEmpty(doc, xpath, base + "groupSchema/ldapQuery"));
        config.setGroupSchemaNameProperty(readOrFailIfEmpty(doc, xpath, base + "groupSchema/nameProperty"));
        config.setGroupSchemaMemberProperty(readOrFailIfEmpty(doc, xpath, base + "groupSchema/memberProperty"));

        return config;
    }

    private static String readOrFailIfEmpty(Document doc, XPath xpath, String query) throws Exception {
        String res = xpath.compile(query).evaluate(doc);
        // Whitespace-only counts as missing, but accepted values are returned untrimmed, so " host
        // " keeps its spaces.
        if (res == null || "".equals(res.trim())) {
            throw new Exception("LDAP CONFIG : missing value for element : " + query);
        }
        return res;
    }

    /**
     * Unlike readOrFailIfEmpty, a blank result is turned into an empty string instead of an error.
     */
    private static String read(Document doc, XPath xpath, String query) throws Exception {
        String res = xpath.compile(query).evaluate(doc);
        if (res == null || "".equals(res.trim())) {
            return "";
        }
        return res;
    }

}
