/*
 * Applies a subclass's line transformation to one text file, to every file in a directory, or to
 * every entry of a jar or zip archive. The public process method picks the path from whether the
 * input is a directory, or else from its extension. Each execute method opens a reader and an
 * optional writer and passes them to processFile, which runs the shared per-line loop. When the
 * output name is blank, no writer is created and kept lines go to standard output. Archive entries
 * are read fully into memory, transformed, then written under the same entry name into a new
 * archive.
 */
package brisaren.jade.io;

import brisaren.jade.client.util.JadeFilenameUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.log.JadeLogger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Subclasses only supply _processLine; process is final, so the choice of file, directory or
 * archive handling and the stream lifecycle stay fixed here.
 */
public abstract class JadeTextFileParser {
    /**
     * Méthode utilisée par une classe dérivée pour décoder la ligne
     * 
     * @param line
     * @return la ligne décodée, ou null pour ne rien écrire
     * @throws Exception
     */
    protected abstract String _processLine(String line) throws Exception;

    /**
     * Each input path is built by plain concatenation of the normalized directory name and the
     * listed entry name, so it relies on normalizePathRoot producing a prefix that can be joined
     * directly to a child name.
     */
    private void executeForDir(String inputName, String outputName) throws Exception {
        inputName = JadeFilenameUtil.normalizePathRoot(inputName);
        File inputDir = new File(inputName);
        File outputDir = null;

        // With a blank output name no directory is touched, and every file's kept lines are
        // printed to standard output one after another.
        if (!JadeStringUtil.isBlank(outputName)) {
            outputDir = new File(outputName);
            if (!outputDir.exists()) {
                outputDir.mkdir();
            }
        }

        // File.list returns null when the path cannot be listed, and in that case the loop is
        // skipped and nothing is processed.
        String[] files = inputDir.list();

        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                BufferedReader input = null;
                BufferedWriter output = null;

                // Each file gets its own reader and writer, closed in the finally block; an
                // exception from processFile is not caught here, so it leaves this method and the
                // remaining files are not processed.
                try {
                    input = new BufferedReader(new FileReader(inputName + files[i]));

                    if (outputDir != null) {
                        output = new BufferedWriter(new FileWriter(JadeFilenameUtil.normalizePathRoot(outputName)
                                + JadeFilenameUtil.extractFilename(files[i])));
                    }

                    processFile(input, output);
                    // The file name is printed only after its lines were processed without an
                    // exception.
                    System.out.println(files[i]);
                } finally {
                    // Close failures are handed to JadeCodingUtil.catchException instead of being
                    // thrown, so they cannot replace an exception already leaving the try block.
                    if (output != null) {
                        try {
                            output.close();
                        } catch (Exception e) {
                            JadeCodingUtil.catchException(this, "_executeForFile()", e);
                        }
                    }

                    if (input != null) {
                        try {
                            input.close();
                        } catch (Exception e) {
                            JadeCodingUtil.catchException(this, "_executeForFile()", e);
                        }
                    }
                }
            }
        }
    }

    private void executeForFile(String inputName, String outputName) throws Exception {
        BufferedReader input = null;
        BufferedWriter output = null;

        try {
            input = new BufferedReader(new FileReader(inputName));

            // A blank output name leaves output null, which makes processFile print kept lines to
            // System.out.
            if (!JadeStringUtil.isBlank(outputName)) {
                output = new BufferedWriter(new FileWriter(outputName));
            }

            processFile(input, output);
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (Exception e) {
                    JadeCodingUtil.catchException(this, "_executeForFile()", e);
                }
            }

            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    JadeCodingUtil.catchException(this, "_executeForFile()", e);
                }
            }
        }
    }

    private void executeForJar(String inputName, String outputName) throws Exception {
        JarInputStream jarInput = null;
        JarOutputStream jarOutput = null;

        try {
            int len;

            jarInput = new JarInputStream(new FileInputStream(inputName));

            if (!JadeStringUtil.isBlank(outputName)) {
                // JarInputStream reads the manifest itself and does not return it as an ordinary
                // entry, so it has to be passed to the JarOutputStream explicitly to be kept in
                // the output jar.
                jarOutput = jarInput.getManifest() != null
                        ? new JarOutputStream(new FileOutputStream(outputName), jarInput.getManifest())
                        : new JarOutputStream(new FileOutputStream(outputName));
            }

            ZipEntry entry = null;
            byte[] buffer = new byte[1024];
            String currentInputName = null;

            // Directory entries yield no bytes, so processFile gets empty input, writes nothing,
            // and an empty entry with the same name is still written.
            while ((entry = jarInput.getNextEntry()) != null) {
                currentInputName = entry.getName();

                ByteArrayOutputStream out = new ByteArrayOutputStream();

                // read returns -1 at the end of the current entry, not the end of the archive, so
                // this loop copies exactly one entry's bytes.
                while ((len = jarInput.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }

                out.flush();

                byte[] jarContents = out.toByteArray();

                out.close();

                // out is replaced by a fresh buffer that receives the transformed text, while in
                // holds the entry's raw bytes.
                ByteArrayInputStream in = new ByteArrayInputStream(jarContents);

                out = new ByteArrayOutputStream();

                BufferedReader input = null;
                BufferedWriter output = null;

                try {
                    // InputStreamReader and OutputStreamWriter are built without a charset, so
                    // decoding and encoding both use the platform default charset.
                    input = new BufferedReader(new InputStreamReader(in));
                    output = jarOutput != null ? new BufferedWriter(new OutputStreamWriter(out)) : null;

                    processFile(input, output);
                    out.flush();
                } catch (Exception e) {
                    System.err.println("Error in " + entry.getName() + ": " + e.toString());
                } finally {
                    if (input != null) {
                        try {
                            input.close();
                        } catch (Exception e) {
                            JadeCodingUtil.catchException(this, "_executeForJar()", e);
                        }
                    }

                    // Closing the BufferedWriter flushes it and its OutputStreamWriter into out.
                    // The out.flush() inside the try does not push that buffered text, so the
                    // bytes are read only after this finally block.
                    if (output != null) {
                        try {
                            output.close();
                        } catch (Exception e) {
                            JadeCodingUtil.catchException(this, "_executeForJar()", e);
                        }
                    }
                }

                // Without an output archive, jarContents keeps the original bytes, but they are
                // not used afterwards.
                if (jarOutput != null) {
                    jarContents = out.toByteArray();
                }

                out.close();
                in.close();

                if (jarOutput != null) {
                    in = new ByteArrayInputStream(jarContents);

                    // The new entry gets only the name; sizes, time and method from the source
                    // entry are not copied, so the ZipOutputStream default applies.
                    jarOutput.putNextEntry(new ZipEntry(entry.getName()));

                    while ((len = in.read(buffer)) > 0) {
                        jarOutput.write(buffer, 0, len);
                    }

                    // The name is printed after the entry's data has been written, and only when
                    // an output archive exists.
                    System.out.println(currentInputName);

                    jarOutput.closeEntry();
                    in.close();
                }
            }
        } finally {
            if (jarInput != null) {
                try {
                    jarInput.close();
                } catch (Exception e) {
                    JadeCodingUtil.catchException(this, "_executeForJar()", e);
                }
            }

            if (jarOutput != null) {
                try {
                    jarOutput.close();
                } catch (Exception e) {
                    JadeCodingUtil.catchException(this, "_executeForJar()", e);
                }
            }
        }
    }

    /**
     * Follows the same steps as executeForJar, except that there is no manifest handling; any
     * manifest file in a zip is treated as an ordinary text entry.
     */
    private void executeForZip(String inputName, String outputName) throws Exception {
        ZipInputStream zipInput = null;
        ZipOutputStream zipOutput = null;

        try {
            int len;

            zipInput = new ZipInputStream(new FileInputStream(inputName));

            if (!JadeStringUtil.isBlank(outputName)) {
                zipOutput = new ZipOutputStream(new FileOutputStream(outputName));
            }

            ZipEntry entry = null;
            byte[] buffer = new byte[1024];
            String currentInputName = null;

            while ((entry = zipInput.getNextEntry()) != null) {
                currentInputName = entry.getName();

                ByteArrayOutputStream out = new ByteArrayOutputStream();

                while ((len = zipInput.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }

                out.flush();

                byte[] zipContents = out.toByteArray();

                out.close();

                ByteArrayInputStream in = new ByteArrayInputStream(zipContents);

                out = new ByteArrayOutputStream();

                BufferedReader input = null;
                BufferedWriter output = null;

                try {
                    input = new BufferedReader(new InputStreamReader(in));
                    output = zipOutput != null ? new BufferedWriter(new OutputStreamWriter(out)) : null;

                    processFile(input, output);
                    out.flush();
                } catch (Exception e) {
                    System.err.println("Error in " + entry.getName() + ": " + e.toString());
                } finally {
                    if (input != null) {
                        try {
                            input.close();
                        } catch (Exception e) {
                            JadeCodingUtil.catchException(this, "_executeForZip()", e);
                        }
                    }

                    if (output != null) {
                        try {
                            output.close();
                        } catch (Exception e) {
                            JadeCodingUtil.catchException(this, "_executeForZip()", e);
                        }
                    }
                }

                if (zipOutput != null) {
                    zipContents = out.toByteArray();
                }

                out.close();
                in.close();

                if (zipOutput != null) {
                    in = new ByteArrayInputStream(zipContents);

                    zipOutput.putNextEntry(new ZipEntry(entry.getName()));

                    while ((len = in.read(buffer)) > 0) {
                        zipOutput.write(buffer, 0, len);
                    }

                    System.out.println(currentInputName);

                    zipOutput.closeEntry();
                    in.close();
                }
            }
        } finally {
            if (zipInput != null) {
                try {
                    zipInput.close();
                } catch (Exception e) {
                    JadeCodingUtil.catchException(this, "_executeForZip()", e);
                }
            }

            if (zipOutput != null) {
                try {
                    zipOutput.close();
                } catch (Exception e) {
                    JadeCodingUtil.catchException(this, "_executeForZip()", e);
                }
            }
        }
    }

    /**
     * Décode le fichier passé en paramètre.
     * 
     * @param inputName
     * @param outputName
     * @throws Exception
     */
    public final void process(String inputName, String outputName) throws Exception {
        // A blank name is rejected before any File is built, so the existence check below only
        // sees non-blank paths.
        if (JadeStringUtil.isBlank(inputName)) {
            throw new Exception("Missing input name");
        }

        File input = new File(inputName);

        if (!input.exists()) {
            throw new Exception("File does not exist: " + input.getAbsolutePath());
        }

        // The directory test comes first, so a directory named "x.zip" is walked as a directory.
        // Otherwise the extension is compared case-insensitively: "LIB.JAR" goes to executeForJar,
        // while "notes.txt" or a name with no extension (null) goes to executeForFile.
        if (input.isDirectory()) {
            executeForDir(inputName, outputName);
        } else {
            String extension = JadeFilenameUtil.extractFilenameExtension(inputName);

            if (extension != null && extension.equalsIgnoreCase("jar")) {
                executeForJar(inputName, outputName);
            } else if (extension != null && extension.equalsIgnoreCase("zip")) {
                executeForZip(inputName, outputName);
            } else {
                executeForFile(inputName, outputName);
            }
        }
    }

    /**
     * readLine strips line terminators and newLine writes the platform separator, so output line
     * endings follow the platform rather than the input. When _processLine returns null, that line
     * is dropped.
     */
    private void processFile(BufferedReader input, BufferedWriter output) throws Exception {
        int lineNumber = 0;
        String line = null;

        while ((line = input.readLine()) != null) {
            lineNumber++;

            try {
                if ((line = _processLine(line)) != null) {
                    if (output != null) {
                        output.write(line);
                        output.newLine();
                    } else {
                        System.out.println(line);
                    }
                }
            } catch (Exception e) {
                JadeLogger.error(this, e);
                throw new Exception("Error at line " + lineNumber + " (" + e.toString() + "): " + line);
            }
        }
    }
}
