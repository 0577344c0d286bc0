package brisaren.jade.ged.adapter.groupdoc;

/**
 * Cette classe contient les différents paramètres normalisés JADE permettant d'interfacer l'API JADE utilisée pour
 * piloter GroupDoc.<BR>
 * <BR>
 * Le paramètre "BASE_DOCUMENTS_VIEWER" est utilisé pour la recherche de documents à afficher dans GroupDoc-Viewer (et
 * n'est donc pas mis à disposition de l'API)
 */
public final class JadeGedAdapterAPIParameters {

    /**
     * Every constant here is either a parameter name whose text equals its identifier, or an
     * allowed value for the parameter declared just above it. All values are passed as strings,
     * even numeric ones.
     */
    public static final String ADRESSE_IP = "ADRESSE_IP";

    public final static String AFFICHAGE_INFORMATIONS_DOSSIER = "AFFICHAGE_INFORMATIONS_DOSSIER";
    /**
     * Values for AFFICHAGE_INFORMATIONS_DOSSIER, "1" to "4" as text.
     */
    public final static String AFFICHAGE_INFORMATIONS_DOSSIER_1 = "1";
    public final static String AFFICHAGE_INFORMATIONS_DOSSIER_2 = "2";
    public final static String AFFICHAGE_INFORMATIONS_DOSSIER_3 = "3";
    public final static String AFFICHAGE_INFORMATIONS_DOSSIER_4 = "4";
    /** Non utilisé par l'API */
    public static final String API_INPUT_RESERVED = "API_INPUT_RESERVED";
    /** Information uniquement utilisable en recherche de document pour affichage dans GroupDoc-Viewer */
    public final static String BASE_DOCUMENTS_VIEWER = "BASE_DOCUMENTS_VIEWER";
    /**
     * Value for BASE_DOCUMENTS_VIEWER. It is the same string as NOMBRE_MAXIMUM_DOCUMENTS_24 but
     * belongs to a different parameter, so the two constants are not interchangeable.
     */
    public static final String BASE_DOCUMENTS_VIEWER_24 = "24";
    /** Code de l'action de plex (0=Croissant / 1=Décroissant) utilisée pour la recherche de documents à plex */
    public final static String CODE_ACTION_PLEX = "CODE_ACTION_PLEX";
    /**
     * Identifie le type d'application pour l'intégration des documents / la recherche de documents.
     */
    public final static String CODE_BASE_DOCUMENTS = "CODE_BASE_DOCUMENTS";
    /**
     * Parent document base, used together with CODE_DOSSIER_CLASSEMENT_PARENT. A missing or
     * invalid value is reported with the error code BPM or BPI.
     */
    public final static String CODE_BASE_DOCUMENTS_PARENTE = "CODE_BASE_DOCUMENTS_PARENTE";
    public final static String CODE_DEPARTEMENT = "CODE_DEPARTEMENT";
    /** Code dossier de classement fourni pour l'intégration de documents ou la recherche par constitution de code */
    public final static String CODE_DOSSIER_CLASSEMENT = "CODE_DOSSIER_CLASSEMENT";
    /** Code dossier de classement parent fourni pour le transfert et l'indexation des documents d'un autre dossier */
    public final static String CODE_DOSSIER_CLASSEMENT_PARENT = "CODE_DOSSIER_CLASSEMENT_PARENT";
    /** Cette variable particulière n'entre pas dans l'API mais est propre à l'implémentation du GroupDoc-Viewer */
    public final static String CODE_DOSSIER_VIEWER = "CODE_DOSSIER_VIEWER";
    /** Code de la personne responsable de l'indexation du document qui est renseigné dans les informations du document */
    public static final String CODE_EDITEUR = "CODE_EDITEUR";
    public final static String CODE_FONCTION = "CODE_FONCTION";
    /**
     * Value for CODE_FONCTION. An invalid function code is reported as FDI, or as CFI on the
     * MoveWindow path.
     */
    public final static String CODE_FONCTION_7 = "7";
    /**
     * Code interne de la pièce indexée (dans la base SQL) qui est indexé en zone 4 dans GroupDoc.
     */
    public final static String CODE_INTERNE_DOCUMENT = "CODE_INTERNE_DOCUMENT";
    /** Paramètre utilisé uniquement pour lors de la modification de l'occurrence d'un dossier */
    public final static String CODE_LIEN_DOSSIER_PARENT = "CODE_LIEN_DOSSIER_PARENT";
    /**
     * Lors d'un transfert de tous les documents d'un dossier vers un autre dossier, indique à GroupDoc si les documents
     * partent avec leur code destination ou si ce sont des copies en base.
     */
    public final static String CODE_RESTAURATION_DOCUMENT = "CODE_RESTAURATION_DOCUMENT";
    /**
     * Values for CODE_RESTAURATION_DOCUMENT, passed as the characters "0" and "1".
     */
    public final static String CODE_RESTAURATION_DOCUMENT_NON = "0";
    public final static String CODE_RESTAURATION_DOCUMENT_OUI = "1";
    /**
     * Value for CODE_STATUT_DOSSIER, which is declared on the next line. An invalid status is
     * reported with the error code SDI.
     */
    public final static String CODE_STATUT_ACTIF = "A";
    public final static String CODE_STATUT_DOSSIER = "CODE_STATUT_DOSSIER";
    /** Code type du document uniquement fourni pour la recherche de documents à afficher dans GroupDoc-Viewer */
    public final static String CODE_TYPE_DOCUMENT = "CODE_TYPE_DOCUMENT";
    /**
     * Code type de donnée (mot-clé) uniquement fourni pour la recherche de documents à afficher dans GroupDoc-Viewer
     */
    public final static String CODE_TYPE_DONNEE_MOT_CLE = "CODE_TYPE_DONNEE_MOT_CLE";
    /** Autorisation de recherche des documents */
    public static final String CONTROLE_DROITS = "CONTROLE_DROITS";
    /** Indique qu'aucun contrôle de droits n'est effectué pour la recherche de documents */
    public static final String CONTROLE_DROITS_0 = "0";
    /** Date ouverture dossier dont le format est AAAAMMJJ */
    public final static String DATE_OUVERTURE_DOSSIER = "DATE_OUVERTURE_DOSSIER";
    /**
     * Description 1-4 saisies lors de la création du dossier initial. Servent également de description de document en
     * zones 1-4 lorsque description non fournie lors de l'indexation de documents
     */
    public final static String DESCRIPTION_1 = "DESCRIPTION_1";
    /**
     * Descriptions 2 to 4 follow DESCRIPTION_1 and map to document zones 2 to 4. A missing
     * description is reported as DEM.
     */
    public final static String DESCRIPTION_2 = "DESCRIPTION_2";
    public final static String DESCRIPTION_3 = "DESCRIPTION_3";
    public final static String DESCRIPTION_4 = "DESCRIPTION_4";
    /** Paramètre propre à l'implémentation du GroupDoc-Viewer qui n'entre pas dans l'interface de l'API JADE */
    public final static String DESCRIPTION_DOSSIER_VIEWER = "DESCRIPTION_DOSSIER_VIEWER";
    /** Identificateur de dossier propre à GroupDoc (service DoGed) */
    public final static String IDENTIFICATION_DOSSIER = "IDENTIFICATION_DOSSIER";
    public final static String IDENTIFICATION_UTILISATEUR = "IDENTIFICATION_UTILISATEUR";
    /**
     * Utilisateur utilisé pour la connexion au serveur éloigné dans l'application GroupDoc
     */
    public final static String IDENTIFICATION_UTILISATEUR_SERVEUR_ELOIGNE = "IDENTIFICATION_UTILISATEUR_SERVEUR_ELOIGNE";
    /**
     * Mot de passe de l'utilisateur utilisé pour la connexion au serveur éloigné dans l'application GroupDoc
     */
    public final static String MOT_PASSE_UTILISATEUR_SERVEUR_ELOIGNE = "MOT_PASSE_UTILISATEUR_SERVEUR_ELOIGNE";
    /**
     * Icône d'appel de GroupDoc-Viewer.
     */
    public final static String NO_ICONE_VIEWER = "NO_ICONE_VIEWER";
    /** Numéro de pièce GroupDoc (zone 4) */
    public final static String NO_PIECE = "NO_PIECE";
    public final static String NO_VERSION = "NO_VERSION";
    /** Paramètre réservé pour une information actuellement non exploitée par les implémentations GroupDoc */
    public final static String NOM_ENVIRONNEMENT = "NOM_ENVIRONNEMENT";
    /** Pour implémenter en archivage des serveurs éloignés */
    public final static String NOM_SYSTEME_SERVEUR_ELOIGNE = "NOM_SYSTEME_SERVEUR_ELOIGNE";
    /** Pour implémenter en archivage du serveur local */
    public final static String NOM_SYSTEME_SERVEUR_LOCAL = "NOM_SYSTEME_SERVEUR_LOCAL";
    public final static String NOMBRE_MAXIMUM_DOCUMENTS = "NOMBRE_MAXIMUM_DOCUMENTS";
    /**
     * Value for NOMBRE_MAXIMUM_DOCUMENTS, given as text like every value in this class.
     */
    public final static String NOMBRE_MAXIMUM_DOCUMENTS_24 = "24";
    public final static String NUMERO_TELEFAX = "NUMERO_TELEFAX";
    public final static String NUMERO_TELEPHONE = "NUMERO_TELEPHONE";
    public final static String NUMERO_TELEX = "NUMERO_TELEX";
    /** Valeurs possibles : AND / OR */
    public final static String OPERATEUR_SQL = "OPERATEUR_SQL";
    /**
     * Paramètre utilisé pour la recherche de documents indiquant s'il doit y avoir ou non un rafraîchissement de
     * l'écran avec liste des documents trouvés lorsque le paramètre IDENTIFICATION_DOSSIER est renseigné sans que les
     * documents n'aient pu être trouvés dans ce dossier.
     */
    public final static String OPTION_METHODE_AFFICHAGE = "OPTION_METHODE_AFFICHAGE";
    /**
     * Port TCP pour appel du serveur éloigné.
     */
    public final static String PORT_TCP = "PORT_TCP";
    /**
     * Paramètre de recherche partielle sur code dossier (valeurs possibles : 0 = non / 1 = oui).
     */
    public final static String RECHERCHE_PARTIELLE_CODE_DOSSIER = "RECHERCHE_PARTIELLE_CODE_DOSSIER";
    /**
     * Only "0" and "1" are accepted. Any other value is reported with the error code RPV.
     */
    public final static String RECHERCHE_PARTIELLE_CODE_DOSSIER_0 = "0";
    public final static String RECHERCHE_PARTIELLE_CODE_DOSSIER_1 = "1";
    /**
     * Textes de recherche 1-4
     */
    public final static String TEXTE_RECHERCHE_1 = "TEXTE_RECHERCHE_1";
    /**
     * Search texts 2 to 4 complete TEXTE_RECHERCHE_1. The error code TRO requires a search text
     * for interrogation type 01.
     */
    public final static String TEXTE_RECHERCHE_2 = "TEXTE_RECHERCHE_2";
    public final static String TEXTE_RECHERCHE_3 = "TEXTE_RECHERCHE_3";
    public final static String TEXTE_RECHERCHE_4 = "TEXTE_RECHERCHE_4";
    /**
     * Texte de recherche des dossiers
     */
    public static final String TEXTE_RECHERCHE_DOSSIERS = "TEXTE_RECHERCHE_DOSSIERS";
    public final static String TYPE_COMMANDE = "TYPE_COMMANDE";
    /**
     * Values for TYPE_COMMANDE, single digits "0" to "6" as text.
     */
    public final static String TYPE_COMMANDE_0 = "0";
    public final static String TYPE_COMMANDE_1 = "1";
    public final static String TYPE_COMMANDE_2 = "2";
    public final static String TYPE_COMMANDE_3 = "3";
    public final static String TYPE_COMMANDE_4 = "4";
    public final static String TYPE_COMMANDE_5 = "5";
    public final static String TYPE_COMMANDE_6 = "6";
    /**
     * Correspond au type de sélection selon recherche par ensemble des documents d'un ou plusieurs dossiers ou des
     * documents eux-mêmes
     */
    public final static String TYPE_CRITERE_SELECTION_DOSSIERS = "TYPE_CRITERE_SELECTION_DOSSIERS";
    /**
     * Values for TYPE_CRITERE_SELECTION_DOSSIERS are "D", "I", "R" and the single-space blank
     * below. The blank must not be trimmed, because trimming turns it into an empty string, which
     * is a different value. RSTO is raised when no criteria type is given for interrogation type
     * 01.
     */
    public final static String TYPE_CRITERE_SELECTION_DOSSIERS_D = "D";
    public final static String TYPE_CRITERE_SELECTION_DOSSIERS_I = "I";
    public final static String TYPE_CRITERE_SELECTION_DOSSIERS_R = "R";
    /** Exceptionnellement un blanc, c'est à dire 1 espace dans la zone */
    public final static String TYPE_CRITERE_SELECTION_DOSSIERS_BLANK = " ";
    /**
     * Paramètre indiquant le type d'interrogation (01 à 06). Le type 06 concerne la recherche / affichage d'un document
     * dans l'application GroupDoc-Viewer
     */
    public final static String TYPE_INTERROGATION = "TYPE_INTERROGATION";
    /**
     * Values for TYPE_INTERROGATION keep their leading zero, so "01" is expected and "1" is not.
     * The error codes TII, TRO, RSTO and IDO report an invalid type or a field missing for types
     * 01 to 03.
     */
    public final static String TYPE_INTERROGATION_01 = "01";
    public final static String TYPE_INTERROGATION_02 = "02";
    public final static String TYPE_INTERROGATION_03 = "03";
    public final static String TYPE_INTERROGATION_04 = "04";
    public final static String TYPE_INTERROGATION_05 = "05";
    public final static String TYPE_INTERROGATION_06 = "06";
    /** Valeur recherchée en base de données uniquement fournie pour la recherche de documents à afficher */
    public final static String VALEUR_MOT_CLE = "VALEUR_MOT_CLE";
    /**
     * Code zones and numeric zones come in sets of three, unlike the sort, search and description
     * zones, which run from 1 to 4.
     */
    public final static String ZONE_CODE_1 = "ZONE_CODE_1";
    public final static String ZONE_CODE_2 = "ZONE_CODE_2";
    public final static String ZONE_CODE_3 = "ZONE_CODE_3";
    public final static String ZONE_NUMERIQUE_1 = "ZONE_NUMERIQUE_1";
    public final static String ZONE_NUMERIQUE_2 = "ZONE_NUMERIQUE_2";
    public final static String ZONE_NUMERIQUE_3 = "ZONE_NUMERIQUE_3";
    /**
     * Ces zones tri 1 à 4 permettent le tri des occurrences
     */
    public final static String ZONE_TRI_1 = "ZONE_TRI_1";
    /**
     * Sort zones 2 to 4 complete ZONE_TRI_1.
     */
    public final static String ZONE_TRI_2 = "ZONE_TRI_2";
    public final static String ZONE_TRI_3 = "ZONE_TRI_3";
    public final static String ZONE_TRI_4 = "ZONE_TRI_4";

    /**
     * Ne contient que des constantes de classe : le constructeur est ainsi privé
     */
    private JadeGedAdapterAPIParameters() {
    }

}
