/*
 * Serves the note component's remote calls, which reach it through the DWR web context. Every
 * public method first takes the BSession from the controller stored in the HTTP session. It then
 * drives an FWNoteP entity or an FWNotePManager query and hands back beans, ids or display
 * strings. No state is kept between calls, so each call needs a live DWR request whose session
 * holds "objController". save chooses between ajout and update, and all entity results pass back
 * through fillBean.
 */
package brisaren.framework.ajax.noteit;

import brisaren.framework.controller.FWController;
import brisaren.framework.db.postit.FWNoteP;
import brisaren.framework.db.postit.FWNotePManager;
import brisaren.globall.db.BSession;
import brisaren.jade.client.util.JadeStringUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import uk.ltd.getahead.dwr.WebContext;
import uk.ltd.getahead.dwr.WebContextFactory;

/**
 * Implementation backed du componenet NoteIt
 * 
 */
@SuppressWarnings("serial")
public final class FWNotePAjaxHandler {

    /**
     * Creates a note from description, source id, table source and memo only, ignoring any id,
     * user or date in the bean; fillBean then reports the values the entity holds after add().
     */
    private FWNoteBean ajout(FWNoteBean bean) throws Exception {
        FWNoteP entity = new FWNoteP();
        entity.setSession(getSession());
        entity.setDescription(bean.getDescription());
        entity.setSourceId(bean.getSourceId());
        entity.setTableSource(bean.getTableSource());
        entity.setMemo(bean.getMemo());

        entity.add();

        return fillBean(entity);
    }

    /**
     * Copies every entity field into a new bean, so callers always receive a fresh object rather
     * than the bean they sent.
     */
    private FWNoteBean fillBean(FWNoteP entity) {
        FWNoteBean bean = new FWNoteBean();
        bean.setDateCreation(entity.getDateCreation());
        bean.setDescription(entity.getDescription());
        bean.setMemo(entity.getMemo());
        bean.setNoteid(entity.getNoteid());
        bean.setSourceId(entity.getSourceId());
        bean.setTableSource(entity.getTableSource());
        bean.setUser(entity.getUser());
        return bean;

    }

    /**
     * Interroge l'ID des notes qui correspond au filtre
     * 
     * @param bean
     * @throws Exception
     */
    public int[] filtre(FWNoteBean bean) throws Exception {
        // Filters on table source and source id plus optional date and user, and returns only the
        // matching note ids as ints.
        FWNotePManager manager = new FWNotePManager();

        manager.setSession(getSession());
        manager.setForTableSource(bean.getTableSource());
        manager.setForSourceId(bean.getSourceId());
        manager.setForDateCreation(bean.getDateCreation());
        manager.setForUser(bean.getUser());

        manager.find();

        // The array is sized from the result count after find(), so a query with no match returns
        // an empty array rather than null.
        int[] list = new int[manager.size()];
        FWNoteP entity = null;
        int len = manager.size();
        for (int x = 0; x < len; x++) {
            entity = (FWNoteP) manager.get(x);
            list[x] = JadeStringUtil.toInt(entity.getNoteid());
        }

        return list;
    }

    /**
     * Retourne la liste soit des utilisateory ou des dates des notes pour le filtrage.
     * 
     * @param bean
     * @param name
     * @return
     * @throws Exception
     */
    public String[] getList(FWNoteBean bean, String name) throws Exception {
        FWNotePManager manager = new FWNotePManager();

        manager.setSession(getSession());
        manager.setForTableSource(bean.getTableSource());
        manager.setForSourceId(bean.getSourceId());
        // Any name other than "User" (case ignored), including null, selects creation dates sorted
        // by date.
        manager.setOrder("User".equalsIgnoreCase(name) ? "NPUSR" : "NPDATE");

        manager.find();
        // The HashSet removes duplicates, so users A, A and B give three entries: the blank " "
        // and A and B, in the set's iteration order.
        Set list = new HashSet();
        // A single blank entry is always present, so the list is never empty even when no note
        // matches.
        list.add(" ");
        FWNoteP entity = null;
        for (Iterator it = manager.iterator(); it.hasNext();) {
            entity = (FWNoteP) it.next();
            if ("User".equalsIgnoreCase(name)) {
                list.add(entity.getUser());
            } else {
                list.add(entity.getDateCreation());
            }
        }

        String[] strList = new String[list.size()];

        list.toArray(strList);

        return strList;
    }

    /**
     * Retourne la note par son id.
     * 
     * @param noteId
     *            Id de la note
     * 
     * @throws Exception
     *             d'exception
     */
    public FWNoteBean getNote(String noteId) throws Exception {
        // Loads the note by id through retrieve() and converts it with fillBean.
        FWNoteP entity = new FWNoteP();

        entity.setSession(getSession());
        entity.setNoteid(noteId);

        entity.retrieve();
        return fillBean(entity);
    }

    private BSession getSession() {

        // Depends on the DWR request context: the controller saved under "objController" in the
        // HTTP session supplies the BSession used by every query.
        WebContext ctx = WebContextFactory.get();

        FWController controller = (FWController) ctx.getSession().getAttribute("objController");

        return (BSession) controller.getSession();
    }

    /**
     * Retourne le text de la notePersistante.
     * 
     * @param noteId
     * @throws Exception
     */
    public String getText(String noteId) throws Exception {
        FWNoteBean bean = getNote(noteId);

        // An empty or null memo yields the fixed French placeholder text instead of markup.
        if (JadeStringUtil.isEmpty(bean.getMemo())) {
            return "Pas de text disponible";
        } else {
            // Escaping runs before newlines turn into <br/>, so the inserted tags survive while
            // user text cannot add markup; for example "a<b\nc" becomes "a&lt;b<br/>c".
            return escapeHtml(bean.getMemo()).replaceAll("\\n", "<br/>");
        }
    }

    /**
     * Replaces the five HTML-special characters with entities and copies every other character as
     * it is; for example "Tom's & co" becomes "Tom&#39;s &amp; co".
     */
    private static String escapeHtml(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&#39;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    public String remove(String noteId) throws Exception {
        FWNoteP entity = new FWNoteP();
        entity.setSession(getSession());
        entity.setNoteid(noteId);
        // The note is retrieved before delete() so that the entity is loaded; the method returns
        // the id it was given.
        entity.retrieve();

        entity.delete();
        return noteId;
    }

    /**
     * @param bean
     * @throws Exception
     */
    public FWNoteBean save(FWNoteBean bean) throws Exception {

        // Dispatches on the note id alone: empty means insert, and anything else means update of
        // an existing note.
        if (JadeStringUtil.isEmpty(bean.getNoteid())) {
            return ajout(bean);
        } else {
            return update(bean);
        }

    }

    private FWNoteBean update(FWNoteBean bean) throws Exception {

        FWNoteP entity = new FWNoteP();
        entity.setSession(getSession());
        entity.setNoteid(bean.getNoteid());

        // Only description and memo are overwritten on the retrieved note; its source, table, user
        // and date stay as stored.
        entity.retrieve();
        entity.setDescription(bean.getDescription());
        entity.setMemo(bean.getMemo());

        entity.update();
        return fillBean(entity);
    }

}
