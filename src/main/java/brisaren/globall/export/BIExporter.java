/*
 * Contract for a row-based export format: set the response headers, call startDocument, write the
 * header and data rows, then call endDocument on the same stream.
 */
package brisaren.globall.export;

import java.io.OutputStream;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

public interface BIExporter {

    void endDocument(OutputStream output) throws Exception;

    String getName();

    void setHttpParameters(String filename, HttpServletResponse response);

    void startDocument(OutputStream output) throws Exception;

    void writeHeaderLine(OutputStream output, List values) throws Exception;

    void writeLine(OutputStream output, List values) throws Exception;
}
