/*
 * Tests JadeCodeSystemeService against rows inserted into FWCOSP and FWCOUP on the test thread's
 * connection. Every test is rolled back afterwards. The BCache system-code cache is reset before
 * the inserts and after the rollback, so no cached codes pass from one test to another. The second
 * test relies on that cache, showing that a database change stays invisible until the reset.
 */
package ch.brisaren.jade.businessimpl.services.codesysteme;

import static org.junit.jupiter.api.Assertions.*;

import ch.brisaren.jade.JadeBusinessServiceLocator;
import ch.brisaren.jade.JadeTestContext;
import ch.brisaren.jade.business.models.Langues;
import ch.brisaren.jade.business.models.codesysteme.JadeCodeSysteme;
import ch.brisaren.jade.business.services.codesysteme.JadeCodeSystemeService;

import brisaren.globall.db.BCache;
import brisaren.jade.context.JadeThread;

import java.sql.Statement;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Family JPTEST: 990101 "Été" (active), 990102 "Étoile" (active), 990103 "Etang" (inactive, PCODFI=1); rolled back
 * after each test.
 */
class JadeCodeSystemeServiceImplTest {

    private JadeCodeSystemeService service;

    @BeforeEach
    void open() throws Exception {
        JadeTestContext.open(this);
        service = JadeBusinessServiceLocator.getCodeSystemeService();
        // Reset before inserting, so the service reads the new JPTEST rows instead of an earlier
        // cached state.
        new BCache().resetSystemCode();
        try (Statement stmt = JadeThread.currentJdbcConnection().createStatement()) {
            // PCODFI 2 marks 990101 and 990102 as active and 1 marks 990103 as inactive.
            stmt.executeUpdate("INSERT INTO FWCOSP (PCOSID, PPTYGR, PCONCS, PCODFI) VALUES (990101, 'JPTEST', 1, 2),"
                    + " (990102, 'JPTEST', 2, 2), (990103, 'JPTEST', 3, 1)");
            // 990101 gets a French and a German label, and the others a French one only.
            stmt.executeUpdate("INSERT INTO FWCOUP (PCOSID, PLAIDE, PCOUID, PCOLUT) VALUES (990101, 'F', 'E', 'Été'),"
                    + " (990101, 'D', 'S', 'Sommer'), (990102, 'F', 'ET', 'Étoile'), (990103, 'F', 'EG', 'Etang')");
        }
    }

    @AfterEach
    void close() throws Exception {
        // Rolling back removes the inserted rows, and the cache reset after it drops any JPTEST
        // codes still cached.
        JadeThread.rollbackSession();
        new BCache().resetSystemCode();
        JadeTestContext.close(this);
    }

    @Test
    void codeFamilyAndTranslationPrefixComeFromTheSystemCodeTables() throws Exception {
        JadeCodeSysteme code = service.getCodeSysteme("990101");
        assertEquals("Été", code.getTraduction(Langues.Francais));
        assertEquals("Sommer", code.getTraduction(Langues.Allemand));

        // The prefix "et" matches "Été" and "Étoile" with accents and case ignored, while the
        // inactive "Etang" is left out, giving 2.
        List<JadeCodeSysteme> found = service.getCodesDontTraductionCommencePar("et", Langues.Francais, "JPTEST");
        assertEquals(2, found.size(), "accents and case ignored, the inactive Etang left out");
        assertEquals(2, service.getFamilleCodeSysteme("JPTEST").size());
        // An inactive code is not returned even by its id.
        assertNull(service.getCodeSysteme("990103"));
    }

    @Test
    void cachedCodesStayUntilBCacheEmptiesTheCache() throws Exception {
        // This first call fills the cache with the 2 active codes.
        assertEquals(2, service.getFamilleCodeSysteme("JPTEST").size());
        try (Statement stmt = JadeThread.currentJdbcConnection().createStatement()) {
            stmt.executeUpdate("UPDATE FWCOSP SET PCODFI=1 WHERE PCOSID=990102");
        }
        // Still 2 after 990102 was made inactive, because the answer comes from the cache.
        assertEquals(2, service.getFamilleCodeSysteme("JPTEST").size());
        new BCache().resetSystemCode();
        // After the reset the family is read again and only 990101 remains.
        assertEquals(1, service.getFamilleCodeSysteme("JPTEST").size());
    }
}
