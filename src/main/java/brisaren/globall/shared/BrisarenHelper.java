/*
 * Wraps a value object and a session so entity code can run named server-side operations on that
 * value object. Every remote call goes through one of the underscore helpers, which bracket the
 * session call with profiler start and stop for the method name. setISession must be called before
 * any of them, because the session starts null. _invoke is the only remote path that replaces the
 * held value object, taking the one the session returns; add, delete, retrieve and update all use
 * it and discard its boolean result.
 */
package brisaren.globall.shared;

import brisaren.globall.api.BIEntity;
import brisaren.globall.api.BISession;
import brisaren.globall.api.BITransaction;
import brisaren.jade.jdbc.JadeJdbcProfiler;

import java.io.Serializable;
import java.rmi.RemoteException;

public class BrisarenHelper implements Serializable, BIEntity {

    private static final long serialVersionUID = 1L;
    private BISession session = null;
    private BrisarenValueObject vo = null;

    /**
     * A null argument is replaced by a fresh value object with no implementation class name,
     * marked as new.
     */
    public BrisarenHelper(BrisarenValueObject vo) {
        super();

        if (vo != null) {
            this.vo = vo;
        } else {
            this.vo = new BrisarenValueObject((String) null);
        }
    }

    public BrisarenHelper(String implementationClassName) {
        super();
        this.vo = new BrisarenValueObject(implementationClassName);
    }

    /**
     * The stop call sits in finally so profiling is closed even when the session call throws; the
     * other helpers follow the same pattern.
     */
    protected final boolean _ask(String method) throws Exception {
        JadeJdbcProfiler.startCollect(this, method);
        try {
            return session.ask(_getValueObject(), method, new Object[0]);
        } finally {
            JadeJdbcProfiler.stopCollect(this, method);
        }
    }

    protected final void _execute(String method, Object[] parameters) throws Exception, RemoteException {
        JadeJdbcProfiler.startCollect(this, method);
        try {
            session.execute(_getValueObject(), method, parameters);
        } finally {
            JadeJdbcProfiler.stopCollect(this, method);
        }
    }

    protected final Object[] _getArray(String method, Object[] parameters) throws Exception, RemoteException {
        JadeJdbcProfiler.startCollect(this, method);
        try {
            return session.getArray(_getValueObject(), method, parameters);
        } finally {
            JadeJdbcProfiler.stopCollect(this, method);
        }
    }

    protected final Object _getObject(String method, Object[] parameters) throws Exception, RemoteException {
        JadeJdbcProfiler.startCollect(this, method);
        try {
            return session.getObject(_getValueObject(), method, parameters);
        } finally {
            JadeJdbcProfiler.stopCollect(this, method);
        }
    }

    protected final BrisarenValueObject _getValueObject() {
        return vo;
    }

    protected final boolean _invoke(String method) throws Exception {
        return _invoke(method, new Object[0]);
    }

    /**
     * A null transaction sends no arguments; otherwise the transaction is the single argument, so
     * update(tx) sends a one-element array holding tx.
     */
    protected final boolean _invoke(String method, BITransaction transaction) throws Exception {
        if (transaction == null) {
            return _invoke(method, new Object[0]);
        } else {
            return _invoke(method, new Object[] { transaction });
        }
    }

    protected final boolean _invoke(String method, Object[] parameters) throws Exception {
        JadeJdbcProfiler.startCollect(this, method);
        try {
            BrisarenValueObject vo = session.invoke(_getValueObject(), method, parameters);

            // A null result leaves the current value object in place and reports false.
            if (vo == null) {
                return false;
            }

            // From here on the helper works on the object the session returned, not the one it
            // sent.
            this.vo = vo;
            return true;
        } finally {
            JadeJdbcProfiler.stopCollect(this, method);
        }
    }

    public void add(BITransaction transaction) throws Exception {
        _invoke("add", transaction);
    }

    public void delete(BITransaction transaction) throws Exception {
        _invoke("delete", transaction);
    }

    public final String getId() {
        return _getValueObject().getId();
    }

    public final BISession getISession() {
        return session;
    }

    /**
     * Returns null when setVO has cleared the value object.
     */
    public final String getLastModifiedDate() {
        if (_getValueObject() == null) {
            return null;
        }

        return _getValueObject().getLastModifiedDate();
    }

    public final String getLastModifiedTime() {
        if (_getValueObject() == null) {
            return null;
        }

        return _getValueObject().getLastModifiedTime();
    }

    public final String getLastModifiedUser() {
        if (_getValueObject() == null) {
            return null;
        }

        return _getValueObject().getLastModifiedUser();
    }

    /**
     * Each rights check asks the session a yes or no question named after the method, with no
     * arguments.
     */
    public final boolean hasRightAdd() throws Exception {
        return _ask("hasRightAdd");
    }

    public final boolean hasRightDelete() throws Exception {
        return _ask("hasRightDelete");
    }

    public final boolean hasRightRead() throws Exception {
        return _ask("hasRightRead");
    }

    public final boolean hasRightUpdate() throws Exception {
        return _ask("hasRightUpdate");
    }

    public final boolean isNew() {
        return _getValueObject().isNew();
    }

    public void retrieve(BITransaction transaction) throws Exception {
        _invoke("retrieve", transaction);
    }

    public final void setId(String id) {
        _getValueObject().setId(id);
    }

    public final void setISession(BISession session) {
        this.session = session;
    }

    /**
     * Stored as a property, not a parameter, under the methods-to-load key, holding the array as
     * given.
     */
    public final void setMethodsToLoad(String[] methodsName) {
        _getValueObject().setProperty(BrisarenValueObject.PARAMETER_METHODS_TO_LOAD, methodsName);
    }

    public final void setVO(BrisarenValueObject vo) {
        this.vo = vo;
    }

    public void update(BITransaction transaction) throws Exception {
        _invoke("update", transaction);
    }

    public final BrisarenValueObject valueObject() {
        return _getValueObject();
    }

}
