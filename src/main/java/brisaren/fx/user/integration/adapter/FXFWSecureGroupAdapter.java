/*
 * Carries out group operations by driving FWSecureGroup and FWSecureGroups entities through a
 * BSession and converting results to JadeGroup. Each call opens its own session: writes use one
 * for the acting user and reads use newSession() without arguments. After the database step, each
 * call checks the session for recorded errors and throws them as an FXSessionErrorException.
 * Writes set the right to ADMINISTRATOR before add, delete or update, and finders set the manager
 * size to BManager.SIZE_NOLIMIT before find.
 */
package brisaren.fx.user.integration.adapter;

import brisaren.framework.secure.user.FWSecureGroup;
import brisaren.framework.secure.user.FWSecureGroups;
import brisaren.fx.common.integration.adapter.FXAbstractSessionAwareAdapter;
import brisaren.fx.common.integration.exception.FXSessionErrorException;
import brisaren.fx.user.business.adapters.FXIGroupAdapter;
import brisaren.globall.db.BManager;
import brisaren.globall.db.BSession;
import brisaren.jade.admin.user.bean.JadeGroup;

import java.util.Iterator;
import java.util.Map;

public final class FXFWSecureGroupAdapter extends FXAbstractSessionAwareAdapter implements FXIGroupAdapter {

    /**
     * Maps the entity's group code to idGroup and its comment to description; nothing else is
     * carried over.
     */
    private JadeGroup adaptToFXGroup(FWSecureGroup userEntity) {
        JadeGroup group = new JadeGroup();
        group.setIdGroup(userEntity.getGroup());
        group.setDescription(userEntity.getComment());
        return group;
    }

    @Override
    public void create(JadeGroup group, String idUserActing) throws Exception {
        BSession session = newSession(idUserActing);
        FWSecureGroup fwgroup = new FWSecureGroup();
        fwgroup.setSession(session);
        fwgroup.setGroup(group.getIdGroup());
        fwgroup.setComment(group.getDescription());
        fwgroup.setRight("ADMINISTRATOR");
        fwgroup.add();
        // The id read back from the entity after add is written into the caller's group before the
        // error check, so it is set even when the add recorded errors.
        group.setIdGroup(fwgroup.getGroup());
        if (session.hasErrors()) {
            throw new FXSessionErrorException(session.getErrors().toString());
        }
    }

    @Override
    public void delete(String idGroup, String idUserActing) throws Exception {
        BSession session = newSession(idUserActing);
        FWSecureGroup fwgroup = new FWSecureGroup();
        fwgroup.setSession(session);
        fwgroup.setGroup(idGroup);
        // The group is retrieved, given the ADMINISTRATOR right and deleted with no check in
        // between. Any retrieve error only surfaces after delete has already run on that session.
        fwgroup.retrieve();
        fwgroup.setRight("ADMINISTRATOR");
        fwgroup.delete();
        if (session.hasErrors()) {
            throw new FXSessionErrorException(session.getErrors().toString());
        }
    }

    @Override
    public String[] findAllGroupIds() throws Exception {
        BSession session = newSession();
        FWSecureGroups fwgroups = new FWSecureGroups();
        fwgroups.setSession(session);
        fwgroups.changeManagerSize(BManager.SIZE_NOLIMIT);
        fwgroups.find();
        if (session.hasErrors()) {
            throw new FXSessionErrorException(session.getErrors().toString());
        }
        String[] groupIds = new String[fwgroups.size()];
        for (int i = 0; i < fwgroups.size(); i++) {
            // Ids come from getId here, while adaptToFXGroup reads getGroup, so the two finders
            // take the identifier through different accessors.
            groupIds[i] = ((FWSecureGroup) fwgroups.getEntity(i)).getId();
        }
        return groupIds;
    }

    @Override
    public JadeGroup[] findAllGroups() throws Exception {
        BSession session = newSession();
        FWSecureGroups fwgroups = new FWSecureGroups();
        fwgroups.setSession(session);
        fwgroups.changeManagerSize(BManager.SIZE_NOLIMIT);
        fwgroups.find();
        if (session.hasErrors()) {
            throw new FXSessionErrorException(session.getErrors().toString());
        }
        JadeGroup[] groups = new JadeGroup[fwgroups.size()];
        for (int i = 0; i < fwgroups.size(); i++) {
            JadeGroup gr = adaptToFXGroup((FWSecureGroup) fwgroups.getEntity(i));
            groups[i] = gr;
        }
        return groups;
    }

    @Override
    public JadeGroup[] findForCriteres(Map criteres) throws Exception {
        BSession session = newSession();
        FWSecureGroups fwgroups = new FWSecureGroups();
        fwgroups.setSession(session);
        // Only the key forIdGroupLike is acted on: its value is cast to String and passed to
        // setForGroupLike. Other keys are ignored, an empty map applies no filter, and a null map
        // throws NullPointerException.
        Iterator it = criteres.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            if ("forIdGroupLike".equals(entry.getKey())) {
                fwgroups.setForGroupLike((String) entry.getValue());
            }
        }
        fwgroups.changeManagerSize(BManager.SIZE_NOLIMIT);
        fwgroups.find();
        if (session.hasErrors()) {
            throw new FXSessionErrorException(session.getErrors().toString());
        }
        JadeGroup[] groups = new JadeGroup[fwgroups.size()];
        for (int i = 0; i < fwgroups.size(); i++) {
            JadeGroup gr = adaptToFXGroup((FWSecureGroup) fwgroups.getEntity(i));
            groups[i] = gr;
        }
        return groups;
    }

    @Override
    public JadeGroup load(String idGroup) throws Exception {
        BSession session = newSession();
        JadeGroup group = new JadeGroup();
        FWSecureGroup fwgroup = new FWSecureGroup();
        fwgroup.setSession(session);
        // Looks the entity up through setId, unlike update and delete, which use setGroup.
        fwgroup.setId(idGroup);
        fwgroup.retrieve();
        if (session.hasErrors()) {
            throw new FXSessionErrorException(session.getErrors().toString());
        }
        // The returned id is the argument rather than a value read from the entity; only the
        // description comes from the retrieved row.
        group.setIdGroup(idGroup);
        group.setDescription(fwgroup.getComment());
        return group;
    }

    @Override
    public void update(JadeGroup group, String idUserActing) throws Exception {
        BSession session = newSession(idUserActing);
        FWSecureGroup fwgroup = new FWSecureGroup();
        fwgroup.setSession(session);
        fwgroup.setGroup(group.getIdGroup());
        // The existing row is retrieved and checked first, so a failing lookup stops here before
        // any field is overwritten or update is called.
        fwgroup.retrieve();
        if (session.hasErrors()) {
            throw new FXSessionErrorException(session.getErrors().toString());
        }
        fwgroup.setGroup(group.getIdGroup());
        fwgroup.setComment(group.getDescription());
        fwgroup.setRight("ADMINISTRATOR");
        fwgroup.update();
        if (session.hasErrors()) {
            throw new FXSessionErrorException(session.getErrors().toString());
        }
    }

}
