package brisaren.globall.parameters;

import brisaren.globall.db.BEntity;
import brisaren.globall.db.BStatement;
import brisaren.globall.db.BTransaction;
import brisaren.jade.log.JadeLogger;

/**
 * Persistant Object for a "Code unitaire utilisateur".
 * <p>
 * The name of a unitary code is composed by :
 * <ul>
 * <li>A "typeCode" wich help to group sets of codes in a conceptual way (Say, for exmaple,
 * that a documentary Type is only applicable on a set of Dossier subtypes).
 * <li>A "idCode" which uniquely identifies the technical code for a languge
 * <li>A "libelle" which is the field displayed to an haman for a given language
 * <li>A "codeUt" wich is the code displayed/used by the users.
 * </ul>
 * A specific code is identified by the a primary key :
 * <ul>
 * <li>idCode
 * <li>idLangue
 * </ul>
 * <p>
 * To get a list of content of such code, an alternate key is defined :
 * <ul>
 * <li>typeCode
 * <li>idLangue
 * <li>codeUt
 * </ul>
 */
public class FWParametersUserCode extends BEntity {

    /**
     * Alternate key recognised by _getFrom to read through the FWCOSP join; any other non-zero
     * value reads FWCOUP alone.
     */
    static public final int ALT_KEY_TYPE_USER = 1;
    private static final long serialVersionUID = 1L;

    /** Code de l'utilisateur, Voir JavaDoc pour plus d'informations */
    private String codeUtilisateur = "";

    /** Identifies the system code (ie FK on FWCOSP.PCOSID). */
    private String idCodeSysteme = "";

    /**
     * Identifies the language code. Permits to identify a record with differents language. Example, codes languages can
     * be : "FR", "DE", etc.
     */
    private String idLangue = "";

    /** Libellé/descriptif du code utilisateur */
    private String libelle = "";

    /** Type de code permet de regrouper les codes utilisateur de codes particulirs */
    private String typeCode = "";

    /**
     * Constructor.
     */
    public FWParametersUserCode() {
        super();
    }

    /*
     * (non-Javadoc)
     *
     * @see brisaren.globall.db.BEntity#_afterRetrieve(brisaren.globall.db.BTransaction)
     */
    @Override
    @SuppressWarnings("unused")
    protected void _afterRetrieve(BTransaction transaction) throws java.lang.Exception {
        // A lookup that found no row leaves the entity new. The miss is only logged and nothing is
        // thrown, so the caller sees it only through isNew().
        if (isNew()) {
            // Alternate key 0 means the lookup went by primary key (idCode, idLangue). Otherwise
            // it went by typeCode, idLangue and codeUtilisateur.
            if (getAlternateKey() == 0) {
                JadeLogger.warn(this, "Failed to find code with idCode=" + getIdCodeSysteme() + " & idLangue="
                        + getIdLangue() + " (see stack trace below)");
                try {
                    // Thrown and caught at once only so the log carries a stack trace showing
                    // where the failed lookup came from.
                    throw new Exception("Failed to find code with idCode=" + getIdCodeSysteme() + " & idLangue="
                            + getIdLangue());
                } catch (Exception e) {
                    JadeLogger.warn(this, e);
                }
            } else {
                JadeLogger.warn(this, "Failed to find code with typeCode=" + getTypeCode() + " & idLangue="
                        + getIdLangue() + " & codeUtilisateur=" + getCodeUtilisateur() + " (see stack trace below)");
                try {
                    throw new Exception("Failed to find code with typeCode=" + getTypeCode() + " & idLangue="
                            + getIdLangue() + " & codeUtilisateur=" + getCodeUtilisateur());
                } catch (Exception e) {
                    JadeLogger.warn(this, e);
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see brisaren.globall.db.BEntity#_getFrom(brisaren.globall.db.BStatement)
     */
    @Override
    protected String _getFrom(BStatement statement) {
        // Alternate key 1 joins FWCOSP on PCOSID. Keep this join for lookups built by
        // _writeAlternateKey, because their filter includes PPTYGR besides the FWCOUP columns.
        if (getAlternateKey() == 1) {
            return _getCollection() + "FWCOSP INNER JOIN " + _getCollection() + "FWCOUP ON (" + _getCollection()
                    + "FWCOSP.PCOSID=" + _getCollection() + "FWCOUP.PCOSID)";
        } else {
            return _getCollection() + _getTableName();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see brisaren.globall.db.BEntity#_getTableName()
     */
    @Override
    protected String _getTableName() {
        return "FWCOUP";
    }

    /*
     * (non-Javadoc)
     *
     * @see brisaren.globall.db.BEntity#_readProperties(brisaren.globall.db.BStatement)
     */
    @Override
    protected void _readProperties(BStatement statement) throws Exception {
        // typeCode is not read back here, so after a retrieve it keeps whatever value was set
        // before.
        idCodeSysteme = statement.dbReadNumeric("PCOSID");
        idLangue = statement.dbReadString("PLAIDE");
        codeUtilisateur = statement.dbReadString("PCOUID");
        libelle = statement.dbReadString("PCOLUT");
    }

    /**
     * Permet de setter le champ typeCode.
     * 
     * @param newTypeCode
     *            une string contenant le type de code
     */
    protected void _setTypeCode(String newTypeCode) {
        typeCode = newTypeCode;
    }

    /*
     * (non-Javadoc)
     *
     * @see brisaren.globall.db.BEntity#_validate(brisaren.globall.db.BStatement)
     */
    @Override
    protected void _validate(BStatement statement) {
        // typeCode is not checked: it is not among the written fields and only serves the
        // alternate key.
        _propertyMandatory(statement.getTransaction(), getIdCodeSysteme(), "Le code système est obligatoire");
        _propertyMandatory(statement.getTransaction(), getIdLangue(), "La langue est obligatoire");
        _propertyMandatory(statement.getTransaction(), getCodeUtilisateur(), "L'abréviation est obligatoire");
        _propertyMandatory(statement.getTransaction(), getLibelle(), "Le libellé est obligatoire");
    }

    /*
     * (non-Javadoc)
     *
     * @see brisaren.globall.db.BEntity#_writeAlternateKey(brisaren.globall.db.BStatement, int)
     */
    @Override
    protected void _writeAlternateKey(BStatement statement, int alternateKey) throws Exception {
        // The alternateKey argument is not used. Every alternate key filters on these same three
        // columns.
        statement.writeKey("PPTYGR", _dbWriteString(statement.getTransaction(), getTypeCode(), "type de code"));
        statement.writeKey("PLAIDE", _dbWriteString(statement.getTransaction(), getIdLangue(), "ID langue"));
        statement.writeKey("PCOUID", _dbWriteString(statement.getTransaction(), getCodeUtilisateur(), "code utilisateur"));
    }

    /*
     * (non-Javadoc)
     *
     * @see brisaren.globall.db.BEntity#_writePrimaryKey(brisaren.globall.db.BStatement)
     */
    @Override
    protected void _writePrimaryKey(BStatement statement) throws Exception {
        // PCOSID and PLAIDE together form the primary key, so one system code has one row per
        // language.
        statement.writeKey("PCOSID", _dbWriteNumeric(statement.getTransaction(), getIdCodeSysteme(), "ID code système"));
        statement.writeKey("PLAIDE", _dbWriteString(statement.getTransaction(), getIdLangue(), "ID langue"));
    }

    /*
     * (non-Javadoc)
     *
     * @see brisaren.globall.db.BEntity#_writeProperties(brisaren.globall.db.BStatement)
     */
    @Override
    protected void _writeProperties(BStatement statement) throws Exception {
        // Key columns are written too. Their setters refuse changes once the entity is persisted.
        statement.writeField("PCOSID", _dbWriteNumeric(statement.getTransaction(), getIdCodeSysteme(), "ID code système"));
        statement.writeField("PLAIDE", _dbWriteString(statement.getTransaction(), getIdLangue(), "ID langue"));
        statement.writeField("PCOUID", _dbWriteString(statement.getTransaction(), getCodeUtilisateur(), "Code utilisateur"));
        statement.writeField("PCOLUT", _dbWriteString(statement.getTransaction(), getLibelle(), "Libellé du code utilisateur"));
    }

    /**
     * Same result as getCodeUtiLib. For example, codeUtilisateur "AB" and libelle "Texte" give
     * "AB-Texte". Empty parts still keep the dash: "" and "" give "-".
     */
    public String getCode() {
        return getCodeUtilisateur() + '-' + getLibelle();
    }

    /**
     * @return Returns the codeUtilisateur and the libelle, separated by '-'.
     */
    public String getCodeUtiLib() {
        return getCodeUtilisateur() + "-" + getLibelle();
    }

    /**
     * @return Returns the codeUtilisateur.
     */
    public String getCodeUtilisateur() {
        return codeUtilisateur;
    }

    /**
     * Retourne l'identifiant du code système correspondant à ce code utilisateur.
     * 
     * @return l'identifiant du code système correspondant à ce code utilisateur, sous la forme d'une <code>
     *         java.lang.String</code>
     */
    public String getIdCodeSysteme() {
        return idCodeSysteme;
    }

    /**
     * @return Returns the idLangue.
     */
    public String getIdLangue() {
        return idLangue;
    }

    /**
     * @return Returns the libelle.
     */
    public String getLibelle() {
        return libelle;
    }

    /**
     * Permet de récuperer le type de code.
     * 
     * @return le type de code sous forme d'une string
     */
    protected String getTypeCode() {
        return typeCode;
    }

    /**
     * @param newCodeUtilisateur
     *            The codeUtilisateur to set.
     */
    public void setCodeUtilisateur(String newCodeUtilisateur) {
        codeUtilisateur = newCodeUtilisateur;
    }

    /**
     * Sets the identifiant du code système correspondant à ce code utilisateur.
     * <p>
     * This attribute can't be modified once created.
     * </p>
     * 
     * @param newIdCodeSysteme
     *            the new identifiant du code système correspondant à ce code utilisateur
     */
    public void setIdCodeSysteme(String newIdCodeSysteme) {
        // Once persisted, a different id is refused with an error and the old value is kept;
        // passing the same id is accepted. On a persisted entity, null counts as different.
        if (!isNew()) {
            if (!getIdCodeSysteme().equals(newIdCodeSysteme)) {
                _addError(null, "L'id du code ne peut pas être modifié");
                return;
            }
        }

        idCodeSysteme = newIdCodeSysteme;
    }

    /**
     * @param newIdLangue
     *            The idLangue to set.
     */
    public void setIdLangue(String newIdLangue) {
        // Same rule as setIdCodeSysteme: the language is part of the primary key and cannot change
        // after creation.
        if (!isNew()) {
            if (!getIdLangue().equals(newIdLangue)) {
                _addError(null, "L'id de la langue ne peut pas être modifié");
                return;
            }
        }

        idLangue = newIdLangue;
    }

    /**
     * @param newLibelle
     *            The libelle to set.
     */
    public void setLibelle(String newLibelle) {
        libelle = newLibelle;
    }

    /**
     * Permet de setter le champ typeCode.
     * 
     * @param newTypeCode
     *            une string contenant le type de code
     */
    public void setTypeCode(String newTypeCode) {
        // Public counterpart of _setTypeCode. The value is used only by the alternate key and is
        // never persisted.
        typeCode = newTypeCode;
    }

}
