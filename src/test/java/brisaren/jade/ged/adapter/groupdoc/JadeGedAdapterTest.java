/*
 * Checks the groupdoc adapter by counting rows of table GEDCALL before and after a call. A
 * successful open-folder call must add exactly one row whose INAPI column contains the affiliate
 * number. A second call with the folder type ancien must throw, and its message must carry the
 * [BDI] marker. Comparing a difference rather than an absolute count lets the test run on a
 * database that already holds rows from earlier runs.
 */
package brisaren.jade.ged.adapter.groupdoc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brisaren.jade.common.Jade;
import brisaren.jade.ged.client.JadeGedFacade;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * The "groupdoc" adapter of brisaren.xml calling the stored procedure DDAPI155P in MariaDB: a known document base
 * is opened, another is refused.
 */
class JadeGedAdapterTest {

    /**
     * Counts GEDCALL rows whose INAPI text contains search, opening a direct MariaDB connection
     * each time instead of using the jdbc:jade pool.
     */
    private static int calls(String search) throws Exception {
        try (Connection connection = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/brisaren", "brisaren",
                "brisaren");
                ResultSet rs = connection.createStatement().executeQuery(
                        "SELECT COUNT(*) FROM GEDCALL WHERE INAPI LIKE '%" + search + "%'")) {
            // COUNT(*) always yields exactly one row, so next() is called without checking its
            // result.
            rs.next();
            return rs.getInt(1);
        }
    }

    @Test
    void opensAFolderThroughTheStoredProcedure() throws Exception {
        Jade.getInstance();
        Properties properties = new Properties();
        properties.setProperty("action", "action.open.folder");
        properties.setProperty("folder.type", "affilie");
        properties.setProperty("numaffilie", "765.432");
        properties.setProperty("ADRESSE_IP", "127.0.0.1");
        properties.setProperty("PORT_TCP", "2341");
        int before = calls("765.432");

        JadeGedFacade.call("groupdoc", properties);

        assertEquals(before + 1, calls("765.432"));
        // Same request with only the folder type changed, so the refusal can come only from that
        // value.
        properties.setProperty("folder.type", "ancien");
        Exception refused = assertThrows(Exception.class, () -> JadeGedFacade.call("groupdoc", properties));
        assertTrue(refused.getMessage().contains("[BDI]"), refused.getMessage());
    }
}
