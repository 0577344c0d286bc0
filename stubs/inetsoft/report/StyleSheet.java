package inetsoft.report;

import com.lowagie.text.Cell;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.Table;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfWriter;

import inetsoft.report.event.PageBreakEvent;
import inetsoft.report.event.PageBreakListener;
import inetsoft.report.lens.swing.JTableLens;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the commercial report library (inetsoft.report, not obtainable): a report built element by element,
 * with headers and footers ({P} page, {N} page count, {D} date, {T} time), written with iText. Texts of one line with
 * different alignments share the line as left/centre/right columns. HTML and RTF get the headers above and the footers
 * below the body, without page numbers.
 */
public class StyleSheet extends ReportSheet {
    private static final int A4_HEIGHT = 842;
    private static final int A4_WIDTH = 595;
    private static final int FIRST_FOOTER = 513;
    private static final int FIRST_HEADER = 257;
    private static final int H_CENTER = 2;
    private static final int H_RIGHT = 4;

    /**
     * Writes the header and footer of each page and tells the listeners of each new page.
     */
    private static final class PageEvents extends PdfPageEventHelper {
        private final boolean notify;
        private int pages = 0;
        private StyleSheet sheet;
        private final int total;

        PageEvents(StyleSheet sheet, int total, boolean notify) {
            this.sheet = sheet;
            this.total = total;
            this.notify = notify;
        }

        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            String pageNumber = String.valueOf(writer.getPageNumber());
            String pageCount = String.valueOf((total > 0) ? total : writer.getPageNumber());
            List<Item> header = sheet.headers.get(
                    (writer.getPageNumber() == 1) && sheet.headers.containsKey(FIRST_HEADER) ? FIRST_HEADER : 256);
            List<Item> footer = sheet.footers.get(
                    (writer.getPageNumber() == 1) && sheet.footers.containsKey(FIRST_FOOTER) ? FIRST_FOOTER : 512);
            Rectangle page = document.getPageSize();
            float left = document.left();
            float right = document.right();
            float y = page.getTop() - (float) (sheet.headerFromEdge * 72);
            for (List<Item> line : lines(header)) {
                y -= lineHeight(line);
                showLine(writer, line, left, right, y, pageNumber, pageCount);
            }
            List<List<Item>> footerLines = lines(footer);
            y = page.getBottom() + (float) (sheet.footerFromEdge * 72);
            for (int i = footerLines.size() - 1; i >= 0; i--) {
                showLine(writer, footerLines.get(i), left, right, y, pageNumber, pageCount);
                y += lineHeight(footerLines.get(i));
            }
            pages++;
        }

        @Override
        public void onStartPage(PdfWriter writer, Document document) {
            if (notify && (writer.getPageNumber() > 1)) {
                for (PageBreakListener listener : new ArrayList<PageBreakListener>(sheet.listeners)) {
                    listener.valueChanged(new PageBreakEvent(sheet));
                }
            }
        }
    }

    private static List<List<Item>> lines(List<Item> items) {
        List<List<Item>> lines = new ArrayList<List<Item>>();
        List<Item> line = new ArrayList<Item>();
        if (items != null) {
            for (Item item : items) {
                if (item.kind == TEXT) {
                    line.add(item);
                } else if (item.kind == NEWLINE) {
                    lines.add(line);
                    line = new ArrayList<Item>();
                }
            }
        }
        if (!line.isEmpty()) {
            lines.add(line);
        }
        return lines;
    }

    private static float lineHeight(List<Item> line) {
        float height = 10;
        for (Item item : line) {
            height = Math.max(height, item.font.getSize() + 2);
        }
        return height;
    }

    private static String replaceVars(String text, String pageNumber, String pageCount) {
        Date now = new Date();
        return text.replace("{P}", pageNumber).replace("{N}", pageCount)
                .replace("{D}", new SimpleDateFormat("dd.MM.yyyy").format(now))
                .replace("{T}", new SimpleDateFormat("dd.MM.yyyy HH:mm").format(now));
    }

    private static void showLine(PdfWriter writer, List<Item> line, float left, float right, float y,
            String pageNumber, String pageCount) {
        for (Item item : line) {
            Phrase phrase = new Phrase(replaceVars(item.text, pageNumber, pageCount), toITextFont(item.font, null));
            if (item.alignment == H_CENTER) {
                ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_CENTER, phrase,
                        (left + right) / 2, y, 0);
            } else if (item.alignment == H_RIGHT) {
                ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_RIGHT, phrase, right, y, 0);
            } else {
                ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_LEFT, phrase, left, y, 0);
            }
        }
    }

    public static int toITextAlignment(int alignment) {
        if (alignment == H_CENTER) {
            return Element.ALIGN_CENTER;
        }
        return (alignment == H_RIGHT) ? Element.ALIGN_RIGHT : Element.ALIGN_LEFT;
    }

    public static Font toITextFont(java.awt.Font font, Color color) {
        String name = font.getFamily().toLowerCase();
        int family = Font.HELVETICA;
        if (name.startsWith("serif") || name.startsWith("times")) {
            family = Font.TIMES_ROMAN;
        } else if (name.startsWith("monospaced") || name.startsWith("courier")) {
            family = Font.COURIER;
        }
        int style = (font.isBold() ? Font.BOLD : 0) | (font.isItalic() ? Font.ITALIC : 0);
        if ((font instanceof StyleFont) && ((StyleFont) font).isUnderline()) {
            style |= Font.UNDERLINE;
        }
        return new Font(family, font.getSize(), style, color);
    }

    /**
     * Writes the report to a PDF: a first pass counts the pages for {N}.
     */
    public static void writePdf(StyleSheet sheet, boolean landscape, OutputStream out) throws Exception {
        PageEvents counter = new PageEvents(sheet, 0, false);
        sheet.writePdf(landscape, new ByteArrayOutputStream(), counter);
        sheet.writePdf(landscape, out, new PageEvents(sheet, counter.pages, true));
    }

    private int currentAlignment = 1;
    private int currentFooter = 512;
    private java.awt.Font currentFont = new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 10);
    private int currentHeader = 256;
    private double footerFromEdge = 0.1;
    private final Map<Integer, List<Item>> footers = new HashMap<Integer, List<Item>>();
    private double headerFromEdge = 0.2;
    private final Map<Integer, List<Item>> headers = new HashMap<Integer, List<Item>>();
    private final List<PageBreakListener> listeners = new ArrayList<PageBreakListener>();
    /**
     * The printable area of a portrait A4 page inside the margins, in points.
     */
    public java.awt.Rectangle printBox = new java.awt.Rectangle();

    public StyleSheet() {
        updatePrintBox();
    }

    private void add(List<Item> items, int kind, String text, int count) {
        Item item = new Item(kind);
        item.text = text;
        item.count = count;
        item.font = currentFont;
        item.alignment = currentAlignment;
        items.add(item);
    }

    public void addFooterNewline(int count) {
        add(section(footers, currentFooter), NEWLINE, null, count);
    }

    public void addFooterText(String text) {
        add(section(footers, currentFooter), TEXT, text, 0);
    }

    public void addHeaderNewline(int count) {
        add(section(headers, currentHeader), NEWLINE, null, count);
    }

    public void addHeaderText(String text) {
        add(section(headers, currentHeader), TEXT, text, 0);
    }

    public void addNewline(int count) {
        add(body, NEWLINE, null, count);
    }

    public void addPageBreak() {
        add(body, BREAK, null, 0);
    }

    public void addPageBreakListener(PageBreakListener listener) {
        listeners.add(listener);
    }

    public void addTable(JTableLens table) {
        Item item = new Item(TABLE);
        item.lens = table;
        body.add(item);
    }

    public void addText(String text) {
        add(body, TEXT, text, 0);
    }

    public void clear() {
        body.clear();
        headers.clear();
        footers.clear();
        listeners.clear();
    }

    private void flushLine(List<Item> line, Document doc) throws Exception {
        if (line.isEmpty()) {
            return;
        }
        boolean oneAlignment = true;
        for (Item item : line) {
            oneAlignment &= item.alignment == line.get(0).alignment;
        }
        if (oneAlignment) {
            Paragraph paragraph = new Paragraph();
            for (Item item : line) {
                paragraph.add(new Chunk(item.text, toITextFont(item.font, null)));
            }
            paragraph.setAlignment(toITextAlignment(line.get(0).alignment));
            doc.add(paragraph);
        } else {
            Table table = new Table(3);
            table.setWidth(100);
            table.setBorder(Rectangle.NO_BORDER);
            Phrase[] parts = { new Phrase(), new Phrase(), new Phrase() };
            for (Item item : line) {
                int col = (item.alignment == H_CENTER) ? 1 : ((item.alignment == H_RIGHT) ? 2 : 0);
                parts[col].add(new Chunk(item.text, toITextFont(item.font, null)));
            }
            for (int i = 0; i < 3; i++) {
                Cell cell = new Cell(parts[i]);
                cell.setBorder(Rectangle.NO_BORDER);
                cell.setHorizontalAlignment((i == 0) ? Element.ALIGN_LEFT
                        : ((i == 1) ? Element.ALIGN_CENTER : Element.ALIGN_RIGHT));
                table.addCell(cell);
            }
            doc.add(table);
        }
        line.clear();
    }

    private Rectangle pageSize(boolean landscape) {
        return landscape ? PageSize.A4.rotate() : PageSize.A4;
    }

    /**
     * Adds the body to an open document; page numbers are left out when the document has no pages.
     */
    void render(Document doc, boolean paged) throws Exception {
        if (!paged) {
            for (List<Item> line : lines(headers.get(256))) {
                renderText(line, doc);
            }
        }
        List<Item> line = new ArrayList<Item>();
        for (Item item : body) {
            if (item.kind == TEXT) {
                line.add(item);
            } else if (item.kind == NEWLINE) {
                flushLine(line, doc);
                for (int i = 1; i < item.count; i++) {
                    doc.add(new Paragraph(" "));
                }
            } else if (item.kind == BREAK) {
                flushLine(line, doc);
                doc.newPage();
            } else if (item.lens != null) {
                flushLine(line, doc);
                doc.add(item.lens.toTable());
            }
        }
        flushLine(line, doc);
        if (!paged) {
            for (List<Item> footerLine : lines(footers.get(512))) {
                renderText(footerLine, doc);
            }
        }
    }

    private void renderText(List<Item> line, Document doc) throws Exception {
        List<Item> copy = new ArrayList<Item>();
        for (Item item : line) {
            Item text = new Item(TEXT);
            text.text = replaceVars(item.text, "", "");
            text.font = item.font;
            text.alignment = item.alignment;
            copy.add(text);
        }
        flushLine(copy, doc);
    }

    private List<Item> section(Map<Integer, List<Item>> sections, int id) {
        List<Item> items = sections.get(id);
        if (items == null) {
            items = new ArrayList<Item>();
            sections.put(id, items);
        }
        return items;
    }

    /**
     * Gives an id to the last element added, for setElement.
     */
    public void nameLastElement(String id) {
        if (!body.isEmpty()) {
            body.get(body.size() - 1).id = id;
        }
    }

    Document openDocument(boolean landscape) {
        return new Document(pageSize(landscape), (float) (margin.left * 72), (float) (margin.right * 72),
                (float) (margin.top * 72), (float) (margin.bottom * 72));
    }

    PdfPageEventHelper pageEvents() {
        return new PageEvents(this, 0, true);
    }

    public void setCurrentAlignment(int alignment) {
        currentAlignment = alignment;
    }

    public void setCurrentFont(java.awt.Font font) {
        currentFont = font;
    }

    public void setCurrentFooter(int footer) {
        currentFooter = footer;
    }

    public void setCurrentHeader(int header) {
        currentHeader = header;
    }

    public void setFooterFromEdge(double inches) {
        footerFromEdge = inches;
    }

    public void setHeaderFromEdge(double inches) {
        headerFromEdge = inches;
    }

    void updatePrintBox() {
        printBox = new java.awt.Rectangle((int) (margin.left * 72), (int) (margin.top * 72),
                (int) (A4_WIDTH - (margin.left + margin.right) * 72), (int) (A4_HEIGHT - (margin.top + margin.bottom) * 72));
    }

    /**
     * Adds the report to an open document that has no pages (HTML, RTF).
     */
    public void writeTo(Document doc) throws Exception {
        render(doc, false);
    }

    private void writePdf(boolean landscape, OutputStream out, PageEvents events) throws Exception {
        Document doc = openDocument(landscape);
        PdfWriter writer = PdfWriter.getInstance(doc, out);
        writer.setPageEvent(events);
        doc.open();
        render(doc, true);
        if (writer.getPageNumber() == 1 && body.isEmpty()) {
            doc.add(new Paragraph(" "));
        }
        doc.close();
    }
}
