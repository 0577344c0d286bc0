package brisaren.fx.common.client.bean;

import brisaren.framework.bean.FWListViewBeanInterface;
import brisaren.framework.bean.FWViewBean;

/**
 * FXAbstractBaseListViewBean est une classe abstraite simplifiant la classe FWListViewBeanInterface
 * 
 */
public abstract class FXAbstractBaseListViewBean extends FWViewBean implements FWListViewBeanInterface {
    /** constructeur de la classe  */
    public FXAbstractBaseListViewBean() {
        super();
    }

    /** {@inheritDoc} */
    public boolean canDoNext() {
        // These defaults describe a list with no paging, a zero count and a zero offset.
        // Subclasses override what they support. getSize stays abstract and does not depend on
        // size().
        return false;
    }

    /** {@inheritDoc} */
    public boolean canDoPrev() {
        return false;
    }

    /** {@inheritDoc} */
    public int getCount() {
        return 0;
    }

    /** {@inheritDoc} */
    public int getOffset() {
        return 0;
    }

    /** {@inheritDoc} */
    @Override
    public abstract int getSize();

    /** {@inheritDoc} */
    public int size() {
        return 0;
    }
}
