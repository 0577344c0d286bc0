/*
 * Declares the note operations offered as a Jade application service: counting, searching,
 * grouping, and the create, read, update and delete of single notes. Every method may fail with
 * NoteException or JadePersistenceException.
 */
package ch.brisaren.jade.noteIt.business.service;

import ch.brisaren.jade.noteIt.NoteException;
import ch.brisaren.jade.noteIt.SimpleNote;
import ch.brisaren.jade.noteIt.SimpleNoteSearch;

import brisaren.jade.exception.JadePersistenceException;
import brisaren.jade.service.provider.application.JadeApplicationService;

import java.util.List;
import java.util.Map;

public interface JadeNoteService extends JadeApplicationService {
    public int count(SimpleNoteSearch simpleNoteSearch) throws NoteException, JadePersistenceException;

    public SimpleNote create(SimpleNote simpleNote) throws NoteException, JadePersistenceException;

    public SimpleNote delete(String idNote) throws NoteException, JadePersistenceException;

    /**
     * In the implementation, returns the notes matching the search grouped by their idSource, one
     * list per source id.
     */
    public Map<String, List<SimpleNote>> findNotByIdsExtern(SimpleNoteSearch simpleNoteSearch) throws NoteException,
            JadePersistenceException;

    public SimpleNote read(String idNote) throws NoteException, JadePersistenceException;

    public List<SimpleNote> search(SimpleNoteSearch simpleNoteSearch) throws NoteException, JadePersistenceException;

    public SimpleNote update(SimpleNote simpleNote) throws NoteException, JadePersistenceException;
}
