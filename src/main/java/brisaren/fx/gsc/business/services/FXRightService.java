/*
 * Serves the list of rights through an injected right adapter. Permission checks go to the
 * application-wide right checker, which is fetched at each call, so hasRight does not use the
 * adapter.
 */
package brisaren.fx.gsc.business.services;

import brisaren.fx.common.business.container.FXApplication;
import brisaren.fx.common.business.exception.FXUnimplementedFeatureException;
import brisaren.fx.gsc.business.adapters.FXIRightAdapter;
import brisaren.fx.gsc.business.interfaces.FXIRightService;
import brisaren.fx.gsc.business.rightcheckers.FXIRightChecker;
import brisaren.jade.admin.gsc.bean.JadeRight;

public final class FXRightService implements FXIRightService {

    /** L'adapter sur le right. */
    private FXIRightAdapter rightAdapter = null;

    /*
     * Pas implémentés
     */

    public void create(JadeRight right) throws Exception {
        throw new FXUnimplementedFeatureException("right create");

    }

    public void delete(String idRight) throws Exception {
        throw new FXUnimplementedFeatureException("right delete");

    }

    /*
     * (non-Javadoc)
     * @see brisaren.fx.gsc.business.interfaces.FXIRightService#findAllRights()
     */
    @Override
    public JadeRight[] findAllRights() throws Exception {

        // Returns whatever the adapter yields, with no filtering or copying in this class.
        return rightAdapter.findAllRights();
    }

    /*
     * (non-Javadoc)
     * @see brisaren.fx.gsc.business.interfaces.FXIRightService#getRightAdapter()
     */
    @Override
    public FXIRightAdapter getRightAdapter() {

        return this.rightAdapter;
    }

    /*
     * (non-Javadoc)
     * @see brisaren.fx.gsc.business.interfaces.FXIRightService#hasRight(java.lang.String, java.lang.String,
     * java.lang.String)
     */
    @Override
    public boolean hasRight(String idUser, String idElement, String idRight) throws Exception {
        // Récupération du vérificateur de droits
        FXIRightChecker checker = FXApplication.getRightChecker();

        // The checker is fetched from FXApplication on every call, so the answer comes from
        // whichever checker the application holds at that moment. A null idUser, idElement or
        // idRight is passed through unchecked.
        return checker.hasRight(idUser, idElement, idRight);
    }

    public JadeRight load(String idRight) throws Exception {
        throw new FXUnimplementedFeatureException("right create");
    }

    /*
     * (non-Javadoc)
     * @see brisaren.fx.gsc.business.interfaces.FXIRightService#setRightAdapter(brisaren.fx.gsc.business.adapters.FXIRightAdapter)
     */
    @Override
    public void setRightAdapter(FXIRightAdapter rightAdapter) {

        // Replaces the adapter that findAllRights will use from the next call on.
        this.rightAdapter = rightAdapter;

    }

    public void update(JadeRight right) throws Exception {
        throw new FXUnimplementedFeatureException("right update");

    }

}
