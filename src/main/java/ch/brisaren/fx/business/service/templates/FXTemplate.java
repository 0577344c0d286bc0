/*
 * Holds a template's simple form and reads and writes its id and spy through it rather than
 * through fields of its own.
 */
package ch.brisaren.fx.business.service.templates;

import brisaren.jade.persistence.model.JadeComplexModel;

/**
 * Modèle permettant de lire la forme simple d'un template.
 * 
 * 
 */
public final class FXTemplate extends JadeComplexModel {

	/**
	 * Starts as an empty simple model, so id and spy work before anything is loaded.
	 */
	private FXTemplateSimple templateSimple = new FXTemplateSimple();

	@Override
	public String getId() {
		return templateSimple.getId();
	}

	@Override
	public String getSpy() {
		return templateSimple.getSpy();
	}

	public FXTemplateSimple getTemplateSimple() {
		return templateSimple;
	}

	@Override
	public void setId(String newId) {
		templateSimple.setId(newId);
	}

	@Override
	public void setSpy(String newSpy) {
		templateSimple.setSpy(newSpy);
	}

	/**
	 * After a replacement, getId, getSpy, setId and setSpy all act on the new object.
	 */
	public void setTemplateSimple(FXTemplateSimple newTemplateSimple) {
		templateSimple = newTemplateSimple;
	}

}
