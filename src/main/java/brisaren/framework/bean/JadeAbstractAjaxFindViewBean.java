/*
 * Adapts a Jade persistent view bean to the AJAX contracts by delegating to two abstract hooks:
 * identity and spy come from getCurrentEntity, while the list and its paging come from
 * getSearchModel. The hooks are called again on every delegation, so getId, setId, setOffset and
 * setDefinedSearchSize need them to return non-null objects. The list flag and the list view bean
 * are only stored here.
 */
package brisaren.framework.bean;

import brisaren.globall.db.BSpy;
import brisaren.globall.vb.BJadePersistentObjectViewBean;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

/**
 * Bean AJAX sur un modèle Jade: l'entité courante est {@link #getCurrentEntity()}, la liste est le résultat de
 * {@link #getSearchModel()}.
 */
public abstract class JadeAbstractAjaxFindViewBean extends BJadePersistentObjectViewBean implements
        FWAJAXViewBeanInterface, FWAJAXFindInterface {

    private boolean getListe = false;
    /**
     * Transient: after deserialization this is null, and getListViewBean returns null until
     * setListViewBean is called again.
     */
    private transient FWViewBeanInterface listViewBean = null;

    public JadeAbstractAjaxFindViewBean() {
        super();
    }

    @Override
    public String getId() {
        return getCurrentEntity().getId();
    }

    @Override
    public FWListViewBeanInterface getListViewBean() {
        // Any bean that is not an FWListViewBeanInterface, null included, yields null instead of a
        // ClassCastException.
        return (listViewBean instanceof FWListViewBeanInterface) ? (FWListViewBeanInterface) listViewBean : null;
    }

    @Override
    public BSpy getSpy() {
        // A new BSpy is built from the entity's spy on every call; when the entity has no spy,
        // null is returned.
        return getCurrentEntity().getSpy() == null ? null : new BSpy(getCurrentEntity().getSpy());
    }

    @Override
    public boolean hasList() {
        return getListe;
    }

    @Override
    public Iterator iterator() {
        // With no search model, or with no results yet (null), the iterator is empty; otherwise it
        // walks the result array in its stored order.
        if ((getSearchModel() == null) || (getSearchModel().getSearchResults() == null)) {
            return Collections.emptyList().iterator();
        }
        return Arrays.asList(getSearchModel().getSearchResults()).iterator();
    }

    @Override
    public void setDefinedSearchSize(int size) {
        getSearchModel().setDefinedSearchSize(size);
    }

    @Override
    public void setGetListe(boolean getListe) {
        this.getListe = getListe;
    }

    @Override
    public void setId(String id) {
        getCurrentEntity().setId(id);
    }

    @Override
    public void setListViewBean(FWViewBeanInterface listViewBean) {
        this.listViewBean = listViewBean;
    }

    @Override
    public void setOffset(int offset) {
        getSearchModel().setOffset(offset);
    }
}
