package brisaren.framework.printing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brisaren.jade.pdf.PdfTestFiles;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The report builder gives a style report (PDF through the report library's stand-in, merged once per
 * row of a fusion table, with its GED command) and an XML report (Word script, XML file and work copy of the model,
 * GED table for the Word macro).
 */
class FWReportBuilderTest {
    /** The builder names the model after the document's class. */
    private static final String MODEL = "FWReportBuilderTest$Lettre";
    @TempDir
    File dir;

    /** A letter whose models and work files are in one folder. */
    public class Lettre implements FWDocument {
        private String modelName;

        @Override
        public String getFileName() {
            return getWorkPath() + getFileNameOnly();
        }

        @Override
        public String getFileNameOnly() {
            return "lettre1";
        }

        @Override
        public String getFollowSavePath() {
            return "/suivi/";
        }

        @Override
        public String getGedPath() {
            return "c:\\ged\\";
        }

        @Override
        public String getModelName() {
            return dir + "/" + modelName;
        }

        @Override
        public String getUrlWorkPath() {
            return "http://127.0.0.1/work/";
        }

        @Override
        public String getWorkPath() {
            return dir + "/";
        }

        @Override
        public boolean isFollowDocs() {
            return false;
        }

        @Override
        public void setModelName(String modelName) {
            this.modelName = modelName;
        }
    }

    private static Vector row(String... cells) {
        return new Vector(Arrays.asList(cells));
    }

    @Test
    void styleReportMergesEachRowIntoThePdf() throws Exception {
        Files.write(new File(dir, MODEL + ".xml").toPath(), ("<report><text>Madame, Monsieur </text>"
                + "<text id=\"nom\">NOM</text><newline/><text>Votre solde est de </text><text id=\"solde\">0</text>"
                + "</report>").getBytes("UTF-8"));
        FWStyleReport report = (FWStyleReport) FWReportBuilder.getReport(FWStyleReport.class.getName(), new Lettre());
        File pdf = new File(dir, "lettre1.pdf");
        report.setFile(pdf);
        Vector fusion = new Vector(Arrays.asList(row("nom", "solde"), row("Dupont", "12.50"), row("Meier", "7.00")));
        report.addFusion(fusion);
        FWGed ged = new FWGed();
        ged.setApplication("FX");
        ged.setType("LETTRE");
        ged.setDataSingleRow(row("NOM", "SOLDE"));
        report.addGed(ged);

        assertEquals("c:\\ged\\adddocument.exe FX@LETTRE@" + dir + "/lettre1.pdf@NOM@SOLDE@", report.writeGED());
        String text = PdfTestFiles.text(pdf.getPath());
        assertTrue(text.matches("(?s)Madame, Monsieur Dupont\\s+Votre solde est de 12.50.*\f"
                + "Madame, Monsieur Meier\\s+Votre solde est de 7.00.*"), text);
    }

    @Test
    void xmlReportWritesWordScriptXmlAndWorkCopy() throws Exception {
        Files.write(new File(dir, MODEL + ".doc").toPath(), "modele".getBytes("UTF-8"));
        FWXmlReport report = (FWXmlReport) FWReportBuilder.getReport(FWXmlReport.class.getName(), new Lettre());
        File xml = new File(dir, "lettre1.xml");
        report.setFile(xml);
        report.addText("Dupont & fils");
        report.setElement("solde", "12.50");

        assertEquals("<script language='javascript'>startWord('http://127.0.0.1/work/lettre1.doc')</script>",
                report.getStartPreview());
        String written = new String(Files.readAllBytes(xml.toPath()), "ISO-8859-1");
        assertTrue(written.contains("Dupont &amp; fils") && written.contains("<signet name=\"solde\">12.50</signet>"),
                written);
        assertEquals("modele", new String(Files.readAllBytes(new File(dir, "lettre1.doc").toPath()), "UTF-8"));
        assertTrue(report.getScriptFunction().contains("startWord"));
    }

    @Test
    void xmlReportCarriesTheGedTableTheWordMacroReads() throws Exception {
        FWXmlReport report = (FWXmlReport) FWReportBuilder.getReport(FWXmlReport.class.getName(), new Lettre());
        File xml = new File(dir, "lettre1.xml");
        report.setFile(xml);
        FWGed ged = new FWGed();
        ged.setApplication("FX");
        ged.setType("LETTRE");
        ged.setIndexNames(row("NOM", "NSS"));
        ged.setData(new Vector(Arrays.asList(row("Dupont & fils", "756.1"), row("Meier", "756.2"))));
        report.addGed(ged);
        report.writeXML();

        // what the Word macro reads: the table's type and application, then the named td of each tr
        XPath xpath = XPathFactory.newInstance().newXPath();
        org.w3c.dom.Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml);
        assertEquals("FX LETTRE", xpath.evaluate("/data/ged/table/@application", doc) + " "
                + xpath.evaluate("/data/ged/table/@type", doc));
        assertEquals("Dupont & fils", xpath.evaluate("/data/ged/table/tr[1]/td[@name='NOM']", doc));
        assertEquals("756.2", xpath.evaluate("/data/ged/table/tr[2]/td[@name='NSS']", doc));
    }

    @Test
    void xmlReportKeepsAccentedTextAsItsDeclarationSays() throws Exception {
        FWXmlReport report = (FWXmlReport) FWReportBuilder.getReport(FWXmlReport.class.getName(), new Lettre());
        File xml = new File(dir, "lettre1.xml");
        report.setFile(xml);
        report.addText("Crème brûlée");
        report.writeXML();

        org.w3c.dom.Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml);
        assertEquals("Crème brûlée", XPathFactory.newInstance().newXPath().evaluate("/data/text", doc).trim());
    }
}
