/*
 * Carries out the abstract service's file operations on the local disk through java.io.File, and
 * each method resolves the URL's full path first. writeFile and appendFile stream bytes from a
 * local source URL into the target in 64 KiB chunks, overwriting or appending. readFile performs
 * no transfer and returns the path itself. The attributes are three read-only flags held as
 * strings.
 */
package brisaren.jade.fs.service.local;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.fs.service.JadeFsAbstractService;
import brisaren.jade.url.JadeUrl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class JadeFsServiceLocal extends JadeFsAbstractService {

    /**
     * 65536 bytes, so a 150000-byte file is copied in three reads: 65536, 65536 and 18928.
     */
    private static final int BUFFER_SIZE = 65536;

    protected JadeFsServiceLocal(){
        super();
    }

    @Override
    protected final void appendFile(JadeUrl localUrl, JadeUrl url)
            throws IOException {
        InputStream input = null;
        OutputStream output = null;
        try {
            input = new FileInputStream(localUrl.getFullPath());
            // The true flag opens the target in append mode, which adds the new bytes after any
            // existing content. Unlike writeFile, this method does not create missing parent
            // folders.
            output = new FileOutputStream(url.getFullPath(), true);
            byte[] buffer = new byte[BUFFER_SIZE];
            int nb = 0;
            // read returns -1 at end of file, which ends the loop; only nb bytes are written,
            // because the last chunk is usually partial.
            while ((nb = input.read(buffer)) > 0) {
                output.write(buffer, 0, nb);
            }
        } finally {
            // Each stream is closed in its own try, so a failure closing input still lets output
            // close, and close errors are handed to the handler instead of being thrown.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    JadeCodingUtil.catchException(this, "appendFile", e);
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    JadeCodingUtil.catchException(this, "appendFile", e);
                }
            }
        }
    }

    @Override
    protected final boolean createFolder(JadeUrl url) throws IOException {
        File file = new File(url.getFullPath());
        // mkdirs also creates missing parent folders; it returns false when the folder already
        // exists or cannot be created.
        return file.mkdirs();
    }

    @Override
    protected final boolean delete(JadeUrl url) throws IOException {
        File file = new File(url.getFullPath());
        // File.delete returns false for a missing path or a non-empty directory instead of
        // throwing.
        return file.delete();
    }

    @Override
    protected final boolean exists(JadeUrl url) throws IOException {
        File file = new File(url.getFullPath());
        return file.exists();
    }

    @Override
    protected final String getAttribute(JadeUrl url, String name) throws IOException {
        // A blank name returns null without touching the disk.
        if (JadeStringUtil.isBlank(name)) {
            return null;
        }
        Map<String, String> attributes = getAttributes(url);
        // Only "can.read", "can.write" and "hidden" resolve; any other name yields null.
        return attributes.get(name);
    }

    @Override
    protected final Map<String, String> getAttributes(JadeUrl url) throws IOException {
        File file = new File(url.getFullPath());
        Map<String, String> attributes = new HashMap<String, String>();
        // Concatenating with "" turns each boolean into "true" or "false"; a missing file reads as
        // not readable and not writable.
        attributes.put("can.read", "" + file.canRead());
        attributes.put("can.write", "" + file.canWrite());
        attributes.put("hidden", "" + file.isHidden());
        return attributes;
    }

    @Override
    protected final List<String> getFolderChildren(JadeUrl url) throws IOException {
        File file = new File(url.getFullPath());
        List<String> children = new LinkedList<String>();
        // list returns null when the path is not a readable directory, which yields an empty list;
        // entries are bare child names, not full paths.
        String[] names = file.list();
        if (names != null && names.length > 0) {
            for (int i = 0; i < names.length; i++) {
                children.add(names[i]);
            }
        }
        return children;
    }

    @Override
    protected final long getLastModifiedTime(JadeUrl url) throws IOException {
        File file = new File(url.getFullPath());
        // Milliseconds since the epoch, or 0 when the file does not exist.
        return file.lastModified();
    }

    @Override
    protected final long getSize(JadeUrl url) throws IOException {
        File file = new File(url.getFullPath());
        // Returns 0 for a missing file.
        return file.length();
    }

    @Override
    protected final boolean isFolder(JadeUrl url) throws IOException {
        File file = new File(url.getFullPath());
        return file.isDirectory();
    }

    @Override
    protected final String readFile(JadeUrl url) throws IOException {
        // The file is already local, so the caller gets its full path in place of a transferred
        // copy.
        return url.getFullPath();
    }

    @Override
    protected final void rename(JadeUrl url, String newName)
            throws IOException {
        File file = new File(url.getFullPath());
        // The destination joins getPath() and newName directly with no separator: a path of
        // "/data/" and the name "b.txt" give "/data/b.txt".
        File destFile = new File(url.getPath() + newName);
        file.renameTo(destFile);
    }

    @Override
    protected final void setAttributes(JadeUrl url, Map<String, String> attributes) throws IOException {
    }

    @Override
    protected final void writeFile(JadeUrl localUrl, JadeUrl url)
            throws IOException {
        InputStream input = null;
        OutputStream output = null;
        try {
            input = new FileInputStream(localUrl.getFullPath());
            // The target's folders are created when missing. Without the append flag, an existing
            // target is truncated and overwritten.
            new File(url.getFullPath()).getAbsoluteFile().getParentFile().mkdirs();
            output = new FileOutputStream(url.getFullPath());
            byte[] buffer = new byte[BUFFER_SIZE];
            int nb = 0;
            while ((nb = input.read(buffer)) > 0) {
                output.write(buffer, 0, nb);
            }
        } finally {
            // Errors closing input are ignored, but an IOException from closing output propagates
            // to the caller.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {

                }
            }
            if (output != null) {
                output.close();
            }
        }
    }
}
