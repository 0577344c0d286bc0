/*
 * Reads the schema of a MariaDB database into a map, writes it as XML, reloads it, and writes DDL
 * from the reloaded copy. It then checks that the table set survives the round trip and that DDL
 * is produced only for tables.
 */
package brisaren.jade.client.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The schema tool on the MariaDB database brisaren: schema to XML, back from XML, and to DDL.
 */
class JadeJdbcMetadataUtilTest {

    @Test
    void exportsTheSchemaToXmlAndDdl(@TempDir Path dir) throws Exception {
        Map schema;
        try (Connection connection = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/brisaren",
                "brisaren", "brisaren")) {
            schema = JadeJdbcMetadataUtil.extractSchemaDefinition(connection, "brisaren");
        }
        Map tables = (Map) schema.get(JadeJdbcMetadataUtil.DB_TABLES);
        // The table name is matched case-insensitively but kept as returned, because its case can
        // differ between platforms.
        String tableName = (String) tables.keySet().stream().filter(name -> ((String) name).equalsIgnoreCase("JADEVFSD"))
                .findFirst().get();

        String xml = JadeJdbcMetadataUtil.exportXML(dir.resolve("schema.xml").toString(), schema);
        // The value returned by exportXML is what loadFromXML reads back.
        Map reloaded = JadeJdbcMetadataUtil.loadFromXML(xml);
        assertEquals(tables.keySet(), ((Map) reloaded.get(JadeJdbcMetadataUtil.DB_TABLES)).keySet());

        // exportSQL returns the path of the written DDL; "COPY" is the schema the tables are
        // created in.
        String ddl = Files.readString(Path.of(JadeJdbcMetadataUtil.exportSQL(dir.resolve("schema.sql").toString(),
                reloaded, "COPY", "table")));
        assertTrue(ddl.toUpperCase().contains(("CREATE TABLE COPY." + tableName).toUpperCase()), ddl);
        // Asking for views instead of tables raises JadeJdbcException.
        assertThrows(JadeJdbcException.class, () -> JadeJdbcMetadataUtil.exportSQL(dir.resolve("x.sql").toString(),
                reloaded, "COPY", "view"));
    }
}
