/*
 * Upserts a row for document type 9900001 into FWDDOC over a direct JDBC connection, then reads
 * its publication mode through JadeEditing. With OUTXML "1" and OUTPDF "2", the mode must be XML
 * and not formatted. A document number with no row must make the call throw.
 */
package brisaren.jade.editing;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brisaren.jade.common.Jade;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import org.junit.jupiter.api.Test;

/**
 * The publication mode of a document type, read from the document parameters (table FWDDOC) through the FRAMEWORK
 * application.
 */
class JadeEditingTest {

    @Test
    void readsThePublicationModeOfADocumentType() throws Exception {
        Jade.getInstance();
        // A direct connection outside the runtime pool; with JDBC's default auto-commit the row is
        // committed before the runtime reads it.
        try (Connection connection = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/brisaren", "brisaren",
                "brisaren");
                PreparedStatement insert = connection.prepareStatement("INSERT INTO FWDDOC (IDDOC, NUMREF, OUTXML, "
                        + "OUTPDF) VALUES (?, ?, ?, ?) ON DUPLICATE KEY UPDATE OUTXML=VALUES(OUTXML)")) {
            insert.setInt(1, 990001);
            insert.setString(2, "9900001");
            insert.setString(3, "1");
            insert.setString(4, "2");
            insert.executeUpdate();
        }

        JadeEditing.Mode mode = JadeEditing.getInstance().publicationMode("9900001");

        assertTrue(mode.isXml);
        assertFalse(mode.isFormated);
        // A number with no FWDDOC row makes publicationMode throw instead of returning a default
        // mode.
        assertThrows(Exception.class, () -> JadeEditing.getInstance().publicationMode("9900099"));
    }
}
