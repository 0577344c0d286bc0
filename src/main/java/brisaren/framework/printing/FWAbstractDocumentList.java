/*
 * Builds a paged list report on an inetsoft StyleSheet and writes it out as a PDF, HTML or RTF
 * file during a BProcess run. _executeProcess runs a fixed sequence: create the document info,
 * call the _beforeExecuteReport hook, _buildReport, then _createOutputFile, _writeToOutputFile and
 * _closeOutputFile, and finally register the file as an attached document if the memory log has no
 * errors. _buildReport calls the bind* hooks. When _setHasDataTable(true) was called, it also
 * calls _bindDataTable, where subclasses fill the shared FWDocumentTable cell by cell with
 * _addCell and row by row with _addDataTableRow or _addDataTableGroupRow. Page filling is
 * estimated by hand: every line, table and row adds its height to currentPageSize, and
 * _calcPageSize reports when the running total passes printBox. Header and footer line counts
 * widen the margins set by _adjustReportMargins.
 */
package brisaren.framework.printing;

import brisaren.globall.db.BApplication;
import brisaren.globall.db.BProcess;
import brisaren.globall.db.BSession;
import brisaren.globall.db.BrisarenServer;
import brisaren.globall.util.JACalendar;
import brisaren.globall.util.JAVector;
import brisaren.jade.client.util.JadeFilenameUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.publish.document.JadePublishDocumentInfo;

import inetsoft.report.Margin;
import inetsoft.report.StyleFont;
import inetsoft.report.StyleSheet;
import inetsoft.report.event.PageBreakEvent;
import inetsoft.report.event.PageBreakListener;
import inetsoft.report.io.Builder;
import inetsoft.report.j2d.StyleBook;
import inetsoft.report.lens.swing.JTableLens;
import inetsoft.report.pdf.j2d.PDF3PrinterJob;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.print.PageFormat;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.JTable;

public abstract class FWAbstractDocumentList extends BProcess {
    /**
     * LEFT, CENTER and RIGHT are the alignment values this class passes both to the report's
     * setCurrentAlignment and to the data table lens.
     */
    public static final int CENTER = 2;

    /**
     * Grey level used for all three RGB components of shaded rows, so 245 gives Color(245, 245,
     * 245); the colorRow property can replace it, and a value outside 0 to 255 makes the Color
     * constructor throw when a row is shaded.
     */
    private static final int DEFAULT_COLOR_LASTROW = 245;

    /**
     * Default extra height added per row or line in the page fill estimate, used for both
     * corLineSize and corLineSize2.
     */
    private static final int DEFAULT_CORRECTION_LINE_SIZE = 2;

    /**
     * Default amount subtracted from the print box length, for either orientation.
     */
    private static final int DEFAULT_CORRECTION_PAGE_SIZE = 20;

    /**
     * Edge, line height and margin defaults; each is also the fallback when its application
     * property is missing or does not parse as a number.
     */
    private static final double DEFAULT_FOOTER_FROM_EDGE = 0.1;

    private static final double DEFAULT_HEADER_FROM_EDGE = 0.2;

    private static final double DEFAULT_LINE_HEIGHT = 0.3;

    private static final double DEFAULT_MARGIN_BOTTOM = 0.1;

    private static final double DEFAULT_MARGIN_LEFT = 0.2;

    private static final double DEFAULT_MARGIN_RIGHT = 0.2;

    private static final double DEFAULT_MARGIN_TOP = 0.2;

    public static final String HTML = ".html";

    public static final int LEFT = 1;

    public static final String PDF = ".pdf";

    public static final int RIGHT = 4;

    public static final String RTF = ".rtf";

    /**
     * Markers appended to footer text by bindPageFooter and bindHeaderPageFooter; this class never
     * replaces them itself.
     */
    public static final String VAR_DATE = "{D}";

    public static final String VAR_PAGE_COUNT = "{N}";

    public static final String VAR_PAGE_NUMBER = "{P}";

    public static final String VAR_TIME = "{T}";

    /**
     * Set by _addDataTableBreak; the next added row is handled as starting a new page whatever the
     * fill, and the flag is then cleared.
     */
    private boolean breakBeforeNextRow = false;

    private Builder builder = null;

    private int colorLastRow = DEFAULT_COLOR_LASTROW;

    private String companyName = null;

    /**
     * Extra height added for every data table row in the page fill estimate, from the
     * corLineSizeTable property.
     */
    private int corLineSize = DEFAULT_CORRECTION_LINE_SIZE;

    /**
     * Extra height added per text line by _addLine and per row by _addTable, from the
     * corLineSizeLigne property.
     */
    private int corLineSize2 = DEFAULT_CORRECTION_LINE_SIZE;

    /**
     * Subtracted from the print box height when pageOrientation is not 0, from the factorPageSize
     * property.
     */
    private int corPageSize = DEFAULT_CORRECTION_PAGE_SIZE;

    /**
     * Subtracted from the print box width when pageOrientation is 0, from the factorPageSizeLand
     * property.
     */
    private int corPageSizeLand = DEFAULT_CORRECTION_PAGE_SIZE;

    /**
     * Running fill of the current page; _calcPageSize keeps it below printBox with a modulo, and
     * break handling resets it to 0.
     */
    private double currentPageSize = 0;

    /**
     * Table that subclasses fill; _executeCleanUp replaces it with a fresh one.
     */
    private FWDocumentTable dataTable = new FWDocumentTable();

    private String defaultFontName = "SansSerif";

    private JadePublishDocumentInfo documentInfo = null;

    private String documentTitle = null;

    private File file = null;

    private String filenameRoot = null;

    private String fileType = PDF;

    private double footerFromEdge = DEFAULT_FOOTER_FROM_EDGE;

    private boolean grid = true;

    private boolean hasDataTable = false;

    private double headerFromEdge = DEFAULT_HEADER_FROM_EDGE;

    /**
     * Turns true only when header page text is first added; _buildReport then binds a separate
     * header and footer for that page and inserts a page break after it.
     */
    private boolean headerPage = false;

    /**
     * Height reserved per header or footer line when the margins are computed.
     */
    private double lineHeight = DEFAULT_LINE_HEIGHT;

    private double marginBottom = DEFAULT_MARGIN_BOTTOM;

    private double marginLeft = DEFAULT_MARGIN_LEFT;

    private double marginRight = DEFAULT_MARGIN_RIGHT;

    private double marginTop = DEFAULT_MARGIN_TOP;

    /**
     * Largest column header font size plus 2 recorded by _setDataTableColumnFormat; later used as
     * the header row height.
     */
    private int maxColFontSize = 0;

    /**
     * Counts detail rows only, while nbRows also counts group rows and drives the alternating
     * shading.
     */
    private int nbDetailRows = 0;

    private int nbRows = 0;

    /**
     * Row being assembled by _addCell; _addDataTableRow or _addDataTableGroupRow hands it to the
     * table and clears it.
     */
    protected JAVector newRow = null;

    private FileOutputStream outputStream = null;

    /**
     * Incremented by _addFooterLine for every call that has at least one non-null text, empty
     * strings included; it pushes the footer and bottom margin further from the edge.
     */
    private int pageFooterLines = 0;

    private int pageHeaderLines = 0;

    /**
     * 0 means landscape, both for print box extraction and for the PageFormat;
     * _setOrientationPortrait sets 1.
     */
    private int pageOrientation = 0;

    private String path = null;

    private PDF3PrinterJob pdf = null;

    /**
     * Usable page length that currentPageSize is compared with, computed by _extractPrintBox.
     */
    private double printBox = 0;

    private StyleSheet report = new StyleSheet();

    private boolean rowBackground = true;

    private String url = null;

    /**
     * Both short constructors load no properties, so the print box uses the default page
     * corrections.
     */
    public FWAbstractDocumentList() {
        super();
        _extractPrintBox();
    }

    public FWAbstractDocumentList(BProcess parent) {
        super(parent);
        _extractPrintBox();
    }

    /**
     * Properties are loaded before _extractPrintBox so the application's page corrections apply.
     * With a null applicationId the defaults remain and path stays null, so new File(null, name)
     * in _createOutputFile resolves the name on its own.
     */
    public FWAbstractDocumentList(BSession session, String filenameRoot, String companyName, String documentTitle,
            String applicationId) {
        super(session);
        this.filenameRoot = filenameRoot;
        this.documentTitle = documentTitle;
        this.companyName = companyName;
        if (applicationId != null) {
            _loadProperties(applicationId);
        }
        _extractPrintBox();
    }

    /**
     * Cells accumulate in newRow in column order until a row method consumes them.
     */
    protected final void _addCell(Object obj) {
        if (newRow == null) {
            newRow = new JAVector();
        }
        newRow.add(obj);
    }

    /**
     * Only sets a flag; the break takes effect when the next row is added.
     */
    protected final void _addDataTableBreak() {
        breakBeforeNextRow = true;
    }

    protected final void _addDataTableColumn(String columnName) {
        _getDataTableModel().addColumn(columnName);
    }

    /**
     * Does nothing if no cell was added since the last row.
     */
    protected final void _addDataTableGroupRow() {
        if (newRow != null) {
            _addDataTableGroupRow(newRow);
            newRow = null;
        }
    }

    /**
     * Short rows are padded with empty strings so every column exists before the row is styled.
     */
    protected final void _addDataTableGroupRow(JAVector row) {
        while (row.size() < _getDataTableColumnCount()) {
            row.add("");
        }

        _getDataTableModel().addRow(row);
        // Group rows count toward shading but not toward nbDetailRows.
        nbRows++;

        // Scanning from the last column to the first, span counts the columns since the last
        // non-empty cell. A non-empty cell, or column 0, gets that span and left alignment when
        // span is greater than 1. Example with four columns, A, "", "", B: B gets span 1 and
        // nothing is set, the two empties raise span to 3, and column 0 is left-aligned and spans
        // columns 0 to 2.
        int span = 1;

        for (int i = _getDataTableColumnCount() - 1; i >= 0; i--) {
            // The model row count serves as the lens index of the new row, since lens row 0 holds
            // the column headers (see _adjustDataTableColumnHeight).
            _getDataTableLens().setFont(_getDataTableRowCount(), i, getFontGroup());

            if ((i == 0) || !JadeStringUtil.isEmpty(row.elementAt(i).toString())) {
                if (span > 1) {
                    _getDataTableLens().setAlignment(_getDataTableRowCount(), i, LEFT);

                    _getDataTableLens().setSpan(_getDataTableRowCount(), i, new Dimension(span, 1));
                }

                span = 0;
            }

            span++;

            // On abort the row stays in the table but is neither shaded nor counted in the page
            // fill.
            if (isAborted()) {
                return;
            }
        }

        // Because nbRows counts every row, the 2nd, 4th and later even rows are shaded.
        if (rowBackground && ((nbRows % 2) == 0)) {
            _setLastRowWithBackground();
        }

        // On the first row, the column header row height plus corLineSize is counted once before
        // the row itself.
        if (_getDataTableRowCount() == 1) {
            _calcPageSize((_getDataTableLens().getRowHeight(0) + corLineSize));
        }

        // A page change occurs when the flag is set or when adding the row height plus corLineSize
        // passes printBox. Example: printBox 500, fill 495, row height 10 and corLineSize 2 give
        // 507, so a break is handled.
        if (breakBeforeNextRow
                || _calcPageSize(_getDataTableLens().getRowHeight(_getDataTableRowCount() - 1) + corLineSize)) {
            // The row at index rowCount - 1 gets the lens row border value given here to mark the
            // page change.
            _getDataTableLens().setRowBorder(_getDataTableRowCount() - 1, 0, 16777216);
            // The remainder from _calcPageSize is dropped, and the new page is counted as the
            // header row plus this row, each with corLineSize.
            currentPageSize = 0;
            _calcPageSize((_getDataTableLens().getRowHeight(0) + corLineSize));

            _calcPageSize(_getDataTableLens().getRowHeight(_getDataTableRowCount() - 1) + corLineSize);

            breakBeforeNextRow = false;
        }
    }

    protected final void _addDataTableHiddenColumn() {
        _getDataTableModel().addHiddenColumn();
    }

    protected final void _addDataTableRow() {
        if (newRow == null) {
            return;
        }

        _addDataTableRow(newRow);
        newRow = null;
    }

    /**
     * Unlike the group variant, no per-cell fonts or spans are set; the row keeps the lens-wide
     * cell formatting.
     */
    protected final void _addDataTableRow(JAVector row) {
        // A null row is ignored.
        if (row == null) {
            return;
        }

        while (row.size() < _getDataTableColumnCount()) {
            row.add("");
        }

        _getDataTableModel().addRow(row);
        nbDetailRows++;
        nbRows++;

        if (rowBackground && ((nbRows % 2) == 0)) {
            _setLastRowWithBackground();
        }

        if (_getDataTableRowCount() == 1) {
            _calcPageSize((_getDataTableLens().getRowHeight(0) + corLineSize));
        }

        // Same page accounting as _addDataTableGroupRow.
        if (breakBeforeNextRow
                || _calcPageSize(_getDataTableLens().getRowHeight(_getDataTableRowCount() - 1) + corLineSize)) {
            _getDataTableLens().setRowBorder(_getDataTableRowCount() - 1, 0, 16777216);
            currentPageSize = 0;
            _calcPageSize((_getDataTableLens().getRowHeight(0) + corLineSize));

            _calcPageSize(_getDataTableLens().getRowHeight(_getDataTableRowCount() - 1) + corLineSize);

            breakBeforeNextRow = false;
        }
    }

    /**
     * Each non-null text is written in the current font, which starts as the normal font and stays
     * changed. So a null fontCenter reuses fontLeft: bold, "A", null, "B" writes both A and B in
     * bold.
     */
    protected final void _addFooterLine(Font fontLeft, String textLeft, Font fontCenter, String textCenter,
            Font fontRight, String textRight) {
        _getReport().setCurrentFont(getFontNormal());

        if (fontLeft != null) {
            _getReport().setCurrentFont(fontLeft);
        }

        if (textLeft != null) {
            _getReport().setCurrentAlignment(LEFT);

            // For HTML the text goes into the report body rather than a page footer.
            if (!getFileType().equals(HTML)) {
                _getReport().addFooterText(textLeft);
            } else {
                _getReport().addText(textLeft);
            }
        }

        if (fontCenter != null) {
            _getReport().setCurrentFont(fontCenter);
        }

        if (textCenter != null) {
            _getReport().setCurrentAlignment(CENTER);

            if (!getFileType().equals(HTML)) {
                _getReport().addFooterText(textCenter);
            } else {
                _getReport().addText(textCenter);
            }
        }

        if (fontRight != null) {
            _getReport().setCurrentFont(fontRight);
        }

        if (textRight != null) {
            _getReport().setCurrentAlignment(RIGHT);

            if (!getFileType().equals(HTML)) {
                _getReport().addFooterText(textRight);
            } else {
                _getReport().addText(textRight);
            }
        }

        // A line counts only if some text is non-null; an empty string still counts and still ends
        // the line.
        if (!((textLeft == null) && (textCenter == null) && (textRight == null))) {
            pageFooterLines++;

            if (!getFileType().equals(HTML)) {
                _getReport().addFooterNewline(0);
            } else {
                _getReport().addNewline(0);
            }
        }
    }

    protected final void _addFooterLine(String textLeft, String textCenter, String textRight) {
        _addFooterLine(null, textLeft, null, textCenter, null, textRight);
    }

    /**
     * Works like _addFooterLine, but increments pageHeaderLines, which widens the top margin.
     */
    protected final void _addHeaderLine(Font fontLeft, String textLeft, Font fontCenter, String textCenter,
            Font fontRight, String textRight) {
        _getReport().setCurrentFont(getFontNormal());

        if (fontLeft != null) {
            _getReport().setCurrentFont(fontLeft);
        }

        if (textLeft != null) {
            _getReport().setCurrentAlignment(LEFT);

            if (!getFileType().equals(HTML)) {
                _getReport().addHeaderText(textLeft);
            } else {
                _getReport().addText(textLeft);
            }
        }

        if (fontCenter != null) {
            _getReport().setCurrentFont(fontCenter);
        }

        if (textCenter != null) {
            _getReport().setCurrentAlignment(CENTER);

            if (!getFileType().equals(HTML)) {
                _getReport().addHeaderText(textCenter);
            } else {
                _getReport().addText(textCenter);
            }
        }

        if (fontRight != null) {
            _getReport().setCurrentFont(fontRight);
        }

        if (textRight != null) {
            _getReport().setCurrentAlignment(RIGHT);

            if (!getFileType().equals(HTML)) {
                _getReport().addHeaderText(textRight);
            } else {
                _getReport().addText(textRight);
            }
        }

        if (!((textLeft == null) && (textCenter == null) && (textRight == null))) {
            pageHeaderLines++;

            if (!getFileType().equals(HTML)) {
                _getReport().addHeaderNewline(0);
            } else {
                _getReport().addNewline(0);
            }
        }
    }

    protected final void _addHeaderLine(String textLeft, String textCenter, String textRight) {
        _addHeaderLine(null, textLeft, null, textCenter, null, textRight);
    }

    /**
     * The first non-null text starts the header page; a null text adds nothing and does not start
     * it.
     */
    protected final void _addHeaderPageText(Font font, String text) {
        if (text != null) {
            if (!headerPage) {
                headerPage = true;

                // Five blank lines come before the title on the header page.
                _getReport().addNewline(5);

                // Re-enters this method through _addHeaderPageTitle; headerPage is already true,
                // so that call only adds the document title line and a blank line.
                _addHeaderPageTitle(_getDocumentTitle());
            }

            _addLine(null, null, font, text, null, null);
        }
    }

    protected final void _addHeaderPageText(String text) {
        _addHeaderPageText(getFontHeaderPage(), text);
    }

    /**
     * Called before any header page text, this also starts the header page. The result is the
     * document title, a blank line, the given text, then another blank line.
     */
    protected final void _addHeaderPageTitle(String text) {
        _addHeaderPageText(getFontHeaderPageTitle(), text);
        _getReport().addNewline(1);
    }

    /**
     * The page check runs before any text is added. It counts the normal font size plus
     * corLineSize2 even when all three texts are null. Example: printBox 500, fill 490, font 10
     * and corLineSize2 2 give 502, so an explicit page break is added and the fill is reset to 0
     * rather than kept at 2.
     */
    protected final void _addLine(Font fontLeft, String textLeft, Font fontCenter, String textCenter, Font fontRight,
            String textRight) {
        _getReport().setCurrentFont(getFontNormal());

        if (_calcPageSize(getFontNormal().getSize() + corLineSize2)) {
            _getReport().addPageBreak();
            currentPageSize = 0;
        }

        if (fontLeft != null) {
            _getReport().setCurrentFont(fontLeft);
        }

        if (textLeft != null) {
            _getReport().setCurrentAlignment(LEFT);
            _getReport().addText(textLeft);
        }

        if (fontCenter != null) {
            _getReport().setCurrentFont(fontCenter);
        }

        if (textCenter != null) {
            _getReport().setCurrentAlignment(CENTER);
            _getReport().addText(textCenter);
        }

        if (fontRight != null) {
            _getReport().setCurrentFont(fontRight);
        }

        if (textRight != null) {
            _getReport().setCurrentAlignment(RIGHT);
            _getReport().addText(textRight);
        }

        if (!((textLeft == null) && (textCenter == null) && (textRight == null))) {
            _getReport().addNewline(0);
        }
    }

    protected final void _addLine(String textLeft, String textCenter, String textRight) {
        _addLine(null, textLeft, null, textCenter, null, textRight);
    }

    protected final void _addPageBreak() {
        _getReport().addPageBreak();
    }

    /**
     * Adds each row's lens height plus corLineSize2 to the fill; unlike _addLine, it inserts no
     * page break when the total passes printBox.
     */
    protected final void _addTable(FWDocumentTable table) {
        _getReport().addTable(table._getLens());
        int tableHeight = 0;
        for (int i = 0; i < table._getTable().getRowCount(); i++) {
            tableHeight += table._getLens().getRowHeight(i) + corLineSize2;
        }
        _calcPageSize(tableHeight);
    }

    /**
     * Must follow _setDataTableColumnFormat for the columns; otherwise maxColFontSize is still 0
     * and the header row height is set to 0.
     */
    protected final void _adjustDataTableColumnHeight() {
        _getDataTableLens().setRowHeight(0, _getMaxColFontSize());
    }

    /**
     * Called in _buildReport after the page header and, except for HTML, the page footer are
     * bound, so the line counts it reads are complete.
     */
    private void _adjustReportMargins() {

        _getReport().setHeaderFromEdge(_getHeaderFromEdge());
        _getReport().setFooterFromEdge(_getFooterFromEdge());
        _getReport().setMargin(new Margin(_getMarginTop(), _getMarginLeft(), _getMarginBottom(), _getMarginRight()));
    }

    /**
     * Hook run before building; an abort or error raised here stops the run before any report or
     * file is created.
     */
    public void _beforeExecuteReport() {
    }

    /**
     * Hook that fills the data table; it runs only when _hasDataTable() is true.
     */
    protected void _bindDataTable() throws Exception {
    }

    private void _buildReport() throws Exception {

        _initializeReport();

        // Header page content must be added here, since _initializeReport has just reset
        // headerPage and the check follows immediately.
        bindReportHeaderPage();

        if (_hasHeaderPage()) {
            // The current header and footer selection is changed before each bind, so the lines
            // bound next go to the header page rather than the regular pages.
            _getReport().setCurrentHeader(257);

            bindHeaderPageHeader();
            _getReport().setCurrentFooter(513);

            bindHeaderPageFooter();
            _getReport().addPageBreak();
        }

        _getReport().setCurrentHeader(256);

        bindPageHeader();
        // For HTML the page footer is bound after the report body instead, so its lines end the
        // document.
        if (!getFileType().equals(HTML)) {
            _getReport().setCurrentFooter(512);
            bindPageFooter();
        }

        _adjustReportMargins();

        bindReportHeader();

        if (_hasDataTable()) {
            _bindDataTable();
            // An abort during binding skips formatting, insertion and the report footer.
            if (isAborted()) {
                return;
            }

            // Formatting runs after binding, so lens-wide fonts and sizes apply to all rows
            // already bound.
            _formatDataTable();

            _insertDataTable();
        }

        bindReportFooter();

        if (getFileType().equals(HTML)) {
            _getReport().setCurrentFooter(512);
            bindPageFooter();
        }

    }

    /**
     * Adds i to the fill, reports whether it passed printBox, and keeps only the remainder.
     * Example: printBox 500, fill 490, i = 15 gives 505, returns true, and leaves 5.
     */
    protected final boolean _calcPageSize(int i) {
        currentPageSize += i;
        boolean pageChanged = currentPageSize > printBox;
        currentPageSize %= printBox;
        return pageChanged;
    }

    /**
     * pdf is dropped every time; builder is cleared only when a stream was open, and the stream
     * reference is cleared even if close fails.
     */
    protected final void _closeOutputFile() {
        pdf = null;

        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (Exception e) {
                JadeCodingUtil.catchException(this, "_closeOutputFile()", e);
            } finally {
                outputStream = null;
                builder = null;
            }
        }
    }

    /**
     * The owner company is the company name, or empty when none is set.
     */
    protected final void _createDocumentInfo() {
        documentInfo = createDocumentInfo();

        documentInfo.setOwnerCompany(_getCompanyName());
    }

    /**
     * The name is the filename root, or "Doc" when blank, plus the file type as extension, passed
     * through addOrReplaceFilenameSuffixUID and placed in the work path.
     */
    protected final void _createOutputFile() throws Exception {
        file = new File(_getPath(),
                JadeFilenameUtil.addOrReplaceFilenameSuffixUID((JadeStringUtil.isBlank(filenameRoot) ? "Doc"
                        : filenameRoot) + getFileType()));
        // The file is deleted when the JVM exits normally.
        file.deleteOnExit();

        // HTML and RTF use a Builder with different format codes; any other file type, unknown
        // ones included, is written as PDF.
        if (getFileType().equals(HTML)) {
            pdf = null;
            outputStream = new FileOutputStream(file);
            builder = Builder.getBuilder(5, outputStream);
        } else if (getFileType().equals(RTF)) {
            pdf = null;
            outputStream = new FileOutputStream(file);
            builder = Builder.getBuilder(4, outputStream);
        } else {
            outputStream = new FileOutputStream(file);
            builder = null;
            pdf = new PDF3PrinterJob(outputStream);
        }
    }


    protected final void _doPageBreak(PageBreakEvent event) {
        _onPageBreak(event);
    }

    /**
     * Replaces the report and table with new objects and drops the output references so another
     * run starts empty.
     */
    @Override
    public void _executeCleanUp() {
        report = new StyleSheet();
        dataTable = new FWDocumentTable();
        newRow = null;
        pdf = null;
        outputStream = null;
        builder = null;
    }

    /**
     * Each abort check returns false at once, skipping the later steps.
     */
    @Override
    public final boolean _executeProcess() {
        try {
            _createDocumentInfo();

            _beforeExecuteReport();

            if (isAborted()) {
                return false;
            }

            if (isOnError()) {
                return false;
            }

            setState(getSession().getLabel("FW_STATE_CREATING_REPORT"));

            _buildReport();

            if (isAborted()) {
                return false;
            }

            setState(getSession().getLabel("FW_STATE_CREATING_PDF"));

            _createOutputFile();

            _writeToOutputFile();

            _closeOutputFile();

            if (isAborted()) {
                return false;
            }

            // Registration is skipped when the memory log holds errors, even though the file was
            // written.
            if (!getMemoryLog().hasErrors()) {
                registerAttachedDocument(getDocumentInfo(), _getFile().getAbsolutePath());
            }

        }
        catch (Exception e) {
            // Any exception is logged under code 401004 with this class name; the return value
            // still comes from isOnError().
            getMemoryLog().logMessage(e.toString(), "401004", this.getClass().getName());
        }

        return !isOnError();
    }

    /**
     * Orientation 0 uses the print box width minus corPageSizeLand, any other value its height
     * minus corPageSize.
     */
    private void _extractPrintBox() {
        if (_getReport() != null) {
            if (pageOrientation == 0) {
                printBox = _getReport().printBox.getWidth() - corPageSizeLand;
            } else {
                printBox = _getReport().printBox.getHeight() - corPageSize;
            }
        }

    }

    protected final void _formatDataTable() {
        _getDataTableLens().setFont(getFontCell());

        _getDataTableLens().setRowAutoSize(true);
        // The default row height is the cell font size plus 2, so 9 for the 7-point default.
        _getDataTableLens().setRowHeight(getFontCell().getSize() + 2);

        _getDataTableLens().setColAutoSize(true);

        // Without the grid, both column and row borders are set to 0.
        if (!grid) {
            _getDataTableLens().setColBorder(0);
            _getDataTableLens().setRowBorder(0);
        }
    }

    protected final String _getCompanyName() {
        return ((companyName == null) ? "" : companyName);
    }

    protected final JTable _getDataTable() {
        return dataTable._getTable();
    }

    protected final int _getDataTableColumnCount() {
        return _getDataTableModel().getColumnCount();
    }

    protected final JTableLens _getDataTableLens() {
        return dataTable._getLens();
    }

    protected final FWDynamicTableModel _getDataTableModel() {
        return dataTable._getModel();
    }

    protected final int _getDataTableRowCount() {
        return _getDataTableModel().getRowCount();
    }

    protected final String _getDocumentTitle() {
        return ((documentTitle == null) ? "" : documentTitle);
    }

    private File _getFile() {
        return file;
    }

    /**
     * Each footer line adds lineHeight, so 0.1 plus one line at 0.3 gives 0.4.
     */
    private double _getFooterFromEdge() {
        return footerFromEdge + (pageFooterLines * lineHeight);
    }

    private double _getHeaderFromEdge() {
        return headerFromEdge;
    }

    /**
     * The bottom margin includes the footer distance: 0.1 + 0.4 = 0.5 with the defaults and one
     * footer line.
     */
    private double _getMarginBottom() {
        return marginBottom + _getFooterFromEdge();
    }

    private double _getMarginLeft() {
        return marginLeft;
    }

    private double _getMarginRight() {
        return marginRight;
    }

    /**
     * Two header lines with the defaults give 0.2 + 2 × 0.3 = 0.8.
     */
    private double _getMarginTop() {
        return marginTop + (pageHeaderLines * lineHeight);
    }

    protected final int _getMaxColFontSize() {
        return maxColFontSize;
    }

    protected final int _getNbDetailRows() {
        return nbDetailRows;
    }

    protected final int _getNbRows() {
        return nbRows;
    }

    protected final String _getPath() {
        return path;
    }

    protected final StyleSheet _getReport() {
        return report;
    }

    protected final String _getUrl() {
        return url;
    }

    protected final boolean _hasDataTable() {
        return hasDataTable;
    }

    protected final boolean _hasHeaderPage() {
        return headerPage;
    }

    protected final void _hideGrid() {
        grid = false;
    }

    protected final void _hideRowBackground() {
        rowBackground = false;
    }

    /**
     * Resets the counters for a new build; the report is cleared rather than replaced.
     */
    private void _initializeReport() {
        _getReport().clear();

        pageHeaderLines = 0;

        maxColFontSize = 0;

        nbDetailRows = 0;
        nbRows = 0;

        pageFooterLines = 0;

        headerPage = false;

        // The print box is recomputed here, so an orientation set before the build takes effect.
        _extractPrintBox();
        currentPageSize = 0;

        _getReport().setCurrentFont(getFontNormal());

        // Each build registers a listener that forwards page breaks to the _onPageBreak hook.
        _getReport().addPageBreakListener(new PageBreakListener() {

            @Override
            public void valueChanged(PageBreakEvent e) {
                _doPageBreak(e);

            }
        });
    }

    protected final void _insertDataTable() {
        // The lens is inserted after formatting, and the empty line that follows adds spacing and
        // counts in the page fill.
        _getReport().addTable(_getDataTableLens());

        _addLine(null, "", null, "", null, "");
    }

    protected final void _loadProperties(String application) {
        try {
            // If the application lookup or cast fails, the outer catch leaves path, url and every
            // later value unchanged.
            path = ((BApplication) BrisarenServer.getCurrentSystem().getApplication(application))
                    .getProperty("workPath");
            url = ((BApplication) BrisarenServer.getCurrentSystem().getApplication(application))
                    .getProperty("urlWorkPath");

            try {
                // Each value falls back to its default when the property is missing or not a
                // number.
                String h = ((BApplication) BrisarenServer.getCurrentSystem().getApplication(application))
                        .getProperty("lineHeight", "" + DEFAULT_LINE_HEIGHT);
                lineHeight = Double.parseDouble(h);
            } catch (Exception e) {
                lineHeight = DEFAULT_LINE_HEIGHT;
            }

            try {
                String mt = ((BApplication) BrisarenServer.getCurrentSystem().getApplication(application))
                        .getProperty("marginTop", "" + DEFAULT_MARGIN_TOP);
                marginTop = Double.parseDouble(mt);
            } catch (Exception e) {
                marginTop = DEFAULT_MARGIN_TOP;
            }

            try {
                String mx = ((BApplication) BrisarenServer.getCurrentSystem().getApplication(application))
                        .getProperty("marginLeft", "" + DEFAULT_MARGIN_LEFT);
                marginLeft = Double.parseDouble(mx);
            } catch (Exception e) {
                marginLeft = DEFAULT_MARGIN_LEFT;
            }

            try {
                String hmin = ((BApplication) BrisarenServer.getCurrentSystem().getApplication(application))
                        .getProperty("marginBottom", "" + DEFAULT_MARGIN_BOTTOM);
                marginBottom = Double.parseDouble(hmin);
            } catch (Exception e) {
                marginBottom = DEFAULT_MARGIN_BOTTOM;
            }

            try {
                String dmx = ((BApplication) BrisarenServer.getCurrentSystem().getApplication(application))
                        .getProperty("marginRight", "" + DEFAULT_MARGIN_RIGHT);
                marginRight = Double.parseDouble(dmx);
            } catch (Exception e) {
                marginRight = DEFAULT_MARGIN_RIGHT;
            }

            try {
                String h = ((BApplication) BrisarenServer.getCurrentSystem().getApplication(application))
                        .getProperty("headerFromEdge", "" + DEFAULT_HEADER_FROM_EDGE);
                headerFromEdge = Double.parseDouble(h);
            } catch (Exception e) {
                headerFromEdge = DEFAULT_HEADER_FROM_EDGE;
            }

            try {
                String h = ((BApplication) BrisarenServer.getCurrentSystem().getApplication(application))
                        .getProperty("footerFromEdge", "" + DEFAULT_FOOTER_FROM_EDGE);
                footerFromEdge = Double.parseDouble(h);
            } catch (Exception e) {
                footerFromEdge = DEFAULT_FOOTER_FROM_EDGE;
            }

            // colorRow sets the grey level of shaded rows.
            try {
                String c = ((BApplication) BrisarenServer.getCurrentSystem().getApplication(application))
                        .getProperty("colorRow", "" + DEFAULT_COLOR_LASTROW);
                colorLastRow = Integer.parseInt(c);
            } catch (Exception e) {
                colorLastRow = DEFAULT_COLOR_LASTROW;
            }

            // factorPageSize and factorPageSizeLand feed the portrait and landscape print box
            // corrections.
            try {
                String cp = ((BApplication) BrisarenServer.getCurrentSystem().getApplication(application))
                        .getProperty("factorPageSize", "" + DEFAULT_CORRECTION_PAGE_SIZE);
                corPageSize = Integer.parseInt(cp);
            } catch (Exception e) {
                corPageSize = DEFAULT_CORRECTION_PAGE_SIZE;
            }

            try {
                String cp = ((BApplication) BrisarenServer.getCurrentSystem().getApplication(application))
                        .getProperty("factorPageSizeLand", "" + DEFAULT_CORRECTION_PAGE_SIZE);
                corPageSizeLand = Integer.parseInt(cp);
            } catch (Exception e) {
                corPageSizeLand = DEFAULT_CORRECTION_PAGE_SIZE;
            }

            // corLineSizeTable sets the per-row table correction, and corLineSizeLigne sets the
            // per-line correction.
            try {
                String c = ((BApplication) BrisarenServer.getCurrentSystem().getApplication(application))
                        .getProperty("corLineSizeTable", DEFAULT_CORRECTION_LINE_SIZE + "");
                corLineSize = Integer.parseInt(c);
            } catch (Exception e) {
                corLineSize = DEFAULT_CORRECTION_LINE_SIZE;
            }

            try {
                String c = ((BApplication) BrisarenServer.getCurrentSystem().getApplication(application))
                        .getProperty("corLineSizeLigne", DEFAULT_CORRECTION_LINE_SIZE + "");
                corLineSize2 = Integer.parseInt(c);
            } catch (Exception e) {
                corLineSize2 = DEFAULT_CORRECTION_LINE_SIZE;
            }

        } catch (Exception e) {
            JadeCodingUtil.catchException(this, "_loadProperties()", e);
        }
    }

    /**
     * Hook called for each page break event the report fires.
     */
    protected void _onPageBreak(PageBreakEvent event) {
    }

    protected final void _setCompanyName(String newCompanyName) {
        companyName = newCompanyName;
    }

    protected final void _setDataTableColumnAlignment(int column, int alignment) {
        _getDataTableLens().setColAlignment(column, alignment);
    }

    /**
     * Centers the column and records the header font size plus 2 when it is the largest seen so
     * far.
     */
    protected final void _setDataTableColumnFormat(int column) {
        _setDataTableColumnAlignment(column, CENTER);

        int size = _getDataTableLens().getFont(0, column).getSize() + 2;
        if (size > maxColFontSize) {
            maxColFontSize = size;
        }
    }

    protected final void _setDataTableColumnWidth(int column, int width) {
        // Turns off automatic widths for all columns, not just this one.
        _getDataTableLens().setColAutoSize(false);
        _getDataTableLens().setColWidth(column, width);

        // A width of 1 also turns the column text white.
        if (width == 1) {
            _getDataTableLens().setColForeground(column, Color.white);
        }
    }

    protected final void _setDataTableModel() {
        _getDataTable().setModel(_getDataTableModel());
    }

    protected final void _setDocumentTitle(String newDocumentTitle) {
        documentTitle = newDocumentTitle;
    }

    protected final void _setFilenameRoot(String newFilenameRoot) {
        filenameRoot = newFilenameRoot;
    }

    protected final void _setHasDataTable(boolean value) {
        hasDataTable = value;
    }

    /**
     * The model row count is the lens index of the newest row, and colorLastRow is used for red,
     * green and blue alike.
     */
    protected final void _setLastRowWithBackground() {
        _getDataTableLens().setRowBackground(_getDataTableRowCount(),
                new Color(colorLastRow, colorLastRow, colorLastRow));
    }

    /**
     * Recomputes printBox from the height minus corPageSize.
     */
    protected final void _setOrientationPortrait() {
        pageOrientation = 1;
        _extractPrintBox();
    }

    protected final void _writeToOutputFile() throws Exception {
        // Orientation 0 is printed landscape, matching the width-based print box.
        if (pdf != null) {
            PageFormat pf = new PageFormat();

            if (pageOrientation == 0) {
                pf.setOrientation(PageFormat.LANDSCAPE);
            } else {
                pf.setOrientation(PageFormat.PORTRAIT);
            }

            pdf.setPageable(new StyleBook(report, pf));
            pdf.print();
        }

        // HTML and RTF files are written by their Builder in one call.
        if (builder != null) {
            builder.write(report);
        }
    }

    protected void bindHeaderPageFooter() throws Exception {
        StringBuffer reference = new StringBuffer("Référence: ");
        // Uses the simple class name, the part after the last dot.
        reference.append(getClass().getName().substring(getClass().getName().lastIndexOf('.') + 1));
        reference.append(" (");
        reference.append(VAR_TIME);
        reference.append(")");

        StringBuffer pageNumber = new StringBuffer(VAR_PAGE_NUMBER);
        pageNumber.append("/");
        pageNumber.append(VAR_PAGE_COUNT);

        _addFooterLine(getFontDocumentReference(), reference.toString(), null, null, getFontPageNumber(),
                pageNumber.toString());
    }

    protected void bindHeaderPageHeader() throws Exception {
        _addHeaderLine(getFontCompanyName(), _getCompanyName(), null, null, getFontDate(),
                JACalendar.format(JACalendar.today()));
    }

    /**
     * For HTML the time marker and page counter are left out, since this footer is bound into the
     * body at the end.
     */
    protected void bindPageFooter() throws Exception {
        StringBuffer reference = new StringBuffer("Référence: ");
        reference.append(getClass().getName().substring(getClass().getName().lastIndexOf('.') + 1));
        if (!getFileType().equals(HTML)) {
            reference.append(" (");
            reference.append(VAR_TIME);
            reference.append(")");
        }

        StringBuffer pageNumber = new StringBuffer(VAR_PAGE_NUMBER);
        pageNumber.append("/");
        pageNumber.append(VAR_PAGE_COUNT);

        // For HTML an empty right text is passed, which still makes the call count as a footer
        // line.
        _addFooterLine(getFontDocumentReference(), reference.toString(), null, null, getFontPageNumber(),
                getFileType().equals(HTML) ? "" : pageNumber.toString());
    }

    /**
     * Adds two header lines, so the top margin grows by twice lineHeight.
     */
    protected void bindPageHeader() throws Exception {
        _addHeaderLine(getFontCompanyName(), _getCompanyName(), null, null, getFontDate(),
                JACalendar.format(JACalendar.today()));
        _addHeaderLine(null, null, getFontDocumentTitle(), _getDocumentTitle(), null, null);
    }

    protected void bindReportFooter() throws Exception {
    }

    protected void bindReportHeader() throws Exception {
    }

    protected void bindReportHeaderPage() throws Exception {
    }

    public final JadePublishDocumentInfo getDocumentInfo() {
        return documentInfo;
    }

    @Override
    protected String getEMailObject() {
        // The subject names the document title, empty when unset, and reports success or error
        // according to isOnError().
        if (isOnError()) {
            StringBuffer sb = new StringBuffer("");
            sb.append("L'impression du document '");
            sb.append(_getDocumentTitle());
            sb.append("' s'est terminée en erreur");
            return sb.toString();
        } else {
            StringBuffer sb = new StringBuffer("");
            sb.append("L'impression du document '");
            sb.append(_getDocumentTitle());
            sb.append("' s'est terminée avec succès");
            return sb.toString();
        }
    }

    /**
     * Only valid after _createOutputFile; before that, file is null.
     */
    public final String getFileName() {
        return _getFile().getPath();
    }

    public final String getFileType() {
        return fileType;
    }

    /**
     * The cell font size sets the default row height in _formatDataTable.
     */
    protected Font getFontCell() {
        return new StyleFont(defaultFontName, 0, 7);
    }

    protected Font getFontColumn() {
        return new StyleFont(defaultFontName, 1, 8);
    }

    protected Font getFontCompanyName() {
        return new StyleFont(defaultFontName, 1, 10);
    }

    protected Font getFontDate() {
        return new StyleFont(defaultFontName, 0, 10);
    }

    protected Font getFontDocumentReference() {
        return new StyleFont(defaultFontName, 2, 8);
    }

    protected Font getFontDocumentTitle() {
        return new StyleFont(defaultFontName, 17, 14);
    }

    protected Font getFontGroup() {
        return new StyleFont(defaultFontName, 1, 8);
    }

    protected Font getFontHeaderPage() {
        return new StyleFont(defaultFontName, 0, 12);
    }

    protected Font getFontHeaderPageTitle() {
        return new StyleFont(defaultFontName, 17, 18);
    }

    /**
     * Its size plus corLineSize2 is what _addLine counts per line.
     */
    protected Font getFontNormal() {
        return new StyleFont(defaultFontName, 0, 10);
    }

    protected Font getFontPageNumber() {
        return new StyleFont(defaultFontName, 0, 8);
    }

    public final String getUrlFileName() {
        // The url is prefixed as is, with no separator added; file must already exist.
        return (_getUrl() == null ? "" : _getUrl()) + _getFile().getName();
    }

    public final void setFileType(String fileType) {
        this.fileType = fileType;
    }
}
