/*
 * Declares a session-bound transaction with lifecycle operations, a rollback-only mark, and error
 * and warning text.
 */
package brisaren.globall.api;

public interface BITransaction {
    public void addErrors(String newErrors);

    public void addWarnings(String newWarnings);

    /**
     * Open, commit, rollback, close and free each declare Exception, but the error, warning and
     * flag methods declare none.
     */
    public void closeTransaction() throws Exception;

    public void commit() throws Exception;

    public void freeTransaction() throws Exception;

    public StringBuffer getErrors();

    public BISession getISession();

    public StringBuffer getWarnings();

    public boolean hasErrors();

    public boolean hasWarnings();

    public boolean isOpened();

    public boolean isRollbackOnly();

    public void openTransaction() throws Exception;

    public void rollback() throws Exception;

    public void setRollbackOnly();
}
