package brisaren.framework.printing.itext.dynamique;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.ExceptionConverter;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import brisaren.globall.util.JATime;
import brisaren.jade.client.util.JadeStringUtil;

/**
 * Classe d'evennements pour la gestion de l'entete du document Cette classe se charge de gerer l'entete et de pied de
 * page
 */
public final class FWIDocumentEvent extends PdfPageEventHelper {

    // //////////////////
    // MEMBRES PRIVES //
    // //////////////////

    private String companyName = null;
    private String currentClass;
    /**
     * Holds a Font family constant, not a name. Every font getter except the document title one
     * builds from it, and each call returns a new Font.
     */
    private int defaultFontName = Font.HELVETICA;
    private String documentTitle = null;

    private PdfPTable firstTableHeader; // Le tableau pour l'entete de la
                                        // premiere page

    private float marge = 10.0f;
    /**
     * pageFont, refFont and tpl stay null until onOpenDocument runs, so this event must be
     * registered on the writer before the document is opened.
     */
    private BaseFont pageFont;
    private StringBuffer refBuffer; // Le buffer qui contient la réference au document
    private BaseFont refFont;
    private PdfPTable tableFooter; // Tableau pour le pied de page

    private PdfPTable tableHeader; // Le tableau pour l'entete des pages

    private String timeNow = "";

    private PdfTemplate tpl;

    /**
     * @param referer
     *            nom de la classe qui produit le document, affiché dans la référence du pied de page
     */
    public FWIDocumentEvent(String referer) {
        super();
        // The time is taken once, at construction, so every page of the document shows the same
        // time in its reference line.
        JATime time = new JATime();
        timeNow = time.toStr(":");
        // Assigned before init(), which copies it into the reference text. Changing it later has
        // no effect on the footer.
        currentClass = referer;
        init();

    }

    /**
     * Ajoute une ligne au pied de page. Cette ligne se composera de plusieurs textes repartis sur a gauche, milieu et
     * droite
     */
    protected void _addFooterLine(Font fontLeft, String textLeft, Font fontCenter, String textCenter, Font fontRight,
            String textRight) {
        // Footer lines are written at the bottom of every page, the first included.
        addLine(fontLeft, textLeft, fontCenter, textCenter, fontRight, textRight, tableFooter);

    }

    protected void _addHeaderLine(Font fontLeft, String textLeft, Font fontCenter, String textCenter, Font fontRight,
            String textRight) {
        // Header lines appear on every page except the first when a first-page header has rows.
        addLine(fontLeft, textLeft, fontCenter, textCenter, fontRight, textRight, tableHeader);

    }

    /**
     * Ajoute un texte dans l'entete de la premiere page
     * 
     * @param font
     *            Font
     * @param text
     *            String
     */
    protected void _addHeaderPageText(Font font, String text) {

        // A null text is ignored. A blank one reaches addLine, which adds no cell for it.
        if (text == null) {
            return;
        }

        // The title row is inserted only before the first text. setDocumentTitle must therefore be
        // called before the first call; a title set later never reaches the first-page header.
        if (firstTableHeader.size() == 0) {
            addLine(null, null, getFontHeaderPageTitle(), getDocumentTitle(), null, null, firstTableHeader);
        }

        addLine(null, null, font, text, null, null, firstTableHeader);

    }

    /**
     * Adds one cell whose colspan covers its blank neighbours. A blank text adds no cell at all
     * and leaves its slot to a neighbour's span.
     */
    private void addCell(String[] colSpanText, int horizontalAllignement, boolean strict, PdfPTable table,
            Font fontText, String text) {
        if (!JadeStringUtil.isBlank(text)) {

            Chunk chunk = new Chunk(text, fontText != null ? fontText : getFontNormal());
            Phrase phrase = new Phrase(chunk);
            table.getDefaultCell().setHorizontalAlignment(horizontalAllignement);
            table.getDefaultCell().setColspan(getColSpan(colSpanText, strict));
            table.addCell(phrase);
        }
        // The default cell is shared by every later addCell on this table, so its colspan is reset
        // even when no cell was added.
        table.getDefaultCell().setColspan(1);
    }

    /**
     * Fills one row of the three-column table. Each cell is given the other two texts to size its
     * span. Left and right stop at the first non-blank neighbour, while the centre counts every
     * blank one. With left "A", centre "B" and right blank, left spans 1 and centre spans 2,
     * filling 3 columns.
     */
    private void addLine(Font fontLeft, String textLeft, Font fontCenter, String textCenter, Font fontRight,
            String textRight, PdfPTable table) {

        String[] colSpanLeft = { textCenter, textRight };
        addCell(colSpanLeft, Element.ALIGN_LEFT, true, table, fontLeft, textLeft);
        String[] colSpanCenter = { textLeft, textRight };
        addCell(colSpanCenter, Element.ALIGN_CENTER, false, table, fontCenter, textCenter);
        String[] colSpanRight = { textCenter, textLeft };
        addCell(colSpanRight, Element.ALIGN_RIGHT, true, table, fontRight, textRight);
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
    private int getColSpan(String[] texts, boolean preponderant) {
        // Starts at 1 for the cell itself and adds one per blank text. Example: {"", ""} gives 3,
        // and {"", "C"} gives 2 in preponderant mode, since the loop stops at "C".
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
     * Retourne le nom de la compagnie
     * 
     * @return java.lang.String
     */
    public String getCompanyName() {
        return companyName;
    }

    /**
     * Retourne le titre du document
     * 
     * @return java.lang.String
     */
    public String getDocumentTitle() {
        return documentTitle;
    }

    /**
     * Fourni la police pour le nom de la compagnie
     * 
     * @return Font
     */
    protected Font getFontCompanyName() {
        return new Font(defaultFontName, 10f, Font.BOLD);
    }

    /**
     * Fourni la police pour la date d'entete
     * 
     * @return Font
     */
    protected Font getFontDate() {
        return new Font(defaultFontName, 10f, Font.NORMAL);
    }

    protected Font getFontDocumentReference() {
        return new Font(defaultFontName, 8f, Font.ITALIC);
    }

    /**
     * Fourni la police pour l'entete du titre du document
     * 
     * @return Font
     */
    protected Font getFontDocumentTitle() {
        return FontFactory.getFont(FontFactory.HELVETICA, 18, Font.BOLD | Font.UNDERLINE);
    }

    protected Font getFontHeaderPage() {
        return new Font(defaultFontName, 12f, Font.NORMAL);
    }

    protected Font getFontHeaderPageTitle() {
        return new Font(defaultFontName, 14f, Font.BOLD);
    }

    /**
     * Fourni la police pour les textes simples
     * 
     * @return Font
     */
    protected Font getFontNormal() {
        return new Font(defaultFontName, 10f, Font.NORMAL);
    }

    /**
     * Fourni la police pour le texte lié aux pages
     * 
     * @return Font
     */
    protected Font getFontPageNumber() {
        return new Font(defaultFontName, 10f, Font.NORMAL);
    }

    /**
     * The total width must be set before getTotalHeight, because row heights are only computed for
     * a table that has a width. Example: a 30pt footer gives 30 + 2 × 10 = 50, unless the
     * document's bottom margin is larger.
     */
    public float getFooterHeight(Document document) {
        tableFooter.setTotalWidth(document.right() - document.left());
        float margeMin = tableFooter.getTotalHeight() + 2 * this.marge;
        return Math.max(margeMin, document.bottomMargin());
    }

    /**
     * Fourni la hauteur de l'entete (calcul en fonction du nombre de lignes présente)
     * 
     * 
     * @return float
     */
    public float getHeaderHeight(Document document) {
        // Same rule as getFooterHeight, applied to the header of the following pages. The
        // first-page header is not measured.
        tableHeader.setTotalWidth(document.right() - document.left());
        float margeMin = tableHeader.getTotalHeight() + 2 * this.marge;
        return Math.max(margeMin, document.topMargin());
    }

    /**
     * Initialise les propriétés de la classe
     */
    private void init() {
        // Built only once. currentClass and timeNow must already be set, which the constructor
        // ensures by calling this last.
        refBuffer = new StringBuffer("Référence: ");
        refBuffer.append(currentClass);
        refBuffer.append(" (");
        refBuffer.append(timeNow);
        refBuffer.append(")");

        // Création du premier tableau d'entete
        firstTableHeader = new PdfPTable(3);
        // All three tables have three columns (left, centre, right), which addLine and getColSpan
        // rely on. Borders are off and text does not wrap.
        firstTableHeader.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
        firstTableHeader.getDefaultCell().setBorderWidth(0);
        firstTableHeader.getDefaultCell().setNoWrap(true);
        firstTableHeader.getDefaultCell().setPadding(3f);
        // Représente l'entete de chaque page
        tableHeader = new PdfPTable(3);
        tableHeader.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
        tableHeader.getDefaultCell().setBorderWidth(0);
        tableHeader.getDefaultCell().setNoWrap(true);
        tableHeader.getDefaultCell().setPadding(3f);
        // Le tableau du pied de page
        tableFooter = new PdfPTable(3);
        tableFooter.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
        tableFooter.getDefaultCell().setBorderWidth(0);
        tableFooter.getDefaultCell().setNoWrap(true);
        tableFooter.getDefaultCell().setPadding(3f);
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.lowagie.text.pdf.PdfPageEventHelper#onCloseDocument(com.lowagie.text.pdf.PdfWriter,
     *      com.lowagie.text.Document)
     */
    @Override
    public void onCloseDocument(PdfWriter writer, Document document) {
        // This runs once, after the last page. By then the writer's page number has already moved
        // past the last page, hence the minus one. Every page shows this one template, so all
        // pages get the final count.
        tpl.beginText();
        tpl.setFontAndSize(pageFont, 8);
        tpl.setTextMatrix(0, 0);
        tpl.showText("" + (writer.getPageNumber() - 1));
        tpl.endText();
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.lowagie.text.pdf.PdfPageEventHelper#onEndPage(com.lowagie.text.pdf.PdfWriter, com.lowagie.text.Document)
     */
    @Override
    public void onEndPage(PdfWriter writer, Document document) {
        PdfContentByte contentByte = writer.getDirectContent();
        // Saving and restoring the graphics state keeps the font and text settings below from
        // leaking into the page content.
        contentByte.saveState();
        // The first page uses its own header only if _addHeaderPageText added rows to it.
        // Otherwise it gets the regular header like every other page.
        if ((writer.getPageNumber() == 1) && (firstTableHeader.size() > 0)) {
            firstTableHeader.setTotalWidth(document.right() - document.left());
            firstTableHeader.writeSelectedRows(0, -1, document.left(), document.getPageSize().height() - marge,
                    contentByte);

        } else {
            tableHeader.setTotalWidth(document.right() - document.left());
            tableHeader.writeSelectedRows(0, -1, document.left(), document.getPageSize().height() - marge, contentByte);
        }

        tableFooter.setTotalWidth(document.right() - document.left());
        // The footer table is written with its top edge on the bottom margin, so it extends
        // downwards into the margin area.
        tableFooter.writeSelectedRows(0, -1, document.left(), document.bottomMargin(), contentByte);

        // Only "n/" is written here. The total after the slash comes from the template that
        // onCloseDocument fills in.
        String text = writer.getPageNumber() + "/";

        float textSize = pageFont.getWidthPoint(text, 8);
        float textBase = document.bottom() - marge;

        contentByte.beginText();
        contentByte.setFontAndSize(refFont, 8);
        contentByte.setTextMatrix(document.leftMargin(), document.bottomMargin() - 8f);
        contentByte.showText(refBuffer.toString());
        contentByte.endText();

        contentByte.beginText();
        contentByte.setFontAndSize(pageFont, 8);
        // The "n/" text ends 20pt left of the right margin, which is exactly where the template is
        // placed. Example: page width 595, right margin 36 and text width 15 give x = 524, and the
        // template starts at 539.
        contentByte.setTextMatrix(document.getPageSize().width() - document.rightMargin() - textSize - 20f,
                document.bottomMargin() - marge);
        contentByte.showText(text);
        contentByte.endText();

        // Le nombre total de pages est écrit dans le template à la fermeture du document
        contentByte.addTemplate(tpl, document.getPageSize().width() - document.rightMargin() - 20f, textBase);
        contentByte.restoreState();

    }

    /**
     * (non-Javadoc)
     * 
     * @see com.lowagie.text.pdf.PdfPageEventHelper#onOpenDocument(com.lowagie.text.pdf.PdfWriter,
     *      com.lowagie.text.Document)
     */
    @Override
    public void onOpenDocument(PdfWriter writer, Document document) {
        try {
            // A single template is shared by all pages. Its bounding box starts at -20, so content
            // slightly below or left of its origin stays visible.
            tpl = writer.getDirectContent().createTemplate(100, 100);
            tpl.setBoundingBox(new Rectangle(-20, -20, 100, 100));
            pageFont = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1252, false);
            refFont = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1252, false);
        } catch (Exception e) {
            // The event methods cannot throw checked exceptions, so font creation errors are
            // rethrown unchecked.
            throw new ExceptionConverter(e);
        }

    }

    /**
     * @see com.lowagie.text.pdf.PdfPageEventHelper#onStartPage(com.lowagie.text.pdf.PdfWriter,
     *      com.lowagie.text.Document)
     */
    @Override
    public void onStartPage(PdfWriter writer, Document document) {
        // Only delegates. Headers and footers are all drawn in onEndPage.
        super.onStartPage(writer, document);
    }

    /**
     * Donne le nom de la compagnie
     * 
     * @param newText
     *            java.lang.String
     */
    public void setCompanyName(String newText) {
        companyName = newText;
    }

    /**
     * Donne le titre du document
     * 
     * @param documentTitle
     *            java.lang.String
     */
    public void setDocumentTitle(String documentTitle) {
        this.documentTitle = documentTitle;
    }

}
