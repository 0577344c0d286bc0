/*
 * Starts Jade.main as a separate java process whose working directory is a temporary folder, so
 * the relative working folders (target/jade/...) of the brisaren.xml on the classpath are created
 * inside that folder. The first test reads the merged output until the welcome banner appears and
 * checks that the process is still alive a second later. It then destroys the process and expects
 * the clean-exit message and a jadeOut log holding both the start and the service-stop lines. The
 * second test writes a brisaren.xml with an unsupported version into the folder and points
 * brisaren.path at it. It then expects a non-zero exit code and the runtime error in the output.
 */
package brisaren.jade.common;

import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jade.main as the README starts it, in its own JVM, with the brisaren.xml shipped on the classpath.
 */
class JadeTest {

    /** Starts Jade.main in dir: the shipped brisaren.xml's working folders (target/jade/...) are then its own. */
    private static Process start(Path dir, String... properties) throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // Four slots beyond the properties: the java binary, -cp, the classpath and the main
        // class; the properties go between java and -cp so the JVM takes them as its own options,
        // e.g. one property gives [java, -Dx=y, -cp, classpath, Jade].
        String[] command = new String[properties.length + 4];
        command[0] = java;
        System.arraycopy(properties, 0, command, 1, properties.length);
        command[properties.length + 1] = "-cp";
        command[properties.length + 2] = System.getProperty("java.class.path");
        command[properties.length + 3] = Jade.class.getName();
        // Merging stderr into stdout lets one reader see every line, and the child never blocks on
        // an error pipe nobody reads.
        return new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
    }

    @Test
    void mainStartsLogsToLogDirStaysUpAndStopsCleanly(@TempDir Path dir) throws Exception {
        Process process = start(dir);
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.ISO_8859_1));
        String line;
        boolean banner = false;
        // Stops at the banner or at end of stream, so if the process dies before printing it,
        // banner stays false and the assertion fails instead of hanging.
        while (!banner && ((line = out.readLine()) != null)) {
            banner = line.contains("Welcome to the ACME JADE SERVER RUNTIME");
        }
        assertTrue(banner);
        Thread.sleep(1000);
        assertTrue(process.isAlive());

        // The remaining output is drained before waitFor, so the child cannot block on a full pipe
        // while it writes its shutdown lines.
        process.toHandle().destroy();
        StringBuilder rest = new StringBuilder();
        while ((line = out.readLine()) != null) {
            rest.append(line).append('\n');
        }
        assertTrue(process.waitFor(30, TimeUnit.SECONDS));
        assertTrue(rest.toString().contains("->MAKING A CLEAN EXIT OF THE JVM"));

        // Only files whose names start with jadeOut count; listFiles gives null when the folder
        // was never created, and then logs.length throws.
        File[] logs = dir.resolve("target/jade/logs").toFile().listFiles((folder, name) -> name.startsWith("jadeOut"));
        assertTrue(logs.length > 0);
        String log = Files.readString(logs[0].toPath(), StandardCharsets.ISO_8859_1);
        assertTrue(log.contains("RUNTIME STARTED"));
        assertTrue(log.contains("SERVICE STOPPED: brisaren.jade.fs.service.JadeFsServer"));
    }

    @Test
    void wrongBrisarenXmlFailsWithTheRuntimeError(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("brisaren.xml"), "<brisaren><Jade version=\"1-0-00\"/></brisaren>");
        // brisaren.path makes the runtime read the brisaren.xml just written instead of the one on
        // the classpath.
        Process process = start(dir, "-Dbrisaren.path=" + dir + File.separator);
        // readAllBytes returns only at end of stream, which comes once the child has exited, so
        // the whole output is captured before the exit checks.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
        assertTrue(process.waitFor(30, TimeUnit.SECONDS));
        assertNotEquals(0, process.exitValue());
        assertTrue(output.contains("JadeSystemError"), output);
        assertTrue(output.contains("Bad JADE properties version number (1-0-00)"), output);
    }
}
