/*
 * Starts the runtime, connects a socket client to the log broadcast port 8198, logs a unique
 * marker and reads lines until one contains it. The ten-second read timeout turns a line that
 * never arrives into a SocketTimeoutException instead of a hang.
 */
package brisaren.jade.net;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import brisaren.jade.common.Jade;
import brisaren.jade.log.JadeLogger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/**
 * The log broadcast stream of brisaren.xml (port 8198) sends what the runtime prints to its socket clients.
 */
class JadeNetSocketPrintStreamTest {

    @Test
    void logLinesReachTheClients() throws Exception {
        Jade.getInstance();
        try (Socket client = new Socket("127.0.0.1", 8198)) {
            client.setSoTimeout(10000);
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(),
                    StandardCharsets.ISO_8859_1));
            String marker = UUID.randomUUID().toString();
            // the server registers its clients in its own thread
            Thread.sleep(500);
            JadeLogger.info(this, marker);
            String line;
            // Earlier output of the runtime is skipped; if the stream ends first, line is null and
            // the assertion fails.
            while (((line = in.readLine()) != null) && !line.contains(marker)) {
                continue;
            }
            assertNotNull(line);
        }
    }
}
