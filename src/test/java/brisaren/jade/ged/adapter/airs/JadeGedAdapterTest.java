/*
 * Seeds a user and its organisation into the tables users and user_orga through the runtime's
 * default JDBC URL. It then asks the airs adapter to open a folder and to import a document. The
 * folder command must carry the Base64 of login:password, organisation 42 and the affiliate
 * number. The import must copy the PDF to target/jade/airs behind a pdf_ prefix and write a
 * plain-text index whose fields are separated by @.
 */
package brisaren.jade.ged.adapter.airs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import brisaren.jade.common.Jade;
import brisaren.jade.ged.client.JadeGedFacade;
import brisaren.jade.jdbc.JadeJdbcDriverManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Base64;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The "airs" adapter of brisaren.xml: a folder opened by URL with the login, password and organisation of the user
 * read from tables users and user_orga; a document copied to import.url with its index file.
 */
class JadeGedAdapterTest {

    @Test
    void opensAFolderAsTheUserAndImportsWithAnIndexFile(@TempDir Path dir) throws Exception {
        Jade.getInstance();
        // The connection comes from the runtime pool on the default URL; commit makes the rows
        // visible to the adapter's own connection.
        try (Connection connection = JadeJdbcDriverManager.getInstance().getConnection(
                Jade.getInstance().getDefaultJdbcUrl()); Statement statement = connection.createStatement()) {
            // Deleting first lets the test run again without a duplicate usr_id 701.
            statement.execute("DELETE FROM users WHERE usr_id=701");
            statement.execute("DELETE FROM user_orga WHERE usr_id=701");
            statement.execute("INSERT INTO users VALUES (701, 'jdupont', 'secret')");
            statement.execute("INSERT INTO user_orga VALUES (701, '42')");
            connection.commit();
        }
        Properties folder = new Properties();
        folder.setProperty("action", "action.open.folder");
        // The user is passed in upper case, yet the expected command carries the stored lower-case
        // login, so the adapter must find the row regardless of case.
        folder.setProperty("user", "JDUPONT");
        folder.setProperty("numero.affilie", "123.456");
        // The authentication value is the Base64 of the stored login and password joined by a
        // colon, followed by the organisation from user_orga and the affiliate number.
        assertEquals("http://127.0.0.1:8080/airs/search?authentication="
                + Base64.getEncoder().encodeToString("jdupont:secret".getBytes()) + "&orgId=42&numAffilie=123.456",
                JadeGedFacade.call("airs", folder).getCommand());

        Files.createDirectories(Path.of("target/jade/airs"));
        Properties document = new Properties();
        document.setProperty("document.type", "decision");
        document.setProperty("numero.affilie", "123.456");
        document.setProperty("filename", Files.writeString(dir.resolve("decision-6.pdf"), "%PDF").toString());
        JadeGedFacade.importDocument("airs", document);
        assertEquals("%PDF", Files.readString(Path.of("target/jade/airs/pdf_decision-6.pdf")));
        // The index is one line: the category AFF, then name*value pairs for numAffilie and
        // DOC_TYPE, each field ended by @, then a newline.
        assertEquals("AFF@numAffilie*123.456@DOC_TYPE*DEC@\n",
                Files.readString(Path.of("target/jade/airs/pdf_decision-6.txt")));
    }
}
