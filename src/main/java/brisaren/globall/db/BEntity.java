/*
 * Maps one table row to an object and runs its add, update, delete and retrieve against the
 * database. Each public operation goes through _run, which picks or opens a transaction. _execute
 * then sets the current action and dispatches to _add, _update, _delete or _retrieve. These follow
 * a fixed order: rights check, the external services' before hook, the _beforeXxx hook,
 * validation, key and column writing into a BStatement, the SQL, then the _afterXxx hook and the
 * services' after hook. The spy field holds the PSPY value last read or written, and it is
 * compared with the stored one before any update or delete. The action field is shared state that
 * _writePrimaryKey implementations can read through _getAction, so _keys and _execute change it
 * only temporarily and always restore it.
 */
package brisaren.globall.db;

import brisaren.framework.bean.FWViewBeanInterface;
import brisaren.globall.api.BIEntity;
import brisaren.globall.api.BITransaction;
import brisaren.globall.shared.BrisarenValueObject;
import brisaren.globall.util.JAKeyValuePair;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.log.JadeLogger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Une ligne d'une table. Les sous-classes décrivent la table (_getTableName), la lecture des colonnes
 * (_readProperties), leur écriture (_writeProperties), la clé (_writePrimaryKey) et les contrôles (_validate); cette
 * classe construit le SQL (INSERT, UPDATE, DELETE, SELECT) et tient le verrou optimiste sur la colonne PSPY: une mise
 * à jour ou une suppression est refusée (BExceptionSpy) si la ligne a changé depuis sa lecture.
 */
public abstract class BEntity extends BAccessBean implements BIEntity, BIPersistentObject, FWViewBeanInterface {
    private static final long serialVersionUID = 1L;

    /** Lecture (retrieve et lecture d'une ligne d'un manager). */
    protected static final int ACTION_RETRIEVE = 0;
    /**
     * Action codes held in action while an operation runs. _execute dispatches on them, and any
     * value other than ADD, UPDATE or DELETE, including ACTION_RETRIEVE and ACTION_ID, falls to
     * the retrieve branch.
     */
    protected static final int ACTION_ADD = 1;
    protected static final int ACTION_UPDATE = 2;
    protected static final int ACTION_DELETE = 3;
    /** Identifiant: les clés sont écrites sous le nom de leur colonne, sans le préfixe de la table. */
    protected static final int ACTION_ID = 5;

    /**
     * Instance statistics. statNbNew counts every construction and statNbKilled every
     * finalization. statTypes maps a class name to its number of instances not yet finalized: the
     * constructor increments it and finalize decrements it.
     */
    static int statNbKilled = 0;
    static int statNbNew = 0;
    static final Hashtable statTypes = new Hashtable();

    /**
     * Being transient, it holds the default 0 after deserialization, which equals ACTION_RETRIEVE.
     */
    private transient int action = ACTION_RETRIEVE;
    /**
     * 0 means the primary key is used. Any other value is passed to _writeAlternateKey by
     * _writeAllPrimaryKey, and it also keeps retrieve away from the cache.
     */
    private int alternateKey = 0;
    /**
     * When either flag is false, the matching _beforeXxx or _afterXxx subclass hook is skipped for
     * every operation and for read. External services are still called.
     */
    private boolean callMethodAfter = true;
    private boolean callMethodBefore = true;
    /**
     * True until a row is read or inserted, and true again after delete or after a retrieve that
     * finds no row. save uses it to choose between INSERT and UPDATE.
     */
    private boolean isNew = true;
    /**
     * Guards finalize so the statistics are decremented only once per object.
     */
    private boolean killed = false;
    private boolean loadedFromManager = false;
    /**
     * message and msgType are filled by _setViewBeanMessage after each operation, only when the
     * application uses view beans.
     */
    private String message = "";
    /**
     * When null, toValueObject exports every eligible getter.
     */
    private String[] methodsToLoad = null;
    private String msgType = "";
    /**
     * Null when the row had no PSPY value or was never read. In that case _checkSpy skips the
     * comparison.
     */
    private BSpy spy = null;

    public BEntity() {
        super();

        statNbNew++;
        String className = getClass().getName();
        // The synchronized block keeps the get-then-put pair atomic between threads. For example,
        // the first instance of a class stores 1 and the second stores 2.
        synchronized (statTypes) {
            Integer nb = (Integer) statTypes.get(className);
            statTypes.put(className, nb == null ? 1 : nb.intValue() + 1);
        }
    }

    /**
     * Hooks left empty for subclasses. For add, update and delete, each _afterXxx runs only if the
     * operation reached its SQL without returning early or throwing.
     */
    protected void _afterAdd(BTransaction transaction) throws Exception {
    }

    protected void _afterDelete(BTransaction transaction) throws Exception {
    }

    /**
     * Runs after retrieve whether or not a row was found, so an override should test isNew.
     */
    protected void _afterRetrieve(BTransaction transaction) throws Exception {
    }

    /**
     * Appelée pendant que la ligne lue est courante, pour remplir les sous-entités jointes.
     */
    protected void _afterRetrieveWithResultSet(BStatement statement) throws Exception {
    }

    protected void _afterUpdate(BTransaction transaction) throws Exception {
    }

    /**
     * Errors added here stop _add and _update at their validation step and stop _delete before its
     * SQL.
     */
    protected void _beforeAdd(BTransaction transaction) throws Exception {
    }

    protected void _beforeDelete(BTransaction transaction) throws Exception {
    }

    /**
     * Also called by read for each row a manager loads.
     */
    protected void _beforeRetrieve(BTransaction transaction) throws Exception {
    }

    protected void _beforeUpdate(BTransaction transaction) throws Exception {
    }

    /**
     * Ajoute une erreur si la date est donnée mais n'est pas valide.
     */
    protected final void _checkDate(BTransaction transaction, String date, String message) {
        // A blank date always passes. Any exception from the check, whatever its cause, becomes
        // the given message as an error on the transaction.
        try {
            if (!JadeStringUtil.isBlank(date)) {
                BSessionUtil.checkDateGregorian(getSession(), date);
            }
        } catch (Exception e) {
            _addError(transaction, message);
        }
    }

    /**
     * Copie les sous-objets après la copie des champs (copyDataFromEntity).
     */
    protected void _copyPointersFromEntity(BEntity entity) throws Exception {
    }

    /**
     * Lets _writePrimaryKey and other subclass hooks know which operation is running. During
     * getId, setId and getPrimaryKeyFields it reads ACTION_ID.
     */
    public int _getAction() {
        return action;
    }

    /**
     * Table qualifiée pour une colonne de clé dans une jointure: "<collection><table>.".
     */
    protected final String _getBaseTable() {
        // Example: schema APP, prefix XY and table CLIENT give "APP.XYCLIENT.".
        return _getCollection() + _getTableName() + ".";
    }

    /**
     * Schéma suivi de "." et du préfixe de table, chaque partie omise si vide (comme BManager).
     */
    protected final String _getCollection() {
        StringBuffer buffer = new StringBuffer();
        String schema = Jade.getInstance().getDefaultJdbcSchema();
        // Example: schema APP and prefix XY give "APP.XY", a blank schema gives "XY", and both
        // blank give "", so table names are used unqualified.
        if (!JadeStringUtil.isBlank(schema)) {
            buffer.append(schema);
            buffer.append(".");
        }
        String prefix = Jade.getInstance().getDefaultJdbcTablePrefix();
        if (!JadeStringUtil.isBlank(prefix)) {
            buffer.append(prefix);
        }
        return buffer.toString();
    }

    /**
     * Valeurs de la clé écrites pour l'action courante, jointes par '$'.
     */
    public String _getContextualId() throws Exception {
        // Unlike getId it uses the current action, so during an operation the subclass may write
        // different key columns.
        return _joinValues(_keys(action), '$', false);
    }

    /**
     * Colonnes lues; null lit toutes les colonnes.
     */
    protected String _getFields(BStatement statement) {
        // A non-blank result replaces * in the SELECT built by retrieve.
        return null;
    }

    protected String _getFrom(BStatement statement) {
        // Overridable, for example to add joins. retrieve appends its WHERE condition directly
        // after this text.
        return _getCollection() + _getTableName();
    }

    protected abstract String _getTableName();

    /**
     * Retourne <code>current</code> s'il contient déjà un identifiant, sinon la valeur suivante du compteur de même
     * nom que la table (table FWINCP).
     */
    protected final String _incCounter(BTransaction transaction, String current) throws Exception {
        return _incCounter(transaction, current, _getTableName());
    }

    /**
     * Retourne <code>current</code> s'il contient déjà un identifiant, sinon la valeur suivante du compteur
     * <code>counterName</code> (table FWINCP), prise dans la transaction donnée.
     */
    protected final String _incCounter(BTransaction transaction, String current, String counterName) throws Exception {
        // Any value isIntegerEmpty does not treat as empty is returned unchanged, so calling this
        // on an entity that already has an id consumes no counter value.
        if (!JadeStringUtil.isIntegerEmpty(current)) {
            return current;
        }
        FWIncrementation increment = new FWIncrementation();
        increment.setSession(getSession());
        increment.setIdIncrement(counterName);
        // The counter is read in the transaction passed in rather than in a new one.
        increment.execute(transaction);
        return increment.getValeurIncrement();
    }

    /**
     * Ligne courante du statement vers l'entité (sans les points d'entrée avant/après).
     */
    private void _read(BStatement statement) throws Exception {
        _readProperties(statement);
        // The spy column is read from the same current row after the subclass columns. A blank
        // value leaves spy null, which later turns off the comparison in _checkSpy.
        String spyData = statement.dbReadString(BSpy.FIELDNAME);
        spy = JadeStringUtil.isBlank(spyData) ? null : new BSpy(spyData);
        // The entity is marked as existing before the join hook runs, so a later save on it issues
        // an UPDATE.
        isNew = false;
        _afterRetrieveWithResultSet(statement);
    }

    protected abstract void _readProperties(BStatement statement) throws Exception;

    /**
     * Recrée les sous-objets avant _copyPointersFromEntity.
     */
    protected void _resetPointers() {
    }

    /**
     * Errors go to the statement's transaction. _add and _update stop when these checks or the
     * services leave any.
     */
    protected abstract void _validate(BStatement statement) throws Exception;

    /**
     * Écrit la clé de remplacement <code>alternateKey</code> à la place de la clé primaire.
     */
    protected void _writeAlternateKey(BStatement statement, int alternateKey) throws Exception {
        // The default ignores the alternate key and writes the primary key. Subclasses that use
        // alternate keys override it.
        _writePrimaryKey(statement);
    }

    /**
     * Écrit toutes les colonnes de la clé avec writeKey (utilisable par getSqlPrimaryKey).
     */
    protected final void _writeAllPrimaryKey(BStatement statement) throws Exception {
        // This is the choice retrieve makes. _add, _update and _delete call _writePrimaryKey
        // directly, so alternate keys affect only reads.
        if (getAlternateKey() != 0) {
            _writeAlternateKey(statement, getAlternateKey());
        } else {
            _writePrimaryKey(statement);
        }
    }

    protected abstract void _writePrimaryKey(BStatement statement) throws Exception;

    protected abstract void _writeProperties(BStatement statement) throws Exception;

    /**
     * Met les champs obligatoires vides en erreur.
     */
    protected final void _propertyMandatory(BTransaction transaction, String value, String message) {
        // Only blankness is checked; a value made of spaces counts as missing.
        if (JadeStringUtil.isBlank(value)) {
            _addError(transaction, message);
        }
    }

    private void _add(BTransaction transaction) throws Exception {
        // A missing right adds an error and returns without throwing, so callers learn of it only
        // through the transaction or session errors.
        if (!hasRightAdd()) {
            _addError(transaction, "Vous n'avez pas le droit d'ajouter ce type d'objet");
            return;
        }
        // Fetched once and reused for the before, validate and after calls. It is null when there
        // are no services or the lookup fails.
        List services = _getExternalServices();
        _callServices(services, "beforeAdd", transaction);
        if (callMethodBefore) {
            _beforeAdd(transaction);
        }
        BStatement statement = new BStatement(transaction);
        try {
            // Validation comes before _writeProperties. A failed validation returns inside the
            // try, so the finally still closes the statement and the after hooks are skipped.
            if (!_validate(statement, services)) {
                return;
            }
            _writeProperties(statement);
            // _writeProperties may add errors of its own, so they are checked again before any SQL
            // is built.
            if (_stop(transaction)) {
                return;
            }
            // The new spy is built before the SQL but stored in spy only after the INSERT runs, so
            // a failing insert leaves the entity's spy unchanged.
            BSpy newSpy = new BSpy(getSession());
            StringBuffer columns = new StringBuffer();
            StringBuffer values = new StringBuffer();
            // Each field is a name and an already formatted SQL value. Example: fields {NAME,'A'}
            // and {AGE,3} give columns "NAME,AGE" and values "'A',3".
            for (String[] field : statement.getFields()) {
                columns.append(columns.length() > 0 ? "," : "").append(field[0]);
                values.append(values.length() > 0 ? "," : "").append(field[1]);
            }
            // With spy disabled the PSPY column is left out of the INSERT, yet spy is still set to
            // newSpy below.
            if (!transaction.isSpyDisabled()) {
                columns.append(columns.length() > 0 ? "," : "").append(BSpy.FIELDNAME);
                values.append(values.length() > 0 ? "," : "").append(_dbWriteSpy(transaction, newSpy));
            }
            statement.createStatement();
            statement.execute("INSERT INTO " + _getCollection() + _getTableName() + " (" + columns + ") VALUES ("
                    + values + ")");
            // From here the entity counts as stored, so the next save updates it.
            isNew = false;
            spy = newSpy;
        } finally {
            statement.closeStatement();
        }
        if (callMethodAfter) {
            _afterAdd(transaction);
        }
        _callServices(services, "afterAdd", transaction);
    }

    /**
     * Each service is called by reflection on a public method named after the hook that takes one
     * BEntity. A missing or throwing method becomes an error on the transaction instead of an
     * exception, and the remaining services still run.
     */
    private void _callServices(List services, String hook, BTransaction transaction) {
        if (services == null) {
            return;
        }
        for (Iterator iter = services.iterator(); iter.hasNext();) {
            BIEntityExternalService service = (BIEntityExternalService) iter.next();
            try {
                // getMethod matches the parameter type exactly, so a service method declared with
                // a subclass of BEntity is not found.
                service.getClass().getMethod(hook, BEntity.class).invoke(service, this);
            } catch (java.lang.reflect.InvocationTargetException e) {
                // InvocationTargetException is unwrapped so the error text shows the service's own
                // exception.
                _addError(transaction, "External service " + service.getClass().getName() + "." + hook + ": "
                        + e.getTargetException());
            } catch (Exception e) {
                _addError(transaction, "External service " + service.getClass().getName() + "." + hook + ": " + e);
            }
        }
    }

    /**
     * Refuse la modification si la ligne a changé (ou a disparu) depuis qu'elle a été lue.
     */
    private void _checkSpy(BStatement statement) throws Exception {
        // With spy disabled nothing is checked, so concurrent changes go undetected.
        if (statement.getTransaction().isSpyDisabled()) {
            return;
        }
        statement.createStatement();
        // Selects only PSPY for the key already written into the statement, so callers must write
        // the key first.
        java.sql.ResultSet rs = statement.executeQuery("SELECT " + BSpy.FIELDNAME + " FROM " + _getCollection()
                + _getTableName() + " WHERE " + statement.getSqlPrimaryKey());
        // A vanished row fails with BExceptionSpy, which propagates out of the operation as an
        // exception rather than as a transaction error.
        if (!rs.next()) {
            throw new BExceptionSpy("L'enregistrement n'existe plus dans la base de données (" + toString() + ")");
        }
        String dbSpy = rs.getString(1);
        // Compared through getFullData after trimming the stored value. If either side is null,
        // nothing is compared and the change goes through.
        if ((spy != null) && (dbSpy != null) && !new BSpy(dbSpy.trim()).getFullData().equals(spy.getFullData())) {
            throw new BExceptionSpy(new BSpy(dbSpy.trim()), spy);
        }
    }

    private void _delete(BTransaction transaction) throws Exception {
        if (!hasRightDelete()) {
            _addError(transaction, "Vous n'avez pas le droit de supprimer ce type d'objet");
            return;
        }
        List services = _getExternalServices();
        _callServices(services, "beforeDelete", transaction);
        if (callMethodBefore) {
            _beforeDelete(transaction);
        }
        // Delete has no validation step. Errors from the services or _beforeDelete stop it here,
        // before any SQL.
        if (_stop(transaction)) {
            return;
        }
        BStatement statement = new BStatement(transaction);
        try {
            // The key, the spy check and the DELETE share one statement, so all three use the same
            // WHERE condition.
            _writePrimaryKey(statement);
            _checkSpy(statement);
            statement.createStatement();
            statement.execute("DELETE FROM " + _getCollection() + _getTableName() + " WHERE "
                    + statement.getSqlPrimaryKey());
        } finally {
            statement.closeStatement();
        }
        // Evicts the entity after the DELETE so a later cached retrieve does not return the
        // removed row. Failures are logged, not thrown.
        _removeFromCache();
        // The entity is new again, so save inserts the row anew.
        isNew = true;
        if (callMethodAfter) {
            _afterDelete(transaction);
        }
        _callServices(services, "afterDelete", transaction);
    }

    private List _getExternalServices() {
        try {
            // Any failure, including having no current system, yields null, which _callServices
            // treats as having no services.
            return BrisarenServer.getCurrentSystem().getExternalServices(getClass().getName());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Each key is {column, value}, and names picks the column. Example: keys {ID,12} and {LANG,FR}
     * give "12$FR" for values with '$', or "ID,LANG" for names with ','.
     */
    private static String _joinValues(List<String[]> keys, char separator, boolean names) {
        StringBuffer buffer = new StringBuffer();
        for (String[] key : keys) {
            if (buffer.length() > 0) {
                buffer.append(separator);
            }
            buffer.append(names ? key[0] : key[1]);
        }
        return buffer.toString();
    }

    /**
     * Clés écrites pour l'action donnée, valeurs sans séparateur de chaîne.
     */
    private List<String[]> _keys(int forAction) throws Exception {
        // A throwaway transaction that adds no errors and does not wrap values in string
        // separators, so the key values come out raw. It is not opened here and serves only to
        // collect the key.
        BTransaction transaction = new BTransaction(getSession(), false);
        transaction.setUseStringSeparator(false);
        transaction.setAddErrors(false);
        BStatement statement = new BStatement(transaction);
        // action is switched so _writePrimaryKey writes the key for forAction. It is restored in
        // finally even if the write throws.
        int oldAction = action;
        action = forAction;
        try {
            _writePrimaryKey(statement);
        } finally {
            action = oldAction;
        }
        return statement.getKeys();
    }

    private void _removeFromCache() {
        try {
            getSession().getApplication()._getCache().removeEntity(this);
        } catch (Exception e) {
            JadeCodingUtil.catchException(this, "_removeFromCache", e);
        }
    }

    private void _retrieve(BTransaction transaction, boolean shouldAddErrors) throws Exception {
        if (!hasRightRead()) {
            _addError(transaction, "Vous n'avez pas le droit de charger ce type d'objet");
            return;
        }
        // The caller's flag is replaced only for this retrieve and restored in finally, so the
        // transaction keeps its own setting afterwards.
        boolean oldShouldAddErrors = transaction.shouldAddErrors();
        transaction.setAddErrors(shouldAddErrors);
        try {
            List services = _getExternalServices();
            _callServices(services, "beforeRetrieve", transaction);
            if (callMethodBefore) {
                _beforeRetrieve(transaction);
            }
            BStatement statement = new BStatement(transaction);
            try {
                // Delegates to the public retrieve so that subclasses overriding it still get the
                // hooks, the services and the statement closing around it.
                retrieve(transaction, statement, shouldAddErrors);
            } finally {
                statement.closeStatement();
            }
            if (callMethodAfter) {
                _afterRetrieve(transaction);
            }
            _callServices(services, "afterRetrieve", transaction);
        } finally {
            transaction.setAddErrors(oldShouldAddErrors);
        }
    }

    /**
     * Exécute une opération dans une transaction choisie comme le fait BManager: celle de l'appelant, celle du thread
     * courant de la session, ou une transaction ouverte ici et fermée à la fin (commit, ou rollback en cas
     * d'erreur).
     */
    private void _run(BITransaction transaction, int newAction, boolean shouldAddErrors) throws Exception {
        // An entity without a session borrows the one of a BTransaction. Any other transaction
        // type, or none, is an error.
        if (getSession() == null) {
            if ((transaction != null) && BTransaction.class.isAssignableFrom(transaction.getClass())) {
                setSession(((BTransaction) transaction).getSession());
            } else {
                throw new Exception("Tentative d'utilisation d'un objet attach\u00E9 \u00E0 aucune session utilisateur");
            }
        }
        // With no transaction the session's thread transaction is used. _execute opens and closes
        // it itself if it has no connection.
        if (transaction == null) {
            _execute(getSession().getCurrentThreadTransaction(), newAction, shouldAddErrors);
        } else if (BTransaction.class.isAssignableFrom(transaction.getClass())) {
            // For a transaction of another application, unless external transactions are used, a
            // new transaction in this session is linked to it for the call and unlinked in
            // finally.
            if (!getSession().getApplication()._usesExternalTransactions()
                    && !getSession().getApplicationId().equalsIgnoreCase(transaction.getISession().getApplicationId())) {
                BTransaction btransaction = new BTransaction(getSession());
                btransaction.linkToTransaction((BTransaction) transaction);
                try {
                    _execute(btransaction, newAction, shouldAddErrors);
                } finally {
                    btransaction.unLinkTransaction();
                }
            } else {
                BTransaction btransaction = (BTransaction) transaction;
                // For the same application, external transactions attach the caller's transaction
                // to this session. Otherwise the entity switches to the transaction's session.
                if (getSession().getApplication()._usesExternalTransactions()) {
                    getSession().attachTransaction(btransaction);
                } else {
                    setSession(btransaction.getSession());
                }
                _execute(btransaction, newAction, shouldAddErrors);
            }
        } else if (transaction.isOpened()) {
            BTransaction btransaction = BRemoteTransactions.allocateLocalTransaction(transaction);
            _execute(btransaction, newAction, shouldAddErrors);
            if (btransaction.hasErrors()) {
                transaction.addErrors(btransaction.getErrors().toString());
            }
            if (btransaction.hasWarnings()) {
                transaction.addWarnings(btransaction.getWarnings().toString());
            }
        } else {
            // For a closed transaction of another type, a local one is opened here and committed
            // unless marked rollback-only. Its errors and warnings are copied back in finally,
            // even when _execute throws, before it is closed.
            BTransaction btransaction = new BTransaction(getSession());
            try {
                btransaction.openTransaction();
                _execute(btransaction, newAction, shouldAddErrors);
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
    }

    private void _execute(BTransaction transaction, int newAction, boolean shouldAddErrors) throws Exception {
        boolean createTransaction = false;
        int oldAction = action;
        try {
            if (transaction == null) {
                // A null thread transaction is replaced by a new one in the session.
                transaction = new BTransaction(getSession());
            }
            // A transaction without a connection is opened here and owned by this call:
            // createTransaction makes the finally block commit or roll it back and then close it.
            if (transaction.getConnection() == null) {
                createTransaction = true;
                transaction.openTransaction();
            }
            // Clears the entity's error state first so _stop does not halt this operation on a
            // previous operation's error.
            setNoError();
            action = newAction;
            // The entity is registered with BEntityThreadTracker for the duration of the operation
            // and released in finally.
            BEntityThreadTracker.useEntity(this);
            switch (newAction) {
                case ACTION_ADD:
                    _add(transaction);
                    break;
                case ACTION_UPDATE:
                    _update(transaction);
                    break;
                case ACTION_DELETE:
                    _delete(transaction);
                    break;
                // ACTION_RETRIEVE and any unknown value read the row.
                default:
                    _retrieve(transaction, shouldAddErrors);
                    break;
            }
        } catch (Exception e) {
            // Only a transaction opened here is marked rollback-only. A caller's transaction is
            // left for the caller to decide.
            if (createTransaction) {
                transaction.setRollbackOnly();
            }
            throw e;
        } finally {
            // Restored so that key writes after the operation see the action that was current
            // before it.
            action = oldAction;
            BEntityThreadTracker.releaseEntity(this);
            if (createTransaction) {
                try {
                    if (transaction.isRollbackOnly()) {
                        transaction.rollback();
                    } else {
                        transaction.commit();
                    }
                } finally {
                    transaction.closeTransaction();
                }
            }
            // Runs last, after commit or rollback, so the message reflects the final errors and
            // warnings.
            _setViewBeanMessage(transaction);
        }
    }

    private void _setViewBeanMessage(BTransaction transaction) {
        try {
            // Does nothing unless the application uses view beans, or if asking that throws.
            if (!getSession().getApplication()._usesViewBean()) {
                return;
            }
        } catch (Exception e) {
            return;
        }
        // Priority runs from transaction errors, then session errors, then transaction warnings,
        // then session warnings, and otherwise OK with an empty message.
        StringBuffer errors = _getErrorBuffer(transaction);
        if (errors.length() > 0) {
            setMsgType("ERROR");
            setMessage(errors.toString());
        } else if ((transaction != null) && transaction.getWarnings().length() > 0) {
            setMsgType("WARNING");
            setMessage(transaction.getWarnings().toString());
        } else if (getSession().getWarningBuffer().length() > 0) {
            setMsgType("WARNING");
            setMessage(getSession().getWarningBuffer().toString());
        } else {
            setMsgType("OK");
            setMessage("");
        }
    }

    private StringBuffer _getErrorBuffer(BTransaction transaction) {
        // Falls back to the session's buffer when the transaction has no errors, so an error
        // recorded only on the session still yields ERROR.
        if ((transaction != null) && (transaction.getErrors().length() > 0)) {
            return transaction.getErrors();
        }
        return getSession().getErrorBuffer();
    }

    /**
     * Vrai si l'opération doit s'arrêter sur les erreurs déjà relevées.
     */
    private boolean _stop(BTransaction transaction) {
        // Checks both the transaction's errors and the entity's own error state.
        return transaction.hasErrors() || isOnError();
    }

    private void _update(BTransaction transaction) throws Exception {
        if (!hasRightUpdate()) {
            _addError(transaction, "Vous n'avez pas le droit de modifier ce type d'objet");
            return;
        }
        List services = _getExternalServices();
        _callServices(services, "beforeUpdate", transaction);
        if (callMethodBefore) {
            _beforeUpdate(transaction);
        }
        BStatement statement = new BStatement(transaction);
        try {
            if (!_validate(statement, services)) {
                return;
            }
            // Order matters: the key is written and the spy checked before the columns, so a stale
            // entity throws BExceptionSpy before any column is written.
            _writePrimaryKey(statement);
            _checkSpy(statement);
            _writeProperties(statement);
            if (_stop(transaction)) {
                return;
            }
            BSpy newSpy = new BSpy(getSession());
            StringBuffer set = new StringBuffer();
            for (String[] field : statement.getFields()) {
                // Example: fields {NAME,'A'} and {AGE,3} give "NAME='A',AGE=3".
                set.append(set.length() > 0 ? "," : "").append(field[0]).append('=').append(field[1]);
            }
            if (!transaction.isSpyDisabled()) {
                set.append(set.length() > 0 ? "," : "").append(BSpy.FIELDNAME).append('=')
                        .append(_dbWriteSpy(transaction, newSpy));
            }
            statement.createStatement();
            statement.execute("UPDATE " + _getCollection() + _getTableName() + " SET " + set + " WHERE "
                    + statement.getSqlPrimaryKey());
            // spy is replaced only when PSPY was written. With spy disabled the old value stays.
            if (!transaction.isSpyDisabled()) {
                spy = newSpy;
            }
        } finally {
            statement.closeStatement();
        }
        // Evicted after the UPDATE so the cache does not serve the old values.
        _removeFromCache();
        if (callMethodAfter) {
            _afterUpdate(transaction);
        }
        _callServices(services, "afterUpdate", transaction);
    }

    private boolean _validate(BStatement statement, List services) throws Exception {
        // Subclass checks run before the services' validate, and both report into the statement's
        // transaction. The result is true when no error has been recorded so far.
        _validate(statement);
        _callServices(services, "validate", statement.getTransaction());
        return !_stop(statement.getTransaction());
    }

    /**
     * A null transaction lets _run use the session's thread transaction.
     */
    public final void add() throws Exception {
        add(null);
    }

    public final void add(BITransaction transaction) throws Exception {
        _run(transaction, ACTION_ADD, true);
    }

    /**
     * Copie l'état persistant (champs, nouveauté, spy) d'une autre entité de la même classe, puis ses sous-objets
     * (_resetPointers et _copyPointersFromEntity).
     */
    public final void copyDataFromEntity(BEntity entity) throws Exception {
        // Copying from null or from itself does nothing.
        if ((entity == null) || (entity == this)) {
            return;
        }
        // Walks from the source's class up to just below BEntity, copying only classes this
        // instance also extends. Between sibling subclasses, only their common ancestors' fields
        // are copied.
        for (Class c = entity.getClass(); (c != null) && BEntity.class.isAssignableFrom(c) && (c != BEntity.class);
                c = c.getSuperclass()) {
            if (!c.isInstance(this)) {
                continue;
            }
            for (Field field : c.getDeclaredFields()) {
                // Les sous-entités et sous-managers restent propres à chaque instance (_copyPointersFromEntity).
                if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && !BAccessBean.class.isAssignableFrom(field.getType())) {
                    // Needed to read and write private fields of the subclasses.
                    field.setAccessible(true);
                    field.set(this, field.get(entity));
                }
            }
        }
        // BEntity's own private state is copied by hand because the loop stops before BEntity.
        // action, the messages, the hook flags and the statistics fields are not copied.
        isNew = entity.isNew;
        spy = entity.spy;
        alternateKey = entity.alternateKey;
        // Sub-objects are recreated first, then filled from the source by the subclass.
        _resetPointers();
        _copyPointersFromEntity(entity);
    }

    public final void copyDataToEntity(BEntity entity) throws Exception {
        entity.copyDataFromEntity(this);
    }

    public final void delete() throws Exception {
        delete(null);
    }

    public final void delete(BITransaction transaction) throws Exception {
        _run(transaction, ACTION_DELETE, true);
    }

    @Override
    protected void finalize() throws Throwable {
        // killed ensures each object is counted once even if finalize runs more than once, and the
        // per-class count is floored at 0.
        if (!killed) {
            String className = getClass().getName();
            synchronized (statTypes) {
                Integer nb = (Integer) statTypes.get(className);
                if (nb != null) {
                    statTypes.put(className, Math.max(0, nb.intValue() - 1));
                }
            }
            statNbKilled++;
            killed = true;
        }
        super.finalize();
    }

    /**
     * Valeur d'une propriété par son getter (getXxx ou isXxx).
     */
    public Object get(String propertyName) throws Exception {
        // Example: "name" tries getName() then isName(). An empty name throws from charAt, and a
        // missing getter throws NoSuchMethodException from the second lookup.
        String name = Character.toUpperCase(propertyName.charAt(0)) + propertyName.substring(1);
        try {
            return getClass().getMethod("get" + name).invoke(this);
        } catch (NoSuchMethodException e) {
            return getClass().getMethod("is" + name).invoke(this);
        }
    }

    public int getAlternateKey() {
        return alternateKey;
    }

    /**
     * Valeurs brutes de la clé, jointes par '$'.
     */
    @Override
    public String getId() {
        // Any exception while writing the key returns "", so toString does not fail because of the
        // key.
        try {
            return _joinValues(_keys(ACTION_ID), '$', false);
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public String getLastModifiedDate() {
        // These three getters return "" until a spy has been read or written.
        return spy != null ? spy.getDate() : "";
    }

    @Override
    public String getLastModifiedTime() {
        return spy != null ? spy.getTime() : "";
    }

    @Override
    public String getLastModifiedUser() {
        return spy != null ? spy.getUser() : "";
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public String getMsgType() {
        return msgType;
    }

    /**
     * Colonnes de la clé, séparées par des virgules.
     */
    public String getPrimaryKeyFields() {
        // Example: key columns ID and LANG give "ID,LANG". It returns null on failure, unlike
        // getId's empty string.
        try {
            return _joinValues(_keys(ACTION_ID), ',', true);
        } catch (Exception e) {
            return null;
        }
    }

    public BSpy getSpy() {
        return spy;
    }

    /**
     * Right codes passed to hasRight; delete checks "REMOVE".
     */
    public final boolean hasRightAdd() {
        return hasRight("ADD");
    }

    public final boolean hasRightDelete() {
        return hasRight("REMOVE");
    }

    public final boolean hasRightRead() {
        return hasRight("READ");
    }

    public final boolean hasRightUpdate() {
        return hasRight("UPDATE");
    }

    @Override
    public final boolean isNew() {
        return isNew;
    }

    /**
     * Crée l'entité décrite par un value object (classe, identifiant, propriétés); null si elle ne peut pas l'être.
     */
    public static BEntity newInstance(BrisarenValueObject valueObject) {
        try {
            // The class comes from the value object's implementation-class parameter and needs an
            // accessible no-argument constructor.
            BEntity entity = (BEntity) Class.forName(
                    valueObject.getParameter(BrisarenValueObject.PARAMETER_IMPLEMENTATION_CLASS_NAME)).newInstance();
            // The id is applied first through setId, so properties set next can override key
            // fields.
            if (!JadeStringUtil.isBlank(valueObject.getId())) {
                entity.setId(valueObject.getId());
            }
            for (Iterator iter = valueObject.getProperties().entrySet().iterator(); iter.hasNext();) {
                Map.Entry entry = (Map.Entry) iter.next();
                String name = (String) entry.getKey();
                // Null values and empty names are skipped.
                if ((entry.getValue() == null) || (name.length() == 0)) {
                    continue;
                }
                String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
                // Takes the first public one-argument setter whose parameter type accepts the
                // value. A primitive parameter never matches, since isInstance is false for
                // primitive types, and a property with no matching setter is ignored.
                for (Method method : entity.getClass().getMethods()) {
                    if (method.getName().equals(setter) && (method.getParameterTypes().length == 1)
                            && method.getParameterTypes()[0].isInstance(entry.getValue())) {
                        try {
                            method.invoke(entity, entry.getValue());
                        } catch (Exception e) {
                            JadeCodingUtil.catchException(entity, "newInstance", e);
                        }
                        break;
                    }
                }
            }
            // Set last so neither setId nor the setters decide the result.
            entity.isNew = valueObject.isNew();
            return entity;
        } catch (Exception e) {
            JadeLogger.warn(BEntity.class, "Unable to create entity from value object: " + e);
            return null;
        }
    }

    /**
     * Remplit l'entité depuis la ligne courante du statement (lue par un manager).
     */
    public final void read(BStatement statement) throws Exception {
        // Used by managers for each row. It runs the hooks but not the rights check, the services
        // or the transaction handling of _run.
        if (callMethodBefore) {
            _beforeRetrieve(statement.getTransaction());
        }
        _read(statement);
        if (callMethodAfter) {
            _afterRetrieve(statement.getTransaction());
        }
    }

    public final void retrieve() throws Exception {
        retrieve((BITransaction) null);
    }

    public final void retrieve(BITransaction transaction) throws Exception {
        _run(transaction, ACTION_RETRIEVE, true);
    }

    public final void retrieve(boolean shouldAddErrors) throws Exception {
        _run((BITransaction) null, ACTION_RETRIEVE, shouldAddErrors);
    }

    /**
     * Lecture de la ligne par sa clé (ou sa clé de remplacement), dans le cache si la classe y est, sinon en base.
     * Sans ligne, l'entité reste nouvelle.
     */
    public void retrieve(BTransaction transaction, BStatement statement, boolean shouldAddErrors) throws Exception {
        BCache cache = getSession().getApplication()._getCache();
        // The cache is used only for the primary key; an alternate key always goes to the
        // database.
        boolean cached = (cache != null) && (getAlternateKey() == 0) && cache.getContainerEntity().inClasses(this);
        // A cache hit fills this entity and returns without touching the statement.
        if (cached && cache.copyEntity(getSession(), this)) {
            return;
        }
        _writeAllPrimaryKey(statement);
        String fields = _getFields(statement);
        StringBuffer sql = new StringBuffer("SELECT ");
        // Example: with _getFields null and table APP.XYCLIENT the query starts "SELECT * FROM
        // APP.XYCLIENT WHERE " followed by the key condition.
        sql.append(JadeStringUtil.isBlank(fields) ? "*" : fields);
        sql.append(" FROM ").append(_getFrom(statement));
        sql.append(" WHERE ").append(statement.getSqlPrimaryKey());
        statement.createStatement();
        // Only the first matching row is read, and fillResultBuffer runs before _read.
        if (statement.executeQuery(sql.toString()).next()) {
            statement.fillResultBuffer();
            _read(statement);
            if (cached) {
                // Only rows actually read from the database are stored in the cache.
                cache.storeEntity(this);
            }
        } else {
            // With no row the entity becomes new and no error is added here, so callers test
            // isNew.
            isNew = true;
        }
    }

    public final void save() throws Exception {
        save(null);
    }

    /**
     * Ajoute l'entité si elle est nouvelle, sinon la met à jour.
     */
    public final void save(BITransaction transaction) throws Exception {
        // Relies on isNew, so an entity whose row was deleted elsewhere but is still marked as
        // stored goes to update, where _checkSpy throws.
        if (isNew()) {
            add(transaction);
        } else {
            update(transaction);
        }
    }

    /**
     * _execute overwrites this during each operation and restores it afterwards.
     */
    public void setAction(int action) {
        this.action = action;
    }

    public void setAlternateKey(int alternateKey) {
        this.alternateKey = alternateKey;
    }

    /**
     * Remplit la clé depuis des valeurs brutes jointes par '$' (voir getId).
     */
    @Override
    public void setId(String id) {
        try {
            List<String[]> keys = _keys(ACTION_ID);
            // split with -1 keeps trailing empty parts, and a null id is treated as "". Example:
            // "12$FR" with key columns T.ID and T.LANG gives ID=12 and LANG=FR. Surplus values on
            // either side are ignored.
            String[] values = (id == null ? "" : id).split("\\$", -1);
            BResultBuffer buffer = new BResultBuffer();
            for (int i = 0; (i < keys.size()) && (i < values.length); i++) {
                String column = keys.get(i)[0];
                // Column names are stripped of everything up to their last dot before going into
                // the buffer.
                buffer.add(new JAKeyValuePair(column.substring(column.lastIndexOf('.') + 1), values[i]));
            }
            // A statement with no transaction only carries the buffer, so _readProperties reads
            // the id values as if from a row.
            BStatement statement = new BStatement(null);
            statement.setResultBuffer(buffer);
            _readProperties(statement);
        } catch (Exception e) {
            // Failures are logged, never thrown, so a bad id leaves the key partly or wholly
            // unset.
            JadeCodingUtil.catchException(this, "setId", e);
        }
    }

    public void setLoadedFromManager(boolean loadedFromManager) {
        this.loadedFromManager = loadedFromManager;
    }

    @Override
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Limite toValueObject aux getters nommés (par exemple "getLibelle").
     */
    public void setMethodsToLoad(String[] methodsToLoad) {
        this.methodsToLoad = methodsToLoad;
    }

    @Override
    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    @Override
    public String toString() {
        // Goes through getId, so a key that cannot be written shows as empty parentheses.
        return getClass().getName() + "(" + getId() + ")";
    }

    /**
     * Value object de l'entité: classe, identifiant, nouveauté et valeurs des getters publics (getXxx) de type simple.
     */
    public BrisarenValueObject toValueObject() {
        BrisarenValueObject valueObject = new BrisarenValueObject(getClass().getName());
        valueObject.setId(getId());
        valueObject.setParameter(BrisarenValueObject.PARAMETER_NEW, Boolean.toString(isNew()));
        List loadOnly = methodsToLoad == null ? null : java.util.Arrays.asList(methodsToLoad);
        for (Method method : getClass().getMethods()) {
            String name = method.getName();
            Class type = method.getReturnType();
            // Skips non-getters, getters with parameters and those declared by Object or
            // BAccessBean. getId and getPrimaryKeyFields are skipped too, since the id already
            // carries them. When methodsToLoad is set, only the getters it names remain.
            if (!name.startsWith("get") || (name.length() == 3) || (method.getParameterTypes().length != 0)
                    || (method.getDeclaringClass() == Object.class)
                    || (method.getDeclaringClass() == BAccessBean.class) || name.equals("getId")
                    || name.equals("getPrimaryKeyFields") || ((loadOnly != null) && !loadOnly.contains(name))) {
                continue;
            }
            // Only primitive, String, Number and Boolean results are exported. void is excluded
            // explicitly because void.class counts as primitive.
            if (!(type.isPrimitive() || (type == String.class) || Number.class.isAssignableFrom(type)
                    || (type == Boolean.class)) || (type == void.class)) {
                continue;
            }
            try {
                // Example: getLibelle becomes property "libelle".
                String property = Character.toLowerCase(name.charAt(3)) + name.substring(4);
                valueObject.setProperty(property, method.invoke(this));
            } catch (Exception e) {
                // A throwing getter is logged and its property left out, and the export continues.
                JadeCodingUtil.catchException(this, "toValueObject", e);
            }
        }
        return valueObject;
    }

    public final void update() throws Exception {
        update(null);
    }

    public final void update(BITransaction transaction) throws Exception {
        _run(transaction, ACTION_UPDATE, true);
    }

    /**
     * Applies to every later operation and read until changed again.
     */
    public final void wantCallMethodAfter(boolean callMethodAfter) {
        this.callMethodAfter = callMethodAfter;
    }

    public final void wantCallMethodBefore(boolean callMethodBefore) {
        this.callMethodBefore = callMethodBefore;
    }
}
