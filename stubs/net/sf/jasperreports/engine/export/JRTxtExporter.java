package net.sf.jasperreports.engine.export;

import net.sf.jasperreports.engine.JRException;

/**
 * Stand-in: plain text exporter of the modified JasperReports the project was built against (no published version
 * has it). Hands on to JasperReports' JRTextExporter, giving it a character grid when the caller sets none.
 */
public class JRTxtExporter extends JRTextExporter {
    private static final Integer DEFAULT_CHARACTER_HEIGHT = Integer.valueOf(14);
    private static final Integer DEFAULT_CHARACTER_WIDTH = Integer.valueOf(7);

    @Override
    public void exportReport() throws JRException {
        if ((getParameter(JRTextExporterParameter.CHARACTER_WIDTH) == null)
                && (getParameter(JRTextExporterParameter.PAGE_WIDTH) == null)) {
            setParameter(JRTextExporterParameter.CHARACTER_WIDTH, DEFAULT_CHARACTER_WIDTH);
        }
        if ((getParameter(JRTextExporterParameter.CHARACTER_HEIGHT) == null)
                && (getParameter(JRTextExporterParameter.PAGE_HEIGHT) == null)) {
            setParameter(JRTextExporterParameter.CHARACTER_HEIGHT, DEFAULT_CHARACTER_HEIGHT);
        }
        super.exportReport();
    }
}
