package ch.brisaren.fx.business.service.templates;

import brisaren.jade.persistence.model.JadeSearchSimpleModel;

/**
 * Recherche de templates graphiques à partir de l'id ou du nom du template
 * 
 * 
 */
public final class FXTemplatesSearch extends JadeSearchSimpleModel {
	private String forId = "";
	private String likeLabel = "";

	public String getForId() {
		return forId;
	}

	public String getLikeLabel() {
		return likeLabel;
	}

	public void setForId(String newForId) {
		forId = newForId;
	}

	public void setLikeLabel(String newLikeLabel) {
		likeLabel = newLikeLabel;
	}

	@Override
	public Class whichModelClass() {
		return FXTemplate.class;
	}

}
