/*
 * Serves groups for an LDAP user directory from the group-to-members map built by the
 * FXUDLdapUserGroupAdapter, obtained through the admin service locator, rather than from group
 * entries. When the directory config marks groups as flat, only groups linked to at least one role
 * through JadeRoleGroupService are kept, sorted. findAllGroups, findForCriteres and load each
 * rebuild that membership map. Each returned group carries only its id and an empty description,
 * while create, delete and update throw FXUnsupportedFeatureException.
 */
package brisaren.fx.ud.adapter;

import brisaren.fx.common.integration.exception.FXUnsupportedFeatureException;
import brisaren.fx.user.business.adapters.FXIGroupAdapter;
import brisaren.fx.user.business.services.FXGroupService;
import brisaren.fx.user.business.services.FXUserGroupService;
import brisaren.jade.admin.JadeAdminServiceLocatorProvider;
import brisaren.jade.admin.gsc.bean.JadeRoleGroup;
import brisaren.jade.admin.gsc.service.JadeRoleGroupService;
import brisaren.jade.admin.user.bean.JadeGroup;
import brisaren.jade.ldap.JadeUserDirectoryLdapConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;

/**
 * - create : non implémenté. - delete : non implémenté.
 * - findAllGroupIds : implémenté (via le membership). - findAllGroups : implémenté (via le membership). - findForCriteres :
 * implémenté. - load : implémenté. - update : non implémenté.
 */
public class FXUDLdapGroupAdapter implements FXIGroupAdapter {
    /**
     * The casts throw ClassCastException if the registered group service is not an FXGroupService
     * or holds another adapter type.
     */
    public static FXUDLdapGroupAdapter adapter() {
        return (FXUDLdapGroupAdapter) ((FXGroupService) JadeAdminServiceLocatorProvider.getLocator()
                .getGroupService()).getGroupAdapter();
    }

    /**
     * A non-flat structure makes every group visible without a lookup; in a flat structure a group
     * is visible only if at least one role id is found for it, and a null result counts as none.
     */
    public static boolean isGroupVisible(String idGroup, boolean isFlatStructure) throws Exception {
        if (!isFlatStructure) {
            return true;
        }
        // role-group membership
        JadeRoleGroupService rgs = JadeAdminServiceLocatorProvider.getLocator().getRoleGroupService();
        String[] idRoles = rgs.findAllIdRoleForIdGroup(idGroup);
        return ((idRoles != null) && (idRoles.length > 0));
    }

    /* config de l'annuaire ldap */
    private JadeUserDirectoryLdapConfig config;

    /* contexte interrogé */
    private DirContext dirContext;

    public FXUDLdapGroupAdapter(DirContext dirContext, JadeUserDirectoryLdapConfig config) {
        this.dirContext = dirContext;
        this.config = config;
    }

    /**
     * adapte une entrée de l'annuaire ldap à un groupe globall.
     */
    private JadeGroup adaptToFXGroup(Attributes atts) throws Exception {
        JadeGroup group = new JadeGroup();
        NamingEnumeration enumeration = atts.getAll();
        while (enumeration.hasMore()) {
            Attribute attribute = (Attribute) enumeration.next();
            // The id is the first value of the attribute matching the configured group name
            // property, compared case-insensitively; if none matches, the id stays unset.
            if (config.getGroupSchemaNameProperty().equalsIgnoreCase(attribute.getID())) {
                group.setIdGroup((String) attribute.get(0));
                group.setDescription("");
            }
        }
        return group;
    }

    /**
     * non implémenté.
     */
    @Override
    public void create(JadeGroup group, String idUserActing) throws Exception {
        throw new FXUnsupportedFeatureException("create group");
    }

    /**
     * non implémenté.
     */
    @Override
    public void delete(String idGroup, String idUserActing) throws Exception {
        throw new FXUnsupportedFeatureException("delete group");
    }

    /**
     * Non-flat config returns the given array itself. In flat mode the ids of all role-group
     * links, fetched with the pattern "%", form the visible set, and input ids found there go into
     * a TreeSet that sorts them and drops duplicates. For example input {"b","a","c","a"} with
     * links for "a" and "b" returns {"a","b"}; with no links the result is empty.
     */
    public String[] filterVisibleGroups(String[] groups) throws Exception {
        if (!config.isFlatGroup()) {
            return groups;
        }

        // ne garde que les groupes liés à au moins un rôle, triés
        Set<String> visibleGroups = new HashSet<String>();
        JadeRoleGroupService rgs = JadeAdminServiceLocatorProvider.getLocator().getRoleGroupService();
        Map criteres = new HashMap();
        criteres.put("forIdGroupLike", "%");
        JadeRoleGroup[] all = rgs.findForCriteres(criteres);
        if ((all != null) && (all.length > 0)) {
            for (JadeRoleGroup rg : all) {
                visibleGroups.add(rg.getIdGroup());
            }

            Set<String> sortedVisibleGroupIds = new TreeSet<String>();
            for (String groupId : groups) {
                if (visibleGroups.contains(groupId)) {
                    sortedVisibleGroupIds.add(groupId);
                }
            }

            return sortedVisibleGroupIds.toArray(new String[sortedVisibleGroupIds.size()]);
        } else {
            return new String[0];
        }
    }

    /**
     * implémenté ==> retourne les groupes visibles auxquels un utilisateur au moins appartient !
     */
    @Override
    public String[] findAllGroupIds() throws Exception {
        /* on charge via le membership des groupes */
        FXUDLdapUserGroupAdapter userGroupAdapter = (FXUDLdapUserGroupAdapter) ((FXUserGroupService) JadeAdminServiceLocatorProvider
                .getLocator().getUserGroupService()).getUserGroupAdapter();
        // Outside flat mode the ids keep the key-set order of this map, since only
        // filterVisibleGroups sorts.
        Map<String, Set<String>> res = userGroupAdapter.findMembersByGroup();
        // retourne les groups
        String[] groups = res.keySet().toArray(new String[res.keySet().size()]);
        return filterVisibleGroups(groups);
    }

    /**
     * implémenté, mais voir restriction pour le findAllGroupIds.
     */
    @Override
    public JadeGroup[] findAllGroups() throws Exception {
        String[] groupIds = findAllGroupIds();
        JadeGroup[] groups = new JadeGroup[groupIds.length];
        for (int i = 0; i < groupIds.length; i++) {
            JadeGroup gr = new JadeGroup();
            gr.setIdGroup(groupIds[i]);
            gr.setDescription("");
            groups[i] = gr;
        }
        return groups;
    }

    /**
     * Expects a "forIdGroupLike" entry; without one, search is null and replaceAll throws
     * NullPointerException. Every "%" is removed and the rest is matched as a prefix, so "ad%" and
     * "%ad%" both select ids starting with "ad", and "%" alone selects every visible id.
     */
    @Override
    public JadeGroup[] findForCriteres(Map criteres) throws Exception {
        String search = (String) criteres.get("forIdGroupLike");
        search = search.replaceAll("%", "");
        String[] all = findAllGroupIds();
        List<JadeGroup> res = new ArrayList<JadeGroup>();
        if ((all != null) && (all.length > 0)) {
            for (String gId : all) {
                if (gId.startsWith(search)) {
                    JadeGroup gr = new JadeGroup();
                    gr.setIdGroup(gId);
                    gr.setDescription("");
                    res.add(gr);
                }
            }
            return res.toArray(new JadeGroup[res.size()]);
        } else {
            return new JadeGroup[0];
        }
    }

    /**
     * implémenté, moyennant de charger d'abord les membres de tous les groupes ==> coûteux !!.
     */
    @Override
    public JadeGroup load(String idGroup) throws Exception {
        // Returns a group only when idGroup is a key of the rebuilt membership map, otherwise
        // null. filterVisibleGroups is not applied, so in flat mode a group with no role can still
        // be loaded.
        FXUDLdapUserGroupAdapter userGroupAdapter = (FXUDLdapUserGroupAdapter) ((FXUserGroupService) JadeAdminServiceLocatorProvider
                .getLocator().getUserGroupService()).getUserGroupAdapter();
        Map<String, Set<String>> res = userGroupAdapter.findMembersByGroup();
        if (res.containsKey(idGroup)) {
            JadeGroup group = new JadeGroup();
            group.setIdGroup(idGroup);
            group.setDescription("");
            return group;
        } else {
            return null;
        }
    }

    /**
     * non implémenté !
     */
    @Override
    public void update(JadeGroup group, String idUserActing) throws Exception {
        throw new FXUnsupportedFeatureException("update group");
    }
}
