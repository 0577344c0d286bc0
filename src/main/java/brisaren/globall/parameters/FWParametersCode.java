/*
 * Base for system-code entities. It reads and writes the shared code columns and keeps, alongside
 * each code, a user code record holding a label and code for one language. After the base class
 * adds or updates a code, and before it deletes one, the hooks run the same operation on
 * getCurrentCodeUtilisateur() with the transaction's spy disabled. Subclasses supply, through
 * _getIncrementName, the counter name used to number codes on write. Reading a row also reads the
 * current user code from the same statement, while the list of all user codes for the id is loaded
 * lazily by getCodesUtilisateur.
 */
package brisaren.globall.parameters;

import brisaren.globall.db.BEntity;
import brisaren.globall.db.BStatement;
import brisaren.globall.db.BTransaction;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.log.JadeLogger;

public abstract class FWParametersCode extends BEntity {
    /**
     * Lazy cache of all user codes for idCode. _readProperties resets it to null so that a newly
     * read code reloads its list.
     */
    protected FWParametersUserCodeManager codesUtilisateur = null;
    /**
     * User code for the session's language. It is created up front, so it is not null unless
     * replaced through setCurrentCodeUtilisateur. It is filled either from the same result set or
     * by getCurrentCodeUtilisateur.
     */
    protected FWParametersUserCode currentCodeUtilisateur = new FWParametersUserCode();
    private Boolean droitMutation = Boolean.FALSE;
    private Boolean droitParametre = Boolean.FALSE;
    private Boolean droitVisualisation = Boolean.FALSE;
    private String groupe = "";
    private String idCode = "";
    /**
     * Language for the key written by _writePrimaryKey; a blank value means the session's
     * language.
     */
    private String idLangue = "";
    private Boolean incrementAnnuel = Boolean.FALSE;
    private Boolean incrementDetail = Boolean.FALSE;
    private String libelle = "";

    @Override
    protected final void _afterAdd(BTransaction transaction) throws Exception {
        /*
         * Enregistrement du libelle utilisateur
         */
        try {
            // The spy is disabled only around the user-code write and re-enabled in finally, so an
            // exception from add still restores it.
            transaction.disableSpy();
            getCurrentCodeUtilisateur().add(transaction);
        } finally {
            transaction.enableSpy();
        }

    }

    @Override
    protected final void _afterRetrieve(BTransaction transaction) throws Exception {
        // If isNew() is still true after a retrieve, no row matched. The miss is only logged, not
        // turned into an error, so callers must check isNew() themselves.
        if (isNew()) {
            String langue = getIdLangue();
            if (JadeStringUtil.isBlank(langue)) {
                // Uses the same session-language fallback as _writePrimaryKey.
                langue = getSession().getIdLangue();
            }
            JadeLogger.warn(this, "Failed to find code with idCode=" + getIdCode() + " & idLangue=" + langue
                    + " (see stack trace below)");
            try {
                // The exception is thrown and caught at once only so that the logger receives one
                // carrying a stack trace of this call.
                throw new Exception("Failed to find code with idCode=" + getIdCode() + " & idLangue=" + langue);
            } catch (Exception e) {
                JadeLogger.warn(this, e);
            }
        }
    }

    @Override
    protected final void _afterRetrieveWithResultSet(BStatement statement) throws Exception {
        // Fills the current user code from the row just read, so its columns must be present in
        // this statement. Its session is set first.
        currentCodeUtilisateur.setSession(getSession());
        currentCodeUtilisateur.read(statement);
    }

    @Override
    protected final void _afterUpdate(BTransaction transaction) throws Exception {
        /*
         * Enregistrement du libelle utilisateur
         */
        try {
            transaction.disableSpy();
            getCurrentCodeUtilisateur().update(transaction);
        } finally {
            transaction.enableSpy();
        }
    }

    @Override
    protected final void _beforeDelete(BTransaction transaction) throws Exception {
        /*
         * Suppression du code utilisateur de cet element de code systeme
         */
        try {
            transaction.disableSpy();
            // Runs before the code's own delete, so the user code row is removed first.
            getCurrentCodeUtilisateur().delete(transaction);
        } finally {
            transaction.enableSpy();
        }
    }

    @Override
    protected final void _copyPointersFromEntity(BEntity entity) throws Exception {
        // The cast is unchecked: copying from an entity that is not a FWParametersCode throws
        // ClassCastException. Only the current user code's data is copied; the cached list is not.
        FWParametersCode from = (FWParametersCode) entity;
        currentCodeUtilisateur.copyDataFromEntity(from.getCurrentCodeUtilisateur());
    }

    protected abstract String _getIncrementName();

    /**
     * Lecture des informations du code systeme.
     */
    @Override
    protected void _readProperties(BStatement statement) throws Exception {
        idCode = statement.dbReadString("PCOSID");
        groupe = statement.dbReadString("PPTYGR");
        droitVisualisation = statement.dbReadBoolean("PPTYCN");
        libelle = statement.dbReadString("PCOSLI");
        droitMutation = statement.dbReadBoolean("PCOSDM");
        droitParametre = statement.dbReadBoolean("PCOSDP");
        incrementAnnuel = statement.dbReadBoolean("PCOIAN");
        incrementDetail = statement.dbReadBoolean("PCOIDE");
        // Drops the cached user-code list so it is reloaded for the id just read.
        codesUtilisateur = null;
    }

    /**
     * N'effectue aucun control.
     */
    @Override
    protected void _validate(BStatement statement) {
    }

    @Override
    protected void _writePrimaryKey(BStatement statement) throws Exception {
        // The system code id key column is prefixed with _getBaseTable(), unlike the unprefixed
        // PCOSID written in _writeProperties.
        statement.writeKey(_getBaseTable() + "PCOSID", _dbWriteNumeric(statement.getTransaction(), getIdCode(), "ID"));
        // The language key is added only when _getAction() returns 0. It uses idLangue or, if that
        // is blank, the session's language.
        if (_getAction() == 0) {
            if (JadeStringUtil.isBlank(idLangue)) {
                statement.writeKey("PLAIDE", _dbWriteString(statement.getTransaction(), getSession().getIdLangue()));
            } else {
                statement.writeKey("PLAIDE", _dbWriteString(statement.getTransaction(), idLangue));
            }
        }
    }

    @Override
    protected void _writeProperties(BStatement statement) throws Exception {
        // Before PCOSID is written, idCode is replaced by the value that _incCounter returns for
        // the current id and the subclass counter name, so the field and the written column agree.
        idCode = _incCounter(statement.getTransaction(), getIdCode(), _getIncrementName());
        statement.writeField("PCOSID", _dbWriteNumeric(statement.getTransaction(), getIdCode(), "ID"));
        statement.writeField("PPTYGR", _dbWriteString(statement.getTransaction(), getGroupe(), "Groupe"));
        statement.writeField(
                "PPTYCN",
                _dbWriteBoolean(statement.getTransaction(), getDroitVisualisation(), "Droit de visualisation"));
        statement.writeField("PCOSLI", _dbWriteString(statement.getTransaction(), getLibelle(), "Libellé du code"));
        statement.writeField("PCOSDM", _dbWriteBoolean(statement.getTransaction(), getDroitMutation(), "Droit de mutation"));
        statement.writeField("PCOSDP", _dbWriteBoolean(statement.getTransaction(), getDroitParametre(), "Droit paramètre"));
        statement.writeField("PCOIAN", _dbWriteBoolean(statement.getTransaction(), getIncrementAnnuel(), "Incrément annuel"));
        statement.writeField("PCOIDE", _dbWriteBoolean(statement.getTransaction(), getIncrementDetail(), "Incrément détail"));
    }

    public final FWParametersUserCodeManager getCodesUtilisateur() {
        // Récupération des codes utilisateurs
        if (codesUtilisateur == null) {
            codesUtilisateur = new FWParametersUserCodeManager();
            codesUtilisateur.setSession(getSession());
            codesUtilisateur.setForIdCodeSysteme(getIdCode());
            try {
                // A load failure records an error without a transaction but keeps the manager
                // cached. Later calls therefore return it as is, without retrying.
                codesUtilisateur.findWithoutErrors();
            } catch (Exception e) {
                _addError(null, "Impossible de charger la liste des codes utilisateurs");
            }
        }
        return codesUtilisateur;
    }

    /**
     * Retourne le code utilisateur pour la langue demandée
     * 
     * @param forIdLangue
     *            Code pour la langue.
     * 
     * @return Nouevau code utilisateur.
     */
    public final FWParametersUserCode getCodeUtilisateur(String forIdLangue) {
        // Builds a new, uncached user code on each call. It is retrieved only when idCode is not
        // integer-empty, so an unsaved code yields an empty record set to the given language.
        // Exceptions go to JadeCodingUtil.catchException and the object is still returned.
        FWParametersUserCode userCode = new FWParametersUserCode();
        userCode.setSession(getSession());
        try {
            userCode.setIdCodeSysteme(getIdCode());
            userCode.setIdLangue(forIdLangue);
            if (!JadeStringUtil.isIntegerEmpty(getIdCode())) {
                userCode.retrieve();
            }
        } catch (Exception e) {
            JadeCodingUtil.catchException(this, "getCodeUtilisateur()", e);
        }
        return userCode;
    }

    public final FWParametersUserCode getCurrentCodeUtilisateur() {
        // The session is refreshed on every call, even when nothing is retrieved.
        currentCodeUtilisateur.setSession(getSession());
        // S'il y a une session et que l'entité est nouvelle
        if (currentCodeUtilisateur.isNew() && (getSession() != null)) {
            try {
                currentCodeUtilisateur.setIdCodeSysteme(getIdCode());
                currentCodeUtilisateur.setIdLangue(getSession().getIdLangue());
                // There is no retrieve while idCode is integer-empty, so a new code keeps an empty
                // user code until it has an id. If no row is found, the user code stays new and
                // the next call retrieves again.
                if (!JadeStringUtil.isIntegerEmpty(getIdCode())) {
                    currentCodeUtilisateur.retrieve();
                }
            } catch (Exception e) {
                JadeCodingUtil.catchException(this, "getCurrentCodeUtilisateur()", e);
            }
        }
        return currentCodeUtilisateur;
    }

    public final Boolean getDroitMutation() {
        return droitMutation;
    }

    public final Boolean getDroitParametre() {
        return droitParametre;
    }

    public final Boolean getDroitVisualisation() {
        return droitVisualisation;
    }

    public final String getGroupe() {
        return groupe;
    }

    public final String getIdCode() {
        return idCode;
    }

    public final String getIdLangue() {
        return idLangue;
    }

    public final Boolean getIncrementAnnuel() {
        return incrementAnnuel;
    }

    public final Boolean getIncrementDetail() {
        return incrementDetail;
    }

    public String getLibelle() {
        return libelle;
    }

    /**
     * Attention : le code est enregistré dans le code utilisateur par défaut. Utilisez plutot
     * getCodeUtilisateur(...).setCodeUtilisateur(code) afin d'être certain de modifier le code dans la langue voulu.
     * 
     * @see getCodeUtilisateur(java.lang.String)
     */
    public final void setCodeUti(String newCodeUti) {
        getCurrentCodeUtilisateur().setCodeUtilisateur(newCodeUti);
    }

    public final void setCurrentCodeUtilisateur(FWParametersUserCode newCurrentCodeUtilisateur) {
        currentCodeUtilisateur = newCurrentCodeUtilisateur;
    }

    public final void setDroitMutation(Boolean newDroitMutation) {
        droitMutation = newDroitMutation;
    }

    public final void setDroitParametre(Boolean newDroitParametre) {
        droitParametre = newDroitParametre;
    }

    public final void setDroitVisualisation(Boolean newDroitVisualisation) {
        droitVisualisation = newDroitVisualisation;
    }

    public final void setGroupe(String newGroupe) {
        groupe = newGroupe;
    }

    /**
     * @param newIdCode
     *            ID du code.
     */
    public final void setIdCode(String newIdCode) {
        // Once the entity is persisted, a different id is refused with an error and the old value
        // is kept; setting the same id again is accepted.
        if (!isNew() && !newIdCode.equals(getIdCode())) {
            _addError(null, "La modification de l'id du code est interdite");
            return;
        }
        idCode = newIdCode;
    }

    /**
     * Définie la langue du code.
     * 
     * @param newIdLangue
     */
    public final void setIdLangue(String newIdLangue) {
        idLangue = newIdLangue;
    }

    public final void setIncrementAnnuel(Boolean newIncrementAnnuel) {
        incrementAnnuel = newIncrementAnnuel;
    }

    public final void setIncrementDetail(Boolean newIncrementDetail) {
        incrementDetail = newIncrementDetail;
    }

    public final void setLibelle(String newLibelle) {
        libelle = newLibelle;
    }

    /**
     * Attention : le libellé est enregistré dans le code utilisateur par défaut. Utilisez plutot
     * getCodeUtilisateur(...).setLibelle(code) afin d'être certain de modifier le libellé dans la langue voulu.
     * 
     * @see getCodeUtilisateur(java.lang.String)
     */
    public final void setLibelleUti(String newLibelleUti) {
        getCurrentCodeUtilisateur().setLibelle(newLibelleUti);
    }
};
