/*
 * Reads the declared size of the CONTENT column of the FWBLOB table once through JDBC metadata and
 * keeps it for later calls on the lazily created single instance.
 */
package brisaren.globall.db;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.Jade;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

public final class BBlobMetadataProvider {

    private static BBlobMetadataProvider instance = null;

    public static BBlobMetadataProvider getInstance() {
        if (BBlobMetadataProvider.instance == null) {
            synchronized (BBlobMetadataProvider.class) {
                if (BBlobMetadataProvider.instance == null) {
                    BBlobMetadataProvider.instance = new BBlobMetadataProvider();
                }

            }
        }
        return BBlobMetadataProvider.instance;
    }

    private static String dbBlobColumnName = null;

    private static String dbBlobTableName = null;

    private static String dbSchemaName = null;

    private Long definedBlobSize = null;

    private BBlobMetadataProvider() {
        super();
        // The names are static but set by each construction; the schema comes from the Jade
        // default and must not be null, since getDefinedBlobSize upper-cases it.
        BBlobMetadataProvider.dbSchemaName = Jade.getInstance().getDefaultJdbcSchema();
        BBlobMetadataProvider.dbBlobTableName = "FWBLOB";
        BBlobMetadataProvider.dbBlobColumnName = "CONTENT";
    }

    public long getDefinedBlobSize(Connection con) throws SQLException {
        if (definedBlobSize == null) {
            if (con != null) {
                String tableName = BBlobMetadataProvider.dbBlobTableName;
                // A non-empty prefix is prepended, so X_ gives X_FWBLOB; the table name is not
                // upper-cased.
                if (!JadeStringUtil.isEmpty(Jade.getInstance().getDefaultJdbcTablePrefix())) {
                    tableName = Jade.getInstance().getDefaultJdbcTablePrefix() + tableName;
                }
                DatabaseMetaData dbmd = con.getMetaData();
                ResultSet rs = dbmd.getColumns(null, BBlobMetadataProvider.dbSchemaName.toUpperCase(), tableName,
                        BBlobMetadataProvider.dbBlobColumnName);
                if (rs.next()) {
                    // Only the first matching row is read; the size is kept, so later calls skip
                    // the query even with a null connection.
                    definedBlobSize = new Long(rs.getInt("COLUMN_SIZE"));
                }
            }
        }
        if (definedBlobSize != null) {
            return definedBlobSize.longValue();
        } else {
            // Reached with a null connection before any size was found, or when no column matches;
            // the message names the table without its prefix.
            throw new SQLException("Table " + BBlobMetadataProvider.dbBlobTableName + " has no columns");
        }
    }
}
