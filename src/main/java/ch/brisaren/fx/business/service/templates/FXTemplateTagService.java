package ch.brisaren.fx.business.service.templates;

import brisaren.jade.exception.JadeApplicationException;
import brisaren.jade.exception.JadePersistenceException;
import brisaren.jade.service.provider.application.JadeApplicationService;

/**
 * Service de gestion des tags associés aux templates graphiques
 * 
 * 
 */
public interface FXTemplateTagService extends JadeApplicationService {
	/**
	 * 
	 * Exception "bad data" qui est lancée lorsqu'un tag est nul, vide ou contient trop de caractères
	 * 
	 * 
	 */
	public static class FXBadDataException extends JadeApplicationException {
		public FXBadDataException(String msg) {
			super(msg);
		}
	}

	/**
	 * The tag is checked first: a null tag, an empty label or a label longer than 32 characters
	 * throws FXBadDataException.
	 */
	public FXTemplateTag create(FXTemplateTag tag) throws JadeApplicationException, JadePersistenceException;

	/**
	 * Takes search criteria rather than a single tag, so the deletion targets whatever the search
	 * matches.
	 */
	public int delete(FXTemplateTagSearch tag) throws JadeApplicationException, JadePersistenceException;

	public FXTemplateTagSearch search(FXTemplateTagSearch tagSearch) throws JadeApplicationException,
			JadePersistenceException;

}
