package brisaren.jade.fs.message;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Raw Comparable: ordering is by toString(), which is the uri.
 */
public class JadeFsFileInfo implements Serializable, Comparable {

    private static final long serialVersionUID = 1L;
    /**
     * Starts as an empty map, but setAttributes can replace it with null. The getter returns this
     * map itself, so changes through it alter this object.
     */
    private Map<String, String> attributes = new HashMap<String, String>();
    private long date = 0;
    private boolean exists = false;
    private boolean isFolder = false;
    private long size = 0;
    private String uri = null;

    @Override
    public int compareTo(Object o) {
        // A null argument sorts after this object.
        if (null == o) {
            return -1;
        }
        // Compares uri strings. Throws NullPointerException when this uri is null, and also when
        // the other object's toString() returns null.
        return this.toString().compareTo(o.toString());
    }

    /**
     * @return the attributes
     */
    public final Map<String, String> getAttributes() {
        return attributes;
    }

    /**
     * @return the date
     */
    public final long getDate() {
        return date;
    }

    /**
     * @return the exists
     */
    public final boolean getExists() {
        return exists;
    }

    /**
     * @return the isFolder
     */
    public final boolean getIsFolder() {
        return isFolder;
    }

    /**
     * @return the size
     */
    public final long getSize() {
        return size;
    }

    /**
     * @return the uri
     */
    public final String getUri() {
        return uri;
    }

    /**
     * @param attributes the attributes to set
     */
    public final void setAttributes(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    /**
     * @param date the date to set
     */
    public final void setDate(long date) {
        this.date = date;
    }

    /**
     * @param exists the exists to set
     */
    public final void setExists(boolean exists) {
        this.exists = exists;
    }

    /**
     * @param isFolder the isFolder to set
     */
    public final void setIsFolder(boolean isFolder) {
        this.isFolder = isFolder;
    }

    /**
     * @param size the size to set
     */
    public final void setSize(long size) {
        this.size = size;
    }

    /**
     * @param uri the uri to set
     */
    public final void setUri(String uri) {
        this.uri = uri;
    }

    @Override
    public String toString() {
        // Returns the uri, possibly null; compareTo depends on this value.
        return getUri();
    }

}
