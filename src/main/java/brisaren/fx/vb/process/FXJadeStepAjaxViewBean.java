/*
 * Backs the AJAX screen for one process step. find() loads the execution process, its step and a
 * paged list of entity-step rows through the inner list view bean. retrieve() loads one entity
 * together with its computed properties, translated log entries, link URL and step flags. update()
 * does one of three things, chosen by its flags: validate the current step, inject the selected
 * entities, or save the entity's manual flag. A non-blank idStep takes precedence over the step
 * looked up from the execution process, in both find() and retrieve(). The list view bean's
 * EntiteStepSearch is the search model, so the paging setters write directly into it.
 */
package brisaren.fx.vb.process;

import ch.brisaren.jade.process.business.JadeProcessServiceLocator;
import ch.brisaren.jade.process.business.bean.JadeProcessDataPorperty;
import ch.brisaren.jade.process.business.conf.JadeProcessConfManager;
import ch.brisaren.jade.process.business.conf.JadeProcessDefinitionBean;
import ch.brisaren.jade.process.business.conf.JadeProcessDisplayValue;
import ch.brisaren.jade.process.business.conf.JadeProcessStepBean;
import ch.brisaren.jade.process.business.enumProcess.JadeProcessStepStateEnum;
import ch.brisaren.jade.process.business.exceptions.ExecutionProcessException;
import ch.brisaren.jade.process.business.exceptions.JadeProcessException;
import ch.brisaren.jade.process.business.exceptions.LogInfosException;
import ch.brisaren.jade.process.business.exceptions.ProprieteException;
import ch.brisaren.jade.process.business.handler.JadeProcessAbstractViewBean;
import ch.brisaren.jade.process.business.models.entity.EntiteStep;
import ch.brisaren.jade.process.business.models.entity.EntiteStepSearch;
import ch.brisaren.jade.process.business.models.entity.SimpleEntity;
import ch.brisaren.jade.process.business.models.logInfo.SimpleLogInfos;
import ch.brisaren.jade.process.business.models.logInfo.SimpleLogInfosSearch;
import ch.brisaren.jade.process.business.models.process.ProcessStep;
import ch.brisaren.jade.process.business.models.property.SimplePropriete;
import ch.brisaren.jade.process.business.models.property.SimpleProprieteSearch;
import ch.brisaren.jade.process.utils.JadeProcessCommonUtils;

import brisaren.framework.bean.FWAJAXFindInterface;
import brisaren.framework.bean.FWAJAXViewBeanInterface;
import brisaren.framework.bean.FWListViewBeanInterface;
import brisaren.framework.bean.FWViewBeanInterface;
import brisaren.globall.db.BSession;
import brisaren.globall.db.BSessionUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.context.JadeThread;
import brisaren.jade.exception.JadePersistenceException;
import brisaren.jade.log.business.renderer.JadeBusinessMessageRenderer;
import brisaren.jade.persistence.model.JadeAbstractModel;
import brisaren.jade.persistence.model.JadeAbstractSearchModel;
import brisaren.jade.service.provider.application.util.JadeApplicationServiceNotAvailableException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FXJadeStepAjaxViewBean extends JadeProcessAbstractViewBean implements FWAJAXViewBeanInterface,
        FWAJAXFindInterface {

    /**
     * Written only by update() in its validation branch; it holds the custom HTML the service
     * returns for the current step.
     */
    private Object currentStepCustomHtml;
    /**
     * Written only by update() in its validation branch; it holds the HTML returned by
     * validerStep().
     */
    private String customHtml = "";
    private Boolean displayInject = false;
    private boolean hasListe = true;
    /**
     * When blank or zero, find() and retrieve() take the step from the execution process;
     * otherwise that step is read directly by this id.
     */
    private String idStep = null;
    private boolean injectEntity;
    /**
     * Set by find() from the step bean in every case, but by retrieve() only when idStep is given.
     */
    private Boolean isCurrentSetInjectable;
    private Boolean isCurrentStepExcutable = false;
    private Boolean isStepValidable = false;
    private JadeProcessDefinitionBean jadeProcessDefinitionBean;
    /**
     * Created by initList() in the constructor and swapped by setListViewBean(); its
     * EntiteStepSearch is what getSearchModel(), setOffset() and setDefinedSearchSize() operate
     * on.
     */
    private transient FXJadeStepAjaxListViewBean listViewBean = null;
    private Boolean nexteStep = false;
    /**
     * After an injection in update(), holds the ordre of the entity's new current step.
     */
    private String numStep = null;
    private ProcessStep processStep = null;
    private JadeProcessDataPorperty[] proprietes = null;
    private SimpleEntity simpleEntite = null;
    private JadeAbstractModel[] simpleLogInfos = null;

    private String urlEntite = null;
    private Boolean validerStep = false;

    public FXJadeStepAjaxViewBean() {
        // initList() must run here because getSearchModel() and the paging setters dereference
        // listViewBean without checking it.
        initList();
        simpleEntite = new SimpleEntity();
    }

    /**
     * Builds the HTML cells for one list row. It walks the process definition's display values and
     * appends one td with the entity's value1 for each entry whose key value equals VALUE1
     * (ignoring case) and that is flagged for HTML. No match gives an empty string, and two
     * matching entries give two cells. The process definition is resolved through the loaded
     * execution process, so find() must have run first.
     */
    public String displayValue(EntiteStep entiteStep) {

        StringBuffer buffer = new StringBuffer("");
        if (getJadeProcessDefinitionBean().getDisplayValue() != null) {

            for (Map.Entry<String, JadeProcessDisplayValue> entry : getJadeProcessDefinitionBean().getDisplayValue()
                    .entrySet()) {
                if ("VALUE1".equalsIgnoreCase(entry.getValue().getKeyValue())) {
                    if (entry.getValue().isDisplayInHtml()) {
                        buffer.append("<td>").append(entiteStep.getSimpleEntite().getValue1()).append("</td>");
                    }
                }
            }
        }
        return buffer.toString();
    }

    /*
     * (non-Javadoc)
     * @see brisaren.framework.bean.FWAJAXFindInterface#find()
     */
    @Override
    public void find() throws Exception {
        // The list filter's execution process id wins; the bean's own execution process id is used
        // only when the filter is blank or zero.
        String id = listViewBean.getEntiteStepSearch().getForIdExecuteProcess();
        if (JadeStringUtil.isBlankOrZero(id)) {
            id = this.getIdExecutionProcess();
        }
        // Stored first so that getJadeProcessDefinitionBean() and displayValue() can resolve the
        // process name when rows are rendered.
        setSimpleExecutionProcess(JadeProcessServiceLocator.getSimpleExecutionProcessService().read(id));
        listViewBean.find();
        // Without an explicit idStep, the step is found from the execution process id; with one,
        // that exact step is read.
        if (JadeStringUtil.isBlankOrZero(idStep)) {
            processStep = JadeProcessServiceLocator.getProcessStepService().findByIdexecutionProcess(id);
        } else {
            processStep = JadeProcessServiceLocator.getProcessStepService().read(idStep);
        }
        JadeProcessStepBean currenrStepBean = JadeProcessServiceLocator.getProcessStepService().getStepBean(
                processStep);
        // Injectability comes from the step's configuration bean, not from the stored step record.
        this.isCurrentSetInjectable = currenrStepBean.getIsEntityInjectable();
    }

    @Override
    public JadeAbstractModel getCurrentEntity() {
        return this.simpleEntite;
    }

    public Boolean getDisplayInject() {
        return this.displayInject;
    }

    @Override
    public String getId() {
        return this.simpleEntite.getId();
    }

    public String getIdStep() {
        return this.idStep;
    }

    public Boolean getIsCurrentSetInjectable() {
        return this.isCurrentSetInjectable;
    }

    /**
     * Resolved again on every call from the loaded execution process's name; find() or retrieve()
     * must have set that process first.
     */
    public JadeProcessDefinitionBean getJadeProcessDefinitionBean() {
        String keyProcess = getSimpleExecutionProcess().getName();
        return JadeProcessConfManager.getDefinitionPorcess(keyProcess);
    }

    /*
     * (non-Javadoc)
     * @see brisaren.framework.bean.FWAJAXFindInterface#getListViewBean()
     */
    @Override
    public FWListViewBeanInterface getListViewBean() {
        return listViewBean;
    }

    public Boolean getNexteStep() {
        return nexteStep;
    }

    public ProcessStep getProcessStep() {
        return processStep;
    }

    @Override
    public HashMap<String, String> getProperties() {
        return null;
    }

    public JadeProcessDataPorperty[] getProprietes() {
        return proprietes;
    }

    @Override
    public JadeAbstractSearchModel getSearchModel() {
        return listViewBean.getEntiteStepSearch();
    }

    public BSession getSession() {
        return (BSession) getISession();
    }

    public SimpleEntity getSimpleEntite() {
        return simpleEntite;
    }

    public JadeAbstractModel[] getSimpleLogInfos() {
        return simpleLogInfos;
    }

    public String getUrlEntite() {
        return urlEntite;
    }

    public Boolean getValiderStep() {
        return validerStep;
    }

    /*
     * (non-Javadoc)
     * @see brisaren.framework.bean.FWViewBeanInterface#hasList()
     */
    @Override
    public boolean hasList() {
        return hasListe;
    }

    /*
     * (non-Javadoc)
     * @see brisaren.framework.bean.FWAJAXFindInterface#initList()
     */
    @Override
    public void initList() {
        listViewBean = new FXJadeStepAjaxListViewBean();
    }

    /**
     * True unless the loaded step's state is VALIDATE or RUNNING; for example, a RUNNING step
     * gives false. processStep must already be loaded by find() or a setter.
     */
    public Boolean isCurrentStepInjectable() {
        boolean isStepValidate = JadeProcessStepStateEnum.VALIDATE.equals(getProcessStep().getSimpleStep()
                .getCsState());
        boolean isStepRunning = JadeProcessStepStateEnum.RUNNING.equals(getProcessStep().getSimpleStep().getCsState());
        return !isStepValidate && !isStepRunning;

    }

    /**
     * A row is injectable only if three things hold: the current step accepts injection, the row's
     * entity is marked manual, and the row sits in a different step, compared by key step.
     * Example: with the current step key A, a manual entity in step B gives true, while the same
     * entity in step A gives false.
     */
    public Boolean isEntityInjectable(EntiteStep line) {
        if (isCurrentStepInjectable()) {
            boolean isEntityInjectable = line.getSimpleEntite().getIsManual();
            boolean isEntityInSameStep = line.getSimpleStep().getKeyStep()
                    .equals(getProcessStep().getSimpleStep().getKeyStep());
            if (!isEntityInSameStep && isEntityInjectable) {
                return true;
            }
        }
        return false;
    }

    public boolean isInjectEntity() {
        return injectEntity;
    }

    /*
     * (non-Javadoc)
     * @see brisaren.framework.bean.FWViewBeanInterface#iterator()
     */
    @Override
    public Iterator iterator() {
        return null;
    }

    /*
     * (non-Javadoc)
     * @see brisaren.framework.bean.FWAJAXViewBeanInterface#retrieve()
     */
    @Override
    public void retrieve() throws Exception {

        // Replaces the whole SimpleEntity with the stored one, read by its idEntite.
        simpleEntite = JadeProcessServiceLocator.getSimpleEntiteService().read(this.simpleEntite.getIdEntite());
        // This local variable shadows the field, so retrieve() leaves the field processStep
        // untouched and sets the execution process from this step instead.
        ProcessStep processStep = null;
        if (JadeStringUtil.isBlankOrZero(idStep)) {
            processStep = JadeProcessServiceLocator.getProcessStepService().findByIdexecutionProcess(
                    this.simpleEntite.getIdExecutionProcess());
        } else {
            processStep = JadeProcessServiceLocator.getProcessStepService().read(idStep);
        }

        // Property labels depend on the process name, which selects the enum class used in
        // searchProperties().
        setProprietes(searchProperties(processStep.getSimpleExecutionProcess().getName()));

        // The raw log entries are searched first, then replaced by their translated versions.
        simpleLogInfos = searchLogInfo();
        this.simpleLogInfos = translate(simpleLogInfos);
        setSimpleExecutionProcess(processStep.getSimpleExecutionProcess());

        // A URL is built only when the service returns parameters; it is the definition's entity
        // URL joined to them with "&".
        String param = JadeProcessServiceLocator.getJadeProcesService().getParamtersForUrl(this.simpleEntite,
                this.getSimpleExecutionProcess().getName());
        if (param != null) {
            urlEntite = JadeProcessConfManager.getDefinitionPorcess(this.getSimpleExecutionProcess().getName())
                    .getUrlEntite() + "&" + param;
        }

        JadeProcessStepBean currenrStepBean = JadeProcessServiceLocator.getProcessStepService().getStepBean(processStep);
        // Execution is checked against both the stored step and its configuration bean.
        this.isCurrentStepExcutable = JadeProcessServiceLocator.getProcessStepService().isStepExecutable(processStep,
                currenrStepBean);

        // Unlike find(), the injectable flag is refreshed here only when an explicit step was
        // requested.
        if (!JadeStringUtil.isBlankOrZero(idStep)) {
            setIsCurrentSetInjectable(currenrStepBean.getIsEntityInjectable());
        }

        this.isStepValidable = JadeProcessServiceLocator.getProcessStepService().isStepValidable(
                processStep.getSimpleStep());

    }

    // Recherche le log info
    // l'ajout de la traduction
    private SimpleLogInfos[] searchLogInfo() throws LogInfosException, JadeApplicationServiceNotAvailableException,
            JadePersistenceException {
        // Searches the log entries of the loaded entity, limited to that entity's current step.
        // Each entry with a non-empty message id gets its label from the session on the current
        // thread as its translated message. The result array has one slot per search result, in
        // search order, and is empty when nothing is found.
        SimpleLogInfosSearch simpleLogInfosSearch = new SimpleLogInfosSearch();
        simpleLogInfosSearch.setForIdEntite(this.simpleEntite.getId());
        simpleLogInfosSearch.setForIdStep(this.simpleEntite.getIdCurrentStep());
        simpleLogInfosSearch = JadeProcessServiceLocator.getSimpleLogInfosService().search(simpleLogInfosSearch);
        SimpleLogInfos[] log = new SimpleLogInfos[simpleLogInfosSearch.getSearchResults().length];
        for (int i = 0; i < log.length; i++) {
            SimpleLogInfos simpleLogInfo = (SimpleLogInfos) simpleLogInfosSearch.getSearchResults()[i];
            if (!JadeStringUtil.isEmpty(simpleLogInfo.getMessageId())) {
                simpleLogInfo.setTranslateMessage(BSessionUtil.getSessionFromThreadContext().getLabel(
                        simpleLogInfo.getMessageId()));
            }
            log[i] = simpleLogInfo;

        }

        return log;
    }

    // Recherche les proprietes
    // l'ajout de la traduction
    private JadeProcessDataPorperty[] searchProperties(String keyProcess) throws ProprieteException,
            JadeApplicationServiceNotAvailableException, JadePersistenceException, IllegalArgumentException,
            IllegalAccessException, InvocationTargetException, ExecutionProcessException, JadeProcessException,
            SecurityException, NoSuchMethodException {
        // Turns the entity's computed properties into display properties. Each stored key becomes
        // a constant of the process's property enum, and its label is that constant's toLabel()
        // result looked up as a thread message. Returns null when the process has no enum class.
        // The array is sized from the search's getSize().
        SimpleProprieteSearch simpleProprieteSearch = JadeProcessServiceLocator.getPropertiesService()
                .findPropertiesComputed(this.simpleEntite.getId());
        Class classEnum = JadeProcessServiceLocator.getJadeProcesService().getClassPropertiesEnum(keyProcess);
        if (classEnum != null) {
            // Only a no-argument toLabel declared on the enum class itself is found; otherwise
            // NoSuchMethodException is thrown.
            Method toLabel = classEnum.getDeclaredMethod("toLabel");
            JadeProcessDataPorperty[] jadeProcessDataPorperties = new JadeProcessDataPorperty[simpleProprieteSearch
                    .getSize()];
            int i = 0;
            for (JadeAbstractModel model : simpleProprieteSearch.getSearchResults()) {
                SimplePropriete simplePropriete = (SimplePropriete) model;
                JadeProcessDataPorperty jadeProcessDataPorperty = new JadeProcessDataPorperty();
                jadeProcessDataPorperty.setCsType(simplePropriete.getCsType());
                jadeProcessDataPorperty.setValue(simplePropriete.getValue());
                // Enum.valueOf throws IllegalArgumentException when a stored key matches no
                // constant of the enum, which stops the whole retrieve().
                jadeProcessDataPorperty.setKey(Enum.valueOf(classEnum, simplePropriete.getKey()));
                // The enum constant is the receiver of the reflective call, so toLabel must be an
                // instance method.
                String libelle = (String) toLabel.invoke(jadeProcessDataPorperty.getKey());
                jadeProcessDataPorperty.setLibelle(JadeThread.getMessage(libelle));
                jadeProcessDataPorperties[i] = jadeProcessDataPorperty;
                i++;
            }
            return jadeProcessDataPorperties;
        }
        return null;

    }

    /*
     * (non-Javadoc)
     * @see
     * brisaren.framework.bean.FWAJAXFindInterface#setDefinedSearchSize(int)
     */
    @Override
    public void setDefinedSearchSize(int definedSearchSize) {
        // Writes straight into the list view bean's search model, which is shared with the list.
        getSearchModel().setDefinedSearchSize(definedSearchSize);

    }

    public void setDisplayInject(Boolean displayInject) {
        this.displayInject = displayInject;
    }

    /*
     * (non-Javadoc)
     * @see brisaren.framework.bean.FWAJAXFindInterface#setGetListe(boolean)
     */
    @Override
    public void setGetListe(boolean getListe) {
        // Controls what hasList() reports.
        this.hasListe = getListe;

    }

    @Override
    public void setId(String newId) {
        simpleEntite.setId(newId);
    }

    public void setIdStep(String idStep) {
        this.idStep = idStep;
    }

    public void setInjectEntity(boolean injectEntity) {
        this.injectEntity = injectEntity;

    }

    public void setIsCurrentSetInjectable(Boolean isCurrentSetInjectable) {
        this.isCurrentSetInjectable = isCurrentSetInjectable;
    }

    /*
     * (non-Javadoc)
     * @see brisaren.framework.bean.FWAJAXFindInterface#setListViewBean(brisaren.framework.bean.FWViewBeanInterface)
     */
    @Override
    public void setListViewBean(FWViewBeanInterface fwViewBeanInterface) {
        // Anything other than FXJadeStepAjaxListViewBean fails here with a ClassCastException.
        listViewBean = (FXJadeStepAjaxListViewBean) fwViewBeanInterface;

    }

    public void setNexteStep(Boolean nexteStep) {
        this.nexteStep = nexteStep;
    }

    /*
     * (non-Javadoc)
     * @see brisaren.framework.bean.FWAJAXFindInterface#setOffset(int)
     */
    @Override
    public void setOffset(int offset) {
        getSearchModel().setOffset(offset);

    }

    public void setProcessStep(ProcessStep processStep) {
        this.processStep = processStep;
    }

    public void setProprietes(JadeProcessDataPorperty[] proprietes) {
        this.proprietes = proprietes;
    }

    public void setSearchModel(JadeAbstractSearchModel search) {
        // The search must be an EntiteStepSearch; it replaces the list's search model.
        listViewBean.setEntiteStepSearch((EntiteStepSearch) search);

    }

    public void setSimpleEntite(SimpleEntity simpleEntite) {
        this.simpleEntite = simpleEntite;
    }

    public void setSimpleLogInfos(JadeAbstractModel[] simpleLogInfos) {
        this.simpleLogInfos = simpleLogInfos;
    }

    public void setUrlEntite(String urlEntite) {
        this.urlEntite = urlEntite;
    }

    public void setValiderStep(Boolean validerStep) {
        this.validerStep = validerStep;
    }

    /**
     * Each non-null log entry is replaced by the result of JadeProcessCommonUtils.translateLog.
     * The array is changed in place and then returned. With input from searchLogInfo(), where
     * every slot is filled, each entry is replaced at its own index.
     */
    private JadeAbstractModel[] translate(JadeAbstractModel[] simpleLogInfos) {
        JadeBusinessMessageRenderer.getInstance().getDefaultAdapter();
        int i = 0;
        for (JadeAbstractModel model : simpleLogInfos) {
            SimpleLogInfos simpleLogInfo = (SimpleLogInfos) model;
            if (simpleLogInfo != null) {
                simpleLogInfos[i] = JadeProcessCommonUtils.translateLog(simpleLogInfo);
                i++;
            }
        }
        return simpleLogInfos;
    }

    /**
     * Exactly one branch runs. validerStep takes precedence over injectEntity, and the manual-flag
     * update runs only when both are false.
     */
    @Override
    public void update() throws Exception {
        // Pour valider l'etape en cours
        if (validerStep) {
            // Validation runs first and its HTML is kept; only after that is the current step's
            // custom HTML fetched.
            this.customHtml = validerStep();
            this.currentStepCustomHtml = JadeProcessServiceLocator.getJadeProcesService()
                    .getCustomHtmlFromCurrentStep(getIdExecutionProcess(), getKeyProcess());
        }
        // Cas pour injecter les entitees
        else if (injectEntity) {
            // The selected entity ids arrive as one comma-separated string; for example, "12,15"
            // becomes ["12","15"].
            List<String> list = Arrays.asList(this.getIds().split(","));
            // Turns the list off so that this response does not return rows.
            this.setGetListe(false);
            hasListe = false;
            if (list.size() > 0) {
                // Entities are injected into the execution process named by the list filter, under
                // the bean's process key.
                JadeProcessServiceLocator.getJadeProcesService().injectEntitype(
                        this.listViewBean.getEntiteStepSearch().getForIdExecuteProcess(), this.getKeyProcess(), list);

                // Reloads the entity, its properties, logs and step flags after the injection.
                retrieve();

                // Reads the entity's current step after the reload, so the order reflects where
                // the injection placed it.
                this.numStep = JadeProcessServiceLocator.getProcessStepService()
                        .read(this.simpleEntite.getIdCurrentStep()).getSimpleStep().getOrdre();

            }

        } else {
            // Persists only the manual flag of the entity, then reloads the process's current step
            // to recompute whether it can be validated.
            JadeProcessServiceLocator.getJadeProcesService().updateAttributEntityIstManuel(this.simpleEntite.getId(),
                    this.simpleEntite.getIsManual());
            processStep = JadeProcessServiceLocator.getProcessStepService().findByIdexecutionProcess(
                    this.simpleEntite.getIdExecutionProcess());

            this.isStepValidable = JadeProcessServiceLocator.getProcessStepService().isStepValidable(
                    processStep.getSimpleStep());

        }
    }

    /**
     * The step to validate is identified by the execution process id and the process key inherited
     * from the base bean.
     */
    private String validerStep() throws Exception {
        return JadeProcessServiceLocator.getJadeProcesService().validerStepAndReturnTheCustomHtml(
                this.getIdExecutionProcess(), this.getKeyProcess());
    }

}
