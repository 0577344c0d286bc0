package brisaren.jade.publish.document;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Document content to publish.
 * <P>
 * The content is kept as a list of bytes, together with the name of the file it was read from.
 * <P>
 * All the attributes are <EM>null</EM> after the construction.
 * 
 */
public final class JadePublishDocumentContent implements Serializable {
    /**
     * Upper bound of a single read call; smaller files are read in one call of their own length.
     */
    private final static int DATA_BUFFER_SIZE = 4096;
    private static final long serialVersionUID = 1L;
    private List fileContent = null;
    private String fileName = null;

    /**
     * Build a new instance of this class.
     * <P>
     * All the attributes' values will be <EM>null</EM> .
     * 
     */
    public JadePublishDocumentContent() {
        super();
    }

    /**
     * Build a new instance of this class and immediately set the file (content)
     * on which it relates.
     * <P>
     * All the attributes (excepted the document) values will be <EM>null</EM> .
     * 
     * @param currentFile The document content
     * @throws IOException If there is a problem with the current file
     */
    public JadePublishDocumentContent(File currentFile) throws IOException {
        super();
        readFileContent(currentFile);
    }

    /**
     * Return the document (content).
     * 
     * @return the document (content)
     */
    public List getFileContent() {
        return fileContent;
    }

    /**
     * Return the document (content) name.
     * 
     * @return the document (content) name
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * Loads the whole file into memory, sizing the array from File.length() at the time of the
     * call, then boxes each byte into fileContent, so the list length equals the number of bytes.
     * fileName and an empty fileContent are assigned before reading, so a read failure leaves the
     * new name with an empty list.
     */
    private void readFileContent(File currentFile) throws IOException {
        InputStream dataSource;
        int dataBufferReadSize;
        int dataBufferReadOffset;
        int dataCurrentBufferSize;
        byte[] databytes;
        // A missing path gives an exception with no message, and an existing directory gives "This
        // is not a file".
        if (!currentFile.exists()) {
            throw (new FileNotFoundException());
        }
        if (!currentFile.isFile()) {
            throw (new FileNotFoundException("This is not a file"));
        }
        fileName = currentFile.getName();
        dataSource = new FileInputStream(currentFile);
        dataBufferReadSize = (int) currentFile.length();
        databytes = new byte[dataBufferReadSize];
        fileContent = new ArrayList(dataBufferReadSize);
        dataBufferReadOffset = 0;
        dataCurrentBufferSize = DATA_BUFFER_SIZE;
        // An empty file gives a size of zero, so the loop is skipped and fileContent stays an
        // empty list.
        if (dataBufferReadSize < dataCurrentBufferSize) {
            dataCurrentBufferSize = dataBufferReadSize;
        }
        try {
            // Read the file by chunks of at most DATA_BUFFER_SIZE bytes
            while (dataCurrentBufferSize > 0) {
                dataCurrentBufferSize = dataSource.read(databytes, dataBufferReadOffset, dataCurrentBufferSize);
                dataBufferReadOffset += dataCurrentBufferSize;
                // Asks for the remaining bytes when less than a full chunk is left. For a
                // 10000-byte file the reads are 4096, 4096 and 1808, and the next size of 0 ends
                // the loop.
                if ((dataBufferReadOffset + DATA_BUFFER_SIZE) > dataBufferReadSize) {
                    dataCurrentBufferSize = dataBufferReadSize - dataBufferReadOffset;
                } else {
                    dataCurrentBufferSize = DATA_BUFFER_SIZE;
                }
            }
        } finally {
            // Closes the stream even when a read throws.
            dataSource.close();
        }
        for (int i = 0; i < databytes.length; i++) {
            fileContent.add(Byte.valueOf(databytes[i]));
        }

    }

    /**
     * Set the document by reading it from a file.
     * 
     * @param currentFile The document content
     * @throws IOException If there is a problem with the current file
     */
    public void setFileContent(File currentFile) throws IOException {
        readFileContent(currentFile);
    }

    /**
     * Set the document (content).
     * 
     * @param currentFileContent The document (content)
     */
    public void setFileContent(List currentFileContent) {
        // Stores the given list reference as is; fileName is left unchanged.
        fileContent = currentFileContent;
    }

    /**
     * Set the document (content) name.
     * 
     * @param currentFileName The document (content) name
     */
    public void setFileName(String currentFileName) {
        fileName = currentFileName;
    }

}
