/*
 * Checks that the ccvd adapter, found by name through JadeGedFacade.call, turns an open-folder
 * request into a command-type call definition. The command joins a fixed program path with the
 * affiliate number between two tokens.
 */
package brisaren.jade.ged.adapter.ccvd;

import static org.junit.jupiter.api.Assertions.assertEquals;

import brisaren.jade.common.Jade;
import brisaren.jade.ged.client.JadeGedFacade;
import brisaren.jade.ged.message.JadeGedCallType;
import brisaren.jade.ged.message.JadeGedCallDefinition;

import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * The "ccvd" adapter of brisaren.xml: a folder opened by command, the index values in the order of the service's
 * indexes, a mapping without a value passed as it stands.
 */
class JadeGedAdapterTest {

    @Test
    void opensAFolderByCommand() throws Exception {
        // Called only for its side effect, so the runtime configured by brisaren.xml is set up
        // before the facade looks up the adapter by name.
        Jade.getInstance();
        Properties properties = new Properties();
        properties.setProperty("action", "action.open.folder");
        properties.setProperty("numero.affilie", "123.456");

        JadeGedCallDefinition call = JadeGedFacade.call("ccvd", properties);

        assertEquals(JadeGedCallType.CMD, call.getType());
        assertEquals("/opt/ccvd/bin/consult.sh AFF@123.456@AFFILIE", call.getCommand());
    }
}
