package brisaren.jade.pdf;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PRAcroForm;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfDestination;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfOutline;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.SimpleBookmark;

import brisaren.jade.client.util.JadeConversionUtil;
import brisaren.jade.client.util.JadeFilenameUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.log.JadeLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Class representing a util class for PDF. Only static methods can be found in this util class. When using methods that permit to add or modify PDF files, the end-user has to remove previous version or specify that he wants
 * replaced version.<br/>
 * 
 * 
 */
public final class JadePdfUtil {
    /**
     * A page is always followed by a blank page.
     */
    public static final String DUPLEX_ALL = "duplex.all";

    /**
     * Every page after the second one is followed by a blank page.
     */
    public static final String DUPLEX_ALL_NOT_FIRST = "duplex.all.not.first";

    /**
     * Every page except the last two is followed by a blank page.
     */
    public static final String DUPLEX_ALL_NOT_LAST = "duplex.all.not.last";

    /**
     * Only the first page is followed by a blank page, when the number of pages is odd.
     */
    public static final String DUPLEX_ON_FIRST = "duplex.on.first";

    /**
     * Only the last page is followed by a blank page, when the number of pages is odd.
     */
    public static final String DUPLEX_ON_LAST = "duplex.on.last";

    /**
     * The maximal size of the merged PDF file is specified. The last parameter of the method specifies that size in bytes.
     */
    public static final String MAX_PART_SIZE = "max.part.size";

    /**
     * The file to create must replace any existing one.
     */
    public static final String REPLACE_FILE = "replace.file";

    /**
     * The file to create is temporary, i.e. it will be deleted at JVM exit.
     */
    public static final String TEMPORARY_FILE = "temporary.file";

    /**
     * Convert a PDF file into a duplex PDF file
     * 
     * @param filename
     *            the file name of the file to convert
     * @param rules
     *            the rules to be applied (e.g. REPLACE_FILE)
     * @return the name of the converted file
     * @throws IOException
     * @throws DocumentException
     */
    public static String convert2Duplex(final String filename, final String[] rules) throws IOException,
            DocumentException {
        // The output gets a new name and the input file is kept. A maxSize of 0 gives a single
        // output file. Blank pages are added only by the duplex rules found in rules.
        final String outFilename = JadeFilenameUtil.addOrReplaceFilenameSuffixUID(filename);
        JadePdfUtil.merge(outFilename, new String[] { filename }, 0, rules);
        return outFilename;
    }

    /**
     * Convert a TIFF image into a one page A4 PDF document.
     */
    public static byte[] convertTiffToPDF(final byte[] tiffContent) throws MalformedURLException, IOException,
            DocumentException {
        Document document = null;
        PdfWriter writer = null;
        ByteArrayOutputStream outfile = null;
        try {
            outfile = new ByteArrayOutputStream();

            final Image tiff = Image.getInstance(tiffContent);

            // A square image counts as landscape.
            if (tiff.width() < tiff.height()) {
                document = new Document(PageSize.A4);
            } else {
                document = new Document(PageSize.A4.rotate());
            }

            writer = PdfWriter.getInstance(document, outfile);
            // Keeps the image in the order it is added relative to other content.
            writer.setStrictImageSequence(true);

            // Zero margins give the image the whole A4 page: 595 × 842 points in portrait.
            document.setMargins(0, 0, 0, 0);
            document.open();

            final float documentWidth = document.getPageSize().width() - document.leftMargin() - document.rightMargin();
            final float documentHeight = document.getPageSize().height() - document.topMargin()
                    - document.bottomMargin();

            tiff.setAbsolutePosition(0, 0);
            // Fit one point inside the page, keeping the aspect ratio: 594 × 841 on portrait A4.
            tiff.scaleToFit(documentWidth - 1, documentHeight - 1);

            // If rounding still reaches the page edge, only the side at fault is clamped. This can
            // change the aspect ratio slightly.
            if (tiff.scaledHeight() >= documentHeight) {
                tiff.scaleAbsolute(tiff.scaledWidth(), documentHeight - 1);
            }

            if (tiff.scaledWidth() >= documentWidth) {
                tiff.scaleAbsolute(documentWidth - 1, tiff.scaledHeight());
            }

            document.add(tiff);

            document.close();
            // Cleared so that the finally block does not close it again.
            document = null;

            outfile.flush();

            return (outfile.toByteArray());

        } finally {
            if (outfile != null) {
                outfile.close();
            }

            if ((document != null) && document.isOpen()) {
                document.close();
            }
        }
    }

    /**
     * Convert a TIFF file into a PDF file with the same name and the ".pdf" extension.
     */
    public static String convertTiffToPDF(final String tiffFilePath) throws IOException, DocumentException {
        String pdfFilePath = tiffFilePath;

        // A ".tif" or ".tiff" suffix is matched in any case.
        final String lowerPath = pdfFilePath.toLowerCase(Locale.ENGLISH);
        if (pdfFilePath.endsWith(".tif")) {
            pdfFilePath = JadeStringUtil.change(pdfFilePath, ".tif", ".pdf");
        } else if (lowerPath.endsWith(".tif") || lowerPath.endsWith(".tiff")) {
            pdfFilePath = pdfFilePath.substring(0, pdfFilePath.lastIndexOf('.')) + ".pdf";
        }

        JadePdfUtil.convertTiffToPDF(tiffFilePath, pdfFilePath);

        return (pdfFilePath);
    }

    /**
     * Convert a TIFF file into the given PDF file.
     */
    public static void convertTiffToPDF(final String tiffFilePath, final String pdfFilePath) throws IOException,
            DocumentException {
        FileInputStream fis = null;
        ByteArrayOutputStream baos = null;
        byte[] pdfContent = null;

        try {
            fis = new FileInputStream(tiffFilePath);
            baos = new ByteArrayOutputStream();

            // Reads the whole TIFF into memory in 1 KB chunks; read returns -1 at end of file.
            byte[] fileContent = new byte[1024];
            int read;

            while ((read = fis.read(fileContent)) > 0) {
                baos.write(fileContent, 0, read);
            }

            // The PDF is built completely before the output is opened, so a failed read or
            // conversion never creates or truncates pdfFilePath.
            pdfContent = JadePdfUtil.convertTiffToPDF(baos.toByteArray());

        } finally {
            // Close failures are only logged, so they never replace an exception thrown in the try
            // block.
            if (baos != null) {
                try {
                    baos.close();
                } catch (final IOException e) {
                    JadeLogger.warn(JadePdfUtil.class.getName(), "Unable to close byte array output stream, reason : "
                            + e.toString());
                }
            }

            if (fis != null) {
                try {
                    fis.close();
                } catch (final IOException e) {
                    JadeLogger.warn(JadePdfUtil.class.getName(), "Unable to close file input stream, reason : "
                            + e.toString());
                }
            }
        }

        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(pdfFilePath);

            fos.write(pdfContent);

            fos.flush();

        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (final IOException e) {
                    JadeLogger.warn(JadePdfUtil.class.getName(), "Unable to close file output stream, reason : "
                            + e.toString());
                }
            }
        }
    }

    /**
     * Create a new file. The rules are interpreted.
     * 
     * @param filename
     *            the name for the new file, must not be null or blank
     * @param rules
     *            the rules to be applied, must not be null
     * @return the file
     * @throws IOException
     *             if the file already exists and it is not specified that it must be replaced
     */
    private static File createOutputFile(final String filename, final String[] rules) throws IOException {
        File outputFile = new File(filename);
        // A new empty file was created; nothing more to do.
        if (outputFile.createNewFile()) {
            ;
        } else if (JadeStringUtil.contains(rules, JadePdfUtil.REPLACE_FILE)) {
            outputFile.delete();
            outputFile.createNewFile();
        } else {
            throw new IOException("File already exists: " + filename); //$NON-NLS-1$
        }
        // Under TEMPORARY_FILE the file is removed when the JVM exits.
        if (JadeStringUtil.contains(rules, JadePdfUtil.TEMPORARY_FILE)) {
            outputFile.deleteOnExit();
        }
        return outputFile;
    }

    /**
     * Get the page number of the PDF file
     * 
     * @param filename
     *            the file name
     * @return the number of pages
     */
    public static int getNumberOfPages(final String filename) throws IOException {
        // A blank name gives 0 without opening any file.
        if (JadeStringUtil.isBlank(filename)) {
            return 0;
        }
        PdfReader reader = new PdfReader(filename);
        return reader.getNumberOfPages();
    }

    /**
     * Merge an array of PDF files into one. The files are stored in byte arrays. The rules are interpreted.
     * 
     * @param inFiles
     *            the contents of the PDF to merge, must not be null
     * @param rules
     *            the rules to be applied, must not be null
     * @throws IOException
     * @throws DocumentException
     */
    public static byte[] merge(final byte[][] inFiles, final String[] rules) throws IOException, DocumentException {
        int pageOffset = 0;
        Document document = null;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        PdfWriter writer = null;
        // Only one duplex rule applies. If several are given, the first in the order ALL,
        // ALL_NOT_FIRST, ALL_NOT_LAST, ON_FIRST, ON_LAST wins. Each rule works on every input on
        // its own, using that input's page count.
        final boolean duplexAll = JadeStringUtil.contains(rules, JadePdfUtil.DUPLEX_ALL);
        final boolean duplexAllNotFirst = JadeStringUtil.contains(rules, JadePdfUtil.DUPLEX_ALL_NOT_FIRST);
        final boolean duplexAllNotLast = JadeStringUtil.contains(rules, JadePdfUtil.DUPLEX_ALL_NOT_LAST);
        final boolean duplexOnFirst = JadeStringUtil.contains(rules, JadePdfUtil.DUPLEX_ON_FIRST);
        final boolean duplexOnLast = JadeStringUtil.contains(rules, JadePdfUtil.DUPLEX_ON_LAST);

        for (int i = 0; i < inFiles.length; i++) {
            PdfReader reader = new PdfReader(inFiles[i]);
            reader.consolidateNamedDestinations();
            int nbPages = reader.getNumberOfPages();
            if (nbPages > 0) {
                pageOffset += nbPages;
                // The output is opened only for the first input. inFiles must therefore be
                // non-empty, and its first file must have pages.
                if (i == 0) {
                    document = new Document(reader.getPageSizeWithRotation(1)); // copy the size of the first page
                    writer = PdfWriter.getInstance(document, output);
                    document.open(); // if the rotation and size change, a new document should be created
                }
                PdfContentByte cb = writer.getDirectContent();
                List bookmarks = SimpleBookmark.getBookmark(reader);
                // An odd page count of this input; used only by ON_FIRST and ON_LAST.
                boolean impairPages = (nbPages % 2) != 0;
                for (int j = 1; j <= nbPages; j++) {
                    PdfImportedPage page = writer.getImportedPage(reader, j);
                    // The size is set before newPage so that each output page takes the size and
                    // orientation of its source page.
                    document.setPageSize(reader.getPageSizeWithRotation(j));
                    document.newPage(); // if the rotation and size change, a new page should be added
                    // Only top-level bookmarks are searched, and at most one per page is copied,
                    // as a top-level outline entry. Nested bookmarks are lost.
                    if (bookmarks != null) {
                        String title = null;
                        for (Object item : bookmarks) {
                            Map bookmark = (Map) item;
                            String bookmarkPage = (String) bookmark.get("Page");
                            // The Page value holds the page number followed by a space and the
                            // view. Matching "3 " rather than a bare "3" keeps page 3 from taking
                            // the bookmark of "30 XYZ".
                            if ((bookmarkPage != null)
                                    && (bookmarkPage.startsWith("" + j + " ") || bookmarkPage.equals("" + j))) {
                                title = (String) bookmark.get("Title");
                                break;
                            }
                        }
                        if (!JadeStringUtil.isBlank(title)) {
                            new PdfOutline(writer.getRootOutline(), new PdfDestination(PdfDestination.FITH), title);
                        }
                    }
                    int rotation = reader.getPageRotation(j); // the rotation of the page
                    // The matrix maps (x, y) to (y, h - x), with h the rotated page height. For an
                    // A4 page rotated 90 degrees h is 595, so the source origin lands at (0, 595),
                    // the top left.
                    if ((rotation == 90) || (rotation == 270)) { // rotated image
                        cb.addTemplate(page, 0, -1f, 1f, 0, 0, reader.getPageSizeWithRotation(j).height());
                    } else { // normal image
                        cb.addTemplate(page, 1f, 0, 0, 1f, 0, 0);
                    }
                    // iText ignores newPage on an empty page, so a single space is added to make
                    // the blank page real.
                    if (duplexAll) {
                        // add a blank page
                        document.newPage();
                        document.add(new Paragraph(" "));
                    } else if (duplexAllNotFirst) {
                        // Example: with 5 pages, blanks follow pages 3, 4 and 5; 2 pages or fewer
                        // get none.
                        if ((nbPages > 2) && (j > 2)) {
                            // add a blank page
                            document.newPage();
                            document.add(new Paragraph(" "));
                        }
                    } else if (duplexAllNotLast) {
                        // Example: with 5 pages, blanks follow pages 1, 2 and 3.
                        if ((nbPages > 2) && (j < nbPages - 1)) {
                            // add a blank page
                            document.newPage();
                            document.add(new Paragraph(" "));
                        }
                    } else if (duplexOnFirst) {
                        // Example: with 3 pages, one blank follows page 1; an even count adds
                        // none.
                        if (impairPages && (j == 1)) {
                            // add a blank page
                            document.newPage();
                            document.add(new Paragraph(" "));
                        }
                    } else if (duplexOnLast) {
                        if (impairPages && (j == nbPages)) {
                            // add a blank page
                            document.newPage();
                            document.add(new Paragraph(" "));
                        }
                    }
                }
            }

        }
        // The document is closed before the writer so that its last page is written first.
        document.close();
        if (writer != null) {
            writer.close();
        }
        return output.toByteArray();
    }

    /**
     * Merge an array of PDF files into one or more, depending the the size allowed. The rules are interpreted. Only file names are allowed as array elements of files to be merged.
     * 
     * @param outFilename
     *            the name of the file to create, must not be blank
     * @param inFiles
     *            the names of the PDF to merge, must not be null
     * @param maxSize
     *            the maximal size for a merged output file, omitted if smaller than or equal to zero
     * @param rules
     *            the rules to be applied, must not be null
     * @return the names of the files created
     * @throws IOException
     * @throws DocumentException
     */
    public static String[] merge(String outFilename, final String[] inFiles, final long maxSize, final String[] rules)
            throws IOException, DocumentException {
        int pageOffset = 0;
        List<String> filenames = new LinkedList<String>();
        Document document = null;
        PdfWriter writer = null;
        FileOutputStream output = null;
        try {
            final String path = JadeFilenameUtil.extractPath(outFilename);
            final String rootFilename = JadeFilenameUtil.extractFilenameRoot(outFilename);
            final String extension = JadeFilenameUtil.extractFilenameExtension(outFilename);
            // The first output file is created, and its name recorded, before any input is read.
            // With no inputs it stays empty.
            File outputFile = JadePdfUtil.createOutputFile(outFilename, rules);
            filenames.add(outFilename);

            final boolean duplexAll = JadeStringUtil.contains(rules, JadePdfUtil.DUPLEX_ALL);
            final boolean duplexAllNotFirst = JadeStringUtil.contains(rules, JadePdfUtil.DUPLEX_ALL_NOT_FIRST);
            final boolean duplexAllNotLast = JadeStringUtil.contains(rules, JadePdfUtil.DUPLEX_ALL_NOT_LAST);
            final boolean duplexOnFirst = JadeStringUtil.contains(rules, JadePdfUtil.DUPLEX_ON_FIRST);
            final boolean duplexOnLast = JadeStringUtil.contains(rules, JadePdfUtil.DUPLEX_ON_LAST);

            int part = 1;
            // size sums the input file lengths on disk, not the bytes written to the output.
            long size = 0;
            for (int i = 0; i < inFiles.length; i++) {
                PdfReader reader = new PdfReader(inFiles[i]);
                reader.consolidateNamedDestinations();
                int nbPages = reader.getNumberOfPages();
                if (nbPages > 0) {
                    pageOffset += nbPages;
                    if (i == 0) {
                        document = new Document(reader.getPageSizeWithRotation(1)); // copy the size of the first page
                        output = new FileOutputStream(outputFile);
                        writer = PdfWriter.getInstance(document, output);
                        document.open(); // if the rotation and size change, a new document should be created
                    }
                    File inFile = new File(inFiles[i]);
                    // A maxSize of 0 or less disables splitting. A part is closed before the input
                    // that would push it over maxSize, so each input goes whole into one part, and
                    // an input larger than maxSize still gets a part of its own.
                    if ((maxSize > 0) && (size > 0) && ((size + inFile.length()) > maxSize)) { // start a new part when the maximal size would be exceeded
                        document.close();
                        writer.close();
                        // Only the first part keeps the plain name. Example: /tmp/out.pdf is
                        // followed by /tmp/out-1.pdf, /tmp/out-2.pdf.
                        outFilename = path + JadeFilenameUtil.getSystemPathSeparator() + rootFilename + "-"
                                + part++ + JadeFilenameUtil.getSystemExtensionSeparator() + extension;
                        outputFile = JadePdfUtil.createOutputFile(outFilename, rules);
                        filenames.add(outFilename);
                        document = new Document(reader.getPageSizeWithRotation(1)); // copy the size of the first page
                        output = new FileOutputStream(outputFile);
                        writer = PdfWriter.getInstance(document, output);
                        document.open(); // if the rotation and size change, a new document should be created
                        size = 0;
                    }
                    size += inFile.length();
                    PdfContentByte cb = writer.getDirectContent();
                    List bookmarks = SimpleBookmark.getBookmark(reader);
                    boolean impairPages = (nbPages % 2) != 0;
                    // The pages are copied exactly as in the byte array merge, with the same
                    // bookmark, rotation and duplex handling.
                    for (int j = 1; j <= nbPages; j++) {
                        PdfImportedPage page = writer.getImportedPage(reader, j);
                        document.setPageSize(reader.getPageSizeWithRotation(j));
                        document.newPage(); // if the rotation and size change, a new page should be added
                        if (bookmarks != null) {
                            String title = null;
                            for (Object item : bookmarks) {
                                Map bookmark = (Map) item;
                                String bookmarkPage = (String) bookmark.get("Page");
                                if ((bookmarkPage != null)
                                        && (bookmarkPage.startsWith("" + j + " ") || bookmarkPage.equals("" + j))) {
                                    title = (String) bookmark.get("Title");
                                    break;
                                }
                            }
                            if (!JadeStringUtil.isBlank(title)) {
                                new PdfOutline(writer.getRootOutline(), new PdfDestination(PdfDestination.FITH), title);
                            }
                        }
                        int rotation = reader.getPageRotation(j); // the rotation of the page
                        if ((rotation == 90) || (rotation == 270)) { // rotated image
                            cb.addTemplate(page, 0, -1f, 1f, 0, 0, reader.getPageSizeWithRotation(j).height());
                        } else { // normal image
                            cb.addTemplate(page, 1f, 0, 0, 1f, 0, 0);
                        }
                        if (duplexAll) {
                            // add a blank page
                            document.newPage();
                            document.add(new Paragraph(" "));
                        } else if (duplexAllNotFirst) {
                            if ((nbPages > 2) && (j > 2)) {
                                // add a blank page
                                document.newPage();
                                document.add(new Paragraph(" "));
                            }
                        } else if (duplexAllNotLast) {
                            if ((nbPages > 2) && (j < nbPages - 1)) {
                                // add a blank page
                                document.newPage();
                                document.add(new Paragraph(" "));
                            }
                        } else if (duplexOnFirst) {
                            if (impairPages && (j == 1)) {
                                // add a blank page
                                document.newPage();
                                document.add(new Paragraph(" "));
                            }
                        } else if (duplexOnLast) {
                            if (impairPages && (j == nbPages)) {
                                // add a blank page
                                document.newPage();
                                document.add(new Paragraph(" "));
                            }
                        }
                    }
                }
            }
        } finally {
            // The current part is closed even on failure; parts already written stay on disk.
            if (document != null) {
                document.close();
            }
            if (writer != null) {
                writer.close();
            }
        }
        return JadeConversionUtil.toStringArray(filenames);
    }

    /**
     * Merge an array of PDF files into one. The rules are interpreted. Only file names are allowed as array elements of files to be merged.
     * 
     * @param outFilename
     *            the name of the file to create, must not be blank
     * @param inFiles
     *            the names of the PDF to merge, must not be null
     * @param rules
     *            the rules to be applied, must not be null
     * @throws IOException
     * @throws DocumentException
     */
    public static void merge(final String outFilename, final String[] inFiles, final String[] rules)
            throws IOException, DocumentException {
        // A maxSize of 0 gives a single output file; the returned name list is dropped.
        JadePdfUtil.merge(outFilename, inFiles, 0, rules);
    }

    /**
     * Split a PDF in parts.
     * 
     * @param inFile
     *            the inFile to split, must not be blank
     * @param size
     *            the preferred maximal size for a split file, must be strictly greater than zero
     * @return the file names of the split file created or the original file name if it has only one page
     * @throws IOException
     * @throws DocumentException
     */
    public static String[] split(final String inFile, final long size) throws IOException, DocumentException {
        List<String> outFiles = new ArrayList<String>();
        int part = 0;
        int currentPage = 0;
        // The target is 80 % of size, leaving 25 % headroom above it: 0.8 × 1.25 = 1. Example: a
        // size of 1,000,000 gives 800,000.
        long maxSize = (long) (size * 0.8); // tolerance of 25 %
        PdfReader reader = new PdfReader(inFile);
        reader.consolidateNamedDestinations();
        int nbPages = reader.getNumberOfPages();
        // A single-page file is not copied; its own name is returned. A file without pages gives
        // an empty array.
        if (nbPages == 1) {
            outFiles.add(inFile);
        } else if (nbPages > 1) {
            while (currentPage < nbPages) {
                // Parts are suffixed 0, 1, 2 and so on, in page order.
                String filename = JadeFilenameUtil.addFilenameSuffix(inFile, "" + part++);
                // step 1: creation of a document-object
                Document document = new Document(reader.getPageSizeWithRotation(1));
                // step 2: we create a writer that listens to the document
                FileOutputStream output = new FileOutputStream(filename);
                PdfCopy writer = new PdfCopy(document, output);
                // step 3: we open the document
                document.open();
                // step 4: we add content
                while ((currentPage < nbPages) && ((writer.getCurrentDocumentSize() < maxSize) || (currentPage % 2) != 0)) { // the size always fit or a new part begins at the beginning of a new sheet (an odd page)
                    // The size is checked before each page is added, so a part can pass maxSize by
                    // its last page. The increment comes first because iText numbers pages from 1.
                    currentPage++;
                    writer.addPage(writer.getImportedPage(reader, currentPage));
                    output.flush();
                }
                // Form fields are copied into every part.
                PRAcroForm form = reader.getAcroForm();
                if (form != null) {
                    writer.copyAcroForm(reader);
                }
                // step 5: we close the document and writer
                document.close();
                output.close();
                outFiles.add(filename);
            }
        }
        return JadeConversionUtil.toStringArray(outFiles);
    }

    /**
     * Split a PDF in parts of one page.
     * 
     * @param inFile
     *            the inFile to split, must not be blank
     * @return the file names of the split file created or the original file name if it has only one page
     * @throws IOException
     * @throws DocumentException
     */
    public static String[] splitPages(final String inFile) throws IOException, DocumentException {
        List<String> outFiles = new ArrayList<String>();
        int currentPage = 0;
        PdfReader reader = new PdfReader(inFile);
        reader.consolidateNamedDestinations();
        int nbPages = reader.getNumberOfPages();
        // A single-page file is not copied; its own name is returned. A file without pages gives
        // an empty array.
        if (nbPages == 1) {
            outFiles.add(inFile);
        } else if (nbPages > 1) {
            while (currentPage < nbPages) {
                currentPage++;
                // Each file is suffixed with its 1-based page number.
                String filename = JadeFilenameUtil.addFilenameSuffix(inFile, "" + (currentPage));
                // step 1: creation of a document-object
                Document document = new Document(reader.getPageSizeWithRotation(1));
                // step 2: we create a writer that listens to the document
                FileOutputStream output = new FileOutputStream(filename);
                PdfCopy writer = new PdfCopy(document, output);
                // step 3: we open the document
                document.open();
                // step 4: we add content
                writer.addPage(writer.getImportedPage(reader, currentPage));
                output.flush();
                PRAcroForm form = reader.getAcroForm();
                if (form != null) {
                    writer.copyAcroForm(reader);
                }
                // step 5: we close the document and writer
                document.close();
                output.close();
                outFiles.add(filename);
            }
        }
        return JadeConversionUtil.toStringArray(outFiles);
    }

    /**
     * The constructor of this class.
     */
    private JadePdfUtil() {
        super();
    }

}
