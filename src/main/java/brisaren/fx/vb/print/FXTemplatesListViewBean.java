/*
 * Searches templates: setLikeLabel writes a label filter into the search model, and find sends the
 * model to the templates service, keeps the returned model and copies its first getSize results
 * into the templates array.
 */
package brisaren.fx.vb.print;

import ch.brisaren.fx.business.service.templates.FXTemplate;
import ch.brisaren.fx.business.service.templates.FXTemplatesSearch;
import ch.brisaren.fx.businessimpl.service.FXApplicationServiceLocator;

import brisaren.globall.vb.BJadePersistentObjectListViewBean;
import brisaren.jade.persistence.model.JadeAbstractSearchModel;

public final class FXTemplatesListViewBean extends BJadePersistentObjectListViewBean {

	private FXTemplatesSearch findModel = new FXTemplatesSearch();
	/**
	 * Null until find runs, then an array of exactly getSize entries.
	 */
	private FXTemplate[] templates = null;

	@Override
	public void find() throws Exception {
		findModel = FXApplicationServiceLocator.getTemplatesService().search(findModel);

		templates = new FXTemplate[findModel.getSize()];
		System.arraycopy(findModel.getSearchResults(), 0, templates, 0, findModel.getSize());
	}

	@Override
	protected JadeAbstractSearchModel getManagerModel() {
		return findModel;
	}

	public FXTemplate[] getTemplates() {
		return templates;
	}

	/**
	 * Writes into whatever model is current, so after find the filter lands on the model the
	 * service returned.
	 */
	public void setLikeLabel(String aLabel) {
		findModel.setLikeLabel(aLabel);
	}

}
