package brisaren.jade.fs.message;

import brisaren.jade.url.JadeUrlUtil;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Serializable carrier for a remote file's contents and metadata. Defaults are false, 0 or null,
 * except contents, which starts empty.
 */
public class JadeFsRemoteFile implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Linked list of boxed bytes: one Byte object per content byte, so large files cost far more
     * memory than their size.
     */
    private List<Byte> contents = new LinkedList<Byte>();
    /**
     * Null until set, unlike contents, which starts as an empty list.
     */
    private Map<String, String> fileAttributes = null;
    private boolean fileExists = false;
    private String filename = null;
    private long fileSize = 0;
    private boolean isFolder = false;
    private long lastModifiedTime = 0;
    private String localFilename = null;
    private String uri = null;

    /**
     * @return the contents
     */
    public final List<Byte> getContents() {
        // Returns the stored list itself, so changes through it alter this object.
        return contents;
    }

    /**
     * @return the fileAttributes
     */
    public final Map<String, String> getFileAttributes() {
        return fileAttributes;
    }

    /**
     * @return the fileExists
     */
    public final boolean getFileExists() {
        return fileExists;
    }

    /**
     * @return the fileName
     */
    public final String getFilename() {
        return filename;
    }

    /**
     * @return the fileSize
     */
    public final long getFileSize() {
        return fileSize;
    }

    /**
     * @return the isFolder
     */
    public final boolean getIsFolder() {
        return isFolder;
    }

    /**
     * @return the lastModifiedTime
     */
    public final long getLastModifiedTime() {
        return lastModifiedTime;
    }

    /**
     * @return the localFileName
     */
    public final String getLocalFilename() {
        return localFilename;
    }

    /**
     * @return the uri
     */
    public final String getUri() {
        return uri;
    }

    /**
     * @param contents the contents to set
     */
    public final void setContents(List<Byte> contents) {
        this.contents = contents;
    }

    /**
     * @param fileAttributes the fileAttributes to set
     */
    public final void setFileAttributes(Map<String, String> fileAttributes) {
        this.fileAttributes = fileAttributes;
    }

    /**
     * @param fileExists the fileExists to set
     */
    public final void setFileExists(boolean fileExists) {
        this.fileExists = fileExists;
    }

    /**
     * @param fileName the fileName to set
     */
    public final void setFilename(String fileName) {
        filename = fileName;
    }

    /**
     * @param fileSize the fileSize to set
     */
    public final void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * @param isFolder the isFolder to set
     */
    public final void setIsFolder(boolean isFolder) {
        this.isFolder = isFolder;
    }

    /**
     * @param lastModifiedTime the lastModifiedTime to set
     */
    public final void setLastModifiedTime(long lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
    }

    /**
     * @param localFileName the localFileName to set
     */
    public final void setLocalFilename(String localFileName) {
        localFilename = localFileName;
    }

    /**
     * @param uri the uri to set
     */
    public final void setUri(String uri) {
        this.uri = uri;
    }

    @Override
    public String toString() {
        // The uri goes through hidePassword, so printing this object does not show the raw uri.
        return JadeUrlUtil.hidePassword(getUri());
    }

}
