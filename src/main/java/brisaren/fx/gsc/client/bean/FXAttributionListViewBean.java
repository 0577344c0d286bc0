/*
 * Keeps an ordered array of attribution detail beans for a list view. The getter and setter each
 * build a fresh array holding the same bean references, so replacing a slot in a caller's array
 * never changes this bean's array, but the beans themselves stay shared.
 */
package brisaren.fx.gsc.client.bean;

import brisaren.fx.common.client.bean.FXAbstractBaseListViewBean;

/**
 * Description du Bean de liste des Attributions pour un Element ou un Role
 * 
 */
public final class FXAttributionListViewBean extends FXAbstractBaseListViewBean {

    private FXAttributionViewBean[] attributions;

    public FXAttributionListViewBean() {
        super();
        attributions = new FXAttributionViewBean[0];
    }

    public FXAttributionViewBean[] getAttributions() {
        if (attributions == null) {
            return null;
        }
        FXAttributionViewBean[] dest = new FXAttributionViewBean[attributions.length];
        for (int i = 0; i < attributions.length; ++i) {
            dest[i] = attributions[i];
        }
        return dest;
    }

    /**
     * Gives 0 for a null array, so the size can still be read after setAttributions(null).
     */
    public int getSize() {
        return attributions == null ? 0 : attributions.length;
    }

    public void setAttributions(FXAttributionViewBean[] beans) {
        if (beans == null) {
            attributions = null;
        } else {
            attributions = new FXAttributionViewBean[beans.length];
            for (int i = 0; i < beans.length; ++i) {
                attributions[i] = beans[i];
            }
        }
    }

}
