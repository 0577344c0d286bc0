package brisaren.framework.util;

import brisaren.globall.api.BIMessage;
import brisaren.globall.db.BEntity;
import brisaren.globall.db.BStatement;
import brisaren.globall.db.BTransaction;
import brisaren.globall.parameters.FWParametersSystemCode;
import brisaren.globall.parameters.FWParametersSystemCodeManager;
import brisaren.globall.util.JACalendar;
import brisaren.globall.util.JATime;
import brisaren.jade.client.util.JadeStringUtil;

/**
 * Classe définition de la table des messages associés aux fonctions pour savoir ce qui s'est passé
 */
public final class FWMessage extends BEntity implements BIMessage {

    /** Le message est de niveau : AVERTISSEMENT */
    public final static String AVERTISSEMENT = "401002";
    /** Le message est de niveau : ERREUR */
    public final static String ERREUR = "401003";

    /** Le message est de niveau : FATAL */
    public final static String FATAL = "401004";

    /** Le message est de niveau : INFORMATION */
    public final static String INFORMATION = "401001";

    private static final long serialVersionUID = 1L;

    /** Complément textuel sur le message */
    private String complement = "";

    /** Veritable CS contenant les informations de traduction supplémentaires */
    private FWParametersSystemCode csTypeMessage = null;

    /** Liste des CS pour spécifier le type de message */
    private FWParametersSystemCodeManager csTypeMessages = null;

    /** Date du message */
    private String date = "";

    /** Heure du message */
    private String heure = "";

    /** Identifiant du log auquel est rattaché le message */
    private String idLog = "";

    /** Identifiant du message */
    private String idMessage = "";

    /** Identifiant de la source du message */
    private String idSource = "";

    /** Identifiant du message */
    private String messageId = "";

    /** Type du message */
    private String typeMessage = "";

    /**
     * Attribue un nouvel identifiant et renseigne la date et l'heure courantes si elles sont absentes
     */
    @Override
    protected void _beforeAdd(BTransaction transaction) throws Exception {
        // A new id is taken from the counter before insertion. When the date is missing, any given
        // time is dropped, so date and time are both taken from now.
        setIdMessage(_incCounter(transaction, idMessage));
        if (JadeStringUtil.isBlank(getDate())) {
            setDate(JACalendar.format(JACalendar.today(), 0));
            setHeure("");
        }

        if (JadeStringUtil.isBlank(getHeure())) {
            // Stored without a separator here, whereas FWMemoryLog fills the time with
            // JACalendar's separator.
            setHeure(new JATime(JACalendar.now()).toString());
        }
    }

    /**
     * Renvoie le nom de la table
     */
    @Override
    protected String _getTableName() {
        return "FWMESGP";
    }

    /**
     * Lit les propriétés du message depuis la base
     */
    @Override
    protected void _readProperties(BStatement statement) throws Exception {
        // Each column is mapped back onto its field.
        idMessage = statement.dbReadNumeric("BDID");
        idLog = statement.dbReadNumeric("BCID");
        messageId = statement.dbReadNumeric("BDIDMS");
        date = statement.dbReadDateAMJ("BDDATE");
        // The time is stored as a number and turned back into separated form on read.
        heure = new JATime(statement.dbReadNumeric("BDHEUR")).toStr(JACalendar.getTimeSeparator());
        complement = statement.dbReadString("BDSCPL");
        idSource = statement.dbReadString("BDSMSG");
        typeMessage = statement.dbReadNumeric("BDTMSG");
    }

    /**
     * Vérifier simplement que le type de message est renseigné, que l'identifiant appartient bien à un log, qu'il y a
     * une date, une heure et au moins un message ou un complément
     */
    @Override
    protected void _validate(BStatement statement) {
        // Failures are recorded as errors on the statement's transaction rather than thrown.
        _propertyMandatory(statement.getTransaction(), getIdLog(), "Le message doit appartenir à un log");
        _propertyMandatory(statement.getTransaction(), getTypeMessage(), "Le type de message doit être renseigné");
        _propertyMandatory(statement.getTransaction(), getIdSource(),
                "L'identité source du message doit être renseignée");
        _propertyMandatory(statement.getTransaction(), getIdMessage(), "L'identifiant du message doit être renseigné");
        _propertyMandatory(statement.getTransaction(), getDate(), "La date d'émission du message doit être renseignée");
        _propertyMandatory(statement.getTransaction(), getHeure(),
                "L'heure d'émission du message doit être renseignée");
        // The type must exist among the FWTYPMES system codes. Loading that list needs a session.
        if (getCsTypeMessages().getCodeSysteme(getTypeMessage()) == null) {
            _addError(statement.getTransaction(), "Type de message incorrect :" + getTypeMessage());
        }
        // A messageId that is empty or zero counts as absent, so a blank complement alone is
        // rejected.
        if (JadeStringUtil.isIntegerEmpty(getMessageId()) && JadeStringUtil.isBlank(getComplement())) {
            _addError(statement.getTransaction(), "Le message doit contenir au moins un identifiant ou un complément");
        }

    }

    /**
     * Ecrire les informations de la cle primaire
     */
    @Override
    protected void _writePrimaryKey(BStatement statement) throws Exception {
        statement.writeKey("BDID", _dbWriteNumeric(statement.getTransaction(), getIdMessage(), ""));
    }

    /**
     * Ecrire les informations du message
     */
    @Override
    protected void _writeProperties(BStatement statement) throws Exception {
        statement.writeField("BDID", _dbWriteNumeric(statement.getTransaction(), getIdMessage(), "idMessage"));
        statement.writeField("BCID", _dbWriteNumeric(statement.getTransaction(), getIdLog(), "idLog"));
        statement.writeField("BDIDMS", _dbWriteNumeric(statement.getTransaction(), getMessageId(), "messageId"));
        statement.writeField("BDDATE", _dbWriteDateAMJ(statement.getTransaction(), getDate(), "date"));
        // The time is parsed back with JATime so that it can be written as a number.
        statement.writeField("BDHEUR", _dbWriteNumeric(statement.getTransaction(), new JATime(getHeure()).toString(), "heure"));
        statement.writeField("BDSCPL", _dbWriteString(statement.getTransaction(), getComplement(), "complement"));
        statement.writeField("BDSMSG", _dbWriteString(statement.getTransaction(), getIdSource(), "idSource"));
        statement.writeField("BDTMSG", _dbWriteNumeric(statement.getTransaction(), getTypeMessage(), "typeMessage"));
    }

    /**
     * @see FWMessage#AVERTISSEMENT
     */
    public String getAVERTISSEMENT() {
        return AVERTISSEMENT;
    }

    /**
     * Renvoie le complément
     */
    @Override
    public String getComplement() {
        return complement;
    }

    /**
     * Permet de récupérer instantanément les informations de l'objet CodeSysteme (CS dépendant)
     * 
     * @return FWParametersSystemCode
     */
    public FWParametersSystemCode getCsTypeMessage() {
        // Loaded once and cached. A later setTypeMessage does not reset it, so the label stays
        // that of the first type read.
        if (csTypeMessage == null) {
            csTypeMessage = new FWParametersSystemCode();
            csTypeMessage.setSession(getSession());
            csTypeMessage.getCode(getTypeMessage());
        }
        return csTypeMessage;
    }

    /**
     * Contient tous les types possibles pour un enregistrement de message
     */
    public FWParametersSystemCodeManager getCsTypeMessages() {
        // Loaded once, in the session's language at first call.
        if (csTypeMessages == null) {
            csTypeMessages = new FWParametersSystemCodeManager();
            csTypeMessages.setSession(getSession());
            csTypeMessages.getListeCodesSup("FWTYPMES", getSession().getIdLangue());
        }
        return csTypeMessages;
    }

    /**
     * Renvoie la date du message
     */
    @Override
    public String getDate() {
        return date;
    }

    /**
     * @see FWMessage#ERREUR
     */
    public String getERREUR() {
        return ERREUR;
    }

    /**
     * @see FWMessage#FATAL
     */
    public String getFATAL() {
        return FATAL;
    }

    /**
     * Renvoie le message complet
     */
    @Override
    public String getFullMessage() {
        // Format: "<date> <heure> (<idSource>) <type label>: <text>". This needs a session for the
        // label lookup.
        StringBuffer str = new StringBuffer();

        str.append(getDate());
        str.append(' ');
        str.append(getHeure());
        str.append(" (");
        str.append(getIdSource());
        str.append(") ");
        str.append(getCsTypeMessage().getLibelle());
        str.append(": ");
        str.append(getMessageText());

        return str.toString();
    }

    /**
     * Renvoie l'heure
     */
    @Override
    public String getHeure() {
        return heure;
    }

    /**
     * Renvoie l'identifiant du log auquel l'objet appartient
     * 
     * @return String
     */
    public String getIdLog() {
        return idLog;
    }

    /**
     * Renvoie l'identifiant du message
     */
    public String getIdMessage() {
        return idMessage;
    }

    /**
     * Renvoie l'identifiant de la source du message ce peut être un identifiant d'enregistrement, de module, d'objet
     * java, d'action traitée, etc...
     */
    @Override
    public String getIdSource() {
        return idSource;
    }

    /**
     * @see FWMessage#INFORMATION
     */
    public String getINFORMATION() {
        return INFORMATION;
    }

    /**
     * Traduira l'identifiant en message dans la langue de la session
     */
    public String getMessageFromId(String messageId) {
        return getMessageFromId(messageId, null);
    }

    /**
     * Traduira l'identifiant en message dans la langue indiquée (langue de la session si null)
     * 
     * @param idLangueISO
     */
    public String getMessageFromId(String messageId, String idLangueISO) {
        // A null language means the session's language. Any exception is turned into text starting
        // with "Exception:" instead of being thrown.
        try {
            if (idLangueISO == null) {
                return getSession().getLabel(messageId);
            } else {
                return getSession().getApplication().getLabel(messageId, idLangueISO);
            }
        } catch (Exception e) {
            return "Exception:" + e.toString();
        }
    }

    /**
     * Renvoie l'identifiant (numérique) du message
     */
    public String getMessageId() {
        return messageId;
    }

    /**
     * Renvoie le message complet, la traduction du messageId suivie du complément
     */
    public String getMessageText() {
        // With no numeric id the complement alone is returned. Otherwise the translated label is
        // returned, followed by a space and the complement when the complement is not blank.
        if ((getMessageId() == null) || JadeStringUtil.isIntegerEmpty(getMessageId())) {
            return getComplement();
        } else {
            String str = getMessageFromId(getMessageId());
            if (!JadeStringUtil.isBlank(getComplement())) {
                str = str + " " + getComplement();
            }

            return str;
        }
    }

    /**
     * Renvoie le type du message
     */
    @Override
    public String getTypeMessage() {
        return typeMessage;
    }

    /**
     * Ajoute du texte (supplémentaire) au message Le texte est limité à 255 caractères (celui ci peut être null)
     */
    @Override
    public void setComplement(String newComplement) {
        // Keeps at most the first 255 characters. Null is stored as null.
        if ((newComplement != null) && (newComplement.length() > 255)) {
            complement = newComplement.substring(0, 255);
        } else {
            complement = newComplement;
        }
    }

    /**
     * Met à jour la date du message Aucune vérification à ce niveau
     */
    @Override
    public void setDate(String newDate) {
        date = newDate;
    }

    /**
     * Met à jour l'heure du message Aucune vérification à ce niveau
     */
    @Override
    public void setHeure(String newHeure) {
        heure = newHeure;
    }

    /**
     * Met à jour l'identifiant du log auquel l'objet appartient
     */
    public void setIdLog(String newIdLog) {
        idLog = newIdLog;
    }

    /**
     * Met à jour l'identifiant du message
     */
    @Override
    public void setIdMessage(String newIdMessage) {
        idMessage = newIdMessage;
    }

    /**
     * Met à jour l'identifiant de la source du message (limité à 40 caractères)
     */
    @Override
    public void setIdSource(String newIdSource) {
        // Keeps at most the first 40 characters. Null is stored as null.
        if ((newIdSource != null) && (newIdSource.length() > 40)) {
            idSource = newIdSource.substring(0, 40);
        } else {
            idSource = newIdSource;
        }
    }

    /**
     * Change l'identifiant du message (numérique)
     */
    public void setMessageId(String newMessageId) {
        messageId = newMessageId;
    }

    /**
     * Met à jour le type du message
     */
    @Override
    public void setTypeMessage(String newTypeMessage) {
        // Accepts the English aliases "ERROR" and "WARNING" in any case. Every other value,
        // including null, is stored unchanged.
        if (newTypeMessage != null) {
            if (newTypeMessage.equalsIgnoreCase("ERROR")) {
                newTypeMessage = ERREUR;
            } else {
                if (newTypeMessage.equalsIgnoreCase("WARNING")) {
                    newTypeMessage = AVERTISSEMENT;
                }
            }
        }
        typeMessage = newTypeMessage;
    }
}
