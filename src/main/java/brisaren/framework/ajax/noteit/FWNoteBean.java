/*
 * Holds one persistent note as seven plain strings, each null until set, and carries note data
 * both ways between the browser and FWNotePAjaxHandler. The handler's fillBean copies a database
 * entity into a new bean. Filter, list and save calls read their inputs from a bean the caller
 * fills. There is no validation or conversion here, so dates and ids stay in whatever text form
 * the entity or the caller supplies.
 */
package brisaren.framework.ajax.noteit;

/**
 * Bean de la notePersistante
 * 
 */

public final class FWNoteBean {
    /**
     * Creation date kept as text, exactly as the entity returns it; filtre passes it unchanged as
     * a filter value.
     */
    private String dateCreation = null;
    private String description = null;
    private String memo = null;
    /**
     * An empty or null id makes the handler's save create a new note, while any other value makes
     * it update the existing one.
     */
    private String noteid = null;
    private String sourceId = null;
    /**
     * Together with sourceId, names the record the note is attached to; filtre and getList always
     * restrict on both.
     */
    private String tableSource = null;
    private String user = null;

    /**
     * @return the dateCreation
     */
    public String getDateCreation() {
        return dateCreation;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @return the memo
     */
    public String getMemo() {
        return memo;
    }

    /**
     * @return the noteid
     */
    public String getNoteid() {
        return noteid;
    }

    /**
     * @return the sourceId
     */
    public String getSourceId() {
        return sourceId;
    }

    /**
     * @return the tableSource
     */
    public String getTableSource() {
        return tableSource;
    }

    /**
     * @return the user
     */
    public String getUser() {
        return user;
    }

    /**
     * @param dateCreation
     *            the dateCreation to set
     */
    public void setDateCreation(String dateCreation) {
        this.dateCreation = dateCreation;
    }

    /**
     * @param description
     *            the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @param memo
     *            the memo to set
     */
    public void setMemo(String memo) {
        this.memo = memo;
    }

    /**
     * @param noteid
     *            the noteid to set
     */
    public void setNoteid(String noteid) {
        this.noteid = noteid;
    }

    /**
     * @param sourceId
     *            the sourceId to set
     */
    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    /**
     * @param tableSource
     *            the tableSource to set
     */
    public void setTableSource(String tableSource) {
        this.tableSource = tableSource;
    }

    /**
     * @param user
     *            the user to set
     */
    public void setUser(String user) {
        this.user = user;
    }

}
