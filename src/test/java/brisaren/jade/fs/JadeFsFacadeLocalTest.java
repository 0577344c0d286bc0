/*
 * Calls the static JadeFsFacade on a temporary folder, using both plain paths and file: URIs, and
 * checks each effect directly on disk. The runtime is started once so that the bus and
 * JadeFsServer's local service answer. The tests cover copy, read into a local copy, write from a
 * byte list, folder creation and listing, size and attributes, rename and delete, creation of
 * missing parent folders, and the error for a scheme that has no service.
 */
package brisaren.jade.fs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brisaren.jade.common.Jade;
import brisaren.jade.service.exception.JadeServiceActivatorException;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * JadeFsFacade on local paths and file: URIs, through the bus and JadeFsServer's local service.
 */
class JadeFsFacadeLocalTest {

    /**
     * An instance field, so each test gets a fresh empty folder and the listing below sees only
     * its own files.
     */
    @TempDir
    Path dir;

    @BeforeAll
    static void startRuntime() {
        Jade.getInstance();
    }

    @Test
    void copyReadWriteListAttributesDelete() throws Exception {
        Path source = Files.writeString(dir.resolve("a.txt"), "bonjour");
        // The trailing slash lets paths be built by concatenation, e.g. folder + "b.txt".
        String folder = dir.toString() + "/";

        // The source is a plain path and the target a file: URI, so both forms are shown to reach
        // the local service.
        JadeFsFacade.copyFile(source.toString(), "file:" + folder + "b.txt");
        assertEquals("bonjour", Files.readString(dir.resolve("b.txt")));
        // readFile returns the path of a local copy, not the content, so the text is read from
        // that path.
        assertEquals("bonjour", Files.readString(Path.of(JadeFsFacade.readFile(folder + "b.txt"))));

        // writeFile takes boxed bytes, so the ASCII bytes of "salut" are copied into the list one
        // at a time.
        List<Byte> contents = new ArrayList<Byte>();
        for (byte b : "salut".getBytes(StandardCharsets.US_ASCII)) {
            contents.add(b);
        }
        JadeFsFacade.writeFile(contents, folder + "c.txt");
        assertEquals("salut", Files.readString(dir.resolve("c.txt")));

        JadeFsFacade.createFolder(folder + "sub");
        assertTrue(JadeFsFacade.isFolder(folder + "sub"));
        // The children come back as full paths in no promised order, so they are sorted before
        // comparing.
        assertEquals(List.of(folder + "a.txt", folder + "b.txt", folder + "c.txt", folder + "sub"),
                JadeFsFacade.getFolderChildren(folder).stream().sorted().toList());
        // "bonjour" is seven bytes.
        assertEquals(7, JadeFsFacade.getInfo(folder + "a.txt").getSize());
        assertEquals("true", JadeFsFacade.getAttribute(folder + "a.txt", "can.read"));

        // rename takes the new name alone, and the file stays in its folder.
        JadeFsFacade.rename(folder + "c.txt", "d.txt");
        assertTrue(JadeFsFacade.exists(folder + "d.txt"));
        assertTrue(JadeFsFacade.delete(folder + "d.txt"));
        assertFalse(Files.exists(dir.resolve("d.txt")));
    }

    @Test
    void copyAndCreateFolderMakeMissingFolders() throws Exception {
        Path source = Files.writeString(dir.resolve("a.txt"), "bonjour");

        // Neither published nor ged/affilies exists beforehand, so copy and createFolder must
        // create every missing level.
        JadeFsFacade.copyFile(source.toString(), dir + "/published/b.txt");
        JadeFsFacade.createFolder(dir + "/ged/affilies/757");
        assertEquals("bonjour", Files.readString(dir.resolve("published/b.txt")));
        assertTrue(Files.isDirectory(dir.resolve("ged/affilies/757")));
    }

    @Test
    void schemeWithoutService() {
        // No service is registered for gopher, so the activator throws instead of the call
        // returning false.
        assertThrows(JadeServiceActivatorException.class, () -> JadeFsFacade.exists("gopher://host/a.txt"));
    }
}
