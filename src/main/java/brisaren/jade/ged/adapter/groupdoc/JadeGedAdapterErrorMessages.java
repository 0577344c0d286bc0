/*
 * Translates the short error codes returned by the JADE API for GroupDoc into French messages for
 * display. A static initializer fills one shared Properties table once, when the class is first
 * loaded, with codes grouped by where the error comes from: the local server, the remote server,
 * GroupDoc, TCP Springboard and MoveWindow. getMessage then only reads that table, so callers need
 * no setup call beforehand. Unknown codes yield an empty string rather than null.
 */
package brisaren.jade.ged.adapter.groupdoc;

import java.util.Properties;

/**
 * Classe utilitaire des messages d'erreur associés aux codes retour d'erreur de l'API JADE pour GroupDoc.
 */
public final class JadeGedAdapterErrorMessages {

    /**
     * Keys are the error codes and values are their messages. Nothing writes to the table after
     * the static block has run, so every later lookup sees the same content.
     */
    private static Properties messages;

    /**
     * Initialise la table des différents messages d'erreur.
     */
    static {
        // Every value stored is a String, which matters because Properties.getProperty returns
        // only String values. Each code is added once; a repeated key would silently replace the
        // earlier message.
        messages = new Properties();

        /*
         * ERREURS RENVOY&Eacute;ES VIA LE SERVEUR LOCAL
         */

        messages.put("BDI", "Base de documents invalide");
        messages.put("BDM", "Base de documents manquante");
        messages.put("DOI", "Dossier inexistant");
        messages.put("DOM", "Dossier manquant");
        messages.put("TXM", "Texte de recherche manquant");
        messages.put("DEM", "Description manquante");
        messages.put("BPI", "Base de documents parente invalide");
        messages.put("BPM", "Base de documents parente manquante");
        messages.put("DPI", "Dossier parent invalide");
        messages.put("DPM", "Dossier parent manquant");
        messages.put("LDI", "Code lien dossier invalide");
        messages.put("DDI", "Date ouverture dossier invalide");
        messages.put("FDI", "Code fonction demandé invalide");
        messages.put("SDI", "Code statut dossier invalide");
        messages.put("SDD", "Dossier non supprimé car il contient des documents");
        messages.put("CDE", "Dossier déjà existant");
        messages.put("LDE", "Lien dossier déjà existant");
        messages.put("ECD", "Erreur de création de dossier");
        messages.put("ECL", "Erreur de création du lien dossier / sous-dossier");
        messages.put("EMD", "Erreur de modification de dossier");
        messages.put("EML", "Erreur de modification de lien dossier / sous-dossier");
        messages.put("ESD", "Erreur de suppression de dossier");
        messages.put("ESL", "Erreur de suppression de lien dossier / sous-dossier");
        // Many messages contain embedded \n line breaks, so text built from them spans several
        // lines when shown; callers that need a single line must strip or replace them.
        messages.put("EID", "Erreur d'indexation des documents \nd'un dossier vers un autre");
        messages.put("ETD", "Erreur de transfert des documents \nd'un dossier vers un autre");
        messages.put("RPV", "Recherche partielle sur code dossier \nnon comprise dans les valeurs possibles");
        messages.put("OSV", "Opérateur SQL non compris dans les \nvaleurs possibles");
        messages.put("OSE", "Opérateur SQL spécifié alors qu'aucun \ncritère de recherche supplémentaire n'a été spécifié");
        messages.put("TDE", "Type de donnée (mot-clé) non renseigné \npour une des occurrences des critères de recherche supplémentaire");
        messages.put("C1E",
                "Critère de recherche 1 non renseigné \npour une des occurrences des critères de recherche supplémentaire");
        messages.put("C2E",
                "Critère de recherche 2 non renseigné \npour une des occurrences des critères de recherche supplémentaire \nalors que l'opérateur de comparaison est BETWEEN ou NOT BETWEEN");
        messages.put("OCV", "Opérateur de comparaison non compris \ndans les valeurs possibles");
        messages.put("OCE", "Opérateur de comparaison non renseigné \npour une des occurrences des critères de recherche supplémentaire");
        messages.put("SQLE",
                "Erreur dans la requête SQL qui peut \nêtre due au contenu d'un des critères de recherche qui ne serait pas \nconforme à la syntaxe SQL");

        /*
         * ERREURS RENVOY&Eacute;ES VIA LE SERVEUR &Eacute;LOIGN&Eacute;
         */

        messages.put("SQLERSC", "Erreur lors de la commande SQL \nSET CONNECTION sur le serveur éloigné");
        // These three codes come back from the remote server and all relate to the SQL connection
        // sequence run there (SET CONNECTION, CONNECT, CALL).
        messages.put("SQLERC", "Erreur lors de la commande SQL \nCONNECT sur le serveur éloigné");
        messages.put("SQLECAL", "Erreur lors de la commande SQL \nCALL sur le serveur éloigné");

        /*
         * ERREURS RENVOY&Eacute;ES VIA GROUPDOC
         */

        messages.put("SQLELSC", "Erreur lors de la commande SQL \nSET CONNECTION sur le serveur local");
        messages.put("SQLELCR", "Erreur lors de la commande SQL \nCONNECT RESET sur le serveur local");
        messages.put("LCSO", "Le nom du système local doit être \nrenseigné si le nom du système éloigné est renseigné");
        messages.put("PWDO", "Le mot de passe utilisateur est \nobligatoire si un utilisateur de connexion est renseigné");
        messages.put("USIO", "L'identification utilisateur est \nobligatoire si un mot de passe est renseigné");
        messages.put("BDO", "Erreur code base de documents si type \nd'intégration 01");
        messages.put("IDO", "Erreur identifiant non fourni si type \nd'interrogation 02 / 03");
        messages.put("TRO", "Erreur texte de recherche obligatoire \nsi type d'interrogation 01");
        messages.put("RSTO", "Erreur type de critères obligatoire \nsi type d'interrogation 01");
        messages.put("TII", "Valeur type d'interrogation invalide");
        messages.put("TPI", "Type de document inexistant pour une \nrecherche d'un document à afficher dans GroupDoc-Viewer \n(type d'interrogation 06)");
        messages.put("TMI", "Type de mot-clé inexistant pour une \nrecherche d'un document à afficher dans GroupDoc-Viewer \n(type d'interrogation 06)");

        /*
         * ERREURS RENVOY&Eacute;ES VIA TCP SPRINGBOARD
         */

        messages.put("TCP", "Erreur adresse TCP");
        messages.put("SOF", "Socket() failed - Problème d'initialisation \ndu protocole TCP/IP");
        messages.put("CNF", "Connect() failed - Problème de connexion à \nl'adresse IP ou au port TCP");
        messages.put("WSF", "WriteSize() failed - Problème d'envoi lié à \nla taille des données TCP/IP");
        messages.put("RAF", "ReceiveAuth() failed - Autorisation de \nréception des données refusée, problème de réception des \ndonnées TCP/IP");
        messages.put("DRS", "Le serveur a refusé l'envoi des données \nen raison d'un problème TCP/IP qui pourrait, par exemple, \nêtre dû à une coupure de réseau");
        messages.put("WDF", "WriteData() failed - Problème d'envoi des \ndonnées TCP/IP");
        messages.put("NPS", "Nombre de paramètres incorrect");
        messages.put("ETS", "Erreur générale au niveau du serveur TCP Springboard \n- Veuillez consulter l'historique des erreurs de \nTCP Springboard");
        messages.put("TMO", "Time out - Le temps d'attente spécifié \ndans le paramètre <primary timeout> de TCP Springboard a été \natteint avant que la commande n'a pu être envoyée au serveur \nTCP Springboard. Le serveur TCP Springboard est soit inatteignable, \nsoit occupé par le traitement d'autres requêtes");

        /*
         * ERREURS RENVOY&Eacute;ES ET UTILIS&Eacute;ES VIA MOVEWINDOW (SPEED-MAIL)
         */

        messages.put("CFI", "Code fonction invalide ou manquant");
        messages.put("IDM", "Identificateur de dossier manquant");
        messages.put("CFA", "Code fonction pour asynchrone");
        messages.put("DCM", "Code dossier de classement parent manquant pour l'indexation ou le transfert des documents d'un dossier vers un autre");

    }

    /**
     * Renvoie le message d'erreur par rapport au code erreur renvoyé par l'API JADE ou une chaîne vide si aucune
     * correspondance trouvée
     * 
     * @param errorCode
     *            code erreur
     * @return String : message d'erreur
     */
    public static String getMessage(String errorCode) {
        // The lookup is an exact, case-sensitive match on the whole code. For example, "BDI" finds
        // "Base de documents invalide", but "bdi" or "BDI " with a trailing space finds nothing
        // and gives null here.
        String message = messages.getProperty(errorCode);

        // A missing code is turned into an empty string so callers can concatenate or display the
        // result without a null check; getMessage("XYZ") therefore returns "".
        if (message == null) {
            return "";
        } else {
            return message;
        }
    }

    /**
     * Cette classe ne contient que des méthodes et variables de classe. Il n'est donc pas possible de construire un
     * objet de la classe.
     */
    private JadeGedAdapterErrorMessages() {
        // The constructor is private, so no instance can be created from outside; the only call
        // here is Object's constructor.
        super();
    }

}
