/*
 * Serves codes from two static caches, one keyed by code id and one by family, and every instance
 * shares them. On a cache miss, rechercherEtRegrouperTraductions searches active rows, groups them
 * into JadeCodeSystemeImpl wrappers and fills the id cache. getFromCacheOrLoad then stores the
 * family list. Prefix search filters a family list in memory.
 */
package ch.brisaren.jade.businessimpl.services.codesysteme;

import ch.brisaren.jade.business.models.Langues;
import ch.brisaren.jade.business.models.codesysteme.ComplexCodeSysteme;
import ch.brisaren.jade.business.models.codesysteme.ComplexCodeSystemeSearchModel;
import ch.brisaren.jade.business.models.codesysteme.JadeCodeSysteme;
import ch.brisaren.jade.business.services.codesysteme.JadeCodeSystemeService;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.exception.JadePersistenceException;
import brisaren.jade.persistence.JadePersistenceManager;
import brisaren.jade.persistence.model.JadeAbstractModel;
import brisaren.jade.persistence.model.JadeAbstractSearchModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class JadeCodeSystemeServiceImpl implements JadeCodeSystemeService {
    /**
     * The caches are static concurrent maps, so they are shared across instances and threads and
     * are emptied only by viderCache.
     */
    private static Map<String, JadeCodeSysteme> cacheCodeSystemeParId = new ConcurrentHashMap<String, JadeCodeSysteme>();

    private static Map<String, List<JadeCodeSysteme>> cacheFamillesCodesSystemes = new ConcurrentHashMap<String, List<JadeCodeSysteme>>();

    @Override
    public List<JadeCodeSysteme> getCodesDontTraductionCommencePar(String debutTraduction,
                                                                   Langues langueTraduction, String familleCodesSystemes)
            throws JadePersistenceException {
        // A blank family or prefix, or a null language, returns an empty list without any lookup.
        if (JadeStringUtil.isBlank(familleCodesSystemes) || (langueTraduction == null)
                || JadeStringUtil.isBlank(debutTraduction)) {
            return new ArrayList<>();
        }

        List<JadeCodeSysteme> listeCodesDeLaFamille = getFromCacheOrLoad(familleCodesSystemes);

        List<JadeCodeSysteme> codesCorrespondantRecherche = new ArrayList<JadeCodeSysteme>();
        for (JadeCodeSysteme unCodeDeLaFamille : listeCodesDeLaFamille) {
            String traductionSansAccentsEnMaj = unCodeDeLaFamille.getTraduction(langueTraduction);
            // A code with no translation in the requested language cannot match, so it is skipped.
            if (traductionSansAccentsEnMaj == null) {
                continue;
            }

            traductionSansAccentsEnMaj = JadeStringUtil.convertSpecialChars(traductionSansAccentsEnMaj).toUpperCase();
            String debutTraductionSansAccentEnMaj = JadeStringUtil.convertSpecialChars(debutTraduction).toUpperCase();
            // Both sides go through the same convertSpecialChars and toUpperCase, so letter case
            // does not matter, and a prefix longer than the translation never matches.
            if (traductionSansAccentsEnMaj.startsWith(debutTraductionSansAccentEnMaj)) {
                codesCorrespondantRecherche.add(unCodeDeLaFamille);
            }
        }

        return codesCorrespondantRecherche;
    }

    @Override
    public JadeCodeSysteme getCodeSysteme(String code) throws JadePersistenceException {
        // When the search finds no row, nothing is cached, so an unknown id is searched again on
        // each call and null is returned.
        if (!cacheCodeSystemeParId.containsKey(code)) {
            ComplexCodeSystemeSearchModel searchModel = new ComplexCodeSystemeSearchModel();
            searchModel.setForIdCodeSysteme(code);

            // The returned list is ignored, and the lookup below relies on this call having filled
            // cacheCodeSystemeParId.
            rechercherEtRegrouperTraductions(searchModel);
        }

        return cacheCodeSystemeParId.get(code);
    }

    @Override
    public List<JadeCodeSysteme> getFamilleCodeSysteme(String familleCodesSystemes) throws JadePersistenceException {
        return getFromCacheOrLoad(familleCodesSystemes);
    }

    private List<JadeCodeSysteme> getFromCacheOrLoad(String familleCodesSystemes) throws JadePersistenceException {
        if (!cacheFamillesCodesSystemes.containsKey(familleCodesSystemes)) {
            ComplexCodeSystemeSearchModel searchModel = new ComplexCodeSystemeSearchModel();
            searchModel.setForFamilleCodeSysteme(familleCodesSystemes);

            List<JadeCodeSysteme> listeCodesDeLaFamille = rechercherEtRegrouperTraductions(searchModel);

            // An empty result is not cached, so an unknown family is searched again on every
            // request.
            if (listeCodesDeLaFamille.size() > 0) {
                cacheFamillesCodesSystemes.put(familleCodesSystemes, listeCodesDeLaFamille);
            }
        }

        if (cacheFamillesCodesSystemes.get(familleCodesSystemes) != null) {
            // Returns a copy so callers can add or remove entries without changing the cached
            // list, although the code objects inside are the cached ones.
            return new ArrayList<JadeCodeSysteme>(cacheFamillesCodesSystemes.get(familleCodesSystemes));
        }

        return new ArrayList<JadeCodeSysteme>();
    }

    private List<JadeCodeSysteme> rechercherEtRegrouperTraductions(ComplexCodeSystemeSearchModel searchModel)
            throws JadePersistenceException {
        List<JadeCodeSysteme> listeCodes = new ArrayList<JadeCodeSysteme>();

        // Checks the caches again so that already cached criteria avoid the database, and the id
        // is checked before the family.
        if (!JadeStringUtil.isBlank(searchModel.getForIdCodeSysteme())
                && cacheCodeSystemeParId.containsKey(searchModel.getForIdCodeSysteme())) {
            return Arrays.asList(cacheCodeSystemeParId.get(searchModel.getForIdCodeSysteme()));
        } else if (!JadeStringUtil.isBlank(searchModel.getForFamilleCodeSysteme())
                && cacheFamillesCodesSystemes.containsKey(searchModel.getForFamilleCodeSysteme())) {
            return new ArrayList<JadeCodeSysteme>(cacheFamillesCodesSystemes.get(searchModel.getForFamilleCodeSysteme()));
        }

        // These settings override the caller's: rows with inactif false are requested, and the
        // results are not truncated.
        searchModel.setForInactif(false);
        searchModel.setDefinedSearchSize(JadeAbstractSearchModel.SIZE_NOLIMIT);
        searchModel = (ComplexCodeSystemeSearchModel) JadePersistenceManager.search(searchModel);

        // Regroupement des traductions par id de code systeme
        Map<String, List<ComplexCodeSysteme>> traductionParCodes = new HashMap<String, List<ComplexCodeSysteme>>();

        // Each result is one code joined with one translation. For example, a code with French and
        // German translations gives two rows that end up in the same list.
        for (JadeAbstractModel unResultat : searchModel.getSearchResults()) {
            ComplexCodeSysteme uneTraduction = (ComplexCodeSysteme) unResultat;

            List<ComplexCodeSysteme> traductionsPourUnCode;
            if (!traductionParCodes.containsKey(uneTraduction.getIdCodeSysteme())) {
                traductionsPourUnCode = new ArrayList<ComplexCodeSysteme>();
            } else {
                traductionsPourUnCode = traductionParCodes.get(uneTraduction.getIdCodeSysteme());
            }

            traductionsPourUnCode.add(uneTraduction);
            traductionParCodes.put(uneTraduction.getIdCodeSysteme(), traductionsPourUnCode);
        }

        // HashMap iteration order is undefined, so the returned list has no particular order.
        for (String unCode : traductionParCodes.keySet()) {
            // Creation du codes systèmes (avec toutes les traductions)
            JadeCodeSystemeImpl unWrapper = null;
            for (ComplexCodeSysteme uneTraduction : traductionParCodes.get(unCode)) {
                if (unWrapper == null) {
                    // The code part is taken from the first row, because every row in the group
                    // has the same code id.
                    unWrapper = new JadeCodeSystemeImpl(uneTraduction.getSimpleCodeSysteme());
                }
                unWrapper.addTraduction(uneTraduction.getSimpleTraduction());
            }

            listeCodes.add(unWrapper);

            // An id that is already cached keeps its earlier wrapper, so the returned list may
            // hold a different instance for that code.
            if (!cacheCodeSystemeParId.containsKey(unCode)) {
                cacheCodeSystemeParId.put(unCode, unWrapper);
            }
        }

        return listeCodes;
    }

    @Override
    public void viderCache() {
        // Both caches are cleared together so that the next id and family lookups both search
        // again.
        cacheCodeSystemeParId.clear();
        cacheFamillesCodesSystemes.clear();
    }
}
