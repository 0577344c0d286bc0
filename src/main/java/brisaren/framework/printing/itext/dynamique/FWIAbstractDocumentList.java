package brisaren.framework.printing.itext.dynamique;

import com.lowagie.text.DocWriter;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.html.HtmlPTableWriter;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.rtf.RtfPTableWriter;

import brisaren.framework.printing.itext.exception.FWIException;
import brisaren.globall.db.BApplication;
import brisaren.globall.db.BProcess;
import brisaren.globall.db.BSession;
import brisaren.globall.db.BrisarenServer;
import brisaren.globall.util.JACalendar;
import brisaren.globall.util.JAVector;
import brisaren.jade.client.util.JadeFilenameUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.publish.document.JadePublishDocumentInfo;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Classe de base pour les impressions tabulaires utilisant Itext.
 */
public abstract class FWIAbstractDocumentList extends BProcess {
    /**
     * Constante pour l'alignement des cellules au centre
     */
    public final static int CENTER = 1;
    /**
     * Grey level applied equally to red, green and blue; 245 is close to white.
     */
    private static final int DEFAULT_COLOR_LASTROW = 245;
    /**
     * Margins are in points (1/72 inch); 20 points is about 7 mm.
     */
    private static final float DEFAULT_MARGIN_BOTTOM = 30.0f;
    private static final float DEFAULT_MARGIN_LEFT = 20.0f;
    private static final float DEFAULT_MARGIN_RIGHT = 20.0f;
    private static final float DEFAULT_MARGIN_TOP = 20.0f;
    /**
     * l'extension du fichier pour créer un document HTML.
     */
    public static final String HTML = ".html";

    /**
     * Constante pour l'alignement des cellules &agrave; gauche
     */
    public final static int LEFT = 0;
    /**
     * l'extension du fichier pour créer un document PDF.
     */
    public static final String PDF = ".pdf";
    /**
     * Constante pour l'alignement des cellules &agrave; droite
     */
    public final static int RIGHT = 2;
    /**
     * l'extension du fichier pour créer un document RTF.
     */
    public static final String RTF = ".rtf";
    private final static long serialVersionUID = 1L;
    /**
     * Set by _addDataTableBreak and consumed by the next row added.
     */
    private boolean breakBeforeNextRow = false;
    private int colorLastRow = FWIAbstractDocumentList.DEFAULT_COLOR_LASTROW;
    private String companyName = null;
    private FWIDocumentTable dataTable = new FWIDocumentTable();
    private int defaultFontName = Font.HELVETICA;
    /**
     * Replaced by initializeReport on every run. _loadProperties sets its margins on this first
     * instance only.
     */
    private Document document = new Document();
    private JadePublishDocumentInfo documentInfo = null;
    private String documentTitle = null;
    private File file = null;
    private String filenameRoot = null;
    private String fileType = FWIAbstractDocumentList.PDF;
    /**
     * Drives the empty-list notice written in _closeOutputFile.
     */
    private boolean hasData = false;
    private boolean headerPage = false;
    private float marginBottom = FWIAbstractDocumentList.DEFAULT_MARGIN_BOTTOM;
    private float marginLeft = FWIAbstractDocumentList.DEFAULT_MARGIN_LEFT;
    private float marginRight = FWIAbstractDocumentList.DEFAULT_MARGIN_RIGHT;
    private float marginTop = FWIAbstractDocumentList.DEFAULT_MARGIN_TOP;
    private int maxColFontSize = 0;
    private int nbDetailRows = 0;
    private int nbRows = 0;
    /**
     * Retourne la ligne en cours de création
     * 
     */
    protected JAVector newRow = null;
    private FileOutputStream outputStream = null;
    private boolean pageOrientationLandscape = true;
    /**
     * Replaced in initializeReport according to pageOrientationLandscape.
     */
    private Rectangle pageSize = new Rectangle(PageSize.A4.rotate());
    private String path = null;
    /**
     * The event is named after the simple class name. For a.b.MyList the text after the last dot
     * gives MyList. A class without a package keeps its whole name, because lastIndexOf returns -1
     * and the substring starts at 0.
     */
    private FWIDocumentEvent pdfEvent = new FWIDocumentEvent(this.getClass().getName()
            .substring(this.getClass().getName().lastIndexOf('.') + 1));
    private String url = null;
    private DocWriter writer = null;

    /**
     * Constructeur du document/liste.
     */
    public FWIAbstractDocumentList() {
        super();
    }

    /**
     * Constructeur du document/liste.
     * 
     * @param parent
     *            objet process parent
     */
    public FWIAbstractDocumentList(final BProcess parent) {
        super(parent);
    }

    /**
     * Constructeur du document/liste. <br>
     * Les propriétés du document seront chargées à partir de l'application spécifiées.
     * 
     * Exemple : <br>
     * <br>
     * $workPath : le répertoire d'écriture<br>
     * $urlWorkPath : le texte à inscrire dans le writeCell pour permettre de visualiser le document.<br>
     * 
     * @param session
     *            session en cours
     * @param filenameRoot
     *            le nom du document
     * @param companyName
     *            nom de la compagnie
     * @param documentTitle
     *            titre du document
     * @param applicationId
     *            application a utilisée pour charger les propriétés
     */
    public FWIAbstractDocumentList(final BSession session, final String filenameRoot, final String companyName,
            final String documentTitle, final String applicationId) {
        super(session);

        this.filenameRoot = filenameRoot;
        this.documentTitle = documentTitle;
        this.companyName = companyName;
        // Properties are loaded only when an application id is given. Any failure becomes an
        // unchecked Error carrying only the message text, so the constructor fails without
        // declaring a checked exception.
        if (applicationId != null) {
            try {
                _loadProperties(applicationId);
            } catch (final Exception e) {
                throw new java.lang.Error(e.toString());
            }
        }

    }

    /**
     * Constructeur du document/liste. <br>
     * Les propriétés du document seront chargées à partir de l'application spécifiées.
     * 
     * Exemple : <br>
     * <br>
     * $workPath : le répertoire d'écriture<br>
     * $urlWorkPath : le texte à inscrire dans le writeCell pour permettre de visualiser le document.<br>
     * 
     * @param filenameRoot
     *            le nom du document
     * @param companyName
     *            nom de la compagnie
     * @param documentTitle
     *            titre du document
     * @param applicationId
     *            application a utilisée pour charger les propriétés
     */
    public FWIAbstractDocumentList(final String filenameRoot, final String companyName, final String documentTitle,
            final String applicationId) {
        super();

        this.filenameRoot = filenameRoot;
        this.documentTitle = documentTitle;
        this.companyName = companyName;
        if (applicationId != null) {
            try {
                _loadProperties(applicationId);
            } catch (final Exception e) {
                throw new java.lang.Error(e.toString());
            }
        }

    }

    /**
     * Ajoute un objet à la ligne en cours.
     * 
     * @param obj
     *            Object &agrave; ajouter
     */
    protected final void _addCell(final Object obj) {

        // The row is created on the first cell. hasData is set as soon as a cell is queued, even
        // if the row is never pushed, and that alone suppresses the empty-list notice.
        if (newRow == null) {
            newRow = new JAVector();
        }
        newRow.add(obj);
        hasData = true;
    }

    /**
     * Garantit qu'une prochaine ligne se retrouve sur une nouvelle page.
     */
    protected final void _addDataTableBreak() {

        breakBeforeNextRow = true;
    }

    /**
     * Ajoute une nouvelle colonne au modèle de la grille de données.
     * 
     * @param colName
     *            le nom de la colonne
     */
    protected final void _addDataTableColumn(final String colName) {

        try {
            _getDataTableModel().addColumn(colName);
        } catch (final FWIException e) {
            JadeLogger.warn(this, e);
        }
    }

    /**
     * <p>
     * Ajoute la ligne en cours (row) dans la grille et vide la ligne en cours (row) pour préparer la prochaine ligne.
     * Plusieurs sous-lignes (appel de _addCell) formeront une ligne dans la grille de données.
     * </p>
     * 
     * @exception DocumentException
     *                A document exception is thrown when a document is in the wrong state for the display. Errors mean
     *                that a certain method doesn't find the state that it expects. Example: Trying to open a document
     *                that was already opened. Trying to add something to a document that wasn't opened yet. Trying to
     *                start a new chapter in a table.
     * @exception FWIException
     *                Le nombre de cellules dans une ligne est différent de celui défini pour la grille de données.
     */
    protected final void _addDataTableGroupRow() throws DocumentException, FWIException {

        if (newRow != null) {
            _addDataTableGroupRow(newRow);
            hasData = true;
            newRow = null;
        }
    }

    /**
     * <p>
     * Ajoute les cellules de la ligne spécifiée dans la grille.
     * </p>
     * 
     * @exception DocumentException
     *                A document exception is thrown when a document is in the wrong state for the display. Errors mean
     *                that a certain method doesn't find the state that it expects. Example: Trying to open a document
     *                that was already opened. Trying to add something to a document that wasn't opened yet. Trying to
     *                start a new chapter in a table.
     * @exception FWIException
     *                Le nombre de cellules dans une ligne est différent de celui défini pour la grille de données.
     */
    protected final void _addDataTableGroupRow(final JAVector row) throws DocumentException, FWIException {

        // A pending break takes effect only when the table holds body rows beyond its header rows.
        // With an empty body the flag is just cleared below, so no page with headers alone is
        // emitted.
        if (breakBeforeNextRow && (_getDataTable().size() > _getDataTable().getHeaderRows())) {
            pushTable();
        }

        // Any background colour already set on the model is replaced by the configured grey before
        // a group row is added.
        if (_getDataTableModel().getColorBackGround() != null) {
            _setNextRowWithBackground();
        }

        // Group rows do not increase nbRows or nbDetailRows.
        dataTable.addGroupRow(row);

        hasData = true;
        newRow = null;
        breakBeforeNextRow = false;
    }

    /**
     * <p>
     * Ajoute la ligne en cours (row) dans la grille et vide la ligne en cours (row) pour préparer la prochaine ligne.
     * Plusieurs sous-lignes (appel de _addCell) formeront une ligne dans la grille de données.
     * </p>
     * 
     * @exception DocumentException
     *                A document exception is thrown when a document is in the wrong state for the display. Errors mean
     *                that a certain method doesn't find the state that it expects. Example: Trying to open a document
     *                that was already opened. Trying to add something to a document that wasn't opened yet. Trying to
     *                start a new chapter in a table.
     * @exception FWIException
     *                Le nombre de cellules dans une ligne est différent de celui défini pour la grille de données.
     */
    protected final void _addDataTableRow() throws FWIException, DocumentException {

        if (newRow == null) {
            return;
        }

        _addDataTableRow(newRow);

        newRow = null;
    }

    /**
     * <p>
     * Ajoute les cellules de la ligne spécifiée dans la grille.
     * </p>
     * 
     * @exception DocumentException
     *                A document exception is thrown when a document is in the wrong state for the display. Errors mean
     *                that a certain method doesn't find the state that it expects. Example: Trying to open a document
     *                that was already opened. Trying to add something to a document that wasn't opened yet. Trying to
     *                start a new chapter in a table.
     * @exception FWIException
     *                Le nombre de cellules dans une ligne est différent de celui défini pour la grille de données.
     */
    protected final void _addDataTableRow(final JAVector row) throws FWIException, DocumentException {

        if (row == null) {
            return;
        }

        // Same break rule as for group rows. Here newPage is also called after the one pushTable
        // already starts.
        if (breakBeforeNextRow && (_getDataTable().size() > _getDataTable().getHeaderRows())) {
            pushTable();
            _getReport().newPage();
        }

        dataTable.addRow(row);

        hasData = true;
        breakBeforeNextRow = false;
        newRow = null;
        // Both counters grow by one per detail row. Group rows and text added by _addLine are not
        // counted.
        nbDetailRows++;
        nbRows++;
    }

    /**
     * Ajoute une ligne de texte au bas de la page.
     * 
     * @param leftFont
     *            la police de caractères du texte alingé à gauche
     * @param leftText
     *            le texte alingé à gauche
     * @param centerFont
     *            la police de caractères du texta centré
     * @param centerText
     *            le texte centré
     * @param rightFont
     *            la police de caractères du texte alingé à droite
     * @param rightText
     *            le texte alingé à droite
     */
    protected final void _addFooterLine(final Font leftFont, final String leftText, final Font centerFont,
            final String centerText, final Font rightFont, final String rightText) {

        pdfEvent._addFooterLine(leftFont, leftText, centerFont, centerText, rightFont, rightText);
    }

    /**
     * Ajoute une ligne de texte au bas de la page, en utilisant la police de caractères par défaut.
     * 
     * @param leftText
     *            le texte alingé à gauche
     * @param centerText
     *            le texte centré
     * @param rightText
     *            le texte alingé à droite
     */
    protected final void _addFooterLine(final String leftText, final String centerText, final String rightText) {

        _addFooterLine(null, leftText, null, centerText, null, rightText);
    }

    /**
     * Ajoute une ligne de texte au haut de la page.
     * 
     * @param leftFont
     *            la police de caractères du texte alingé à gauche
     * @param leftText
     *            le texte alingé à gauche
     * @param centerFont
     *            la police de caractères du texta centré
     * @param centerText
     *            le texte centré
     * @param rightFont
     *            la police de caractères du texte alingé à droite
     * @param rightText
     *            le texte alingé à droite
     */
    protected final void _addHeaderLine(final Font leftFont, final String leftText, final Font centerFont,
            final String centerText, final Font rightFont, final String rightText) {

        pdfEvent._addHeaderLine(leftFont, leftText, centerFont, centerText, rightFont, rightText);
    }

    /**
     * Ajoute une ligne de texte au haut de la page, en utilisant la police de caractères par défaut.
     * 
     * @param leftText
     *            le texte alingé à gauche
     * @param centerText
     *            le texte centré
     * @param rightText
     *            le texte alingé à droite
     */
    protected final void _addHeaderLine(final String leftText, final String centerText, final String rightText) {

        _addHeaderLine(null, leftText, null, centerText, null, rightText);
    }

    /**
     * Ajoute du texte à la page d'entête, en centrant le texte au haut de la page.
     * 
     * @param leftFont
     *            la police de caractères
     * @param leftText
     *            le texte alingé à gauche
     */
    protected final void _addHeaderPageText(final Font leftFont, final String leftText) {

        pdfEvent._addHeaderPageText(leftFont, leftText);
    }

    /**
     * Ajoute du texte à la page d'entête, en centrant le texte au haut de la page, en utilisant la police de caractères
     * par défaut.
     * 
     * @param text
     *            le texte alingé à gauche
     */
    protected final void _addHeaderPageText(final String text) {

        pdfEvent._addHeaderPageText(getFontHeaderPage(), text);
    }

    /**
     * Ajoute du texte à la page d'entête, en centrant le texte au haut de la page, en utilisant la police de caractères
     * définie comme étant la police de caractères utilisée pour le titre de la page d'entête.
     * 
     * @param text
     *            le texte alingé à gauche
     */
    protected final void _addHeaderPageTitle(final String text) {

        pdfEvent._addHeaderPageText(getFontHeaderPageTitle(), text);
    }

    /**
     * Ajoute une ligne de texte au document.
     * 
     * @param leftFont
     *            la police du texte aligné à gauche
     * @param leftText
     *            le texte aligné à gauche et imprimé sur 1/3 de la page
     * @param centerFont
     *            la police du texte centré
     * @param centerText
     *            le texte centré et imprimé sur 1/3 de la page
     * @param rightFont
     *            la police du texte aligné à droite
     * @param rightText
     *            le texte aligné à droite et imprimé sur 1/3 de la page
     */
    protected final void _addLine(final Font leftFont, final String leftText, final Font centerFont,
            final String centerText, final Font rightFont, final String rightText) {

        try {

            // Each non-blank text is added as its own paragraph with its own alignment, so the
            // three texts are written on separate lines. A null font falls back to
            // getFontNormal().
            if (!JadeStringUtil.isBlank(leftText)) {
                Paragraph para = new Paragraph(leftText, (leftFont != null) ? leftFont : getFontNormal());
                para.setAlignment(Paragraph.ALIGN_LEFT);
                _getReport().add(para);

                hasData = true;
            }

            if (!JadeStringUtil.isBlank(centerText)) {
                Paragraph para = new Paragraph(centerText, (centerFont != null) ? centerFont : getFontNormal());
                para.setAlignment(Paragraph.ALIGN_CENTER);
                _getReport().add(para);

                hasData = true;
            }

            if (!JadeStringUtil.isBlank(rightText)) {
                Paragraph para = new Paragraph(rightText, (rightFont != null) ? rightFont : getFontNormal());
                para.setAlignment(Paragraph.ALIGN_RIGHT);
                _getReport().add(para);

                hasData = true;
            }
        } catch (final DocumentException de) {
            // Paragraphs added before the DocumentException stay in the document; the error is
            // only logged.
            JadeLogger.warn(this, de);
        }
    }

    /**
     * Ajoute une ligne de texte au document, en utilisant la police de caractères par défaut.
     * 
     * @param leftText
     *            le texte aligné à gauche et imprimé sur 1/3 de la page
     * @param centerText
     *            le texte centré et imprimé sur 1/3 de la page
     * @param rightText
     *            le texte aligné à droite et imprimé sur 1/3 de la page
     */
    protected final void _addLine(final String leftText, final String centerText, final String rightText) {

        _addLine(null, leftText, null, centerText, null, rightText);
    }

    /**
     * Effectue un changement de page.
     */
    protected final void _addPageBreak() {

        // Any failure, including a document already set to null by closing, is only logged.
        try {
            pushTable();
            _getReport().newPage();
        } catch (final Exception e) {
            JadeLogger.warn(this, e);
        }
    }

    protected final void _addTable(final FWIDocumentTable table) throws FWIException {

        try {
            // The table goes straight into the document, bypassing the data table's break handling
            // and row counters. A DocumentException is rethrown wrapped in FWIException.
            _getReport().add(table._getTable());
            hasData = true;
        } catch (final DocumentException e) {
            throw new FWIException(e);
        }
    }

    /**
     * Ajoute les lignes avant l'exécution du document.
     */
    public void _beforeExecuteReport() {
        // rien a faire...
    }

    /**
     * Appelé à chaque impression de document.<br>
     * - Vide la table des données. <br>
     * - Ajoute la colonnes des données à la grille. <br>
     * 
     * @exception Exception
     *                Erreur générique
     */
    protected void _bindDataTable() throws Exception {
        // rien a faire...
    }

    /**
     * Ferme le pdf document.
     */
    protected final void _closeOutputFile() {

        if (document != null) {

            try {

                if (_hasDataTable() && (dataTable._getTable() != null)
                        && (dataTable._getTable().size() >= dataTable._getTable().getHeaderRows())) {

                    // Flushes the rows still held in the table before the document closes. Without
                    // this the rows added since the last page break would not be written.
                    pushTable();

                    // hasData stays false only if no cell, row, line or table was added since
                    // _executeProcess reset it. In that case a blank row and a notice that the
                    // list is empty become the only body, and the body is cleared again after
                    // being written so it is not added a second time.
                    if (!hasData) {
                        _addCell(" ");
                        _addDataTableRow();
                        _addCell("LA LISTE EST VIDE - DIE LISTE IST LEER - LA LISTA E VUOTO");
                        _addDataTableRow();
                        _getReport().add(dataTable._getTable());
                        dataTable._getTable().deleteBodyRows();
                    }
                }
            } catch (final FWIException e1) {
                JadeLogger.warn(this, e1);
            } catch (final DocumentException e1) {
                JadeLogger.warn(this, e1);
            }

            // The document is closed before the stream so the writer can flush its remaining
            // content into it. Any close failure is ignored and the field is nulled, so
            // _getReport() returns null until the next run creates a new document.
            try {
                document.close();
            } catch (final Exception e) {
                // Fermeture du document
            } finally {
                document = null;
            }
        }

        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (Exception e) {
                // A failure closing the stream ends the method quietly; the finally block still
                // clears the field.
                return;
            } finally {
                outputStream = null;
            }
        }
    }

    /**
     * Remplit l'objet d'informations décrivant le document.
     * 
     * @see brisaren.jade.publish.document.JadePublishDocumentInfo
     */
    protected void _createDocumentInfo() {

        documentInfo = createDocumentInfo();
        documentInfo.setOwnerCompany(_getCompanyName());
    }

    /**
     * Appelé à l'initialisation du document.
     * 
     * @exception Exception
     *                Erreur générique
     */
    protected final void _createOutputFile() throws Exception {

        File dir = null;

        if (_getPath() != null) {
            try {
                dir = new File(_getPath());
                dir.mkdirs();
            } catch (Exception e) {
                dir = null;
            }
        }

        // The base name is filenameRoot, or "Doc" when blank, plus the extension, before
        // JadeFilenameUtil derives the final name. With no path, the file resolves against the
        // working directory.
        file = new File(dir, JadeFilenameUtil.addOrReplaceFilenameSuffixUID((JadeStringUtil.isBlank(filenameRoot) ? "Doc"
                : filenameRoot) + getFileType()));
        // The file is removed when the JVM exits, so it must be consumed before then.
        file.deleteOnExit();

        outputStream = new FileOutputStream(file);

        // Any value other than HTML or RTF produces a PDF writer, while the file name keeps the
        // given extension.
        if (getFileType().equals(FWIAbstractDocumentList.HTML)) {
            writer = HtmlPTableWriter.getInstance(document, outputStream);
        } else if (getFileType().equals(FWIAbstractDocumentList.RTF)) {
            writer = RtfPTableWriter.getInstance(document, outputStream);
        } else { // PDF par défaut
            writer = PdfWriter.getInstance(document, outputStream);
        }
    }

    /**
     * Appelé après l'impression de document.
     */
    @Override
    public void _executeCleanUp() {

        // Prepares the object for another run. file and writer keep their values from the last
        // run.
        document = new Document();
        dataTable = new FWIDocumentTable();
        newRow = null;
        outputStream = null;
    }

    /**
     * Traite le document.
     * 
     * @return <i>true</i> si l'impression faite sans erreur
     */
    @Override
    public final boolean _executeProcess() {

        try {

            _createDocumentInfo();
            // Reset before _beforeExecuteReport so the empty-list check in _closeOutputFile
            // reflects only what this run adds.
            hasData = false;
            _beforeExecuteReport();

            // These early returns happen before the output file exists. The returns after
            // buildReport and after closing leave the file closed or not registered.
            if (isAborted()) {
                return false;
            }

            if (isOnError()) {
                return false;
            }

            setState(getSession().getLabel("FW_STATE_CREATING_REPORT"));
            initializeReport();
            // Order matters here. initializeReport replaces the document, the writer is then bound
            // to that new instance, and the page event is set before buildReport opens it. Binding
            // the writer before initializeReport would leave the opened document without a writer.
            _createOutputFile();
            addDocumentEvent();
            buildReport();

            if (isAborted()) {
                return false;
            }

            setState(getSession().getLabel("FW_STATE_CREATING_PDF"));
            _closeOutputFile();

            if (isAborted()) {
                return false;
            }

            // The file is registered only when the memory log holds no error. Otherwise it is
            // still written but not attached.
            if (!getMemoryLog().hasErrors()) {
                registerAttachedDocument(getDocumentInfo(), getFile().getAbsolutePath());
            }
        } catch (final Exception e) {
            // Exceptions are not rethrown. They are logged with code 401004, and the result is
            // read from isOnError() below.
            this.getMemoryLog().logMessage(e.toString(), "401004", this.getClass().getName());
        } finally {
            // documentInfo is cleared in every case, so getDocumentInfo() returns null once the
            // process has run.
            documentInfo = null;
        }
        return !isOnError();
    }

    /**
     * Configure la grille de données. Le formatage des données est effectué dans cette méthode.
     */
    protected final void _formatDataTable() {

        dataTable.setDefaultCellFont(getFontCell());
        dataTable.hideGrid();

    }

    /**
     * récupère le nom de la compagnie.
     * 
     * @return le nom de la compagnie
     */
    protected final String _getCompanyName() {

        // Never returns null, so the value can be printed or concatenated directly.
        return (companyName == null) ? "" : companyName;
    }

    /**
     * Récupère la table docuement.
     */
    protected final PdfPTable _getDataTable() {

        try {
            // Returns null when the table cannot be obtained, which makes _hasDataTable() false.
            return dataTable._getTable();
        } catch (final FWIException e) {
            JadeLogger.warn(this, e);
        }

        return null;
    }

    /**
     * Récupère le nombre de colonne de la grille de données.
     */
    protected final int _getDataTableColumnCount() {

        return _getDataTableModel().getColumnCount();
    }

    /**
     * Récupère le modèle de la table (pour gérer les tailles des colonnes, ...)
     * 
     * @return la table du modèles
     */
    protected final FWIDynamicTableModel _getDataTableModel() {

        return dataTable._getModel();
    }

    /**
     * Récupère le nombre l'enregistrement de la grille de données.
     */
    protected final int _getDataTableRowCount() {

        return _getDataTableModel().getRowCount();
    }

    /**
     * Récupère le titre du document
     * 
     * @return le titre du document
     */
    protected final String _getDocumentTitle() {

        // Never returns null; a missing title gives an empty string.
        return (documentTitle == null) ? "" : documentTitle;
    }

    /**
     * garde le nombre maximum pour les tailles des colonnes
     * 
     * @return la taille maximale de police des colonnes
     */
    protected final int _getMaxColFontSize() {

        return maxColFontSize;
    }

    /**
     * récupère le nombre de lignes dans le détail du corps du document.
     * 
     * @return le nombre de lignes
     */
    protected final int _getNbDetailRows() {

        return nbDetailRows;
    }

    /**
     * récupère le nombre de lignes dans le corps du document.
     * 
     * @return le nombre de lignes
     */
    protected final int _getNbRows() {

        return nbRows;
    }

    /**
     * récupère le chemin pour le fichier de sortie.
     * 
     * @return le chemint du fichier
     */
    protected final String _getPath() {

        return path;
    }

    /**
     * récupère le document.
     * 
     * @return le document
     */
    protected final Document _getReport() {

        return document;
    }

    /**
     * récupère le lien Url pour le fichier de sortie.
     * 
     * @return le lien vers le fichier
     */
    protected final String _getUrl() {

        return url;
    }

    /**
     * Vérifie si le document dispose d'une grille de données. Utilisée pour traiter des document générés sans utiliser
     * la grille de données par défaut
     * 
     * @return <i>true</i> si la grille de données existe. Sinon retourne false
     */
    protected boolean _hasDataTable() {

        return _getDataTable() != null;
    }

    /**
     * Indique si le document à une page d'entête.
     * 
     * @return <i>true</i> si le document à une page d'entête
     */
    protected final boolean _hasHeaderPage() {

        return headerPage;
    }

    /**
     * Cache les délimiteurs des colonnes de de la grille justification de celles-cis
     */
    protected final void _hideGrid() {

        _getDataTableModel().setShowGrid(false);
    }

    /**
     * Cache la couleur afin d'avoir un fond blanc
     */
    protected final void _hideRowBackground() {

        _getDataTableModel().setRowBackground(false);

    }

    /**
     * Charge les propriétés de l'application spécifiée: <br>
     * - Application property : $workPath : le répertoire d'écriture<br>
     * - Application property : $urlWorkPath : le texte à inscrire dans le writeCell pour permettre de visualiser le
     * document.<br>
     * 
     * @param appId
     */
    protected final void _loadProperties(final String appId) throws Exception {

        try {
            // workPath must be readable. A lookup failure aborts with a message naming the
            // application.
            path = ((BApplication) BrisarenServer.getCurrentSystem().getApplication(appId))
                    .getProperty("workPath");
        } catch (final Exception e) {
            throw new Exception("ERROR initializing Document: 'workPath' property not found for application '" + appId
                    + "'");
        }

        // A blank workPath falls back to the Jade home directory followed by "work". The two are
        // joined as is, so any separator must come from the home directory value.
        if (JadeStringUtil.isBlank(path)) {
            path = Jade.getInstance().getHomeDir() + "work";
        }
        try {
            // urlWorkPath must be readable as well. It is used as the prefix in getUrlFileName().
            url = ((BApplication) BrisarenServer.getCurrentSystem().getApplication(appId))
                    .getProperty("urlWorkPath");
        } catch (final Exception e) {
            throw new Exception("ERROR initializing Document: 'urlWorkPath' property not found for application '" + appId
                    + "'");
        }

        // Each margin falls back to its default when the property is missing or not a valid float.
        try {
            String strMarginTop = ((BApplication) BrisarenServer.getCurrentSystem().getApplication(
                    appId)).getProperty("marginTop", "20.0");
            marginTop = Float.parseFloat(strMarginTop);
        } catch (final Exception e) {
            marginTop = FWIAbstractDocumentList.DEFAULT_MARGIN_TOP;
        }

        try {
            String strMarginLeft = ((BApplication) BrisarenServer.getCurrentSystem().getApplication(
                    appId)).getProperty("marginLeft", "20.0");
            marginLeft = Float.parseFloat(strMarginLeft);
        } catch (final Exception e) {
            marginLeft = FWIAbstractDocumentList.DEFAULT_MARGIN_LEFT;
        }

        try {
            String strMarginBottom = ((BApplication) BrisarenServer.getCurrentSystem().getApplication(
                    appId)).getProperty("marginBottom", "30.0");
            marginBottom = Float.parseFloat(strMarginBottom);
        } catch (final Exception e) {
            marginBottom = FWIAbstractDocumentList.DEFAULT_MARGIN_BOTTOM;
        }

        try {
            String strMarginRight = ((BApplication) BrisarenServer.getCurrentSystem().getApplication(
                    appId)).getProperty("marginRight", "20.0");
            marginRight = Float.parseFloat(strMarginRight);
        } catch (final Exception e) {
            marginRight = FWIAbstractDocumentList.DEFAULT_MARGIN_RIGHT;
        }

        // colorRow is a grey level used for all three RGB channels. java.awt.Color rejects values
        // outside 0 to 255, and that error only surfaces when the background is applied. For
        // example, 245 gives Color(245, 245, 245).
        try {
            String strColorLastRow = ((BApplication) BrisarenServer.getCurrentSystem()
                    .getApplication(appId)).getProperty("colorRow", "245");
            colorLastRow = Integer.parseInt(strColorLastRow);
        } catch (final Exception e) {
            colorLastRow = FWIAbstractDocumentList.DEFAULT_COLOR_LASTROW;
        }

        // These margins apply to the current document only. initializeReport later creates a new
        // document whose top and bottom margins come from the page event's header and footer
        // heights, so marginTop and marginBottom are not read again.
        document.setMargins(marginLeft, marginRight, marginTop, marginBottom);
    }

    /**
     * défini le nom de la compagnie.
     * 
     * @param newCompanyName
     *            le nom de la compagnie
     */
    protected final void _setCompanyName(final String newCompanyName) {

        companyName = newCompanyName;
    }

    /**
     * Permet de définir l'alignement d'une colonne de la grille de données.
     * 
     * @param col
     *            le n° de la colonne
     * @param alignment
     *            le type d'alignement
     */
    protected final void _setDataTableColumnAlignment(final int col, final int alignment) {

        ((FWITableColumn) _getDataTableModel().getColumns().get(col)).setAlignementHorizontal(alignment);
    }

    /**
     * Permet de définir le format d'une colonne de la grille de données, en utilisant le format par défaut.
     * 
     * @param col
     *            le n° de la colonne
     */
    protected final void _setDataTableColumnFormat(final int col) {

        // The default format is centred alignment.
        _setDataTableColumnAlignment(col, FWIAbstractDocumentList.CENTER);
    }

    /**
     * Permet de définir la largeur d'une colonne.
     * 
     * @param col
     *            le n° de la colonne
     * @param width
     *            la largeur de la colonne
     */
    protected final void _setDataTableColumnWidth(final int col, final int width) {

        ((FWITableColumn) _getDataTableModel().getColumns().get(col)).setWidth(width);
    }

    /**
     * Initialise le modèle de la grille de données.<br>
     * Supprime tout les anciennes définitions de la grille ainsi que les cellules.
     * 
     * @exception FWIException
     *                Erreur génrérique lié à la librairie de création de document PDF
     */
    protected final void _setDataTableModel() throws FWIException {

        dataTable._getModel()._clearTable();
    }

    /**
     * défini le titre du document.
     * 
     * @param newDocumentTitle
     *            le nom du titre
     */
    protected final void _setDocumentTitle(final String newDocumentTitle) {

        documentTitle = newDocumentTitle;
    }

    /**
     * définit le nom du document.
     * 
     * @param newFilenameRoot
     *            le nom du document
     */
    protected final void _setFilenameRoot(final String newFilenameRoot) {

        filenameRoot = newFilenameRoot;
    }

    /**
     * définit la couleur de la ligne du paramètre de l'application
     * 
     * @deprecated utilisez _setNextRowWithBackground si vous utilisez _addGroupRow
     */
    @Deprecated
    protected final void _setLastRowWithBackground() {
        _getDataTableModel().setColorBackGround(
                new Color(this.colorLastRow, this.colorLastRow, this.colorLastRow));
    }

    /**
     * Définit la couleur de fond de la prochaine ligne selon le paramètre de l'application.
     * 
     */
    protected final void _setNextRowWithBackground() {

        // Uses the same grey as _setLastRowWithBackground.
        _getDataTableModel().setColorBackGround(
                new Color(this.colorLastRow, this.colorLastRow, this.colorLastRow));

    }

    /**
     * définit l'orientation du document par <i>portrait</i>.
     */
    protected final void _setOrientationPortrait() {

        pageOrientationLandscape = false;
    }

    /**
     * Enregistre l'objet événement pour l'affichage des entètes et des pieds de pages, uniquement pour un document
     * PDF.
     */
    private void addDocumentEvent() {

        // Only a PdfWriter accepts page events, so header and footer lines appear in PDF output
        // only. The test is an exact match on the extension string.
        if (fileType.equals(FWIAbstractDocumentList.PDF)) {

            ((PdfWriter) writer).setPageEvent(pdfEvent);
        }
    }

    /**
     * R&eacute;alise les r&eacute;glages des marges entre le d&eacute;but de la page et les cellules.
     * Ces marges sont n&eacute;cessaire pour la cr&eacute;ation du rectangle d&acute;ent&ecirc;te.
     */
    private void adjustReportMargins() {

        // Called after the header and footer lines are bound so their heights are known. The page
        // width is recomputed from the new margins. For landscape A4 with 20 point sides it is 842
        // - 20 - 20 = 802.
        _getReport().setMargins(getMarginLeft(), getMarginRight(), getMarginTop(), getMarginBottom());
        _getDataTableModel().setPageWidth(_getReport().right() - _getReport().left());
    }

    /**
     * @deprecated utilisez bindReportFooter si vous le pied h'est pas spécifié
     * @throws Exception
     *             Erreur générique
     */
    @Deprecated
    protected void bindHeaderPageFooter() throws Exception {
        // rien a faire...
    }

    /**
     * Prépare la page d'entête.
     * 
     * @throws Exception
     *             Erreur générique
     */
    protected void bindHeaderPageHeader() throws Exception {

        _addHeaderLine(getFontCompanyName(), _getCompanyName(), null, null, getFontDate(),
                JACalendar.format(JACalendar.today()));
    }

    /**
     * @deprecated utilisez bindReportFooter si vous le pied h'est pas spécifié
     * @throws Exception
     *             Erreur générique
     */
    @Deprecated
    protected void bindPageFooter() throws Exception {
        // rien a faire...
    }

    /**
     * Prépare le haut de page.
     * 
     * @throws Exception
     *             Erreur générique
     */
    protected void bindPageHeader() throws Exception {

        _addHeaderLine(getFontCompanyName(), _getCompanyName(), null, null, getFontDate(),
                JACalendar.format(JACalendar.today()));
        _addHeaderLine(null, null, getFontDocumentTitle(), _getDocumentTitle(), null, null);
    }

    /**
     * Prepare the report footer if any. Appel&eacute;e lors de l'it&eacute;ration de Document.
     * 
     * @throws Exception
     *             Erreur g&eacute;n&eacute;rique
     */
    protected void bindReportFooter() throws Exception {
        // rien a faire...
    }

    /**
     * Prepare the report header if any. Appel&eacute;e lors de l'it&eacute;ration de Document.
     * 
     * @throws Exception
     *             Erreur g&eacute;n&eacute;rique
     */
    protected void bindReportHeader() throws Exception {
        // rien a faire...
    }

    /**
     * Prépare un header spécifique si le document a une page d'entête.
     * 
     * @exception Exception
     *                Erreur générique
     * 
     * @see brisaren.framework.printing.itext.dynamique.FWIAbstractDocumentList#_hasHeaderPage()
     */
    protected void bindReportHeaderPage() throws Exception {
        // rien a faire...
    }

    /**
     * ajoute l'entête de page, le pied de page et la grille de données.
     * 
     * @exception Exception
     *                Erreur générique
     */
    private void buildReport() throws Exception {

        bindReportHeaderPage();

        // With a header page, the document is opened while only the header page lines are bound.
        // The body then starts on a new page after the margins are adjusted.
        if (_hasHeaderPage()) {
            bindHeaderPageHeader();
            bindHeaderPageFooter();
            _getReport().open();
        }

        bindPageHeader();
        bindReportHeader();
        bindReportFooter();
        adjustReportMargins();

        if (_hasHeaderPage()) {
            _getReport().newPage();
        } else {
            // Without a header page, the document is opened only once the margins are final, so
            // the first page already uses them.
            _getReport().open();
        }

        // _bindDataTable runs before _formatDataTable, so the table format is applied after the
        // subclass has defined its columns.
        if (_hasDataTable()) {
            _bindDataTable();
            _formatDataTable();
        }
    }

    /**
     * Récupère les informations descriptive du document.
     * 
     * @return les descriptions
     */
    public final JadePublishDocumentInfo getDocumentInfo() {
        return documentInfo;
    }

    /**
     * @see brisaren.globall.db.BProcess#getEMailObject()
     */
    @Override
    protected String getEMailObject() {
        // The subject embeds the document title, which is empty when none is set.
        if (isOnError()) {
            StringBuffer buffer = new StringBuffer("L'impression du document '");

            buffer.append(this._getDocumentTitle());
            buffer.append("' s'est terminée en erreur");

            return buffer.toString();
        } else {
            StringBuffer buffer = new StringBuffer("L'impression du document '");

            buffer.append(this._getDocumentTitle());
            buffer.append("' s'est terminée avec succès");

            return buffer.toString();
        }
    }

    /**
     * récupère le fichier.
     * 
     * @return le fichier
     */
    private File getFile() {

        return file;
    }

    /**
     * récupère le path du fichier.
     * 
     * @return le path du fichier (valeur de la propriété "workPath", définit dans le fichier .properties du projet)
     */
    public final String getFileName() {
        // file is set only by _createOutputFile.
        return file.getPath();
    }

    /**
     * récupère le type (extension) du fichier à générer.
     * 
     * @return le type du fichier
     */
    public final String getFileType() {
        return fileType;
    }

    /**
     * récupère la police de caractère pour le contenu des cellules
     * 
     * @return la police de caractère
     */
    protected Font getFontCell() {

        // Each font getter returns a new instance, so a caller may change it without affecting
        // later calls. Sizes are in points.
        return new Font(defaultFontName, 7, Font.NORMAL);
    }

    /**
     * récupère la police de caractère pour le contenu des colonnes
     * 
     * @return la police de caractère
     */
    protected Font getFontColumn() {

        return new Font(defaultFontName, 8, Font.BOLD);
    }

    /**
     * récupère la police de caractère pour le nom de la compagnie
     * 
     * @return la police de caractère
     */
    protected Font getFontCompanyName() {

        return new Font(defaultFontName, 10, Font.BOLD);
    }

    /**
     * récupère la police de caractère pour la date
     * 
     * @return la police de caractère
     */
    protected Font getFontDate() {

        return new Font(defaultFontName, 10, Font.NORMAL);
    }

    /**
     * Fonte pour la référence du document
     * 
     * @return la police de caractère
     */
    protected Font getFontDocumentReference() {

        return new Font(defaultFontName, 8, Font.ITALIC);
    }

    /**
     * récupère la police de caractère pour le titre du document
     * 
     * @return la police de caractère
     */
    protected Font getFontDocumentTitle() {

        return new Font(defaultFontName, 14, Font.BOLD | Font.UNDERLINE);
    }

    /**
     * récupère la police de caractère pour la mise en page
     * 
     * @return la police de caractère
     */
    protected Font getFontGroup() {

        return new Font(defaultFontName, 8, Font.BOLD);
    }

    /**
     * récupère la police de caractère pour la mise en page de la page d'entête
     * 
     * @return la police de caractère
     */
    protected Font getFontHeaderPage() {

        return new Font(defaultFontName, 12, Font.NORMAL);
    }

    /**
     * récupère la police de caractère pour le titre de la page d'entête
     * 
     * @return la police de caractère
     */
    protected Font getFontHeaderPageTitle() {

        return new Font(defaultFontName, 18, Font.BOLD | Font.UNDERLINE);
    }

    /**
     * récupère la police de caractère pour la mise en page
     * 
     * @return la police de caractère
     */
    protected Font getFontNormal() {

        return new Font(defaultFontName, 10, Font.NORMAL);
    }

    /**
     * récupère la police de caractère pour les numéro de page
     * 
     * @return la police de caractère
     */
    protected Font getFontPageNumber() {

        return new Font(defaultFontName, 10, Font.NORMAL);
    }

    /**
     * récupère la hauteur totale du pied de page
     * 
     * @return la valeur de la marge du pied (pied = leftFooter + centerFooter + rightFooter)
     */
    private float getMarginBottom() {
        // Derived from the footer lines registered on the page event, so the value changes as
        // footer lines are added.
        return pdfEvent.getFooterHeight(document);
    }

    /**
     * récupère la marge du corps du document
     * 
     * @return la valeur de la marge de gauche
     */
    private float getMarginLeft() {
        return marginLeft;
    }

    /**
     * récupère la marge de droite du corps du document
     * 
     * @return la valeur de la marge de droite
     */
    private float getMarginRight() {
        return marginRight;
    }

    /**
     * récupère la hauteur totale de l'entête
     * 
     * @return la valeur de la marge d'entête (entête = leftHeader + centerHeader + rightHeader)
     */
    private float getMarginTop() {
        // Derived from the header lines registered on the page event, so the value changes as
        // header lines are added.
        return pdfEvent.getHeaderHeight(document);
    }

    /**
     * récupère l'url du fichier.
     * 
     * @return le path du fichier (valeur de la propriété "urlWorkPath", définit dans le fichier .properties du projet)
     */
    public final String getUrlFileName() {
        // Only the file name is appended to the URL prefix, not the directory. A null URL yields
        // the bare name.
        return ((_getUrl() == null) ? "" : _getUrl()) + getFile().getName();
    }

    /**
     * Initialise le document. C'est ici qu'il faut, le cas échéant, spécifier la taille de la page, et les marges entre
     * es cellules (report.setMargins)
     */
    private void initializeReport() {

        // The counters and the header page flag restart from zero on every run.
        maxColFontSize = 0;
        nbDetailRows = 0;
        nbRows = 0;
        headerPage = false;

        // The orientation flag is read here, so _setOrientationPortrait must be called before
        // _executeProcess. A4 rotated is 842 by 595 points; upright it is 595 by 842.
        if (pageOrientationLandscape) {
            pageSize = new Rectangle(PageSize.A4.rotate());
        } else {
            pageSize = new Rectangle(PageSize.A4);
        }

        // The top and bottom margins are the current header and footer heights from the page
        // event, not the loaded properties.
        document = new Document(pageSize, getMarginLeft(), getMarginRight(), getMarginTop(), getMarginBottom());
    }

    /**
     * Ajoute une page au document.
     * 
     * <ul>
     * <li>C'est ici que les grilles de données (méthode _getDataTable()) sont placées sur la page.</li>
     * </ul>
     * 
     * @exception DocumentException
     *                A document exception is thrown when a document is in the wrong state for the display. Errors mean
     *                that a certain method doesn't find the state that it expects. Example: Trying to open a document
     *                that was already opened. Trying to add something to a document that wasn't opened yet. Trying to
     *                start a new chapter in a table.
     * @exception FWIException
     *                Erreur jetée lié à la librairie de création de document PDF
     */
    final void pushTable() throws DocumentException, FWIException {

        // Writes the current table to the document, then calls deleteBodyRows so the same table object
        // keeps collecting rows for the next page.
        if ((dataTable != null) && (dataTable._getTable() != null)) {
            _getReport().add(dataTable._getTable());
            dataTable._getTable().deleteBodyRows();
        }

        // A new page is started even when there is no table to write.
        _getReport().newPage();
    }

    /**
     * Définie le type de fichier à générer pour le document. Les extensions permises sont PDF, RTF et HTML
     * 
     * @see brisaren.framework.printing.itext.dynamique.FWIAbstractDocumentList#PDF
     * @see brisaren.framework.printing.itext.dynamique.FWIAbstractDocumentList#RTF
     * @see brisaren.framework.printing.itext.dynamique.FWIAbstractDocumentList#HTML
     */
    public final void setFileType(final String newFileType) {
        fileType = newFileType;
    }
}
