/*
 * Reads JadePrintServer settings from its XML configuration element into static fields; here, the
 * maximum size for merging PDFs. The value is given in megabytes under the pdf.merge.maxsize tag
 * and stored in bytes, and zero means unlimited. A missing or blank tag also yields zero, while a
 * non-numeric value aborts initialization.
 */
package brisaren.jade.print.server;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.client.xml.JadeXmlException;
import brisaren.jade.client.xml.JadeXmlUtil;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.log.JadeLogger;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

class JadePrintServerConfig {
    
    static class Reader {
        static long MAX_SIZE_VALUE_UNLIMITED = 0;
        /**
         * A decimal megabyte: 1,000,000 bytes, not 1,048,576.
         */
        static long MEGABYTE = 1 * 1000 * 1000;

        static String TAG_PDF_MERGE_MAX_SIZE = "pdf.merge.maxsize";
        
        static void read(Node node) throws JadeInitializationException {
            if (!Element.class.isAssignableFrom(node.getClass())) {
                throw new JadeInitializationException("cannot initialize: the received Node ain't an XML Element");
            }
            // Reset first, so a read that fails while parsing leaves the unlimited value rather
            // than an earlier one.
            pdfMergeMaxSize = MAX_SIZE_VALUE_UNLIMITED;
            Element element = (Element) node;

            String readMaxSize = "";
            try {
                // A missing tag is caught and logged, leaving readMaxSize empty, so it is handled
                // like a blank value.
                readMaxSize = JadeXmlUtil.readTagValue(element, TAG_PDF_MERGE_MAX_SIZE);
                if (JadeStringUtil.isBlank(readMaxSize)) {
                    JadeLogger.info(Reader.class,
                            String.format("Tag [%s] found empty in JadePrintServer configuration.",
                                    TAG_PDF_MERGE_MAX_SIZE));
                }
            } catch (JadeXmlException e) {
                JadeLogger.info(Reader.class,
                        String.format("No tag [%s] found in JadePrintServer configuration.", TAG_PDF_MERGE_MAX_SIZE));
            }
            int parsedMaxSizeValue = 0;
            if (!JadeStringUtil.isBlank(readMaxSize)) {
                try {
                    // Parsed as an int count of megabytes.
                    parsedMaxSizeValue = Integer.parseInt(readMaxSize);
                    JadeLogger.info(JadePrintServer.class, String.format("%s: %d MB.", TAG_PDF_MERGE_MAX_SIZE,
                            parsedMaxSizeValue));
                } catch (NumberFormatException nfe) {
                    JadeLogger.error(Reader.class, String.format(
                            "error trying to determine pdfMergeMaxSize using tag [%s] content: [%s]. ",
                            TAG_PDF_MERGE_MAX_SIZE, readMaxSize));
                    throw new JadeInitializationException(JadePrintServer.class
                            + " cannot initialize. Please check your JadePrintServer configuration"
                            + " or remove it from brisaren.xml");
                }
            }
            // MEGABYTE is a long, so the product is computed as a long and fits for any int input.
            // For example, 5 gives 5,000,000 bytes, and 0 stays 0, meaning unlimited.
            pdfMergeMaxSize = MEGABYTE * parsedMaxSizeValue;
            if (pdfMergeMaxSize == 0) {
                JadeLogger.info(JadePrintServer.class, "" + String.format("pdfMaxMerge size will be UNLIMITED, " +
                            "since no value different than zero was found " +
                                "in JadePrintServer's configuration."));
            } else {
                JadeLogger.info(JadePrintServer.class, String.format("pdfMaxMerge size will be %d bytes.", pdfMergeMaxSize));
            }
        }
    }
    
    /**
     * Written only by Reader.read; 0 means no limit.
     */
    static long pdfMergeMaxSize;
    
    static void init(Node node) throws JadeInitializationException {
        JadePrintServerConfig.Reader.read(node);
    }
   
}
