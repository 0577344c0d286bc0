package brisaren.jade.servlet.filter.core;

import brisaren.jade.log.JadeLogger;

import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Refuses CR or LF in header values and redirect locations, so a value cannot break into a new
 * header line.
 */
public final class JadeResponseWrapper extends HttpServletResponseWrapper {
    private HttpServletResponse httpResponse = null;

    /**
     * Instantiates a new jade response wrapper.
     *
     * @param response the wrapped response
     */
    public JadeResponseWrapper(HttpServletResponse response) {
        super(response);
        httpResponse = response;
    }

    /*
     * (non-Javadoc)
     * @see javax.servlet.http.HttpServletResponse#addHeader (java.lang.String,
     * java.lang.String)
     */
    @Override
    public void addHeader(String name, String value) {
        // Logs the name and value before throwing, because the exception text does not carry them.
        if (containsCRorLF(value)) {
            JadeLogger.error(this, String.format("addHeader: cannot set value [%s] to name [%s], CR / LF detected.", name, value));
            throw new IllegalArgumentException("Header value must not contain CR or LF characters. Check app logs for more.");
        }
        super.addHeader(name, value);
    }

    /**
     * Checks whether the string contains a CR or LF character.
     *
     * @param s the string to check
     * @return true if a CR or LF character is found
     */
    private boolean containsCRorLF(String s) {
        // A null value has no line breaks and is passed on unchanged to the wrapped response.
        if (null == s)
            return false;

        int length = s.length();
        for (int i = 0; i < length; ++i) {
            char c = s.charAt(i);
            if ('\n' == c || '\r' == c)
                return true;
        }
        return false;
    }

    /**
     * Encodes the HTML special characters of a text.
     *
     * @param s the text to encode
     * @return the encoded text
     */
    private static String escapeHtml(String s) {
        // Each character is replaced at most once, so existing entities are encoded again:
        // "a<b&amp;" becomes "a&lt;b&amp;amp;". A null argument throws.
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); ++i) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /*
     * (non-Javadoc)
     * @see javax.servlet.http.HttpServletResponse#sendRedirect(java.lang.String
     * )
     */
    @Override
    public void sendRedirect(String location) throws IOException {
        if (containsCRorLF(location)) {
            try {
                // Thrown and caught at once only to obtain a stack trace for the page. Nothing
                // propagates to the caller and no redirect is sent.
                throw new IOException("The following URL contains an invalid character: " + location);
            } catch (IOException e) {
                PrintStream out = new PrintStream(httpResponse.getOutputStream());
                out.println("<html>\n<head>\n</head>\n<body>\n" + "<h2 style=\"color:red\">ACME Coding Error - Please send a screenshot of this window to ACME</h2>\n" + "<pre style=\"border:solid 3px silver\">");
                StringWriter trace = new StringWriter();
                e.printStackTrace(new PrintWriter(trace, true));
                // Escaped because the trace contains the location, which would otherwise be read
                // as markup.
                out.print(escapeHtml(trace.toString()));
                out.println("</pre>\n</body>\n</html>");
            }
        } else {
            httpResponse.sendRedirect(location);
        }
    }

    /*
     * (non-Javadoc)
     * @see javax.servlet.http.HttpServletResponse#setHeader(java.lang.String,
     * java.lang.String)
     */
    @Override
    public void setHeader(String name, String value) {
        if (containsCRorLF(value)) {
            JadeLogger.error(this, String.format("setHeader: cannot set value [%s] to name [%s], CR / LF detected.", name, value));
            throw new IllegalArgumentException("Header value must not contain CR or LF characters. Check app logs for more.");
        }
        super.setHeader(name, value);
    }
}
