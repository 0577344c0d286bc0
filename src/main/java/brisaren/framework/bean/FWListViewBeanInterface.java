/*
 * Contract for a paginated list bean: one page of results, its offset and size, the total count,
 * and whether there are next or previous pages.
 */
package brisaren.framework.bean;

/**
 * Bean de liste paginée (une page de résultats, la position et la possibilité d'aller en avant ou en arrière).
 */
public interface FWListViewBeanInterface extends FWViewBeanInterface {

    public boolean canDoNext();

    public boolean canDoPrev();

    public int getCount() throws Exception;

    public int getOffset();

    public int getSize();

    public int size();
}
