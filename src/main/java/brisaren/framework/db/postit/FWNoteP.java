/*
 * Maps one note of table FWNOTEP onto BEntity persistence; a note is attached to a row of any
 * table by a source table name and a source id. _beforeAdd draws the note id and fills in a
 * default user and date, _validate requires the source, and the read and write methods move each
 * field to and from its NP column. The spy either comes with the row or is injected through
 * populateSpy.
 */
package brisaren.framework.db.postit;

import brisaren.globall.db.BEntity;
import brisaren.globall.db.BSpy;
import brisaren.globall.db.BStatement;
import brisaren.globall.db.BTransaction;
import brisaren.globall.util.JACalendar;
import brisaren.jade.client.util.JadeStringUtil;

/**
 * Une note (post-it) attachée à une ligne d'une table (table source + id source), table FWNOTEP.
 */
public class FWNoteP extends BEntity {
    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "FWNOTEP";

    private String dateCreation = "";
    private String description = "";
    private String memo = "";
    private String noteid = "";
    private BSpy populatedSpy = null;
    private String sourceId = "";
    private String tableSource = "";
    private String user = "";

    @Override
    protected void _beforeAdd(BTransaction transaction) throws Exception {
        // The id is drawn from the entity counter every time a note is added, so any id set
        // beforehand is replaced.
        setNoteid(_incCounter(transaction, "0"));
        // User and creation date are defaulted only when blank, so a caller can set them before
        // adding; the user falls back to the session's user id and the date to today.
        if (JadeStringUtil.isEmpty(user)) {
            user = getSession().getUserId();
        }
        if (JadeStringUtil.isEmpty(dateCreation)) {
            dateCreation = JACalendar.todayJJsMMsAAAA();
        }
    }

    @Override
    protected String _getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected void _readProperties(BStatement statement) throws Exception {
        noteid = statement.dbReadNumeric("NPID");
        sourceId = statement.dbReadString("NPSRCID");
        tableSource = statement.dbReadString("NPTBSRC");
        description = statement.dbReadString("NPDESC");
        // Read without trimming so that leading and trailing whitespace in the memo survives; the
        // write side uses _dbWriteStringNoTrim to match.
        memo = statement.dbReadStringNoTrim("NPMEMO");
        dateCreation = statement.dbReadDateAMJ("NPDATE");
        user = statement.dbReadString("NPUSR");
    }

    @Override
    protected void _validate(BStatement statement) throws Exception {
        // Table source and source id are both required; description and memo are not checked here.
        _propertyMandatory(statement.getTransaction(), tableSource, "ERROR table source");
        _propertyMandatory(statement.getTransaction(), sourceId, "ERROR source id");
    }

    @Override
    protected void _writePrimaryKey(BStatement statement) throws Exception {
        // The primary key is NPID alone, so noteid must hold the note's numeric id before the key
        // is written.
        statement.writeKey("NPID", _dbWriteNumeric(statement.getTransaction(), noteid, "noteid"));
    }

    @Override
    protected void _writeProperties(BStatement statement) throws Exception {
        statement.writeField("NPID", _dbWriteNumeric(statement.getTransaction(), noteid, "noteid"));
        statement.writeField("NPSRCID", _dbWriteString(statement.getTransaction(), sourceId, "sourceId"));
        statement.writeField("NPTBSRC", _dbWriteString(statement.getTransaction(), tableSource, "tableSource"));
        statement.writeField("NPDESC", _dbWriteString(statement.getTransaction(), description, "description"));
        statement.writeField("NPMEMO", _dbWriteStringNoTrim(statement.getTransaction(), memo, "memo"));
        statement.writeField("NPDATE", _dbWriteDateAMJ(statement.getTransaction(), dateCreation, "dateCreation"));
        statement.writeField("NPUSR", _dbWriteString(statement.getTransaction(), user, "user"));
    }

    public String getDateCreation() {
        return dateCreation;
    }

    public String getDescription() {
        return description;
    }

    public String getMemo() {
        return memo;
    }

    public String getNoteid() {
        return noteid;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getTableSource() {
        return tableSource;
    }

    public String getUser() {
        return user;
    }

    /**
     * Le spy lu de la base, sinon celui repris par populateSpy.
     */
    @Override
    public BSpy getSpy() {
        // The spy read with the row takes precedence; populatedSpy is returned only when the base
        // class has none.
        BSpy spy = super.getSpy();
        return (spy != null) ? spy : populatedSpy;
    }

    /**
     * Reprend le spy (données complètes) d'une note lue ailleurs.
     */
    public void populateSpy(String spy) {
        // Blank input clears the injected spy to null rather than building a BSpy from it.
        populatedSpy = JadeStringUtil.isEmpty(spy) ? null : new BSpy(spy);
    }

    public void setDateCreation(String dateCreation) {
        this.dateCreation = dateCreation;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setNoteid(String noteid) {
        this.noteid = noteid;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setTableSource(String tableSource) {
        this.tableSource = tableSource;
    }

    public void setUser(String user) {
        this.user = user;
    }
}
