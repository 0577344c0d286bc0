/*
 * Runs JadeGSFacade.gsExec twice on files in a temporary folder. The first call turns PostScript
 * into PDF with the device named in the call properties. The second turns that PDF back into
 * PostScript with no device given, so the facade must fall back to the one it is configured with.
 * Each result is checked only by its leading signature, read as ISO-8859-1 so binary content
 * cannot fail decoding.
 */
package brisaren.jade.gs;

import static org.junit.jupiter.api.Assertions.assertTrue;

import brisaren.jade.common.Jade;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The facade of brisaren.xml (command gs, device ps2write) running Debian's Ghostscript.
 */
class JadeGSFacadeTest {

    @Test
    void convertsWithTheConfiguredAndTheAskedDevice(@TempDir Path dir) throws Exception {
        Jade.getInstance();
        // A minimal one-page PostScript program that prints a single word.
        Path ps = Files.writeString(dir.resolve("page.ps"), "%!PS\n/Helvetica findfont 20 scalefont setfont\n"
                + "72 720 moveto (Bonjour) show showpage\n");
        Properties call = new Properties();
        call.setProperty(JadeGSFacade.GS_FILENAME, ps.toString());
        call.setProperty(JadeGSFacade.GS_DEVICE, "pdfwrite");
        call.setProperty(JadeGSFacade.GS_OUTPUT_FILE, dir.resolve("page.pdf").toString());
        JadeGSFacade.getInstance().gsExec(call);
        assertTrue(Files.readString(dir.resolve("page.pdf"), java.nio.charset.StandardCharsets.ISO_8859_1)
                .startsWith("%PDF"));

        // Removing the device key leaves the choice to the configuration; the same Properties are
        // reused with a new input and output.
        call.remove(JadeGSFacade.GS_DEVICE);
        call.setProperty(JadeGSFacade.GS_FILENAME, dir.resolve("page.pdf").toString());
        call.setProperty(JadeGSFacade.GS_OUTPUT_FILE, dir.resolve("page2.ps").toString());
        JadeGSFacade.getInstance().gsExec(call);
        assertTrue(Files.readString(dir.resolve("page2.ps"), java.nio.charset.StandardCharsets.ISO_8859_1)
                .startsWith("%!PS"));
    }
}
