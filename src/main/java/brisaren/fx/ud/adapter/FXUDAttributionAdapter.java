/*
 * Adapts framework role-element security records (FWSecureRoleElement) to and from JadeAttribution
 * beans, with one attribution per granted right. Finders load role elements through an
 * FWSecureRoleElements manager and expand each record's four Y/N flags into attributions. Create
 * and update fold an array of attributions back into one role element, keyed by the first entry's
 * element and role. Every database step runs through the shared BSession, whose error list is read
 * after each call and rethrown as an exception.
 */
package brisaren.fx.ud.adapter;

import brisaren.framework.secure.FWSecureRoleElement;
import brisaren.framework.secure.FWSecureRoleElements;
import brisaren.fx.common.business.exception.FXUnimplementedFeatureException;
import brisaren.fx.common.integration.exception.FXSessionErrorException;
import brisaren.fx.gsc.business.adapters.FXIAttributionAdapter;
import brisaren.globall.db.BManager;
import brisaren.globall.db.BSession;
import brisaren.jade.admin.gsc.bean.JadeAttribution;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public final class FXUDAttributionAdapter implements FXIAttributionAdapter {
    /**
     * Passed to every framework object created here; failures of add, retrieve, update, delete and
     * find are detected by polling its hasErrors(), not by catching exceptions.
     */
    private BSession session;

    public FXUDAttributionAdapter(BSession session) {
        this.session = session;
    }

    /**
     * Copies only the element and role ids, so callers build a fresh bean per right and set its
     * right id and name afterwards.
     */
    private JadeAttribution adaptToFXAttribution(FWSecureRoleElement entity) {
        JadeAttribution att = new JadeAttribution();
        att.setIdElement(entity.getElement());
        att.setIdRole(entity.getRole());
        return att;
    }

    /**
     * Expands each role element into one attribution per flag equal to "Y", in the fixed order
     * ADD, READ, UPDATE, REMOVE, with display labels as right names. For example a record with
     * isAdd and isRead set to "Y" yields ADD/Création then READ/Lecture. Because "Y".equals is
     * used, a null or any other flag value counts as not granted.
     */
    private JadeAttribution[] adaptToFXAttributions(FWSecureRoleElements fwRoleElemMgr) {
        Collection atts = new ArrayList();
        for (int i = 0; i < fwRoleElemMgr.size(); i++) {
            FWSecureRoleElement re = (FWSecureRoleElement) fwRoleElemMgr.getEntity(i);
            boolean noRights = true;
            if ("Y".equals(re.getIsAdd())) {
                JadeAttribution att = adaptToFXAttribution(re);
                att.setIdRight("ADD");
                att.setRightName("Création");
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
            // A record with no granted right still yields one attribution with right id "NONE" and
            // an empty name, so every role-element pair appears in the result at least once.
            if (noRights) {
                JadeAttribution att = adaptToFXAttribution(re);
                att.setIdRight("NONE");
                att.setRightName("");
                atts.add(att);
            }
        }
        return (JadeAttribution[]) atts.toArray(new JadeAttribution[atts.size()]);
    }

    @Override
    public void create(JadeAttribution attribution, String idUserActing) throws Exception {
        throw new FXUnimplementedFeatureException("attribution create");
    }

    /**
     * Builds one new role element whose element and role come from attributions[0] only, so the
     * array must be non-empty; rights are taken from every entry. Right ids other than ADD,
     * UPDATE, READ and REMOVE, such as "NONE", set no flag.
     */
    @Override
    public void create(JadeAttribution[] attributions, String idUserActing) throws Exception {
        FWSecureRoleElement roleElem = new FWSecureRoleElement();
        roleElem.setSession(session);
        roleElem.setElement(attributions[0].getIdElement());
        roleElem.setRole(attributions[0].getIdRole());
        for (int i = 0; i < attributions.length; i++) {
            JadeAttribution att = attributions[i];
            if ("ADD".equals(att.getIdRight()))
                roleElem.setIsAdd("Y");
            else if ("UPDATE".equals(att.getIdRight()))
                roleElem.setIsUpdate("Y");
            else if ("READ".equals(att.getIdRight()))
                roleElem.setIsRead("Y");
            else if ("REMOVE".equals(att.getIdRight()))
                roleElem.setIsRemove("Y");
        }
        roleElem.add();
        // add() reports failure through the session, so its error list is turned into a plain
        // Exception here.
        if (session.hasErrors())
            throw new Exception(session.getErrors().toString());
    }

    @Override
    public void delete(String idElement, String idRole, String idRight, String idUserActing) throws Exception {
        throw new FXUnimplementedFeatureException("attribution delete");
    }

    /**
     * Removes every right of an element/role pair by loading that single role element and deleting
     * the record.
     */
    @Override
    public void deleteAllAttributionsFor(String idElement, String idRole, String idUserActing) throws Exception {
        FWSecureRoleElement roleElem = new FWSecureRoleElement();
        roleElem.setSession(session);
        roleElem.setElement(idElement);
        roleElem.setRole(idRole);
        roleElem.retrieve();
        // A failed retrieve stops the method here, before delete() is attempted.
        if (session.hasErrors())
            throw new Exception(session.getErrors().toString());
        roleElem.delete();
        if (session.hasErrors())
            throw new Exception(session.getErrors().toString());
    }

    /**
     * Session errors from the finders are rethrown as FXSessionErrorException rather than a plain
     * Exception.
     */
    @Override
    public JadeAttribution[] findAllAttributions() throws Exception {
        FWSecureRoleElements fwRoleElemMgr = new FWSecureRoleElements();
        fwRoleElemMgr.setSession(session);
        fwRoleElemMgr.changeManagerSize(BManager.SIZE_NOLIMIT);
        fwRoleElemMgr.find();
        if (session.hasErrors())
            throw new FXSessionErrorException(session.getErrors().toString());
        return adaptToFXAttributions(fwRoleElemMgr);
    }

    /**
     * Only the keys forIdRole, forIdRoleLike, forIdElement and forIdElementLike set filters; other
     * keys are ignored, and an empty map returns the same as findAllAttributions. A non-String
     * value for a known key throws ClassCastException at the cast.
     */
    @Override
    public JadeAttribution[] findAllAttributionsForCriteres(Map criteres) throws Exception {
        FWSecureRoleElements fwRoleElemMgr = new FWSecureRoleElements();
        fwRoleElemMgr.setSession(session);
        for (Iterator it = criteres.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            if ("forIdRole".equals(entry.getKey()))
                fwRoleElemMgr.setForRole((java.lang.String) entry.getValue());
            if ("forIdRoleLike".equals(entry.getKey()))
                fwRoleElemMgr.setForRoleLike((java.lang.String) entry.getValue());
            if ("forIdElement".equals(entry.getKey()))
                fwRoleElemMgr.setForElement((java.lang.String) entry.getValue());
            if ("forIdElementLike".equals(entry.getKey()))
                fwRoleElemMgr.setForElementLike((java.lang.String) entry.getValue());
        }

        fwRoleElemMgr.changeManagerSize(BManager.SIZE_NOLIMIT);
        fwRoleElemMgr.find();
        if (session.hasErrors())
            throw new FXSessionErrorException(session.getErrors().toString());
        return adaptToFXAttributions(fwRoleElemMgr);
    }

    /**
     * Equivalent to the criteria search with only forIdRole set.
     */
    @Override
    public JadeAttribution[] findAllAttributionsForRoleId(String idRole) throws Exception {
        FWSecureRoleElements fwRoleElemMgr = new FWSecureRoleElements();
        fwRoleElemMgr.setSession(session);
        fwRoleElemMgr.setForRole(idRole);
        fwRoleElemMgr.changeManagerSize(BManager.SIZE_NOLIMIT);
        fwRoleElemMgr.find();
        if (session.hasErrors())
            throw new FXSessionErrorException(session.getErrors().toString());
        return adaptToFXAttributions(fwRoleElemMgr);
    }

    @Override
    public JadeAttribution load(String idElement, String idRole, String idRight) throws Exception {
        throw new FXUnimplementedFeatureException("attribution load");
    }

    @Override
    public void update(JadeAttribution attribution, String idUserActing) throws Exception {
        throw new FXUnimplementedFeatureException("attribution update");
    }

    /**
     * Rewrites the stored role element of attributions[0]'s element and role. It is retrieved, all
     * four flags are reset to "N", each right named in the array is set to "Y", and the record is
     * saved. For example entries READ and ADD end with isAdd and isRead "Y", isUpdate and isRemove
     * "N". An array holding only "NONE" clears every right but keeps the record.
     */
    @Override
    public void update(JadeAttribution[] attributions, String idUserActing) throws Exception {
        FWSecureRoleElement roleElem = new FWSecureRoleElement();
        roleElem.setSession(session);
        roleElem.setElement(attributions[0].getIdElement());
        roleElem.setRole(attributions[0].getIdRole());
        //on charge le role element :
        roleElem.retrieve();
        // Stops before the flags are reset when the retrieve left errors in the session.
        if (session.hasErrors())
            throw new Exception(session.getErrors().toString());

        //positionne tous les droits en non :
        roleElem.setIsAdd("N");
        roleElem.setIsUpdate("N");
        roleElem.setIsRead("N");
        roleElem.setIsRemove("N");

        for (int i = 0; i < attributions.length; i++) {
            JadeAttribution att = attributions[i];
            //	positionne le droit en oui en fonction du droit passé dans attributions[] :
            if ("ADD".equals(att.getIdRight()))
                roleElem.setIsAdd("Y");
            if ("UPDATE".equals(att.getIdRight()))
                roleElem.setIsUpdate("Y");
            if ("READ".equals(att.getIdRight()))
                roleElem.setIsRead("Y");
            if ("REMOVE".equals(att.getIdRight()))
                roleElem.setIsRemove("Y");
        }
        roleElem.update();
        if (session.hasErrors())
            throw new Exception(session.getErrors().toString());
    }
}
