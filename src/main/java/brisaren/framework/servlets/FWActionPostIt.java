/*
 * Serves post-it notes without scripting. Add and delete requests change one note and then
 * redirect to the list. Any other action loads the notes of the source row and forwards to the
 * list page. Other failures end on the error page with their message.
 */
package brisaren.framework.servlets;

import brisaren.framework.controller.FWController;
import brisaren.framework.controller.FWDefaultServletAction;
import brisaren.framework.controller.IFWActionHandler;
import brisaren.framework.db.postit.FWNoteP;
import brisaren.framework.db.postit.FWNotePManager;
import brisaren.globall.db.BSession;

import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Post-it d'une ligne (paramètres <tt>forTableSource</tt>, <tt>forSourceId</tt>), sans javascript:
 * <tt>framework.postit.lister</tt> montre la liste (<tt>/frameworkRoot/postit/postit_rcListe.jsp</tt>, attribut
 * <tt>viewBean</tt> = FWNotePManager), <tt>framework.postit.ajouter</tt> (description, memo) et
 * <tt>framework.postit.supprimer</tt> (noteid) reviennent à la liste.
 */
final class FWActionPostIt implements IFWActionHandler {
    private final FWServlet servlet;

    FWActionPostIt(FWServlet servlet) {
        this.servlet = servlet;
    }

    @Override
    public void doAction(HttpSession session, HttpServletRequest request, HttpServletResponse response,
            FWController controller) throws ServletException, IOException {
        String action = request.getParameter(FWServlet.USER_ACTION);
        String tableSource = request.getParameter("forTableSource");
        String sourceId = request.getParameter("forSourceId");
        BSession bSession = (BSession) controller.getSession();
        try {
            // The action suffix selects the mode; anything not ending in .ajouter or .supprimer,
            // lister included, falls through to the list.
            if (action.endsWith(".ajouter") || action.endsWith(".supprimer")) {
                FWNoteP note = new FWNoteP();
                note.setSession(bSession);
                if (action.endsWith(".ajouter")) {
                    note.setTableSource(tableSource);
                    note.setSourceId(sourceId);
                    note.setDescription(request.getParameter("description"));
                    note.setMemo(request.getParameter("memo"));
                    note.add();
                } else {
                    // A delete first loads the note by id; an unknown id leaves the note new, so
                    // nothing is deleted and no error follows.
                    note.setNoteid(request.getParameter("noteid"));
                    note.retrieve();
                    if (!note.isNew()) {
                        note.delete();
                    }
                }
                // Errors recorded on the session are raised here, so the error page shows them.
                if (bSession.hasErrors()) {
                    throw new Exception(bSession.getErrors().toString());
                }
                // Redirecting after a change means a browser refresh reloads the list instead of
                // repeating the add or delete; both parameters are URL-encoded for the query
                // string.
                response.sendRedirect(request.getContextPath() + request.getServletPath()
                        + "?userAction=framework.postit.lister&forTableSource="
                        + URLEncoder.encode(tableSource, "UTF-8") + "&forSourceId="
                        + URLEncoder.encode(sourceId, "UTF-8"));
                return;
            }
            FWNotePManager manager = new FWNotePManager();
            manager.setSession(bSession);
            manager.setForTableSource(tableSource);
            manager.setForSourceId(sourceId);
            manager.find();
            // The manager itself is the view bean that the list page reads.
            session.setAttribute(FWServlet.VIEWBEAN, manager);
            servlet.forward("/frameworkRoot/postit/postit_rcListe.jsp", request, response);
        } catch (ServletException e) {
            // Servlet and I/O errors are rethrown as they are, so only other failures reach the
            // error page.
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            request.setAttribute(FWServlet.MESSAGE, e.toString());
            servlet.forward(FWDefaultServletAction.ERROR_PAGE, request, response);
        }
    }
}
