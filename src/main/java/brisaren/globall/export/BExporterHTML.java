/*
 * Writes rows as a bordered HTML 4.01 table and serves it as an Excel .xls attachment.
 * startDocument opens the document, body, table and tbody. Each writeHeaderLine or writeLine call
 * adds one centered row of TH or TD cells. endDocument closes the open tags in reverse order, so
 * callers must write all rows between those two calls. Values are written as their toString text,
 * and a blank value becomes a non-breaking space so that no cell is left empty.
 */
package brisaren.globall.export;

import brisaren.jade.client.util.JadeStringUtil;

import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

public final class BExporterHTML extends BExporterAbstract {

    @Override
    public void endDocument(OutputStream output) throws Exception {
        // Closes tags in the reverse order of startDocument; called without startDocument, it
        // leaves closing tags with no match.
        output.write("</TBODY>".getBytes());
        output.write("</TABLE>".getBytes());

        output.write("</BODY>".getBytes());
        output.write("</HTML>".getBytes());
    }

    @Override
    public void setHttpParameters(String filename, HttpServletResponse response) {
        response.setContentType("application/ms-excel");
        // Unlike the CSV exporter, attachment asks the browser to save the file rather than show
        // it inline.
        response.setHeader("Content-Disposition", "attachment;filename=" + filename + ".xls");
    }

    @Override
    public void startDocument(OutputStream output) throws Exception {
        // The doctype and tags are written back to back, with no whitespace or newlines between
        // them.
        output.write("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">".getBytes());

        output.write("<HTML>".getBytes());

        output.write("<HEAD>".getBytes());
        output.write("</HEAD>".getBytes());

        output.write("<BODY>".getBytes());
        output.write("<TABLE border=\"1\">".getBytes());

        output.write("<TBODY>".getBytes());
    }

    @Override
    public void writeHeaderLine(OutputStream output, List values) throws Exception {
        if (values != null) {
            output.write("<TR align=\"center\">".getBytes());

            for (Iterator iter = values.iterator(); iter.hasNext();) {
                Object value = iter.next();

                output.write("<TH>".getBytes());

                // When JadeStringUtil.isBlank reports the text as blank, &nbsp; is written in its
                // place.
                if (!JadeStringUtil.isBlank(value.toString())) {
                    output.write(value.toString().getBytes());
                } else {
                    output.write("&nbsp;".getBytes());
                }

                output.write("</TH>".getBytes());
            }

            output.write("</TR>".getBytes());
        }
    }

    @Override
    public void writeLine(OutputStream output, List values) throws Exception {
        // A null list writes no row at all, while an empty list writes an empty TR.
        if (values != null) {
            output.write("<TR align=\"center\">".getBytes());

            for (Iterator iter = values.iterator(); iter.hasNext();) {
                Object value = iter.next();

                output.write("<TD>".getBytes());

                if (!JadeStringUtil.isBlank(value.toString())) {
                    output.write(value.toString().getBytes());
                } else {
                    output.write("&nbsp;".getBytes());
                }

                output.write("</TD>".getBytes());
            }

            output.write("</TR>".getBytes());
        }
    }
}
