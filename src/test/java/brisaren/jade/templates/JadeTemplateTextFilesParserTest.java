/*
 * Runs JadeTemplateTextFilesParser over a temp folder with an anonymous subclass whose
 * _processLine parses each line as an integer. "erreur" therefore throws and marks b.txt as
 * failed. All numeric lines must be collected, a.txt deleted, b.txt kept, and the sub-folder left
 * in place.
 */
package brisaren.jade.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brisaren.jade.common.Jade;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A folder parsed line by line through the file service: processed files are deleted, a file whose line fails is
 * kept (deleteOnError off), sub-folders are left alone.
 */
class JadeTemplateTextFilesParserTest {

    @Test
    void readsEveryLineOfEveryFileAndDeletesWhatWasProcessed(@TempDir Path dir) throws Exception {
        Jade.getInstance();
        Files.writeString(dir.resolve("a.txt"), "1\n2\n");
        Files.writeString(dir.resolve("b.txt"), "3\nerreur\n");
        Files.createDirectory(dir.resolve("archive"));
        List<String> lines = new ArrayList<String>();
        JadeTemplateTextFilesParser parser = new JadeTemplateTextFilesParser() {
            @Override
            protected void _processLine(String line) {
                // Integer.valueOf throws NumberFormatException on "erreur", which is the failing
                // line of b.txt.
                lines.add(Integer.valueOf(line).toString());
            }
        };
        parser.setFolderUri(dir.toString());
        parser.setDeleteFiles(true);

        parser.run();

        // Sorted because the order in which files are read is not fixed. "3" is still collected,
        // since it precedes the failing line.
        lines.sort(null);
        assertEquals(List.of("1", "2", "3"), lines);
        assertFalse(Files.exists(dir.resolve("a.txt")));
        assertTrue(Files.exists(dir.resolve("b.txt")) && Files.isDirectory(dir.resolve("archive")));
    }
}
