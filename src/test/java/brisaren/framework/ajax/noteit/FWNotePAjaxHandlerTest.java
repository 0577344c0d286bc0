package brisaren.framework.ajax.noteit;

import static org.junit.jupiter.api.Assertions.assertTrue;

import brisaren.framework.servlets.WebAppServer;

import org.junit.jupiter.api.Test;

/**
 * The notes through DWR (save, list, read, remove).
 */
class FWNotePAjaxHandlerTest {

    private static String call(WebAppServer.Browser browser, String method, String... params) throws Exception {
        StringBuilder body = new StringBuilder("callCount=1\npage=/fx\nhttpSessionId=" + browser.sessionId()
                + "\nscriptSessionId=\nc0-scriptName=FWNotePAjaxHandler\nc0-methodName=" + method + "\nc0-id=0\n");
        for (String param : params) {
            body.append(param).append('\n');
        }
        body.append("batchId=0\n");
        return browser.postText("/dwr/call/plaincall/FWNotePAjaxHandler." + method + ".dwr", body.toString()).body();
    }

    @Test
    void savedNoteIsListedReadAndRemoved() throws Exception {
        WebAppServer.Browser browser = new WebAppServer.Browser();
        browser.login();
        String saved = call(browser, "save", "c0-e1=string:TNOTE", "c0-e2=string:42", "c0-e3=string:Titre",
                "c0-e4=string:Premi%C3%A8re%20ligne",
                "c0-param0=Object_Object:{tableSource:reference:c0-e1, sourceId:reference:c0-e2, "
                        + "description:reference:c0-e3, memo:reference:c0-e4}");
        assertTrue(saved.contains("description:\"Titre\""), saved);
        String noteid = saved.replaceAll("(?s).*noteid:\"(\\d+)\".*", "$1");

        String filter = "c0-param0=Object_Object:{tableSource:reference:c0-e1, sourceId:reference:c0-e2}";
        String ids = call(browser, "filtre", "c0-e1=string:TNOTE", "c0-e2=string:42", filter);
        assertTrue(ids.contains("[" + noteid + "]"), ids);
        String text = call(browser, "getText", "c0-param0=string:" + noteid);
        assertTrue(text.contains("Premi\\u00E8re ligne"), text);

        call(browser, "remove", "c0-param0=string:" + noteid);
        ids = call(browser, "filtre", "c0-e1=string:TNOTE", "c0-e2=string:42", filter);
        assertTrue(ids.contains("[]"), ids);
    }
}
