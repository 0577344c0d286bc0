/*
 * Contract for AJAX beans whose list comes from a Jade search model: paging is set through
 * setOffset and setDefinedSearchSize, find runs the search, and getCurrentEntity is the entity
 * being edited.
 */
package brisaren.framework.bean;

import brisaren.jade.persistence.model.JadeAbstractModel;
import brisaren.jade.persistence.model.JadeAbstractSearchModel;

/**
 * Bean AJAX dont la liste est chargée par un modèle de recherche.
 */
public interface FWAJAXFindInterface extends FWAJAXViewBeanInterface {

    public void find() throws Exception;

    public JadeAbstractModel getCurrentEntity();

    public JadeAbstractSearchModel getSearchModel();

    public void initList();

    public void setDefinedSearchSize(int size);

    public void setOffset(int offset);
}
