/*
 * Base view bean for one process execution, backed by a SimpleExecutionProcess created in the
 * constructor. Its id and spy come from that object, while the key, ids, init flag and service
 * method name are plain request fields. Subclasses must supply retrieve and the properties for the
 * next run, and add and delete always fail.
 */
package ch.brisaren.jade.process.business.handler;

import ch.brisaren.jade.process.business.exceptions.JadeProcessException;
import ch.brisaren.jade.process.business.models.process.SimpleExecutionProcess;

import brisaren.globall.db.BSession;
import brisaren.globall.db.BSpy;
import brisaren.globall.vb.BJadePersistentObjectViewBean;

import java.util.HashMap;

public abstract class JadeProcessAbstractViewBean extends BJadePersistentObjectViewBean {

    /**
     * Held apart from the wrapped process; getId and setId neither read nor write this field.
     */
    private String idExecutionProcess = null;
    private String ids = null;
    private boolean init = false;
    private String keyProcess = null;
    private String serviceMethodName = null;

    private SimpleExecutionProcess simpleExecutionProcess = null;

    public JadeProcessAbstractViewBean() {
        super();

        // Created here so that getId and setId can delegate at once without a null check.
        simpleExecutionProcess = new SimpleExecutionProcess();
    }

    /**
     * Creating through this bean is not supported, and every call throws JadeProcessException.
     */
    @Override
    public void add() throws Exception {
        throw new JadeProcessException("Not implemented");
    }

    @Override
    public void delete() throws Exception {
        throw new JadeProcessException("Not implemented");
    }

    public void executeEntiteOnError() {
        setKeyProcess(getKeyProcess());
    }

    @Override
    public String getId() {
        return simpleExecutionProcess.getId();
    }

    public String getIdExecutionProcess() {
        return idExecutionProcess;
    }

    public String getIds() {
        return ids;
    }

    public String getKeyProcess() {
        return keyProcess;
    }

    /***
     *
     * Les proprietes du processus a passer a la prochaine execution.
     *
     * @return HashMap<String, String>
     */
    public abstract HashMap<String, String> getProperties();

    public String getServiceMethodName() {
        return serviceMethodName;
    }

    public SimpleExecutionProcess getSimpleExecutionProcess() {
        return simpleExecutionProcess;
    }

    @Override
    public BSpy getSpy() {

        // A null or still-new process has no stored spy, so one is built from the current session;
        // otherwise the process's own spy is wrapped.
        if ((simpleExecutionProcess == null) || simpleExecutionProcess.isNew()) {
            return new BSpy((BSession) getISession());
        } else {
            return new BSpy(simpleExecutionProcess.getSpy());
        }

    }

    public boolean isInit() {
        return init;
    }

    @Override
    public abstract void retrieve() throws Exception;

    @Override
    public void setId(String newId) {
        simpleExecutionProcess.setId(newId);
    }

    public void setIdExecutionProcess(String idExecutionProcess) {
        this.idExecutionProcess = idExecutionProcess;

    }

    public void setIds(String ids) {
        this.ids = ids;
    }

    public void setInit(boolean init) {
        this.init = init;
    }

    public void setKeyProcess(String keyProcess) {
        this.keyProcess = keyProcess;
    }

    public void setServiceMethodName(String serviceMethodName) {
        this.serviceMethodName = serviceMethodName;
    }

    /**
     * Replaces the object that getId, setId and getSpy read from.
     */
    public void setSimpleExecutionProcess(SimpleExecutionProcess simpleExecutionProcess) {
        this.simpleExecutionProcess = simpleExecutionProcess;
    }

    @Override
    public void update() throws Exception {
        setKeyProcess(getKeyProcess());
    }

}
