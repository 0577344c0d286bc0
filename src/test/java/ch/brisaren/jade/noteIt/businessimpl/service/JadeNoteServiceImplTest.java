/*
 * Exercises JadeNoteServiceImpl on notes attached to table JPTEST, inside the thread context
 * opened for user admin: creation, reading, update, search, counting, grouping by source id and
 * deletion. The session is rolled back after each test, so the notes created never persist.
 */
package ch.brisaren.jade.noteIt.businessimpl.service;

import static org.junit.jupiter.api.Assertions.*;

import ch.brisaren.jade.JadeTestContext;
import ch.brisaren.jade.noteIt.SimpleNote;
import ch.brisaren.jade.noteIt.SimpleNoteSearch;
import ch.brisaren.jade.noteIt.business.service.JadeNoteService;

import brisaren.jade.context.JadeThread;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class JadeNoteServiceImplTest {

    private final JadeNoteService service = new JadeNoteServiceImpl();

    @BeforeEach
    void open() throws Exception {
        JadeTestContext.open(this);
    }

    @AfterEach
    void close() throws Exception {
        // Rolled back before the context is closed, while the session is still bound to the
        // thread.
        JadeThread.rollbackSession();
        JadeTestContext.close(this);
    }

    /**
     * The memo is derived from the description, for example "première" gives "memo première". The
     * note returned by create carries the id and user set by the service.
     */
    private SimpleNote note(String idSource, String description) throws Exception {
        SimpleNote note = new SimpleNote();
        note.setTableSource("JPTEST");
        note.setIdSource(idSource);
        note.setDescription(description);
        note.setMemo("memo " + description);
        return service.create(note);
    }

    @Test
    void notesAreAddedReadUpdatedSearchedCountedGroupedAndDeleted() throws Exception {
        SimpleNote first = note("12", "première");
        note("12", "deuxième");
        note("7", "autre");
        // The user comes from the thread context opened for admin.
        assertEquals("admin", first.getUser());

        SimpleNote read = service.read(first.getId());
        assertEquals("memo première", read.getMemo());
        read.setDescription("corrigée");
        service.update(read);
        assertEquals("corrigée", service.read(first.getId()).getDescription());

        SimpleNoteSearch search = new SimpleNoteSearch();
        search.setForTableSource("JPTEST");
        search.setForSourceId("12");
        // Two notes have source 12 and the count agrees with the search.
        assertEquals(2, service.search(search).size());
        assertEquals(2, service.count(search));

        SimpleNoteSearch bySources = new SimpleNoteSearch();
        bySources.setForTableSource("JPTEST");
        // Source ids are given as a comma-separated list. The answer maps each id to its notes,
        // here "12" to 2 and "7" to 1.
        bySources.setForSourceIdsIn("7,12");
        Map<String, List<SimpleNote>> grouped = service.findNotByIdsExtern(bySources);
        assertEquals(2, grouped.get("12").size());
        assertEquals(1, grouped.get("7").size());

        service.delete(first.getId());
        // Deleting one of the two notes of source 12 leaves 1.
        assertEquals(1, service.count(search));
    }
}
