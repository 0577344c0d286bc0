/*
 * Builds the list of a process's entities as a CSV file. The process runs here through direct
 * service calls in the test's own thread, not through the job server. Creation, population and the
 * first step each follow a commit. createListeEntity then writes the file and returns its path.
 * The test compares every line and deletes the file afterwards.
 */
package ch.brisaren.jade.process.businessimpl.service.doc;

import static org.junit.jupiter.api.Assertions.*;

import ch.brisaren.jade.JadeTestContext;
import ch.brisaren.jade.process.business.JadeProcessServiceLocator;
import ch.brisaren.jade.process.business.conf.JadeProcessConfManager;
import ch.brisaren.jade.process.business.service.JadeProcessService;
import ch.brisaren.jade.process.sample.SampleProcessProperties;

import brisaren.jade.context.JadeThread;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JadeProcessDocumentServiceImplTest {

    /**
     * Not static, so each test gets a fresh folder.
     */
    @TempDir
    Path dir;

    @BeforeEach
    void open() throws Exception {
        JadeTestContext.open(this);
        // Registered before each test, because the definition of FXSampleProcess comes from this
        // file.
        JadeProcessConfManager.registerFile("FXProcess.xml");
    }

    @AfterEach
    void close() {
        JadeTestContext.close(this);
    }

    @Test
    void theEntitiesOfAProcessAreListedInACsvFile() throws Exception {
        Path csv = dir.resolve("list.csv");
        Files.write(csv, Arrays.asList("1;Alpha;10", "2;Beta;abc"));
        JadeProcessService service = JadeProcessServiceLocator.getJadeProcesService();
        String id = service.createProcess("FXSampleProcess",
                Collections.singletonMap(SampleProcessProperties.FILE_PATH_FOR_POPULATION, csv.toString()))
                .getSimpleExecutionProcess().getId();
        // Committed so the population call works on the stored execution.
        JadeThread.commitSession();
        service.createEntitysAndSaveNumberOfEntity(id, "FXSampleProcess");
        JadeThread.commitSession();
        // Runs the first step directly. Afterwards Alpha is processed and Beta is in error because
        // abc is not an integer.
        service.executeProcesse(id, "FXSampleProcess");

        String file = JadeProcessServiceLocator.getJadeProcessDocumentService().createListeEntity(id, null, null);
        List<String> lines = Files.readAllLines(Paths.get(file), Charset.defaultCharset());
        // The expected content is exact. It has the header, then one line per entity in CSV order,
        // each with description, state label, manual flag with the value and the translated log.
        // Alpha's log is empty.
        assertEquals(Arrays.asList("Description ;Etat ;Manuel ; Log", "Alpha;Traitée;non10;",
                "Beta;En erreur;nonabc;La valeur 'abc' n'est pas un nombre entier"), lines);
        // Only reached when the comparison passes, so a failing run leaves the file behind.
        Files.delete(Paths.get(file));
    }
}
