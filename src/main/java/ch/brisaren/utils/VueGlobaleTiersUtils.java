package ch.brisaren.utils;

import javax.servlet.http.HttpSession;

/**
 * Mémorise le tiers affiché en vue globale pour la session HTTP.
 */
public final class VueGlobaleTiersUtils {
    public static final String ID_TIERS_VUE_GLOBALE = "idTiersVueGlobale";

    public static void stockerIdTiersPourVueGlobale(HttpSession session, String idTiers) {
        session.setAttribute(ID_TIERS_VUE_GLOBALE, idTiers);
    }

    private VueGlobaleTiersUtils() {
    }
}
