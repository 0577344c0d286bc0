/*
 * List bean for process steps, backed by an EntiteStepSearch search model.
 */
package brisaren.fx.vb.process;

import ch.brisaren.jade.process.business.JadeProcessServiceLocator;
import ch.brisaren.jade.process.business.models.entity.EntiteStepSearch;

import brisaren.globall.vb.BJadePersistentObjectListViewBean;
import brisaren.jade.persistence.model.JadeAbstractSearchModel;

public class FXJadeStepAjaxListViewBean extends BJadePersistentObjectListViewBean {

	private EntiteStepSearch entiteStepSearch = null;

	public FXJadeStepAjaxListViewBean() {
		super();
		entiteStepSearch = new EntiteStepSearch();
	}

	@Override
	public void find() throws Exception {
		// The service receives the current model and returns the one kept here. Criteria set
		// before find and results read after it both go through getEntiteStepSearch, and
		// getManagerModel gives the parent bean that same object.
		entiteStepSearch = JadeProcessServiceLocator.getJadeProcessEntityService().search(entiteStepSearch);
	}

	public EntiteStepSearch getEntiteStepSearch() {
		return entiteStepSearch;
	}

	@Override
	protected JadeAbstractSearchModel getManagerModel() {
		return entiteStepSearch;
	}

	public void setEntiteStepSearch(EntiteStepSearch entiteStepSearch) {
		this.entiteStepSearch = entiteStepSearch;
	}

}
