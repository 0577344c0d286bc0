/*
 * Passes attribution operations (single and batch create and update, delete, load and searches)
 * straight to an injected attribution adapter, and keeps no state besides that adapter.
 * setAttributionAdapter must run before any method other than the two accessors, because each of
 * those reads the adapter field. findRightsFor is the only method with its own logic: it filters
 * attributions by role and element through findAllAttributionsForCriteres, then copies each match
 * into a new right bean.
 */
package brisaren.fx.gsc.business.services;

import brisaren.fx.gsc.business.adapters.FXIAttributionAdapter;
import brisaren.fx.gsc.business.interfaces.FXIAttributionService;
import brisaren.jade.admin.gsc.bean.JadeAttribution;
import brisaren.jade.admin.gsc.bean.JadeRight;

import java.util.HashMap;
import java.util.Map;

public final class FXAttributionService implements FXIAttributionService {

    /** L'adapter sur les attributions. */
    private FXIAttributionAdapter attributionAdapter = null;

    @Override
    public void create(JadeAttribution attribution, String idUserActing) throws Exception {

        this.attributionAdapter.create(attribution, idUserActing);
    }

    @Override
    public void create(JadeAttribution[] attributions, String idUserActing) throws Exception {

        // The whole array goes to the adapter in one call. It is not looped here, so how a failure
        // part-way through is handled is up to the adapter.
        this.attributionAdapter.create(attributions, idUserActing);
    }

    @Override
    public void delete(String idElement, String idRole, String idRight, String idUserActing) throws Exception {

        this.attributionAdapter.delete(idElement, idRole, idRight, idUserActing);
    }

    @Override
    public void deleteAllAttributionsFor(String idElement, String idRole, String idUserActing) throws Exception {
        // Removes every right that the element and role pair holds, whereas delete removes only
        // the one right it is given.
        this.attributionAdapter.deleteAllAttributionsFor(idElement, idRole, idUserActing);
    }

    @Override
    public JadeAttribution[] findAllAttributions() throws Exception {

        return this.attributionAdapter.findAllAttributions();
    }

    @Override
    public JadeAttribution[] findAllAttributionsForCriteres(Map criteres) throws Exception {

        return this.attributionAdapter.findAllAttributionsForCriteres(criteres);
    }

    /**
     * Trouve toutes les attributions pour un role
     */
    @Override
    public JadeAttribution[] findAllAttributionsForIdRole(String idRole) throws Exception {

        return this.attributionAdapter.findAllAttributionsForRoleId(idRole);
    }

    /**
     * Trouve la liste des droits associés à un role pour un objet. Le tableau retourné est vide si aucun droit n'est
     * trouvé.
     * 
     */
    @Override
    public JadeRight[] findRightsFor(String idRole, String idElement) throws Exception {

        // The adapter's search must recognise the keys "forIdRole" and "forIdElement". Renaming
        // either key here changes which attributions match.
        Map criteres = new HashMap();
        criteres.put("forIdRole", idRole);
        criteres.put("forIdElement", idElement);

        JadeAttribution[] atts = findAllAttributionsForCriteres(criteres);

        // The result has one entry per attribution, in the same order. For example, 3 matching
        // attributions give 3 rights, and no match gives an empty array. A repeated right is not
        // merged.
        JadeRight[] rights = new JadeRight[atts.length];
        for (int i = 0; i < atts.length; i++) {
            // Each new bean gets only the right id and name from the attribution. Its other fields
            // keep their default values.
            rights[i] = new JadeRight();
            rights[i].setIdRight(atts[i].getIdRight());
            rights[i].setName(atts[i].getRightName());
        }
        return rights;
    }

    @Override
    public FXIAttributionAdapter getAttributionAdapter() {
        return attributionAdapter;
    }

    @Override
    public JadeAttribution load(String idElement, String idRole, String idRight) throws Exception {
        return this.attributionAdapter.load(idElement, idRole, idRight);
    }

    @Override
    public void setAttributionAdapter(FXIAttributionAdapter attributionAdapter) {
        this.attributionAdapter = attributionAdapter;
    }

    @Override
    public void update(JadeAttribution attribution, String idUserActing) throws Exception {

        this.attributionAdapter.update(attribution, idUserActing);
    }

    @Override
    public void update(JadeAttribution[] attributions, String idUserActing) throws Exception {

        this.attributionAdapter.update(attributions, idUserActing);
    }

}
