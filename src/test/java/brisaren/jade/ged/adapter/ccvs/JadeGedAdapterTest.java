/*
 * Checks the URL the ccvs adapter builds for an open-folder request, first with one index value
 * and then with two. Only parameters that have a value appear in the query, and each added one is
 * joined with &.
 */
package brisaren.jade.ged.adapter.ccvs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import brisaren.jade.common.Jade;
import brisaren.jade.ged.client.JadeGedFacade;

import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * The "ccvs" adapter of brisaren.xml: the URL of a folder, with the parameters that have a value.
 */
class JadeGedAdapterTest {

    @Test
    void buildsTheUrlFromTheGivenValues() throws Exception {
        Jade.getInstance();
        Properties properties = new Properties();
        properties.setProperty("action", "action.open.folder");
        properties.setProperty("numero.affilie", "123.456");
        assertEquals("http://127.0.0.1:8080/ccvs/dossier?affilie=123.456",
                JadeGedFacade.call("ccvs", properties).getCommand());

        // Until this line numero.avs has no value, so the first URL carries no nss parameter; once
        // set, it follows affilie after an &.
        properties.setProperty("numero.avs", "756.1234.5678.97");
        assertEquals("http://127.0.0.1:8080/ccvs/dossier?affilie=123.456&nss=756.1234.5678.97",
                JadeGedFacade.call("ccvs", properties).getCommand());
    }
}
