/*
 * Persists a log header through the BEntity hooks. Before insertion, the id comes from a counter
 * and the date is set to today. idLog is mapped to column BCID and date to BCDATE. logMessage
 * attaches a message to this log and inserts it in the caller's transaction.
 */
package brisaren.framework.util;

import brisaren.globall.db.BEntity;
import brisaren.globall.db.BStatement;
import brisaren.globall.db.BTransaction;
import brisaren.globall.util.JACalendar;

/**
 * En-tête d'un journal permanent (table FWLOGP): les messages (FWMessage, table FWMESGP) s'y rattachent par son
 * identifiant (colonne BCID).
 */
public class FWLog extends BEntity {
    private static final long serialVersionUID = 1L;

    private String date = "";
    private String idLog = "";

    @Override
    protected void _beforeAdd(BTransaction transaction) throws Exception {
        // Runs just before the insert. The id becomes the result of _incCounter and the date
        // becomes today, so a date set earlier is always replaced.
        idLog = _incCounter(transaction, idLog);
        date = JACalendar.format(JACalendar.today());
    }

    @Override
    protected String _getTableName() {
        return "FWLOGP";
    }

    @Override
    protected void _readProperties(BStatement statement) throws Exception {
        // Reads the date through the AMJ date reader, the same format that is written back below.
        idLog = statement.dbReadNumeric("BCID");
        date = statement.dbReadDateAMJ("BCDATE");
    }

    @Override
    protected void _validate(BStatement statement) throws Exception {
        // Rejects a record with an empty id.
        _propertyMandatory(statement.getTransaction(), idLog, "L'identifiant du log doit être renseigné");
    }

    @Override
    protected void _writePrimaryKey(BStatement statement) throws Exception {
        // BCID is the key, and _writeProperties writes it again as a field.
        statement.writeKey("BCID", _dbWriteNumeric(statement.getTransaction(), idLog, "idLog"));
    }

    @Override
    protected void _writeProperties(BStatement statement) throws Exception {
        statement.writeField("BCID", _dbWriteNumeric(statement.getTransaction(), idLog, "idLog"));
        statement.writeField("BCDATE", _dbWriteDateAMJ(statement.getTransaction(), date, "date"));
    }

    /**
     * Rattache le message à ce log et l'enregistre.
     */
    public void logMessage(FWMessage message, BTransaction transaction) throws Exception {
        // The message receives this entity's getId() and is added in the given transaction, so
        // this log should already have its id when this is called.
        message.setIdLog(getId());
        message.add(transaction);
    }
}
