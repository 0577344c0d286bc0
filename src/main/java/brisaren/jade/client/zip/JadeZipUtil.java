/*
 * Converts data between raw bytes and compressed forms: GZIP streams, zip archives, jar archives,
 * and Java objects through JadeConversionUtil. The deflateGZIP methods decompress GZIP input and
 * the inflateGZIP methods compress to GZIP. Their byte-array and file variants wrap the stream
 * variants in in-memory or file streams. zip and jar turn a map of entry name to byte[] into an
 * archive, and unzip and unjar rebuild such a map, so each pair round-trips. zipObject and
 * unzipObject apply serialization and GZIP in opposite orders. Every method is static and no state
 * is kept between calls.
 */
package brisaren.jade.client.zip;

import brisaren.jade.client.util.JadeConversionUtil;
import brisaren.jade.client.util.JadeFilenameUtil;
import brisaren.jade.common.JadeCodingUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * JadeZipUtil is a static utilities class that: <br>
 * - transforms a byte array / a Java object to a Zip version, or inverse <br>
 * - zips/unzip an object to a byte stream, or a map of the "file name"/ "file contents" that can be saved... <br>
 * 
 */
public final class JadeZipUtil {

    /**
     * Decompresses a whole GZIP byte array in memory by running the stream variant over a
     * ByteArrayInputStream and returning what it wrote. A null array throws before any reading.
     */
    public static byte[] deflateGZIP(byte[] in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();

        deflateGZIP(new java.io.ByteArrayInputStream(in), out);
        byte[] result = out.toByteArray();
        out.close();
        return result;
    }

    /**
     * Decompresses the GZIP data of the given input stream into the given output stream. The input stream is closed,
     * the output stream is left opened.
     */
    public static void deflateGZIP(java.io.InputStream in, java.io.OutputStream out) throws Exception {
        // Both streams are checked first, so nothing is read or written when either one is
        // missing.
        if (in == null) {
            throw new Exception("No input stream");
        }
        if (out == null) {
            throw new Exception("No output stream");
        }

        // Constructing the GZIPInputStream already reads the GZIP header, so input that is not
        // GZIP fails here with a ZipException before any output is written.
        GZIPInputStream gzip = new GZIPInputStream(in);

        byte[] buffer = new byte[1024];
        int len;

        // Copies in 1024-byte chunks until read reports no more data. Each chunk is written to out
        // as soon as it is decompressed.
        while ((len = gzip.read(buffer)) > 0) {
            out.write(buffer, 0, len);
            out.flush();
        }
        gzip.close();
    }

    /**
     * Decompresses a GZIP file into a new file whose name comes from
     * JadeFilenameUtil.replaceExtension with an empty extension, and returns that name. An
     * existing file with that name is overwritten.
     */
    public static String deflateGZIP(String filename) throws Exception {

        java.io.InputStream input = null;
        java.io.OutputStream output = null;
        String deflatedFilename = JadeFilenameUtil.replaceExtension(filename, "");

        try {
            input = new java.io.FileInputStream(filename);
            output = new java.io.FileOutputStream(deflatedFilename);
            deflateGZIP(input, output);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    JadeCodingUtil.catchException(JadeZipUtil.class, "deflateGZIP", e);
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (Exception e) {
                    JadeCodingUtil.catchException(JadeZipUtil.class, "deflateGZIP", e);
                }
            }
        }
        return deflatedFilename;
    }

    /**
     * Compresses a byte array to GZIP in memory. The ByteArrayOutputStream is already closed by
     * the stream variant, and toByteArray still works after that. An empty array gives a valid
     * GZIP stream with empty content.
     */
    public static byte[] inflateGZIP(byte[] in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();

        inflateGZIP(new java.io.ByteArrayInputStream(in), out);
        byte[] result = out.toByteArray();
        out.close();
        return result;
    }

    /**
     * Compresses the given input stream in GZIP format into the given output stream. The output stream is closed, the
     * input stream is left opened.
     * 
     * @param in java.io.InputStream The stream that contains the data to compress
     * @param out java.io.OutputStream The stream that will contain the compressed data
     * @exception Exception The exception description.
     */
    public static void inflateGZIP(java.io.InputStream in, java.io.OutputStream out) throws Exception {
        if (in == null) {
            throw new Exception("No input stream");
        }
        if (out == null) {
            throw new Exception("No output stream");
        }

        // The GZIP header is written as soon as this stream is built, and from here on this stream
        // owns out.
        GZIPOutputStream zipOutput = new GZIPOutputStream(out);

        byte[] buffer = new byte[1024];
        int len;

        // Each chunk read from in is compressed and flushed through to out.
        while ((len = in.read(buffer)) > 0) {
            zipOutput.write(buffer, 0, len);
            zipOutput.flush();
        }
        // close() finishes the deflater and writes the GZIP trailer, without which the output is
        // incomplete. It also closes out.
        zipOutput.close();

    }

    /**
     * Compresses a file to GZIP beside it by appending the system extension separator and "zip" to
     * the full name. For example, with '.' as the separator, "log.txt" becomes "log.txt.zip", and
     * that name is returned.
     */
    public static String inflateGZIP(String filename) throws Exception {

        java.io.InputStream input = null;
        java.io.OutputStream output = null;
        String inflatedFilename = filename + JadeFilenameUtil.getSystemExtensionSeparator() + "zip";

        try {
            input = new java.io.FileInputStream(filename);
            output = new java.io.FileOutputStream(inflatedFilename);
            inflateGZIP(input, output);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    JadeCodingUtil.catchException(JadeZipUtil.class, "deflateGZIP", e);
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (Exception e) {
                    JadeCodingUtil.catchException(JadeZipUtil.class, "deflateGZIP", e);
                }
            }
        }
        return inflatedFilename;
    }

    /**
     * <p>
     * (static accessible) <br>
     * Determines whether ZipEntry object is a directory or not, accepting both '/' and '\' as the trailing separator.
     */
    public static boolean isDirectory(ZipEntry anEntry) {
        // A null entry is rejected with IllegalArgumentException instead of answering false.
        if (anEntry == null) {
            throw new IllegalArgumentException(String.format("null parameter received in %s.isDirectory()",
                    JadeZipUtil.class.getName()));
        }

        if (anEntry.getName() == null) {
            throw new IllegalArgumentException(String.format("ZipEntry.getName() is null in %s.isDirectory()",
                    JadeZipUtil.class.getName()));
        }

        // Example: "docs/" and "docs\\" count as directories, while "docs/a.txt" does not.
        return anEntry.getName().endsWith("/") || anEntry.getName().endsWith("\\");
    }

    /**
     * Jars the key-content map into the given output stream, and closes the output stream.
     * 
     * @param out java.io.OutputStream The stream that will contain the Jarred data
     * @param map java.util.Map Map to jar. Postcondition: see unjar().
     * @exception Exception The exception description.
     */
    public static void jar(java.io.OutputStream out, java.util.Map map) throws Exception {
        // The arguments are checked before the JarOutputStream exists, so out is left untouched on
        // these failures.
        if (out == null) {
            throw new Exception("No output stream");
        }
        if (map == null) {
            throw new Exception("No files to jar");
        }

        // No manifest is passed, so the archive holds only the map's entries.
        JarOutputStream jarOutput = new JarOutputStream(out);

        // An empty map still produces a valid empty archive once the stream is closed.
        if (map.size() > 0) {
            Iterator iter = map.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                // Keys must be String and values byte[]. Another type throws ClassCastException,
                // and a null value throws NullPointerException at write.
                String key = (String) entry.getKey();
                byte[] contents = (byte[]) entry.getValue();

                // Entries follow the map's iteration order. The name is stored as given, so a key
                // ending in '/' reads back as a directory in isDirectory.
                JarEntry jarEntry = new JarEntry(key);
                jarOutput.putNextEntry(jarEntry);
                jarOutput.write(contents, 0, contents.length);
                jarOutput.flush();
                jarOutput.closeEntry();
            }
        }

        jarOutput.flush();
        // Closing writes the archive's central directory and closes out; the archive cannot be
        // read without this step.
        jarOutput.close();
    }

    /**
     * Jars the given input stream into the given output stream; the input stream is left opened, the output stream is
     * closed. The input stream is saved under the given name in the Jar. The data become : content of the given
     * stream.
     * 
     * @param out java.io.OutputStream The stream that will contain the Jarred data
     * @param filename String The name of the saved data into the Jar
     * @param in java.io.InputStream The stream that contains the data to Jar
     * @exception Exception The exception description.
     */
    public static void jar(java.io.OutputStream out, String filename, java.io.InputStream in) throws Exception {
        // The whole input is read into memory before the archive is written, and in is not closed.
        HashMap map = new HashMap();

        map.put(filename, load(in));
        jar(out, map);
    }

    /**
     * Loads the input stream into a byte array
     * 
     * @param in java.io.InputStream
     * @exception Exception The exception description.
     */
    public static byte[] load(java.io.InputStream in) throws Exception {
        // Reads until read returns no more data and returns everything as one array. An empty
        // stream gives an empty array, and the stream is not closed.
        if (in == null) {
            throw new Exception("No input stream");
        }

        java.io.ByteArrayOutputStream byteOut = new java.io.ByteArrayOutputStream();

        byte[] buffer = new byte[1024];
        int len;

        while ((len = in.read(buffer)) > 0) {
            byteOut.write(buffer, 0, len);
            byteOut.flush();
        }

        byte[] byteArray = byteOut.toByteArray();
        byteOut.close();
        return byteArray;
    }

    /**
     * Saves the given byte array into the given output stream
     * 
     * @param out java.io.OutputStream
     * @exception Exception The exception description.
     */
    public static void save(java.io.OutputStream out, byte[] byteArray) throws Exception {
        if (out == null) {
            throw new Exception("No output stream");
        }
        if (byteArray == null) {
            throw new Exception("No byte array to save");
        }

        // An empty array writes nothing, and out is never closed here.
        if (byteArray.length > 0) {
            out.write(byteArray);
            out.flush();
        }
    }

    /**
     * (static accessible) <br>
     * Unjars the given input stream and returns a map that contains key-content of each file. The content of each file
     * in the jar is a byte[] stored under its entry name.
     * 
     * @param in java.io.InputStream The stream that contains the data to unjar
     * @exception Exception The exception description.
     */
    public static Map unjar(java.io.InputStream in) throws Exception {
        if (in == null) {
            throw new Exception("No input stream");
        }

        HashMap map = new HashMap();

        // JarInputStream consumes a leading manifest itself, so a META-INF/MANIFEST.MF at the
        // start of the archive does not appear in the map.
        JarInputStream jarInput = new JarInputStream(in);
        JarEntry entry = null;

        byte[] buffer = new byte[1024];
        int len;

        // getNextJarEntry positions the stream at the next entry's data. The inner loop then reads
        // that entry up to its end.
        while ((entry = jarInput.getNextJarEntry()) != null) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();

            while ((len = jarInput.read(buffer)) > 0) {
                out.write(buffer, 0, len);
                out.flush();
            }
            byte[] jarContents = out.toByteArray();
            out.close();

            // A repeated entry name overwrites the earlier bytes, so the last one wins. Directory
            // entries map to empty arrays.
            map.put(entry.getName(), jarContents);
        }

        // Closing the jar stream also closes the caller's input stream.
        jarInput.close();
        return map;
    }

    /**
     * (static accessible) <br>
     * Unzips the given input stream and returns a map that contains key-content of each zipped file. The content of
     * each zipped file is a byte[] stored under its entry name.
     * 
     * @param in java.io.InputStream The stream that contains the data to unzip
     * @exception Exception The exception description.
     */
    public static Map unzip(java.io.InputStream in) throws Exception {
        if (in == null) {
            throw new Exception("No input stream");
        }

        HashMap map = new HashMap();

        // Same loop as unjar, except that every entry is returned, a manifest included.
        ZipInputStream zipInput = new ZipInputStream(in);
        ZipEntry entry = null;

        byte[] buffer = new byte[1024];
        int len;

        while ((entry = zipInput.getNextEntry()) != null) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();

            while ((len = zipInput.read(buffer)) > 0) {
                out.write(buffer, 0, len);
                out.flush();
            }
            byte[] zipContents = out.toByteArray();
            out.close();

            // A repeated name keeps only the last entry's bytes.
            map.put(entry.getName(), zipContents);
        }

        // This also closes the caller's stream.
        zipInput.close();
        return map;
    }

    /**
     * Unzips the given input stream and returns the data as a Java object <br>
     * or null if the in stream is null
     * 
     * @param in java.io.InputStream The stream that contains the data to unzip
     * @exception Exception The exception description.
     */
    public static Object unzipObject(java.io.InputStream in) throws Exception {
        // Unlike the other methods, a null stream is not an error here; it simply yields null.
        if (in == null) {
            return null;
        }

        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();

        // Reverses zipObject. The GZIP data is decompressed into memory, which closes in, and then
        // JadeConversionUtil.fromBytes rebuilds the object.
        JadeZipUtil.deflateGZIP(in, out);
        Object result = JadeConversionUtil.fromBytes(out.toByteArray());
        out.close();
        return result;
    }

    /**
     * Zips the key-content map into the given output stream, and closes the output stream.
     * 
     * @param out java.io.OutputStream The stream that will contain the Zipped data
     * @param map java.util.Map Map to zip. Postcondition: see unzip().
     * @exception Exception The exception description.
     */
    public static void zip(java.io.OutputStream out, java.util.Map map) throws Exception {
        // Mirrors jar() step for step. Keys must be String and values byte[], entries follow the
        // map's order, and an empty map yields an empty archive.
        if (out == null) {
            throw new Exception("No output stream");
        }
        if (map == null) {
            throw new Exception("No files to zip");
        }

        ZipOutputStream zipOutput = new ZipOutputStream(out);

        if (map.size() > 0) {
            Iterator iter = map.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                String key = (String) entry.getKey();
                byte[] contents = (byte[]) entry.getValue();

                ZipEntry zipEntry = new ZipEntry(key);
                zipOutput.putNextEntry(zipEntry);
                zipOutput.write(contents, 0, contents.length);
                zipOutput.flush();
                zipOutput.closeEntry();
            }
        }

        zipOutput.flush();
        // Closing writes the central directory and closes out.
        zipOutput.close();
    }

    /**
     * Zips the given input stream into the given output stream; the input stream is left opened, the output stream is
     * closed. The input stream is saved under the given name in the Zip. The data become : content of the given
     * stream.
     * 
     * @param out java.io.OutputStream The stream that will contain the Zipped data
     * @param filename String The name of the saved data into the Zip
     * @param in java.io.InputStream The stream that contains the data to zip
     * @exception Exception The exception description.
     */
    public static void zip(java.io.OutputStream out, String filename, java.io.InputStream in) throws Exception {
        // in is loaded fully into memory first. It stays open, while zip() closes out.
        HashMap map = new HashMap();

        map.put(filename, load(in));
        zip(out, map);
    }

    /**
     * Zips an object. <br>
     * returns the Zipped byte object, or null if the parameter is null
     * 
     * @param obj Object the Java object to zip
     * @exception Exception The exception description.
     */
    public static byte[] zipObject(Object obj) throws Exception {
        // null passes through as null instead of being compressed.
        if (obj == null) {
            return null;
        }

        // Serializes with JadeConversionUtil.toBytes, then GZIP-compresses the result with
        // inflateGZIP; unzipObject undoes both steps.
        byte[] bytes = JadeConversionUtil.toBytes(obj);
        return JadeZipUtil.inflateGZIP(bytes);
    }

    /**
     * Private constructor : prohibits instances of this class
     */
    private JadeZipUtil() {
    }
}
