/*
 * Implements the note service by delegating every operation to one SimpleNoteServiceImpl created
 * with it. Only create, delete and findNotByIdsExtern add logic of their own. create fills a
 * missing user and date before the insert, and delete reads the note first so the record is loaded
 * before the delete call. findNotByIdsExtern sorts the search results by numeric source id and
 * groups them into a map keyed by idSource.
 */
package ch.brisaren.jade.noteIt.businessimpl.service;

import ch.brisaren.jade.noteIt.NoteException;
import ch.brisaren.jade.noteIt.SimpleNote;
import ch.brisaren.jade.noteIt.SimpleNoteSearch;
import ch.brisaren.jade.noteIt.business.service.JadeNoteService;

import brisaren.globall.db.BSessionUtil;
import brisaren.globall.util.JACalendar;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.exception.JadePersistenceException;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class JadeNoteServiceImpl implements JadeNoteService {

    /**
     * Created once in the constructor and shared by all calls; it holds no state of its own.
     */
    private SimpleNoteServiceImpl noteServiceImpl = null;

    public JadeNoteServiceImpl() {
        super();
        noteServiceImpl = new SimpleNoteServiceImpl();
    }

    @Override
    public int count(SimpleNoteSearch simpleNoteSearch) throws NoteException, JadePersistenceException {
        return noteServiceImpl.count(simpleNoteSearch);
    }

    @Override
    public SimpleNote create(SimpleNote simpleNote) throws NoteException, JadePersistenceException {
        if (simpleNote == null) {
            throw new NoteException("Unable to create simpleNote, the model passed is null!");
        }
        // Ajout automatique de l'user si non defini
        if (JadeStringUtil.isEmpty(simpleNote.getUser())) {

            // Needs a session bound to the current thread; the user id is taken from it only when
            // JadeStringUtil.isEmpty reports the user as empty.
            simpleNote.setUser(BSessionUtil.getSessionFromThreadContext().getUserId());
        }
        // Ajout automatique de la date si non definie
        if (JadeStringUtil.isEmpty(simpleNote.getDate())) {

            simpleNote.setDate(JACalendar.todayJJsMMsAAAA());
        }
        return noteServiceImpl.create(simpleNote);
    }

    /**
     * An empty id fails in read with NoteException before anything is deleted; the returned note
     * is the one read, not re-read after deletion.
     */
    @Override
    public SimpleNote delete(String idNote) throws NoteException, JadePersistenceException {
        // Lecture de l'objet avant de le supprimer
        SimpleNote simpleNote = read(idNote);

        // Execution de la methode pour supprimer la note
        return noteServiceImpl.delete(simpleNote);
    }

    @Override
    public Map<String, List<SimpleNote>> findNotByIdsExtern(SimpleNoteSearch simpleNoteSearch)
            throws NoteException, JadePersistenceException {

        // Recherche de la liste de note en fonction du manager
        List<SimpleNote> listSearch = noteServiceImpl.search(simpleNoteSearch);

        // creation des objets de retour
        List<SimpleNote> list = new LinkedList<SimpleNote>();
        String id = null;

        // Tri de la liste par id
        Collections.sort(listSearch, new Comparator<SimpleNote>() {
            @Override
            public int compare(SimpleNote o1, SimpleNote o2) {
                // Compares source ids as integers, so "9" sorts before "10". A null or non-numeric
                // idSource makes Integer.valueOf throw NumberFormatException, and the whole call
                // fails.
                if (Integer.valueOf(o1.getIdSource()).intValue() < Integer.valueOf(o2.getIdSource()).intValue()) {
                    return -1;
                } else if (Integer.valueOf(o1.getIdSource()).intValue() == Integer.valueOf(o2.getIdSource())
                        .intValue()) {
                    return 0;
                } else {
                    return 1;
                }
            }

        });

        Map<String, List<SimpleNote>> map = new HashMap<String, List<SimpleNote>>();

        // Creation de la map
        for (SimpleNote note : listSearch) {
            // Seeds id with the first note's source, so the first iteration does not close an
            // empty group.
            if (id == null) {
                id = note.getIdSource();
            }
            // Sorting put equal source ids next to each other, so a change of idSource ends the
            // previous group. Sources 3, 1, 3 sort to 1, 3, 3 and give {1=[a], 3=[b, c]}.
            if (!id.equals(note.getIdSource())) {
                map.put(id, list);
                // A fresh list is needed because the finished one is now held by the map.
                list = new LinkedList<SimpleNote>();
            }
            id = note.getIdSource();
            list.add(note);
        }

        // Stores the last group. With no results id is still null and the map stays empty.
        if (id != null) {
            map.put(id, list);
        }

        return map;
    }

    @Override
    public SimpleNote read(String idNote) throws NoteException, JadePersistenceException {
        return noteServiceImpl.read(idNote);
    }

    @Override
    public List<SimpleNote> search(SimpleNoteSearch simpleNoteSearch) throws NoteException, JadePersistenceException {
        return noteServiceImpl.search(simpleNoteSearch);
    }

    @Override
    public SimpleNote update(SimpleNote simpleNote) throws NoteException, JadePersistenceException {
        return noteServiceImpl.update(simpleNote);
    }
}
