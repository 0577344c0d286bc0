/*
 * Shows and edits one process execution. The constructor prepares an empty SimpleExecutionProcess
 * and a list bean, and find and getSearchModel delegate to that list bean. retrieve loads the
 * provided properties and the execution by getId() and fetches the after-execution HTML only when
 * the state is not INIT. update saves properties under idExecutionProcess and then calls retrieve
 * with getId(), so both ids must name the same process.
 */
package brisaren.fx.vb.process;

import ch.brisaren.jade.process.business.JadeProcessServiceLocator;
import ch.brisaren.jade.process.business.enumProcess.JadeProcessStateEnum;
import ch.brisaren.jade.process.business.models.process.SimpleExecutionProcess;

import brisaren.framework.bean.JadeAbstractAjaxFindViewBean;
import brisaren.jade.persistence.model.JadeAbstractModel;
import brisaren.jade.persistence.model.JadeAbstractSearchModel;

import java.util.HashMap;
import java.util.Map;

public class FXJadeProcessAjaxViewBean extends JadeAbstractAjaxFindViewBean {

	private String htmlAfterExecute = null;
	private String idExecutionProcess = null;
	/**
	 * As a transient field it is null after deserialization until initList runs again, and find
	 * and getSearchModel both need it.
	 */
	private transient FXJadeProcessAjaxListViewBean list = null;

	private Map<Enum<?>, String> properties = null;

	private SimpleExecutionProcess simpleExecutionProcess = null;

	public FXJadeProcessAjaxViewBean() {
		super();
		simpleExecutionProcess = new SimpleExecutionProcess();
		initList();
	}

	@Override
	public void add() throws Exception {
	}

	@Override
	public void delete() throws Exception {

	}

	@Override
	public void find() throws Exception {
		list.find();
	}

	@Override
	public JadeAbstractModel getCurrentEntity() {
		return simpleExecutionProcess;
	}

	public String getHtmlAfterExecute() {
		return htmlAfterExecute;
	}

	public String getIdExecutionProcess() {
		return idExecutionProcess;
	}

	public Map<Enum<?>, String> getProperties() {
		return properties;
	}

	@Override
	public JadeAbstractSearchModel getSearchModel() {
		return list.getProcessStepSearch();
	}

	@Override
	public boolean hasList() {
		// Returns false although a list bean is held.
		return false;
	}

	@Override
	public void initList() {
		list = new FXJadeProcessAjaxListViewBean();
	}

	@Override
	public void retrieve() throws Exception {

		// Gestion des propriétés pour le display
		properties = JadeProcessServiceLocator.getPropertiesService().findPropertiesProvided(getId());

		// The process read here is kept in the field, so getCurrentEntity returns the stored
		// process.
		simpleExecutionProcess = JadeProcessServiceLocator.getSimpleExecutionProcessService()
				.read(getId());

		// Si le process n'est plus à l'état initial
		if (!JadeProcessStateEnum.INIT.equals(simpleExecutionProcess.getCsEtat())) {
			// Otherwise the field keeps its earlier value, so a retrieve of an INIT process does
			// not clear HTML set before.
			htmlAfterExecute = JadeProcessServiceLocator.getJadeProcesService().htmlAfterExecute(getId());
		}

	}

	public void setHtmlAfterExecute(String htmlAfterExecute) {
		this.htmlAfterExecute = htmlAfterExecute;
	}

	public void setIdExecutionProcess(String idExecutionProcess) {
		this.idExecutionProcess = idExecutionProcess;
	}

	/**
	 * Accepts only a HashMap though the field holds any Map; update saves the map set here.
	 */
	public void setProperties(HashMap<Enum<?>, String> map) {
		properties = map;
	}

	@Override
	public void update() throws Exception {

		JadeProcessServiceLocator.getPropertiesService().saveProperties(idExecutionProcess, properties);
		// Re-reading after the save replaces properties with the stored provided values and
		// refreshes the execution and its HTML.
		retrieve();

	}
}
