package ch.brisaren.fx.businessimpl.service.templates;

import ch.brisaren.fx.business.service.templates.FXTemplateTag;
import ch.brisaren.fx.business.service.templates.FXTemplateTagService;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.exception.JadeApplicationException;

/**
 * Vérifie la validité d'un tag lors de l'enregistrement : tag non nul, texte non vide et pas plus que le maximum de
 * caractères
 * 
 * 
 */
class TemplateTagChecker {
	public static final byte ACTION_ADD = 1;
	public static final byte ACTION_UPDATE = 2;
	/**
	 * Maximum label length counted with String.length(); the error message repeats this 32.
	 */
	private static final int MAX_LENGTH = 32;

	/**
	 * Returns the same tag when valid, so the call can wrap the argument passed to add.
	 */
	FXTemplateTag checkTag(FXTemplateTag aTag, byte action) throws JadeApplicationException {
		if (aTag == null) {
			throw new FXTemplateTagService.FXBadDataException("tag is null");
		}

		if (JadeStringUtil.isEmpty(aTag.getLabel())) {
			throw new FXTemplateTagService.FXBadDataException("tag's text is empty");
		}
		// A label of exactly 32 characters passes; 33 is rejected.
		if (aTag.getLabel().length() > MAX_LENGTH) {
			throw new FXTemplateTagService.FXBadDataException("tag's text has more than 32 characters");
		}

		return aTag;
	}
}
