package inetsoft.report.j2d;

import inetsoft.report.StyleSheet;

import java.awt.print.PageFormat;

/**
 * Stand-in for the commercial report library (inetsoft.report, not obtainable): a report with its page format, as
 * printed by PDF3PrinterJob.
 */
public class StyleBook {
    private final PageFormat format;
    private final StyleSheet report;

    public StyleBook(StyleSheet report, PageFormat format) {
        this.report = report;
        this.format = format;
    }

    public PageFormat getPageFormat() {
        return format;
    }

    public StyleSheet getReport() {
        return report;
    }
}
