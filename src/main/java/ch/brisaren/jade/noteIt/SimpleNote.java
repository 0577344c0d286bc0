/*
 * Holds one note as a Jade persistence model: date, description, source table and source id, memo,
 * user and the note's own id, all strings that start as null. SimpleNoteServiceImpl fills it from
 * an FWNoteP bean after a read, search, add or update, and copies it back into a bean before
 * writing. Each field has a matching bean property. The fields are public, so callers may bypass
 * the setters.
 */
package ch.brisaren.jade.noteIt;

import brisaren.jade.persistence.model.JadeSimpleModel;

public class SimpleNote extends JadeSimpleModel {

    public java.lang.String date = null;
    public java.lang.String description = null;
    public java.lang.String idNote = null;
    public java.lang.String idSource = null;
    public java.lang.String memo = null;
    public java.lang.String tableSource = null;
    public java.lang.String user = null;

    /**
     * Getter
     */
    public java.lang.String getDate() {
        return date;
    }

    /**
     * Getter
     */
    public java.lang.String getDescription() {
        return description;
    }

    /**
     * Getter
     */
    @Override
    public java.lang.String getId() {
        // Returns idNote, so the framework's generic id and idNote are one value.
        return idNote;
    }

    /**
     * Getter
     */
    public java.lang.String getIdNote() {
        return idNote;
    }

    /**
     * Getter
     */
    public java.lang.String getIdSource() {
        return idSource;
    }

    /**
     * Getter
     */
    public java.lang.String getMemo() {
        return memo;
    }

    /**
     * Getter
     */
    public java.lang.String getTableSource() {
        return tableSource;
    }

    /**
     * Getter
     */
    public java.lang.String getUser() {
        return user;
    }

    /**
     * Setter
     */
    public void setDate(java.lang.String date) {
        this.date = date;
    }

    /**
     * Setter
     */
    public void setDescription(java.lang.String description) {
        this.description = description;
    }

    /**
     * Setter
     */
    @Override
    public void setId(java.lang.String value) {
        // Writes idNote, so setId and setIdNote are interchangeable; the service builds the bean
        // id from getId.
        idNote = value;
    }

    /**
     * Setter
     */
    public void setIdNote(java.lang.String idNote) {
        this.idNote = idNote;
    }

    /**
     * Setter
     */
    public void setIdSource(java.lang.String idSource) {
        this.idSource = idSource;
    }

    /**
     * Setter
     */
    public void setMemo(java.lang.String memo) {
        this.memo = memo;
    }

    /**
     * Setter
     */
    public void setTableSource(java.lang.String tableSource) {
        this.tableSource = tableSource;
    }

    /**
     * Setter
     */
    public void setUser(java.lang.String user) {
        this.user = user;
    }
}
