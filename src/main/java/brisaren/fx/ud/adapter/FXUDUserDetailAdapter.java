/*
 * Exposes a user's labelled detail values as JadeUserDetail key/value beans backed by framework
 * FWSecureUserDetail records. A detail is identified by user and label. Reads and deletes set both
 * before retrieve, and a search by user runs through the FWSecureUserDetails manager. After each
 * framework call, errors left on the session raise FXSessionErrorException. create, delete and
 * update store a new "FRAMEWORK" session for the acting user in the field, which later reads
 * reuse.
 */
package brisaren.fx.ud.adapter;

import brisaren.framework.secure.user.FWSecureUserDetail;
import brisaren.framework.secure.user.FWSecureUserDetails;
import brisaren.fx.common.integration.exception.FXSessionErrorException;
import brisaren.fx.user.business.adapters.FXIUserDetailAdapter;
import brisaren.globall.db.BManager;
import brisaren.globall.db.BSession;
import brisaren.globall.db.BSessionUtil;
import brisaren.jade.admin.user.bean.JadeUserDetail;

public final class FXUDUserDetailAdapter implements FXIUserDetailAdapter {

    /**
     * Package-visible session shared by all methods; the write methods overwrite it.
     */
    BSession session;

    public FXUDUserDetailAdapter(BSession session) {
        super();
        this.session = session;
    }

    /**
     * The framework label becomes the bean's key and its data becomes the bean's value, alongside
     * the user id.
     */
    private JadeUserDetail adaptToFXUserDetail(FWSecureUserDetail fwUserDetail) {
        JadeUserDetail userDetail = new JadeUserDetail();
        userDetail.setIdUser(fwUserDetail.getUser());
        userDetail.setKey(fwUserDetail.getLabel());
        userDetail.setValue(fwUserDetail.getData());
        return userDetail;
    }

    @Override
    public void create(JadeUserDetail userDetail, String idUserActing) throws Exception {
        session = BSessionUtil.createSession("FRAMEWORK", idUserActing);
        FWSecureUserDetail fwUserDetail = new FWSecureUserDetail();
        fwUserDetail.setUser(userDetail.getIdUser());
        fwUserDetail.setLabel(userDetail.getKey());
        fwUserDetail.setData(userDetail.getValue());
        fwUserDetail.setSession(session);
        // The session is attached before add, so add runs against the acting user's session.
        fwUserDetail.add();
        if (session.hasErrors()) {
            throw new FXSessionErrorException(session.getErrors().toString());
        }
    }

    @Override
    public void delete(String idUser, String key, String idUserActing) throws Exception {
        session = BSessionUtil.createSession("FRAMEWORK", idUserActing);
        FWSecureUserDetail fwUserDetail = new FWSecureUserDetail();
        fwUserDetail.setSession(session);
        fwUserDetail.setUser(idUser);
        fwUserDetail.setLabel(key);
        // The detail is fetched by user and label first; delete is reached only when that fetch
        // leaves no session errors.
        fwUserDetail.retrieve();
        if (session.hasErrors()) {
            throw new FXSessionErrorException(session.getErrors().toString());
        }
        fwUserDetail.delete();
        if (session.hasErrors()) {
            throw new FXSessionErrorException(session.getErrors().toString());
        }
    }

    @Override
    public JadeUserDetail[] findForIdUser(String idUser) throws Exception {
        FWSecureUserDetails fwUserDetailMgr = new FWSecureUserDetails();
        fwUserDetailMgr.setSession(session);
        // Only one filter applies, the user id, and the manager size is set to
        // BManager.SIZE_NOLIMIT before find runs.
        fwUserDetailMgr.setForUser(idUser);
        fwUserDetailMgr.changeManagerSize(BManager.SIZE_NOLIMIT);
        fwUserDetailMgr.find();
        if (session.hasErrors()) {
            throw new FXSessionErrorException(session.getErrors().toString());
        }
        // One bean per stored detail of the user; a user without details gives an empty array.
        JadeUserDetail[] userDetails = new JadeUserDetail[fwUserDetailMgr.size()];
        for (int i = 0; i < userDetails.length; i++) {
            FWSecureUserDetail entity = (FWSecureUserDetail) fwUserDetailMgr.getEntity(i);
            userDetails[i] = adaptToFXUserDetail(entity);
        }
        return userDetails;
    }

    @Override
    public JadeUserDetail load(String idUser, String key) throws Exception {
        // User and label form the key; the read uses the current session field.
        FWSecureUserDetail fwUserDetail = new FWSecureUserDetail();
        fwUserDetail.setSession(session);
        fwUserDetail.setUser(idUser);
        fwUserDetail.setLabel(key);
        fwUserDetail.retrieve();
        if (session.hasErrors()) {
            throw new FXSessionErrorException(session.getErrors().toString());
        }
        return adaptToFXUserDetail(fwUserDetail);
    }

    @Override
    public void update(JadeUserDetail userDetail, String idUserActing) throws Exception {
        session = BSessionUtil.createSession("FRAMEWORK", idUserActing);
        FWSecureUserDetail fwUserDetail = new FWSecureUserDetail();
        fwUserDetail.setSession(session);
        fwUserDetail.setUser(userDetail.getIdUser());
        fwUserDetail.setLabel(userDetail.getKey());
        // The existing detail is read by user and label. Only its data is replaced from the bean's
        // value before update.
        fwUserDetail.retrieve();
        if (session.hasErrors()) {
            throw new FXSessionErrorException(session.getErrors().toString());
        }
        fwUserDetail.setData(userDetail.getValue());
        fwUserDetail.update();
        if (session.hasErrors()) {
            throw new FXSessionErrorException(session.getErrors().toString());
        }
    }
}
