/*
 * Maps one row of table AJPPMER onto string fields: an error message with a numeric id, a code, a
 * text and a language. The key is the message id alone, so the language is written as an ordinary
 * column. _validate requires all four values. getLangue lazily loads the language entity for
 * idLangue and reports failures as entity errors, not exceptions.
 */
package brisaren.globall.parameters;

import brisaren.globall.db.BEntity;
import brisaren.globall.db.BStatement;
import brisaren.jade.client.util.JadeStringUtil;

public final class FWParametersErrorMessage extends BEntity {
    private static final long serialVersionUID = 1L;
    private String code = "";
    private String idLangue = "";
    private String idMessage = "";
    /**
     * Cache for getLangue. It is filled on the first call and not refreshed when idLangue changes.
     */
    private FWParametersLanguage langue = null;
    private String libelle = "";

    @Override
    protected String _getTableName() {
        return "AJPPMER";
    }

    @Override
    protected void _readProperties(BStatement statement) throws Exception {
        code = statement.dbReadString("PMERID");
        libelle = statement.dbReadString("PMEMES");
        idLangue = statement.dbReadString("PLAIDE");
        idMessage = statement.dbReadNumeric("PMEIDI");
    }

    @Override
    protected void _validate(BStatement statement) {
        // ID du message
        _propertyMandatory(statement.getTransaction(), getIdMessage(), "L'ID du message est obligatoire");
        // ID de la langue
        _propertyMandatory(statement.getTransaction(), getIdLangue(), "L'ID de la langue est obligatoire");
        // Code
        _propertyMandatory(statement.getTransaction(), getCode(), "Le code est obligatoire");
        // Libellé
        _propertyMandatory(statement.getTransaction(), getLibelle(), "Le libellé est obligatoire");
    }

    @Override
    protected void _writePrimaryKey(BStatement statement) throws Exception {
        // Only PMEIDI is written as key, so this entity addresses a row by message id alone,
        // whatever its language.
        statement.writeKey("PMEIDI", _dbWriteNumeric(statement.getTransaction(), getIdMessage(), "ID message d'erreur"));
    }

    @Override
    protected void _writeProperties(BStatement statement) throws Exception {
        statement.writeField("PMEIDI", _dbWriteNumeric(statement.getTransaction(), getIdMessage(), "ID message d'erreur"));
        statement.writeField("PLAIDE", _dbWriteString(statement.getTransaction(), getIdLangue(), "ID langue"));
        statement.writeField("PMERID", _dbWriteString(statement.getTransaction(), getCode(), "Code du message"));
        statement.writeField("PMEMES", _dbWriteString(statement.getTransaction(), getLibelle(), "Libellé du message"));
    }

    public String getCode() {
        return code;
    }

    public String getIdLangue() {
        return idLangue;
    }

    public String getIdMessage() {
        return idMessage;
    }

    public FWParametersLanguage getLangue() {
        if (langue == null) {
            langue = new FWParametersLanguage();
            langue.setSession(getSession());
            // An integer-empty language id skips the retrieve, which leaves an empty, unloaded
            // language object.
            if (!JadeStringUtil.isIntegerEmpty(getIdLangue())) {
                langue.setIdLangue(getIdLangue());
                try {
                    langue.retrieve();
                    // A retrieve that finds no row leaves the entity new. That case and any
                    // exception record the same error, and the cached object is still returned.
                    if (langue.isNew()) {
                        _addError(null, "Impossible de charger la langue");
                    }
                } catch (Exception e) {
                    _addError(null, "Impossible de charger la langue");
                }
            }
        }
        return langue;
    }

    public String getLibelle() {
        return libelle;
    }

    public void setCode(String newCode) {
        code = newCode;
    }

    public void setIdLangue(String newIdLangue) {
        idLangue = newIdLangue;
    }

    public void setIdMessage(String newIdMessage) {
        // A persisted message cannot change its id: a different value records an error and is
        // ignored. getIdMessage() is the receiver of equals, so a null argument simply counts as
        // different.
        if (!isNew() && !getIdMessage().equals(newIdMessage)) {
            _addError(null, "L'ID du message ne peut pas être modifié");
            return;
        }
        idMessage = newIdMessage;
    }

    public void setLibelle(String newLibelle) {
        libelle = newLibelle;
    }
};
