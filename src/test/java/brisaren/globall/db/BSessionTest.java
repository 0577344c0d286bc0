/*
 * An anonymous FRAMEWORK session adds one language in a rolled-back transaction and then in a
 * committed one, reading it back after each. language() is the helper the other db tests use to
 * build a language entity for an id.
 */
package brisaren.globall.db;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brisaren.framework.security.FWSecurityLoginException;
import brisaren.globall.parameters.FWParametersLanguage;

import org.junit.jupiter.api.Test;

/**
 * A session opens on an application and its transactions commit and roll back.
 */
class BSessionTest {

    /**
     * Only the session and the id are set; callers set a label themselves before adding.
     */
    static FWParametersLanguage language(BSession session, String id) {
        FWParametersLanguage language = new FWParametersLanguage();
        language.setSession(session);
        language.setIdLangue(id);
        return language;
    }

    @Test
    void anonymousSessionCommitsAndRollsBack() throws Exception {
        BSession session = new BSession("FRAMEWORK");
        session._connectAnonymous();
        assertTrue(session.isConnected());

        BTransaction transaction = (BTransaction) session.newTransaction();
        transaction.openTransaction();
        FWParametersLanguage added = language(session, "Y");
        added.setLibelle("Rolled back");
        added.add(transaction);
        // Rollback comes before close; a new entity read afterwards finds no row.
        transaction.rollback();
        transaction.closeTransaction();
        FWParametersLanguage read = language(session, "Y");
        read.retrieve();
        assertTrue(read.isNew());

        transaction = (BTransaction) session.newTransaction();
        transaction.openTransaction();
        added = language(session, "Y");
        added.setLibelle("Committed");
        added.add(transaction);
        transaction.commit();
        transaction.closeTransaction();
        read = language(session, "Y");
        read.retrieve();
        assertFalse(read.isNew());
        // Removes the committed row, so Y is free again for the next run.
        read.delete();
    }

    @Test
    void sessionOnUnknownApplicationOrUserFails() throws Exception {
        assertThrows(Exception.class, () -> new BSession("NOSUCHAPP"));
        // An existing application with unknown credentials fails at connect with the login
        // exception; an unknown application fails already in the constructor.
        assertThrows(FWSecurityLoginException.class, () -> new BSession("FX").connect("nosuchuser", "bad"));
    }
}
