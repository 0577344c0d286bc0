package inetsoft.report.io;

import com.lowagie.text.Document;
import com.lowagie.text.html.HtmlWriter;
import com.lowagie.text.rtf.RtfWriter2;

import inetsoft.report.ReportSheet;
import inetsoft.report.StyleSheet;

import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for the commercial report library (inetsoft.report, not obtainable). Type 1 reads a report template, an XML
 * file of this form: &lt;report&gt;&lt;text id="..."&gt;text&lt;/text&gt;&lt;newline count="1"/&gt;&lt;pagebreak/&gt;&lt;table
 * id="..."/&gt;&lt;/report&gt; (ids are filled by setElement). Type 4 writes a report as RTF, type 5 as HTML, with
 * iText.
 */
public class Builder {
    public static final int HTML = 5;
    public static final int RTF = 4;
    public static final int TEMPLATE = 1;

    public static Builder getBuilder(int type, InputStream in) {
        return new Builder(type, in, null);
    }

    public static Builder getBuilder(int type, OutputStream out) {
        return new Builder(type, null, out);
    }

    private final InputStream in;
    private final OutputStream out;
    private final int type;

    private Builder(int type, InputStream in, OutputStream out) {
        this.type = type;
        this.in = in;
        this.out = out;
    }

    public ReportSheet read(String dir) throws Exception {
        if (type != TEMPLATE) {
            throw new IllegalStateException("builder type " + type + " cannot read");
        }
        StyleSheet sheet = new StyleSheet();
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (!(node instanceof Element)) {
                continue;
            }
            Element e = (Element) node;
            if ("text".equals(e.getTagName())) {
                sheet.addText(e.getTextContent());
            } else if ("newline".equals(e.getTagName())) {
                sheet.addNewline(e.hasAttribute("count") ? Integer.parseInt(e.getAttribute("count")) : 1);
            } else if ("pagebreak".equals(e.getTagName())) {
                sheet.addPageBreak();
            } else if ("table".equals(e.getTagName())) {
                sheet.addTable(null);
            } else {
                continue;
            }
            sheet.nameLastElement(e.hasAttribute("id") ? e.getAttribute("id") : null);
        }
        return sheet;
    }

    public void write(StyleSheet sheet) throws Exception {
        Document doc = new Document();
        if (type == RTF) {
            RtfWriter2.getInstance(doc, out);
        } else if (type == HTML) {
            HtmlWriter.getInstance(doc, out);
        } else {
            throw new IllegalStateException("builder type " + type + " cannot write");
        }
        doc.open();
        sheet.writeTo(doc);
        doc.close();
    }
}
