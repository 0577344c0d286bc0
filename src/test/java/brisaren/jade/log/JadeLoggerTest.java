/*
 * Runs against the runtime configured from brisaren.xml. The first test logs a unique marker,
 * finds it in a jadeOut file of the log directory, checks that logging produced a LOG statistic,
 * and saves the statistics beside the logs. The second holds the logger's monitor so a statistics
 * save blocks while holding the statistics, then checks that printing still completes. The third
 * logs a business error under a German context and reads it back translated into German and
 * French.
 */
package brisaren.jade.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brisaren.jade.common.Jade;
import brisaren.jade.common.JadePrintStreamManager;
import brisaren.jade.context.JadeContextImplementation;
import brisaren.jade.context.JadeThread;
import brisaren.jade.context.JadeThreadActivator;
import brisaren.jade.log.business.renderer.JadeBusinessMessageRendererUtil;
import brisaren.jade.log.business.renderer.JadeTranslatedMessage;
import brisaren.jade.stat.JadeStatistics;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/**
 * Logging, statistics, business log and i18n as configured in brisaren.xml.
 */
class JadeLoggerTest {

    @Test
    void logFileAndStatisticsInLogDir() throws Exception {
        // A random marker cannot already be in a log file from an earlier run.
        String marker = UUID.randomUUID().toString();
        JadeLogger.info(this, marker);

        // The first file whose name starts with jadeOut is taken; the marker must already be
        // written to it when info returns.
        File[] logs = new File(Jade.getInstance().getLogDir()).listFiles((dir, name) -> name.startsWith("jadeOut"));
        // ISO-8859-1 decodes any byte sequence, so reading never fails on the file's encoding.
        assertTrue(Files.readString(logs[0].toPath(), StandardCharsets.ISO_8859_1).contains(marker));

        assertTrue(JadeStatistics.isStarted());
        assertTrue(JadeStatistics.getInstance().getRecords().stream().anyMatch(r -> "LOG".equals(r.getToken())));
        JadeStatistics.getInstance().save();
        File saved = new File(JadeStatistics.getInstance().getTextFilename());
        // Comparing absolute files checks that the saved statistics land directly in the log
        // directory, whatever relative path either side uses.
        assertEquals(new File(Jade.getInstance().getLogDir()).getAbsoluteFile(), saved.getAbsoluteFile().getParentFile());
        assertTrue(saved.length() > 0);
    }

    @Test
    void printingDoesNotWaitForAStatisticsSave() throws Exception {
        // save() holds the statistics while it reaches the logger, whose holder prints, and printing adds a statistic
        Jade.getInstance();
        Thread save = new Thread(() -> JadeStatistics.getInstance().save());
        Thread print = new Thread(() -> JadePrintStreamManager.getInstance().println("printed during a save"));
        // While this monitor is held, the save thread blocks on reaching the logger; the loop
        // waits until it is BLOCKED or has ended, and only then starts the print thread, which
        // must finish within five seconds.
        synchronized (JadeLogger.getInstance()) {
            save.start();
            while (save.isAlive() && save.getState() != Thread.State.BLOCKED) {
                Thread.sleep(10);
            }
            print.start();
            print.join(5000);
            assertFalse(print.isAlive());
        }
        // Releasing the monitor above lets the save complete, so no thread outlives the test.
        save.join();
    }

    @Test
    void businessLogTranslatedInTheUserLanguage() {
        JadeContextImplementation context = new JadeContextImplementation();
        context.setLanguage("de");
        JadeThreadActivator.startUsingContext(this, context);
        try {
            JadeThread.logError(getClass().getName(), "JadeThread.DATABASE_ERROR", new String[] { "timeout" });
            // getContents(null) gives the German text because the context language is de.
            assertEquals("Datenbankfehler: timeout", JadeThread.logMessages()[0].getContents(null));
            List<JadeTranslatedMessage> list = JadeBusinessMessageRendererUtil.createList(JadeThread.logMessages(), "fr");
            // The error logged by logError carries level 3, the level checked after clearing
            // below.
            assertEquals(3, list.get(0).getLevel());
            assertEquals("Erreur de base de donn\u00e9es: timeout", list.get(0).getMessage());
            assertEquals("Datenbankfehler: x", JadeThread.getMessage("JadeThread.DATABASE_ERROR", new String[] { "x" }));
            JadeThread.logClear();
            assertFalse(JadeThread.logHasMessagesOfLevel(3));
        } finally {
            // Stopping in finally keeps this context from staying bound to the test thread for
            // later tests.
            JadeThreadActivator.stopUsingContext(this);
        }
    }
}
