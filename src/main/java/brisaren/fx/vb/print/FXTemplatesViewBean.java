/*
 * Edits one template through the templates service: setId records the id on the bean and on the
 * held template, retrieve reads the template by that id, add and update send the held template and
 * keep the service's result, and delete does nothing.
 */
package brisaren.fx.vb.print;

import ch.brisaren.fx.business.service.templates.FXTemplate;
import ch.brisaren.fx.businessimpl.service.FXApplicationServiceLocator;

import brisaren.globall.db.BSpy;
import brisaren.globall.vb.BJadePersistentObjectViewBean;

public final class FXTemplatesViewBean extends BJadePersistentObjectViewBean {

	private String id = null;
	private FXTemplate template = new FXTemplate();

	@Override
	public void add() throws Exception {
		template = FXApplicationServiceLocator.getTemplatesService().create(template);

	}

	@Override
	public void delete() throws Exception {
	}

	@Override
	public String getId() {
		return this.id;
	}

	@Override
	public BSpy getSpy() {
		return null;
	}

	public FXTemplate getTemplate() {
		return template;
	}

	@Override
	public void retrieve() throws Exception {
		template = FXApplicationServiceLocator.getTemplatesService().read(id);
	}

	@Override
	public void setId(String newId) {
		id = newId;
		// The id is also written into the held template, so update can send it without a prior
		// retrieve; a later retrieve replaces this template but the id field stays.
		template.setId(newId);
	}

	@Override
	public void update() throws Exception {
		template = FXApplicationServiceLocator.getTemplatesService().update(template);
	}

}
