/*
 * Implements the template service on top of JadePersistenceManager, and it only ever persists the
 * simple form of a template. Create and update send only the inner FXTemplateSimple to the
 * persistence manager. Read builds an empty FXTemplate that carries only the requested id and lets
 * the manager fill it. Search passes its criteria straight through.
 */
package ch.brisaren.fx.businessimpl.service.templates;

import ch.brisaren.fx.business.service.templates.FXTemplate;
import ch.brisaren.fx.business.service.templates.FXTemplateSimple;
import ch.brisaren.fx.business.service.templates.FXTemplatesSearch;
import ch.brisaren.fx.business.service.templates.FXTemplatesService;

import brisaren.jade.exception.JadeApplicationException;
import brisaren.jade.exception.JadePersistenceException;
import brisaren.jade.persistence.JadePersistenceManager;

/**
 * Implémentation du service de gestion des templates graphiques
 * 
 * 
 */
public class FXTemplatesServiceImpl implements FXTemplatesService {
    /**
     * @see ch.brisaren.fx.business.service.templates.FXTemplatesService#create(ch.brisaren.fx.business.service.templates.FXTemplate)
     */
    @Override
    public FXTemplate create(FXTemplate tag) throws JadeApplicationException, JadePersistenceException {
        // Only the simple form is added, and the result is cast back to FXTemplateSimple.
        FXTemplateSimple addedSimple = (FXTemplateSimple) JadePersistenceManager.add(tag.getTemplateSimple());
        // Swaps in the object that add returned, so the caller gets whatever add set on it.
        tag.setTemplateSimple(addedSimple);

        // Returns the same FXTemplate instance the caller passed in, now holding the new simple.
        return tag;
    }

    @Override
    public FXTemplatesSearch search(FXTemplatesSearch templateSearch) throws JadeApplicationException,
            JadePersistenceException {
        return (FXTemplatesSearch) JadePersistenceManager.search(templateSearch);
    }

    @Override
    public FXTemplate read(String anId) throws JadeApplicationException, JadePersistenceException {
        FXTemplate model = new FXTemplate();
        // setId writes into the inner simple model, so the id to read from sits on the simple
        // form.
        model.setId(anId);
        return (FXTemplate) JadePersistenceManager.read(model);
    }

    @Override
    public FXTemplate update(FXTemplate template) throws JadeApplicationException, JadePersistenceException {
        // on ne fait qu'un update du simple, le reste est laissé tel quel
        JadePersistenceManager.update(template.getTemplateSimple());
        // Returns the argument unchanged, without re-reading it from storage.
        return template;
    }
}
