/*
 * Creates and deletes one template tag through the template tag service. add builds a tag from the
 * label and stores the id the service assigns, and delete filters a search model on that id.
 * Callers set the id through setIdTag, because setId, retrieve and update have empty bodies.
 */
package brisaren.fx.vb.print;

import ch.brisaren.fx.business.service.templates.FXTemplateTag;
import ch.brisaren.fx.business.service.templates.FXTemplateTagSearch;
import ch.brisaren.fx.businessimpl.service.FXApplicationServiceLocator;

import brisaren.globall.db.BSpy;
import brisaren.globall.vb.BJadePersistentObjectViewBean;

public final class FXTagsViewBean extends BJadePersistentObjectViewBean {

	private String id = null;
	private String label = null;
	/**
	 * Never assigned in this class, so getTags returns null.
	 */
	private FXTemplateTag[] tags = null;

	@Override
	public void add() throws Exception {
		FXTemplateTag newTag = new FXTemplateTag();
		newTag.setLabel(label);
		// The tag returned by the service replaces the local one, so the id read next is the one
		// the service assigned.
		newTag = FXApplicationServiceLocator.getTemplateTagService().create(newTag);
		id = newTag.getId();
	}

	@Override
	public void delete() throws Exception {

		FXTemplateTagSearch tagToKill = new FXTemplateTagSearch();
		// The id must be set through setIdTag or by an earlier add; a null id is passed to the
		// search unchanged.
		tagToKill.setForId(id);

		// Failures are printed and then passed on to the caller, so delete() does not return
		// normally when the service throws.
		try {
			System.out.println("deleted " + FXApplicationServiceLocator.getTemplateTagService().delete(tagToKill));
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	@Override
	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	@Override
	public BSpy getSpy() {
		return null;
	}

	public FXTemplateTag[] getTags() {
		return tags;
	}

	@Override
	public void retrieve() throws Exception {
	}

	@Override
	public void setId(String newId) {
	}

	public void setIdTag(String newIdTag) {
		id = newIdTag;
	}

	public void setLabel(String newLabel) {
		label = newLabel;
	}

	@Override
	public void update() throws Exception {
	}

}
