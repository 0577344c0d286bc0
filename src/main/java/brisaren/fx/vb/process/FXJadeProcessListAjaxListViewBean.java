/*
 * Searches process executions: the constructor creates an empty SimpleExecutionProcessSearch,
 * callers can fill or replace it, and find sends it to the simple execution process service and
 * keeps the returned model, which getManagerModel and the getter then expose.
 */
package brisaren.fx.vb.process;

import ch.brisaren.jade.process.business.JadeProcessServiceLocator;
import ch.brisaren.jade.process.business.models.process.SimpleExecutionProcessSearch;

import brisaren.globall.vb.BJadePersistentObjectListViewBean;
import brisaren.jade.persistence.model.JadeAbstractSearchModel;

public class FXJadeProcessListAjaxListViewBean extends BJadePersistentObjectListViewBean {

	private SimpleExecutionProcessSearch simpleExecutionProcessSearch = null;

	public FXJadeProcessListAjaxListViewBean() {
		super();
		simpleExecutionProcessSearch = new SimpleExecutionProcessSearch();
	}

	@Override
	public void find() throws Exception {
		// Results stay inside the returned model; nothing is copied into another field.
		simpleExecutionProcessSearch = JadeProcessServiceLocator.getSimpleExecutionProcessService().search(
				simpleExecutionProcessSearch);
	}

	@Override
	protected JadeAbstractSearchModel getManagerModel() {
		return simpleExecutionProcessSearch;
	}

	public SimpleExecutionProcessSearch getSimpleExecutionProcessSearch() {
		return simpleExecutionProcessSearch;
	}

	public void setSimpleExecutionProcessSearch(SimpleExecutionProcessSearch simpleExecutionProcessSearch) {
		this.simpleExecutionProcessSearch = simpleExecutionProcessSearch;
	}

}
