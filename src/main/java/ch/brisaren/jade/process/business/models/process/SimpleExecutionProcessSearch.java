/*
 * Holds the filter values for searching execution process records, with the state criterion typed
 * as the process state enum and the rest as strings. Setters only store and getters only return,
 * and whichModelClass binds the search to SimpleExecutionProcess.
 */
package ch.brisaren.jade.process.business.models.process;

import ch.brisaren.jade.process.business.enumProcess.JadeProcessStateEnum;

import brisaren.jade.persistence.model.JadeSearchSimpleModel;

public class SimpleExecutionProcessSearch extends JadeSearchSimpleModel {

    public static final String FIND_BUSINESS_KEY = "busines_key";
    public static final String FIND_RUNNING = "process_running";
    private String forBusinessKey = null;
    /**
     * Unlike the other criteria this is an enum, so it can hold only a defined process state or
     * null.
     */
    private JadeProcessStateEnum forCsEtat = null;
    private String forDescription = null;
    private String forIdExecutionProcess = null;
    private String forIdUser = null;
    /**
     * Every criterion starts null.
     */
    private String forKeyProcess = null;

    public String getForBusinessKey() {
        return forBusinessKey;
    }

    public JadeProcessStateEnum getForCsEtat() {
        return forCsEtat;
    }

    public String getForDescription() {
        return forDescription;
    }

    public String getForIdExecutionProcess() {
        return forIdExecutionProcess;
    }

    public String getForIdUser() {
        return forIdUser;
    }

    public String getForKeyProcess() {
        return forKeyProcess;
    }

    public void setForBusinessKey(final String forBusinessKey) {
        this.forBusinessKey = forBusinessKey;
    }

    public void setForCsEtat(final JadeProcessStateEnum forCsEtat) {
        this.forCsEtat = forCsEtat;
    }

    public void setForDescription(final String forDescription) {
        this.forDescription = forDescription;
    }

    public void setForIdExecutionProcess(final String forIdExecutionProcess) {
        this.forIdExecutionProcess = forIdExecutionProcess;
    }

    public void setForIdUser(final String forIdUser) {
        this.forIdUser = forIdUser;
    }

    /**
     * The argument is stored in forKeyProcess and is what getForKeyProcess returns, whatever the
     * parameter's name suggests.
     */
    public void setForKeyProcess(final String forNameProcess) {
        forKeyProcess = forNameProcess;
    }

    @Override
    public Class<SimpleExecutionProcess> whichModelClass() {
        return SimpleExecutionProcess.class;
    }
}
