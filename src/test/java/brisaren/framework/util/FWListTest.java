/*
 * Exercises FWList as an ordered key-value list. Adding an existing key replaces its value in
 * place, a key can be renamed by index, and removal shifts later entries down.
 */
package brisaren.framework.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/**
 * The controllers' attribute list: insertion order, replacement of an existing key, renaming and removal.
 */
class FWListTest {

    @Test
    void keepsOrderAndReplacesExistingKeys() {
        FWList list = new FWList();
        list.addValue("a", "1");
        list.addValue("b", "2");
        // Re-adding "a" keeps the size at 2 and the entry at index 0, so index 0 now reads "3".
        list.addValue("a", "3");
        assertEquals(2, list.getSize());
        assertEquals("3", list.getValue(0));
        list.modifyKey(1, "x.b");
        assertEquals("2", list.getValue("x.b"));
        assertNull(list.getValue("b"));
        list.removeValue("a");
        // Removing "a" moves "2" from index 1 to index 0.
        assertEquals("2", list.getValue(0));
    }
}
