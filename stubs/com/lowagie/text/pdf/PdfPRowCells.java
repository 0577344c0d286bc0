package com.lowagie.text.pdf;

/**
 * Stand-in: iText 2.0.8 keeps the cells of a PdfPRow in a protected field and offers no getter (later versions have
 * PdfPRow.getCells()). This hands them on, from iText's own package.
 */
public final class PdfPRowCells {

    private PdfPRowCells() {
    }

    public static PdfPCell[] getCells(PdfPRow row) {
        return row.cells;
    }
}
