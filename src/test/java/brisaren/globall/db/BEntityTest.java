/*
 * Exercises a language entity against the database through an anonymous FRAMEWORK session: add,
 * retrieve, a concurrent update refused by the spy check, and delete. A recording external service
 * registered for the entity class logs every hook in call order. The other checks cover an invalid
 * entity that is not written and two logs that get consecutive ids. session() is shared with the
 * other db tests.
 */
package brisaren.globall.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brisaren.framework.util.FWLog;
import brisaren.globall.parameters.FWParametersLanguage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Entity CRUD on real rows, the PSPY lock, counters, the entity cache and the external services.
 */
class BEntityTest {

    /** Records the hooks the db layer calls. */
    public static class RecordingService extends BAbstractEntityExternalService {
        /**
         * Hook names in the order the db layer calls them; read by the assertions after the
         * delete.
         */
        final List<String> calls = new ArrayList<String>();

        public void afterAdd(BEntity e) { calls.add("afterAdd"); }
        public void afterDelete(BEntity e) { calls.add("afterDelete"); }
        public void afterRetrieve(BEntity e) { calls.add("afterRetrieve"); }
        public void afterUpdate(BEntity e) { calls.add("afterUpdate"); }
        public void beforeAdd(BEntity e) { calls.add("beforeAdd"); }
        public void beforeDelete(BEntity e) { calls.add("beforeDelete"); }
        public void beforeRetrieve(BEntity e) { calls.add("beforeRetrieve"); }
        public void beforeUpdate(BEntity e) { calls.add("beforeUpdate"); }
        /**
         * init is not recorded, so it never appears in calls.
         */
        public void init(BEntity e) { }
        public void validate(BEntity e) { calls.add("validate"); }
    }

    static BSession session() throws Exception {
        BSession session = new BSession("FRAMEWORK");
        // Connects without credentials; every entity built on this session uses it for its reads
        // and writes.
        session._connectAnonymous();
        return session;
    }

    @Test
    void crudWithSpyLockCacheAndExternalServices() throws Exception {
        BSession session = session();
        RecordingService service = new RecordingService();
        // Registered under the entity class name and removed in finally, so the hooks do not stay
        // on the shared system for other tests.
        BrisarenServer.getCurrentSystem().getExternalServices().put(FWParametersLanguage.class.getName(),
                new ArrayList<Object>(Arrays.asList(service)));
        try {
            FWParametersLanguage language = BSessionTest.language(session, "Z");
            language.setLibelle("Zed");
            language.add();
            assertFalse(language.isNew());
            assertEquals("Z", language.getId());
            assertEquals(FWParametersLanguage.class.getName() + "(Z)", language.toString());

            FWParametersLanguage first = BSessionTest.language(session, "Z");
            first.retrieve();
            assertEquals("Zed", first.getLibelle());
            // After a retrieve the entity is in the system-wide entity cache; the update below
            // takes it out.
            BContainerEntity cache = BrisarenServer.getCurrentSystem().getCache().getContainerEntity();
            assertTrue(cache.contains(first));
            FWParametersLanguage stale = BSessionTest.language(session, "Z");
            stale.retrieve();

            // Just over a second passes between the two reads and the first update.
            Thread.sleep(1100);
            first.setLibelle("Zulu");
            first.update();
            assertFalse(cache.contains(first));
            stale.setLibelle("Stale");
            // stale was read before first's update, so its update is refused with BExceptionSpy
            // and the stored label stays Zulu.
            assertThrows(BExceptionSpy.class, () -> stale.update());

            FWParametersLanguage read = BSessionTest.language(session, "Z");
            read.retrieve();
            assertEquals("Zulu", read.getLibelle());
            read.delete();
            read = BSessionTest.language(session, "Z");
            read.retrieve();
            assertTrue(read.isNew());
            // The first five calls come from add and the first retrieve; for the later hooks only
            // their presence is checked.
            assertEquals(Arrays.asList("beforeAdd", "validate", "afterAdd", "beforeRetrieve", "afterRetrieve"),
                    service.calls.subList(0, 5));
            assertTrue(service.calls.containsAll(Arrays.asList("beforeUpdate", "afterUpdate", "beforeDelete",
                    "afterDelete")));
        } finally {
            BrisarenServer.getCurrentSystem().getExternalServices().remove(FWParametersLanguage.class.getName());
        }
    }

    @Test
    void invalidEntityIsNotWrittenAndReportsItsError() throws Exception {
        BSession session = session();
        FWParametersLanguage language = BSessionTest.language(session, "W");
        // No label is set, so add leaves the entity new and puts the mandatory-label message into
        // the session errors.
        language.add();
        assertTrue(language.isNew());
        assertTrue(session.getErrors().toString().contains("Le libellé est obligatoire"));
        language.setLibelle("Whisky");
        // Setting a label afterwards writes nothing: the retrieve still finds no row.
        language.retrieve();
        assertTrue(language.isNew());
    }

    @Test
    void countersGiveConsecutiveIds() throws Exception {
        BSession session = session();
        FWLog log1 = new FWLog();
        log1.setSession(session);
        log1.add();
        FWLog log2 = new FWLog();
        log2.setSession(session);
        log2.add();
        // The second id is the first plus one, for example 41 then 42.
        assertEquals(Long.parseLong(log1.getId()) + 1, Long.parseLong(log2.getId()));
        FWLog read = new FWLog();
        read.setSession(session);
        read.setId(log2.getId());
        read.retrieve();
        assertFalse(read.isNew());
    }
}
