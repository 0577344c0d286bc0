/*
 * Carries the criteria for searching SimpleStep records: execution process id, step key, order and
 * state, each null until set.
 */
package ch.brisaren.jade.process.business.models.step;

import ch.brisaren.jade.process.business.enumProcess.JadeProcessStateEnum;

import brisaren.jade.persistence.model.JadeSearchSimpleModel;

public class SimpleStepSearch extends JadeSearchSimpleModel {

	/**
	 * Uses JadeProcessStateEnum, whereas the csState of SimpleStep is a JadeProcessStepStateEnum.
	 */
	private JadeProcessStateEnum forCsState = null;
	private String foriIdExecutionProcess = null;
	private String forKeyStep = null;
	private String forOrdre = null;

	/**
	 * Final but not static, so each instance carries its own copy and it is read through an
	 * object, not the class.
	 */
	public final String WERE_KEY_SEARCH_NEXT_STEP = "SEARCH_NEXT_STEP";

	public JadeProcessStateEnum getForCsState() {
		return forCsState;
	}

	public String getForiIdExecutionProcess() {
		return foriIdExecutionProcess;
	}

	public String getForKeyStep() {
		return forKeyStep;
	}

	public String getForOrdre() {
		return forOrdre;
	}

	public void setForCsState(JadeProcessStateEnum forCsState) {
		this.forCsState = forCsState;
	}

	public void setForiIdExecutionProcess(String foriIdExecutionProcess) {
		this.foriIdExecutionProcess = foriIdExecutionProcess;
	}

	public void setForKeyStep(String forKeyStep) {
		this.forKeyStep = forKeyStep;
	}

	public void setForOrdre(String forOrdre) {
		this.forOrdre = forOrdre;
	}

	/**
	 * Ties this search to SimpleStep as the model class of its results.
	 */
	@Override
	public Class<SimpleStep> whichModelClass() {
		return SimpleStep.class;
	}

}
