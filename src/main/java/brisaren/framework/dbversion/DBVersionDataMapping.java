package brisaren.framework.dbversion;

import brisaren.globall.db.BEntity;
import brisaren.globall.db.BStatement;

/**
 * Maps one row of table JADEDBVE. Rows can be read but never written, because _writeProperties
 * always throws.
 */
public final class DBVersionDataMapping extends BEntity {

    private static final long serialVersionUID = 1L;
    private String applicationLabel = ""; // applicationLabel
    private String releaseDate = ""; // date of publication of the version.
    private String timeStamp = ""; // Timestamp of the issue on the database.

    private String versionLabel = ""; // Label of the datamodel version.

    @Override
    protected String _getTableName() {
        return "JADEDBVE";
    }

    @Override
    protected void _readProperties(final BStatement statement) throws Exception {
        setVersionLabel(statement.dbReadString("VERLAB"));
        setApplicationLabel(statement.dbReadString("APPLAB"));
        // EXWHEN is kept as the string form of the timestamp. DBVersionDataManager sorts on this
        // column.
        setTimeStamp(statement.dbReadTimestamp("EXWHEN").toString());
        setReleaseDate(statement.dbReadDateAMJ("RELDAT"));
    }

    @Override
    protected void _validate(final BStatement statement) throws Exception {
    }

    @Override
    protected void _writePrimaryKey(final BStatement statement) throws Exception {
        // The key written for this entity is the pair VERLAB and APPLAB, so one application label
        // can appear with several version labels.
        statement.writeField("VERLAB",
                _dbWriteString(statement.getTransaction(), getVersionLabel(), "versionLabel"));
        statement.writeField("APPLAB",
                _dbWriteString(statement.getTransaction(), getApplicationLabel(), "applicationLabel"));
    }

    @Override
    protected void _writeProperties(final BStatement statement) throws Exception {
        // Every attempt to store this entity fails here, which keeps the version table read-only
        // from this code.
        throw new Exception("Cannot write DBVersionDataMapping to DB: read-only!");
    }

    /**
     * Specialized method that converts this data object to a {@link DBVersion}.
     * 
     * @return {@link DBVersion}.
     */
    DBVersion asDBVersion() {
        // Copies the four values into a new DBVersion, so callers outside the package get an
        // object without public setters.
        final DBVersion result = new DBVersion();
        result.setApplicationLabel(getApplicationLabel());
        result.setReleaseDate(getReleaseDate());
        result.setTimeStamp(getTimeStamp());
        result.setVersionLabel(getVersionLabel());
        return result;
    }

    /**
     * Getter for the {@link #applicationLabel}
     * 
     * @return {@link #applicationLabel}
     */
    String getApplicationLabel() {
        return applicationLabel;
    }

    /**
     * Getter for the {@link #releaseDate}
     * 
     * @return {@link #releaseDate}
     */
    String getReleaseDate() {
        return releaseDate;
    }

    /**
     * Getter for the {@link #timeStamp}
     * 
     * @return {@link #timeStamp}
     */
    String getTimeStamp() {
        return timeStamp;
    }

    /**
     * Getter for the {@link #versionLabel}
     * 
     * @return {@link #versionLabel}
     */
    String getVersionLabel() {
        return versionLabel;
    }

    /**
     * @param newApplicationLabel The applicationLabel to set
     */
    void setApplicationLabel(final String newApplicationLabel) {
        applicationLabel = newApplicationLabel;
    }

    /**
     * @param newReleaseDate The releaseDate to set
     */
    void setReleaseDate(final String newReleaseDate) {
        releaseDate = newReleaseDate;
    }

    /**
     * @param newTimeStamp The timeStamp to set
     */
    void setTimeStamp(final String newTimeStamp) {
        timeStamp = newTimeStamp;
    }

    /**
     * @param newVersionLabel The versionLabel to set
     */
    void setVersionLabel(final String newVersionLabel) {
        versionLabel = newVersionLabel;
    }
}
