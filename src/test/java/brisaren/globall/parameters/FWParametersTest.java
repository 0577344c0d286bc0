/*
 * Works on parameter records, per-user values and system codes in the FRAMEWORK application's
 * database, with each test on a freshly connected anonymous session. The parameter tests add two
 * TAUX values for code 10000001, starting in 2020 and in 2025, and afterwards delete them through
 * a manager filtered on that code. The system code tests read the seeded codes of type FWTYPMES in
 * French and German, compare a cached list of shortened labels with the full labels, and add and
 * delete a code of their own.
 */
package brisaren.globall.parameters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brisaren.globall.db.BSession;
import brisaren.globall.db.BTransaction;
import brisaren.globall.db.FWFindParameter;

import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * Parameter value valid at a date, system codes with their translations, cached code lists.
 */
class FWParametersTest {

    /**
     * Each call opens a new session on the FRAMEWORK application, connected anonymously.
     */
    private static BSession session() throws Exception {
        BSession session = new BSession("FRAMEWORK");
        session._connectAnonymous();
        return session;
    }

    /**
     * Adds a TAUX parameter for code 10000001, valid from the given date, with the range 0 to
     * 999999. The add counts as done only when the entity is no longer new, and the session errors
     * explain a failure.
     */
    private static void addParameter(BSession session, String date, String value) throws Exception {
        FWParameters parameter = new FWParameters();
        parameter.setSession(session);
        parameter.setIdCodeSysteme("10000001");
        parameter.setIdCleDiffere("TAUX");
        parameter.setDateDebutValidite(date);
        parameter.setPlageValeurDebut("0");
        parameter.setPlageValeurFin("999999");
        parameter.setValeurAlpha(value);
        parameter.add();
        assertFalse(parameter.isNew(), session.getErrors().toString());
    }

    @Test
    void parameterValueValidAtADate() throws Exception {
        BSession session = session();
        addParameter(session, "01.01.2020", "old");
        addParameter(session, "01.01.2025", "new");
        BTransaction transaction = new BTransaction(session);
        transaction.openTransaction();
        try {
            // Dates are dd.mm.yyyy: 01.06.2022 falls after the 2020 start and before 2025, so it
            // gives old, and 01.06.2026 falls after 2025, so it gives new.
            assertEquals("old", FWFindParameter.findParameter(transaction, "10000001", "TAUX", "01.06.2022", "0", 0));
            assertEquals("new", FWFindParameter.findParameter(transaction, "10000001", "TAUX", "01.06.2026", "0", 0));
            // 01.06.2019 lies before the earliest start, so no value is valid and the lookup
            // throws.
            assertThrows(Exception.class,
                    () -> FWFindParameter.findParameter(transaction, "10000001", "TAUX", "01.06.2019", "0", 0));
        } finally {
            transaction.closeTransaction();
        }
        // Deletes the rows after the transaction is closed.
        FWParametersManager manager = new FWParametersManager();
        manager.setSession(session);
        manager.setForIdCode("10000001");
        manager.delete();
    }

    @Test
    void managerFiltersFromTheStartDateAndTheRangeStart() throws Exception {
        BSession session = session();
        addParameter(session, "01.01.2020", "old");
        addParameter(session, "01.01.2025", "new");
        FWParametersManager manager = new FWParametersManager();
        manager.setSession(session);
        manager.setForIdCode("10000001");
        try {
            // Filtering from 01.01.2021 leaves only the row that starts in 2025.
            manager.setFromDateDebut("01.01.2021");
            manager.find();
            assertEquals(1, manager.size());
            assertEquals("new", ((FWParameters) manager.getEntity(0)).getValeurAlpha());
            // The date filter is cleared; a range-start filter of 1 then matches neither row,
            // since both ranges start at 0.
            manager.setFromDateDebut("");
            manager.setFromPlageValeurDebut("1");
            manager.find();
            assertEquals(0, manager.size());
        } finally {
            // The range filter is cleared before the delete, so that the delete covers both rows.
            manager.setFromPlageValeurDebut("");
            manager.delete();
        }
    }

    @Test
    void userValuesKeepEachNonBlankValue() throws Exception {
        FWParametersUserValue value = new FWParametersUserValue();
        value.setSession(session());
        // Of the four values, the empty one and the blank one are dropped, and a stays before b.
        value.addValeur("FWParametersTest", "test.jsp", new Vector<>(List.of("", "a", " ", "b")));
        assertEquals(List.of("a", "b"), value.retrieveValeur("FWParametersTest", "test.jsp"));
        value.delete();
    }

    @Test
    void systemCodesAndTheirTranslations() throws Exception {
        BSession session = session();
        FWParametersSystemCode code = new FWParametersSystemCode();
        code.setSession(session);
        // Loads code 401003, whose French user label is Erreur.
        code.getCode("401003");
        assertEquals("Erreur", code.getCurrentCodeUtilisateur().getLibelle());
        // With the session switched to German, the same code's label is Fehler, and the lookup of
        // type FWTYPMES with F gives 401003.
        session.setIdLangue("D");
        assertEquals("Fehler", session.getCodeLibelle("401003"));
        assertEquals("401003", session.getSystemCode("FWTYPMES", "F"));

        FWParametersSystemCodeManager list = new FWParametersSystemCodeManager();
        list.setSession(session);
        list.getListeCodesSup("FWTYPMES", "F");
        // the FX screens' test may add a code of its own to this type, after the four seeded ones
        assertTrue(list.size() >= 5);
        // In the seeded order, index 1 is Information and index 4 is Fatal.
        assertEquals("Information", ((FWParametersSystemCode) list.getEntity(1)).getCurrentCodeUtilisateur()
                .getLibelle());
        assertEquals("Fatal", ((FWParametersSystemCode) list.getEntity(4)).getCurrentCodeUtilisateur().getLibelle());

        FWParametersSystemCodeManager sized = new FWParametersSystemCodeManager();
        sized.setSession(session);
        sized.setForActif(true);
        sized.wantBlankEntity(true);
        // The cache fills the list with labels cut to 8 characters, so Avertissement becomes
        // Avert..., five letters and three dots.
        session.getApplication().getCache().getSizedListSystemCode(sized, "FWTYPMES", "F", 8);
        assertEquals("Avert...", ((FWParametersSystemCode) sized.getEntity(2)).getCurrentCodeUtilisateur()
                .getLibelle());
        // Reading the full list again still gives the uncut label at the same index.
        list.getListeCodesSup("FWTYPMES", "F");
        assertEquals("Avertissement", ((FWParametersSystemCode) list.getEntity(2)).getCurrentCodeUtilisateur()
                .getLibelle());
    }

    @Test
    void newSystemCodeTakesItsIdFromTheCounterAndWritesItsTranslation() throws Exception {
        BSession session = session();
        FWParametersSystemCode code = new FWParametersSystemCode();
        code.setSession(session);
        // A code of type 4010 in group FWTYPMES with user code T; no id is set, so add assigns
        // one.
        code.setIdTypeCode("4010");
        code.setOrdre("9");
        code.setGroupe("FWTYPMES");
        code.setLibelle("Test");
        code.setCodeUti("T");
        code.setLibelleUti("Niveau test");
        code.add();
        assertFalse(code.isNew(), session.getErrors().toString());
        String id = code.getIdCode();
        // The assigned id must parse as a positive number.
        assertTrue(Long.parseLong(id) > 0);

        FWParametersSystemCode read = new FWParametersSystemCode();
        read.setSession(session);
        read.getCode(id);
        assertEquals("Niveau test", read.getCurrentCodeUtilisateur().getLibelle());
        // After the delete, retrieving by the same id leaves the entity new, so no row was found.
        read.delete();
        read = new FWParametersSystemCode();
        read.setSession(session);
        read.setIdCode(id);
        read.retrieve();
        assertTrue(read.isNew());
    }
}
