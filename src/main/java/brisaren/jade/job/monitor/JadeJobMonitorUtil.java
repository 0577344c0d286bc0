/*
 * Saves one JadeJobMonitorRow as a row of the JADEMONJ table with a single INSERT statement built
 * as text. saveJdbc is the only public entry point. It does nothing unless a default JDBC URL is
 * configured; otherwise it opens a connection through JadeJdbcDriverManager, runs the text from
 * getInsertSql and commits when auto-commit is off. getInsertSql writes the values in the fixed
 * order of its column list, passing quoted text through escape and writing NULL for blank values.
 * Exceptions are logged through JadeCodingUtil.catchException and are not rethrown to the caller.
 */
package brisaren.jade.job.monitor;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.jdbc.JadeJdbcDriverManager;

import java.sql.Connection;
import java.sql.Statement;

/**
 * Utilities for the job monitor.
 */
public final class JadeJobMonitorUtil {
   public static final String COLUMN_SEPARATOR = ",";
   public static final String LOG_SEPARATOR = ", ";
   /**
    * Appended without quotes, so the database receives SQL NULL rather than the four-letter text.
    */
   public static final String NULL = "NULL";
   public static final String STRING_DELIMITER = "'";
   public static final String TABLE = "JADEMONJ";
   public static final String TEXT_SEPARATOR = ";";
   public static final String UNKNOWN = "(unknown)";

   /**
    * Double the string delimiters so that the value can be embedded in a SQL literal.
    * @param value the value, may be null
    * @return the escaped value
    */
   private static String escape(String value) {
      // Each single quote becomes two, which SQL reads back as one quote inside a literal: O'Brien
      // becomes O''Brien. A null value is returned unchanged.
      return value == null ? null : value.replace(STRING_DELIMITER, STRING_DELIMITER + STRING_DELIMITER);
   }

   /**
    * Generate an SQL insert statement to save a job monitoring record.
    * @param m data to save
    * @return the SQL statement
    */
   private static String getInsertSql(JadeJobMonitorRow m) {
      StringBuffer sql = new StringBuffer();

      sql.append("INSERT INTO "); //$NON-NLS-1$
      // The schema prefix is added only when a default schema is set, giving for example
      // MYSCHEMA.JADEMONJ; otherwise the bare table name is used.
      if (!JadeStringUtil.isBlank(Jade.getInstance().getDefaultJdbcSchema())) {
         sql.append(Jade.getInstance().getDefaultJdbcSchema());
         sql.append('.');
      }
      sql.append(TABLE);

      // The VALUES are matched to these 15 columns by position, so every append below must keep
      // this exact order and count.
      sql
            .append(" (juid, dd, tt, dow, classname, owner, queue, ddcreation, ttcreation, ddstart, ttstart, ddend, ttend, err, millis) VALUES ("); //$NON-NLS-1$
      sql.append(STRING_DELIMITER);
      sql.append(escape(m.getUid()));
      sql.append(STRING_DELIMITER);
      sql.append(COLUMN_SEPARATOR);
      // Date and time strings are appended without quote delimiters, exactly as the row formatted
      // them; a blank value becomes NULL.
      if (!JadeStringUtil.isBlank(m.getDate())) {
         sql.append(m.getDate());
      } else {
         sql.append(NULL);
      }
      sql.append(COLUMN_SEPARATOR);
      if (!JadeStringUtil.isBlank(m.getTime())) {
         sql.append(m.getTime());
      } else {
         sql.append(NULL);
      }
      sql.append(COLUMN_SEPARATOR);
      // The day of week is appended with no blank check. A row built by the no-argument
      // constructor always has it set to a Calendar day number.
      sql.append(m.getDayOfWeek());
      sql.append(COLUMN_SEPARATOR);
      // Text columns are quoted and escaped only when non-blank, so a blank value is stored as
      // NULL rather than as an empty literal.
      if (!JadeStringUtil.isBlank(m.getClassname())) {
         sql.append(STRING_DELIMITER);
         sql.append(escape(m.getClassname()));
         sql.append(STRING_DELIMITER);
      } else {
         sql.append(NULL);
      }
      sql.append(COLUMN_SEPARATOR);
      if (!JadeStringUtil.isBlank(m.getOwner())) {
         sql.append(STRING_DELIMITER);
         sql.append(escape(m.getOwner()));
         sql.append(STRING_DELIMITER);
      } else {
         sql.append(NULL);
      }
      sql.append(COLUMN_SEPARATOR);
      if (!JadeStringUtil.isBlank(m.getQueue())) {
         sql.append(STRING_DELIMITER);
         sql.append(escape(m.getQueue()));
         sql.append(STRING_DELIMITER);
      } else {
         sql.append(NULL);
      }
      sql.append(COLUMN_SEPARATOR);
      if (!JadeStringUtil.isBlank(m.getCreationDate())) {
         sql.append(m.getCreationDate());
      } else {
         sql.append(NULL);
      }
      sql.append(COLUMN_SEPARATOR);
      if (!JadeStringUtil.isBlank(m.getCreationTime())) {
         sql.append(m.getCreationTime());
      } else {
         sql.append(NULL);
      }
      sql.append(COLUMN_SEPARATOR);
      if (!JadeStringUtil.isBlank(m.getStartDate())) {
         sql.append(m.getStartDate());
      } else {
         sql.append(NULL);
      }
      sql.append(COLUMN_SEPARATOR);
      if (!JadeStringUtil.isBlank(m.getStartTime())) {
         sql.append(m.getStartTime());
      } else {
         sql.append(NULL);
      }
      sql.append(COLUMN_SEPARATOR);
      if (!JadeStringUtil.isBlank(m.getEndDate())) {
         sql.append(m.getEndDate());
      } else {
         sql.append(NULL);
      }
      sql.append(COLUMN_SEPARATOR);
      if (!JadeStringUtil.isBlank(m.getEndTime())) {
         sql.append(m.getEndTime());
      } else {
         sql.append(NULL);
      }
      sql.append(COLUMN_SEPARATOR);
      if (!JadeStringUtil.isBlank(m.getError())) {
         sql.append(STRING_DELIMITER);
         sql.append(escape(m.getError()));
         sql.append(STRING_DELIMITER);
      } else {
         sql.append(NULL);
      }
      sql.append(COLUMN_SEPARATOR);
      // The duration is a long, so it is appended as a bare number, and it is 0 when it was never
      // set.
      sql.append(m.getDuration());
      sql.append(')');
      return sql.toString();
   }

   /**
    * Save a job monitor record to JDBC.
    * @param row data to save
    */
   public static void saveJdbc(JadeJobMonitorRow row) {

      // With no default JDBC URL configured, the row is dropped without any error.
      if (!JadeStringUtil.isBlank(Jade.getInstance().getDefaultJdbcUrl())) {
         Connection connection = null;
         Statement stmt = null;
         try {
            connection = JadeJdbcDriverManager.getInstance().getConnection(Jade.getInstance().getDefaultJdbcUrl());
            stmt = connection.createStatement();
            String sql = getInsertSql(row);
            stmt.execute(sql);
            // A commit is needed only when the connection has auto-commit off; with auto-commit
            // on, execute has already committed the insert.
            if (!connection.getAutoCommit()) {
               connection.commit();
            }
         } catch (Exception e) {
            // The error is logged and not rethrown, so the caller gets no exception when the
            // monitoring row cannot be saved.
            JadeCodingUtil.catchException(JadeJobMonitorUtil.class, "saveJdbc()", e); //$NON-NLS-1$
            try {
               // A rollback is tried only when a connection was obtained. If the rollback fails,
               // that failure is logged on its own so the first error is still reported.
               if (connection != null) {
                  connection.rollback();
               }
            } catch (Exception rollbackEx) {
               JadeCodingUtil.catchException(JadeJobMonitorUtil.class, "saveJdbc()", rollbackEx); //$NON-NLS-1$
            }
         } finally {
            // The statement and the connection are closed in separate try blocks, so a failure
            // while closing the statement still lets the connection close.
            if (stmt != null) {
               try {
                  stmt.close();
               } catch (Exception statementException) {
                  JadeCodingUtil.catchException(JadeJobMonitorUtil.class, "saveJdbc()", statementException); //$NON-NLS-1$
               }
            }
            if (connection != null) {
               try {
                  connection.close();
               } catch (Exception connectionException) {
                  JadeCodingUtil.catchException(JadeJobMonitorUtil.class, "saveJdbc()", connectionException); //$NON-NLS-1$
               }
            }
         }
      }
   }

   /**
    * Only static methods.
    */
   private JadeJobMonitorUtil() {
   }
}
