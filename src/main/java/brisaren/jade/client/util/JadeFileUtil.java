package brisaren.jade.client.util;

import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.fs.JadeFsFacade;
import brisaren.jade.log.JadeLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Provides functionalities to manage files.
 * <p>
 * The default constructor is private, which means that the class can act as an
 * <i>utility class</i> to solely gather a bunch of related static methods.
 * </p>
 * 
 */
public final class JadeFileUtil {

    /**
     * Every copy, compare and load moves data in chunks of this many bytes (32 KiB), so memory per
     * call stays fixed whatever the file size.
     */
    private static final int BUFFER_SIZE = 32768;
    private static final String DEFAULT_LINE_SEPARATOR = "\n";
    /**
     * This is one static value shared by all callers and threads. A call to setLineSeparator
     * changes what every later loadTextFile call appends.
     */
    private static String lineSeparator = DEFAULT_LINE_SEPARATOR;

    /**
     * Appends a file at the end an existing file.
     * <p>
     * In caso of an error, an IOException is thrown.
     * </p>
     * <p>
     * The input streams used to retain the copy are all closed.
     * </p>
     * 
     * @param sourceFilename
     *            the filename to append to the existing file
     * @param destinationFilename
     *            the filename of the existing file to be appended to
     * @exception IOException
     *                if an error occurs
     */
    public static void appendFile(String sourceFilename, String destinationFilename) throws IOException {
        // Blank names are rejected before any stream is opened, and the rejection is an
        // IOException, so callers handle it the same way as a failed copy.
        if (JadeStringUtil.isBlank(sourceFilename)) {
            throw new IOException("Missing source filename");
        }
        if (JadeStringUtil.isBlank(destinationFilename)) {
            throw new IOException("Missing destination filename");
        }

        FileInputStream input = null;
        FileOutputStream output = null;
        try {
            input = new FileInputStream(sourceFilename);
            // The true flag opens the destination in append mode, so its existing bytes are kept.
            // If the destination does not exist, FileOutputStream creates it.
            output = new FileOutputStream(destinationFilename, true);
            byte[] buffer = new byte[BUFFER_SIZE];
            int nbRead = 0;
            // read returns -1 at end of file. A read into a non-empty buffer from a file returns
            // at least one byte otherwise, so the loop ends only at end of file.
            while ((nbRead = input.read(buffer)) > 0) {
                output.write(buffer, 0, nbRead);
            }
        } finally {
            // Output is closed before input. Each close has its own try, so a failure closing one
            // stream still lets the other close. Close failures are only logged, so they never
            // hide an exception thrown by the copy loop.
            if (null != output) {
                try {
                    output.close();
                } catch (IOException ioe) {
                    JadeCodingUtil.catchException(JadeFileUtil.class, "appendFile", ioe);
                }
            }
            if (null != input) {
                try {
                    input.close();
                } catch (IOException ioe) {
                    JadeCodingUtil.catchException(JadeFileUtil.class, "appendFile", ioe);
                }
            }
        }
    }

    /**
     * Compares the contents of two files.
     * <p>
     * If either of the filenames denotes a directory, the files are not
     * considered equal.
     * </p>
     * 
     * @param filename1
     *            the first filename to compare
     * @param filename2
     *            the second filename to compare
     * @return <code>true</code> if the contents of the files are identical;
     *         <code>false</code> otherwise
     * @exception IOException
     *                if an error occurs
     */
    public static boolean compareContents(String filename1, String filename2) throws IOException {
        File file1 = new File(filename1);
        File file2 = new File(filename2);
        if ((null == file1) || (null == file2)) {
            return false;
        }

        // A directory never compares equal, not even to itself.
        if (file1.isDirectory() || file2.isDirectory()) {
            return false;
        }

        // Files of different length are rejected without being opened. A missing file reports
        // length 0, so it passes this test, and opening it below throws FileNotFoundException.
        if (file1.length() != file2.length()) {
            return false;
        }

        byte[] buffer1 = new byte[BUFFER_SIZE];
        byte[] buffer2 = new byte[BUFFER_SIZE];
        FileInputStream inputStream1 = null;
        FileInputStream inputStream2 = null;
        try {
            inputStream1 = new FileInputStream(file1);
            inputStream2 = new FileInputStream(file2);
            int nbRead1 = 0;
            int nbRead2 = 0;
            while ((nbRead1 = inputStream1.read(buffer1)) > 0) {
                nbRead2 = inputStream2.read(buffer2);
                if (nbRead2 != nbRead1) {
                    return false;
                }
                // The whole arrays are compared, not just the first nbRead bytes. This works
                // because any bytes past nbRead are left over from an earlier chunk that already
                // matched, or are the zeros of a fresh array.
                if (!Arrays.equals(buffer1, buffer2)) {
                    return false;
                }
            }
            // Input 1 reached end of file with every chunk matching, and the lengths were checked
            // equal above, so the contents are identical.
            return true;
        } finally {
            // The streams are closed in reverse order of opening. Close failures are logged and
            // never replace the returned result.
            if (null != inputStream2) {
                try {
                    inputStream2.close();
                } catch (Exception e) {
                    JadeCodingUtil.catchException(JadeFileUtil.class, "compareCOntents", e);
                }
            }

            if (null != inputStream1) {
                try {
                    inputStream1.close();
                } catch (Exception e) {
                    JadeCodingUtil.catchException(JadeFileUtil.class, "compareCOntents", e);
                }
            }
        }
    }

    /**
     * Copies a file.
     * <p>
     * In caso of an error, an IOException is thrown.
     * </p>
     * <p>
     * The input streams used to retain the copy are all closed.
     * </p>
     * 
     * @param sourceFilename
     *            the filename to copy
     * @param destinationFilename
     *            the destination filename
     * @exception IOException
     *                if an error occurs
     */
    public static void copyFile(String sourceFilename, String destinationFilename) throws IOException {
        if (JadeStringUtil.isBlank(sourceFilename)) {
            throw new IOException("Missing source filename");
        }
        if (JadeStringUtil.isBlank(destinationFilename)) {
            throw new IOException("Missing destination filename");
        }

        FileInputStream input = null;
        FileOutputStream output = null;
        try {
            input = new FileInputStream(sourceFilename);
            // Without the append flag, an existing destination is truncated and overwritten. A
            // missing one is created.
            output = new FileOutputStream(destinationFilename);
            byte[] buffer = new byte[BUFFER_SIZE];
            int nbRead = 0;
            // Same chunked loop as appendFile: it stops only when read returns -1.
            while ((nbRead = input.read(buffer)) > 0) {
                output.write(buffer, 0, nbRead);
            }
        } finally {
            // Close failures are logged under the appendFile name, and each stream closes
            // independently of the other.
            if (null != output) {
                try {
                    output.close();
                } catch (IOException ioe) {
                    JadeCodingUtil.catchException(JadeFileUtil.class, "appendFile", ioe);
                }
            }
            if (null != input) {
                try {
                    input.close();
                } catch (IOException ioe) {
                    JadeCodingUtil.catchException(JadeFileUtil.class, "appendFile", ioe);
                }
            }
        }
    }

    /**
     * Copies the specified file in background.
     * 
     * @param source
     *            the name of the source file to be copied
     * @param dest
     *            the name of the destination file
     */
    public static void copyFileInBackground(final String source, final String dest) {
        // start a new thread to copy the file in background
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The caller has already returned when this runs, so no failure can reach it.
                // Errors are only logged as a warning, and nothing signals when the copy has
                // finished.
                try {
                    JadeFsFacade.copyFile(source, dest);
                } catch (Exception e) {
                    JadeLogger.warn(this, e);
                }
            }
        }).start();

    }

    /**
     * Creates a temporary file
     * <p>
     * The file is inside the <i>persistence directory</i> and is named after
     * the given filename with a UID suffix. The file has a
     * <code>deleteOnExit()</code> method effect on the file, which means that it
     * will be deleted by the Java Virtual machine when it quits.
     * </p>
     * 
     * @param filename
     *            the local filename from which the temporary file has to be
     *            created
     * @return the persistence filename
     * @exception IOException
     *                if a problem occurs
     */
    public static String createTempFile(String filename) throws IOException {
        // generate the new name
        String newFilename = Jade.getInstance().getPersistenceDir()
                + JadeFilenameUtil.addOrReplaceFilenameSuffixUID(filename);
        // create the file and set the object effect
        File file = new File(newFilename);
        // createNewFile returns false if the name already exists. A collision therefore throws
        // instead of reusing or overwriting that file. The persistence directory is concatenated
        // without a separator, so it must already end with one.
        if (file.createNewFile()) {
            // Delete-on-exit is registered only after creation succeeded, so a file this call did
            // not create is never scheduled for deletion.
            file.deleteOnExit();
            return newFilename;
        } else {
            throw new IOException("Could not create file: " + newFilename);
        }
    }

    /**
     * <p>
     * Returns the line separator appended after each line when loading a text
     * file.
     * </p>
     * 
     * @return the line separator
     */
    public static String getLineSeparator() {
        return lineSeparator;
    }

    /**
     * Loads a file and presents it as a list of byte object.
     * 
     * @param filename
     *            The filename of the file to be loaded
     * @return A list of byte, empty if the filename is blank.
     * @exception IOException
     *                if an error occurs while reading the file.
     */
    @SuppressWarnings("rawtypes")
    public static List loadFile(String filename) throws IOException {
        // Each byte becomes its own list entry, so a file of N bytes gives a list of N Byte
        // objects. A blank filename gives an empty list instead of an exception.
        List contents = new LinkedList();
        if (JadeStringUtil.isBlank(filename)) {
            return contents;
        }
        InputStream input = null;
        try {
            input = new FileInputStream(filename);
            byte[] buffer = new byte[BUFFER_SIZE];
            int nbRead = 0;
            while ((nbRead = input.read(buffer)) > 0) {
                for (int i = 0; i < nbRead; i++) {
                    contents.add(Byte.valueOf(buffer[i]));
                }
            }
        } finally {
            if (null != input) {
                // Unlike appendFile, a failure while closing propagates here, and it can replace
                // an exception thrown by the read loop.
                input.close();
            }
        }
        return contents;
    }

    /**
     * Loads the content of a text file into a field.
     * <p>
     * The filename is the one of the file to load relative to the <i>current
     * working directory</i>. If the filename is <code>null</code> or an empty
     * string, the field will loaded with an empty string but no exception will
     * not be thrown.
     * </p>
     * 
     * @param filename
     *            the name of the file to be read
     * @exception IOException
     *                if a problem occurs during the treatment
     * @return the content of the file
     */
    public static String loadTextFile(String filename) throws IOException {
        // A null encoding makes the two-argument overload read with the platform default charset.
        return loadTextFile(filename, null);
    }

    /**
     * Loads the content of a text file into a field.
     * <p>
     * The filename is the one of the file to load relative to the <i>current
     * working directory</i>. If the filename is <code>null</code> or an empty
     * string, the field will loaded with an empty string but no exception will
     * not be thrown.
     * </p>
     * 
     * @param filename
     *            the name of the file to be read
     * @param encoding
     *            the encoding to be used
     * @exception IOException
     *                if a problem occurs during the treatment
     * @return the content of the file
     */
    public static String loadTextFile(String filename, String encoding) throws IOException {
        // A null or blank filename gives "" without touching the file system.
        if (JadeStringUtil.isBlank(filename)) {
            return "";
        }

        BufferedReader in = null;
        StringBuffer content = new StringBuffer();

        try {
            // A blank encoding falls back to the platform default charset. An unknown charset name
            // throws UnsupportedEncodingException, which is an IOException.
            if (!JadeStringUtil.isBlank(encoding)) {
                in = new BufferedReader(new InputStreamReader(new FileInputStream(filename), encoding));
            } else {
                in = new BufferedReader(new InputStreamReader(new FileInputStream(filename)));
            }

            String line = null;
            // readLine drops each line terminator (\n, \r or \r\n), and the configured separator
            // is appended after every line, including the last. For example, "a\r\nb" loads as
            // "a\nb\n", and an empty file loads as "".
            while ((line = in.readLine()) != null) {
                content.append(line);
                content.append(getLineSeparator());
            }
        } finally {
            if (null != in) {
                in.close();
            }
        }

        return content.toString();
    }

    /**
     * Sets the line separator to be used when reading each record.
     * <p>
     * The default line separator is a simple LF (<code>\n</code>).
     * </p>
     * 
     * @param newLineSepartor
     *            the line separator to be used
     */
    public static void setLineSeparator(String newLineSepartor) {
        // The value is stored as given, and it applies process-wide from then on.
        lineSeparator = newLineSepartor;
    }

    /**
     * Creates a JadeFileUtil object.
     * <p>
     * The object is completely hidden, because this class acts as an utility
     * class with a set of related static methods.
     * </p>
     */
    private JadeFileUtil() {
        // empty constructor made private for convenience
    }
}
