package com.lowagie.text.html;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.rtf.RtfPTableWriter;

import java.io.OutputStream;

/**
 * Stand-in: iText 2.0.8's HtmlWriter silently drops PdfPTable elements (the modified iText the project was built
 * against wrote them). This writer hands each PdfPTable on to HtmlWriter as a Table with the same cells, as
 * RtfPTableWriter does for RTF.
 */
public class HtmlPTableWriter extends HtmlWriter {

    public static HtmlWriter getInstance(Document document, OutputStream os) {
        return new HtmlPTableWriter(document, os);
    }

    protected HtmlPTableWriter(Document document, OutputStream os) {
        super(document, os);
    }

    @Override
    public boolean add(Element element) throws DocumentException {
        if (element.type() == Element.PTABLE) {
            return super.add(RtfPTableWriter.toTable((PdfPTable) element));
        }
        return super.add(element);
    }
}
