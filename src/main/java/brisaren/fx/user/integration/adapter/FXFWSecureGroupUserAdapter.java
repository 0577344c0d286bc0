/*
 * Maps user-to-group membership rows between the framework's FWSecureGroupUser entities and
 * JadeUserGroup beans. Each row is addressed by user, group and start date, and also carries an
 * end date. Every method opens its own session. Writes use a session for the acting user, while
 * reads use a session opened with no user. After each persistence step the session's error list is
 * checked, and any errors are raised as FXSessionErrorException. The finders lift the manager size
 * limit and, when the admin configurator is verbose, log what they found.
 */
package brisaren.fx.user.integration.adapter;

import brisaren.framework.secure.user.FWSecureGroupUser;
import brisaren.framework.secure.user.FWSecureGroupUsers;
import brisaren.fx.common.integration.adapter.FXAbstractSessionAwareAdapter;
import brisaren.fx.common.integration.exception.FXSessionErrorException;
import brisaren.fx.user.business.adapters.FXIUserGroupAdapter;
import brisaren.globall.db.BManager;
import brisaren.globall.db.BSession;
import brisaren.globall.util.JACalendar;
import brisaren.jade.admin.JadeAdminServiceLocatorProvider;
import brisaren.jade.admin.user.bean.JadeUserGroup;
import brisaren.jade.client.util.JadeConversionUtil;
import brisaren.jade.log.JadeLogger;

/**
 * Adapter sur les groupes utilisateurs du framework {@link FWSecureGroupUser}.
 * 
 */
public final class FXFWSecureGroupUserAdapter extends FXAbstractSessionAwareAdapter implements FXIUserGroupAdapter {

    /**
     * Créer un groupUser dans la base.
     * 
     * @throws Exception
     *             Si on ne peux enregistrer le groupUser.
     */
    @Override
    public void create(JadeUserGroup userGroup, String idUserActing) throws Exception {
        // A fresh session per call means nothing is shared between calls; passing the acting user
        // lets the write be done on that user's behalf.
        BSession session = newSession(idUserActing);
        FWSecureGroupUser fwGroupUser = new FWSecureGroupUser();
        fwGroupUser.setSession(session);
        // The start date is today, rendered by JACalendar with "." as separator, and the end date
        // is a fixed far-future value, so a new membership is open-ended. The start date is also
        // part of the key that delete, load and update must pass back.
        fwGroupUser.setDateStart(JACalendar.today().toStr("."));
        fwGroupUser.setDateEnd("01.01.9999");
        fwGroupUser.setGroup(userGroup.getIdGroup());
        fwGroupUser.setUser(userGroup.getIdUser());
        fwGroupUser.add();
        // Failures of add are read from the session's error list, so this check is what turns them
        // into an exception for the caller.
        if (session.hasErrors()) {
            throw new FXSessionErrorException(session.getErrors().toString());
        }
    }

    /**
     * Supprimer un groupUser de la base.
     * 
     * @throws Exception
     *             Si on ne peux supprimer le groupUser.
     */
    @Override
    public void delete(String idUser, String idGroup, String dateStart, String idUserActing) throws Exception {
        BSession session = newSession(idUserActing);
        FWSecureGroupUser fwgroupUser = new FWSecureGroupUser();
        fwgroupUser.setSession(session);
        fwgroupUser.setUser(idUser);
        fwgroupUser.setGroup(idGroup);
        // User, group and start date together select the row; the same three values form the key
        // in load and update.
        fwgroupUser.setDateStart(dateStart);
        fwgroupUser.retrieve();
        // Errors are checked before delete so that a failed lookup never reaches the delete call.
        if (session.hasErrors()) {
            throw new FXSessionErrorException(session.getErrors().toString());
        }
        fwgroupUser.delete();
        if (session.hasErrors()) {
            throw new FXSessionErrorException(session.getErrors().toString());
        }
    }

    /**
     * Trouver tous les groupes de l'utilisateur.
     * 
     * @throws Exception
     *             Si on ne peux récupérer la liste des groupes.
     */
    @Override
    public String[] findAllGroupIdsForUserId(String idUser) throws Exception {
        BSession session = newSession();
        FWSecureGroupUsers fwgroupUsers = new FWSecureGroupUsers();
        fwgroupUsers.setSession(session);
        fwgroupUsers.setForUser(idUser);
        // SIZE_NOLIMIT makes find load every matching row instead of a limited batch, so the
        // returned array is complete.
        fwgroupUsers.changeManagerSize(BManager.SIZE_NOLIMIT);
        fwgroupUsers.find();
        // The array is sized from the result, so a user with no memberships gets an empty array,
        // not null.
        String[] groupIds = new String[fwgroupUsers.size()];
        for (int i = 0; i < fwgroupUsers.size(); i++) {
            FWSecureGroupUser fwgroupUser = (FWSecureGroupUser) fwgroupUsers.getEntity(i);
            groupIds[i] = fwgroupUser.getGroup();
        }
        // The lookup and string building for the log happen only when verbose mode is on.
        if (JadeAdminServiceLocatorProvider.getInstance().getConfigurator().isVerbose()) {
            JadeLogger.info(this, "User '" + idUser + " belongs to following groups: "
                    + JadeConversionUtil.toLogString(groupIds));
        }
        return groupIds;
    }

    /**
     * Récupérer la liste des identifiants des utilisateurs pour un groupe donnée.
     * 
     * @throws Exception
     *             Si on ne peux récupérer la liste des groupes.
     */
    @Override
    public String[] findAllUserIdsForGroupId(String idGroup) throws Exception {
        // Mirrors findAllGroupIdsForUserId, but filters by group and collects user ids instead of
        // group ids.
        BSession session = newSession();
        FWSecureGroupUsers fwgroupUsers = new FWSecureGroupUsers();
        fwgroupUsers.setSession(session);
        fwgroupUsers.setForGroup(idGroup);
        fwgroupUsers.changeManagerSize(BManager.SIZE_NOLIMIT);
        fwgroupUsers.find();
        String[] userIds = new String[fwgroupUsers.size()];
        for (int i = 0; i < fwgroupUsers.size(); i++) {
            FWSecureGroupUser fwgroupUser = (FWSecureGroupUser) fwgroupUsers.getEntity(i);
            userIds[i] = fwgroupUser.getUser();
        }
        if (JadeAdminServiceLocatorProvider.getInstance().getConfigurator().isVerbose()) {
            JadeLogger.info(this, "Group '" + idGroup + " contains following users: "
                    + JadeConversionUtil.toLogString(userIds));
        }
        return userIds;

    }

    /**
     * Unlike findAllUserIdsForGroupId, this returns whole beans with their date range. There is
     * one element per row, so a user with several start dates in the group appears several times.
     */
    @Override
    public JadeUserGroup[] findForGroupId(String idGroup) throws Exception {
        BSession session = newSession();
        FWSecureGroupUsers fwgroupUsers = new FWSecureGroupUsers();
        fwgroupUsers.setSession(session);
        fwgroupUsers.setForGroup(idGroup);
        fwgroupUsers.changeManagerSize(BManager.SIZE_NOLIMIT);
        fwgroupUsers.find();
        JadeUserGroup[] userGroups = new JadeUserGroup[fwgroupUsers.size()];
        for (int i = 0; i < fwgroupUsers.size(); i++) {
            FWSecureGroupUser fwgroupUser = (FWSecureGroupUser) fwgroupUsers.getEntity(i);
            userGroups[i] = new JadeUserGroup();
            userGroups[i].setIdUser(fwgroupUser.getUser());
            userGroups[i].setIdGroup(fwgroupUser.getGroup());
            userGroups[i].setDateStart(fwgroupUser.getDateStart());
            userGroups[i].setDateEnd(fwgroupUser.getDateEnd());
        }
        if (JadeAdminServiceLocatorProvider.getInstance().getConfigurator().isVerbose()) {
            // The id list is joined by hand with ", " between items; users A and B give "A, B",
            // and an empty result logs an empty list.
            StringBuffer users = new StringBuffer();
            for (int i = 0; i < userGroups.length; i++) {
                if (i > 0) {
                    users.append(", ");
                }
                users.append(userGroups[i].getIdUser());
            }
            JadeLogger.info(this, "Group '" + idGroup + " contains following users: " + users.toString());
        }
        return userGroups;
    }

    /**
     * Mirror of findForGroupId, filtered by user, with group ids in the log line.
     */
    @Override
    public JadeUserGroup[] findForUserId(String idUser) throws Exception {
        BSession session = newSession();
        FWSecureGroupUsers fwgroupUsers = new FWSecureGroupUsers();
        fwgroupUsers.setSession(session);
        fwgroupUsers.setForUser(idUser);
        fwgroupUsers.changeManagerSize(BManager.SIZE_NOLIMIT);
        fwgroupUsers.find();
        JadeUserGroup[] userGroups = new JadeUserGroup[fwgroupUsers.size()];
        for (int i = 0; i < fwgroupUsers.size(); i++) {
            FWSecureGroupUser fwgroupUser = (FWSecureGroupUser) fwgroupUsers.getEntity(i);
            userGroups[i] = new JadeUserGroup();
            userGroups[i].setIdUser(fwgroupUser.getUser());
            userGroups[i].setIdGroup(fwgroupUser.getGroup());
            userGroups[i].setDateStart(fwgroupUser.getDateStart());
            userGroups[i].setDateEnd(fwgroupUser.getDateEnd());
        }
        if (JadeAdminServiceLocatorProvider.getInstance().getConfigurator().isVerbose()) {
            StringBuffer groups = new StringBuffer();
            for (int i = 0; i < userGroups.length; i++) {
                if (i > 0) {
                    groups.append(", ");
                }
                groups.append(userGroups[i].getIdGroup());
            }
            JadeLogger.info(this, "User '" + idUser + " belongs to following groups: " + groups.toString());
        }
        return userGroups;
    }

    /**
     * Rechercher le groupe de l'utilisateur donné.
     * 
     * @throws Exception
     *             S'il le groupe de l'utilisateur donné n'a pas été trouvé.
     */
    @Override
    public JadeUserGroup load(String idUser, String idGroup, String dateStart) throws Exception {
        BSession session = newSession();
        FWSecureGroupUser fwgroupUser = new FWSecureGroupUser();
        fwgroupUser.setSession(session);
        fwgroupUser.setUser(idUser);
        fwgroupUser.setGroup(idGroup);
        fwgroupUser.setDateStart(dateStart);
        // Retrieve fills the entity from the row matching the three key fields set above.
        fwgroupUser.retrieve();
        if (session.hasErrors()) {
            throw new FXSessionErrorException(session.getErrors().toString());
        }
        // After the session check, isNew still being true means no row matched. That case is
        // raised as a plain Exception rather than returning null.
        if (fwgroupUser.isNew()) {
            throw new Exception("User group not found for user '" + idUser + "', group '" + idGroup
                    + "', start date '" + dateStart + "'");
        }
        JadeUserGroup userGroup = new JadeUserGroup();
        userGroup.setIdGroup(fwgroupUser.getGroup());
        userGroup.setIdUser(fwgroupUser.getUser());
        userGroup.setDateStart(fwgroupUser.getDateStart());
        userGroup.setDateEnd(fwgroupUser.getDateEnd());
        return userGroup;
    }

    /**
     * Met à jour le groupUser de l'utilisateur et l'enregistre en base.
     * 
     * @throws Exception
     *             Si on ne peux enregistrer le groupUser.
     */
    @Override
    public void update(JadeUserGroup userGroup, String idUserActing) throws Exception {
        BSession session = newSession(idUserActing);
        FWSecureGroupUser fwgroupUser = new FWSecureGroupUser();
        fwgroupUser.setSession(session);
        fwgroupUser.setUser(userGroup.getIdUser());
        fwgroupUser.setGroup(userGroup.getIdGroup());
        fwgroupUser.setDateStart(userGroup.getDateStart());
        // The existing row is loaded first by its key, so the update below acts on the stored
        // values.
        fwgroupUser.retrieve();
        if (session.hasErrors()) {
            throw new FXSessionErrorException(session.getErrors().toString());
        }
        // Only the end date is taken from the bean; user, group and start date stay as the key,
        // and nothing else in the bean is written.
        fwgroupUser.setDateEnd(userGroup.getDateEnd());
        fwgroupUser.update();
        if (session.hasErrors()) {
            throw new FXSessionErrorException(session.getErrors().toString());
        }
    }

}
