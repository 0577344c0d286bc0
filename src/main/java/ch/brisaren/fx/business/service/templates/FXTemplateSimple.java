/*
 * Holds a template's basic data as description, id and name, each starting as null.
 */
package ch.brisaren.fx.business.service.templates;

import brisaren.jade.persistence.model.JadeSimpleModel;

/**
 * Un template graphique. Le simple contient uniquement les informations basiques d'un template.
 * 
 * 
 */
public final class FXTemplateSimple extends JadeSimpleModel {
	private String description = null;
	private String id = null;
	private String name = null;

	public String getDescription() {
		return description;
	}

	@Override
	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setDescription(String newDescription) {
		description = newDescription;
	}

	/**
	 * Overrides the base model's id accessor so the id lives in this class's own field.
	 */
	@Override
	public void setId(String newId) {
		id = newId;
	}

	public void setName(String newName) {
		name = newName;
	}

}
