package brisaren.jade.fs.message;

import java.io.Serializable;

/**
 * Serializable message for one copy from uriSource to uriDest. Both stay null until set.
 */
public class JadeFsCopy implements Serializable {

    private static final long serialVersionUID = 1L;
    private String uriDest = null;
    private String uriSource = null;

    /**
     * @return the uriDest
     */
    public final String getUriDest() {
        return uriDest;
    }

    /**
     * @return the uriSource
     */
    public final String getUriSource() {
        return uriSource;
    }

    /**
     * @param uriDest the uriDest to set
     */
    public final void setUriDest(String uriDest) {
        this.uriDest = uriDest;
    }

    /**
     * @param uriSource the uriSource to set
     */
    public final void setUriSource(String uriSource) {
        this.uriSource = uriSource;
    }

    @Override
    public String toString() {
        // Prints both URIs as given, e.g. copy(a->b). A URI that is still null prints as the text
        // null.
        return "copy(" + getUriSource() + "->" + getUriDest() + ")";
    }

}
