package brisaren.framework.dbversion;

/**
 * Value Object for the DBVersion issue. <br />
 * Wrapper to easily share information with outside world. <br />
 * This class is read-only: no manual modification should be done!
 * 
 */
public final class DBVersion {

    /**
     * Every field starts as an empty string, so a getter returns null only if a package setter was
     * given null. Only classes in this package can create or fill an instance; outside code can
     * only call the getters.
     */
    private String applicationLabel = ""; // applicationLabel
    private String releaseDate = ""; // date of publication of the version.
    /**
     * Holds the string form of the database timestamp that the mapping supplies, not a date
     * object.
     */
    private String timeStamp = ""; // Timestamp of the issue on the database.
    private String versionLabel = ""; // Label of the datamodel version.

    /**
     * For instantiation by its friends.
     */
    DBVersion() {
    }

    /**
     * Getter for the {@link #applicationLabel}
     * 
     * @return {@link #applicationLabel}
     */
    public String getApplicationLabel() {
        return applicationLabel;
    }

    /**
     * Getter for the {@link #releaseDate}
     * 
     * @return {@link #releaseDate}
     */
    public String getReleaseDate() {
        return releaseDate;
    }

    /**
     * Getter for the {@link #timeStamp}
     * 
     * @return {@link #timeStamp}
     */
    public String getTimeStamp() {
        return timeStamp;
    }

    /**
     * Getter for the {@link #versionLabel}
     * 
     * @return {@link #versionLabel}
     */
    public String getVersionLabel() {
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
