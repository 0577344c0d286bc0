/*
 * Maps FWSecureUser entities to JadeUser beans and back. The user record holds the id, visa, names
 * and language. E-mail and phone live in separate FWSecureUserDetail rows labelled "EMail" and
 * "Phone". getEmailAndPhone fetches those two rows for one user, and the results are merged into
 * the bean by adaptToFXUser or directly in load and loadForVisa. Writes open a session for the
 * acting user and raise FXSessionErrorException if the session holds errors at the end. Finders
 * load all matching users with no size limit and make two detail lookups per user.
 */
package brisaren.fx.user.integration.adapter;

import brisaren.framework.secure.user.FWSecureUser;
import brisaren.framework.secure.user.FWSecureUserDetail;
import brisaren.framework.secure.user.FWSecureUsers;
import brisaren.framework.voloader.FWVOUtil;
import brisaren.fx.common.integration.adapter.FXAbstractSessionAwareAdapter;
import brisaren.fx.common.integration.exception.FXSessionErrorException;
import brisaren.fx.user.business.adapters.FXIUserAdapter;
import brisaren.globall.db.BManager;
import brisaren.globall.db.BSession;
import brisaren.jade.admin.user.bean.JadeUser;
import brisaren.jade.client.util.JadeStringUtil;

import java.util.Iterator;
import java.util.Map;

/**
 * FXFWSecureUserAdapter est l'Adapter du modele DDD pour le Controller sur les utilisateurs FW1 que sont les
 * FWSecureUser
 * 
 * 
 */
public final class FXFWSecureUserAdapter extends FXAbstractSessionAwareAdapter implements FXIUserAdapter {
    /**
     * Positions in the array returned by getEmailAndPhone: index 0 holds the e-mail and index 1 the
     * phone.
     */
    private static final int FIELD_MAIL = 0;
    private static final int FIELD_PHONE = 1;

    /**
     * details must have the e-mail at index 0 and the phone at index 1, in the order that
     * getEmailAndPhone returns them.
     */
    private JadeUser adaptToFXUser(FWSecureUser userEntity, String[] details) {
        // Only these seven fields are set; everything else, including password and crypt method,
        // stays as a new JadeUser has it. This differs from load and loadForVisa, which also copy
        // properties.
        JadeUser user = new JadeUser();
        user.setIdUser(userEntity.getUser());
        user.setVisa(userEntity.getVisa());
        user.setFirstname(userEntity.getFirstname());
        user.setLastname(userEntity.getLastname());
        user.setEmail(details[FIELD_MAIL]);
        user.setPhone(details[FIELD_PHONE]);
        user.setLanguage(userEntity.getLanguage());
        return user;
    }

    /**
     * Créer un user dans la base.
     * 
     * @throws Exception
     *             Si on ne peux enregistrer le user.
     */
    @Override
    public void create(JadeUser user, String idUserActing) throws Exception {
        BSession session = newSession(idUserActing);
        FWSecureUser entity = new FWSecureUser();
        // Properties are copied first so that the explicit setters below win. The right is forced
        // to ADMINISTRATOR, the entity is enabled, the password is taken from the bean, and the
        // stored user id is the visa.
        FWVOUtil.copyProperties(user, entity);
        entity.setSession(session);
        entity.setRight("ADMINISTRATOR");
        entity.setUser(user.getVisa());
        entity.setEnabled(true);
        entity.setPassword(user.getPassword());
        entity.add();

        // The e-mail is stored as a separate detail row under the label "EMail", the same label
        // getEmailAndPhone reads. An empty e-mail writes no row, and the phone is never written
        // here.
        if (!JadeStringUtil.isEmpty(user.getEmail())) {
            FWSecureUserDetail fwuserDetail = new FWSecureUserDetail();
            fwuserDetail.setSession(session);
            fwuserDetail.setUser(entity.getUser());
            fwuserDetail.setLabel("EMail");
            fwuserDetail.setData(user.getEmail());
            fwuserDetail.add();
        }

        // The caller's bean receives the stored user id, which is the visa set above, so it can be
        // used in later calls such as load or update.
        user.setIdUser(entity.getUser());

        // Errors from both add calls gather in the one session and are checked together here.
        if (session.hasErrors()) {
            throw new FXSessionErrorException(session.getErrors().toString());
        }
    }

    /**
     * Supprimer le user de la base.
     * 
     * @throws Exception
     *             Si on ne peux supprimer le user.
     */
    @Override
    public void delete(String idUser, String idUserActing) throws Exception {
        BSession session = newSession(idUserActing);
        FWSecureUser fwuser = new FWSecureUser();
        fwuser.setSession(session);
        fwuser.setUser(idUser);

        // The row is loaded by user id before delete; errors from both steps are checked once
        // afterwards.
        fwuser.retrieve();
        fwuser.delete();
        if (session.hasErrors()) {
            throw new FXSessionErrorException(session.getErrors().toString());
        }
    }

    @Override
    public String[] findAllUserIds() throws Exception {
        BSession session = newSession();
        FWSecureUsers users = new FWSecureUsers();
        users.setSession(session);
        users.changeManagerSize(BManager.SIZE_NOLIMIT);
        users.find();

        String[] userIds = new String[users.size()];
        for (int i = 0; i < users.size(); i++) {
            // Ids are taken with getId, while findAllUsers reads getUser for its detail lookups.
            userIds[i] = ((FWSecureUser) users.getEntity(i)).getId();
        }
        return userIds;
    }

    @Override
    public JadeUser[] findAllUsers() throws Exception {
        BSession session = newSession();
        FWSecureUsers fwusers = new FWSecureUsers();
        fwusers.setSession(session);
        fwusers.changeManagerSize(BManager.SIZE_NOLIMIT);
        fwusers.find();
        JadeUser[] users = new JadeUser[fwusers.size()];
        for (int i = 0; i < fwusers.size(); i++) {
            String userId = ((FWSecureUser) fwusers.getEntity(i)).getUser();
            // getEmailAndPhone does two retrievals per user, so the cost of this loop grows with
            // the number of users.
            String[] details = getEmailAndPhone(session, userId);
            users[i] = adaptToFXUser(((FWSecureUser) fwusers.getEntity(i)), details);
        }

        return users;
    }

    @Override
    public String[] findUserIdsForCritere(Map criteres) throws Exception {
        BSession session = newSession();
        FWSecureUsers users = new FWSecureUsers();
        users.setSession(session);
        // Only the five listed keys set a filter, and any other key is ignored. Each value is cast
        // to String, so a non-String value throws ClassCastException. For example, {"forVisaLike":
        // "AB", "forLastnameLike": "M"} sets both the visa and last-name filters.
        for (Iterator it = criteres.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            if ("forIdUserLike".equals(entry.getKey())) {
                users.setForUserLike((String) entry.getValue());
            }
            if ("forIdUser".equals(entry.getKey())) {
                users.setForUser((String) entry.getValue());
            }
            if ("forVisaLike".equals(entry.getKey())) {
                users.setForVisaLike((String) entry.getValue());
            }
            if ("forLastnameLike".equals(entry.getKey())) {
                users.setForLastnameLike((String) entry.getValue());
            }
            if ("forFirstnameLike".equals(entry.getKey())) {
                users.setForFirstnameLike((String) entry.getValue());
            }

        }
        users.changeManagerSize(BManager.SIZE_NOLIMIT);
        users.find();

        String[] userIds = new String[users.size()];
        for (int i = 0; i < users.size(); i++) {
            userIds[i] = ((FWSecureUser) users.getEntity(i)).getId();
        }
        return userIds;
    }

    @Override
    public JadeUser[] findUsersForCritere(Map criteres) throws Exception {
        BSession session = newSession();
        FWSecureUsers fwusers = new FWSecureUsers();
        fwusers.setSession(session);
        // Reads the same criteria keys as findUserIdsForCritere, but returns full beans with
        // e-mail and phone.
        for (Iterator it = criteres.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            if ("forIdUser".equals(entry.getKey())) {
                fwusers.setForUser((String) entry.getValue());
            }
            if ("forIdUserLike".equals(entry.getKey())) {
                fwusers.setForUserLike((String) entry.getValue());
            }
            if ("forVisaLike".equals(entry.getKey())) {
                fwusers.setForVisaLike((String) entry.getValue());
            }
            if ("forLastnameLike".equals(entry.getKey())) {
                fwusers.setForLastnameLike((String) entry.getValue());
            }
            if ("forFirstnameLike".equals(entry.getKey())) {
                fwusers.setForFirstnameLike((String) entry.getValue());
            }
        }
        fwusers.changeManagerSize(BManager.SIZE_NOLIMIT);
        fwusers.find();
        JadeUser[] users = new JadeUser[fwusers.size()];
        for (int i = 0; i < fwusers.size(); i++) {
            String userId = ((FWSecureUser) fwusers.getEntity(i)).getUser();
            String[] details = getEmailAndPhone(session, userId);
            users[i] = adaptToFXUser(((FWSecureUser) fwusers.getEntity(i)), details);
        }

        return users;
    }

    /**
     * Récupère l'e-mail et le téléphone de l'utilisateur, dans cet ordre.
     */
    private String[] getEmailAndPhone(BSession session, String userId) throws Exception {
        // These defaults are replaced by whatever getData returns after each retrieve. The
        // returned order, e-mail then phone, must match FIELD_MAIL and FIELD_PHONE.
        String email = "";
        String phone = "";
        FWSecureUserDetail udEmail = new FWSecureUserDetail();
        udEmail.setSession(session);
        udEmail.setUser(userId);
        // The label must match the "EMail" label written by create and update, or the e-mail will
        // not be found.
        udEmail.setLabel("EMail");
        udEmail.retrieve();
        email = udEmail.getData();

        FWSecureUserDetail udPhone = new FWSecureUserDetail();
        udPhone.setSession(session);
        udPhone.setUser(userId);
        // The "Phone" detail is read here, but no method in this class writes it.
        udPhone.setLabel("Phone");
        udPhone.retrieve();
        phone = udPhone.getData();

        return new String[] { email, phone };
    }

    /**
     * Rechercher le user donné.
     * 
     * @throws Exception
     *             Si l'idUser donné est vide.
     */
    @Override
    public JadeUser load(String idUser) throws Exception {

        // The empty id is rejected before any session is opened.
        if (JadeStringUtil.isEmpty(idUser)) {
            throw new Exception("FXFWSecureUserAdapter can't load empty idUser");
        }

        BSession session = newSession();
        FWSecureUser fwuser = new FWSecureUser();
        fwuser.setSession(session);
        fwuser.setId(idUser);
        fwuser.retrieve();
        // A user that is not found gives null, whereas the group adapter's load throws in that
        // case.
        if (fwuser.isNew()) {
            return null;
        }
        String[] details = getEmailAndPhone(session, idUser);
        JadeUser user = new JadeUser();
        user.setIdUser(idUser);
        // The crypt method is set explicitly, and e-mail and phone are set after the property
        // copy, so the detail rows win over anything the copy set.
        FWVOUtil.copyProperties(fwuser, user);
        user.setCryptMethod(fwuser.getCrypt());
        user.setEmail(details[FIELD_MAIL]);
        user.setPhone(details[FIELD_PHONE]);

        return user;
    }

    /**
     * Rechercher le user correspondant au visa donné.
     * 
     * @return le user, ou null s'il n'a pas été trouvé.
     */
    @Override
    public JadeUser loadForVisa(String visa) throws Exception {
        BSession session = newSession();
        FWSecureUser fwuser = new FWSecureUser();
        fwuser.setSession(session);
        // The entity from retrieveByVisa replaces the one created above; an empty user id on it
        // marks "not found" and leads to null.
        fwuser = FWSecureUser.retrieveByVisa(session, visa);

        if (!JadeStringUtil.isEmpty(fwuser.getUser())) {
            String[] details = getEmailAndPhone(session, fwuser.getUser());
            JadeUser user = new JadeUser();
            user.setIdUser(fwuser.getUser());
            FWVOUtil.copyProperties(fwuser, user);
            user.setCryptMethod(fwuser.getCrypt());
            user.setEmail(details[FIELD_MAIL]);
            user.setPhone(details[FIELD_PHONE]);
            return user;
        }
        return null;
    }

    /**
     * Met à jour le user et l'enregistre en base.
     * 
     * @throws Exception
     *             Si on ne peux enregistrer le user.
     */
    @Override
    public void update(JadeUser user, String idUserActing) throws Exception {
        BSession session = newSession(idUserActing);
        FWSecureUser entity = new FWSecureUser();
        entity.setSession(session);
        entity.setUser(user.getIdUser());
        entity.retrieve();
        // The session is checked before the bean is copied over the loaded entity, so a failed
        // lookup stops the update.
        if (session.hasErrors()) {
            throw new FXSessionErrorException(session.getErrors().toString());
        }
        // After the copy, the user id, enabled flag "Y" and ADMINISTRATOR right are forced,
        // overriding any values the copy set.
        FWVOUtil.copyProperties(user, entity);
        entity.setUser(user.getIdUser());
        entity.setEnabled("Y");
        entity.setRight("ADMINISTRATOR");
        entity.update();

        // The e-mail is upserted: the existing row is looked up by user and label, then added if
        // new or updated otherwise. An empty e-mail leaves any stored row as it is.
        if (!JadeStringUtil.isEmpty(user.getEmail())) {
            FWSecureUserDetail fwuserDetail = new FWSecureUserDetail();
            fwuserDetail.setSession(session);
            fwuserDetail.setUser(entity.getUser());
            fwuserDetail.setLabel("EMail");
            fwuserDetail.retrieve();
            fwuserDetail.setData(user.getEmail());
            if (fwuserDetail.isNew()) {
                fwuserDetail.add();
            } else {
                fwuserDetail.update();
            }
        }

        if (session.hasErrors()) {
            throw new FXSessionErrorException(session.getErrors().toString());
        }
    }
}
