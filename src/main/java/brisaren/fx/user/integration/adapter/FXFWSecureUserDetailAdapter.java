package brisaren.fx.user.integration.adapter;

import brisaren.framework.secure.user.FWSecureUserDetail;
import brisaren.framework.secure.user.FWSecureUserDetails;
import brisaren.fx.common.integration.adapter.FXAbstractSessionAwareAdapter;
import brisaren.fx.common.integration.exception.FXSessionErrorException;
import brisaren.fx.user.business.adapters.FXIUserDetailAdapter;
import brisaren.globall.db.BManager;
import brisaren.globall.db.BSession;
import brisaren.jade.admin.user.bean.JadeUserDetail;

/**
 * Adapter sur les détails utilisateurs du framework {@link FWSecureUserDetail}.
 * 
 */
public final class FXFWSecureUserDetailAdapter extends FXAbstractSessionAwareAdapter implements FXIUserDetailAdapter {

    /**
     * key maps to label and value maps to data, in both directions across this adapter.
     */
    private JadeUserDetail adaptToFXUserDetail(FWSecureUserDetail fwUserDetail) {
        JadeUserDetail userDetail = new JadeUserDetail();
        userDetail.setIdUser(fwUserDetail.getUser());
        userDetail.setKey(fwUserDetail.getLabel());
        userDetail.setValue(fwUserDetail.getData());
        return userDetail;
    }

    /**
     * Créer le user detail dans la base.
     * 
     * @throws Exception
     *             Si on ne peux enregistrer le user detail.
     */
    @Override
    public void create(JadeUserDetail userDetail, String idUserActing) throws Exception {
        BSession session = newSession(idUserActing);
        FWSecureUserDetail fwUserDetail = new FWSecureUserDetail();
        // The fields are set before the session. Only add() needs the session, so this order still
        // works.
        fwUserDetail.setUser(userDetail.getIdUser());
        fwUserDetail.setLabel(userDetail.getKey());
        fwUserDetail.setData(userDetail.getValue());
        fwUserDetail.setSession(session);
        fwUserDetail.add();
        if (session.hasErrors()) {
            throw new FXSessionErrorException(session.getErrors().toString());
        }
    }

    /**
     * Supprimer le user detail de la base.
     * 
     * @throws Exception
     *             Si on ne peux supprimer le user detail.
     */
    @Override
    public void delete(String idUser, String key, String idUserActing) throws Exception {
        BSession session = newSession(idUserActing);
        FWSecureUserDetail fwUserDetail = new FWSecureUserDetail();
        fwUserDetail.setSession(session);
        fwUserDetail.setUser(idUser);
        fwUserDetail.setLabel(key);
        // User and key identify the detail. The check between the calls keeps delete() from
        // running after a failed retrieve.
        fwUserDetail.retrieve();
        if (session.hasErrors()) {
            throw new FXSessionErrorException(session.getErrors().toString());
        }
        fwUserDetail.delete();
        if (session.hasErrors()) {
            throw new FXSessionErrorException(session.getErrors().toString());
        }
    }

    /**
     * Trouver tous les user details correspondant à un idUser.
     * 
     * @param idUser
     *            , l'idUser.
     * @return les user details.
     * @throws Exception
     *             Si on ne peux récupérer la liste des details
     */
    @Override
    public JadeUserDetail[] findForIdUser(String idUser) throws Exception {
        BSession session = newSession();
        FWSecureUserDetails fwUserDetailMgr = new FWSecureUserDetails();
        fwUserDetailMgr.setSession(session);
        fwUserDetailMgr.setForUser(idUser);
        fwUserDetailMgr.changeManagerSize(BManager.SIZE_NOLIMIT);
        fwUserDetailMgr.find();
        // Errors are checked before the results are read. No details yields an empty array.
        if (session.hasErrors()) {
            throw new FXSessionErrorException(session.getErrors().toString());
        }
        JadeUserDetail[] userDetails = new JadeUserDetail[fwUserDetailMgr.size()];
        for (int i = 0; i < userDetails.length; i++) {
            FWSecureUserDetail entity = (FWSecureUserDetail) fwUserDetailMgr.getEntity(i);
            userDetails[i] = adaptToFXUserDetail(entity);
        }
        return userDetails;
    }

    /**
     * Rechercher le user detail donné.
     * 
     * @param idUser
     *            L'idUser du user detail à rechercher.
     * @throws Exception
     *             S'il le user detail donné n'a pas été trouvé.
     */
    @Override
    public JadeUserDetail load(String idUser, String key) throws Exception {
        BSession session = newSession();
        FWSecureUserDetail fwUserDetail = new FWSecureUserDetail();
        fwUserDetail.setSession(session);
        fwUserDetail.setUser(idUser);
        fwUserDetail.setLabel(key);
        fwUserDetail.retrieve();
        // A lookup failure is thrown as a session error instead of returning an empty detail.
        if (session.hasErrors()) {
            throw new FXSessionErrorException(session.getErrors().toString());
        }
        return adaptToFXUserDetail(fwUserDetail);
    }

    /**
     * Met à jour le user detail et l'enregistre en base.
     * 
     * @throws Exception
     *             Si on ne peux enregistrer le user detail.
     */
    @Override
    public void update(JadeUserDetail userDetail, String idUserActing) throws Exception {
        BSession session = newSession(idUserActing);
        FWSecureUserDetail fwUserDetail = new FWSecureUserDetail();
        fwUserDetail.setSession(session);
        fwUserDetail.setUser(userDetail.getIdUser());
        fwUserDetail.setLabel(userDetail.getKey());
        fwUserDetail.retrieve();
        if (session.hasErrors()) {
            throw new FXSessionErrorException(session.getErrors().toString());
        }
        // Only the value changes. User and key stay as retrieved.
        fwUserDetail.setData(userDetail.getValue());
        fwUserDetail.update();
        if (session.hasErrors()) {
            throw new FXSessionErrorException(session.getErrors().toString());
        }
    }
}
