/*
 * Before each check, five error messages with ids 9001 to 9005 in language X are added through a
 * fresh session; after each check they are deleted through the same X filter. The paging check
 * walks pages of two, then counts and sums, reloads without a limit and reads all rows through a
 * cursor. The export check writes the list as CSV and as HTML, and a delete without a filter is
 * refused.
 */
package brisaren.globall.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brisaren.globall.parameters.FWParametersErrorMessage;
import brisaren.globall.parameters.FWParametersErrorMessageManager;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Paged find, next/previous, count, sum, delete, cursor, and the export of a manager's list.
 */
class BManagerTest {
    private BSession session;

    /**
     * A new manager filtered on language X on every call, so it sees only the rows added for the
     * current check.
     */
    private FWParametersErrorMessageManager manager() {
        FWParametersErrorMessageManager manager = new FWParametersErrorMessageManager();
        manager.setSession(session);
        manager.setForIdLangue("X");
        return manager;
    }

    @BeforeEach
    void addMessages() throws Exception {
        session = BEntityTest.session();
        for (int i = 1; i <= 5; i++) {
            FWParametersErrorMessage message = new FWParametersErrorMessage();
            message.setSession(session);
            message.setIdMessage("900" + i);
            message.setIdLangue("X");
            message.setCode("C" + i);
            message.setLibelle("Message " + i);
            message.add();
        }
    }

    @AfterEach
    void deleteMessages() throws Exception {
        // Deletes with the X filter; the unfiltered delete is the one refused below.
        manager().delete();
    }

    @Test
    void pagesCountsSumsAndCursor() throws Exception {
        FWParametersErrorMessageManager manager = manager();
        // Pages of two over five rows: 9001 and 9002, then 9003 and 9004, then 9005 alone.
        manager.find(2);
        assertEquals(2, manager.size());
        assertTrue(manager.canDoNext());
        assertFalse(manager.canDoPrev());
        // Two steps forward reach the last page, which holds one row and allows no further step.
        manager.findNext();
        manager.findNext();
        assertEquals(1, manager.size());
        assertFalse(manager.canDoNext());
        assertEquals("9005", ((FWParametersErrorMessage) manager.getEntity(0)).getIdMessage());
        // One step back returns to the middle page, which starts at 9003.
        manager.findPrev();
        assertEquals("9003", ((FWParametersErrorMessage) manager.getEntity(0)).getIdMessage());
        assertEquals(5, manager.getCount());
        // 45015 is 9001 + 9002 + 9003 + 9004 + 9005, the five message ids; compareTo ignores the
        // scale of the returned value.
        assertEquals(0, new BigDecimal(45015).compareTo(manager.getSum("PMEIDI")));

        manager.wantLoadPrimaryKeyOnly(true);
        // Even with primary keys only, the label of the fourth row is read as Message 4.
        manager.find(BManager.SIZE_NOLIMIT);
        assertEquals("Message 4", ((FWParametersErrorMessage) manager.getEntity(3)).getLibelle());

        BTransaction transaction = new BTransaction(session);
        transaction.openTransaction();
        try {
            // Open, read and close each go through a separate manager object on the same cursor,
            // and the reads still return the five rows.
            BStatement cursor = manager().cursorOpen(transaction);
            int read = 0;
            while (manager().cursorReadNext(cursor) != null) {
                read++;
            }
            manager().cursorClose(cursor);
            assertEquals(5, read);
        } finally {
            transaction.closeTransaction();
        }
        // A transaction that was never opened cannot back a cursor.
        assertThrows(Exception.class, () -> manager().cursorOpen(new BTransaction(session)));
    }

    @Test
    void exportsTheListAsCsvAndHtml() throws Exception {
        ByteArrayOutputStream csv = new ByteArrayOutputStream();
        BExportData.getInstance().exportManager(manager(), csv, BExportData.EXPORTER_CSV);
        String text = csv.toString("UTF-8");
        assertTrue(text.contains("Message 1") && text.contains("Message 5"), text);
        // Six non-blank lines for five messages once the text is trimmed; the split accepts both
        // CRLF and LF endings.
        assertEquals(6, text.trim().split("\r?\n").length, text);

        ByteArrayOutputStream html = new ByteArrayOutputStream();
        BExportData.getInstance().exportManager(manager(), html, BExportData.EXPORTER_HTML);
        assertTrue(html.toString("UTF-8").contains("Message 3"));
    }

    @Test
    void deleteWithoutWhereIsRefused() throws Exception {
        FWParametersErrorMessageManager all = new FWParametersErrorMessageManager();
        all.setSession(session);
        // Without the language filter the delete throws and nothing is loaded, so entity 0 is
        // null.
        assertThrows(Exception.class, () -> all.delete());
        assertNull(all.getEntity(0));
    }
}
