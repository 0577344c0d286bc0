/*
 * Wraps one pooled JDBC connection as a unit of work tied to a BSession. It collects error and
 * warning text, and that text decides whether the work may be committed. openTransaction takes a
 * connection and attaches to the session. commit and rollback touch the connection only after
 * setHasTriedUpdate or inside a JadeThread context, and closeTransaction rolls back anything
 * uncommitted, hands the buffered messages to the session and releases the connection. A linked
 * transaction borrows its parent's connection, marks the parent for rollback at once and forwards
 * its messages on unlink or close. Static counters tally lifecycle events across all instances.
 */
package brisaren.globall.db;

import brisaren.globall.api.BISession;
import brisaren.globall.api.BITransaction;
import brisaren.globall.context.BJadeThreadActivator;
import brisaren.globall.context.BJadeThreadContext;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.context.JadeThread;
import brisaren.jade.jdbc.JadeJdbcDriverManager;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.log.business.JadeBusinessMessageLevels;
import brisaren.jade.persistence.JadePersistenceListener;

import java.io.Serializable;
import java.sql.Connection;

public final class BTransaction implements BITransaction, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Process-wide counters shared by every instance. statNbNew and statNbKilled move only for
     * instances built with count true; the others move whenever the matching action reaches the
     * connection.
     */
    static int statNbClosed = 0;
    static int statNbCommit = 0;
    static int statNbKilled = 0;
    static int statNbNew = 0;
    static int statNbOpened = 0;
    static int statNbRollback = 0;

    private boolean addErrors = true;
    private boolean addWarnings = true;
    /**
     * Transient, so a deserialized transaction holds no connection until it is opened or linked
     * again.
     */
    private transient Connection connection = null;
    private boolean count = true;
    private StringBuffer errorBuffer = new StringBuffer();
    /**
     * Cleared by every setConnection call, including the one that takes a pooled connection;
     * finalize closes the transaction only while this is still true.
     */
    private boolean hasOwnConnection = true;
    private boolean manual = false;

    /**
     * -1 means no isolation level is saved; beginAtomic stores the connection's level here and
     * endAtomic restores it.
     */
    private int oldTransactionIsolation = -1;

    private boolean opened = false;
    /**
     * Non-null exactly while this transaction is linked; errors, warnings and the rollback flag
     * are forwarded to it.
     */
    private BITransaction parentTransaction = null;

    private BTransaction previousTransaction = null;
    /**
     * Explicit failure flag. isRollbackOnly also reports true whenever hasErrors does, so lowering
     * this alone does not make a transaction committable while messages remain.
     */
    private boolean rollbackOnly = false;

    private BSession session = null;

    private boolean spyDisabled = false;

    /**
     * Sequence number from the session, assigned when a connection is opened; stays 0 without a
     * session and appears in toString.
     */
    private int transactionId = 0;

    /**
     * Set by setHasTriedUpdate; outside a JadeThread context, commit and rollback reach the
     * connection only when this is true.
     */
    private boolean triedUpdate = false;
    private boolean useStringSeparator = true;

    private StringBuffer warningBuffer = new StringBuffer();

    public BTransaction(BSession session) throws Exception {
        this(session, true);
    }

    /**
     * count false keeps the instance out of statNbNew and statNbKilled. No connection is taken
     * here, so openTransaction or linkToTransaction must run before any database work.
     */
    protected BTransaction(BSession session, boolean count) throws Exception {
        JadeLogger.trace(BTransaction.class, "new(" + session + ")");

        this.session = session;
        this.count = count;

        if (count) {
            statNbNew++;
        }

    }

    /**
     * Replaces the buffer rather than emptying it, so a StringBuffer obtained earlier from
     * getErrors keeps its old text. Lowering rollbackOnly does not help while the thread log still
     * holds errors.
     */
    protected void _clearErrorBuffer() {
        JadeLogger.trace(this, "_clearErrorBuffer()");

        errorBuffer = new StringBuffer();
        rollbackOnly = false;
    }

    protected void _clearWarningBuffer() {
        JadeLogger.trace(this, "_clearWarningBuffer()");
        warningBuffer = new StringBuffer();
    }

    /**
     * Shares the instance monitor with getPooledConnection and freePooledConnection.
     */
    protected synchronized void _closeTransaction() {
        JadeLogger.trace(this, "_closeTransaction()");

        try {
            // An owning transaction rolls back and releases its connection; a linked one only
            // copies its messages upward and leaves the shared connection to the parent.
            if (!isLinked()) {

                if (getConnection() != null) {
                    if ((JadeThread.currentContext() != null)
                            && (JadeThread.currentContext() instanceof BJadeThreadContext)) {
                        BJadeThreadActivator.stopUsingContext(this);
                    }
                    try {
                        // Rolling back before release discards any work that was not committed, so
                        // closing without commit never keeps changes.
                        if (!getConnection().isClosed()) {
                            try {
                                getConnection().rollback();
                            } catch (Exception e) {
                                JadeCodingUtil.catchException(this, "_closeTransaction", e);
                            }

                        }
                        // Messages go to the session before the release; each push that sends text
                        // also clears its buffer.
                        pushErrorBufferToSession();
                        pushWarningBufferToSession();
                        // Only a connection that is still open is closed here; a closed one is
                        // merely dropped by setConnection(null) below.
                        if (!getConnection().isClosed()) {
                            freePooledConnection();
                        }
                        setOpened(false);

                        if (getSession() != null) {
                            getSession().detachTransaction(this);
                        }

                        statNbClosed++;

                        BrisarenServer.getCurrentSystem().getSystemStatistics().logTransaction(BSystemStatistics.ACTION_TRANSACTION_CLOSE, this);
                    } catch (Exception e) {
                        JadeCodingUtil.catchException(this, "_closeTransaction", e);
                    }
                }

                // Runs even when no connection was held, so a repeated close ends in the same
                // reset state.
                BRemoteTransactions.removeLocalTransaction(this);
                setConnection(null);
                triedUpdate = false;
                rollbackOnly = false;
            } else {
                if (parentTransaction != null) {
                    parentTransaction.addErrors(getErrors().toString());
                    parentTransaction.addWarnings(getWarnings().toString());
                } else if (getSession() != null) {
                    getSession().addErrors(getErrors().toString());
                    getSession().addWarnings(getWarnings().toString());
                }
            }
        } catch (Exception e) {
            // No Exception escapes a close: every failure goes to JadeCodingUtil.catchException.
            JadeCodingUtil.catchException(this, "_closeTransaction", e);
        }
    }

    protected void _openTransaction() throws Exception {

        JadeLogger.trace(this, "_openTransaction()");

        // Buffers are cleared on every call, so reopening an already open or linked transaction
        // only wipes its messages.
        _clearErrorBuffer();
        _clearWarningBuffer();

        // Only a transaction without a connection acquires one; linked children skip this block.
        if (getConnection() == null) {
            try {
                getPooledConnection();
                setOpened(true);
                if (getSession() != null) {
                    getSession().attachTransaction(this);
                }

                triedUpdate = false;
                rollbackOnly = false;

                if (getSession() != null) {
                    transactionId = getSession().nextTransactionNumber();
                }

                statNbOpened++;

                BrisarenServer.getCurrentSystem().getSystemStatistics().logTransaction(BSystemStatistics.ACTION_TRANSACTION_OPEN, this);
            } catch (Exception e) {
                // On failure, the partly opened state is undone through _closeTransaction, and
                // then the original exception is rethrown.
                try {
                    _closeTransaction();
                } catch (Exception ex) {
                    JadeLogger.warn(this, ex);
                }
                throw e;
            }
        }
    }

    @Override
    public void addErrors(String errors) {
        JadeLogger.trace(this, "addErrors(" + errors + ")");

        // Every error sets the flag, so a linked parent is marked as well. An empty text on an
        // empty buffer is no error.
        if (shouldAddErrors()) {
            // Entries are joined by newlines: adding "A" to an empty buffer gives "A", and adding
            // "B" then gives "A\nB".
            if (errorBuffer.length() != 0) {
                errorBuffer.append("\n");
            }
            errorBuffer.append(errors);
            if (errorBuffer.length() != 0) {
                setRollbackOnly();
            }
            // When the current context is not a BJadeThreadContext, the text also goes to the
            // JadeThread log, which hasErrors reads as well.
            if (JadeThread.currentContext() != null) {
                if (!(JadeThread.currentContext() instanceof BJadeThreadContext)) {
                    JadeThread.logError(this.getClass().getName(), errors);
                }
            }
        }
    }

    @Override
    public void addWarnings(String warnings) {
        JadeLogger.trace(this, "addWarnings(" + warnings + ")");

        // Warnings never set rollbackOnly; they only accumulate with the same newline separator.
        if (shouldAddWarnings()) {
            if (warningBuffer.length() != 0) {
                warningBuffer.append("\n");
            }
            warningBuffer.append(warnings);
        }
    }

    /**
     * Needs an open connection and must be paired with endAtomic; a second call before endAtomic
     * would save REPEATABLE_READ as the level to restore.
     */
    public void beginAtomic() throws Exception {
        this.oldTransactionIsolation = this.getConnection().getTransactionIsolation();
        this.getConnection().setTransactionIsolation(Connection.TRANSACTION_REPEATABLE_READ);
    }

    public void clearErrorBuffer() {
        JadeLogger.trace(this, "clearErrorBuffer()");
        _clearErrorBuffer();
    }

    public void clearWarningBuffer() {
        JadeLogger.trace(this, "clearWarningBuffer()");
        _clearWarningBuffer();
    }

    @Override
    public void closeTransaction() throws Exception {
        JadeLogger.trace(this, "closeTransaction()");
        _closeTransaction();
    }

    @Override
    public void commit() throws Exception {
        JadeLogger.trace(this, "commit()");

        // Refuses while the flag is set or while buffered or logged errors exist, so callers must
        // clear them or roll back first.
        if (isRollbackOnly()) {
            throw new Exception("Transaction failed, not allowed to commit the transaction");
        }

        // Without a recorded update and outside a JadeThread context, nothing is sent to the
        // database and no counter moves.
        if (hasTriedUpdate() || (JadeThread.currentContext() != null)) {
            getConnection().commit();
            if (JadeThread.currentContext() != null) {
                JadePersistenceListener.commitContextListening();
            }
            triedUpdate = false;
            rollbackOnly = false;
            statNbCommit++;

            BrisarenServer.getCurrentSystem().getSystemStatistics().logTransaction(BSystemStatistics.ACTION_TRANSACTION_COMMIT, this);
        }
    }

    public void disableSpy() {
        spyDisabled = true;
    }

    public void enableSpy() {
        spyDisabled = false;
    }

    public void endAtomic() throws Exception {
        // Does nothing unless beginAtomic saved a level; resetting to -1 makes a repeated call
        // harmless.
        if (this.oldTransactionIsolation >= 0) {
            this.getConnection().setTransactionIsolation(this.oldTransactionIsolation);
            oldTransactionIsolation = -1;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        JadeLogger.trace(this, "finalize()");

        if (hasOwnConnection) {
            try {
                closeTransaction();
            } catch (Exception e) {
                JadeCodingUtil.catchException(this, "finalize", e);
            }
        }

        // Counts the instance as killed only when it was counted as new.
        if (count) {
            statNbKilled++;
        }

        super.finalize();
    }

    protected synchronized void freePooledConnection() throws Exception {
        JadeLogger.trace(this, "_freePooledConnection()");
        // Requires a non-null connection; _closeTransaction calls this only after checking
        // isClosed.
        connection.close();
        setConnection(null);
    }

    @Override
    public void freeTransaction() throws Exception {
        JadeLogger.trace(this, "freeTransaction()");

        // Does nothing on a transaction that is not open. Otherwise it commits unless flagged, and
        // it always closes, even when commit throws.
        if (isOpened()) {
            try {
                if (!isRollbackOnly()) {
                    commit();
                }
            } finally {
                closeTransaction();
            }
        }
    }

    public Connection getConnection() {
        return connection;
    }

    protected StringBuffer getErrorBuffer() {
        return errorBuffer;
    }

    @Override
    public StringBuffer getErrors() {
        return errorBuffer;
    }

    @Override
    public BISession getISession() {
        return session;
    }

    protected synchronized void getPooledConnection() throws Exception {
        JadeLogger.trace(this, "_getPooledConnection()");

        // Each call replaces any held connection with a new one from the default JDBC URL; a null
        // result raises an exception naming the session's application id.
        setConnection(JadeJdbcDriverManager.getInstance().getConnection(Jade.getInstance().getDefaultJdbcUrl()));

        if (connection == null) {
            throw new Exception("ERROR: could not obtain connection for application <" + getSession().getApplicationId()
                    + ">");
        }

    }

    protected BTransaction getPreviousTransaction() {
        return previousTransaction;
    }

    public BSession getSession() {
        return session;
    }

    public int getTransactionId() {
        return transactionId;
    }

    protected StringBuffer getWarningBuffer() {
        return warningBuffer;
    }

    @Override
    public StringBuffer getWarnings() {
        return warningBuffer;
    }

    @Override
    public boolean hasErrors() {
        // Also true when the current JadeThread log holds ERROR-level messages, even if the buffer
        // is empty.
        return (errorBuffer.length() > 0) || JadeThread.logHasMessagesOfLevel(JadeBusinessMessageLevels.ERROR);
    }

    protected boolean hasTriedUpdate() {
        return triedUpdate;
    }

    @Override
    public boolean hasWarnings() {
        return (warningBuffer.length() > 0) || JadeThread.logHasMessagesOfLevel(JadeBusinessMessageLevels.WARN);
    }

    protected boolean isLinked() {
        return parentTransaction != null;
    }

    protected boolean isManual() {
        return manual;
    }

    @Override
    public boolean isOpened() {
        return opened;
    }

    @Override
    public boolean isRollbackOnly() {
        // Combines the explicit flag with hasErrors, so any buffered or logged error blocks
        // commit.
        return rollbackOnly || hasErrors();
    }


    public boolean isSpyDisabled() {
        return spyDisabled;
    }

    /**
     * The child shares the parent's connection and open state. If attaching to the session fails,
     * parentTransaction, the connection and the open state are reset and the failure is rethrown.
     */
    public void linkToTransaction(BTransaction transaction) throws Exception {
        JadeLogger.trace(this, "linkToTransaction(" + transaction + ")");

        try {
            // Going through setConnection clears hasOwnConnection, so finalize on the child does
            // not close the parent's connection.
            setConnection(transaction.getConnection());
            setOpened(transaction.isOpened());
            parentTransaction = transaction;
            getSession().attachTransaction(this);
        } catch (Exception e) {
            JadeLogger.warn(this, "Failed to link transaction: " + e.toString());
            parentTransaction = null;
            setConnection(null);
            setOpened(false);
            throw e;
        }
    }

    @Override
    public void openTransaction() throws Exception {
        JadeLogger.trace(this, "openTransaction()");
        _openTransaction();
    }

    protected void pushErrorBufferToSession() {
        JadeLogger.trace(this, "_pushErrorBufferToSession()");

        // Sending the buffer also clears it, which lowers rollbackOnly.
        if (errorBuffer.length() > 0) {
            getSession().addErrors(errorBuffer.toString());
            _clearErrorBuffer();
        }
    }

    protected void pushWarningBufferToSession() {
        JadeLogger.trace(this, "_pushWarningBufferToSession()");

        if (warningBuffer.length() > 0) {
            getSession().addWarnings(warningBuffer.toString());
            _clearWarningBuffer();
        }
    }

    @Override
    public void rollback() throws Exception {
        JadeLogger.trace(this, "rollback()");

        // setRollbackOnly first marks every linked ancestor; the finally block lowers only this
        // instance's own flag, so parents stay marked.
        setRollbackOnly();

        try {
            // As in commit, the connection is touched only after an update or inside a JadeThread
            // context.
            if (hasTriedUpdate() || (JadeThread.currentContext() != null)) {
                getConnection().rollback();
                if (JadeThread.currentContext() != null) {
                    JadePersistenceListener.rollbackContextListening();
                }
                triedUpdate = false;

                statNbRollback++;

                BrisarenServer.getCurrentSystem().getSystemStatistics().logTransaction(BSystemStatistics.ACTION_TRANSACTION_ROLLBACK, this);

            }
        } catch (Exception e) {
            try {
                // Only an exception whose toString starts with the nine characters "[PWS0002]",
                // compared ignoring case, is swallowed, and triedUpdate is cleared; shorter or
                // different texts are rethrown unchanged.
                if ((e.toString().length() < 9) || !e.toString().substring(0, 9).equalsIgnoreCase("[PWS0002]")) {
                    throw e;
                }
                triedUpdate = false;
            } catch (Exception ex) {
                throw e;
            }
        } finally {
            rollbackOnly = false;
        }
    }

    protected void setAddErrors(boolean newAddErrors) {
        addErrors = newAddErrors;
    }

    protected void setAddWarnings(boolean newAddWarnings) {
        addWarnings = newAddWarnings;
    }

    /**
     * Only assigns the reference and never closes the previous connection, so dropping a shared
     * connection this way leaves it open for its owner.
     */
    protected void setConnection(Connection connection) {
        this.connection = connection;
        hasOwnConnection = false;
    }

    protected void setHasTriedUpdate() {
        JadeLogger.trace(this, "_setHasTriedUpdate()");
        triedUpdate = true;
    }

    protected void setManual() {
        manual = true;
    }

    /**
     * Opening or closing also lowers rollbackOnly.
     */
    protected void setOpened(boolean newOpened) {
        opened = newOpened;
        rollbackOnly = false;
    }

    protected void setPreviousTransaction(BTransaction transaction) {
        previousTransaction = transaction;
    }

    @Override
    public void setRollbackOnly() {
        JadeLogger.trace(this, "setRollbackOnly()");

        // Propagates up the chain of parents; a failure in a parent is logged and does not undo
        // this instance's mark.
        rollbackOnly = true;

        if (isLinked()) {
            try {
                parentTransaction.setRollbackOnly();
            } catch (Exception e) {
                JadeCodingUtil.catchException(this, "setRollbackOnly", e);
            }
        }
    }

    protected void setUseStringSeparator(boolean newUseStringSeparator) {
        useStringSeparator = newUseStringSeparator;
    }

    protected boolean shouldAddErrors() {
        return addErrors;
    }

    protected boolean shouldAddWarnings() {
        return addWarnings;
    }

    protected boolean shouldUseStringSeparator() {
        return useStringSeparator;
    }

    @Override
    public String toString() {
        // Gives the session text followed by the id in brackets; a transaction without a session
        // that was never opened shows "(no session) [0]".
        String str = "";

        if (getSession() != null) {
            str += getSession().toString();
        } else {
            str += "(no session)";
        }

        str += " [";
        str += getTransactionId();
        str += "]";

        return str;
    }

    public void unLinkTransaction() throws Exception {
        JadeLogger.trace(this, "unLinkTransaction()");
        try {
            // Errors, warnings and the update mark go to the parent; a parent that is not a
            // BTransaction gets the messages but no update mark.
            if (parentTransaction != null) {
                if (hasErrors()) {
                    parentTransaction.addErrors(getErrors().toString());
                }

                if (hasWarnings()) {
                    parentTransaction.addWarnings(getWarnings().toString());
                }

                if (hasTriedUpdate()) {
                    if (BTransaction.class.isAssignableFrom(parentTransaction.getClass())) {
                        ((BTransaction) parentTransaction).setHasTriedUpdate();
                    }
                }
            }
            // The shared connection is only dropped, not closed, because the parent still owns it.
            setConnection(null);
            setOpened(false);
            parentTransaction = null;
        } catch (Exception e) {
            JadeCodingUtil.catchException(this, "unLinkTransaction", e);
        }
    }

}
