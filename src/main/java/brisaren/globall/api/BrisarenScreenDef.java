package brisaren.globall.api;

/**
 * The Class BrisarenScreenDef.
 */
public final class BrisarenScreenDef {

    /**
     * Application ids, screen actions and their request parameter names. The actions fit the
     * action argument of BrisarenSystem.prepareUrl, which writes them as userAction=.
     */
    public final static String APP_HERMES = "hermes";

    public final static String APP_PAVO = "pavo";

    public final static String APP_PYXIS = "pyxis";

    public final static String HERMES_ARC_SAISIE = "hermes.gestion.inputAnnonce.chercher";

    public final static String HERMES_ARC_SAISIE_NUMERO_AVS = "numeroAvs";

    public final static String HERMES_ARC_SAISIE_REF_EXTERNE = "referenceExterne";

    public final static String PAVO_APERCU_INSCRIPTIONS = "pavo.compte.ecriture.chercherEcriture";

    public final static String PAVO_APERCU_INSCRIPTIONS_NUMERO_AVS = "numeroAvs";

    public final static String PYXIS_ADMIN_DETAIL = "pyxis.tiers.administration.afficher";

    /**
     * The same parameter name is used for both detail screens.
     */
    public final static String PYXIS_ADMIN_DETAIL_ID = "selectedId";

    public final static String PYXIS_ADMIN_LISTE = "pyxis.tiers.administration.chercher";

    public final static String PYXIS_TIERS_DETAIL = "pyxis.tiers.tiers.afficher";

    public final static String PYXIS_TIERS_DETAIL_ID = "selectedId";

    public final static String PYXIS_TIERS_LISTE = "pyxis.tiers.tiers.chercher";

    /**
     * Instantiates a new brisaren screen def.
     */
    private BrisarenScreenDef() {
        // Constructeur vide
    }
}
