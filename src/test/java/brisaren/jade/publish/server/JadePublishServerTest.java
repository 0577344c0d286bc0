package brisaren.jade.publish.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brisaren.jade.common.Jade;
import brisaren.jade.job.message.JadeJobInfo;
import brisaren.jade.publish.client.JadePublishDocument;
import brisaren.jade.publish.client.JadePublishServerFacade;
import brisaren.jade.publish.document.JadePublishDocumentInfo;
import brisaren.jade.publish.message.JadePublishDocumentMessage;
import brisaren.jade.publish.message.JadePublishQueueInfo;
import brisaren.jade.publish.provider.JadePublishAttributionLocator;
import brisaren.jade.publish.provider.JadePublishResourceLocator;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipFile;

import javax.mail.internet.MimeMessage;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * The publish server, resources and attributions of the shipped brisaren.xml: documents go to the "publish" queue,
 * the attribution of their type (or "system") picks the resources, and a copy goes through the "archive" queue.
 */
class JadePublishServerTest {

    /**
     * Shared by all tests; the mail test purges it before reading what arrived.
     */
    private static GreenMail server;

    /**
     * Job info of the latest publish call, used to look up that job's state.
     */
    private static JadeJobInfo last;

    private static final File PUBLISHED = new File("target/jade/published");

    @BeforeAll
    static void start() {
        // Plain SMTP on a fixed local port. The mail resource has to send to this port for the
        // mail test to pass.
        server = new GreenMail(new ServerSetup(3025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        server.start();
        // the destinations of the "file" and "archive" resources
        PUBLISHED.mkdirs();
        new File("target/jade/archive").mkdirs();
        Jade.getInstance();
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    /** Publishes a new text file of this document type, returns the name the resources give it (type_name_nnn). */
    static String publish(String type, String name) throws Exception {
        // createTempFile adds digits after the prefix, as in plain_4711.txt, which keeps names
        // unique between runs.
        File file = File.createTempFile(name + "_", ".txt");
        Files.write(file.toPath(), ("content of " + name).getBytes(StandardCharsets.ISO_8859_1));
        return publish(type, file);
    }

    static String publish(String type, File file) throws Exception {
        JadePublishDocumentInfo info = new JadePublishDocumentInfo();
        info.setDocumentType(type);
        // Fixed owner data. The mail test expects the owner email as the recipient, and the
        // docworks ticket expects both the id and the email.
        info.setBarcode("12345");
        info.setOwnerId("anna");
        info.setOwnerEmail("anna@brisaren.test");
        // The name is the text before the first underscore, so plain_4711.txt gives plain and the
        // subject becomes Document plain.
        String name = file.getName().substring(0, file.getName().indexOf('_'));
        info.setDocumentSubject("Document " + name);
        info.setDocumentNotes("Notes of " + name);
        last = JadePublishServerFacade.publishDocument(new JadePublishDocumentMessage(new JadePublishDocument(
                file.getPath(), info)));
        waitForQueues();
        // For type letter and plain_4711.txt this gives letter_plain_4711, without an extension
        // since the resources may change it.
        return type + "_" + file.getName().substring(0, file.getName().lastIndexOf('.'));
    }

    static void waitForQueues() throws Exception {
        // Polls every 100 ms, at most 100 times, which is about ten seconds. The sleep comes
        // first, so even idle queues cost one pause. After the last try it returns without
        // failing, so a job still running shows up later as a failed assertion.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(100);
            boolean idle = true;
            for (Object queue : JadePublishServerFacade.getQueues()) {
                JadePublishQueueInfo info = (JadePublishQueueInfo) queue;
                // Idle means every queue has no waiting job and no running job.
                idle &= (info.getNumberOfWaitingJobs() == 0) && (info.getNumberOfRunningJobs() == 0);
            }
            if (idle) {
                return;
            }
        }
    }

    static List<String> published(String prefix) {
        List<String> names = new ArrayList<String>();
        String[] all = PUBLISHED.list();
        // A missing folder gives a null list, and so an empty result.
        for (int i = 0; (all != null) && (i < all.length); i++) {
            if (all[i].startsWith(prefix)) {
                names.add(all[i]);
            }
        }
        return names;
    }

    @Test
    void aDocumentWithoutAttributionGoesToTheSystemResourcesAndIsArchived() throws Exception {
        // letter has no attribution, so the system resources write the file to published and to
        // archive, and its job ends in state out.
        String name = publish("letter", "plain") + ".txt";

        assertEquals("content of plain", new String(Files.readAllBytes(new File(PUBLISHED, name).toPath()),
                StandardCharsets.ISO_8859_1));
        assertTrue(new File("target/jade/archive", name).isFile());
        assertEquals("out", JadePublishServerFacade.getJobInfo(last.getUID()).getCurrentState());
    }

    @Test
    void theZipAndRenameResourcesChainToTheFileResource() throws Exception {
        String zipped = publish("zip", "zipped");
        String renamed = publish("rename", "renamed");

        try (ZipFile zip = new ZipFile(new File(PUBLISHED, zipped + ".zip"))) {
            // The zip's first entry keeps the text file's name, type_basename.txt.
            assertEquals(zipped + ".txt", zip.entries().nextElement().getName());
        }
        // The underscore in the prefix keeps out other names that merely start the same way.
        List<String> files = published(renamed + "_");
        assertEquals(1, files.size());
        // rename appends fourteen digits before the extension.
        assertTrue(files.get(0).matches(renamed + "_[0-9]{14}\\.txt"), files.get(0));
    }

    static File pdf(String name, int pages) throws Exception {
        File pdf = File.createTempFile(name + "_", ".pdf");
        // A default Document with one paragraph, page i, per page, so each page's number shows in
        // its text.
        Document document = new Document();
        PdfWriter.getInstance(document, new FileOutputStream(pdf));
        document.open();
        for (int i = 1; i <= pages; i++) {
            document.newPage();
            document.add(new Paragraph("page " + i));
        }
        document.close();
        return pdf;
    }

    @Test
    void thePagesResourceSendsLongerDocumentsToAnotherResource() throws Exception {
        // The one-page PDF stays a PDF, while the two-page one goes on to a resource that zips it.
        String shortOne = publish("pages", pdf("short", 1));
        String longOne = publish("pages", pdf("long", 2));

        assertTrue(new File(PUBLISHED, shortOne + ".pdf").isFile());
        assertTrue(new File(PUBLISHED, longOne + ".zip").isFile());
    }

    @Test
    void theBarcodeAndOmrResourcesDrawOnTheFirstPage() throws Exception {
        File pdf = pdf("marked", 1);
        // Records the size of page 1's content before publishing; the marks must add more than 100
        // bytes.
        int before = new PdfReader(pdf.getPath()).getPageContent(1).length;

        String marked = publish("envelope", pdf);

        PdfReader reader = new PdfReader(new File(PUBLISHED, marked + ".pdf").getPath());
        assertTrue(reader.getPageContent(1).length > before + 100);
    }

    @Test
    void thePdfTextResourceStampsThePagesAndTheDocworksResourceWritesItsTicket() throws Exception {
        String stamped = publish("pdftext", pdf("stamped", 1));
        String ticketed = publish("docworks", "ticketed");

        PdfReader reader = new PdfReader(new File(PUBLISHED, stamped + ".pdf").getPath());
        // The stamp appears as the literal string (COPIE) in page 1's content.
        assertTrue(new String(reader.getPageContent(1), StandardCharsets.ISO_8859_1).contains("(COPIE)"));
        List<String> tickets = published(ticketed);
        // The docworks resource leaves two files named after the document, and the .gml one must
        // carry the owner's id and email.
        assertEquals(2, tickets.size(), tickets.toString());
        for (String ticket : tickets) {
            if (ticket.endsWith(".gml")) {
                String xml = new String(Files.readAllBytes(new File(PUBLISHED, ticket).toPath()), StandardCharsets.UTF_8);
                assertTrue(xml.contains("<Owner id=\"anna\" email=\"anna@brisaren.test\""), xml);
            }
        }
    }

    /** Submits a new empty text file of the type "letter", without waiting for the queues. */
    static JadeJobInfo submit(String name) throws Exception {
        JadePublishDocumentInfo info = new JadePublishDocumentInfo();
        info.setDocumentType("letter");
        // createTempFile leaves the file empty, and no owner is set.
        return JadePublishServerFacade.publishDocument(new JadePublishDocumentMessage(new JadePublishDocument(
                File.createTempFile(name + "_", ".txt").getPath(), info)));
    }

    @Test
    void aReleasedJobStartsAfterAHeldJobIsRemoved() throws Exception {
        // While the queue is held, submitted jobs wait, so the held job can be held and removed
        // before it runs.
        JadePublishServerFacade.holdQueue("publish");
        JadeJobInfo released;
        try {
            JadeJobInfo held = submit("held");
            JadePublishServerFacade.holdJob(held.getUID());
            JadePublishServerFacade.removeJob(held.getUID());
            released = submit("released");
        } finally {
            JadePublishServerFacade.releaseQueue("publish");
        }
        waitForQueues();

        // The removed job must not block the one behind it, which reaches out once the queue runs
        // again.
        assertEquals("out", JadePublishServerFacade.getJobInfo(released.getUID()).getCurrentState());
    }

    @Test
    void theMailResourceSendsTheDocumentToItsOwner() throws Exception {
        // Purging first makes message 0 the one this test sends.
        server.purgeEmailFromAllMailboxes();
        publish("mail", "mailed");

        assertTrue(server.waitForIncomingEmail(5000, 1));
        MimeMessage message = server.getReceivedMessages()[0];
        // The subject is the document subject that publish sets, and the body carries the file's
        // content.
        assertEquals("Document mailed", message.getSubject());
        assertEquals("anna@brisaren.test", message.getAllRecipients()[0].toString());
        assertTrue(GreenMailUtil.getBody(message).contains("content of mailed"));
    }

    @Test
    void attributionsAndResourcesComeFromBrisarenXml() throws Exception {
        // The queues named in the shipped configuration.
        assertTrue(JadePublishServerFacade.getServerInfo().getQueueNames().containsAll(
                java.util.Arrays.asList("publish", "archive", "store", "mail")));
        // The attribution of document.FXPublishTest, asked with an empty info, must give four
        // resources.
        assertEquals(4, JadePublishAttributionLocator.getInstance().getAttribution("document.FXPublishTest")
                .getResourceList(new JadePublishDocumentInfo()).size());
        assertTrue(JadePublishResourceLocator.getInstance().getResource("archive").isForArchiving());
        // Publishing a file that does not exist fails at submission, not later in a queue.
        assertThrows(Exception.class, () -> JadePublishServerFacade.publishDocument(new JadePublishDocumentMessage(
                new JadePublishDocument("target/no-such-file.txt", new JadePublishDocumentInfo()))));
    }

    /** A caller interrupted while execute waits for the running job keeps its interrupt; the worker goes on. */
    @Test
    void anInterruptedCallerOfExecuteKeepsItsInterruptAndTheWorkerGoesOn() throws Exception {
        JadePublishExecutionThread worker = new JadePublishExecutionThread("interrupted");
        worker.start();
        CountDownLatch running = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // The first runnable signals that it has started, then blocks until release, which keeps
        // the worker busy.
        worker.execute(() -> {
            running.countDown();
            try {
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag if the wait is interrupted.
                Thread.currentThread().interrupt();
            }
        });
        assertTrue(running.await(10, TimeUnit.SECONDS));

        AtomicBoolean interrupted = new AtomicBoolean();
        // The caller's execute waits while the worker is busy.
        Thread caller = new Thread(() -> {
            try {
                worker.execute(() -> {
                });
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // Read after the catch, so the flag counts both when execute kept it itself and when
            // execute threw and the catch restored it.
            interrupted.set(Thread.currentThread().isInterrupted());
        });
        caller.start();
        // 300 ms gives the caller time to be waiting inside execute before the interrupt arrives.
        Thread.sleep(300);
        caller.interrupt();
        caller.join(2000);
        // The caller must have left execute within two seconds of the interrupt.
        assertFalse(caller.isAlive());
        assertTrue(interrupted.get());

        release.countDown();
        CountDownLatch next = new CountDownLatch(1);
        // Once the first runnable ends, a new one must still run, showing that the interrupt
        // reached only the caller.
        worker.execute(next::countDown);
        assertTrue(next.await(10, TimeUnit.SECONDS));
        worker.interrupt();
    }

    /** A second execute given before the worker took the first runnable waits for it: both run. */
    @Test
    void twoQuickExecuteCallsRunBothRunnables() throws Exception {
        JadePublishExecutionThread worker = new JadePublishExecutionThread("quick");
        worker.start();
        CountDownLatch first = new CountDownLatch(1);
        CountDownLatch second = new CountDownLatch(1);
        worker.execute(first::countDown);
        worker.execute(second::countDown);
        // Waits on the second runnable first; by then the first must be done, or finish within a
        // second.
        assertTrue(second.await(10, TimeUnit.SECONDS));
        assertTrue(first.await(1, TimeUnit.SECONDS));
        worker.interrupt();
    }

    /** A listener added while the start callbacks run leaves the job to run, without an error callback. */
    @Test
    void aListenerAddedDuringTheCallbacksDoesNotSkipTheJob() throws Exception {
        JadePublishExecutionThread worker = new JadePublishExecutionThread("listener");
        AtomicBoolean error = new AtomicBoolean();
        JadePublishThreadListener other = new JadePublishThreadListener() {
            public void onStartRunnable(JadePublishExecutionThread thread) {
            }

            public void onEndRunnable(JadePublishExecutionThread thread) {
            }

            public void onRunnableError(JadePublishExecutionThread thread, Throwable throwable) {
            }
        };
        worker.addListener(new JadePublishThreadListener() {
            public void onStartRunnable(JadePublishExecutionThread thread) {
                // Adds a listener to the same thread while its listeners are being called back for
                // this job.
                thread.addListener(other);
            }

            public void onEndRunnable(JadePublishExecutionThread thread) {
            }

            public void onRunnableError(JadePublishExecutionThread thread, Throwable throwable) {
                error.set(true);
            }
        });
        worker.start();
        CountDownLatch ran = new CountDownLatch(1);
        worker.execute(ran::countDown);
        assertTrue(ran.await(10, TimeUnit.SECONDS));
        // The job ran, and changing the listener list during the callbacks caused no error
        // callback.
        assertFalse(error.get());
        worker.interrupt();
    }
}
