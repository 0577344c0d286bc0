package brisaren.framework.printing.itext.dynamique;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfPageEvent;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import brisaren.jade.client.util.JadeStringUtil;

/**
 * Base for header and footer events that implements PdfPageEvent directly. Chapter, section,
 * paragraph and generic-tag events do nothing here, and the other four are left to subclasses. The
 * header, footer and first-page tables are never created in this class. A subclass must set them
 * before any line is added or any height is measured, otherwise those calls throw a
 * NullPointerException.
 */
public abstract class FWIDocumentEventAbstract implements PdfPageEvent {
    /**
     * Specifie la marge à utiliser pour les éléments (header et footer)
     */
    protected final static float DEFAULT_MARGE = 10.0f;

    private String companyName = null;
    /**
     * Must stay above the font fields, whose initialisers read it. Java rejects a forward
     * reference to a field by simple name inside a field initialiser.
     */
    private int defaultFontName = Font.HELVETICA;
    private String documentTitle = null;
    private PdfPTable firstTableHeader; // Le tableau pour l'entete de la premiere page
    /**
     * The getters return these very instances, so changing a returned Font changes it for every
     * later use on this event.
     */
    private Font fontCompanyName = new Font(defaultFontName, 10f, Font.BOLD);

    private Font fontDate = new Font(defaultFontName, 10f, Font.NORMAL);

    private Font fontDocumentReference = new Font(defaultFontName, 8f, Font.ITALIC);

    private Font fontDocumentTitle = new Font(defaultFontName, 18, Font.BOLD | Font.UNDERLINE);

    private Font fontHeaderPage = new Font(defaultFontName, 12f, Font.NORMAL);

    private Font fontHeaderPageTitle = new Font(defaultFontName, 14f, Font.BOLD | Font.UNDERLINE);

    private Font fontNormal = new Font(defaultFontName, 10f, Font.NORMAL);

    private Font fontPageNumber = new Font(defaultFontName, 10f, Font.NORMAL);

    /**
     * Marge du document
     */
    private float margeBottom = FWIDocumentEventAbstract.DEFAULT_MARGE;

    /**
     * Both margins default to DEFAULT_MARGE and are used only in the header and footer height
     * calculations.
     */
    private float margeTop = FWIDocumentEventAbstract.DEFAULT_MARGE;

    private PdfPTable tableFooter; // Tableau pour le pied de page

    private PdfPTable tableHeader; // Le tableau pour l'entete des pages

    private PdfTemplate tpl;

    /**
     * Ajoute une cellule de texte au tableau
     * 
     * @param colSpanText
     *            String[]
     * @param horizontalAllignement
     *            int
     * @param strict
     *            boolean
     * @param table
     *            PdfPTable
     * @param fontText
     *            Font
     * @param text
     *            String
     */
    protected final void _addCell(String[] colSpanText, int horizontalAllignement, boolean strict, PdfPTable table,
            Font fontText, String text) {
        // A blank text adds no cell. Its slot is covered by the span of a neighbouring cell.
        if (!JadeStringUtil.isBlank(text)) {

            Chunk chunk = new Chunk(text, fontText != null ? fontText : getFontNormal());
            Phrase phrase = new Phrase(chunk);
            table.getDefaultCell().setHorizontalAlignment(horizontalAllignement);
            table.getDefaultCell().setColspan(_getColSpan(colSpanText, strict));
            table.addCell(phrase);
        }
        // The default cell is shared, so its colspan is put back to 1 even when no cell was added.
        // This keeps a span from leaking into the next cell.
        table.getDefaultCell().setColspan(1);
    }

    /**
     * Ajoute uen ligne de texte au tableau fourni
     * 
     * @param fontLeft
     *            Font
     * @param textLeft
     *            String
     * @param fontCenter
     *            Font
     * @param textCenter
     *            String
     * @param fontRight
     *            Font
     * @param textRight
     *            String
     * @param table
     *            PdfPTable
     */
    protected final void _addLine(Font fontLeft, String textLeft, Font fontCenter, String textCenter, Font fontRight,
            String textRight, PdfPTable table) {

        // Each cell receives the other two texts to size its span. Left and right are strict and
        // stop at the first non-blank neighbour, while the centre counts every blank neighbour.
        // With left blank, centre "B" and right "C", centre spans 2 and right spans 1, which makes
        // three columns in all.
        String[] colSpanLeft = { textCenter, textRight };
        _addCell(colSpanLeft, Element.ALIGN_LEFT, true, table, fontLeft, textLeft);
        String[] colSpanCenter = { textLeft, textRight };
        _addCell(colSpanCenter, Element.ALIGN_CENTER, false, table, fontCenter, textCenter);
        String[] colSpanRight = { textCenter, textLeft };
        _addCell(colSpanRight, Element.ALIGN_RIGHT, true, table, fontRight, textRight);
    }

    /**
     * Permet d'obtenir le nombre de colonne happées par le texte
     * 
     * @param texts
     *            Les textes pour une ligne - si le texte situé à une posion est une chaine vide, il sera pris en compte
     *            dans le calcul du nombre d'etendu de la cellule
     * @param preponderant
     *            TRUE si l'on calcul est prepondérant sur les autres cellules ( il ne tient pas compte des textes situé
     *            aux positions suivantes
     * 
     * @return int
     */
    protected final int _getColSpan(String[] texts, boolean preponderant) {
        // Starts at 1 for the cell itself and adds one per blank text. Example: {"", "C"} gives 2
        // in both modes, while {"C", ""} gives 1 when preponderant and 2 otherwise.
        int span = 1;
        for (int i = 0; i < texts.length; i++) {
            if (JadeStringUtil.isBlank(texts[i])) {
                span++;
            } else if (preponderant) {
                return span;
            }
        }
        return span;
    }

    /**
     * Ajoute une ligne de pied de page
     * 
     * @param fontLeft
     *            Font
     * @param textLeft
     *            String
     * @param fontCenter
     *            Font
     * @param textCenter
     *            String
     * @param fontRight
     *            Font
     * @param textRight
     *            String
     */
    public final void addFooterLine(Font fontLeft, String textLeft, Font fontCenter, String textCenter, Font fontRight,
            String textRight) {
        // Fails until the subclass has set the footer table.
        _addLine(fontLeft, textLeft, fontCenter, textCenter, fontRight, textRight, getTableFooter());
    }

    /**
     * Ajoute une ligne de header
     * 
     * @param fontLeft
     *            Font
     * @param textLeft
     *            String
     * @param fontCenter
     *            Font
     * @param textCenter
     *            String
     * @param fontRight
     *            Font
     * @param textRight
     *            String
     */
    public final void addHeaderLine(Font fontLeft, String textLeft, Font fontCenter, String textCenter, Font fontRight,
            String textRight) {
        // Fails until the subclass has set the header table.
        _addLine(fontLeft, textLeft, fontCenter, textCenter, fontRight, textRight, getTableHeader());
    }

    /**
     * Ajoute un texte à la premiere page.
     * 
     * @param fontLine
     *            Font
     * @param text
     *            String
     */
    public abstract void addHeaderPageText(Font fontLine, String text);

    /**
     * 
     * @return java.lang.String
     */
    public final String getCompanyName() {
        return companyName;
    }

    /**
     * 
     * @return java.lang.String
     */
    public final String getDocumentTitle() {
        return documentTitle;
    }

    protected final PdfPTable getFirstTableHeader() {
        return firstTableHeader;
    }

    /**
     * 
     * @return Font
     */
    public final Font getFontCompanyName() {
        return fontCompanyName;
    }

    /**
     * 
     * @return Font
     */
    public final Font getFontDate() {
        return fontDate;
    }

    /**
     * 
     * @return Font
     */
    public final Font getFontDocumentReference() {
        return fontDocumentReference;
    }

    /**
     * 
     * @return Font
     */
    public final Font getFontDocumentTitle() {
        return fontDocumentTitle;
    }

    /**
     * 
     * @return Font
     */
    public final Font getFontHeaderPage() {
        return fontHeaderPage;
    }

    /**
     * 
     * @return Font
     */
    public final Font getFontHeaderPageTitle() {
        return fontHeaderPageTitle;
    }

    /**
     * 
     * @return Font
     */
    public final Font getFontNormal() {
        return fontNormal;
    }

    /**
     * 
     * @return Font
     */
    public final Font getFontPageNumber() {
        return fontPageNumber;
    }

    /**
     * 
     * @return float
     * @param document
     *            Document
     */
    public final float getFooterHeight(Document document) {
        // The total width must be set first, as row heights are only computed for a table that has
        // a width. Example: a 30pt footer with the default bottom margin gives 30 + 10 + 10 = 50,
        // unless the document's own bottom margin is larger.
        getTableFooter().setTotalWidth(document.right() - document.left());
        float margeMin = getTableFooter().getTotalHeight() + getMarginBottom() + DEFAULT_MARGE;
        return Math.max(margeMin, document.bottomMargin());
    }

    /**
     * 
     * @return float
     * @param document
     *            Document
     */
    public final float getHeaderHeight(Document document) {
        getTableHeader().setTotalWidth(document.right() - document.left());
        // Measures only the regular header table. The first-page header does not enter this
        // height.
        float margeMin = getTableHeader().getTotalHeight() + getMarginTop() + DEFAULT_MARGE;
        return Math.max(margeMin, document.topMargin());
    }

    /**
     * 
     * @return float
     */
    public final float getMarginBottom() {
        return margeBottom;
    }

    /**
     * 
     * @return float
     */
    public final float getMarginTop() {
        return margeTop;
    }

    protected final PdfPTable getTableFooter() {
        return tableFooter;
    }

    protected final PdfPTable getTableHeader() {
        return tableHeader;
    }

    /**
     * Null until a subclass calls setTpl.
     */
    protected final PdfTemplate getTpl() {
        return tpl;
    }

    /**
     * 
     * @param writer
     *            PdfWriter
     * @param document
     *            Document
     * @param paragraphPosition
     *            float
     * @param title
     *            Paragraph
     */
    public void onChapter(PdfWriter writer, Document document, float paragraphPosition, Paragraph title) {
    }

    /**
     * 
     * @param writer
     *            PdfWriter
     * @param document
     *            Document
     * @param position
     *            float
     */
    public void onChapterEnd(PdfWriter writer, Document document, float position) {
    }

    /**
     * appelée à la fermeture du document
     * 
     * @param writer
     *            PdfWriter
     * @param document
     *            Document
     */
    public abstract void onCloseDocument(PdfWriter writer, Document document);

    /**
     * Appelée à la fin de chaque page
     * 
     * @param writer
     *            PdfWriter
     * @param document
     *            Document
     */
    public abstract void onEndPage(PdfWriter writer, Document document);

    /**
     * 
     * @param writer
     *            PdfWriter
     * @param document
     *            Document
     * @param rect
     *            Rectangle
     * @param text
     *            String
     */
    public void onGenericTag(PdfWriter writer, Document document, Rectangle rect, String text) {
    }

    /**
     * appelée à l'ouverture du document
     * 
     * @param writer
     *            PdfWriter
     * @param document
     *            Document
     */
    public abstract void onOpenDocument(PdfWriter writer, Document document);

    /**
     * 
     * @param writer
     *            PdfWriter
     * @param document
     *            Document
     * @param paragraphPosition
     *            float
     */
    public void onParagraph(PdfWriter writer, Document document, float paragraphPosition) {
    }

    /**
     * 
     * @param writer
     *            PdfWriter
     * @param document
     *            Document
     * @param paragraphPosition
     *            float
     */
    public void onParagraphEnd(PdfWriter writer, Document document, float paragraphPosition) {
    }

    /**
     * 
     * @param writer
     *            PdfWriter
     * @param document
     *            Document
     * @param paragraphPosition
     *            float
     * @param depth
     *            int
     * @param title
     *            Paragraph
     */
    public void onSection(PdfWriter writer, Document document, float paragraphPosition, int depth, Paragraph title) {
    }

    /**
     * 
     * @param writer
     *            PdfWriter
     * @param document
     *            Document
     * @param position
     *            float
     */
    public void onSectionEnd(PdfWriter writer, Document document, float position) {
    }

    /**
     * Appelée au début de chaque nouvelle page
     * 
     * @param writer
     *            PdfWriter
     * @param document
     *            Document
     */
    public abstract void onStartPage(PdfWriter writer, Document document);

    /**
     * Donne le nom de la compagnie
     * 
     * @param newText
     *            java.lang.String
     */
    public final void setCompanyName(String newText) {
        companyName = newText;
    }

    /**
     * Donne le titre du document
     * 
     * @param documentTitle
     *            java.lang.String
     */
    public final void setDocumentTitle(String documentTitle) {
        this.documentTitle = documentTitle;
    }

    /**
     * The event keeps the reference it is given, so later changes the caller makes to that table
     * show up in the output.
     */
    protected final void setFirstTableHeader(PdfPTable firstTableHeader) {
        this.firstTableHeader = firstTableHeader;
    }

    /**
     * 
     * @param fontCompanyName
     *            Font
     */
    public final void setFontCompanyName(Font fontCompanyName) {
        this.fontCompanyName = fontCompanyName;
    }

    /**
     * 
     * @param fontDate
     *            Font
     */
    public final void setFontDate(Font fontDate) {
        this.fontDate = fontDate;
    }

    /**
     * 
     * @param fontDocumentReference
     *            Font
     */
    public final void setFontDocumentReference(Font fontDocumentReference) {
        this.fontDocumentReference = fontDocumentReference;
    }

    /**
     * 
     * @param fontDocumentTitle
     *            Font
     */
    public final void setFontDocumentTitle(Font fontDocumentTitle) {
        this.fontDocumentTitle = fontDocumentTitle;
    }

    /**
     * 
     * @param fontHeaderPage
     *            Font
     */
    public final void setFontHeaderPage(Font fontHeaderPage) {
        this.fontHeaderPage = fontHeaderPage;
    }

    /**
     * 
     * @param fontHeaderPageTitle
     *            Font
     */
    public final void setFontHeaderPageTitle(Font fontHeaderPageTitle) {
        this.fontHeaderPageTitle = fontHeaderPageTitle;
    }

    /**
     * 
     * @param fontNormal
     *            Font
     */
    public final void setFontNormal(Font fontNormal) {
        this.fontNormal = fontNormal;
    }

    /**
     * 
     * @param fontPageNumber
     *            Font
     */
    public final void setFontPageNumber(Font fontPageNumber) {
        this.fontPageNumber = fontPageNumber;
    }

    /**
     * 
     * @param marginBottom
     *            float
     */
    public void setMarginBottom(float marginBottom) {
        // Unlike most setters here, this one is not final, so a subclass may override it. The
        // value is read by getFooterHeight.
        margeBottom = marginBottom;
    }

    /**
     * 
     * @param marginTop
     *            float
     */
    public void setMarginTop(float marginTop) {
        // Read by getHeaderHeight. A change only affects heights measured afterwards.
        margeTop = marginTop;
    }

    protected final void setTableFooter(PdfPTable tableFooter) {
        this.tableFooter = tableFooter;
    }

    protected final void setTableHeader(PdfPTable tableHeader) {
        this.tableHeader = tableHeader;
    }

    protected final void setTpl(PdfTemplate tpl) {
        this.tpl = tpl;
    }
}
