package ch.brisaren.fx.business.service.templates;

import brisaren.jade.persistence.model.JadeSearchSimpleModel;

/**
 * Modèle de recherche de tag à partir de l'id ou du label d'un tag
 * 
 * 
 */
public final class FXTemplateTagSearch extends JadeSearchSimpleModel {
	/**
	 * Both criteria start as null, whereas FXTemplatesSearch starts its criteria as empty strings.
	 */
	private String forId = null;
	private String likeLabel = null;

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

	/**
	 * Search results are FXTemplateTag instances.
	 */
	@Override
	public Class whichModelClass() {
		return FXTemplateTag.class;
	}

}
