package ch.brisaren.jade.noteIt.businessimpl.service;

import ch.brisaren.jade.noteIt.NoteException;
import ch.brisaren.jade.noteIt.SimpleNote;
import ch.brisaren.jade.noteIt.SimpleNoteSearch;

import brisaren.framework.db.postit.FWNoteP;
import brisaren.framework.db.postit.FWNotePManager;
import brisaren.globall.db.BSessionUtil;
import brisaren.globall.util.JACalendar;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.exception.JadePersistenceException;
import brisaren.jade.persistence.JadePersistenceManager;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Bridges SimpleNote and the FWNoteP bean layer; failures surface as NoteException.
 */
public class SimpleNoteServiceImpl {

    // Enumeration pour la methode privee perform
    private enum OPERATION {
        ADD,
        DELETE,
        UPDATE
    }

    /**
     * Transforme un object de Bean FWNoteP en object JADE SimpleNote
     */
    private SimpleNote _adapt(FWNoteP bean) throws NoteException {

        // A null bean is a mapping error and raises NoteException rather than yielding an empty
        // model.
        SimpleNote model = new SimpleNote();

        if (bean != null) {
            model.setId(bean.getId());
            model.setDate(bean.getDateCreation());
            model.setDescription(bean.getDescription());
            model.setIdSource(bean.getSourceId());
            model.setMemo(bean.getMemo());
            model.setTableSource(bean.getTableSource());
            model.setUser(bean.getUser());
            model.setSpy(bean.getSpy().getFullData());
        } else {
            throw new NoteException("Mapping error - " + this.getClass().getName() + "._adapt(...)");
        }

        return model;
    }

    /**
     * Transforme un object de SimpleNote JADE en object Bean FWNoteP
     */
    private FWNoteP _adapt(SimpleNote model) throws NoteException {
        // A null memo is stored as an empty string; the other fields are copied as given, nulls
        // included.
        FWNoteP bean = new FWNoteP();

        if (model != null) {
            bean.setId(model.getId());
            bean.setDateCreation(model.getDate());
            bean.setDescription(model.getDescription());
            bean.setSourceId(model.getIdSource());
            bean.setMemo(model.getMemo() == null ? "" : model.getMemo());
            bean.setTableSource(model.getTableSource());
            bean.setUser(model.getUser());
            bean.populateSpy(model.getSpy());

        } else {

            throw new NoteException("Mapping error - " + this.getClass().getName() + "._adapt(...)");
        }

        return bean;
    }

    /**
     * methode privee gerand les differents type d'operation selon l'enum
     *
     * @throws NoteException
     */
    private SimpleNote _perform(OPERATION operation, SimpleNote model) throws NoteException {
        // Adapts the model and runs the bean operation. For ADD and UPDATE the model is rebuilt
        // from the bean, so the caller sees what the bean holds after the write; DELETE returns
        // the model as passed in. Any exception, mapping errors included, is rewrapped as "Error
        // technique".
        FWNoteP bean = null;
        // Verification du SimpleNote passe en argument
        if (model == null) {
            throw new NoteException("The model is null - SimpleInformationComptabiliteServiceImpl." + operation
                    + "(...)");
        } else {
            // Suivant le type d'operation a faire
            try {
                bean = _adapt(model);
                switch (operation) {
                    case ADD:
                        bean.add();
                        model = _adapt(bean);
                        break;
                    case UPDATE:
                        bean.update();
                        model = _adapt(bean);
                        break;
                    case DELETE:
                        bean.delete();
                        break;

                    default:
                        break;
                }
            } catch (Exception e) {
                throw new NoteException("Error technique", e);
            }

            return model;
        }
    }

    /**
     * Effectue un count de la recherche simpleNoteSearch.
     *
     * @throws NoteException
     */
    public int count(SimpleNoteSearch simpleNoteSearch) throws NoteException, JadePersistenceException {
        // Counts through JadePersistenceManager with the search model itself, not through
        // FWNotePManager as search does.
        if (simpleNoteSearch == null) {
            throw new NoteException("Unable to count simpleNote, the search model passed is null!");
        }
        // Effectue le count
        return JadePersistenceManager.count(simpleNoteSearch);
    }

    /**
     * User defaults to the thread session's user id and date to today, only where
     * JadeStringUtil.isEmpty reports them empty.
     */
    public SimpleNote create(SimpleNote simpleNote) throws NoteException, JadePersistenceException {
        if (simpleNote == null) {
            throw new NoteException("Unable to create simpleNote, the model passed is null!");
        }
        // Ajout automatique de l'user si non defini
        if (JadeStringUtil.isEmpty(simpleNote.getUser())) {

            simpleNote.setUser(BSessionUtil.getSessionFromThreadContext().getUserId());
        }
        // Ajout automatique de la date si non definie
        if (JadeStringUtil.isEmpty(simpleNote.getDate())) {

            simpleNote.setDate(JACalendar.todayJJsMMsAAAA());
        }
        return _perform(OPERATION.ADD, simpleNote);
    }

    public SimpleNote delete(SimpleNote simpleNote) throws NoteException, JadePersistenceException {
        if (simpleNote == null) {
            throw new NoteException("Unable to delete simpleNote, the model passed is null!");
        }

        return _perform(OPERATION.DELETE, simpleNote);
    }

    /**
     * Recherche un ojbect graace a l'id passe
     *
     * @throws NoteException
     */
    public SimpleNote read(String idNote) throws NoteException, JadePersistenceException {
        // Only the id is set before retrieve; every other field comes back from the bean.
        if (JadeStringUtil.isEmpty(idNote)) {
            throw new NoteException("Unable to read simpleNote, the id passed is not defined!");
        }

        // Creation de l'object SimpleNote avec l'id passee en parametre
        SimpleNote simpleNote = new SimpleNote();
        simpleNote.setId(idNote);

        // Creation du bean avec le SimpleNote
        FWNoteP noteP = _adapt(simpleNote);

        // Any retrieve or mapping failure becomes a NoteException with the cause attached.
        try {
            // On essaie de recuperer l'object
            noteP.retrieve();

            // On retourne le model
            return _adapt(noteP);
        } catch (Exception e) {
            throw new NoteException("Unable to read simpleNote, technical error!", e);
        }
    }

    /**
     * Effectue un search a partir d'un modele SimpleNoteSearch
     *
     * @throws NoteException
     */
    public List<SimpleNote> search(SimpleNoteSearch simpleNoteSearch) throws NoteException, JadePersistenceException {
        // Results come from FWNotePManager using the current thread's session, and memos are
        // always loaded.
        if (simpleNoteSearch == null) {
            throw new NoteException("Unable to count simpleNote, the search model passed is null!");
        }
        // Creation d'un manager
        FWNotePManager manager = new FWNotePManager();

        // Mise en place des criteres
        manager.setSession(BSessionUtil.getSessionFromThreadContext());
        manager.setForDateCreation(simpleNoteSearch.getForDateCreation());
        manager.setForNoteId(simpleNoteSearch.getForNoteId());
        manager.setForSourceId(simpleNoteSearch.getForSourceId());
        manager.setForTableSource(simpleNoteSearch.getForTableSource());
        manager.setForUser(simpleNoteSearch.getForUser());
        manager.setForSourceIdsIn(simpleNoteSearch.getForSourceIdsIn());
        manager.setWithMemo(true);

        // Liste de SimpleNote a retourner
        List<SimpleNote> list = new LinkedList<SimpleNote>();

        // A find failure is wrapped; once found, each bean is mapped in the manager's iteration
        // order.
        try {
            // On effectue le find
            manager.find();

        } catch (Exception e) {

            throw new NoteException("Unable to search !", e);
        }

        // Creation de l'iterator pour parcourir la liste
        Iterator<FWNoteP> iter = manager.iterator();

        // Boucle de tout les resultats pour les adapter en une liste de SimpleNote
        while (iter.hasNext()) {
            FWNoteP entity = iter.next();
            list.add(_adapt(entity));
        }

        // Retour de la liste des informations
        return list;

    }

    /**
     * Methode pour mettre a jour les informations du model simpleNote
     *
     * @throws NoteException
     */
    public SimpleNote update(SimpleNote simpleNote) throws NoteException, JadePersistenceException {
        if (simpleNote == null) {
            throw new NoteException("Unable to update simpleNote, the model passed is null!");
        }
        return _perform(OPERATION.UPDATE, simpleNote);
    }
}
