package brisaren.jade.fs.message;

import java.io.Serializable;
import java.util.List;

public class JadeFsFileList implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Both fields stay null until set. The getters return the stored list as is, without copying.
     */
    private List<String> filenames = null;
    private String uri = null;

    /**
     * @return the filenames
     */
    public final List<String> getFilenames() {
        return filenames;
    }

    /**
     * @return the uri
     */
    public final String getUri() {
        return uri;
    }

    /**
     * @param filenames the filenames to set
     */
    public final void setFilenames(List<String> filenames) {
        this.filenames = filenames;
    }

    /**
     * @param uri the uri to set
     */
    public final void setUri(String uri) {
        this.uri = uri;
    }

}
