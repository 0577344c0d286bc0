/*
 * Backs the non-AJAX step page and loads only read data. retrieve() works in one of two modes: by
 * execution process id when byIdProcess is set, or by process step id otherwise. Both modes end
 * with the process key, the execution process id and the process definition filled in. The bean's
 * id is always the id of processStep; in byIdProcess mode that same value is read as an execution
 * process id. add(), delete() and update() do nothing.
 */
package brisaren.fx.vb.process;

import ch.brisaren.jade.process.business.JadeProcessServiceLocator;
import ch.brisaren.jade.process.business.conf.JadeProcessConfManager;
import ch.brisaren.jade.process.business.conf.JadeProcessDefinitionBean;
import ch.brisaren.jade.process.business.conf.JadeProcessStepBean;
import ch.brisaren.jade.process.business.models.ProcessInfos;
import ch.brisaren.jade.process.business.models.process.ProcessStep;
import ch.brisaren.jade.process.business.models.process.SimpleExecutionProcess;

import brisaren.globall.db.BSpy;
import brisaren.globall.vb.BJadePersistentObjectViewBean;
import brisaren.jade.client.util.JadeStringUtil;

public class FXJadeStepViewBean extends BJadePersistentObjectViewBean {

    /**
     * When true, the id given to setId() is an execution process id rather than a step id.
     */
    private boolean byIdProcess = false;
    private String idExecutionProcess = null;
    private String ids = null;
    private Boolean isCurrentSetInjectable = false;

    /**
     * Starts as an empty definition and is replaced by the configured one in retrieve().
     */
    private transient JadeProcessDefinitionBean jadeProcessDefinitionBean = null;
    private String keyProcess = null;
    private ProcessInfos processInfos = null;
    private ProcessStep processStep = null;
    private String serviceMethodName = null;

    /**
     * processStep is created here so that setId() has a target before retrieve() runs.
     */
    public FXJadeStepViewBean() {
        processStep = new ProcessStep();
        jadeProcessDefinitionBean = new JadeProcessDefinitionBean();
    }

    /*
     * (non-Javadoc)
     * @see brisaren.globall.vb.BJadePersistentObjectViewBean#add()
     */
    @Override
    public void add() throws Exception {

    }

    /*
     * (non-Javadoc)
     * @see brisaren.globall.vb.BJadePersistentObjectViewBean#delete()
     */
    @Override
    public void delete() throws Exception {

    }

    /*
     * (non-Javadoc)
     * @see brisaren.globall.vb.BJadePersistentObjectViewBean#getId()
     */
    @Override
    public String getId() {
        return processStep.getId();
    }

    public String getIdExecutionProcess() {
        return idExecutionProcess;
    }

    public String getIds() {
        return ids;
    }

    public Boolean getIsCurrentSetInjectable() {
        return isCurrentSetInjectable;
    }

    public JadeProcessDefinitionBean getJadeProcessDefinitionBean() {
        return jadeProcessDefinitionBean;
    }

    public String getKeyProcess() {
        return keyProcess;
    }

    public ProcessInfos getProcessInfos() {
        return processInfos;
    }

    public ProcessStep getProcessStep() {
        return processStep;
    }

    public String getServiceMethodName() {
        return serviceMethodName;
    }

    /*
     * (non-Javadoc)
     * @see brisaren.globall.vb.BJadePersistentObjectViewBean#getSpy()
     */
    @Override
    public BSpy getSpy() {
        return null;
    }

    public boolean isByIdProcess() {
        return byIdProcess;
    }

    /*
     * (non-Javadoc)
     * @see brisaren.globall.vb.BJadePersistentObjectViewBean#retrieve()
     */
    @Override
    public void retrieve() throws Exception {
        // The mode decides how the value from getId() is read.
        if (byIdProcess) {
            // In this mode, process infos stay an empty ProcessInfos object.
            setProcessInfos(new ProcessInfos());
            idExecutionProcess = getId();
            SimpleExecutionProcess process = JadeProcessServiceLocator.getSimpleExecutionProcessService().read(
                    idExecutionProcess);
            keyProcess = process.getName();
            // The placeholder step is kept with an empty step id; its key step alone decides
            // whether the injectability check below runs.
            processStep.getSimpleStep().setIdStep("");
        } else {
            // Replaces the placeholder with the stored step, and the execution process id, process
            // key and infos are then taken from it.
            processStep = JadeProcessServiceLocator.getProcessStepService().read(getId());
            keyProcess = processStep.getSimpleExecutionProcess().getName();
            setProcessInfos(JadeProcessServiceLocator.getJadeProcessInfoServiceService().getInfos(
                    processStep.getSimpleExecutionProcess().getIdExecutionProcess()));
            idExecutionProcess = processStep.getSimpleExecutionProcess().getIdExecutionProcess();
        }
        // Both modes look up the definition by the process key found above.
        jadeProcessDefinitionBean = JadeProcessConfManager.getDefinitionPorcess(keyProcess);
        // The injectable flag is set from the step bean only when the step has a key step that is
        // not blank or zero; otherwise it stays false, its initial value.
        if (!JadeStringUtil.isBlankOrZero(processStep.getSimpleStep().getKeyStep())) {
            JadeProcessStepBean currenrStepBean = JadeProcessServiceLocator.getProcessStepService().getStepBean(
                    processStep);
            setIsCurrentSetInjectable(currenrStepBean.getIsEntityInjectable());
        }
    }

    public void setByIdProcess(boolean byIdProcess) {
        this.byIdProcess = byIdProcess;
    }

    /*
     * (non-Javadoc)
     * @see brisaren.globall.vb.BJadePersistentObjectViewBean#setId(java.lang.String)
     */
    @Override
    public void setId(String newId) {
        // Must be called before retrieve(), which reads this id back through getId().
        processStep.setId(newId);

    }

    public void setIdExecutionProcess(String idExecutionProcess) {
        this.idExecutionProcess = idExecutionProcess;
    }

    public void setIds(String ids) {
        this.ids = ids;
    }

    public void setIsCurrentSetInjectable(Boolean isCurrentSetInjectable) {
        this.isCurrentSetInjectable = isCurrentSetInjectable;
    }

    public void setJadeProcessDefinitionBean(JadeProcessDefinitionBean jadeProcessDefinitionBean) {
        this.jadeProcessDefinitionBean = jadeProcessDefinitionBean;
    }

    public void setKeyProcess(String keyProcess) {
        this.keyProcess = keyProcess;
    }

    public void setProcessInfos(ProcessInfos processInfos) {
        this.processInfos = processInfos;
    }

    public void setProcessStep(ProcessStep processStep) {
        this.processStep = processStep;
    }

    public void setServiceMethodName(String serviceMethodName) {
        this.serviceMethodName = serviceMethodName;
    }

    /*
     * (non-Javadoc)
     * @see brisaren.globall.vb.BJadePersistentObjectViewBean#update()
     */
    @Override
    public void update() throws Exception {

    }
}
