/*
 * Implements the tag service on top of JadePersistenceManager. Search and delete pass their
 * criteria straight to the persistence manager. Create first runs the tag through
 * TemplateTagChecker, so only a valid tag is ever added.
 */
package ch.brisaren.fx.businessimpl.service.templates;

import ch.brisaren.fx.business.service.templates.FXTemplateTag;
import ch.brisaren.fx.business.service.templates.FXTemplateTagSearch;
import ch.brisaren.fx.business.service.templates.FXTemplateTagService;

import brisaren.jade.exception.JadeApplicationException;
import brisaren.jade.exception.JadePersistenceException;
import brisaren.jade.persistence.JadePersistenceManager;

/**
 * Implémentation du service
 * 
 * 
 */
public class FXTemplateTagServiceImpl implements FXTemplateTagService {

    /**
     * Every call to create on this service instance uses this same checker.
     */
    private TemplateTagChecker checker = new TemplateTagChecker();

    /**
     * @see ch.brisaren.fx.business.service.templates.FXTemplateTagService#search(ch.brisaren.fx.business.service.templates.FXTemplateTagSearch)
     */
    @Override
    public FXTemplateTagSearch search(FXTemplateTagSearch tagSearch) throws JadeApplicationException,
            JadePersistenceException {
        return (FXTemplateTagSearch) JadePersistenceManager.search(tagSearch);
    }

    @Override
    public FXTemplateTag create(FXTemplateTag tag) throws JadeApplicationException, JadePersistenceException {
        // checkTag throws FXBadDataException for a null tag, a null or empty label, or a label
        // longer than 32 characters. For example, a 33-character label is rejected and nothing is
        // added. Otherwise checkTag returns the same tag, and that tag is handed to add.
        return (FXTemplateTag) JadePersistenceManager.add(checker.checkTag(tag, TemplateTagChecker.ACTION_ADD));
    }

    @Override
    public int delete(FXTemplateTagSearch tag) throws JadeApplicationException, JadePersistenceException {
        // Returns the int that the persistence manager's delete gives back for these search
        // criteria.
        return JadePersistenceManager.delete(tag);
    }
}
