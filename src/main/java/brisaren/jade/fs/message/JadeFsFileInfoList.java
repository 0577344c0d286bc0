package brisaren.jade.fs.message;

import java.io.Serializable;
import java.util.List;

public class JadeFsFileInfoList implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Null until setFiles is called. getFiles returns the stored list itself, not a copy.
     */
    private List<JadeFsFileInfo> files = null;

    private String uri = null;

    /**
     * @return the files
     */
    public final List<JadeFsFileInfo> getFiles() {
        return files;
    }

    /**
     * @return the uri
     */
    public final String getUri() {
        return uri;
    }

    /**
     * @param files the files to set
     */
    public final void setFiles(List<JadeFsFileInfo> files) {
        this.files = files;
    }

    /**
     * @param uri the uri to set
     */
    public final void setUri(String uri) {
        this.uri = uri;
    }

    @Override
    public String toString() {
        // Returns null when no uri has been set.
        return getUri();
    }

}
