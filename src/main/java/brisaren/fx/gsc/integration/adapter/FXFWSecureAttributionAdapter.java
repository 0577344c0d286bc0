/*
 * Maps between JadeAttribution values and framework-secure role-element records. Each attribution
 * is one (element, role, right) triple, while each record holds one element, one role and four Y/N
 * flags for add, read, update and remove. Reads run a FWSecureRoleElements search on a new session
 * and throw FXSessionErrorException if the session reports errors. They then expand each record
 * through adaptToFXAttributions into one attribution per flag set to "Y". Writes take an array of
 * attributions for one element/role pair, fold their rights into the four flags of a single record
 * and save it, turning session errors into a plain Exception. The single-attribution create,
 * update, delete and load always throw FXUnimplementedFeatureException.
 */
package brisaren.fx.gsc.integration.adapter;

import brisaren.framework.secure.FWSecureRoleElement;
import brisaren.framework.secure.FWSecureRoleElements;
import brisaren.fx.common.business.exception.FXUnimplementedFeatureException;
import brisaren.fx.common.integration.adapter.FXAbstractSessionAwareAdapter;
import brisaren.fx.common.integration.exception.FXSessionErrorException;
import brisaren.fx.gsc.business.adapters.FXIAttributionAdapter;
import brisaren.globall.db.BManager;
import brisaren.globall.db.BSession;
import brisaren.jade.admin.gsc.bean.JadeAttribution;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * Implementation concrete de
 * {@link brisaren.fx.gsc.business.adapters.FXIAttributionAdapter FXIAttributionAdapter}. Utilisant
 * la brique d'administration (framework-secure).
 * 
 */
public final class FXFWSecureAttributionAdapter extends FXAbstractSessionAwareAdapter
        implements FXIAttributionAdapter {

    /**
     * Task : construire une Attribution pour l'adapter lorsqu'on passe une relation Element/Role
     * <P>
     * 
     * @param entity
     * @return
     */
    private JadeAttribution adaptToFXAttribution(FWSecureRoleElement entity) {
        // Copies only the element and role; callers set the right id and name afterwards. Each
        // call returns a new object, so attributions built from the same record share no state.
        JadeAttribution att = new JadeAttribution();
        att.setIdElement(entity.getElement());
        att.setIdRole(entity.getRole());
        return att;
    }

    /**
     * Task : construire une liste d'Attribution pour l'adapter
     * <P>
     * FWRoleElement associe exactement un role et un element et jusqu'a quatre droits (isAdd, isRead, isUpdate,
     * isRemove). Par l'adaptation, chaque droit actif est traduit par une attribution (role, element, droit). Sans
     * aucun droit actif, une seule attribution (role, element, NONE) est produite.
     * 
     * @param fwRoleElemMgr
     * @return
     */
    private JadeAttribution[] adaptToFXAttributions(FWSecureRoleElements fwRoleElemMgr) {

        Collection atts = new ArrayList();

        // Records are read by index from 0 to size()-1, and their attributions are appended in
        // that order.
        for (int i = 0; i < fwRoleElemMgr.size(); i++) {

            FWSecureRoleElement re = (FWSecureRoleElement) fwRoleElemMgr.getEntity(i);

            // Stays true when none of the four flags matched, so a record with no rights still
            // appears once in the result.
            boolean noRights = true;

            // Flags are tested with "Y".equals, so null, "N" or any other value counts as not
            // granted. The four checks are independent and run in the order add, read, update,
            // remove. For example, isAdd "Y", isRead "N", isUpdate "Y" and isRemove null give two
            // attributions, ADD then UPDATE.
            if ("Y".equals(re.getIsAdd())) {
                JadeAttribution att = adaptToFXAttribution(re);
                att.setIdRight("ADD");
                att.setRightName("Cré" + "ation");
                atts.add(att);
                noRights = false;
            }
            if ("Y".equals(re.getIsRead())) {
                JadeAttribution att = adaptToFXAttribution(re);
                att.setIdRight("READ");
                att.setRightName("Lecture");
                atts.add(att);
                noRights = false;
            }
            if ("Y".equals(re.getIsUpdate())) {
                JadeAttribution att = adaptToFXAttribution(re);
                att.setIdRight("UPDATE");
                att.setRightName("Modification");
                atts.add(att);
                noRights = false;
            }
            if ("Y".equals(re.getIsRemove())) {
                JadeAttribution att = adaptToFXAttribution(re);
                att.setIdRight("REMOVE");
                att.setRightName("Suppression");
                atts.add(att);
                noRights = false;
            }
            // A record whose four flags are all "N" gives exactly one attribution, with right NONE
            // and an empty name, so the element/role pair stays in the listing.
            if (noRights) {
                JadeAttribution att = adaptToFXAttribution(re);
                att.setIdRight("NONE");
                att.setRightName("");
                atts.add(att);
            }
        }

        // The presized array is filled with the collected attributions; an empty manager gives an
        // empty array.
        return (JadeAttribution[]) atts.toArray(new JadeAttribution[atts
                .size()]);
    }

    /**
     * Only the array overload creates records; this one always throws.
     */
    @Override
    public void create(JadeAttribution attribution, String idUserActing) throws Exception {
        throw new FXUnimplementedFeatureException("attribution create");
    }

    /**
     * Builds one new record from the whole array. The array must hold at least one entry, because
     * element and role come from attributions[0]; later entries' element and role are never read.
     */
    @Override
    public void create(JadeAttribution[] attributions, String idUserActing) throws Exception {

        // The acting user's id is passed when the session is opened, while the read methods open a
        // session with no user.
        BSession session = newSession(idUserActing);
        FWSecureRoleElement roleElem = new FWSecureRoleElement();
        roleElem.setSession(session);
        roleElem.setElement(attributions[0].getIdElement());
        roleElem.setRole(attributions[0].getIdRole());

        // Through the else-if chain, each entry sets at most one flag to "Y"; any other right id,
        // such as NONE, sets nothing. Flags not named in the array are not touched here. For
        // example, [ADD, READ] sets isAdd and isRead to "Y".
        for (int i = 0; i < attributions.length; i++) {
            JadeAttribution att = attributions[i];
            if ("ADD".equals(att.getIdRight())) {
                roleElem.setIsAdd("Y");
            } else if ("UPDATE".equals(att.getIdRight())) {
                roleElem.setIsUpdate("Y");
            } else if ("READ".equals(att.getIdRight())) {
                roleElem.setIsRead("Y");
            } else if ("REMOVE".equals(att.getIdRight())) {
                roleElem.setIsRemove("Y");
            }
        }

        // Errors from add are read back from the session rather than caught, and any reported
        // error becomes a plain Exception carrying the error text.
        roleElem.add();
        if (session.hasErrors()) {
            throw new Exception(session.getErrors().toString());
        }
    }

    /**
     * Removing a single right is not supported; deleteAllAttributionsFor removes a whole
     * element/role record instead.
     */
    @Override
    public void delete(String idElement, String idRole, String idRight, String idUserActing)
            throws Exception {
        throw new FXUnimplementedFeatureException("attribution delete");
    }

    /**
     * Removes the whole role-element record, so every right for the pair goes at once.
     */
    @Override
    public void deleteAllAttributionsFor(String idElement, String idRole, String idUserActing)
            throws Exception {

        BSession session = newSession(idUserActing);
        FWSecureRoleElement roleElem = new FWSecureRoleElement();
        roleElem.setSession(session);
        roleElem.setElement(idElement);
        roleElem.setRole(idRole);
        // The record is loaded and the session checked first, so delete is not attempted when the
        // retrieve reported errors.
        roleElem.retrieve();
        if (session.hasErrors()) {
            throw new Exception(session.getErrors().toString());
        }
        roleElem.delete();
        if (session.hasErrors()) {
            throw new Exception(session.getErrors().toString());
        }
    }

    @Override
    public JadeAttribution[] findAllAttributions() throws Exception {

        BSession session = newSession();

        FWSecureRoleElements fwRoleElemMgr = new FWSecureRoleElements();
        fwRoleElemMgr.setSession(session);
        // Asks the manager for no size limit before find, so the search is not cut off at a
        // manager size.
        fwRoleElemMgr.changeManagerSize(BManager.SIZE_NOLIMIT);
        fwRoleElemMgr.find();

        if (session.hasErrors()) {
            throw new FXSessionErrorException(session.getErrors().toString());
        }

        return adaptToFXAttributions(fwRoleElemMgr);
    }

    /**
     * Only the keys forIdRole, forIdRoleLike, forIdElement and forIdElementLike set a filter, and
     * any other key is ignored. An empty map sets no filter, giving the same setup as
     * findAllAttributions. Each recognised value is cast to String, so a value of another type
     * fails with ClassCastException.
     */
    @Override
    public JadeAttribution[] findAllAttributionsForCriteres(Map criteres)
            throws Exception {

        BSession session = newSession();
        FWSecureRoleElements fwRoleElemMgr = new FWSecureRoleElements();
        fwRoleElemMgr.setSession(session);

        Iterator it = criteres.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            if ("forIdRole".equals(entry.getKey())) {
                fwRoleElemMgr.setForRole((String) entry.getValue());
            }
            if ("forIdRoleLike".equals(entry.getKey())) {
                fwRoleElemMgr.setForRoleLike((String) entry.getValue());
            }
            if ("forIdElement".equals(entry.getKey())) {
                fwRoleElemMgr.setForElement((String) entry.getValue());
            }
            if ("forIdElementLike".equals(entry.getKey())) {
                fwRoleElemMgr.setForElementLike((String) entry.getValue());
            }
        }

        fwRoleElemMgr.changeManagerSize(BManager.SIZE_NOLIMIT);
        fwRoleElemMgr.find();

        if (session.hasErrors()) {
            throw new FXSessionErrorException(session.getErrors().toString());
        }

        return adaptToFXAttributions(fwRoleElemMgr);
    }

    /**
     * Same search as findAllAttributionsForCriteres with only forIdRole given.
     */
    @Override
    public JadeAttribution[] findAllAttributionsForRoleId(String idRole) throws Exception {

        BSession session = newSession();
        FWSecureRoleElements fwRoleElemMgr = new FWSecureRoleElements();
        fwRoleElemMgr.setSession(session);
        fwRoleElemMgr.setForRole(idRole);

        fwRoleElemMgr.changeManagerSize(BManager.SIZE_NOLIMIT);
        fwRoleElemMgr.find();

        if (session.hasErrors()) {
            throw new FXSessionErrorException(session.getErrors().toString());
        }

        // adapter pour le resultat
        return adaptToFXAttributions(fwRoleElemMgr);
    }

    /**
     * Loading one attribution is not supported and always throws.
     */
    @Override
    public JadeAttribution load(String idElement, String idRole, String idRight) throws Exception {
        throw new FXUnimplementedFeatureException("attribution load");
    }

    /**
     * Updating one attribution is not supported; the array overload handles updates.
     */
    @Override
    public void update(JadeAttribution attribution, String idUserActing) throws Exception {
        throw new FXUnimplementedFeatureException("attribution update");
    }

    /**
     * Rewrites the flags of the existing record for the element and role of attributions[0], so
     * the array must not be empty.
     */
    @Override
    public void update(JadeAttribution[] attributions, String idUserActing) throws Exception {

        BSession session = newSession(idUserActing);

        FWSecureRoleElement roleElem = new FWSecureRoleElement();
        roleElem.setSession(session);
        roleElem.setElement(attributions[0].getIdElement());
        roleElem.setRole(attributions[0].getIdRole());
        // The stored record is loaded first, and session errors stop the method before any flag
        // changes.
        roleElem.retrieve();

        if (session.hasErrors()) {
            throw new Exception(session.getErrors().toString());
        }

        // reset tous les droits
        roleElem.setIsAdd("N");
        roleElem.setIsUpdate("N");
        roleElem.setIsRead("N");
        roleElem.setIsRemove("N");

        // After the reset, only rights present in the array end up as "Y", so any right left out
        // is revoked. For example, a record with add and read updated with [READ, REMOVE] ends
        // with isRead and isRemove "Y" and isAdd and isUpdate "N". An array holding only NONE
        // clears all four.
        for (int i = 0; i < attributions.length; i++) {
            JadeAttribution att = attributions[i];
            if ("ADD".equals(att.getIdRight())) {
                roleElem.setIsAdd("Y");
            }
            if ("UPDATE".equals(att.getIdRight())) {
                roleElem.setIsUpdate("Y");
            }
            if ("READ".equals(att.getIdRight())) {
                roleElem.setIsRead("Y");
            }
            if ("REMOVE".equals(att.getIdRight())) {
                roleElem.setIsRemove("Y");
            }
        }

        // As in create, errors are read from the session after the call and rethrown as a plain
        // Exception.
        roleElem.update();
        if (session.hasErrors()) {
            throw new Exception(session.getErrors().toString());
        }
    }

}
