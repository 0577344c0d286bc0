/*
 * Publishes documents through the shipped resources and inspects what they leave behind. The
 * publish, pdf and published helpers come from JadePublishServerTest, and post publishes a
 * document and then waits for every queue to go idle. Most tests pick resources by document type,
 * then read the files in target/jade/published: text through PdfTestFiles, images through
 * pdfimages, strokes from raw page content and PostScript through Ghostscript. The last two tests
 * call a resource's _processDocument directly on a temporary PDF, which the resource changes in
 * place. Setup runs once, before all the tests.
 */
package brisaren.jade.publish.server;

import static brisaren.jade.publish.server.JadePublishServerTest.pdf;
import static brisaren.jade.publish.server.JadePublishServerTest.publish;
import static brisaren.jade.publish.server.JadePublishServerTest.published;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brisaren.jade.common.Jade;
import brisaren.jade.pdf.PdfTestFiles;
import brisaren.jade.publish.client.JadePublishDocument;
import brisaren.jade.publish.client.JadePublishServerFacade;
import brisaren.jade.publish.common.JadePublishUtil;
import brisaren.jade.publish.provider.pdfimage.JadePublishResourceImage;
import brisaren.jade.publish.provider.pdfproperty.JadePublishResourceProperty;
import brisaren.jade.publish.document.JadePublishDocumentInfo;
import brisaren.jade.publish.message.JadePublishDocumentMessage;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfReader;

import org.apache.commons.io.FileUtils;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The PDF edits, OMR marks, switcher, GED and Ghostscript resources of the shipped brisaren.xml, each reached through
 * the attribution of its document type and read back from what it publishes.
 */
class JadePublishProvidersTest {

    /**
     * The same folder that JadePublishServerTest.published reads, so only and published see what
     * the file resource wrote.
     */
    private static final File PUBLISHED = new File("target/jade/published");

    @BeforeAll
    static void start() throws Exception {
        // the destinations, emptied of the files of an earlier run
        for (File dir : new File[] { PUBLISHED, new File("target/jade/ged/affilies/757") }) {
            // mkdirs comes first so that listFiles gets a folder. Only the files directly inside
            // it are deleted, not the contents of subfolders.
            dir.mkdirs();
            for (File file : dir.listFiles()) {
                file.delete();
            }
        }
        new File("target/jade/archive").mkdirs();
        // Called before any publishing, so that Jade's startup has run by the time the first test
        // posts.
        Jade.getInstance();
        // Writes a 40 by 20 logo to the path that the right-edge image test points its resource
        // to.
        ImageIO.write(image(40, 20), "png", new File("target/jade/logo.png"));
    }

    static BufferedImage image(int width, int height) {
        // In TYPE_INT_RGB every pixel starts black, so the result is a red top-left quarter on
        // black. For 40 by 20 the red part is 20 by 10.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(Color.RED);
        graphics.fillRect(0, 0, width / 2, height / 2);
        return image;
    }

    static String text(File pdf) throws Exception {
        return PdfTestFiles.text(pdf.getPath());
    }

    static File only(String prefix) {
        List<String> files = published(prefix);
        // Exactly one match is required; when there are none or several, the message lists the
        // matches.
        assertEquals(1, files.size(), files.toString());
        return new File(PUBLISHED, files.get(0));
    }

    /** Lines of "pdfimages -list" after its two header lines: one per image. */
    static int images(File pdf) throws Exception {
        // Error output joins standard output, and all of it is read before waitFor so the process
        // cannot stall on a full pipe.
        Process p = new ProcessBuilder("pdfimages", "-list", pdf.getPath()).redirectErrorStream(true).start();
        String list = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        p.waitFor();
        // Trimming drops the trailing newline. With two image rows the output has four lines,
        // which gives 2.
        return list.trim().split("\n").length - 2;
    }

    static JadePublishDocumentInfo info(String type, String affiliate) {
        JadePublishDocumentInfo info = new JadePublishDocumentInfo();
        info.setDocumentType(type);
        info.setOwnerId("anna");
        info.setDocumentSubject("Document " + type);
        if (affiliate != null) {
            // Only children get the affiliate property; the merged parent is built with null and
            // carries none.
            info.setDocumentProperty("numero.affilie", affiliate);
        }
        return info;
    }

    static void post(JadePublishDocument document) throws Exception {
        JadePublishServerFacade.publishDocument(new JadePublishDocumentMessage(document));
        // Returns once the queues are idle, or after about ten seconds of polling if they never
        // are.
        JadePublishServerTest.waitForQueues();
    }

    /** Publishes one merged document of this type: a child of one page per affiliate, the last of two if asked. */
    static void publishMerged(String type, boolean longLast, String... affiliates) throws Exception {
        List<JadePublishDocument> children = new ArrayList<JadePublishDocument>();
        for (int i = 0; i < affiliates.length; i++) {
            String first = "affilie " + affiliates[i];
            // With affiliates 100 and 200 and longLast set, child 0 has the single page affilie
            // 100, and child 1 has the pages affilie 200 and suite.
            String[] pages = longLast && (i == affiliates.length - 1) ? new String[] { first, "suite" }
                    : new String[] { first };
            // Child files are named after the type plus their index, such as pdfsplit0.pdf, and
            // written to Jade's persistence folder.
            String pdf = PdfTestFiles.write(new File(Jade.getInstance().getPersistenceDir()), type + i + ".pdf", pages);
            children.add(new JadePublishDocument(pdf, info(type, affiliates[i])));
        }
        // Only the first document of the merge result is posted; its info has the type but no
        // affiliate.
        post(JadePublishUtil.mergeDocumentList(children, type + ".pdf", info(type, null), false, 0).get(0));
    }

    static int strokes(File pdf) throws Exception {
        // Counts how often the content of page 1 splits at a line-to followed by S, the stroke
        // operator.
        return new String(new PdfReader(pdf.getPath()).getPageContent(1), StandardCharsets.ISO_8859_1)
                .split("l\nS\n").length - 1;
    }

    @Test
    void thePdfEditsAddImagesPropertiesAndCodesAndConvertTiff() throws Exception {
        // publish returns the name the resources give the file, as type_basename, so the extension
        // is added when looking it up.
        String imaged = publish("pdfimage", pdf("imaged", 2));
        JadePublishDocumentInfo info = info("pdfproperty", "756");
        // Posted directly because publish sets no affiliate property. The stamp must show both the
        // subject and the affiliate 756.
        post(new JadePublishDocument(pdf("stamped", 1).getPath(), info));
        publish("lausanne", pdf("coded", 2));
        File tiff = File.createTempFile("scan_", ".tif");
        // A 200 by 300 TIFF, which tiff2pdf must turn into one page holding one image.
        ImageIO.write(image(200, 300), "tiff", tiff);
        String converted = publish("tiff2pdf", tiff);

        // Expects two images for the two-page PDF.
        assertEquals(2, images(new File(PUBLISHED, imaged + ".pdf")));
        String stamped = text(only("pdfproperty_stamped"));
        assertTrue(stamped.contains("Document pdfproperty") && stamped.contains("756"), stamped);
        // The code resource names its output after C020 and vaadmins, and stamps the pages
        // 0001/0002 and 0002/0002.
        File coded = only("lausanne_C020_vaadmins_");
        String codes = text(coded);
        assertTrue(codes.contains("C020") && codes.contains("0001/0002") && codes.contains("0002/0002"), codes);
        File pdf = new File(PUBLISHED, converted + ".pdf");
        assertEquals(1, new PdfReader(pdf.getPath()).getNumberOfPages());
        assertEquals(1, images(pdf));
    }

    @Test
    void mergedDocumentsAreSplitSortedAndGroupedByTheirChildren() throws Exception {
        // pdfsplit sends the one-page child 100 to pdfsplit_single and the two-page child 200 to
        // pdfsplit_multi. sort publishes 200, 300, 100 and expects 300, 200, 100 in the text.
        // group puts both children of 100 in group_multi and 200 alone in group_single.
        publishMerged("pdfsplit", true, "100", "200");
        publishMerged("sort", false, "200", "300", "100");
        publishMerged("group", false, "100", "100", "200");

        assertTrue(text(only("pdfsplit_single")).contains("affilie 100"));
        String multi = text(only("pdfsplit_multi"));
        assertTrue(multi.contains("affilie 200") && multi.contains("suite"), multi);
        String sorted = text(only("sort"));
        assertTrue(sorted.indexOf("300") < sorted.indexOf("200") && sorted.indexOf("200") < sorted.indexOf("100"),
                sorted);
        // group_multi holds affilie 100 twice. With the text around them, the split gives three
        // pieces, and three minus one is 2.
        assertEquals(2, text(only("group_multi")).split("affilie 100").length - 1);
        assertTrue(text(only("group_single")).contains("affilie 200"));
    }

    @Test
    void aMergedDocumentWhoseChildrenAllGoToOneSideIsPublishedWhole() throws Exception {
        // Names already present are set aside, since the split test may have left its own
        // pdfsplit_multi file.
        List<String> before = published("pdfsplit_multi");
        // A single two-page child goes only to the multi side, so the merged document comes out
        // whole.
        publishMerged("pdfsplit", true, "300");

        List<String> files = published("pdfsplit_multi");
        files.removeAll(before);
        assertEquals(1, files.size(), files.toString());
        File multi = new File(PUBLISHED, files.get(0));
        String text = text(multi);
        // Deleted so that the split test still finds exactly one pdfsplit_multi file if it runs
        // after this one.
        multi.delete();
        assertTrue(text.contains("affilie 300") && text.contains("suite"), text);
    }

    @Test
    void theOmrResourcesMarkThePages() throws Exception {
        // one page, that ends its envelope: the marks each machine reads there
        String[] types = { "kern2500", "koelliker", "neopost", "pitney" };
        // Expected stroke counts, in the same order as the types.
        int[] marks = { 5, 4, 2, 5 };
        for (int i = 0; i < types.length; i++) {
            File marked = new File(PUBLISHED, publish(types[i], pdf("marked", 1)) + ".pdf");
            // The type is the failure message, naming whose marks were wrong.
            assertEquals(marks[i], strokes(marked), types[i]);
        }
    }

    @Test
    void theSwitcherRoutesByPropertyAndTheGedResourceImports() throws Exception {
        // The two documents differ only in their name, which publish puts in the subject and
        // notes. One ends as a zip, the other as a plain text file.
        String switched = publish("switcher", "switched");
        String other = publish("switcher", "other");
        // A decision with affiliate 757 is imported into the GED folder for 757. That folder was
        // emptied at setup, so exactly one file is expected.
        post(new JadePublishDocument(pdf("imported", 1).getPath(), info("decision", "757")));

        assertTrue(new File(PUBLISHED, switched + ".zip").isFile());
        assertTrue(new File(PUBLISHED, other + ".txt").isFile());
        String[] imported = new File("target/jade/ged/affilies/757").list();
        assertEquals(1, imported.length);
        assertTrue(imported[0].startsWith("decision_imported"), imported[0]);
    }

    /** The text of a PostScript file, read by Ghostscript's txtwrite device. */
    static String postScriptText(String ps) throws Exception {
        // The file must start with %!PS before Ghostscript reads it.
        assertTrue(new String(Files.readAllBytes(new File(ps).toPath()), StandardCharsets.ISO_8859_1)
                .startsWith("%!PS"));
        // -q, -dNOPAUSE and -dBATCH make gs run without prompts and then exit. txtwrite sends the
        // text to standard output, which is read in full before waitFor.
        Process p = new ProcessBuilder("gs", "-q", "-dNOPAUSE", "-dBATCH", "-sDEVICE=txtwrite", "-sOutputFile=-", ps)
                .redirectErrorStream(true).start();
        String text = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        p.waitFor();
        return text;
    }

    @Test
    void theDirectAndPrintResourcesSendPostScriptToThePrinter() throws Exception {
        // the printer's folder is made when missing
        FileUtils.deleteDirectory(new File("target/jade/printed"));
        // Both resources write to target/jade/printed: direct.ps from the two-page PDF and
        // print.ps from the one-page one.
        publish("direct", pdf("direct", 2));
        publish("print", pdf("print", 1));

        String direct = postScriptText("target/jade/printed/direct.ps");
        assertTrue(direct.contains("page 1") && direct.contains("page 2"), direct);
        assertTrue(postScriptText("target/jade/printed/print.ps").contains("page 1"));
    }

    /** A document of its own, not yet published, as the resources see it. */
    static JadePublishDocumentInfo single(File pdf) {
        // No document type is set, so nothing depends on attributions. The resource edits the file
        // found at the current path.
        JadePublishDocumentInfo info = new JadePublishDocumentInfo();
        info.setOriginalFileName(pdf.getName());
        info.setCurrentPathName(pdf.getPath());
        return info;
    }

    @Test
    void anImageMeasuredFromTheRightAndTopEndsThatFarFromThoseEdges() throws Exception {
        brisaren.jade.publish.provider.pdfimage.JadePublishResourceImpl resource =
                new brisaren.jade.publish.provider.pdfimage.JadePublishResourceImpl("image.right");
        JadePublishResourceImage image = new JadePublishResourceImage();
        image.setFilename("target/jade/logo.png");
        // Places the image 1 cm from the right and top edges, 4 by 2 cm in size. One centimetre is
        // 72/2.54, about 28.35 points, which the checks compare as 28.4 within 0.1.
        image.setCentimetersFromRight(1);
        image.setCentimetersFromTop(1);
        image.setCentimetersWidth(4);
        image.setCentimetersHeight(2);
        resource.getImageList().add(image);
        File pdf = pdf("right", 1);

        resource._processDocument(single(pdf), new Properties());

        PdfReader reader = new PdfReader(pdf.getPath());
        String content = new String(reader.getPageContent(1), StandardCharsets.ISO_8859_1);
        // Matches the first transform of the form a 0 0 d e f cm on page 1. Here a and d are the
        // image's width and height in points, and e and f are its lower-left corner.
        Matcher m = Pattern.compile("([-0-9.]+) 0 0 ([-0-9.]+) ([-0-9.]+) ([-0-9.]+) cm").matcher(content);
        assertTrue(m.find(), content);
        Rectangle page = reader.getPageSize(1);
        // e plus a is the image's right edge. On an A4 page 595 points wide that edge is about
        // 566.6, so with a near 113.4 for 4 cm, e is near 453.2.
        assertEquals(page.right() - 28.4F, Float.parseFloat(m.group(3)) + Float.parseFloat(m.group(1)), 0.1F);
        // The same check for the top: f plus d must be 28.4 points below the top edge.
        assertEquals(page.top() - 28.4F, Float.parseFloat(m.group(4)) + Float.parseFloat(m.group(2)), 0.1F);
    }

    @Test
    void theNumberOfEachPageIsStampedOnADocumentWithoutChildren() throws Exception {
        brisaren.jade.publish.provider.pdfproperty.JadePublishResourceImpl resource =
                new brisaren.jade.publish.provider.pdfproperty.JadePublishResourceImpl("numbered");
        JadePublishResourceProperty property = new JadePublishResourceProperty();
        // The page.number.and.count property is stamped 2 cm from the left and bottom at size 10.
        // On two pages it gives 1/2 and 2/2.
        property.setPropertyName("page.number.and.count");
        property.setCentimetersFromLeft(2);
        property.setCentimetersFromBottom(2);
        property.setFontSize(10);
        resource.getPropertyList().add(property);
        File pdf = pdf("numbered", 2);

        resource._processDocument(single(pdf), new Properties());

        String text = text(pdf);
        assertTrue(text.contains("1/2") && text.contains("2/2"), text);
    }
}
