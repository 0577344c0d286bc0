package ch.brisaren.topaz.core;

import ch.brisaren.topaz.datajuicer.DocumentData;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NodeList;

/**
 * Stand-in for the print engine (ch.brisaren.topaz, not obtainable). createDocument reads the paragraphs (text:p) of
 * the document's OpenDocument template (.odt), replaces each ${name} field by the document's value, and writes them to
 * a PDF with iText.
 */
public final class TopazSystem {
    private static final String ODF_TEXT_NS = "urn:oasis:names:tc:opendocument:xmlns:text:1.0";
    private static TopazSystem instance = null;

    public static synchronized TopazSystem getInstance() {
        if (instance == null) {
            instance = new TopazSystem();
        }
        return instance;
    }

    /**
     * @return the file of a file: URI, or of a plain path (what JadeFilenameUtil.asURI leaves of a relative path).
     */
    private static File toFile(String uri) {
        return uri.startsWith("file:") ? new File(URI.create(uri)) : new File(uri);
    }

    private TemplateAccessor templateAccessor = null;

    private TopazSystem() {
    }

    public void createDocument(DocumentData data, String pdfUri) throws Exception {
        String templateUri = (templateAccessor == null) ? null : templateAccessor.getTemplate(data.getTemplateId());
        if (templateUri == null) {
            throw new IllegalArgumentException("no template [" + data.getTemplateId() + "]");
        }
        Document pdf = new Document();
        FileOutputStream out = new FileOutputStream(toFile(pdfUri));
        try (ZipFile odt = new ZipFile(toFile(templateUri))) {
            ZipEntry content = odt.getEntry("content.xml");
            if (content == null) {
                throw new IllegalArgumentException("no content.xml in " + templateUri);
            }
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            NodeList paragraphs;
            try (InputStream in = odt.getInputStream(content)) {
                paragraphs = factory.newDocumentBuilder().parse(in).getElementsByTagNameNS(ODF_TEXT_NS, "p");
            }
            PdfWriter.getInstance(pdf, out);
            pdf.open();
            for (int i = 0; i < paragraphs.getLength(); i++) {
                String text = paragraphs.item(i).getTextContent();
                for (Map.Entry<String, String> field : data.getData().entrySet()) {
                    text = text.replace("${" + field.getKey() + "}", field.getValue());
                }
                pdf.add(new Paragraph(text));
            }
        } finally {
            if (pdf.isOpen()) {
                pdf.close();
            }
            out.close();
        }
    }

    public void setTemplateAccessor(TemplateAccessor accessor) {
        templateAccessor = accessor;
    }
}
