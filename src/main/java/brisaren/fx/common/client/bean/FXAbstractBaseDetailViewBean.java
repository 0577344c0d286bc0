package brisaren.fx.common.client.bean;

import brisaren.framework.bean.FWViewBean;
import brisaren.globall.db.BSpy;

/** Classe de base pour la création d'un <code>FWViewBean</code> */
public class FXAbstractBaseDetailViewBean extends FWViewBean {

    /**
     * Getter de l'espion
     * 
     * @return toujours <code>null</code>
     */

    public BSpy getSpy() {
        // Always null, so a subclass has no spy unless it overrides this method.
        return null;
    }

}
