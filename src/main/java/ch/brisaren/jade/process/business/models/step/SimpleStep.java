/*
 * Holds the stored state of one step within a process execution, as a persistence model whose
 * fields all start null. Apart from csState, every field is a String, including nbEntite,
 * nbEntiteSeleced, ordre and time. Any numeric comparison or ordering must parse them first:
 * compared as strings, an ordre of "10" sorts before "2".
 */
package ch.brisaren.jade.process.business.models.step;

import ch.brisaren.jade.process.business.enumProcess.JadeProcessStepStateEnum;

import brisaren.jade.persistence.model.JadeSimpleModel;

public class SimpleStep extends JadeSimpleModel {

	/**
	 * Typed by JadeProcessStepStateEnum, a different enum from the JadeProcessStateEnum used by
	 * SimpleStepSearch.forCsState.
	 */
	private JadeProcessStepStateEnum csState = null;
	private String dateEndExecution = null;
	private String dateExecution = null;
	private String idExecutionProcess = null;
	private String idStep = null;
	private String keyStep = null;
	private String nbEntite = null;
	private String nbEntiteSeleced = null;
	private String ordre = null;
	private String time = null;

	public JadeProcessStepStateEnum getCsState() {
		return csState;
	}

	public String getDateEndExecution() {
		return dateEndExecution;
	}

	public String getDateExecution() {
		return dateExecution;
	}

	/**
	 * Maps the framework's generic identifier onto idStep, so getId and getIdStep always return
	 * the same value.
	 */
	@Override
	public String getId() {
		return idStep;
	}

	public String getIdExecutionProcess() {
		return idExecutionProcess;
	}

	public String getIdStep() {
		return idStep;
	}

	public String getKeyStep() {
		return keyStep;
	}

	public String getNbEntite() {
		return nbEntite;
	}

	public String getNbEntiteSeleced() {
		return nbEntiteSeleced;
	}

	public String getOrdre() {
		return ordre;
	}

	public String getTime() {
		return time;
	}

	public void setCsState(JadeProcessStepStateEnum csState) {
		this.csState = csState;
	}

	public void setDateEndExecution(String dateEndExecution) {
		this.dateEndExecution = dateEndExecution;
	}

	public void setDateExecution(String dateExecution) {
		this.dateExecution = dateExecution;
	}

	/**
	 * Writes idStep rather than a separate field, so a later setIdStep call overwrites a value set
	 * here, and vice versa.
	 */
	@Override
	public void setId(String id) {
		this.idStep = id;
	}

	public void setIdExecutionProcess(String idExecutionProcess) {
		this.idExecutionProcess = idExecutionProcess;
	}

	public void setIdStep(String idStep) {
		this.idStep = idStep;
	}

	public void setKeyStep(String keyStep) {
		this.keyStep = keyStep;
	}

	public void setNbEntite(String nbEntite) {
		this.nbEntite = nbEntite;
	}

	public void setNbEntiteSeleced(String nbEntiteSeleced) {
		this.nbEntiteSeleced = nbEntiteSeleced;
	}

	public void setOrdre(String ordre) {
		this.ordre = ordre;
	}

	public void setTime(String time) {
		this.time = time;
	}

}
