/*
 * Loads database rows page by page into an in-memory container for list screens, and also counts,
 * sums and deletes the same rows. A subclass supplies the entity factory and SQL fragments such as
 * the WHERE and ORDER BY text. This class assembles full statements from those fragments and runs
 * them inside a transaction. Every public find, findNext, findPrev and reload call goes through
 * genericFind, which moves the paging offset and then picks a transaction before calling _find.
 * getCount, getSum and delete resolve the transaction the same way, each with its own worker
 * method. Offset, page size, the next-page flag and the last SQL text persist between calls, so
 * paging and reload build on an earlier find. The cursor and prepared-statement methods instead
 * return one entity per call to a caller that owns the transaction.
 */
package brisaren.globall.db;

import brisaren.framework.bean.FWListViewBeanInterface;
import brisaren.globall.api.BIContainer;
import brisaren.globall.api.BIEntity;
import brisaren.globall.api.BITransaction;
import brisaren.globall.util.JAKeyValuePair;
import brisaren.globall.util.JAVector;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.jdbc.JadeJdbcProfiler;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.prof.JadeProfiler;
import brisaren.jade.stat.JadeStatistics;
import brisaren.jade.stat.JadeStatisticsCollect;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public abstract class BManager extends BAccessBean implements Iterable, BIContainer, FWListViewBeanInterface,
        BIPersistentObjectList {

    /**
     * Action codes for genericFind. ACTION_RELOAD matches no case in its switch, so a reload keeps
     * both the current offset and the cached SQL.
     */
    private static final int ACTION_FIND = 0;
    private static final int ACTION_NEXT = 2;
    private static final int ACTION_PREV = 1;
    private static final int ACTION_RELOAD = 3;

    /**
     * Page-size sentinels for managerSize. getContainerSize turns 0, or any value at or below zero
     * other than -1, into Integer.MAX_VALUE, which means no limit. It turns -1 into the
     * application's default size.
     */
    public static final int SIZE_NOLIMIT = 0;
    public static final int SIZE_USEDEFAULT = -1;

    /**
     * Counters for instances created and finalized across all subclasses. The constructor
     * increments statNbNew and finalize increments statNbKilled.
     */
    static int statNbKilled = 0;
    static int statNbNew = 0;
    /**
     * Maps each concrete class name to the number of instances constructed and not yet finalized.
     * Every update is done while holding this table's own monitor.
     */
    static final Hashtable types = new Hashtable();

    /**
     * When true, _find puts one empty entity at index 0, ahead of the rows read, so size and
     * getFirstEntity include it.
     */
    private boolean blankEntity = false;
    /**
     * These two flags are passed to each entity just before entity.read, and the entity's flags
     * are set back to true right after.
     */
    private boolean callMethodAfter = true;
    private boolean callMethodAfterFind = false;
    /**
     * The BeforeFind/AfterFind flags default to false, so the _beforeFind and _afterFind hooks run
     * only after a subclass or caller turns them on.
     */
    private boolean callMethodBefore = true;
    private boolean callMethodBeforeFind = false;
    /**
     * Holds either BEntity objects or '$'-joined primary-key Strings, depending on
     * loadPrimaryKeyOnly. It is created lazily by _getContainer and replaced with a new JAVector
     * on each _find and each clear.
     */
    protected JAVector container = null;

    /**
     * SQL text of the last find. ACTION_FIND sets it back to null so _find rebuilds it; reload
     * keeps it, so a reload runs the same statement as before.
     */
    private String currentSqlQuery = null;
    /**
     * Set only by _find, when at least one more row exists past the page it just read.
     */
    private boolean hasNext = false;
    /**
     * Makes finalize adjust the counters at most once per instance.
     */
    private boolean killed = false;
    private boolean loaded = false;
    private boolean loadPrimaryKeyOnly = false;
    /**
     * Requested page size, stored as given. getContainerSize turns it into the real row limit.
     */
    private int managerSize = SIZE_USEDEFAULT;
    private String message = "";
    private String msgType = "";
    /**
     * One-based position of the page's first row. A value of 1 selects a forward-only statement;
     * any larger value selects a scrollable statement positioned with absolute().
     */
    private int offset = 1;

    /**
     * Records the new instance in the statistics. In the per-class count, the first instance
     * stores 1 and each later one replaces the stored Integer with the old value plus one.
     */
    public BManager() {
        super();

        statNbNew++;
        String className = getClass().getName();
        synchronized (types) {
            Integer nb = (Integer) types.get(className);
            if (nb == null) {
                nb = 1;
            } else {
                types.remove(className);
                nb = 1 + nb.intValue();
            }
            types.put(className, nb);
        }
    }

    /**
     * Empty hook, called by _find and prepareClose only while callMethodAfterFind is true. It
     * receives the transaction the rows were read in.
     */
    protected void _afterFind(BTransaction transaction) throws Exception {

    }

    /**
     * Empty hook, called before any SQL is built in _find, cursorOpen and prepareOpen, and only
     * while callMethodBeforeFind is true.
     */
    protected void _beforeFind(BTransaction transaction) throws Exception {

    }

    /**
     * Wraps the subclass factory: each entity made here shares this manager's session and is
     * flagged as loaded from a manager. Both the SQL builders and the row readers depend on these
     * entities.
     */
    final protected BEntity _createNewEntity() throws Exception {
        JadeLogger.trace(this, "_createNewEntity()");
        BEntity entity = null;

        entity = _newEntity();
        entity.setSession(getSession());
        entity.setLoadedFromManager(true);

        return entity;
    }

    /**
     * Runs a DELETE built by _getSqlDelete. The method opens, commits or rolls back, and closes a
     * transaction only when the one it got had no connection yet. A transaction that is already
     * connected is left for its owner to finish.
     */
    final protected void _delete(BTransaction transaction) throws Exception {
        JadeLogger.trace(this, "_delete(" + transaction + ")");

        JadeJdbcProfiler.startCollect(this, "_delete()");

        JadeStatisticsCollect collect = null;
        if (JadeStatistics.isStarted()) {
            collect = new JadeStatisticsCollect("DAO");
        }
        if (!hasRightRead()) {
            _addError(null, "Vous n'avez pas le droit de charger ce type d'objet");
        }

        boolean createTransaction = false;
        BStatement statement = null;
        try {
            // A null argument gets a fresh transaction on this manager's session. Whether that
            // transaction is owned here is still decided by the connection check below.
            if (transaction == null) {
                transaction = new BTransaction(getSession());
            }
            // An owned transaction is reset first. Error accumulation on it is switched off and
            // this object's error state is cleared before it opens.
            if (transaction.getConnection() == null) {
                createTransaction = true;
                transaction.setAddErrors(false);
                setNoError();
                transaction.openTransaction();
            }
            statement = new BStatement(transaction);

            statement.createStatement();

            // _getSqlDelete throws when no WHERE clause is given, so this method never sends an
            // unfiltered DELETE.
            String sql = _getSqlDelete(statement);
            statement.execute(sql);

        } catch (Exception e) {
            if (statement != null) {
                statement.closeStatement();
            }
            // Marking rollback-only here makes the finally block roll back instead of commit, but
            // only for a transaction this method opened.
            if (createTransaction && (transaction != null)) {
                transaction.setRollbackOnly();
            }
            throw e;

        } finally {
            // Finishes the owned transaction on both the success path and the failure path. An
            // exception from the try block still propagates after this runs.
            if (createTransaction && (transaction != null)) {
                if (transaction.isRollbackOnly()) {
                    transaction.rollback();
                } else {
                    transaction.commit();
                }
                transaction.closeTransaction();
            }

            if (JadeStatistics.isStarted() && (collect != null)) {
                collect.end();
            }

            JadeJdbcProfiler.stopCollect(this, "_delete()");

            // Sets the message for the view bean, checked in order of severity: ERROR with the
            // error text, then WARNING with the warning text, then OK with the error buffer's
            // text. The transaction's buffers are used when it exists; otherwise this object's and
            // the session's buffers are used.
            if (getSession().getApplication()._usesViewBean()) {
                if (transaction != null) {
                    if (transaction.hasErrors()) {
                        setMsgType("ERROR");
                        setMessage(transaction.getErrorBuffer().toString());
                    } else if (transaction.hasWarnings()) {
                        setMsgType("WARNING");
                        setMessage(transaction.getWarningBuffer().toString());
                    } else {
                        setMsgType("OK");
                        setMessage(transaction.getErrorBuffer().toString());
                    }
                } else {
                    if (hasErrors()) {
                        setMsgType("ERROR");
                        setMessage(getSession().getErrorBuffer().toString());
                    } else if (hasWarnings()) {
                        setMsgType("WARNING");
                        setMessage(getSession().getWarningBuffer().toString());
                    } else {
                        setMsgType("OK");
                        setMessage(getSession().getErrorBuffer().toString());
                    }
                }
            }
        }

    }

    /**
     * Fills the container with one page of rows, starting at the current offset. When the
     * application cache can supply the rows, no query runs. The flag addErrorsToBuffer applies
     * only for the length of this call and is then restored on the transaction.
     */
    final protected void _find(BTransaction transaction, boolean addErrorsToBuffer) throws Exception {
        JadeLogger.trace(this, "_find(" + transaction + ")");

        JadeJdbcProfiler.startCollect(this, "_find()");

        JadeStatisticsCollect collect = null;
        if (JadeStatistics.isStarted()) {
            collect = new JadeStatisticsCollect("DAO");
        }

        // These flags are set before any work is done, so a failed find still leaves loaded true
        // and hasNext false.
        loaded = true;
        hasNext = false;

        if (!hasRightRead()) {
            _addError(null, "Vous n'avez pas le droit de charger ce type d'objet");
        }

        boolean createTransaction = false;
        boolean oldShouldAddErrors = false;
        BStatement statement = null;
        try {
            // Without a transaction, a missing or disconnected session fails at once. Otherwise a
            // new transaction is created on the session and owned here if it has no connection
            // yet.
            if (transaction == null) {
                if (getSession() == null) {
                    throw new Exception("Tentative d'utilisation d'un objet attach\u00E9 "
                            + "\u00E0 aucune session utilisateur");
                } else if (!(getSession().isConnected())) {
                    throw new Exception("La session utilisateur n'est pas connect\u00E9e");
                }
                transaction = new BTransaction(getSession());
                if (transaction.getConnection() == null) {
                    createTransaction = true;
                    transaction.setAddErrors(addErrorsToBuffer);
                    setNoError();
                    transaction.openTransaction();
                }
            } else {
                // A caller-supplied transaction lends its session to a manager that has none. It
                // is owned here only when it is not yet connected.
                if (getSession() == null) {
                    setSession(transaction.getSession());
                }
                if (transaction.getConnection() == null) {
                    createTransaction = true;
                    transaction.setAddErrors(addErrorsToBuffer);
                    setNoError();
                    transaction.openTransaction();
                }
            }
            statement = new BStatement(transaction);
            // Remembers the transaction's previous error-accumulation setting; the finally block
            // restores it, so the caller's transaction looks unchanged afterwards.
            oldShouldAddErrors = transaction.shouldAddErrors();
            transaction.setAddErrors(addErrorsToBuffer);

            if (isCallMethodBeforeFind()) {
                _beforeFind(transaction);
            }

            // The old container is emptied and then replaced with a new one sized for the page.
            // Any reference a caller took earlier through getContainer therefore sees an empty
            // list.
            _getContainer().clear();
            container = new JAVector();
            ensureContainerCapacity();

            // Only a page past the first needs a scrollable statement, because the loop below
            // jumps to absolute row numbers.
            if (getOffset() == 1) {
                statement.createStatement();
            } else {
                statement.createScrollableStatement();
            }

            // The SQL is rebuilt only when no query is cached. A reload therefore reuses the exact
            // text of the earlier find, together with its current offset.
            if (_getCurrentSqlQuery() == null) {
                currentSqlQuery = _getSql(statement);
            }

            // copyManager returning true means the cache has already filled this manager for the
            // same SQL and blank-entity setting, so the query, the read loop and storeManager are
            // all skipped.
            if (!getSession().getApplication()._getCache().copyManager(getSession(), this, _getCurrentSqlQuery(),
                    hasBlankEntity())) {
                try {
                    statement.executeQuery(_getCurrentSqlQuery());
                } catch (Exception e) {
                    JadeLogger.warn(this, "MANAGER SQL ERROR '" + e.toString() + "' IN: " + _getCurrentSqlQuery());
                    throw e;
                }

                // The blank entity goes in before the rows and is not counted against nbMax. A
                // page of 20 with this flag set holds up to 21 elements.
                if (hasBlankEntity()) {
                    _getContainer().add(_createNewEntity());
                }


                // Reads at most nbMax rows. With offset 41 and a page of 20, it positions on
                // absolute rows 41 to 60. lastLoopNextFound keeps the result of the last
                // positioning, so a false value means the rows ran out before the page was full.
                int nbMax = getContainerSize();
                int nbRead = 0;
                boolean lastLoopNextFound = true;
                while ((nbRead < nbMax)
                        && (lastLoopNextFound = getOffset() > 1 ? statement.getResultSet().absolute(getOffset() + nbRead)
                                : statement.getResultSet().next())) {
                    // Copies the current row into the statement's result buffer, which both
                    // entity.read and the key-joining branch read from.
                    statement.fillResultBuffer();
                    if (!isLoadPrimaryKeyOnly()) {
                        BEntity entity = _createNewEntity();
                        entity.wantCallMethodBefore(isCallMethodBefore());
                        entity.wantCallMethodAfter(isCallMethodAfter());
                        entity.read(statement);
                        // The entity's hook flags go back to true after the read, so later save or
                        // update calls on this entity run their hooks normally.
                        entity.wantCallMethodBefore(true);
                        entity.wantCallMethodAfter(true);
                        _getContainer().add(entity);
                    } else {
                        // In key-only mode, each row becomes one String made of every selected
                        // column joined with '$'. For example, columns 12 and "A" give "12$A",
                        // which getEntity later hands to setId.
                        StringBuffer primaryKeyBuffer = new StringBuffer();
                        for (int i = 0; i < statement.getResultBuffer().size(); i++) {
                            if (i > 0) {
                                primaryKeyBuffer.append('$');
                            }
                            JAKeyValuePair valuePair = (JAKeyValuePair) statement.getResultBuffer().get(i);
                            primaryKeyBuffer.append(valuePair.getValue());
                        }
                        _getContainer().add(primaryKeyBuffer.toString());
                    }
                    nbRead++;
                }

                // Looks one row ahead only when the page filled completely. For offset 1 and a
                // page of 20, if 20 rows are read and next() then finds a 21st, hasNext becomes
                // true. With exactly 20 rows, it stays false.
                if (lastLoopNextFound) {
                    if ((nbRead > 0)
                            && (getOffset() > 1 ? statement.getResultSet().absolute(getOffset() + nbRead) : statement
                                    .getResultSet().next())) {
                        hasNext = true;
                    }
                }

                // Offers the freshly read page to the application cache, keyed on the same SQL
                // text and blank-entity setting that copyManager checks.
                getSession().getApplication()._getCache().storeManager(this, _getCurrentSqlQuery(), hasBlankEntity());
            }

            _getContainer().trimToSize();

            // The statement is closed before the after-find hook runs. Setting it to null
            // afterwards stops the catch block from closing it a second time.
            statement.closeStatement();
            if (isCallMethodAfterFind()) {
                _afterFind(transaction);
            }
            statement = null;

        } catch (Exception e) {
            // On failure, the statement is closed and an owned transaction is marked rollback-only
            // before the exception goes back to the caller.
            if (statement != null) {
                statement.closeStatement();
                statement = null;
            }

            if (createTransaction && (transaction != null)) {
                transaction.setRollbackOnly();
            }

            throw e;

        } finally {
            // Commits or rolls back and then closes only a transaction this call opened. A
            // caller's connected transaction is left open.
            if (createTransaction) {
                if (transaction.isRollbackOnly()) {
                    transaction.rollback();
                } else {
                    transaction.commit();
                }
                transaction.closeTransaction();
            }

            if (JadeStatistics.isStarted() && (collect != null)) {
                collect.end();
            }

            JadeJdbcProfiler.stopCollect(this, "_find()");

            if (getSession().getApplication()._usesViewBean()) {
                if (transaction != null) {
                    if (transaction.hasErrors()) {
                        setMsgType("ERROR");
                        setMessage(transaction.getErrorBuffer().toString());
                    } else if (transaction.hasWarnings()) {
                        setMsgType("WARNING");
                        setMessage(transaction.getWarningBuffer().toString());
                    } else {
                        setMsgType("OK");
                        setMessage(transaction.getErrorBuffer().toString());
                    }
                } else {
                    if (hasErrors()) {
                        setMsgType("ERROR");
                        setMessage(getSession().getErrorBuffer().toString());
                    } else if (hasWarnings()) {
                        setMsgType("WARNING");
                        setMessage(getSession().getWarningBuffer().toString());
                    } else {
                        setMsgType("OK");
                        setMessage(getSession().getErrorBuffer().toString());
                    }
                }
            }
            // Restores the caller's error-accumulation setting, whether the find succeeded or
            // failed.
            if (transaction != null) {
                transaction.setAddErrors(oldShouldAddErrors);
            }

        }

    }

    /**
     * Builds the table qualifier from the default schema and prefix, leaving out any blank part.
     * For example, schema "S" and prefix "P_" give "S.P_"; a blank schema gives just "P_".
     */
    final protected String _getCollection() {
        StringBuffer buffer = new StringBuffer();
        if (!JadeStringUtil.isBlank(_getDbSchema())) {
            buffer.append(_getDbSchema());
            buffer.append(".");
        }
        if (!JadeStringUtil.isBlank(_getTablePrefix())) {
            buffer.append(_getTablePrefix());
        }
        return buffer.toString();
    }

    /**
     * Creates the container on first use. An unlimited page size starts at a capacity of 1000
     * instead of trying to allocate Integer.MAX_VALUE slots.
     */
    final protected JAVector _getContainer() {
        if (container == null) {
            if (getContainerSize() == Integer.MAX_VALUE) {
                container = new JAVector(1000);
            } else {
                container = new JAVector(getContainerSize());
            }
        }
        return container;
    }

    /**
     * Runs SELECT COUNT(*) with the subclass's FROM and WHERE text. It reads the first column of
     * the first row as a BigDecimal, and both a missing row and a null value give 0.
     */
    final protected int _getCount(BTransaction transaction) throws Exception {
        JadeLogger.trace(this, "_getCount(" + transaction + ")");

        JadeJdbcProfiler.startCollect(this, "_getCount()");

        JadeStatisticsCollect collect = null;
        if (JadeStatistics.isStarted()) {
            collect = new JadeStatisticsCollect("DAO");
        }

        if (!hasRightRead()) {
            _addError(null, "Vous n'avez pas le droit de charger ce type d'objet");
        }

        int result = 0;
        boolean createTransaction = false;
        BStatement statement = null;
        try {

            if (transaction == null) {
                transaction = new BTransaction(getSession());
            }
            if (transaction.getConnection() == null) {
                createTransaction = true;
                transaction.setAddErrors(false);
                setNoError();
                transaction.openTransaction();
            }
            statement = new BStatement(transaction);
            statement.createStatement();

            // The count reuses _getFrom and _getWhere, so it matches the filter a find would use,
            // but not its paging.
            String sql = _getSqlCount(statement);

            statement.executeQuery(sql);
            if (statement.getResultSet().next()) {
                BigDecimal bigResult = statement.getResultSet().getBigDecimal(1);
                if (bigResult != null) {
                    result = bigResult.intValue();
                }
            }
        } catch (Exception e) {
            throw e;
        } finally {

            if (JadeStatistics.isStarted() && (collect != null)) {
                collect.end();
            }

            JadeJdbcProfiler.stopCollect(this, "_getCount()");

            if (statement != null) {
                statement.closeStatement();
            }
            if (createTransaction) {
                transaction.closeTransaction();
            }

            if (getSession().getApplication()._usesViewBean()) {
                if (transaction != null) {
                    if (transaction.hasErrors()) {
                        setMsgType("ERROR");
                        setMessage(transaction.getErrorBuffer().toString());
                    } else if (transaction.hasWarnings()) {
                        setMsgType("WARNING");
                        setMessage(transaction.getWarningBuffer().toString());
                    } else {
                        setMsgType("OK");
                        setMessage(transaction.getErrorBuffer().toString());
                    }
                } else {
                    if (hasErrors()) {
                        setMsgType("ERROR");
                        setMessage(getSession().getErrorBuffer().toString());
                    } else if (hasWarnings()) {
                        setMsgType("WARNING");
                        setMessage(getSession().getWarningBuffer().toString());
                    } else {
                        setMsgType("OK");
                        setMessage(getSession().getErrorBuffer().toString());
                    }
                }
            }
        }

        return result;
    }

    final protected String _getCurrentSqlQuery() {
        return currentSqlQuery;
    }

    /**
     * Defaults to the JDBC schema configured in Jade; subclasses may override it.
     */
    protected String _getDbSchema() {
        return Jade.getInstance().getDefaultJdbcSchema();
    }

    /**
     * Takes the column list from a fresh entity, or only its primary-key columns in key-only mode,
     * which is what the key-joining branch of _find expects. Any exception gives null, and _getSql
     * turns that into "*".
     */
    protected String _getFields(BStatement statement) {
        try {
            if (!isLoadPrimaryKeyOnly()) {
                return _createNewEntity()._getFields(statement);
            } else {
                return _createNewEntity().getPrimaryKeyFields();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The FROM text comes from a fresh entity; any exception while creating or asking the entity
     * gives null.
     */
    protected String _getFrom(BStatement statement) {
        try {
            return _createNewEntity()._getFrom(statement);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns no GROUP BY by default. It is read only by _getSqlSum.
     */
    protected String _getGroupBy(BStatement statement) {
        return null;
    }

    /**
     * Returns no ORDER BY by default; subclasses override it to make paging order stable.
     */
    protected String _getOrder(BStatement statement) {
        return null;
    }

    /**
     * Builds the page query, where blank WHERE and ORDER parts are left out. For example, fields
     * "A,B", from "T", where "X=1" and order "A" give "SELECT A,B FROM T WHERE X=1 ORDER BY A".
     * Any exception is logged and gives an empty string.
     */
    protected String _getSql(BStatement statement) {
        try {
            StringBuffer sqlBuffer = new StringBuffer("SELECT ");
            String sqlFields = _getFields(statement);
            if ((sqlFields == null) || (sqlFields.trim().length() == 0)) {
                sqlBuffer.append("*");
            } else {
                sqlBuffer.append(sqlFields);
            }
            sqlBuffer.append(" FROM ");
            sqlBuffer.append(_getFrom(statement));

            String sqlWhere = _getWhere(statement);
            if ((sqlWhere != null) && (sqlWhere.trim().length() != 0)) {
                sqlBuffer.append(" WHERE ");
                sqlBuffer.append(sqlWhere);
            }

            String sqlOrder = _getOrder(statement);
            if ((sqlOrder != null) && (sqlOrder.trim().length() != 0)) {
                sqlBuffer.append(" ORDER BY ");
                sqlBuffer.append(sqlOrder);
            }

            return sqlBuffer.toString();
        } catch (Exception e) {
            JadeLogger.warn(this, "ERROR IN FUNCTION _getSql() (" + e.toString() + ")");
            return "";
        }
    }

    /**
     * Gives "SELECT COUNT(*) FROM T WHERE X=1" for the same fragments, with no ORDER BY. Any
     * exception is logged and gives an empty string.
     */
    protected String _getSqlCount(BStatement statement) {
        try {

            StringBuffer sqlBuffer = new StringBuffer("SELECT COUNT(*) FROM ");
            sqlBuffer.append(_getFrom(statement));

            String sqlWhere = _getWhere(statement);
            if ((sqlWhere != null) && (sqlWhere.trim().length() != 0)) {
                sqlBuffer.append(" WHERE ");
                sqlBuffer.append(sqlWhere);
            }

            return sqlBuffer.toString();
        } catch (Exception e) {
            JadeLogger.warn(this, "ERROR IN FUNCTION _getSqlCount() (" + e.toString() + ")");
            return "";
        }
    }

    /**
     * Unlike the other builders, this one lets exceptions through, and it throws when the WHERE
     * text is null or blank. That guard is what keeps _delete from emptying a whole table.
     */
    protected String _getSqlDelete(BStatement statement) throws Exception {
        StringBuffer sqlBuffer = new StringBuffer("DELETE FROM ");
        sqlBuffer.append(_getFrom(statement));

        String sqlWhere = _getWhere(statement);
        if ((sqlWhere != null) && (sqlWhere.trim().length() != 0)) {
            sqlBuffer.append(" WHERE ");
            sqlBuffer.append(sqlWhere);
            return sqlBuffer.toString();
        } else {
            throw new Exception("Not allowed to empty all the contents of the table: " + _getFrom(statement));
        }

    }

    /**
     * For example, field "AMT" gives "SELECT SUM(AMT) FROM T WHERE X=1 GROUP BY G". When a GROUP
     * BY is present, _getSum reads only the first result row.
     */
    protected String _getSqlSum(String fieldName, BStatement statement) {
        try {

            StringBuffer sqlBuffer = new StringBuffer("SELECT SUM(");
            sqlBuffer.append(fieldName);
            sqlBuffer.append(") FROM ");
            sqlBuffer.append(_getFrom(statement));

            String sqlWhere = _getWhere(statement);
            if ((sqlWhere != null) && (sqlWhere.trim().length() != 0)) {
                sqlBuffer.append(" WHERE ");
                sqlBuffer.append(sqlWhere);
            }

            String sqlGroupBy = _getGroupBy(statement);
            if ((sqlGroupBy != null) && (sqlGroupBy.trim().length() != 0)) {
                sqlBuffer.append(" GROUP BY ");
                sqlBuffer.append(sqlGroupBy);
            }

            return sqlBuffer.toString();
        } catch (Exception e) {
            JadeLogger.warn(this, "ERROR IN FUNCTION _getSqlSum() (" + e.toString() + ")");
            return "";
        }
    }

    /**
     * Runs the SUM query in the same owned-or-borrowed transaction pattern as _getCount. SQL SUM
     * over no rows returns NULL, and that becomes BigDecimal.ZERO here.
     */
    final protected java.math.BigDecimal _getSum(String fieldName, BTransaction transaction) throws Exception {
        JadeLogger.trace(this, "_getSum(" + fieldName + "," + transaction + ")");

        JadeJdbcProfiler.startCollect(this, "_getSum()");

        if (!hasRightRead()) {
            _addError(null, "Vous n'avez pas le droit de charger ce type d'objet");
        }

        java.math.BigDecimal result = java.math.BigDecimal.ZERO;
        boolean createTransaction = false;
        BStatement statement = null;
        try {

            if (transaction == null) {
                transaction = new BTransaction(getSession());
            }
            if (transaction.getConnection() == null) {
                createTransaction = true;
                transaction.setAddErrors(false);
                setNoError();
                transaction.openTransaction();
            }
            statement = new BStatement(transaction);
            statement.createStatement();

            String sql = _getSqlSum(fieldName, statement);

            statement.executeQuery(sql);
            // result starts at ZERO but may be set to null by getBigDecimal, so the null check
            // below covers both an empty result set and a NULL sum.
            if (statement.getResultSet().next()) {
                result = statement.getResultSet().getBigDecimal(1);
            }
            if (result == null) {
                result = java.math.BigDecimal.ZERO;
            }
        } catch (Exception e) {
            throw e;
        } finally {

            JadeJdbcProfiler.stopCollect(this, "_getSum()");

            if (statement != null) {
                statement.closeStatement();
            }
            if (createTransaction) {
                transaction.closeTransaction();
            }

            if (getSession().getApplication()._usesViewBean()) {
                if (transaction != null) {
                    if (transaction.hasErrors()) {
                        setMsgType("ERROR");
                        setMessage(transaction.getErrorBuffer().toString());
                    } else if (transaction.hasWarnings()) {
                        setMsgType("WARNING");
                        setMessage(transaction.getWarningBuffer().toString());
                    } else {
                        setMsgType("OK");
                        setMessage(transaction.getErrorBuffer().toString());
                    }
                } else {
                    if (hasErrors()) {
                        setMsgType("ERROR");
                        setMessage(getSession().getErrorBuffer().toString());
                    } else if (hasWarnings()) {
                        setMsgType("WARNING");
                        setMessage(getSession().getWarningBuffer().toString());
                    } else {
                        setMsgType("OK");
                        setMessage(getSession().getErrorBuffer().toString());
                    }
                }
            }
        }

        return result;
    }

    /**
     * Table prefix from the Jade configuration. This method is final, unlike _getDbSchema.
     */
    final protected String _getTablePrefix() {
        return Jade.getInstance().getDefaultJdbcTablePrefix();
    }

    /**
     * No filter by default. Every builder that reads it skips the WHERE clause when it is null or
     * blank, except _getSqlDelete, which throws.
     */
    protected String _getWhere(BStatement statement) {
        return null;
    }

    /**
     * Factory for the row type; every SQL builder, every reader and whichModelClass call it for a
     * fresh instance.
     */
    abstract protected BEntity _newEntity() throws Exception;

    /**
     * Reflects the one-row lookahead done by the last _find; it is false after any failed or
     * cache-served find that did not set it.
     */
    public final boolean canDoNext() {
        return hasNext;
    }

    /**
     * True whenever the page does not start at row 1. findPrev can still only move back as far as
     * row 1.
     */
    public final boolean canDoPrev() {
        return getOffset() > 1;
    }

    /**
     * True once a find has built and kept its SQL, which reload then reuses.
     */
    public final boolean canDoReload() {
        return _getCurrentSqlQuery() != null;
    }

    /**
     * Takes effect at once for getContainerSize, and so for the step of the next findNext or
     * findPrev, without reloading the current page.
     */
    public final void changeManagerSize(int newManagerSize) {
        managerSize = newManagerSize;
    }

    /**
     * Empties the container and marks the manager unloaded. The offset and cached SQL stay, so
     * reload can still run.
     */
    @Override
    public final void clear() {
        JadeLogger.trace(this, "clear()");
        _getContainer().clear();
        container = new JAVector();
        loaded = false;
    }

    /**
     * Goes through getEntity, so in key-only mode this first reads the entity from the database by
     * its joined key.
     */
    public final void copyToEntity(int idx, BEntity entity) throws Exception {
        JadeLogger.trace(this, "copyToEntity(" + idx + ")");

        BEntity bEntity = (BEntity) getEntity(idx);
        bEntity.copyDataToEntity(entity);
    }

    /**
     * Closes a statement returned by cursorOpen; a null statement is allowed and counted as a
     * skipped profiler step.
     */
    public final void cursorClose(BStatement statement) throws Exception {
        JadeLogger.trace(this, "cursorClose(" + statement + ")");

        try {
            JadeProfiler.begin(this, "cursorClose()");
            if (statement != null) {
                statement.closeStatement();
                JadeProfiler.end(this, "cursorClose()");
            } else {
                JadeProfiler.skip(this, "cursorClose()");
            }

        } catch (Exception e) {
            JadeProfiler.skip(this, "cursorClose()");
            throw e;
        }
    }

    /**
     * Opens a forward-only result set over the full query for row-by-row reading with
     * cursorReadNext. The caller must supply an opened transaction and must close the returned
     * statement with cursorClose. The SQL is built fresh each time, and the container receives no
     * rows.
     */
    public final BStatement cursorOpen(BTransaction transaction) throws Exception {
        JadeLogger.trace(this, "cursorOpen(" + transaction + ")");

        try {
            JadeProfiler.begin(this, "cursorOpen()");

            if (transaction == null) {
                JadeProfiler.skip(this, "cursorOpen()");
                throw new Exception("Tentative d'ouverture d'un curseur sans transaction");
            } else if (!transaction.isOpened()) {
                JadeProfiler.skip(this, "cursorOpen()");
                throw new Exception("Tentative d'ouverture d'un curseur avec une transaction ferm\u00E9e");
            } else if (!hasRightRead()) {
                _addError(null, "Vous n'avez pas le droit de charger ce type d'objet");
            }

            // If anything fails after the statement is created, it is closed here before the
            // exception is rethrown, so the caller never gets a half-open cursor.
            BStatement statement = new BStatement(transaction);
            try {
                if (isCallMethodBeforeFind()) {
                    _beforeFind(transaction);
                }

                ensureContainerCapacity();
                _getContainer().trimToSize();

                statement.createStatement();
                String sqlString = _getSql(statement);
                try {
                    statement.executeQuery(sqlString);
                } catch (Exception e) {
                    JadeLogger.warn(this, "MANAGER SQL ERROR '" + e.toString() + "' IN: " + sqlString);
                    JadeProfiler.skip(this, "cursorOpen()");
                    throw e;
                }

                JadeProfiler.end(this, "cursorOpen()");
                return statement;
            } catch (Exception e) {
                JadeProfiler.skip(this, "cursorOpen()");
                statement.closeStatement();
                throw e;
            }
        } catch (Exception e) {
            JadeProfiler.skip(this, "cursorOpen()");
            throw e;
        }
    }

    /**
     * Moves the cursor one row and returns it as a new entity, using the same hook-flag handling
     * as _find. It returns null once the rows run out. This reader always builds full entities and
     * ignores key-only mode.
     */
    public final BEntity cursorReadNext(BStatement statement) throws Exception {
        JadeLogger.trace(this, "cursorReadNext(" + statement + ")");

        try {
            JadeProfiler.begin(this, "cursorReadNext()");

            if (statement == null) {
                JadeProfiler.skip(this, "cursorReadNext()");
                throw new Exception("Tentative de parcourt d'un curseur sans statement");
            } else if (statement.getResultSet() == null) {
                JadeProfiler.skip(this, "cursorReadNext()");
                throw new Exception("Tentative de parcourt d'un curseur non ouvert");
            } else {
                if (statement.getResultSet().next()) {
                    statement.fillResultBuffer();

                    BEntity entity = _createNewEntity();
                    entity.wantCallMethodBefore(isCallMethodBefore());
                    entity.wantCallMethodAfter(isCallMethodAfter());
                    entity.read(statement);
                    entity.wantCallMethodBefore(true);
                    entity.wantCallMethodAfter(true);
                    JadeProfiler.end(this, "cursorReadNext()");
                    return entity;
                } else {
                    JadeProfiler.end(this, "cursorReadNext()");
                    return null;
                }
            }
        } catch (Exception e) {
            JadeProfiler.skip(this, "cursorReadNext()");
            throw e;
        }
    }

    /**
     * Deletes with the session's current thread transaction, using the WHERE text from _getWhere.
     */
    public final void delete() throws Exception {
        JadeLogger.trace(this, "delete()");
        delete(null);
    }

    /**
     * Chooses the transaction in one of four ways. Null uses the session's current thread
     * transaction. A BTransaction from another application, when external transactions are off, is
     * linked into a new local one. Any other BTransaction is used directly, either attached to the
     * session or lending its session. A non-BTransaction that is opened maps to an allocated local
     * transaction, and one that is closed gets its own opened, committed or rolled back, and
     * closed transaction.
     */
    public final void delete(BITransaction transaction) throws Exception {
        JadeLogger.trace(this, "delete(" + transaction + ")");

        synchronized (this) {
            try {
                JadeProfiler.begin(this, "delete()");

                if (getSession() == null) {
                    JadeProfiler.skip(this, "delete()");
                    throw new Exception("Tentative d'utilisation d'un objet attach\u00E9 \u00E0 "
                            + "aucune session utilisateur");
                } else if (transaction == null) {
                    _delete(getSession().getCurrentThreadTransaction());
                } else if (BTransaction.class.isAssignableFrom(transaction.getClass())) {

                    // The linking branch is taken only when external transactions are off and the
                    // application ids differ, compared without case. The work then runs in a local
                    // BTransaction tied to the caller's.
                    if (
                    (getSession() != null) && ((!getSession().getApplication()._usesExternalTransactions()) &&
                            !getSession().getApplicationId().equalsIgnoreCase(transaction.getISession().getApplicationId()))) {
                        BTransaction btransaction = new BTransaction(getSession());
                        btransaction.linkToTransaction((BTransaction) transaction);
                        _delete(btransaction);
                        btransaction.unLinkTransaction();
                    } else {
                        BTransaction btransaction = (BTransaction) transaction;
                        // With external transactions on, the caller's transaction is attached to
                        // this session. Otherwise the manager takes over the transaction's
                        // session, which affects later calls too.
                        if ((getSession() != null) && getSession().getApplication()._usesExternalTransactions()) {
                            if (getSession().getApplication()._usesExternalTransactions()) {
                                getSession().attachTransaction(btransaction);
                            }
                        } else {
                            setSession(btransaction.getSession());
                        }
                        _delete(btransaction);
                    }
                } else if (transaction.isOpened()) {
                    // For an opened transaction that is not a BTransaction, a local BTransaction
                    // is allocated, and any errors or warnings are copied back to the caller's
                    // transaction as text.
                    BTransaction btransaction = BRemoteTransactions.allocateLocalTransaction(transaction);
                    _delete(btransaction);
                    if (btransaction.hasErrors()) {
                        transaction.addErrors(getErrors().toString());
                    }
                    if (btransaction.hasWarnings()) {
                        transaction.addWarnings(getWarnings().toString());
                    }
                } else {
                    // For a closed transaction that is not a BTransaction, the whole unit of work
                    // is done here. Messages are copied back in the finally block, so the caller
                    // sees them even when the delete throws.
                    BTransaction btransaction = new BTransaction(getSession());
                    try {
                        btransaction.openTransaction();
                        _delete(btransaction);
                        if (btransaction.isRollbackOnly()) {
                            btransaction.rollback();
                        } else {
                            btransaction.commit();
                        }
                    } finally {
                        if (btransaction.hasErrors()) {
                            transaction.addErrors(btransaction.getErrors().toString());
                        }
                        if (btransaction.hasWarnings()) {
                            transaction.addWarnings(btransaction.getWarnings().toString());
                        }
                        btransaction.closeTransaction();
                    }
                }

                JadeProfiler.end(this, "delete()");
            } catch (Exception e) {
                JadeProfiler.skip(this, "delete()");
                throw e;
            }
        }
    }

    /**
     * Pre-sizes the container for one page. An unlimited page size reserves 10000 slots instead of
     * Integer.MAX_VALUE.
     */
    final protected void ensureContainerCapacity() {
        if (getContainerSize() == Integer.MAX_VALUE) {
            _getContainer().ensureCapacity(10000);
        } else {
            _getContainer().ensureCapacity(getContainerSize());
        }
    }

    /**
     * Lowers this class's live-instance count once, never below zero, and counts the instance as
     * finalized; the killed flag stops a second pass.
     */
    @Override
    protected void finalize() throws Throwable {
        JadeLogger.trace(this, "finalize()");
        if (!killed) {
            String className = getClass().getName();
            synchronized (types) {
                Integer nb = (Integer) types.get(className);
                if (nb != null) {
                    types.remove(className);
                    int inb = nb.intValue() - 1;
                    if (inb < 0) {
                        inb = 0;
                    }
                    nb = inb;
                }
                types.put(className, nb);
            }
            statNbKilled++;
            killed = true;
        }
        super.finalize();
    }

    /**
     * Starts from the first row with the stored page size, adding errors to the transaction's
     * buffer.
     */
    @Override
    public final void find() throws Exception {
        JadeLogger.trace(this, "find()");
        find(null, managerSize, true);
    }

    public final void find(BITransaction transaction) throws Exception {
        JadeLogger.trace(this, "find(" + transaction + ")");
        find(transaction, managerSize, true);
    }

    public final void find(BITransaction transaction, boolean shouldAddErrors) throws Exception {
        JadeLogger.trace(this, "find(" + transaction + "," + shouldAddErrors + ")");
        find(transaction, managerSize, shouldAddErrors);
    }

    /**
     * This overload alone defaults shouldAddErrors to false, while find(int) defaults it to true.
     */
    public final void find(BITransaction transaction, int resultBufferSize) throws Exception {
        JadeLogger.trace(this, "find(" + transaction + "," + resultBufferSize + ")");
        find(transaction, resultBufferSize, false);
    }

    /**
     * The overload every other find variant reaches. ACTION_FIND makes resultBufferSize the new
     * stored page size and sends the offset back to 1.
     */
    public final void find(BITransaction transaction, int resultBufferSize, boolean shouldAddErrors) throws Exception {
        JadeLogger.trace(this, "find(" + transaction + "," + resultBufferSize + "," + shouldAddErrors + ")");
        genericFind(transaction, resultBufferSize, shouldAddErrors, ACTION_FIND);
    }

    public final void find(boolean shouldAddErrors) throws Exception {
        JadeLogger.trace(this, "find(" + shouldAddErrors + ")");
        find(null, managerSize, shouldAddErrors);
    }

    public final void find(int resultBufferSize) throws Exception {
        JadeLogger.trace(this, "find(" + resultBufferSize + ")");
        find(null, resultBufferSize, true);
    }

    public final void find(int resultBufferSize, boolean shouldAddErrors) throws Exception {
        JadeLogger.trace(this, "find(" + resultBufferSize + "," + shouldAddErrors + ")");
        find(null, resultBufferSize, shouldAddErrors);
    }

    /**
     * Loads the following page with a null transaction, adding errors.
     */
    @Override
    public final void findNext() throws Exception {
        JadeLogger.trace(this, "findNext()");
        findNext(null, true);
    }

    public final void findNext(BITransaction transaction) throws Exception {
        JadeLogger.trace(this, "findNext(" + transaction + ")");
        findNext(transaction, true);
    }

    /**
     * When no next page is known, an error is recorded on this object before genericFind moves the
     * offset forward by one page size.
     */
    public final void findNext(BITransaction transaction, boolean shouldAddErrors) throws Exception {
        if (!canDoNext()) {
            _addError(null, "Aucune page suppl\u00E9mentaire \u00E0 charger");
        }
        genericFind(transaction, getContainerSize(), shouldAddErrors, ACTION_NEXT);
    }

    public final void findNext(boolean shouldAddErrors) throws Exception {
        JadeLogger.trace(this, "findNext(" + shouldAddErrors + ")");
        findNext(null, shouldAddErrors);
    }

    /**
     * Loads the preceding page with a null transaction, adding errors.
     */
    @Override
    public final void findPrev() throws Exception {
        JadeLogger.trace(this, "findPrev()");
        findPrev(null, true);
    }

    public final void findPrev(BITransaction transaction) throws Exception {
        JadeLogger.trace(this, "findPrev(" + transaction + ")");
        findPrev(transaction, true);
    }

    /**
     * The offset drops by one page size and is floored at 1. With a page of 20, offset 21 becomes
     * 1, and offset 11 also becomes 1 because -9 is raised to 1.
     */
    public final void findPrev(BITransaction transaction, boolean shouldAddErrors) throws Exception {
        if (!canDoPrev()) {
            _addError(null, "Aucune page pr\u00E9c\u00E9dente \u00E0 charger");
        }
        genericFind(transaction, getContainerSize(), shouldAddErrors, ACTION_PREV);
    }

    public final void findPrev(boolean shouldAddErrors) throws Exception {
        JadeLogger.trace(this, "findPrev(" + shouldAddErrors + ")");
        findPrev(null, shouldAddErrors);
    }

    /**
     * Same as find(), but errors are not added to the transaction's buffer during the query.
     */
    public final void findWithoutErrors() throws Exception {
        JadeLogger.trace(this, "findWithoutErrors()");
        find(null, managerSize, false);
    }

    public final void findWithoutErrors(BITransaction transaction) throws Exception {
        JadeLogger.trace(this, "findWithoutErrors(" + transaction + ")");
        find(transaction, managerSize, false);
    }

    public final void findWithoutErrors(BITransaction transaction, int resultBufferSize) throws Exception {
        JadeLogger.trace(this, "findWithoutErrors(" + transaction + "," + resultBufferSize + ")");
        find(transaction, resultBufferSize, false);
    }

    public final void findWithoutErrors(int resultBufferSize) throws Exception {
        JadeLogger.trace(this, "findWithoutErrors(" + resultBufferSize + ")");
        find(null, resultBufferSize, false);
    }

    /**
     * Applies the paging action and then runs _find in the chosen transaction, choosing it exactly
     * as delete does. resultBufferSize is read only for ACTION_FIND. For example, with a page of
     * 20, find gives offset 1, then findNext gives 21 and 41, then findPrev gives 21.
     */
    protected final synchronized void genericFind(BITransaction transaction, int resultBufferSize,
            boolean shouldAddErrors, int action) throws Exception {

        JadeLogger.trace(this, "_genericFind(" + transaction + "," + shouldAddErrors + "," + action + ")");
        // This block locks the same monitor as the synchronized method, so paging changes and the
        // load for one manager never interleave between threads.
        synchronized (this) {
            switch (action) {
                case ACTION_FIND:
                    changeManagerSize(resultBufferSize);
                    // Clearing the cached SQL makes _find rebuild it, so a fresh find picks up any
                    // changed filter fields.
                    currentSqlQuery = null;
                    setOffset(1);
                    break;

                case ACTION_PREV:
                    setOffset(getOffset() - getContainerSize());
                    break;

                case ACTION_NEXT:
                    setOffset(getOffset() + getContainerSize());
                    break;
            }

            try {
                JadeProfiler.begin(this, "_genericFind()");
                if (getSession() == null) {
                    JadeProfiler.skip(this, "_genericFind()");
                    throw new Exception("Tentative d'utilisation d'un objet attach\u00E9 \u00E0 "
                            + "aucune session utilisateur");
                } else if (transaction == null) {
                    _find(getSession().getCurrentThreadTransaction(), shouldAddErrors);
                } else if (BTransaction.class.isAssignableFrom(transaction.getClass())) {

                    if (
                    (getSession() != null) && ((!getSession().getApplication()._usesExternalTransactions()) &&
                            !getSession().getApplicationId().equalsIgnoreCase(transaction.getISession().getApplicationId()))) {
                        BTransaction btransaction = new BTransaction(getSession());
                        btransaction.linkToTransaction((BTransaction) transaction);
                        _find(btransaction, shouldAddErrors);
                        btransaction.unLinkTransaction();
                    } else {
                        BTransaction btransaction = (BTransaction) transaction;
                        if ((getSession() != null) && getSession().getApplication()._usesExternalTransactions()) {
                            if (getSession().getApplication()._usesExternalTransactions()) {
                                getSession().attachTransaction(btransaction);
                            }
                        } else {
                            setSession(btransaction.getSession());
                        }
                        _find(btransaction, shouldAddErrors);
                    }
                } else if (transaction.isOpened()) {
                    BTransaction btransaction = BRemoteTransactions.allocateLocalTransaction(transaction);
                    _find(btransaction, shouldAddErrors);
                    if (btransaction.hasErrors()) {
                        transaction.addErrors(getErrors().toString());
                    }
                    if (btransaction.hasWarnings()) {
                        transaction.addWarnings(getWarnings().toString());
                    }
                } else {
                    BTransaction btransaction = new BTransaction(getSession());
                    try {
                        btransaction.openTransaction();
                        _find(btransaction, shouldAddErrors);
                        if (btransaction.isRollbackOnly()) {
                            btransaction.rollback();
                        } else {
                            btransaction.commit();
                        }
                    } finally {
                        if (btransaction.hasErrors()) {
                            transaction.addErrors(btransaction.getErrors().toString());
                        }
                        if (btransaction.hasWarnings()) {
                            transaction.addWarnings(btransaction.getWarnings().toString());
                        }
                        btransaction.closeTransaction();
                    }
                }

                JadeProfiler.end(this, "_genericFind()");
            } catch (Exception e) {
                JadeProfiler.skip(this, "_genericFind()");
                throw e;
            }

        }

    }

    /**
     * Returns the raw element. In key-only mode, elements are Strings, so the cast fails;
     * getEntity is the accessor that works in both modes.
     */
    public final BIPersistentObject get(int idx) {
        return (BIPersistentObject) _getContainer().get(idx);
    }

    /**
     * Returns the field directly, so the result is null until something has created the container,
     * unlike _getContainer.
     */
    public final JAVector getContainer() {
        return container;
    }

    /**
     * Resolves the real row limit. For example, managerSize 20 gives 20. -1 with an application
     * default of 50 gives 50, or 100 if that lookup throws. 0, or an application default of 0,
     * gives Integer.MAX_VALUE.
     */
    public final int getContainerSize() {
        int nbMax = managerSize;
        if (nbMax == SIZE_USEDEFAULT) {
            try {
                nbMax = getSession().getApplication()._getDefaultManagerSize();
            } catch (Exception e) {
                nbMax = 100;
            }
        }
        if (nbMax <= 0) {
            nbMax = Integer.MAX_VALUE;
        }
        return nbMax;
    }

    /**
     * Counts matching rows in the database with the current filter, independent of what is loaded
     * in the container.
     */
    @Override
    public final int getCount() throws Exception {
        JadeLogger.trace(this, "getCount()");
        return getCount((BITransaction) null);
    }

    /**
     * Same transaction choice as delete, with the count passed back from whichever branch ran.
     */
    public final int getCount(BITransaction transaction) throws Exception {
        JadeLogger.trace(this, "getCount(" + transaction + ")");

        synchronized (this) {
            try {
                JadeProfiler.begin(this, "getCount()");
                if (getSession() == null) {
                    JadeProfiler.skip(this, "getCount()");
                    throw new Exception("Tentative d'utilisation d'un objet attach\u00E9 \u00E0 "
                            + "aucune session utilisateur");
                } else {
                    int count = 0;

                    if (transaction == null) {
                        count = _getCount(getSession().getCurrentThreadTransaction());
                    } else if (BTransaction.class.isAssignableFrom(transaction.getClass())) {

                        if (
                        (getSession() != null) && ((!getSession().getApplication()._usesExternalTransactions()) &&
                                !getSession().getApplicationId().equalsIgnoreCase(transaction.getISession().getApplicationId()))) {
                            BTransaction btransaction = new BTransaction(getSession());
                            btransaction.linkToTransaction((BTransaction) transaction);
                            count = _getCount(btransaction);
                            btransaction.unLinkTransaction();
                        } else {
                            BTransaction btransaction = (BTransaction) transaction;
                            if ((getSession() != null) && getSession().getApplication()._usesExternalTransactions()) {
                                if (getSession().getApplication()._usesExternalTransactions()) {
                                    getSession().attachTransaction(btransaction);
                                }
                            } else {
                                setSession(btransaction.getSession());
                            }
                            count = _getCount(btransaction);
                        }

                    } else if (transaction.isOpened()) {
                        BTransaction btransaction = BRemoteTransactions.allocateLocalTransaction(transaction);
                        count = _getCount(btransaction);
                        if (btransaction.hasErrors()) {
                            transaction.addErrors(getErrors().toString());
                        }
                        if (btransaction.hasWarnings()) {
                            transaction.addWarnings(getWarnings().toString());
                        }
                    } else {
                        BTransaction btransaction = new BTransaction(getSession());
                        try {
                            btransaction.openTransaction();
                            count = _getCount(btransaction);
                            if (btransaction.isRollbackOnly()) {
                                btransaction.rollback();
                            } else {
                                btransaction.commit();
                            }
                        } finally {
                            if (btransaction.hasErrors()) {
                                transaction.addErrors(btransaction.getErrors().toString());
                            }
                            if (btransaction.hasWarnings()) {
                                transaction.addWarnings(btransaction.getWarnings().toString());
                            }
                            btransaction.closeTransaction();
                        }
                    }
                    JadeProfiler.end(this, "getCount()");
                    return count;
                }
            } catch (Exception e) {
                JadeProfiler.skip(this, "getCount()");
                throw e;
            }
        }
    }

    /**
     * In normal mode, this returns the stored entity. In key-only mode, it builds an entity, sets
     * its id to the '$'-joined key, and retrieves it, which means one database read per call. Any
     * exception, including an index out of range, gives null.
     */
    public final BIEntity getEntity(int idx) {
        try {
            if (!isLoadPrimaryKeyOnly()) {
                return (BEntity) _getContainer().get(idx);
            } else {
                String entityId = (String) _getContainer().get(idx);
                BEntity entity = _createNewEntity();
                entity.setId(entityId);
                entity.retrieve();
                return entity;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null when the container is empty. With a blank entity wanted, this is the blank one.
     */
    public final BIEntity getFirstEntity() {
        return getEntity(0);
    }

    public final String getMessage() {
        return message;
    }

    public final String getMsgType() {
        return msgType;
    }

    public final int getOffset() {
        return offset;
    }

    /**
     * Counts container elements, including the blank entity when there is one.
     */
    public final int getSize() {
        return size();
    }

    /**
     * Sums fieldName over the filtered rows using the session's current thread transaction.
     */
    public final java.math.BigDecimal getSum(String fieldName) throws Exception {
        JadeLogger.trace(this, "getSum(" + fieldName + ")");
        return getSum(fieldName, (BITransaction) null);
    }

    /**
     * Same transaction choice as delete. The sum starts at ZERO, and _getSum never returns null.
     */
    public final java.math.BigDecimal getSum(String fieldName, BITransaction transaction) throws Exception {
        JadeLogger.trace(this, "getSum(" + fieldName + "," + transaction + ")");

        synchronized (this) {
            try {
                JadeProfiler.begin(this, "getSum()");
                if (getSession() == null) {
                    JadeProfiler.skip(this, "getSum()");
                    throw new Exception("Tentative d'utilisation d'un objet attach\u00E9 \u00E0 "
                            + "aucune session utilisateur");
                } else {
                    java.math.BigDecimal sum = java.math.BigDecimal.ZERO;

                    if (transaction == null) {
                        sum = _getSum(fieldName, getSession().getCurrentThreadTransaction());
                    } else if (BTransaction.class.isAssignableFrom(transaction.getClass())) {

                        if (
                        (getSession() != null) && ((!getSession().getApplication()._usesExternalTransactions()) &&
                                !getSession().getApplicationId().equalsIgnoreCase(transaction.getISession().getApplicationId()))) {
                            BTransaction btransaction = new BTransaction(getSession());
                            btransaction.linkToTransaction((BTransaction) transaction);
                            sum = _getSum(fieldName, btransaction);
                            btransaction.unLinkTransaction();
                        } else {
                            BTransaction btransaction = (BTransaction) transaction;
                            if ((getSession() != null) && getSession().getApplication()._usesExternalTransactions()) {
                                if (getSession().getApplication()._usesExternalTransactions()) {
                                    getSession().attachTransaction(btransaction);
                                }
                            } else {
                                setSession(btransaction.getSession());
                            }
                            sum = _getSum(fieldName, btransaction);
                        }

                    } else if (transaction.isOpened()) {
                        BTransaction btransaction = BRemoteTransactions.allocateLocalTransaction(transaction);
                        sum = _getSum(fieldName, btransaction);
                        if (btransaction.hasErrors()) {
                            transaction.addErrors(getErrors().toString());
                        }
                        if (btransaction.hasWarnings()) {
                            transaction.addWarnings(getWarnings().toString());
                        }
                    } else {
                        BTransaction btransaction = new BTransaction(getSession());
                        try {
                            btransaction.openTransaction();
                            sum = _getSum(fieldName, btransaction);
                            if (btransaction.isRollbackOnly()) {
                                btransaction.rollback();
                            } else {
                                btransaction.commit();
                            }
                        } finally {
                            if (btransaction.hasErrors()) {
                                transaction.addErrors(btransaction.getErrors().toString());
                            }
                            if (btransaction.hasWarnings()) {
                                transaction.addWarnings(btransaction.getWarnings().toString());
                            }
                            btransaction.closeTransaction();
                        }
                    }

                    JadeProfiler.end(this, "getSum()");
                    return sum;
                }
            } catch (Exception e) {
                JadeProfiler.skip(this, "getSum()");
                throw e;
            }
        }

    }

    public final boolean hasBlankEntity() {
        return blankEntity;
    }

    /**
     * Read permission is checked through the inherited hasRight with the "READ" key; every query
     * path consults it before building SQL.
     */
    @Override
    public final boolean hasRightRead() {
        return hasRight("READ");
    }

    public final boolean isCallMethodAfter() {
        return callMethodAfter;
    }

    public final boolean isCallMethodAfterFind() {
        return callMethodAfterFind;
    }

    public final boolean isCallMethodBefore() {
        return callMethodBefore;
    }

    public final boolean isCallMethodBeforeFind() {
        return callMethodBeforeFind;
    }

    /**
     * A manager holding only the blank entity is not empty.
     */
    @Override
    public final boolean isEmpty() {
        return (size() == 0);
    }

    public final boolean isLoaded() {
        return loaded;
    }

    public final boolean isLoadPrimaryKeyOnly() {
        return loadPrimaryKeyOnly;
    }

    /**
     * Iterates over a copy of the container taken now, so changes made during the iteration do not
     * affect it. Elements are returned raw, meaning Strings in key-only mode.
     */
    @Override
    public final Iterator iterator() {
        List list = new ArrayList(getContainer());
        return list.iterator();
    }

    /**
     * Runs the after-find hook with the statement's own transaction and then closes it; a null
     * statement skips both steps.
     */
    public final void prepareClose(BPreparedStatement statement) throws Exception {
        JadeLogger.trace(this, "prepareClose(" + statement + ")");

        if (isCallMethodAfterFind() && (statement != null)) {
            _afterFind(statement.getTransaction());
        }

        if (statement != null) {
            statement.closePreparedStatement();
        }
    }

    /**
     * Prepares, but does not execute, the full query for row-by-row reading. The statement is
     * built on the session, and the transaction is only checked and handed to the before-find
     * hook. prepareReadNext runs the query on its first call. On failure, the statement is closed
     * here.
     */
    public final BPreparedStatement prepareOpen(BTransaction transaction) throws Exception {
        JadeLogger.trace(this, "prepareOpen(" + transaction + ")");

        if (transaction == null) {
            throw new Exception("Tentative d'ouverture d'un curseur sans transaction");
        } else if (!transaction.isOpened()) {
            throw new Exception("Tentative d'ouverture d'un curseur avec une transaction ferm\u00E9e");
        } else if (!hasRightRead()) {
            _addError(null, "Vous n'avez pas le droit de charger ce type d'objet");
        }

        BPreparedStatement statement = new BPreparedStatement(getSession());
        try {
            if (isCallMethodBeforeFind()) {
                _beforeFind(transaction);
            }

            ensureContainerCapacity();
            _getContainer().trimToSize();

            String sqlString = _getSql(statement);
            try {
                statement.prepareStatement(sqlString);
            } catch (Exception e) {
                JadeLogger.warn(this, "MANAGER SQL ERROR <" + e.toString() + "< IN: " + sqlString);
                throw e;
            }

            return statement;
        } catch (Exception e) {
            statement.closePreparedStatement();
            throw e;
        }
    }

    /**
     * Runs the prepared query on the first call, detected by the missing result set. After that it
     * returns one new entity per row, and null at the end.
     */
    public final BEntity prepareReadNext(BPreparedStatement statement) throws Exception {
        JadeLogger.trace(this, "prepareReadNext(" + statement + ")");

        if (statement == null) {
            throw new Exception("Tentative de parcourt d'un curseur sans statement");
        } else {
            if (statement.getResultSet() == null) {
                statement.executeQuery();
            }

            if (statement.getResultSet().next()) {
                statement.fillResultBuffer();

                BEntity entity = _createNewEntity();
                entity.wantCallMethodBefore(isCallMethodBefore());
                entity.wantCallMethodAfter(isCallMethodAfter());
                entity.read(statement);
                entity.wantCallMethodBefore(true);
                entity.wantCallMethodAfter(true);
                return entity;
            } else {
                return null;
            }
        }
    }

    /**
     * Runs the same SQL again at the same offset with the session's current thread transaction.
     */
    public final void reload() throws Exception {
        JadeLogger.trace(this, "reload()");
        reload(null, true);
    }

    public final void reload(BITransaction transaction) throws Exception {
        JadeLogger.trace(this, "reload(" + transaction + ")");
        reload(transaction, true);
    }

    /**
     * When no SQL has been cached, an error is recorded first. genericFind then goes ahead, and
     * _find builds the SQL itself.
     */
    public final void reload(BITransaction transaction, boolean shouldAddErrors) throws Exception {
        if (!canDoReload()) {
            _addError(null, "Aucune page \u00E0 recharger");
        }
        genericFind(transaction, getContainerSize(), shouldAddErrors, ACTION_RELOAD);
    }

    public final void reload(boolean shouldAddErrors) throws Exception {
        JadeLogger.trace(this, "reload(" + shouldAddErrors + ")");
        reload(null, shouldAddErrors);
    }

    /**
     * Jumps to a given row without clearing the cached SQL. For example, reload(41) with a page of
     * 20 loads rows 41 to 60, and reload(0) is raised to row 1.
     */
    public final void reload(int offset) throws Exception {
        JadeLogger.trace(this, "reload()");
        setOffset(offset);
        genericFind(null, getContainerSize(), true, ACTION_RELOAD);
    }

    /**
     * Replaces the container outright. size, get and iterator read the new one until the next
     * _find or clear swaps it out.
     */
    public final void setContainer(JAVector newContainer) {
        container = newContainer;
    }

    /**
     * Written by the view-bean message step at the end of each database worker; callers may also
     * set it.
     */
    @Override
    public final void setMessage(String newMessage) {
        message = newMessage;
    }

    @Override
    public final void setMsgType(String newMsgType) {
        msgType = newMsgType;
    }

    /**
     * Private, so offsets change only through genericFind and reload(int). Any value below 1 is
     * stored as 1.
     */
    private void setOffset(int newOffset) {
        offset = newOffset;
        if (offset < 1) {
            offset = 1;
        }
    }

    /**
     * Any failure while reading the container counts as size 0.
     */
    @Override
    public final int size() {
        try {
            return _getContainer().size();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Converts every element through getEntity into its value object. In key-only mode, this
     * triggers one retrieve per element. Any failure gives an empty array instead of a partial
     * one.
     */
    public final Object[] toValueObjects() {
        JadeLogger.trace(this, "toValueObjects()");
        try {
            JadeProfiler.begin(this, "toValueObjects()");

            Object[] array = new Object[size()];
            for (int i = 0; i < size(); i++) {
                array[i] = ((BEntity) getEntity(i)).toValueObject();
            }

            JadeProfiler.end(this, "toValueObjects()");
            return array;

        } catch (Exception e) {
            JadeProfiler.skip(this, "toValueObjects()");
            return new Object[0];
        }
    }

    /**
     * Read by _find, and passed to the cache, so pages with and without a blank entity are kept
     * separately.
     */
    public final void wantBlankEntity(boolean newBlankEntity) {
        blankEntity = newBlankEntity;
    }

    public final void wantCallMethodAfter(boolean newCallMethodAfter) {
        callMethodAfter = newCallMethodAfter;
    }

    public final void wantCallMethodAfterFind(boolean newCallMethodAfterFind) {
        callMethodAfterFind = newCallMethodAfterFind;
    }

    public final void wantCallMethodBefore(boolean newCallMethodBefore) {
        callMethodBefore = newCallMethodBefore;
    }

    public final void wantCallMethodBeforeFind(boolean newCallMethodBeforeFind) {
        callMethodBeforeFind = newCallMethodBeforeFind;
    }

    /**
     * Switches _getFields to key columns and makes _find store joined key Strings instead of
     * entities; it should be set before find.
     */
    public final void wantLoadPrimaryKeyOnly(boolean newLoadPrimaryKeyOnly) {
        loadPrimaryKeyOnly = newLoadPrimaryKeyOnly;
    }

    /**
     * Calls the factory once just to report the class of entity this manager produces.
     */
    public Class whichModelClass() throws Exception {
        return _newEntity().getClass();
    }

}
