/*
 * Contract for AJAX action beans that pair one entity with an optional list: setGetListe records
 * whether the list is wanted, hasList reports it, and iterator walks the list entries.
 */
package brisaren.framework.bean;

import java.util.Iterator;

/**
 * Bean des actions AJAX: une entité, et la liste qui est rechargée avec elle quand elle est demandée.
 */
public interface FWAJAXViewBeanInterface extends FWViewBeanInterface {

    public FWListViewBeanInterface getListViewBean();

    public boolean hasList();

    public Iterator iterator();

    public void retrieve() throws Exception;

    public void setGetListe(boolean getListe);

    public void setListViewBean(FWViewBeanInterface listViewBean);
}
