/*
 * Wraps one JDBC PreparedStatement that runs on the session's current-thread transaction, or on a
 * new BTransaction when the thread has none. If that transaction has no connection yet, the
 * constructor opens it and remembers that it owns it, so closePreparedStatement closes it too.
 * Callers call prepareStatement, then executeQuery, then read rows through getResultSet.
 */
package brisaren.globall.db;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Lecture préparée une fois et exécutée à la première lecture. Elle utilise la transaction courante de la session,
 * ou en ouvre une qu'elle referme avec elle.
 */
public class BPreparedStatement extends BStatement {

    /**
     * Set only when the constructor opened the transaction itself; a transaction borrowed from the
     * thread is never closed here.
     */
    private boolean ownTransaction = false;
    private PreparedStatement preparedStatement = null;
    private ResultSet preparedResultSet = null;

    public BPreparedStatement(BSession session) throws Exception {
        super(BPreparedStatement.currentTransaction(session));
        if (getTransaction().getConnection() == null) {
            getTransaction().openTransaction();
            ownTransaction = true;
        }
    }

    private static BTransaction currentTransaction(BSession session) throws Exception {
        BTransaction transaction = session.getCurrentThreadTransaction();
        return transaction != null ? transaction : new BTransaction(session);
    }

    public void closePreparedStatement() throws Exception {
        try {
            if (preparedResultSet != null) {
                preparedResultSet.close();
            }
            if (preparedStatement != null) {
                preparedStatement.close();
            }
        } finally {
            preparedResultSet = null;
            preparedStatement = null;
            // Runs even if closing the result set or statement throws. The flag is cleared before
            // closing, so a second call does not close the transaction again.
            if (ownTransaction) {
                ownTransaction = false;
                getTransaction().closeTransaction();
            }
        }
    }

    public void executeQuery() throws Exception {
        preparedResultSet = preparedStatement.executeQuery();
    }

    @Override
    public ResultSet getResultSet() {
        // While a prepared statement exists, this returns its result, which is null before
        // executeQuery; otherwise it falls back to a result read through the inherited plain
        // statement.
        return preparedStatement != null ? preparedResultSet : super.getResultSet();
    }

    public void prepareStatement(String sql) throws Exception {
        preparedStatement = getTransaction().getConnection().prepareStatement(sql);
    }
}
