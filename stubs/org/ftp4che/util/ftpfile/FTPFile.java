/*
 * Stand-in for the ftp4che library (not served by any repository): a file or folder on an FTP server or on the local
 * disk, named by its folder and its name. Own code.
 */
package org.ftp4che.util.ftpfile;

import java.util.Date;

public class FTPFile {

    private final String path;
    private final String name;
    private long size;
    private Date date;
    private boolean directory;

    public FTPFile(String path, String name) {
        this.path = (path == null) ? "" : path;
        this.name = name;
    }

    /** Folder and name joined by one '/'. */
    public String toString() {
        if (path.length() == 0) {
            return name;
        }
        return path.endsWith("/") || path.endsWith("\\") ? path + name : path + "/" + name;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public Date getDate() {
        return date;
    }

    public boolean isDirectory() {
        return directory;
    }

    void setDetails(long size, Date date, boolean directory) {
        this.size = size;
        this.date = date;
        this.directory = directory;
    }

    /** Entry of a listing: sets the details the server gave. */
    public static FTPFile listed(String path, String name, long size, Date date, boolean directory) {
        FTPFile file = new FTPFile(path, name);
        file.setDetails(size, date, directory);
        return file;
    }
}
