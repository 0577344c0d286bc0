/*
 * Checked exception that BrisarenXMLReader's parse methods throw, carrying the IOException or
 * SAXException text.
 */
package brisaren.globall.shared;

public class BrisarenXMLReaderException extends java.lang.Exception {

    private static final long serialVersionUID = 1L;

    public BrisarenXMLReaderException() {
        super();
    }

    public BrisarenXMLReaderException(String s) {
        super(s);
    }

}
