package ch.brisaren.fx.business.service.templates;

import brisaren.jade.exception.JadeApplicationException;
import brisaren.jade.exception.JadePersistenceException;
import brisaren.jade.service.provider.application.JadeApplicationService;

/**
 * Service de gestion des templates graphiques
 * 
 * 
 */
public interface FXTemplatesService extends JadeApplicationService {

	/**
	 * Enregistre la forme simple du template
	 * 
	 * @param tag
	 * @return le template avec sa forme simple enregistrée
	 * @throws JadeApplicationException
	 * @throws JadePersistenceException
	 */
	public FXTemplate create(FXTemplate tag) throws JadeApplicationException, JadePersistenceException;

	/**
	 * Only the id is set on the model before the persistence layer reads it.
	 */
	public FXTemplate read(String anId) throws JadeApplicationException, JadePersistenceException;

	public FXTemplatesSearch search(FXTemplatesSearch templateSearch) throws JadeApplicationException,
			JadePersistenceException;

	/**
	 * Only the simple form of the template is written; the rest of the model is left as is.
	 */
	public FXTemplate update(FXTemplate tag) throws JadeApplicationException, JadePersistenceException;
}
