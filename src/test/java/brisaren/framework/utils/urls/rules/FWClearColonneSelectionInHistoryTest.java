/*
 * Pushes two URLs on an FWUrlsStack that carries the FWClearColonneSelectionInHistory rule. It
 * checks that colonneSelection stays on the newest URL and is stripped from the earlier one once
 * another URL is pushed over it.
 */
package brisaren.framework.utils.urls.rules;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brisaren.framework.utils.urls.FWUrl;
import brisaren.framework.utils.urls.FWUrlsStack;

import org.junit.jupiter.api.Test;

class FWClearColonneSelectionInHistoryTest {

    @Test
    void selectionColumnStaysOnlyOnTheTopUrl() {
        FWUrlsStack stack = new FWUrlsStack();
        stack.addRule(new FWClearColonneSelectionInHistory());
        stack.push(new FWUrl("http://host/fx?userAction=fx.code.typeCode.lister&colonneSelection=yes"));
        assertTrue(stack.peek().existsParam("colonneSelection"));
        stack.push(new FWUrl("http://host/fx?userAction=fx.code.typeCode.choisir&selectedIndex=1"));
        // peekAt(0) reaches the first URL pushed, which now lies below the top.
        assertFalse(stack.peekAt(0).existsParam("colonneSelection"));
    }
}
