package brisaren.fx.gsc.integration.adapter;

import brisaren.fx.common.integration.adapter.FXAbstractSessionAwareAdapter;
import brisaren.fx.gsc.business.adapters.FXIRightAdapter;
import brisaren.jade.admin.gsc.bean.JadeRight;

/**
 * Implementation concrete de
 * {@link brisaren.fx.gsc.business.adapters.FXIRightAdapter FXIRightAdapter}. Utilisant
 * la brique d'administration (framework-secure).
 * <P>
 * Particularité : la liste des droits est fixée ici, elle n'est pas lue depuis le framework-secure.
 * 
 */
public final class FXFWSecureRightAdapter extends FXAbstractSessionAwareAdapter
        implements FXIRightAdapter {

    public FXFWSecureRightAdapter() {
        super();
    }

    /**
     * Returns a new array of the same four rights on every call, in the order ADD, READ, UPDATE,
     * REMOVE. These ids are the strings the attribution adapter reads and writes as flags.
     */
    public JadeRight[] findAllRights() throws Exception {

        JadeRight[] rights = new JadeRight[4];

        rights[0] = new JadeRight();
        rights[1] = new JadeRight();
        rights[2] = new JadeRight();
        rights[3] = new JadeRight();

        rights[0].setIdRight("ADD");
        rights[0].setName("Création");

        rights[1].setIdRight("READ");
        rights[1].setName("Lecture");

        rights[2].setIdRight("UPDATE");
        rights[2].setName("Update");

        rights[3].setIdRight("REMOVE");
        rights[3].setName("Suppression");

        return rights;
    }

}
