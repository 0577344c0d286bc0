package com.lowagie.text.rtf;

import com.lowagie.text.Cell;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Phrase;
import com.lowagie.text.Table;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPRowCells;
import com.lowagie.text.pdf.PdfPTable;

import java.io.OutputStream;

/**
 * Stand-in: iText 2.0.8's RtfWriter silently drops PdfPTable elements (the modified iText the project was built
 * against wrote them). This writer hands each PdfPTable on to RtfWriter as a Table with the same cells.
 */
public class RtfPTableWriter extends RtfWriter {

    public static RtfWriter getInstance(Document document, OutputStream os) {
        return new RtfPTableWriter(document, os);
    }

    public static Table toTable(PdfPTable ptable) throws DocumentException {
        Table table = new Table(ptable.getAbsoluteWidths().length);
        table.setWidth(ptable.getWidthPercentage());
        table.setPadding(1);
        for (int r = 0; r < ptable.getRows().size(); r++) {
            for (PdfPCell pcell : PdfPRowCells.getCells(ptable.getRow(r))) {
                if (pcell == null) {
                    continue;
                }
                Cell cell = new Cell((pcell.getPhrase() == null) ? new Phrase("") : pcell.getPhrase());
                cell.setColspan(pcell.getColspan());
                cell.setHorizontalAlignment(pcell.getHorizontalAlignment());
                cell.setBackgroundColor(pcell.getBackgroundColor());
                cell.setHeader(r < ptable.getHeaderRows());
                table.addCell(cell);
            }
        }
        if (ptable.getHeaderRows() > 0) {
            table.endHeaders();
        }
        return table;
    }

    protected RtfPTableWriter(Document document, OutputStream os) {
        super(document, os);
    }

    @Override
    public boolean add(Element element) throws DocumentException {
        if (element.type() == Element.PTABLE) {
            return super.add(toTable((PdfPTable) element));
        }
        return super.add(element);
    }
}
