package brisaren.globall.parameters;

import brisaren.globall.db.BEntity;
import brisaren.globall.db.BStatement;

/**
 * Utilisateur des paramètres.
 */
public final class FWParametersUser extends BEntity {

    private static final long serialVersionUID = 1L;
    private String dateFin = "";
    private String email = "";
    private String idLangue = "";
    private String idUtilisateur = "";
    private String initiale = "";
    private String nom = "";
    private String prenom = "";
    private String telephoneInterne = "";
    private String telephonePrive = "";
    private String telephoneProf = "";
    private String userId = "";

    @Override
    protected String _getTableName() {
        return "AJPPUTI";
    }

    /**
     * Lit les propriétés. Note: les champs ont préalablement été ouverts, on peut donc les lire.
     * 
     * @param statement
     *            Le statement qui fournit les champs de cette entité
     * @exception Exception
     *                si une erreur survient
     */
    @Override
    protected void _readProperties(BStatement statement) throws Exception {

        // Columns read here pair with those written in _writeProperties. PUTTIN goes through the
        // numeric reader and PUTDDF through the AMJ date reader, matching their writers.
        idUtilisateur = statement.dbReadString("PUTIDE");
        idLangue = statement.dbReadString("PLAIDE");
        userId = statement.dbReadString("CPTID");
        initiale = statement.dbReadString("PUTINI");
        nom = statement.dbReadString("PUTNOM");
        prenom = statement.dbReadString("PUTPRE");
        telephonePrive = statement.dbReadString("PUTTPI");
        telephoneProf = statement.dbReadString("PUTTPR");
        telephoneInterne = statement.dbReadNumeric("PUTTIN");
        dateFin = statement.dbReadDateAMJ("PUTDDF");
        email = statement.dbReadString("PUTMAI");
    }

    /**
     * Aucune validation.
     */
    @Override
    protected void _validate(BStatement statement) {
    }

    /**
     * Ecrit la clef primaire.
     * 
     * @param statement
     *            Le statement dans lequel on écrit
     * @exception Exception
     *                si une erreur survient
     */
    @Override
    protected void _writePrimaryKey(BStatement statement) throws Exception {
        // PUTIDE is the key. _writeProperties writes it again as an ordinary field.
        statement.writeKey("PUTIDE",
                _dbWriteString(statement.getTransaction(), getIdUtilisateur(), "ID utilisateur"));
    }

    /**
     * Ecrit les propriétés.
     * 
     * @param statement
     *            Le statement dans lequel on écrit
     * @exception Exception
     *                si une erreur survient
     */
    @Override
    protected void _writeProperties(BStatement statement) throws Exception {

        // Order and column names mirror _readProperties. Any new column must be added to both
        // methods.
        statement.writeField("PUTIDE", _dbWriteString(statement.getTransaction(), getIdUtilisateur(), "idUtilisateur"));
        statement.writeField("PLAIDE", _dbWriteString(statement.getTransaction(), getIdLangue(), "idLangue"));
        statement.writeField("CPTID", _dbWriteString(statement.getTransaction(), getUserId(), "userId"));
        statement.writeField("PUTINI", _dbWriteString(statement.getTransaction(), getInitiale(), "initiale"));
        statement.writeField("PUTNOM", _dbWriteString(statement.getTransaction(), getNom(), "nom"));
        statement.writeField("PUTPRE", _dbWriteString(statement.getTransaction(), getPrenom(), "prenom"));
        statement.writeField("PUTTPI",
                _dbWriteString(statement.getTransaction(), getTelephonePrive(), "telephonePrive"));
        statement.writeField("PUTTPR", _dbWriteString(statement.getTransaction(), getTelephoneProf(), "telephoneProf"));
        statement.writeField("PUTTIN",
                _dbWriteNumeric(statement.getTransaction(), getTelephoneInterne(), "telephoneInterne"));
        // dateFin goes through the AMJ date writer, the counterpart of dbReadDateAMJ.
        statement.writeField("PUTDDF", _dbWriteDateAMJ(statement.getTransaction(), getDateFin(), "dateFin"));
        statement.writeField("PUTMAI", _dbWriteString(statement.getTransaction(), getEmail(), "email"));
    }

    /**
     * Returns the dateFin.
     * 
     * @return String
     */
    public String getDateFin() {
        return dateFin;
    }

    /**
     * Returns the email.
     * 
     * @return String
     */
    public String getEmail() {
        return email;
    }

    /**
     * Returns the idLangue.
     * 
     * @return String
     */
    public String getIdLangue() {
        return idLangue;
    }

    /**
     * Returns the idUtilisateur.
     * 
     * @return String
     */
    public String getIdUtilisateur() {
        return idUtilisateur;
    }

    /**
     * Returns the initiale.
     * 
     * @return String
     */
    public String getInitiale() {
        return initiale;
    }

    /**
     * Returns the nom.
     * 
     * @return String
     */
    public String getNom() {
        return nom;
    }

    /**
     * Retourne le nom et prénom d'un utilisateur
     * 
     * @return String nom prénom
     */
    public String getNomPrenom() {
        // Joined with one space and no trimming. Nom "A" and prenom "B" give "A B", and an empty
        // prenom leaves a trailing space, "A ".
        return getNom() + " " + getPrenom();
    }

    /**
     * Returns the prenom.
     * 
     * @return String
     */
    public String getPrenom() {
        return prenom;
    }

    /**
     * Returns the telephoneInterne.
     * 
     * @return String
     */
    public String getTelephoneInterne() {
        return telephoneInterne;
    }

    /**
     * Returns the telephonePrive.
     * 
     * @return String
     */
    public String getTelephonePrive() {
        return telephonePrive;
    }

    /**
     * Returns the telephoneProf.
     * 
     * @return String
     */
    public String getTelephoneProf() {
        return telephoneProf;
    }

    /**
     * Returns the userId.
     * 
     * @return String
     */
    public String getUserId() {
        return userId;
    }

    /**
     * Sets the dateFin.
     * 
     * @param dateFin
     *            The dateFin to set
     */
    public void setDateFin(String dateFin) {
        // The setters of this class store their argument unchanged, including null. There is no
        // conversion to "" as in the managers.
        this.dateFin = dateFin;
    }

    /**
     * Sets the email.
     * 
     * @param email
     *            The email to set
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Sets the idLangue.
     * 
     * @param idLangue
     *            The idLangue to set
     */
    public void setIdLangue(String idLangue) {
        this.idLangue = idLangue;
    }

    /**
     * Sets the idUtilisateur.
     * 
     * @param idUtilisateur
     *            The idUtilisateur to set
     */
    public void setIdUtilisateur(String idUtilisateur) {
        this.idUtilisateur = idUtilisateur;
    }

    /**
     * Sets the initiale.
     * 
     * @param initiale
     *            The initiale to set
     */
    public void setInitiale(String initiale) {
        this.initiale = initiale;
    }

    /**
     * Sets the nom.
     * 
     * @param nom
     *            The nom to set
     */
    public void setNom(String nom) {
        this.nom = nom;
    }

    /**
     * Sets the prenom.
     * 
     * @param prenom
     *            The prenom to set
     */
    public void setPrenom(String prenom) {
        this.prenom = prenom;
    }

    /**
     * Sets the telephoneInterne.
     * 
     * @param telephoneInterne
     *            The telephoneInterne to set
     */
    public void setTelephoneInterne(String telephoneInterne) {
        this.telephoneInterne = telephoneInterne;
    }

    /**
     * Sets the telephonePrive.
     * 
     * @param telephonePrive
     *            The telephonePrive to set
     */
    public void setTelephonePrive(String telephonePrive) {
        this.telephonePrive = telephonePrive;
    }

    /**
     * Sets the telephoneProf.
     * 
     * @param telephoneProf
     *            The telephoneProf to set
     */
    public void setTelephoneProf(String telephoneProf) {
        this.telephoneProf = telephoneProf;
    }

    /**
     * Sets the userId.
     * 
     * @param userId
     *            The userId to set
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }
}
