/*
 * Creates a one-page PDF with the com.lowagie library, imports it through the infostore adapter
 * and then checks both results. The copy in the import folder is named by the identifier the
 * adapter writes back into the passed Properties as file.uuid, and it must have two pages. Table
 * INFOSTORE must hold a row for that identifier. The test reads file.uuid and today.ymd from the
 * same Properties object after the import, so the adapter must fill them in.
 */
package brisaren.jade.ged.adapter.infostore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brisaren.jade.common.Jade;
import brisaren.jade.ged.client.JadeGedFacade;
import brisaren.jade.jdbc.JadeJdbcDriverManager;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The "infostore" adapter of brisaren.xml: the document gets a bar-code front page, is copied to import.url under its
 * identifier and indexed by a row of table INFOSTORE.
 */
class JadeGedAdapterTest {

    @Test
    void importsTheDocumentBehindAFrontPageAndIndexesIt(@TempDir Path dir) throws Exception {
        Jade.getInstance();
        // The import folder is created first so the adapter has a destination for the copy.
        Files.createDirectories(Path.of("target/jade/infostore"));
        File pdf = dir.resolve("decision-5.pdf").toFile();
        Document document = new Document();
        PdfWriter.getInstance(document, new FileOutputStream(pdf));
        document.open();
        document.add(new Paragraph("Decision"));
        // Closing the document finishes the PDF on disk before the adapter reads it.
        document.close();
        Properties properties = new Properties();
        properties.setProperty("document.type", "decision");
        properties.setProperty("numero.affilie.formatte", "123456789");
        properties.setProperty("filename", pdf.getPath());

        JadeGedFacade.importDocument("infostore", properties);

        String uuid = properties.getProperty("file.uuid");
        // Two pages: the added front page plus the single page written above.
        assertEquals(2, new PdfReader("target/jade/infostore/" + uuid + ".pdf").getNumberOfPages());
        try (Connection connection = JadeJdbcDriverManager.getInstance().getConnection(
                Jade.getInstance().getDefaultJdbcUrl());
                PreparedStatement select = connection.prepareStatement(
                        "SELECT ISSERV, ISDOCT, ISENTR, ISDATE FROM INFOSTORE WHERE ISUUID=?")) {
            select.setString(1, uuid);
            ResultSet rs = select.executeQuery();
            assertTrue(rs.next(), uuid);
            // All four columns are joined with spaces and compared at once; the formatted number
            // 123456789 must come back as 1234567.89, and the date is compared with the adapter's
            // own today.ymd, so the test does not depend on the clock.
            assertEquals("affilies DEC 1234567.89 " + properties.getProperty("today.ymd"), rs.getString(1) + " "
                    + rs.getString(2) + " " + rs.getString(3) + " " + rs.getString(4));
        }
    }
}
