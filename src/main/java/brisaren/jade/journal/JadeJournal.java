/*
 * Appends one message as a row in the JADEJRN table. Each call opens its own JDBC connection from
 * the default URL and closes it before returning, and any SQLException goes to the caller.
 */
package brisaren.jade.journal;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.Jade;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public final class JadeJournal {

    public static void write(String message) throws SQLException {
        Connection connection = null;
        PreparedStatement statement = null;
        try {
            connection = DriverManager.getConnection(Jade.getInstance().getDefaultJdbcUrl());
            StringBuilder sql = new StringBuilder();
            sql.append("INSERT INTO ");
            // A blank schema leaves the table name unqualified; schema "X" yields "INSERT INTO
            // X.JADEJRN (MSG) VALUES (?)".
            if (!JadeStringUtil.isBlank(Jade.getInstance().getDefaultJdbcSchema())) {
                sql.append(Jade.getInstance().getDefaultJdbcSchema());
                sql.append('.');
            }
            sql.append("JADEJRN (MSG) VALUES (?)");
            statement = connection.prepareStatement(sql.toString());
            // The message is bound as a parameter, so its text never becomes part of the SQL
            // string.
            statement.setString(1, message);
            statement.execute();
            // In auto-commit mode the execute has already committed, so an explicit commit is
            // needed only when auto-commit is off.
            if (!connection.getAutoCommit()) {
                connection.commit();
            }
        } finally {
            // The nested finally closes the connection even if closing the statement throws.
            try {
                if (statement != null) {
                    statement.close();
                }
            } finally {
                if (connection != null) {
                    connection.close();
                }
            }
        }
    }

}
