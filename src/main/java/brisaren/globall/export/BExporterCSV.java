/*
 * Writes each row as one line of tab-separated values and labels the download as an inline Excel
 * .xls file. Start and end of document write nothing, so only the rows reach the stream.
 */
package brisaren.globall.export;

import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

public final class BExporterCSV extends BExporterAbstract {

    @Override
    public void endDocument(OutputStream output) throws Exception {
        // nothing to do
    }

    public String getLineSeparator() {
        return "\n";
    }

    public String getSeparator() {
        return "\t";
    }

    @Override
    public void setHttpParameters(String filename, HttpServletResponse response) {
        response.setContentType("application/ms-excel");
        response.setHeader("Content-Disposition", "inline;filename=" + filename + ".xls");
    }

    @Override
    public void startDocument(OutputStream output) throws Exception {
        // nothing to do
    }

    @Override
    public void writeHeaderLine(OutputStream output, List values) throws Exception {
        // The header row gets no special format and is written like any data row.
        writeLine(output, values);
    }

    @Override
    public void writeLine(OutputStream output, List values) throws Exception {
        if (values != null) {
            boolean premier = true;

            for (Iterator iter = values.iterator(); iter.hasNext();) {
                Object value = iter.next();

                // The separator goes before every value except the first, so three values give a,
                // tab, b, tab, c with no trailing tab.
                if (!premier) {
                    output.write(getSeparator().getBytes());
                } else {
                    premier = false;
                }

                output.write(value.toString().getBytes());
            }

            // A null list writes nothing, not even the line separator, while an empty list writes
            // only the newline.
            output.write(getLineSeparator().getBytes());
        }
    }
}
