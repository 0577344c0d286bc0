package brisaren.jade.publish.provider.sort;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfReader;

import brisaren.jade.client.util.JadeFilenameUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.publish.document.JadePublishDocumentInfo;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.LinkedList;
import java.util.List;

/**
 * This object is used to tracks the documents used to create the sub documents. <br/> To track all child document
 * informations, an object List is used. Usually according to the metadata of the document to print.<br/>
 * This class is <b>NOT</b> synchronized. This must be done if necessary.
 * 
 */
public final class JadePublishResourceSortedDocument implements Comparable {
    private List docinfos = new LinkedList();
    private Document document = null;
    private String filename = null;
    private String key = null;
    private FileOutputStream output = null;
    private PdfCopy writer = null;

    public void addDocument(JadePublishDocumentInfo docinfo) {
        getDocInfos().add(docinfo);
    }

    /**
     * The document, the writer and the stream are closed in that order. Each failure is logged,
     * not rethrown, and the field is nulled, so a repeated call does nothing.
     */
    public void closeOutput() throws java.io.FileNotFoundException {
        if (document != null) {
            try {
                document.close();
            } catch (Exception e) {
                JadeCodingUtil.catchException(this, "closeOutput()", e);
            }
            document = null;
        }
        if (writer != null) {
            try {
                writer.close();
            } catch (Exception e) {
                JadeCodingUtil.catchException(this, "closeOutput()", e);
            }
            writer = null;
        }
        if (output != null) {
            try {
                output.close();
            } catch (Exception e) {
                JadeCodingUtil.catchException(this, "closeOutput()", e);
            }
            output = null;
            // The filename is cleared only when a stream was open.
            filename = null;
        }
    }

    /**
     * Objects are compared on the bases of their key.<br/>
     * Any object that is not a sorted document is ordered first.<br/>
     * 
     * @see java.lang.Comparable#compareTo(Object)
     */
    @Override
    public int compareTo(Object obj) {
        if ((obj != null) && JadePublishResourceSortedDocument.class.isAssignableFrom(obj.getClass())) {
            JadePublishResourceSortedDocument doc = (JadePublishResourceSortedDocument) obj;
            // Keys are compared with String.compareTo, so the order is case-sensitive.
            return getKey().compareTo(doc.getKey());
        } else {
            // A returned 1 places this object after any other type or after null.
            return 1;
        }
    }

    public List getDocInfos() {
        return docinfos;
    }

    public Document getDocument() {
        return document;
    }

    public String getFilename() {
        return filename;
    }

    public String getKey() {
        return key;
    }

    public FileOutputStream getOutput() {
        return output;
    }

    public PdfCopy getWriter() {
        return writer;
    }

    public void openOutput(PdfReader reader) throws FileNotFoundException, DocumentException {
        // Any earlier output is closed first, so reopening never leaves a stream behind.
        closeOutput();
        // Every page of this output uses the size and rotation of page 1 of the source.
        document = new Document(reader.getPageSizeWithRotation(1));
        // The unique id suffix keeps group files distinct, even for keys that repeat across runs.
        filename = Jade.getInstance().getPersistenceDir() + JadeFilenameUtil.addFilenameSuffixUID("sort_" + getKey() + ".pdf");
        output = new FileOutputStream(filename);
        writer = new PdfCopy(this.document, output);
        // PdfCopy must be attached before the document is opened, or its pages would not reach the
        // stream.
        document.open();
    }

    public void setKey(String key) {
        this.key = key;
    }
}
