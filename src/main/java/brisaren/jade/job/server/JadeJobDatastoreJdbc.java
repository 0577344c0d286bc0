/*
 * Stores each JadeJobInfo as serialized bytes in a database table with columns jid, jstate, jqueue
 * and jobj. The table name comes from the default JDBC collection. Each public method maps onto
 * private helpers: retrieve, create, update, delete and find. Every helper opens its own
 * connection through DriverManager and closes it in a finally block. The write helpers turn
 * auto-commit off, then commit, or roll back on failure. The jstate and jqueue columns copy values
 * from the serialized job, so listJobs can filter in SQL without deserializing rows it does not
 * return. addJob, updateJob and removeJob first call retrieve on a separate connection, then
 * write.
 */
package brisaren.jade.job.server;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.client.util.JadeUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.job.exception.JadeJobDatastoreException;
import brisaren.jade.job.message.JadeJobInfo;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

/**
 * Simple job data store saved in a JDBC database table.
 */
public class JadeJobDatastoreJdbc implements JadeJobDatastore {

   /**
    * @see brisaren.jade.job.server.JadeJobDatastore#addJob(brisaren.jade.job.message.JadeJobInfo)
    */
   @Override
   public final JadeJobInfo addJob(JadeJobInfo job) throws JadeJobDatastoreException {
      // A null job is ignored and null is returned, with no database access.
      if (job == null) {
         return null;
      }
      try {
         // An existing row with the same UID is left unchanged; the job that was passed in is
         // still returned, not the stored one.
         if (retrieve(job.getUID()) == null) {
            create(job);
         }
         return job;
      } catch (SQLException sqlEx) {
         throw new JadeJobDatastoreException(sqlEx);
      }
   }

   /**
    * Add a new row to the jobs table.
    * @param job the job
    * @throws JadeJobDatastoreException job data store error
    */
   private void create(JadeJobInfo job) throws JadeJobDatastoreException {
      Connection connection = null;
      PreparedStatement stmt = null;
      try {
         connection = getConnection();
         // Auto-commit is turned off so the insert is committed only by the explicit commit below,
         // and can be rolled back if it fails.
         connection.setAutoCommit(false);
         stmt = connection
               .prepareStatement("INSERT INTO " + table() + " (jid,jstate,jqueue,jobj) VALUES (?, ?, ?, ?)"); //$NON-NLS-1$ //$NON-NLS-2$
         stmt.setString(1, job.getUID());
         stmt.setString(2, job.getCurrentState());
         stmt.setString(3, job.getJobDefinition().getQueueName());
         // JadeUtil.serialize runs before execute, so an IOException here means nothing has been
         // inserted yet.
         stmt.setBytes(4, JadeUtil.serialize(job));

         // Execute the insert.
         stmt.execute();

         connection.commit();

      } catch (SQLException sqlEx) {
         // The rollback failure is only logged, so the original SQL error is still the one wrapped
         // and thrown.
         if (connection != null)
            try {
               connection.rollback();
            } catch (SQLException rollbackException) {
               JadeCodingUtil.catchException(this, "create", rollbackException); //$NON-NLS-1$
            }
         throw new JadeJobDatastoreException(sqlEx);
      } catch (IOException ioExc) {
         // This branch handles serialization failures, which are wrapped into the datastore
         // exception just as SQL errors are.
         try {
            connection.rollback();
         } catch (SQLException rollbackException) {
            JadeCodingUtil.catchException(this, "create", rollbackException); //$NON-NLS-1$
         }
         throw new JadeJobDatastoreException(ioExc);
      } finally {
         // The statement is closed before its connection, and each close has its own try, so a
         // failed close never skips the other.
         if (stmt != null) {
            try {
               stmt.close();
            } catch (Exception e) {
               JadeCodingUtil.catchException(this, "_add", e); //$NON-NLS-1$
            }
         }

         if (connection != null) {
            try {
               connection.close();
            } catch (Exception eClose) {
               JadeCodingUtil.catchException(this, "_add", eClose); //$NON-NLS-1$
            }
         }
      }
   }

   /**
    * Delete an existing row.
    * @param uid the id - never null
    */
   private void delete(String uid) throws JadeJobDatastoreException {
      Connection connection = null;
      PreparedStatement stmt = null;

      try {
         connection = getConnection();
         // As in create, auto-commit is turned off so the delete becomes visible only at the
         // explicit commit.
         connection.setAutoCommit(false);
         stmt = connection.prepareStatement("DELETE FROM " + table() + " WHERE jid=?"); //$NON-NLS-1$ //$NON-NLS-2$
         stmt.setString(1, uid);

         // Execute the delete.
         stmt.execute();

         connection.commit();

      } catch (SQLException sqlEx) {
         if (connection != null)
            try {
               connection.rollback();
            } catch (SQLException rollbackException) {
               JadeCodingUtil.catchException(this, "create", rollbackException); //$NON-NLS-1$
            }
         throw new JadeJobDatastoreException(sqlEx);
      } finally {
         if (stmt != null) {
            try {
               stmt.close();
            } catch (Exception e) {
               JadeCodingUtil.catchException(this, "_delete", e); //$NON-NLS-1$
            }
         }

         if (connection != null) {
            try {
               connection.close();
            } catch (Exception eClose) {
               JadeCodingUtil.catchException(this, "_delete", eClose); //$NON-NLS-1$
            }
         }
      }
   }

   /**
    * Find the jobs in the filtered queue with the filtered states.
    * @param queue the queue, null for all queues
    * @param states the job states, null for all states
    * @return found jobs, never null
    * @throws SQLException SQL error
    */
   private JadeJobInfo[] find(String queue, String[] states) throws SQLException {
      Connection connection = null;
      PreparedStatement stmt = null;
      ResultSet rs = null;
      // Rows are collected in a list first, because the number of matches is known only after the
      // result set has been read.
      List jobs = new LinkedList();
      try {
         connection = getConnection();

         // SELECT * FROM table WHERE jqueue=? AND jstate IN (?,...)
         StringBuffer query = new StringBuffer();
         query.append("SELECT * FROM "); //$NON-NLS-1$
         query.append(table());
         boolean hasWhere = false;
         // first clause
         if (!JadeStringUtil.isBlank(queue)) {
            // With a blank queue this clause is left out and no parameter is bound for it, so the
            // bind loop below must test the same condition.
            query.append(" WHERE jqueue=?"); //$NON-NLS-1$
            hasWhere = true;
         }
         // second clause
         if (states != null && states.length > 0) {
            // The states clause joins with AND when a queue filter is present; otherwise it opens
            // the WHERE clause itself.
            if (hasWhere) {
               query.append(" AND "); //$NON-NLS-1$
            } else {
               query.append(" WHERE "); //$NON-NLS-1$
               hasWhere = true;
            }
            query.append("jstate IN ("); //$NON-NLS-1$
            // One placeholder is written per state. For queue Q1 and states {A, B} the query
            // becomes ... WHERE jqueue=? AND jstate IN (?,?).
            for (int i = 0; i < states.length; i++) {
               if (i > 0) {
                  query.append(',');
               }
               query.append('?');
            }
            query.append(')');
         }
         stmt = connection.prepareStatement(query.toString());
         // JDBC parameter indexes start at 1 and are bound in the same order the clauses were
         // appended; in the example above Q1 goes to 1, A to 2 and B to 3.
         int index = 1;
         if (!JadeStringUtil.isBlank(queue)) {
            stmt.setString(index++, queue);
         }
         // An empty states array binds nothing here, which matches the query, since no IN clause
         // was written for it.
         if (states != null) {
            for (int i = 0; i < states.length; i++) {
               stmt.setString(index++, states[i]);
            }
         }
         rs = stmt.executeQuery();
         while (rs.next()) {
            // Each match is rebuilt by deserializing the jobj blob; the other columns are used
            // only for filtering.
            jobs.add(JadeUtil.deserialize(rs.getBlob("jobj").getBinaryStream())); //$NON-NLS-1$
         }
         // With no matching rows this returns an empty array, not null.
         return (JadeJobInfo[]) jobs.toArray(new JadeJobInfo[jobs.size()]);
      } catch (IOException ioExc) {
         // IOException and ClassNotFoundException are turned into SQLException using only their
         // toString text. listJobs then wraps that in JadeJobDatastoreException.
         throw new SQLException(ioExc.toString());
      } catch (ClassNotFoundException cnfExc) {
         throw new SQLException(cnfExc.toString());
      } finally {
         if (rs != null) {
            try {
               rs.close();
            } catch (Exception e) {
               JadeCodingUtil.catchException(this, "_find", e); //$NON-NLS-1$
            }
         }
         if (stmt != null) {
            try {
               stmt.close();
            } catch (Exception e) {
               JadeCodingUtil.catchException(this, "_find", e); //$NON-NLS-1$
            }
         }

         if (connection != null) {
            try {
               connection.close();
            } catch (Exception eClose) {
               JadeCodingUtil.catchException(this, "_find", eClose); //$NON-NLS-1$
            }
         }
      }
   }

   /**
    * Get a connection.
    * @return the connection
    * @throws SQLException SQL error
    */
   private Connection getConnection() throws SQLException {
      // Each call opens a new connection from the default JDBC URL. The caller owns it and must
      // close it, which every helper here does in its finally block.
      return DriverManager.getConnection(Jade.getInstance().getDefaultJdbcUrl());
   }

   /**
    * @see brisaren.jade.job.server.JadeJobDatastore#getJob(java.lang.String)
    */
   @Override
   public final JadeJobInfo getJob(String jobUID) throws JadeJobDatastoreException {
      // A null UID returns null without querying.
      if (jobUID == null) {
         return null;
      }
      try {
         return retrieve(jobUID);
      } catch (SQLException sqlEx) {
         throw new JadeJobDatastoreException(sqlEx);
      }
   }

   /**
    * @see brisaren.jade.job.server.JadeJobDatastore#listJobs(java.lang.String, java.lang.String[])
    */
   @Override
   public final JadeJobInfo[] listJobs(String queue, String[] states) throws JadeJobDatastoreException {
      try {
         return find(queue, states);
      } catch (SQLException sqlEx) {
         throw new JadeJobDatastoreException(sqlEx);
      }
   }

   /**
    * @see brisaren.jade.job.server.JadeJobDatastore#removeJob(java.lang.String)
    */
   @Override
   public final JadeJobInfo removeJob(String jobUID) throws JadeJobDatastoreException {
      if (jobUID == null) {
         return null;
      }
      try {
         // The stored job is read first so it can be returned to the caller after the row is gone.
         // When no row exists, nothing is deleted and null is returned.
         JadeJobInfo job = retrieve(jobUID);
         if (job == null) {
            return null;
         }
         delete(jobUID);
         return job;
      } catch (SQLException sqlEx) {
         throw new JadeJobDatastoreException(sqlEx);
      }
   }

   /**
    * Retrieve a job from the datastore.
    * @param uid the job uid
    * @return the job, null if not present
    * @throws SQLException SQL error
    */
   private JadeJobInfo retrieve(String uid) throws SQLException {
      Connection connection = null;
      PreparedStatement stmt = null;
      ResultSet rs = null;
      try {
         connection = getConnection();
         // Only the first row is used, since jid is looked up as a single job identity.
         stmt = connection.prepareStatement("SELECT * FROM " + table() + " WHERE jid=?"); //$NON-NLS-1$ //$NON-NLS-2$
         stmt.setString(1, uid);

         rs = stmt.executeQuery();
         if (rs.next()) {
            // The returned object is the deserialized copy, so changes made to it are not saved
            // until updateJob is called.
            return (JadeJobInfo) JadeUtil.deserialize(rs.getBlob("jobj").getBinaryStream()); //$NON-NLS-1$
         } else {
            return null;
         }
      } catch (IOException ioExc) {
         throw new SQLException(ioExc.toString());
      } catch (ClassNotFoundException cnfExc) {
         throw new SQLException(cnfExc.toString());
      } finally {
         if (rs != null) {
            try {
               rs.close();
            } catch (Exception e) {
               JadeCodingUtil.catchException(this, "_retrieve", e); //$NON-NLS-1$
            }
         }
         if (stmt != null) {
            try {
               stmt.close();
            } catch (Exception e) {
               JadeCodingUtil.catchException(this, "_retrieve", e); //$NON-NLS-1$
            }
         }

         if (connection != null) {
            try {
               connection.close();
            } catch (Exception eClose) {
               JadeCodingUtil.catchException(this, "_retrieve", eClose); //$NON-NLS-1$
            }
         }
      }
   }

   /**
    * Table name.
    * @return the table name
    */
   private String table() {
      // The collection value is prepended with no separator added, so any separator it needs must
      // already be part of that value.
      return Jade.getInstance().getDefaultJdbcCollection() + "JADEJOB"; //$NON-NLS-1$
   }

   /**
    * Update the data into the table.
    * @param job the job to update
    * @throws SQLException SQL error
    */
   private void update(JadeJobInfo job) throws SQLException {
      Connection connection = null;
      PreparedStatement stmt = null;

      try {
         connection = getConnection();
         connection.setAutoCommit(false);
         stmt = connection.prepareStatement("UPDATE " + table() //$NON-NLS-1$
               + " SET jstate=?,jqueue=?,jobj=? WHERE jid=?"); //$NON-NLS-1$
         // jstate and jqueue are rewritten together with the blob, so the columns used by find
         // stay in step with the serialized job.
         stmt.setString(1, job.getCurrentState());
         stmt.setString(2, job.getJobDefinition().getQueueName());
         stmt.setBytes(3, JadeUtil.serialize(job));
         // The UID is matched, not changed.
         stmt.setString(4, job.getUID());

         // Execute the update.
         stmt.execute();

         connection.commit();

      } catch (SQLException e) {
         if (connection != null) {
            // After rolling back, the SQLException is rethrown unchanged, and updateJob wraps it.
            connection.rollback();
         }
         throw e;
      } catch (IOException ioExc) {
         // A serialization failure happens before execute, so the rollback only ends the open
         // transaction; the failure is then reported as an SQLException.
         connection.rollback();
         throw new SQLException(ioExc.toString());
      } finally {
         if (stmt != null) {
            try {
               stmt.close();
            } catch (Exception e) {
               JadeCodingUtil.catchException(this, "_update", e); //$NON-NLS-1$
            }
         }

         if (connection != null) {
            try {
               connection.close();
            } catch (Exception eClose) {
               JadeCodingUtil.catchException(this, "_update", eClose); //$NON-NLS-1$
            }
         }
      }
   }

   /**
    * @see brisaren.jade.job.server.JadeJobDatastore#updateJob(brisaren.jade.job.message.JadeJobInfo)
    */
   @Override
   public final JadeJobInfo updateJob(JadeJobInfo job) throws JadeJobDatastoreException {
      if (job == null) {
         return null;
      }
      try {
         // As in the memory datastore, a job with an unknown UID is added.
         if (retrieve(job.getUID()) == null) {
            // create commits on its own connection and throws JadeJobDatastoreException directly,
            // so that exception bypasses the catch below.
            create(job);
         } else {
            // An existing row is overwritten in place. The jid in the WHERE clause is the job's
            // current UID.
            update(job);
         }
         return job;
      } catch (SQLException sqlEx) {
         throw new JadeJobDatastoreException(sqlEx);
      }
   }

}
