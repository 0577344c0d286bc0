package brisaren.globall.parameters;

import brisaren.globall.db.BEntity;
import brisaren.globall.db.BStatement;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.log.JadeLogger;

import java.util.StringTokenizer;
import java.util.Vector;

// PVUUTI - ID UTILISATEUR
// PVUJSP - JSP sur laquelle porte le traitement pour cet utilisateur
// PVUCLA - Classe utilisée pour cet utilisateur
// PVUORD - Numéro de l'entrée
// PVUVAL - Contenu permettant de stocker les valeurs propres à cet utilisateur.
// Les valeurs sont séparées par le caractère ' § '

/**
 * Cette classe permet de stocker les valeurs entrées par les utilisateurs sur les différentes JSP.
 */
public final class FWParametersUserValue extends BEntity {

    private static final long serialVersionUID = 1L;

    /** récupère l'id de l'utilisateur en cours */
    private String idUtilisateur = "";

    /** Classe utilisée pour cet utilisateur */
    private String nomClasse = "";

    /** JSP sur laquelle porte le traitement pour cet utilisateur */
    private String nomDocumentJSP = "";

    /** Numéro de l'entrée */
    private String numeroOrdre = "";

    /** Stocke les valeurs en cours */
    private String valeur = "";

    /**
     * Constructeur.
     */
    public FWParametersUserValue() {
        super();
    }

    /*
     * (non-Javadoc)
     * 
     * @see brisaren.globall.db.BEntity#_getTableName()
     */
    @Override
    protected String _getTableName() {
        return "FWVUTP";
    }

    /*
     * (non-Javadoc)
     * 
     * @see brisaren.globall.db.BEntity#_readProperties(brisaren.globall.db.BStatement)
     */
    @Override
    protected void _readProperties(BStatement statement) throws Exception {
        idUtilisateur = statement.dbReadString("PVUUTI");
        nomDocumentJSP = statement.dbReadString("PVUJSP");
        nomClasse = statement.dbReadString("PVUCLA");
        valeur = statement.dbReadString("PVUVAL");
        numeroOrdre = statement.dbReadNumeric("PVUORD");
    }

    /*
     * (non-Javadoc)
     * 
     * @see brisaren.globall.db.BEntity#_validate(brisaren.globall.db.BStatement)
     */
    @Override
    protected void _validate(BStatement statement) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see brisaren.globall.db.BEntity#_writePrimaryKey(brisaren.globall.db.BStatement)
     */
    @Override
    protected void _writePrimaryKey(BStatement statement) throws Exception {
        // The row key is user, JSP, class and order number. addValeur and retrieveValeur always
        // use order 0, so they share one row per user, JSP and class.
        statement.writeKey("PVUUTI", _dbWriteString(statement.getTransaction(), getIdUtilisateur(), ""));
        statement.writeKey("PVUJSP", _dbWriteString(statement.getTransaction(), getNomDocumentJSP(), ""));
        statement.writeKey("PVUCLA", _dbWriteString(statement.getTransaction(), getNomClasse(), ""));
        statement.writeKey("PVUORD", _dbWriteNumeric(statement.getTransaction(), getNumeroOrdre(), ""));
    }

    /*
     * (non-Javadoc)
     * 
     * @see brisaren.globall.db.BEntity#_writeProperties(brisaren.globall.db.BStatement)
     */
    @Override
    protected void _writeProperties(BStatement statement) throws Exception {

        statement.writeField("PVUUTI", _dbWriteString(statement.getTransaction(), getIdUtilisateur(), "idUtilisateur"));
        statement.writeField("PVUJSP", _dbWriteString(statement.getTransaction(), getNomDocumentJSP(), "nomDocumentJSP"));
        statement.writeField("PVUCLA", _dbWriteString(statement.getTransaction(), getNomClasse(), "nomClasse"));
        statement.writeField("PVUORD", _dbWriteNumeric(statement.getTransaction(), getNumeroOrdre(), "ordre"));
        statement.writeField("PVUVAL", _dbWriteString(statement.getTransaction(), getValeur(), "Valeur"));
    }

    /**
     * Enregistre les valeurs de l'utilisateur courant pour la classe et la JSP données, séparées par '§'.
     * 
     * @param newNomClasse
     *            nom de la classe
     * @param newNomDocument
     *            nom de la JSP
     * @param newValeur
     *            valeurs à enregistrer
     */
    public void addValeur(String newNomClasse, String newNomDocument, Vector newValeur) {

        try {
            // Key fields are set before retrieve so that it looks up the current user's row.
            setIdUtilisateur(getSession().getUserId());
            setNomClasse(newNomClasse);
            setNomDocumentJSP(newNomDocument);
            setNumeroOrdre("0");
            setValeur("");

            // Fills the fields from the stored row if one exists. That is why the key and value
            // are set again below before saving.
            retrieve();
            StringBuffer value = new StringBuffer();

            // Every value kept is followed by '§', so ["a", "b"] is stored as "a§b§". An empty
            // vector stores "".
            if (!newValeur.isEmpty()) {
                for (int i = 0; i < newValeur.size(); i++) {
                    if (!JadeStringUtil.isBlank((String) newValeur.elementAt(i))) {
                        value.append(newValeur.elementAt(i));
                        value.append('§');
                    }
                }
            }

            setIdUtilisateur(getSession().getUserId());
            setNomClasse(newNomClasse);
            setNomDocumentJSP(newNomDocument);
            setNumeroOrdre("0");
            setValeur(value.toString());
            save();

        } catch (Exception e) {
            // Any failure, including during save, is only logged; the caller gets no error.
            JadeLogger.warn(this, e);
        }
    }

    private String getIdUtilisateur() {
        return idUtilisateur;
    }

    private String getNomClasse() {
        return nomClasse;
    }

    private String getNomDocumentJSP() {
        return nomDocumentJSP;
    }

    private String getNumeroOrdre() {
        return numeroOrdre;
    }

    private String getValeur() {
        return valeur;
    }

    /**
     * Lit les valeurs enregistrées pour l'utilisateur courant, la classe et la JSP données.
     * 
     * @param newNomClasse
     *            nom de la classe
     * @param newNomDocument
     *            nom de la JSP
     * 
     * @return les valeurs, une chaîne vide pour chaque valeur vide
     */
    public Vector retrieveValeur(String newNomClasse, String newNomDocument) {
        Vector vTab = new Vector();

        try {
            setIdUtilisateur(getSession().getUserId());
            setNomClasse(newNomClasse);
            setNomDocumentJSP(newNomDocument);
            setNumeroOrdre("0");
            setValeur("");

            retrieve();
            // A missing row leaves valeur at "", and the result is then an empty vector.
            if (!getValeur().equalsIgnoreCase("") && (getValeur().length() > 0)) {

                String sLastToken = "";
                // Delimiters are returned as tokens so that two '§' in a row become an empty
                // value: "a§§c§" gives ["a", "", "c"]. The trailing '§' adds nothing, and a
                // leading one is dropped: "§a§" gives ["a"].
                StringTokenizer strTok = new StringTokenizer(getValeur(), "§", true);
                while (strTok.hasMoreTokens()) {
                    String sToken = strTok.nextToken();
                    if (!sToken.equals("§")) {
                        vTab.addElement(sToken);
                    } else if (sLastToken.equals("§")) {
                        vTab.addElement("");
                    }
                    sLastToken = sToken;
                }
            }
        } catch (Exception e) {
            // On failure, the values read so far are returned and no exception reaches the caller.
            JadeLogger.warn(this, e);
        }

        return vTab;
    }

    private void setIdUtilisateur(String newIdUtilisateur) {
        idUtilisateur = newIdUtilisateur;
    }

    private void setNomClasse(String newNomClasse) {
        nomClasse = newNomClasse;
    }

    private void setNomDocumentJSP(String newNomDocumentJSP) {
        nomDocumentJSP = newNomDocumentJSP;
    }

    private void setNumeroOrdre(String newNumeroOrdre) {
        numeroOrdre = newNumeroOrdre;
    }

    private void setValeur(String newValeur) {
        valeur = newValeur;
    }
}
