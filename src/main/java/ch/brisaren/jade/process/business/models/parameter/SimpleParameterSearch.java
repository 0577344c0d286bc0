/*
 * Search criteria for SimpleParameter records, filtered by parameter key, process key and step
 * key. Each is a plain string that starts null.
 */
package ch.brisaren.jade.process.business.models.parameter;

import brisaren.jade.persistence.model.JadeSearchSimpleModel;

public class SimpleParameterSearch extends JadeSearchSimpleModel {

    private String forKey = null;
    private String forKeyProcess = null;
    private String forKeyStep = null;

    public String getForKey() {
        return forKey;
    }

    public String getForKeyProcess() {
        return forKeyProcess;
    }

    public String getForKeyStep() {
        return forKeyStep;
    }

    public void setForKey(final String forKey) {
        this.forKey = forKey;
    }

    public void setForKeyProcess(final String forKeyProcess) {
        this.forKeyProcess = forKeyProcess;
    }

    public void setForKeyStep(final String forKeyStep) {
        this.forKeyStep = forKeyStep;
    }

    /**
     * Ties these criteria to SimpleParameter as the model type they search for.
     */
    @Override
    public Class<SimpleParameter> whichModelClass() {
        return SimpleParameter.class;
    }

}
