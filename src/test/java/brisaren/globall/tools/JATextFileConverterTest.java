package brisaren.globall.tools;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jar and zip conversion: text entries get their replacements, binary entries reach the target unchanged.
 */
class JATextFileConverterTest {

    private static final byte[] CLASS_BYTES = { (byte) 0xCA, (byte) 0xFE, (byte) 0xBA, (byte) 0xBE, 0, 0, 0, 61, 10,
            13, (byte) 0x80, 'a' };

    static class Replacer extends JATextFileConverter {
        @Override
        protected boolean _processLine() {
            _setOutputLine(_replaceText(_getInputLine(), "old", "new"));
            return true;
        }
    }

    private static Map<String, byte[]> convert(File dir, boolean jar) throws Exception {
        File source = new File(dir, "in.zip");
        File target = new File(dir, "out.zip");
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(source))) {
            zos.putNextEntry(new ZipEntry("A.class"));
            zos.write(CLASS_BYTES);
            zos.putNextEntry(new ZipEntry("a.txt"));
            zos.write("old text\n".getBytes(StandardCharsets.UTF_8));
        }
        Replacer replacer = new Replacer();
        if (jar) {
            replacer.setJarInputName(source.getPath());
            replacer.setJarOutputName(target.getPath());
        } else {
            replacer.setZipInputName(source.getPath());
            replacer.setZipOutputName(target.getPath());
        }
        replacer.run();
        Map<String, byte[]> entries = new HashMap<>();
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(target))) {
            for (ZipEntry entry; (entry = zis.getNextEntry()) != null;) {
                entries.put(entry.getName(), zis.readAllBytes());
            }
        }
        return entries;
    }

    @Test
    void binaryEntriesAreCopiedUnchanged(@TempDir File dir) throws Exception {
        for (boolean jar : new boolean[] { true, false }) {
            Map<String, byte[]> entries = convert(dir, jar);
            assertArrayEquals(CLASS_BYTES, entries.get("A.class"));
            assertEquals("new text" + System.lineSeparator(), new String(entries.get("a.txt"), StandardCharsets.UTF_8));
        }
    }
}
