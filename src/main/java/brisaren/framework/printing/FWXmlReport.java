/*
 * Builds an XML description of a Word report in memory and produces the VBScript that replays it
 * into a copy of a Word model document. Each add or set call appends one tab-indented element line
 * to the shared content buffer. getXML wraps that buffer in an XML declaration and a data root,
 * and writeXML writes the result to the file given to setFile. getScriptFunction returns script
 * that opens the copied .doc, loads the XML and handles each data child in turn: bookmarks,
 * tables, text, alignment, newlines and inserts, then mail merge, the GED macro, protection and
 * printing. getStartPreview writes the XML, copies the model and returns the page script that
 * starts Word, so setFile and every add call must come before it.
 */
package brisaren.framework.printing;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.JadeCodingUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Calls on one instance share the content buffer, the open writer and the target file. Nothing in
 * this class clears content, so each writeXML call writes everything added so far.
 */
public final class FWXmlReport implements FWReportWrapper {

    /**
     * The script's alignment branch compares the type attribute against exactly these three
     * strings and sets paragraph alignment 3, 0 or 2 respectively. Any other value leaves the
     * alignment unchanged.
     */
    public static final String ALIGNMENT_JUSTIFY = "justify";
    public static final String ALIGNMENT_LEFT = "left";
    public static final String ALIGNMENT_RIGHT = "right";

    /**
     * The border values are passed as the type argument of setTableBorder. The script uses that
     * text as the index into Selection.Borders for the selected cells.
     */
    public static final String BORDER_BOTTOM = "-3";
    public static final String BORDER_LEFT = "-2";
    public static final String BORDER_RIGHT = "-4";

    public static final String BORDER_TOP = "-1";

    /**
     * Method to create clone for model file before changing
     *
     * @param file
     * @param copy
     * @throws Exception
     */
    private static void copy(String file, String copy) throws Exception {
        // The source is the model document and the destination is the work copy. FileOutputStream
        // truncates or creates the destination, so any earlier copy with the same name is
        // replaced.
        File inputFile = new File(file);
        File outputFile = new File(copy);
        FileInputStream in = null;
        FileOutputStream out = null;

        try {
            in = new FileInputStream(inputFile);
            out = new FileOutputStream(outputFile);

            int c;
            // read returns -1 only at end of stream. Each byte is written unchanged, so the copy
            // is byte-identical to the model.
            while ((c = in.read()) != -1) {
                out.write(c);
            }
            // Only reached when every byte was copied. It registers the work copy for deletion
            // when the JVM exits normally, so copies do not pile up across runs.
            outputFile.deleteOnExit();
        } finally {
            // Each stream is closed in its own try, so a failure closing the input still lets the
            // output close. Close errors go to JadeCodingUtil.catchException, so only open, read
            // or write failures reach the caller.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    JadeCodingUtil.catchException(FWXmlReport.class, "copy", e);
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    JadeCodingUtil.catchException(FWXmlReport.class, "copy", e);
                }
            }
        }
    }

    /**
     * Holds the body of the data root, one element per line, in the order the add and set calls
     * were made. That order is the order the script applies them to the Word document.
     */
    private StringBuffer content = new StringBuffer();
    /**
     * Supplies every path and name used here: the model name, work paths, file name and
     * follow-docs settings.
     */
    private FWDocument document = null;
    /**
     * getXML writes startTag and endTag around content. The script and the GED macro select under
     * /data, so the root name must stay in step with those queries.
     */
    private String endTag = "</data>";
    /**
     * Target of writeXML. It stays null until setFile is called.
     */
    private File file = null;
    /**
     * Non-null only while a writer is open. writeXML checks it to decide whether it must open and
     * close the stream itself.
     */
    private PrintWriter out = null;
    private String startTag = "<data>";

    /**
     * The declared encoding matches the ISO-8859-1 writer built in openXML. If one changes without
     * the other, the XML parser misreads non-ASCII characters.
     */
    private String xmlTag = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>";

    /**
     * Constructor
     *
     * @param parent
     */
    public FWXmlReport(Object parent) {
        // The parent is cast without a check, so any parent that is not an FWDocument throws
        // ClassCastException here.
        document = (FWDocument) parent;
    }

    /**
     * The value is put into the attribute as given, without escaping. It should be one of the
     * ALIGNMENT constants, because those are the only values the script acts on.
     */
    public void addAlignment(String align) {
        addContent("<alignment type=\"" + align + "\"/>");
    }

    /**
     * @param newContent
     */
    private void addContent(String newContent) {
        // Every element line gets a leading tab and a trailing newline. The tab is only
        // indentation. Nested lines add their own tabs on top of it.
        content.append("\t" + newContent + "\n");
    }

    /**
     * @param table
     * @throws Exception
     */
    private void addContent(Vector table) throws Exception {
        // Enum des lignes
        Enumeration rowEnum = table.elements();
        // Each element of table must be a Vector of String cells; anything else fails the cast
        // with ClassCastException. For example, [["a","b<c"]] gives a tr line, a td holding a, a
        // td holding b&lt;c, and a closing tr line. An empty table adds nothing, and an empty row
        // adds only the tr pair.
        while (rowEnum.hasMoreElements()) {
            addContent("\t<tr>");
            Vector rowVect = (Vector) rowEnum.nextElement();
            // Enum des cellules
            Enumeration colEnum = rowVect.elements();
            while (colEnum.hasMoreElements()) {
                // Cells are escaped by transformeAll, so a null cell throws NullPointerException
                // there, and no further cells are added.
                addContent("\t\t<td>" + transformeAll((String) colEnum.nextElement()) + "</td>");
            }
            addContent("\t</tr>");
        }
    }

    /**
     * @param table
     * @throws Exception
     */
    private void addContentAsCDATA(Vector table) throws Exception {
        // Enum des lignes
        Enumeration rowEnum = table.elements();
        // Same row and cell walk as addContent(Vector), but each cell is wrapped in a CDATA
        // section for the fusion element.
        while (rowEnum.hasMoreElements()) {
            addContent("\t<tr>");
            Vector rowVect = (Vector) rowEnum.nextElement();
            // Enum des cellules
            Enumeration colEnum = rowVect.elements();
            while (colEnum.hasMoreElements()) {
                // Cells are escaped even inside CDATA, so the parser hands the script "&lt;"
                // rather than "<". The fusion file built from them is an HTML-style table, where
                // the entities are what it needs. Because '>' is escaped, a "]]>" in a cell
                // becomes "]]&gt;" and cannot end the CDATA section early.
                addContent("\t\t<td><![CDATA[" + transformeAll((String) colEnum.nextElement()) + "]]></td>");
            }
            addContent("\t</tr>");
        }
    }

    /**
     * Used for inserted file lines, so each line keeps its own leading whitespace and gains no
     * extra tab.
     */
    private void addContentNoTab(String newContent) {
        content.append(newContent + "\n");
    }

    @Override
    public void addFusion(Vector table) throws Exception {
        // The script reads the fusion data with selectSingleNode, so if this is called more than
        // once only the first fusion element feeds the mail merge. Each row becomes a data-source
        // record.
        addContent("<fusion>");
        // si fusion envoyé en XML, on ajoute les <tr> <td> en CDATA
        addContentAsCDATA(table);
        addContent("</fusion>");
    }

    /**
     * @param ged
     */
    @Override
    public void addGed(FWGed ged) {
        // A null ged adds nothing. The script then finds no /data/ged element and skips adding the
        // macro.
        if (ged != null) {
            addContent("<ged>");
            // Added without escaping. The macros below read /data/ged/table with type and
            // application attributes and tr rows whose td cells carry a name attribute, so these
            // tags must provide that structure.
            addContent(ged.toXmlTags());

            // The macro element's text holds two VBA subs. The script adds them as a module, binds
            // doGed to a key, and runs doGedBatch when the printandcloseGed element is present.
            addContent("<macro>");

            addContent("            Sub doGed()");
            addContent("            On Error GoTo err");
            addContent("            Selection.HomeKey unit:=wdStory");
            addContent("            Dim gedObj");
            addContent("            multiSection = 1");
            addContent("            Set xmlDoc = CreateObject(\"Microsoft.xmldom\")");
            addContent("            xmlDoc.async = False");
            // The same XML path the script loads, fixed here when the XML is generated. The macro
            // therefore re-reads the file written by writeXML when it runs inside Word.
            addContent("\t\t\txmlDoc.Load (\"" + getVbPath() + document.getFileNameOnly() + ".xml\")");
            addContent("                    ");
            addContent("            Dim trNodes");
            addContent("            Dim tdNodes");
            addContent("            Dim tdNode");
            addContent("                ");
            addContent("            Set trNodes = xmlDoc.selectNodes(\"/data/ged/table/tr\")");
            // With more than one section the loop runs Sections.Count minus 1 times and trims the
            // last line of each pasted section. For example, 3 sections give i from 1 to 2, while
            // a single section gives one pass with no trimming.
            addContent("            If (ActiveDocument.Sections.Count = 1) Then");
            addContent("                    multiSection = 0");
            addContent("            End If");
            addContent("                ");
            addContent("            docType = xmlDoc.selectSingleNode(\"/data/ged/table/@type\").Text");
            addContent("            app = xmlDoc.selectSingleNode(\"/data/ged/table/@application\").Text");
            addContent("                ");
            addContent("            Application.Browser.Target = wdBrowseSection");
            addContent("            gedMsg = \"Insertion dans la GED Termin\u00e9e\"");
            // Row i-1 of the GED table is used for section i, so the table needs one tr per
            // processed section, in section order.
            addContent("            For i = 1 To ((ActiveDocument.Sections.Count) - multiSection)");
            addContent("                ' genere un fichier TIF pour la section");
            addContent("                ActiveDocument.Bookmarks(\"\\section\").Range.Copy");
            addContent("                Documents.Add");
            addContent("                Selection.Paste");
            addContent("                If (multiSection = 1) Then");
            addContent("                  Selection.MoveUp unit:=wdLine, Count:=1, Extend:=wdExtend");
            addContent("                  Selection.Delete unit:=wdCharacter, Count:=1");
            addContent("                End If");
            addContent("                ");
            addContent("                'save");
            addContent("               ");
            // The active printer is saved, switched to the named driver for one print, then
            // restored, so the user's printer choice survives a successful pass.
            addContent("                MyPrinter = ActivePrinter");
            addContent("                ActivePrinter = \"ImageMaker Fax Print Driver\"");
            addContent("                With Options");
            addContent("                    .PrintHiddenText = True");
            addContent("                    .PrintDrawingObjects = True");
            addContent("                ");
            addContent("                End With");
            addContent("                ActiveDocument.PrintOut Background:=False, Copies:=1, PrintToFile:=False");
            addContent("                Options.PrintHiddenText = False");
            addContent("                ActivePrinter = MyPrinter");
            addContent("                ");
            addContent("                ");
            addContent("                ");
            addContent("                ' recupere les index ged dans le fichier xml");
            // Builds name=value@ pairs from the row's cells. For example, cells name=n with text 5
            // and name=d with text x give "n=5@d=x@".
            addContent("                strIndex = \"\"");
            addContent("                Set tdNodes = trNodes.Item(i - 1).selectNodes(\"td\")");
            addContent("                For Each tdNode In tdNodes");
            addContent("                    ");
            // The macro is stored as the text of the <macro> element, so every VBA "&" must be
            // written as "&amp;". The XML parser turns it back into "&" before the script adds the
            // code as a module.
            addContent("                    strIndex = strIndex &amp; tdNode.Attributes.getNamedItem(\"name\").Text _");
            addContent("                    &amp; \"=\" _");
            addContent("                    &amp; tdNode.Text _");
            addContent("                    &amp; \"@\"");
            addContent("                Next");
            addContent("                ");
            addContent("                ");
            addContent("                Set gedObj = CreateObject(\"gedosserver.SearchEngine\")");
            // The temp directory is read from the JVM building the XML and written into the macro
            // as a literal path.
            addContent("                gedObj.addDocument app, docType, \"" + System.getProperty("java.io.tmpdir")
                    + "/_temp.tif\", strIndex, True");
            addContent("                GoTo suite");
            // On any error the added document is closed without saving and a message listing
            // application, type and indexes is built. GoTo fin then leaves the loop, so later
            // sections are not processed.
            addContent("err:");
            addContent("                ActiveDocument.Close saveChanges:=wdDoNotSaveChanges");
            addContent("                gedMsg = \"Une erreur est survenu lors de l'insertion dans la GED : \" _");
            addContent("                &amp; Chr(13) &amp; Chr(13) _");
            addContent("                &amp; \"application : \" &amp; app &amp; Chr(13) _");
            addContent("                &amp; \"type : \" &amp; docType &amp; Chr(13) _");
            addContent("                &amp; \"indexes : \" &amp; strIndex");
            addContent("                ");
            addContent("    ");
            addContent("                GoTo fin");
            addContent("suite:");
            addContent("                ActiveDocument.Close saveChanges:=wdDoNotSaveChanges");
            addContent("                Application.Browser.Next");
            addContent("   ");
            addContent("            Next");
            addContent("fin:");
            addContent("            MsgBox gedMsg, , \"Ged\"");
            addContent("End Sub");
            addContent("");
            // Same per-section steps as doGed, but it starts with a blank message and shows a
            // message box only on the error path, so a batch run that succeeds shows nothing.
            addContent("Sub doGedBatch()");
            addContent("            On Error GoTo err");
            addContent("            Selection.HomeKey unit:=wdStory");
            addContent("            Dim gedObj");
            addContent("            multiSection = 1");
            addContent("            Set xmlDoc = CreateObject(\"Microsoft.xmldom\")");
            addContent("            xmlDoc.async = False");
            addContent("\t\t\txmlDoc.Load (\"" + getVbPath() + document.getFileNameOnly() + ".xml\")");
            addContent("                    ");
            addContent("            Dim trNodes");
            addContent("            Dim tdNodes");
            addContent("            Dim tdNode");
            addContent("                ");
            addContent("            Set trNodes = xmlDoc.selectNodes(\"/data/ged/table/tr\")");
            addContent("            If (ActiveDocument.Sections.Count = 1) Then");
            addContent("                    multiSection = 0");
            addContent("            End If");
            addContent("                ");
            addContent("            docType = xmlDoc.selectSingleNode(\"/data/ged/table/@type\").Text");
            addContent("            app = xmlDoc.selectSingleNode(\"/data/ged/table/@application\").Text");
            addContent("                ");
            addContent("            Application.Browser.Target = wdBrowseSection");
            addContent("            gedMsg = \" \"");
            addContent("            For i = 1 To ((ActiveDocument.Sections.Count) - multiSection)");
            addContent("                ' genere un fichier TIF pour la section");
            addContent("                ActiveDocument.Bookmarks(\"\\section\").Range.Copy");
            addContent("                Documents.Add");
            addContent("                Selection.Paste");
            addContent("                If (multiSection = 1) Then");
            addContent("                  Selection.MoveUp unit:=wdLine, Count:=1, Extend:=wdExtend");
            addContent("                  Selection.Delete unit:=wdCharacter, Count:=1");
            addContent("                End If");
            addContent("                ");
            addContent("                'save");
            addContent("               ");
            addContent("                MyPrinter = ActivePrinter");
            addContent("                ActivePrinter = \"ImageMaker Fax Print Driver\"");
            addContent("                With Options");
            addContent("                    .PrintHiddenText = True");
            addContent("                    .PrintDrawingObjects = True");
            addContent("                ");
            addContent("                End With");
            addContent("                ActiveDocument.PrintOut Background:=False, Copies:=1, PrintToFile:=False");
            addContent("                Options.PrintHiddenText = False");
            addContent("                ActivePrinter = MyPrinter");
            addContent("                ");
            addContent("                ");
            addContent("                ");
            addContent("                ' recupere les index ged dans le fichier xml");
            addContent("                strIndex = \"\"");
            addContent("                Set tdNodes = trNodes.Item(i - 1).selectNodes(\"td\")");
            addContent("                For Each tdNode In tdNodes");
            addContent("                    ");
            addContent("                    strIndex = strIndex &amp; tdNode.Attributes.getNamedItem(\"name\").Text _");
            addContent("                    &amp; \"=\" _");
            addContent("                    &amp; tdNode.Text _");
            addContent("                    &amp; \"@\"");
            addContent("                Next");
            addContent("                ");
            addContent("                ");
            addContent("                Set gedObj = CreateObject(\"gedosserver.SearchEngine\")");
            addContent("                gedObj.addDocument app, docType, \"" + System.getProperty("java.io.tmpdir")
                    + "/_temp.tif\", strIndex, True");
            addContent("                GoTo suite");
            addContent("err:");
            addContent("                ActiveDocument.Close saveChanges:=wdDoNotSaveChanges");
            addContent("                gedMsg = \"Une erreur est survenu lors de l'insertion dans la GED : \" _");
            addContent("                &amp; Chr(13) &amp; Chr(13) _");
            addContent("                &amp; \"application : \" &amp; app &amp; Chr(13) _");
            addContent("                &amp; \"type : \" &amp; docType &amp; Chr(13) _");
            addContent("                &amp; \"indexes : \" &amp; strIndex");
            addContent("                ");
            addContent("    ");
            // In the batch variant the error is shown here, before jumping to fin, because fin has
            // no message box.
            addContent("            MsgBox gedMsg, , \"Ged\"");
            addContent("                GoTo fin");
            addContent("suite:");
            addContent("                ActiveDocument.Close saveChanges:=wdDoNotSaveChanges");
            addContent("                Application.Browser.Next");
            addContent("   ");
            addContent("            Next");
            addContent("fin:");
            addContent("End Sub");
            addContent("");
            addContent("</macro>");

            addContent("</ged>");
        }
    }

    /**
     * @param filename
     */
    public void addInsert(String filename) throws Exception {
        // Lines are read with FileReader, which uses the platform default charset. Each line is
        // escaped, for example "a & b" becomes "a &amp; b", and added without a tab. The script
        // later writes the element's text to a temporary .txt file and inserts it at the end of
        // the document.
        addContent("<insert>");
        BufferedReader in = null;
        try {
            in = new BufferedReader(new FileReader(filename));
            String line = null;

            // readLine drops line terminators, and addContentNoTab adds a single newline in their
            // place.
            while ((line = in.readLine()) != null) {
                addContentNoTab(transformeAll(line));
            }
        } finally {
            try {
                // Close failures are reported to JadeCodingUtil.catchException rather than thrown.
                // Read failures still propagate to the caller.
                in.close();
            } catch (Exception e) {
                JadeCodingUtil.catchException(this, "addInsert", e);
            }
        }
        addContent("</insert>");
    }

    @Override
    public void addNewline() {
        // The script moves to the end of the document and adds one paragraph for each newline
        // element.
        addContent("<newline/>");
    }

    public void addPrintAndClose() {
        // When present, the script prints, closes the document without saving and quits Word after
        // all other steps, including the follow-docs save.
        addContent("<printandclose/>");
    }

    public void addPrintAndCloseGed() {
        // The script runs doGedBatch before printing and quitting, so it only works if addGed also
        // added the macro.
        addContent("<printandcloseGed/>");
    }

    public void addProtection() {
        // When present, the script protects the document after the GED step, using type 1.
        addContent("<protected/>");
    }

    @Override
    public void addTable(Vector table) throws Exception {
        // The script adds a one-row table at the end of the document, with as many columns as the
        // first row's cells. mapTable then fills it cell by cell, moving right between cells.
        addContent("<table>");
        addContent(table);
        addContent("</table>");
    }

    @Override
    public String addText(String text) {
        addContent("<text>");
        // The text is escaped for the XML. The original, unescaped string is what the method
        // returns.
        addContent(transformeAll(text));
        addContent("</text>");
        return text;
    }

    public void closeXML() throws Exception {

        // out is reset to null in finally, so even if close fails, a later openXML or writeXML
        // builds a fresh writer.
        if (out != null) {
            try {
                out.close();
            } finally {
                out = null;
            }
        }
    }

    public StringBuffer getContent() {
        // Returns the live buffer, not a copy. Appends made through it appear in the next getXML.
        return content;
    }

    public String getFilenameJS(String ext) {
        // Joins the URL work path, the file name and an optional extension. For example, work path
        // W/, name rep1 and ext doc give W/rep1.doc, while a null or empty ext adds no dot. The
        // result then goes through JadeStringUtil.change with a backslash and a slash.
        StringBuffer finalName = new StringBuffer();
        finalName.append(document.getUrlWorkPath());
        finalName.append(document.getFileNameOnly());
        if ((ext != null) && !ext.equals("")) {
            finalName.append('.');
            finalName.append(ext);
        }
        return JadeStringUtil.change(finalName.toString(), "\\", "/");
    }

    @Override
    public int getReportType() {
        return 2;
    }

    @Override
    public String getScriptFunction() {
        StringBuffer cmd = new StringBuffer();
        // startWord opens the given file in a visible Word instance and calls AutoOpen on it. The
        // page script from getStartWordString(1) calls it with the work copy's path.
        cmd.append("  	sub startWord (file)\n");
        cmd.append("  		Dim WordApp\n");
        cmd.append("  		Set WordApp = CreateObject(\"Word.Application\")\n");
        cmd.append("  		WordApp.visible = true\n");
        cmd.append("  		WordApp.Documents.Open(file)\n");
        cmd.append("  	    call AutoOpen(WordApp)\n");
        cmd.append("  	end sub\n");
        cmd.append("\n");
        cmd.append("	Sub AutoOpen(WordApp)\n");
        cmd.append("\n");
        cmd.append("		with WordApp\n");
        // The stem is the document name up to its first dot. For example, rep1.doc gives rep1, so
        // the temporary file is rep1.txt in the JVM temp directory. A name like a.b.doc gives the
        // stem a.
        cmd.append("		Pos1 = InStr(1, .ActiveDocument.Name, \".\")\n");
        cmd.append("		nomFichierXml = Mid(.ActiveDocument.Name, 1, Pos1 - 1)\n");
        cmd.append("		nomFichierXml = .ActiveDocument.Path & \"/\" & nomFichierXml & \".xml\"\n");
        cmd.append("		nomFichierTxt = Mid(.ActiveDocument.Name, 1, Pos1 - 1)\n");
        cmd.append("		nomFichierTxt = \"" + System.getProperty("java.io.tmpdir") + "/\" & nomFichierTxt & \".txt\"\n");
        cmd.append("\n");
        cmd.append("\n");
        cmd.append("		Dim xmlDoc\n");
        cmd.append("		Dim nodes\n");
        cmd.append("		Dim attrName\n");
        cmd.append("		Dim attrType\n");
        cmd.append("		Dim oldDocument\n");
        cmd.append("\n");
        cmd.append("		Set xmlDoc = CreateObject(\"Microsoft.xmldom\")\n");
        cmd.append("		xmlDoc.async = False\n");
        // The XML is loaded from getVbPath plus the file name, a path fixed when this script is
        // generated.
        cmd.append("		xmlDoc.Load (\"" + getVbPath() + document.getFileNameOnly() + ".xml\")\n");
        cmd.append("		'-----------------------------------------------------------------\n");
        cmd.append("		' parse xml tags \n");
        cmd.append("		'-----------------------------------------------------------------\n");
        // The children of data are handled in document order, so the order of the Java add calls
        // sets the order of content in Word. Most branches append at the end of the document;
        // signet and tableborder work at bookmarks.
        cmd.append("		Set nodes = xmlDoc.selectNodes(\"/data/*\")\n");
        cmd.append("		Dim node\n");
        cmd.append("		For Each node In nodes\n");
        cmd.append("		\n");
        cmd.append("		    '-----------------------------------------------------------------\n");
        cmd.append("		    ' Signets\n");
        cmd.append("		    '-----------------------------------------------------------------\n");
        // If the bookmark exists and the signet has tr rows, the rows are typed into the table at
        // the bookmark. Otherwise the text is typed there, unless it equals the special marker
        // value, in which case the selection's font is hidden instead. A missing bookmark shows a
        // warning and processing continues.
        cmd.append("		    If node.NodeName = \"signet\" Then\n");
        cmd.append("		        Set attrName = node.Attributes.getNamedItem(\"name\")\n");
        cmd.append("		        If .ActiveDocument.Bookmarks.Exists(attrName.Text) Then\n");
        cmd.append("		            If node.selectNodes(\"tr\").Length > 0 Then\n");
        cmd.append("		                .Selection.GoTo -1 , , ,attrName.Text\n");
        cmd.append("		                Call mapTable(WordApp,node)\n");
        cmd.append("		             Else\n");
        cmd.append("		                '.ActiveDocument.FormFields(attrName.Text).Result = Trim(node.Text)\n");
        cmd.append("		                .Selection.GoTo -1 , , ,attrName.Text\n");
        cmd.append("		                if node.Text = \"BrisarenImpressionCacheeOui\" Then\n");
        cmd.append("		                	.Selection.Font.Hidden = True\n");
        cmd.append("		                Else\n");
        cmd.append("		                	.Selection.TypeText Trim(node.Text)\n");
        cmd.append("		            	End If\n");
        cmd.append("		            \n");
        cmd.append("		            End If\n");
        cmd.append("		        Else\n");
        cmd.append("		            MsgBox \"signet \" & attrName.Text & \" manquant dans le model word\", , \"Attention\"\n");
        cmd.append("		        End If\n");
        cmd.append("		    End If\n");
        cmd.append("        '-----------------------------------------------------------------\n");
        cmd.append("        ' tableborder\n");
        cmd.append("        '-----------------------------------------------------------------\n");
        // From the bookmark the cursor moves row times coltotal plus col cells. For example, row
        // 2, col 1 and coltotal 4 give 9 moves. It then extends the selection by nbrows minus 1
        // rows and nbcols minus 1 columns and applies the default border to Borders(type).
        cmd.append("        If node.NodeName = \"tableborder\" Then\n");
        cmd.append("            \n");
        cmd.append("            Set attrName = node.Attributes.getNamedItem(\"name\")\n");
        cmd.append("            Set mRow = node.Attributes.getNamedItem(\"row\")\n");
        cmd.append("            Set mCol = node.Attributes.getNamedItem(\"col\")\n");
        cmd.append("            Set mNbRow = node.Attributes.getNamedItem(\"nbrows\")\n");
        cmd.append("            Set mColTotal = node.Attributes.getNamedItem(\"coltotal\")\n");
        cmd.append("            Set mNbCol = node.Attributes.getNamedItem(\"nbcols\")\n");
        cmd.append("            Set mType = node.Attributes.getNamedItem(\"type\")\n");
        cmd.append("            mNbTabs = mRow.Text * mColTotal.Text + mCol.Text\n");
        cmd.append("            If .ActiveDocument.Bookmarks.Exists(attrName.Text) Then\n");
        cmd.append("                       .Selection.GoTo -1 , , ,attrName.Text\n");
        cmd.append("                       .Selection.MoveRight 12,mNbTabs\n");
        cmd.append("                       .Selection.SelectCell\n");
        cmd.append("                       .Selection.MoveDown 5, mNbRow.Text-1, 1\n");
        cmd.append("                       .Selection.MoveRight 1, mNbCol.Text-1, 1\n");
        cmd.append("                       .Selection.Borders(mType.Text).LineStyle = .Options.DefaultBorderLineStyle  \n");
        cmd.append("                       .Selection.Borders(mType.Text).LineWidth = .Options.DefaultBorderLineWidth  \n");
        cmd.append("                           \n");
        cmd.append("             Else\n");
        cmd.append("                        MsgBox \"signet \" & attrName.Text & \" manquant dans le model word\", , \"Attention\"\n");
        cmd.append("             End If\n");
        cmd.append("        End If\n");
        cmd.append("\n");
        cmd.append("		    '-----------------------------------------------------------------\n");
        cmd.append("		    ' table\n");
        cmd.append("		    '-----------------------------------------------------------------\n");
        // Each table element creates a new table at the end rather than reusing one, so
        // consecutive tables are appended one after another.
        cmd.append("		    If node.NodeName = \"table\" Then\n");
        cmd.append("		        .Selection.EndKey 6 'wdStory\n");
        cmd.append("		        .ActiveDocument.Tables.Add .Selection.Range,1,node.selectNodes(\"tr[0]/*\").Length ,1,0  'wdWord9TableBehavior,wdAutoFitFixed\n");
        cmd.append("		        Call mapTable(WordApp,node)\n");
        cmd.append("		    End If\n");
        cmd.append("		    '-----------------------------------------------------------------\n");
        cmd.append("		    ' Insert \n");
        cmd.append("		    '-----------------------------------------------------------------\n");
        // Inserts go through a temporary text file, written and deleted by insertFile.
        cmd.append("		    If node.NodeName = \"insert\" Then\n");
        cmd.append("		       \n");
        cmd.append("               Call insertFile(WordApp,nomFichierTxt,node)\n");
        cmd.append("		    \n");
        cmd.append("		    End If\n");
        cmd.append("		    '-----------------------------------------------------------------\n");
        cmd.append("		    ' text\n");
        cmd.append("		    '-----------------------------------------------------------------\n");
        // The text is trimmed, typed at the end of the document and followed by a new paragraph,
        // so each text element ends in a paragraph break.
        cmd.append("  			If node.NodeName = \"text\" Then\n");
        cmd.append("		        .Selection.EndKey 6 'wdStory\n");
        cmd.append("		        .Selection.TypeText Trim(node.Text)\n");
        cmd.append(" 		       .Selection.TypeParagraph\n");
        cmd.append("		    End If\n");
        cmd.append("		    '-----------------------------------------------------------------\n");
        cmd.append("		    ' Alignment\n");
        cmd.append("		    '-----------------------------------------------------------------\n");
        // Alignment applies to the current selection, which is usually the last paragraph written,
        // so it affects what comes next at the end of the document.
        cmd.append(" 		    If node.NodeName = \"alignment\" Then\n");
        cmd.append("  		    	Set attrName = node.Attributes.getNamedItem(\"type\")\n");
        cmd.append("   		      	If attrName.Text = \"justify\" Then\n");
        cmd.append("       		    	.Selection.ParagraphFormat.Alignment = 3\n");
        cmd.append("       		 	End If\n");
        cmd.append("       		 	If attrName.Text = \"left\" Then\n");
        cmd.append("            		.Selection.ParagraphFormat.Alignment = 0\n");
        cmd.append("       		  	End If\n");
        cmd.append("       			If attrName.Text = \"right\" Then\n");
        cmd.append("           			.Selection.ParagraphFormat.Alignment = 2\n");
        cmd.append("       			End If\n");
        cmd.append("\n");
        cmd.append("    		End If\n");
        cmd.append("    		'-----------------------------------------------------------------\n");
        cmd.append("    		' New line\n");
        cmd.append("    		'-----------------------------------------------------------------\n");
        cmd.append("\n");
        cmd.append("   			If node.NodeName = \"newline\" Then\n");
        cmd.append("        		.Selection.EndKey 6 'wdStory\n");
        cmd.append("        		.Selection.TypeParagraph\n");
        cmd.append("    		End If\n");
        cmd.append("		Next\n");
        cmd.append("\n");
        cmd.append("		'-----------------------------------------------------------------\n");
        cmd.append("		' fusion \n");
        cmd.append("		'-----------------------------------------------------------------\n");
        cmd.append("\n");
        // Only the first fusion element is used. Its rows are written to the temporary text file,
        // two paragraphs are added, and the file is opened as the mail-merge data source. After
        // the merge runs, the original document is closed without saving and the temporary file is
        // deleted.
        cmd.append("		If xmlDoc.selectNodes(\"/data/fusion\").Length > 0 Then\n");
        cmd.append("\n");
        cmd.append("			Set node = xmlDoc.selectSingleNode(\"/data/fusion\")\n");
        cmd.append("\n");
        cmd.append("		    Dim objFileSystem, objOutputFile\n");
        cmd.append("    		Dim strOutputFile\n");
        cmd.append("    		strOutputFile = nomFichierTxt\n");
        cmd.append("    		Set objFileSystem = CreateObject(\"Scripting.fileSystemObject\")\n");
        cmd.append("    		Set objOutputFile = objFileSystem.CreateTextFile(strOutputFile, True)\n");
        cmd.append("    		Call createFusionFile(WordApp,node, objOutputFile)\n");
        cmd.append("    		objOutputFile.Close\n");
        cmd.append("\n");
        // Two paragraphs are appended before the merge. The comment in the generated script ties
        // them to the GED step.
        cmd.append("    		' add 2 newline at the end of document (needed for ged)\n");
        cmd.append("     	    .Selection.EndKey 6 'wdStory\n");
        cmd.append("    		.Selection.TypeParagraph\n");
        cmd.append("    		.Selection.EndKey 6 'wdStory\n");
        cmd.append("    		.Selection.TypeParagraph\n");
        cmd.append("\n");
        cmd.append("    		' load data source\n");
        cmd.append("    		.ActiveDocument.MailMerge.MainDocumentType = 0\n");
        cmd.append("    		.ActiveDocument.MailMerge.OpenDataSource nomFichierTxt\n");
        cmd.append("    		.ActiveDocument.MailMerge.EditMainDocument\n");
        cmd.append("\n");
        // The merge result becomes the active document. The original is kept here so it can be
        // closed once the merge has run.
        cmd.append("    		Set oldDocument = .ActiveDocument\n");
        cmd.append("\n");
        cmd.append("    		' fusion\n");
        cmd.append("    		With .ActiveDocument.MailMerge\n");
        cmd.append("    			.Destination = 0\n");
        cmd.append("    			.MailAsAttachment = False\n");
        cmd.append("    			.MailAddressFieldName = \"\"\n");
        cmd.append("    			.MailSubject = \"\"\n");
        cmd.append("    			.SuppressBlankLines = False\n");
        cmd.append("    			With .DataSource\n");
        cmd.append("       	 			.FirstRecord = 1\n");
        cmd.append("        			.LastRecord = -16\n");
        cmd.append("    			End With\n");
        cmd.append("    			.Execute True\n");
        cmd.append("    		End With\n");
        cmd.append("\n");
        cmd.append("			' fermeture ancien document\n");
        cmd.append("    		oldDocument.Close False\n");
        cmd.append("\n");
        cmd.append("    		' supression fichier tempo\n");
        cmd.append("    		Dim fileTmp\n");
        cmd.append("    		Set fileTmp = objFileSystem.GetFile(nomFichierTxt)\n");
        cmd.append("    		fileTmp.Delete\n");
        cmd.append("    		Set objFileSystem = Nothing\n");
        cmd.append("		End If\n");
        cmd.append("		'----------------------------------------------\n");
        cmd.append("		' add ged macro \n");
        cmd.append("		'----------------------------------------------\n");
        // Picks the last VB project named Project or TemplateProject and adds a module holding the
        // macro text. It then binds doGed to a key and shows the Ged command bar. If no such
        // project is found, only a message is shown.
        cmd.append("	    If xmlDoc.selectNodes(\"/data/ged\").Length > 0 Then \n");
        cmd.append("\n");
        cmd.append("		 	prjIndex = 0\n");
        cmd.append("		 	' get the last \"Project\" to add the macro \n");
        cmd.append("		 	for i=1 to .VBE.VBProjects.count\n");
        cmd.append("		 		if (.VBE.VBProjects.item(i).Name = \"Project\") or (.VBE.VBProjects.item(i).Name = \"TemplateProject\") then\n");
        cmd.append("		 			prjIndex = i\n");
        cmd.append("		 		end if\n");
        cmd.append("		 	next\n");
        cmd.append("\n");
        cmd.append("		 	if (prjIndex >0) then\n");
        cmd.append("		 		Dim vbComp\n");
        cmd.append("    		 	Set vbComp = .VBE.VBProjects.item(prjIndex).VBComponents.Add(1)\n");
        cmd.append("		 		vbComp.Name = \"NewModule\"\n");
        cmd.append("		  		Code = xmlDoc.selectSingleNode(\"/data/ged/macro\").Text\n");
        cmd.append("		 		.VBE.VBProjects.item(prjIndex).VBComponents(\"NewModule\").CodeModule.AddFromString(Code)\n");
        cmd.append("		 		CustomizationContext = NormalTemplate\n");
        cmd.append("		 		'583 vient de  BuildKeyCode(wdKeyG, wdKeyControl)\n");
        cmd.append("		 		.KeyBindings.Add 2, \"doGed\", 583\n");
        cmd.append("\n");
        cmd.append("		       'On rend la barre visible GED\n");
        cmd.append("		 		For Each bar In .CommandBars\n");
        cmd.append("		 			If bar.Name = \"Ged\" Then\n");
        cmd.append("		 				bar.Visible = True\n");
        cmd.append("		 			End if\n");
        cmd.append("		 		Next\n");
        cmd.append("\n");
        cmd.append("\n");
        cmd.append("		 	else\n");
        cmd.append("		 		msgBox \"problème dans la creation de la macro pour la GED\"\n");
        cmd.append("\n");
        cmd.append("		 	end if\n");
        cmd.append("		 end if\n");
        cmd.append("		 '-------------------------------------------\n");
        cmd.append("		 ' protection du document\n ");
        cmd.append("		 '-------------------------------------------\n");
        // Protection runs after the merge and macro steps, because those steps still edit the
        // document.
        cmd.append("		 If xmlDoc.selectNodes(\"/data/protected\").Length > 0 Then\n");
        cmd.append("		    .ActiveDocument.protect 1 \n");
        cmd.append("		 end if\n");
        cmd.append("	end with\n");
        cmd.append("\n");
        // Decided in Java when the script is generated. If follow docs is on, the script saves the
        // finished document as the follow save path plus the file name plus Follow.doc, before any
        // print-and-close step.
        if (this.document.isFollowDocs()) {
            cmd.append("    		'-----------------------------------------------------------------\n");
            cmd.append("    		'sauvegarde si followDocs\n");
            cmd.append("    		'-----------------------------------------------------------------\n");
            cmd.append("   	    	wordApp.ActiveDocument.SaveAs \"" + this.document.getFollowSavePath()
                    + this.document.getFileNameOnly() + "Follow.doc\",0,false,\"\",true,\"\",false,false,false,false\n");
            cmd.append("\n");
        }
        cmd.append("    		'-----------------------------------------------------------------\n");
        cmd.append("    		'print and close\n");
        cmd.append("    		'-----------------------------------------------------------------\n");
        cmd.append("\n");
        // Either print branch quits Word, so these must stay the last steps of AutoOpen.
        cmd.append("		 	If xmlDoc.selectNodes(\"/data/printandclose\").Length > 0 Then\n");
        cmd.append("    	    	wordApp.ActiveDocument.PrintOut false\n");
        cmd.append("        		wordApp.ActiveDocument.close false\n");
        cmd.append("        		wordApp.quit false\n");
        cmd.append("    		End If\n");
        cmd.append("\n");
        cmd.append("    		'-----------------------------------------------------------------\n");
        cmd.append("    		'printandcloseGed\n");
        cmd.append("    		'-----------------------------------------------------------------\n");
        cmd.append("\n");
        // doGedBatch is run inside Word before printing. It needs the module that the GED branch
        // added earlier in this same run.
        cmd.append("		 	If xmlDoc.selectNodes(\"/data/printandcloseGed\").Length > 0 Then\n");
        cmd.append("    	    	wordApp.ActiveDocument.Application.Run \"doGedBatch\"\n");
        cmd.append("    	    	wordApp.ActiveDocument.PrintOut false\n");
        cmd.append("        		wordApp.ActiveDocument.close false\n");
        cmd.append("        		wordApp.quit false\n");
        cmd.append("    		End If\n");
        cmd.append("\n");
        cmd.append("End Sub\n");
        cmd.append("\n");
        // j counts rows and i counts cells within a row. The cursor moves right after every cell
        // except the last cell of the last row, so it stops in the last filled cell.
        cmd.append("Sub mapTable(WordApp,xmlTableNode)\n");
        cmd.append("with WordApp\n");
        cmd.append("        ' tr\n");
        cmd.append("        Dim xmlTRNodes\n");
        cmd.append("        Set xmlTRNodes = xmlTableNode.selectNodes(\"tr\")\n");
        cmd.append("        Dim xmlTRNode\n");
        cmd.append("        j = 0\n");
        cmd.append("        For Each xmlTRNode In xmlTRNodes\n");
        cmd.append("            ' td\n");
        cmd.append("            Dim xmlTDNodes\n");
        cmd.append("            Set xmlTDNodes = xmlTRNode.selectNodes(\"td\")\n");
        cmd.append("           \n");
        cmd.append("            i = 0\n");
        cmd.append("            For Each xmlTDNode In xmlTDNodes\n");
        cmd.append("                .Selection.TypeText xmlTDNode.Text\n");
        cmd.append("                If (i < (xmlTDNodes.Length - 1)) Or (j < (xmlTRNodes.Length - 1)) Then\n");
        cmd.append("                    .Selection.MoveRight 12\n");
        cmd.append("                End If\n");
        cmd.append("                i = i + 1\n");
        cmd.append("            Next\n");
        cmd.append("            j = j + 1\n");
        cmd.append("        Next\n");
        cmd.append("  end with \n");
        cmd.append("\n");
        cmd.append("End Sub\n");
        cmd.append("\n");
        // Writes every fusion row as a tr with each cell in td and pre tags, one row per line.
        // Cell text stays entity-escaped because the cells were escaped in Java before being put
        // in CDATA.
        cmd.append("Sub createFusionFile(WordApp,xmlFusionNode, objOutputFile)\n");
        cmd.append("        \n");
        cmd.append("	with WordApp\n");
        cmd.append("        \n");
        cmd.append("        ' tr\n");
        cmd.append("        Dim xmlTRNodes\n");
        cmd.append("        Set xmlTRNodes = xmlFusionNode.selectNodes(\"tr\")\n");
        cmd.append("        Dim xmlTRNode\n");
        cmd.append("        objOutputFile.WriteLine (\"<table>\")\n");
        cmd.append("        For Each xmlTRNode In xmlTRNodes\n");
        cmd.append("            ' td\n");
        cmd.append("            Dim xmlTDNodes\n");
        cmd.append("            Set xmlTDNodes = xmlTRNode.selectNodes(\"td\")\n");
        cmd.append("            objOutputFile.Write(\"<tr>\")\n");
        cmd.append("            For Each xmlTDNode In xmlTDNodes\n");
        cmd.append("            	objOutputFile.Write(\"<td><pre>\" & xmlTDNode.Text & \"</pre></td>\")\n");
        cmd.append("            Next\n");
        cmd.append("            objOutputFile.WriteLine(\"</tr>\")\n");
        cmd.append("            \n");
        cmd.append("        Next\n");
        cmd.append("        objOutputFile.Write(\"</table>\")\n");
        cmd.append("  End with\n");
        cmd.append("End Sub\n");
        // Writes the insert element's text to the temporary file, inserts that file at the end of
        // the document, then deletes the file.
        cmd.append("Sub insertFile(WordApp,nomFichierTxt,insertNode)\n");
        cmd.append("\n");
        cmd.append("	Dim objFileSystem, objOutputFile\n");
        cmd.append("    Dim strOutputFile\n");
        cmd.append("    strOutputFile = nomFichierTxt\n");
        cmd.append("    Set objFileSystem = CreateObject(\"Scripting.fileSystemObject\")\n");
        cmd.append("    Set objOutputFile = objFileSystem.CreateTextFile(strOutputFile, True)\n");
        cmd.append("    objOutputFile.WriteLine (insertNode.Text)\n");
        cmd.append("  	objOutputFile.Close\n");
        cmd.append("    WordApp.Selection.EndKey 6 'wdStory\n");
        cmd.append("	WordApp.Selection.InsertFile nomFichierTxt,\"\",False,False,False\n");
        cmd.append("    Dim fileTmp\n");
        cmd.append("    Set fileTmp = objFileSystem.GetFile(nomFichierTxt)\n");
        cmd.append("    fileTmp.Delete\n");
        cmd.append("    Set objFileSystem = Nothing\n");
        cmd.append("End Sub\n");

        // Built fresh on each call, so the follow-docs setting is read again every time.
        return cmd.toString();
    }

    @Override
    public String getStartPreview() {
        try {
            // The XML must exist before Word starts, because the script loads it on opening. If
            // writing fails, an HTML error block naming the file, or stating that it is null, is
            // returned instead of the script.
            writeXML();
        } catch (Exception e) {
            return "<div style=\"border: solid 1 gray;padding: 10 10 10 10 ;color:blue\" >  <b>Erreur dans la génération du fichier de travail " //$NON-NLS-1$
                    + ((file != null) ? "<br>path : " + file.getPath() + "<br>name : " + file.getName() : "<br>file = NULL") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    + "<br></b> (Class " + getClass().getName() + "<br><i> Detail : " + e.toString() + "</i><br></div>"; //$NON-NLS-1$ //$NON-NLS-2$
        }

        // Type 1 makes the page call startWord, which runs the XML replay.
        return getStartWordString(1);
    }

    public String getStartWordString(int type) {
        /*
         * On clone le document type pour ce travailler dessus.
         */
        try {
            // Copies the model .doc into the work path under the document's file name, replacing
            // any earlier copy. The page later opens it through getFilenameJS, which uses the URL
            // work path, so both paths must reach the same folder.
            copy(document.getModelName() + ".doc", document.getWorkPath() + document.getFileNameOnly() + ".doc");
        } catch (Exception e) {
            return "<div style=\"border: solid 1 gray;padding: 10 10 10 10 ;color:blue\" >  <b>Erreur dans la copie du fichier model </b> (Class " //$NON-NLS-1$
                    + this.getClass().getName() + ":) <br> - " + document.getModelName() + ".doc (source) <br> - " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    + document.getFileName() + ".doc (destination)" //$NON-NLS-1$
                    + "<br><br><i> Detail : " + e.toString() + "</i><br></div>"; //$NON-NLS-1$ //$NON-NLS-2$
        }
        String tmp = null;

        // Type 1 gives startWord('path') and type 2 gives location.replace('path'). For example,
        // type 1 with W/rep1.doc yields a script tag containing startWord('W/rep1.doc').
        switch (type) {
            case 1:
                tmp = "<script language='javascript'>startWord('"; //$NON-NLS-1$

                break;
            case 2:
                tmp = "<script language='javascript'>location.replace('"; //$NON-NLS-1$

                break;
            default:

                break;
        }

        return tmp + getFilenameJS("doc") + "')</script>";
    }

    public String getVbPath() {
        // The folder used in both the generated script and the GED macro to load the XML. It is
        // passed through JadeStringUtil.change with a pair of backslashes and a slash.
        return JadeStringUtil.change(document.getUrlWorkPath(), "\\\\", "/");
    }

    public String getXML() {
        // content already ends in a newline, so the closing tag sits on its own line. With no
        // content the result is the declaration, the opening data tag and the closing data tag on
        // three lines.
        return xmlTag + '\n' + startTag + '\n' + content.toString() + endTag;
    }

    public void openXML() throws Exception {

        // Any writer still open is closed first, and errors from that close are ignored, so only
        // one writer is ever held.
        if (out != null) {
            try {
                this.closeXML();
            } catch (Exception e) {
            }
        }

        // The file is truncated. setFile must have been called first.
        out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "ISO-8859-1")));

    }

    @Override
    public void setElement(String signet, String value) {
        // The value is escaped but the signet name is not. For example, ("nom","A&B") gives a
        // signet named nom whose text is A&amp;B.
        addContent("<signet name=\"" + signet + "\">" + transformeAll(value) + "</signet>");
    }

    @Override
    public void setElement(String signet, Vector table) throws Exception {
        // The script sees tr children in this signet and types the cells into the table at the
        // bookmark, moving right between cells, instead of typing plain text.
        addContent("<signet name=\"" + signet + "\">");
        addContent(table);
        addContent("</signet>");
    }

    @Override
    public void setFile(File newFile) {
        // Only stores the target. The file is opened, and truncated, by openXML or writeXML.
        file = newFile;
    }

    public void setTableBorder(String signet, int row, int col, int colTotal, String type, int nbRows, int nbCols) {
        // The attribute names match what the script's tableborder branch reads. The type should be
        // one of the BORDER constants, which become the Borders index.
        addContent("<tableborder name=\"" + signet + "\" row=\"" + row + "\" col=\"" + col + "\" coltotal=\"" + colTotal
                + "\" nbrows=\"" + nbRows + "\" nbcols=\"" + nbCols + "\" type=\"" + type + "\"  />");
    }

    /**
     * Every text, cell and inserted line passes through here before entering the XML. A null str
     * throws NullPointerException at length().
     */
    private String transformeAll(String str) {
        StringBuffer newStr = new StringBuffer();
        // Only <, > and & are replaced; quotes are kept. For example, "a<b&c" becomes
        // "a&lt;b&amp;c".
        for (int i = 0; i < str.length(); i++) {
            switch (str.charAt(i)) {
                case '<':
                    newStr.append("&lt;");
                    break;
                case '>':
                    newStr.append("&gt;");
                    break;
                case '&':
                    newStr.append("&amp;");
                    break;
                default:
                    newStr.append(str.charAt(i));
                    break;
            }
        }

        return newStr.toString();
    }

    public void writeXML() throws Exception {
        // If the caller already opened the stream, the XML is written and the stream is left open
        // for the caller to close. Otherwise it is opened, which truncates the file, written once
        // and closed.
        boolean streamAlreadyOpened = true;

        if (out == null) {
            openXML();
            streamAlreadyOpened = false;
        }
        // println writes the whole document followed by the platform line separator.
        out.println(getXML());
        if (!streamAlreadyOpened) {
            closeXML();
        }
    }
}
