/*
 * Holds a tag's id and label, both starting as null, as a simple persistable model.
 */
package ch.brisaren.fx.business.service.templates;

import brisaren.jade.persistence.model.JadeSimpleModel;

/**
 * Le modèle simple d'un tag associé à un template
 * 
 * 
 */
public final class FXTemplateTag extends JadeSimpleModel {
	/**
	 * Its id accessors override those of the base model.
	 */
	private String id = null;
	private String label = null;

	@Override
	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	@Override
	public void setId(String anId) {
		this.id = anId;
	}

	public void setLabel(String newLabel) {
		label = newLabel;
	}
}
