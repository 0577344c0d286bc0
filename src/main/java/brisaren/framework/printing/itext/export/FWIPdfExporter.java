/*
 * Extends the JasperReports PDF export with a second pass. When a watermark file or bookmarks are
 * requested, the normal export goes to an in-memory buffer instead of the output stream. That PDF
 * is reopened with iText, stamped and written to the caller's stream; otherwise the parent export
 * runs unchanged.
 */
package brisaren.framework.printing.itext.export;

import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.export.JRPdfExporter;

/**
 * Exporteur PDF qui applique les paramètres FWIExporterParameter : un signet par document (OUTLINE_ALL), pour un
 * document sur deux (OUTLINE_1SUR2) ou aucun (OUTLINE_NONE), et l'image WATERMARK_FILE sous chaque page quand le
 * fichier existe. Le PDF de JasperReports est repris avec iText avant d'être écrit dans OUTPUT_STREAM.
 */
public class FWIPdfExporter extends JRPdfExporter {

    @Override
    public void exportReport() throws JRException {
        Object outline = getParameter(FWIExporterParameter.OUTLINE);
        Object watermark = getParameter(FWIExporterParameter.WATERMARK_FILE);
        // A watermark counts only if the parameter names an existing regular file; a missing path
        // or a directory silently disables it.
        boolean hasWatermark = (watermark != null) && new File(watermark.toString()).isFile();
        OutputStream out = (OutputStream) getParameter(JRExporterParameter.OUTPUT_STREAM);
        // Fast path: with no output stream, or with neither a usable watermark nor a bookmark mode
        // other than OUTLINE_NONE, there is nothing to stamp.
        if ((out == null) || (!hasWatermark && ((outline == null) || FWIExporterParameter.OUTLINE_NONE.equals(outline)))) {
            super.exportReport();
            return;
        }
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        // The parent writes to OUTPUT_STREAM, so swapping in the buffer captures its PDF; the
        // finally block puts the caller's stream back even on failure.
        setParameter(JRExporterParameter.OUTPUT_STREAM, pdf);
        try {
            super.exportReport();
            PdfReader reader = new PdfReader(pdf.toByteArray());
            PdfStamper stamper = new PdfStamper(reader, out);
            if (hasWatermark) {
                Image image = Image.getInstance(watermark.toString());
                for (int page = 1; page <= reader.getNumberOfPages(); page++) {
                    Rectangle size = reader.getPageSize(page);
                    // Centres the image and recomputes the position for each page, since page
                    // sizes may differ: a 595 x 842 page and a 200 x 100 image give position
                    // (197.5, 371).
                    image.setAbsolutePosition((size.width() - image.scaledWidth()) / 2,
                            (size.height() - image.scaledHeight()) / 2);
                    // Under-content puts the image beneath the page's existing content, so text
                    // stays on top.
                    stamper.getUnderContent(page).addImage(image);
                }
            }
            if ((outline != null) && !FWIExporterParameter.OUTLINE_NONE.equals(outline)) {
                stamper.setOutlines(outlines(FWIExporterParameter.OUTLINE_1SUR2.equals(outline)));
            }
            stamper.close();
        } catch (JRException e) {
            throw e;
        } catch (Exception e) {
            throw new JRException(e);
        } finally {
            setParameter(JRExporterParameter.OUTPUT_STREAM, out);
        }
    }

    /**
     * Un signet par document exporté (ou pour le premier de chaque paire), sur sa première page, au nom du document.
     */
    private List outlines(boolean oneOfTwo) {
        List prints = (List) getParameter(JRExporterParameter.JASPER_PRINT_LIST);
        if (prints == null) {
            prints = new ArrayList();
            prints.add(getParameter(JRExporterParameter.JASPER_PRINT));
        }
        List outlines = new ArrayList();
        // First page of the current print, advanced by every print's page count, skipped ones
        // included, so bookmarks point at absolute pages: prints of 3, 2 and 4 pages give pages 1,
        // 4 and 6 with OUTLINE_ALL, and pages 1 and 6 with OUTLINE_1SUR2.
        int page = 1;
        for (int i = 0; i < prints.size(); i++) {
            JasperPrint print = (JasperPrint) prints.get(i);
            if ((!oneOfTwo || (i % 2 == 0)) && !print.getPages().isEmpty()) {
                Map bookmark = new HashMap();
                bookmark.put("Title", print.getName());
                bookmark.put("Action", "GoTo");
                bookmark.put("Page", page + " Fit");
                outlines.add(bookmark);
            }
            page += print.getPages().size();
        }
        return outlines;
    }
}
