/*
 * Manages the links between roles and users through an injected adapter. findAllIdRoleForIdUser
 * and findAllIdUserForIdRole both go through findForCriteres and reduce the links to role ids or
 * user ids. hasRole checks whether a role id is among the user's roles, so it sees only direct
 * role–user links and not roles obtained through groups. hasRole is also the one method that never
 * throws, because it turns any failure into false.
 */
package brisaren.fx.gsc.business.services;

import brisaren.fx.gsc.business.adapters.FXIRoleUserAdapter;
import brisaren.fx.gsc.business.interfaces.FXIRoleUserService;
import brisaren.jade.admin.gsc.bean.JadeRoleUser;
import brisaren.jade.client.util.JadeConversionUtil;

import java.util.HashMap;
import java.util.Map;

public final class FXRoleUserService implements FXIRoleUserService {

    /** L'adapter associé */
    private FXIRoleUserAdapter roleUserAdapter = null;

    /*
     * (non-Javadoc)
     * @see brisaren.fx.gsc.business.interfaces.FXIRoleUserService#create(brisaren.jade.admin.gsc.bean.JadeRoleUser,
     * java.lang.String)
     */
    @Override
    public void create(JadeRoleUser roleUser, String idUserActing) throws Exception {
        roleUserAdapter.create(roleUser, idUserActing);

    }

    /*
     * (non-Javadoc)
     * @see brisaren.fx.gsc.business.interfaces.FXIRoleUserService#delete(java.lang.String, java.lang.String,
     * java.lang.String, java.lang.String)
     */
    @Override
    public void delete(String idRole, String idUser, String dateStart, String idUserActing) throws Exception {
        // The link is identified by the role, user and dateStart triple, passed to the adapter
        // unchanged.
        roleUserAdapter.delete(idRole, idUser, dateStart, idUserActing);
    }

    /*
     * (non-Javadoc)
     * @see brisaren.fx.gsc.business.interfaces.FXIRoleUserService#findAllIdRoleForIdUser(java.lang.String)
     */
    @Override
    public String[] findAllIdRoleForIdUser(String idUser) throws Exception {

        Map criteres = new HashMap();
        // "forIdUser" is the criteria key the adapter must recognise in order to filter the links
        // by user.
        criteres.put("forIdUser", idUser);

        JadeRoleUser[] roles = findForCriteres(criteres);
        // A null search result is passed on as null. Callers, including hasRole, receive null
        // rather than an empty array.
        if (roles != null) {
            String[] ids = new String[roles.length];
            for (int i = 0; i < roles.length; i++) {
                // One id per link, in search order. A role linked to the same user with two start
                // dates appears twice.
                ids[i] = roles[i].getIdRole();
            }
            return ids;
        } else {
            return null;
        }

    }

    /*
     * (non-Javadoc)
     * @see brisaren.fx.gsc.business.interfaces.FXIRoleUserService#findAllIdUserForIdRole(java.lang.String)
     */
    @Override
    public String[] findAllIdUserForIdRole(String idRole) throws Exception {

        Map criteres = new HashMap();
        // Same search as above, keyed the other way by "forIdRole". The projection below reads the
        // user id instead of the role id.
        criteres.put("forIdRole", idRole);

        JadeRoleUser[] roles = findForCriteres(criteres);
        if (roles != null) {
            String[] ids = new String[roles.length];
            for (int i = 0; i < roles.length; i++) {
                ids[i] = roles[i].getIdUser();
            }
            return ids;
        } else {
            return null;
        }
    }

    /*
     * (non-Javadoc)
     * @see brisaren.fx.gsc.business.interfaces.FXIRoleUserService#findForCriteres(java.util.Map)
     */
    @Override
    public JadeRoleUser[] findForCriteres(Map criteres) throws Exception {
        return roleUserAdapter.findForCriteres(criteres);
    }

    /*
     * (non-Javadoc)
     * @see brisaren.fx.gsc.business.interfaces.FXIRoleUserService#getRoleUserAdapter()
     */
    @Override
    public FXIRoleUserAdapter getRoleUserAdapter() {
        return roleUserAdapter;
    }

    /*
     * (non-Javadoc)
     * @see brisaren.fx.gsc.business.interfaces.FXIRoleUserService#hasRole(java.lang.String, java.lang.String)
     */
    @Override
    public boolean hasRole(String idUser, String role) {

        // Any exception raised inside this block, whether from a missing adapter, the search or
        // the conversion, becomes false. A failed lookup therefore looks the same to callers as a
        // role the user does not hold.
        try {
            String[] roles = findAllIdRoleForIdUser(idUser);

            // Membership is tested with the list's contains method, which uses equals, so the role
            // id must match exactly, including letter case.
            return JadeConversionUtil.toList(roles).contains(role);
        } catch (Exception e) {
            return false;
        }
    }

    /*
     * (non-Javadoc)
     * @see brisaren.fx.gsc.business.interfaces.FXIRoleUserService#load(java.lang.String, java.lang.String,
     * java.lang.String)
     */
    @Override
    public JadeRoleUser load(String idRole, String idUser, String dateStart) throws Exception {
        // Loads the single link named by the full key of role, user and start date.
        return roleUserAdapter.load(idRole, idUser, dateStart);
    }

    /*
     * (non-Javadoc)
     * @see brisaren.fx.gsc.business.interfaces.FXIRoleUserService#setRoleUserAdapter(brisaren.fx.gsc.business.adapters.FXIRoleUserAdapter)
     */
    @Override
    public void setRoleUserAdapter(FXIRoleUserAdapter roleUserAdapter) {
        this.roleUserAdapter = roleUserAdapter;
    }

    /*
     * (non-Javadoc)
     * @see brisaren.fx.gsc.business.interfaces.FXIRoleUserService#update(brisaren.jade.admin.gsc.bean.JadeRoleUser,
     * java.lang.String)
     */
    @Override
    public void update(JadeRoleUser roleUser, String idUserActing) throws Exception {
        roleUserAdapter.update(roleUser, idUserActing);

    }

}
