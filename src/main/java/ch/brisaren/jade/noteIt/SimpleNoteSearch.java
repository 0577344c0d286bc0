/*
 * Carries the filter criteria for a note search, each null until set. SimpleNoteServiceImpl.search
 * copies all six onto an FWNotePManager, together with the thread's session, and turns on memo
 * loading. count instead hands this object itself to JadePersistenceManager.count.
 */
package ch.brisaren.jade.noteIt;

import brisaren.jade.persistence.model.JadeSearchSimpleModel;

public class SimpleNoteSearch extends JadeSearchSimpleModel {

    private String forDateCreation = null;
    private String forNoteId = null;
    private String forSourceId = null;
    /**
     * Kept as a single string and passed unchanged to the manager's setForSourceIdsIn.
     */
    private String forSourceIdsIn = null;
    private String forTableSource = null;
    private String forUser = null;

    /**
     * Getter
     */
    public String getForDateCreation() {
        return forDateCreation;
    }

    /**
     * Getter
     */
    public String getForNoteId() {
        return forNoteId;
    }

    /**
     * Getter
     */
    public String getForSourceId() {
        return forSourceId;
    }

    /**
     * Getter
     */
    public String getForSourceIdsIn() {
        return forSourceIdsIn;
    }

    /**
     * Getter
     */
    public String getForTableSource() {
        return forTableSource;
    }

    /**
     * Getter
     */
    public String getForUser() {
        return forUser;
    }

    /**
     * Setter
     */
    public void setForDateCreation(String forDateCreation) {
        this.forDateCreation = forDateCreation;
    }

    /**
     * Setter
     */
    public void setForNoteId(String forNoteId) {
        this.forNoteId = forNoteId;
    }

    /**
     * Setter
     */
    public void setForSourceId(String forSourceId) {
        this.forSourceId = forSourceId;
    }

    /**
     * Setter
     */
    public void setForSourceIdsIn(String forSourceIdsIn) {
        this.forSourceIdsIn = forSourceIdsIn;
    }

    /**
     * Setter
     */
    public void setForTableSource(String forTableSource) {
        this.forTableSource = forTableSource;
    }

    /**
     * Setter
     */
    public void setForUser(String forUser) {
        this.forUser = forUser;
    }

    /**
     * Names SimpleNote as the model class this search belongs to, for the inherited Jade search
     * model.
     */
    @Override
    public Class<SimpleNote> whichModelClass() {
        return SimpleNote.class;
    }

}
